/*
 * Shows the work reports for one chosen date as a paged list loaded from the server. The list is
 * fetched for a work group when a group id extra is present, and for a single user otherwise.
 * onCreate starts on today's date, fills the header and date string, and requests page 0.
 * Pull-to-refresh resets to page 0 and load-more increments current_page. The request description,
 * "刷新" or "加载更多", tells the success callback whether to replace or extend reportlist. Picking a
 * date in the dialog rewrites mYear, mMonth and mDay, refreshes the header and date string, and
 * reloads page 0.
 */
package org.lanvavo.college.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ReportjlRecyderAdapter;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 每天的工作日记列表
 */
public class ReportListActivity extends BaseCompatUIContorlActivity {
	private ImageButton back,right;

	private TextView title;
	private  ReportjlRecyderAdapter adapter;
	private TextView day_title;
	private ImageView day_arrow_img;
	private TextView emptyview;

	private ProgressBar progressbar;
	/**
	 * Backing list for the adapter: a refresh clears and refills it, and load-more appends to it.
	 */
	private ArrayList<Report> reportlist = new ArrayList<Report>();
	/**
	 * Intent extra; when set, requests go to the work-group endpoint instead of the user endpoint.
	 */
	private String groupid;
	private String userid;
	// 分页的页数,或者叫第几页,或者说current_page
	private int current_page = 0;
	/**
	 * Date sent as the "date" request parameter, in yyyy-MM-dd form, built by setdatestr from
	 * mYear, mMonth and mDay.
	 */
	private String nowdatestr;
	private Calendar nowcalendar;
	/**
	 * True when the listed user is the signed-in user; gotoSearch then passes no list to the
	 * search screen.
	 */
	private boolean mylist = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportlist);
		nowcalendar = Calendar.getInstance();
		// day_title and userid are read in this method but assigned in findView and getExras, so
		// those must already have run by this point.
		String weekday_str = TransData(nowcalendar);
		day_title.setText(weekday_str);
		mYear = nowcalendar.get(Calendar.YEAR);
		mMonth = nowcalendar.get(Calendar.MONTH);
		mDay = nowcalendar.get(Calendar.DAY_OF_MONTH);
		// Must follow the three assignments above, because setdatestr builds nowdatestr from
		// mYear, mMonth and mDay.
		setdatestr();
		// Calling equals on the current user's id means a missing userid extra simply leaves
		// mylist false.
		if(getCurrentUser().getId().equals(userid))
		{
			mylist = true;
		}
		getReportList("刷新");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	 
	/**
	 * The title string travels as the request description, and the callbacks read it to choose
	 * between replacing and appending.
	 */
	private void getReportList(String titlestr) {
		if (!isNull(groupid)) {
			
			getGroupReportList(titlestr); 
		} else {
			getUserReportList(titlestr);
		}
	}
	/**
	 * Request id 228 is matched in the callbacks. The current page and nowdatestr decide which
	 * slice of which day is returned, and the keyword is always empty.
	 */
	private void getGroupReportList(final String titlestr)
	{
		
		String url = addSysWebService("system_service.php?action=get_workgroup_workreport_list_v2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		params.put("workgroup_id", groupid);
		params.put("page", String.valueOf(current_page));
		params.put("date", nowdatestr);
		params.put("keyword", "");
		
		// 228: 工作组日记列表
		HttpRequest request = new HttpRequest(
				228, url,
				params, titlestr) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<Report>(jobj) {
					@Override
					public Report parse(JSONObject j) throws RequestException {
						return new Report(j);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	
	/**
	 * Same request shape as the group list, keyed by user_id and using id 229.
	 */
	private void getUserReportList(final String titlestr) {
		
		String url = addSysWebService("system_service.php?action=get_user_workreport_list_v2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		params.put("user_id", userid);
		params.put("page", String.valueOf(current_page));
		params.put("date", nowdatestr);
		params.put("keyword", "");
		
		// 229: 用户日记列表
		HttpRequest request = new HttpRequest(
				229, url,
				params, titlestr) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<Report>(jobj) {
					@Override
					public Report parse(JSONObject j) throws RequestException {
						return new Report(j);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Both list requests share this handler. For example, a refresh returning 10 reports clears
	 * reportlist, adds the 10 and re-enables load-more. A load-more returning 0 reports adds
	 * nothing and disables load-more until the next successful refresh.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 228:
		case 229:
			ArrayList<Report> reports = ((MResult<Report>) result).getObjects();
			if ("刷新".equals(request.getDescription())) {
				 mRecyclerView.refreshSuccess();
				 mRecyclerView.setLoadingMoreEnabled(true);
				 reportlist.clear();
				 reportlist.addAll(reports);
			}
			if ("加载更多".equals(request.getDescription())) {
                mRecyclerView.loadmoreComplete();
                if (reports.size() > 0) {
                	reportlist.addAll(reports);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
			}

			  // The search bar is shown only while the list has at least one report.
			  SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),reportlist != null && !reportlist.isEmpty());
			   // The adapter is built on the first successful response, with dates shown and note
			   // names taken from the application. Later responses only call notifyDataSetChanged.
			   if(adapter==null)
			   {
				    adapter = new ReportjlRecyderAdapter(mContext,reportlist);
				    adapter.isShowDate(true);
					ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
					adapter.setnote_names(note_names);
				    mRecyclerView.setAdapter(adapter);
				     setListEmptyView();
			   }else{
				   adapter.notifyDataSetChanged();
			   }
			break;
		default:
			break;
		}
	}

	 
	
	/**
	 * Either list request failing shows the server's message as a long toast.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) { 
		case 228:
		case 229:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Before finishing, opens FirstPageActivity if it is not on the activity stack, so going back
	 * still lands on that screen. Returning true marks the key as handled.
	 */
	@Override
	protected boolean onKeyBack() {
		 {
			if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
				startActivity(new Intent(mContext, FirstPageActivity.class));
			}
			finish();
			return true;
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findView() {
		super.findView();
		  
		// Gives the search area a fixed light grey background.
		findViewById(R.id.searchlayall).setBackgroundColor(Color.parseColor("#F8F8F8"));
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		day_title = (TextView) findViewById(R.id.day_title);
		day_arrow_img = (ImageView) findViewById(R.id.day_arrow_img);
		emptyview = (TextView) findViewById(R.id.emptyview);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}
 

	

	/**
	 * Either extra may be absent; getReportList uses groupid to choose the endpoint.
	 */
	@Override
	protected void getExras() {
		groupid = mIntent.getStringExtra("groupid");
		userid = mIntent.getStringExtra("userid");  
	}

	/**
	 * Sets the title, hides the right button, and wires up search, back and the two date-picker
	 * triggers. It also sets up the paged recycler view.
	 */
	@Override
	protected void setListener() {
		title.setText(R.string.report_history);

		// The right button gets the search icon but stays invisible, so search is reached through
		// search_lay.
		right.setVisibility(View.INVISIBLE);
		right.setImageResource(R.drawable.title_search);
		search_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoSearch();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		day_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 选择日期
				showDialog(DATE_DIALOG_ID);
			}
		});
		day_arrow_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 选择日期
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		
		LinearLayoutManager layoutManager;
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
       
		mRecyclerView.setLayoutManager(layoutManager);
     	// Refresh restarts at page 0, while load-more advances the page before requesting.
     	// current_page therefore always names the page being asked for.
     	mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

                    @Override
                    public void onRefresh() {
                    	current_page = 0;
                    	getReportList("刷新");
                	}

                    @Override
                    public void onLoadMore() {
                    	current_page++;
                		getReportList("加载更多");
                    }
            });
		// Load-more starts disabled here; a successful refresh turns it on again.
		mRecyclerView.setLoadingMoreEnabled(false);
		emptyview.setText("");
	}


	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		}

	}

	/**
	 * After either list request returns, hides the progress bar and sets the empty-list text,
	 * naming the report history.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 228:
		case 229:
			progressbar.setVisibility(View.GONE); 
			emptyview.setText(String.format(
					getResources().getString(R.string.empty_rich_content),
					getResources().getString(R.string.report_history)));
			break;
		}
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog both switch on it.
	 */
	static final int DATE_DIALOG_ID = 2;

	/**
	 * Flips the arrow next to the date header up while the picker is open and back down when it
	 * closes.
	 */
	private DialogInterface.OnShowListener dateShowListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			day_arrow_img.setImageResource(R.drawable.arrow_up2);
		}
	};
	private DialogInterface.OnDismissListener dateDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			day_arrow_img.setImageResource(R.drawable.arrow_down2);
		}
	};

	/**
	 * On Lollipop and later, the platform dialog reports the date through datesetListener. Below
	 * that, MyDatePickerDialog gets no listener, and its "完成" button reads the picker directly
	 * before calling updateDateDisplay. Both paths end in the same update.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datedialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				datedialog = new DatePickerDialog(this,
						android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
						datesetListener, mYear, mMonth, mDay);
				datedialog.setOnDismissListener(dateDismissListener);
				datedialog.setOnShowListener(dateShowListener);
			} else {
				datedialog = new MyDatePickerDialog(this,
						AlertDialog.THEME_HOLO_LIGHT, null, mYear, mMonth, mDay);
				final DatePickerDialog pickerDialog = datedialog;
				datedialog.setButton(Dialog.BUTTON_POSITIVE, "完成",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DatePicker datePicker = pickerDialog.getDatePicker();
								mYear = datePicker.getYear();
								mMonth = datePicker.getMonth();
								mDay = datePicker.getDayOfMonth();
								updateDateDisplay();
							}
						});
				datedialog.setButton(Dialog.BUTTON_NEGATIVE, "取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								day_arrow_img.setImageResource(R.drawable.arrow_up2);
							}
						});
				datedialog.setOnDismissListener(dateDismissListener);
				datedialog.setOnShowListener(dateShowListener);
				// Stops the picker's child fields from taking focus, so the date is changed by
				// scrolling rather than typing.
				datedialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			}
			break;
		default:
			break;
		}
		return datedialog;
	}
	/**
	 * showDialog reuses a dialog once it is created, so each opening first resets it to the
	 * currently selected date.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			DatePickerDialog datedialog = (DatePickerDialog) dialog;

			datedialog.updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	
	// 响应DatePickerDialog确定按钮
	private DatePickerDialog.OnDateSetListener datesetListener = new DatePickerDialog.OnDateSetListener() {

		// monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Keeps nowcalendar, the header text and nowdatestr in step with the picked date.
	 */
	private void updateDateDisplay() {  
		nowcalendar.set(mYear, mMonth, mDay); 
		String weekday_str = TransData(nowcalendar);
		day_title.setText(weekday_str);
		setdatestr();
		// Every date change reloads page 0 with the chosen date among the request parameters.
		current_page = 0;
		getReportList("刷新");
	}
	/**
	 * Pads the one-based month and the day to two digits. For example, mMonth 2 and mDay 5 append
	 * "-03-05" to the year.
	 */
	private void setdatestr() {
		nowdatestr = mYear + "";
		int nowmonth = mMonth + 1;
		if (nowmonth < 10) {
			nowdatestr = nowdatestr + "-0" + (nowmonth);
		} else {
			nowdatestr = nowdatestr + "-" + (nowmonth);
		}

		if (mDay < 10) {
			nowdatestr = nowdatestr + "-0" + (mDay);
		} else {
			nowdatestr = nowdatestr + "-" + (mDay);
		}
	}
	
	
	
	/**
	 * Builds a header such as year年3月5日 followed by the weekday. It formats the date as yyyy-MM-dd
	 * and strips a leading zero from the month and the day by position, so "03" becomes "3".
	 */
	private String TransData(Calendar calendar){
		 String weekday = "";
	        Date date = calendar.getTime();
	        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
	        String date_str = formatter.format(date);

	        String year_str = date_str.substring(0, 4);
	        String month_str = date_str.substring(5, 7);
	        if (month_str.startsWith("0")) {
	            month_str = date_str.substring(6, 7);
	        }
	        String day_str = date_str.substring(8, 10);
	        if (day_str.startsWith("0")) {
	            day_str = date_str.substring(9, 10);
	        }

	        weekday = year_str + "年" + month_str + "月" + day_str + "日";

	        // When the week starts on Sunday, DAY_OF_WEEK is shifted so that Monday becomes 1.
	        // Sunday then goes from 1 to 0 and is mapped to 7, which the switch shows as 星期日.
	        boolean isFirstSunday = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);
	        // 获取星期几(注意（这里是从星期日开始）)
	        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
	        // 若一周第一天为星期天，则-1
	        if (isFirstSunday) {
	            weekDay = weekDay - 1;
	            if (weekDay == 0) {
	                weekDay = 7;
	            }
	        }
	        switch (weekDay) {
	            case 1:
	                weekday += " 星期一";
	                break;
	            case 2:
	                weekday += " 星期二";
	                break;
	            case 3:
	                weekday += " 星期三";
	                break;
	            case 4:
	                weekday += " 星期四";
	                break;
	            case 5:
	                weekday += " 星期五";
	                break;
	            case 6:
	                weekday += " 星期六";
	                break;
	            case 7:
	                weekday += " 星期日";
	                break;
	            default:
	            	 weekday += " 星期日";
	        }
		return weekday;
	}

	/**
	 * Date dialog used below Lollipop, with its buttons set in onCreateDialog.
	 */
	class MyDatePickerDialog extends DatePickerDialog {

	    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
	        super(context, callBack, year, monthOfYear, dayOfMonth);
	    }

	    public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
	            int dayOfMonth) {
	        super(context, theme, listener, year, monthOfYear, dayOfMonth);
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // Keep the soft keyboard hidden when the dialog is shown.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	    }
	}
	
	/**
	 * Loads the current user's reports from ReportDBClient in the background and reverses their
	 * order. On completion it clears the progress bar and builds the adapter, or notifies it if
	 * one exists.
	 */
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() { 
		}
		@Override
		protected Void doInBackground(Void... params) {
			log_w("LoadWorkListTask  doInBackground");
			String userid = getCurrentUser().getId(); 
			ReportDBClient db_client = ReportDBClient.get(mappContext,userid);
		    // Replaces the reportlist reference itself rather than refilling the existing list.
		    reportlist = db_client.select_nodel(userid);
			Collections.reverse(reportlist); 
			return null;
		} 
		@Override
		protected void onPostExecute(final Void params) {
			progressbar.setIndeterminateDrawable(null);
			progressbar.setIndeterminate(false);
			progressbar.setVisibility(View.GONE); 
			emptyview.setText(String.format(
					getResources().getString(R.string.empty_rich_content),
					getResources().getString(R.string.report_history))); 
			if(adapter==null)
			{
				adapter = new ReportjlRecyderAdapter(mContext,reportlist); 
				adapter.setnotshowread(true);
			    mRecyclerView.setAdapter(adapter);   
			}else{
				 adapter.notifyDataSetChanged();
			}
		 
		}
	}
	/**
	 * Opens SearchReportActivity, handing over the loaded reports only when the list belongs to
	 * another user.
	 */
	private void gotoSearch()
	{
		Intent intent = new Intent(mappContext, SearchReportActivity.class);
		intent.putParcelableArrayListExtra("reportlist", mylist?null:reportlist);
		startActivity(intent);
	}
	
	/**
	 * Ends the pull-to-refresh indicator as failed when no network is available.
	 */
	@Override 
	public void noNetWork()
	{
		 super.noNetWork();
		 mRecyclerView.refreshFail();
	}
}
