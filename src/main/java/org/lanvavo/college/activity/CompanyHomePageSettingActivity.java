/*
 * Settings screen for one company group. It reads the member's role, the group, the member list
 * and the industry name from the launching intent, then shows or hides the management rows
 * according to that role. Each row click opens an edit, management, invite or customer screen.
 * Local broadcasts about removed members, new admins and new leaders update the inherited userList
 * in place and re-sort it. The screen also confirms and posts dismissing or leaving the company,
 * toggles the group's notification switch, and installs a launcher shortcut whose icon is the
 * group avatar with rounded corners and a badge on top.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.crm.AddCustomerChooseActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * @category 企业群设置页面
 * 
 */
public class CompanyHomePageSettingActivity extends GroupInfoBaseActivity implements View.OnClickListener {

	private RelativeLayout groupInfoLayout;
	private RelativeLayout mangerLayout;
	private RelativeLayout inviteMemberLayout;
	private RelativeLayout removeMemberLayout;
	private RelativeLayout remiseGroupLayout;
	private RelativeLayout settingleaderlayout;
	private SwitchView swichNoticeShow;
	private RelativeLayout addCustomerLayout;
	private RelativeLayout shorCuntLayout;

	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private TextView delView;
	private ImageView redImgShortcut;

	/**
	 * Role from the "admin_flag" extra: 0 hides every management row, 1 hides only the manager and
	 * remise rows, and 2 marks the team leader and shows all rows.
	 */
	private int userType = 0;
	private String industry_name;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/**
	 * Kept as a field so the cancel and ok listeners in showRemoveOrQuitDilog can dismiss the same
	 * dialog they belong to.
	 */
	AlertDialog dlg;

