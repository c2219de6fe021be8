/*
 * Shows the home page of a team, which may be a plain group, a company or a department (type 0, 2
 * or 1), and is the hub from which its members, records, attendance, sharing and settings are
 * opened. The team comes from saved state, the intent or the local tables and is drawn from local
 * data first. It is then refreshed by numbered HTTP requests whose replies pass through the
 * callBefore, callAfter and callBackFor methods, routed by request id. Local broadcasts from other
 * screens patch the member list, counts and record rows in place through handleEvent. Results from
 * launched screens come back through onActivityResult under request codes 1 to 4. When the server
 * flags the team, a nine-grid avatar is composed from the members, uploaded and saved.
 */
package org.lanvavo.college.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.share.entity.Recent;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupmemGridAdapter;
import org.lanvavo.college.attendance.AttendanceManagementActivity;
import org.lanvavo.college.attendance.AttendanceSignActionActivity;
import org.lanvavo.college.attendance.AttendanceSignStatisticsActivity;
import org.lanvavo.college.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.QiandaoLastDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.AddMember;
import org.lanvavo.college.entity.AttendanceInfo;
import org.lanvavo.college.entity.Avatarpath;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupMenu;
import org.lanvavo.college.entity.GroupUnread;
import org.lanvavo.college.entity.LastSign;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.util.MD5;
import org.lanvavo.college.util.ShowUserAvatarUtil;
import org.lanvavo.college.view.GroupAvatarImage;
import org.lanvavo.college.view.LazyScrollView;
import org.lanvavo.college.view.NineGridImageViewAdapter;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * One activity serves all three team types. The type field picks the endpoints and request ids,
 * and the shared layout hides rows that do not apply. It takes clicks from all its views and
 * scroll changes to fade the title in.
 */
