/*
 * Shows a grid of office tools, including tasks, sign-in, attendance, reports, notices, OKR,
 * votes, CRM, location and eight approval types, and sends each tap to the screen that handles it.
 * A single onClick dispatches by view id. Many entries first check the current user's local groups
 * through mGroupClient: with no group they show the shared create/join dialog, and otherwise they
 * open SelGroupActivity. That picker is started either plainly, with its purpose carried in
 * extras, or for a result, which onActivityResult routes by request code. The attendance entry
 * instead asks the server how many attendance rules exist (request 421) and picks a screen from
 * that count. Red-dot badges come from Prefs flags, re-read on each resume and after the clicks
 * that set them.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.attendance.AttendanceManagementActivity;
import org.lanvavo.college.attendance.AttendanceSignActionActivity;
import org.lanvavo.college.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.college.crm.AddCustomerChooseActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.dialog.MyNewDialog;
import org.lanvavo.college.entity.AdImage;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * Implements OnClickListener so that the listeners registered in setListener all arrive at the one
 * onClick below, which tells tiles apart by view id.
 */
public class ApplicationListActivity extends BaseActivity implements View.OnClickListener{

	private LocalBroadcastManager broadcastManager;
	
	private View new_report;
	private View new_approve;
	private View new_task;
	private View new_customer;
	private View new_location;
	private View approve_qj;//请假
	private View approve_jb;//加班
	private View approve_gc;//公出
	private View approve_cc;//出差
	private View approve_bx;//报销
	private View approve_cg;//采购
	private View approve_qk;//请款
	private View approve_ty;//通用
	private View new_gg;
	private View new_qd;
	private View new_sign;
	private View new_okr;
	private View new_tp;
	private ImageButton back;
	private Button right;
	private TextView title;
	private FrameLayout bannerContainer,appContainer;
	private View new_qh;
	/**
	 * Of these badges, refreshRedPoint only toggles redPointQDImg and customerRedImg.
	 */
	private ImageView redPointNTImg, redPointQDImg, redPointQHImg, redPointOKRImg, redPointTpImg, iv_close,customerRedImg ;
	/**
	 * Local group store, assigned in onCreate. isEmpty(userId) and getCompany(userId) decide
	 * whether the group- and company-dependent entries can go on or must show a dialog instead.
	 */
	private GroupListDBClient mGroupClient;

	private ImageView note_help_btn;

	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Indicator dots indexed by position; setImageBackground marks exactly one as selected.
	 */
	private ImageView[] tips;
	private ArrayList<String> allPicPaths = new ArrayList<>();
	private ArrayList<AdImage> allImgInfos = new ArrayList<AdImage>();
	/**
	 * Set back to true whenever request 366 reaches any of the success, failure or after-data
	 * callbacks.
	 */
	private boolean getdatienable = true;
	private LinearLayout appLayout;

