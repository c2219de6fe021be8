/*
 * Renders file messages in a chat list and handles taps and long presses on them. newView inflates
 * the row and stores a ViewHolder in its tag. bindView reads that holder back, picks the bubble
 * background by direction, fills in the name and formatted size, and sets the icon or thumbnail
 * through selectImgeFile. It then works out the upload bar and the status text. For incoming
 * files, the downloaded state comes from the local file on disk or from a path saved in Prefs. A
 * tap opens a file detail screen with the file's paths and metadata, and a long press offers
 * delete and, when allowed, recall.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brirobex.filemanager.activity.DdFileInfoActivity;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;

import java.io.File;

import org.lanvavo.college.R;
import org.lanvavo.college.rongIM.utils.FileUtils;

import xtom.frame.util.Prefs;

/**
 * Binds this provider to FileMessage content, with read state shown and the kit's progress display
 * turned off; upload progress is drawn by bindView itself.
 */
@ProviderTag(messageContent = FileMessage.class, showReadState = true, showProgress = false)
public class FileMessageProviderEx extends IContainerItemProvider.MessageProvider<FileMessage> {
	private static final String TAG = "FileMessageProviderEx";

	/**
	 * Caches the row's child views, found once in newView, so that rebinding a recycled row needs
	 * no further lookups.
	 */
	class ViewHolder {
		ImageView fileTypeImage;
		TextView fileName;
		TextView fileSize;
		TextView filestatus;
		ProgressBar fileUploadProgress;
	}

	/**
	 * Overwritten on every bindView call with the holder of the row being bound, so it only
	 * reflects the last bound row.
	 */
	private ViewHolder holder;

	@Override
	public View newView(Context context, ViewGroup group) {
		// Inflated with a null parent, so the layout params of the XML root are not resolved
		// against the group.
		View view = LayoutInflater.from(context).inflate(R.layout.rc_item_file_message_ex, null);

		ViewHolder holder = new ViewHolder();
		holder.fileTypeImage = (ImageView) view.findViewById(R.id.rc_msg_iv_file_type_image);
		holder.fileName = (TextView) view.findViewById(R.id.rc_msg_tv_file_name);
		holder.fileSize = (TextView) view.findViewById(R.id.rc_msg_tv_file_size);
		holder.filestatus = (TextView) view.findViewById(R.id.filestatus);
		holder.fileUploadProgress = (ProgressBar) view.findViewById(R.id.rc_msg_pb_file_upload_progress);
		// The tag is the only link between a row and its holder, and bindView casts getTag() back
		// to ViewHolder. Any view passed to bindView must therefore come from newView.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View v, int position, FileMessage content, final UIMessage message) {
		holder = (ViewHolder) v.getTag();
		boolean isSend = false;
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			v.setBackgroundResource(R.drawable.chatto_expand);
			isSend = true;
		} else {
			v.setBackgroundResource(R.drawable.chatfrom_expand);
		}
		holder.fileName.setText(content.getName());
		long fileSize = content.getSize();
		holder.fileSize.setText(FileTypeUtils.formatFileSize(fileSize));

		selectImgeFile(holder.fileTypeImage,content.getName(), content,isSend);
		Message.SentStatus msgstatus = message.getSentStatus();
		Log.w(TAG, "msgstatus =" + msgstatus + ", progress = " + message.getProgress());

		boolean isSending = false;

		// 判断消息的状态，必须是自己发送出去的
		if (isSend) {
			// Progress from 1 to 99 always counts as sending. Exactly 0 depends on a Prefs flag,
			// and 100 or any value outside 0–100 counts as not sending. Example: progress 0 with
			// "uploading_42" set for message 42 shows the bar at 0.
			if (message.getProgress() > 0 && message.getProgress() < 100) {
				isSending = true;
			} else if (message.getProgress() >= 0 && message.getProgress() < 100) {
				if (Prefs.getBoolean(v.getContext(), "uploading_" + message.getMessageId()))
					isSending = true;
				else
					isSending = false;
			} else if (message.getProgress() == 100) {
				isSending = false;
			} else {
				isSending = false;
			}

			if (isSending) { // 正在发送
				holder.fileUploadProgress.setVisibility(View.VISIBLE);
				holder.fileUploadProgress.setProgress(message.getProgress());
			} else {
				holder.fileUploadProgress.setVisibility(View.GONE);
			}
		} else {
			holder.fileUploadProgress.setVisibility(View.GONE);
		}

