/*
 * Lets a user send records for a chosen month to an email address. getExras resolves the record
 * type code from the intent, then saved prefs, then a default. onCreate fills the month, email and
 * group rows, and saved prefs override the values from the intent. The type overlay (TypeAdapter)
 * and the group dialog change sel_work_type and groupselid, which both export paths read. Type 999
 * is sent through export_sign (request 369) and every other type through export_excel (request
 * 159); each saves the type, email and group in prefs, and on success a dialog closes the screen
 * after two seconds.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupListAdapter2;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.dialog.MonthPickerDialog;
import org.lanvavo.college.entity.ExportType;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.pictimeview.MyDatePicker;

import xtom.frame.BaseListAdapter;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * Implements MonthPickerDialog.MonthSelListener through select, which onCreate also calls directly
 * to set the default month.
 */
public class ExportActivity extends BaseActivity  implements MonthPickerDialog.MonthSelListener{

	private ImageButton back;
	private Button right;
	private TextView title;
	private View typelay, monthlay;

	private View devideview;
	private TextView work_txt, month_txt;
	private View newexport, nextimg_1, nextimg_group;
	private EditText editemail;
	private Button exportbtn;
	private TextView urltxt;
	private View grouplay, allexportlay, listlayout;
	private ListView listview;
	private TextView group_name;
	/**
	 * Shared by the group dialog and the success dialog; groupitemclicklistener and runnable2
	 * dismiss whichever one was created last.
	 */
	private AlertDialog dlg;
	private AllUserDBClient alluserClient;
	private CharacterParser characterParser;
	/**
	 * When true, the type and group rows can't be tapped and onCreate doesn't restore a saved
	 * group, so the group from the intent stays.
	 */
	private boolean group_fixed = false;

	private ArrayList<ExportType> exportTypes;
	/**
	 * Record type code: 2 is the task export, 999 the attendance export, and the other codes match
	 * the entries in exportTypes. It decides the export path, the task_range sent and whether a
	 * group is required.
	 */
	private int sel_work_type = 2;
	/**
	 * Nonzero hides the type row; a value of 1 also changes the title.
	 */
	private int export_type = 0;
	private String email_savedstr;
	private String groupid;
	private String groupname;
	/**
	 * Group id actually sent with an export; groupid and groupname from the intent only seed it.
	 */
	private String groupselid;
	
	

	@Override
	protected boolean onKeyBack() {

		// Back first closes the type overlay if it is open; true is returned either way, so the
		// key is always consumed.
		if (listlayout.getVisibility() == View.VISIBLE) {
			listlayout.setVisibility(View.GONE);
		} else {
			finish();
		}

		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		typelay = findViewById(R.id.typelay);
		monthlay = findViewById(R.id.monthlay);
		
		devideview = findViewById(R.id.temp4);
		work_txt = (TextView) findViewById(R.id.work_txt);
		month_txt = (TextView) findViewById(R.id.month_txt);
		newexport = findViewById(R.id.newexport);
		editemail = (EditText) findViewById(R.id.editemail);
		exportbtn = (Button) findViewById(R.id.exportbtn);
		urltxt = (TextView) findViewById(R.id.urltxt);
		grouplay = findViewById(R.id.grouplay);
		group_name = (TextView) findViewById(R.id.group_name);
		allexportlay = findViewById(R.id.allexportlay);
		listlayout = findViewById(R.id.listlayout);
		listview = (ListView) findViewById(R.id.listview);
		nextimg_1 = findViewById(R.id.nextimg_1);
		nextimg_group = findViewById(R.id.temp0);
	}

	@Override
	protected void getExras() {
		export_type = mIntent.getIntExtra("export_type", 0);
		sel_work_type = mIntent.getIntExtra("export_item_type", 0);
		// Pref keys carry the user id, so each account on the device keeps its own last type,
		// email and group.
		String export_type_pref = "export_type_"+getCurrentUser().getId();
		String export_email_pref = "export_email_"+getCurrentUser().getId();
		
		// The type falls back from the intent extra to the saved pref, then to 2, and 8 becomes
		// 999 so both mean the attendance export. For example, with no extra and no saved pref the
		// type is 2.
		if (sel_work_type==0) {
			sel_work_type = Prefs.getInt(mappContext, export_type_pref);
		}
		if (sel_work_type==0) {
			sel_work_type = 2;
		}
		if (sel_work_type==8) {
			sel_work_type = 999;
		}
		
		email_savedstr = Prefs.getString(mappContext, export_email_pref);
		
		groupname = mIntent.getStringExtra("groupname");
		groupid = mIntent.getStringExtra("groupid"); 
		
		group_fixed = mIntent.getBooleanExtra("group_fixed", false);
		
	}

