/*
 * Shows a list of attendance rule types and saved templates, and opens the next setup screen for
 * the one picked. The list starts with three fixed types from initAllRulesList, and the reply to
 * getRulesData appends the team's templates after them. Taps and delete requests arrive as
 * AttendanceRuleEntity events on EventBus in Envent. A click goes to chooseSignGroup, and a delete
 * goes through a confirm dialog, then delete, then deleteTempletDone. Server replies come back in
 * callBackForServerData and are routed by request id, and the first successful load can show a
 * one-time guide over the list and the add button.
 */
package org.lanvavo.college.attendance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.guideview.GuideView;
import com.guideview.HighlightRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AddTeamActivity;
import org.lanvavo.college.activity.CreatTeamNameActivity;
import org.lanvavo.college.activity.SelGroupActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.dialog.MyNewDialog;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class AttendanceTypeChooseActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;
	private TextView addbtn;
	private RecyclerView rulesList;
	private AttendanceRuleAdapter ruleAdapter;
	private View titleLine;
	/**
	 * The adapter is given this same list object, so the list is changed in place and each change
	 * is followed by notifyDataSetChanged rather than replacing the list.
	 */
	private List<AttendanceRuleEntity> allRulesList = new ArrayList<>();
	private String groupid;
	/**
	 * Depth counter read from the caller's intent, defaulting to 1; each screen started from here
	 * receives it plus one.
	 */
	private int countBefore;
	private GroupListDBClient mGroupClient;
	private Group selgroup;
	private com.guideview.GuideViewHelper guideViewHelper;
	/**
	 * Becomes true only when the guide is dismissed, so taps on the highlighted add button during
	 * the guide start nothing.
	 */
	private boolean isguideover;
	private MyNewDialog nogroupdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// rulesList and groupid are assigned only in findView and getExras, so the lines below
		// depend on those hooks having run inside super.onCreate; the layout is set first so that
		// the views can be found.
		setContentView(R.layout.activity_attendance_type_choose);
		super.onCreate(savedInstanceState);
		initAllRulesList();

		ruleAdapter = new AttendanceRuleAdapter(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rulesList.setLayoutManager(layoutManager);
		ruleAdapter.setDataList(allRulesList);
		rulesList.setAdapter(ruleAdapter);
		mGroupClient = GroupListDBClient.get(this);
		EventBus.getDefault().register(this);
		// With a team id from the intent, that team is loaded from the local database for the
		// current user and handed on when a rule is chosen; without one, selgroup stays null and
		// the user picks a group on the next screen.
		if (!isNull(groupid)) {
			selgroup = GroupListDBClient.get(this).select(groupid,getCurrentUser().getId());
		}
		// The fixed types show at once; the reply to this request later rebuilds the list with the
		// server templates added.
		getRulesData();
	}

	private void initAllRulesList() {
		// Clearing first lets each reload rebuild the list without duplicating the three fixed
		// entries, which stay at the top.
		allRulesList.clear();
		allRulesList.add(new AttendanceRuleEntity(1,"办公室考勤","适用于固定时间及地点上下班考勤的企业，如朝九晚五的IT、银行、教育等行业。","0",0));
		allRulesList.add(new AttendanceRuleEntity(2,"外勤自由打卡考勤","适用于没有固定时间地点考勤的企业，如销售、督导等。","1",0));
		allRulesList.add(new AttendanceRuleEntity(3,"弹性上下班考勤打卡","不限打卡时间次数，设置固定位置，适用于不限时间打卡的公司，如：IT、交通、餐饮等。","2",0));
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		rulesList = (RecyclerView) findViewById(R.id.att_rules_list);
		addbtn = (TextView) findViewById(R.id.add_new_rule);
		titleLine = findViewById(R.id.title_bottom_line);
	}

	@Override
	protected void getExras() {
		groupid = getIntent().getStringExtra("groupid");
		countBefore = getIntent().getIntExtra("count_before", 1);
	}

	@Override
	protected void setListener() {
		title.setText("考勤类型");
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addbtnClick();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleLine.setVisibility(View.GONE);
	}

	/**
	 * Adding a rule takes the same bus path as a tapped entry: an entity with id 0 and action
	 * "click" reaches Envent, so chooseSignGroup receives rule type 0.
	 */
	private void addbtnClick() {
		AttendanceRuleEntity etity = new AttendanceRuleEntity(0, "", "", "-1",0);
		etity.setActionType("click");
		EventBus.getDefault().post(etity);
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
	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

	}

	/**
	 * Runs on the main thread for every AttendanceRuleEntity posted on the default bus while
	 * registered, including the one from addbtnClick; action types other than "click" and "delete"
	 * are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Envent(AttendanceRuleEntity etity) {
		if (etity != null) {
			if ("click".equals(etity.getActionType())) {
				chooseSignGroup(etity.getId());
			} else if ("delete".equals(etity.getActionType())) {
				// Saved in a field because the delete reply arrives later, and deleteTempletDone
				// must know which entry to remove.
				deleteAttendanceRule = etity;
				deletedialog();
			}
		}
	}

	/**
	 * Buttons of the no-team dialog: confirm opens team creation and cancel opens joining a team.
	 */
	private MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {

		@Override
		public void confirmmydialog() {
			Intent creatintent = new Intent(mappContext, CreatTeamNameActivity.class);
			creatintent.putExtra("cancreatnum", 3);
			startActivity(creatintent);
		}

		@Override
		public void cancelmydialog() {
			Intent joinintent = new Intent(mappContext, AddTeamActivity.class);
			startActivity(joinintent);
		}
	};

	/**
	 * Three outcomes. A user with no team in the local database gets the create-or-join dialog.
	 * With a team but no team id from the intent, the group picker opens. With a team id, the
	 * management screen opens for selgroup. The last two cases pass the rule type and countBefore
	 * plus one.
	 */
	private void chooseSignGroup(int ruleType) {
		String userID = getCurrentUser().getId();
		boolean isUserHasGroup = !mGroupClient.isEmpty(userID);
		if (!isUserHasGroup) {
			// The dialog is built once and reused on later taps.
			if (nogroupdialog == null) {
				nogroupdialog = new MyNewDialog(this, "", "╮(╯▽╰)╭木有团队带你玩~", "创建", "加入",oklistener);
			} else {
				nogroupdialog.setTitle("");
			}
			nogroupdialog.show();
		} else {
			if(this.isNull(this.groupid)) {
				Intent intent2 = new Intent(mappContext, SelGroupActivity.class);
				intent2.putExtra("fromSetSignRule", true);
				intent2.putExtra("SignRuleType", ruleType);
				intent2.putExtra("count_before", countBefore+1);
				startActivity(intent2);
			}else{
				Intent intent2 = new Intent(mappContext,AttendanceManagementActivity.class);
				intent2.putExtra("groupinfo",selgroup);
				intent2.putExtra("sign_type",0);
			    intent2.putExtra("count_before", countBefore+1);
				intent2.putExtra("rule_type", ruleType);
				startActivity(intent2);
			}
		}
	}

	/**
	 * Request ids let callBackForServerData tell the templates reply apart from the delete reply.
	 */
	private static final int TAG_GETRULESDATA = 429;

	private void getRulesData() {
		String url_app = addWebSignService("settings/schedule/templates");
		HashMap<String, String> commparas = new HashMap<String, String>();
		commparas = setSignCommonData(commparas, "settings/schedule/templates");
		commparas.put("user_id", getCurrentUser().getId());
		// team_id is the intent's team id and is null when none was passed.
		commparas.put("team_id", groupid);

		HttpRequest request = new HttpRequest(TAG_GETRULESDATA, url_app, commparas) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		this.getDataFromServer(request);
	}

	private static final int TAG_DEL_RULE = 431;
	private AlertDialog dlg;
	private AttendanceRuleEntity deleteAttendanceRule;

	@Override
	public void callBackForServerData(HttpRequest httpRequest, String jsonStr) {
		// Raw reply text is routed by request id; replies with any other id do nothing.
		switch (httpRequest.getId()) {
			case TAG_GETRULESDATA:
				doWhenGetScheduleTemplatesDone(jsonStr);
				break;
			case TAG_DEL_RULE:
				doWhenDelScheduleTemplatesDone(jsonStr);
			default:
		}
	}

	/**
	 * errcode 0 means success. Any other code shows the server's errmsg, and a reply that cannot
	 * be read as JSON with these keys shows a generic delete-failed toast.
	 */
	private void doWhenDelScheduleTemplatesDone(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int errcode = jsonObj.getInt("errcode");
			if (errcode == 0) {
				deleteTempletDone();
			} else {
				String detailerr = jsonObj.getString("errmsg");
				ToastUtils.showLongToast(mContext, detailerr);
			}
		} catch (Exception e) {
			ToastUtils.showLongToast(mContext, "删除失败");
		}
	}

	/**
	 * A nonzero errcode or a missing data array leaves the list as it is. Otherwise the list is
	 * reset to the three fixed types, and one entry per template is appended from its id, type,
	 * address, power and red fields, so a reply with two templates gives five rows.
	 */
	private void doWhenGetScheduleTemplatesDone(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int errcode = jsonObj.getInt("errcode");
			if (errcode == 0) {
				if (jsonObj.has("data") && jsonObj.get("data") instanceof JSONArray) {
					JSONArray jsonAr = jsonObj.getJSONArray("data");
					initAllRulesList();
					for (int i = 0; i < jsonAr.length(); i++) {
						JSONObject obj = jsonAr.getJSONObject(i);
						allRulesList.add(new AttendanceRuleEntity(Integer.parseInt(obj.getString("id")),
								obj.getString("type"), obj.getString("address"), "", obj.getInt("power"),obj.getInt("red")));
					}
					ruleAdapter.notifyDataSetChanged();
					// Posted to the list view so the guide runs after the new rows are laid out,
					// because showGuideDialog measures the first child. The flag is set before
					// showing, so the guide appears only while the flag is unset.
					rulesList.post(new Runnable() {
						@Override
						public void run() {
							if (!Prefs.getBoolean(mContext,"attendance_v2_add_guide")) {
								Prefs.putBoolean(mContext,"attendance_v2_add_guide", true);
								showGuideDialog();
							}
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void deletedialog() {
		// A new dialog is created for each delete request; it is kept in a field so both click
		// handlers can dismiss it.
		dlg = new AlertDialog.Builder(AttendanceTypeChooseActivity.this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		// The custom layout is set on the window after show, and its views are looked up through
		// that window.
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);//设置弹出框加载的布局
		TextView content = (TextView) window.findViewById(R.id.msg);
		content.setText("删除后此模板不显示在该团队考勤组模板列表中");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView confim = (TextView) window.findViewById(R.id.ok);
		confim.setText("删除");
		confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is sent only on confirm, and the entry stays in the list until the
				// server reports success.
				dlg.dismiss();
				delete();
			}
		});
	}

	private void delete() {
		HashMap<String, String> commparas = new HashMap<String, String>();
		commparas = BaseUtil.setSignCommonData(commparas, "settings/schedule/delTemplate");

		commparas.put("user_id", getCurrentUser().getId());
		// The template id comes from the entity saved by Envent.
		commparas.put("template_id", String.valueOf(deleteAttendanceRule.getId()));
		HttpRequest request = new HttpRequest(TAG_DEL_RULE, "https://api.attendance.example/settings/schedule/delTemplate",
				commparas) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		// 网络
		this.getDataFromServer(request);
	}

	/**
	 * Removes the entry saved in deleteAttendanceRule from the shared list by equality, then
	 * refreshes the adapter.
	 */
	private void deleteTempletDone() {
		ToastUtils.showLongToast(mContext, "删除成功");
		allRulesList.remove(deleteAttendanceRule);
		ruleAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a two-step guide. The first step is a rectangle over the list, with its top at the
	 * list's screen y and three first-row heights tall, captioned below. The second step
	 * highlights the add button with a caption above. For a 150 px first row the rectangle is 450
	 * px tall, and a 1080 px wide list gives 1080 px minus 20 dp of width.
	 */
	private void showGuideDialog() {
		int[] location = new int[2];
		rulesList.getLocationOnScreen(location);
		HighlightRect guideRect = new HighlightRect();
		guideRect.height = rulesList.getChildAt(0).getHeight() * 3;
		guideRect.width = rulesList.getWidth() - BaseUtil.dip2px(this, 20);
		guideRect.x = BaseUtil.dip2px(this, rulesList.getLeft() + 10);
		guideRect.y = location[1];
		View guideContentView1 = LayoutInflater.from(mContext).inflate(R.layout.guide_mode_layout,(ViewGroup) getWindow().getDecorView(), false);
		ImageView contentImg1 = (ImageView) guideContentView1.findViewById(R.id.img);
		contentImg1.setImageResource(R.drawable.guide_attsign_moban);
		View guideContentView2 = LayoutInflater.from(mContext).inflate(R.layout.guide_mode_layout,(ViewGroup) getWindow().getDecorView(), false);
		ImageView contentImg2 = (ImageView) guideContentView2.findViewById(R.id.img);
		contentImg2.setImageResource(R.drawable.guide_attsign_add);
		// Reset before building, so only a click on the highlighted view after dismissal calls
		// addbtnClick.
		isguideover = false;
		guideViewHelper = new com.guideview.GuideViewHelper(mContext).addHighlightArea(guideRect,new com.guideview.component.BelowComponent(guideContentView1, 10)).addHighlightView(addbtn, 
				new com.guideview.component.AboveComponent(guideContentView2, 10)).setHighlightShape(com.guideview.HighlightShape.Rectangle).build().setOnGuideListener(new GuideView.OnGuideListener() {
					
					@Override
					public void dismiss() {
						isguideover = true;
					}
					
					@Override
					public void areaClick(boolean isView) {
						if(isView&&isguideover){
							addbtnClick();
						}
					}
				});
		guideViewHelper.show();
	}
}
