/*
 * Lets the user pick one local video, shows its thumbnail, and publishes it with an optional
 * title. Choosing a video saves the thumbnail as a PNG. Publishing first uploads that PNG to
 * object storage under "user_file/", then the video under "media/", then sends both object keys to
 * the server in one request. tempVideoPath, bitmapPath, ossAsyncTask and isCancel are shared
 * between the click handler and the upload callbacks, which post their view work through
 * mainHandler. While the upload overlay is visible a second publish is blocked; after success a
 * dialog appears and the screen closes 2.5 seconds later.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.photopicker.activity.VideoSelActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.entity.Event;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.FileUtils;
import org.lanvavo.college.util.UIUtils;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * One click handler serves every view registered in setListener and dispatches on the view id.
 */
public class PublishVideoActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView title_bottom_line;

	private EditText publishVideoTitleEt;
	private ImageView publishVideoCoverIv;// 视频帖子封面
	private ImageView publishVideoDeleteIv;
	private ImageView publishVideoPlayIv;// 帖子视频

	/**
	 * Created on the main thread in onCreate, so the upload callbacks post through it to change
	 * views on the UI thread.
	 */
	private Handler mainHandler;
	/**
	 * An empty string means no video is chosen; this decides whether the play icon opens the
	 * picker or a player.
	 */
	String tempVideoPath = ""; // 帖子视频
	private String publishVideoTitle = "";

	private TextView publishVideoWarnTv;// 提醒文字
	private ProgressBar publishVideoUploadProgressBar;
	private TextView publishVideoUploadProgressTv;
	private TextView publishVideoUploadCancelTv;
	private FrameLayout publishVideoUploadFl;
	/**
	 * startUpLoad uploads whatever file this points to, so it must be set by saveBitmap before
	 * submit runs.
	 */
	private String bitmapPath = "";
	/**
	 * Holds whichever upload is running, first the cover and then the video, so cancel stops the
	 * current one.
	 */
	private OSSAsyncTask ossAsyncTask;
	/**
	 * Set by cancel and cleared by the first callback that sees it, either in startUpLoad's
	 * success path or in uploadFailed.
	 */
	private boolean isCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the view fields used below are read right
		// after it returns, so findView must have filled them by then.
		setContentView(R.layout.activity_publish_video);
		super.onCreate(savedInstanceState);
		mainHandler = new Handler();

		if (savedInstanceState != null) {
			// getString returns null for a key that onSaveInstanceState skipped, so this field may
			// be null here rather than empty.
			tempVideoPath = savedInstanceState.getString("tempVideoPath");
			publishVideoTitle = savedInstanceState
					.getString("publishVideoTitle");
			if (!UIUtils.isEmpty(tempVideoPath)) {
				// bitmapPath is not saved, so restoring rebuilds the thumbnail and writes a fresh
				// cover file.
				setVideoCoverPic();
			}
			if (!UIUtils.isEmpty(publishVideoTitle)) {
				publishVideoTitleEt.setText(publishVideoTitle);
				publishVideoTitleEt.setSelection(publishVideoTitle.length());
			}
		}
		if (!UIUtils.isEmpty(publishVideoTitle)) {
			publishVideoTitleEt.setText(publishVideoTitle);
			publishVideoTitleEt.setSelection(publishVideoTitle.length());
		}

		title_bottom_line.setVisibility(View.GONE);
		button_title_right.setText("发布");
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each key is written only when its value is non-empty; the title is read fresh from the
		// field and trimmed, so whitespace-only text is not kept.
		if (!UIUtils.isEmpty(tempVideoPath)) {
			outState.putString("tempVideoPath", tempVideoPath);
		}

		publishVideoTitle = publishVideoTitleEt.getText().toString().trim();
		if (!UIUtils.isEmpty(publishVideoTitle)) {
			outState.putString("publishVideoTitle", publishVideoTitle);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		publishVideoTitleEt = (EditText) findViewById(R.id.publishVideoTitleEt);
		publishVideoCoverIv = (ImageView) findViewById(R.id.publishVideoCoverIv);
		publishVideoDeleteIv = (ImageView) findViewById(R.id.publishVideoDeleteIv);
		publishVideoPlayIv = (ImageView) findViewById(R.id.publishVideoPlayIv);
		publishVideoWarnTv = (TextView) findViewById(R.id.publishVideoWarnTv);
		publishVideoUploadProgressBar = (ProgressBar) findViewById(R.id.publishVideoUploadProgressBar);
		publishVideoUploadProgressTv = (TextView) findViewById(R.id.publishVideoUploadProgressTv);
		publishVideoUploadCancelTv = (TextView) findViewById(R.id.publishVideoUploadCancelTv);
		publishVideoUploadFl = (FrameLayout) findViewById(R.id.publishVideoUploadFl);
	}

	/**
	 * No extras are read; the screen always starts with no video and no title.
	 */
	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		button_title_right.setOnClickListener(this);
		publishVideoPlayIv.setOnClickListener(this);
		publishVideoDeleteIv.setOnClickListener(this);
		publishVideoUploadCancelTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publishVideoDeleteIv:
			// Clearing the path is what makes the next tap on the play icon open the picker again.
			tempVideoPath = "";
			publishVideoDeleteIv.setVisibility(ImageView.INVISIBLE);
			publishVideoCoverIv.setImageBitmap(null);
			publishVideoPlayIv.setImageResource(R.drawable.video_add_icon);
			break;
		case R.id.publishVideoPlayIv:
			if (UIUtils.isEmpty(tempVideoPath)) {
				Intent videointent = new Intent(mappContext, VideoSelActivity.class);
				// The picker gets a size cap of 1024 * 1024 * 100 = 104,857,600 bytes as a long;
				// its result comes back to onActivityResult under request code 1.
				videointent.putExtra("maxsize", 1024 * 1024 * 100l);
				this.startActivityForResult(videointent, 1);
			} else {
				// With a video chosen, the tap plays it in an external player through a file Uri
				// with a generic video MIME type.
				Intent intent = new Intent("android.intent.action.VIEW");
				Uri uri = Uri.fromFile(new File(tempVideoPath));
				intent.setDataAndType(uri, "video/*");
				startActivity(intent);
			}
			break;
		case R.id.button_title_left:
			// The screen closes silently only when no video is chosen and the raw title text is
			// empty; a title of just spaces still counts and brings up the confirm dialog.
			if (TextUtils.isEmpty(tempVideoPath) && TextUtils.isEmpty(publishVideoTitleEt.getText().toString())) {
				finish();
			}else {
				showExitDialog();
			}
			break;
		case R.id.button_title_right:
			// A visible upload overlay means a publish is in progress, so the right button does
			// nothing until the upload ends or is cancelled.
			if (publishVideoUploadFl.getVisibility() != View.VISIBLE) {
				submit();
			}
			break;
		case R.id.publishVideoUploadCancelTv:
			// Cancel brings the edit controls back and makes the title editable again. It then
			// stops the upload in progress, cover or video.
			publishVideoDeleteIv.setVisibility(ImageView.VISIBLE);
			publishVideoPlayIv.setVisibility(ImageView.VISIBLE);
			publishVideoUploadFl.setVisibility(View.GONE);
			// setFocusable(false) in submit also clears focusable-in-touch-mode, so both flags are
			// turned back on here.
			publishVideoTitleEt.setFocusable(true);
			publishVideoTitleEt.setFocusableInTouchMode(true);
			publishVideoTitleEt.requestFocus();
			if(ossAsyncTask != null){
				ossAsyncTask.cancel();
				isCancel = true;
			}
			break;
		default:
			break;
		}
	}

	private void showExitDialog() {
		final AlertDialog exit_dialogAlertDialog = new AlertDialog.Builder(PublishVideoActivity.this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would otherwise cover the custom one.
		exit_dialogAlertDialog.show();
		exit_dialogAlertDialog.setCanceledOnTouchOutside(true);
		Window exit_dialogWindow = exit_dialogAlertDialog.getWindow();
		exit_dialogWindow.setWindowAnimations(R.style.dialog_style);
		exit_dialogWindow.setContentView(R.layout.dialog_mediaaccount_exit);
		TextView cancel = (TextView) exit_dialogWindow.findViewById(R.id.cancel);
		TextView ok = (TextView) exit_dialogWindow.findViewById(R.id.ok);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				exit_dialogAlertDialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming ends the screen and drops the chosen video and title.
				finish();
				exit_dialogAlertDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the picker launched with request code 1 is handled; a successful result is expected
		// to carry a VideoSelActivity.VideoItem under "item".
		if (resultCode == RESULT_OK && requestCode == 1) {
			VideoSelActivity.VideoItem item = data.getParcelableExtra("item");
			tempVideoPath = item.getPath();
			setVideoCoverPic();
		}
	}

	private void setVideoCoverPic() {
		// 添加封面 视频缩略图
		publishVideoDeleteIv.setVisibility(ImageView.VISIBLE);
		publishVideoPlayIv.setImageResource(R.drawable.video_play);
		// The thumbnail is requested at 345 by 194 dp, converted to pixels, as the platform's mini
		// kind; the same bitmap is shown and then saved as the cover to upload.
		Bitmap videothum = UIUtils.getVideoThumbnail(tempVideoPath, UIUtils.dip2Px(345), UIUtils.dip2Px(194), Images.Thumbnails.MINI_KIND);
		publishVideoCoverIv.setImageBitmap(videothum);
		saveBitmap(videothum);	}

	private void saveBitmap(Bitmap videothum) {
		// 将bitmap转换为输入流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the bytes are wrapped in a
		// stream to suit FileUtils.writeFile.
		videothum.compress(Bitmap.CompressFormat.PNG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 创建bitmap临时文件夹
		FileUtils.getDir("bitmap");
		// 创建bitmap文件名字
		bitmapPath = FileUtils.getDownloadDir() + BaseUtil.getnowdaytimestrForOss() + ".png";
		FileUtils.writeFile(isBm, bitmapPath, true);
	}

	// 发布
	private void submit() {
		// The title is optional and only a chosen video is required; addVideo later reads the
		// title text from the field again, untrimmed.
		publishVideoTitle = publishVideoTitleEt.getText().toString().trim();
		if (UIUtils.isEmpty(tempVideoPath)) {
			ToastUtils.showLongToast(mappContext, "请先选择视频！");
		}else {
			// 发布帖子loading界面
			publishVideoDeleteIv.setVisibility(ImageView.INVISIBLE);
			publishVideoPlayIv.setVisibility(ImageView.INVISIBLE);
			publishVideoUploadFl.setVisibility(View.VISIBLE);
			// Making the title unfocusable locks editing while the overlay is up; cancel and
			// uploadFailed restore it.
			publishVideoTitleEt.setFocusable(false);
			// 上传图片
			startUpLoad();
		}
	}

	private void startUpLoad() {
		FileIndexer fileIndexer = FileIndexer.getInstance(mContext);
		// Example: for a bitmapPath ending in "/abc.png", name is "abc.png" and the key becomes
		// "user_file/" + userId + "-" + a timestamp + "abc.png"; with no slash, lastIndexOf gives
		// -1 and the whole path is used.
		String name = bitmapPath.trim().substring(bitmapPath.lastIndexOf("/") + 1);
		final String objectKey = "user_file/" + Prefs.getString(mContext, "userId") + "-" + BaseUtil.getnowdaytimestrForOss() + name;
		Log.w(TAG, "upload_log  objectKey=" + objectKey);
		// The cover goes up first, and the video upload starts only when it succeeds. The cover's
		// object key is then handed on as the image URL. This first task is also stored in
		// ossAsyncTask, so the cancel button can stop it.
		ossAsyncTask = fileIndexer.upload(bitmapPath, objectKey, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
				// Upload callbacks arrive off the main thread, so each reaction is posted to
				// mainHandler before it touches views.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A cancel that lands after the cover has finished uploading is caught
						// here and stops the chain before the video upload starts.
						if (isCancel) {
							isCancel = false;
							return;
						}
						upLoadVideo(request.getObjectKey());
					}
				});
			}

			@Override
			public void onFailure(final PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						uploadFailed();
					}
				});
			}
		},null,null);
	}

	// A failed cover or video upload brings the edit controls back. A cancel also arrives here
	// as a failure. isCancel suppresses the failure toast once and is then reset, so a later real
	// failure still shows it.
	private void uploadFailed() {
		publishVideoUploadFl.setVisibility(View.GONE);
		publishVideoDeleteIv.setVisibility(ImageView.VISIBLE);
		publishVideoPlayIv.setVisibility(ImageView.VISIBLE);
		publishVideoTitleEt.setFocusable(true);
		publishVideoTitleEt.setFocusableInTouchMode(true);
		if(!isCancel){
			Toast.makeText(PublishVideoActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
		}else {
			isCancel = false;
		}
	}

	private void upLoadVideo(final String imgUrl) {
		FileIndexer fileIndexer = FileIndexer.getInstance(mContext);
		String name = tempVideoPath.trim().substring(tempVideoPath.lastIndexOf("/") + 1);
		// Built the same way as the cover key, but under the "media/" prefix and with the video's
		// file name.
		final String objectKey = "media/" + Prefs.getString(mContext, "userId") + "-" + BaseUtil.getnowdaytimestrForOss() + name;
		Log.w(TAG, "upload_log  objectKey=" + objectKey);
		ossAsyncTask = fileIndexer.upload(tempVideoPath,objectKey, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						publishVideoUploadFl.setVisibility(View.GONE);
						// The cover's object key becomes img_url and the video's key becomes
						// videourl; the overlay is hidden before the server request is sent.
						addVideo(imgUrl, request.getObjectKey());
					}
				});
			}

			@Override
			public void onFailure(final PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				mainHandler.post(new Runnable() {// 上传失败
					@Override
					public void run() {
						uploadFailed();
					}
				});
			}
		}, new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
				// l is the bytes sent and l1 the total; multiplying in long before dividing keeps
				// the fraction, so 30,000,000 of 120,000,000 bytes gives 25, where dividing first
				// would give 0.
				final int progress = (int) (100 * l / l1);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						publishVideoUploadProgressTv.setText(progress + "%");
					}
				});

			}
		},null);
	}

	private void addVideo(String imgUrl, String videoUrl) {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// The server record carries the user id, the untrimmed title, both object keys and
		// media_type "2" for this video post.
		parameterMap.put("user_id", getCurrentUser().getId());
		parameterMap.put("title", publishVideoTitleEt.getText().toString());
		parameterMap.put("videourl", videoUrl);
		parameterMap.put("img_url", imgUrl);
		parameterMap.put("media_type", "2");
		// The response body is parsed into BaseResult_New; success and failure then go to the
		// callback passed below, not to the base class hooks.
		HttpRequest httpRequest = new HttpRequest(100, "http://api.example/app/media/addVideo", parameterMap) {
			@Override
			public Object parse(JSONObject data) throws RequestException {
				return BaseResult_New.fromJsonObject(data.toString());
			}
		};
		NetWorkBuilder.get().getDataFromServer(httpRequest, new AbsNetWorkCallBack() {
			@Override
			public void onSuccess(HttpRequest httpRequest, Object object) {
				success_dialog("发布成功");
				Event event = new Event();
				event.setRefreshData(true);
				event.setRefreshHead(true);
				event.setTop(true);
				// The event asks subscribers to refresh their data and header and to go to the
				// top, so lists elsewhere can show the new post.
				EventBus.getDefault().post(event);
			}

			@Override
			public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
				// On failure only a toast appears and the screen stays open.
				Toast.makeText(PublishVideoActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void success_dialog(String str_text) {
		final AlertDialog success_dialog = new AlertDialog.Builder(
				PublishVideoActivity.this).create();
		// Outside taps cannot close the dialog; the screen finishes on its own 2500 ms later
		// through a new Handler on the calling thread's looper.
		success_dialog.setCanceledOnTouchOutside(false);
		success_dialog.show();
		success_dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
		Window window = success_dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.toast_my);
		
		window.setGravity(Gravity.CENTER);
		
		if (!isNull(str_text))
			((TextView) window.findViewById(R.id.title)).setText(str_text);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 2500);

	}

	/**
	 * Network results for this screen go through the AbsNetWorkCallBack passed in addVideo, so
	 * these four base hooks are left empty.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest builder) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest builder) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

}
