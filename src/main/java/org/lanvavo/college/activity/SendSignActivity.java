/*
 * Runs the screen for starting a sign-in: it keeps a list of copied users shown in a grid, an
 * optional time of day and a seven-day repeat mask. The user list arrives as an intent extra and
 * is replaced wholesale whenever the add screen or the delete screen returns, both under request
 * code CC_RESULT. The time row opens a 24-hour picker whose listener stores the chosen time and
 * refreshes the label. The repeat row sends the day flags to WeekDaySelActivity and takes back its
 * result.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CcGridViewAdapter;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.MyGridView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * @title 发起签到界面
 */
public class SendSignActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton back, right;
	private TextView title,cc_num;
	private MyGridView gridmember;
	private View setdtimelay,setrepeatlay;
	private TextView setdtime,repeattime;
	private ArrayList<SimpleUser> ccuserList;
	private CcGridViewAdapter mccadapter;
	final static int TIME_12_DIALOG_ID = 0;
    final static int TIME_24_DIALOG_ID = 1;
    final static int DATE_DIALOG_ID = 2; //日期
	/**
	 * Hold the chosen time; they start at 0, but onPrepareDialog overwrites them with the current
	 * clock time until a time has been picked.
	 */
	private int mHour = 0,mMinute = 0;	
	/**
	 * Stays false until the picker's listener runs; while false, the label reads "无限制" and the
	 * picker opens at the current time.
	 */
	private boolean timevalid = false;
	/**
	 * One flag per weekday; it is sent to WeekDaySelActivity and replaced by the "sel_dayselinfo"
	 * array it returns.
	 */
	private boolean[] dayselinfo = new boolean[7];
	/**
	 * Shared by the add screen and the delete screen, so both results go through the same branch
	 * of onActivityResult.
	 */
	final int CC_RESULT = 5;
	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, so view lookups made during the base class's
		// creation find these views.
		this.setContentView(R.layout.activity_sendsign);
		super.onCreate(arg0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton)findViewById(R.id.button_title_left);
		right = (ImageButton)findViewById(R.id.button_title_right);
		title = (TextView)findViewById(R.id.text_title);
		cc_num = (TextView)findViewById(R.id.cc_num);
		gridmember = (MyGridView)findViewById(R.id.gridview2);
		setdtimelay = findViewById(R.id.setdtimelay);
		setdtime = (TextView)findViewById(R.id.setdtime);
		setrepeatlay = findViewById(R.id.setrepeatlay);
		repeattime = (TextView)findViewById(R.id.repeattime);
	}

	@Override
	protected void getExras() {
		// Can be null when the caller passed no list; setListener swaps in an empty list before
		// the grid is built.
		ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
	}
	@Override
	protected void setListener() {
		title.setText("发起签到");
		back.setImageResource(R.drawable.close_window); 
		back.setOnClickListener(this);
		right.setOnClickListener(this);	
		setdtimelay.setOnClickListener(this);
		setrepeatlay.setOnClickListener(this);
		gridmember.setOnItemClickListener(ccgridListener);
		// The adapter must receive a non-null list, so this check has to run before setccgridview.
		if(ccuserList == null){
			ccuserList = new ArrayList<SimpleUser>();
		}
		setccgridview();
	}

	/**
	 * Any tap ignores the position and opens the delete screen with the whole list.
	 */
	AdapterView.OnItemClickListener ccgridListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			gotodelccpersion();
		}
	};
	
	/**
	 * The first call builds the adapter and attaches its listeners once; later calls only swap in
	 * the current list and refresh it. The count label is rewritten every time, e.g. three users
	 * give "3人".
	 */
	private void setccgridview(){
		if(mccadapter==null){
			mccadapter = new CcGridViewAdapter(mappContext, ccuserList,true);
			ArrayList<NoteName> list = getApplicationContext().getnote_names();
			mccadapter.setnote_names(list);
			mccadapter.setImgListener(imglisener_cc);
			mccadapter.setDelUserListener(deluserlisener_cc);
			mccadapter.setAddListener(addlisener_cc);
			gridmember.setAdapter(mccadapter);
		}else{
			mccadapter.setUsers(ccuserList);
			mccadapter.notifyDataSetChanged();
		}
		int cc_size = 0;
		if (ccuserList!=null) {
			cc_size = ccuserList.size();
		}
		cc_num.setText(cc_size + "人");
	}
	
	/**
	 * The adapter tags each delete view with its SimpleUser; remove(Object) drops the first equal
	 * entry, then the grid and count refresh.
	 */
	private View.OnClickListener deluserlisener_cc = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			SimpleUser delUser = (SimpleUser)arg0.getTag();
			ccuserList.remove(delUser);
			setccgridview();
		}
	};
	
	private View.OnClickListener imglisener_cc = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		}
	};
	
	/**
	 * The current list is sent so the selection screen starts from the users already chosen.
	 */
	private View.OnClickListener addlisener_cc = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("userselList", ccuserList);
			startActivityForResult(intent, CC_RESULT);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.setdtimelay:
			// showDialog builds the dialog through onCreateDialog once and calls onPrepareDialog
			// each time it is shown.
			showDialog(TIME_24_DIALOG_ID);
			break;
		case R.id.setrepeatlay:
			intent = new Intent(SendSignActivity.this,WeekDaySelActivity.class);
			intent.putExtra("repeat_value", dayselinfo);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the current list and day flags stay as they are.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				dayselinfo = data.getBooleanArrayExtra("sel_dayselinfo");
				break;
			case CC_RESULT:
				// The returned "add_users" list replaces the whole list, whichever screen sent it.
				ccuserList = data.getParcelableArrayListExtra("add_users");
				setccgridview();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult mResult) {
		switch(req.getId()){
		case 215:
			MResult<Approve> mApprove = (MResult<Approve>) mResult;
			
			Approve o = mApprove.getObjects().get(0);
			
			break;
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult mResult) {
		switch(req.getId()){
		case 215:
			ToastUtils.showLongToast(mappContext, mResult.getMsg());
			break;
		}
	}
	
	@Override 	
	protected void callBeforeDataBack(HttpRequest req) {
		switch(req.getId()){
		case 215:
			// Progress dialog for request 215, closed again in callAfterDataBack.
			showProgressDialog("请稍后");
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch(req.getId()){
		case 215:
			cancelProgressDialog();
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        // Only the 24-hour id builds a dialog; any other id yields null.
        switch (id) {
	        case TIME_24_DIALOG_ID:
	            return new TimePickerDialog(this,mTimeSetListener, mHour, mMinute, 
	                            true);
	    }
	    return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
            case TIME_12_DIALOG_ID:
            case TIME_24_DIALOG_ID:
            	// Until a time is set, the picker reopens at the current clock time; after that it
            	// reopens at the last chosen time.
            	if(timevalid==false){
                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);            		
            	}
                ((TimePickerDialog) dialog).updateTime(mHour,mMinute);
                break;
		}
	}

	/**
	 * Formats as HH:mm, e.g. hour 9 and minute 5 give "09:05".
	 */
	private void updateDisplay() {
	    if (timevalid == true) {
			StringBuilder str_time = new StringBuilder().append(pad(mHour)).append(":").append(pad(mMinute));
			setdtime.setText(str_time.toString());
        } else {
        	setdtime.setText("无限制");
        }
	}
	
	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
	}
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
    	    timevalid = true;
    	    updateDisplay();
        }
    };
    
    //DelPersionActivity
    private void gotodelccpersion(){
		// Uses the same request code as the add screen, so the returned list replaces ccuserList
		// in the same way.
		Intent mintent = new Intent(mappContext, DelPersionActivity.class);
		mintent.putExtra("userselList", ccuserList);
		mintent.putExtra("canedit_persion", true);
		startActivityForResult(mintent, CC_RESULT);
	}
}
