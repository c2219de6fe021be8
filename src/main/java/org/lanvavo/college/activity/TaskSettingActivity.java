/*
 * Edits a task's settings: the executors, the report recipients (cc), the end time, the reminder
 * time, the repeat rule and the report frequency. It then either publishes a new task or saves
 * changes to an existing one. Intent extras fill the fields, initset derives default times and
 * labels, and the click handlers open pickers and sub-screens whose results come back through
 * onActivityResult. For a new task, send stores a NewWorkParam and local list rows and starts the
 * background sender. For an existing task in mode 1, saveshangecontent uploads pending images and
 * voice one at a time, and then change posts request 304. Mode 3 posts only times through
 * changeDelay. checkPermission is recomputed on each click and decides which rows may be edited.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.TaskChange;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkDetail;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkNotice;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.DateTimePickDialogUtil;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 设置
 */
public class TaskSettingActivity extends BaseActivity implements View.OnClickListener{
	
	private Button left, right;
	private TextView title;
	private ArrayList<SimpleUser> exeuserList,ccuserList;
	private TextView endtimetxt,txtimetxt,exename,ccname;
	/**
	 * Times in epoch milliseconds. 0 means the caller supplied none, -1 means cleared or absent,
	 * and the _old pair keeps the values loaded from an existing task so that edits send only what
	 * differs.
	 */
	private long endtime,txtime,endtime_old,txtime_old;
	private boolean resend,editinfo;
	private Group group_info;
	private ArrayList<String> mPics;
	private ArrayList<String> dataList;
	/**
	 * Flags that tell change which groups of parameters to put into the save request; some come
	 * from the caller's extras, others are set when a selection returns.
	 */
	private boolean audio_change,hear_uids_change,hear_phones_change;
	private String voiceFilePath = "",workgroup_id,entry,contentstr,start_time,cc_ids,chat_targetId;
	private boolean do_uid_change,do_phones_change,end_on,tx_on,from_widget;
	private String voiceLength = "0";
	private LocalBroadcastManager broadcastManager;
	private boolean bhas_send;
	/**
	 * sendindex is the position in mPics of the next image to handle during an edit save; the
	 * upload chain advances it and reads it again on every step.
	 */
	private int sendindex,chat_type;
	private ArrayList<WorkList> sendworkinfo;
	private Calendar endcalendar,txcalendar;
	/**
	 * today, nextday and nextday2 are fixed when initset runs and serve only the
	 * today/tomorrow/day-after labels; the min calendars are the earliest times the picker may
	 * offer.
	 */
	private Calendar min_endcalendar,min_txcalendar,nextday_calendar,today_calendar,nextday2_calendar;
	private DateTimePickDialogUtil mdatetimePickDialog;
	private DDPopupMenu mPopupMenu;
	private boolean content_change,images_change;
	/**
	 * 1 edits the full settings of an existing task; 3 locks repeat and report frequency and saves
	 * only times through changeDelay.
	 */
	private int mode;
	private WorkDetail work_detail;
	private WorkDBClient mworklistClient;
	/**
	 * settx_on: 0 or 1 shows the reminder switch on, -1 off; send maps any value >= 0 to is_remind
	 * 1. year..min hold the parts of the shown end time and are passed to the repeat picker.
	 */
	private int settx_on,year,day,min,hour,month;
	private SwitchView settx_box;
	private ImageView delend,end_arrow;
	private View tixinglay,exelay,cclay,endtimelay,txtimelay,zj_lay,repeatlay,group_exe_yd;
	private ImageView deltx,tx_arrow;
	/**
	 * Index into dataList; the last index (7) means a custom rule shown from repeat_selunit and
	 * repeat_editpl.
	 */
	private int repeat_sel_index = 0;//0为不重复
	private int repeat_selunit;//自定义单位：天，周，月；0，1，2
	private int repeat_editpl;//用户输入的频率
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private View repeatendtimelay;
	private TextView repeatnum,repeatendtime,zjtx_pl;
	private View arrow_exe,arrow_cc,arrow_repeat,arrow_zj;
	/**
	 * Request codes matched in onActivityResult.
	 */
	final int ALBUM_RESULT = 1;
	final int CAMERA_RESULT = 2;
	final int EXE_RESULT = 10;
	final int CC_RESULT = 11;
	final int REPAET_RESULT = 20;
	final int ZJ_RESULT = 21;
	/**
	 * upimgs are the images the task already had; edit_upimgs is rebuilt in mPics order during an
	 * edit save and becomes the images[] parameters.
	 */
	private ArrayList<UpImages> edit_upimgs,upimgs;
	private AlertDialog dlg;
	private Handler mHandler;
	private String repstoptime = "0000-00-00";

	/**
	 * The levels are ordered, and callers compare them with < and >=, so NONE < CCER < DOER <
	 * CREATER must hold if values are changed.
	 */
	private final int PERMISSION_NONE = 0;
	private final int PERMISSION_CCER = 1;
	private final int PERMISSION_DOER = 2;
	private final int PERMISSION_CREATER = 3;
	
	/**
	 * Returns the user's level for the loaded task. Without work_detail the screen is composing a
	 * new task, so the user counts as creator.
	 */
	private int checkPermission(){
		int permission_task = PERMISSION_CREATER;
		if(work_detail==null)
			return permission_task;
		String id = work_detail.getId();
		// An empty id or one of "0" or "-1" marks a task that doesn't exist yet on the server, so
		// nothing is editable.
		if(isNull(id)||"0".equals(id)||"-1".equals(id)){
			return PERMISSION_NONE;//空任务
		}
		String myUid_S = getCurrentUser().getId();
		String post_uid = work_detail.getpost_uid();
		String do_uid = work_detail.getdo_uid();
		if(myUid_S.equals(post_uid))
			return PERMISSION_CREATER;
		// The executor gets DOER rights only while task_status is "1"; in any other status they
		// drop to the cc level, as does anyone who is neither poster nor executor.
		if(myUid_S.equals(do_uid))
			return "1".equals(work_detail.gettask_status())?PERMISSION_DOER:PERMISSION_CCER;
		return PERMISSION_CCER;
	}
	
	/**
	 * Posted by success_dialog to run 2000 ms later: it closes the dialog, returns RESULT_OK with
	 * the intent the screen was opened with, and then opens the saved work.
	 */
	private Runnable runnable2=new Runnable() {
		public void run() {
			if(dlg!=null){
				dlg.dismiss();
				dlg = null;
			}
			setResult(RESULT_OK,mIntent);
			doAfterWorkSave();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is installed first so that the findViewById calls in findView find the views.
		setContentView(R.layout.activity_tasksetting);
		super.onCreate(savedInstanceState);
		initset();

	}
	
	/**
	 * Reads work_detail, mode, start_time and the view fields, so findView and getExras must
	 * already have run; it turns them into the initial times, labels and arrows.
	 */
	private void initset(){
		today_calendar = Calendar.getInstance();
		nextday_calendar = Calendar.getInstance();
		nextday_calendar.add(Calendar.DAY_OF_MONTH, 1);
		nextday2_calendar = Calendar.getInstance();
		nextday2_calendar.add(Calendar.DAY_OF_MONTH, 2);
		// Re-read from the intent; for an existing task they are replaced below by the task's own
		// values.
		endtime = mIntent.getLongExtra("endtime", 0);
		txtime = mIntent.getLongExtra("txtime", 0);
		String repeat_name = mIntent.getStringExtra("repeat_name");
		String repeat_custom_name = mIntent.getStringExtra("repeat_custom_name");
		String repeat_custom_val = mIntent.getStringExtra("repeat_custom_val");

		// Default report label for a new task; an existing task replaces it with its own period
		// schedule name.
		zj_str = "结束时汇报";
		// For an existing task the single executor is rebuilt from the do_ fields, and the cc list
		// from cc_arr, which getExras took from the ccpersions extra.
		if(work_detail!=null){
			SimpleUser user = new SimpleUser(work_detail.getdo_uid(), work_detail.getdo_uid(), work_detail.getdo_nickname(), work_detail.getdo_avatar(),
					work_detail.getdo_avatar_large(),1);
			exeuserList = new ArrayList<SimpleUser>();
			exeuserList.add(user);
			ArrayList<Ccpersion> ccarr = work_detail.getcc_arr();
			if(ccarr!=null&&ccarr.size()>0){
				ccuserList = new ArrayList<SimpleUser>();
				for(Ccpersion ccp:ccarr){
					ccuserList.add(new SimpleUser(ccp));
				}
			}
			
			String endtime_str = work_detail.getend_time();
			// A missing time or one that starts with "0" (the zero date) becomes -1, which leaves
			// the row empty instead of getting a default.
			if(isNull(endtime_str)||endtime_str.startsWith("0"))
				endtime = -1;
			else{
				endtime = BaseUtil.TransCalendar(endtime_str).getTimeInMillis();
			}
			// Snapshot used by change, changedsetting and the server callback to detect edits.
			endtime_old = endtime;
			String txtime_str = work_detail.getremind_time();
			if(isNull(txtime_str)||txtime_str.startsWith("0"))
				txtime = -1;
			else{
				txtime = BaseUtil.TransCalendar(txtime_str).getTimeInMillis();
			}
			txtime_old = txtime;
			repeat_name = work_detail.getrepeat_name();
			repeat_custom_name = work_detail.getrepeat_custom_name();
			repeat_custom_val = work_detail.getrepeat_custom_val();
			zj_str = work_detail.getPeriod_schedule_name();
			upimgs = work_detail.getimages_list();
			voiceFilePath = work_detail.getAudio();
			voiceLength = work_detail.getDuration();
			
			String repeat_stop_time_ = work_detail.getRepeat_stop_time();
			// An empty or zero stop date hides the row. Otherwise the text before the first space
			// is kept as the date, so the value must contain a space after it.
			if(repeat_stop_time_==null||repeat_stop_time_.equals("")||repeat_stop_time_.equals("0000-00-00 00:00:00")||repeat_stop_time_.equals("0000-00-00")){
				repeatendtimelay.setVisibility(View.GONE);
			}else{
				repeatendtimelay.setVisibility(View.VISIBLE);
				repeat_stop_time_ = repeat_stop_time_.substring(0, repeat_stop_time_.indexOf(" "));;
				repeatendtime.setText(repeat_stop_time_);
			}
		}
		setexeview();
		setccview();
		// Keeps a caller or task end time unless mode is 3. With endtime 0, or in mode 3, the
		// default below replaces it while endtime_old keeps the loaded value. A -1 leaves the row
		// empty with end_on false.
		if(endtime!=0&&mode!=3){
			if(endtime>0){
				endcalendar = Calendar.getInstance();
				endcalendar.setTimeInMillis(endtime);
				setEndTimeshow(endcalendar);
				end_on = true;
			}
		}else{
			// The default end is the day after start_time (or after today) at 17:30:00. For example,
			// opened on the 5th at 09:10 it gives the 6th at 17:30:00.
			endcalendar = isNull(start_time) ? Calendar.getInstance() : BaseUtil.TransCalendar2(start_time);
			endcalendar.add(Calendar.DAY_OF_MONTH,1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);
			setEndTimeshow(endcalendar);
			end_on=true;
			endtime = endcalendar.getTimeInMillis();
		}
		// A positive reminder is shown as is, 0 gets the default of the next day at 16:30:00 (an
		// hour before the default end), and -1 stays empty.
		if(txtime>0){
			txcalendar = Calendar.getInstance();
			txcalendar.setTimeInMillis(txtime);
			setTxTimeshow(txcalendar);
			tx_on=true;
		}
		else if(txtime==0){
			if(!isNull(start_time)){
				txcalendar = BaseUtil.TransCalendar2(start_time);//提醒
			}else
				txcalendar = Calendar.getInstance();
			txcalendar.add(Calendar.DAY_OF_MONTH, 1);
			txcalendar.set(Calendar.HOUR_OF_DAY, 16);
			txcalendar.set(Calendar.MINUTE, 30);
			txcalendar.set(Calendar.SECOND, 0);
			setTxTimeshow(txcalendar);
			tx_on=true;
			txtime = txcalendar.getTimeInMillis();
		}
		// The reminder switch row is only offered when composing a new task.
		if(work_detail!=null){
			tixinglay.setVisibility(View.GONE);
		}
		// The listener stores 1 or -1 in settx_on, which send later turns into is_remind.
		if(settx_on==1||settx_on==0){
			settx_box.setOpened(true);
		}
		else if(settx_on==-1){
			settx_box.setOpened(false);
		}
		settx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(View view) {
				settx_on = 1;
			}
			
			@Override
			public void toggleToOff(View view) {
				settx_on = -1;
			}
		});

