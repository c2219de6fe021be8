/*
 * Collects a nickname and an optional square avatar, saves them to the server, then moves on.
 * Tapping the avatar opens a one-image picker; the chosen image goes through the system crop
 * screen into a JPEG whose path is held in tempPath, and the crop result shows it and sets
 * imgFlag. The next button either uploads that file to OSS first, storing the returned object key
 * in avatar_large, or saves straight away. Request 96 then updates the cached user and routes by
 * formset and breg. Camera and album entry points feed the same crop step, and paths and flags
 * survive recreation through the saved instance state.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Avatarpath;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

/**
 * 完善 个人资料
 */
public class PersonalInfoActivity extends BaseActivity {

	private TextView back;
	private TextView title;
	private ImageView headimg;  
	private EditText name;
	private Button next;
	
	/**
	 * Checked by the back key: while it is showing, back only dismisses it.
	 */
	private DDPopupMenu mPopupMenu;
	/**
	 * Matched by case 1 in onActivityResult, which hands the result to album().
	 */
	private int albumRequestCode = 1;   //相册请求标识 1
	/**
	 * Matched by case 2 in onActivityResult, which crops the file at imagePathByCamera.
	 */
	private int cameraRequestCode = 2;  //相机请求标识 2
    /**
     * Where the camera app writes its shot; saved in instance state so the crop step can still
     * find it if the activity is recreated meanwhile.
     */
    private String imagePathByCamera;
    /**
     * Path of the cropped JPEG, assigned by getTempFile as the crop screen is launched; only
     * uploaded when imgFlag is also set.
     */
    private String tempPath;
    private String nickName;
    private String oldavatorPath;
    /**
     * Set by addHeadPic whenever an image is shown, including the old avatar in edit mode, so on
     * its own it does not mean a new file exists.
     */
    private boolean imgFlag = false;
    
    private String avatar;
    /**
     * OSS object key of the uploaded avatar; stays null unless sendOssFile succeeded.
     */
    private String avatar_large;
    
    /**
     * True when editing an existing profile: fields are prefilled, is_reg is sent as 0, and
     * success returns RESULT_OK instead of opening the first page.
     */
    private boolean formset=false;
    private boolean breg;
    