	private LocalBroadcastManager broadcastManager;
	/**
	 * checkShortCutRunnable is only removed from this handler in onStop; no shown code posts it.
	 */
	private Handler mHandler = new Handler();
	private Runnable checkShortCutRunnable;

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_companyhomepage_setting);
		// set_hx_box dereferences swichNoticeShow and reads groupid, so it runs only after
		// super.onCreate has returned.
		super.onCreate(savedInstanceState);
		set_hx_box();

		// The filter covers member removal, admin changes and leader changes; handleEvent branches
		// on the same action strings.
		mFilter = new IntentFilter("org.lanvavo.college.delgroupuser");
		mFilter.addAction("org.lanvavo.college.setadmin");
		mFilter.addAction("org.lanvavo.college.setleader");

		mReceiver = new BroadcastReceiver() {
			// 当接收到广播时调用的方法
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver is registered with the local broadcast manager, so only broadcasts sent in
		// this app reach it. onDestroy unregisters it.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);

	}

	@Override
	protected void findView() {
		groupInfoLayout = (RelativeLayout) findViewById(R.id.edit_group_info_layout);
		mangerLayout = (RelativeLayout) findViewById(R.id.setting_manager_layout);
		inviteMemberLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
		settingleaderlayout = (RelativeLayout) findViewById(R.id.setting_leader_layout);
		removeMemberLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
		shorCuntLayout = (RelativeLayout) findViewById(R.id.shortcut_layout);
		// The shortcut row starts hidden, but its click handler and red dot are still wired up.
		shorCuntLayout.setVisibility(View.GONE);
		remiseGroupLayout = (RelativeLayout) findViewById(R.id.remise_group_layout);
		swichNoticeShow = (SwitchView) findViewById(R.id.usetx_box);
		addCustomerLayout = (RelativeLayout) findViewById(R.id.add_customer_layout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		delView = (TextView) findViewById(R.id.delview);
		redImgShortcut = (ImageView) findViewById(R.id.red_point_shortcut);
	}

	@Override
	protected void getExras() {
		// With no extra the role defaults to 0, the most restricted view.
		userType = mIntent.getIntExtra("admin_flag", 0);
		isTeamLeader = (userType == 2);
		groupid = mIntent.getStringExtra("groupid");
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		userList = mIntent.getParcelableArrayListExtra("members");
		industry_name = mIntent.getStringExtra("industry_name");
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText(R.string.setting);
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		delView.setOnClickListener(this);
		mangerLayout.setOnClickListener(this);
		groupInfoLayout.setOnClickListener(this);
		removeMemberLayout.setOnClickListener(this);
		inviteMemberLayout.setOnClickListener(this);
		remiseGroupLayout.setOnClickListener(this);

		// With userType 0 five rows are hidden. With userType 1 two rows are hidden. Any other
		// value, such as 2, leaves every row visible.
		if (userType == 0) {
			groupInfoLayout.setVisibility(View.GONE);
			mangerLayout.setVisibility(View.GONE);
			settingleaderlayout.setVisibility(View.GONE);
			removeMemberLayout.setVisibility(View.GONE);
			remiseGroupLayout.setVisibility(View.GONE);
		} else if (userType == 1) {
			mangerLayout.setVisibility(View.GONE);
			remiseGroupLayout.setVisibility(View.GONE);
		}

		// The bottom action reads as dismiss for the leader and as quit for everyone else, and
		// showRemoveOrQuitDilog uses the same test.
		delView.setText(isTeamLeader ? "解散企业" : "退出企业");
		shorCuntLayout.setOnClickListener(this);
		settingleaderlayout.setOnClickListener(this);
		addCustomerLayout.setOnClickListener(this);
		checkShortCutRunnable = new Runnable() {

			@Override
			public void run() {
				// Uses the same title lookup as createShortCut, so the toast appears only when a
				// launcher entry titled with the group nickname exists.
				if (hasShortcut(CompanyHomePageSettingActivity.this, groupinfo.getNickname()))
					ToastUtils.showLongToast(CompanyHomePageSettingActivity.this,
							"已将团队\"" + groupinfo.getNickname() + "\"添加至桌面");
			}

		};
	}

	private void set_hx_box() {
		// The notification switch starts on unless this groupid appears in the app's disabled
		// list. A null or empty list leaves it on.
		String[] groupIds = getApplicationContext().getHxDisabledGroups();
		boolean flag = true;
		if (groupIds != null && groupIds.length > 0) {
			for (String id : groupIds) {
				if (groupid != null && id.equals(groupid)) {
					flag = false;
					break;
				}
			}
		}
		swichNoticeShow.setSwitch(flag);
		swichNoticeShow.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View v) {
				// Turning the switch on passes false and turning it off passes true, so the
				// argument tells whether the group is added to the disabled list.
				addorremove_hxdisable(false);
			}

			@Override
			public void toggleToOff(View v) {
				addorremove_hxdisable(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.shortcut_layout:
			// Saving the flag before freshRedPoint hides the red dot at once, and onResume keeps
			// it hidden on later visits.
			Prefs.saveBoolean(this, "action.showgrouphomesetting", true);
			freshRedPoint();
			createShortCut(groupinfo.getNickname());
			break;
		case R.id.add_customer_layout: {
			BaseUtil.setUmengEvent(mappContext, "crm_companyhomepage_setup_addcustomer");
			AddCustomerChooseActivity.startAction(this, this.groupinfo, "company", 1);
			break;
		}
		case R.id.edit_group_info_layout: {
			if (groupinfo != null) {
				intent = new Intent(mContext, EditCompanyInfoActivity.class);
				intent.putExtra("userType", userType);
				intent.putExtra("industry_name", industry_name);
				intent.putExtra("groupinfo", groupinfo);
				// Request code 2. When it returns RESULT_OK, onActivityResult forwards the edited
				// data and closes this screen.
				startActivityForResult(intent, 2);
			}
			break;
		}

		// The four ManageCompanyActivity rows differ by the "type" extra: 2 for managers, 4 for
		// leaders, 1 for removal (which also passes admin_flag), and 3 for remise, which is the
		// only one started for a result.
		case R.id.setting_manager_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null)
				intent.putParcelableArrayListExtra("members", userList);
			intent.putExtra("type", 2);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			break;
		case R.id.setting_leader_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null)
				intent.putParcelableArrayListExtra("members", userList);
			intent.putExtra("type", 4);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			break;
		case R.id.remove_member_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null)
				intent.putParcelableArrayListExtra("members", userList);
			intent.putExtra("type", 1);
			intent.putExtra("admin_flag", userType);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			break;
		case R.id.remise_group_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null)
				intent.putParcelableArrayListExtra("members", userList);
			intent.putExtra("type", 3);
			intent.putExtra("groupauth", groupauth);
			startActivityForResult(intent, 3);
			break;
		case R.id.invite_member_layout:
			intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("team_add", true);
			intent.putExtra("type", 2);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("from_path", "GroupHomePageSettingActivity");
			// Collects the client id of each current member so the picker receives the existing
			// ids. If userList is null the list stays empty.
			ArrayList<String> haved_ids = new ArrayList<String>();
			if (userList != null)
				for (SimpleUser user : userList) {
					haved_ids.add(user.getClient_id());
				}
			intent.putStringArrayListExtra("haved_ids", haved_ids);
			startActivityForResult(intent, 1);
			break;
		case R.id.delview:
			showRemoveOrQuitDilog();
			if (isTeamLeader) { // 解散
			}
			break;
		}
	}

	private void showRemoveOrQuitDilog() {
		dlg = new AlertDialog.Builder(this).create();
		// The custom layout is set on the dialog window after show(), and the msg, cancel and ok
		// views are then looked up from that window.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 设置窗口弹出动画
		window.setContentView(R.layout.dialog_my2);

		TextView content = (TextView) window.findViewById(R.id.msg);
		if (isTeamLeader) {
			content.setText("确定要解散企业？");
		} else {
			content.setText("确定要退出企业 ？");
		}

		((TextView) window.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		((TextView) window.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The confirm button sends the leader's request to dismiss and sends everyone
				// else's request to quit.
				if (isTeamLeader) {
					remove_company();
				} else {
					quit_company();
				}
			}
		});
	}

	/**
	 * 解散企业
	 */
	public void remove_company() {
		// Posts token, workgroup_id and version to the dismiss action. The reply is wrapped as
		// MResult<BaseResult>. quit_company differs only in the URL action and the request number.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=dismiss_company");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("v", this.getVersionString());

		this.getDataFromServer(new HttpRequest(326, url, params) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {

					@Override
					public BaseResult parse(JSONObject jo) throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		});
	}

	/**
	 * 退出企业
	 */
	public void quit_company() {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=quit_company");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("v", this.getVersionString());

		this.getDataFromServer(new HttpRequest(327, url, params) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {

					@Override
					public BaseResult parse(JSONObject jo) throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the saved flag on every return to this screen, so the red dot reflects a
		// shortcut made earlier.
		freshRedPoint();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 with RESULT_OK does anything. It tags the returned data with type
		// "editinfo", returns it to the caller and finishes. Codes 1 and 3 are accepted and
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				break;
			case 2:
				Bundle bundle = new Bundle();
				bundle.putString("type", "editinfo");
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
				break;
			case 1:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @category 管理员更新后，更新成员列表的数据
	 * @param intent
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.delgroupuser".equals(action)) {
			// 删除工作组成员后，删除成员列表的数据
			ArrayList<SimpleUser> delid = intent.getParcelableArrayListExtra("delid");
			// Removes from userList every member whose client id matches an entry in "delid",
			// comparing by client id rather than by object identity.
			if (!delid.isEmpty()) {
				for (SimpleUser user2 : delid) {
					for (int j = 0; j < userList.size(); j++) {
						if (userList.get(j).getClient_id().equals(user2.getClient_id())) {
							userList.remove(j);
						}
					}
				}
			}
		} else if ("org.lanvavo.college.setadmin".equals(action)) {
			// 设为管理员,刷新用户信息
			String member_uids = intent.getStringExtra("member_uids");
			String[] member_id = null;
			// member_uids is comma-separated, for example "12,40". An empty or null value leaves
			// member_id null, so no user matches.
			if (!TextUtils.isEmpty(member_uids)) {
				member_id = member_uids.split(",");
			}
			for (SimpleUser user : userList) {
				boolean isSetAdmin = false;
				if (member_id != null) {
					loop: for (String managerid : member_id) {
						// 表示用户在管理员列表,管理员标识设为1:
						if (user.getClient_id().equals(managerid)) {
							isSetAdmin = true;
							break loop;
						}
					}
				}
				// Listed users get admin flag 1. Unlisted users drop to 0 unless their flag is 2,
				// so the leader keeps flag 2 through any admin update.
				if (isSetAdmin) {
					user.setadmin_flag(1);
				} else {
					// 不是管理员,
					if (user.getadmin_flag() != 2) {
						// 管理员标识设为0:
						user.setadmin_flag(0);
					}
				}
			}
			sortlist();
		} else if ("org.lanvavo.college.remisegroup".equals(action)) {
			// Gives flag 2 to the user at leader_index when that index is in range, then sets the
			// first entry to 0 and re-sorts.
			int index = intent.getIntExtra("leader_index", 0);
			if (index < userList.size()) {
				userList.get(index).setadmin_flag(2);
			}
			userList.get(0).setadmin_flag(0);
			sortlist();
		} else if ("org.lanvavo.college.setleader".equals(action)) {
			String member_uids = intent.getStringExtra("member_uids");
			String[] member_id = null;
			if (!TextUtils.isEmpty(member_uids)) {
				member_id = member_uids.split(",");
			}
			for (SimpleUser user : userList) {
				boolean isSetLeader = false;
				if (member_id != null) {
					loop: for (String managerid : member_id) {
						if (user.getClient_id().equals(managerid)) {
							isSetLeader = true;
							break loop;
						}
					}
				}
				// Leader status is rebuilt from scratch on each broadcast: listed users get 1 and
				// every other user gets 0, whatever their admin flag.
				if (isSetLeader) {
					// 设为负责人
					user.setLeader_flag(1);
				} else {
					// 取消负责人
					user.setLeader_flag(0);
				}
			}
			sortlist();
		}

	}

	/**
	 * @category 在桌面创建快捷方式
	 * @param nickName
	 */
	private void createShortCut(final String nickName) {
		// Loading is asynchronous, and only onLoadingComplete acts. On cancellation or failure no
		// shortcut is made and no message is shown.
		ImageLoader.getInstance().loadImage(groupinfo.getgroup_avatar(), new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// 如果存在快捷方式
				if (hasShortcut(CompanyHomePageSettingActivity.this, nickName)) {
					ToastUtils.showLongToast(CompanyHomePageSettingActivity.this,
							"团队\"" + groupinfo.getNickname() + "\"已存在桌面快捷方式");
				} else {
					// Asks the launcher to install a shortcut. The inner intent carries the group
					// id, the name and a from-shortcut marker so the group page can be opened with
					// them.
					Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.gotogroup");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.setFlags(0x00080000);
					intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.putExtra("groupidstr", groupinfo.getGroup_id());// 团队id
					intent.putExtra("groupnamestr", groupinfo.getNickname());// 团队名
					intent.putExtra("category", "grouphomepage");
					intent.putExtra("isfromshortcut", true);// 是否来自快捷方式
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

					// 快捷方式名称
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, nickName);
					// The "duplicate" extra set to false asks the launcher not to add a second
					// entry with the same name, as well as the hasShortcut check above.
					shortcut.putExtra("duplicate", false); // 不允许重复创建
					// 快捷方式的图标
					if (isNull(groupinfo.getgroup_avatar())) {
						// 没有头像时使用默认团队头像
						Bitmap groupAvatarIcon = BitmapFactory.decodeResource(getResources(),
								R.drawable.group_head);
						Bitmap overlayIcon = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_group_avar);
						// 给头像加一个角标
						groupAvatarIcon = createBitmap(groupAvatarIcon, overlayIcon);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, groupAvatarIcon);
					} else {
						Bitmap overlayIcon = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_group_avar);
						// 给头像加一个角标
						loadedImage = createBitmap(loadedImage, overlayIcon);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, loadedImage);
					}

					sendBroadcast(shortcut);
					Toast.makeText(CompanyHomePageSettingActivity.this,
							"已将团队\"" + groupinfo.getNickname() + "\"添加至桌面", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Draws centred text near the bottom of a copy of the bitmap. For a 100-pixel-wide image and
	 * text 40 pixels wide, x is (100-40)/2 = 30. The result is RGB_565, so it has no alpha, and a
	 * null input returns null.
	 */
	private Bitmap createBitmap(Bitmap originalBitmap) {
		Bitmap watermarkBitmap = null;

		if (originalBitmap != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(R.color.dwork_green));
			paint.setTextSize(dp2px(8));
			Rect textBound = new Rect();
			String text = "盯盯团队";
			paint.getTextBounds(text, 0, text.length(), textBound);
			paint.setDither(true); // 获取高清晰图像
			paint.setFilterBitmap(true);

			int originalWidth = originalBitmap.getWidth();
			int originalHeight = originalBitmap.getHeight();
			watermarkBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.RGB_565);
			Canvas bitmapCanvas = new Canvas(watermarkBitmap);
			bitmapCanvas.drawBitmap(originalBitmap, 0, 0, null);
			// 水印的坐标
			bitmapCanvas
					.drawText(text, (originalWidth - textBound.width()) / 2, originalHeight - textBound.height() / 2, paint);

			// 保存all
			bitmapCanvas.save(Canvas.ALL_SAVE_FLAG);
			bitmapCanvas.restore();
		}

		return watermarkBitmap;
	}

	/**
	 * Converts dp to pixels with the screen density and truncates. At density 2.0, 8 dp gives 16
	 * px.
	 */
	public int dp2px(int dpVal) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
	}

	/**
	 * Returns an ARGB_8888 copy of mainBitmap with rounded corners and subIcon drawn over it from
	 * the top-left, or null when mainBitmap is null.
	 */
	private Bitmap createBitmap(Bitmap mainBitmap, Bitmap subIcon) {
		Bitmap markBitmap = null;
		if (mainBitmap != null) {
			int mainWidth = mainBitmap.getWidth();
			int mainHeight = mainBitmap.getHeight();
			subIcon.getWidth();
			int subHeight = subIcon.getHeight();

			// 主图是圆角
			RectF rectF = new RectF();
			rectF.left = 0;
			rectF.right = mainWidth;
			rectF.top = 0;
			// The mask stops 2 pixels above the bottom edge, so the last two rows of the main
			// image stay transparent.
			rectF.bottom = mainHeight - 2;
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);

			markBitmap = Bitmap.createBitmap(mainWidth, mainHeight, Bitmap.Config.ARGB_8888);
			Canvas markCanvas = new Canvas(markBitmap);
			// The corner radius is one fifth of the height, so a 96-pixel icon gets 19.2-pixel
			// corners. With SRC_IN the main bitmap is then kept only where this mask was painted.
			markCanvas.drawRoundRect(rectF, mainHeight / 5f, mainHeight / 5f, paint2);
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			markCanvas.drawBitmap(mainBitmap, 0, 0, paint2);

			// 放置SubIcon的坐标
			subIcon = small(subIcon, ((float) mainHeight / (float) subHeight));
			markCanvas.drawBitmap(subIcon, 0, 0, null);

			// 保存all
			markCanvas.save(Canvas.ALL_SAVE_FLAG);
			markCanvas.restore();
		}

		return markBitmap;
	}

	private void freshRedPoint() {
		// The red dot shows until the shortcut row has been tapped once, because the flag is only
		// ever saved as true.
		redImgShortcut.setVisibility(Prefs.getBoolean(this, "action.showgrouphomesetting") ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * @category 系统判断是否有创建
	 */
	public boolean hasShortcut(Activity context, String title) {
		// Any exception, for example when no provider matches or the query is refused, is
		// swallowed and the result is false.
		boolean isInstallShortcut1 = false;
		try {
			String au = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
			final String AUTHORITY = "content://" + au + "/favorites?notify=true";
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(Uri.parse(AUTHORITY), new String[] { "title" }, "title=?",
					new String[] { title }, null);
			// A row whose title equals the group nickname counts as an existing shortcut.
			// Otherwise the lookup is retried with the Flyme launcher permission.
			if (cursor != null && cursor.moveToFirst()) {// 查询到了 说明已经存在了
				isInstallShortcut1 = true;
				cursor.close();
			} else {
				isInstallShortcut1 = hasShortcut2(context, title);
			}
		} catch (Exception e) {
		}

		return isInstallShortcut1;
	}

	/**
	 * @category 魅族机型判断是否有创建
	 */
	public boolean hasShortcut2(Activity context, String title) {
		boolean isInstallShortcut2 = false;
		// Unlike hasShortcut, this has no try/catch, so exceptions reach the caller; from
		// hasShortcut they are caught there.
		String au = getAuthorityFromPermission(context, "com.meizu.flyme.launcher.permission.READ_SETTINGS");
		final String AUTHORITY = "content://" + au + "/favorites?notify=true";
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(AUTHORITY), new String[] { "title" }, "title=?",
				new String[] { title }, null);
		if (cursor != null && cursor.moveToFirst()) {// 查询到了 说明已经存在了
			isInstallShortcut2 = true;
			cursor.close();
		}
		return isInstallShortcut2;
	}

	/**
	 * @category 根据权限查找桌面程序ContentProvider的authority
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		// Scans every installed package's providers and returns the first authority that matches.
		// Returns null when the permission is null or nothing matches.
		String authority = null;
		if (permission == null) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
				PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (provider.name.contains("LauncherProvider")) {
							// A provider whose class name contains LauncherProvider and whose
							// authority matches this pattern wins even when its permission differs
							// from permission.
							Pattern pattern = Pattern.compile(".*launcher.*settings$");
							Matcher matcher = pattern.matcher(provider.authority);
							boolean res = matcher.find();
							if (res) {
								authority = provider.authority;
								return authority;
							}
						}
						// For providers that did not match the name and pattern above, a read or
						// write permission equal to the requested one selects that provider.
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return authority;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pending shortcut check so it cannot toast after the screen is no longer
		// visible.
		if (mHandler != null && checkShortCutRunnable != null)
			mHandler.removeCallbacks(checkShortCutRunnable);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy. This pairs with the registration in onCreate.
		if (broadcastManager != null && mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Scales both axes by sc with filtering. A 40×40 bitmap with sc 2.4 becomes 96×96.
	 */
	private static Bitmap small(Bitmap bitmap, float sc) {
		Matrix matrix = new Matrix();
		matrix.postScale(sc, sc);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
		return resizeBmp;
	}

	/**
	 * @category 排列用户的列表
	 */
	private void sortlist() {
		// Null or single-member lists are already in order, so the index letters are not
		// recomputed.
		if (null == userList || userList.size() < 2) {
			return;
		}

		for (SimpleUser user : userList) {
			// The index letter comes from the note nickname when there is one, and otherwise from
			// the nickname.
			String value = user.getnote_nickname();
			if (isNull(value))
				value = user.getNickname();

			String group = BaseUtil.getLetter(value);
			user.setCharindex(group);
		}

		// 按管理员标识排序，同级按首字母顺序排序
		Collections.sort(userList, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser p1, SimpleUser p2) {
				int res = 1;
				if (p2.getadmin_flag() > p1.getadmin_flag()) {
					res = 1;
				} else if (p2.getadmin_flag() == p1.getadmin_flag()) {
					if (p2.getCharindex().compareTo(p1.getCharindex()) > 0) {
						res = -1;
					} else {
						if (p2.getCharindex().compareTo(p1.getCharindex()) < 0) {
							res = 1;
						} else {
							res = 0;
						}
					}
				} else {
					res = -1;
				}
				return res;
			}
		});
		// 责任人排序
		Collections.sort(userList, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser p1, SimpleUser p2) {
				int res = 1;
				if (p2.getLeader_flag() > p1.getLeader_flag()) {
					res = 1;
				} else if (p2.getLeader_flag() == p1.getLeader_flag()) {
					res = 0;
				} else {
					res = -1;
				}
				return res;
			}
		});
	}

}