		// The order of these labels defines repeat_sel_index: send and change put
		// dataList.get(index) into repeat_name, and the last entry stands for a custom rule.
		dataList = new ArrayList<String>();
		dataList.add("不重复");
		dataList.add("每天");
		dataList.add("工作日");
		dataList.add("每周");
		dataList.add("每两周");
		dataList.add("每月");
		dataList.add("每年");
		dataList.add("自定义");
		
		// Finds the stored repeat name. With no match the loop ends at 8, which is clamped to 7,
		// so an unknown name is treated as custom.
		if(!isNull(repeat_name)){
			int hasindex = 0;
			for(String s:dataList){
				if(s.equals(repeat_name))
					break;
				hasindex++;
			}
			repeat_sel_index = hasindex;
			if(repeat_sel_index==8)
				repeat_sel_index=7;
			// Maps the custom unit name to 0 (day), 1 (week) or 2 (month); any other name leaves
			// repeat_selunit unchanged.
			if(hasindex>=dataList.size()-1){//自定义
				if("每天".equals(repeat_custom_name))
					repeat_selunit = 0;
				else if("每周".equals(repeat_custom_name))
					repeat_selunit = 1;
				if("每月".equals(repeat_custom_name))
					repeat_selunit = 2;
			}
			// A null or non-numeric value throws and is ignored, leaving repeat_editpl at its
			// previous value.
			try{
			repeat_editpl = Integer.parseInt(repeat_custom_val);
			}catch(Exception e){}
			showrepeattxt();
		}else{
			repeatnum.setText("不重复");
		}
		
