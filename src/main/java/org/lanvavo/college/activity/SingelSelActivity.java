/*
 * Shows a one-choice list titled by the intent's type: report mode (1), vote type (2), or repeat
 * rule (any other value). The options are built in onCreate and preselected by matching pl_str,
 * then handed to SingleSelAdapter. For types 1 and 2, tapping an item returns its label. For
 * repeat, the last item opens RepeatDefineActivity and its result is passed back. Any other repeat
 * item opens a date picker for the repeat end. That date must fall after the task deadline given
 * in the intent and at most two years from now.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SingleSelAdapter;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DateTimePickDialogUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class SingelSelActivity extends BaseActivity{
	
	private ImageButton back,right;
	private TextView title;
	private ListView listview;
	
	private ArrayList<String>dataList;
	private SingleSelAdapter adapter;
	/**
	 * Row highlighted in the adapter; for types 1 and 2 it is recomputed from pl_str in onCreate.
	 */
	private int repeat_sel_index = 0;
	private int type;

	/**
	 * Row last tapped, read from the view's tag; returned as sel_index once an end date is
	 * accepted.
	 */
	int index;
	private String pl_str;
	int choiceNum;
	private int year,month,day,hour,min;
	
	private long endtime;
	private Calendar endcalendar,min_endcalendar;
	private String start_time;
	private boolean end_on;
	
	private DateTimePickDialogUtil mdatetimePickDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_single_sel);
		super.onCreate(savedInstanceState);
		
		// The label is matched against pl_str to find the preselected row. Example: "周汇报" gives 3;
		// a missing or unknown label falls back to row 1.
		if(type == 1){
			dataList = new ArrayList<String>();
			dataList.add("不汇报");
			dataList.add("结束时汇报");
			dataList.add("日汇报");
			dataList.add("周汇报");
			dataList.add("月汇报");
			
			boolean find = false;
			int i = 0;
			for(String data:dataList){
				if(data.equals(pl_str)){
					find = true;
					break;
				}
				i++;
			}
			if(find){
				repeat_sel_index = i;
			}else{
				repeat_sel_index = 1;
			}
			
		}else if(type == 2){
			dataList = new ArrayList<String>();
			// choiceNum from 2 to 5 gives choiceNum + 1 options (single choice, unlimited, then
			// limits of 2 up to choiceNum). Any other value gives all six, and the intent default
			// is 2.
			switch (choiceNum) {
				case 2:
					dataList.add("单选");
					dataList.add("多选，无限制");
					dataList.add("多选，最多2项");
					break;
				case 3:
					dataList.add("单选");
					dataList.add("多选，无限制");
					dataList.add("多选，最多2项");
					dataList.add("多选，最多3项");
					break;
				case 4:
					dataList.add("单选");
					dataList.add("多选，无限制");
					dataList.add("多选，最多2项");
					dataList.add("多选，最多3项");
					dataList.add("多选，最多4项");
					break;
				case 5:
					dataList.add("单选");
					dataList.add("多选，无限制");
					dataList.add("多选，最多2项");
					dataList.add("多选，最多3项");
					dataList.add("多选，最多4项");
					dataList.add("多选，最多5项");
					break;
				default:
					dataList.add("单选");
					dataList.add("多选，无限制");
					dataList.add("多选，最多2项");
					dataList.add("多选，最多3项");
					dataList.add("多选，最多4项");
					dataList.add("多选，最多5项");
					break;
			}
			boolean find = false;
			int i = 0;
			for(String data:dataList){
				if(data.equals(pl_str)){
					find = true;
					break;
				}
				i++;
			}
			if(find){
				repeat_sel_index = i;
			}else{
				repeat_sel_index = 1;
			}
		}else{
			// The repeat list keeps the index passed in the intent, and its last row must remain
			// the custom option, since the click handler and onActivityResult treat the final
			// index as custom.
			dataList = new ArrayList<String>();
			dataList.add("不重复");
			dataList.add("每天");
			dataList.add("工作日");
			dataList.add("每周");
			dataList.add("每两周");
			dataList.add("每月");
			dataList.add("每年");
			dataList.add("自定义");
		}
		
		
		filllist();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	
	@Override
	protected void getExras() {
		repeat_sel_index = mIntent.getIntExtra("repeat_sel_index", 0);
		pl_str = mIntent.getStringExtra("pl_str");
		type = mIntent.getIntExtra("type", 0);
		choiceNum = mIntent.getIntExtra("choiceNum", 2);
		year = mIntent.getIntExtra("year", 0);
		month = mIntent.getIntExtra("month", 0);
		day = mIntent.getIntExtra("day", 0);
		hour = mIntent.getIntExtra("hour", 0);
		min = mIntent.getIntExtra("min", 0);
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	private void filllist(){
		// The adapter is created once; later calls only move the selection and refresh.
		if(adapter == null){
			adapter = new SingleSelAdapter(mappContext, dataList, listview);
			adapter.setselListener(clicklistener);
			adapter.setselindex(repeat_sel_index);
			listview.setAdapter(adapter);
		}else{
			adapter.setselindex(repeat_sel_index);
			adapter.notifyDataSetChanged();
		}
	}
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			index = (int) v.getTag(R.id.index);
			int size = dataList.size() - 1;
			// Types 1 and 2 return at once with the tapped label as pl_str.
			if(type == 1 || type == 2){
				Intent intent = new Intent();
				intent.putExtra("pl_str", dataList.get(index));
				setResult(RESULT_OK,intent);
				finish();
			}else{
				//重复 不重复 自定义
				if(size == index){
					//自定义
					Intent intent = new Intent(mContext, RepeatDefineActivity.class);
					intent.putExtra("year", year);
					intent.putExtra("month", month);
					intent.putExtra("day", day);
					intent.putExtra("hour", hour);
					intent.putExtra("min", min);
					startActivityForResult(intent, 1);
				}else{
					showEndPopupMenu();
				}
			}
			
		}
	};

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	@Override
	public void callBackForServerFailed(final HttpRequest request,
			final BaseResult result) {
	}

	@Override
	protected void callBackForGetDataFailed(final int action, final int message) {
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		if(type == 1){
			title.setText("总结/汇报");
		}else if(type == 2){
			title.setText("投票类型");
		}else{
			title.setText("重复");
		}
		min_endcalendar = Calendar.getInstance();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
            case 1:{
            	if (resultCode == RESULT_OK) {
            		// The custom-repeat result is forwarded unchanged, with sel_index set to the
            		// last row.
            		data.putExtra("sel_index", dataList.size() - 1);
            		this.setResult(RESULT_OK, data);
            		finish();
                }
            }
		}
	}
	
	private void showEndPopupMenu() {
		// Built only on first use. The final set overwrites year, month, day, hour and minute with
		// the intent's values, so from the earlier steps only the zeroed seconds remain.
		if(endcalendar==null){
			if(!isNull(start_time)){
				endcalendar = BaseUtil.TransCalendar2(start_time);
			}else{
				endcalendar = Calendar.getInstance();
			}
			endcalendar.add(Calendar.DAY_OF_MONTH, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);
			endcalendar.set(year, month, day, hour, min);
        }
        if (mdatetimePickDialog == null) {
        	// The picker is created once and reused, and each time it is reset to endcalendar with
        	// min_endcalendar (taken in setListener) as the lower bound.
        	mdatetimePickDialog = new DateTimePickDialogUtil(SingelSelActivity.this,endcalendar, min_endcalendar.getTimeInMillis(),end_on);
        }else {
        	mdatetimePickDialog.setInittime(endcalendar, min_endcalendar.getTimeInMillis());
        }
        mdatetimePickDialog.dateTimePicKDialog(end_compltelisener2);
    }
	
	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {

        @Override
        public void onComplete(Calendar calendar) {
            long timeInMillis = calendar.getTimeInMillis();
          //重复截止时间
         	endcalendar.setTimeInMillis(timeInMillis);
         	Calendar cal = Calendar.getInstance();
         	cal.set(year, month, day, hour, min);
         	// The chosen end must be later than the task deadline rebuilt from the intent's year,
         	// month, day, hour and minute.
         	if(endcalendar.after(cal)){
         		//判断是否大于两年
         		long now = Calendar.getInstance().getTimeInMillis();
                long distance = timeInMillis - now;
                // Two years in minutes is 60 * 24 * 365 * 2 = 1,051,200. An end 800 days ahead is
                // 1,152,000 minutes away, so the toast shows and nothing is returned.
                double fenniandouble = 60 * 24 * 365 * 2;
                long fennians = distance / 1000 / 60;
                if(fennians > fenniandouble){
                	ToastUtils.showLongToast(mappContext, "重复截止时间应小于两年!");
                	return;
                }
         		// Only the picked date (year, month, day) is returned, together with the tapped
         		// row and the incoming selection.
         		Intent intent = new Intent();
             	intent.putExtra("sel_index", index);
             	intent.putExtra("repeat_sel_index", repeat_sel_index);
             	intent.putExtra("year", calendar.get(Calendar.YEAR));
             	intent.putExtra("month", calendar.get(Calendar.MONTH));
             	intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
             	setResult(RESULT_OK,intent);
         		finish();
         		
         	}else{
         		ToastUtils.showLongToast(mappContext, "重复截止时间应大于任务截止时间!");
         	}
        }
    };
	
	
	
}
