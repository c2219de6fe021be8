package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.RongCloudEvent;

import xtom.frame.util.ToastUtils;
import xtom.frame.BaseManager;

/**
 * 转发、分享消息统一处理类
 */
public class ForwardOrShareMessagecontent {
	/**
	 * errormsg carries the text of a group send failure, and sendStatus reports the final success
	 * or failure. Both are called only in share-link mode.
	 */
	public interface onSendStatusListener{
		void errormsg(String errormsg);
		void sendStatus(boolean sendstatus);
	}
	/**
	 * When true, the send callbacks show a success or failure toast.
	 */
	private boolean isForward = false;
	/**
	 * When true, results go to sendStatusListener and a successful send opens the target
	 * conversation.
	 */
	private boolean isFromShareLink = false;
	private Context mContext = null;
	private onSendStatusListener sendStatusListener;
	/**
	 * Leaves mContext null. The callbacks use mContext for toasts, strings and starting
	 * activities, so those paths need a constructor that takes a context.
	 */
	public ForwardOrShareMessagecontent(){
		
	}
	public ForwardOrShareMessagecontent(Context mContext){
		this.mContext = mContext;
		this.isForward = false;
	}
	/**
	 * Chains to the context constructor, then overrides the forward flag.
	 */
	public ForwardOrShareMessagecontent(Context mContext, boolean isForward){
		this(mContext);
		this.isForward = isForward;
	}
	public void setFromShareLink(boolean isFromShareLink){
		this.isFromShareLink = isFromShareLink;
	}
	/**
	 * Always returns true, because the real result arrives later through callbacks. A target that
	 * is neither Group nor SimpleUser sends nothing.
	 */
	public boolean onMessageForwardOrShare(final MessageContent mMessageContent,BaseManager target,final String myname){
		//转发和分享消息，src_content为消息的文本内容
		
		String src_content = "";
		// Text-like types give their content and images give a fixed placeholder. Any other type
		// leaves an empty string, which becomes the private summary and the part after the colon
		// in the group summary.
		if(mMessageContent instanceof TextMessage){
			src_content = ((TextMessage)mMessageContent).getContent();
		}else if(mMessageContent instanceof ExMessageContent){
			src_content = ((ExMessageContent)mMessageContent).getContent();
		}else if(mMessageContent instanceof OKRMessageContent){
			src_content = ((OKRMessageContent)mMessageContent).getContent();
		}else if(mMessageContent instanceof ShareMessageContent){
			src_content = ((ShareMessageContent)mMessageContent).getContent();
		}else if (mMessageContent instanceof OKRNewMessageContent){
			src_content = ((OKRNewMessageContent)mMessageContent).getContent();
		}else if(mMessageContent instanceof ImageMessage){
			src_content = "[图片]";
		}
		
		final String  content = src_content;
		
		// The cached group info is used as is, and for group_type 2 a missing entry is built from
		// id, nickname and avatar. A non-empty short name replaces the name. For other types gInfo
		// may be null and is still passed on.
		if(target instanceof Group){
			final Group mGroup = (Group)target;
			io.rong.imlib.model.Group gInfo = RongUserInfoManager.getInstance().getGroupInfo(mGroup.getGroup_id());
			if( mGroup != null && mGroup.getGroup_type() == 2  ){
				if(gInfo == null)
					gInfo = new io.rong.imlib.model.Group(mGroup.getGroup_id(), mGroup.getNickname(), Uri.parse(mGroup.getgroup_avatar()));
				if(!TextUtils.isEmpty(mGroup.getShort_name()))
					gInfo.setName(mGroup.getShort_name());
			}
			RongCloudEvent.getInstance().setCurrentGroup(gInfo);
			//生成通知
			String summary = mMessageContent instanceof InformationNotificationMessage?((InformationNotificationMessage)mMessageContent).getMessage():(myname+":"+content);
			
			
			 // An information notification supplies its own message as the summary; otherwise the
			 // summary is the sender name and text joined by a colon, e.g. "Ann" and "hi" give
			 // "Ann:hi".
			 RongIM.getInstance().sendMessage(io.rong.imlib.model.Conversation.ConversationType.GROUP,
					 mGroup.getGroup_id(), mMessageContent, summary, null,
					new RongIMClient.SendMessageCallback() {
						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
							if(isForward)
								ToastUtils.showLongToastRes(mContext, R.string.forward_message_faild);
							// Used when the error code is none of the mapped cases below.
							String errormsg = "分享失败";
							if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION))
								errormsg = mContext.getString(R.string.rc_info_not_in_discussion);
							else if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP))
								errormsg = mContext.getString(R.string.rc_info_not_in_group);
							else if(errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM))
								errormsg = mContext.getString(R.string.rc_info_not_in_chatroom);
							else if(errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST))
								errormsg = mContext.getString(R.string.rc_rejected_by_blacklist_prompt);
							else if(errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP))
								errormsg = mContext.getString(R.string.rc_info_forbidden_to_talk);
							else if(errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM))
								errormsg = mContext.getString(R.string.rc_forbidden_in_chatroom);
							else if(errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM))
								errormsg = mContext.getString(R.string.rc_kicked_from_chatroom);
							// The listener is told of failure only in share-link mode.
							if(isFromShareLink&&sendStatusListener!=null){
								sendStatusListener.errormsg(errormsg);
								sendStatusListener.sendStatus(false);
							}
						}

						@Override
						public void onSuccess(final Integer messageId) {
							if(isForward)
								ToastUtils.showLongToastRes(mContext, R.string.forward_message_success);
							// Clears the unread status only when the conversation has no unread
							// messages and its latest message is the one just sent.
							RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), new RongIMClient.ResultCallback<io.rong.imlib.model.Conversation>() {
								@Override
								public void onSuccess(io.rong.imlib.model.Conversation conversation) {
									if(conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == messageId.intValue()) {
										RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), null);
									}
									if(isFromShareLink){
										 if(isFromShareLink&&sendStatusListener!=null)
											 sendStatusListener.sendStatus(true);
										 if(RongIM.getInstance() != null){
										 Uri uri =Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
												 .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
												 .appendQueryParameter("targetId", mGroup.getGroup_id()).appendQueryParameter("title",mGroup.getNickname()).build();
												 Intent intent = new Intent(Intent.ACTION_VIEW,uri);
												 intent.putExtra("isFromShareLink",isFromShareLink);
												 mContext.startActivity(intent);
										 }
											
									}	
								}

								// A failed lookup here does nothing, so the listener hears nothing
								// after a successful group send.
								@Override
								public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
									
								}
							});
						}
					}, null);
		}else if(target instanceof SimpleUser){
			// Share content gets the recipient's cached user info before sending.
			final SimpleUser user = (SimpleUser)target;
			//分享消息单独填充分享消息的userinfo
			if(mMessageContent instanceof ShareMessageContent){
				((ShareMessageContent)mMessageContent).setUserInfo(RongUserInfoManager.getInstance().getUserInfo(user.getClient_id()));
			}
			
			// Unlike the group branch, the summary is the bare text with no sender prefix, and no
			// error text is given to the listener on failure.
			RongIM.getInstance().sendMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, user.getClient_id(), mMessageContent, content,null,
						new RongIMClient.SendMessageCallback() {
							// A private send failure reaches the listener only in share-link mode.
							@Override
							public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
								if(isForward)
									ToastUtils.showLongToastRes(mContext, R.string.forward_message_faild);
								if(isFromShareLink && sendStatusListener != null)
									sendStatusListener.sendStatus(false);
							}

							@Override
							public void onSuccess(final Integer messageId) {
								if(isForward)
									ToastUtils.showLongToastRes(mContext, R.string.forward_message_success);
								RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, user.getClient_id(), new RongIMClient.ResultCallback<io.rong.imlib.model.Conversation>() {
									@Override
									public void onSuccess(io.rong.imlib.model.Conversation conversation) {
										if(conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == messageId.intValue())
											RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, user.getClient_id(), null);
										if (isFromShareLink) {
											if (sendStatusListener != null)
												sendStatusListener.sendStatus(true);
											if(RongIM.getInstance() != null){
											// The same URI shape as the group case, with the
											// user's client id as targetId and the nickname as
											// title.
											Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
													.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
													.appendQueryParameter("targetId", user.getClient_id()).appendQueryParameter("title", user.getNickname()).build();
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											intent.putExtra("isFromShareLink",isFromShareLink);
												mContext.startActivity(intent);
											}

										}
									}
									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {
										// Unlike the group branch, a failed conversation lookup
										// reports failure to the listener even though the message
										// itself was sent.
										if(isFromShareLink && sendStatusListener != null){
											sendStatusListener.sendStatus(false);
										}

									}
								});
							}
						}, null);
		}
		return true;
	}
	public onSendStatusListener getSendStatusListener() {
		return sendStatusListener;
	}
	/**
	 * The listener is consulted only when isFromShareLink is true.
	 */
	public void setSendStatusListener(onSendStatusListener sendStatusListener) {
		this.sendStatusListener = sendStatusListener;
	}
}
