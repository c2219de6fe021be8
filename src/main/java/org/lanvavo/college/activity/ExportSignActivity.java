/*
 * Runs the screen where a user has a sign-in report for a date range sent to an email address,
 * either for themselves or for members of a group. Intent extras read in getExras pick the mode.
 * In group mode the group's member list is fetched as request 428 and by default becomes the
 * selection, which the member picker can narrow. The export button checks the email, the 31-day
 * span and, for groups, a non-empty selection, then posts request 369 or 370;
 * callBackForServerData shows a success dialog that closes the screen. Start and end dates live
 * both in two text views and in the syear/eyear field triples, and the two pickers check each
 * against the other.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.pictimeview.MyDatePicker;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class ExportSignActivity extends BaseActivity {
	private ImageButton back;
	private Button right;
	private TextView title;
	private Button exportbtn;
	private TextView urltxt;
	private View groupexportlay;
	private View groupnamelay;
	private TextView groupnametv;
	private View groupnumberlay;
	private TextView groupnumbername;
	private View starttimelay;
	private TextView starttimetv;
	private View endtimelay;
	private TextView endtimetv;
	/**
	 * Group name and id come from the intent; the name is shown and used as the picker title, and
	 * the id is sent as team_id on group export.
	 */
	private String groupname;
	private String groupid;
	private EditText editemail;
	String email_savedstr;
	/**
	 * Mode flags from the intent, both false when absent; persionexport with no user passed
	 * selects the personal export path.
	 */
	private boolean groupexport;
	private boolean persionexport;
	/**
	 * Intent ints turned into strings, so a missing extra becomes "0" rather than null; "0" is
	 * treated as no user and no schedule throughout.
	 */
	private String userId;
	private String schedule_id ;
	ArrayList<DdUser> seluserss ;//选择需要导出人员
	ArrayList<DdUser> signGroupUsers;//组中用户
    /**
     * Member count of the fetched group, used by onActivityResult to label a full selection.
     */
    int signGroupUsersSize;
	/**
	 * Start date parts with a 1-based month, first set in findView to 30 days ago and changed only
	 * by a picked start that passes compareTime1.
	 */
	int syear,smouth,sday;//导出
	/**
	 * End date parts, first set to today and changed only by a picked end that passes
	 * compareTime2; compareTime1 reads them as the upper bound.
	 */
	int eyear,emouth,eday;//导出
	Handler mHandler=new Handler();
	/**
	 * Posted two seconds after a successful export: dismisses the success dialog if one exists and
	 * closes the screen.
	 */
	private Runnable runnable2=new Runnable() {
		@Override
		public void run() {
			if(dlg!=null){
				dlg.dismiss();
			}
			ExportSignActivity.this.finish();
		}
	};
	private AlertDialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the code below reads groupexport, userId
		// and groupnumbername, so getExras and findView must have filled them by this point.
		setContentView(R.layout.activity_exportsign);
		super.onCreate(savedInstanceState);
		seluserss = new ArrayList<DdUser>();
		signGroupUsers = new ArrayList<DdUser>();
		// In group mode the member list is requested at once; until it arrives signGroupUsers
		// stays empty and the member row only shows a wait toast.
		if (groupexport) {
			getClientList();
		}
		// When one user id is passed, that user is looked up in the local user store and becomes
		// the only selection, shown by nickname; if the lookup finds nothing the selection stays
		// empty and a group export is refused.
		if (!isNull(userId) && !"0".equals(userId)) {
			AllUserDBClient client = AllUserDBClient.get(this, getCurrentUser()
					.getId());
			OneUser onesUer = client.getOnesUer(getCurrentUser().getId(), userId);
			if (onesUer != null) {
				groupnumbername.setText(onesUer.getNickname());
				seluserss.add(new DdUser(onesUer.getUid(), onesUer
						.getNickname(),onesUer.getAvatar()));

			}

		}

		// The account's own email prefills the field, with the cursor placed at its end.
		String email = getCurrentUser().getEmail();
		if (!isNull(email)) {
			editemail.setText(email);
			editemail.setSelection(email.length());
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult result) {

	}

	public void getClientList() {
		// The reply is handled under id 428 in callBackForServerData, and callAfterDataBack hides
		// the progress dialog.
		showProgressDialog("请稍后");

		String url = addWebSignService("Personnel/Group/scheduleUserList");
		HashMap map = setSignCommonData(new HashMap(),
				"Personnel/Group/scheduleUserList");

		// schedule_id is sent as is, including "0" when none was passed.
		map.put("schedule_id", schedule_id);
		getDataFromServer(new HttpRequest(428, url, map) {
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					@Override
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
			}
		});
	}

	/**
	 * Checks run in order: empty email, email format, date span, then an empty selection; any
	 * failed check stops the export before a request is built.
	 */
	public void export_sign_group() {
		String email = editemail.getText().toString();
		if (isNull(email)) {
			ToastUtils.showLongToast(mappContext, "请输入邮箱!");
		} else {
			if (BaseUtil.isEmail(this, email) && shouldExportDate()) {
				if (seluserss.isEmpty()) {
					ToastUtils.showLongToast(mappContext, "范围不可为空，请选择您要导出的人员!");
				} else {
					// The email is remembered per account id under this key before the request is
					// sent, whether or not the export later succeeds.
					String key = "export_email_" + getCurrentUser().getId();
					Prefs.putString(mappContext, key, email);
					String url = addWebSignService("statistics/team/export");
					HashMap map = setSignCommonData(new HashMap(),
							"statistics/team/export");

					map.put("user_id", getCurrentUser().getId());
					map.put("start_time", starttimetv.getText().toString());
					map.put("end_time", endtimetv.getText().toString());
					map.put("team_id", groupid);
					// ids carries the selected uids as the text of a JSON array, in selection
					// order.
					map.put("ids", getIds(seluserss).toString());
					map.put("email", email);
					// schedule_id is left out when it is "0", unlike the personal export, which
					// always sends it.
					if (!"0".equals(schedule_id)) {
						map.put("schedule_id", schedule_id);
					}
					// keytype is "3" in group mode and "1" otherwise, which covers a single-user
					// export opened without groupexport.
					map.put("keytype", (groupexport ? "3" : "1"));

					getDataFromServer(new HttpRequest(369, url, map) {
						public Object parse(JSONObject jobj)
								throws RequestException {
							return new MResult<BaseResult>(jobj) {
								@Override
								public BaseResult parse(JSONObject jobj)
										throws RequestException {
									return new BaseResult(jobj);
								}
							};
						}
					});
				}
			}
		}

	}

	/**
	 * 导出报表的时间跨度不可超过31天
	 */
	private boolean shouldExportDate() {
		// Both dates are parsed from the text views, so they reflect whatever the pickers last
		// accepted.
		boolean flag = false;
		long enddate = BaseUtil.TransData(endtimetv.getText().toString())
				.getTime();
		long stardate = BaseUtil.TransData(starttimetv.getText().toString())
				.getTime();
		// The limit is 31 days in milliseconds, 86400 * 31 * 1000 = 2,678,400,000, which is larger
		// than the int maximum of 2,147,483,647, so the L suffix is needed to compute it in long.
		// A span of exactly 31 days passes because the test is strictly greater.
		if (enddate - stardate > 86400L * 31 * 1000) {
			ToastUtils.showLongToast(mContext, "导出报表的时间跨度不可超过31天");

		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Same email and span checks as the group export but without a member selection; it posts
	 * request 370 to the personal export endpoint.
	 */
	public void export_sign_persion() {
		String email = editemail.getText().toString();
		if (isNull(email)) {
			ToastUtils.showLongToast(mappContext, "请输入邮箱地址!");
		} else {
			if (BaseUtil.isEmail(this, email) && shouldExportDate()) {
				String key = "export_email_" + getCurrentUser().getId();
				Prefs.putString(mappContext, key, email);

				String url = addWebSignService("statistics/team/exportMy");
				HashMap map = setSignCommonData(new HashMap(),
						"statistics/team/exportMy");

				map.put("user_id", getCurrentUser().getId());
				map.put("start_time", starttimetv.getText().toString());
				map.put("end_time", endtimetv.getText().toString());
				map.put("email", email);
				// schedule_id is always sent here, "0" when none was passed.
				map.put("schedule_id", schedule_id);
				getDataFromServer(new HttpRequest(370, url, map) {
					public Object parse(JSONObject jobj)
							throws RequestException {
						return new MResult<BaseResult>(jobj) {
							@Override
							public BaseResult parse(JSONObject jobj)
									throws RequestException {
								return new BaseResult(jobj);
							}
						};
					}
				});

			}
		}
	}

	@Override
	public void callBackForServerData(HttpRequest hr, String json) {
		switch (hr.getId()) {
		// Both export requests end the same way: errcode 0 shows a success dialog that closes the
		// screen after two seconds; otherwise the server's errmsg is shown and the screen stays.
		case 369:
		case 370:
			try {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.getInt("errcode") == 0) {
					success_dialog();
				} else {
					ToastUtils.showLongToast(mappContext, jsonObj.getString("errmsg"));
				}
			} catch (Exception e) {
				ToastUtils.showLongToast(mappContext, "导出失败");
			}
			break;
		case 428:
			// The list is cleared first, so a repeated reply does not add members twice.
			signGroupUsers.clear();
			JSONObject fromObject;
			try {
				fromObject = new JSONObject(json);
				JSONArray array = fromObject.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {

					// Each entry is parsed on its own, so one malformed member is skipped instead
					// of losing the whole list.
					try {
						JSONObject userobj = array.getJSONObject(i);
						DdUser dduser = new DdUser(userobj.getString("uid"),
								userobj.getString("nickname"),
								userobj.getString("avatar"));

						signGroupUsers.add(dduser);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}

				// The size is taken after skipped entries, so it counts only members that parsed.
				signGroupUsersSize = signGroupUsers.size();
				// Without a single user passed in, the whole group becomes the selection; with
				// one, the selection made in onCreate is kept.
				if(isNull(userId)||"0".equals(userId)){
					seluserss.clear();
					seluserss.addAll(signGroupUsers);
				}

			} catch (JSONException e) {
				// A reply that is not JSON or has no data array leaves signGroupUsers empty, so
				// the member row keeps showing the wait toast.
				e.printStackTrace();
			}

			break;



		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest r, BaseResult result) {

	}

	@Override
	protected boolean onKeyBack() {
		// The back key closes the screen and is reported as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		groupexportlay = this.findViewById(R.id.groupexportlay);
		groupnamelay = this.findViewById(R.id.groupnamelay);
		groupnametv = (TextView) this.findViewById(R.id.groupnametv);
		groupnumberlay = this.findViewById(R.id.groupnumberlay);
		groupnumbername = (TextView) this.findViewById(R.id.groupnumbername);
		starttimelay = this.findViewById(R.id.starttimelay);
		starttimetv = (TextView) this.findViewById(R.id.starttimetv);
		endtimelay = this.findViewById(R.id.endtimelay);
		endtimetv = (TextView) this.findViewById(R.id.endtimetv);
		editemail = (EditText) this.findViewById(R.id.editemail);
		exportbtn = (Button) this.findViewById(R.id.exportbtn);
		urltxt = (TextView) this.findViewById(R.id.urltxt);
		// The default start is today minus 30 days, so the default span of 30 days passes the
		// 31-day check; months are stored 1-based and written zero-padded as yyyy-MM-dd.
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.DAY_OF_YEAR, -30);
		syear = instance.get(Calendar.YEAR);
		smouth = instance.get(Calendar.MONTH) + 1;
		sday = instance.get(Calendar.DAY_OF_MONTH);
		starttimetv.setText(syear + "-" + String.format("%02d", smouth) + "-"
				+ String.format("%02d", sday));
		Calendar instance1 = Calendar.getInstance();
		eyear = instance1.get(Calendar.YEAR);
		emouth = instance1.get(Calendar.MONTH) + 1;
		eday = instance1.get(Calendar.DAY_OF_MONTH);
		endtimetv.setText(eyear + "-" + String.format("%02d", emouth) + "-"
				+ String.format("%02d", eday));
	}

	@Override
	protected void getExras() {
		// Reads the email saved under the same per-account key that each export writes.
		String key = "export_email_" + getCurrentUser().getId();
		email_savedstr = Prefs.getString(mappContext, key);
		groupname = mIntent.getStringExtra("groupname");
		groupid = mIntent.getStringExtra("groupid");
		// Missing int extras default to 0, so schedule_id and userId become the string "0", never
		// null.
		schedule_id = String.valueOf(mIntent.getIntExtra("schedule_id", 0));

		groupexport = mIntent.getBooleanExtra("groupexport", false);
		persionexport = mIntent.getBooleanExtra("persionexport", false);
		userId = String.valueOf(mIntent.getIntExtra("userid", 0));
	}

	/**
	 * Builds a JSON array of uids in list order; an empty list gives an empty array.
	 */
	private JSONArray getIds(ArrayList<DdUser> seluserss2) {
		JSONArray jsa = new JSONArray();
		for (int i = 0; i < seluserss2.size(); i++) {
			DdUser dduser = seluserss2.get(i);
			jsa.put(dduser.getUid());
		}

		return jsa;
	}

	@Override
	protected void setListener() {
		// Group mode shows the group block and lets the member row open the picker once the member
		// list has loaded.
		if (groupexport) {
			groupexportlay.setVisibility(View.VISIBLE);
			groupnametv.setText(groupname);
			groupnumberlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty list means request 428 has not returned yet, or returned no member
					// that parsed.
					if(signGroupUsers.isEmpty()){
						ToastUtils.showLongToast(mContext, "请稍候");
					}else{
					ArrayList<String> filterUidList = new ArrayList<String>();
					// Opens the picker allowing up to 2000 picks, with no uids filtered out, the
					// current selection preselected and request code 101, which onActivityResult
					// handles.
					startSelAcvity(2000, filterUidList,
							seluserss, groupname, false,
							101);


					// The group's members go into the shared picker cache with an empty group
					// list, right after the picker is started.
					com.brirobex.selectuser.SelUserCache.getInstance().setData(
							new ArrayList<DdGroup>(),signGroupUsers);
					}

				}
			});
		}
		// && binds tighter than ||, so this holds in personal mode, or in group mode with one user
		// passed; either way the group name and member rows are hidden.
		if (persionexport || groupexport&&!isNull(userId)&&!"0".equals(userId)) {

			groupexportlay.setVisibility(View.VISIBLE);
			groupnamelay.setVisibility(View.GONE);
			groupnumberlay.setVisibility(View.GONE);
		}
		title.setText("导出");
		findViewById(R.id.title_bottom_line).setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExportSignActivity.this.finish();
			}
		});
		exportbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A personal export with no single user passed in uses the personal export path;
				// otherwise the group export path is called and keytype separates the two cases,
				// "3" for group and "1" otherwise.
				if (persionexport && (isNull(userId) || "0".equals(userId))) {
					export_sign_persion();
				} else {
					export_sign_group();
				}
			}
		});
		urltxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mappContext, ShouceActivity.class);
				intent.putExtra("type", 19);
				startActivity(intent);
			}
		});
		starttimelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStartTime();
			}
		});
		endtimelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectEndTime(eyear, emouth, eday);
			}
		});

	}

	@Override
	protected void callBeforeDataBack(HttpRequest r) {
		// Every request shows the progress dialog before it is sent, and callAfterDataBack hides
		// it when the reply is back.
		showProgressDialog("请稍后");
	}

	@Override
	protected void callAfterDataBack(HttpRequest r) {
		cancelProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted result from the member picker started with code 101 changes the
		// selection.
		if (requestCode == 101
				&& resultCode == RESULT_OK) {
			// The returned list replaces the selection outright and may be null.
			seluserss = data.getParcelableArrayListExtra("sel_users");
			if (seluserss == null || seluserss.size() == 0) {
				groupnumbername.setText("");
			} else {

				// A selection as large as the fetched group is labelled as everyone, comparing
				// only the counts and not the members. Otherwise one member shows that nickname
				// and more show the first nickname plus the count, so three picks give the first
				// name followed by 等3人.
				if (signGroupUsersSize == seluserss.size()) {
					groupnumbername.setText("全员");
				} else {
					if (seluserss.size() == 1) {
						String nickname = seluserss.get(0).getNickname();

						groupnumbername.setText(nickname);
					} else {

						String nickname = seluserss.get(0).getNickname();

						int size = seluserss.size();
						groupnumbername.setText(nickname + "等" + size + "人");
					}
				}
			}

		}
	}

	protected void success_dialog() {

		// The dialog can't be closed by touch or by the back key, so it stays until runnable2
		// dismisses it.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		// Custom content is placed in the window after show(), and its title view carries the
		// success text.
		window.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("导出成功!");
		// After 2000 ms, runnable2 dismisses the dialog and finishes the activity.
		mHandler.postDelayed(runnable2, 2000);
	}

	/**
	 * Rebuilt on every picker open; holds today's date for the picker defaults.
	 */
	private Calendar currentDayCalendar;

	public void selectStartTime() {

		// The default preselection is the current month, moved back to December of last year in
		// January; the stored start date replaces it whenever syear is non-zero, which findView
		// already ensures.
		currentDayCalendar = Calendar.getInstance();
		int year = currentDayCalendar.get(Calendar.YEAR);
		int month = currentDayCalendar.get(Calendar.MONTH) + 1;
		if (month == 1) {
			currentDayCalendar.add(Calendar.YEAR, -1);
			currentDayCalendar.set(Calendar.MONTH, 11);
			year = year - 1;
			month = 12;

		}

		int currentDayOfMonth = currentDayCalendar
				.get(Calendar.DAY_OF_MONTH);
		if (syear != 0) {
			year = syear;
			month = smouth;

			currentDayOfMonth = sday;
		}

		MyDatePicker picker = new MyDatePicker(this);
		picker.setCanceledOnTouchOutside(true);
		picker.setUseWeight(true);
		picker.setTopPadding(BaseUtil.dip2px(this, 10));
		// Start dates may be picked from 1970 through 2070, unlike the end picker, which stops at
		// today.
		picker.setRangeStart(1970, 1, 1);
		picker.setRangeEnd(2070, 12, 31);
		picker.setSelectedItem(year, month, currentDayOfMonth);
		picker.setResetWhileWheel(false);
		picker.setTitleText("开始时间");
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {

			@Override
			public void onDatePicked(String year2, String month2, String day) {

				int iyear = Integer.valueOf(year2);
				int imouth = Integer.valueOf(month2);
				int iday = Integer.valueOf(day);

				// A pick later than the stored end date is refused with a toast and changes
				// nothing; an accepted one updates the text view and the start fields together.
				if (compareTime1(iyear, imouth, iday)) {

					starttimetv.setText(year2 + "-" + month2 + "-" + day);

					syear = iyear;
					smouth = imouth;
					sday = iday;

				}

			}
		});
		picker.show();

	}

	public void selectEndTime(int year, int month, int month_day) {

		// Preselection comes from the stored end fields, or from today when eyear is 0.
		currentDayCalendar = Calendar.getInstance();
		int year2 = currentDayCalendar.get(Calendar.YEAR);
		int currentDayOfMonth;

		int month2 = currentDayCalendar.get(Calendar.MONTH) + 1;
		currentDayOfMonth = currentDayCalendar.get(Calendar.DAY_OF_MONTH);

		MyDatePicker picker = new MyDatePicker(this);
		picker.setCanceledOnTouchOutside(true);
		picker.setUseWeight(true);
		picker.setTopPadding(BaseUtil.dip2px(this, 10));
		picker.setRangeStart(1970, 1, 1);
		// The end picker cannot go past today.
		picker.setRangeEnd(year2, month2, currentDayOfMonth);

		if (eyear != 0) {
			picker.setSelectedItem(eyear, emouth, eday);
		} else {

			picker.setSelectedItem(year2, month2, currentDayOfMonth);
		}
		picker.setResetWhileWheel(false);
		picker.setTitleText("结束时间");
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {

			@Override
			public void onDatePicked(String year, String month, String day) {

				int iyear = Integer.valueOf(year);
				int imouth = Integer.valueOf(month);
				int iday = Integer.valueOf(day);

				// A pick before the stored start date is refused; the same day is allowed, since
				// only a strictly earlier end fails.
				if (compareTime2(iyear, imouth, iday)) {
					endtimetv.setText(year + "-" + month + "-" + day);
					eyear = iyear;
					emouth = imouth;
					eday = iday;

				}

			}
		});
		picker.show();

	}

	/**
	 * 开始时间不可晚于结束时间
	 */
	public boolean compareTime1(int year, int imouth, int iday) {
		// Both dates are set to midnight of their day, so only the calendar day counts and equal
		// days pass.
		boolean flag = false;
		Calendar instance = Calendar.getInstance();
		instance.set(Calendar.YEAR, year);
		instance.set(Calendar.MONTH, imouth - 1);
		instance.set(Calendar.DAY_OF_MONTH, iday);
		instance.set(Calendar.HOUR_OF_DAY, 0);
		instance.set(Calendar.MINUTE, 00);
		instance.set(Calendar.SECOND, 00);
		long time1InMillis = instance.getTimeInMillis();

		Calendar instance2 = Calendar.getInstance();
		instance2.set(Calendar.YEAR, eyear);
		instance2.set(Calendar.MONTH, emouth - 1);
		instance2.set(Calendar.DAY_OF_MONTH, eday);
		instance2.set(Calendar.HOUR_OF_DAY, 0);
		instance2.set(Calendar.MINUTE, 00);
		instance2.set(Calendar.SECOND, 00);
		long time2InMillis = instance2.getTimeInMillis();
		if (time1InMillis > time2InMillis) {
			ToastUtils.showLongToast(mContext, "结束时间必须大于开始时间");
		} else {
			flag = true;
		}
		return flag;

	}

	/**
	 * Mirror of compareTime1: the stored start is compared with the picked end, with the same
	 * toast and the same equal-day rule.
	 */
	public boolean compareTime2(int year, int imouth, int iday) {
		boolean flag = false;
		Calendar instance = Calendar.getInstance();
		instance.set(Calendar.YEAR, syear);
		instance.set(Calendar.MONTH, smouth - 1);
		instance.set(Calendar.DAY_OF_MONTH, sday);
		instance.set(Calendar.HOUR_OF_DAY, 0);
		instance.set(Calendar.MINUTE, 00);
		instance.set(Calendar.SECOND, 00);
		long time1InMillis = instance.getTimeInMillis();

		Calendar instance2 = Calendar.getInstance();
		instance2.set(Calendar.YEAR, year);
		instance2.set(Calendar.MONTH, imouth - 1);
		instance2.set(Calendar.DAY_OF_MONTH, iday);
		instance2.set(Calendar.HOUR_OF_DAY, 0);
		instance2.set(Calendar.MINUTE, 00);
		instance2.set(Calendar.SECOND, 00);
		long time2InMillis = instance2.getTimeInMillis();
		if (time1InMillis > time2InMillis) {
			ToastUtils.showLongToast(mContext, "结束时间必须大于开始时间");
		} else {
			flag = true;
		}
		return flag;

	}

	/**
	 * Shorthand that opens the picker with no max-count toast and without forced multi-select.
	 */
	public void startSelAcvity(int maxNum, ArrayList<String> filterUidList,
			ArrayList<DdUser> selUsers, String titleStr, boolean sel_group,
			int request) {
		startSelAcvity(maxNum, filterUidList, selUsers, titleStr, sel_group,
				request, null, false);
	}

	public void startSelAcvity(int maxNum, ArrayList<String> filterUidList,
			ArrayList<DdUser> selUsers, String titleStr, boolean sel_group,
			int request, String maxnum_toast, boolean force_multisel) {

		Intent intent = new Intent(mContext, SelUserActivity.class);
		intent.putExtra("maxnum", maxNum);
		intent.putExtra("sel_group", sel_group);
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		if (!isNull(maxnum_toast)) {
			intent.putExtra("maxnum_toast", maxnum_toast);
		}
		intent.putExtra("force_multisel", force_multisel);
		// The current selection is attached only when it has members, so an empty selection opens
		// the picker with nothing preselected.
		if (selUsers != null && selUsers.size() > 0) {
			intent.putParcelableArrayListExtra("userselList", selUsers);
		}
		intent.putExtra("titlestr", titleStr);
		startActivityForResult(intent, request);
		rightInLeftOut();
	}

}
