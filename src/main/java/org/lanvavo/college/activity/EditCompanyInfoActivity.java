/*
 * Shows a company group's profile and, when editing is allowed, lets the user change its avatar,
 * name, short name, location and industry, each through a child activity whose OK result updates
 * the screen and sets isTeamInfoChange. Saving goes through nextbtn: if a new cropped avatar
 * exists (imgFlag), the file at tempPath is first uploaded to OSS and its object key stored in
 * avatar_large, and then saveteaminfo posts request 319. When 319 succeeds, the Group object is
 * updated and written to the local group database, a local broadcast and the RongIM group cache
 * carry the change, and the result is returned to the caller. tempPath, imgFlag and the session
 * cookie survive process recreation through the saved-state bundle.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.google.zxing.WriterException;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Avatarpath;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

public class EditCompanyInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private ImageView headimg;
	private TextView nickname;
	private View shortnamelay;
	private TextView shortnickname;
	private View companyscalelayout;
	private TextView scaleNumber;
	private View locationlay;
	private View namelay;
	private View comapnyinfolayout;
	private View headlay;
	private TextView locationtxt;
	private ImageView editNameArrow;
	private ImageView shorttemp2;
	private ImageView shorp2;
	private ImageView shortp2;
	private ImageView editLocationArrow;
	private Button next;
	/**
	 * Request codes used with startActivityForResult: 1 and 2 for the album and camera, 3 for
	 * crop, 10 for name, 11 for location, 12 for industry, 13 for short name, and
	 * PIC_SEL_REQUEST_CODE (100) for the picture picker.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;
	private String imagePathByCamera;
	private DDPopupMenu mPopupMenu;
	int userType;
	private String oldavatorPath;
	private String nickName;
	private Group teamgroup;
	/**
	 * Set only by addHeadPic once a cropped avatar exists; it makes both nextbtn and the 133
	 * success path upload to OSS before saving.
	 */
	private boolean imgFlag = false;
	private String tempPath;
	private GroupListDBClient mGroupClient;
	private ImageView myQrCardView;
	private View erweimalay;
	private String teamimg_big_path;
	private String save_lat;
	private String save_lng;
	private String save_address;
	private CharacterParser characterParser;
	private String avatar;
	private String avatar_large;
	/**
	 * Becomes true on any RESULT_OK from a child activity, even if the value did not change, so
	 * leaving the screen then triggers a save.
	 */
	private boolean isTeamInfoChange = false;
	/**
	 * Read from the "iseditenable" extra, with true as the default; when false, leaving the screen
	 * never saves.
	 */
	private boolean isTeamInfoEditable = true;
	private String teamnamestr;
	private View qrcodelay;
	
	private View companytypelayout;
	private TextView comapnytypetv;
	/**
	 * First and second level of the industry; saveteaminfo joins them with a comma, so two empty
	 * values are sent as ",".
	 */
	private String indutryone="";
	private String indutrytwo="";
	private TextView dingnumberTx;
	
	private String industry_name;//公司类型
	/**
	 * Restores the crop target path, avatar flag, old avatar path, typed name and HTTP session
	 * cookie that onSaveInstanceState stored, so a crop result arriving after recreation can still
	 * find its file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editcompanyinfo);
		super.onCreate(savedInstanceState);
		mGroupClient = GroupListDBClient.get(this);
		characterParser=CharacterParser.getInstance();
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			oldavatorPath = savedInstanceState.getString("oldavatorPath");
			nickName = savedInstanceState.getString("nickName");
			imgFlag = savedInstanceState.getBoolean("imgFlag", false);
				if(!isNull(nickName)){
					nickname.setText(nickName);
				}
			String sessionId = savedInstanceState.getString("sessionID");
			if (!isNull(sessionId)) {
				HttpUtil.sessionCookie = sessionId;
			}
		}
	}

	/**
	 * Only non-empty strings are written to the bundle; the current name is read from the TextView
	 * so text set by a child activity is kept.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}
		if (!isNull(oldavatorPath)) {
			outState.putString("oldavatorPath", oldavatorPath);
		}
		nickName = nickname.getText().toString();
		if (!isNull(nickName)) {
			outState.putString("nickName", nickName);
		}
		outState.putBoolean("imgFlag", imgFlag);
		outState.putString("sessionID", HttpUtil.sessionCookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Entry point for saving. An empty or blank trimmed name stops here with a toast. Otherwise
	 * the avatar flag decides whether the upload runs first, since saveteaminfo sends avatar_large
	 * and that value only exists after sendOssFile succeeds.
	 */
	private void nextbtn() {
		nickName = nickname.getText().toString().trim();
		if (isNull(nickName)) {
			ToastUtils.showLongToastRes(mContext, R.string.nonickname);
		} else {
			if (imgFlag) {
				sendOssFile();
			} else {
				saveteaminfo();
			}
		}
	}
	//更新群信息
	private void saveteaminfo() {

		// Builds the save_company request with id 319 from the current field values and the
		// coordinates kept in save_lat and save_lng; the response is parsed into a list of
		// Avatarpath, and callBackForServerSucess reads its first element. teamnamestr is set
		// before sending because the success handler uses it for the pinyin, the Group name and
		// the RongIM cache.
		String nickname2 = nickname.getText().toString();
		if (isNull(nickname2)) {
			ToastUtils.showLongToast(mappContext, "请输入企业名称！");
			return;
		}
		teamnamestr=nickname2;
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=save_company");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", teamgroup.getGroup_id());
		params.put("group_name", nickname2);
		params.put("short_name", shortnickname.getText().toString());
		params.put("lat", save_lat);
		params.put("lng", save_lng);
		params.put("location", save_address);
		// A missing large avatar is sent as an empty string, not left out of the map.
		if (isNull(avatar_large)) {
			params.put("group_avatar_large", "");
		} else {
			params.put("group_avatar_large", avatar_large);
		}
		params.put("industry_name",indutryone+","+indutrytwo);
		params.put("v", getVersionString());
		HttpRequest httpRequest = new HttpRequest(
				319, url, params ) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Avatarpath>(json) {
					@Override
					public Avatarpath parse(JSONObject json)
							throws RequestException {
						return new Avatarpath(json);
					}

				};

			}

		};

		getDataFromServer(httpRequest);
	}

	/**
	 * Back is always consumed: the first press closes an open popup menu, and the next goes
	 * through the same save-or-finish check as the title back button.
	 */
	@Override
	protected boolean onKeyBack() {
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
		} else {
			exitAndSaveInfo();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * comapnyinfolayout is hidden here, as soon as it is looked up.
	 */
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		headimg = (ImageView) findViewById(R.id.headimg);
		nickname = (TextView) findViewById(R.id.nickname);
		next = (Button) findViewById(R.id.nextstep);
		headlay = findViewById(R.id.headlay);
		namelay = findViewById(R.id.namelay);
		shortnamelay = findViewById(R.id.shortnamelay);
		shortnickname = (TextView) findViewById(R.id.shortnickname);
		scaleNumber = (TextView) findViewById(R.id.companyscaletv);
		locationlay = findViewById(R.id.locationlay);
		companyscalelayout = findViewById(R.id.companyscalelayout);
		comapnyinfolayout = findViewById(R.id.comapnyinfolayout);
		comapnyinfolayout.setVisibility(View.GONE);
		qrcodelay = findViewById(R.id.qrcode_lay);
		locationtxt = (TextView) findViewById(R.id.locationtxt);
		editNameArrow = (ImageView) findViewById(R.id.temp2);
		shorttemp2 = (ImageView) findViewById(R.id.shorttemp2);
		shorp2 = (ImageView) findViewById(R.id.shorp2);
		shortp2 = (ImageView) findViewById(R.id.shortp2);
		editLocationArrow = (ImageView) findViewById(R.id.temp3);
		myQrCardView = (ImageView) findViewById(R.id.my_qr_image);

		erweimalay = findViewById(R.id.erweimalay);
		dingnumberTx=(TextView) findViewById(R.id.dingnumber);
		companytypelayout=findViewById(R.id.companytypelayout);
		comapnytypetv=(TextView) findViewById(R.id.comapnytypetv);
	}

	/**
	 * teamgroup must be present in the "groupinfo" extra, because its name and coordinates are
	 * copied at once; the location fields start from the group's stored values so that saving
	 * without a map edit sends them unchanged.
	 */
	@Override
	protected void getExras() {
		isTeamInfoEditable = mIntent.getBooleanExtra("iseditenable", true);
		teamgroup = (Group) mIntent.getParcelableExtra("groupinfo");
		teamnamestr=teamgroup.getNickname();
		save_lat = teamgroup.getlat();
		save_lng = teamgroup.getlng();
		save_address = teamgroup.getlocation();
		userType = mIntent.getIntExtra("userType", 0);
		industry_name=mIntent.getStringExtra("industry_name");
	}

	/**
	 * userType 0 gives a read-only screen: tapping the avatar opens the large image, tapping the
	 * location opens a viewer, the edit arrows are hidden, and the name, short name and industry
	 * rows get no click handler. Any other value opens the picture picker and the map editor and
	 * shows the arrows. The QR rows and the confirm button are wired for both.
	 */
	@Override
	protected void setListener() {
		title.setText("企业资料");
		back.setOnClickListener(this);
		if (userType == 0) {
			headlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showlargeimg();
				}
			});
			locationlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					looklocation();
				}
			});
			editNameArrow.setVisibility(View.INVISIBLE);
			shorttemp2.setVisibility(View.INVISIBLE);
			shorp2.setVisibility(View.INVISIBLE);
			shortp2.setVisibility(View.INVISIBLE);
		} else {
			headlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!hasNetWork()) {
						ToastUtils.showLongToast(mappContext, "无网络连接，不能编辑头像。");
						return;
					}
					showPopupMenu();
				}
			});
			locationlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, CreatTeamMapActivity.class);
					intent.putExtra("groupinfo", teamgroup);
					startActivityForResult(intent, 11);
				}
			});
			namelay.setOnClickListener(this);
			shortnamelay.setOnClickListener(this);
			companytypelayout.setOnClickListener(this);
			editNameArrow.setVisibility(View.VISIBLE);
			shorttemp2.setVisibility(View.VISIBLE);
			shorp2.setVisibility(View.INVISIBLE);
			shortp2.setVisibility(View.VISIBLE);
		}
		qrcodelay.setOnClickListener(this);
		myQrCardView.setOnClickListener(this);
		setsmallavatar(teamgroup.getgroup_avatar(), headimg);
		if (!isNull(teamnamestr)) {
			nickname.setText(teamnamestr);
		}
		shortnickname.setText(teamgroup.getShort_name());
		if (teamgroup != null) {
			teamimg_big_path = teamgroup.getgroup_avatar_large();
		}
		locationtxt.setText(teamgroup.getlocation());
		if(teamgroup!=null){
			dingnumberTx.setText(teamgroup.getGroup_usercode());
		}
		// industry_name is expected as "first,second"; for example "Manufacturing,Electronics"
		// sets indutryone to "Manufacturing" and indutrytwo to "Electronics" and shows only
		// "Electronics". Any other number of comma-separated parts leaves both empty.
		if(industry_name!=null){
			String[] temp=industry_name.split(",");
			if(temp.length==2){
				indutryone=temp[0];
				indutrytwo=temp[1];
				comapnytypetv.setText(temp[1]);
			}
		}
		if(teamgroup!=null&&!isNull(teamgroup.getGroup_scale())){
			scaleNumber.setText(teamgroup.getGroup_scale());
		}
		next.setText(R.string.ensure);
		next.setOnClickListener(this);
	}

	private void setsmallavatar(String url, ImageView iv) {
		loadImageround(url, R.drawable.creat_company, iv);
	}

	/**
	 * Handles the views that have this class as their listener; the short name and industry
	 * editors pass their current values so the child screen can show them, and their results come
	 * back with codes 13 and 12.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.button_title_left:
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
			case R.id.shortnamelay: {
				Intent shortname = new Intent(this, EditNameActivity.class);
				shortname.putExtra("name", shortnickname.getText().toString());
				shortname.putExtra("type", 4);
				startActivityForResult(shortname, 13);
			}
				break;
			case R.id.locationlay:
				if (isTeamInfoEditable) {
					setlocation();
				} else {
					looklocation();
				}
				break;
			case R.id.companyscalelayout:
				ToastUtils.showLongToast(mContext,"马上就能增加企业人数了，再等几天吧~");
				break;
			case R.id.companytypelayout:
				Intent intent =new Intent(this,CompanyTypeActivity.class);
				intent.putExtra("indutryone", indutryone);
				intent.putExtra("indutrytwo", indutrytwo);
				startActivityForResult(intent, 12);
				break;
			case R.id.qrcode_lay:
			case R.id.my_qr_image:
				// The QR dialog is built from the system website URL with the group's user code as
				// the group_code query parameter.
				creatteamdialog(getSysInitInfo().getsys_website_url() +"?group_code="+ teamgroup.getGroup_usercode(),teamgroup.getgroup_avatar(),teamgroup.getNickname(),null,null,teamgroup);
				break;
		}
	}

	/**
	 * Saves only when something came back from a child activity and editing is allowed; if nextbtn
	 * rejects an empty name, the activity stays open.
	 */
	private void exitAndSaveInfo() {
		if (isTeamInfoChange && isTeamInfoEditable) {
			nextbtn();
		} else {
			finish();
		}
	}

	/**
	 * Does nothing when no large avatar path is known, so a group without a large avatar and with
	 * no new crop cannot be opened full screen.
	 */
	private void showlargeimg() {
		if (!isNull(teamimg_big_path)) {
			ArrayList<ImageInfos> imageInfos = new ArrayList<ImageInfos>();
			ImageInfos temp = getImageInfos(headimg, teamimg_big_path, "");
			imageInfos.add(temp);
			startToShowPicAnimationActivity(0, imageInfos);
		}
	}

	/**
	 * Requests 9, 133 and 319 show a progress dialog before they are sent, and callAfterDataBack
	 * closes it for the same ids whatever the outcome.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
			case 9:
				showProgressDialog(R.string.uploading);
				break;
			case 133:
				showProgressDialog("请稍后");
				break;
			case 319:
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
			case 9:
				cancelProgressDialog();
				break;
			case 133:
				cancelProgressDialog();
				break;
			case 319:
				cancelProgressDialog();
				break;
			default:
				break;
		}

	}

	/**
	 * A 133 success continues into the same upload-or-save choice as nextbtn. A 319 success
	 * applies the saved values locally: the pinyin comes from the short name when one is set,
	 * otherwise from the full name.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult result) {
		switch (httpRequest.getId()) {
			case 133:
				if (imgFlag) {
					sendOssFile();
				} else {
					saveteaminfo();
				}
				break;
			case 319:
				avatar = ((MResult<Avatarpath>) result).getObjects().get(0).getAvatar();
				String teamnamespell;
				if(!isNull(shortnickname.getText().toString())){
					teamnamespell=characterParser.getSelling_2(shortnickname.getText().toString());
				}else{
					teamnamespell=characterParser.getSelling_2(teamnamestr);
				}
				teamgroup.setPinyin(teamnamespell);
				teamgroup.setNickname(teamnamestr);
				teamgroup.setShort_name(shortnickname.getText().toString());
				teamgroup.setGroup_type(2);
				// The avatar fields on the Group and in the result Intent are replaced only when
				// the server returned a non-empty avatar, so a save without a new image keeps the
				// old ones.
				if (!isNull(avatar)) {
					teamgroup.setgroup_avatar(avatar);
					teamgroup.setgroup_avatar_large(avatar_large);
				}
				// The local database copy is updated before the broadcast and the RongIM refresh,
				// so listeners that reload from the database see the new values.
				mGroupClient.update(teamgroup, getCurrentUser().getId());
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(mappContext);
				Intent intent = new Intent();
				intent.setAction("org.lanvavo.college.companychanged");
				intent.putExtra("teamchanged", true);
				intent.putExtra("teamid", teamgroup.getGroup_id());
				localBroadcastManager.sendBroadcast(intent);
				// The launching Intent is reused as the result Intent; the coordinates are added
				// only when an address is known.
				mIntent.putExtra("teamnamestr", teamnamestr);
				mIntent.putExtra("teamnamespell", teamnamespell);
				//下面是企业简称
				mIntent.putExtra("short_name", shortnickname.getText().toString());
				if (!isNull(avatar)) {
					mIntent.putExtra("avatar", avatar);
					mIntent.putExtra("avatar_large", avatar_large);
				}
				if (!isNull(save_address)) {
					mIntent.putExtra("save_lat", save_lat);
					mIntent.putExtra("save_lng", save_lng);
					mIntent.putExtra("save_address", save_address);
				}
				Uri uri;
				if (!isNull(avatar)) {
					
					uri=  Uri.parse(avatar);
				
				} else {
					uri=null;
				}
				io.rong.imlib.model.Group group = new io.rong.imlib.model.Group(teamgroup.getGroup_id(), teamnamestr, uri);
				RongIM.getInstance().refreshGroupInfoCache(group);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * For 9, 133 and 319 the server message is shown as a toast and the screen stays open, so
	 * nothing local is changed.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult result) {
		switch (httpRequest.getId()) {
			case 9:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			case 133:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			case 319:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			default:
				break;
		}
	}

	/**
	 * Remembers the target path in imagePathByCamera, which onSaveInstanceState keeps, and creates
	 * the image directory with mkdir, which does not create missing parent folders.
	 */
	private void gotocamera() {
		String fileName = AppInfoUtil.getUniqueName() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String dirPath = FileUtil.getImageDir(mContext);
		imagePathByCamera = dirPath + fileName;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File photo = new File(dir, fileName);
		Uri imageUri = Uri.fromFile(photo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		mContext.startActivityForResult(intent, cameraRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private void gotoalbum() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(intent, getResources()
				.getString(R.string.select_pic));
		mContext.startActivityForResult(wrapperIntent, albumRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Closes the popup before starting the camera, while the album listener below starts the
	 * chooser first and closes the popup after.
	 */
	private View.OnClickListener cameraListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			gotocamera();
		}
	};

	private View.OnClickListener albumListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	/**
	 * Request code for the picture picker, which is started to return at most one image.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;

	private void showPopupMenu() {
		Intent intent = new Intent(mappContext, PictureSelActivity.class);
		intent.putExtra("maxselnum", 1);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Non-OK results are ignored entirely, including the call to the superclass. On OK the change
	 * flag is set first, then each code updates its field: the picker result goes on to cropping,
	 * and crop result 3 loads the file that getTempFile named in tempPath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			isTeamInfoChange = true;
			switch (requestCode) {
				case PIC_SEL_REQUEST_CODE:
					List<Uri> resultUris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
					dealImages(resultUris);
					break;
				case 3:
					addHeadPic(tempPath);
					break;
				case 10:
					String nicknameNew = data.getStringExtra("newname");
					nickname.setText(nicknameNew);
					break;

				case 11:
					save_lat = data.getStringExtra("save_lat");
					save_lng = data.getStringExtra("save_lng");
					save_address = data.getStringExtra("save_address");

					locationtxt.setText(save_address);
					break;
				case 13:
					String shortnamestr = data.getStringExtra("shortname");
					shortnickname.setText(shortnamestr);
					break;
				case 12:	
					indutryone=data.getStringExtra("indutryone");
					indutrytwo=data.getStringExtra("indutrytwo");
					comapnytypetv.setText(indutrytwo);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * An empty or missing list returns early. A file URI is used by path directly; a content URI
	 * is resolved to a file path through the MediaStore DATA column before cropping with request
	 * code 3.
	 */
	private void dealImages(List<Uri> resultUris) {
		if (resultUris == null || resultUris.size() == 0) {
			return;
		}
		Uri uri = resultUris.get(0);
		if (uri.getScheme().startsWith("file")) {
			editImage(uri.getPath(), 3, 0, 0);
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			// 获得用户选择的图片的索引值
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			String path = cursor.getString(column_index);
			editImage(path, 3, 0, 0);
		}
	}

	/**
	 * Wraps a file path in a file URI and hands it to the crop screen with the given result code.
	 */
	private void editImage(String path, int code, int sizeW, int sizeH) {
		Uri uri = Uri.fromFile(new File(path));
		startPhotoZoom(uri, code, sizeW, sizeH);
	}

	/**
	 * Requests a square crop written as JPEG to a new temp file instead of returned as data. The
	 * size is the smaller of width and height, at most 640: for example 800 by 500 gives 500 by
	 * 500, and 1000 by 900 gives 640 by 640. A zero in either value means 640 by 640, which is
	 * what the callers in this class pass.
	 */
	private void startPhotoZoom(Uri uri, int code, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectYis the ratio of the cropping box, here is an
		// equal ratio
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (width != 0 && height != 0) {
			if (width > height) {
				width = height;
			}
			if (width < 640) {
				intent.putExtra("outputX", width);
				intent.putExtra("outputY", width);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		} else {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, code);
	}

	/**
	 * Calling this has the side effect of replacing tempPath with a new file name.
	 */
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the image directory with its parents and an empty uniquely named .jpg so the crop
	 * app has an existing file to write to; tempPath is overwritten each time, and only the latest
	 * file is later loaded and uploaded.
	 */
	private File getTempFile() {
		String imageDir = FileUtil.getImageDir(mContext);

		File file2 = new File(imageDir);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		tempPath = imageDir + AppInfoUtil.getUniqueName() + ".jpg";
		File file = new File(tempPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * A null path, such as a tempPath lost before the result arrived, leaves the avatar and the
	 * flag unchanged; otherwise the new crop is shown at once and is marked for upload when
	 * saving.
	 */
	private void addHeadPic(String path) {
		if (path != null) {
			loadImageround_all(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(path), R.drawable.team_image, headimg);
			teamimg_big_path = "file://" + path;
			imgFlag = true;
		}
	}

	/**
	 * Type 6 is passed to the name editor, and its result returns as code 10 with the new name in
	 * the "newname" extra.
	 */
	private void gotoEditname() {
		Intent intent = new Intent(this, EditNameActivity.class);
		intent.putExtra("name", nickname.getText().toString());
		intent.putExtra("type", 6);
		startActivityForResult(intent, 10);
	}

	/**
	 * The map screen gets the whole group and returns save_lat, save_lng and save_address under
	 * code 11.
	 */
	private void setlocation() {
		Intent intent = new Intent(mContext, CreatTeamMapActivity.class);
		intent.putExtra("groupinfo", teamgroup);
		startActivityForResult(intent, 11);
	}

	/**
	 * Opens the viewer only when the group has a stored location; each coordinate is added only
	 * when present, and Double.parseDouble throws NumberFormatException if a stored value is not a
	 * number.
	 */
	private void looklocation() {
		if (!isNull(teamgroup.getlocation())) {
			Intent intent = new Intent(mContext, LocationActivity.class);
			if (!isNull(teamgroup.getlat())) {
				double lat = Double.parseDouble(teamgroup.getlat());
				intent.putExtra("lat", lat);
			}
			if (!isNull(teamgroup.getlng())) {
				double lng = Double.parseDouble(teamgroup.getlng());
				intent.putExtra("lng", lng);
			}
			intent.putExtra("location", teamgroup.getlocation());
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	}

	/**
	 * Uploads the file at tempPath under the group_avatar/<group id>/ prefix. On success the
	 * callback switches to the UI thread to store the returned object key in avatar_large and then
	 * posts the save, so the upload always finishes before request 319 starts. On failure a toast
	 * is shown and the server is not called.
	 */
	private void sendOssFile() {
		showProgressDialog(R.string.uploading);

		sendFileToOss("group_avatar/" + teamgroup.getGroup_id() + "/",
				tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest arg0, PutObjectResult arg1) {
						log_w("send file ok");
						final String obj = arg0.getObjectKey();
						runOnUiThread(new Runnable() {
							public void run() {
								cancelProgressDialog();
								avatar_large = obj;
								saveteaminfo();
							}
						});
					}

					@Override
					public void onFailure(PutObjectRequest arg0, ClientException arg1, ServiceException arg2) {
						cancelProgressDialog();
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
							}
						});
						if (arg1 != null) {
							log_w("clientExcepion =" + arg1.getMessage());
						}
						if (arg2 != null) {
							log_w("serviceException =" + arg2.getMessage());
						}

					}
				});
	}

	/**
	 * Draws a QR code for the website URL with the group's user code in the usercode parameter
	 * into myQrCardView, and loads the group avatar into the view with id avatar when one is set;
	 * encoding errors are only printed, which leaves the image unchanged.
	 */
	private void setGroupQrCardView() {
		String qrstr = getSysInitInfo().getsys_website_url() + "?usercode="
				+ teamgroup.getGroup_usercode();
		Bitmap qrcode;
		try {
			qrcode = com.zxing.encoding.QRCodeEncoder.createBitmap(
					new String(qrstr.getBytes(), "utf-8"), 165, 37);
			myQrCardView.setImageBitmap(qrcode);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageView imageView2 = (ImageView) findViewById(R.id.avatar);
		if (!isNull(teamgroup.getgroup_avatar())) {
			loadImageround(teamgroup.getgroup_avatar(),
					R.drawable.small_launcher, imageView2);
		}
	}
}