		zjtx_pl.setText(zj_str);
		// The group hint shows once, only when composing a new task inside a group; the preference
		// is written at once, so it doesn't return on later openings.
		if(work_detail==null&&!isNull(workgroup_id)&&!Prefs.getBoolean(mappContext,"group_ext_yd_has")){
			group_exe_yd.setVisibility(View.VISIBLE);
			Prefs.putBoolean(mappContext,"group_ext_yd_has",true);
		}
		// Users with no rights or cc rights see no edit arrows, except the cc arrow, because the
		// cc list can still be viewed.
		int permission_task_data = checkPermission();
		if(permission_task_data<=1){
			end_arrow.setVisibility(View.GONE);
			tx_arrow.setVisibility(View.GONE);
			arrow_exe.setVisibility(View.GONE);
			arrow_repeat.setVisibility(View.GONE);
			arrow_zj.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the row layout while showing that repeat and report
		// frequency can't be changed in mode 3.
		if(mode==3){
			arrow_repeat.setVisibility(View.INVISIBLE);
			arrow_zj.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		exelay = findViewById(R.id.exelay);
		cclay = findViewById(R.id.cclay);
		group_exe_yd = findViewById(R.id.group_exe_yd);
		exename = (TextView) findViewById(R.id.exename);
		ccname = (TextView) findViewById(R.id.ccname);

		settx_box = (SwitchView) findViewById(R.id.settx_box);
		repeatlay = findViewById(R.id.repeatlay);
		repeatnum = (TextView) findViewById(R.id.repeatnum);
		repeatendtimelay = findViewById(R.id.repeatendtimelay);
		repeatendtime = (TextView) findViewById(R.id.repeatendtime);

		endtimelay = findViewById(R.id.endtimelay);
		endtimetxt = (TextView) findViewById(R.id.endtimetxt);
		txtimelay = findViewById(R.id.txtimelay);
		txtimetxt = (TextView) findViewById(R.id.txtimetxt);
		tixinglay = findViewById(R.id.tixinglay);
		zj_lay = findViewById(R.id.zj_lay);
		zjtx_pl = (TextView) findViewById(R.id.zjtx_pl);
		delend = (ImageView) findViewById(R.id.delend);
		end_arrow = (ImageView) findViewById(R.id.end_arrow);
		deltx = (ImageView) findViewById(R.id.deltx);
		tx_arrow = (ImageView) findViewById(R.id.tx_arrow);
		arrow_exe = findViewById(R.id.arrow_exe);
		arrow_cc = findViewById(R.id.arrow_cc);
		arrow_repeat = findViewById(R.id.arrow_repeat);
		arrow_zj = findViewById(R.id.arrow_zj);
	}

	@Override
	protected void getExras() {
		exeuserList = mIntent.getParcelableArrayListExtra("exeuserList");
		ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
		endtime = mIntent.getLongExtra("endtime", 0);
		txtime = mIntent.getLongExtra("txtime", 0);
		resend = mIntent.getBooleanExtra("resend", false);
		editinfo = mIntent.getBooleanExtra("editinfo", false);

		entry = mIntent.getStringExtra("entry");
		contentstr = mIntent.getStringExtra("contentstr");
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		group_info = mIntent.getParcelableExtra("group_info");
		mPics = mIntent.getStringArrayListExtra("mPics");
		voiceLength = mIntent.getStringExtra("voiceLength");
		voiceFilePath = mIntent.getStringExtra("voiceFilePath");
		start_time = mIntent.getStringExtra("startday");
		// Keeps only the first 10 characters, the part that TransCalendar2 parses into the default
		// end and reminder day.
		if(start_time!=null&&start_time.length()>10)
			start_time = start_time.substring(0, 10);
		if(isNull(entry))
			entry = "1";
		chat_type = mIntent.getIntExtra("chat_type",0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		from_widget = mIntent.getBooleanExtra("from_widget",false);
		settx_on = mIntent.getIntExtra("settx_on", 0);
		// The cc people for an existing task come as a separate extra and replace whatever cc_arr
		// the parcelled task carried.
		work_detail = (WorkDetail) mIntent.getParcelableExtra("work_detail");
		if(work_detail!=null){
			ArrayList<Ccpersion> ccpersions = mIntent.getParcelableArrayListExtra("ccpersions");
			work_detail.setcc_arr(ccpersions);
		}
		mode = mIntent.getIntExtra("mode",0);//编辑任务相关
		
		// Flags from the previous screen saying the content, images or voice changed; change sends
		// those parts only when they are set.
		content_change = mIntent.getBooleanExtra("content_change",false);
		images_change = mIntent.getBooleanExtra("images_change",false);
		audio_change = mIntent.getBooleanExtra("audio_change",false);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.setting);
		// An existing task opened in mode 1 or 3 gets a confirm label; every other case publishes.
		if(work_detail!=null&&(mode==1||mode==3)){
			right.setText(R.string.confirm);
		}
		else{
		right.setText("发布");
		}
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		
		exelay.setOnClickListener(this);
		cclay.setOnClickListener(this);
		group_exe_yd.setOnClickListener(this);
		repeatlay.setOnClickListener(this);
		endtimelay.setOnClickListener(this);
		txtimelay.setOnClickListener(this);
		delend.setOnClickListener(this);
		deltx.setOnClickListener(this);
		zj_lay.setOnClickListener(this);

		// Both minimums are "now" when listeners are set. min_txcalendar is a clone so that the
		// two never share one Calendar.
		min_endcalendar = Calendar.getInstance();
		min_txcalendar = (Calendar) min_endcalendar.clone();
	}
	
	private void setccview(){
		int cc_persions_num = 0;
		if(ccuserList!=null){
			cc_persions_num = ccuserList.size();
		}
		if(cc_persions_num==0){
			ccname.setVisibility(View.INVISIBLE);
		}else{
			ccname.setVisibility(View.VISIBLE);
			String people_name="";
			// Entries with is_added 100 use user_nickname. Others use the note name the app keeps
			// for that client id, falling back to the nickname when it is empty.
			if(ccuserList.get(0).getis_added()==100)
				people_name = ccuserList.get(0).getuser_nickname();
			else{
				people_name = getApplicationContext().getnote_name(ccuserList.get(0).getClient_id());
				if(isNull(people_name))
					people_name = ccuserList.get(0).getNickname();
			}
			if(cc_persions_num>1)
				ccname.setText(people_name+"　"+cc_persions_num+"人");
			else
			ccname.setText(people_name);
		}
	}
	
	/**
	 * Same labelling as setccview, applied to the executor list.
	 */
	private void setexeview(){
		int exe_persions_num = 0;
		if(exeuserList!=null){
			exe_persions_num = exeuserList.size();
		}
		if(exe_persions_num==0){
			exename.setVisibility(View.INVISIBLE);
		}else{
			exename.setVisibility(View.VISIBLE);
			String people_name="";
			if(exeuserList.get(0).getis_added()==100)
				people_name = exeuserList.get(0).getuser_nickname();
			else{
				people_name = getApplicationContext().getnote_name(exeuserList.get(0).getClient_id());
				if(isNull(people_name))
					people_name = exeuserList.get(0).getNickname();
			}
			if(exe_persions_num>1)
				exename.setText(people_name+"　"+exe_persions_num+"人");
			else
			exename.setText(people_name);
					
		}
	}
	@Override
	public void onClick(View v) {
		int permission_task_data = checkPermission();
		if(group_exe_yd.getVisibility()==View.VISIBLE){
			group_exe_yd.setVisibility(View.GONE);
		}else
		switch (v.getId()) {
		case R.id.cclay:
			// In mode 3 both people lists are read-only and open in a plain list screen that
			// returns nothing.
			if(mode==3){
				Intent intent = new Intent(mappContext,DdUserListActivity.class);
				intent.putParcelableArrayListExtra("userselList", ccuserList);
				intent.putExtra("titlestr", "抄送人");
				startActivity(intent);
				break;
			}
			// Doers and creators may change cc people through the selector, whose result arrives
			// as CC_RESULT; lower levels can only view the list.
			if(permission_task_data>=2){
			Intent intent = new Intent(mappContext,SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("userselList", ccuserList);
			intent.putExtra("groupinfo", group_info);
			intent.putExtra("fromtask", true);
			intent.putExtra("cs_task", true);
			intent.putExtra("titlestr", "抄送人");
			startActivityForResult(intent, CC_RESULT);
			MobclickAgent.onEvent(mappContext, "task_set_hear_user");
			}else{
				gotocclist();
			}
			break;
		case R.id.exelay:
			if(mode==3){
				Intent intent = new Intent(mappContext,DdUserListActivity.class);
				intent.putParcelableArrayListExtra("userselList", exeuserList);
				intent.putExtra("titlestr", "执行人");
				startActivity(intent);
				break;
			}
			// Only the creator may change executors; a doer gets a toast, and cc or no-rights
			// users get no response.
			if(permission_task_data>=3){
			Intent intent = new Intent(mappContext,SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("userselList", exeuserList);
			intent.putExtra("groupinfo", group_info);
			intent.putExtra("titlestr", "执行人");
			intent.putExtra("fromtask", true);
			startActivityForResult(intent, EXE_RESULT);
			}else if(permission_task_data==2){
				ToastUtils.showLongToast(mappContext, "只有发布者可以修改此处");
			}
			break;
		case R.id.button_title_left:
			// checkfinish may already have finished the screen and started the home screen when it
			// was opened from a widget; the lines below still run.
			checkfinish();
			// While editing in mode 1 with unsaved setting changes, the user is asked whether to
			// save; otherwise the screen just closes.
			if(work_detail!=null&&mode==1){
				if(changedsetting()){
					canceldialog();
				}else{
					finish();
				}
			}
			else
			finish();
			break;
		case R.id.button_title_right:
			hideInputMethod();
			// saveshangecontent returns false only when validation fails. The progress dialog
			// shows only when it passed and the network is up, and the request callbacks dismiss
			// it.
			if(work_detail!=null&&mode==1){//编辑任务
				sendindex=0;
				boolean do_ = saveshangecontent();
				boolean haswork = this.hasNetWork();
				if(do_&&haswork){
					showProgressDialog("请稍后");
				}
			}
			else if(work_detail!=null&&mode==3){
				// Mode 3 exists to set a new end time, so it refuses to save without one.
				if(end_on&&endtime!=0){
					sendindex=0;
					changeDelay();
					boolean haswork = this.hasNetWork();
					if(haswork){
						showProgressDialog("请稍后");
					}
				}else{
					ToastUtils.showLongToast(mappContext, "请设置任务截止时间");
				}
			}
			else
			send();
			break;
		case R.id.right_arrow:
			delpersionorchoose();
			break;
		case R.id.endtimelay:
			// End time is creator-only; doers are told so, others get no response.
			if(permission_task_data<3){
				if(permission_task_data==2)
					ToastUtils.showLongToast(mappContext, "只有发布者可以修改此处");
				break;
			}
			hideInputMethod();
			showEndPopupMenu();
			MobclickAgent.onEvent(mappContext, "task_set_end_time");
			break;
		case R.id.txtimelay:
			if(permission_task_data<2){
				break;
			}
			hideInputMethod();
			showTxPopupMenu();
			MobclickAgent.onEvent(mappContext, "task_set_remind");
			break;
		// Clearing the end time also resets the repeat rule to none and hides its stop date,
		// because a repeat needs an end time. repeat_name_change makes an edit save send the
		// reset.
		case R.id.delend:
			if(permission_task_data<2){
				break;
			}
			delend.setVisibility(View.GONE);
			end_arrow.setVisibility(View.VISIBLE);
			endtimetxt.setText(" ");
			end_on = false;//置为无
			endtime = -1;
			endcalendar = null;
			repeatnum.setText("不重复");
			repeat_sel_index = 0;
			repeat_name_change = true;
			repeatendtime.setText("");
			repeatendtimelay.setVisibility(View.GONE);
			break;
		case R.id.repeatlay:
			if(permission_task_data<2||mode==3)
				break;
			// The current label is mapped back to an index. A label not in dataList, such as a
			// custom "每3天", maps to the custom entry, and an empty label to -1. The end date and
			// time parts set by setEndTimeshow go to the picker.
			if(end_on){
			Intent mintent = new Intent(mappContext,SingelSelActivity.class);
			String str = repeatnum.getText().toString();
			if(!isNull(str)){
				repeat_sel_index = -1;
				int listnum = 0;
				for(String s:dataList){
					if(str.equals(s)){//找到了已设置过的
						repeat_sel_index=listnum;
						break;
					}
					listnum++;
				}
				if(repeat_sel_index==-1){//自定义
					repeat_sel_index=dataList.size()-1;
				}
			}else
				repeat_sel_index=-1;
			mintent.putExtra("repeat_sel_index",repeat_sel_index);
			mintent.putExtra("year",year);
			mintent.putExtra("month",month);
			mintent.putExtra("day",day);
			mintent.putExtra("hour",hour);
			mintent.putExtra("min",min);
			startActivityForResult(mintent,REPAET_RESULT);
			}else{
				ToastUtils.showLongToast(mappContext, "需先设置截止时间，才能设置重复!");
			}
			// The analytics event fires even when the toast refused the action.
			MobclickAgent.onEvent(mappContext, "task_set_repeat");
			break;
		case R.id.deltx:
			if(permission_task_data<2){
				break;
			}
			deltx.setVisibility(View.GONE);
			tx_arrow.setVisibility(View.VISIBLE);
			txtimetxt.setText(" ");
			txcalendar = null;//置为无
			tx_on = false;
			txtime = -1;
			break;
		case R.id.group_exe_yd:
			group_exe_yd.setVisibility(View.GONE);
			break;
		// Report frequency is creator-only, locked in mode 3, and needs an end time; the chosen
		// label returns as ZJ_RESULT.
		case R.id.zj_lay:
			if(mode==3)
				break;
			if(permission_task_data<3){
				if(permission_task_data==2)
					ToastUtils.showLongToast(mappContext, "只有发布者可以修改此处");
				break;
			}
			if(end_on){
			Intent mintent = new Intent(mappContext,SingelSelActivity.class);
			mintent.putExtra("pl_str",zjtx_pl.getText().toString());
			mintent.putExtra("type",1);
			startActivityForResult(mintent,ZJ_RESULT);
			}else{
				ToastUtils.showLongToast(mappContext, "需先设置截止时间，才能设置此项!");
			}
			MobclickAgent.onEvent(mappContext, "task_set_repeat");
			break;
		default:
			break;
		}
	}
	
	
	private void hideInputMethod() {//隐藏软键盘
	// peekDecorView returns null before the window has a decor view, in which case there is no
	// keyboard to hide.
	View winToken=getWindow().peekDecorView();
	 if(winToken!=null){
	mInputMethodManager.hideSoftInputFromWindow(winToken.getWindowToken(), 0);
	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed sub-screens change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EXE_RESULT:
				// A person cannot be both executor and cc. Any cc entry that matches a newly
				// chosen executor is dropped, matched by client id, or by mobile when the
				// executor's client id is "0".
				exeuserList = data.getParcelableArrayListExtra("add_users");//执行人
				if(exeuserList!=null&&exeuserList.size()>0&&ccuserList!=null&&ccuserList.size()>0){//如果执行人和汇报人有重复，汇报人要去掉相关人
					ArrayList<Integer> hasIndex = new ArrayList<Integer>();
					String s_uid,s_phone;
					String add_uid,add_phone;
					int index = 0;
					for(SimpleUser s:ccuserList){
						s_uid = s.getClient_id();
						s_phone = s.getmobile();
						boolean hasin = false;
						for(SimpleUser add:exeuserList){
							add_uid = add.getClient_id();
							add_phone = add.getmobile();
							if("0".equals(add_uid)){
								if(!isNull(add_phone)&&add_phone.equals(s_phone)){
									hasin = true;
									break;
								}
							}else{
								if(add_uid.equals(s_uid)){
									hasin = true;
									break;
								}
							}
						}
						if(hasin){
							hasIndex.add(index);
						}
						index++;
					}
					if(hasIndex.size()>0){
						// Indices are removed from the highest down so the earlier ones stay
						// valid: hits at 1 and 3 remove 3 first, then 1.
						for(int i=hasIndex.size()-1;i>=0;i--){
							int has1 = hasIndex.get(i)	;
							ccuserList.remove(has1);
						}
						setccview();
					}

				}
				setexeview();
				do_uid_change = true;
				do_phones_change = true;
				break;
			case CC_RESULT:
				// Mirror of the executor case: the new cc list wins, and executors who also appear
				// in it are removed.
				ccuserList = data.getParcelableArrayListExtra("add_users");//汇报人
				if(exeuserList!=null&&exeuserList.size()>0&&ccuserList!=null&&ccuserList.size()>0){
					ArrayList<Integer> hasIndex = new ArrayList<Integer>();
					String s_uid,s_phone;
					String add_uid,add_phone;
					int index = 0;
					for(SimpleUser s:exeuserList){
						s_uid = s.getClient_id();
						s_phone = s.getmobile();
						boolean hasin = false;
						for(SimpleUser add:ccuserList){
							add_uid = add.getClient_id();
							add_phone = add.getmobile();
							// Here the test looks at the executor's client id; an executor without
							// one ("0") is matched by a non-empty mobile.
							if("0".equals(s_uid)){
								if(!isNull(s_phone)&&s_phone.equals(add_phone)){
									hasin = true;
									break;
								}
							}else
							if(s_uid.equals(add_uid)){
								hasin = true;
								break;
							}
						}
						if(hasin){
							hasIndex.add(index);
						}
						index++;
					}
					if(hasIndex.size()>0){
						for(int i=hasIndex.size()-1;i>=0;i--){
							int has1 = hasIndex.get(i)	;
							exeuserList.remove(has1);
						}
						setexeview();
					}
				}
				setccview();
				hear_uids_change = true;
				hear_phones_change = true;
				break;
			case REPAET_RESULT:
				repeat_sel_index = data.getIntExtra("sel_index",0);
				repeat_selunit = data.getIntExtra("selunit",0);
				repeat_editpl = data.getIntExtra("editpl",0);
				int endyear = data.getIntExtra("year",0);
				// The picker month is 0-based, so +1. Single digits are padded: month index 0
				// becomes "01" and day 5 becomes "05".
				int endmonth = data.getIntExtra("month",0)+1;
				int endday = data.getIntExtra("day",0);
				String mm1,dd1;
				if(endmonth<10)
					mm1 = "0"+endmonth;
				else
					mm1 = ""+endmonth;
				if(endday<10)
					dd1= "0"+endday;
				else
					dd1 = ""+endday;
				repstoptime = endyear+"-"+mm1+"-"+dd1;
				repeatendtimelay.setVisibility(View.VISIBLE);
				// The shown text, not repstoptime, is what send and change read back as the repeat
				// stop date.
				repeatendtime.setText(endyear+"-"+mm1+"-"+dd1);
				showrepeattxt();
				repeat_name_change = true;
				break;
			case ZJ_RESULT:
				zj_str = data.getStringExtra("pl_str");
				zjtx_pl.setText(zj_str);
				// Marks the frequency so an edit save sends period_schedule_val.
				period_schedule_val_change = true;
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Custom rules are shown as "每" + value + unit: unit 1 with value 2 gives "每2周". A unit
	 * outside 0..2 leaves the old text. Other indices show the preset label.
	 */
	private void showrepeattxt(){
		int all_from_size = dataList.size();
		if(repeat_sel_index==all_from_size-1){//自定义
			String unit1 = null;
			if(repeat_selunit==0)
				unit1 = "每"+repeat_editpl+"天";
			else if(repeat_selunit==1)
				unit1 = "每"+repeat_editpl+"周";
			else if(repeat_selunit==2)
				unit1 = "每"+repeat_editpl+"月";
			if(unit1!=null)
				repeatnum.setText(unit1);
		}else{
			repeatnum.setText(dataList.get(repeat_sel_index));
		}
	
	}
	/**
	 * Edit-save entry point, called again for every image. The report label becomes a code: "不汇报"
	 * -1, "结束时汇报" 0, "日汇报" 1, "周汇报" 7, "月汇报" 30, anything else -1.
	 */
	private boolean saveshangecontent() {
		String zj_pl = zjtx_pl.getText().toString();
		String zj_pl_;
		if(isNull(zj_pl)){
			zj_pl_="-1";
		}
		else if("不汇报".equals(zj_pl))
			zj_pl_="-1";
		else if("结束时汇报".equals(zj_pl))
			zj_pl_="0";
		else if("日汇报".equals(zj_pl))
			zj_pl_="1";
		else if("周汇报".equals(zj_pl))
			zj_pl_="7";
		else if("月汇报".equals(zj_pl))
			zj_pl_="30";
		else
			zj_pl_="-1";
		// Without an end time, a repeat rule other than none and any frequency other than -1 or 0
		// are refused; false tells the caller not to show progress.
		if(endtime<=0||!end_on){
			if(repeat_sel_index!=0){//需要截止时间
				ToastUtils.showLongToast(mappContext, "需先设置截止时间，才能设置重复!");
				return false;
			}else
			if(!zj_pl_.equals("-1")&&!zj_pl_.equals("0")){//需要截止时间
				ToastUtils.showLongToast(mappContext, "需先设置截止时间，才能设置汇报频率!");
				return false;
			}
		}
		// Walks mPics one image at a time. Upload callbacks re-enter this method, so true only
		// means the chain has started, not that it finished.
		if(mPics!=null&&mPics.size()>sendindex){//开始上传图片
			// The first step empties the list so that a second save attempt doesn't keep images
			// from an earlier one.
			if(sendindex==0){
				if(edit_upimgs==null)
					edit_upimgs=new ArrayList<UpImages>();
				else
					edit_upimgs.clear();
			}
			boolean is_uploaded = isUploadedOssFile(mPics.get(sendindex));
			// An image already stored (by key or http URL) is not uploaded again: its UpImages
			// entry is reused by matching imgurl. One not found in upimgs adds nothing to
			// edit_upimgs.
			if(is_uploaded||mPics.get(sendindex).startsWith("http")){//已上传过的图片
				if(edit_upimgs==null)
					edit_upimgs=new ArrayList<UpImages>();
				String imgstr = mPics.get(sendindex);
				if(upimgs!=null&&upimgs.size()>0){
					for(UpImages up:upimgs){
						String big = up.getimgurl();
						if(big.equals(imgstr)){
							edit_upimgs.add(up);
							break;
						}
					}
				}
				sendindex++;
				if(mPics.size()>sendindex){
					// The recursion here is synchronous, one level per already-uploaded image.
					saveshangecontent();
				}
				else {
					// After the last image the voice is uploaded if needed; its callback calls
					// change, so change runs here only when no upload started.
					boolean is_need_upaudio = check_need_up_voice();
					if(!is_need_upaudio)
					change();
				}
			}else {
				// Asynchronous: the callback advances sendindex and comes back here.
				sendOssFile_content_img(mPics.get(sendindex));
			}
		}else{
			boolean is_need_upaudio = check_need_up_voice();
			if(!is_need_upaudio)
			change();
		}
		
		return true;
	}
	
	
	/**
	 * Starts a voice upload only for a changed local recording. true means sendOssFile_voice now
	 * owns the call to change.
	 */
	private boolean check_need_up_voice() {
		boolean do_ = false;
		if(audio_change&&!isNull(voiceFilePath)&&!isUploadedOssFile(voiceFilePath)){
			do_ = true;
			sendOssFile_voice(voiceFilePath);
		}
		return do_;
	}
	
	/**
	 * Posts request 304 with only the changed parts. The task is identified by work_detail's id,
	 * and work_detail is updated locally to match what is sent.
	 */
	private void change() { // 修改
		String send_url = addSysWebService("system_service.php?action=save_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_detail.getId());
		String content = work_detail.getContent();
		if(content_change){
		params.put("content", content);
		int first_line = content.indexOf("\n");
		int cs = content.length();
		// second_line holds up to 50 characters after the first newline. "Title\nabc" has
		// first_line 5 and length 9, so sub_l is 3 and it sends "abc". A newline at index 0 or at
		// the end sends "".
		if(first_line>0&&first_line<cs-1){//有第二行
			int sub_l = cs-first_line-1;
			int sub_l_end = sub_l>50?50:sub_l;
			String second_line = content.substring(first_line+1, first_line+1+sub_l_end);
			params.put("second_line", second_line);
		}else{
			params.put("second_line","");
		}
		}
		// Changed images go as images[0], images[1], ... using the large URL. An empty list sends
		// images[0] as "" so the task ends up with none.
		if(images_change){
			if(edit_upimgs!=null&&edit_upimgs.size()>0){
				int index = 0;
				for(UpImages up:edit_upimgs){
					String big = up.getimgurlbig();
					params.put("images["+index+"]", big);
					index++;
				}
			}else{//没图
				params.put("images[0]","");
			}
		}
		if(audio_change){
		if(voiceFilePath==null){
			voiceFilePath = "";
			voiceLength="0";
		}
		params.put("audio", voiceFilePath);
		params.put("duration", voiceLength);
		}
		int do_me = 0,hear_me = 0;
		
		String me_uid = getCurrentUser().getId();
		
		cc_ids="";
		String do_uids = "",do_phones= "";
		// Phone-only people (is_added 100 or client id "0") go into phones as
		// "nickname|mobile|charindex" entries; the others go into the uid list. With no executors
		// do_me is 1, so the user counts as executor.
		if(exeuserList!=null&&exeuserList.size()>0){
			
			String client_id="";
			for(SimpleUser s:exeuserList){
				if(s.getis_added()==100||s.getClient_id().equals("0")){
					do_phones+=s.getNickname()+"|"+s.getmobile()+"|"+s.getCharindex()+",";
				}else{
					client_id = s.getClient_id();
					do_uids+=client_id+",";
					if(me_uid.equals(client_id))
					do_me = 1;
				}
			}
			
		}else{
			do_me=1;
		}
		// The lists are built every time but sent only after an executor change. An empty uid list
		// goes as "0", and the uids start cc_ids for save_work_chang_db.
		if(do_uid_change){
			if(do_uids.endsWith(","))
				do_uids = do_uids.substring(0, do_uids.length()-1);
			if(do_phones.endsWith(","))
				do_phones = do_phones.substring(0, do_phones.length()-1);
			if(do_uids.length()==0)
				params.put("do_uid", "0");
			else{
				params.put("do_uid", do_uids);
				cc_ids+=do_uids;
			}
			if(do_phones.length()==0)
				params.put("do_phones","");
			else
				params.put("do_phones", do_phones);
		}
		
		if(hear_uids_change){//汇报人
		if(ccuserList!=null&&ccuserList.size()>0){
			String hear_uids = "",hear_phones= "";
			for(SimpleUser s:ccuserList){
				String client_id ="";
				if(s.getis_added()==100||s.getClient_id().equals("0")){
					hear_phones+=s.getNickname()+"|"+s.getmobile()+"|"+s.getCharindex()+",";
				}else{
					client_id = s.getClient_id();
					hear_uids+=client_id+",";
					if(me_uid.equals(client_id))
						hear_me = 1;
				}
			}
			
			// If the user is neither executor nor cc, their own uid is added so they still receive
			// reports.
			if(hear_me==0&&do_me==0){//汇报人没有我,执行人没有,把我加上
				hear_uids+=me_uid+",";
			}
			if(hear_uids.endsWith(","))
				hear_uids = hear_uids.substring(0, hear_uids.length()-1);
			if(hear_phones.endsWith(","))
				hear_phones = hear_phones.substring(0, hear_phones.length()-1);
			
			if(hear_uids.length()==0)
				params.put("hear_uids", "0");
			else{
				params.put("hear_uids", hear_uids);
				if(isNull(cc_ids))
				cc_ids=hear_uids;
				else
				cc_ids+=","+hear_uids;
			}
			if(hear_phones.length()==0)
				params.put("hear_phones","");
			else
				params.put("hear_phones", hear_phones);
		
		}else{
			// An empty cc list sends the user's uid, unless the user is the executor, in which
			// case it sends "0".
			if(do_me==0)
				params.put("hear_uids", me_uid);
			else
				params.put("hear_uids", "0");
			params.put("hear_phones", "");
		}
		}
		
		// Reminder and end time go only when they differ from the loaded values. A cleared or off
		// value sends the zero timestamp.
		if(txtime != txtime_old){//提醒时间
		if(txtime!=0&&tx_on){
		    Calendar txcalendar_change = Calendar.getInstance();
		    txcalendar_change.setTimeInMillis(txtime);
			String remind_time = sdf.format(txcalendar_change.getTime());
			params.put("remind_time", remind_time);
			if(work_detail!=null)
				work_detail.setremind_time(remind_time);
		}
		else{
			params.put("remind_time", "0000-00-00 00:00:00");
			if(work_detail!=null)
				work_detail.setremind_time("0000-00-00 00:00:00");
		}
		}
		
		if(endtime != endtime_old){//截止时间
		if(endtime!=0&&end_on){
		    Calendar endcalendar_change = Calendar.getInstance();
		    endcalendar_change.setTimeInMillis(endtime);
			String end_time = sdf.format(endcalendar_change.getTime());
			params.put("end_time", end_time);
			if(work_detail!=null)
				work_detail.set_end_time(end_time);
		}
		else{
			params.put("end_time", "0000-00-00 00:00:00");
			if(work_detail!=null)
				work_detail.set_end_time("0000-00-00 00:00:00");
		}
		}
		
		if(repeat_name_change){//重复setting
			int all_from_size = dataList.size();
			String repeat_name_from;
			// A custom rule sends the name "自定义" with its unit and value; a preset sends its label
			// with unit "每天" and value "0". The stop date gets " 00:00:00" appended, or is the
			// zero timestamp when empty.
			if(repeat_sel_index==all_from_size-1){//自定义
				repeat_name_from = "自定义";
				params.put("repeat_name",repeat_name_from);
				String str = null;
				if(repeat_selunit==0)
					str="每天";
				else if(repeat_selunit==1)
					str="每周";
				else if(repeat_selunit==2)
					str="每月";
				if(str!=null)
				params.put("repeat_custom_name",str);
				params.put("repeat_custom_val",String.valueOf(repeat_editpl));
			}else{//非自定义
				repeat_name_from = dataList.get(repeat_sel_index);
				params.put("repeat_name",repeat_name_from);
				params.put("repeat_custom_name","每天");
				params.put("repeat_custom_val","0");
			}
			String stop_time = repeatendtime.getText().toString();
			if(isNull(stop_time))
				stop_time="0000-00-00 00:00:00";
			else
				stop_time+=" 00:00:00";
			params.put("repeat_stop_time", stop_time);
			if(work_detail!=null){
				work_detail.setRepeat_name(params.get("repeat_name"));
				work_detail.setRepeat_custom_name(params.get("repeat_custom_name"));
				work_detail.setRepeat_custom_val(params.get("repeat_custom_val"));
				work_detail.setRepeat_stop_time(params.get("repeat_stop_time"));
			}
		}
		// Same label-to-code mapping as at the top of saveshangecontent.
		if(period_schedule_val_change){
			String zj_pl = zjtx_pl.getText().toString();
			String zj_pl_;
			if(isNull(zj_pl)){
				zj_pl_="-1";
			}
			else if("不汇报".equals(zj_pl))
				zj_pl_="-1";
			else if("结束时汇报".equals(zj_pl))
				zj_pl_="0";
			else if("日汇报".equals(zj_pl))
				zj_pl_="1";
			else if("周汇报".equals(zj_pl))
				zj_pl_="7";
			else if("月汇报".equals(zj_pl))
				zj_pl_="30";
			else
				zj_pl_="-1";
			params.put("period_schedule_val", zj_pl_);
			if(work_detail!=null)
				work_detail.setPeriod_schedule_val(zj_pl_);
		}
		
		HttpRequest httpRequest = new HttpRequest(304,
				send_url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<TaskChange>(jsonObject) {

					@Override
					public TaskChange parse(JSONObject jo)
							throws RequestException {
						TaskChange mp = new TaskChange(jo);
						return mp;
					}

				};
			}
		};
		// Up to 2 tries; the result arrives in callBackForServerSucess under id 304, like
		// changeDelay.
		httpRequest.setTryTimes(2);
		getDataFromServer(httpRequest);
	}
	
	/**
	 * Mode 3 save: edit_mode "1" with the reminder only if changed, and the end time always, as
	 * the zero timestamp when it is off.
	 */
	private void changeDelay() { // 修改任务延长
		String send_url = addSysWebService("system_service.php?action=save_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_detail.getId());
		params.put("edit_mode","1");
			if(txtime != txtime_old){//提醒时间
				if(txtime!=0&&tx_on){
				    Calendar txcalendar_change = Calendar.getInstance();
				    txcalendar_change.setTimeInMillis(txtime);
					String remind_time = sdf.format(txcalendar_change.getTime());
					params.put("remind_time", remind_time);
					if(work_detail!=null)
						work_detail.setremind_time(remind_time);
				}
				else{
					params.put("remind_time", "0000-00-00 00:00:00");
					if(work_detail!=null)
					work_detail.setremind_time("0000-00-00 00:00:00");
				}
			}
		if(endtime != 0&&end_on){
		    Calendar endcalendar_change = Calendar.getInstance();
		    endcalendar_change.setTimeInMillis(endtime);
			String end_time = sdf.format(endcalendar_change.getTime());
			params.put("end_time", end_time);
			if(work_detail!=null)
				work_detail.set_end_time(end_time);
		}
		else{
			params.put("end_time", "0000-00-00 00:00:00");
			if(work_detail!=null)
				work_detail.set_end_time("0000-00-00 00:00:00");
		}
		HttpRequest httpRequest = new HttpRequest(304,
				send_url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<TaskChange>(jsonObject) {

					@Override
					public TaskChange parse(JSONObject jo)
							throws RequestException {
						TaskChange mp = new TaskChange(jo);
						return mp;
					}

				};
			}
		};
		httpRequest.setTryTimes(2);
		getDataFromServer(httpRequest);
	}
	
	/**
	 * Uploads one image under "task/". On success the object key is appended to edit_upimgs,
	 * sendindex advances, and the chain resumes or moves on to the voice and change.
	 */
	private void sendOssFile_content_img(final String filepath) {
		log_w("sendOssFile_content_img filepath="+filepath);
		sendFileToOss("task/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				String objkey = request.getObjectKey();
				
				if(edit_upimgs==null)
					edit_upimgs=new ArrayList<UpImages>();
				edit_upimgs.add(new UpImages("", objkey, "100", "100"));
				sendindex++;
				int allsize = mPics.size();
				log_w("send file ok size="+allsize + ", sendindex="+sendindex);
				if(allsize>sendindex){
					saveshangecontent();
				}
				else{
					boolean is_need_upaudio = check_need_up_voice();
					if(!is_need_upaudio)
					change();
				}
			}
			
			@Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
            	// A failure stops the chain and hides progress; the toast goes through
            	// runOnUiThread because the callback may run off the main thread. The next save
            	// restarts at index 0.
            	log_w("send file fail ");
            	cancelProgressDialog();
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
					}
				});
            	if (clientExcepion != null) {
                    // 本地异常如网络异常等
            		log_w("clientExcepion ="+clientExcepion.getMessage());
            	}
            	if (serviceException != null) {
                    // 服务异常
                	log_w("serviceException ="+serviceException.getMessage());
            	}
            }
		});
	}
	
	private void sendOssFile_voice(final String filepath) {
		log_w("sendOssFile_voice filepath="+filepath);
		sendFileToOss("task/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				String objkey = request.getObjectKey();
				
				// The local path is replaced by the uploaded object key, which change then sends
				// as the audio value.
				voiceFilePath = objkey;
				change();
			}
			@Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
            	log_w("send file fail ");
            	cancelProgressDialog();
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
					}
				});
            	if (clientExcepion != null) {
                    // 本地异常如网络异常等
            		log_w("clientExcepion ="+clientExcepion.getMessage());
            	}
            	if (serviceException != null) {
                    // 服务异常
                	log_w("serviceException ="+serviceException.getMessage());
            	}
            }
		});
	}
	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult result) {
		switch (request.getId()) {
		// Saves the returned task through the app, broadcasts the changed rows and replaces the
		// first row in the local sent list. It then re-schedules or cancels the end ("5") and
		// reminder ("4") notices when those times changed, and finishes.
		case 304:
			TaskChange taskchange = (TaskChange) ((MResult<?>) result).getObjects().get(0);
			getApplicationContext().save_task_after(taskchange);
			ArrayList<WorkList> new_info = taskchange.getTask_list();
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.college.changedworks");
			intent.putParcelableArrayListExtra("changedworks",new_info);
			intent.putExtra("task_id", work_detail.getId());
			intent.putExtra("work_id", work_detail.getId());
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);  
			localBroadcastManager.sendBroadcast(intent);
			String userid2 = getCurrentUser().getId();
			mworklistClient = WorkDBClient.get(mappContext,userid2);
			mworklistClient.delete_sent(new_info.get(0).id,"2",userid2);
			mworklistClient.insert_sent(new_info,userid2);
			// 更新通知提醒
			String userid_test = getCurrentUser().getId();
			if(endtime!=endtime_old){//截止设置了或变了
				if(endtime!=0&&end_on){//如果有了结束时间
					// Uses endcalendar, which holds the accepted end time whenever end_on is true.
					String end_time_str = BaseUtil.TransTimeAndDate(endcalendar);
					WorkNotice worknotice = new WorkNotice(work_detail.getId(),"1",work_detail.getContent(),end_time_str,"5");
					WorkNoticeDBClient.get(mappContext,userid_test).insert_orupdate(worknotice,userid_test,"5");
					getApplicationContext().loadandsetAlarm();
				}else{
					if(work_detail!=null)//没有结束时间时取消以前的结束Alarm
						getApplicationContext().canceloneAlarm(work_detail.getId(),"5");
				}
			}
			if(txtime != txtime_old){//提醒时间
				if(txtime!=0&&tx_on){
					String txtime_str = BaseUtil.TransTimeAndDate(txcalendar);
					WorkNotice worknotice = new WorkNotice(work_detail.getId(),"1",work_detail.getContent(),txtime_str,"4");
					WorkNoticeDBClient.get(mappContext,userid_test).insert_orupdate(worknotice,userid_test,"4");
					getApplicationContext().loadandsetAlarm();
				}else{
					getApplicationContext().canceloneAlarm(work_detail.getId(),"4");
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Run from runnable2: it reports the first saved row to the app, then opens the single task or
	 * the list of tasks and closes this screen.
	 */
	private void doAfterWorkSave(){
		if(sendworkinfo!=null&&sendworkinfo.size()>0){
			WorkList oneworklist = sendworkinfo.get(0);
			getApplicationContext().send_work_after(String.valueOf(oneworklist.id),oneworklist.add_workmate_uids,oneworklist.do_phone_usernames,oneworklist.hear_phone_usernames);
			getApplicationContext().save_work_chang_db(cc_ids);
					if(sendworkinfo.size()==1){
					Intent intent = new Intent(mContext,TaskInfoActivity.class);
					intent.putExtra("work_id",oneworklist.id);
					startActivity(intent);
					finish();
					rightInLeftOut();
					}else{
						Intent intent = new Intent(mContext,MultiworkListActivity.class);
						intent.putExtra("worklist",sendworkinfo);
						startActivity(intent);
						finish();
						rightInLeftOut();
					}
		}
	}
	
	
	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult result) {
		switch (request.getId()) {
		case 9:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		// Both known requests show the server's message; the screen stays open so the user can
		// retry.
		case 304:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 9:
			showProgressDialog("正在上传...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 9:
			cancelProgressDialog();
			break;
		// The progress dialog from the save buttons is closed whether request 304 succeeded or
		// failed.
		case 304:
			cancelProgressDialog();
		default:
			break;
		}
	}

	/**
	 * 发送新任务广播
	 */
	private void sendnewwork_broadcast(){
		// Tells listeners a new task was queued, carrying the local rows built by send; the
		// manager is created on first use.
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.newworksend");
		intent.putExtra("sendwork",sendworkinfo);
		if(broadcastManager==null)
			broadcastManager = LocalBroadcastManager.getInstance(this);  
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts a changed task with from_set true so receivers can tell the change came from this
	 * screen.
	 */
	private void send_change_brodcast(WorkDetail work_detail2){
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.work.change");
		intent.putExtra("work_id", work_detail2.getId());
		intent.putExtra("work_detail",work_detail2);
		intent.putExtra("from_set", true);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);  
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void success_dialog(String str){
		// Touching outside can't close it; runnable2 closes it and continues after 2000 ms.
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();  
        window.setContentView(R.layout.dialog_delete_success);
		TextView text = (TextView) window.findViewById(R.id.title);
		text.setText(str);
		mHandler = new Handler();
		mHandler.postDelayed(runnable2, 2000);
	}
	
	
	
	/**
	 * Opens the cc list in editable mode; its result comes back as CC_RESULT, like the selector.
	 * An empty list opens nothing.
	 */
	private void delpersionorchoose(){
		if(ccuserList==null||ccuserList.size()==0)
			return;
		Intent intent = new Intent(mappContext,DelPersionActivity.class);
		intent.putExtra("userselList", ccuserList);
		intent.putExtra("canedit_persion", true);
		intent.putExtra("titlestr", "汇报人");
		startActivityForResult(intent, CC_RESULT);
	}
	
	/**
	 * Read-only view of the cc list for users who may not edit it.
	 */
	private void gotocclist(){
		if(ccuserList==null||ccuserList.size()==0)
			return;
		Intent intent = new Intent(mappContext,DelPersionActivity.class);
		intent.putExtra("userselList", ccuserList);
		intent.putExtra("canedit_persion", false);
		intent.putExtra("titlestr", "抄送人");
		startActivity(intent);
	}
	
	/**
	 * Without a current end time the picker starts at the default of the next day at 17:30:00. The
	 * one picker helper is shared with the reminder and re-initialised with this start time and
	 * the end minimum.
	 */
	private void showEndPopupMenu(){
		if(this.endcalendar==null){
		
			if(!isNull(start_time)){
				endcalendar = BaseUtil.TransCalendar2(start_time);
			}else
			endcalendar = Calendar.getInstance();
			endcalendar.add(Calendar.DAY_OF_MONTH, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);
		}
		if(mdatetimePickDialog==null)
			mdatetimePickDialog = new DateTimePickDialogUtil(this,this.endcalendar,this.min_endcalendar.getTimeInMillis());
		else
			mdatetimePickDialog.setInittime(this.endcalendar,this.min_endcalendar.getTimeInMillis());

		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener2);
	}
	
	/**
	 * A time that is not after now is refused, and endtime stays as it was. When an end time is
	 * set, endcalendar is moved back to it.
	 */
	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {
		@Override
		public void onComplete(Calendar comaplete){
			endcalendar.setTimeInMillis(comaplete.getTimeInMillis());
			Calendar nowcalendar = Calendar.getInstance();
			if(endcalendar.after(nowcalendar)){
				setEndTimeshow(endcalendar);
				endtime = endcalendar.getTimeInMillis();
				end_on = true;
			}else{
				if(endtime>0)
					endcalendar.setTimeInMillis(endtime);
				ToastUtils.showLongToast(mappContext, "截止时间需在当前时间之后!");
			}
		}
	};
	
	/**
	 * With no active reminder, the picker starts one hour before the end time, kept inside working
	 * hours. 18:30 gives 17:30, hour 17, so 17:00 that day. 09:00 gives 08:00, hour 8, so 17:00
	 * the day before. 14:00 gives 13:00, kept.
	 */
	private void showTxPopupMenu(){
		if(this.txcalendar==null||!tx_on){
			// No end time: the same next-day default as initset, 16:30:00.
			if(endcalendar==null){
			
				if(!isNull(start_time)){
					txcalendar = BaseUtil.TransCalendar2(start_time);//提醒
				}else
				txcalendar = Calendar.getInstance();
				txcalendar.add(Calendar.DAY_OF_MONTH,1);
				txcalendar.set(Calendar.HOUR_OF_DAY, 16);
				txcalendar.set(Calendar.MINUTE, 30);
				txcalendar.set(Calendar.SECOND, 0);
			}else{
				txcalendar = Calendar.getInstance();
				txcalendar.setTimeInMillis(endcalendar.getTimeInMillis());
				txcalendar.add(Calendar.HOUR_OF_DAY, -1);
				int hour = txcalendar.get(Calendar.HOUR_OF_DAY);
				if(hour>=17){
					txcalendar.set(Calendar.HOUR_OF_DAY, 17);
					txcalendar.set(Calendar.MINUTE, 0);
					txcalendar.set(Calendar.SECOND, 0);

				}else if(hour<=8){
					txcalendar.set(Calendar.HOUR_OF_DAY, 17);
					txcalendar.set(Calendar.MINUTE, 0);
					txcalendar.set(Calendar.SECOND, 0);
					long ss = txcalendar.getTimeInMillis();
					ss-=24*60*60*1000;
					txcalendar.setTimeInMillis(ss);
				}
			}
		}
		if(mdatetimePickDialog==null)
		mdatetimePickDialog = new DateTimePickDialogUtil(this,this.txcalendar,this.min_txcalendar.getTimeInMillis());
		else
		mdatetimePickDialog.setInittime(this.txcalendar,this.min_txcalendar.getTimeInMillis());
		mdatetimePickDialog.dateTimePicKDialog(tx_compltelisener2);
	}
	
	DateTimePickDialogUtil.OnDateCompleteListener tx_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {
		@Override
		public void onComplete(Calendar comaplete){
			// A past time is refused and txtime keeps its previous value, though txcalendar holds
			// the rejected time until the next pick.
			txcalendar.setTimeInMillis(comaplete.getTimeInMillis());
			Calendar nowcalendar = Calendar.getInstance();
			if(txcalendar.after(nowcalendar)){
				setTxTimeshow(txcalendar);
				txtime = txcalendar.getTimeInMillis();
				tx_on = true;
			}else{
				ToastUtils.showLongToast(mappContext, "提醒时间需在当前时间之后!");
			}
		}
	};
	/**
	 * Labels the end time "今天", "明天" or "后天" plus characters 11 to 15 of TransTimeAndDate; other
	 * days use TransTimeAndWeek2. It then stores the parts for the repeat picker and sets arrows
	 * by level.
	 */
	private void setEndTimeshow(Calendar endcalendar2){
	
		String endtime_str;
		if(BaseUtil.isSameDay(endcalendar2, today_calendar)){
			endtime_str = "今天 "+BaseUtil.TransTimeAndDate(endcalendar2).subSequence(11, 16);
		}else if(BaseUtil.isSameDay(endcalendar2, nextday_calendar)){
			endtime_str = "明天 "+BaseUtil.TransTimeAndDate(endcalendar2).subSequence(11, 16);
		}else if(BaseUtil.isSameDay(endcalendar2, nextday2_calendar)){
			endtime_str = "后天 "+BaseUtil.TransTimeAndDate(endcalendar2).subSequence(11, 16);
		}else{
			endtime_str = BaseUtil.TransTimeAndWeek2(endcalendar2);
		}
		
		year = endcalendar2.get(Calendar.YEAR); 
		// MONTH is 0-based, and that is the form the repeat picker receives.
		month = endcalendar2.get(Calendar.MONTH); 
		day = endcalendar2.get(Calendar.DAY_OF_MONTH);//当前月中的日期 
		endcalendar2.getActualMinimum(Calendar.DATE);
		endcalendar2.getActualMaximum(Calendar.DATE);
		hour = endcalendar2.get(Calendar.HOUR_OF_DAY);
		min = endcalendar2.get(Calendar.MINUTE);
		endcalendar2.get(Calendar.SECOND);//秒
		endtimetxt.setText(endtime_str);
		int permission_task_data = checkPermission();
		// No rights or cc show neither arrow nor delete; a doer sees the arrow but cannot clear;
		// the creator gets the delete button instead of the arrow.
		if(permission_task_data<2){
			end_arrow.setVisibility(View.GONE);
			delend.setVisibility(View.GONE);
		}
		else if(permission_task_data<3){
			end_arrow.setVisibility(View.VISIBLE);
			delend.setVisibility(View.GONE);
		}else{
			end_arrow.setVisibility(View.INVISIBLE);
			delend.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same labelling as setEndTimeshow. Here doers and creators may both clear the reminder, while
	 * the lower levels see neither control.
	 */
	private void setTxTimeshow(Calendar txcalendar2){
		String endtime_str = "";
		if(BaseUtil.isSameDay(txcalendar2, today_calendar)){
			endtime_str = "今天 "+BaseUtil.TransTimeAndDate(txcalendar2).subSequence(11, 16);
		}else if(BaseUtil.isSameDay(txcalendar2, nextday_calendar)){
			endtime_str = "明天 "+BaseUtil.TransTimeAndDate(txcalendar2).subSequence(11, 16);
		}else if(BaseUtil.isSameDay(txcalendar2, nextday2_calendar)){
			endtime_str = "后天 "+BaseUtil.TransTimeAndDate(txcalendar2).subSequence(11, 16);
		}else{
			endtime_str = BaseUtil.TransTimeAndWeek2(txcalendar2);
		}
		txtimetxt.setText(endtime_str);
		int permission_task_data = checkPermission();
		if(permission_task_data<2){
			tx_arrow.setVisibility(View.GONE);
			deltx.setVisibility(View.GONE);
		}
		else{
			tx_arrow.setVisibility(View.INVISIBLE);
			deltx.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 把用户列表转换成JSON字符串
	 * 
	 * @return JSON字符串
	 */
	private static String changeArrayDateToJson(ArrayList<SimpleUser> datas) {
		String jsonstr = null;
		try {
			JSONArray jsonarr = new JSONArray();
			JSONObject jsondata = new JSONObject();
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				SimpleUser ccpersion = datas.get(i);
				JSONObject itemdata = new JSONObject();
				itemdata.put("uid", ccpersion.getClient_id());
				itemdata.put("usercode", ccpersion.getusercode());
				itemdata.put("avatar", ccpersion.getAvatar());
				itemdata.put("avatar_large", ccpersion.getAvatar_large());
				itemdata.put("nickname", ccpersion.getNickname());
				itemdata.put("is_activated", ccpersion.getis_activated());
				jsonarr.put(itemdata);
			}
			jsondata.put("ccUsers", jsonarr);
			jsonstr = jsondata.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonstr;
	}
	
	/**
	 * Publishes a new task locally: it validates, fills and saves a NewWorkParam, builds one local
	 * list row per executor, starts the background sender and opens the result screen.
	 */
	private void send() {
		if(contentstr==null||contentstr.trim().isEmpty()){
			ToastUtils.showLongToast(mappContext, "请输入任务内容");
			return;	
		}
		String zj_pl = zjtx_pl.getText().toString();
		String zj_pl_;
		if(isNull(zj_pl)){
			zj_pl_="-1";
		}
		else if("不汇报".equals(zj_pl))
			zj_pl_="-1";
		else if("结束时汇报".equals(zj_pl))
			zj_pl_="0";
		else if("日汇报".equals(zj_pl))
			zj_pl_="1";
		else if("周汇报".equals(zj_pl))
			zj_pl_="7";
		else if("月汇报".equals(zj_pl))
			zj_pl_="30";
		else
			zj_pl_="-1";
		// Same end-time rule as saveshangecontent: a repeat or a periodic report needs an end
		// time.
		if(endtime<=0||!end_on){
			if(repeat_sel_index!=0){//需要截止时间
				ToastUtils.showLongToast(mappContext, "需先设置截止时间，才能设置重复!");
				return;
			}else
			if(!zj_pl_.equals("-1")&&!zj_pl_.equals("0")){//需要截止时间
				ToastUtils.showLongToast(mappContext, "需先设置截止时间，才能设置汇报频率!");
				return;
			}
		}
		int myuid_int=0;
		String myuid_S = getCurrentUser().getId();
		// The user id must be numeric, or parseInt throws. An id of 0 means no task is created and
		// the screen stays open.
		if(!isNull(myuid_S))
			myuid_int = Integer.parseInt(myuid_S);
		if(myuid_int!=0){
			// The publish button is disabled so that a second tap cannot queue the task twice.
			this.right.setEnabled(false);
		    NewWorkParam newWorkParam = new NewWorkParam();
			newWorkParam.setMyuid(myuid_int);
			newWorkParam.setCategory(2);//type
			if(chat_type>0){
			newWorkParam.setChat_type(chat_type);
			newWorkParam.setChat_targetId(chat_targetId);
			}
			newWorkParam.setEntry(isNull(entry)?"1":entry);
			if(!isNull(workgroup_id)){
				newWorkParam.setWorkgroup_id(workgroup_id);
			}else
				newWorkParam.setWorkgroup_id("0");
			
			newWorkParam.setContent(contentstr);
			String images = "";
			if(mPics!=null&&mPics.size()>0){
				int size = mPics.size();
				int i=0;
				for(String s:mPics){
					if(s.endsWith("?x-oss-process=style/general"))
						images+=s.subSequence(0,s.length()-28);
					else
						images+=s;
					if(i<size-1)
						images+="a12b@";
					i++;
				}
			newWorkParam.setImages(images);
			}
			if(!isNull(voiceFilePath)){
			newWorkParam.setVoicepath(voiceFilePath);
			newWorkParam.setDuration(voiceLength);
			}
			newWorkParam.setPeriod_schedule_val(zj_pl_);

			// People are split the same way as in change; here the lists are always sent, because
			// every field is new.
			int do_me=0,hear_me=0;
			cc_ids="";
			String do_uids="",do_phones="";
			if(exeuserList!=null&&exeuserList.size()>0){
				
				String client_id="";
				for(SimpleUser s:exeuserList){
					if(s.getis_added()==100||s.getClient_id().equals("0")){
						do_phones+=s.getNickname()+"|"+s.getmobile()+"|"+s.getCharindex()+",";
					}
					else{
						client_id = s.getClient_id();
						do_uids+=client_id+",";
						if(myuid_S.equals(client_id))
						do_me = 1;
					}
				}
				
			}else{
				do_me = 1;
			}
			if(do_uids.endsWith(","))
				do_uids = do_uids.substring(0, do_uids.length()-1);
			if(do_phones.endsWith(","))
				do_phones = do_phones.substring(0, do_phones.length()-1);
			if(do_uids.length()==0)
				newWorkParam.setTouids("0");
			else{
				newWorkParam.setTouids(do_uids);
				cc_ids+=do_uids;
			}
			if(do_phones.length()==0)
				newWorkParam.setDo_phones("");
			else
				newWorkParam.setDo_phones(do_phones);
			
			String ccpersions = null;
			String hear_name = "";
			// With no cc people, hear_name is the user's nickname and the count stays 1; the local
			// rows show these.
			int hear_cc_size = 1;
			if(ccuserList!=null&&ccuserList.size()>0){
				String hear_uids = "",hear_phones= "";
				ccpersions = changeArrayDateToJson(ccuserList);
				hear_name = ccuserList.get(0).getNickname();
				hear_cc_size = ccuserList.size();
				String client_id="";
				for(SimpleUser s:ccuserList){
					if(s.getis_added()==100||s.getClient_id().equals("0")){
						hear_phones+=s.getNickname()+"|"+s.getmobile()+"|"+s.getCharindex()+",";
					}
					else{
						client_id = s.getClient_id();
						hear_uids+=client_id+",";
						if(myuid_S.equals(client_id))
						hear_me = 1;
					}
				}
				if(hear_me==0&&do_me==0){//汇报人没有我,执行人没有,把我加上
					hear_uids+=myuid_S+",";
				}
				if(hear_uids.endsWith(","))
					hear_uids = hear_uids.substring(0, hear_uids.length()-1);
				if(hear_phones.endsWith(","))
					hear_phones = hear_phones.substring(0, hear_phones.length()-1);
				
				if(hear_uids.length()==0)
					newWorkParam.setHear_uids("0");
				else{
					newWorkParam.setHear_uids(hear_uids);
					if(isNull(cc_ids))
						cc_ids=hear_uids;
					else
						cc_ids+=","+hear_uids;
				}
				if(hear_phones.length()==0)
					newWorkParam.setHear_phones("");
				else
					newWorkParam.setHear_phones(hear_phones);
			
			}else{
				hear_name = getCurrentUser().getNickname();
				if(do_me==0)
					newWorkParam.setHear_uids(myuid_S);
				else
					newWorkParam.setHear_uids("0");
				newWorkParam.setHear_phones("");
			}
			
			if(txtime>0&&tx_on){
			    Calendar txcalendar_change = Calendar.getInstance();
			    txcalendar_change.setTimeInMillis(txtime);
				String remind_time = sdf.format(txcalendar_change.getTime());
				newWorkParam.setRemind_time(remind_time);
			}
			else{
				newWorkParam.setRemind_time("0000-00-00 00:00:00");
			}
			if(endtime>0&&end_on){
			    Calendar endcalendar_change = Calendar.getInstance();
			    endcalendar_change.setTimeInMillis(endtime);
				String end_time = sdf.format(endcalendar_change.getTime());
				newWorkParam.setEnd_time(end_time);
			}
			else{
				newWorkParam.setEnd_time("0000-00-00 00:00:00");
			}
			if(isNull(start_time))
				newWorkParam.setStart_time("0000-00-00");
			else
				newWorkParam.setStart_time(start_time);
			if(settx_on>=0)
			newWorkParam.setIs_remind(1);//是否需要提醒
			else
			newWorkParam.setIs_remind(0);
				int all_from_size = dataList.size();
				String repeat_name_from;
				if(repeat_sel_index==all_from_size-1){//自定义
					repeat_name_from = "自定义";
					newWorkParam.setRepeat_name(repeat_name_from);
					String str = null;
					if(repeat_selunit==0)
						str = "每天";
					else if(repeat_selunit==1)
						str="每周";
					else if(repeat_selunit==2)
						str="每月";
					if(str!=null)
					newWorkParam.setRepeat_custom_name(str);
					newWorkParam.setRepeat_custom_val(String.valueOf(repeat_editpl));
				}else{//非自定义
					repeat_name_from = dataList.get(repeat_sel_index);
					newWorkParam.setRepeat_name(repeat_name_from);
					newWorkParam.setRepeat_custom_name("每天");
					newWorkParam.setRepeat_custom_val("0");
				}
				String stop_time = repeatendtime.getText().toString();
				if(isNull(stop_time))
					stop_time="0000-00-00 00:00:00";
				else
					stop_time+=" 00:00:00";
				newWorkParam.setRepeat_stop_time(stop_time);
			
			// One timestamp ties together the NewWorkParam, the WorkSendingInfo and the
			// TaskInfoActivity extra used to find the queued task.
			long now_time_ = System.currentTimeMillis();
			newWorkParam.setLocal_create_time(now_time_);
			newWorkParam.setStopped(0);
			
			newWorkParam.save();
			
			WorkSendingInfo workSendingInfo = new WorkSendingInfo();
			workSendingInfo.setLocal_create_time(now_time_);
			// Extra sending info is stored only when there are images or cc people to carry.
			boolean need_send_info = false;
			if(!isNull(images)){
				workSendingInfo.setLocalpath(images);
				need_send_info=true;
			}
			if(!isNull(ccpersions)){//抄送人
				workSendingInfo.setCcUsers(ccpersions);
				need_send_info=true;
			}
			
			if(need_send_info)
			workSendingInfo.save();
			
			//启动发送
			DingBackgroundNetter.getInstance().addNetRequest();
			String create_time__ = BaseUtil.TransLongTimeAndDate(now_time_);
			sendworkinfo = new ArrayList<WorkList>();
			// Each executor gets its own local row carrying the total executor count; with none,
			// one row is made for the user.
			if(exeuserList!=null&&exeuserList.size()>0){
				for(SimpleUser s:exeuserList){
				WorkList worklist = new WorkList(newWorkParam,getCurrentUser(),s,exeuserList.size(),create_time__,now_time_,hear_cc_size,hear_name);
				worklist.sort_time=worklist.start_time;
				sendworkinfo.add(worklist);
				}
			}else{
				User myinfo = getCurrentUser();
				SimpleUser s = new SimpleUser(myinfo.getId(),myinfo.getusercode(),myinfo.getNickname());
				WorkList worklist = new WorkList(newWorkParam,myinfo,s,1,create_time__,now_time_,hear_cc_size,hear_name);
				worklist.sort_time=worklist.start_time;
				sendworkinfo.add(worklist);
			}
			mworklistClient = WorkDBClient.get(mappContext,myuid_S);
			mworklistClient.insert_sending(sendworkinfo,myuid_S);
			mworklistClient.insert_sent(sendworkinfo,myuid_S);
			getApplicationContext().save_work_chang_db(cc_ids);
			// One row opens the task by creation time; several open the multi-task list.
			if(sendworkinfo.size()==1){
				Intent intent = new Intent(mContext,TaskInfoActivity.class);
				intent.putExtra("work_creattime",now_time_);
				log_w("sendtask work_creattime = "+now_time_);
		        startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,MultiworkListActivity.class);
				intent.putExtra("worklist",sendworkinfo);
				startActivity(intent);
			}
			sendnewwork_broadcast();
			bhas_send = true;
			// The saved draft text is cleared once the task has been queued.
			Prefs.putString(getApplicationContext(), "lastsendwork_txt", "");
			finish();
		}
	}

	
	/**
	 * Report frequency label, set in initset and from ZJ_RESULT.
	 */
	private String zj_str;
	private boolean repeat_name_change,period_schedule_val_change;
	
	/**
	 * "保存" runs the same save path as the confirm button; "放弃" closes the screen without saving.
	 */
	private void canceldialog(){//是否保存修改
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();  
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
		TextView text = (TextView) window.findViewById(R.id.msg);
		text.setText("是否保存修改内容？");
		TextView cancelView = (TextView) window.findViewById(R.id.cancel);
		cancelView.setText("放弃");
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("保存");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				sendindex=0;
				boolean do_ = saveshangecontent();
				boolean haswork = hasNetWork();
				if(do_&&haswork){
					showProgressDialog("请稍后");
				}
			}
		});
	}
	
	/**
	 * Only people, time, repeat and frequency edits count here; content, image, voice and
	 * phone-only flags don't trigger the save prompt.
	 */
	private boolean changedsetting(){//编辑
		boolean send_change = do_uid_change||hear_uids_change||txtime != txtime_old||endtime != endtime_old||repeat_name_change||period_schedule_val_change;
		return send_change;
	}

	
	/**
	 * When the screen was opened from a widget and the home screen isn't in the activity stack,
	 * this closes the screen and opens the home screen.
	 */
	private void checkfinish(){
		if(from_widget){
			if(ActivityStack.getTopActivity(FirstPageActivity.class)==null){
				finish();
				startActivity(new Intent(this, FirstPageActivity.class));
				this.overridePendingTransition(R.anim.left_in,
				R.anim.right_out);
			}
		}
	}
	
	
	@Override
	protected boolean onKeyBack() {
		boolean can_back = true;
		if(mPopupMenu!=null&&mPopupMenu.isShowing())
			mPopupMenu.dimiss();
		else{
			checkfinish();
			if(dlg!=null){
				dlg.dismiss();
				dlg = null;
				setResult(RESULT_OK,mIntent);
				finish();
			}else{
				can_back = false;
			}
		}
		return can_back;
	}
	

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Removing runnable2 stops a pending success step from opening screens after this one is
		// gone; the picker helper is released too.
		try{
		if(mHandler!=null&&runnable2!=null)
			mHandler.removeCallbacks(runnable2);
		}catch(Exception e){}
		if(mdatetimePickDialog!=null){
			mdatetimePickDialog.clear();
			mdatetimePickDialog=null;
		}
		dlg = null;
		super.onDestroy();
	}

}
