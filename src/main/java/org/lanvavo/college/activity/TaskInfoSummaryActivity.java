/*
 * Collects a progress report or an acceptance verdict for one task and posts it to the
 * add_task_schedule service. The report is made of text (typed or dictated), a status radio
 * choice, up to four pictures and at most one file. On the done button, pictures are uploaded to
 * OSS under the "okr/" prefix and their object keys gathered in mBigPics. When the last key
 * arrives, the attached file (if any) is uploaded, and only then pushToService sends request 303.
 * Picture paths live in mPics, shown through PictureAdapter, and the file's path, name and size
 * live in filePath, filenamestr and fileSizeBytes. A successful reply shows a dialog, then the
 * activity returns RESULT_OK and closes.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PictureAdapter;
import org.lanvavo.college.entity.OSSFileMap;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.speechutil.JsonParser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class TaskInfoSummaryActivity extends BaseActivity {

	private static final String IMAGE_TYPE = ".jpg";

	private ImageButton picbtn, voicebtn;

	private ImageButton filebtn;

	private AlertDialog dlg;

	private ImageView helpImg;

	private TextView title, statustv;

	private EditText messageInputEdt;

	private RecyclerView mRecyclerView;

	private PictureAdapter mAdapter;

	private Button back, right;

	private View file_lay;

	private ImageView file_type_img, file_delete;

	private TextView file_name_tx, file_size_tx;

	/**
	 * Size and name of the attached file as read by setFileInfoNew; pushToService and the saved
	 * OSSFileMap records both take them from here.
	 */
	private long fileSizeBytes;
	private String filenamestr;

	private RadioGroup progressStatusCheck;

	private RadioButton statusSuccessBtn, statusFailBtn;

	private DDPopupMenu mPopupMenu;

	/**
	 * mPics holds local paths of chosen pictures in display order; mBigPics holds the OSS object
	 * keys of uploaded ones, in the order their uploads finished.
	 */
	private ArrayList<String> mPics, mBigPics;

	private String imagePathByCamera;

	/**
	 * Codes 1 and 2 are matched as literals in onActivityResult, so these values must stay in step
	 * with its case labels.
	 */
	private int albumRequestCode = 1;

	private int cameraRequestCode = 2;

	private String tempPath;

	/**
	 * "1" when the add_smooth radio is checked, "2" for add_unsmooth; it starts at "1", so a
	 * report sent without touching the group counts as the first choice.
	 */
	private String status = "1";

	private String work_id;

	/**
	 * Mode from the "type" extra: 100 gives the progress texts, 200 and 300 give the same
	 * acceptance texts; any other value leaves the layout's own texts in place.
	 */
	private int type = 100;

	private String targetname = "";

	private String postUrl = "";

	private int netId = 0;

	private ArrayList<UpImages> mUpPics;

	private final int PIC_SEL_REQUEST_CODE = 100;

	private final int FILE_ADD_RESULT = 20;
	/**
	 * Path of the single attached file; the empty string means none, and is what both
	 * doWhenDoneBtnClick and the picture-upload callback test for.
	 */
	private String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_taskinfo_summary);
		super.onCreate(savedInstanceState);
		initRecognizer();
	}

	/**
	 * Handles the reply to request 303. In modes 200 and 300 it also broadcasts the new state and
	 * stores it through the application object: status "1" maps to finished with code "9",
	 * anything else to "1". Every mode then shows the success dialog, which closes the activity.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
			case 303:
				// an acceptance also changes the task status
				if (type == 200 || type == 300) {
					boolean isfinished = false;
					if ("1".equals(status)) {
						isfinished = true;
					}
					send_change_brodcast(result.getCurrent_time(), isfinished);

					getApplicationContext().saveworkstatus(work_id, isfinished ? "9" : "1");
				}
				success_dialog("添加成功");
				break;
		}
	}

	/**
	 * A failed 303 only shows a toast; nothing is cleared, so pressing done again repeats the
	 * whole upload chain.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
			case 303:
				ToastUtils.showLongToast(this, "添加失败");
				break;
		}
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
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		helpImg = (ImageView) findViewById(R.id.helpimg);
		picbtn = (ImageButton) findViewById(R.id.picbtn);
		voicebtn = (ImageButton) findViewById(R.id.voicebtn);
		filebtn = (ImageButton) findViewById(R.id.btnFile);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		messageInputEdt = (EditText) findViewById(R.id.contentedit);
		progressStatusCheck = (RadioGroup) findViewById(R.id.progress_status_group);
		statustv = (TextView) findViewById(R.id.statustv);
		statusSuccessBtn = (RadioButton) progressStatusCheck
				.findViewById(R.id.add_smooth);
		statusFailBtn = (RadioButton) progressStatusCheck
				.findViewById(R.id.add_unsmooth);
		file_lay = findViewById(R.id.file_lay);
		file_type_img = (ImageView) findViewById(R.id.file_type_img);
		file_delete = (ImageView) findViewById(R.id.file_delete);
		file_name_tx = (TextView) findViewById(R.id.file_name_tx);
		file_size_tx = (TextView) findViewById(R.id.file_size_tx);
	}

	/**
	 * type falls back to 100 when the extra is absent; targetname may end up null, and it is later
	 * stored as the sender name of uploaded files.
	 */
	@Override
	protected void getExras() {
		work_id = mIntent.getStringExtra("work_id");
		type = mIntent.getIntExtra("type", 100);
		targetname = mIntent.getStringExtra("targetname");

	}

	/**
	 * Besides wiring listeners, applies the mode's title, prompt, radio drawables and input hint,
	 * so it needs the views from findView and the type from getExras.
	 */
	@Override
	protected void setListener() {
		switch (type) {
			case 100:
				title.setText("添加进度");
				statustv.setText("选择进度状态");
				statusSuccessBtn
						.setButtonDrawable(R.drawable.task_schedule_ok);
				statusFailBtn
						.setButtonDrawable(R.drawable.task_schedule_cancel);
				messageInputEdt.setHint(R.string.hint_task_schedule);
				break;
			case 200:
				title.setText("验收");
				statusSuccessBtn.setButtonDrawable(R.drawable.task_check_ok);
				statusFailBtn.setButtonDrawable(R.drawable.task_check_cancel);
				statustv.setText("选择态度");
				messageInputEdt.setHint(R.string.hint_task_summary);
				break;
			case 300:
				title.setText("验收");
				statustv.setText("选择态度");
				statusSuccessBtn.setButtonDrawable(R.drawable.task_check_ok);
				statusFailBtn.setButtonDrawable(R.drawable.task_check_cancel);
				messageInputEdt.setHint(R.string.hint_task_summary);
				break;

		}
		helpImg.setVisibility(View.GONE);
		right.setEnabled(true);

		// The checked radio id becomes the status string sent as schedule_status; any other id
		// leaves status unchanged.
		progressStatusCheck
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.add_smooth:
								status = "1";
								break;
							case R.id.add_unsmooth:
								status = "2";
								break;
							default:
								break;
						}

					}
				});
		picbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				doWhenSelectPicBtnClick();

			}
		});

		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				doWhenDoneBtnClick();

			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		voicebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}

		});

		filebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file row's visibility doubles as the "file attached" flag: setFileInfoNew
				// shows it and the delete icon hides it.
				if (file_lay.getVisibility() == View.VISIBLE) {
					ToastUtils.showLongToast(mappContext, "只能添加一个文件!");
				} else {
					// open the file browser, files up to 20 MB
					FileIndexer.openFileSelector(mContext, FILE_ADD_RESULT, getCurrentUser().getId(),
							20 * 1024 * 1024, 1);

				}

			}
		});
		file_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing filePath is what makes the done button skip the file upload;
				// filenamestr and fileSizeBytes are left as they were.
				file_lay.setVisibility(View.GONE);
				filePath = "";
			}
		});

	}

	/**
	 * Brackets every server request with a progress dialog that callAfterDataBack dismisses.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		showProgressDialog("请稍后");

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		cancelProgressDialog();

	}

	/**
	 * Picks the upload chain. With no pictures it runs either the file upload or a direct submit
	 * with an empty file_url. With pictures it runs uploadPicToCloud, whose callbacks take over
	 * the file upload and the submit. The keyboard is hidden through the decor view's token, which
	 * is skipped when the window has no decor view yet.
	 */
	private void doWhenDoneBtnClick() {

		View v = getWindow().peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		if (mPics == null || mPics.isEmpty()) {
			if (!filePath.equals("")) {
				sendOssFile_reply_file(filePath);
			} else {
				pushToService("");
			}
		} else {
			uploadPicToCloud();
		}

	}

	/**
	 * Builds request 303 from the current screen state. mBigPics supplies images[0], images[1] and
	 * so on in the order keys arrived, so three uploaded pictures give images[0] to images[2].
	 * file_size and file_name come from the last setFileInfoNew call, so with no file ever picked
	 * they are "0" and null, while file_url is whatever key the caller passes.
	 */
	private void pushToService(String url) {
		String url_t = addSysWebService("system_service.php?action=add_task_schedule");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getCurrentUser().getToken());
		paramsMap.put("task_id", work_id);
		paramsMap.put("content", messageInputEdt.getText().toString());
		paramsMap.put("schedule_status", status);
		if (mBigPics != null) {
			for (int i = 0; i < mBigPics.size(); i++) {
				paramsMap.put("images[" + i + "]", mBigPics.get(i));
			}
		}
		paramsMap.put("file_size", fileSizeBytes + "");
		paramsMap.put("file_name", filenamestr);
		paramsMap.put("file_url", url);

		// The reply is wrapped as a BaseResult; the callbacks above recognise it by id 303.
		HttpRequest request = new HttpRequest(303, url_t, paramsMap) {

			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				BaseResult result = new BaseResult(jsonObject);
				return result;
			}

		};
		getDataFromServer(request);
	}

	/**
	 * Calls sendOssFile_reply_img for each path in mPics in turn; completion is detected in the
	 * success callbacks, not here.
	 */
	private void uploadPicToCloud() {
		if (mBigPics == null) {
			mBigPics = new ArrayList<>();
		} else {
			mBigPics.clear();
		}
		for (String filepath : mPics) {
			sendOssFile_reply_img(filepath);
		}

	}

	/**
	 * Every picture goes under the same "okr/" prefix; the key actually used is read back from the
	 * finished request, since that is what the server later receives.
	 */
	private void sendOssFile_reply_img(String filepath) {
		showProgressDialog(R.string.uploading);
		String objectkey = "okr/";

		sendFileToOss(objectkey, filepath,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest arg0,
										  PutObjectResult arg1) {
						TaskInfoSummaryActivity.this.log_w("send file ok");
						cancelProgressDialog();
						String ossObjectKey = arg0.getObjectKey();
						mBigPics.add(ossObjectKey);
						// all pictures uploaded: continue with the file or submit
						if (mBigPics.size() == mPics.size()) {
							if (!filePath.equals("")) {
								sendOssFile_reply_file1(filePath);
							} else {
								pushToService("");
							}
						}

					}

					@Override
					public void onFailure(PutObjectRequest arg0,
										  ClientException clientExcepion, ServiceException serviceException) {
						// A failed upload is not retried. Keys already collected stay in mBigPics
						// until the next upload attempt starts from an empty list.
						cancelProgressDialog();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils
										.showLongToast(mContext, "无网络连接，请检查网络设置");
							}
						});

						if (clientExcepion != null) {
							TaskInfoSummaryActivity.this.log_w("clientExcepion ="
									+ clientExcepion.getMessage());
						}
						if (serviceException != null) {
							TaskInfoSummaryActivity.this.log_w("serviceException ="
									+ serviceException.getMessage());
						}

					}
				});
	}

	/**
	 * Used when there are no pictures: uploads the attached file, submits with its object key,
	 * then records the upload on the device.
	 */
	private void sendOssFile_reply_file(String filepath) {
		showProgressDialog(R.string.uploading);
		String objectkey = "okr/";

		sendFileToOss(objectkey, filepath,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest arg0,
										  PutObjectResult arg1) {
						TaskInfoSummaryActivity.this.log_w("send file ok");
						cancelProgressDialog();
						String ossObjectKey = arg0.getObjectKey();
						pushToService(ossObjectKey);
						String path = OssManager.buildFileUrl(ossObjectKey);

						// Stores the local path under the object key as the preference name, which
						// lets the key be mapped back to the file on this device.
						Prefs.save(mContext, ossObjectKey, filepath);

						// remember the uploaded file
						String md5 = "";
						try {
							md5 = BinaryUtil.calculateBase64Md5(filepath);
						} catch (Exception e) {
						}
						// The record keeps the URL built from the key rather than the key itself,
						// plus the name and size captured by setFileInfoNew.
						OSSFileMap map = new OSSFileMap();
						map.setLocal_path(filepath);
						map.setFile_md5(md5);
						map.setOss_path(path);
						map.setType(0);
						map.setSender_name(targetname);
						map.setUpload_time(System.currentTimeMillis());
						map.setFile_size(fileSizeBytes);
						map.setFile_name(filenamestr);
						map.save();

					}

					@Override
					public void onFailure(PutObjectRequest arg0,
										  ClientException clientExcepion, ServiceException serviceException) {
						cancelProgressDialog();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils
										.showLongToast(mContext, "无网络连接，请检查网络设置");
							}
						});

						if (clientExcepion != null) {
							TaskInfoSummaryActivity.this.log_w("clientExcepion ="
									+ clientExcepion.getMessage());
						}
						if (serviceException != null) {
							TaskInfoSummaryActivity.this.log_w("serviceException ="
									+ serviceException.getMessage());
						}

					}
				});
	}

	/**
	 * Same upload as sendOssFile_reply_file, but reached from the picture callbacks once every
	 * picture is up. It opens no progress dialog of its own and writes no Prefs entry, though its
	 * failure path still cancels the dialog.
	 */
	private void sendOssFile_reply_file1(String filepath) {

		String objectkey = "okr/";

		sendFileToOss(objectkey, filepath,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest arg0,
										  PutObjectResult arg1) {
						TaskInfoSummaryActivity.this.log_w("send file ok");

						String ossObjectKey = arg0.getObjectKey();
						pushToService(ossObjectKey);
						String path = OssManager.buildFileUrl(ossObjectKey);

						// remember the uploaded file
						String md5 = "";
						try {
							md5 = BinaryUtil.calculateBase64Md5(filepath);
						} catch (Exception e) {
						}
						OSSFileMap map = new OSSFileMap();
						map.setLocal_path(filepath);
						map.setFile_md5(md5);
						map.setOss_path(path);
						map.setType(0);
						map.setSender_name(targetname);
						map.setUpload_time(System.currentTimeMillis());
						map.setFile_size(fileSizeBytes);
						map.setFile_name(filenamestr);
						map.save();
					}

					@Override
					public void onFailure(PutObjectRequest arg0,
										  ClientException clientExcepion, ServiceException serviceException) {
						cancelProgressDialog();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils
										.showLongToast(mContext, "无网络连接，请检查网络设置");
							}
						});

						if (clientExcepion != null) {
							TaskInfoSummaryActivity.this.log_w("clientExcepion ="
									+ clientExcepion.getMessage());
						}
						if (serviceException != null) {
							TaskInfoSummaryActivity.this.log_w("serviceException ="
									+ serviceException.getMessage());
						}

					}
				});
	}

	/**
	 * Enforces the four-picture cap before opening the picker; once mPics holds 4 paths, only a
	 * toast appears.
	 */
	private void doWhenSelectPicBtnClick() {
		View v = getWindow().peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		if (mPics != null && mPics.size() >= 4) {
			ToastUtils.showLongToast(mappContext, "只能添加4张图片!");
		} else {
			showPopupMenu();
		}
	}

	/**
	 * Opens PictureSelActivity and passes how many more pictures fit: 4 with none chosen, 4 - 1 =
	 * 3 with one, down to 1 with three.
	 */
	private void showPopupMenu() {

		Intent intent = new Intent(mappContext, PictureSelActivity.class);

		if (mPics == null) {
			intent.putExtra("maxselnum", 4);
		} else {
			intent.putExtra("maxselnum", 4 - mPics.size());
		}
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);

		TaskInfoSummaryActivity.this.overridePendingTransition(
				R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Receives the pictures and files chosen in the selector screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {

		// Any result other than RESULT_OK is ignored, the super call included. Codes 1 and 2 are
		// the album and camera codes from the fields; the picker and the file selector use their
		// own constants.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					album(intent);
					break;
				case 2:
					camera();
					break;
				case PIC_SEL_REQUEST_CODE:
					// A true sendOrigin keeps the original files; false makes editImage use scaled
					// copies.
					boolean sendOrigin = intent.getBooleanExtra("sendOrigin", false);

					dealImages(intent
									.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT),
							sendOrigin);

					break;
				case FILE_ADD_RESULT:
					if (intent != null) {
						ArrayList<DdFileInfo> selectedFiles = intent
								.getParcelableArrayListExtra("sendSelectedFiles");
						FileIndexer fileIndexer = FileIndexer
								.getInstance(mappContext);
						ArrayList<String> fileID_S = new ArrayList<String>();
						// Only the first selected file is used. The id list handed to addFiles
						// is always empty here.
						if ((selectedFiles != null)
								&& (selectedFiles.size() > 0)) {
							// only the first selected file is used
							for (DdFileInfo file : selectedFiles) {

								filePath = file.getFilePath();

								setFileInfoNew(filePath, file_lay,
										file_type_img, file_name_tx,
										file_size_tx);
								break;

							}
							fileIndexer.addFiles(fileID_S, getCurrentUser()
									.getId());
						}
					}
					break;

			}
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	/**
	 * Same display as setFileInfoNew, except that name and size stay only in the views, not in
	 * filenamestr or fileSizeBytes, and the type icon is always a drawable.
	 */
	private void setFileInfo(String filepath, View lay, ImageView img_type,
							 TextView textname, TextView textsize) {
		Uri uri = Uri.parse("file://" + filepath);
		FileMessage ff = FileMessage.obtain(uri);
		String fineName = ff.getName();
		textname.setText(fineName);
		long l = ff.getSize();
		FileTypeUtils filetypeutils = new FileTypeUtils();

		textsize.setText(FileTypeUtils.formatFileSize(l));
		int imgId = FileUtils.fileTypeImageId_round(fineName);
		if (imgId == R.drawable.rc_file_icon_picture) {
			img_type.setImageResource(R.drawable.file_round_pic);
		} else {
			img_type.setImageResource(imgId);
		}

		lay.setVisibility(View.VISIBLE);

	}

	private void setFileInfoNew(String filepath, View lay,
								final ImageView img_type, final TextView textname,
								TextView textsize) {
		Uri uri = Uri.parse("file://" + filepath);
		FileMessage ff = FileMessage.obtain(uri);
		filenamestr = ff.getName();
		textname.setText(filenamestr);
		fileSizeBytes = ff.getSize();
		FileTypeUtils filetypeutils = new FileTypeUtils();

		textsize.setText(FileTypeUtils.formatFileSize(fileSizeBytes));
		int imgId = FileUtils.fileTypeImageId_round(filenamestr);
		if (imgId == R.drawable.rc_file_icon_picture) {
			// pictures show a rounded thumbnail
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
					.showImageOnLoading(R.drawable.file_round_pic)
					.showImageForEmptyUri(R.drawable.file_round_pic)
					.showImageOnFail(R.drawable.file_round_pic)
					.cacheInMemory(false)
					.cacheOnDisk(true).build();

			if (ff.getLocalPath() != null) {
				String uriStr = ff.getLocalPath().toString();

				ImageLoader.getInstance().displayImage(uriStr,
						new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(img_type), options, new ImageSize(50,
								50), null, null);

			} else {
				// Without a local path, the thumbnail is fetched from the file's remote URL with
				// an OSS processing style appended as a query parameter.
				String url = ff.getFileUrl()
						+ "?x-oss-process=style/workgroup_file";

				ImageLoader.getInstance().displayImage(url, img_type, options);

			}

		} else {
			img_type.setImageResource(imgId);
		}

		lay.setVisibility(View.VISIBLE);

	}

	/**
	 * Compresses the image at imagePathByCamera and adds the compressed copy's path, not the
	 * original, to mPics.
	 */
	private void camera() {

		tempPath = BaseUtil.compressImg(mappContext, imagePathByCamera);

		addPic(tempPath);
	}

	/**
	 * Each path in the "selimgs" extra is compressed and added in order, so three paths grow mPics
	 * by three entries and fire three insert notifications.
	 */
	private void album(Intent intent) {
		if (intent == null)
			return;

		ArrayList<String> fileIDS = intent.getStringArrayListExtra("selimgs");
		if (fileIDS != null && fileIDS.size() > 0) {
			for (String filepath : fileIDS) {
				tempPath = BaseUtil.compressImg(mappContext, filepath);

				addPic(tempPath);

			}
		}

	}

	/**
	 * File-scheme URIs give their path directly; any other scheme is looked up in the media
	 * store's DATA column, using the first row of the query.
	 */
	private void dealImages(List<Uri> uris, boolean sendOrigin) {
		if (uris == null || uris.size() == 0) {
			return;
		}

		for (Uri uri : uris) {
			if (uri.getScheme().startsWith("file")) {
				editImage(uri.getPath(), sendOrigin);
			} else {
				// resolve the file path of a content uri
				String[] column = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, column, null,
						null, null);
				int idx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				editImage(cursor.getString(idx), sendOrigin);
			}
		}
	}

	/**
	 * tempPath is a shared scratch value overwritten for each picture; only the value passed on to
	 * addPic matters.
	 */
	private void editImage(String filepath, boolean sendOrigin) {
		if (sendOrigin) {
			tempPath = filepath;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, filepath);
		}

		addPic(tempPath);

	}

	/**
	 * Appends the path and reports the new last index, e.g. adding to a list of 2 gives position
	 * 2, which fill_list animates and scrolls to.
	 */
	private void addPic(String filepath) {
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(filepath);
		fill_list(true, mPics.size() - 1);
	}

	/**
	 * The first call creates the adapter and a four-column grid, one row for the maximum of four
	 * pictures, and sends no notification; later calls only notify an insert or removal at
	 * position. The grid is hidden while mPics is empty.
	 */
	private void fill_list(boolean isAdd, int position) {

		if ((mPics != null) && (mPics.size() != 0)) {
			mRecyclerView.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.GONE);
		}

		if (mAdapter == null) {
			mAdapter = new PictureAdapter(this, mPics);
			mAdapter.setOnItemDelLitener(dellistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);

			GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
			mRecyclerView.setLayoutManager(layoutManager);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (isAdd) {
				mAdapter.notifyItemInserted(position);
				mRecyclerView.smoothScrollToPosition(position);
			} else {
				mAdapter.notifyItemRemoved(position);
			}

		}
	}

	/**
	 * Finds the clicked picture by the path stored in the view's tag; with duplicate paths the
	 * first match is removed. pos counts the entries before the match, so it equals the removed
	 * index passed to notifyItemRemoved.
	 */
	private View.OnClickListener dellistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String path = (String) v.getTag();
			boolean exist = false;
			int pos = 0;
			for (String fpath : mPics) {
				if (fpath.equals(path)) {
					exist = true;
					break;
				}
				pos++;
			}
			if (exist) {
				mPics.remove(pos);
				fill_list(false, pos);

			}

		}
	};

	private View.OnClickListener showpiclistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if ((mPics == null) || (mPics.size() == 0)) {
				return;
			}
			String path = (String) v.getTag();
			boolean exist = false;
			int pos = 0;
			for (String fpath : mPics) {
				if (fpath.equals(path)) {
					exist = true;
					break;
				}
				pos++;
			}
			if (exist) {
				int i = -1;
				ArrayList<String> upload_pic_paths = new ArrayList<String>();
				ArrayList imgInfos = new ArrayList<>();
				ArrayList<ImageView> imgviews = mAdapter.getAllPics();
				for (String fpath : mPics) {
					i++;
					upload_pic_paths.add("file://" + fpath);

					imgInfos.add(getImageInfos(imgviews.get(i), "file://"
							+ fpath, ""));
				}
				startToShowPicAnimationActivity(pos, imgInfos);
			}

		}
	};

	/**
	 * Shows a dialog that ignores touches outside it, then after 2500 ms runnable2 closes it and
	 * ends the activity.
	 */
	private void success_dialog(String message) {
		dlg = new AlertDialog.Builder(this,
				R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);

		TextView msg = (TextView) window.findViewById(R.id.title);
		msg.setText(message);

		Handler h = new Handler();
		h.postDelayed(runnable2, 2500);
	}

	/**
	 * Returns RESULT_OK with mIntent, the same object getExras read from, so the caller gets its
	 * own extras back.
	 */
	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {

			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			TaskInfoSummaryActivity.this.setResult(RESULT_OK,
					mIntent);
			TaskInfoSummaryActivity.this.finish();

		}

	};
	/**
	 * Appends each recognised fragment to whichever EditText has focus and moves the cursor to its
	 * end; when focus is elsewhere it falls back to the text field, but only if that is non-null.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		EditText text = null;

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {

			String str = JsonParser.parseIatResult(results.getResultString());

			/** 输入内容到当前获得焦点的输入框 */
			View focusedView = TaskInfoSummaryActivity.this.getCurrentFocus();
			if (focusedView instanceof EditText) {
				EditText editText = (EditText) focusedView;
				editText.append(str);
				editText.setSelection(editText.length());
			} else if (null != text) {
				text.requestFocus();
				text.append(str);
				text.setSelection(text.length());
			}

		}

		@Override
		public void onError(SpeechError error) {
			iatDialog.dismiss();
			// Codes 20006 and 20001 get the toasts about recording permission and missing network;
			// any other error shows the recogniser's own description.
			if (error.getErrorCode() == 20006) {
				ToastUtils.showToast(mappContext,
						"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			} else if (error.getErrorCode() == 20001) {
				ToastUtils.showToast(mappContext, "无网络连接，请检查网络设置");
			} else {
				ToastUtils.showToast(mappContext,
						error.getPlainDescription(true));
			}
		}
	};

	/**
	 * Sends a local broadcast with action org.lanvavo.college.work.change, carrying the task id
	 * and the server's current time as deal_time. A finished report gives finish=true and
	 * task_status "9", otherwise false and "1", matching what callBackForServerSucess stores. Only
	 * receivers registered with LocalBroadcastManager get it.
	 */
	private void send_change_brodcast(String utcPath, boolean isfinished) {

		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.work.change");
		intent.putExtra("changedwork_id", work_id);
		intent.putExtra("deal_time", utcPath);
		if (isfinished) {
			intent.putExtra("finish", true);
			intent.putExtra("task_status", "9");
		} else {
			intent.putExtra("finish", false);
			intent.putExtra("task_status", "1");
		}
		LocalBroadcastManager.getInstance(TaskInfoSummaryActivity.this)
				.sendBroadcast(intent);

	}

}