		// While sending the status is blank. READ and SENT both show the same label, and every
		// other status (such as FAILED, or SENDING at 100) is blank.
		if (isSend) { // 自己发的消息
			if (isSending) {
				holder.filestatus.setText("");
			} else { // 非发送中的消息状态
				if (msgstatus.equals(Message.SentStatus.READ)) {
					holder.filestatus.setText("已发送");
				} else if (msgstatus.equals(Message.SentStatus.SENT)) {
					holder.filestatus.setText("已发送");
				} else {
					holder.filestatus.setText("");
				}
			}
		} else { // 别人发过来的消息
			// The file counts as downloaded first if its local path points to an existing file. If
			// not, it counts as downloaded when a path is stored in Prefs under
			// "Rong_File_msg_<messageId>_UID_<uid>", e.g. "Rong_File_msg_7_UID_abc".
			boolean isdownload = false;
			if (message.getContent() instanceof FileMessage) {
				FileMessage fileMessage = (FileMessage) message.getContent();
				if (fileMessage.getLocalPath() != null)
					isdownload = new File(fileMessage.getLocalPath().getPath()).exists();
			}

			if (!isdownload) {
				String uid = message.getUId();

				String hasRead = "Rong_File_msg_" + message.getMessageId() + "_UID_" + uid;
				String path = Prefs.getString(v.getContext(), hasRead);
				if (!TextUtils.isEmpty(path)) {
					// Writes the saved path into the content, so its local path is no longer null
					// for later readers such as selectImgeFile on the next bind.
					content.setLocalPath(Uri.parse(path));
					isdownload = true;
				}
			}

			if (isdownload) {
				holder.filestatus.setText("已下载");
			} else {
				holder.filestatus.setText("未下载");
			}
		}

	}

	/**
	 * Chooses the type icon from the file name. Only picture files get a thumbnail load, and any
	 * failed load falls back to that same icon. resId is final so that the anonymous listeners can
	 * use it.
	 */
	private void selectImgeFile(ImageView imageView,String fileName,FileMessage fileMessage,boolean isSend){
		final int resId = FileUtils.fileTypeImageId(fileName);
		if(resId == R.drawable.rc_file_icon_picture ){
			if(fileMessage.getLocalPath() != null){
				String localUri = (isSend?"":"file://") + fileMessage.getLocalPath().toString();
				// Decodes to a 50×50 target size. The null options mean the loader's defaults, and
				// the trailing null is the progress listener.
				ImageLoader.getInstance().displayImage(localUri, new ImageViewAware(imageView), null, new ImageSize(50,50), new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
						((ImageView)arg1).setImageResource(resId);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
												  Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				},null);
			}else{
				// Remote thumbnails are cached on disk only, not in memory.
				DisplayImageOptions workgroup_file_option = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
				// Without a local copy, the thumbnail comes from the file URL with a
				// processing-style query appended; a failure shows the type icon.
				ImageLoader.getInstance().displayImage(fileMessage.getFileUrl()+"?x-oss-process=style/workgroup_file", imageView,workgroup_file_option,new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
						((ImageView)arg1).setImageResource(resId);
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
		}
		else{
			imageView.setImageResource(resId);
		}
	}

	@Override
	public Spannable getContentSummary(FileMessage data) {
		// Builds the list summary from the localized file label, a space and the file name. A null
		// name appends the text "null".
		StringBuilder sb = new StringBuilder();
		String fileName = data.getName();
		sb.append(RongContext.getInstance().getString(R.string.rc_message_content_file));
		sb.append(" ");
		sb.append(fileName);
		return new SpannableString(sb);
	}

	@Override
	public void onItemClick(View view, int position, FileMessage content, UIMessage message) {

		// local_path and web_path are added only when present. Size, name, the current user id
		// read from Prefs "userId", the message and need_complete_broadcast=true are always added.
		Intent intent = new Intent(view.getContext(), DdFileInfoActivity.class);
		if (content.getLocalPath() != null)
			intent.putExtra("local_path", content.getLocalPath().getPath());
		if (content.getMediaUrl() != null)
			intent.putExtra("web_path", content.getMediaUrl().toString());

		intent.putExtra("file_size", content.getSize());
		intent.putExtra("file_name", content.getName());

		String myuid = Prefs.getString(view.getContext(), "userId");
		intent.putExtra("myuid", myuid);
		intent.putExtra("message", message.getMessage());
		intent.putExtra("need_complete_broadcast", true);
		view.getContext().startActivity(intent);

	}

	@Override
	public void onItemLongClick(View view, int position, FileMessage content, UIMessage message) {
		// The dialog title is the sender's name, taken from the UIMessage's user info or the user
		// cache; it stays null when neither knows the sender.
		UserInfo userInfo = null;
		String senderName = null;

		if (message.getSenderUserId() != null) {
			userInfo = message.getUserInfo();

			if(userInfo == null)
				userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());

			if(userInfo != null)
				senderName =userInfo.getName();
		}

		boolean enableRecallMessage = false;

		long timeSend = 0;
		// The delta is subtracted to estimate server time, so timeSend is the elapsed milliseconds
		// since sending. Example: an interval of 120 allows recall while timeSend ≤ 120000.
		long delta = RongIM.getInstance().getDeltaTime();

		long curTime = System.currentTimeMillis() - delta;
		timeSend = curTime - message.getSentTime();

		// Sending counts as successful whenever the status is neither SENDING nor FAILED.
		boolean disableRecall = Message.SentStatus.SENDING.equals(message.getSentStatus()) || Message.SentStatus.FAILED.equals(message.getSentStatus());
		int messageRecallInterval = -1;
		boolean hasSentSuccess = !disableRecall;

		// If either resource is missing, the values read so far are kept. An interval left at -1
		// blocks recall unless timeSend is at most -1000.
		try {
			enableRecallMessage = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
			messageRecallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
		} catch (Resources.NotFoundException e) {
			RLog.e(TAG, "rc_message_recall_interval not configure in rc_config.xml");
			e.printStackTrace();
		}

		// A long press is ignored while the message is still sending below 100%.
		if (message.getSentStatus().equals(Message.SentStatus.SENDING)) {
			if (message.getProgress() < 100) {
				return;
			}
		}

		String[] items;
		// Recall is offered only for your own successfully sent message within the configured
		// interval, with recall enabled. Delete is always item 0 and recall, when shown, is item
		// 1.
		if (hasSentSuccess && enableRecallMessage
				&& (timeSend <= messageRecallInterval * 1000)
				&& message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
			items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
					view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall)};
		} else {
			items = new
					String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
		}

		// The view's context must be a FragmentActivity, because the dialog is shown through its
		// support fragment manager.
		ArraysDialogFragment.newInstance(senderName, items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {

			@Override
			public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
				// Delete first cancels any pending image send for this message and then deletes it
				// locally; item 1 recalls it.
				if (which == 0) {
					// 告诉SendImageManager这个消息已经删除，不再发送
					SendImageManager.getInstance().cancelSendingImage(message.getConversationType(), message.getTargetId(), message.getMessageId());
					RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
				} else if (which == 1) {
					RongIM.getInstance().recallMessage(message.getMessage());
				}
			}
		}).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
	}

}