    /**
     * Used both for the picker result and for the camera permission request; onActivityResult and
     * onRequestPermissionsResult tell them apart by callback.
     */
    private final int PIC_SEL_REQUEST_CODE=100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set before super.onCreate; the restore below writes to name and next, so
	    // those fields must already be assigned at that point.
	    setContentView(R.layout.activity_personalinfo);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState
					.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			oldavatorPath = savedInstanceState.getString("oldavatorPath");
			nickName = savedInstanceState.getString("nickName");
			imgFlag = savedInstanceState.getBoolean("imgFlag", false);
			formset = savedInstanceState.getBoolean("formset",false);
			if(!isNull(nickName)){
				name.setText(nickName);
			}
			// Restoring the shared cookie lets later requests reuse the same server session after
			// recreation.
			String sessionID = savedInstanceState.getString("sessionID");
			if (!isNull(sessionID)) {
				HttpUtil.sessionCookie = sessionID;
			}
		}
		// In edit mode the button reads "done" rather than "next".
		if(formset){
			next.setText("完成");
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath))
			outState.putString("tempPath", tempPath);
		if (!isNull(oldavatorPath))
			outState.putString("oldavatorPath", oldavatorPath);
		
		// The field is read here because nickName otherwise holds only the prefill or the last
		// submitted value.
		nickName=name.getText().toString();
		
		if (!isNull(nickName))
			outState.putString("nickName", nickName);
		outState.putBoolean("imgFlag", imgFlag);
		outState.putString("sessionID", HttpUtil.sessionCookie);
		outState.putBoolean("formset", formset);
		super.onSaveInstanceState(outState);
	}

 	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 96:
			// Only the first returned object is read; an empty list throws here.
			List<Avatarpath> yaoyiyaolist = ((MResult<Avatarpath>) result).getObjects();
			Avatarpath ypath = yaoyiyaolist.get(0);
			avatar = ypath.getAvatar();
			String strname = name.getText().toString(); 
			User zuser=getCurrentUser();
			zuser.setNickname(strname);
			// The user's avatar changes only when both values are present. For example, a
			// nickname-only save leaves avatar_large null, so only the nickname is updated.
			if(!isNull(avatar)&&!isNull(avatar_large)){
				zuser.setAvatar(avatar);
				zuser.setAvatarbig(avatar_large);
			}
			getApplicationContext().setUser(zuser);
			// Edit mode returns to the caller with changed=true. From registration (breg) this
			// screen closes and opens the first page; otherwise every activity on the stack is
			// cleared first.
			if(formset){
				mIntent.putExtra("changed", true);
				this.setResult(RESULT_OK, mIntent);
				finish();
			}else{
				if(breg){
					finish();
					Intent mix= new Intent(mContext,FirstPageActivity.class);
					mix.putExtra("fromRegister", true);
					startActivity(mix);
				}else{
					ActivityStack.finishAll();
			        Intent mIntent = new Intent(mappContext,FirstPageActivity.class);
			        mIntent.putExtra("fromreg", true);
			        startActivity(mIntent);
			        overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
				}
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		// Both the upload id 9 and the save id 96 show the server's message.
		case 9:
			 ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 96:
			 ToastUtils.showLongToast(mappContext, result.getMsg());
			break;

		}
	}
 
	private void saveuserinfo(){
		String url = this.addSysWebService("webservice.php?m=Webservice&c=User&a=save_user");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("nickname", name.getText().toString());
		// Sent only after a successful OSS upload, so a save without a new picture leaves the
		// avatar out.
		if(!isNull(avatar_large)){
			params.put("avatar_large", avatar_large);
		}
		if(formset){
			params.put("is_reg", "0");
		}else{
			params.put("is_reg", "1");
		}
		params.put("v", this.getVersionString());
		// Id 96 ties this request to the progress dialog and to the success and failure handlers;
		// the reply parses into a list of Avatarpath.
		HttpRequest request = new HttpRequest(
				96, url, params) {
			@Override
			public BaseResult parse(JSONObject json) throws RequestException {
				return new MResult<Avatarpath>(json) {
					@Override
					public Avatarpath parse(JSONObject jo)
							throws RequestException {
						return new Avatarpath(jo);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	 
	@Override
	protected boolean onKeyBack() {
		// A visible popup takes priority; otherwise the screen closes and, after registration, the
		// first page opens.
		if (mPopupMenu != null && mPopupMenu.isShowing())
			mPopupMenu.dimiss();
		else {
			finish();
			if(breg){
				Intent mix= new Intent(mContext,FirstPageActivity.class);
				mix.putExtra("fromRegister", true);
				startActivity(mix);
			}
		}
			
		
		// Always reports the key as consumed.
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		
		 
		back =(TextView) this.findViewById(R.id.lefttxt);
		title =(TextView) this.findViewById(R.id.text_title);
		headimg = (ImageView) this.findViewById(R.id.headimg); 
		name =(EditText) this.findViewById(R.id.nickname);
		next = (Button)    this.findViewById(R.id.nextstep);
	}

	@Override
	protected void getExras() {
		// Both flags come from the launching intent; edit mode also copies the current nickname
		// and avatar for prefilling in setListener.
		formset =  mIntent.getBooleanExtra("formset", false);
		breg = mIntent.getBooleanExtra("breg", false);
		if(formset){
			nickName=getCurrentUser().getNickname();
			oldavatorPath=getCurrentUser().getAvatar();
		}
	 
		
	}
	 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped entirely and do not reach super either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 相册回调
				album(data);
				break;
			case 2:// 相机回调
				camera(); 
				break;
			case 100://图片选择
				// The picker returns a list of Uris; dealImages uses only the first.
				ArrayList<Uri> uris =  data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
			    dealImages(uris);
				break;
			case 3://裁剪完成回调
				// The crop output is a local file, so its path is wrapped with the file scheme
				// before it goes to the image loader.
				addHeadPic(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(tempPath));
				break;
			 
			 

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 设置监听
	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});

		// Prefills the old nickname with the cursor at its end.
		if (!isNull(nickName)) {//修改时，显示原来的昵称
			name.setText(nickName);
			name.setSelection(nickName.length());
		}
		// Showing the old avatar also sets imgFlag through addHeadPic.
		if (!isNull(oldavatorPath)) {
			addHeadPic(oldavatorPath);
		}

		headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before the picker covers the screen.
				mInputMethodManager.hideSoftInputFromWindow(name.getWindowToken(), 0);
				showPopupMenu();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so "  " counts as empty and only shows a toast.
				nickName = name.getText().toString().trim();
				if (isNull(nickName)) {
					 ToastUtils.showLongToastRes(mappContext, R.string.nonickname);
				} else {
					// An upload needs a cropped file too. For example, in edit mode with only the
					// old avatar shown, imgFlag is true but tempPath is null, so the save goes
					// straight to the server.
					if (imgFlag && !isNull(tempPath)) {
						sendOssFile();
					} else {
						saveuserinfo(); 
						MobclickAgent.onEvent(mContext, "reg_fast_step2");
					}

				}
			}
		});

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Id 96 shows a "please wait" dialog and id 9 an uploading dialog; callAfterDataBack
		// closes them.
		switch (request.getId()) {
			case 96:
				showProgressDialog("请稍后");
				break;
			case 9:
				showProgressDialog(R.string.uploading);
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 4:
		case 9:
			cancelProgressDialog();
			break;
		case 96:
			cancelProgressDialog();
			break;
		}
	}

	private void gotocamera() {

		String uuid = AppInfoUtil.getFileName();
		uuid = uuid + ".jpg";
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String savePath = FileUtil.getSavePath(mContext);
		// The path is stored for camera(), which crops this file when result 2 arrives.
		imagePathByCamera = savePath + uuid;
		File files  = new File(savePath); 
		// The camera app can only write into a directory that already exists.
		if(!files.exists()) files.mkdir(); 
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(files,
						uuid)));
		mContext.startActivityForResult(
				intent, cameraRequestCode);
		overridePendingTransition(
				R.anim.bottom_in,
				R.anim.none);
		
		
		
	}
	
	/**
	 * Opens a chooser over the image gallery; the picked Uri returns as request 1 to album().
	 */
	private void gotoalbum(){
		Intent intent = new Intent();
        intent.setType("image/*"); // 选择图片
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent wrapperIntent = Intent.createChooser(intent, getResources().getString(R.string.select_pic));
        mContext.startActivityForResult(wrapperIntent, albumRequestCode);//requestCode=1 相册
        overridePendingTransition(
				R.anim.bottom_in,
				R.anim.none);
        
	}

	private void showPopupMenu() {
		 Intent mIntent = new Intent(mappContext, PictureSelActivity.class);
		 // A limit of one matches dealImages, which reads only the first Uri.
		 mIntent.putExtra("maxselnum", 1);
		 startActivityForResult(mIntent, PIC_SEL_REQUEST_CODE);
		 overridePendingTransition(R.anim.bottom_in,
					R.anim.none);
		        
 	}

	private View.OnClickListener cameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
            // Without camera permission, it is requested under code 100 and gotocamera runs from
            // onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.CAMERA},
                        PIC_SEL_REQUEST_CODE);

            } else {
                // Android version is lesser than 6.0 or the permission is already granted.
                gotocamera();
            }
			
		}
	};
	
	private View.OnClickListener albumListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		
	    if(requestCode == PIC_SEL_REQUEST_CODE) {
	    	
	    	
	        // An empty result array counts as denied.
	        if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            // 允许权限，有调用拍照的方法
	        	gotocamera();
	        } else {
	            // 拒绝权限
	        	ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
	        }
	    } else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
    
	private void camera() {
		// Zero size selects the default 640x640 crop output.
		editImage(imagePathByCamera, 3, 0, 0); 
	}
	
	/***
	 * 图片编辑
	 * 
	 * @param path
	 */
	private void editImage(String path,int actType, int width, int height) {
		startPhotoZoom(Uri.fromFile(new File(path)), actType, width, height);
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int actType, int width, int height) {
		// The cropped image is written to a fresh temp file. With return-data false it comes back
		// as that file, not as a bitmap extra, and result code actType (3 here) brings control
		// back to onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Output is square and never larger than 640. A 480x800 image gives min 480, so 480x480; a
		// 1080x1920 image gives 640x640; an unknown size of 0 also gives 640x640.
		if (width == 0 || height == 0) {
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			int min = Math.min(width, height);
			if (min < 640) {
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", min);
				intent.putExtra("outputY", min);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, actType);
	}
	
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}
	
	/**
	 * As a side effect this sets tempPath, which case 3 of onActivityResult and sendOssFile read
	 * later; each call takes a new name from getFileName.
	 */
	private File getTempFile() {
		String savePath = FileUtil.getSavePath(mContext);
		File files = new File(savePath);
		if (!files.exists())
			files.mkdirs();

		tempPath = savePath + AppInfoUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		try {
			// If creating the file fails, the error is ignored and the crop app is still pointed
			// at the path.
			file.createNewFile();
		} catch (IOException e) {
		}

		return file;
	}
    
	private void album(Intent data) {
		if (data != null) {
			String[] proj = null;
			Uri uri = data.getData();
			// File Uris already carry a path; content Uris have to be resolved through the media
			// store.
			if (uri.getScheme().startsWith("file")) {
				String pathUri = uri.getPath();
				editImage(pathUri, 3, 0, 0); //3,裁剪返回
			} else {
				// From Jelly Bean on, width and height are queried as well so small images are not
				// cropped up to 640.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					proj = new String[] { MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.WIDTH,
							MediaStore.Images.ImageColumns.HEIGHT };
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					// If the three-column query returns no cursor, it is retried with only the
					// data column and the default size.
					if (cursor != null) {
						int colindex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						int wColumn = cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
						int hColumn = cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
						// Only the first row is read; a Uri matches a single image.
						cursor.moveToFirst();
						String pathUri = cursor.getString(colindex);
						int width = cursor.getInt(wColumn);
						int height = cursor.getInt(hColumn);
						editImage(pathUri, 3, width, height); //3,裁剪返回
					} else {
						proj = new String[] { MediaStore.Images.ImageColumns.DATA };
						cursor = getContentResolver().query(uri, proj, null,
								null, null);
						int colindex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String pathUri = cursor.getString(colindex);
						editImage(pathUri, 3, 0, 0);//3,裁剪返回
					}
				} else {
					proj = new String[] { MediaStore.Images.ImageColumns.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					int colindex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String pathUri = cursor.getString(colindex);
					editImage(pathUri, 3, 0, 0);//3,裁剪返回
				}
			}
		}
	}
    
    private void dealImages(List<Uri> photos){
       // Nothing happens when the picker returns no images.
       if (photos == null||photos.size() == 0) {
    	   return;
       }
       Uri uri = photos.get(0);
       if (uri.getScheme().startsWith("file")) {
			String pathUri = uri.getPath();
			editImage(pathUri, 3, 0, 0); //3,裁剪返回
		} else {
			String[] proj = null;
			proj = new String[] { MediaStore.Images.ImageColumns.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null,
					null, null);
			int colindex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String pathUri = cursor.getString(colindex);
			editImage(pathUri, 3, 0, 0);//3,裁剪返回
    	   
       }
    }
    
    private void addHeadPic(String path) {
		// A null path is ignored and imgFlag keeps its value.
		if (path != null) {
				loadImageround_all(path, R.drawable.no_avatar2, headimg);
				imgFlag = true;
		}
	}
    
    private void sendOssFile(){
    	showProgressDialog(R.string.uploading);
 		// Uploads the cropped file under the avatar/ prefix; the callbacks switch to the UI thread
 		// before touching views or starting the save.
 		sendFileToOss("avatar/", tempPath ,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
				{

					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						log_w("send file ok");
						 final String objectKey = request.getObjectKey();
						 runOnUiThread(new Runnable() {
							public void run() {
								cancelProgressDialog();
								// avatar_large is set before saveuserinfo runs, so the request
								// includes the new key.
								avatar_large=objectKey;
								saveuserinfo();
							}
						 });
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientException, ServiceException serviceException) {
						 cancelProgressDialog();
						 runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Every failure, whether on the client or the service side,
									// shows the same network message; the details only go to the
									// log.
									ToastUtils.showLongToast(mContext,"无网络连接，请检查网络设置");
								}
							});
                        if (clientException != null) {
                        	log_w("clientExcepion ="+clientException.getMessage());
                        }
                       if (serviceException != null) {
                    	   log_w("serviceException ="+serviceException.getMessage());
                      }
						
						
					}
				});
    }

}