	@Override
	protected void setListener() {

		findViewById(R.id.title_bottom_line).setVisibility(View.INVISIBLE);
		if(export_type==1){
			title.setText("导出互动任务");
		}else{
			title.setText("导出");
		}
		right.setVisibility(View.INVISIBLE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		typelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listdialog();
			}
		});

		monthlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				month_dialog();

			}
		});

		exportbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(sel_work_type==999){
					export_sign();
				}else{
					export_excel();
				}
			}
		});

		urltxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mappContext, ShouceActivity.class);
				intent.putExtra("type", 19);
				startActivity(intent);
			}
		});

		// With a preset export_type the type can't be changed here, so the type row and its
		// divider are hidden.
		if(export_type!=0){
			typelay.setVisibility(View.GONE);
			devideview.setVisibility(View.GONE);
		}
		
		grouplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				groupdialog();
			}
		});
		
		listlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listlayout.setVisibility(View.GONE);
			}
		});
		
		// A fixed group also fixes the type: the arrows are hidden and neither row responds to
		// taps.
		if (group_fixed) {
			nextimg_1.setVisibility(View.GONE);
			nextimg_group.setVisibility(View.GONE);
			typelay.setEnabled(false);
			grouplay.setEnabled(false);
		}

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_export);
		super.onCreate(savedInstanceState);

		characterParser = CharacterParser.getInstance();
		
		// The profile email is shown first; if an export email was saved, it replaces this one
		// below.
		String savedemail = getCurrentUser().getEmail();
		if (!isNull(savedemail)) {
			editemail.setText(savedemail);
			editemail.setSelection(savedemail.length());
		}

		Calendar c = Calendar.getInstance();
		// year & month
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);   //返回的month值从0开始，表示1月
		// Calendar.MONTH is 0-based, so passing it to select as if it were 1-based picks the
		// previous month: in March it is 2, which gives year-02. January gives 0, which becomes
		// December of the prior year.
		if(month==0){
			year = year-1;
			month=12;
		}
		
		select(year, month);
		
		exportShowNew();
		
		
		// Runs after getExras so the label and the group row match the resolved type; it also
		// applies the group passed in the intent.
		freshExportType(sel_work_type);
		if (!isNull(email_savedstr)) {
			editemail.setText(email_savedstr);
			editemail.setSelection(email_savedstr.length());
		}
		
		// This runs after freshExportType, so a saved group from prefs replaces any group passed
		// in the intent unless that group is fixed. It only applies to types that need a group.
		if (isNeedGrouplay() && !group_fixed) {
			String export_group_pref = "export_group_"+getCurrentUser().getId();
			String groupid_saved = Prefs.getString(mappContext, export_group_pref);
			if (!isNull(groupid_saved)) {
				Group grp_1 = GroupListDBClient.get(mappContext).select(groupid_saved, getCurrentUser().getId());
				if (grp_1!=null) {
					// The short name is preferred over the nickname only for group_type 2, the
					// same rule groupitemclicklistener uses.
					String tmp = grp_1.getNickname();
					if (grp_1.getGroup_type()==2) {
						String short_name = grp_1.getShort_name();
						if (!isNull(short_name)) {
							tmp = short_name;
						}
						
					}
					group_name.setText(tmp);
					groupselid = grp_1.getGroup_id();
				}
			}
		}
		
		// list
		exportTypes = new ArrayList<ExportType>();
		// Each entry pairs a label with the code stored in sel_work_type when its row is tapped;
		// the overlay shows them in this order.
		exportTypes.add(new ExportType("考勤(签到)记录", 999));
		exportTypes.add(new ExportType("任务记录", 2));
		exportTypes.add(new ExportType("请假记录", 601));
		exportTypes.add(new ExportType("公出记录", 603));
		exportTypes.add(new ExportType("出差记录", 605));
		exportTypes.add(new ExportType("加班记录", 606));
		exportTypes.add(new ExportType("报销记录", 602));
		exportTypes.add(new ExportType("采购记录", 604));
		exportTypes.add(new ExportType("请款记录", 607));
		exportTypes.add(new ExportType("通用审批记录", 600));

		exportTypes.add(new ExportType("日报记录", 701));
		exportTypes.add(new ExportType("周报记录", 702));
		exportTypes.add(new ExportType("月报记录", 703));
		exportTypes.add(new ExportType("进度汇报记录", 704));
		exportTypes.add(new ExportType("通用汇报记录", 700));
		
		// Created after the list is filled, since getCount reads exportTypes.
		TypeAdapter adapter = new TypeAdapter();
		listview.setAdapter(adapter);
	}
	
	
	
	/**
	 * Sets the type label for known codes and leaves it unchanged for unknown ones. It then shows
	 * the group row when the type needs a group, taking the intent's group only when both its name
	 * and id are present.
	 */
	private void freshExportType(int sel_work_type) {
		switch (sel_work_type) {
			case 999:
				work_txt.setText("考勤(签到)记录");
				break;
			case 8:
				work_txt.setText("");
				break;
			case 601:
				work_txt.setText(R.string.leave_history);
				break;
			case 603:
				work_txt.setText(R.string.office_out_history);
				break;
			case 605:
				work_txt.setText(R.string.business_travel_history);
				break;
			case 606:
				work_txt.setText(R.string.overtime_work_history);
				break;
			case 602:
				work_txt.setText("报销记录");
				break;
			case 604:
				work_txt.setText("采购记录");
				break;
			case 600:
				work_txt.setText("通用审批记录");
				break;
			case 607:
				work_txt.setText("请款记录");
				break;
			case 700:
				work_txt.setText("通用汇报记录");
				break;
			case 2:
				work_txt.setText(R.string.task_history);
				break;
			case 701:
				work_txt.setText("日报记录");
				break;
			case 702:
				work_txt.setText("周报记录");
				break;
			case 703:
				work_txt.setText("月报记录");
				break;
			case 704:
				work_txt.setText("进度汇报记录");
				break;
				

			default:
				break;
			}
		
		if (isNeedGrouplay()) {
			grouplay.setVisibility(View.VISIBLE);
			if (!isNull(groupname) && !isNull(groupid)) {
				group_name.setText(groupname);
				groupselid = groupid;
			}
		}	
	}

	private void exportShowNew() {
		// The new-feature marker shows only for users who aren't new and haven't yet opened the
		// type list; listdialog sets the flag that hides it.
		boolean actionFlag = getCurrentUser().isNewUser() || Prefs.getBoolean(this, "action.exportworks");
		newexport.setVisibility(actionFlag ?View.GONE:View.VISIBLE);
	}

	/**
	 * Attendance export. Checks run in order (a group, then an email present, then
	 * BaseUtil.isEmail), and the method returns at the first one that fails.
	 */
	public void export_sign() {
		if (isNeedGrouplay()) {
			if (isNull(groupselid)) {
				ToastUtils.showLongToast(mappContext, "请选择团队!");
				return;
			}
		}
		
		String email = editemail.getText().toString();
		if (isNull(email)) {
			ToastUtils.showLongToast(mappContext, "请输入邮箱!");
			return;
		}
		if (!BaseUtil.isEmail(this, email)) {
			return;
		}

		// Type, email and group are saved before the request is sent, so they come back next time
		// even if the export fails.
		String export_type_pref = "export_type_"+getCurrentUser().getId();
		String export_email_pref = "export_email_"+getCurrentUser().getId();
		Prefs.putString(mappContext, export_email_pref, email);
		Prefs.putInt(mappContext, export_type_pref, sel_work_type);
		if (isNeedGrouplay()) {
			String export_group_pref = "export_group_"+getCurrentUser().getId();
			Prefs.putString(mappContext, export_group_pref, groupselid);
		}
		
		// dates is the yyyy-MM text shown in month_txt, for example 2024-03.
		String dates = month_txt.getText().toString();
		
		String url = addWebSignService("statistics/team/export");
		HashMap<String, String> postData = new HashMap<String, String>();
		// The map returned by setSignCommonData is the one sent, so the fields below are added to
		// it.
		postData = setSignCommonData(postData, "statistics/team/export");
		
		// team_id is always sent; type 999 always needs a group, so the check at the top has
		// already required groupselid.
		postData.put("team_id", groupselid);
		postData.put("user_id", getCurrentUser().getId());
		postData.put("dates", dates);
		postData.put("email", email);
		
		postData.put("keytype", "2");
		
		// Request id 369 is handled in callBackForServerData, not callBackForServerSucess. It gets
		// no progress dialog.
		getDataFromServer(new HttpRequest(369,
				url, postData) {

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

		});
		
	}

	/**
	 * Export for every type except 999. Validation and pref saving work as in export_sign. The
	 * request carries the login token and the type code as task_range, plus workgroup_id only for
	 * types that need a group (every type but 2).
	 */
	private void export_excel() {
		if (isNeedGrouplay()) {
			if (isNull(groupselid)) {
				ToastUtils.showLongToast(mappContext, "请选择团队!");
				return;
			}
		}
		
		String email = editemail.getText().toString();
		if (isNull(email)) {
			ToastUtils.showLongToast(mappContext, "请输入邮箱!");
			return;
		}
		if (!BaseUtil.isEmail(this, email)) {
			return;
		}

		String export_type_pref = "export_type_"+getCurrentUser().getId();
		String export_email_pref = "export_email_"+getCurrentUser().getId();
		Prefs.putInt(mappContext, export_type_pref, sel_work_type);
		Prefs.putString(mappContext, export_email_pref, email);
		if (isNeedGrouplay()) {
			String export_group_pref = "export_group_"+getCurrentUser().getId();
			Prefs.putString(mappContext, export_group_pref, groupselid);
		}
		
		String dates = month_txt.getText().toString();
		String url;
		
		url = addSysWebService("system_service.php?action=export_excel");

		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("token", getToken());
		postData.put("task_range", String.valueOf(sel_work_type));
		postData.put("task_year_month", dates);
		postData.put("email", email);
		if (isNeedGrouplay()) {
			postData.put("workgroup_id", groupselid);
		}

		getDataFromServer(new HttpRequest(
				159, url,
				postData) {

			@Override
			public Object parse(JSONObject jo)
					throws RequestException {
				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}

				};
			}

		});
		
	}

	private void exportExcelNew() {
		switch (sel_work_type) {
			default:
				return;
		}
	}

	/**
	 * Only the task type (2) is exported without a group; 601 or 999, for example, return true.
	 */
	private boolean isNeedGrouplay() {
		return sel_work_type!=2;
	}

	/**
	 * success_dialog posts runnable2 on this handler.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		try {
			// A pending runnable2 is removed so it can't dismiss a dialog or call finish after the
			// screen is destroyed.
			if (mHandler != null && runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {
		}
		dlg = null;
		super.onDestroy();
	}

	/**
	 * Runs two seconds after a successful export: it closes the success dialog, then the screen.
	 */
	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}

			finish();

		}
	};

	@Override
	public void callBackForServerData(HttpRequest ALL, String json) {
		switch (ALL.getId()) {
		case 369:
			// Only errcode 0 is a success; otherwise the server's errmsg is shown and the screen stays.
			try {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.getInt("errcode") == 0) {
					success_dialog();
				} else {
					ToastUtils.showLongToast(mappContext, jsonObj.getString("errmsg"));
				}
			} catch (Exception e) {
				// A body that isn't JSON or that lacks errcode or errmsg ends up here with a
				// generic failure toast.
				ToastUtils.showLongToast(mappContext, "导出失败");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest ALL, BaseResult bsResult) {
		switch (ALL.getId()) {
		case 159:
			success_dialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest ALL, BaseResult bsResult) {
		switch (ALL.getId()) {
		case 159:
			// The toast shows the message carried in the parsed result.
			ToastUtils.showLongToast(mappContext, bsResult.getMsg());
			break;

		default:
			break;
		}
	}

	/**
	 * Rows of the type overlay. Clicks are bound to each row's holder.main rather than through the
	 * ListView, so getItem and getItemId play no part in selection.
	 */
	class TypeAdapter extends BaseListAdapter {
		@Override
		public int getCount() {
			return exportTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled rows reuse their ViewHolder; the click listener is replaced on each bind so
			// it refers to the type at the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExportActivity.this).inflate(
						R.layout.listitem_exporttype, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				holder.main = convertView.findViewById(R.id.main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ExportType exportType = exportTypes.get(position);

			holder.textView.setText(exportType.getName());

			holder.main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					work_txt.setText(exportType.getName());
					sel_work_type = exportType.getSel_work_type();
					listlayout.setVisibility(View.GONE);
					
					// Changing type clears the chosen group, because the groups offered depend on
					// the type (departments for 999, teams and companies otherwise).
					if (isNeedGrouplay()) {
						grouplay.setVisibility(View.VISIBLE);
						group_name.setText("");
						groupselid = "";
					} else {
						grouplay.setVisibility(View.GONE);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView textView;
			View main;
		}
	}

	/**
	 * Rows of the group dialog carry their Group under tag R.id.TAG; the dialog closes even when a
	 * row has no group.
	 */
	private View.OnClickListener groupitemclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			Group grp = (Group) v.getTag(R.id.TAG);
			if (grp != null) {
				String tmp = grp.getNickname();
				if (grp.getGroup_type()==2) {
					String short_name = grp.getShort_name();
					if (!isNull(short_name)) {
						tmp = short_name;
					}
					
				}
				group_name.setText(tmp);
				groupselid = grp.getGroup_id();
			}
			dlg.dismiss();
		}
	};
	
	private View.OnClickListener diaglistclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item0:
				work_txt.setText(R.string.task_history);
				dlg.dismiss();
				sel_work_type = 2;
				break;
			case R.id.item1:
				work_txt.setText(R.string.leave_history);
				dlg.dismiss();
				sel_work_type = 601;
				break;
			case R.id.item2:
				work_txt.setText(R.string.office_out_history);
				dlg.dismiss();
				sel_work_type = 603;
				break;
			case R.id.item3:
				work_txt.setText(R.string.business_travel_history);
				dlg.dismiss();
				sel_work_type = 605;
				break;
			case R.id.item4:
				work_txt.setText(R.string.overtime_work_history);
				dlg.dismiss();
				sel_work_type = 606;
				break;
				
			case R.id.item5:
				work_txt.setText(R.string.report_history);
				dlg.dismiss();
				sel_work_type = 7;
				break;
			case R.id.item6:
				work_txt.setText(R.string.sigin_history);
				dlg.dismiss();
				sel_work_type = 8;
				break;

			default:
				break;
			}
			
			if (isNeedGrouplay()) {
				grouplay.setVisibility(View.VISIBLE);
				group_name.setText("");
				groupselid = "";
			} else {
				grouplay.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Opening the type list marks the feature as seen, which hides the new-feature marker at once.
	 */
	private void listdialog() {
		Prefs.putBoolean(this, "action.exportworks", true);
		exportShowNew();
		listlayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Attendance (999) lists the user's departments, and other types list groups that aren't type
	 * 1. A null or empty list shows a toast and no dialog.
	 */
	private void groupdialog() {
		
		ArrayList<Group> array = null;
		
		if (sel_work_type==999) {
			array = getRealDepartment();
		} else {
			array = getJoinedTeamsCompany();
		}
		
		if (array==null || array.size()==0) {
			ToastUtils.showLongToast(mappContext, "您还没有团队!");
			return;
		}
		
		// Only type-2 groups with a short name get a pinyin key for sorting.
		for (Group grp:array) {
			if (grp.getGroup_type()==2) {
				String stmp = grp.getShort_name();
				if (!isNull(stmp)) {
					String pingyin = characterParser.getSelling(stmp);
					grp.setPinyin(pingyin);
				}
			}
		}
		
		Collections.sort(array, comparator_pinyin);
		
		
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_grouplist);

		ListView listview = (ListView) window.findViewById(R.id.list);
		GroupListAdapter2 adapter = new GroupListAdapter2(mContext,array);
		adapter.setseloneclicklistener(groupitemclicklistener);
		listview.setAdapter(adapter);
		
	}

	/**
	 * Sorts ascending by pinyin: pinyin2.compareTo(pinyin1) > 0 means lhs sorts first. If either
	 * side has no pinyin, the pair compares equal.
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		@Override
		public int compare(Group lhs, Group rhs) {
			int équipes = 0;
			String pinyin1 = lhs.getPinyin();
			String pinyin2 = rhs.getPinyin();

			if (pinyin1!=null && pinyin2!=null) {
				
				if (pinyin2.compareTo(pinyin1) > 0) {
					équipes = -1;
				} else if (pinyin2.compareTo(pinyin1) == 0) {
					équipes = 0;
				} else {
					équipes = 1;
				}
			} 

			return équipes;
		}
	};
	
	/**
	 * Opens the picker at the month now shown, with no title and the default start of the range.
	 */
	private void month_dialog() {
		String selonedate = month_txt.getText().toString();
		
		onYearMonthPicker("", selonedate, "");
	}

	

	@Override
	public void select(int year, int month) {
		// Zero-pads one-digit months: select(2024, 3) gives 2024-03, and select(2023, 12) gives
		// 2023-12.
		if(month<10){
			month_txt.setText(String.valueOf(year)+"-0"+String.valueOf(month));
		}else {
			month_txt.setText(String.valueOf(year)+"-"+String.valueOf(month));
		}
		
	}

	/**
	 * Neither back nor an outside tap closes it; runnable2 does after 2000 ms.
	 */
	protected void success_dialog() {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_delete_success);

		TextView tt = (TextView) window.findViewById(R.id.title);
		tt.setText("导出成功!");

		mHandler.postDelayed(runnable2, 2000);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest ALL) {
		// Only request 159 shows a progress dialog, and callAfterDataBack closes it.
		switch (ALL.getId()) {
		case 159:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest ALL) {
		switch (ALL.getId()) {
		case 159:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Departments are the groups that AllUserDBClient reports the user has joined, taken from this
	 * user's stored group list.
	 */
	private ArrayList<Group> getRealDepartment() {
		boolean found = false;
		ArrayList<Group> departments = getRealDepartmentFromAllGroups(GroupListDBClient.get(mappContext)
				.select(getCurrentUser().getId()));
		// drop the first company whose member status is 3
		int index;
		// At most one matching entry is removed; if none matches, the loop ends with index equal
		// to the size and found stays false.
		for (index = 0; index < departments.size(); index++) {
			Group grp = departments.get(index);
			if (grp.getGroup_type() == 2 && grp.getMember_status() == 3) {
				found = true;
				break;
			}
		}
		if (found) {
			departments.remove(index);
		}
		return departments;
	}

	@NonNull
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> allGroups) {
		// The AllUserDBClient is fetched once per activity and then reused.
		if (alluserClient == null) {
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		}
		return alluserClient.getJoinedGroups(getCurrentUser().getId(), allGroups);
	}

	private ArrayList<Group> getJoinedTeamsCompany() {
		boolean found = false;
		ArrayList<Group> joinedGroups = getJoinedGroupsAndCompany(GroupListDBClient.get(mappContext)
				.select(getCurrentUser().getId()));
		// drop the first company whose member status is 3
		int index;
		for (index = 0; index < joinedGroups.size(); index++) {
			Group grp = joinedGroups.get(index);
			if (grp.getGroup_type() == 2 && grp.getMember_status() == 3) {
				found = true;
				break;
			}
		}
		if (found) {
			joinedGroups.remove(index);
		}
		return joinedGroups;
	}

	/**
	 * Keeps every group whose group_type isn't 1; a null input gives an empty list, never null.
	 */
	public ArrayList<Group> getJoinedGroupsAndCompany(ArrayList<Group> allGroups) {
		ArrayList<Group> result = new ArrayList<Group>();
		if (allGroups != null) {
			for (Group grp : allGroups) {
				if (grp.getGroup_type() != 1) {
					result.add(grp);
				}
			}
		}
		return result;
	}

	/**
	 * selDate is parsed as yyyy-MM, and an empty one falls back to today. The wheels run from 1
	 * January five years back (or from startDate) to 31 December ten years ahead, starting on the
	 * parsed month.
	 */
	public void onYearMonthPicker(String titleText, String selDate, String startDate) {
		Calendar calendar;
		if (!isNull(selDate)) {
			calendar = BaseUtil.TransCalendarFormat(selDate, "yyyy-MM");
		} else {
			calendar = Calendar.getInstance();
		}
		int year = calendar.get(Calendar.YEAR);
		// Adding 1 converts the 0-based Calendar month to the picker's 1-based month.
		int month = calendar.get(Calendar.MONTH) + 1;
		calendar.get(Calendar.DAY_OF_MONTH);
		MyDatePicker picker = new MyDatePicker(this, 1);
		if (isNull(startDate)) {
			picker.setRangeStart(year - 5, 1, 1);
		} else {
			Calendar start = BaseUtil.TransCalendar2(startDate);
			picker.setRangeStart(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
		}
		picker.setRangeEnd(year + 10, 12, 31);
		picker.setSelectedItem(year, month);
		picker.setResetWhileWheel(false);
		if (!isNull(titleText)) {
			picker.setTitleText(titleText);
		}
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String pickedYear, String pickedMonth) {
				// The picked month arrives as text and a single digit is padded, so 3 becomes
				// 2024-03, the same format that select writes and the exports send.
				if (pickedMonth.length() == 1) {
					month_txt.setText(pickedYear + "-0" + pickedMonth);
				} else {
					month_txt.setText(pickedYear + "-" + pickedMonth);
				}
			}
		});
		picker.show();
	}

}
