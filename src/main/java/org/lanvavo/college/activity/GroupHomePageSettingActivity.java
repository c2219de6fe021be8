/*
 * Builds the settings screen for one team or department, showing or hiding each action row by the
 * caller's admin level (0, 1 or 2) and the group type passed in the launching intent. Row taps
 * start member-management, editing or invite screens with the group and member list as extras, or
 * start creating a home-screen shortcut. A local broadcast receiver registered in onCreate keeps
 * the in-memory member list in step with deletions and admin changes, and sortlist reorders it;
 * the receiver is unregistered in onDestroy. Shortcut creation loads the group avatar
 * asynchronously, checks the launcher's favorites for an existing entry with the same title, and
 * then either pins a shortcut (Android 8.0+) or broadcasts a legacy install intent with a
 * composited icon.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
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
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.receiver.MyBootReceiver;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class GroupHomePageSettingActivity extends GroupInfoBaseActivity
		implements View.OnClickListener {

	private RelativeLayout groupInfoLayout;// 编辑团队资料

	private RelativeLayout mangerLayout;// 管理员管理

	private RelativeLayout inviteMemberLayout;// 邀请成员

	private RelativeLayout removeMemberLayout;// 移除成员

	private RelativeLayout transferlay;

	private RelativeLayout shorCuntLayout;// 生成桌面快捷图标

	private RelativeLayout remiseGroupLayout;// 转让团队

	private SwitchView swichNoticeShow;// 消息是否提醒 开关

	private ImageButton back, right;

	private TextView title;

	private TextView delView;

	private TextView edit_info_txt;

	/**
	 * Caller's admin level from the "admin_flag" extra; setListener and canEditGroupInfo treat 2
	 * as team leader, 1 as administrator and 0 as ordinary member.
	 */
	private int userType = 0;

	/**
	 * Shows a toast when a shortcut titled with the group nickname exists; onStop removes any
	 * pending post of it from mHandler.
	 */
	private Runnable checkShortCutRunnable;

	/**
	 * Created when the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Receives GROUP_DELETE_ACTION and GROUP_SETADMIN_ACTION through the local broadcast manager
	 * and passes each intent to handleEvent.
	 */
	private BroadcastReceiver mReceiver;

	private IntentFilter mFilter;

	private LocalBroadcastManager broadcastManager;

	private ImageView redImgShortcut;// 桌面快捷图标提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_grouphomepage_setting);
		super.onCreate(savedInstanceState);
		// set_hx_box reads swichNoticeShow and groupid, so it relies on both having been set
		// before this call.
		set_hx_box();
		// Only the delete and set-admin actions are added to the filter, so handleEvent sees just
		// those two actions from this receiver.
		mFilter = new IntentFilter(GROUP_DELETE_ACTION);
		mFilter.addAction(GROUP_SETADMIN_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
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
		groupInfoLayout = (RelativeLayout) findViewById(R.id.edit_group_info_layout);
		mangerLayout = (RelativeLayout) findViewById(R.id.setting_manager_layout);
		inviteMemberLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
		removeMemberLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
		shorCuntLayout = (RelativeLayout) findViewById(R.id.shortcut_layout);
		transferlay = (RelativeLayout) findViewById(R.id.transferlay);
		remiseGroupLayout = (RelativeLayout) findViewById(R.id.remise_group_layout);

		swichNoticeShow = (SwitchView) findViewById(R.id.usetx_box);

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		delView = (TextView) findViewById(R.id.delview);
		edit_info_txt = (TextView) findViewById(R.id.edit_info_txt);
		redImgShortcut = (ImageView) findViewById(R.id.red_point_shortcut);
	}

	@Override
	protected void getExras() {
		userType = mIntent.getIntExtra("admin_flag", 0);
		// Only level 2 counts as team leader; this flag chooses the dissolve or leave wording and
		// the analytics event on the delete row.
		isTeamLeader = (userType == 2);
		groupid = mIntent.getStringExtra("groupid");
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		userList = mIntent.getParcelableArrayListExtra("members");
		// Group type defaults to 0; setListener treats type 1 as a department and hides the
		// team-only rows.
		type = mIntent.getIntExtra("type", 0);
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
		transferlay.setOnClickListener(this);

		// 权限设定
		// 当前用户userType可能为0
		switch (userType) {
		case 2:
			mangerLayout.setVisibility(View.VISIBLE);
			remiseGroupLayout.setVisibility(View.VISIBLE);
		case 1:
			groupInfoLayout.setVisibility(View.VISIBLE);
			removeMemberLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// For a department (type 1) this runs after the switch and overrides it, hiding the
		// manager, remove, transfer and shortcut rows even for level 2; a level-2 department owner
		// instead sees the separate transferlay row.
		if (type == 1) {
			edit_info_txt.setText("编辑部门资料");
			mangerLayout.setVisibility(View.GONE);// 管理员设置
			removeMemberLayout.setVisibility(View.GONE);// 移除成员
			remiseGroupLayout.setVisibility(View.GONE);// 转让团队
			shorCuntLayout.setVisibility(View.GONE);// 桌面快捷方式
			if (userType == 2) {
				transferlay.setVisibility(View.VISIBLE);
			} 
		}
		
		if (type == 1) {
			delView.setText("退出部门");
		} else {
			delView.setText(isTeamLeader ? "解散团队" : "退出团队");
		}

		shorCuntLayout.setOnClickListener(this);

		// Built here but only ever cancelled in onStop, so it has effect only if something posts
		// it to mHandler.
		checkShortCutRunnable = new Runnable() {
			@Override
			public void run() {
				if (hasShortcut(GroupHomePageSettingActivity.this,
						groupinfo.getNickname())) {
					ToastUtils.showLongToast(GroupHomePageSettingActivity.this,
							"已将团队\"" + groupinfo.getNickname() + "\"添加至桌面");
				}
			}
		};
	}

	/**
	 * 是否有编辑群资料权限
	 */
	private boolean canEditGroupInfo() {
		// Returns true only when the group type is 0 or 2 and the level is 1 or 2; for example
		// type 1 with level 2 gives false.
		if (userType == 0)
			return false;
		if (type == 0) {
			return (userType == 1 || userType == 2);
		} else if (type == 2) {
			return (userType == 1 || userType == 2);
		}
		return false;
	}

	/**
	 * 判断当前群组是否被设置为屏蔽
	 */
	private void set_hx_box() {
		String[] disabledGroups = getApplicationContext()
				.getHxDisabledGroups();
		// The switch starts on and turns off only when groupid is non-null and appears in the
		// disabled-group array; a null or empty array leaves it on.
		boolean isopen = true;
		if (disabledGroups != null && disabledGroups.length > 0) {
			for (String id : disabledGroups) {
				if (groupid != null && id.equals(groupid)) {
					isopen = false;
					break;
				}
			}
		}
		swichNoticeShow.setSwitch(isopen);
		swichNoticeShow
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

					@Override
					public void toggleToOn(View view) {
						// Turning the switch on passes false and turning it off passes true, so
						// the argument means "disable", the inverse of the switch state.
						addorremove_hxdisable(false);
					}

					@Override
					public void toggleToOff(View view) {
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
		case R.id.edit_group_info_layout:
			if (groupinfo != null) {
				intent = new Intent(mContext, EditTeamNameActivity.class);
				intent.putExtra("groupinfo", groupinfo);
				intent.putExtra("type", type);
				// Request code 2 is the only one onActivityResult acts on; the analytics event
				// below is recorded even when groupinfo is null and nothing starts.
				startActivityForResult(intent, 2);
			}
			MobclickAgent.onEvent(mappContext, "setting_edit_workgroup");
			break;
		case R.id.invite_member_layout:// 邀请成员
			intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("team_add", true);// 团队添加
			intent.putExtra("type", type);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("from_path", "GroupHomePageSettingActivity");
			// Collects the client ids of current members so the picker receives them as
			// "haved_ids"; a null member list sends an empty list.
			ArrayList<String> current_user_ids = new ArrayList<String>();
			if (userList != null) {
				for (SimpleUser user : userList) {
					current_user_ids.add(user.getClient_id());
				}
			}
			intent.putStringArrayListExtra("haved_ids", current_user_ids);
			startActivityForResult(intent, 1);
			MobclickAgent.onEvent(mappContext,
					"setting_invite_workgroup_member");
			break;
		case R.id.setting_manager_layout:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null) {
				intent.putParcelableArrayListExtra("members", userList);
			}
			// The same target screen is opened for managers, removal and transfer, told apart only
			// by the "type" extra: 2 for admins, 1 for removal, 3 for transfer.
			intent.putExtra("type", 2);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			MobclickAgent.onEvent(mappContext, "setting_set_workgroup_admin");
			break;
		case R.id.remove_member_layout:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null) {
				intent.putParcelableArrayListExtra("members", userList);
			}
			intent.putExtra("type", 1);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			break;
		case R.id.remise_group_layout:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null) {
				intent.putParcelableArrayListExtra("members", userList);
			}
			intent.putExtra("type", 3);
			intent.putExtra("groupauth", groupauth);
			startActivityForResult(intent, 3);
			MobclickAgent.onEvent(mappContext, "setting_remise_workgroup");
			break;
		case R.id.delview:
			listdialog_2();
			if (isTeamLeader) {
				MobclickAgent.onEvent(mappContext, "setting_dismiss_workgroup");
			}
			break;
		case R.id.shortcut_layout:
			// Setting this preference to true hides the red dot for good, because freshRedPoint
			// reads the same key.
			Prefs.putBoolean(this, "action.showgrouphomesetting", true);
			freshRedPoint();
			createShortCut(groupinfo.getNickname());
			break;
		case R.id.transferlay:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (userList != null) {
				intent.putParcelableArrayListExtra("members", userList);
			}
			intent.putExtra("type", 3);
			// Department transfer reuses type 3 and adds "isdepartment" so the target can tell it
			// from a team transfer.
			intent.putExtra("isdepartment", true);
			intent.putExtra("groupauth", groupauth);
			startActivityForResult(intent, 3);
			MobclickAgent.onEvent(mappContext, "setting_remise_workgroup");
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume keeps the red dot in step with the preference even after
		// returning from another screen.
		freshRedPoint();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit (request 2) is handled: the returned data is tagged with type
		// "editinfo", passed back to this screen's caller, and this screen finishes; results for
		// requests 1 and 3 are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 编辑资料
			case 2:
				Bundle bundle = new Bundle();
				bundle.putString("type", "editinfo");
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private static final String GROUP_DELETE_ACTION = "org.lanvavo.college.delgroupuser";
	private static final String GROUP_SETADMIN_ACTION = "org.lanvavo.college.setadmin";
	private static final String GROUP_REMISE_ACTION = "org.lanvavo.college.remisegroup";

	/**
	 * 获取通知来增加修改群成员
	 * 
	 * @param intent
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		// Without a member list there is nothing to update, so every action is ignored.
		if (userList == null)
			return;
		if (GROUP_DELETE_ACTION.equals(action)) {
			// Each delivered user is matched to members by client id, and any match is removed
			// from userList.
			ArrayList<SimpleUser> usersResp = intent
					.getParcelableArrayListExtra("delid");
			if (!usersResp.isEmpty()) {
				for (SimpleUser uer : usersResp) {
					for (int i = 0; i < userList.size(); i++) {
						SimpleUser source = userList.get(i);
						if (source.getClient_id().equals(uer.getClient_id())) {
							userList.remove(i);
						}
					}
				}
			}
		} else if (GROUP_SETADMIN_ACTION.equals(action)) {
			// member_uids is a comma-separated id list; an empty or missing value leaves uids
			// null, which demotes every non-leader.
			String member_uids = intent.getStringExtra("member_uids");
			String[] uids = null;
			if (!TextUtils.isEmpty(member_uids)) {
				uids = member_uids.split(",");
			}
			for (SimpleUser user : userList) {
				boolean isSetAdmin = false;
				if (uids != null) {
					for (String uid : uids) {
						if (user.getClient_id().equals(uid)) {
							isSetAdmin = true;
							break;
						}
					}
				}
				// Listed members become admins (1); others drop to 0 except the leader (2), who is
				// kept. Example: uids "a,b" with members a=0, c=1, d=2 gives a=1, c=0, d=2.
				if (isSetAdmin) {
					user.setadmin_flag(1);// 管理员
				} else {
					if (user.getadmin_flag() != 2) {
						user.setadmin_flag(0);
					}
				}
			}
			// Re-sorting after the flags change puts the leader first, then admins, then members.
			sortlist();
		} else if (GROUP_REMISE_ACTION.equals(action)) {
			// The member at leader_index becomes leader (2), and then the first list entry is
			// cleared to 0; this relies on sortlist having placed the old leader at index 0.
			int index = intent.getIntExtra("leader_index", 0);
			if (index < userList.size()) {
				SimpleUser user = userList.get(index);
				user.setadmin_flag(2);// 群主
			}
			SimpleUser user = userList.get(0);
			user.setadmin_flag(0);// 取消群主标志
			sortlist();
		}
	}

	private void createShortCut(final String title) {
		MobclickAgent.onEvent(mappContext, "add_workgroup_shortcut_icon");
		// The avatar is loaded asynchronously and all work happens in onLoadingComplete; when the
		// load fails or is cancelled, no shortcut is made and no message is shown.
		ImageLoader.getInstance().loadImage(groupinfo.getgroup_avatar(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The duplicate check uses the launcher favorites title, so a shortcut with the
				// same nickname from any source counts as existing.
				if (hasShortcut(GroupHomePageSettingActivity.this, title)) {
					ToastUtils
							.showLongToast(GroupHomePageSettingActivity.this,
									"团队\"" + groupinfo.getNickname()
											+ "\"已存在桌面快捷方式");
				} else {
					Intent shortcutIntent = new Intent();// 快捷方式启动的Intent
					shortcutIntent.setAction("android.intent.action.gotogroup");
					shortcutIntent.addCategory("android.intent.category.DEFAULT");
					shortcutIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					// These extras carry the group id, name and entry category to whatever
					// activity handles the custom "gotogroup" action when the shortcut is
					// launched.
					shortcutIntent.putExtra("groupidstr",
							groupinfo.getGroup_id());
					shortcutIntent.putExtra("groupnamestr",
							groupinfo.getNickname());
					shortcutIntent.putExtra("category", "grouphomepage");
					shortcutIntent.putExtra("isfromshortcut", true);
					// On Android 8.0+ the plain avatar, or the default group head when the avatar
					// URL is empty, is pinned through ShortcutManager, and no toast is shown at
					// this point.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {// 8.0+
						Bitmap bitmap = isNull(groupinfo.getgroup_avatar()) ? BitmapFactory
								.decodeResource(getResources(),
										R.drawable.group_head) : loadedImage;
						addShortCut(mContext, bitmap, title, shortcutIntent);
					} else {
						// Before 8.0 the legacy launcher install broadcast is used, with
						// "duplicate" false asking the launcher not to add a second copy.
						Intent addIntent = new Intent(
								"com.android.launcher.action.INSTALL_SHORTCUT");// 添加快捷方式
						addIntent.putExtra("android.intent.extra.shortcut.INTENT",
								shortcutIntent);// 设置快捷图标启动的Intent
						addIntent.putExtra("android.intent.extra.shortcut.NAME",
								title);
						addIntent.putExtra("duplicate", false);// 可否重复创建
						// 设置快捷图标：头像圆角后叠加团队标志
						if (isNull(groupinfo.getgroup_avatar())) {
							addIntent.putExtra(
									"android.intent.extra.shortcut.ICON",
									createBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.group_head),
											BitmapFactory.decodeResource(
													getResources(),
													R.drawable.ic_group_avar)));
						} else {
							Bitmap groupbitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_group_avar);
							addIntent.putExtra(
									"android.intent.extra.shortcut.ICON",
									createBitmap(loadedImage, groupbitmap));
						}
						// The success toast is shown right after the broadcast is sent, without
						// confirming that the launcher accepted it.
						sendBroadcast(addIntent);
						ToastUtils.showLongToast(
								GroupHomePageSettingActivity.this,
								"已将团队\"" + groupinfo.getNickname()
										+ "\"添加至桌面");

					}
				}
			}
		});
	}

	private Bitmap createBitmap(Bitmap sourcepic) {
		// A null source gives a null result instead of a blank bitmap.
		if (sourcepic == null) {
			return null;
		}
		Bitmap NewBitmap = null;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(getResources().getColor(R.color.dwork_green));// 文字颜色
		// The label size is 8dp converted to pixels, and its bounds are measured before drawing so
		// the text can be centered.
		p.setTextSize(dp2px(8));

		Rect bounds = new Rect();
		p.getTextBounds("盯盯团队", 0, "盯盯团队".length(), bounds);

		p.setDither(true);// 防抖动
		p.setFilterBitmap(true);// 过滤增加对位图的抗锯齿绘制
		int w = sourcepic.getWidth(), h = sourcepic.getHeight();
		int nw = w, nh = h;
		// The copy is the same size as the source and uses RGB_565, which has no alpha, so any
		// transparent areas of the source render opaque.
		NewBitmap = Bitmap.createBitmap(nw, nh, Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(NewBitmap);// 在新建的位图上作画
		cv.drawBitmap(sourcepic, 0, 0, null);

		// The label is centered horizontally and its baseline is half its height above the bottom;
		// for a 100x100 source and a 40x10 text box, it is drawn at x=30, y=95.
		cv.drawText("盯盯团队", (w - bounds.width()) / 2, h - bounds.height() / 2,
				p);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储

		return NewBitmap;
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px
	public int dp2px(int dpValue) {
		// Scales by the screen density; for example 8dp at density 2.0 gives 16px, and the
		// fraction is truncated by the int cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, getResources().getDisplayMetrics());
	}

	private Bitmap createBitmap(Bitmap pic1, Bitmap pic2) {
		// Only pic1 is checked for null; pic2 is read directly for its size.
		if (pic1 == null)
			return null;
		Bitmap NewBitmap = null;
		int w1 = pic1.getWidth(), h1 = pic1.getHeight(), w2 = pic2.getWidth(), h2 = pic2
				.getHeight();
		RectF oval = new RectF();// 新建圆角矩形
		oval.left = 0;
		oval.right = w1;
		oval.top = 0;
		// The mask spans the full width and stops 2px short of the bottom, with corner radii of
		// one fifth of pic1's height; for a 120px-tall pic1 the radius is 24px.
		oval.bottom = h1 - 2;
		int nw = w1, nh = h1;// 只要pic1进行圆角
		Paint p = new Paint();
		p.setAntiAlias(true);// 消除锯齿
		NewBitmap = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(NewBitmap);
		cv.drawRoundRect(oval, (float) h1 / 5, (float) h1 / 5, p);
		// SRC_IN keeps pic1's pixels only where the rounded rectangle was drawn, so the corners
		// become transparent in the ARGB_8888 result.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 取两层绘制交集显示上层
		cv.drawBitmap(pic1, 0, 0, p);// 画上有圆角矩形的底图
		// pic2 is scaled uniformly to pic1's height; a 40px badge on a 120px base gets ratio 3.0,
		// and the scaled badge is drawn from the top-left corner.
		float ratio = (float) h1 / h2;// 将图缩放成与图片pic1一样高
		Bitmap resized = small(pic2, ratio);
		cv.drawBitmap(resized, 0, 0, null);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 存储
		return NewBitmap;
	}

	private void freshRedPoint() {
		// The dot stays visible until the shortcut row has been tapped at least once, because the
		// key defaults to false when absent.
		redImgShortcut.setVisibility(Prefs.getBoolean(this,
				"action.showgrouphomesetting") ? View.GONE : View.VISIBLE);
	}

	/**
	 * 返回true的时候为已有快捷方式 返回false的时候为没有快捷方式
	 * */
	public boolean hasShortcut(Activity activity, String label) {
		boolean isInstallShortCut = false;

		try {
			// Queries the favorites table of the launcher provider found for the standard
			// read-settings permission, looking for a row whose title equals label.
			String AUTHORITY = "content://" + getAuthorityFromPermission(activity,
					AUTHORITY_PERMISSION) + "/favorites?notify=true";
			ContentResolver contentResolver = activity.getContentResolver();
			Cursor cursor = contentResolver.query(Uri.parse(AUTHORITY),
					new String[] { "title" }, "title=?",
					new String[] { label }, null);
			// A match returns true; otherwise the cursor is closed and a second launcher
			// permission is tried through hasShortcut2.
			if (cursor != null && cursor.moveToFirst()) {
				cursor.close();
				isInstallShortCut = true;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				isInstallShortCut = hasShortcut2(activity, label);
			}

		} catch (Exception e) {
		}

		return isInstallShortCut;

	}

	/**
	 * Uses the same favorites query as hasShortcut but with the second permission; it has no try
	 * of its own, so its exceptions reach the catch in hasShortcut.
	 */
	public boolean hasShortcut2(Activity activity, String label) {
		boolean isInstallShortCut = false;
		String AUTHORITY2 = "content://" + getAuthorityFromPermission(activity,
				AUTHORITY_PERMISSION2) + "/favorites?notify=true";
		ContentResolver contentResolver = activity.getContentResolver();
		Cursor cursor = contentResolver.query(Uri.parse(AUTHORITY2),
				new String[] { "title" }, "title=?", new String[] { label },
				null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			isInstallShortCut = true;
		} else if (cursor != null) {
			cursor.close();
		}
		return isInstallShortCut;

	}

	/**
	 * Launcher settings permission used to locate the launcher's provider authority; the second
	 * constant is a vendor launcher's equivalent.
	 */
	private static final String AUTHORITY_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
	// 魅族的权限
	private static final String AUTHORITY_PERMISSION2 = "com.meizu.flyme.launcher.permission.READ_SETTINGS";

	/**
	 * 
	 * @param permission 桌面设置的读/写权限
	 * @return 当前桌面设置的 ContentProvider authority
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null)
			return null;
		// Scans every installed package that declares content providers, returning the first
		// authority that matches, or null when none does.
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						String name = provider.name;
						// A provider whose class name contains "LauncherProvider" wins if its
						// authority fits the pattern, for example "x.launcher3.settings", whatever
						// permission was asked for, so both lookups can return the same authority.
						if (name.contains("LauncherProvider")) {
							String pattern = ".*launcher.*settings$";
							Pattern r = Pattern.compile(pattern);
							Matcher m = r.matcher(provider.authority);
							if (m.find()) {
								return provider.authority;
							}
						}
						// Otherwise a provider is accepted when either its read or its write
						// permission equals the requested one.
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mHandler != null && checkShortCutRunnable != null) {
			// Removing the runnable here stops a pending shortcut check from showing a toast after
			// the screen is no longer visible.
			mHandler.removeCallbacks(checkShortCutRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		if (broadcastManager != null && mReceiver != null) {
			// Unregistering before super.onDestroy stops handleEvent from running on a destroyed
			// activity.
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private static Bitmap small(Bitmap bitmap, float ratio) {
		// Scales width and height by the same ratio with filtering; a 40x40 bitmap with ratio 3.0
		// becomes 120x120.
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	// 排序
	private void sortlist() {

		// Lists of zero or one member are already in order.
		if (userList == null || userList.size() < 2) {
			return;
		}

		for (SimpleUser user : userList) {
			final String showname;
			// Each member's index letter comes from the note nickname when set, otherwise from the
			// nickname, and is stored on the user for the comparison below.
			if (isNull(user.getnote_nickname())) {
				showname = user.getNickname();
			} else {
				showname = user.getnote_nickname();
			}
			user.setCharindex(BaseUtil.getLetter(showname));
		}

		Collections.sort(userList, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser lhs, SimpleUser rhs) {
				int result = 1;
				// Higher admin_flag sorts first; equal flags fall back to ascending index letter.
				// Example: flags 0, 2, 1 sort as 2, 1, 0, and two flag-0 members "B" and "A" sort
				// as A, B.
				if (rhs.getadmin_flag() <= lhs.getadmin_flag()) {
					if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
						if (rhs.getCharindex().compareTo(
								lhs.getCharindex()) > 0) {
							result = -1;
						} else if (rhs.getCharindex().compareTo(
								lhs.getCharindex()) == 0) {
							result = 0;
						} else {
							result = 1;
						}
					} else {
						result = -1;
					}
				}
				return result;
			}
		});
	}

	/**
	 * 添加快捷方式
	 *
	 * @param context
	 * @param icon
	 * @param shortcutName
	 * @param shortcutIntent
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public void addShortCut(Context context, Bitmap icon,
							String shortcutName, Intent shortcutIntent) {

		ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
		// When the launcher cannot pin shortcuts, nothing happens and no message is shown.
		if (shortcutManager.isRequestPinShortcutSupported()) {
			ShortcutInfo pinShortcutInfo =
					new ShortcutInfo.Builder(context, groupinfo.getGroup_id())
							.setIcon(Icon.createWithBitmap(icon))
							.setShortLabel(shortcutName)
							.setIntent(shortcutIntent)
							.build();

			// After the user accepts the pin, the system fires this PendingIntent as a broadcast
			// to MyBootReceiver; FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0.
			Intent pinnedShortcutCallbackIntent = new Intent(context, MyBootReceiver.class);
			PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
					pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			shortcutManager.requestPinShortcut(pinShortcutInfo,
					successCallback.getIntentSender());
		}

	}

}
