/*
 * Drains a LitePal-backed queue of pending NewWorkParam rows (tasks, reports, approvals, notices,
 * OKRs, votes and notes) on one background thread, uploading each local attachment to object
 * storage before posting the record itself to the server. getNextTask picks the first row with
 * stopped and successed both 0. It returns an upload request (id 9) for the first attachment still
 * holding a local path, and builds the category's create request only once none is left. doTask
 * runs the request, retries through tryAgain, and hands the outcome to callBackForServerSucess or
 * callBackForServerFailed. Those callbacks rewrite or retire the row, update local DB clients,
 * send local broadcasts and post a chat card. Token expiry parks the loop until onGetToken wakes
 * it. Chat cards sent while the IM link is down are stored as ChatMsgInfo rows and resent when
 * onEventAsync sees CONNECTED.
 */
package org.lanvavo.college;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.brirobex.filemanager.OssManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.FileMessage;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.VoteDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.ChatMsgInfo;
import org.lanvavo.college.entity.FileMap;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.OSSFileMap;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.Vote;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkNotice;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.NoteAttachmentUtils;

import xtom.frame.BaseManager;
import xtom.frame.NetConfig;
import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.exception.HttpException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

/**
 * Process-wide singleton built once by init. It listens to TokenManager so a fresh token restarts
 * the queue, and it subscribes to the RongContext event bus for connection-state events.
 */
public class DingBackgroundNetter extends BaseManager implements TokenListener{

	/**
	 * Shared token state. getNextTask and callBackForGetDataSuccess re-fetch it if it is null, so
	 * both always consult the same TokenManager instance.
	 */
	private TokenManager mtokenmanager;
	/**
	 * Queue row that getNextTask most recently selected, or null once a pass finds no pending row;
	 * exposed through getRunningParam.
	 */
	private NewWorkParam runningParam;
	
	/**
	 * Non-greedy tag patterns over note HTML content. Each match runs from the tag start to the
	 * first closing sequence, so adjacent tags are matched one at a time rather than as one long
	 * span.
	 */
	private final String IMGAEONLY = "<img src.*?/>";
	private final String AUDIOONLY = "<audio src.*?</audio>";
	private final String FILEONLY = "<attach src.*?</attach>";

	/**
	 * Set once by init; getInstance returns null until then.
	 */
	private static DingBackgroundNetter mNetterInstance;

	/**
	 * Error codes that tryAgain passes to callBackForGetDataFailed: HTTP failures map to -2 and
	 * parse failures to -3.
	 */
	public static  final int FAILED_HTTP = -2;
	public static  final int FAILED_DATAPARSE = -3;
	public static  final int FAILED_NONETWORK = -4;

	private static final int BEFORE = -5;
	protected static final int SUCCESS = -1;

	/**
	 * Created lazily before the first broadcast by whichever send path runs first, then reused.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The single worker. The first addNetRequest creates and starts it, and later calls only wake
	 * it, so at most one NetThread is started by this class.
	 */
	private NetThread  netThread;
	
	/**
	 * Application object that supplies the current user and token, the server base path, token
	 * refresh and the follow-up hooks run after a successful send.
	 */
	private DingdingApplication mContext;

	
	/**
	 * Private so that init is the only way in. Registering on the event bus here is what routes
	 * ConnectionStatus events to onEventAsync.
	 */
	private DingBackgroundNetter(DingdingApplication context) {
		super();
		mContext = context;
		addTokenManager();
		RongContext.getInstance().getEventBus().register(this);
	}

