/*
 * Shows a team group's profile and, depending on flags, lets the user edit its name, location and
 * avatar; when type is 1 the same screen serves a department through a different save endpoint.
 * getExras reads the Group and flags from the intent, and setListener decides which rows are
 * clickable or read-only. Edits come back through onActivityResult: name on request 10, location
 * on 11, and a picked or shot photo that is cropped on request 3. Saving goes from nextbtn to an
 * optional OSS upload and then saveteaminfo. The server reply updates the local group table,
 * broadcasts the change, refreshes the RongIM group cache and returns the new values to the
 * caller.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.entity.ImageInfos;
import com.google.zxing.WriterException;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Avatarpath;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

public class EditTeamNameActivity extends BaseActivity implements View.OnClickListener
{
	private GroupListDBClient mGroupClient;
	private ImageButton back;
	private TextView title;
	private ImageView headimg;
	private TextView nickname;
	private Button next;
	/**
	 * Request codes for the gallery and camera; onActivityResult matches them by the literals 1
	 * and 2, so the two must stay in step.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;
	private View headlay;
	private DDPopupMenu mPopupMenu;
	private String nickName;
	/**
	 * Target file the camera writes into; saved across recreation because the camera activity may
	 * outlive this one.
	 */
	private String imagePathByCamera;
	/**
	 * Output file of the crop step; each getTempFile call replaces it, and addHeadPic reads it
	 * when the crop returns.
	 */
	private String tempPath;
	private String oldavatorPath;
	/**
	 * True once a cropped avatar has been loaded, so that saving uploads the file before posting
	 * the team info.
	 */
	private boolean imgFlag = false;
	private Group teamgroup;
	private String teamnamestr;
	private View namelay;
	private View locationlay;
	private TextView locationtxt;
	private CharacterParser characterParser;
	private String avatar;
	private SimpleUser leaderInfo;
	private ImageView myQrCardView;
	/**
	 * OSS object key of the uploaded avatar; it stays null unless an upload succeeded, and
	 * saveteaminfo then sends an empty string.
	 */
	private String avatar_large;
	/**
	 * Location fields start from the group in getExras, are replaced by the map picker result, and
	 * are always sent on save.
	 */
	private String save_lat;
	private String save_lng;
	private String save_address;
	private ImageView editNameArrow;
	private ImageView editLocationArrow;
	private TextView dingnumberTx;
	/**
	 * Set by any successful sub-activity result; makes back and the title button save instead of
	 * just closing.
	 */
	private boolean isTeamInfoChange = false;
	/**
	 * 企业群
	 */
	public int type;
	private View erweimalay;
	private View qrcodelay;
	private String teamimg_big_path;
	private boolean isTeamInfoEditable=true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_editteaminfo);
		super.onCreate(savedInstanceState);
		mGroupClient=GroupListDBClient.get(this);
		characterParser = CharacterParser.getInstance();
		// On recreation, restores the camera and crop paths, the typed name and the upload flag so
		// an in-flight photo flow can finish.
		if (savedInstanceState != null)
		{
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			oldavatorPath = savedInstanceState.getString("oldavatorPath");
			nickName = savedInstanceState.getString("nickName");
			imgFlag = savedInstanceState.getBoolean("imgFlag", false);
			if (!isNull(nickName))
			{
				nickname.setText(nickName);
			}
			String sessionID = savedInstanceState.getString("sessionID");
			if (!isNull(sessionID))
			{
				// Restores the HTTP session cookie only when one was saved, so later requests keep
				// the same session.
				HttpUtil.sessionCookie = sessionID;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (!isNull(imagePathByCamera))
		{
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath))
		{
			outState.putString("tempPath", tempPath);
		}
		if (!isNull(oldavatorPath))
		{
			outState.putString("oldavatorPath", oldavatorPath);
		}
		// Reads the name from the view at save time, so a name returned from the editor survives
		// recreation.
		nickName = nickname.getText().toString();
		if (!isNull(nickName))
		{
			outState.putString("nickName", nickName);
		}
		outState.putBoolean("imgFlag", imgFlag);
		outState.putString("sessionID", HttpUtil.sessionCookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rejects a blank trimmed name; with a new avatar it uploads first (upload success then calls
	 * saveteaminfo), otherwise it saves directly.
	 */
	private void nextbtn()
	{
		nickName = nickname.getText().toString().trim();
		if (isNull(nickName))
		{
			ToastUtils.showLongToastRes(mappContext, R.string.nonickname);
		} else
		{
			if (imgFlag)
			{
				sendOssFile();
			} else
			{
				saveteaminfo();
			}
		}
	}

	private void saveteaminfo()
	{
		String teamname = nickname.getText().toString();
		if (isNull(teamname))
		{
			ToastUtils.showLongToastRes(mappContext, R.string.pls_input_teamname);
		} else
		{
			teamnamestr = teamname;
			// Picks endpoint and request id by type: a department (type 1) posts to
			// save_department as request 337 with a version arg and no avatar field; any other
			// type posts to save_workgroup as request 125 with group_avatar_large.
			String url = addSysWebService("system_service.php?action=save_workgroup");
			int rid = 125;
			if (type == 1)
			{
				url = addSysWebService("webservice.php?m=Webservice&c=Company&a=save_department");
				rid = 337;
			}
			Map<String, String> args = new HashMap<String, String>();
			args.put("token", this.getCurrentUser().getToken());
			args.put("workgroup_id", teamgroup.getGroup_id());
			args.put("group_name", teamname);
			if (type == 1)
			{
				args.put("v", getVersionString());
			}
			if (type != 1)
			{
				if (isNull(avatar_large))
				{
					args.put("group_avatar_large", "");
				} else
				{
					args.put("group_avatar_large", avatar_large);
				}
			}
			args.put("lat", save_lat);
			args.put("lng", save_lng);
			args.put("location", save_address);
			// The response is parsed as an MResult of Avatarpath objects; callBackForServerSucess
			// reads the first one for request 125.
			getDataFromServer(new HttpRequest(rid, url, args)
			{
				@Override
				public Object parse(JSONObject data) throws RequestException
				{
					return new MResult<Avatarpath>(data)
					{
						@Override
						public Avatarpath parse(JSONObject data) throws RequestException
						{
							return new Avatarpath(data);
						}
					};
				}
			});
		}
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected boolean onKeyBack()
	{
		// The first back press only closes an open popup; otherwise it saves or exits, and
		// returning true consumes the key.
		if (mPopupMenu != null && mPopupMenu.isShowing())
		{
			mPopupMenu.dimiss();
		} else
		{
			exitAndSaveInfo();
		}
		return true;
	}

	@Override
	protected void findView()
	{
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		headimg = (ImageView) findViewById(R.id.headimg);
		nickname = (TextView) findViewById(R.id.nickname);
		next = (Button) findViewById(R.id.nextstep);
		headlay = findViewById(R.id.headlay);
		namelay = findViewById(R.id.namelay);
		locationlay = findViewById(R.id.locationlay);
		qrcodelay = findViewById(R.id.qrcode_lay);
		locationtxt = (TextView) findViewById(R.id.locationtxt);
		editNameArrow = (ImageView) findViewById(R.id.temp2);
		editLocationArrow = (ImageView) findViewById(R.id.temp3);
		myQrCardView = (ImageView) findViewById(R.id.my_qr_image);
		erweimalay = findViewById(R.id.erweimalay);
		dingnumberTx = (TextView) findViewById(R.id.dingnumber);
	}

	@Override
	protected void getExras()
	{
		isTeamInfoEditable = mIntent.getBooleanExtra("iseditenable", true);
		// The group extra is required: its nickname and location are read straight away without a
		// null check.
		teamgroup = (Group) mIntent.getParcelableExtra("groupinfo");
		teamnamestr = teamgroup.getNickname();
		save_lat = teamgroup.getlat();
		save_lng = teamgroup.getlng();
		save_address = teamgroup.getlocation();
		type = mIntent.getIntExtra("type", 0);
	}

	@Override
	protected void setListener()
	{
		if (type == 1)
		{
			title.setText("部门资料");
		} else
		{
			title.setText(R.string.editteaminfo);
		}
		back.setOnClickListener(this);
		headlay.setOnClickListener(this);
		qrcodelay.setOnClickListener(this);
		myQrCardView.setOnClickListener(this);
		// Editable mode: name and location rows open editors, the confirm button is hidden for
		// departments, and the QR row replaces the inline QR block.
		if (isTeamInfoEditable)
		{
			namelay.setOnClickListener(this);
			locationlay.setOnClickListener(this);
			next.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
			editLocationArrow.setVisibility(View.VISIBLE);
			editNameArrow.setVisibility(View.VISIBLE);
			qrcodelay.setVisibility(View.VISIBLE);
			erweimalay.setVisibility(View.GONE);

		} else
		{
			// Read-only department: the location row stays clickable, and onClick routes it to the
			// view-only map.
			if (type == 1)
			{
				qrcodelay.setVisibility(View.VISIBLE);

				locationlay.setOnClickListener(this);
				editLocationArrow.setVisibility(View.VISIBLE);
			} else
			{
				qrcodelay.setVisibility(View.GONE);
				erweimalay.setVisibility(View.VISIBLE);
				editLocationArrow.setVisibility(View.GONE);
				// Read-only group: with the arrow gone, the location text is pinned to the
				// parent's right edge.
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) locationtxt
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				locationtxt.setLayoutParams(params);
			}
			// Both read-only cases hide confirm and the name arrow and draw the inline QR code.
			next.setVisibility(View.INVISIBLE);
			editNameArrow.setVisibility(View.GONE);
			setGroupQrCardView();
		}
		boolean nameEnable=isTeamInfoEditable;
		// For departments the name is editable only when the screen is editable and the current
		// user's record for the company has admin_flag above 0.
		if (type == 1)
		{	if(isTeamInfoEditable){
			leaderInfo = AllUserDBClient.get(this, this.getCurrentUser().getId()).getGroupUser(
					this.getCurrentUser().getId(), teamgroup.getCompany_id());
			if (leaderInfo.getadmin_flag() > 0)
			{
				nameEnable=true;
			}
			else{
				nameEnable=false;
			}
		}
			editNameArrow.setVisibility(nameEnable?View.VISIBLE:View.GONE);
			// A disabled view delivers no clicks, so a department member without admin rights
			// can't open the name editor even though its listener was set above.
			namelay.setEnabled(nameEnable);
		}
		headimg.setOnClickListener(this);
		if (!isNull(teamnamestr))
		{
			nickname.setText(teamnamestr);
		}
		next.setText(R.string.ensure);
		next.setOnClickListener(this);
		setsmallavatar(teamgroup.getgroup_avatar(), headimg);
		if(teamgroup !=null){
			teamimg_big_path = teamgroup.getgroup_avatar_large();
		}
		locationtxt.setText(teamgroup.getlocation());
		if(teamgroup!=null){
			dingnumberTx.setText(teamgroup.getGroup_usercode());
		}
	}

	private void setsmallavatar(String avatar, ImageView headim1)
	{
		loadImageround(avatar, R.drawable.team_image, headim1);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_title_left:// 返回键
			exitAndSaveInfo();
			break;
		case R.id.nextstep:
			nextbtn();
			break;
		case R.id.headlay:
		case R.id.headimg:
			showlargeimg();
			break;
		case R.id.namelay:
			gotoEditname();
			break;
		case R.id.locationlay:
			// The map picker opens when editable or for any non-department; only a read-only
			// department gets the view-only map.
			if(isTeamInfoEditable || type!=1){
				setlocation();
				
			}else{
				looklocation();
			}
			break;
		case R.id.qrcode_lay:
		case R.id.my_qr_image:
			// The dialog's link carries group_code, while the inline QR in setGroupQrCardView
			// encodes usercode.
			creatteamdialog(getSysInitInfo().getsys_website_url() + "?group_code=" + teamgroup.getGroup_usercode(),
					teamgroup.getgroup_avatar(), teamgroup.getNickname(), null, null, teamgroup);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断用户是否更改过群组信息
	 */
	private void exitAndSaveInfo()
	{
		// Changes are saved on exit only when something came back and the screen is editable;
		// otherwise the activity closes and drops them.
		if (isTeamInfoChange && isTeamInfoEditable)
		{
			nextbtn();
		}
		else
		{
			finish();
		}
	}

	private void showlargeimg()
	{
		// Does nothing when there is no large avatar path to show.
		if (!isNull(teamimg_big_path))
		{
			ArrayList<ImageInfos> array = new ArrayList<ImageInfos>();
			array.add(getImageInfos(headimg, teamimg_big_path, ""));
			startToShowPicAnimationActivity(0, array);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
		// Shows a progress dialog per request id; callAfterDataBack cancels it for the same ids,
		// so the two switches must list the same cases.
		switch (request.getId())
		{
		case 9: // 上传图片
			showProgressDialog(R.string.uploading);
			break;
		case 125:
		case 337:
			showProgressDialog("请稍后");
			break;
		case 133:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
		switch (request.getId())
		{
		case 9:
			cancelProgressDialog();
			break;
		case 125:
		case 337:
			cancelProgressDialog();
			break;
		case 133:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult data)
	{
		switch (request.getId())
		{
		case 125:
			// Takes the server's avatar from the first parsed Avatarpath and derives pinyin from
			// the saved name, used for sorting or search in the group list.
			this.avatar = ((Avatarpath) ((MResult<?>) data).getObjects().get(0))
					.getAvatar();
			String spell =characterParser.getSelling_2(teamnamestr);
			teamgroup.setPinyin(spell);
			teamgroup.setNickname(teamnamestr);
			// The avatar fields are overwritten only when the server returned an avatar, so a
			// plain rename keeps the old picture.
			if (!isNull(avatar))
			{
				teamgroup.setgroup_avatar(avatar);
				teamgroup.setgroup_avatar_large(avatar_large);
			}
			// Writes the group to the local table under the current user before broadcasting, so
			// listeners reading the table see the new values.
			mGroupClient.update(teamgroup,this.getCurrentUser().getId());
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.college.teamchanged");
			intent.putExtra("teamchanged", true);
			intent.putExtra("teamid", teamgroup.getGroup_id());
			mLocalBroadcastManager.sendBroadcast(intent);
			mIntent.putExtra("teamnamestr", teamnamestr);
			mIntent.putExtra("teamnamespell", spell);
			if (!isNull(avatar))
			{
				mIntent.putExtra("avatar", avatar);
				mIntent.putExtra("avatar_large", avatar_large);
			}
			if (!isNull(save_address))
			{
				mIntent.putExtra("save_lat", save_lat);
				mIntent.putExtra("save_lng", save_lng);
				mIntent.putExtra("save_address", save_address);
			}
			// RongIM gets a null portrait URI when no avatar came back, so only name and id are
			// refreshed there.
			Uri uri = null;
			if (!isNull(avatar))
			{
				uri = Uri.parse(avatar);
			}
			io.rong.imlib.model.Group inroom = new io.rong.imlib.model.Group(teamgroup
					.getGroup_id(), teamnamestr, uri);
			RongIM.getInstance().refreshGroupInfoCache(inroom);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case 133:
			// Continues the save chain: upload the new avatar first if there is one, otherwise
			// post the team info.
			if (imgFlag)
			{
				sendOssFile();
			} else
			{
				saveteaminfo();
			}
			break;
		case 337:
			// A department save passes only the location back; name and avatar are neither stored
			// locally nor returned.
			if (!isNull(save_address))
			{
				mIntent.putExtra("save_lat", save_lat);
				mIntent.putExtra("save_lng", save_lng);
				mIntent.putExtra("save_address", save_address);
			}
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult data)
	{
		switch (request.getId())
		{
		case 9: // 上传头像
			ToastUtils.showLongToast(mappContext, data.getMsg());
			break;
		case 125:
		case 337:
			ToastUtils.showLongToast(mappContext, data.getMsg());
			break;
		case 133:
			ToastUtils.showLongToast(mappContext, data.getMsg());
			break;
		}

	}

	private View.OnClickListener cameraListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The camera needs runtime permission; when it is missing, request code 100 is asked
			// for and onRequestPermissionsResult starts the camera once it is granted.
			mPopupMenu.dimiss();
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(mContext, new String[] { android.Manifest.permission.CAMERA}, 100);
			}
			else
			{
				gotocamera();
			}
		}
	};
	private View.OnClickListener albumListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	// 跳转到照相机拍照
	private void gotocamera()
	{
		// A unique name per shot lets earlier photos stay; the camera writes straight to this
		// file, and on return camera() sends it to the crop step.
		String name = AppInfoUtil.getUniqueName() + ".jpg";
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String path = FileUtil.getSavePath(mContext);
		imagePathByCamera = path + name;
		File dir = new File(path);
		if (!dir.exists())
		{
			// mkdir creates only the last directory level, unlike getTempFile which uses mkdirs.
			dir.mkdir();
		}
		intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				dir, name)));
		mContext.startActivityForResult(intent, cameraRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	// 跳转到相册
	private void gotoalbum()
	{
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 使用Intent.ACTION_PICK这个Action
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 取得相片后返回本画面
		Intent wrapperIntent = Intent.createChooser(intent, getResources()
				.getString(R.string.select_pic));
		// Started through mContext with code 1; onActivityResult passes the returned Intent to
		// album.
		mContext.startActivityForResult(wrapperIntent, albumRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	// 弹出更换头像菜单
	private void showPopupMenu()
	{
		if (mPopupMenu == null)
		{
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1lisner(cameraListener);
			mPopupMenu.setbt2lisner(albumListener);
		}
		mPopupMenu.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		// An empty grant array means the dialog was cancelled, which is handled as a denial.
		if (requestCode == 100)
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				gotocamera();
			}
			else
			{
				ToastUtils.showToast(mappContext,"您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
		}else{
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled; a cancelled camera, crop or editor leaves the state as it was
		// and skips the super call.
		switch (resultCode)
		{
		case RESULT_OK:
			// Set for any successful result, even when the change might equal the old value.
			isTeamInfoChange = true;
			// 处理结果
			switch (requestCode)
			{
			case 1:
				album(data);
				break;
			// 拍照
			case 2:
				camera();
				break;
			// 剪裁头像返回
			case 3:
				addHeadPic(tempPath);
				break;
			// 姓名修改后返回的数据
			case 10:
				String newname = data.getStringExtra("newname");
				nickname.setText(newname);
				break;
			case 11:
				save_lat = data.getStringExtra("save_lat");
				save_lng = data.getStringExtra("save_lng");
				save_address = data.getStringExtra("save_address");
				locationtxt.setText(save_address);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 头像修改
	private void camera()
	{
		// Zero width and height make startPhotoZoom fall back to a 640 by 640 crop.
		editImage(imagePathByCamera, 3, 0, 0);
	}

	private void editImage(String path, int code, int width, int height)
	{
		startPhotoZoom(Uri.fromFile(new File(path)), code, width, height);
	}

	private void startPhotoZoom(Uri uri, int code, int width, int height)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		// getTempUri creates a new temp file and resets tempPath, which the code 3 result reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 不启用人脸识别
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// xy是裁剪后生成图片的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 判断裁剪的框框的大小 最大为640
		if(width !=0 && height !=0){
			if(width <= height){
				// 如果高不小于宽
				height=width;
			}
			if(height <640){
				intent.putExtra("outputX", height);
				intent.putExtra("outputY", height);
			}else{
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}else{
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// if return-data=true, it will bring the bitmap.
		// now it will not return data.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, code);
	}

	private Uri getTempUri()
	{
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile()
	{
		// 创建一个临时文件夹来存储截取头像
		String path = FileUtil.getSavePath(mContext);
		File imageFile;
		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		tempPath = path + AppInfoUtil.getUniqueName() + ".jpg";
		imageFile = new File(tempPath);
		try
		{
			// The empty file is created ahead so the crop activity has a target to write into.
			imageFile.createNewFile();
		} catch (IOException e)
		{
		}
		return imageFile;
	}

	// 从相册中选取照片显示
	private void album(Intent data)
	{
		if (data != null)
		{
			Uri uri1 = data.getData();
			// A file URI already holds the path; a content URI is resolved through MediaStore's
			// DATA column.
			if (uri1.getScheme().startsWith("file"))
			{
				editImage(uri1.getPath(), 3, 0, 0);
			} else
			{
				// On Jelly Bean and later the stored width and height are read too, so the crop
				// size can follow the picture.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					String proj[] =
					{ MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.WIDTH,
							MediaStore.Images.Media.HEIGHT };
					Cursor actualimagecursor = getContentResolver().query(uri1,
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int width_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
					int height_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					int width = actualimagecursor.getInt(width_index);
					int height = actualimagecursor.getInt(height_index);
					editImage(img_path, 3, width, height);
				} else
				{
					String proj[] =
					{ MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = getContentResolver().query(uri1,
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					editImage(img_path, 3, 0, 0);
				}
			}
		}
	}

	private void addHeadPic(String url)
	{
		if (url != null)
		{
			// 更新群头像
			loadImageround_all(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(url), R.drawable.team_image, headimg);
			teamimg_big_path = "file://" + url;
			imgFlag = true;
		}
	}

	/**
	 * 姓名修改
	 */
	private void gotoEditname()
	{
		Intent intent = new Intent(this, EditNameActivity.class);
		intent.putExtra("name", nickname.getText().toString());
		// The flag tells the editor whether it edits a department or a group name; the result
		// comes back as newname on request 10.
		if(type==1){
			intent.putExtra("bdepartmentname", true);
		}else
		{
			intent.putExtra("bgroupname", true);
		}
		startActivityForResult(intent, 10);
	}

	// 查看位置
	private void looklocation(){
		// Opens the map only when a location exists; lat and lng are parsed as doubles when
		// present.
		if (!isNull(teamgroup.getlocation()))
		{
			Intent intent = new Intent(mContext, LocationActivity.class);
			if(!isNull(teamgroup.getlat())){
				intent.putExtra("lat", Double.parseDouble(teamgroup.getlat()));
			}
			if(!isNull(teamgroup.getlng())){
				intent.putExtra("lng", Double.parseDouble(teamgroup.getlng()));
			}
			intent.putExtra("location", teamgroup.getlocation());
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}
	private void setlocation()
	{
		// Returns save_lat, save_lng and save_address on request 11, which onActivityResult copies
		// into the save fields.
		Intent intent = new Intent(mContext, CreatTeamMapActivity.class);
		intent.putExtra("groupinfo", teamgroup);
		startActivityForResult(intent, 11);
	}

	private void sendOssFile()
	{
		this.showProgressDialog(R.string.uploading);
		// Uploads under group_avatar/<group id>/; the completion callback can arrive off the main
		// thread, so UI work is posted with runOnUiThread.
		sendFileToOss("group_avatar/"+teamgroup.getGroup_id()+"/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
		{
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result)
			{
				log_w("send file ok");
				final String url = request.getObjectKey();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						cancelProgressDialog();
						// Keeps the object key as the large avatar and continues with the info
						// save, which sends it as group_avatar_large.
						avatar_large = url;
						saveteaminfo();
					}
				});
			}
			
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException,
									ServiceException serviceException)
			{
				cancelProgressDialog();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
					}
				});
				// 请求异常
				if (clientException != null)
				{
					log_w("clientExcepion ="+clientException.getMessage());
					// 本地异常如网络异常等
				}
				if (serviceException != null)
				{
					log_w("serviceException ="+serviceException.getMessage());
				}
			}
		});
	}
	/**
	 * 群组二维码
	 */
	private void setGroupQrCardView()
	{
		// Encodes the site URL with the group's usercode as a QR bitmap in the inline card;
		// encoding errors only log, leaving the image empty.
		String content = getSysInitInfo().getsys_website_url() + "?usercode="
				+ teamgroup.getGroup_usercode();
		try
		{
			Bitmap bitmap = com.zxing.encoding.QRCodeEncoder.createBitmap(new String(content.getBytes(), "utf-8"), 165,
					37);
			myQrCardView.setImageBitmap(bitmap);
		} catch (WriterException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		ImageView avatar = (ImageView) findViewById(R.id.avatar);
		// The avatar is loaded only when the group has one, so the layout's own image stays
		// otherwise.
		if (!isNull(teamgroup.getgroup_avatar()))
		{
			loadImageround(teamgroup.getgroup_avatar(), R.drawable.small_launcher, avatar);
		}
	}

}