	/**
	 * One dialog instance is shared by most entries, which only retitle it before showing. The CRM
	 * entry uses its own company dialog and leaves this one untouched.
	 */
	private MyNewDialog nogroupdialog;
	/**
	 * Shared by every team dialog. Confirm opens CreatTeamNameActivity with extra cancreatnum set
	 * to 3, and cancel opens AddTeamActivity.
	 */
	private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener(){
		@Override
		public void confirmmydialog() {
			Intent createintent = new Intent(mappContext, CreatTeamNameActivity.class);
			createintent.putExtra("cancreatnum",3);
			startActivity(createintent);
		}

		@Override
		public void cancelmydialog() {
			Intent intent = new Intent(mappContext, AddTeamActivity.class);
			startActivity(intent);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.application_list);
		super.onCreate(savedInstanceState);
		setoutanimation(1);
		// onClick and the group helpers call mGroupClient directly, so it has to be assigned
		// before the user can tap a tile.
		mGroupClient = GroupListDBClient.get(mappContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the badge flags on every resume, so flags set on other screens take effect when
		// the user comes back.
		refreshRedPoint();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Marks one flag as seen depending on the user: new users get action.showtp, all others get
	 * action.showsignin. It then hides each badge whose flag reads true. Example: for a user who
	 * is not new, showsignin is written true just before it is read, so redPointQDImg ends up
	 * GONE.
	 */
	private void refreshRedPoint() {
		if (getCurrentUser().isNewUser()) {
			Prefs.putBoolean(this, "action.showtp", true);
		} else {
			Prefs.putBoolean(this, "action.showsignin", true);
		}
		redPointQDImg.setVisibility(Prefs.getBoolean(this, "action.showsignin") ? View.GONE : View.VISIBLE);

		customerRedImg.setVisibility(Prefs.getBoolean(this, "customer_app_red") ? View.GONE : View.VISIBLE);
	}

	@Override
	protected boolean onKeyBack() {
		// Goes through the overridden finish(), so back presses also play the fade-out transition.
		this.finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		// 顶部标题栏
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		new_approve = findViewById(R.id.new_approve);
		new_task = findViewById(R.id.new_task);
		new_gg = findViewById(R.id.new_gg);
		new_qd = findViewById(R.id.new_qd);
		new_sign = findViewById(R.id.new_sign);
		new_report = findViewById(R.id.new_report);
		new_okr = findViewById(R.id.new_okr);
		new_tp = findViewById(R.id.new_tp);
		new_customer = findViewById(R.id.new_customer);
		new_location = findViewById(R.id.layout_location);
		redPointNTImg = (ImageView) findViewById(R.id.red_point_nt);
		redPointQDImg = (ImageView) findViewById(R.id.newcontactimg);
		redPointQHImg = (ImageView) findViewById(R.id.red_point_nc);
		redPointOKRImg = (ImageView) findViewById(R.id.okrredimg);
		redPointTpImg = (ImageView) findViewById(R.id.tpredimg);
		customerRedImg = (ImageView) findViewById(R.id.customerredimg);
		approve_qj = findViewById(R.id.approve_qj);
		approve_jb = findViewById(R.id.approve_jb);
		approve_gc = findViewById(R.id.approve_gc);
		approve_cc = findViewById(R.id.approve_cc);
		approve_bx = findViewById(R.id.approve_bx);
		approve_cg = findViewById(R.id.approve_cg);
		approve_qk = findViewById(R.id.approve_qk);
		approve_ty = findViewById(R.id.approve_ty);
		
		note_help_btn = (ImageView) findViewById(R.id.note_help_btn);
		appContainer = (FrameLayout) findViewById(R.id.app_container);
		appLayout = (LinearLayout) findViewById(R.id.app_layout);
		
		
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		// Registers the tiles handled in onClick. The approval tiles are registered separately
		// below and each maps to one approve type.
		new_report.setOnClickListener(this);
		new_approve.setOnClickListener(this);
		new_task.setOnClickListener(this);
		new_gg.setOnClickListener(this);
		new_qd.setOnClickListener(this);
		new_sign.setOnClickListener(this);
		new_okr.setOnClickListener(this);
		new_tp.setOnClickListener(this);
		new_customer.setOnClickListener(this);
		new_location.setOnClickListener(this);
		
		approve_qj.setOnClickListener(this);
		approve_jb.setOnClickListener(this);
		approve_gc.setOnClickListener(this);
		approve_cc.setOnClickListener(this);
		approve_bx.setOnClickListener(this);
		approve_cg.setOnClickListener(this);
		approve_qk.setOnClickListener(this);
		approve_ty.setOnClickListener(this);
		
		note_help_btn.setOnClickListener(this);
		iv_close.setOnClickListener(this);

	}

	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 366:
				getdatienable = true;
				break;
			case 421:
				new_sign.setClickable(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 366:
				getdatienable = true;
				String objjsonstr = ((MResult<BaseResult>) result).getObjects().get(0).getJsonString();
			
				JSONObject jobject;
				try {
					jobject = new JSONObject(objjsonstr);
					if(jobject.has("answer")){
						String answer = jobject.getString("answer");
						String target_url = jobject.getString("target_url");
						if(answer.equals("0")){
							Intent intent = new Intent(mContext, ShowTipNoTitleActivity.class);
							intent.putExtra("weburl", target_url);
							startActivity(intent);
							
							HashMap<String, String> clickmap = new HashMap<String, String>();
							clickmap.put("entry", "today_apps_banner");
							MobclickAgent.onEvent(mappContext, "451_join_survey", clickmap);
						}else {
							String answer_url = jobject.getString("answer_url");
							Intent intent = new Intent(mContext, ShowTipNoTitleActivity.class);
							intent.putExtra("weburl", answer_url);
							intent.putExtra("answerimgurl", target_url);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// On a failed request 366 it only reopens the gate, so the banner can be tried again.
		switch (request.getId()) {
			case 366:
				getdatienable = true;
				break;
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Built fresh on each click. Only some cases fill it with an entry tag before sending
		// their analytics event.
		HashMap<String, String> clickentrymap = new HashMap<String, String>();
		switch (id) {
			case R.id.button_title_left:
				this.finish();
				break;

			case R.id.note_help_btn:
				Intent helpintent = new Intent(this, ShowTipActivity.class);
				helpintent.putExtra("type", 0);
				startActivity(helpintent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;

			case R.id.iv_close:
				this.finish();
				break;

			case R.id.new_task: // 新增任务
				// The flag is stored before refreshRedPoint, so any badge tied to it updates at
				// once, before the next screen opens.
				Prefs.putBoolean(this, "action.showtaskopt", true);
				refreshRedPoint();
				Intent taskintent = new Intent(mappContext, SelMemberFragmentActivity.class);
				taskintent.putExtra("list_type", 2);
				taskintent.putExtra("selme", true);
				taskintent.putExtra("first_me", false);
				taskintent.putExtra("titlestr", "执行人");
				taskintent.putExtra("for_task", true);
				taskintent.putExtra("entry", "10");
				startActivity(taskintent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;

			case R.id.new_qd: // 签到
				// Marks sign-in as seen before refreshing, so the sign-in badge hides straight
				// away for this user.
				Prefs.putBoolean(this, "action.showsignin", true);
				refreshRedPoint();
				// True when the user has at least one local group. In that case
				// a group picker opens with request code 2, and onActivityResult routes the choice
				// to the sign action screen.
				boolean hasGroupForSign = !mGroupClient.isEmpty(getCurrentUser().getId());
				if(hasGroupForSign){
					// 选择一个workgroup_id
					Intent selIntent = new Intent(mappContext, SelGroupActivity.class);
					// Request code 2 makes onActivityResult open AttendanceSignActionActivity for
					// the chosen group.
					startActivityForResult(selIntent, 2);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else {
					// The dialog is created lazily on first use. Later uses only change its title,
					// so the message and buttons stay as they were at creation, and one instance
					// serves every entry.
					if(nogroupdialog == null){
						nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"签到", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
					}else {
						nogroupdialog.setTitle("签到");
					} 
					nogroupdialog.show();
				}
				// The analytics event is logged in both branches, whether or not the user has a
				// group.
				clickentrymap.put("entry", "bangong_630");
				MobclickAgent.onEvent(mappContext, "workgroup_sign", clickentrymap);
				break;

			case R.id.new_sign: //考勤签到
				// hasGroupClient shows the team dialog itself when there is no group, so this case
				// only acts on the true branch.
				boolean isHas = hasGroupClient("考勤");
				if(isHas){
					//单击后此按钮不可点击，成功或失败后在改变，防止重复点击
					v.setClickable(false);
					// Sends request 421. The tile becomes clickable again in callBackForServerData
					// and callAfterDataBack.
					getAttendanceSignNumber();
					BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting", "entry", "bangong_630");
				}

				break;

			case R.id.new_report: // 汇报
				// chooseReportGroup starts the picker without asking for a result, so the report
				// flow continues from the picker and never comes back here.
				chooseReportGroup();
				clickentrymap.put("entry", "today_apps");
				MobclickAgent.onEvent(mappContext, "workreport", clickentrymap);
				break;

			case R.id.new_gg: // 公告
				boolean hasGroup = !mGroupClient.isEmpty(getCurrentUser().getId());
				if(hasGroup){
					// 选择一个workgroup_id
					Intent selIntent = new Intent(mappContext, SelGroupActivity.class);
					// Request code 1: onActivityResult opens SendGonggaoActivity with the chosen
					// group's id, chat group id, name and avatar.
					startActivityForResult(selIntent, 1);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else {
					if(nogroupdialog == null){
						nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"公告", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
					}else {
						nogroupdialog.setTitle("公告");
					} 
					nogroupdialog.show();
				}
				clickentrymap.put("entry", "today_apps");
				MobclickAgent.onEvent(mappContext, "workgroup_notice", clickentrymap);
				break;

			case R.id.new_okr: // OKR
				Prefs.putBoolean(this, "action.showokr", true);
				refreshRedPoint();
				boolean hasGroupForOkr = !mGroupClient.isEmpty(getCurrentUser().getId());
				if (hasGroupForOkr) {
					// 选择workgroup_id
					Intent selIntent2 = new Intent(mappContext, SelGroupActivity.class);
					// Request code 4: onActivityResult opens SendOKRActivity for the chosen group.
					startActivityForResult(selIntent2, 4);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					if(nogroupdialog == null){
						nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"OKR", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
					}else {
						nogroupdialog.setTitle("OKR");
					} 
					nogroupdialog.show();
				}
				clickentrymap.put("entry", "today_apps");
				// Logged under the same event name and entry tag as the notice tile.
				MobclickAgent.onEvent(mappContext, "workgroup_notice", clickentrymap);
				break;

			case R.id.new_tp: // 投票
				Prefs.putBoolean(this, "action.showtp", true);
				refreshRedPoint();
				boolean hasGroupForVote = !mGroupClient.isEmpty(getCurrentUser().getId());
				if (hasGroupForVote) {
					// 选择workgroup_id
					Intent selIntent3 = new Intent(mappContext, SelGroupActivity.class);
					// Request code 5: onActivityResult opens SendTouPiaoActivity for the chosen
					// group.
					startActivityForResult(selIntent3, 5);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					if(nogroupdialog == null){
						nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"投票", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
					}else {
						nogroupdialog.setTitle("投票");
					} 
					nogroupdialog.show();
				}
				clickentrymap.put("entry", "today_apps");
				MobclickAgent.onEvent(mappContext, "workgroup_notice", clickentrymap);
				break;
			case R.id.new_customer://移动CRM
				Prefs.putBoolean(this, "customer_app_red", true);
				refreshRedPoint();
				BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_office");
				// Depends on a company record rather than on any group. With one, it opens
				// customer creation in "company" mode with value 1. Without one, it builds a new
				// company dialog on every tap instead of reusing the shared one.
				if(mGroupClient.getCompany(getCurrentUser().getId()) != null){
					AddCustomerChooseActivity.startAction(mContext, null, "company", 1);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else {
					// A separate company dialog, so the shared team dialog stays as it is.
					MyNewDialog companydialog = new MyNewDialog(mContext,"","还木有企业带你玩儿～",
					"创建企业","",new MyNewDialog.MySelListener(){
						@Override
						public void confirmmydialog() {
							Intent intent = new Intent(mappContext, CreateCompany1Activity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
						@Override
						public void cancelmydialog() {
							Intent intent = new Intent(mappContext, AddTeamActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
					});
					companydialog.show();
				}
				break;
			case R.id.layout_location: // 位置
				// Opens the member selector in location mode, with the current user not
				// pre-selected. No group check is made first.
				Intent postionIntent = new Intent(mappContext, SelMemberFragmentActivity.class);
				postionIntent.putExtra("list_type", 2);
				postionIntent.putExtra("selme", false);
				postionIntent.putExtra("first_me", false);
				postionIntent.putExtra("titlestr", "选择");
				postionIntent.putExtra("entry", "10");
				postionIntent.putExtra("for_location", true);
				postionIntent.putExtra("addtype", "0");
				startActivity(postionIntent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			case R.id.new_approve: // 日常审批
				// Opens the approval type list directly, with entry "3" and no group check.
				Intent approveIntent = new Intent(mappContext, ApproveTypeActivity.class);
				approveIntent.putExtra("entry", "3");
				startActivity(approveIntent);
				HashMap<String, String> joinmap = new HashMap<String, String>();
				joinmap.put("entry", "today_apps");
				MobclickAgent.onEvent(mappContext, "approve", joinmap);
				break;

			case R.id.approve_qj:// 请假
				// The approve_type sent differs from the tile order: qj 1, jb 6, gc 3, cc 5, bx 2,
				// cg 4, qk 7, and ty 0. The next screens read these numbers as they are, so they
				// must not be renumbered to match the layout.
				chooseApproveGroup(1,"请假");
				break;

			case R.id.approve_jb:// 加班
				chooseApproveGroup(6,"加班");
				break;

			case R.id.approve_gc:// 公出
				chooseApproveGroup(3,"公出");
				break;

			case R.id.approve_cc://出差
				chooseApproveGroup(5,"出差");
				break;

			case R.id.approve_bx:// 报销
				chooseApproveGroup(2, "报销");
				break;

			case R.id.approve_cg:// 采购
				chooseApproveGroup(4, "采购");
				break;

			case R.id.approve_qk:// 请款
				chooseApproveGroup(7, "请款");
				break;

			case R.id.approve_ty:// 通用审批
				chooseApproveGroup(0, "通用审批");
				break;
		}
	}

	/**
	 * Returns whether the current user has any local group. When there is none, it also shows the
	 * shared dialog titled str, so callers only need to branch on the result.
	 */
	private boolean hasGroupClient(String str){
		boolean isHas = !mGroupClient.isEmpty(getCurrentUser().getId());
		if(!isHas){
			if(nogroupdialog == null){
				nogroupdialog = new MyNewDialog(ApplicationListActivity.this,str, "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
			}else {
				nogroupdialog.setTitle(str);
			} 
			nogroupdialog.show();
		}
		return isHas;
	}
	
	/**
	 * Starts the picker with fromtype "report", and keycode becomes the request code that
	 * onActivityResult handles. For example, 14 leads to ReportTypeActivity and 6 to a leave
	 * approval.
	 */
	private void chooseGroup(String type, int keycode){
		boolean hasGroup = !mGroupClient.isEmpty(getCurrentUser().getId());
		
		if(hasGroup){
			// 选择一个workgroup_id
			Intent selIntent = new Intent(mappContext, SelGroupActivity.class);
			selIntent.putExtra("fromtype", "report");
			startActivityForResult(selIntent, keycode);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else {
			if(nogroupdialog == null){
				nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
			}else {
				nogroupdialog.setTitle(type);
			} 
			nogroupdialog.show();
		}
	}
	
	/**
	 * 选择考勤的团队id
	 */
	private void chooseSignGroup(){
		boolean hasGroup = !mGroupClient.isEmpty(getCurrentUser().getId());
		if(hasGroup){
			// 选择团队id
			Intent selIntent = new Intent(mappContext, SelGroupActivity.class);
			selIntent.putExtra("fromSetSignRule", true);
			startActivity(selIntent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else {
			if(nogroupdialog == null){
				nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
			}else {
				nogroupdialog.setTitle("");
			} 
			nogroupdialog.show();
		}
	}
	
	
	/**
	 * 选择选择团队
	 */
	private void chooseReportGroup(){
		boolean hasGroup = !mGroupClient.isEmpty(getCurrentUser().getId());
		if(hasGroup){
			// 选择团队id
			Intent selIntent = new Intent(mappContext, SelGroupActivity.class);
			selIntent.putExtra("fromtype", "report");
			selIntent.putExtra("entry", "3");
			startActivity(selIntent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else {
			if(nogroupdialog == null){
				nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
			}else {
				nogroupdialog.setTitle("");
			} 
			nogroupdialog.show();
		}
	}
	

	
	/**
	 * 
	 * @param type 0：通用审批  1:请假
	 * @param str : Title
	 */
	private void chooseApproveGroup(int type,String str){
		boolean hasGroup = !mGroupClient.isEmpty(getCurrentUser().getId());
		if(hasGroup){
			// 选择团队id
			Intent selIntent = new Intent(mappContext, SelGroupActivity.class);
			selIntent.putExtra("fromtype", "approve");
			selIntent.putExtra("approve_type", type);
			selIntent.putExtra("approve_title", str);
			selIntent.putExtra("entry", "3");
			startActivity(selIntent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else {
			if(nogroupdialog == null){
				nogroupdialog = new MyNewDialog(ApplicationListActivity.this,"", "╮(╯▽╰)╭木有团队带你玩~","创建","加入",oklistener);
			}else {
				nogroupdialog.setTitle("");
			} 
			nogroupdialog.show();
		}
		HashMap<String, String> joinmap = new HashMap<String, String>();
		joinmap.put("entry", "today_apps");
		MobclickAgent.onEvent(mappContext, "approve", joinmap);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Group group;
			Intent intent;
			switch (requestCode){
				case 1:
					group = data.getParcelableExtra("selgroup");
					if (group != null) {
						Intent goIntent = new Intent(mappContext, SendGonggaoActivity.class);
						goIntent.putExtra("workgroup_id", group.getGroup_id());
						goIntent.putExtra("easemob_groupid", group.geteasemob_groupid());
						goIntent.putExtra("groupname", group.getNickname());
						goIntent.putExtra("groupavatar", group.getgroup_avatar());
						startActivity(goIntent);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
					break;
				case 2:
					group = data.getParcelableExtra("selgroup");
					if (group != null) {
						Intent i = new Intent(mContext, AttendanceSignActionActivity.class);
						// Starts sign-in for the chosen group with empty team and schedule ids and
						// from set to 0.
						i.putExtra("team_id", "");
						i.putExtra("group_id", group.getGroup_id());
						i.putExtra("schedule_id", "");
						i.putExtra("team_name", group.getNickname());
						i.putExtra("from", 0);
						mContext.startActivity(i);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
					break;
				case 4:
					group = data.getParcelableExtra("selgroup");
					if (group != null) {
						Intent goIntent = new Intent(mappContext, SendOKRActivity.class);
						goIntent.putExtra("workgroup_id", group.getGroup_id());
						goIntent.putExtra("entry", "1");
						startActivity(goIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
					break;
				case 5:
					group = data.getParcelableExtra("selgroup");
					if(group!=null){
						Intent goIntent = new Intent(mappContext, SendTouPiaoActivity.class);
						goIntent.putExtra("workgroup_id", group.getGroup_id());
						goIntent.putExtra("entry", "1");
						startActivity(goIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
					break;
				case 6://请假
					group = data.getParcelableExtra("selgroup");
					// Codes 6 to 13 all open SendApproveNewActivity and differ only in type and
					// title: 6→1, 7→6, 8→3, 9→5, 10→2, 11→4, 12→7, 13→0. Each also passes the
					// whole Group alongside its id and name.
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 1);
					intent.putExtra("entry", "3");
					intent.putExtra("title", "请假");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				case 7:// 加班
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 6);
					intent.putExtra("title", "加班");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//公出
				case 8:
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 3);
					intent.putExtra("title", "公出");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//出差
				case 9:
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 5);
					intent.putExtra("title", "出差");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//报销
				case 10:
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 2);
					intent.putExtra("title", "报销");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//采购
				case 11:
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 4);
					intent.putExtra("title", "采购");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//请款
				case 12:
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 7);
					intent.putExtra("title", "请款");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//通用审批
				case 13:
					group = data.getParcelableExtra("selgroup");
					intent = new Intent(mContext, SendApproveNewActivity.class);
					intent.putExtra("approve_type", 0);
					intent.putExtra("title", "通用审批");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				//汇报
				case 14:
					group = data.getParcelableExtra("selgroup");
					// Code 14 sends the chosen group to the report type screen rather than to an
					// approval form.
					intent = new Intent(mContext, ReportTypeActivity.class);
					intent.putExtra("title", "汇报类型");
					intent.putExtra("entry", "3");
					intent.putExtra("fromgroup", false);
					intent.putExtra("groupinfo", group);
					intent.putExtra("workgroup_id", group.getGroup_id());
					intent.putExtra("workgroup_name", group.getNickname());
					startActivity(intent);
					break;
				default:
					break;
			}
			// The base class only sees OK results, because this call sits inside the RESULT_OK
			// branch.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Marks index selectItems as selected and every other dot as unselected. Example: with 3 dots
	 * and selectItems 1, tips[1] gets showsel3 and tips[0] and tips[2] get shownosel3. An index
	 * outside the array leaves every dot unselected.
	 */
	private void setImageBackground(int selectItems) {
		for(int i=0; i<tips.length; i++){
			if(i == selectItems){
				tips[i].setBackgroundResource(R.drawable.bg_oval_showsel3);
			}else {
				tips[i].setBackgroundResource(R.drawable.bg_oval_shownosel3);
			}
		}
	}
	
	//获取考勤的签到数量
	private void getAttendanceSignNumber(){
		// The URL and the common sign parameters are both derived from the same path, and user_id
		// is added last. The answer arrives as raw text through callBackForServerData under id
		// 421.
		String url = addWebSignService("settings/schedule/number");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params = setSignCommonData(params, "settings/schedule/number");
		params.put("user_id",getCurrentUser().getId());
		
		HttpRequest httpRequest = new HttpRequest(421, url, params) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					@Override
					public BaseResult parse(JSONObject jobj) throws RequestException {
						return new BaseResult(jobj);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}
	
	
	@Override
	public void callBackForServerData(HttpRequest request, String result) {
		switch (request.getId()) {
			case 421:
				new_sign.setClickable(true);
				parseAttendanceNumberData(result,request);
				break;
		}
	}
	
	/**
	 * 跳转分为两种情况：
	 * 1.有团队时，签到次数为0，跳转至 添加考勤页
	 * 2.有团队时，签到次数不为0，跳转至 考勤管理页
	 * @param result
	 * @param request
	 */
	private void parseAttendanceNumberData(String result, HttpRequest request) {
		// Reads errcode and only acts on 0. It then needs "data" to be a JSON object with a
		// "number". A number of 0 opens AttendanceTypeChooseActivity, and any other value opens
		// AttendanceManagementActivity with sign_type 12 and entrance "4". A nonzero errcode
		// toasts "data", or a fallback text when it is absent. Other shapes do nothing, and JSON
		// errors are only printed.
		try {
			JSONObject jobject = new JSONObject(result);
			// Converts the int to a string before comparing it. For example, errcode 0 becomes "0"
			// and passes, while 1001 becomes "1001" and goes to the toast branch.
			String status = jobject.getInt("errcode") + "";
			if (status.equals("0")) {
				if (jobject.has("data")){
					if (jobject.get("data") instanceof JSONObject){
						JSONObject jobj = jobject.getJSONObject("data");
						// 请求考勤规则的数量
						if (jobj.has("number")) {
							int number = jobj.getInt("number");
							if (number == 0) {
								Intent i = new Intent(this, AttendanceTypeChooseActivity.class);
								startActivity(i);
								overridePendingTransition(R.anim.right_in, R.anim.left_out);
							} else {
								Intent i = new Intent(mappContext, AttendanceManagementActivity.class);
								i.putExtra("has_bottom_line", false);
								i.putExtra("sign_type", 12);
								i.putExtra("entrance", "4");
								startActivity(i);
								overridePendingTransition(R.anim.right_in, R.anim.left_out);
							}
						}
					}
				}
			}else {
				String err = jobject.has("data") ? jobject.getString("data") : "请求失败";
				ToastUtils.showLongToast(this, err);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so that every way of closing this screen, including back,
		// close and the title button, plays the same fade-out.
		overridePendingTransition(0, R.anim.anim_pop_alaphout);
	}

	@Override
	protected void setStatusBar() {
		// Only acts on API 23 and above: it makes the status bar transparent and applies the flags
		// returned by setStatusBarDarkFont on top of LAYOUT_STABLE. Older versions keep the
		// default bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
			int i = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			getWindow().getDecorView().setSystemUiVisibility(i);
		}
	}
}