	/**
	 * Double-checked creation: a second call with a different application object is ignored once
	 * the instance exists.
	 */
	public static void init(DingdingApplication context){
		if (mNetterInstance == null)
			synchronized (DingBackgroundNetter.class) {
				if (mNetterInstance == null) {
					mNetterInstance = new DingBackgroundNetter(context);
				}
			}
	}
	/**
	 * 监听事件（融云连接状态）
	 */
	public void onEventAsync(ConnectionStatus status) {
		// Runs on the event bus's async delivery for every connection-state change; only CONNECTED
		// does any work.
		log_w("onEventAsync ConnectionStatus status = "+status);
		if (status.equals(ConnectionStatus.CONNECTED)) {
			// 连接恢复后，补发离线时缓存的消息
			List<ChatMsgInfo> chatMsgInfoList = LitePal.findAll(ChatMsgInfo.class);
			// Each stored row is one chat card that sendChatMessage could not deliver while
			// disconnected.
			if(chatMsgInfoList!=null && chatMsgInfoList.size()>0){
				for(final ChatMsgInfo chatMsgInfo : chatMsgInfoList){
					// claimed by deleting first, as RongImConnect.checkUnSendMsg resends the same rows
					if (chatMsgInfo.delete() == 0) {
						continue;
					}
					// Stored type 2 means group and any other value means private, which mirrors
					// how sendChatMessage records them: group becomes 2 and everything else 1.
					ConversationType type = chatMsgInfo.getChat_type() == 2 ? ConversationType.GROUP : ConversationType.PRIVATE;
					String targetId = chatMsgInfo.getChat_targetId();
					String contentstr = chatMsgInfo.getContentstr();
					String extra = chatMsgInfo.getExtra();
					String pushContent = chatMsgInfo.getPushcontent();
					String pushData = chatMsgInfo.getPushdata();

					// Rebuilds the card from the stored text and JSON extra. Push content and push
					// data are reused unchanged, so the offline recipient sees the same
					// notification text as an immediate send.
					ExMessageContent exMessageContent = ExMessageContent.obtain(contentstr, extra);
					// a failed resend is stored again, so it stays queued
					RongIM.getInstance().sendMessage(type,
							targetId, exMessageContent, pushContent,pushData, new RongIMClient.SendMessageCallback() {
								@Override
								public void onSuccess(Integer messageId) {
								}

								@Override
								public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
									chatMsgInfo.save();
								}
							}, null);
				}
			}
		}
	}
	/**
	 * Returns null if init has not run yet, so callers that run before application start-up cannot
	 * rely on it.
	 */
	public static DingBackgroundNetter getInstance() {
		return mNetterInstance;
	}
	/**
	 * Subscribes this manager so that TokenManager calls onGetToken when a new token arrives,
	 * which restarts the queue.
	 */
	protected void addTokenManager(){

		mtokenmanager = TokenManager.getInstance();
		mtokenmanager.addListener(this);

	}
	
	/**
	 * Starts the worker on first use. Afterwards it only signals a waiting thread; a thread that
	 * is busy needs no signal, because its run loop asks getNextTask again after every request.
	 */
	public void addNetRequest(){
		if(netThread==null){
			netThread = new NetThread();
			netThread.start();
		}else{
			netThread.addTask();
		}
		
	}
	
	
	
	
	/**
	 * Worker that alternates between building the next request from the database and executing it,
	 * and blocks on obj when there is nothing to do.
	 */
	private class NetThread extends Thread {

		// 任务对象
		private HttpRequest  task;
		// 互斥变量
		private Object obj = new Object();
		
		/**
		 * Cleared only by cancelTasks; run exits after the current iteration finishes.
		 */
		private boolean isRun = true;

		/**
		 * True while run is blocked, or about to block, on obj. addTask and cancelTasks notify
		 * only when it is set, and they clear it first so that a repeat call does not notify
		 * twice.
		 */
		private boolean isWait = false;

		/**
		 * 唤醒线程去取下一个任务
		 */
		public void addTask() {
			// Unlocked check of isWait: a call that arrives while a request is running does
			// nothing, and the loop still picks up any new row on its next pass.
			if (isWait) {
				// 唤醒线程
				isWait = false;
				synchronized (obj) {
					obj.notify();
				}
			}
		}

		/**
		 * Stops the loop and wakes a waiting thread so that it can see isRun is false and return.
		 */
		public void cancelTasks() {
			isRun = false;
			if (isWait) {
				// 唤醒线程
				isWait = false;
				synchronized (obj) {
					obj.notify();
				}
			}
		}

		/**
		 * Builds exactly one request for the oldest pending row, in a fixed order: voice note,
		 * note audio tags, images, the single attached file, approval item images, approval item
		 * files, and finally the create call. Every upload's success callback records the uploaded
		 * key, so each pass moves one step further until the create request goes out. It returns
		 * null when the token is expired or nothing is pending, and it recurses past rows it
		 * retires.
		 */
		private HttpRequest getNextTask() {
			if (mtokenmanager == null) {
				mtokenmanager = TokenManager.getInstance();
			}

			// An expired token blocks all work. Only the first caller asks the application for a
			// new token, guarded by isRequesting, and the null return makes run wait until
			// onGetToken wakes it.
			mtokenmanager.checkTokenExpiry();
			if (mtokenmanager.isTokenExpired()) {
				// 等待新token，必要时发起请求
				if(!mtokenmanager.isRequesting()){
					mtokenmanager.setRequesting(true);
					mContext.getMyToken("","");
				}
				return null;
			}

			// Retired rows leave this selection by flag, not by deletion: failures set stopped to
			// 1, WiFi-blocked notes set stopped to 3, and successful approvals set successed to 1.
			// The other categories delete their rows on success.
			NewWorkParam lastneedwork = LitePal.where("stopped = ? and successed = ?", "0", "0").findFirst(NewWorkParam.class);
			if (lastneedwork != null) {
				String needupimages = lastneedwork.getImages();
				long work_creattime = lastneedwork.getLocal_create_time();
				String item_category = "";
				// Only categories 2, 6, 7, 8, 9, 11, 12 and 100 are processed. Category 6 alone
				// gets approve_item, which later selects the approval-item upload steps and makes
				// the upload callback call replace_item_info.
				if (lastneedwork.getCategory() == 2) {
					item_category = "";
				}else if (lastneedwork.getCategory() == 7) {
					item_category = "";
				}else if (lastneedwork.getCategory() == 6) {
					item_category = "approve_item";
				}else if (lastneedwork.getCategory() == 9) {
					item_category = "";
				}else if (lastneedwork.getCategory() == 8) {
					item_category = "";
				}else if(lastneedwork.getCategory() == 100){
					item_category = "";
				}else if(lastneedwork.getCategory() == 11){
					item_category = "";
				}else if(lastneedwork.getCategory() == 12){
					item_category = "";
				}else {
					// A row of any other category is deleted before the recursive call, so the
					// recursion cannot pick the same row twice; its depth is the number of such
					// rows in a row.
					lastneedwork.delete();
					return getNextTask();
				}
				
				// Recorded before any upload request is returned, so getRunningParam reflects the
				// row whose attachments are in flight.
				setRunningParam(lastneedwork);
				
				// Category 2 voice note. The upload goes out with keytype 4, and on success the
				// callback stores a type-2 FileMap for this path. The FileMap lookup below then
				// finds it, and the step is skipped on the next pass.
				if (lastneedwork.getCategory() == 2) {
					String audio_path = lastneedwork.getVoicepath();
					// isUploadedOssFile returning true means the field already holds an object
					// key, so nothing is uploaded.
					if (!isNull(audio_path) && !isUploadedOssFile(audio_path)) {
						FileMap fileMap = LitePal.where("local_path = ?", audio_path).findFirst(FileMap.class);
						if (fileMap == null) {
							// Every upload request uses id 9 and this path. doTask sends any
							// request that carries files straight to object storage, so the params
							// matter only to the success and failure callbacks, which read keytype
							// and category from them.
							String task_path = addSysWebService("system_service.php?action=upload_file");


							final HashMap<String, String> params = new HashMap<String, String>();
							params.put("token", mContext.getCurrentUser().getToken());
							params.put("keytype", "4");
							
							final HashMap<String, String> up_files = new HashMap<String, String>();
							up_files.put("temp_file", audio_path);
							if (lastneedwork.getCategory() == 2) {
								up_files.put("pretype", "task/");
							}else {
								up_files.put("pretype", "note/");
							}
							
							// The description slot carries the local path and the last argument
							// carries the row's creation time. The id-9 callbacks use the path as
							// the FileMap key and the creation time to find the queue row again.
							return new HttpRequest(9, task_path, params, up_files, audio_path, work_creattime) {
								@Override
								public Object parse(JSONObject jsonobj) throws RequestException {
									return new MResult<UpImages>(jsonobj) {
										@Override
										public UpImages parse(JSONObject jsonobj) throws RequestException {
											return new UpImages(jsonobj);
										}
									};
								}

							};

						}
					}
				}

				// Notes to send (8) and to save (100): every audio tag in the content is checked
				// in order. The first one whose path has no FileMap yet is uploaded with keytype
				// 4, and later tags wait for later passes.
				if (lastneedwork.getCategory() == 8 || lastneedwork.getCategory() == 100) {
					String desc = lastneedwork.getContent();
					if (!isNull(desc)) {
						Matcher matcher = Pattern.compile(AUDIOONLY).matcher(desc);
						while (matcher.find()) {
							// If this condition holds while WiFi is off, the row is parked with
							// stopped set to 3, which the pending query excludes. A note-failure
							// broadcast goes out and the next row is tried.
							if (item_category.equals("9") && !BaseUtil.isWiFiConnect(mContext)) {
								lastneedwork.setStopped(3);
								lastneedwork.save();
								send_note_fail_broadcast(lastneedwork.getLocal_create_time());
								return getNextTask();
							}
							
							// NoteAttachmentUtils pulls the file path out of the matched audio
							// tag.
							String lastlocal_path = NoteAttachmentUtils.getAudioFilePath(matcher.group());
							if (!isNull(lastlocal_path) && !isUploadedOssFile(lastlocal_path)) {
								FileMap fileMap = LitePal.where("local_path = ?", lastlocal_path).findFirst(FileMap.class);
								if (fileMap == null) {
									String task_path = addSysWebService("system_service.php?action=upload_file");


									final HashMap<String, String> params = new HashMap<String, String>();
									params.put("token", mContext.getCurrentUser().getToken());
									params.put("keytype", "4");
									
									final HashMap<String, String> up_files = new HashMap<String, String>();
									up_files.put("temp_file", lastlocal_path);
									if (lastneedwork.getCategory() == 2) {
										up_files.put("pretype", "task/");
									}else {
										up_files.put("pretype", "note/");
									}
									
									return new HttpRequest(9, task_path, params, up_files, lastlocal_path, work_creattime) {
										@Override
										public Object parse(JSONObject jsonobj) throws RequestException {
											return new MResult<UpImages>(jsonobj) {
												@Override
												public UpImages parse(JSONObject jsonobj) throws RequestException {
													return new UpImages(jsonobj);
												}
											};
										}

									};
									
								}
							}
						}
					}
				}
				
				
				// Images are joined with the separator a12b@. For example,
				// "/sd/a.jpga12b@/sd/b.jpg" splits into two paths, and only the first one still
				// needing upload becomes this pass's request.
				if (!isNull(needupimages)) {
					if (lastneedwork.getCategory() != 8 && lastneedwork.getCategory() != 100) {
						String[] images = needupimages.split("a12b@");
						if (images!=null && images.length>0) {
							for (String image : images) {
								// Entries that are already object keys, or that start with http,
								// are left as they are.
								if(!isUploadedOssFile(image)){
									if (!image.startsWith("http")) {
										String w_service = addSysWebService("system_service.php?action=upload_file");


										final HashMap<String, String> params = new HashMap<String, String>();
										params.put("token", mContext.getCurrentUser().getToken());
										// The keytype decides the success branch: approve_item
										// rewrites the approval items, and any other value here
										// replaces the local path inside the row's images string.
										params.put("keytype", item_category);

										final HashMap<String, String> up_files = new HashMap<String, String>();
										up_files.put("temp_file", image);
										// pretype becomes the leading folder of the object key
										// that sendFileToOss builds; categories not listed here
										// send no pretype.
										if (lastneedwork.getCategory() == 2) {
											up_files.put("pretype", "task/");
										}else if (lastneedwork.getCategory() == 7) {
											up_files.put("pretype", "workreport/");
										}else if (lastneedwork.getCategory() == 6) {
											up_files.put("pretype", "approve/");
										}else if (lastneedwork.getCategory() == 9) {
											up_files.put("pretype", "workgroup_notice/");
										}else if (lastneedwork.getCategory() == 12) {
											up_files.put("pretype", "vote/");
										}

										return new HttpRequest(9, w_service, params, up_files, image, work_creattime) {
											@Override
											public Object parse(JSONObject jsonobj) throws RequestException {
												return new MResult<UpImages>(jsonobj) {
													@Override
													public UpImages parse(JSONObject jsonobj) throws RequestException {
														return new UpImages(jsonobj);
													}
												};
											}

										};
									}
								}
								
							}
						}
					}else {
						// For notes, an image counts as done only when a FileMap row exists for
						// its exact string. Every upload uses the note/ prefix.
						String[] images = needupimages.split("a12b@");
						if (images!=null && images.length>0) {
							for (String image : images) {
								FileMap fileMap = LitePal.where("local_path = ?", image).findFirst(FileMap.class);
								if (fileMap == null) {
									
									String task_path = addSysWebService("system_service.php?action=upload_file");



									final HashMap<String, String> params = new HashMap<String, String>();
									params.put("token", mContext.getCurrentUser().getToken());
									params.put("keytype", item_category);

									final HashMap<String, String> up_files = new HashMap<String, String>();
									up_files.put("temp_file", image);
									up_files.put("pretype", "note/");

									return new HttpRequest(9, task_path, params, up_files, image, work_creattime) {
										@Override
										public Object parse(JSONObject jsonobj) throws RequestException {
											return new MResult<UpImages>(jsonobj) {
												@Override
												public UpImages parse(JSONObject jsonobj) throws RequestException {
													return new UpImages(jsonobj);
												}
											};
										}

									};
									
								}
								
							}
						}
					}
				}

				// Single attached file: keytype file makes the callback store a type-3 FileMap
				// plus an OSSFileMap. That is why the nickname and category go along as params;
				// save_OSSFileMap reads them.
				String filepath = lastneedwork.getFile_path();
				if (!isNull(filepath) && !isUploadedOssFile(filepath)) {
					FileMap fileMap = LitePal.where("local_path = ?", filepath).findFirst(FileMap.class);
					if (fileMap == null) {
						String file_path = addSysWebService("system_service.php?action=upload_file");

						final HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", mContext.getCurrentUser().getToken());
						params.put("keytype", "file");
						params.put("filesender", mContext.getCurrentUser().getNickname());
						params.put("category", String.valueOf(lastneedwork.getCategory()));


						final HashMap<String, String> up_files = new HashMap<String, String>();
						up_files.put("temp_file", filepath);
						if (lastneedwork.getCategory() == 6) {
							up_files.put("pretype", "approve/");
						}else if (lastneedwork.getCategory() == 8) {
							up_files.put("pretype", "note/");
						}else {
							up_files.put("pretype", "note/");
						}

						return new HttpRequest(9, file_path, params, up_files, filepath, work_creattime) {
							@Override
							public Object parse(JSONObject jsonobj) throws RequestException {
								return new MResult<UpImages>(jsonobj) {
									@Override
									public UpImages parse(JSONObject jsonobj) throws RequestException {
										return new UpImages(jsonobj);
									}
								};
							}

						};
					}
				}
				
				// Approvals carry up to five item strings. Items 1 to 5 are scanned for a pending
				// image first, and only when none of them has one are they scanned again for a
				// pending file.
				if (("approve_item").equals(item_category)) {
					String items_1 = lastneedwork.getApprove_items_1();
					// find_need_up_pic returns the first image in the item's pipe-separated list
					// that is not yet an object key, or null.
					String needfile = find_need_up_pic(items_1);
					if (isNull(needfile)) {
						String items_2 = lastneedwork.getApprove_items_2();
						needfile = find_need_up_pic(items_2);
					}
					
					if (isNull(needfile)) {
						String items_3 = lastneedwork.getApprove_items_3();
						needfile = find_need_up_pic(items_3);
					}
					
					if (isNull(needfile)) {
						String items_4 = lastneedwork.getApprove_items_4();
						needfile = find_need_up_pic(items_4);
					}
					
					if (isNull(needfile)) {
						String items_5 = lastneedwork.getApprove_items_5();
						needfile = find_need_up_pic(items_5);
					}
					
					
					// On success the approve_item keytype makes the callback swap this local path
					// for its object key inside the item strings, so the next scan moves on to the
					// following image.
					if (!isNull(needfile)) {
						String w_service = addSysWebService("system_service.php?action=upload_file");


						final HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", mContext.getCurrentUser().getToken());
						params.put("keytype", item_category);

						final HashMap<String, String> up_files = new HashMap<String, String>();
						up_files.put("temp_file", needfile);
						if (lastneedwork.getCategory() == 2) {
							up_files.put("pretype", "task/");
						}else if (lastneedwork.getCategory() == 7) {
							up_files.put("pretype", "workreport/");
						}else if (lastneedwork.getCategory() == 6) {
							up_files.put("pretype", "approve/");
						}else if (lastneedwork.getCategory() == 9) {
							up_files.put("pretype", "workgroup_notice/");
						}

						return new HttpRequest(9, w_service, params, up_files, needfile, work_creattime) {
							@Override
							public Object parse(JSONObject jsonobj) throws RequestException {
								return new MResult<UpImages>(jsonobj) {
									@Override
									public UpImages parse(JSONObject jsonobj) throws RequestException {
										return new UpImages(jsonobj);
									}
								};
							}

						};
					}else{
						// getFileNetTask returns null when a file is already mapped; it then
						// patches the item on this in-memory row, and the scan falls through to
						// the next item.
						String approve_items_1 = lastneedwork.getApprove_items_1();
						needfile = find_need_up_file(approve_items_1);
						if (!isNull(needfile)) {
							HttpRequest httpRequest = getFileNetTask(needfile, lastneedwork);
							if (httpRequest != null) {
								return httpRequest;
							}
						}

						String approve_items_2 = lastneedwork.getApprove_items_2();
						needfile = find_need_up_file(approve_items_2);
						if (!isNull(needfile)) {
							HttpRequest httpRequest = getFileNetTask(needfile, lastneedwork);
							if (httpRequest != null) {
								return httpRequest;
							}
						}

						String approve_items_3 = lastneedwork.getApprove_items_3();
						needfile = find_need_up_file(approve_items_3);
						if (!isNull(needfile)) {
							HttpRequest httpRequest = getFileNetTask(needfile, lastneedwork);
							if (httpRequest != null) {
								return httpRequest;
							}
						}

						String approve_items_4 = lastneedwork.getApprove_items_4();
						needfile = find_need_up_file(approve_items_4);
						if (!isNull(needfile)) {
							HttpRequest httpRequest = getFileNetTask(needfile, lastneedwork);
							if (httpRequest != null) {
								return httpRequest;
							}
						}

						String approve_items_5 = lastneedwork.getApprove_items_5();
						needfile = find_need_up_file(approve_items_5);
						if (!isNull(needfile)) {
							HttpRequest httpRequest = getFileNetTask(needfile, lastneedwork);
							if (httpRequest != null) {
								return httpRequest;
							}
						}
					}
					
				}
				
				
				// Reached only when no upload step returned, so every attachment field now holds
				// an object key or a mapped path, and the create request can reference them.
				if (lastneedwork.getCategory() == 2) {
					//发布新任务
					String request_url = addSysWebService("system_service.php?action=add_task");
					final HashMap<String, String> params_task = new HashMap<String, String>();
					params_task.put("token", mContext.getCurrentUser().getToken());
					params_task.put("entry", lastneedwork.getEntry());
					String content = lastneedwork.getContent();
					params_task.put("content", content);
					
					// second_line is the text after the first newline, capped at 50 characters.
					// For "Plan\nabcdef" the index is 4 and the length is 11, so the result is
					// substring(5, 11) = "abcdef". A newline at position 0, as the last character,
					// or none at all gives an empty string.
					int first_line_end_index = content.indexOf("\n");
					int content_length = content.length();
					if (first_line_end_index>0 && first_line_end_index<(content_length-1)) {
						int second_line_length = content_length-first_line_end_index-1;
						if (second_line_length>50) {
							second_line_length = 50;
						}
						String second_line = content.substring(first_line_end_index+1, 1+first_line_end_index+second_line_length);
						params_task.put("second_line", second_line);
					}else {
						params_task.put("second_line", "");
					}
					
					// Images are posted as images[0], images[1] and so on. The matching
					// WorkSendingInfo is given the uploaded list so that the pending entry shows
					// keys rather than local paths.
					String images = lastneedwork.getImages();
					if (!isNull(images)) {
						String[] images_array = images.split("a12b@");
						int index = 0;
						for (String image : images_array) {
							params_task.put("images["+index+"]", image);
							index ++;
						}
						
						WorkSendingInfo workSendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
						if (workSendingInfo != null) {
							workSendingInfo.setUpimages(images);
							workSendingInfo.save();
						}
					}
					
					// The audio value is either the field itself, when it is already a key, or the
					// key recorded in FileMap. If neither is available, no audio or duration param
					// is sent.
					String audio_path = lastneedwork.getVoicepath();
					if (!isNull(audio_path)) {
						if (isUploadedOssFile(audio_path)) {
							params_task.put("audio", audio_path);
							params_task.put("duration", lastneedwork.getDuration());
							
						}else{
							FileMap fileMap = LitePal.where("local_path = ?", audio_path).findFirst(FileMap.class);
							if (fileMap != null) {
								params_task.put("audio", fileMap.getUpfileinfo());
								params_task.put("duration", lastneedwork.getDuration());
							}
						}
					}


					params_task.put("period_schedule_val", lastneedwork.getPeriod_schedule_val());
					params_task.put("do_uid", lastneedwork.getTouids());
					params_task.put("do_phones", lastneedwork.getDo_phones());
					params_task.put("workgroup_id", lastneedwork.getWorkgroup_id());
					params_task.put("hear_uids", lastneedwork.getHear_uids());
					params_task.put("hear_phones", lastneedwork.getHear_phones());
					params_task.put("remind_time", lastneedwork.getRemind_time());
					params_task.put("end_time", lastneedwork.getEnd_time());
					params_task.put("start_time", lastneedwork.getStart_time());
					params_task.put("is_remind", String.valueOf(lastneedwork.getIs_remind()));
					params_task.put("repeat_name", lastneedwork.getRepeat_name());
					params_task.put("repeat_custom_name", lastneedwork.getRepeat_custom_name());
					params_task.put("repeat_custom_val", lastneedwork.getRepeat_custom_val());
					params_task.put("repeat_stop_time", lastneedwork.getRepeat_stop_time());

					// Request id 53 routes the response to the task branch of
					// callBackForServerSucess and callBackForServerFailed.
					return new HttpRequest(53, request_url, params_task, work_creattime) {
						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<WorkList>(jsonobj) {
								@Override
								public WorkList parse(JSONObject jsonobj) throws RequestException {
									Log.d("", jsonobj.toString());
									return new WorkList(jsonobj);
								}
							};
							
						}

					};
				}else if (lastneedwork.getCategory() == 7) {
					//发布新工作汇报
					String request_url = addSysWebService("system_service.php?action=add_workreport");
					// Report: missing content is sent as an empty string, and missing recipient
					// uids are sent as "0".
					final HashMap<String, String> params_task = new HashMap<String, String>();
					String content = lastneedwork.getContent();
					

					params_task.put("token", mContext.getCurrentUser().getToken());
					params_task.put("workgroup_id", lastneedwork.getWorkgroup_id());

					String phones = lastneedwork.getDo_phones();
					if (!isNull(phones)) {
						params_task.put("workreport_phones", phones);
					}
					if (isNull(content)) {
						params_task.put("content", "");
					}else {
						params_task.put("content", content);
					}
					
					params_task.put("entry", lastneedwork.getEntry());
					
					String uids = lastneedwork.getTouids();
					if (isNull(uids)) {
						params_task.put("workreport_uids", "0");
					}else {
						params_task.put("workreport_uids", lastneedwork.getTouids());
					}
					
					
					String images = lastneedwork.getImages();
					if (!isNull(images)) {
						String[] images_array = images.split("a12b@");
						int index = 0;
						for (String image : images_array) {
							params_task.put("images["+index+"]", image);
							index ++;
						}
						WorkSendingInfo workSendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
						if (workSendingInfo != null) {
							workSendingInfo.setUpimages(images);
							workSendingInfo.save();
						}
					}
					
					// Request id 227 selects the report branch of the callbacks.
					return new HttpRequest(227, request_url, params_task, work_creattime) {
						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<Report>(jsonobj) {
								@Override
								public Report parse(JSONObject jsonobj) throws RequestException {
									return new Report(jsonobj);
								}
							};
						}

					};
				}else if (lastneedwork.getCategory() == 6) {
					//申请审批
					String request_url = addSysWebService("system_service.php?action=add_approve");
					// Approval: approve_type picks which NewWorkParam fields are reused for which
					// server fields, so the same getter means different things per type.
					final HashMap<String, String> params_task = new HashMap<String, String>();
					String content = lastneedwork.getContent();
					
					params_task.put("token", mContext.getCurrentUser().getToken());
					params_task.put("workgroup_id", lastneedwork.getWorkgroup_id());
					params_task.put("entry", lastneedwork.getEntry());
					params_task.put("approve_uids", lastneedwork.getTouids());
					
					String copy_uids = lastneedwork.getHear_uids();
					if (!isNull(copy_uids)) {
						params_task.put("copy_uids", copy_uids);
					}
					
					
					int type = lastneedwork.getType();
					params_task.put("approve_type", String.valueOf(type));
					// Type 0 sends title and content, each only if present.
					if (type == 0) {
						
						String title = lastneedwork.getTitle();
						if (!isNull(title)) {
							params_task.put("title", lastneedwork.getTitle());
						}

						if (!isNull(content)) {
							params_task.put("content", content);
						}
					}else if (type == 1) {
						
						params_task.put("leave_type", lastneedwork.getTitle());
						params_task.put("start_time", lastneedwork.getStart_time());
						params_task.put("end_time", lastneedwork.getEnd_time());
						
						String day_num = lastneedwork.getRepeat_name();
						if (!isNull(day_num)) {
							params_task.put("day_num", day_num);
						}

						if (!isNull(content)) {
							params_task.put("content", content);
						}
					}else if (type == 3) {
						params_task.put("place", lastneedwork.getRepeat_name());
						params_task.put("start_time", lastneedwork.getStart_time());
						params_task.put("end_time", lastneedwork.getEnd_time());
						
						if (!isNull(content)) {
							params_task.put("content", content);
						}
					}else if (type == 5) {
						params_task.put("place", lastneedwork.getRepeat_name());
						params_task.put("start_time", lastneedwork.getStart_time());
						params_task.put("end_time", lastneedwork.getEnd_time());
						params_task.put("money", lastneedwork.getRepeat_custom_name());
						String myentourage = lastneedwork.getRepeat_custom_val();
						if (!isNull(myentourage)) {
							params_task.put("entourage", myentourage);
						}
						if (!isNull(content)) {
							params_task.put("content", content);
						}
					}else if (type == 2) {
						String items_1 = lastneedwork.getApprove_items_1();
						String items_2 = lastneedwork.getApprove_items_2();
						String items_3 = lastneedwork.getApprove_items_3();
						String items_4 = lastneedwork.getApprove_items_4();
						String items_5 = lastneedwork.getApprove_items_5();

						if (!isNull(items_1)) {
							// Any other field count skips the item silently. String.split drops
							// trailing empty fields, so an item whose last fields are blank yields
							// fewer than seven parts.
							String[] myitems = items_1.split("a#_@");
							if (myitems!=null && myitems.length == 7) {
								params_task.put("detail[1][type] ", myitems[0]);
								params_task.put("detail[1][money] ", myitems[1]);
								params_task.put("detail[1][content] ", myitems[2]);

								String image_str = myitems[3];
								// The image list and file fields are added only when isNull2
								// rejects them; the three file fields travel together and are
								// gated on field 4 alone.
								if (!isNull2(image_str)) {
									params_task.put("detail[1][image_str] ", image_str);
								}

								String image_username  = myitems[4];
								if (!isNull2(image_username)) {
									params_task.put("detail[1][file_url] ", myitems[4]);
									params_task.put("detail[1][file_name] ", myitems[5]);
									params_task.put("detail[1][file_size] ", myitems[6]);
								}

							}

						}
						
						
						if (!isNull(items_2)) {
							String[] myitems = items_2.split("a#_@");
							if (myitems!=null && myitems.length == 7) {
								params_task.put("detail[2][type] ", myitems[0]);
								params_task.put("detail[2][money] ", myitems[1]);
								params_task.put("detail[2][content] ", myitems[2]);

								String image_str = myitems[3];
								if (!isNull2(image_str)) {
									params_task.put("detail[2][image_str] ", image_str);
								}

								String image_username  = myitems[4];
								if (!isNull2(image_username)) {
									params_task.put("detail[2][file_url] ", myitems[4]);
									params_task.put("detail[2][file_name] ", myitems[5]);
									params_task.put("detail[2][file_size] ", myitems[6]);
								}
							}

						}

						if (!isNull(items_3)) {
							String[] myitems = items_3.split("a#_@");
							if (myitems!=null && myitems.length == 7) {
								params_task.put("detail[3][type] ", myitems[0]);
								params_task.put("detail[3][money] ", myitems[1]);
								params_task.put("detail[3][content] ", myitems[2]);

								String image_str = myitems[3];
								if (!isNull2(image_str)) {
									params_task.put("detail[3][image_str] ", image_str);
								}

								String image_username  = myitems[4];
								if (!isNull2(image_username)) {
									params_task.put("detail[3][file_url] ", myitems[4]);
									params_task.put("detail[3][file_name] ", myitems[5]);
									params_task.put("detail[3][file_size] ", myitems[6]);
								}
							}

						}

						if (!isNull(items_4)) {
							String[] myitems = items_4.split("a#_@");
							if (myitems!=null && myitems.length == 7) {
								params_task.put("detail[4][type] ", myitems[0]);
								params_task.put("detail[4][money] ", myitems[1]);
								params_task.put("detail[4][content] ", myitems[2]);

								String image_str = myitems[3];
								if (!isNull2(image_str)) {
									params_task.put("detail[4][image_str] ", image_str);
								}

								String image_username  = myitems[4];
								if (!isNull2(image_username)) {
									params_task.put("detail[4][file_url] ", myitems[4]);
									params_task.put("detail[4][file_name] ", myitems[5]);
									params_task.put("detail[4][file_size] ", myitems[6]);
								}
							}

						}

						if (!isNull(items_5)) {
							String[] myitems = items_5.split("a#_@");
							if (myitems!=null && myitems.length == 7) {
								params_task.put("detail[5][type] ", myitems[0]);
								params_task.put("detail[5][money] ", myitems[1]);
								params_task.put("detail[5][content] ", myitems[2]);

								String image_str = myitems[3];
								if (!isNull2(image_str)) {
									params_task.put("detail[5][image_str] ", image_str);
								}

								String image_username  = myitems[4];
								if (!isNull2(image_username)) {
									params_task.put("detail[5][file_url] ", myitems[4]);
									params_task.put("detail[5][file_name] ", myitems[5]);
									params_task.put("detail[5][file_size] ", myitems[6]);
								}

							}

						}
						
					}else if (type == 4) {

						String items_1 = lastneedwork.getApprove_items_1();
						String items_2 = lastneedwork.getApprove_items_2();
						String items_3 = lastneedwork.getApprove_items_3();
						String items_4 = lastneedwork.getApprove_items_4();
						String items_5 = lastneedwork.getApprove_items_5();

						if (!isNull(items_1)) {
							String[] myitems = items_1.split("a#_@");
							if (myitems!=null && myitems.length == 10) {
								params_task.put("detail[1][name] ", myitems[0]);
								params_task.put("detail[1][norms] ", myitems[1]);
								params_task.put("detail[1][unit] ", myitems[2]);
								params_task.put("detail[1][price] ", myitems[3]);
								params_task.put("detail[1][num] ", myitems[4]);
								params_task.put("detail[1][content] ", myitems[5]);

								String image_str = myitems[6];
								if (!isNull2(image_str)) {
									params_task.put("detail[1][image_str] ", image_str);
								}

								String image_username  = myitems[7];
								if (!isNull2(image_username)) {
									params_task.put("detail[1][file_url] ", myitems[7]);
									params_task.put("detail[1][file_name] ", myitems[8]);
									params_task.put("detail[1][file_size] ", myitems[9]);
								}
							}

						}


						if (!isNull(items_2)) {
							String[] myitems = items_2.split("a#_@");
							if (myitems!=null && myitems.length == 10) {
								params_task.put("detail[2][name] ", myitems[0]);
								params_task.put("detail[2][norms] ", myitems[1]);
								params_task.put("detail[2][unit] ", myitems[2]);
								params_task.put("detail[2][price] ", myitems[3]);
								params_task.put("detail[2][num] ", myitems[4]);
								params_task.put("detail[2][content] ", myitems[5]);

								String image_str = myitems[6];
								if (!isNull2(image_str)) {
									params_task.put("detail[2][image_str] ", image_str);
								}

								String image_username  = myitems[7];
								if (!isNull2(image_username)) {
									params_task.put("detail[2][file_url] ", myitems[7]);
									params_task.put("detail[2][file_name] ", myitems[8]);
									params_task.put("detail[2][file_size] ", myitems[9]);
								}
							}

						}

						if (!isNull(items_3)) {
							String[] myitems = items_3.split("a#_@");
							if (myitems!=null && myitems.length == 10) {
								params_task.put("detail[3][name] ", myitems[0]);
								params_task.put("detail[3][norms] ", myitems[1]);
								params_task.put("detail[3][unit] ", myitems[2]);
								params_task.put("detail[3][price] ", myitems[3]);
								params_task.put("detail[3][num] ", myitems[4]);
								params_task.put("detail[3][content] ", myitems[5]);

								String image_str = myitems[6];
								if (!isNull2(image_str)) {
									params_task.put("detail[3][image_str] ", image_str);
								}

								String image_username  = myitems[7];
								if (!isNull2(image_username)) {
									params_task.put("detail[3][file_url] ", myitems[7]);
									params_task.put("detail[3][file_name] ", myitems[8]);
									params_task.put("detail[3][file_size] ", myitems[9]);
								}
							}

						}

						if (!isNull(items_4)) {
							String[] myitems = items_4.split("a#_@");
							if (myitems!=null && myitems.length == 10) {
								params_task.put("detail[4][name] ", myitems[0]);
								params_task.put("detail[4][norms] ", myitems[1]);
								params_task.put("detail[4][unit] ", myitems[2]);
								params_task.put("detail[4][price] ", myitems[3]);
								params_task.put("detail[4][num] ", myitems[4]);
								params_task.put("detail[4][content] ", myitems[5]);

								String image_str = myitems[6];
								if (!isNull2(image_str)) {
									params_task.put("detail[4][image_str] ", image_str);
								}

								String image_username  = myitems[7];
								if (!isNull2(image_username)) {
									params_task.put("detail[4][file_url] ", myitems[7]);
									params_task.put("detail[4][file_name] ", myitems[8]);
									params_task.put("detail[4][file_size] ", myitems[9]);
								}
							}

						}

						if (!isNull(items_5)) {
							String[] myitems = items_5.split("a#_@");
							if (myitems!=null && myitems.length == 10) {
								params_task.put("detail[5][name] ", myitems[0]);
								params_task.put("detail[5][norms] ", myitems[1]);
								params_task.put("detail[5][unit] ", myitems[2]);
								params_task.put("detail[5][price] ", myitems[3]);
								params_task.put("detail[5][num] ", myitems[4]);
								params_task.put("detail[5][content] ", myitems[5]);

								String image_str = myitems[6];
								if (!isNull2(image_str)) {
									params_task.put("detail[5][image_str] ", image_str);
								}

								String image_username  = myitems[7];
								if (!isNull2(image_username)) {
									params_task.put("detail[5][file_url] ", myitems[7]);
									params_task.put("detail[5][file_name] ", myitems[8]);
									params_task.put("detail[5][file_size] ", myitems[9]);
								}
							}
						}

					}
					
					
					// The attached file is sent only when its size is positive and a FileMap with
					// a non-empty key exists for its path.
					long file_size = lastneedwork.getFile_size();
					if (file_size > 0) {
						FileMap fileMap = LitePal.where("local_path = ?", lastneedwork.getFile_path()).findFirst(FileMap.class);
						if (fileMap != null) {
							String file_url = fileMap.getUpfileinfo();
							if (!isNull(file_url)) {
								params_task.put("file_url", file_url);
								params_task.put("file_size", String.valueOf(file_size));
								params_task.put("file_name", lastneedwork.getFile_name());
							}
						}
					}
					
					String images = lastneedwork.getImages();
					if (!isNull(images)) {
						String[] images_array = images.split("a12b@");
						int index = 0;
						for (String image : images_array) {
							params_task.put("images["+index+"]", image);
							index ++;
						}
						WorkSendingInfo workSendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
						if (workSendingInfo != null) {
							workSendingInfo.setUpimages(images);
							workSendingInfo.save();
						}
					}
					
					

					// Request id 215 selects the approval branch of the callbacks.
					return new HttpRequest(215, request_url, params_task, work_creattime) {
						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<Approve>(jsonobj) {
								@Override
								public Approve parse(JSONObject jsonobj) throws RequestException {
									return new Approve(jsonobj);
								}
							};
						}

					};
				}else if (lastneedwork.getCategory() == 9) {
					//发布新信息
					String request_url = addSysWebService("system_service.php?action=add_workgroup_notice");
					final HashMap<String, String> params_task = new HashMap<String, String>();
					String content = lastneedwork.getContent();
					

					params_task.put("token", mContext.getCurrentUser().getToken());
					params_task.put("workgroup_id", lastneedwork.getWorkgroup_id());
					params_task.put("title", lastneedwork.getTitle());

					if (!isNull(content)) {
						params_task.put("content", content);
					}

					// The sender's nickname is read from the current user at send time, not from
					// the queued row.
					params_task.put("create_nickname", mContext.getCurrentUser().getNickname());

					String images = lastneedwork.getImages();
					if (!isNull(images)) {
						String[] images_array = images.split("a12b@");
						int index = 0;
						for (String image : images_array) {
							params_task.put("images["+index+"]", image);
							index ++;
						}
						WorkSendingInfo workSendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
						if (workSendingInfo != null) {
							workSendingInfo.setUpimages(images);
							workSendingInfo.save();
						}
					}

					// Request id 176 selects the notice branch of the callbacks.
					return new HttpRequest(176, request_url, params_task, work_creattime) {
						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<GongGao>(jsonobj) {
								@Override
								public GongGao parse(JSONObject jsonobj) throws RequestException {
									return new GongGao(jsonobj);
								}
							};
						}

					};
				}else if (lastneedwork.getCategory() == 11) {
					//OKR
					String request_url = addSysWebService("system_service.php?action=add_okr");
					final HashMap<String, String> params_task = new HashMap<String, String>();
					String content = lastneedwork.getContent();
					

					params_task.put("token", mContext.getCurrentUser().getToken());
					params_task.put("workgroup_id", lastneedwork.getWorkgroup_id());
					params_task.put("objective", lastneedwork.getTitle());
					params_task.put("key_result", content);
					params_task.put("entry", lastneedwork.getEntry());
					params_task.put("start_date", lastneedwork.getStart_time());
					params_task.put("end_date", lastneedwork.getEnd_time());
					
					// Request id 296 selects the OKR branch of the callbacks.
					return new HttpRequest(296, request_url, params_task, work_creattime) {
						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<OKRInfo>(jsonobj) {
								@Override
								public OKRInfo parse(JSONObject jsonobj) throws RequestException {
									return new OKRInfo(jsonobj);
								}
							};
							
						}

					};
					
				}else  if (lastneedwork.getCategory() == 12) {
					//投票
					String request_url = addSysWebService("system_service.php?action=add_vote");
					final HashMap<String, String> params_task = new HashMap<String, String>();
					String content = lastneedwork.getContent();
					

					params_task.put("token", mContext.getCurrentUser().getToken());
					params_task.put("workgroup_id", lastneedwork.getWorkgroup_id());
					params_task.put("entry", lastneedwork.getEntry());
					params_task.put("title", lastneedwork.getTitle());
					params_task.put("content", content);
					params_task.put("end_time", lastneedwork.getEnd_time());
					params_task.put("is_anonymous", lastneedwork.getRepeat_custom_name());
					params_task.put("vote_type", lastneedwork.getRepeat_custom_val());
					
					String options = lastneedwork.getSecond_line();
					
					// Options are numbered from 1: "Yesa#_@No" becomes options[1]=Yes and
					// options[2]=No.
					String[] option_array = options.split("a#_@");
					int option_index = 1;
					if (option_array != null && option_array.length > 0) {
						for(String option :option_array){
							params_task.put("options["+option_index+"]", option);
							option_index++;
						}
					}
					
					String images = lastneedwork.getImages();
					if (!isNull(images)) {
						String[] images_array = images.split("a12b@");
						int index = 0;
						for (String image : images_array) {
							params_task.put("images["+index+"]", image);
							index ++;
						}
						WorkSendingInfo workSendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
						if (workSendingInfo != null) {
							workSendingInfo.setUpimages(images);
							workSendingInfo.save();
						}
					}
					

					// Request id 311 selects the vote branch of the callbacks.
					return new HttpRequest(311, request_url, params_task, work_creattime) {
						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<Vote>(jsonobj) {
								@Override
								public Vote parse(JSONObject jsonobj) throws RequestException {
									return new Vote(jsonobj);
								}
							};
							
						}

					};
					
				}else if (lastneedwork.getCategory() == 8 || lastneedwork.getCategory() == 100) {
					
					// Category 8 is a send (add_note, id 238, keyed by entry) and 100 is a save
					// (save_note, id 246, keyed by note_id).
					int save_or_send = lastneedwork.getCategory() == 8 ? 1 : 0;
					String note_id = lastneedwork.getWorkgroup_id();
					
					// A save needs a server note id. It is taken from the local note with the same
					// creation time, or else from workgroup_id. If neither yields an id other than
					// -1, the row is stopped and the next row is tried.
					if (save_or_send == 0) {
						//保存
						String user_id2 = mContext.getCurrentUser().getId();
						NoteDBClient noteDBClient = NoteDBClient.get(mContext, user_id2);
						NoteInfo noteInfo = noteDBClient.select_bytime(user_id2, work_creattime);
						if (noteInfo != null) {
							note_id = String.valueOf(noteInfo.getId());
						}
						if (isNull(note_id) || note_id.equals("-1")) {
							lastneedwork.setStopped(1);
							lastneedwork.save();
							return getNextTask();
						}
					}
					
					
					final HashMap<String, String> params_task = new HashMap<String, String>();
					
					
					params_task.put("token", mContext.getCurrentUser().getToken());
					if (save_or_send != 0) {
						params_task.put("entry", lastneedwork.getEntry());
					}else {
						params_task.put("note_id", note_id);
					}
					params_task.put("second_line", lastneedwork.getSecond_line());
					params_task.put("title", lastneedwork.getTitle());
					params_task.put("attachment_type", lastneedwork.getRepeat_custom_name());
					params_task.put("duration", lastneedwork.getRepeat_name());
					
					
					

					// attachment_url ends up as the first attachment found, checking images, then
					// audio, then the file. For example, a note with only a voice tag gets that
					// audio's key.
					String attachment_url = "";
					
					String content = lastneedwork.getContent();
					// The src is cut out by fixed offsets, assuming the form <img src="PATH"/>:
					// ten leading and three trailing characters are dropped. For <img
					// src="/sd/a.jpg"/> the result is /sd/a.jpg.
					Matcher matcher = Pattern.compile(IMGAEONLY).matcher(content);
					while (matcher.find()) {
						String lastlocal_path = matcher.group();
						String aftersub = lastlocal_path.substring(10, lastlocal_path.length()-3);
						if (!isUploadedOssFile(aftersub) && !aftersub.startsWith("http")) {
							FileMap fileMap = LitePal.where("local_path = ?", aftersub.startsWith("file://") ? aftersub.substring(7) : aftersub).findFirst(FileMap.class);
							if (fileMap != null) {
								String img_small = fileMap.getImgSmallPath();
								if (!isNull(img_small)) {
									// Local image paths in the content are replaced by the
									// thumbnail path recorded in FileMap, and only when one
									// exists.
									content = content.replace(aftersub, img_small);
									if (isNull(attachment_url)) {
										attachment_url = img_small;
									}
								}
							}
						}else {
							if (isNull(attachment_url)) {
								attachment_url = aftersub;
							}
						}
					}


					// Audio tags get the same treatment, using the uploaded key from FileMap in
					// place of the local path.
					matcher = Pattern.compile(AUDIOONLY).matcher(content);
					while (matcher.find()) {
						String lastlocal_path = NoteAttachmentUtils.getAudioFilePath(matcher.group());
						
						if (!isUploadedOssFile(lastlocal_path) && !lastlocal_path.startsWith("http")) {

							FileMap fileMap = LitePal.where("local_path = ?", lastlocal_path.startsWith("file://") ? lastlocal_path.substring(7) : lastlocal_path).findFirst(FileMap.class);
							if (fileMap != null) {
								String http_path = fileMap.getUpfileinfo();
								if (!isNull(http_path)) {
									content = content.replace(lastlocal_path, http_path);
									if (isNull(attachment_url)) {
										attachment_url = http_path;
									}
								}
							}


						}else {
							if (isNull(attachment_url)) {
								attachment_url = lastlocal_path;
							}
						}
					}  
					
					// When the file is mapped, every attach tag in the content is replaced by one
					// built from the uploaded URL. When no FileMap exists, the local path is sent
					// as file_url unchanged.
					long file_size = lastneedwork.getFile_size();
					if (file_size > 0) {
						FileMap fileMap = LitePal.where("local_path = ?", lastneedwork.getFile_path()).findFirst(FileMap.class);
						if (fileMap != null) {
							String file_url = fileMap.getUpfileinfo();
							if (!isNull(file_url)) {
								params_task.put("file_url", file_url);
								params_task.put("file_size", String.valueOf(file_size));
								params_task.put("file_name", lastneedwork.getFile_name());
								
								
								String newtext = NoteAttachmentUtils.getFileattachPath(file_url);
								content = content.replaceAll(FILEONLY, newtext);
								
								if (isNull(attachment_url)) {
									attachment_url = file_url;
								}
							}
						}else {
							params_task.put("file_url", lastneedwork.getFile_path());
							params_task.put("file_size", String.valueOf(lastneedwork.getFile_size()));
							params_task.put("file_name", lastneedwork.getFile_name());
							if (isNull(attachment_url)) {
								attachment_url = lastneedwork.getFile_path();
							}
						}
					}
					
					params_task.put("attachment_url", attachment_url);
					params_task.put("content", content);
					
					
					
					// The index advances only when a value is put, so keys stay contiguous. For
					// example, with three images and the middle one unmapped, the request carries
					// images[0] and images[1].
					String images = lastneedwork.getImages();
					if (!isNull(images)) {
						String[] images_array = images.split("a12b@");
						int index = 0;
						for (String imgpath : images_array) {
							String key = "images["+index+"]";
							if (isUploadedOssFile(imgpath) || imgpath.startsWith("http")) {
								params_task.put(key, imgpath);
								index ++;
							}else {
								FileMap fileMap = LitePal.where("local_path = ?", imgpath).findFirst(FileMap.class);
								if (fileMap != null) {
									params_task.put(key, fileMap.getUpfileinfo());
									index ++;
								}
							}
						}
					}



					final int RequestCode = save_or_send!=0 ? 238 : 246;
					String URL = save_or_send!=0 ? addSysWebService("system_service.php?action=add_note") : addSysWebService("system_service.php?action=save_note");
					String end_time = lastneedwork.getEnd_time();
					// end_time travels in the description slot; the note success callbacks return
					// it to listeners as the deal_time extra.
					return new HttpRequest(RequestCode, URL, params_task, end_time, work_creattime) {

						@Override
						public Object parse(JSONObject jsonobj) throws RequestException {
							return new MResult<NoteInfo>(jsonobj) {
								@Override
								public NoteInfo parse(JSONObject jsonobj) throws RequestException {
									return new NoteInfo(jsonobj);
								}
							};
						}
					};
				}
				
				
				
			}else {
				// An empty queue clears runningParam, and the null return below makes run wait.
				setRunningParam(null);
			}
			return null;
		}

	
		/**
		 * Returns an upload request (keytype item_file) when the path is neither an object key nor
		 * already mapped. A mapped path is instead swapped for its key on the given row object
		 * without saving, and the method returns null so the caller checks the next item.
		 */
		private HttpRequest getFileNetTask(String temp_file_url, NewWorkParam lastneedwork) {
			if (!isNull2(temp_file_url)) {
				final long work_creattime = lastneedwork.getLocal_create_time();
				if (!(isUploadedOssFile(temp_file_url))) {
					FileMap fileMap = LitePal.where("local_path = ?", temp_file_url).findFirst(FileMap.class);
					if (fileMap == null) {
						final String file_path = addSysWebService("system_service.php?action=upload_file");

						final HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", mContext.getCurrentUser().getToken());
						params.put("keytype", "item_file");
						params.put("filesender", mContext.getCurrentUser().getNickname());
						params.put("category", String.valueOf(lastneedwork.getCategory()));


						final HashMap<String, String> up_files = new HashMap<String, String>();
						up_files.put("temp_file", temp_file_url);
						if (lastneedwork.getCategory() == 6) {
							up_files.put("pretype", "approve/");
						}else if (lastneedwork.getCategory() == 8) {
							up_files.put("pretype", "note/");
						}else {
							up_files.put("pretype", "note/");
						}

						return new HttpRequest(9, file_path, params, up_files, temp_file_url, work_creattime) {
							@Override
							public Object parse(JSONObject jsonobj) throws RequestException {
								return new MResult<UpImages>(jsonobj) {
									@Override
									public UpImages parse(JSONObject jsonobj) throws RequestException {
										return new UpImages(jsonobj);
									}
								};
							}

						};
					}else {
						lastneedwork.replace_item_info(temp_file_url, fileMap.getUpfileinfo());
					}
				}
			}
			return null;
		}

		@Override
		public void run() {
			// Requests are executed back to back until getNextTask yields null; the thread then
			// waits on obj until addTask or cancelTasks notifies it.
			while (isRun) {
				task = getNextTask();
				if (task != null) {
					TR<HttpRequest, Object> info = new TR<HttpRequest, Object>();
					info.setTask(task);
					// Hook with no body; doTask follows immediately on this same thread.
					beforeDoTask(info);
					doTask(info);
				} else {
					try {
						isWait = true;
						synchronized (obj) {
							obj.wait();
						}
					} catch (InterruptedException e) {
						isWait = false;
						log_w("Thread wait failed!!!");
					}
				}
			}
		}

		private void beforeDoTask(TR<HttpRequest, Object> info) {
			
		}

		/**
		 * 完成队列中的任务
		 */
		private void doTask(TR<HttpRequest, Object> info) {
			// Executes one request synchronously on the worker thread, so a slow upload or POST
			// holds back the whole queue.
			final HttpRequest httpRequest = info.getTask();

			// Logs the 1-based attempt number.
			log_d("" + (httpRequest.getTryTimes() + 1));
			log_d("The Task Description: " + httpRequest.getDescription());

			try {
				Object result = null;
				// Plain requests are posted as form data together with the user id stored under
				// now_user_id, and the JSON reply is turned into an MResult by the request's own
				// parse override.
				if (httpRequest.getFiles() == null) {
					String id =  Prefs.getString(mContext, "now_user_id") ;

					final JSONObject jsonObject = HttpUtil.postJson(httpRequest.getPath(), httpRequest.getParams(),NetConfig.encoding,id);
					result = httpRequest.parse(jsonObject);
				} else {
					// Requests with files skip the server: the file goes straight to object
					// storage, and a result is made up so that callBackForGetDataSuccess takes its
					// success branch and case 9 reads the object key through getMsg.
					HashMap<String, String> files = httpRequest.getFiles();
					String filepath = files.get("temp_file");
					String pretype = files.get("pretype");
					
					String objectKey = "";
					if (!isUploadedOssFile(filepath)) {
						objectKey = sendFileToOss(pretype, filepath);
					}else{
						objectKey = filepath;
					}
					
					result = new BaseResult(1, objectKey, 0);
				}
				// The callback runs before run calls getNextTask again, so the row rewrites it
				// makes are already saved when the next request is chosen.
				callBackForGetDataSuccess(httpRequest, result);
			} catch (HttpException e) {
				tryAgain(httpRequest, FAILED_HTTP, info,e.toString());
			} catch (RequestException e) {
				tryAgain(httpRequest, FAILED_DATAPARSE, info,e.toString());
			}
		}

		/**
		 * Repeats doTask recursively until the attempt count reaches NetConfig.retryTimes. If the
		 * count starts at 0 and retryTimes is 3, attempts one and two are retried and the third
		 * failure is final.
		 */
		private void tryAgain(HttpRequest httpRequest, int errorCode, TR<HttpRequest, Object> info,String littletext) {
			// 重试请求
			httpRequest.setTryTimes(httpRequest.getTryTimes() + 1);
			log_d("tryAgain  ---");
			if (httpRequest.getTryTimes() >= NetConfig.retryTimes) {
				// The final failure goes through callBackForServerFailed with a null result, which
				// retires the row, and is then appended to the error log.
				callBackForGetDataFailed(errorCode, httpRequest);

				savelog(littletext);
			} else {
				log_e("haha tryAgain");
				doTask(info);
			}
		}

		/**
		 * Writes one line per final failure: the time, the request path and the error text. When a
		 * network is available, the line also carries its type and an IPv4 address.
		 */
		private void savelog(String littletext) {
			// Reads the task field, which run set to the request that just failed.
			String path = task.getPath();

			String daystr = BaseUtil.getnowdaytimestr();
			
            ConnectivityManager conManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);    
            NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();    
            boolean isConnected = activeNetInfo != null && activeNetInfo.isAvailable();
            
            String adress = null;
            String string_netType = null;
            String ipAddress = null;
            
            if (isConnected) {
				int netType = activeNetInfo.getType();   
				if (netType == ConnectivityManager.TYPE_MOBILE) {    
				    string_netType = "mobile";   
				}else if(netType == ConnectivityManager.TYPE_WIFI) {        
				    string_netType = "wifi"; 
				}else{
					string_netType = ""+netType;
				}
				
				try {
					// The break leaves only the inner loop, so adress ends up holding the first
					// non-loopback IPv4 address of the last interface that has one.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		                NetworkInterface intf = en.nextElement();
		                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                    InetAddress inetAddress = enumIpAddr.nextElement();
		                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
		                        adress = inetAddress.getHostAddress();
		                        break;
		                    }
		                }
		            }
				} catch (SocketException ex) {
					

				}

				ipAddress = "";
				try {
					InetAddress ip4 = InetAddress.getByName("");
					ipAddress = ip4.getHostAddress();
				}catch (UnknownHostException e) {
					
				}
			
			}


			// Example when connected: "<time> -- <path>", then "errmsg =<error>, type =
			// wifi<address>" on the next line. When offline, " -- net not available" follows the
			// path instead.
			String textstr = isConnected ? (daystr + " -- " + path + "\r\n" + "errmsg =" + littletext + ", type = " + string_netType + "" + adress + "" + ipAddress + "\r\n")
							: daystr + " -- " + path + "  -- net not available \r\n";

			DingHandlerThread.write_file(textstr);
		}
		
	}
	
	/**
	 * Holder that pairs a request with its result for one doTask run.
	 */
	private class TR<Task, Result>{

		private Task task;

		private Result result;


		public TR<Task, Result> put(Task _task, Result _result) {
			setTask(_task);
			setResult(_result);
			return this;
		}

		public void setTask(Task task) {
			this.task = task;
		}

		public void setResult(Result result) {
			this.result = result;
		}


		public Task getTask() {
			return task;
		}

		public Result getResult() {
			return result;
		}
	}



	protected void callBeforeDataBack(HttpRequest httpRequest){

	}

	protected void callAfterDataBack(HttpRequest httpRequest){
		httpRequest.getId();
	}
	/**
	 * Dispatches a status-1 response by request id. Each branch finds its queue row by the
	 * creation time the request carried, not by a database id.
	 */
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult targetObject){
		final int targetId = httpRequest.getId();
		final BaseResult targetObject2 = targetObject;
		final HttpRequest httpRequest2 = httpRequest;
		switch (targetId) {

			// Upload finished: the object key arrives as the message and the local path as the
			// description. The keytype decides whether a FileMap is stored, the row is rewritten,
			// or both.
			case 9:

				String objectKey = targetObject2.getMsg();
				String local_path = httpRequest2.getDescription();

				
				long create_time = httpRequest2.getCreate_time();
				final HashMap<String, String> params = httpRequest2.getParams();
				String keytype = params.get("keytype");
				// keytype 9 stores a type-1 FileMap, 4 (audio) a type-2 one, and file or item_file
				// a type-3 one plus OSSFileMap metadata. getNextTask treats that FileMap as the
				// sign that the path is done.
				if ("9".equals(keytype)) {
					FileMap fileMap = new FileMap();
					fileMap.setFile_type(1);
					fileMap.setLocal_path(local_path);
					fileMap.setUpfileinfo(objectKey);

					fileMap.save();

				}else if ("4".equals(keytype)) {
					FileMap fileMap = new FileMap();
					fileMap.setFile_type(2);
					fileMap.setLocal_path(local_path);
					fileMap.setUpfileinfo(objectKey);

					fileMap.save();
				}else if ("file".equals(keytype)) {
					FileMap fileMap = new FileMap();
					fileMap.setFile_type(3);
					fileMap.setLocal_path(local_path);
					fileMap.setUpfileinfo(objectKey);

					fileMap.save();
					
					save_OSSFileMap(local_path, objectKey, params);
				}else if ("item_file".equals(keytype)) {
					FileMap fileMap = new FileMap();
					fileMap.setFile_type(3);
					fileMap.setLocal_path(local_path);
					fileMap.setUpfileinfo(objectKey);

					fileMap.save();
					
					save_OSSFileMap(local_path, objectKey, params);
					
					// item_file also swaps the path for the key inside the row's approval items
					// and saves the row, so getFileNetTask skips this file next time.
					NewWorkParam current_runningParam = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(NewWorkParam.class);
					if (current_runningParam != null) {
						current_runningParam.replace_item_info(local_path, objectKey);
						current_runningParam.save();
					}
					
				}else{
					NewWorkParam current_runningParam = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(NewWorkParam.class);
					if (current_runningParam != null) {
						if ("approve_item".equals(keytype)) {
							current_runningParam.replace_item_info(local_path, objectKey);
						}else{
							String old_images = current_runningParam.getImages();
							// Images are rewritten by plain substring replacement. For example,
							// "/sd/a.jpga12b@/sd/b.jpg" after uploading /sd/a.jpg as k1 becomes
							// "k1a12b@/sd/b.jpg".
							String new_images = old_images.replace(local_path, objectKey);
							current_runningParam.setImages(new_images);
						}

						int category = current_runningParam.getCategory();
						if (category == 8 || category == 100) {
							String old_content = current_runningParam.getContent();
							String new_content = old_content.replace("file://" + local_path, objectKey);

							current_runningParam.setContent(new_content);
						}

						current_runningParam.save();
					}
				}

				break;

			
			// Task created: the returned items are tagged as category 2 with the local creation
			// time, so the work DB can swap the sending and sent copies for server ones.
			case 53:
				long work_creattime = httpRequest2.getCreate_time();
				log_w("dingback SVAE_WORK work_creattime = "+work_creattime);
				MResult<WorkList> mResult = (MResult<WorkList>) targetObject2;
				ArrayList<WorkList> listallinfodata = mResult.getObjects();
				
				
				boolean listexist = listallinfodata != null;
				if (listexist & listallinfodata.size()>0) {
					for (WorkList workList : listallinfodata) {
						workList.category = "2";
						workList.local_create_time = work_creattime;
					}
				}
				
				String second_user_id = mContext.getCurrentUser().getId();
				WorkDBClient workDBClient = WorkDBClient.get(mContext, second_user_id);
				workDBClient.insert(listallinfodata,second_user_id);
				workDBClient.delete_sending(work_creattime, second_user_id);
				workDBClient.delete_sent(work_creattime, second_user_id);
				workDBClient.insert_sent(listallinfodata,second_user_id);

				// The first returned task is the one announced to the application and to chat.
				WorkList newworkinfo = listallinfodata.get(0);
				mContext.send_work_after(String.valueOf(newworkinfo.id), newworkinfo.add_workmate_uids, newworkinfo.do_phone_usernames, newworkinfo.hear_phone_usernames);
				
				
				int chat_type = 0;
				String chat_targetId = null;
				// Chat type and target are read from the queue row before it is deleted; the card
				// is posted only when both are set.
				NewWorkParam runningParam = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
				if (runningParam != null) {
					chat_type = runningParam.getChat_type();
					chat_targetId = runningParam.getChat_targetId();
					runningParam.delete();
				}
				
				send_work_success_broadcast(listallinfodata);
				
				if (chat_type>0 && !isNull(chat_targetId)) {
					send_work_chat(newworkinfo,chat_type,chat_targetId);
				}
				
				
				break;
				
				
			// OKR created: the local OKR is updated by creation time and marked success, the queue
			// rows are deleted, and the sent list gets the server copy. A group card then goes to
			// the OKR's workgroup.
			case 296:
				long work_creattime_okr = httpRequest2.getCreate_time();
				log_w("dingback ADD_OKR work_creattime = "+work_creattime_okr);
				MResult<OKRInfo> mResult_okr = (MResult<OKRInfo>) targetObject2;
				ArrayList<OKRInfo> ArrayOKRInfo = mResult_okr.getObjects();
				OKRInfo okrinfo = ArrayOKRInfo.get(0);
				okrinfo.setLocal_create_time(work_creattime_okr);
				okrinfo.setSendstatus("success");
				String okr_user = mContext.getCurrentUser().getId();
				OKRDBClient oKRDBClient = OKRDBClient.get(mContext, okr_user);
				oKRDBClient.update_fromnet_bytime(okrinfo, okr_user);
				
				LitePal.deleteAll(NewWorkParam.class, "local_create_time = ?", String.valueOf(work_creattime_okr));
				
				WorkDBClient workDBClient2 = WorkDBClient.get(mContext, okr_user);
				workDBClient2.delete_sent(work_creattime_okr, okr_user);
				workDBClient2.insert_sent(new WorkList(okrinfo),okr_user);
				
				Intent okrSuccess = new Intent();
				okrSuccess.setAction("org.lanvavo.college.okr.send.sucess");
				okrSuccess.putExtra("okrinfo",okrinfo);
				if (broadcastManager == null) {
					broadcastManager = LocalBroadcastManager.getInstance(mContext);
				}
				broadcastManager.sendBroadcast(okrSuccess);
				
				sendText_OKR(okrinfo);
				
				break;

			// Report created: it is stored through ReportDBClient, the sending copy is dropped,
			// and the application's follow-up hook gets the id, workmate uids and phone usernames.
			case 227:
				long work_creattime2 = httpRequest2.getCreate_time();
				log_w("dingback ADD_REPORT work_creattime = "+work_creattime2);
				MResult<Report> mResult2 = (MResult<Report>) targetObject2;
				Report report = mResult2.getObjects().get(0);
				report.local_create_time = work_creattime2;
				ArrayList<WorkList> listallinfodata2 = new ArrayList<WorkList>(1);
				listallinfodata2.add(new WorkList(report));

				boolean listexist2 = listallinfodata2 != null;
				if (listexist2 & listallinfodata2.size()>0) {
					for (WorkList workList : listallinfodata2) {
						workList.category = "7";
						workList.local_create_time = work_creattime2;
					}
				}
				
				String second_user_id2 = mContext.getCurrentUser().getId();
				ReportDBClient.get(mContext, second_user_id2).insert(report, second_user_id2);
				WorkDBClient.get(mContext, second_user_id2).delete_sending(work_creattime2, second_user_id2);
				mContext.add_report_after(report.id, report.getAdd_workmate_uids(), report.getWorkreport_phone_usernames());
			
				int chat_type3 = 0;
				String chat_targetId3 = null;
				NewWorkParam runningParam3 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime2)).findFirst(NewWorkParam.class);
				if (runningParam3 != null) {
					chat_type3 = runningParam3.getChat_type();
					chat_targetId3 = runningParam3.getChat_targetId();
					runningParam3.delete();
				}
				
				send_work_success_broadcast(listallinfodata2);
				
				if (chat_type3>0 && !isNull(chat_targetId3)) {
					send_report_chat(report, chat_type3, chat_targetId3);
				}
				
				
				break;
			// Approval created: unlike the other branches, the queue row is kept and marked
			// successed = 1, which removes it from the pending query.
			case 215:
				long work_creattime3 = httpRequest2.getCreate_time();
				log_w("dingback ADD_APPROVE work_creattime = "+work_creattime3);
				MResult<Approve> mResult3 = (MResult<Approve>) targetObject2;
				Approve approve = mResult3.getObjects().get(0);
				approve.local_create_time = work_creattime3;
				ArrayList<WorkList> listallinfodata3 = new ArrayList<WorkList>(1);
				
				listallinfodata3.add(new WorkList(approve));
				
				boolean listexist3 = listallinfodata3 != null;
				if (listexist3 & listallinfodata3.size()>0) {
					for (WorkList workList : listallinfodata3) {
						workList.category = "6";
						workList.local_create_time = work_creattime3;
					}
				}
				
				String second_user_id3 = mContext.getCurrentUser().getId();
				ApproveDBClient.get(mContext, second_user_id3).insert(approve, second_user_id3);
				WorkDBClient.get(mContext, second_user_id3).delete_sending(work_creattime3, second_user_id3);
				mContext.add_approve_after(approve.id, approve.getdo_uid(), approve.getAdd_workmate_uids(), approve.getApprove_phone_usernames(), approve.getCopy_phone_usernames());
				
				int chat_type4 = 0;
				String chat_targetId4 = null;
				NewWorkParam runningParam4 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime3)).findFirst(NewWorkParam.class);
				if (runningParam4 != null) {
					chat_type4 = runningParam4.getChat_type();
					chat_targetId4 = runningParam4.getChat_targetId();
					
					runningParam4.setSuccessed(1);
					runningParam4.save();
				}
				
				send_work_success_broadcast(listallinfodata3);
				
				if (chat_type4>0 && !isNull(chat_targetId4)) {
					send_approve_chat(approve, chat_type4, chat_targetId4);
				}
				break;
				
				
			// Vote created: the vote content is taken from the request's own params before the
			// vote is stored and added to the sent list.
			case 311:
				long work_creattime4 = httpRequest2.getCreate_time();
				log_w("dingback ADD_VOTE work_creattime = "+work_creattime4);
				String user_id2_vote = mContext.getCurrentUser().getId();
				MResult<Vote> mResult4 = (MResult<Vote>) targetObject2;
				Vote vote = mResult4.getObjects().get(0);
				vote.local_create_time = work_creattime4;
				HashMap<String, String> params_task_vote = httpRequest2.getParams();
				if (params_task_vote.containsKey("content")) {
					vote.setVote_content(params_task_vote.get("content"));
				}
				
				ArrayList<WorkList> listallinfodata_vote = new ArrayList<WorkList>(1);
				listallinfodata_vote.add(new WorkList(vote,user_id2_vote));
				
				boolean listexist_vote = listallinfodata_vote != null;
				if (listexist_vote & listallinfodata_vote.size()>0) {
					for (WorkList workList : listallinfodata_vote) {
						workList.category = "12";
						workList.local_create_time = work_creattime4;
					}
				}
				
				VoteDBClient.get(mContext, user_id2_vote).insert(vote, user_id2_vote);
				WorkDBClient workDBClient4 = WorkDBClient.get(mContext, user_id2_vote);
				workDBClient4.delete_sending(work_creattime4, user_id2_vote);
				workDBClient4.delete_sent(work_creattime4, user_id2_vote);
				workDBClient4.insert_sent(listallinfodata_vote,user_id2_vote);
				
				int chat_type41 = 0;
				String chat_targetId41 = null;
				NewWorkParam runningParam41 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime4)).findFirst(NewWorkParam.class);
				if (runningParam41 != null) {
					chat_type41 = runningParam41.getChat_type();
					chat_targetId41 = runningParam41.getChat_targetId();
					
					runningParam41.delete();
				}
				
				send_work_success_broadcast(listallinfodata_vote);
				
				// 投票截止前20分钟提醒
				Calendar vote_end_calendar = BaseUtil.TransCalendar(vote.getEnd_time());
				// The reminder fires 20 minutes (1,200,000 ms) before the vote ends. For an end of
				// 10:00 the notice is set for 09:40, and it is written only if that moment is
				// still in the future, after which the alarms are reloaded.
				long remind_millis = vote_end_calendar.getTimeInMillis() - 1200000L;
				vote_end_calendar.setTimeInMillis(remind_millis);
				long now_millis = System.currentTimeMillis();
				if (now_millis < remind_millis) {
					String compute_end_time = BaseUtil.TransTimeAndDate(vote_end_calendar);
					WorkNotice workNotice = new WorkNotice(String.valueOf(vote.getId()), "1", vote.getVote_title(), compute_end_time, "12");
					WorkNoticeDBClient.get(mContext, user_id2_vote).insert_orupdate(workNotice, user_id2_vote, "12");
					
					mContext.loadandsetAlarm();
				}
				
				
				
				if (chat_type41>0 && !isNull(chat_targetId41)) {
					send_vote_chat(vote, chat_type41, chat_targetId41);
				}
				break;
				
				
			// Notice created: its status is set to success under the server id, the queue rows are
			// deleted, listeners get the notice, and a group card is posted.
			case 176:
				long work_creattime5 = httpRequest2.getCreate_time();
				log_w("dingback SEND_GONGGAO work_creattime = "+work_creattime5);
				
				MResult<GongGao> mResult5 = (MResult<GongGao>) targetObject2;
				ArrayList<GongGao> gongGaoArray = mResult5.getObjects();
				GongGao gongGao = gongGaoArray.get(0);
				gongGao.setLocal_create_time(work_creattime5);
				gongGao.setSendstatus("success");
				String user_id5 = mContext.getCurrentUser().getId();
				GongGaoDBClient.get(mContext, user_id5).set_status(user_id5, work_creattime5, "success",gongGao.getid());
				
				LitePal.deleteAll(NewWorkParam.class, "local_create_time = ?", String.valueOf(work_creattime5));
				
				Intent gongGaoSuccess = new Intent();
				gongGaoSuccess.setAction("org.lanvavo.college.gg.send.sucess");
				gongGaoSuccess.putExtra("gginfo",gongGao);
				if (broadcastManager == null) {
					broadcastManager = LocalBroadcastManager.getInstance(mContext);
				}
				broadcastManager.sendBroadcast(gongGaoSuccess);
				
				WorkDBClient workDBClient5 = WorkDBClient.get(mContext, user_id5);
				workDBClient5.delete_sent(work_creattime5, user_id5);
				workDBClient5.insert_sent(new WorkList(gongGao, user_id5),user_id5);
				
				
				sendText_GongGao(gongGao);
				break;
                 
			// Note sent: the local note is updated by creation time when that time is positive.
			// Only the category-8 queue rows with this time are deleted, and the listeners get the
			// note and the deal_time.
			case 238:

				long work_creattime7 = httpRequest2.getCreate_time();
				String dealtime = httpRequest2.getDescription();
				log_w("dingback ADD_NOTE work_creattime = "+work_creattime7);
				MResult<NoteInfo> mResult7 = (MResult<NoteInfo>) targetObject2;
				ArrayList<NoteInfo> listallinfodata7 = mResult7.getObjects();
				
				NoteInfo noteInfo5 = listallinfodata7.get(0); 


				noteInfo5.local_create_time = work_creattime7;
				noteInfo5.setSendstatus("success");
				String user_id7 = mContext.getCurrentUser().getId();
				NoteDBClient noteDBClient7 = NoteDBClient.get(mContext, user_id7);
				if (noteInfo5.local_create_time > 0) {
					noteDBClient7.update_fromnet_bytime(noteInfo5, user_id7);
				}
				
				LitePal.deleteAll(NewWorkParam.class, "local_create_time = ? and category= ?", String.valueOf(work_creattime7), String.valueOf(8));
				
				Intent noteSuccess5 = new Intent();
				noteSuccess5.setAction("org.lanvavo.college.note.send.sucess");
				noteSuccess5.putExtra("sendnote",noteInfo5);
				if (!isNull(dealtime)) {
					noteSuccess5.putExtra("deal_time",dealtime);
				}
				if (broadcastManager == null) {
					broadcastManager = LocalBroadcastManager.getInstance(mContext);
				}
				broadcastManager.sendBroadcast(noteSuccess5);
				break;
				
			// Note saved: the update falls back to the server id when the creation time is not
			// positive. An empty result list leaves the queue row and sends no broadcast.
			case 246:
				long work_creattime8 = httpRequest2.getCreate_time();
				String dealtime2 = httpRequest2.getDescription();
				log_w("dingback SAVE_NOTE work_creattime = "+work_creattime8);
				MResult<NoteInfo> mResult8 = (MResult<NoteInfo>) targetObject2;
				ArrayList<NoteInfo> listallinfodata8 = mResult8.getObjects();
				if (listallinfodata8 != null && listallinfodata8.size() != 0) {
					NoteInfo noteInfo8 = listallinfodata8.get(0); 
					
					noteInfo8.local_create_time = work_creattime8;

					noteInfo8.setSendstatus("success");
					String user_id8 = mContext.getCurrentUser().getId();
					NoteDBClient noteDBClient8 = NoteDBClient.get(mContext, user_id8);

					if (noteInfo8.local_create_time > 0) {
						noteDBClient8.update_fromnet_bytime(noteInfo8, user_id8);
					}else if(noteInfo8.id>0){
						noteDBClient8.update_fromnet_byid(noteInfo8, user_id8);
					}

					LitePal.deleteAll(NewWorkParam.class, "local_create_time = ?", String.valueOf(work_creattime8));
					Intent noteSuccess8 = new Intent();
					noteSuccess8.setAction("org.lanvavo.college.note.save.sucess");
					noteSuccess8.putExtra("sendnote",noteInfo8);
					if (!isNull(dealtime2)) {
						noteSuccess8.putExtra("deal_time",dealtime2);
					}
					if (broadcastManager == null) {
						broadcastManager = LocalBroadcastManager.getInstance(mContext);
					}
					broadcastManager.sendBroadcast(noteSuccess8);
				}
				
				
				break;

			default:
				break;
		}

	}

	/**
	 * Handles both server-reported failures and exhausted retries, in which case targetObject is
	 * null. In every case the request's queue row stops being picked.
	 */
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult targetObject){
		final int targetId = httpRequest.getId();
		final HttpRequest httpRequest2 = httpRequest;
		switch (targetId) {
			// Upload failures fall through into the create-request failures and share their
			// handling.
			case 9:

			case 311:
			case 296:
			case 53:
			case 227:
			case 215:
					// Every row sharing the creation time gets stopped = 1, which keeps it out of
					// the queue until something clears the flag.
					long create_time = httpRequest2.getCreate_time();
					List<NewWorkParam> paramList = LitePal.where("local_create_time = ?", String.valueOf(create_time)).find(NewWorkParam.class);
					if (paramList!=null && paramList.size()>0) {
						for(NewWorkParam param : paramList){
							param.setStopped(1);
							param.save();
						}
					}
					
					String userid = mContext.getCurrentUser().getId();
					// OKR send state lives in the OKR DB; every other category's state lives in
					// the work lists' sending and sent entries.
					if (httpRequest2.getId() == 296) {
						OKRDBClient.get(mContext, userid).update_sendstatus("fail", create_time, userid);
					}else{
						WorkDBClient workDBClient = WorkDBClient.get(mContext, userid);
						workDBClient.set_sending_status(create_time, userid, "fail");
						workDBClient.set_sent_status(create_time, userid, "fail");
					}
					
					
					// For uploads the category of the parent row decides which screen is told.
					// Audio or image keytypes and note categories send a note failure; keytype 5
					// also marks the notice failed; everything else sends a work failure.
					if (httpRequest2.getId() == 9) {
						HashMap<String, String> params = httpRequest2.getParams();
						String keytype = params.get("keytype");
						String category = params.get("category");
						if ("4".equals(keytype) || "9".equals(keytype)) {
							send_note_fail_broadcast(create_time);
						}else if ("8".equals(category) || "100".equals(category)) {
							send_note_fail_broadcast(create_time);
						}else {
							if ("5".equals(keytype)) {
								GongGaoDBClient.get(mContext, userid).set_status(userid, create_time, "fail");
							}
							send_work_fail_broadcast(create_time);
						}
					}else{
						send_work_fail_broadcast(create_time);
					}
					
					break;

			// Note add and save failures stop the single matching row, then mark the note failed
			// and broadcast.
			case 238:
			case 246:
				long work_creattime7 = httpRequest2.getCreate_time();
				NewWorkParam needwork7 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime7)).findFirst(NewWorkParam.class);
				needwork7.setStopped(1);
				needwork7.save();
				
				send_note_fail_broadcast(work_creattime7);
				break;
				
			// Notice failure: the row is stopped, the local notice is marked failed, and listeners
			// get the creation time.
			case 176:
				long work_creattime5 = httpRequest2.getCreate_time();
				NewWorkParam needwork5 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime5)).findFirst(NewWorkParam.class);
				needwork5.setStopped(1);
				needwork5.save();
				
				String user_id5 = mContext.getCurrentUser().getId();
				GongGaoDBClient.get(mContext, user_id5).set_status(user_id5, work_creattime5, "fail");
				send_work_fail_broadcast(work_creattime5);
				break;

			default:
				break;
		}
	}

	/**
	 * Tells listeners which work items changed, carried as a parcelable list under changedworks.
	 */
	private void send_work_success_broadcast(ArrayList<WorkList> listallinfodata) {
		Intent workSuccess = new Intent();
		workSuccess.setAction("org.lanvavo.college.work.send.sucess");
		workSuccess.putParcelableArrayListExtra("changedworks",listallinfodata);
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(workSuccess);
	}
	
	/**
	 * Listeners match the failed item through the local_create_time extra.
	 */
	private void send_work_fail_broadcast(long work_creattime) {
		Intent workFail = new Intent();
		workFail.setAction("org.lanvavo.college.work.send.fail");
		workFail.putExtra("local_create_time",work_creattime);
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(workFail);
		log_w("now send org.lanvavo.college.work.send.fail");
	}
	
	

	/**
	 * Persists the fail status on the local note before broadcasting, so the screen shows the
	 * failure even if it was closed when the broadcast went out.
	 */
	private void send_note_fail_broadcast(long work_creattime) {
		String userid = mContext.getCurrentUser().getId();
		NoteDBClient.get(mContext, userid).update_sendstatus("fail", work_creattime, userid);
		
		Intent noteFail = new Intent();
		noteFail.setAction("org.lanvavo.college.note.send.fail");
		noteFail.putExtra("local_create_time",work_creattime);
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(noteFail);
		
	}

	/**
	 * Status 1 is success. Status 0 with error code 200 is handled as an auth problem, and any
	 * other status-0 code is a failure. Other statuses do nothing, so the row is still pending and
	 * the next pass rebuilds and resends it.
	 */
	protected void callBackForGetDataSuccess(HttpRequest httpRequest, Object result) {
		BaseResult baseResult = (BaseResult) result;
		switch (baseResult.getStatus()) {
		case 0:
			if (baseResult.getError_code() == 200) {
				final HashMap<String, String> get_params = httpRequest.getParams();

				String requesttoken = get_params.get("token");

				String okToken = mContext.getCurrentUser().getToken();
				// If the token has changed since this request was built, a newer token already
				// exists. onGetToken is enough, because getNextTask rebuilds the request with the
				// current token.
				if(okToken != null && !okToken.equals(requesttoken)){
					onGetToken();
				}else{
					if(mtokenmanager == null){
						mtokenmanager = TokenManager.getInstance();
					}
					
	            	// Otherwise the token is marked expired, and only one refresh is started.
	            	// getNextTask then keeps returning null until onGetToken restarts the loop.
	            	mtokenmanager.setTokenExpired(true);

	            	Log.d("app", "mtokenmanager.setwaittokenflag(true)");

	            	if(!mtokenmanager.isRequesting()){
	            		 mtokenmanager.setRequesting(true);
	            		mContext.getMyToken("","");
	 				}
				}

			}else{
				callBackForServerFailed(httpRequest, baseResult);
			}
			break;
		case 1:
			callBackForServerSucess(httpRequest, baseResult);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Exhausted retries reuse the server-failure path with no result object.
	 */
	protected void callBackForGetDataFailed(int errorCode, HttpRequest httpRequest) {
		callBackForServerFailed(httpRequest, null);

		httpRequest.getId();
	}

	/**
	 * TokenManager callback for a new token. Called from the worker thread itself, addNetRequest
	 * finds the thread not waiting and does nothing, and the loop simply continues.
	 */
	@Override
	public void onGetToken() {
		addNetRequest();
	}
	
	/**
	 * Posts the notice card to the notice's own workgroup, with the label text as the push
	 * content.
	 */
	private void sendText_GongGao(GongGao ggInfo){
		String textMsg = "" + mContext.getResources().getString(R.string.string_gonggao) + "]";
		ExMessageContent exMessageContent = ExMessageContent.obtain(textMsg, getExtraGongGao(ggInfo));
		sendChatMessage(ConversationType.GROUP,
				ggInfo.getworkgroup_id(), exMessageContent, textMsg, null);
	}
	
	/**
	 * Posts the OKR card to the OKR's workgroup, with the poster's nickname as the push content.
	 */
	private void sendText_OKR(OKRInfo okrInfo){
		OKRNewMessageContent exMessageContent = OKRNewMessageContent.obtain("", getExtraOKR(okrInfo));
		String textMsg = okrInfo.getPost_nickname() + "";
		sendChatMessage(ConversationType.GROUP, okrInfo.getWorkgroup_id(), exMessageContent, textMsg,null);
	}
	
	/**
	 * The extra JSON tags the card as category 1 and carries the notice's id, workgroup, author,
	 * title, content and time, from which the receiving side renders it.
	 */
	private String getExtraGongGao(GongGao ggInfo) {
		JSONObject object = new JSONObject();
		try {
			object.put("category", "1");
			object.put("notice_id", String.valueOf(ggInfo.getid()));
			object.put("workgroup_id", ggInfo.getworkgroup_id());
			object.put("create_uid", ggInfo.getcreate_uid());
			object.put("title", ggInfo.gettitle());
			object.put("content", ggInfo.getcontent());
			object.put("create_nickname", ggInfo.getcreate_nickname());
			object.put("create_time", ggInfo.getcreate_time());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * The OKR card's extra carries category 11 together with the objective and key result text.
	 */
	private String getExtraOKR(OKRInfo okrInfo) {
		JSONObject object = new JSONObject();
		try {
			object.put("category", "11");
			object.put("", String.valueOf(okrInfo.id));
			object.put("okr_objective", okrInfo.getObjective());
			object.put("okr_result", okrInfo.getKey_result());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Prefixes the path with the server base from the application's init info. The init call
	 * itself, and any call made before init info or its base is available, gets the bare path with
	 * only the fixed prefix.
	 */
	public String addSysWebService(String urlstr){
		

		String result;

		if (urlstr.equals("system.php?action=get_init")) {
			result = "" + urlstr;
		}else {
			SysInitInfo sysInitInfo = mContext.getSysInitInfo();
			if (sysInitInfo==null) {
				result = "" + urlstr;
			}else {
				String sys_web_service = sysInitInfo.getSys_web_service();
				if(sys_web_service != null){
					result = sys_web_service + urlstr;
				}else{
					result = "" + urlstr;
				}
			}
		}
		return result;
	}


	public NewWorkParam getRunningParam() {
		return runningParam;
	}

	public void setRunningParam(NewWorkParam runningParam) {
		this.runningParam = runningParam;
	}

	
	/**
	 * chat_type 2 posts to a group and 1 to a private chat; any other value sends nothing.
	 */
	private void send_work_chat(WorkList workList, int chat_type, String chat_targetId){
				String textMsg = "[" + mContext.getResources().getString(R.string.string_task) + "]";
				JSONObject object = new JSONObject();
				try {
					object.put("category", "2");
					object.put("workid", String.valueOf(workList.id));
					object.put("workcontent", workList.content);
					object.put("second_line", workList.second_line);
					object.put("attachment_type", String.valueOf(workList.attachment_type));

				    // The multi-task id is attached only when more than one person is assigned and
				    // the id is positive.
				    if (workList.multi_do_user_num>1 && workList.multi_task_id>0) {
						object.put("multi_task_id", String.valueOf(workList.multi_task_id));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ExMessageContent exMessageContent = ExMessageContent.obtain(textMsg, object.toString());
				
				
				ConversationType type = ConversationType.NONE;
				if (chat_type == 2) {
					type = ConversationType.GROUP;
				}else if (chat_type == 1) {
					type = ConversationType.PRIVATE;
				}
				if (type != ConversationType.NONE) {
					sendChatMessage(type,
							chat_targetId, exMessageContent, textMsg, null);
				}
	}
	
	/**
	 * The report card carries the id, author, content, attachment flag and creation time as
	 * category 7, routed the same way as task cards.
	 */
	private void send_report_chat(Report report, int chat_type, String chat_targetId){
		String textMsg = "[" + mContext.getResources().getString(R.string.string_report) + "]";
		JSONObject object = new JSONObject();
		try {
			object.put("category", "7");
			object.put("workreport_id", String.valueOf(report.getId()));
			object.put("create_uid", report.getpost_uid());
			object.put("workreport_content", report.getcontent());
			object.put("create_nickname", report.getpost_nickname());
			object.put("attachment_type", report.getis_image());
			object.put("create_time", report.getcreate_time());

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ExMessageContent exMessageContent = ExMessageContent.obtain(textMsg, object.toString());
		
		ConversationType type = ConversationType.NONE;
		if (chat_type == 2) {
			type = ConversationType.GROUP;
		}else if (chat_type == 1) {
			type = ConversationType.PRIVATE;
		}
		if (type != ConversationType.NONE) {
			sendChatMessage(type,
					chat_targetId, exMessageContent, textMsg, null);
		}
	}
	
	/**
	 * The approval card carries the id, title, content and cancel flag as category 6.
	 */
	private void send_approve_chat(Approve approve, int chat_type, String chat_targetId){
		String textMsg = "[" + mContext.getResources().getString(R.string.string_approve) + "]";
		JSONObject object = new JSONObject();
		try {
			object.put("category", "6");
			object.put("approve_id", String.valueOf(approve.getId()));
			object.put("approve_title", approve.gettitle());
			object.put("approve_content", approve.getcontent());
			object.put("approve_canceled", String.valueOf(approve.getis_delete()));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ExMessageContent exMessageContent = ExMessageContent.obtain(textMsg, object.toString());
		
		ConversationType type = ConversationType.NONE;
		if (chat_type == 2) {
			type = ConversationType.GROUP;
		}else if (chat_type == 1) {
			type = ConversationType.PRIVATE;
		}
		if (type != ConversationType.NONE) {
			sendChatMessage(type,
					chat_targetId, exMessageContent, textMsg, null);
		}
	}
	
	/**
	 * The vote card carries the id, title and content as category 12.
	 */
	private void send_vote_chat(Vote vote, int chat_type, String chat_targetId){
		String textMsg = "[" + mContext.getResources().getString(R.string.string_vote) + "]";
		JSONObject object = new JSONObject();
		try {
			object.put("category", "12");
			object.put("vote_id", String.valueOf(vote.getId()));
			object.put("vote_title", vote.getVote_title());
			object.put("vote_content", vote.getVote_content());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ExMessageContent exMessageContent = ExMessageContent.obtain(textMsg, object.toString());
		
		ConversationType type = ConversationType.NONE;
		if (chat_type == 2) {
			type = ConversationType.GROUP;
		}else if (chat_type == 1) {
			type = ConversationType.PRIVATE;
		}
		if (type != ConversationType.NONE) {
			sendChatMessage(type,
					chat_targetId, exMessageContent, textMsg, null);
		}
	}

	/**
	 * While connected the card is sent at once with no result callback. Otherwise it is saved as a
	 * ChatMsgInfo row, with group stored as 2 and anything else as 1, and onEventAsync resends it
	 * on the next CONNECTED event.
	 */
	private void sendChatMessage(ConversationType conversationType, String targetId, ExMessageContent content, String pushContent,String pushData){
		if (RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
			RongIM.getInstance().sendMessage(conversationType,
					targetId, content, pushContent,pushData, null , null);
		}else {
			ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
			chatMsgInfo.setContentstr(content.getContent());
			chatMsgInfo.setExtra(content.getExtra());

			if (conversationType == ConversationType.GROUP) {
				chatMsgInfo.setChat_type(2);
			}else {
				chatMsgInfo.setChat_type(1);
			}

			chatMsgInfo.setChat_targetId(targetId);
			chatMsgInfo.setPushcontent(pushContent);
			chatMsgInfo.setPushdata(pushData);
			chatMsgInfo.save();
			log_w("sendChatMessage  chatMsgInfo.save()");
		}
	}
	
	/**
	 * The same offline queueing for OKR cards. The stored row is resent by onEventAsync as an
	 * ExMessageContent built from the saved content and extra.
	 */
	private void sendChatMessage(ConversationType conversationType, String targetId, OKRNewMessageContent content, String pushContent,String pushData){
		if (RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
			RongIM.getInstance().sendMessage(conversationType,
					targetId, content, pushContent,pushData, null , null);
		}else {
			ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
			chatMsgInfo.setContentstr(content.getContent());
			chatMsgInfo.setExtra(content.getExtra());

			if (conversationType == ConversationType.GROUP) {
				chatMsgInfo.setChat_type(2);
			}else {
				chatMsgInfo.setChat_type(1);
			}

			chatMsgInfo.setChat_targetId(targetId);
			chatMsgInfo.setPushcontent(pushContent);
			chatMsgInfo.setPushdata(pushData);
			chatMsgInfo.save();
			log_w("sendChatMessage  chatMsgInfo.save()");
		}
	}
	
	private boolean isUploadedOssFile(String file_path){
		return (file_path.length()>=5 && !file_path.startsWith("/") && !file_path.startsWith("file:") && !file_path.startsWith("http:"));
	}
	
	/**
	 * Uploads synchronously and returns the object key used. Callers store that key in place of
	 * the local path.
	 */
	private String sendFileToOss(String pretype, String file_path) throws RequestException, HttpException{
		String objectKey = null;
		String second_user_id = mContext.getCurrentUser().getId();

		String clock = BaseUtil.getnowdaytimestrForOss();
		String local_filename = file_path.substring(file_path.lastIndexOf("/") + 1);

		if(local_filename.startsWith("")){
			// 文件名中带有时间戳时，按该时间生成对象名
			clock = local_filename.replace("", "").replace("", "");
			try{
				if(!isNull(clock)){
					clock = BaseUtil.getnowdaytimestrForOss(Long.parseLong(clock));
				}
			}catch (NumberFormatException e){

			}
		}

		log_w(clock+"sendFileToOss filePath ="+file_path);
		// The extension keeps its dot, so "/sd/a.jpg" gives ".jpg"; a path with no dot gives an
		// empty extension.
		int lastIndexOf = file_path.lastIndexOf(".");
		String ext = "";
		if (lastIndexOf > 0) {
			ext = file_path.substring(lastIndexOf);
		}
		// Key layout: pretype, time part, 18 random characters, underscore, user id, extension.
		// For example, "note/" plus the time part plus the random text plus "_42.jpg" for user 42.
		objectKey = pretype + clock + BaseUtil.getRandomString(18)+"_"+second_user_id + ext;

		OssManager.getInstance(mContext).putObject(file_path, objectKey);
		return objectKey;
	}
	private void save_OSSFileMap(String local_path, String objectKey, HashMap<String, String> params){
		String file_md5 = "";
		try {
			file_md5 = BinaryUtil.calculateBase64Md5(local_path);

		}catch (Exception e){

		}
		FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://"+local_path));
		String file_name = fileMessage.getName();
		long fileSize = fileMessage.getSize();

		OSSFileMap ossFileMap = new OSSFileMap();
		ossFileMap.setLocal_path(local_path);
		ossFileMap.setFile_md5(file_md5);
		ossFileMap.setOss_path("http://files.example/"+objectKey);
		// Categories 8 and 6 are stored as type 1 and everything else as type 0. The sender name
		// comes from the filesender param except for those two categories.
		ossFileMap.setType(params.get("category")!=null&&(params.get("category").equals("8") || params.get("category").equals("6")) ? 1 : 0);

		String filesender = "";
		if(params.get("category")!=null && params.get("category").equals("8")){

			filesender = "";

		}else if(params.get("category")!=null && params.get("category").equals("6")){

			filesender = "";

		}else{
			filesender = params.get("filesender");
		}
		ossFileMap.setSender_name(filesender);

		long upload_time = System.currentTimeMillis();
		ossFileMap.setUpload_time(upload_time);

		ossFileMap.setFile_size(fileSize);
		ossFileMap.setFile_name(file_name);

		ossFileMap.save();
	}
	
	/**
	 * Returns the first image in an item's pipe-separated image list that is still local.
	 * Seven-field items keep the list at index 3 and ten-field items at index 6; for example,
	 * "k1|/sd/b.jpg" gives "/sd/b.jpg".
	 */
	private String find_need_up_pic(String item){
		String result = null;
		
		if (!isNull(item)) {

			String[] pics_url_arrays = item.split("a#_@");
			if (pics_url_arrays!=null && pics_url_arrays.length == 7) {
				
				String image_strlist = pics_url_arrays[3];
				if (!isNull2(image_strlist)) {
					String[] image_arrays = image_strlist.split("\\|");
					
					if (image_arrays!=null && image_arrays.length>0) {
						for (String temp_file_url : image_arrays) {
							if (!isUploadedOssFile(temp_file_url)) {
								return temp_file_url;
							}
						}
					}
				}
			}else if (pics_url_arrays!=null && pics_url_arrays.length == 10) {
				String image_strlist = pics_url_arrays[6];
				if (!isNull2(image_strlist)) {
					String[] image_arrays = image_strlist.split("\\|");
					if (image_arrays!=null && image_arrays.length>0) {
						for (String temp_file_url : image_arrays) {
							if (!isUploadedOssFile(temp_file_url)) {
								return temp_file_url;
							}
						}
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Returns the item's file field (index 4 for seven fields, 7 for ten) if it is set and still
	 * local. Otherwise it returns null, as does any other field count.
	 */
	private String find_need_up_file(String item){
		String result = null;
		
		if (!isNull(item)) {
			String[] items_array = item.split("a#_@");
			if (items_array!=null && items_array.length == 7) {
				
				String image_username = items_array[4];
				
				return !isNull2(image_username)&&!isUploadedOssFile(image_username) ? image_username : null;
			}else if (items_array!=null && items_array.length == 10) {
				String image_username = items_array[7];
				return !isNull2(image_username)&&!isUploadedOssFile(image_username) ? image_username : null;
			}
			
		}
		return result;
	}
}
