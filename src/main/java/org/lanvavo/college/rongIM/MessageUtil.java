/*
 * Builds the data a conversation list row shows for a message that just arrived: a title, a
 * one-line preview, the @-mention flag, the type, target and time. getMessageShow picks the title
 * by conversation type, trying several sources in turn: the Rong cache, the message's JSON extra,
 * the local group database, the app's note names and the app's user list. It then hands the
 * preview to getMessageDigest. getMessageDigest turns any supported message type into readable
 * text, putting a note name in place of a user's name where one matches. Everything is static
 * apart from a lazily created singleton, so the class keeps no state of its own.
 */
package org.lanvavo.college.rongIM;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.MessageShow;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.rongIM.widget.provider.SignRemindMessageContent;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class MessageUtil {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
	 */
	private static volatile MessageUtil singleton = null;

	/**
	 * Double-checked lazy singleton. Only the first caller through the lock creates the instance,
	 * and every later call returns that same object.
	 */
	public static MessageUtil getInstance() {
		if (singleton == null) {
			synchronized(MessageUtil.class) {
				if (singleton == null) {
					singleton = new MessageUtil();
				}
			}
		}
		return singleton;
	}

	//长连接收到消息，处理显示，生成MessageShow
	public static MessageShow getMessageShow(MessageContent messagecontent, ConversationType type, String targetid, String senderid, long time, DingdingApplication TheApp,String myuserid) {
		MessageShow showmessage = new MessageShow();
		String mJsonStr = "";
		JSONObject jasonobj = null;
		//找出uid所对应的备注
		ArrayList<NoteName> mlist = TheApp.getnote_names();

		showmessage.setTargetId(targetid);//TargetID
		showmessage.setType(type.getValue());//TYPE

		// Reads the JSON extra from each supported type. ShareMessageContent keeps it in
		// getDdsendinfo instead. Any other type leaves mJsonStr as "".
		if(messagecontent instanceof TextMessage){
			mJsonStr = ((TextMessage)messagecontent).getExtra();
		}else if(messagecontent instanceof VoiceMessage){
			mJsonStr = ((VoiceMessage)messagecontent).getExtra();
		}else if(messagecontent instanceof ImageMessage){
			mJsonStr = ((ImageMessage)messagecontent).getExtra();
		}else if(messagecontent instanceof LocationMessage){
			mJsonStr = ((LocationMessage)messagecontent).getExtra();
		}else if(messagecontent instanceof ExMessageContent){
			mJsonStr = ((ExMessageContent)messagecontent).getExtra();
		}else if(messagecontent instanceof OKRMessageContent){
			mJsonStr = ((OKRMessageContent)messagecontent).getExtra();
		}else if(messagecontent instanceof OKRNewMessageContent){
			mJsonStr = ((OKRNewMessageContent)messagecontent).getExtra();
		}else if(messagecontent instanceof InformationNotificationMessage){
			mJsonStr = ((InformationNotificationMessage)messagecontent).getExtra();
		}else if(messagecontent instanceof ShareMessageContent){
			mJsonStr = ((ShareMessageContent)messagecontent).getDdsendinfo();
		} else if(messagecontent instanceof SignRemindMessageContent){
			mJsonStr = ((SignRemindMessageContent)messagecontent).getExtra();
		}

		try {
			// A null or empty extra is skipped. A malformed extra is swallowed, so jasonobj stays
			// null and the group branch falls back to the cache and database.
			if(mJsonStr != null && !mJsonStr.isEmpty())
				jasonobj = new JSONObject(mJsonStr);
		}catch(Exception e){
		}

		boolean bgroup = false;		//群聊
		boolean bcustomer = false;		//客服
		bgroup = ( type == ConversationType.GROUP ? true : false);		//群聊
		bcustomer = ( type == ConversationType.CUSTOMER_SERVICE ? true : false);		//客服

		if(bgroup){
			String mgroupname = null;
			// Group title order: Rong group cache, then "groupname" from the extra, then the local
			// database nickname. A type-2 group with a short name overrides all of these.
			Group groupinfo = RongUserInfoManager.getInstance().getGroupInfo(targetid);
			if(groupinfo != null){
				mgroupname = groupinfo.getName();
			}
			if(TextUtils.isEmpty(mgroupname)){
				if(jasonobj != null) {
					mgroupname = BaseUtil.jsonget_str(jasonobj, "groupname");
					if(TextUtils.isEmpty(mgroupname)){
						//接口错误,没返回群名称,记下来,查本地数据库
						Prefs.save(TheApp, "mJasonExtra_groupname", targetid);
					}
				}else{
					groupinfo = RongUserInfoManager.getInstance().getGroupInfo(targetid);
					if(groupinfo != null){
						mgroupname = groupinfo.getName();
					}
				}
			}
			//缓存是空的,就查本地数据库
			org.lanvavo.college.entity.Group mGroup = GroupListDBClient.get(TheApp).select(targetid, TheApp.getCurrentUser().getId());
			if(TextUtils.isEmpty(mgroupname) && mGroup != null){
				mgroupname = mGroup.getNickname();
			}
			// Applied even when a name was already found. For example, cache name "Class 3",
			// group_type 2 and short name "C3" give the title "C3".
			if(mGroup != null && mGroup.getGroup_type() == 2 && !TextUtils.isEmpty( mGroup.getShort_name())){
				mgroupname = mGroup.getShort_name();
			}

			showmessage.setSender_name(mgroupname);//标题
		}else if(bcustomer){
			String smalltitle = Prefs.get(TheApp, "sys_service_nickname");
			String nicabbatar = Prefs.get(TheApp, "sys_service_avatar");
			// The customer service title is set only when both the nickname and the avatar prefs
			// are non-empty. Otherwise the sender name is left unset.
			if(!TextUtils.isEmpty(smalltitle) && !TextUtils.isEmpty(nicabbatar)){
				showmessage.setSender_name(smalltitle);//标题
			}
		}else{
			String nickname = "";
			boolean bfindnotename = false;
			// The first note whose uid equals the target wins. Once found, the user info below
			// cannot replace the title.
			if(mlist != null && mlist.size() > 0){
				for(NoteName notename : mlist){
					if(notename.getuid().equals(targetid)){
						bfindnotename = true;
						nickname = notename.getnote_name();
						showmessage.setSender_name(nickname);//标题
						break;
					}
				}
			}

			// User info is looked up in order: Rong cache, the app's own user lookup, then the
			// info attached to the message.
			UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(targetid);
			if(userinfo == null){
				userinfo = TheApp.findUserById(targetid);
			}
			if(userinfo == null){
				// The last fallback is the user info attached to the message itself. It is
				// skipped when there is no messagecontent.
				userinfo = messagecontent != null ? messagecontent.getUserInfo() : null;
			}
			if(userinfo != null) {
				if(!bfindnotename) {
					nickname = userinfo.getName();
					if (nickname != null)
						showmessage.setSender_name(nickname);//标题
				}
			}
		}

		//用户内容,前面要加上发送者的名字nickname
		if(bgroup){
			//@群成员的标志
			boolean batmsg = false;
			// The @-mention flag is read from a pref keyed by group and current user,
			// "atgroup_<targetid>_<myuserid>". A missing key reads as false here.
			if(Prefs.getBoolean(TheApp, "atgroup_" + targetid + "_" + myuserid)){
				batmsg = true;
				showmessage.setBatmessage(batmsg);//群聊,标志该消息是@自己的
			}else {
				showmessage.setBatmessage(batmsg);//群聊,标志该消息是@自己的
			}

			if(messagecontent == null) {
				showmessage.setShow_content("");
			}else if(messagecontent instanceof InformationNotificationMessage){
				showmessage.setShow_content(MessageUtil.getMessageDigest(messagecontent,TheApp,mlist));
			} else if (messagecontent instanceof RecallNotificationMessage){
				showmessage.setShow_content(MessageUtil.getMessageDigest(messagecontent,TheApp,mlist));
			}else{
				// Sender info comes from the Rong cache, else from the message. The fixed OKR and
				// link texts are used only when some user info is found. Without it, the generic
				// digest is used, which can include a note name.
				UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(senderid);
				if(userinfo == null){
					userinfo = messagecontent.getUserInfo();
				}
				if(userinfo != null) {
					if( messagecontent instanceof OKRMessageContent) {
						showmessage.setShow_content("结束了[OKR]");
					}else if (messagecontent instanceof OKRNewMessageContent){
						showmessage.setShow_content("创建了[OKR]");
					}else if(messagecontent instanceof ShareMessageContent){
						showmessage.setShow_content("[链接]"+((ShareMessageContent)messagecontent).getContent());
					}else{
						showmessage.setShow_content(MessageUtil.getMessageDigest(messagecontent,TheApp,mlist));
					}
				}else{
					showmessage.setShow_content(MessageUtil.getMessageDigest(messagecontent,TheApp,mlist));
				}
			}
		}else{
			// Private and customer service chats never carry the @ flag, and their preview is
			// always the plain digest.
			showmessage.setBatmessage(false);//聊天,标志不是@
			if(messagecontent == null) {
				showmessage.setShow_content("");
			}else {
				showmessage.setShow_content(MessageUtil.getMessageDigest(messagecontent,TheApp,mlist));
			}
		}

		showmessage.setTime(time);

		return showmessage;
	}


	/**
	 * Returns a short preview for each supported type, checked in the order below. Some branches
	 * return early with a note-name variant. Any type not listed gives "". noteList may be null or
	 * empty, in which case no names are replaced.
	 */
	public static CharSequence getMessageDigest(MessageContent message, Context mcontext, ArrayList<NoteName> noteList){
		CharSequence digest;
		String mmarkName = null;
		if (message instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) message;
			String text = textMessage.getContent() == null ? "" : textMessage.getContent();
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// Adds emoji spans to the text, which is why a SpannableStringBuilder is returned
			// instead of the raw string.
			AndroidEmoji.ensure(builder);
			digest = builder;
		} else if (message instanceof ImageMessage) {
			digest = getString(mcontext,R.string.picture);
		} else if (message instanceof VoiceMessage) {
			digest = getString(mcontext,R.string.voice_prefix);
		} else if (message instanceof LocationMessage) {
			digest = getString(mcontext,R.string.location);
		} else if (message instanceof ExMessageContent){
			String extraStr = ((ExMessageContent)message).getExtra();
			// Any exception here, whether a bad extra or missing user info, is swallowed, and the
			// digest falls back to getContent().
			try {
				JSONObject jExtra = new JSONObject(extraStr);
				String category = BaseUtil.jsonget_str(jExtra, "category");
				// For category "11" with a matching note name, the preview is "<note>创建了[OKR]".
				// With no match, it is the message content.
				if ("11".equals(category)) { //建立OKR
					//判断创建者备注
					String mCreateUid = message.getUserInfo().getUserId();
					if (!TextUtils.isEmpty(mCreateUid)) {
						if (noteList != null && noteList.size() > 0) {
							for (NoteName note : noteList) {
								if (note.getuid().equals(mCreateUid)) {
									mmarkName = note.getnote_name();
									break;
								}
							}
						}
					}
					if (!TextUtils.isEmpty(mmarkName)) return mmarkName + "创建了[OKR]";
				}
			} catch (Exception e) {}
			digest = ((ExMessageContent) message).getContent();
		} else if(message instanceof OKRMessageContent) {
			//判断创建者备注
			String mCreateUid = message.getUserInfo() != null ? message.getUserInfo().getUserId() : null;
			if (!TextUtils.isEmpty(mCreateUid)) {
				if (noteList != null && noteList.size() > 0) {
					for (NoteName note : noteList) {
						if (note.getuid().equals(mCreateUid)) {
							mmarkName = note.getnote_name();
							break;
						}
					}
				}
			}
			// For example, the creator's uid matches a note "Lead", so the result is
			// "Lead结束了[OKR]". Without a note it is the message's own content.
			digest = !TextUtils.isEmpty(mmarkName) ? mmarkName + "结束了[OKR]" : ((OKRMessageContent) message).getContent();
		} else if(message instanceof OKRNewMessageContent) {
			//判断创建者备注
			String mCreateUid = message.getUserInfo() != null ? message.getUserInfo().getUserId() : null;
			if (!TextUtils.isEmpty(mCreateUid)) {
				if (noteList != null && noteList.size() > 0) {
					for (NoteName note : noteList) {
						if (note.getuid().equals(mCreateUid)) {
							mmarkName = note.getnote_name();
							break;
						}
					}
				}
			}
			digest = !TextUtils.isEmpty(mmarkName) ? mmarkName + "创建了[OKR]" : ((OKRNewMessageContent) message).getContent();
		} else if (message instanceof InformationNotificationMessage) {
			//新处理信息本地格式
			try {
				InformationNotificationMessage informMessage = (InformationNotificationMessage) message;
				String extraStr = informMessage.getExtra();
				if (extraStr != null) {
					JSONObject jExtra = new JSONObject(extraStr);
					// Category "9" returns the message text. If the "uid" matches a note, it
					// returns "新签到：<note>" instead.
					if (jExtra.has("category") && jExtra.getString("category").equals("9")) {
						String mTips = informMessage.getMessage();
						if (jExtra.has("uid")) {
							String mCreateUid = jExtra.getString("uid");
							if (noteList != null && noteList.size() > 0) {
								for (NoteName note : noteList) {
									if (note.getuid().equals(mCreateUid)) {
										mTips = "新签到：" + note.getnote_name();
										break;
									}
								}
							}
						}
						return mTips;
					} else if (jExtra.has("category") && jExtra.getString("category").equals("1")) {
						String mTips = informMessage.getMessage();
						if (jExtra.has("post_uid")) {
							String mCreateUid = jExtra.getString("post_uid");
							if (noteList != null && noteList.size() > 0) {
								for (NoteName note : noteList) {
									if (note.getuid().equals(mCreateUid)) {
										mmarkName = note.getnote_name();
										break;
									}
								}
							}
						}
						if (!TextUtils.isEmpty(mmarkName)) {
							String mmarkSubName = "";
							int startIndex;
							startIndex = mTips.indexOf("阅读了");
							if (startIndex > 0) {
								mmarkSubName = mTips.substring(startIndex);
								return mmarkName + mmarkSubName;
							} else {
								return mTips;
							}
						} else {
							return mTips;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when the extra is null, when the category is missing or is neither "9" nor
			// "1", or after a JSONException.
			digest = ((InformationNotificationMessage) message).getMessage();
		}else if (message instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage)message;
			digest = richContentMessage.getTitle();
		}else if (message instanceof FileMessage) {
			digest = getString(mcontext,R.string.file);
		}else if(message instanceof RecallNotificationMessage){
			RecallNotificationMessage recallNotificationMessage = (RecallNotificationMessage)message;
			// A recall by the current user gets the "you recalled" text. Otherwise the operator's
			// note name, cached name or raw id comes before the "recalled a message" text.
			if(recallNotificationMessage.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())){
				digest = RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
			}else{
				UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(recallNotificationMessage.getOperatorId());
				if(userInfo != null && userInfo.getName() != null){
					//判断有普备注
					String mname =  userInfo.getName();
					String mCreateUid = userInfo.getUserId();
					if(noteList != null && noteList.size() > 0){
						for(NoteName note : noteList){
							if(note.getuid().equals(mCreateUid)){
								mname = note.getnote_name();
								break;
							}
						}
					}
					digest = mname+RongContext.getInstance().getString(R.string.rc_recalled_a_message);
				}else{
					digest = recallNotificationMessage.getOperatorId()+RongContext.getInstance().getString(R.string.rc_recalled_a_message);
				}
			}
		}else if (message instanceof ShareMessageContent) {
			digest = "[链接]"+((ShareMessageContent)message).getContent();
		}else if(message instanceof SignRemindMessageContent){
			digest = ((SignRemindMessageContent)message).getContent();
		}else if(message instanceof UnknownMessage){  //未知消息类型
			digest = mcontext.getResources().getString(R.string.rc_message_unknown);
		}else{
			digest = "";
		}
		return digest;
	}

	/**
	 * Resolves a string resource through the given context. The name prefix is only the resource
	 * id.
	 */
	public static String getString(Context mcontext,int prefix) {
		return mcontext.getResources().getString(prefix);
	}
}