public class GroupHomePageActivity extends BaseActivity implements
		View.OnClickListener, LazyScrollView.OnScrollListener {
    private ImageButton back;
	private ImageButton right;
	private ImageButton right2;
	private ImageButton titleSetting;
	private GroupAvatarImage groupAvatarImage;
	private ImageView groupimg;
	private TextView groupname;
	private TextView groupcode;
	private TextView groupcode2;
	private TextView grouplocation;
	private TextView hometitle;
	private GroupmemGridAdapter madapter;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/**
	 * Holds -1 until the unread reply (237) arrives, and each notice-read broadcast lowers it by
	 * one. The new-notice dot shows only while it is above zero.
	 */
	private int unread_gg_num=-1;
	private ProgressBar progressBar;
	private int departnum;
    private  View infolay,menulay, allrulelay,alldepartmentlay,allfileslay,customerlay,qyxylay;
	private  GridView gridview;
	private  View clientlay,useridlay,worklay,shenpilay,kaoqinlay,qiandaolay,gonggaolay,reportlay,
	ggjllay,kaoqinjllay,qrcode,allqiandaolay,allworklay,allapprovelay,
	allreportlay,allvotelay,allokrlay,okrscheduleimg,titleView,
			signbtn,taskbtn,applay;
	private ImageButton chatbtn;
	private ImageView topmenuline,lastmenuline;
	private TextView department_num,rule_num,file_num,lastQdMember;
	private TextView memberCountTx;
	private TextView custTextView;
	private ImageView newgg, redNewQdImg,redSettingGroupImg,redAppGroupImg;
	private LazyScrollView scroolview;
	private View bottomLayout;
	private boolean delimg=false;
	private TextView ggtxt;
	private String usercode;
	private ArrayList<SimpleUser> userList,add_users;
	private GroupListDBClient mGroupClient;
	private Group groupinfo;
	private Group companyinfo;
	private ArrayList<GroupMenu> groupMenus;
	/**
	 * Current user's admin flag, taken from their own entry in the member list; only
	 * setgroupInfo_fromlocal and the member reply set it. Any positive value unlocks admin views.
	 * Value 2 makes listdialog_2 dismiss rather than quit, and it survives admin-list broadcasts.
	 */
	private int my_admin_flag=0;
	/**
	 * Leader flag from the member list, consulted only for companies and departments when opening
	 * sign records.
	 */
	private int my_leader_flag=0;
	private String groupidstr;
	private String groupnamestr;
	private  LocalBroadcastManager broadcastManager;
	private  String add_phones;
	private Handler handler=new Handler();
	private AlertDialog dlg;
	//定义为分享需要的控件
	private boolean isShareDissmissing=false;
	private PopupWindow sharepopmenmnu;
	private ViewGroup mViewGroup;
	private LinearLayout bgContainerLayout;
	private LinearLayout shareContentLayout;
	private View upview;
	/**
	 * QR-code view inside the create-success dialog. The non-card share mode hands it to the share
	 * SDK as the image, so it only holds a view after creatteamdialogShare has run.
	 */
	private View erweimalay;
	private String easemob_groupid;
	private boolean isFromCreate=false;
	private boolean isFromShorCut=false;
	private AllUserDBClient alluserdb;
	private View appBgView;
	private LinearLayout appContainer;
	private String multAvaWebPath;
	/**
	 * Set when the share menu is opened from the create-success dialog and cleared when it is
	 * opened from the title button. The share entries pass its negation to showShare as the
	 * name-card flag.
	 */
	private boolean isCreateShareBtnClick=false;
	/**
	 * Team kind, read in getExras from the group object or from an extra. It picks the endpoints,
	 * request ids and visible rows throughout.
	 */
	public int type=0;
	public static final int TYPE_GROUP=0;
	public static final int TYPE_DEPARTMENT=1;
	public static final int TYPE_COMPANY=2;
	/**
	 * Set once the detail reply (135, 324 or 333) and the menu reply (332) have come back.
	 */
	private boolean getted_detail=false,getted_menu=false;
	private int scrollx;
	private View guidView;
	private TextView avatar_name;
	/**
	 * Counts matching OKR system messages per work id; only whether it is empty matters, to show
	 * the OKR marker.
	 */
	private SparseIntArray OKRMsgArray=new SparseIntArray();
	/**
	 * Set whenever a broadcast replaces or trims the member list.
	 */
	private boolean isMemberListChange=false;
	/**
	 * True when onCreate restored groupinfo and userList from saved state, so getExras must not
	 * overwrite groupinfo from the intent.
	 */
	private boolean resume_savedInstance=false;

	private int customernum = 0;
    private ImageView color_img;
	private View color_avatar;
	/**
	 * -1 while unknown. Once the access check succeeds, 1 is cached per user in Prefs, so later
	 * taps skip request 411.
	 */
	private int qyxy_access_status=-1;
	private View sendOKRLay,sendVoteLay;

	/**
	 * Restores or loads the team, then, when checkLoginStatus() returns false, sets rows by type
	 * and hides content behind the progress bar. It then registers for broadcasts and starts the
	 * network loads. Local data is drawn before the requests return, so the page is not empty
	 * while they run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated activity takes the team and member list from the bundle written by
		// onSaveInstanceState.
		if(savedInstanceState!=null){
			groupinfo=savedInstanceState.getParcelable("groupinfo");
			userList=savedInstanceState.getParcelableArrayList("userList");
			resume_savedInstance=true;
		}
		// Otherwise the team comes from the intent. Given only an id, it comes from the local
		// group table for the current user, and it may still be null here.
		if(!resume_savedInstance){
			groupinfo=getIntent().getParcelableExtra("groupinfo");
			if(groupinfo==null){
				groupidstr=getIntent().getStringExtra("groupidstr");
				groupinfo=GroupListDBClient.get(this).select(groupidstr,
						getCurrentUser().getId());
			}
		}
			if(groupinfo!=null) groupinfo.getGroup_type();
		// The layout is set before super.onCreate. resume_savedInstance is set above, so it is
		// ready before getExras reads it.
		setContentView(R.layout.activity_grouppage2);
		super.onCreate(savedInstanceState);

		// Everything below runs only when checkLoginStatus() returns false. The view fields used
		// here are filled by findView and must already be bound.
		if(!checkLoginStatus()){
			// Company pages show departments, rules, customers and the academy row. Groups and
			// departments hide them.
			if(type==TYPE_GROUP){
				alldepartmentlay.setVisibility(View.GONE);
				allrulelay.setVisibility(View.GONE);
				customerlay.setVisibility(View.GONE);
				qyxylay.setVisibility(View.GONE);
			}else if(type==TYPE_COMPANY){
				alldepartmentlay.setVisibility(View.VISIBLE);
				allrulelay.setVisibility(View.VISIBLE);
				customerlay.setVisibility(View.VISIBLE);
				qyxylay.setVisibility(View.VISIBLE);
			}else if(type==TYPE_DEPARTMENT){
				alldepartmentlay.setVisibility(View.GONE);
				allrulelay.setVisibility(View.GONE);
				customerlay.setVisibility(View.GONE);
				if(qyxylay!=null)qyxylay.setVisibility(View.GONE);
			}

			// Share and settings stay hidden until the member reply shows them. The scroll content
			// stays invisible behind the progress bar until local data or filllist reveals it.
			right.setVisibility(View.INVISIBLE);
			titleSetting.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			scroolview.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.GONE);
			mGroupClient = GroupListDBClient.get(mappContext);
			alluserdb= AllUserDBClient.get(mappContext, getCurrentUser().getId());

			// One receiver handles every action listed here. handleEvent compares each action
			// string, so a new action must be added in both places.
			mFilter = new IntentFilter(
					"org.lanvavo.college.delgroupuser");
			mFilter.addAction("org.lanvavo.college.groupusers");
			mFilter.addAction("org.lanvavo.college.setadmin");
			mFilter.addAction("org.lanvavo.college.gonggao.read");
			mFilter.addAction("org.lanvavo.college.qd.change");
			mFilter.addAction("org.lanvavo.college.company.departnum");
			mFilter.addAction("org.lanvavo.college.company.rulenum");
			mFilter.addAction("org.lanvavo.college.company.filenum");
			mFilter.addAction("org.lanvavo.college.newworksend");
			mFilter.addAction("org.lanvavo.college.gonggao.send");
			mFilter.addAction("org.lanvavo.college.group.sign");
			mFilter.addAction("org.lanvavo.college.companychanged");

			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};

			// Registered with LocalBroadcastManager, so only in-process broadcasts arrive.
			// onDestroy unregisters it.
			broadcastManager = LocalBroadcastManager
					.getInstance(mappContext);
			broadcastManager.registerReceiver(mReceiver, mFilter);
			// 52 dp in pixels, rounded by adding 0.5 before truncating: at density 3 this gives
			// (int)156.5 = 156.
			scrollx = (int)(52*this.getResources().getDisplayMetrics().density+0.5f);
			// The title text starts fully transparent; onScrollChanged fades it in.
			initTitleAlpha();
			MobclickAgent.onEvent(mappContext, "view_workgroup_homepage");
			// Counts OKR progress messages from the IM system conversation to decide whether the
			// OKR marker shows.
			getsysmsgs_forokr();
			// Companies and departments also get the local department count and the owning company
			// record; the shared name card later reads that record.
			if(type!=TYPE_GROUP){//获取部门数量与公司的对象
				departnum =mGroupClient.get_departmentnum(groupidstr,
						getCurrentUser().getId());
				if(groupinfo!=null)
					companyinfo=mGroupClient.select(groupinfo.getCompany_id(), getCurrentUser().getId());
			}
			// The record menu stays hidden until the menu reply (332) calls setmenulay.
			menulay.setVisibility(View.GONE);
			// A page opened right after creation waits for the server detail instead of drawing
			// the local copy.
			if(!isFromCreate) {
				if(groupinfo!=null) {
					scroolview.setVisibility(View.VISIBLE);
					setgroupInfo_fromlocal();
				}
			}
			// A second local lookup by id covers the case where neither the intent nor saved state
			// held the team.
			if(groupinfo==null) groupinfo=mGroupClient.select(groupidstr,
					getCurrentUser().getId());
			// Companies and plain groups are added to the recent list, and companies also request
			// their customer count (393).
			if (TYPE_COMPANY == type&& groupinfo != null){
					RecentDbClient.get(getApplicationContext(),getCurrentUser().getId())
							.insert(new Recent(groupinfo),getCurrentUser().getId());
				getCompanyCustomerNum();//获取客户数量
			}
			if (TYPE_GROUP == type&& groupinfo != null)
				RecentDbClient.get(getApplicationContext(),
						getCurrentUser().getId()).insert(new Recent(groupinfo),getCurrentUser().getId());

			// Menu, detail, member list and unread count are all requested at once. Replies may
			// arrive in any order, so each success branch must work on its own.
			getGroupMenuList();
			getGroupdetail();
			getClientList();
			getunreadnum();
		}
	}

	/**
	 * Saves the team and member list so a recreated page starts from them instead of the intent.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		if(groupinfo!=null){
			outState.putParcelable("groupinfo", this.groupinfo);
		}
		if(userList!=null){
			outState.putParcelableArrayList("userList",userList);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Applies one local broadcast to the page. Most actions carry a team id and do nothing unless
	 * it equals groupidstr, so updates for other teams leave this page alone.
	 */
	private void handleEvent(Intent intent){
		String action= intent.getAction();
		// Deleted members are matched by client id and removed from userList, then the grid is
		// rebuilt.
		if ("org.lanvavo.college.delgroupuser".equals(action)) {
			ArrayList<SimpleUser> dels = intent
					.getParcelableArrayListExtra("delid");
			if(!dels.isEmpty()){
				for (SimpleUser delid : dels) {
					for (int i = 0; i < userList.size(); i++) {
						SimpleUser guser = userList.get(i);
						if (guser.getClient_id().equals(delid.getClient_id())) {
							userList.remove(i);
							isMemberListChange=true;
						}
					}
				}
				filllist();
			}
		} else if ("org.lanvavo.college.groupusers".equals(action)) {
			String newidstr = intent.getStringExtra("groupid");
			if (groupidstr.equals(newidstr)) {
				userList = intent.getParcelableArrayListExtra("groupusers");
				isMemberListChange=true;
				filllist();
			}
		} else if ("org.lanvavo.college.setadmin".equals(action)) {
			String set_ids= intent.getStringExtra("member_uids");
			String[] set_str;
			if(!TextUtils.isEmpty(set_ids)){
				set_str=set_ids.split(",");
			}else {
				set_str=null;
			}
			for (SimpleUser simpleUser : userList) {
				boolean is_admin=false;
				if(set_str!=null){
					for (String string : set_str) {
						if(simpleUser.getClient_id().equals(string)){
							is_admin=true;
							break;
						}
					}
				}
				if(is_admin) simpleUser.setadmin_flag(1);
				else{
					if(simpleUser.getadmin_flag()!=2)
					simpleUser.setadmin_flag(0);
				}
			}
		} else if ("org.lanvavo.college.gonggao.read".equals(action)){
			String tid=intent.getStringExtra("workgroup_id");
			if(groupidstr.equals(tid)){
				unread_gg_num--;
				if(unread_gg_num>0){
					newgg.setVisibility(View.VISIBLE);
				}else {
					newgg.setVisibility(View.INVISIBLE);
				}
			}
		}else if("org.lanvavo.college.qd.change".equals(action)){//签到权限的人，
			String uid=intent.getStringExtra("uid");
			if(!getCurrentUser().getId().equals(uid)&&my_admin_flag>0){
				freshLastQdInfo();
			}
		}else if("org.lanvavo.college.company.departnum".equals(action)){
			String tid=intent.getStringExtra("workgroup_id");
			if(groupidstr.equals(tid)){
				departnum=intent.getIntExtra("num", 0);
				department_num.setText("("+departnum+")");
			}
		}else if("org.lanvavo.college.company.rulenum".equals(action)){
			String tid=intent.getStringExtra("workgroup_id");
			if(groupidstr.equals(tid)){
				int tnum=intent.getIntExtra("num", 0);
				rule_num.setText("("+tnum+")");
			}
		}else if("org.lanvavo.college.company.filenum".equals(action)){
			String tid=intent.getStringExtra("workgroup_id");
			if(groupidstr.equals(tid)){
				int tnum=intent.getIntExtra("num", 0);
				file_num.setText("("+tnum+")");
			}
		}else if("org.lanvavo.college.newworksend".equals(action)){//任务相关广播
			ArrayList<WorkList> works=intent.getParcelableArrayListExtra("sendwork");
			if(works!=null&&works.size()>0){
				WorkList workList =works.get(0);
				String category=workList.category;
				String workgroup_id=workList.workgroup_id;
				if(groupidstr.equals(workgroup_id)){
					if("2".equals(category)){
						allworklay.setVisibility(View.VISIBLE);
						showWorkLine();
					}else if("6".equals(category)){
						allapprovelay.setVisibility(View.VISIBLE);
						showWorkLine();
					}else if("7".equals(category)){
						allreportlay.setVisibility(View.VISIBLE);
						showWorkLine();
					}else if("11".equals(category)){
						allokrlay.setVisibility(View.VISIBLE);
						showWorkLine();
					}else if("12".equals(category)){
						allvotelay.setVisibility(View.VISIBLE);
						showWorkLine();
					}
				}
			}
		}else if("org.lanvavo.college.gonggao.send".equals(action)){//公告发布
			GongGao gongGao=intent.getParcelableExtra("gonggao");
			if(gongGao!=null){
				if(groupidstr.equals(gongGao.getworkgroup_id())){
					ggjllay.setVisibility(View.VISIBLE);
					showWorkLine();
					String title=gongGao.gettitle();
					ggtxt.setText(title);
				}
			}
		}else if("org.lanvavo.college.group.sign".equals(action)){//签到
			String tid=intent.getStringExtra("workgroup_id");
			if(groupidstr.equals(tid)){
				allqiandaolay.setVisibility(View.VISIBLE);
				showWorkLine();
			}
		}else if ("org.lanvavo.college.companychanged".equals(action)){
			String tid=intent.getStringExtra("teamid");
			if(groupidstr.equals(tid)) {
				getGroupdetail();
			}
		}

	}

	/**
	 * Shows the latest sign-in stored locally for this team, with a red dot. The stored nickname
	 * is shown unless the app holds a note name for that uid; then the prefixed note name replaces
	 * it. groupidstr must be numeric, since it is parsed as the table key.
	 */
	private void freshLastQdInfo(){
		QiandaoLastDBClient qdclient=QiandaoLastDBClient.get(this, getCurrentUser().getId());
		if(!isNull(groupidstr)){
			LastSign lastname=qdclient.selectLastName(Integer.parseInt(groupidstr));
			if(lastname!=null){
				ArrayList<NoteName> noteNames = getApplicationContext()
						.getnote_names();
				String lastdusername=lastname.getUsernickname();
				String class_uid=lastname.getUid();
				if(!isNull(class_uid)&&noteNames!=null&&noteNames.size()>0){
					for (NoteName noteName : noteNames) {
						if(noteName.getuid().equals(class_uid)){
							lastdusername="新签到："+noteName.getnote_name();
							break;
						}
					}
				}

				lastQdMember.setText(lastdusername);
				lastQdMember.setVisibility(View.VISIBLE);
				redNewQdImg.setVisibility(View.VISIBLE);
			}
		}
	}

	private void set_hx_box(){
		String[] disables = getApplicationContext().getHxDisabledGroups();
		if(disables!=null&&disables.length>0){
			boolean check=false;
			for (String string : disables) {
				if(string.equals(easemob_groupid)){
					check=true;
					break;
				}
			}
		}
	}

	/**
	 * Adds or removes the IM group id in the app's list of muted groups, and sets the group
	 * conversation's notification flag to the same value.
	 */
	private void addorremove_hxdisable(boolean toadd) {
		DingdingApplication applicationContext=getApplicationContext();
		if(toadd){
			applicationContext.addHxDisabledGroups(easemob_groupid);
		}else {
			applicationContext.removeHxDisabledGroup(easemob_groupid);
		}
		DingdingApplication.setConverstionNotif(Conversation.ConversationType.GROUP,easemob_groupid,toadd);
	}

	/**
	 * False until the first onResume, so the OKR scan done in onCreate is not repeated at once.
	 */
	private boolean hasresume=false;
	protected void onResume() {
		super.onResume();
		if(!hasresume) {
			hasresume=true;
		}else{
			// On later resumes the OKR scan runs again only while the marker shows, so messages
			// handled elsewhere can clear it.
			if(okrscheduleimg.getVisibility()==View.VISIBLE){
				getsysmsgs_forokr();
			}
		}
		if(unread_gg_num>0){
			newgg.setVisibility(View.VISIBLE);
		}else {
			newgg.setVisibility(View.INVISIBLE);
		}
		// Red dots are refreshed only once the settings button is visible, which happens after the
		// member reply.
		if(titleSetting.getVisibility()== View.VISIBLE){
			freshRedPoint();
		}
	}
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops broadcasts from reaching the finished page and drops the pending auto-dismiss posted
	 * by success_dialog.
	 */
	@Override
	protected void onDestroy() {
		if (broadcastManager != null && mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		try {
			progressBar=null;
			if(handler!=null&&runnable!=null){
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
		}
		dlg = null;
		super.onDestroy();
	}

	/**
	 * Back first closes the share popup, then the app panel, and only then leaves; it always
	 * returns true. A page opened from a shortcut starts FirstPageActivity as it finishes, so back
	 * returns to the first page.
	 */
	@Override
	protected boolean onKeyBack() {
		if(sharepopmenmnu!=null && sharepopmenmnu.isShowing()){
			// A dismiss already running is not restarted.
			if(!isShareDissmissing){
				popmenuAnimationDissmiss();
			}
		}else {
			if(!checkAppLayout()){
				if(isFromShorCut){
					finish();
					startActivity(new Intent(this,FirstPageActivity.class));
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}else {
					finish();
				}
			}
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}


	/**
	 * Binds every view field. Later code uses them without null checks, except qyxylay, which some
	 * places check.
	 */
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
        right2 = (ImageButton)findViewById(R.id.button_title_right1);
		scroolview= (LazyScrollView)findViewById(R.id.scroolview);
		menulay=findViewById(R.id.menulay);
		qrcode=findViewById(R.id.qrcode);
		infolay=findViewById(R.id.infolay);
		gridview=(GridView)findViewById(R.id.gridview);
		clientlay=findViewById(R.id.clientlay);
		progressBar=(ProgressBar)findViewById(R.id.progressbar);
		groupimg=(ImageView)findViewById(R.id.userimg);
		groupname=(TextView)findViewById(R.id.username);
		groupcode=(TextView)findViewById(R.id.userid);
		grouplocation=(TextView)findViewById(R.id.userlocation);
		hometitle=(TextView)findViewById(R.id.group_title);
		useridlay=findViewById(R.id.useridlay);
		groupcode2=(TextView)findViewById(R.id.userid2);
		worklay=findViewById(R.id.worklay);
		shenpilay=findViewById(R.id.shenpilay);
		kaoqinlay=findViewById(R.id.kaoqinlay);
		gonggaolay=findViewById(R.id.gonggaolay);
		qiandaolay=findViewById(R.id.qiandaolay);
		reportlay=findViewById(R.id.reportlay);
		ggjllay=findViewById(R.id.ggjllay);
		newgg=(ImageView)findViewById(R.id.newgg);
		ggtxt=(TextView)findViewById(R.id.ggcontent);
		alldepartmentlay=findViewById(R.id.alldepartmentlay);
		allrulelay=findViewById(R.id.allrulelay);
		customerlay = findViewById(R.id.customerlay);
		custTextView=(TextView) findViewById(R.id.customer_num);
		allqiandaolay=findViewById(R.id.qiandaojllay);

		kaoqinjllay=findViewById(R.id.kaoqinjllay);
		allworklay=findViewById(R.id.allworklay);
		allokrlay=findViewById(R.id.allokrlay);
		okrscheduleimg=findViewById(R.id.okrscheduleimg);
		topmenuline=((ImageView)findViewById(R.id.topmenuline));
		lastmenuline=((ImageView)findViewById(R.id.lastmenuline));

		signbtn=findViewById(R.id.signbtn);
		taskbtn=findViewById(R.id.taskbtn);

		allapprovelay=findViewById(R.id.allapprovelay);
		allreportlay=findViewById(R.id.allreportlay);
		allvotelay=findViewById(R.id.allvotelay);
		allfileslay=findViewById(R.id.allfileslay);
		qyxylay=findViewById(R.id.qyxylay);
		department_num=(TextView)findViewById(R.id.department_num);
		rule_num=(TextView)findViewById(R.id.rule_num);	
		file_num=(TextView)findViewById(R.id.file_num);
		chatbtn=(ImageButton)findViewById(R.id.chatbtn);
		titleView=findViewById(R.id.title_layout);
		titleSetting=(ImageButton)findViewById(R.id.button_title_setting);
        lastQdMember=(TextView)findViewById(R.id.qdcontent);
        redNewQdImg=(ImageView)findViewById(R.id.newqd);
		redSettingGroupImg=(ImageView)findViewById(R.id.red_point_setting);
		redAppGroupImg=(ImageView)findViewById(R.id.red_point_app);

		//引导相关
		guidView=findViewById(R.id.old_person_guide);
		guidView.setVisibility(View.GONE);
		memberCountTx = (TextView) findViewById(R.id.group_member_count);
		bottomLayout=findViewById(R.id.layout);
		appBgView=findViewById(R.id.app_bg_layout);
		appContainer=(LinearLayout)findViewById(R.id.app_container);

		//动作相关
		sendOKRLay=findViewById(R.id.okrlay);
		sendVoteLay=findViewById(R.id.votelay);
		applay = findViewById(R.id.applay);

        groupAvatarImage=(GroupAvatarImage)findViewById(R.id.useravatar);
		color_avatar=findViewById(R.id.color_avatar);
		color_img =(ImageView)findViewById(R.id.color_img);
		avatar_name=(TextView)findViewById(R.id.avatar_name) ;

		companyFlagView = (ImageView) findViewById(R.id.flag_company);

	}

	private ImageView companyFlagView;

	/**
	 * Reads the team identity from the intent. With a group object, id, name, code and type come
	 * from it; otherwise from separate extras, with type defaulting to TYPE_GROUP. After a state
	 * restore the intent's group is skipped, so the saved copy wins.
	 */
	@Override
	protected void getExras() {
		if(!resume_savedInstance)
		groupinfo=mIntent.getParcelableExtra("groupinfo");
		isFromCreate=mIntent.getBooleanExtra("fromcreate",false);
		if(groupinfo!=null){
			groupnamestr=groupinfo.getNickname();
			groupidstr=groupinfo.getGroup_id();
			usercode=groupinfo.getGroup_usercode();
			type=groupinfo.getGroup_type();
		}else {
			groupidstr=mIntent.getStringExtra("groupidstr");
			groupnamestr=mIntent.getStringExtra("groupnamestr");
			type=mIntent.getIntExtra("type",TYPE_GROUP);
		}
		isFromShorCut=mIntent.getBooleanExtra("isfromshortcut",false);
	}

	/**
	 * Installs the nine-grid avatar adapter and routes every clickable view to onClick.
	 */
	@Override
	protected void setListener() {

		// Each member cell either draws a text avatar or loads the member's picture. Both paths
		// raise avatarUserCount and call checkDownloadCount, which builds the composite once every
		// cell is done.
		mAvatarAdapter=new NineGridImageViewAdapter<SimpleUser>() {
			@Override
			protected void onDisplayImage(Context context, ImageView imageView, SimpleUser t) {
				// With no avatar URL, draws a 500x500 tile in the member's colour carrying the
				// last two characters of the name; a four-character name ABCD gives CD.
				if(isNull(t.getAvatar())) {
					//生成圆角背景
					Bitmap bgBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

					Canvas canvas = new Canvas(bgBitmap);
					canvas.drawColor(getResources().getColor(R.color.work_info_devide2));
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(getResources().getColor(getBgColor(t)));

					paint.setAntiAlias(true);
					RectF rectF = new RectF(0, 0, 500, 500);

					canvas.drawRoundRect(rectF, 5, 5, paint);
					// Prefers user_nickname and falls back to nickname.
					String fc_name;
					if(!isNull(t.getuser_nickname())){
						fc_name=t.getuser_nickname();
					}else {
						fc_name=t.getNickname();
					}
					int i = fc_name.length();
					if(i>2){
						fc_name=fc_name.substring(i-2);
					}
					//文字设置
					paint.setTextSize(200);
					paint.setDither(true); //获取跟清晰的图像采样
					paint.setFilterBitmap(true);//过滤一些
					paint.setColor(getResources().getColor(R.color.white));
					paint.setStyle(Paint.Style.FILL);
					paint.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetrics fm = paint.getFontMetrics();
					// fm.top is negative and fm.bottom positive, so subtracting half their sum
					// moves the baseline to centre the text. With top -200 and bottom 50, offY =
					// 250 - (-150 / 2) = 325.
					float fontTotalHeight = fm.top + fm.bottom;
					int offY = (int) (rectF.centerY() - fontTotalHeight/ 2.0f);
					canvas.drawText(fc_name, rectF.centerX(), offY, paint);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					imageView.setImageBitmap(bgBitmap);

					// Drawn tiles finish synchronously and count at once.
					avatarUserCount++;
					checkDownloadCount();
				}else {//下载用户头像
					// Downloaded avatars count on failure as well as success, so one broken URL
					// does not hold back the composite.
					loadImageround(t.getAvatar_large(), R.drawable.headtest, imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							avatarUserCount++;
							checkDownloadCount();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							avatarUserCount++;
							checkDownloadCount();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
			}

			@Override
			protected ImageView generateImageView(Context context) {
				return super.generateImageView(context);
			}
		};

		groupAvatarImage.setAdapter(mAvatarAdapter);

		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right2.setOnClickListener(this);
		groupimg.setOnClickListener(this);
		qrcode.setOnClickListener(this);
		clientlay.setOnClickListener(this);
		worklay.setOnClickListener(this);
		shenpilay.setOnClickListener(this);
		kaoqinlay.setOnClickListener(this);
		reportlay.setOnClickListener(this);
		gonggaolay.setOnClickListener(this);
		qiandaolay.setOnClickListener(this);
		ggjllay.setOnClickListener(this);
		alldepartmentlay.setOnClickListener(this);
		allrulelay.setOnClickListener(this);
		customerlay.setOnClickListener(this);
		if(qyxylay!=null)qyxylay.setOnClickListener(this);
		allqiandaolay.setOnClickListener(this);
		kaoqinjllay.setOnClickListener(this);
		allworklay.setOnClickListener(this);
		allokrlay.setOnClickListener(this);
		chatbtn.setOnClickListener(this);
		allapprovelay.setOnClickListener(this);
		allreportlay.setOnClickListener(this);
		allvotelay.setOnClickListener(this);
		allfileslay.setOnClickListener(this);
		scroolview.setOnScrollListener(this);
		titleSetting.setOnClickListener(this);

		signbtn.setOnClickListener(this);
		taskbtn.setOnClickListener(this);

		applay.setOnClickListener(this);
		appBgView.setOnClickListener(this);

		sendOKRLay.setOnClickListener(this);
		sendVoteLay.setOnClickListener(this);

	}

	private NineGridImageViewAdapter<SimpleUser> mAvatarAdapter;
	/**
	 * Number of nine-grid cells finished. createGroupAvatarImg resets it to 0 before setting new
	 * data.
	 */
	private int avatarUserCount=0;

	/**
	 * When every cell of groupAvatarImage has finished, waits 500 ms, writes the composite to a
	 * share file, shows it as the team image and uploads it. With 4 cells it fires on the fourth
	 * completion, and never while the count is 0.
	 */
	private void checkDownloadCount(){

		if(avatarUserCount>0&&(avatarUserCount==groupAvatarImage.getChildCount())){
			groupAvatarImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					// createShareFile names the file from the team id. An empty path skips the
					// upload but still shows the bitmap.
					String createFilePath = groupAvatarImage.createShareFile(groupidstr);
					groupimg.setImageBitmap(groupAvatarImage.createBitmap());
					if(!isNull(createFilePath)) {
						sendOssFile(createFilePath);
					}

				}
			}, 500);
		}

	}

	/**
	 * Makes the info header open the editor. right2 is hidden either way, and non-admins also lose
	 * the left1 title button.
	 */
	private void setrightclick(){
			infolay.setOnClickListener(this);
			if(my_admin_flag>0){
				right2.setVisibility(View.GONE);
			}else {
				right2.setVisibility(View.GONE);
				findViewById(R.id.button_title_left1).setVisibility(View.GONE);
			}
		}
	
	/**
	 * Draws the team from local data. It copies the identity fields and fills the header, then
	 * loads the cached members, filters them and fills the grid. The IM group id falls back to the
	 * team id when empty.
	 */
	private void setgroupInfo_fromlocal(){
		groupnamestr=groupinfo.getNickname();
		groupidstr=groupinfo.getGroup_id();
		usercode=groupinfo.getGroup_usercode();
		easemob_groupid=groupinfo.geteasemob_groupid();
		if(isNull(easemob_groupid)) easemob_groupid=groupinfo.getGroup_id();
		setinfolay();
		String uid=getCurrentUser().getId();
		userList = alluserdb.getGroupUers_s(uid, groupidstr);
		if(userList!=null&&userList.size()>0){
			// A member is dropped when it lacks its key: unactivated members (is_activated 0) need
			// a mobile, activated ones a usercode. Indices are prepended, so they run from high to
			// low and each removal leaves the rest valid: flags at 1 and 3 give [3, 1], removing 3
			// then 1.
			ArrayList<Integer> del_indexs=new ArrayList<Integer>();
			int is=0;
			for (SimpleUser simpleUser : userList) {
				String tempstr;
				int activite=simpleUser.getis_activated();
				if(activite==0) tempstr=simpleUser.getmobile();
				else tempstr=simpleUser.getusercode();
				if(isNull(tempstr)) del_indexs.add(0,is);
				is++;
			}
			if(del_indexs.size()>0) {
				for (Integer integer : del_indexs) {
					userList.remove(integer.intValue());
				}
			}
		}
		// The current user's own entry supplies the admin flag before the grid is filled.
		if(userList!=null&&userList.size()>0){
			for (SimpleUser simpleUser : userList) {
				if(simpleUser.getClient_id().equals(uid)){
					my_admin_flag=simpleUser.getadmin_flag();
					break;
				}
			}
			filllist();
		}
	}

	/**
	 * Fills the header from groupinfo; companies show short_name when set, otherwise the nickname.
	 * The location line shows only for a real address. Empty, the literal "null" and two fixed
	 * placeholder texts count as none and show the code line instead. The notice title hides when
	 * there is none.
	 */
	private void setinfolay(){
		if(groupinfo.getGroup_type()==TYPE_COMPANY){
			String short_name=groupinfo.getShort_name();
			if(isNull(short_name)){
				groupname.setText(groupinfo.getNickname());
				hometitle.setText(groupinfo.getNickname());
			}else {
				groupname.setText(short_name);
				hometitle.setText(short_name);
			}
		}else {
			groupname.setText(groupinfo.getNickname());
			hometitle.setText(groupinfo.getNickname());
		}
		String ucode=groupinfo.getGroup_usercode();
		groupcode.setText("盯盯号: "+ucode);
		groupcode2.setText("盯盯号: "+ucode);
		setGroupAvatar();
		String loc=groupinfo.getlocation();
		if(!isNull(loc)&&!"null".equals(loc)&&!"暂无位置".equals(loc)&&!"无法显示位置".equals(loc)){
			grouplocation.setText(loc);
			useridlay.setVisibility(View.VISIBLE);
			groupcode2.setVisibility(View.GONE);
		}else {
			useridlay.setVisibility(View.GONE);
			groupcode2.setVisibility(View.VISIBLE);
		}
		String ggname=groupinfo.getnotice_title();
		if(isNull(ggname)) ggtxt.setVisibility(View.GONE);
		else{
			ggtxt.setText(ggname);
			ggtxt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the record menu from the menu reply. Each category hides its row when its count is 0
	 * and adds the count to the total; 13 and 14 only set the rule and file counts. A total of 0
	 * hides both separators. Rows are only hidden here, never shown, so broadcasts can reveal them
	 * later.
	 */
	private void setmenulay(){
		menulay.setVisibility(View.VISIBLE);
		int totalMenuNum=0;
		if(groupMenus!=null&&groupMenus.size()>0){
			for (GroupMenu groupMenu : groupMenus) {
				switch (groupMenu.getCategory()) {
				case 2://任務(工作)
					if(groupMenu.getNum()==0) allworklay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				case 7://日報
					if(groupMenu.getNum()==0) allreportlay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				case 6://审批
					if(groupMenu.getNum()==0) allapprovelay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				case 9://签到
					if(groupMenu.getNum()==0) allqiandaolay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				case 1://公告
					if(groupMenu.getNum()==0) ggjllay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				// 11 is OKRs and 12 votes, matching the categories in the new-work broadcast.
				case 11:
					if(groupMenu.getNum()==0) allokrlay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				case 12:
					if(groupMenu.getNum()==0) allvotelay.setVisibility(View.GONE);
					totalMenuNum+=groupMenu.getNum();
					break;
				case 13://规则
					rule_num.setText("("+groupMenu.getNum()+")");
					break;
				case 14://文件
					file_num.setText("("+groupMenu.getNum()+")");	
					break;
				}
			}
		}

		// Department and customer counts come from fields filled elsewhere, so they show whatever
		// has arrived so far.
		if(totalMenuNum==0){
			hideWorkLine();
		}
		department_num.setText("("+departnum+")");
		custTextView.setText(String.format("(%d)",customernum));
	}

	/**
	 * Separators around the record rows; showWorkLine restores them as soon as any row appears.
	 */
	private void hideWorkLine(){
		topmenuline.setVisibility(View.GONE);
		lastmenuline.setVisibility(View.GONE);
	}

	private void showWorkLine(){
		topmenuline.setVisibility(View.VISIBLE);
		lastmenuline.setVisibility(View.VISIBLE);
	}

	/**
	 * Departments get a coloured oval picked by the last digit of the team id, with the first two
	 * characters of the name. Other types load the avatar URL, skipping the load when the view's
	 * tag already holds that URL.
	 */
	private void setGroupAvatar(){
		if(type==TYPE_DEPARTMENT){//部门使用按团队号末位选取的彩色头像
			int i=0;
			if(groupinfo!=null){
				String groupId = groupinfo.getGroup_id();
				// Team id 1047 gives i = 7 and drawable bg_oval_7 through reflection; a missing
				// field falls back to bg_oval_0. The id must end in a digit.
				i=Integer.parseInt(groupId.substring(groupId.length() -1));
			}
			int resId = 0;
			try {
				Field field = R.drawable.class.getDeclaredField("bg_oval_" + i);
				Object o = field.get(null);
				resId = Integer.parseInt(o.toString());
			} catch (Exception e) {
				e.printStackTrace();
				resId= R.drawable.bg_oval_0;
			}

			color_img.setImageResource(resId);
			String nickname = groupinfo.getNickname();
			if(nickname.length()>2)
				nickname=nickname.substring(0,2);
			avatar_name.setText(nickname);

			groupimg.setVisibility(View.INVISIBLE);
			color_avatar.setVisibility(View.VISIBLE);
		}else {
			groupimg.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
			// The tag remembers the last URL loaded, so repeated setinfolay calls do not reload an
			// unchanged image.
			Object tag = groupimg.getTag();
			if(tag!=null&&tag instanceof String){
				String tagUrl=(String)tag;
				if(!isNull(tagUrl)&&tagUrl.equals(groupinfo.getgroup_avatar())){
					return ;//头像没有改变
				}
			}
				if(type==TYPE_COMPANY) {
					loadImageround(groupinfo.getgroup_avatar(), R.drawable.default_company_avatar, groupimg);
				}else {
					loadImageround(groupinfo.getgroup_avatar(), R.drawable.team_image, groupimg);
				}
				groupimg.setTag(groupinfo.getgroup_avatar());
		}
	}

	

	private void setsmallavatar(String url,ImageView avatar_img) {
		loadImageround(url, R.drawable.team_image, avatar_img);
	}

	/**
	 * Loads with 8-pixel rounded corners, showing defid while loading, for an empty URL and on
	 * failure. Images are cached on disk but not in memory.
	 */
	@Override
	public void loadImageround(String url, int defid, ImageView imgview) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defid).showImageForEmptyUri(defid)
				.showImageOnFail(defid)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8)).cacheInMemory(false)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imgview, options);
	}

	/**
	 * Dispatches every click by view id, and drops all taps while the share popup fades out. Rows
	 * that start an action first close the app panel with checkAppLayout.
	 */
	@Override
	public void onClick(View v) {
		if(!isShareDissmissing){
			switch (v.getId()) {

		    // temp1 to temp3 share to the named platforms. From the title button they send a name
		    // card; from the create dialog they send the QR view.
		    case R.id.temp1:
				if(sharepopmenmnu!=null)popmenuAnimationDissmiss();
				HashMap<String,String> stringMap=new HashMap<>();
				stringMap.put("entry","wechatcircle");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap);
				showShare(true, "WechatMoments", false,!isCreateShareBtnClick,true);
				break;
			case R.id.temp2:
				if(sharepopmenmnu!=null)popmenuAnimationDissmiss();
				HashMap<String,String> stringMap2=new HashMap<>();
				stringMap2.put("entry","weixin");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap2);
				showShare(true, "Wechat", false,!isCreateShareBtnClick,true);
				break;
			case R.id.temp3:
				if(sharepopmenmnu!=null)popmenuAnimationDissmiss();
				HashMap<String,String> stringMap1=new HashMap<>();
				stringMap1.put("entry","qq");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap1);
				showShare(true, "QQ", false,!isCreateShareBtnClick,true);
				break;
			// temp4 picks one team or person in SelOneActivity; the card is sent in
			// onActivityResult case 3.
			case R.id.temp4:
				if(sharepopmenmnu!=null)popmenuAnimationDissmiss();
				HashMap<String,String> stringMap3=new HashMap<>();
				stringMap3.put("entry","dfriend");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap3);
				selonemember();
				break;
				// Opens the sign-in action for this team with from = 1 and logs the entry.
				case R.id.qiandaolay://签到

					checkAppLayout();
					Intent intent5=new Intent(mContext,AttendanceSignActionActivity.class);
					intent5.putExtra("group_id",groupinfo.getGroup_id());
					intent5.putExtra("from",1);
					startActivity(intent5);
					HashMap<String,String> stringMap4=new HashMap<>();
					stringMap4.put("entry","workgroup_homepage_630");
					MobclickAgent.onEvent(mappContext,"workgroup_sign",stringMap4);
					break;
			// Publishing a notice returns under code 4, which onActivityResult handles with the
			// settings actions keyed by the returned type extra.
			case R.id.gonggaolay:
				checkAppLayout();
				Intent intent6 = new Intent(mContext,
						SendGonggaoActivity.class);
				intent6.putExtra("workgroup_id", groupidstr);
				intent6.putExtra("easemob_groupid",
						groupinfo.geteasemob_groupid());
				intent6.putExtra("groupname", groupnamestr);
				intent6.putExtra("groupavatar",
						groupinfo.getgroup_avatar());
				intent6.putExtra("from",1);
				startActivityForResult(intent6, 4);
				HashMap<String,String> map = new HashMap<>();
				map.put("entry","workgroup_homepage");
				MobclickAgent.onEvent(mappContext,"workgroup_notice",map);

				break;
			case R.id.delview:
				listdialog_2();
				break;
			// Groups and departments open the name editor, editable only for admins. Companies
			// open the company editor. Both return under code 2.
			case R.id.infolay:
			case R.id.button_title_right1:
				if(groupinfo!=null){
					if(type==TYPE_GROUP||type==TYPE_DEPARTMENT){
						Intent nintent=new Intent(mContext, EditTeamNameActivity.class);
						nintent.putExtra("groupinfo", groupinfo);
						nintent.putExtra("iseditenable", my_admin_flag>0);
						nintent.putExtra("type", type);
						startActivityForResult(nintent,2);
						MobclickAgent.onEvent(mappContext,"homepage_edit_workgroup");

                    }else {
                        Intent intent3=new Intent(mContext,EditCompanyInfoActivity.class);
                        intent3.putExtra("userType", my_admin_flag);
                        intent3.putExtra("industry_name",groupinfo.getIndustry_name());
                        intent3.putExtra("groupinfo", groupinfo);
                        startActivityForResult(intent3, 2);
                    }
				}
				break;
			// Opens the large avatar viewer only when a large image URL exists.
			case R.id.userimg:
                if(groupinfo!=null&&!isNull(groupinfo.getgroup_avatar_large())){
                    Rect glo = new Rect();
                    groupimg.getGlobalVisibleRect(glo);
                    ImageInfos imageInfos = new ImageInfos(groupinfo.getgroup_avatar_large(), groupinfo.getgroup_avatar());
                    ArrayList<ImageInfos> imageInfoses = new ArrayList<>();
                    imageInfoses.add(imageInfos);
                    ShowPicAnimationActivity.startAcvity(this,0,imageInfoses);
                }
				break;
			case R.id.clientlay:
				gototeamManager();
				break;
			// Join QR dialog built from the site URL and the team code; erweimalay and dlg are
			// passed as they stand.
			case R.id.qrcode:
                creatteamdialog(getSysInitInfo().getsys_website_url()+"?group_code="+usercode, groupinfo.getgroup_avatar(), groupnamestr,erweimalay,dlg,groupinfo);
				break;
			// The department list gets the company id, team, member list and admin flag.
			case R.id.alldepartmentlay:
				Intent nintent0=new Intent(mContext, CompanyDepartmentActivity.class);
				nintent0.putExtra("companyid", groupidstr);
                nintent0.putExtra("groupinfo",groupinfo);
                nintent0.putParcelableArrayListExtra("members",userList);
				nintent0.putExtra("admin_flag", my_admin_flag);
				startActivity(nintent0);
				break;
            // Customer list scoped to this company.
            case R.id.customerlay:
               CRMActivity.startAction(this,groupinfo,getResources().getString(R.string.customer_company),"1","2","company");
               break;
			case R.id.allrulelay:
				Intent nintent2=new Intent(mContext, CompanySystemActivity.class);
				nintent2.putExtra("groupid", groupidstr);
				nintent2.putParcelableArrayListExtra("groupmembers", userList);
                if(groupinfo!=null)
				nintent2.putExtra("groupinfo", groupinfo);
				startActivity(nintent2);
				break;
			case R.id.allfileslay:
				Intent nintent3=new Intent(this, GroupAllFilesListActivity.class);
				nintent3.putExtra("groupid", groupidstr);
				nintent3.putParcelableArrayListExtra("groupmembers", userList);
                if(groupinfo!=null) nintent3.putExtra("groupinfo", groupinfo);
                nintent3.putExtra("type",type);
				startActivity(nintent3);
				break;
			// A cached access status of 1 opens the academy page directly. Otherwise request 411
			// decides which page opens.
			case R.id.qyxylay:

				qyxy_access_status = Prefs.getInt(this, "qyxy_access_status_"+getCurrentUser().getId(), -1);
				if(qyxy_access_status==1){
					gotoQyxy(1);
				}else {
					getQyxy_Access_Status();
				}
				break;
			// Admins, and leaders of companies or departments, open the team sign list and clear
			// the new-sign marker and its local record. Everyone else opens their own sign
			// history.
			case R.id.qiandaojllay:
				int admin_flag=0;
				if(type==TYPE_COMPANY) admin_flag=my_leader_flag;
				else if(type==TYPE_DEPARTMENT)  admin_flag=my_leader_flag;
				Intent nintent;
				if(my_admin_flag>0||admin_flag>0) {
					lastQdMember.setVisibility(View.INVISIBLE);
					redNewQdImg.setVisibility(View.INVISIBLE);
					if (!isNull(groupidstr))
						QiandaoLastDBClient.get(this, getCurrentUser().getId()).
								delete(Integer.parseInt(groupidstr));

					nintent = new Intent(mContext,
							GroupQianDaoListActivity.class);
					nintent.putExtra("groupinfo", groupinfo);
				}else{
					nintent=new Intent(this, QianDaoHisActivity.class);
					nintent.putExtra("workgroup_id",groupinfo.getGroup_id());
					nintent.putExtra("myhistory",true);
				}
				startActivity(nintent);
				HashMap<String,String> stringMap5=new HashMap<>();
				stringMap5.put("entry","sign");
				MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",stringMap5);
                break;
			// The row is disabled first to block double taps. Department managers are checked in
			// the local user table against the company id; other types use the team's admin flag.
			// Managers open team statistics at once; others wait for request 423, whose callbacks
			// re-enable the row.
			case R.id.kaoqinjllay:
				kaoqinjllay.setClickable(false);
				boolean b;
				if(type==TYPE_DEPARTMENT) b=alluserdb.isUserManagerInGroup(getCurrentUser().getId(),getCurrentUser().getId(),groupinfo.getCompany_id());
				else b=groupinfo.getAdmin_flag()>0;
				if(b){
					AttendanceSignStatisticsActivity.startAction(mContext, 0, 0, Integer.parseInt(groupinfo.getGroup_id()), 0, getCurrentUser().getNickname(), 0, 1,"");
					kaoqinjllay.setClickable(true);
				}else {
					getAttendanceSignStatisticsStatus();
				}
				BaseUtil.setUmengEvent(mappContext,"480_kaoqin_history","entry","2");
				break;
			case R.id.ggjllay:
				Intent nintent7 = new Intent(mContext,
						GongGaoListActivity.class);
				nintent7.putExtra("workgroup_id", groupinfo.getGroup_id());
				nintent7.putExtra("easemob_groupid",
						groupinfo.geteasemob_groupid());
				nintent7.putExtra("groupname", groupinfo.getNickname());
				nintent7.putExtra("groupavatar",
						groupinfo.getgroup_avatar());
                if(userList!=null) nintent7.putExtra("groupusernum",userList.size());
                startActivity(nintent7);
				HashMap<String,String> stringMap6=new HashMap<>();
				stringMap6.put("entry","notice");
				MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",stringMap6);

				break;
			case R.id.allworklay:
				Intent nintent6=new Intent(mContext, GroupWorkActivity.class);
				nintent6.putExtra("groupinfo", groupinfo);
				startActivity(nintent6);
				HashMap<String,String> stringMap7=new HashMap<>();
				stringMap7.put("entry","task");
				MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",stringMap7);
				break;
			// Approvals and reports are listed under the company when the team belongs to one
			// (company id set and not "0"), otherwise under the team itself.
			case R.id.allapprovelay:
				nintent=new Intent(mContext, ApproveListActivity.class);
				String company_id=groupinfo.getCompany_id();
				if(!isNull(company_id)&&!"0".equals(company_id)){
					nintent.putExtra("groupid", company_id);
				}else {
					nintent.putExtra("groupid", groupinfo.getGroup_id());
				}
				nintent.putExtra("workgroup_name", groupinfo.getNickname());
				startActivity(nintent);
				HashMap<String,String> stringMap8=new HashMap<>();
				stringMap8.put("entry","approve");
				MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",stringMap8);
				break;
			case R.id.allreportlay:
				nintent=new Intent(mContext, ReportListActivity.class);
				String company_id1=groupinfo.getCompany_id();
				if(!isNull(company_id1)&&!"0".equals(company_id1)){
					nintent.putExtra("groupid", company_id1);
				}else {
					nintent.putExtra("groupid", groupinfo.getGroup_id());
				}
				nintent.putExtra("workgroup_name", groupinfo.getNickname());
				startActivity(nintent);
				HashMap<String,String> stringMap9=new HashMap<>();
				stringMap9.put("entry","workreport");
				MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",stringMap9);
				break;
			case R.id.allokrlay:
				nintent=new Intent(mContext, GroupOKRActivity.class);
				nintent.putExtra("groupid", groupidstr);
				startActivity(nintent);
				HashMap<String,String> stringMap10=new HashMap<>();
				stringMap10.put("entry","okr");
				MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",stringMap10);
				break;
			case R.id.allvotelay:
				nintent=new Intent(mContext, VoteListActivity.class);
				nintent.putExtra("groupid", groupinfo.getGroup_id());
				nintent.putExtra("workgroup_name", groupinfo.getNickname());
				startActivity(nintent);
				break;
			// chatbtn and chatlay both open the IM group chat keyed by the team id.
			case R.id.chatbtn:
				if (RongIM.getInstance() != null)
					RongIM.getInstance().startGroupChat(mContext,groupidstr,groupnamestr);
				break;
			// From the title button the share menu sends a name card.
			case R.id.button_title_right:
				isCreateShareBtnClick=false;
				showshareMenu(v);
				HashMap<String,String> stringMap11=new HashMap<>();
				stringMap11.put("entry","button");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap11);
				break;
			case R.id.button_title_left:
				onKeyBack();
				break;
			case R.id.chatlay:
				if (RongIM.getInstance() != null)
					RongIM.getInstance().startGroupChat(mContext,groupidstr,groupnamestr);
				break;
			// Recording the tap in Prefs hides the settings red dot from then on. The settings
			// screen returns under code 4.
			case R.id.button_title_setting:
				Prefs.setBoolean(this,"action.showgrouphomesetting",true);
				freshRedPoint();
				Intent settingIntent;
				if(type==TYPE_COMPANY) {
					settingIntent = new Intent(mContext, CompanyHomePageSettingActivity.class);
					settingIntent.putExtra("industry_name",groupinfo.getIndustry_name());
				}else {
					settingIntent = new Intent(mContext, GroupHomePageSettingActivity.class);
					settingIntent.putExtra("type",type);
				}
				settingIntent.putExtra("admin_flag", my_admin_flag);
				settingIntent.putExtra("groupid",groupidstr);
				settingIntent.putParcelableArrayListExtra("members",userList);
                if(groupinfo!=null)
                settingIntent.putExtra("groupinfo",groupinfo);
				startActivityForResult(settingIntent,4);
				break;
			// Attendance setup first asks how many schedules exist (421);
			// parseAttendanceNumberData then picks the screen.
			case R.id.signbtn:
			case R.id.kaoqinlay:
				getAttendanceSignNumber();
				BaseUtil.setUmengEvent(mappContext,"480_kaoqin_setting","entry","homepage_630");
				break;
			// taskbtn and worklay both open task creation aimed at this team.
			case R.id.taskbtn:
			case R.id.worklay:
				checkAppLayout();
				Intent intent=new Intent(this,SendTaskActivityNew.class);
				intent.putExtra("sendtogroup",true);
				intent.putExtra("sendgroupinfo",groupinfo);
				intent.putExtra("entry","5");
				startActivity(intent);
				break;
			// Records the tap in Prefs like settings does, then slides up the app panel.
			case R.id.applay:
				Prefs.setBoolean(this,"action.showgrouphomeredapp",true);
				freshRedPoint();
				gotoappshow();
				MobclickAgent.onEvent(mappContext,"userpage_apps");
				break;
				case R.id.app_bg_layout:
					applayoutdissmissanimation();
					break;
				// Approval type picker for this team, with entry code 2.
				case R.id.shenpilay:
					checkAppLayout();
					Intent intent2=new Intent(mContext,ApproveTypeActivity.class);
					intent2.putExtra("fromgroup",true);
					intent2.putExtra("groupinfo",groupinfo);
					intent2.putExtra("workgroup_id",groupinfo.getGroup_id());
					intent2.putExtra("workgroup_name",groupinfo.getNickname());
					intent2.putExtra("entry","2");
					startActivity(intent2);
					HashMap<String,String> stringMap12=new HashMap<>();
					stringMap12.put("entry","workgroup_homepage");
					MobclickAgent.onEvent(mappContext,"approve",stringMap12);
					break;
				case R.id.reportlay:
					checkAppLayout();
					Intent intent3=new Intent(mContext,ReportTypeActivity.class);
					intent3.putExtra("fromgroup",true);
					intent3.putExtra("groupinfo",groupinfo);
					intent3.putExtra("workgroup_id",groupinfo.getGroup_id());
					intent3.putExtra("workgroup_name",groupinfo.getNickname());
					intent3.putExtra("entry","2");
					startActivity(intent3);
					HashMap<String,String> stringMap13=new HashMap<>();
					stringMap13.put("entry","workgroup_homepage");
					MobclickAgent.onEvent(mappContext,"workreport",stringMap13);
					break;
				// okrlay and votelay share one case and pick the screen by view id; both pass the
				// team id.
				case R.id.okrlay:
				case R.id.votelay:
					checkAppLayout();
					Intent intent4;
					if(v.getId()==R.id.okrlay) {
						intent4=new Intent(mContext, SendOKRActivity.class);
						intent4.putExtra("entry", "3");
						intent4.putExtra("workgroup_id", groupidstr);
					}else {
						intent4=new Intent(mContext, SendTouPiaoActivity.class);
						intent4.putExtra("entry","2");
						intent4.putExtra("workgroup_id",groupidstr);
					}
					startActivity(intent4);
					break;
			default:
				break;
			}
		}
	}

	/**
	 * Each red dot shows until its Prefs flag is set by the first tap. The settings dot also stays
	 * hidden while the settings button is not visible.
	 */
	private void freshRedPoint(){
		boolean showgrouphomesetting = Prefs.getBoolean(this, "action.showgrouphomesetting");
		redSettingGroupImg.setVisibility(showgrouphomesetting?View.GONE:View.VISIBLE);
		if(titleSetting.getVisibility()!= View.VISIBLE){
			redSettingGroupImg.setVisibility(View.GONE);
		}
		boolean showgrouphomeredapp = Prefs.getBoolean(this, "action.showgrouphomeredapp");
		redAppGroupImg.setVisibility(showgrouphomeredapp?View.GONE:View.VISIBLE);
	}

	/**
	 * Fetches team details under a per-type id: 135 for groups, 324 for companies, 333 for
	 * departments, the last two from the same endpoint. All three parse into a Group and meet in
	 * the detail branch of callBackForServerSucess.
	 */
	private void getGroupdetail(){
		if(type==TYPE_GROUP){
			String url = addSysWebService("system_service.php?action=get_workgroup_detail");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getCurrentUser().getToken());
			map.put("workgroup_id", groupidstr);
			HttpRequest request = new HttpRequest(135, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<Group>(jo) {
						@Override
						public Group parse(JSONObject jo) throws RequestException {
							return new Group(jo);
						}
					};
				}
			};
			getDataFromServer(request);
		}else if(type==TYPE_COMPANY){
            String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_detail");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("token", getCurrentUser().getToken());
            map.put("workgroup_id", groupidstr);
            map.put("v", getVersionString());
            map.put("group_code", "");
            HttpRequest request = new HttpRequest(324, url, map) {
                @Override
                public Object parse(JSONObject jo) throws RequestException {
                    return new MResult<Group>(jo) {
                        @Override
                        public Group parse(JSONObject jo) throws RequestException {
                            return new Group(jo);
                        }
                    };
                }
            };
            getDataFromServer(request);
        }else if(type==TYPE_DEPARTMENT){
            String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_detail");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("token", getCurrentUser().getToken());
            map.put("workgroup_id", groupidstr);
            map.put("v", getVersionString());
            map.put("group_code", "");
            HttpRequest request = new HttpRequest(333, url, map) {
                @Override
                public Object parse(JSONObject jo) throws RequestException {
                    return new MResult<Group>(jo) {
                        @Override
                        public Group parse(JSONObject jo) throws RequestException {
                            return new Group(jo);
                        }
                    };
                }
            };
            getDataFromServer(request);
        }
	}

		/**
		 * Requests the record menu (332) for any type, sending the app's version name, or "1.0"
		 * when it cannot be read.
		 */
		private void getGroupMenuList(){
			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_detail_menu_list");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getCurrentUser().getToken());
			map.put("workgroup_id", groupidstr);
			String v="1.0";
			try {
				v=AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e) {

			}
			map.put("v", v);
			HttpRequest request = new HttpRequest(332, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<GroupMenu>(jo) {
						@Override
						public GroupMenu parse(JSONObject jo) throws RequestException {
							return new GroupMenu(jo);
						}
					};
				}
			};
			getDataFromServer(request);
		}
	
	/**
	 * Loads members as 123 for groups, 320 for companies and 334 for departments; departments also
	 * send company and parent ids when the team is known. It runs again after every successful
	 * invite.
	 */
	public void getClientList(){
		if(type==TYPE_GROUP){
			String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getCurrentUser().getToken());
			map.put("workgroup_id", groupidstr);
			HttpRequest request = new HttpRequest(123, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo) {
						@Override
						public SimpleUser parse(JSONObject jo) throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			};
			getDataFromServer(request);
		}else if(type==TYPE_COMPANY){
			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_member_list");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getCurrentUser().getToken());
			map.put("workgroup_id", groupidstr);
			String v="1.0";
			try {
				v=AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e) {
			}
			map.put("v", v);
			HttpRequest request = new HttpRequest(320, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo) {
						@Override
						public SimpleUser parse(JSONObject jo) throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			};
			getDataFromServer(request);
		}else if(type==TYPE_DEPARTMENT){
			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_member_list");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getCurrentUser().getToken());
			map.put("workgroup_id", groupidstr);
            if(groupinfo!=null) {
                map.put("company_id", groupinfo.getCompany_id());
                map.put("parent_id", groupinfo.getParent_id());
            }
            String v="1.0";
			try {
				v=AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e) {
			}
            map.put("v", v);
			HttpRequest request = new HttpRequest(334, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo) {
						@Override
						public SimpleUser parse(JSONObject jo) throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			};
			getDataFromServer(request);
		}
	}

	/**
	 * Unread notice count (237), shown as the new-notice dot.
	 */
	public void getunreadnum(){
		String url = addSysWebService("system_service.php?action=get_workgroup_unreadnum");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupidstr);
		HttpRequest request = new HttpRequest(237, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<GroupUnread>(jo) {
					@Override
					public GroupUnread parse(JSONObject jo) throws RequestException {
						return new GroupUnread(jo);
					}
				};
			}
		};
		getDataFromServer(request);
	}

    /**
     * Invites the picked people into a department (344). Members with client id "0" go as phone
     * entries nickname|mobile|charindex, the others as client ids. Each list is comma-joined with
     * the trailing comma cut, e.g. "12,15". An empty or null list sends nothing.
     */
    private void addDepartmentMember(ArrayList<SimpleUser> add_users) {
		if(add_users!=null&&add_users.size()!=0){
			String ids="";
			String phones="";
			for (SimpleUser adduser : add_users) {
				if(adduser.getClient_id().equals("0")){
					phones+=adduser.getuser_nickname()+"|"+adduser.getmobile()+"|"+adduser.getCharindex()+",";
				}else {
					ids+=adduser.getClient_id()+",";
				}
			}
			if(ids.length()>0&&ids.endsWith(",")){
				ids=ids.substring(0,ids.length()-1);
			}
			if(phones.length()>0&&phones.endsWith(",")){
				phones=phones.substring(0,phones.length()-1);
			}
            String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_department_member");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("token", getCurrentUser().getToken());
            map.put("company_id", groupinfo.getCompany_id());
            map.put("parent_id", groupinfo.getParent_id());
            map.put("workgroup_id", groupinfo.getGroup_id());
            if(!isNull(ids)) map.put("uids", ids);
            if(!isNull(phones)) map.put("phone", phones);
            map.put("v", getVersionString());
            HttpRequest request = new HttpRequest(344, url, map) {
                @Override
                public Object parse(JSONObject jo) throws RequestException {
                    return new MResult<AddMember>(jo) {
                        @Override
                        public AddMember parse(JSONObject jo) throws RequestException {
                            return new AddMember(jo);
                        }
                    };
                }
            };
            getDataFromServer(request);
		}
	}

    /**
     * Same split as addDepartmentMember, sent to the company endpoint as 321 without company or
     * parent ids.
     */
    private void addCompanyMember(ArrayList<SimpleUser> add_users) {
		if(add_users!=null&&add_users.size()!=0){
			String ids="";
			String phones="";
			for (SimpleUser adduser : add_users) {
				if(adduser.getClient_id().equals("0")){
					phones+=adduser.getuser_nickname()+"|"+adduser.getmobile()+"|"+adduser.getCharindex()+",";
				}else {
					ids+=adduser.getClient_id()+",";
				}
			}
			if(ids.length()>0&&ids.endsWith(",")){
				ids=ids.substring(0,ids.length()-1);
			}
			if(phones.length()>0&&phones.endsWith(",")){
				phones=phones.substring(0,phones.length()-1);
			}
            String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_company_member");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("token", getCurrentUser().getToken());
            map.put("workgroup_id", groupinfo.getGroup_id());
            if(!isNull(ids)) map.put("uids", ids);
            if(!isNull(phones)) map.put("phone", phones);
            map.put("v", getVersionString());
            HttpRequest request = new HttpRequest(321, url, map) {
                @Override
                public Object parse(JSONObject jo) throws RequestException {
                    return new MResult<AddMember>(jo) {
                        @Override
                        public AddMember parse(JSONObject jo) throws RequestException {
                            return new AddMember(jo);
                        }
                    };
                }
            };
            getDataFromServer(request);
        }
	}

    /**
     * Group form of the invite (126), sent without a version parameter. On success the AddMember
     * result is also handed to the application.
     */
    private void addMember(ArrayList<SimpleUser> add_users) {
		if(add_users!=null&&add_users.size()!=0){
			String ids="";
			String phones="";
			for (SimpleUser adduser : add_users) {
				if(adduser.getClient_id().equals("0")){
					phones+=adduser.getuser_nickname()+"|"+adduser.getmobile()+"|"+adduser.getCharindex()+",";
				}else {
					ids+=adduser.getClient_id()+",";
				}
			}
			if(ids.length()>0&&ids.endsWith(",")){
				ids=ids.substring(0,ids.length()-1);
			}
			if(phones.length()>0&&phones.endsWith(",")){
				phones=phones.substring(0,phones.length()-1);
			}
			String url = addSysWebService("system_service.php?action=add_member");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getCurrentUser().getToken());
			map.put("workgroup_id", groupinfo.getGroup_id());
			if(!isNull(ids)) map.put("uids", ids);
			if(!isNull(phones)) map.put("phone", phones);
			HttpRequest request = new HttpRequest(126, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<AddMember>(jo) {
						@Override
						public AddMember parse(JSONObject jo) throws RequestException {
							return new AddMember(jo);
						}
					};
				}
			};
			getDataFromServer(request);
		}
	}
		/**
		 * Leaves the team (127). The reply deletes it locally, broadcasts its removal and closes
		 * the page.
		 */
		public void quit_group() {
		String url = addSysWebService("system_service.php?action=quit_workgroup");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		HttpRequest request = new HttpRequest(127, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		};
		getDataFromServer(request);
	}

		/**
		 * Dismisses the team (242); listdialog_2 chooses this when my_admin_flag is 2.
		 */
		public void remove_group() {
		String url = addSysWebService("system_service.php?action=dismiss_workgroup");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		HttpRequest request = new HttpRequest(242, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Follow-up request (243) for a dismissed team, taking the id as a parameter.
	 */
	public void removegroupafter(String groupid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupid);
		String url = addSysWebService("system_service.php?action=dismiss_workgroup_after");
		HttpRequest request = new HttpRequest(243, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		};
		getDataFromServer(request);
	}

		/**
		 * Sizes the member grid and binds the adapter. Cells are 37 dp, and 42 dp of width is
		 * reserved. The grid uses one column per member plus one for the add cell, up to what
		 * fits. At density 2 on a 1080-pixel screen: width 996, cell 74, 13 columns fit; 5 members
		 * need 6 columns and 444 pixels, while 12 or more fill all 13 at full width.
		 */
		private void filllist(){
			int margins = (int)(42*this.getResources().getDisplayMetrics().density+0.5f);
			int width = this.getResources().getDisplayMetrics().widthPixels-margins;
			
			int nicons = (int)(37*this.getResources().getDisplayMetrics().density+0.5f); //get the adjust pixel for width
			int num = width/nicons;
			int len = userList.size();
			int gridwidth;
			if((len+1)>=num){
				ViewGroup.LayoutParams params = gridview.getLayoutParams();
				params.width = width;
				gridview.setLayoutParams(params);
				gridview.setNumColumns(num);						
			}else{
				ViewGroup.LayoutParams params = gridview.getLayoutParams();
				gridwidth = nicons*(len+1);
				params.width = gridwidth;
				gridview.setLayoutParams(params);
				gridview.setNumColumns(len+1);	
			}

			// The adapter is created once with the column count of that moment and later only
			// given new users.
			if (madapter == null) {
				madapter = new GroupmemGridAdapter(this, userList, num);
				madapter.setImgListener(imglisener);
				madapter.setAddListener(addlisener);
				gridview.setAdapter(madapter);
			} else {
				madapter.setUsers(userList);
				madapter.notifyDataSetChanged();
			}

		// Reveals the page content that onCreate hid behind the progress bar.
		scroolview.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			int size=userList.size();
			memberCountTx.setText(String.valueOf(size)+"人");
			
	}

	/**
	 * The counter is zeroed before the data is set, so checkDownloadCount counts only this round.
	 */
	private void createGroupAvatarImg(){
		this.avatarUserCount =0;
		groupAvatarImage.setImagesData(userList);
	}

	private View.OnClickListener imglisener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gototeamManager();
		}
	};

	/**
	 * The add cell opens the member picker with the ids already in the team. The choice returns
	 * under code 1.
	 */
	private View.OnClickListener addlisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(mappContext, SelMemberFragmentActivity.class);
            intent.putExtra("list_type", 2);
            intent.putExtra("team_add",true);
			intent.putExtra("type",type);
			intent.putExtra("groupinfo",groupinfo);
            ArrayList<String> id_list=new ArrayList<String>();
            for (SimpleUser simpleUser : userList) {
                id_list.add(simpleUser.getClient_id());
            }
            intent.putStringArrayListExtra("haved_ids",id_list);
            intent.putExtra("from_path","GroupHomePageActivity");
            startActivityForResult(intent, 1);
            MobclickAgent.onEvent(mappContext, "homepage_invite_workgroup_member");
        }
    };

	/**
	 * Companies and departments share one member screen and groups use another; both return under
	 * code 2.
	 */
	private void gototeamManager(){
		Intent nintent = null;
		if (TYPE_COMPANY == type||type==TYPE_DEPARTMENT) {
			nintent = new Intent(mContext,
					CompanyMemberActivity.class);
		}else if(TYPE_GROUP == type){
			nintent = new Intent(mContext,
					GroupMemberActivity.class);
		}
		if(groupinfo!=null) nintent.putExtra("groupinfo", groupinfo);
		nintent.putExtra("admin_flag", my_admin_flag);
		nintent.putParcelableArrayListExtra("members", userList);
		nintent.putExtra("type", type);
		startActivityForResult(nintent,2);
		
	}

	/**
	 * Shows waiting UI before a request is sent. Member loads show a dialog only when the page
	 * progress bar is not already spinning, so the first load shows a single indicator.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
			// The academy check (411) reuses the page progress bar.
			case 411:
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
		case 123://获取团队成员
		case 320:
			if(progressBar.getVisibility()!=View.VISIBLE)
					showProgressDialog("请稍后");
			break;

		case 126://邀请加入后的操作
			showProgressDialog("正在添加...");
			break;
		case 127://退出
			showProgressDialog("正在退出...");
			break;
		case 242:
			showProgressDialog("正在解散...");
			break;
		case 124:
			showProgressDialog("正在移除...");
			break;
			case 334:
				if(progressBar.getVisibility()!=View.VISIBLE)
					showProgressDialog("请稍后");
				break;
		}
	}

	/**
	 * For page loads, the progress bar and dialog go away only when isNetTasksFinished() reports
	 * true, so they stay up until the last parallel load ends. Attendance requests make their
	 * buttons clickable again.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 123:
			case 135:
			case 237:
			case 320:
			case 324:
			case 332:
			case 333:
			case 334:
			case 393:
			case 411:
			case 413:
				if(isNetTasksFinished()){
					cancelProgressDialog();
					progressBar.setIndeterminateDrawable(null);
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(View.GONE);
				}
				if(request.getId()==332){
					getted_menu=true;
				}else if(request.getId()==135||request.getId()==324||request.getId()==333){
					getted_detail=true;
				}
                break;
		case 127:
			cancelProgressDialog();
			break;
		case 242:
			cancelProgressDialog();
			break;
		case 126:
			cancelProgressDialog();
			break;
			case 306:
				if(isNetTasksFinished()){
					progressBar.setVisibility(View.GONE);
				}
				break;
			case 421:
				signbtn.setClickable(true);
				kaoqinlay.setClickable(true);
				break;
			case 423:
				kaoqinjllay.setClickable(true);
			break;
		}
	}

	/**
	 * Handles parsed successful replies by request id: members, details, invites, leaving, unread
	 * count, saved avatar and menu.
	 */
	@Override
	public  void callBackForServerSucess(HttpRequest request, BaseResult object) {
		switch (request.getId()) {
		// Filters the list like setgroupInfo_fromlocal, takes the current user's admin and leader
		// flags, refreshes the grid and stores the list.
		case 123://获取到的团队成员数据-------------------------------------------------
		case 320:
		case 334:
			{
                userList= ((MResult<SimpleUser>)object).getObjects();
                if(userList!=null&&userList.size()>0){
                    ArrayList<Integer> del_indexs=new ArrayList<Integer>();
                    int is=0;
                    String tempstr;
                    for (SimpleUser simpleUser : userList) {
                        int activite=simpleUser.getis_activated();
                        if(activite==0) tempstr=simpleUser.getmobile();
                        else tempstr=simpleUser.getusercode();
                        if(isNull(tempstr)) del_indexs.add(0,is);
                        is++;
                    }
                    if(del_indexs.size()>0) {
                        for (Integer integer : del_indexs) {
                            userList.remove(integer.intValue());
                        }
                    }
                }
                String uid=getCurrentUser().getId();
                for (SimpleUser simpleUser : userList) {
                    if(simpleUser.getClient_id().equals(uid)){
                        my_admin_flag=simpleUser.getadmin_flag();
                        my_leader_flag=simpleUser.getLeader_flag();
                        break;
                    }
                }
                filllist();
				// The composite avatar is built when the team is flagged with is_create_avatar
				// "1". The detail branch checks the same flag, so whichever reply finds both team
				// and members present triggers it.
				if(groupinfo!=null&&!isNull(groupinfo.getIs_create_avatar())
						&&"1".equals(groupinfo.getIs_create_avatar())){
					createGroupAvatarImg();
				}

				// Share and settings become usable only now, since they need the member list and
				// admin flag.
				right.setVisibility(View.VISIBLE);
				titleSetting.setVisibility(View.VISIBLE);
				if(my_admin_flag>0)
                freshLastQdInfo();
				freshRedPoint();
                setrightclick();
                // The list is handed to the local user table under the team id, where
                // setgroupInfo_fromlocal reads members on a later visit.
                alluserdb.insertandclear_group_async(userList,groupidstr);
                break;
			}
		// Replaces groupinfo with the server copy, then refreshes the identity fields and header.
		case 324:case 333:
		case  135://团队详情数据-------------------------------------------------
			groupinfo=((MResult<Group>)object).getObjects().get(0);
			if(groupinfo!=null)
			companyinfo=mGroupClient.select(groupinfo.getCompany_id(),getCurrentUser().getId());
			groupnamestr=groupinfo.getNickname();
			groupidstr=groupinfo.getGroup_id();
			usercode=groupinfo.getGroup_usercode();
			easemob_groupid=groupinfo.geteasemob_groupid();
			if(isNull(easemob_groupid)) easemob_groupid=groupinfo.getGroup_id();
            getted_detail=true;
			setinfolay();
			set_hx_box();
			// After creating a company or department (any detail reply but 135), other screens are
			// told of the new team by broadcast.
			if(isFromCreate&&request.getId()!=135){
				Intent intent1=new Intent();
				intent1.setAction("org.lanvavo.college.creatgroup");
				intent1.putExtra("addedgroup", groupinfo);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
			}
			// Shows the create-success QR dialog once; showShareGroupQrDialog clears isFromCreate.
			if(isFromCreate) showShareGroupQrDialog();
			// For companies only, certification is checked (413) and the local record is updated.
			if(request.getId()==324) {
				getCompanyIdentify();
				mGroupClient.update(groupinfo, getCurrentUser().getId());
			}
			if(userList!=null&&!isNull(groupinfo.getIs_create_avatar())
					&&"1".equals(groupinfo.getIs_create_avatar())){
				createGroupAvatarImg();
			}

			break;
		// Group invite succeeded, so the member list is reloaded to show the new people.
		case 126://邀请加入后的操作
			AddMember addmem=((MResult<AddMember>)object).getObjects().get(0);
			getApplicationContext().add_groupmember_after(addmem);
			ToastUtils.showLongToast(this, getResources().getString(R.string.invite_suc));
			getClientList();
			break;
			case 321:
			case 344:
				ToastUtils.showLongToast(this, getResources().getString(R.string.invite_suc));
				getClientList();
				break;
		// Quit or dismiss: the team is removed locally and from other screens, the caller gets
		// RESULT_OK with quit_team, and the page closes.
		case 127://退出
			send_del_broadcast();
			ToastUtils.showLongToastRes(this, R.string.quit_team_ok);
			mGroupClient.delete(groupinfo,getCurrentUser().getId());
			mIntent.putExtra("quit_team", true);
			this.setResult(RESULT_OK, mIntent);
			onKeyBack();
			break;
		case 242://解散
			getApplicationContext().removegroupafter(groupinfo.getGroup_id());
				send_del_broadcast();
				ToastUtils.showLongToast(mContext, "解散成功");
				mGroupClient.delete(groupinfo,getCurrentUser().getId());
				mIntent.putExtra("quit_team", true);
				this.setResult(RESULT_OK, mIntent);
				onKeyBack();
			break;
		case 237:
			unread_gg_num=((MResult<GroupUnread>)object)
					.getObjects().get(0).getunread_notice_num();
			if(unread_gg_num>0){
				newgg.setVisibility(View.VISIBLE);
			}else {
				newgg.setVisibility(View.INVISIBLE);
			}
			break;
			// The saved avatar paths replace those in groupinfo, and the team image reloads.
			case 306:
				Avatarpath avatarpath=((MResult<Avatarpath>)object).getObjects().get(0);
				groupinfo.setgroup_avatar(avatarpath.getAvatar());
				groupinfo.setgroup_avatar_large(avatarpath.getAvatar_large());
				loadImage(avatarpath.getAvatar(),groupimg);
				break;
			case 332:
				groupMenus = ((MResult<GroupMenu>)object).getObjects();
				getted_menu=true;
				setmenulay();
				break;
		}
	}

	/**
	 * Error code 172 on member or membership requests means the user is no longer in the team: a
	 * centred toast shows and the page closes. Other failures show the server message. A failed
	 * academy check (411) still opens the academy index.
	 */
	@Override
	public  void callBackForServerFailed(HttpRequest request, BaseResult object) {
		switch (request.getId()) {
		case 123:
        case 320:
        case 334:
        case 126:
		case 127:
		case 242:{
			if (object.getError_code() == 172) {
				Toast toast = Toast.makeText(getApplication(),
						"您现在不在该团队中!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				onKeyBack();
			} else {
				ToastUtils.showLongToast(mContext,
						object.getMsg());
			}
			break;
        }
			case 321:
			case 344:
				ToastUtils.showLongToast(mContext,
						object.getMsg());
				break;

		case 135:
        case 324:
		case 333:
		case 332:
			ToastUtils
					.showLongToast(mContext,
							object.getMsg());
			break;
		case 411:
			gotoQyxy(1);
			break;
		}
	}

	/**
	 * Requests whose JSON is read by hand arrive here as raw text: academy access, certification,
	 * customer count and attendance.
	 */
	@Override
	public void callBackForServerData(HttpRequest request, String jo) {
		super.callBackForServerData(request, jo);
		switch (request.getId()) {
			// errcode 0 with data.status 1 opens the academy index and caches the access. Another
			// status opens the introduction page. Any other errcode, or JSON that cannot be
			// parsed, opens the index.
			case 411:
				try {
					JSONObject jsonObject = new JSONObject(jo);
					int errcode = jsonObject.getInt("errcode");
					if(errcode==0){
						if(jsonObject.has("data")&&jsonObject.get("data") instanceof JSONObject){
							JSONObject data = jsonObject.getJSONObject("data");
							int status = data.getInt("status");
							if(status==1){
								gotoQyxy(1);
								Prefs.setInt(this, "qyxy_access_status_"+getCurrentUser().getId(), 1);
							}else {
								gotoQyxy(0);
							}
						}
					}else {
						gotoQyxy(1);
					}
				} catch (JSONException e) {
					gotoQyxy(1);
				}
				break;
			// data.status 1 adds the company icon beside the name; anything else leaves the name
			// as it is.
			case 413:
				try {
					JSONObject jsonObject = new JSONObject(jo);
					int errcode = jsonObject.getInt("errcode");
					JSONObject data;
					if(errcode==0){
						if(jsonObject.has("data")&&jsonObject.get("data") instanceof JSONObject) {
							data = jsonObject.getJSONObject("data");
							int status = data.getInt("status");
							if (status == 1)
								showIcon();
						}
					}
				} catch (JSONException e) {
				}
				break;
			//客户
			case  393:
				doWhenGetCustomerNumDone(jo);
                break;
			case 421:
				signbtn.setClickable(true);
				kaoqinlay.setClickable(true);
				parseAttendanceNumberData(jo,request);
				break;
			case 423:
				kaoqinjllay.setClickable(true);
				parseAttendanceStatisticsStatus(jo);
				break;
		}
	}

	private void showIcon(){
		BaseUtil.setTextViewRightDrawable(mContext,groupname,R.drawable.ico_company);
	}
	/**
	 * Reads data.company as a string and parses it, so {"data":{"company":"12"}} shows (12).
	 * Replies without the word are skipped, and on a parse error the old count stays.
	 */
	private void doWhenGetCustomerNumDone(String jo) {
		if(jo.contains("company")) {
			try {
				customernum = Integer.parseInt(new JSONObject(jo).getJSONObject("data").getString("company"));
				custTextView.setText(String.format("(%d)", customernum));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Handles only RESULT_OK replies. Codes: 1 member picker, 2 editors and member screens, 3 one
	 * team or person for a name card, 4 settings and notice screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1://选好联系人回来的动作-add_uids add_phones at method add_member
				doWhenAddMemberChooseFinish(data);
				break;
			case 2://编辑完团队资料成员管理回来的动作
				doWhenEditGroupInfoFinish(data);
				break;
			// Builds a category 4 name-card message from the team and sends it to the chosen team,
			// the chosen person or both. Company fields are added only when the owning company is
			// known.
			case 3://选一个分享名片
				Group group=data.getParcelableExtra("selgroup");
				SimpleUser user=data.getParcelableExtra("seluser");
				 JSONObject jo = new JSONObject();
				try {
					jo.put("category", "4");//名片
					jo.put("workgroup_id",groupidstr);
					jo.put("workgroup_name", groupnamestr);
					jo.put("group_type",String.valueOf(type));
                    if(companyinfo!=null){
                        jo.put("company_name",companyinfo.getNickname());
                        jo.put("company_id",companyinfo.getGroup_id());
						jo.put("parent_id", groupinfo.getParent_id());
                    }
					String avatar=groupinfo.getgroup_avatar();
					if(!isNull(avatar)){
						jo.put("workgroup_avatar",avatar);
					}
					jo.put("workgroup_code",groupinfo.getGroup_usercode());
					String loc = groupinfo.getlocation();
					if(!isNull(loc)){
						jo.put("workgroup_location",loc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ExMessageContent messageContent = ExMessageContent.obtain("[名片]", jo.toString());
                ForwardOrShareMessagecontent fword=new ForwardOrShareMessagecontent(this);
				if(group!=null) {
					HashMap<String,String> stringMap=new HashMap<>();
					stringMap.put("entry","dfriend_workgroup");
					MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap);
					HashMap<String,String> stringMap1=new HashMap<>();
					stringMap1.put("success","dfriend_workgroup");
					MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap1);
					fword.onMessageForwardOrShare(messageContent, group, getCurrentUser().getNickname());
				}
				if(user!=null){
					HashMap<String,String> stringMap=new HashMap<>();
					stringMap.put("entry","dfriend_single");
					MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap);
					HashMap<String,String> stringMap1=new HashMap<>();
					stringMap1.put("success","dfriend_single");
					MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap1);
					fword.onMessageForwardOrShare(messageContent, user, getCurrentUser().getNickname());
				}
				success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
				break;
			// Inside this case the local String type hides the int field type. The result names an
			// action: editinfo refreshes the header, remisegroup reloads members, addmember sends
			// invites, and quit_team or remove_team closes the page.
			case 4://解散退出移除
				int action=-1;
				String type=data.getExtras().getString("type");
				if("editinfo".equals(type)) action=0;
				else if("remisegroup".equals(type)) action=1;
				else if("addmember".equals(type)) action=2;
				else if("quit_team".equals(type)) action=3;
				else if("remove_team".equals(type)) action=4;
				switch (action) {
				case 1:
					getClientList();
					break;
				case 0:
					doWhenEditGroupInfoFinish(data);
					break;
				case 2:
					doWhenAddMemberChooseFinish(data);
					break;
				case 3://退出
				case 4://移除
					onKeyBack();
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Routes the picked users to the invite request for this team's type.
	 */
	private void doWhenAddMemberChooseFinish(Intent data){
		ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
		switch (type) {//按团队类型分
			case TYPE_GROUP:
				addMember(add_users);
				break;
			case TYPE_DEPARTMENT:
				addDepartmentMember(add_users);
				break;
			case TYPE_COMPANY:
				addCompanyMember(add_users);
				break;
		}
	}

	/**
	 * Applies edits from an editor to the header and groupinfo. Departments skip name changes.
	 * Location changes only when an address comes back, and a new avatar updates both sizes and
	 * redraws.
	 */
	private void doWhenEditGroupInfoFinish(Intent data){
		if(type!=TYPE_DEPARTMENT){
			String team_name=data.getStringExtra("teamnamestr");
			String team_py=data.getStringExtra("teamnamespell");
			String show_name=data.getStringExtra("short_name");
			if(!isNull(show_name)){
				groupname.setText(show_name);
				hometitle.setText(show_name);
			}else {
				groupname.setText(team_name);
				hometitle.setText(team_name);
			}
			groupinfo.setNickname(team_name);
			groupinfo.setPinyin(team_py);
		}

		String lat = data.getStringExtra("save_lat");
		String lng = data.getStringExtra("save_lng");
		String loc = data.getStringExtra("save_address");
		if(!isNull(loc)){
			grouplocation.setText(loc);
			groupinfo.setlat(lat);
			groupinfo.setlng(lng);
			groupinfo.setlocation(loc);
		}

		String avatar = data.getStringExtra("avatar");
		String large_avatar = data.getStringExtra("avatar_large");
		if(!isNull(avatar)){
			groupinfo.setgroup_avatar(avatar);
			groupinfo.setgroup_avatar_large(large_avatar);
			setGroupAvatar();
		}
	}


	/**
	 * Confirm dialog: flag 2 dismisses the team, any other flag quits it.
	 */
	protected void listdialog_2() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView message = (TextView) window.findViewById(R.id.msg);
		if (my_admin_flag == 2)
			message.setText("确定要解散团队 ？");
		else
			message.setText("确定要退出团队 ？");
		((TextView) window.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		((TextView) window.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						if (my_admin_flag == 2)
							remove_group();
						else
							quit_group();
					}
				});
	}

	/**
	 * Shows a message that cannot be cancelled by touch; runnable dismisses it after 2.5 seconds,
	 * and onDestroy removes that callback.
	 */
	protected void success_dialog(String str) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView cnmsg = (TextView) window.findViewById(R.id.title);
		cnmsg.setText(str);
		handler.postDelayed(runnable, 2500);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (dlg != null)
				dlg.dismiss();
		}
	};

	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
		}
	};

	/**
	 * Builds the share popup once and reuses it. It fills the screen, and showAsDropDown with a y
	 * offset of minus the anchor height lays it over the anchor rather than below. The shade fades
	 * in while the content drops down, then settles with a 5-pixel translation.
	 */
	private void showshareMenu(View parent){
		if(sharepopmenmnu==null){
			sharepopmenmnu = new PopupWindow(this);
			sharepopmenmnu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(false);
		
			
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(
					R.layout.popupshare, null);
			mViewGroup.setFocusable(true);
			//微信朋友圈
			View temp1=mViewGroup.findViewById(R.id.temp1);
			//微信
			View temp2=mViewGroup.findViewById(R.id.temp2);
			//QQ
			View temp3=mViewGroup.findViewById(R.id.temp3);
			//定向好友
			View temp4=mViewGroup.findViewById(R.id.temp4);


			bgContainerLayout = (LinearLayout)mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout)mViewGroup.findViewById(R.id.share_content_layout);
			upview=mViewGroup.findViewById(R.id.upview);
			// The shade disables itself until the next show, so repeated taps cannot start several
			// dismissals.
			upview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});
			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp3.setOnClickListener(this);
			temp4.setOnClickListener(this);
			sharepopmenmnu.setOnDismissListener(mDismissListener);
			sharepopmenmnu.setContentView(mViewGroup);
		}
		// Shade colour, visibility and clickability are reset on every show, since a dismiss
		// leaves them invisible and transparent.
		int height = parent.getHeight();//获取控件高度
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		int y = location[1];
		bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
		sharepopmenmnu.showAsDropDown(parent, 0, 0-height);
		bgContainerLayout.setVisibility(View.VISIBLE);
		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
		shareContentLayout.setVisibility(View.VISIBLE);
		upview.setClickable(true);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in2);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ObjectAnimator.ofFloat(shareContentLayout,"translationY",5f,0f).setDuration(400).start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		shareContentLayout.setAnimation(animation);
	}
	
	
	/**
	 * Hides content and shade with exit animations and dismisses the popup when the fade ends.
	 * isShareDissmissing covers that interval.
	 */
	private void popmenuAnimationDissmiss() {
		Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		loadAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShareDissmissing=true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShareDissmissing=false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				sharepopmenmnu.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_out2));
		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(loadAnimation);
	}
	
	/**
	 * Dims behind the window only for alpha below 1.
	 */
	private void setwindowalpha(float alpha){
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.alpha=alpha;
		this.getWindow().setAttributes(params);
		if(alpha<1){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		
	}
	
	/**
	 * Request code 3 returns the chosen team or person for the name card.
	 */
	private void selonemember(){
		Intent intent=new Intent(mContext,SelOneActivity.class);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Opens the share SDK in one of two modes. Name-card mode shares a signed card link built from
	 * the team id and app version, with type-specific title and text. The other mode shares an
	 * invite text with the QR view from the create dialog as the image. A given platform is
	 * preset, and the listener logs successes.
	 */
	private void showShare(boolean silent, String platform, boolean silentgroup,boolean namecard,boolean showpip) {
		if(namecard){
			OnekeyShare oks1 = new OnekeyShare();
			String iscUrl = getSysInitInfo().getSys_web_root()+"taste.php?";
			String param="a=card&category=4&id="+groupidstr+"&m=Share&v="+getVersionString();
			// The signature covers exactly the param string, so parameters must not be changed
			// after signing.
			iscUrl=iscUrl+param+"&signature="+getUrlParamSignature(param);
			String carshare_url=iscUrl;
			String grname= groupnamestr;
			String mark = String.format(getInviteString(),grname,usercode);
			String username = getCurrentUser().getNickname();
			String title= String.format(getInviteContentString(),username);
			oks1.setTitle(title);
			oks1.setTitleUrl(carshare_url);
			oks1.setText(mark);
			if(showpip){
				oks1.setImageUrl("http://static.example/images/logo.png");
			}
			oks1.setUrl(carshare_url);
			oks1.setVenueName("ShareSDK");
			oks1.setVenueDescription("This is a beautiful place!");
            oks1.setSilent(silent);
			oks1.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null){
				oks1.setPlatform(platform);
			}
			oks1.setDialogMode(true);
			oks1.addHiddenPlatform("QQ");
			oks1.addHiddenPlatform("WechatFavorite");
			oks1.setInstallUrl("http://www.mob.com");
			oks1.setExecuteUrl("kakaoTalkTest://starActivity");
			oks1.setCallback(mplatformActionListener);
			oks1.show(this);
		}else {
			OnekeyShare oks = new OnekeyShare();
			String grname= groupnamestr;
			String username = getCurrentUser().getNickname();
			switch (type) {
			case TYPE_GROUP:
				break;
			case TYPE_DEPARTMENT:

				break;
			case TYPE_COMPANY:

				break;
			default:
				break;
			}
			String mark="盯盯小伙伴 \""+username+"\"邀请你加入团队 \""+grname+"\"，抓紧扫描加入吧~";
			oks.setTitle(mark);
			oks.setTitleUrl("http://www.product.example/");
			oks.setText(mark);
			oks.setUrl("http://www.product.example/");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			//隐藏收藏按钮
			oks.addHiddenPlatform("WechatFavorite");
			if (platform != null)
				oks.setPlatform(platform);
			oks.setCallback(mplatformActionListener);
			oks.setDialogMode(true);
			oks.show(this);
		}

	}

	/**
	 * Type-specific text format, filled with the team name and code; groups are the default.
	 */
	@NonNull
	private String getInviteString() {
		String mark="";
		switch (type) {
            case TYPE_COMPANY:
                mark =getResources().getString(R.string.share_company_card_info);
                break;
            case TYPE_DEPARTMENT:
                mark =getResources().getString(R.string.share_department_card_info);
                break;
            default:
                mark =getResources().getString(R.string.share_group_card_info);
                break;
		}
		return mark;
	}

	/**
	 * Type-specific title format, filled with the current user's nickname.
	 */
	@NonNull
	private String getInviteContentString() {
		String title="";
		switch (type) {
		case TYPE_COMPANY:
			title =getResources().getString(R.string.share_company_card);
			break;
		case TYPE_DEPARTMENT:
			title =getResources().getString(R.string.share_department_card);
			break;
		default:
			title=getResources().getString(R.string.share_group_card);
			break;
		}
		return title;
	}

	/**
	 * Logs successful shares by platform name; errors and cancels are ignored.
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			
		}
		
		@Override
		public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
			String plname=platform.getName();
			if("QQ".equals(plname)){
				HashMap<String,String> stringMap=new HashMap<>();
				stringMap.put("success","qq");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap);
			}else if("Wechat".equals(plname)){
				HashMap<String,String> stringMap=new HashMap<>();
				stringMap.put("success","weixin");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap);
			}else if("WechatMoments".equals(plname)){
				HashMap<String,String> stringMap=new HashMap<>();
				stringMap.put("success","wechatcircle");
				MobclickAgent.onEvent(mappContext,"share_workgroup",stringMap);
			}
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			
		}
	};

	/**
	 * Tells other screens the team is gone, creating the manager if onCreate never did.
	 */
	private void send_del_broadcast() {
		if (broadcastManager == null)
			broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		Intent intent = new Intent("org.lanvavo.college.removegroup");
		intent.putExtra("teamid", groupidstr);
		broadcastManager.sendBroadcast(intent);
	}

	private void initTitleAlpha() {
		setTitleAlpha(0);
	}

	@Override
	public void onBottom() {

	}

	@Override
	public void onTop() {
	}

	@Override
	public void onScroll() {

	}

	/**
	 * System back also closes the share popup first.
	 */
	@Override
	public void onBackPressed() {
		if(sharepopmenmnu!=null && sharepopmenmnu.isShowing()){
			popmenuAnimationDissmiss();
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * 根据滑动距离，改变标题栏的透明度
	 */
	@Override
	public void onScrollChanged(LazyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
        // Fades the title in as the team name scrolls under the bar. titlealpha is how far the
        // name's bottom has passed the bar height less 43 pixels, and over one name height it maps
        // to alpha 0 to 225. With a 144-pixel bar and a name 60 high ending at 400: y 300 gives 1
        // and alpha 3, y 359 gives 60 and alpha 225. Past that nothing changes; above the start
        // the title clears.
        float top=titleView.getHeight();
        float tname_y=groupname.getBottom()-y;
        float tname_h=groupname.getHeight();
        float titlealpha=top-tname_y-43;
        if(titlealpha>=0&&titlealpha<=tname_h){
            int alpha=(int)(225*titlealpha/tname_h);
            setTitleAlpha(alpha);
        }else if(titlealpha<0){
        	initTitleAlpha();

        }
	}
	
	/**
	 * Keeps a fixed grey and varies only the alpha.
	 */
	private void setTitleAlpha(int alpha) {
		Log.d("alpha", "titlebacground"+alpha);
		hometitle.setTextColor(Color.argb(alpha, 88, 88, 88));
	}

	/**
	 * Shows the settings guide. A tap while it is shown hides the overlay and records that in
	 * Prefs; otherwise the tap swaps the app guide for the settings guide.
	 */
	public void showOldGuide(){
		guidView.setVisibility(View.VISIBLE);
		final View guide_setting = findViewById(R.id.guide_setting);
		final View guide_app = findViewById(R.id.guide_app);
		guide_setting.setVisibility(View.VISIBLE);
		guide_app.setVisibility(View.GONE);
		guidView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(guide_setting.getVisibility()==View.VISIBLE){
					v.setVisibility(View.GONE);
					Prefs.setBoolean(mContext,"action.showgrouphomeguid",true);
				}else {
					guide_app.setVisibility(View.GONE);
					guide_setting.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Shows the join QR dialog for a new team once, clearing isFromCreate so later detail replies
	 * do not reopen it.
	 */
	public void showShareGroupQrDialog(){
		isFromCreate = false;
		creatteamdialogShare(getSysInitInfo().getsys_website_url()
				+ "?group_code=" + groupinfo.getGroup_usercode(),
				groupinfo.getgroup_avatar());
	}

	/**
	 * Create-success dialog with the join QR code and team image; it also stores erweimalay, which
	 * is later shared as an image. Departments get a generated text avatar; others load the URL or
	 * a type default. The share button reopens the share menu in QR mode and closes the dialog.
	 */
	private void creatteamdialogShare(String qrcode_url, String head_url){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_creatteamsuc);
		TextView temptxt = (TextView) window
				.findViewById(R.id.temptxt);
		ImageView erweimaimg = (ImageView) window
				.findViewById(R.id.iv_qr_image);
		ImageView headimg = (ImageView) window
				.findViewById(R.id.avatar);
		TextView avatar_name=(TextView)window.findViewById(R.id.avatar_name);
		View tempview=window.findViewById(R.id.sharelay);
		TextView shareto=(TextView)window.findViewById(R.id.shareto);
		shareto.setText(type==TYPE_COMPANY?"分享给同事":"分享给好友");
		erweimalay=window.findViewById(R.id.erweimalay);
        temptxt.setText(type==TYPE_COMPANY?R.string.cap_qrcode_company:R.string.cap_qrcode3);
		try {
			erweimaimg
					.setImageBitmap(com.zxing.encoding.QRCodeEncoder.createBitmap(
							new String(qrcode_url.getBytes(), "utf-8"), 165,
							37));
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int type2 = groupinfo.getGroup_type();
		if(type2==TYPE_DEPARTMENT){//此处要使用生成的字体头像
			ShowUserAvatarUtil.setAutoAvatarFromUid(groupinfo.getGroup_id(),headimg,avatar_name,groupinfo.getNickname(),true);
			avatar_name.setVisibility(View.VISIBLE);
		}else {
			avatar_name.setVisibility(View.GONE);
			if (!isNull(head_url)) {
				loadImage(head_url, headimg);
			} else {
				headimg.setImageResource(type2==TYPE_COMPANY?R.drawable.creat_company:R.drawable.group_head);
			}
		}
		tempview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCreateShareBtnClick=true;
				showshareMenu(right);
				dlg.dismiss();
			}
		});
	}

	/**
	 * Shows the app panel over a clickable shade; tapping the shade closes it through
	 * applayoutdissmissanimation.
	 */
	private void gotoappshow(){
		appBgView.setClickable(true);
		appBgView.setVisibility(View.VISIBLE);
		appBgView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_in));
		appContainer.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ObjectAnimator.ofFloat(appContainer,"translationY",-5f,0f).setDuration(500).start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		appContainer.setAnimation(animation);
	}
	/**
	 * Hides panel and shade together with their exit animations and makes the shade unclickable.
	 */
	private void applayoutdissmissanimation(){
		appBgView.setClickable(false);
		appContainer.setVisibility(View.GONE);
		appContainer.setAnimation(AnimationUtils.loadAnimation(this,R.anim.bottom_out));
		appBgView.setVisibility(View.GONE);
		appBgView.setAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_out));
	}

	/**
	 * Closes the app panel if it is open and reports whether it was. onKeyBack uses the result to
	 * consume back, and action rows call it so the panel is gone on return.
	 */
	private boolean checkAppLayout() {
		boolean haved_show=false;
		if(appBgView.getVisibility()==View.VISIBLE){
			applayoutdissmissanimation();
			haved_show=true;
		}
		return haved_show;
	}


	/**
	 * Scans the latest 200 messages of the IM system conversation task_message. A text message
	 * counts when its extra JSON has a nonzero workid, category 11 as an integer or string,
	 * task_news_type "7" and this team's workgroup_id. Counts are kept per workid and extras that
	 * cannot be parsed are skipped. Success and error both end in getOkrMsgDone.
	 */
	private void getsysmsgs_forokr(){

		RongIMClient.ResultCallback<List<Message>> callback=new RongIMClient.ResultCallback<List<Message>>(){

			@Override
			public void onSuccess(List<Message> messages) {
				OKRMsgArray.clear();
				if(messages!=null&&messages.size()>0){
					for (Message message:messages){
						MessageContent content = message.getContent();
						if(content instanceof TextMessage){
							TextMessage tcon=(TextMessage)content;
							JSONObject jo=null;
							try {
								jo=new JSONObject(tcon.getExtra());
							} catch (Exception e) {

							}
							if(jo!=null){
								String tid=BaseUtil.jsonget_str(jo, "workid");
								int workid=0;
								if(tid!=null) {
									try {
										workid = Integer.parseInt(tid);
									} catch (NumberFormatException e) {

									}
								}
								if(workid!=0){
									String category="";
									int tempc=BaseUtil.jsonget_int(jo, "category");
									if(tempc!=0) category=String.valueOf(tempc);
									else category=BaseUtil.jsonget_str(jo, "category");
									boolean isokr="11".equals(category);
									if(isokr){
										String task_news_type=BaseUtil.jsonget_str(jo, "task_news_type");
										String workgroup_id=BaseUtil.jsonget_str(jo, "workgroup_id");
										boolean isup="7".equals(task_news_type);
										if(isup&&groupidstr.equals(workgroup_id)){
											// SparseIntArray.get returns 0 for a new key, so the
											// first message for a workid stores 1.
											int num=OKRMsgArray.get(workid);
											num+=1;
											OKRMsgArray.put(workid, num);
										}
									}
								}
							}
						}
					}
				}
				getOkrMsgDone();
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				getOkrMsgDone();
			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,"task_message", 200, callback);
	}

	/**
	 * The marker shows while any work id has a count.
	 */
	private void getOkrMsgDone(){
		if(OKRMsgArray.size()>0){
			okrscheduleimg.setVisibility(View.VISIBLE);
		}else {
			okrscheduleimg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uploads the composite avatar under a folder named after the team id. On success the object
	 * key is kept on the UI thread and saved through saveteaminfo; on failure a network toast
	 * shows.
	 */
	private void sendOssFile(String path){
		sendFileToOss("group_avatar/"+groupinfo.getGroup_id()+"/",path,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
				log_w("send file ok");
				final String obj = putObjectRequest.getObjectKey();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						multAvaWebPath = obj;
						saveteaminfo();
					}
				});
			}
			@Override
			public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showLongToast(mContext,"无网络连接，请检查网络设置");
					}
				});
			}
		});
	}

	/**
	 * Saves the uploaded key as the large avatar (306), sending an empty value when no key is
	 * held. The reply sets both avatar sizes.
	 */
	private void saveteaminfo() {
        String url = addSysWebService("system_service.php?action=save_workgroup_avatar");
        HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		if (isNull(multAvaWebPath))
			map.put("group_avatar_large", "");
		else
			map.put("group_avatar_large", multAvaWebPath);
		HttpRequest request = new HttpRequest(306, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<Avatarpath>(jo) {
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

	/**
	 * Colour resource picked by the last digit of the usercode, else the mobile, else the client
	 * id. A code ending in 4 gives bg_oval_color_4, and a missing field keeps bg_oval_color_0. The
	 * chosen string must end in a digit.
	 */
	private int getBgColor(SimpleUser t) {
		String codeStr = t.getusercode();
		if(isNull(codeStr)) codeStr=t.getmobile();
		if(isNull(codeStr)) codeStr=t.getClient_id();
		String last = codeStr.substring(codeStr.length() - 1);
		int i=Integer.parseInt(last);
		int resId=R.color.bg_oval_color_0;
		try {
			Field field = R.color.class.getDeclaredField("bg_oval_color_" + i);
			Object o = field.get(null);
			resId = Integer.parseInt(o.toString());
		} catch (Exception e) {
			e.printStackTrace();

		}
		return resId;

	}

	/**
	 * Asks the sign service whether the team has a schedule (386), using the signed common fields
	 * from setSignCommonData.
	 */
	private void getAttendanceIndexSchedule(){
		String url = addWebSignService("statistics/team/hasSchedule");
		HashMap<String,String> map = setSignCommonData(new HashMap<String, String>(),"statistics/team/hasSchedule");
		map.put("team_id",groupidstr);
		HttpRequest request = new HttpRequest(386,url,map){
			@Override
			public Object parse(JSONObject jb) throws RequestException {
				return new MResult<AttendanceInfo>(jb){
					@Override
					public AttendanceInfo parse(JSONObject jb) throws RequestException {
						return new AttendanceInfo(jb);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Shows the history-trace tip once to users who are not new, setting the Prefs flag before
	 * showing it; a tap hides it.
	 */
	private void showQiandaoTraceTips(){
		if(!getCurrentUser().isNewUser()&&!Prefs.getBoolean(this,"guide_old_trace_value_grouphome")){
					Prefs.setBoolean(this,"guide_old_trace_value_grouphome",true);
			findViewById(R.id.tips_history_trace).setVisibility(View.VISIBLE);
			findViewById(R.id.tips_history_trace).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					hideTranceTips();
				}
			});
		}
	}

    private void hideTranceTips() {
        if(findViewById(R.id.tips_history_trace).getVisibility()==View.VISIBLE){
            findViewById(R.id.tips_history_trace).setVisibility(View.GONE);
        }
    }

	/**
	 * Requests the company's customer count (393) from the CRM service with signed common data;
	 * the raw reply goes to doWhenGetCustomerNumDone.
	 */
	private void getCompanyCustomerNum(){
        String url = addCRMWebService("enterprise/customer/num");
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", getCurrentUser().getId());
        data.put("company_id", groupinfo.getGroup_id());
		data.put("httptype","crm");
        HashMap<String, String> signData = BaseUtil.setCrmSignCommonData(this, data);
        HttpRequest request = new HttpRequest(393, url, signData) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new MResult<BaseResult>(jo){
                    @Override
                    public BaseResult parse(JSONObject json) throws RequestException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

	/**
	 * Checks the user's academy access (411). The sign is the MD5 of salt, path, timestamp in
	 * seconds and version joined by "|". The same timestamp and version are sent beside it, so the
	 * two must stay in step.
	 */
	private void getQyxy_Access_Status(){
		long timestamp = System.currentTimeMillis() / 1000;
		String secretSalt = "YOUR_SIGN_SALT";
		String value = secretSalt
				+ "|" + "service/v1/accessStatus"
				+ "|" + timestamp + "|"
				+ "v1";
		String str=new MD5().getMD5Str(value);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("sign", str);
		hashMap.put("timestamp", timestamp+"");
		hashMap.put("version", "v1");
		hashMap.put("user_id",getCurrentUser().getId());
		hashMap.put("option","0");
		HttpRequest request = new HttpRequest(411, "http://academy.example/m/service/v1/accessStatus", hashMap) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo){
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * 1 opens the academy index, any other value the introduction page. The parameter hides the
	 * field type.
	 */
	private void gotoQyxy(int type){
		if(type==1){
			Intent intent = new Intent(this, QyxyWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html"));
			startActivity(intent);
		}else {
			Intent intent = new Intent(this, QyxyWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("newfirst/newfirst.html"));
			startActivity(intent);
		}
	}


	/**
	 * Asks whether the company is certified (413), keyed by the team id.
	 */
	private void getCompanyIdentify(){
		String companyFlagUrl = "http://academy.example/m/"+"service/v1/attestationResult";
		HashMap<String, String> setAcademyCommData = setAcademyCommData("service/v1/attestationResult");
		setAcademyCommData.put("business_id",groupidstr);
		HttpRequest request = new HttpRequest(413,companyFlagUrl, setAcademyCommData) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo){
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Asks for the team's schedule count (421). signbtn and kaoqinlay become clickable again after
	 * the reply.
	 */
	private void getAttendanceSignNumber() {
		String url = addWebSignService("settings/schedule/number");
		HashMap<String, String> setSignCommonData = setSignCommonData(new HashMap<String, String>(),"settings/schedule/number");
		setSignCommonData.put("user_id",getCurrentUser().getId());
		setSignCommonData.put("team_id",groupidstr);
		HttpRequest request = new HttpRequest(421,url,setSignCommonData){
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo){
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * errcode 0 with data.number 0 opens type selection, and any other number opens attendance
	 * management for the team. A missing number does nothing. A nonzero errcode shows errmsg or a
	 * default text.
	 */
	private void parseAttendanceNumberData(String jo,HttpRequest request){
		try {
			JSONObject jsonObject = new JSONObject(jo);
			int errcode = jsonObject.getInt("errcode");
			JSONObject data;
			if(errcode==0){
				if(jsonObject.has("data")&&jsonObject.get("data") instanceof JSONObject){
					data = jsonObject.getJSONObject("data");
					if(data.has("number")){
						int schedule = data.getInt("number");
						checkAppLayout();
						if(schedule==0){//跳方式选择
							startActivity(new Intent(this, AttendanceTypeChooseActivity.class).putExtra("groupid",groupidstr));
						}else {
							Intent intent5=new Intent(mappContext, AttendanceManagementActivity.class);
							intent5.putExtra("has_bottom_line",false);
							intent5.putExtra("sign_type", 12);
							intent5.putExtra("entrance","3");
							intent5.putExtra("team_id",groupidstr);
							startActivity(intent5);
						}
					}
				}
			}else {
				ToastUtils.showLongToast(this,jsonObject.has("errmsg")?jsonObject.getString("errmsg"):"请求失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the user's statistics status for the team (423); parseAttendanceStatisticsStatus
	 * decides the screen.
	 */
	private void getAttendanceSignStatisticsStatus(){
		String url = addWebSignService("statistics/statistics/verifyStatus");
		HashMap<String, String> setSignCommonData = setSignCommonData(new HashMap<String, String>(),"statistics/statistics/verifyStatus");
		setSignCommonData.put("user_id",getCurrentUser().getId());
		setSignCommonData.put("tid",groupidstr);
		HttpRequest request = new HttpRequest(423,url,setSignCommonData){
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo){
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Status 4 opens the user's own statistics with their id and avatar. Other statuses open team
	 * statistics and pass the status through. On a nonzero errcode the data field is shown as the
	 * message.
	 */
	private void parseAttendanceStatisticsStatus(String jo){
		try {
			JSONObject jsonObject = new JSONObject(jo);
			int errcode = jsonObject.getInt("errcode");
			if(errcode==0){
				if(jsonObject.has("data")&&jsonObject.get("data") instanceof JSONObject){
					JSONObject data = jsonObject.getJSONObject("data");
					if(data.has("status")){
						int number = data.getInt("status");
						if(number==4){//跳员工统计
							AttendanceSignStatisticsActivity.startAction(mContext, 2,
									Integer.parseInt(getCurrentUser().getId()),Integer.parseInt(groupinfo.getGroup_id()), 0, getCurrentUser().getNickname(), 0, number, getCurrentUser().getAvatar());
						}else {
							AttendanceSignStatisticsActivity.startAction(mContext, 0, 0, Integer.parseInt(groupinfo.getGroup_id()), 0, getCurrentUser().getNickname(), 0, number, getCurrentUser().getAvatar());
						}
					}
				}
			}else {
				ToastUtils.showLongToast(this,jsonObject.has("data")?jsonObject.getString("data"):"请求失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
