/*
 * Shows one poll in two modes chosen by the type extra: a preview of a draft built from intent
 * extras ("0"), and a live poll ("1") loaded from the server with request 312. From preview, the
 * right button runs send(), which saves the poll locally, queues it and broadcasts it; the send
 * result returns as a local broadcast matched in handleEvent by local_create_time. In live mode,
 * addChoices and removeChoices build the selected option ids in arrayList, the submit button posts
 * them with request 313, and the delete dialog posts request 314. All server replies arrive in
 * callBackForServerSucess and callBackForServerFailed keyed by request id and share the type,
 * vote_id and choiceNum fields. The screen also deletes matching system messages through RongIM
 * and reports read, submitted, ended and removed polls with local broadcasts.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ChoiceAdapte;
import org.lanvavo.college.adapter.PictureAdapter3;
import org.lanvavo.college.adapter.PictureAdapter4;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.VoteDetail;
import org.lanvavo.college.entity.VoteId;
import org.lanvavo.college.entity.VoteResult;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyListView;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class TouPiaoActivity extends BaseActivity {
	
	private String type = "1";// 0 预览  1 投票
	
	String workgroup_id;
	String entry;
	String vote_id;
	private VoteDetail voteDetail;
	
	String titlestr;  //发布的标题
	String contentstr; // 发布的详情
	private ArrayList<String> mPics; //接收传递过来的预览缩略图路径
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private ArrayList<String> mBigPics;
	private ArrayList<UpImages> upimgs;
	ArrayList<String> chioces;//发布选项
	String votetypestr; //投票类型
	long endtimestr;  //投票结束时间
	String is_anonymous; // 是否是匿名发布
	String groupNmbs; // 应参与投票人数
	String timeAndDate; // 发起时间
	
	private int chat_type;
	private String chat_targetId;
	private boolean from_notification;
	private boolean from_widget;
	private boolean from_today;
	
	ArrayList<String> arrayList;
	/**
	 * Selection limit used by addChoices and ChoiceAdapte; 1 makes addChoices keep only the latest
	 * option, and the other values are set from vote_type codes 0 and 2 to 5 or from the matching
	 * preview label.
	 */
	private int choiceNum = 1;
	
	/**
	 * Set by del_msgs once related system messages are deleted, so that onStop tells other screens
	 * the message list changed.
	 */
	private boolean msgcleaned = false;
	
	private AlertDialog dlg;
	

	
	 //控件声明
	private ImageButton back;
	private Button right;
	private Button tpmingdan;
	private TextView title;
	private TextView tp_title;
	private TextView tp_personname;
	private TextView time;
	private TextView num;
	private TextView contenttv;
	private RecyclerView id_recyclerview;
	private TextView status;
	private MyListView choicelist;
	private LinearLayout choiceresultcontainer;
	private TextView endtime;
	private TextView submint;
	
	private View infolay;
	String anonymityLabel ="";
	
	private PictureAdapter3 mAdapter;
	private PictureAdapter4 mpictureAdapter4;

	private View sendstatuslay;
	private ImageView sendstatusimg;
	private TextView sendstatustxt;
	
	/**
	 * Local creation time of the poll this screen sent, 0 until send() runs; handleEvent matches
	 * send result broadcasts against it.
	 */
	private long work_creattime;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	
	private ProgressBar progressbar;
	private Handler mHandler;
	
	
	/**
	 * Placeholder end time that changeTimeType overwrites; send() passes it to the server as the
	 * end time.
	 */
	String datastr = "0000-00-00 00:00:00";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_toupiao);
		super.onCreate(savedInstanceState);
		
		// Needed before any call to setSendingStatus("success"), which posts runnable4 on it.
		mHandler = new Handler();
		// In live mode the detail request goes out at once with vote_id as read from the intent
		// extras.
		if (type.equals("1")) {
			getVoteDetail(vote_id);
		}
		
		// Holds the option ids picked by the user; addChoices and removeChoices edit it and the
		// submit button joins it.
		arrayList = new ArrayList<String>();
		
		// One receiver covers both outcomes of a background send; handleEvent tells them apart by
		// action.
		mFilter = new IntentFilter("org.lanvavo.college.work.send.sucess");
		mFilter.addAction("org.lanvavo.college.work.send.fail");
		
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
			
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so results only reach this screen while
		// it exists.
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		// Runs only when vote_id is set; in preview mode there is usually none and nothing is
		// deleted.
		clearunreadmsg();
		
		// Tells other screens this poll has been opened; vote_id may be null in preview mode.
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.vote.read");
		intent.putExtra("vote_id", vote_id);
		intent.putExtra("from_today", from_today);
		broadcastManager.sendBroadcast(intent);
	}
	
	
	/**
	 * Reacts only to results for the poll this screen sent, identified by its local creation time.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.work.send.sucess".equals(action)) {
			super.log_w("reportinfo org.lanvavo.college.work.send.sucess work_creattime ");
			// The 0 check keeps success broadcasts from other sends from being handled before
			// send() has run here.
			if (work_creattime != 0) {
				ArrayList<WorkList> sucessworks =  intent.getParcelableArrayListExtra("changedworks");
				if (sucessworks != null && sucessworks.size() > 0) {
					for (WorkList aworklist :sucessworks) {
						super.log_w("reportinfo work_creattime = "+work_creattime+", local_create_time ="+aworklist.local_create_time);
						if (work_creattime == aworklist.local_create_time) {
							// The switch to the live poll happens only when the broadcast carries
							// exactly one work and that work matches.
							if (sucessworks.size() == 1) {
								onSendSuccess(aworklist);
								return;
							}
						}
					}
				}
			}
		} else if ("org.lanvavo.college.work.send.fail".equals(action)) {
			// A missing extra reads as 0, which equals work_creattime until send() has run.
			long create_time = intent.getLongExtra("local_create_time", 0);
			if (create_time == work_creattime) {
				cancelProgressDialog();
				setSendingStatus("fail");
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only announced when clearunreadmsg actually deleted messages; the id goes under the key
		// changedapprove_id.
		if (msgcleaned) {
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.college.work.msg.change");
			intent.putExtra("changedapprove_id", vote_id);
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Request 312; the reply is parsed into VoteDetail objects and handled in case 312 of both
	 * callbacks.
	 */
	private void getVoteDetail(String vote_id) {
		String url = addSysWebService("system_service.php?action=get_vote_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("vote_id", vote_id);
		
		HttpRequest httpRequest = new HttpRequest(312, url, params) {
			
			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				MResult<VoteDetail> mResult = new MResult<VoteDetail>(jobject) {

					@Override
					public VoteDetail parse(JSONObject jobject)
							throws RequestException {
						
						return new VoteDetail(jobject);
					}
				};
				return mResult;
			}
		};
		getDataFromServer(httpRequest);
	}
	
	/**
	 * Request 313; votes is a comma-joined list of option ids, and the reply carries the poll id
	 * used to reload the detail.
	 */
	private void submitVote(String vote_id, String votes) {
		String url = addSysWebService("system_service.php?action=submit_vote");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("vote_id", vote_id);
		params.put("votes", votes);
		
		HttpRequest httpRequest = new HttpRequest(313, url, params) {
			
			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				MResult<VoteId> mResult = new MResult<VoteId>(jobject) {

					@Override
					public VoteId parse(JSONObject jobject)
							throws RequestException {
						
						return new VoteId(jobject);
					}
				};
				return mResult;
			}
		};
		getDataFromServer(httpRequest);
	}
	
	/**
	 * With a limit of 1 the list is emptied first, so picking option "7" after "3" leaves only
	 * "7"; other limits append without checking the count or duplicates here.
	 */
	public void addChoices(String option_id){
		
		if (choiceNum ==1) {
			arrayList.clear();
		}
	
		arrayList.add(option_id);
		
	}
	
	/**
	 * Removes the first equal id, and does nothing if the id is not in the list.
	 */
	public void removeChoices(String option_id){
		
	
		arrayList.remove(option_id);
		
	}
	
	/**
	 * Handles the back key the same way as the title back button; returning true marks the key as
	 * consumed.
	 */
	@Override
	protected boolean onKeyBack() {
		if (type.equals("1")) {
			setResult(RESULT_OK);

			checkfinish();
			
		}
		finish();
		return true;
	}
	
	/**
	 * When opened from a widget or notification and ActivityStack reports no FirstPageActivity, it
	 * starts one before this screen finishes.
	 */
	private void checkfinish() {
		if(from_widget || from_notification)
		{
			if(ActivityStack.getTopActivity(FirstPageActivity.class) == null)
			{
				Intent intent3 = new Intent(mContext, FirstPageActivity.class);
				startActivity(intent3);
			}
		}
	}


	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Reads every extra the two modes need; preview mode relies on titlestr, contentstr, chioces,
	 * votetype, endtime, is_anonymous and groupNmbs.
	 */
	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		entry = mIntent.getStringExtra("entry");
		
		type = mIntent.getStringExtra("type");
		// A missing or empty type falls back to live mode.
		if (type == null || type.isEmpty()) {
			type = "1";
		}
		vote_id=mIntent.getStringExtra("vote_id");
		titlestr = mIntent.getStringExtra("titlestr");
		contentstr = mIntent.getStringExtra("contentstr");
		
		mPics = mIntent.getStringArrayListExtra("mPics");
		
		chioces = mIntent.getStringArrayListExtra("chioces");
		votetypestr=mIntent.getStringExtra("votetype");
		
		// Milliseconds since the epoch; 0 when the extra is absent.
		endtimestr=mIntent.getLongExtra("endtime", 0l);
		
		is_anonymous=mIntent.getStringExtra("is_anonymous");
		
		groupNmbs=mIntent.getStringExtra("groupNmbs");
		timeAndDate=mIntent.getStringExtra("timeAndDate");
		
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		from_notification = mIntent.getBooleanExtra("from_notification", false);
		from_today = mIntent.getBooleanExtra("from_today", false);
	}
	
	/**
	 * Formats the end time both for the server (datastr as yyyy-MM-dd HH:mm:ss) and for display;
	 * the local endtimestr string hides the long field of the same name.
	 */
	private void changeTimeType(long timeinmillis) {
		Date date = new Date(timeinmillis);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		datastr = simpleDateFormat.format(date);
		
		// The display text goes through BaseUtil's relative-day formatting rather than the
		// TransDataForApprove in this class.
		String endtimestr = BaseUtil.TransDataForApprove(BaseUtil.TransCalendar(datastr));
		endtime.setText("\u622a\u6b62\u65f6\u95f4\uff1a"+endtimestr);
	}
	
	/**
	 * Time of the last send() call, used by doWhenDoneBtnClick to ignore taps within 2000 ms.
	 */
	long firstTime=0;
	/**
	 * Hides the send status bar; setSendingStatus posts it 1500 ms after showing success.
	 */
	private Runnable runnable4 = new Runnable() {
        @Override
        public void run() {            
        	setSendingStatus("");
        }
    };
	/**
	 * Drops the pending hide task and the broadcast receiver; any exception during cleanup is
	 * ignored.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			if(mHandler != null && runnable4 != null)
				mHandler.removeCallbacks(runnable4);
			
			mHandler = null;
			runnable4 = null;
			
			broadcastManager.unregisterReceiver(mReceiver);
		} catch(Exception e) {
			
		}
	}
	/**
	 * Dispatches replies by request id: 311 and 313 return a new poll id, 312 returns the detail,
	 * 314 confirms removal.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult returnObjList) {
		switch (request.getId()) {
		// Takes the poll id from the first returned object and switches the screen into live mode
		// without reloading.
		case 311:{
			
			MResult<VoteId> vResult = (MResult<VoteId>)returnObjList;
			 ArrayList<VoteId> votedetails=vResult.getObjects();
			 vote_id = votedetails.get(0).getVote_id();
			
				
			ToastUtils.showLongToast(mContext, "\u53d1\u5e03\u6210\u529f\uff01");	
			type = "1";
			
			
			
			// The adapter is rebuilt so it receives the new type and the preview choices.
			ChoiceAdapte adatp = new ChoiceAdapte(this, chioces,choiceNum,type);
			choicelist.setAdapter(adatp);
			
			if (anonymityLabel.equals("(\u8bb0\u540d\u6295\u7968)")) {
				tpmingdan.setVisibility(View.VISIBLE);
			}
			
			title.setText("\u6295\u7968");
			
			right.setText("\u5220\u9664");
			
			break;
		}
		
		// Renders the full poll; it also runs again after a vote is submitted, because case 313
		// re-requests the detail.
		case 312:{
			
			title.setText("\u6295\u7968");
			type = "1";
			
			MResult<VoteDetail> vResult = (MResult<VoteDetail>)returnObjList;
			 voteDetail=vResult.getObjects().get(0);
			
			 
			String id = voteDetail.getId();
			 workgroup_id= voteDetail.getWorkgroup_id();
			 String post_uid=voteDetail.getPost_uid();
			 String vote_status=voteDetail.getVote_status();
			 String vote_type=voteDetail.getVote_type();
			 String is_anonymous=voteDetail.getIs_anonymous();
			 String total_user_num=voteDetail.getTotal_user_num();
			 String finish_user_num=voteDetail.getFinish_user_num();
			 String title=voteDetail.getTitle();
			 String content=voteDetail.getContent();
			 String post_nickname=voteDetail.getPost_nickname();
			 String image_str=voteDetail.getImage_str();
			 String image_thumb=voteDetail.getImage_thumb();
			 String create_time=voteDetail.getCreate_time();
			 String end_time=voteDetail.getEnd_time();
			 
			 
			 // If the server sends yyyy-MM-dd HH:mm:ss, dashes become dots and the last three
			 // characters drop, giving yyyy.MM.dd HH:mm.
			 if (create_time!=null&&!create_time.equals("")) {
				 create_time=create_time.replace("-", ".");
				 if (create_time.length()>3) {
					 time.setText(create_time.substring(0, create_time.length()-3));
				 }
			 }
			 
			 String endtimestr =BaseUtil.TransDataForApprove(BaseUtil.TransCalendar(end_time));
				endtime.setText("\u622a\u6b62\u65f6\u95f4\uff1a"+endtimestr);
				
			 
			 // Images are only laid out while the title view is still empty, so a reload after
			 // tp_title is set below skips this block.
			 if (isNull(tp_title.getText().toString())) {//渲染图片
					if (!isNull(image_thumb)) {
						id_recyclerview.setVisibility(View.VISIBLE);
						
						// Both strings are split on '|'; only the thumbnails fill the grid, and
						// the full paths are split again in imgclicklistener.
						String[] image_thumbs = image_thumb.split("\\|"); // 缩略图
						String[] image_paths = image_str.split("\\|"); // 原图
						
						ArrayList<String> pictrue = new ArrayList<String>();
						for(int i = 0; i < image_thumbs.length; i++) {
							pictrue.add(image_thumbs[i]);
						}
						
						// The grid has 4 columns, so 1 to 4 images need one row of height and 5 or
						// more get two rows, for example 6 images give 2 * approve_pic_h.
						int approve_pic_h = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
						ViewGroup.LayoutParams lp = id_recyclerview.getLayoutParams();
						int n = (pictrue != null)?pictrue.size():0;
						if(n > 4)
							lp.height = 2*approve_pic_h;
						else 
							lp.height = approve_pic_h;
							
						id_recyclerview.setLayoutParams(lp);
						
						// The adapter is created once; on later passes it only refreshes, since it
						// already holds its own list.
						if(mpictureAdapter4 == null) {
							mpictureAdapter4 = new PictureAdapter4(TouPiaoActivity.this, pictrue);
							mpictureAdapter4.sethas_pad(true);
							mpictureAdapter4.setOnItemLitener(imgclicklistener);
							id_recyclerview.setLayoutManager(new GridLayoutManager(TouPiaoActivity.this, 4) );
							id_recyclerview.setAdapter(mpictureAdapter4);
							id_recyclerview.setItemAnimator(new DefaultItemAnimator());
						} else {
							mpictureAdapter4.notifyDataSetChanged();
						}
						// Kept so imgclicklistener can pair each thumbnail with its view for the
						// opening animation.
						imageViews = mpictureAdapter4.getAllImageView();
					} else {
						id_recyclerview.setVisibility(View.GONE);
					}
				}
				
			 
			 // "0" selects the named label; any other value selects the anonymous one.
			 if(is_anonymous.equals("0")){
					anonymityLabel = "(\u8bb0\u540d\u6295\u7968)";

				}else{
					anonymityLabel = "(\u533f\u540d\u6295\u7968)";
				}
			 
			 // Only the poster gets the delete label on the right button, and sees the participant
			 // list button only for named polls.
			 if (post_uid.equals(getCurrentUser().getId())){
				 
				 right.setText("\u5220\u9664");
				 
				 if (anonymityLabel.equals("(\u8bb0\u540d\u6295\u7968)")) {
						tpmingdan.setVisibility(View.VISIBLE);
					} else {
						tpmingdan.setVisibility(View.INVISIBLE);
					}
			 } else {
				 right.setVisibility(View.INVISIBLE);
			 }
			 
			 tp_title.setText(title);
			 tp_personname.setText(post_nickname);
			 num.setText("\u6295\u7968\u4eba\u6570\uff1a"+finish_user_num+"/"+total_user_num);
			 
			 // An empty content string hides the text view entirely.
			 if (content.equals("")){
				 contenttv.setVisibility(View.GONE);
			 } else {
				 contenttv.setText(content);
				 contenttv.setVisibility(View.VISIBLE);
			 }
			 
			 String typestr="";
			 
			 // Maps vote_type to the selection limit and its label; an unknown code leaves
			 // choiceNum unchanged and the label empty.
			 if(vote_type.equals("0")){
				 choiceNum=0;
				 typestr = "\u591a\u9009\uff0c\u65e0\u9650\u5236";

				}else if(vote_type.equals("1")){  
					choiceNum=1;
					typestr = "\u5355\u9009";
				
				
				}else if(vote_type.equals("2")){
					choiceNum=2;
					typestr= "\u591a\u9009\uff0c\u6700\u591a2\u9879";

				}else if(vote_type.equals("3")){
					choiceNum=3;
					typestr= "\u591a\u9009\uff0c\u6700\u591a3\u9879";
		
				}else if(vote_type.equals("4")){
					choiceNum=4;
					typestr= "\u591a\u9009\uff0c\u6700\u591a4\u9879";

				}else if(vote_type.equals("5")){	
					choiceNum=5;
					typestr= "\u591a\u9009\uff0c\u6700\u591a5\u9879";
		
				}
				
			 
			 status.setText(typestr+" "+anonymityLabel);
			
			 
			 // Status "0" means the user can still vote, so the choice list is shown; other
			 // statuses show the results instead.
			 if (vote_status.equals("0")) {
				 submint.setText("\u786e\u8ba4\u6295\u7968");
				 submint.setBackgroundColor(Color.parseColor("#1cb49d"));
				 
				 ArrayList<String> choices = voteDetail.getChoices(); 
					choicelist.setVisibility(View.VISIBLE);
					
					type = "1";
					
					ChoiceAdapte adatp = new ChoiceAdapte(this, choices,choiceNum,type);
					choicelist.setAdapter(adatp);
				 
				 
			 } else {
				 // The submit button is greyed and no longer clickable once voting is closed for
				 // this user.
				 submint.setBackgroundColor(Color.parseColor("#AFAFAF"));
				 submint.setClickable(false);
				 choicelist.setVisibility(View.GONE);
				 
				 ArrayList<VoteResult> voteResults=voteDetail.getVoteResults(); 
				 int count = voteResults.size();
				 
				 for (int i =0;i<count ;i++){
					 
					 VoteResult voteResult = voteResults.get(i);
					 String option_id = voteResult.getOption_id();
					 
					 String option_name = voteResult.getOption_name();
					 String proportion = voteResult.getProportion();
					 // The proportion string is read as a percentage, so "45.5" gives 45.5.
					 Float vote_result = Float.valueOf(proportion);
					 String vote_num= voteResult.getVote_num();
					 
					 View view = LayoutInflater.from(this).inflate(R.layout.listitem_choice_tp_result, null);
					 
					 TextView tpname = (TextView) view.findViewById(R.id.tv_tpname);
					 TextView tpnum = (TextView) view.findViewById(R.id.tv_tpnum);
					 TextView tppresent = (TextView) view.findViewById(R.id.tv_tppresent);
					 ProgressBar preogressbar = (ProgressBar)view.findViewById(R.id.tp_preogressbar);
					 tpname.setText(option_name);
					 tpnum.setText(vote_num+"\u7968");
					 tppresent.setText(proportion+"%");
					 
					 // The progress value is the percentage times 100, so 45.5 becomes 4550.
					 preogressbar.setProgress((int)(vote_result*100));
					 
					// Rows are appended; the container is not cleared here.
					choiceresultcontainer.addView(view);
					 
					 
				 }
				 
				 // Each remaining status code only picks the button text.
				 if (vote_status.equals("1")) {
					 submint.setText("\u5df2\u6295\u7968");
				 } else if (vote_status.equals("8")) {
					 submint.setText("\u6295\u7968\u5df2\u622a\u6b62");
				} else if (vote_status.equals("9")) {
					submint.setText("\u5df2\u5b8c\u6210");
				}
				 
				 // When opened from the today list and the poll has ended for someone other than
				 // its poster, a vote.ended broadcast lets other screens refresh.
				 if (from_today) {
				 	if (vote_status.equals("8")) { // 投票已截止且不是自己发起的，通知刷新
						 if (!post_uid.equals(getCurrentUser().getId())) {
								Intent intent = new Intent();
								intent.setAction("org.lanvavo.college.work.vote.ended");
								intent.putExtra("vote_id", vote_id);
								broadcastManager.sendBroadcast(intent);
						 }
					 }
				 }
				 
			 }
			
			infolay.setVisibility(View.VISIBLE);
			submint.setVisibility(View.VISIBLE);
			break;
		}
		
		// After a vote is accepted, the detail is fetched again with the id from the reply so the
		// results replace the choice list.
		case 313:{
			
			MResult<VoteId> vResult = (MResult<VoteId>)returnObjList;
			 ArrayList<VoteId> votedetails=vResult.getObjects();
			 String new_vote_id = votedetails.get(0).getVote_id();
			 getVoteDetail(new_vote_id); // 提交新的投票后显示新的结果
			
			// The server's current time goes out with the vote.deal broadcast together with the
			// old vote_id field.
			sendvote_submit_broadcast(vResult.getCurrent_time());
			
			String alloneid = getCurrentUser().getId();
			// Removes the local notice for this poll (category "12") and then reloads alarms, so a
			// reminder is not raised for a poll already voted on.
			WorkNoticeDBClient db = WorkNoticeDBClient.get(mContext, alloneid);
			db.delete(new_vote_id,alloneid,"12");
			getApplicationContext().loadandsetAlarm();
			break;
		}
			
			// Request 314 deletes the poll on the server; the local sent record is removed only
			// when vote_id parses to a positive int.
			case 314: {
				
				int ivoteid = 0;
				try {
					ivoteid = Integer.parseInt(vote_id);
				}catch(NumberFormatException e) {
					
				}
				//删除任务
				if(ivoteid > 0) {
					WorkDBClient dbclient = WorkDBClient.get(mappContext, getCurrentUser().getId());
					dbclient.delete_sent(ivoteid, "12", getCurrentUser().getId());
				}
				
				ToastUtils.showLongToast(mContext, "\u5220\u9664\u6210\u529f\uff01");
				
				// The refresh flag in Prefs is left for other screens to read; the result is set
				// before finish so the caller can react.
				Prefs.put(mContext, "refresh", "refresh");
				setResult(RESULT_OK);
				finish();
				break;
			}
			
		}

	}

	/**
	 * Only a failed detail request is handled; failures of other request ids are ignored here.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		
			case 312:{			  //获取详情
				int error_code = result.getError_code();
				// Error 183 hides the delete button and broadcasts vote.delete with the id as an
				// int.
				if(error_code == 183) { // 183 这个投票已经被删除或移除出群
					ToastUtils.showLongToast(this, "\u6295\u7968\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u79fb\u9664\u56e2\u961f!");
					
					right.setVisibility(View.GONE);
					
					// A vote_id that does not parse as an int skips the broadcast silently.
					try {
						int vote_id_int = Integer.parseInt(vote_id);
						Intent intent = new Intent();
						intent.setAction("org.lanvavo.college.vote.delete");
						intent.putExtra("vote_id", vote_id_int);
						LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
						broadcastManager.sendBroadcast(intent);
					} catch(Exception e) {
						
					}
				} else {
					// Any other error code shows the server's message.
					ToastUtils.showLongToast(mappContext, result.getMsg());
				}
				break;
			}

		
		}
		
	}

	@Override
	protected void callBackForGetDataFailed(int what, int errorcode) {
	}

	@Override
	protected void findView() {
		 back = (ImageButton) findViewById(R.id.button_title_left);
		 right = (Button) findViewById(R.id.button_title_right);
		 tpmingdan = (Button) findViewById(R.id.tpmingdan);
		 title = (TextView) findViewById(R.id.text_title);
		 tp_title = (TextView) findViewById(R.id.tp_title);
		 tp_personname = (TextView) findViewById(R.id.tp_personname);
		 time = (TextView) findViewById(R.id.time);
		 num = (TextView) findViewById(R.id.num);
		 contenttv = (TextView) findViewById(R.id.content);
		 id_recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
		 status = (TextView) findViewById(R.id.status);
		 choicelist = (MyListView) findViewById(R.id.choicelist);
		 choiceresultcontainer = (LinearLayout) findViewById(R.id.choiceresultcontainer);
		 endtime= (TextView) findViewById(R.id.endtime);
		 submint = (TextView) findViewById(R.id.submint);
		
		 infolay = findViewById(R.id.infolay);
		
		 progressbar = (ProgressBar) findViewById(R.id.progressbar);
		 
		 sendstatuslay=findViewById(R.id.sendstatuslay);
		 sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		 sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
		 
	}
	
/**
 * Parses a yyyy-MM-dd HH:mm:ss string and formats it with TransDataForApprove; a string in any
 * other format fails the parse and leaves date null.
 */
public   String getCalendar(String enddata){
		
		String datastr ="";
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date = null;
	try {
		date = sdf.parse(enddata);
	} catch (ParseException e) {
	
		e.printStackTrace();
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);
	
	datastr = TransDataForApprove(calendar);
	return datastr;	
	}
	
	/**
	 * Turns a time into "yyyy-MM-dd HH:mm", then swaps the date part for a relative word (today,
	 * tomorrow, the day after, yesterday) or a weekday label for this, next or last week; a null
	 * calendar gives "".
	 */
	public static String TransDataForApprove(Calendar mcalendar) {
		if(mcalendar==null)
			return "";
		String approvetime = "";
		
		Date curdate = mcalendar.getTime();
		
		// substring(10) below keeps " HH:mm" including the leading space, and 10 is also the
		// length compared by equal_str.
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		approvetime = sformat.format(curdate);
		
		//先按绝对时间处理
		String beforetoday = sformat.format(new Date(System.currentTimeMillis()));
		// Each check formats now plus an offset of whole days and compares with the same prefix
		// length.
		if (BaseUtil.equal_str(beforetoday,approvetime,10) == true) {// 当天
			approvetime = "\u4eca\u5929"+approvetime.substring(10); 
		} else {
			// The offsets are fixed multiples of 24 hours from the current moment.
			beforetoday = sformat.format(new Date(System.currentTimeMillis()+ 24*60*60*1000));
			if (BaseUtil.equal_str(beforetoday,approvetime,10) == true) {// 明天
				approvetime = "\u660e\u5929"+approvetime.substring(10);	
			} else {
				beforetoday = sformat.format(new Date(System.currentTimeMillis() + 2*24*60*60*1000));
				if (BaseUtil.equal_str(beforetoday,approvetime,10) == true) {// 后天
					approvetime = "\u540e\u5929"+approvetime.substring(10);	
				} else {
					beforetoday = sformat.format(new Date(System.currentTimeMillis() - 24*60*60*1000));
					if (BaseUtil.equal_str(beforetoday,approvetime,10) == true) {// 昨天
						approvetime = "\u6628\u5929"+approvetime.substring(10);						
					} else { // 其余按本周、下周或上周的周几显示
						// Beyond the four named days the label depends on where today falls in the
						// week.
						Calendar c = Calendar.getInstance();
						// 一周是否以星期天开始
						boolean isFirstSunday = (c.getFirstDayOfWeek() == Calendar.SUNDAY);
						
						// With a Sunday-first week, DAY_OF_WEEK 1 to 7 (Sunday to Saturday) is
						// renumbered so Monday is 1 and Sunday is 7.
						int before_week_start = c.get(Calendar.DAY_OF_WEEK);
						// 若一周第一天为星期天，则-1
					   if(isFirstSunday){
					    before_week_start = before_week_start - 1;
					    if(before_week_start==0){
					     before_week_start = 7;
					    }
					   }
					   
					   if(before_week_start==0){
						   before_week_start = 7;
					   }
					
					   // Days left until the end of next week, for example 11 when today is
					   // Wednesday (3).
					   int before_close_days = 14 - before_week_start;
					   // Not read after this point.
					   int offset_days = before_week_start - 1;
					   
					   // The target's weekday is renumbered the same way, so getweekstr gets 1 for
					   // Monday through 7 for Sunday when the week starts on Sunday.
					   int weekday = mcalendar.get(Calendar.DAY_OF_WEEK);
					   if(isFirstSunday){	
						   weekday = weekday -1;
						   if(weekday==0){
							   weekday = 7;
						   }
					   }
					   
					   if(weekday==0){
						   weekday = 7;
					   }
					   
					   // A positive interval is treated as a future day and a negative one as a
					   // past day, as the branch comments below show.
					   int time_interval = BaseUtil.getdayinterval(mcalendar,c);
					   // With today Wednesday (3), an interval of 2 is at most 7 - 3 = 4 and gets
					   // the plain weekday label, while an interval of 6 gets the next-week
					   // prefix.
					   if (time_interval >0 && time_interval <= before_close_days) {
						   if (time_interval <= (7-before_week_start)) {
							   approvetime = BaseUtil.getweekstr(weekday)+approvetime.substring(10); // 本周
						   } else {
							   approvetime = "\u4e0b"+BaseUtil.getweekstr(weekday)+approvetime.substring(10); // 下周
						   }
					   } else 	 if (time_interval < 0 && (0 -time_interval) < before_week_start) {
						   approvetime = BaseUtil.getweekstr(weekday)+approvetime.substring(10); // 本周
					   } else 	 if (time_interval < 0 && (0 -time_interval) < before_week_start + 7) {
						   approvetime = "\u4e0a"+BaseUtil.getweekstr(weekday)+approvetime.substring(10); // 上周
					   }
					}
				}
			}
		}
		return approvetime;
	}

	/**
	 * Sets the end time text in both modes, fills the preview from intent extras, and wires every
	 * button.
	 */
	@Override
	protected void setListener() {
		// In live mode the endtime text is later replaced in case 312 by the server's end time.
		changeTimeType(endtimestr);
		if(type.equals("0")){
			
			title.setText("\u9884\u89c8"); 
			
			tp_title.setText(titlestr);
			tp_personname.setText(getCurrentUser().getNickname());
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	        String  tpTime   =     formatter.format(curDate);
			time.setText(tpTime);
			// The preview always shows zero votes out of the expected group size.
			num.setText("\u6295\u7968\u4eba\u6570\uff1a"+"0/"+groupNmbs);
			 if (contentstr.equals("")){
				 contenttv.setVisibility(View.GONE);
			 } else {
				 contenttv.setText(contentstr);
				 contenttv.setVisibility(View.VISIBLE);
			 }
			
			if(is_anonymous.equals("0")){
				status.setText(votetypestr+ "(\u8bb0\u540d\u6295\u7968)");
				
				anonymityLabel = "(\u8bb0\u540d\u6295\u7968)";

			}else{
				status.setText(votetypestr+ "(\u533f\u540d\u6295\u7968)");
				
				anonymityLabel = "(\u533f\u540d\u6295\u7968)";
				
			}
			
			// Same row height rule as the live grid: more than 4 images take two rows.
			int approve_pic_h = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
			ViewGroup.LayoutParams lp = id_recyclerview.getLayoutParams();
			int n = (mPics != null)?mPics.size():0;
			if(n > 4)
				lp.height = 2*approve_pic_h;
			else 
				lp.height = approve_pic_h;
				
			id_recyclerview.setLayoutParams(lp);
			if (mPics != null && mPics.size() > 0) {
				mAdapter = new PictureAdapter3(mContext, mPics, false);
				id_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				mAdapter.setOnItemDelLitener2(showpiclistener);
				id_recyclerview.setAdapter(mAdapter);
				
			} else {
				id_recyclerview.setVisibility(View.GONE);
			}
			
			
			// The selection limit is derived from the preview's label string, using the same
			// limits as the vote_type codes in case 312.
			if(votetypestr.equals("\u5355\u9009")){
				choiceNum=1;
			}else if(votetypestr.equals("\u591a\u9009\uff0c\u65e0\u9650\u5236")){
				choiceNum=0;
			}else if(votetypestr.equals("\u591a\u9009\uff0c\u6700\u591a2\u9879")){
				choiceNum=2;
			}else if(votetypestr.equals("\u591a\u9009\uff0c\u6700\u591a3\u9879")){
				choiceNum=3;
			}else if(votetypestr.equals("\u591a\u9009\uff0c\u6700\u591a4\u9879")){
				choiceNum=4;
			}else if(votetypestr.equals("\u591a\u9009\uff0c\u6700\u591a5\u9879")){
				choiceNum=5;
			}
			
			// In preview mode the adapter gets type "0"; the submit button then only shows a
			// message.
			ChoiceAdapte adatp = new ChoiceAdapte(this, chioces,choiceNum,type);
			choicelist.setAdapter(adatp);
			
			infolay.setVisibility(View.VISIBLE);
			submint.setVisibility(View.VISIBLE);
			
			progressbar.setVisibility(View.GONE);
			
		}
		
		// Live mode reports RESULT_OK and may start the first page, as onKeyBack does; preview
		// mode just finishes.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type.equals("1")) {
					setResult(RESULT_OK);

					checkfinish();
				}
				finish();
			}
		});

		// The right button publishes in preview mode; in live mode it deletes only when it shows
		// the delete label, otherwise it is hidden.
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type.equals("0")) { //发布
					
					doWhenDoneBtnClick();
					
				} else {
					// The label set in case 312 or after sending decides the action, so a viewer
					// who is not the poster never reaches the delete dialog.
					if (right.getText().toString().equals("\u5220\u9664")) {
						
						right.setVisibility(View.VISIBLE);
						
						dlg = new AlertDialog.Builder(TouPiaoActivity.this).create();
						dlg.show();
						dlg.setCanceledOnTouchOutside(true);
					
						Window window = dlg.getWindow();
						window.setWindowAnimations(R.style.dialog_style);
						window.setContentView(R.layout.dialog_my2);
					
						TextView msg = (TextView) window.findViewById(R.id.msg);
						msg.setText("\u786e\u5b9a\u5220\u9664\u6295\u7968\uff1f");
					
						TextView cancel=((TextView) window.findViewById(R.id.cancel));
						cancel.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							
							}
						});
					
						TextView ok = ((TextView) window.findViewById(R.id.ok));
						// Removal happens only after confirmation; the reply arrives as request
						// 314.
						ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dlg.dismiss();
							
								String url = addSysWebService("system_service.php?action=remove_vote");
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("token", getCurrentUser().getToken());
								params.put("vote_id", vote_id);
								HttpRequest httpRequest = new HttpRequest(314, url, params) {
									@Override
									public Object parse(JSONObject jobject) throws RequestException {
										MResult<BaseResult> mResult = new MResult<BaseResult>(jobject) {
									
											@Override
											public BaseResult parse(JSONObject jobject)
													throws RequestException {
												
												return new BaseResult(jobject);
											}
										};
										return mResult;
									}
								};
								getDataFromServer(httpRequest);
							}
						});
				
					} else {
						
						right.setVisibility(View.INVISIBLE);
						
					}
				}
			}
		});
		
		
		/**
		 *参与名单
		 */
		tpmingdan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The participant list screen receives the group and poll ids.
				Intent intent = new Intent(mContext, TouPiaoListActivity.class);
				intent.putExtra("workgroup_id", workgroup_id);
				intent.putExtra("vote_id", vote_id);
				startActivity(intent);
				
			}
		});
		
		// In live mode the picked option ids are joined with commas, so ["3", "7"] is sent as
		// "3,7"; with nothing picked only a message is shown.
		submint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(type.equals("0")){
					
					ToastUtils.showLongToast(mContext, "\u8fd9\u662f\u9884\u89c8\u9875\u9762\uff0c\u53d1\u5e03\u6210\u529f\u540e\u624d\u53ef\u6295\u7968!");
				}else{
					if ( arrayList.size() == 0) {
						ToastUtils.showLongToast(mContext, "\u8bf7\u9009\u62e9\u6295\u7968\u9879!");
					} else {
						
						String choices = "";
						for (int i =0;i<arrayList.size();i++) {
							String choicestr = arrayList.get(i);
							
							if (i==arrayList.size()-1) {
								choices = choices +choicestr;
							} else {
								choices = choices +choicestr+",";
							}
						}
						
						submitVote(vote_id, choices);
					}
				}
				
			}
		});
		
	}

	/**
	 * Hides the keyboard, rejects an end time that is not in the future by showing a message and
	 * closing, then throttles send().
	 */
	private void doWhenDoneBtnClick() {
		View mview = getWindow().peekDecorView();
		if (mview != null) {
			mInputMethodManager.hideSoftInputFromWindow(mview.getWindowToken(), 0);
		}
		
		long curtime = System.currentTimeMillis();
		if(endtimestr <= curtime) {
			ToastUtils.showLongToast(mContext, "截止时间应大于当前时间！");
			finish();
			return;
		}			
		// firstTime only moves when send() runs, so taps at t and t + 1500 ms send once, and a tap
		// at t + 2500 ms sends again.
		if(curtime - firstTime > 2000){
			send();
			firstTime=curtime;
		}
	}
	

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}
	
	/**
	 * The loading indicator is hidden for request 312 in this hook.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		
			case 312:{
				progressbar.setVisibility(View.GONE);
				break;
			}
			
		}
	}
	
	/**
	 * Builds a category 12 work from the preview data, saves it, records it as sending and sent,
	 * and broadcasts it; nothing happens when the user id is empty.
	 */
	private void send(){
		
		
		String userid = getCurrentUser().getId();
		int myuid = 0;
		if(!isNull(userid))
			myuid = Integer.parseInt(userid);
		if (myuid != 0) {
			NewWorkParam param = new NewWorkParam();
			
			param.setMyuid(myuid);
			param.setCategory(12);
			
			// Chat fields are set only for a positive chat_type.
			if(chat_type > 0) {
				param.setChat_type(chat_type);
				param.setChat_targetId(chat_targetId);
			}
			
			// Defaults: entry "1" and workgroup "0" when the extras are empty.
			if(isNull(entry)){
				param.setEntry("1");
			}else{
				param.setEntry(entry);
			}
				
			
			if(!isNull(workgroup_id)) {
				param.setWorkgroup_id(workgroup_id);
			} else {
				param.setWorkgroup_id("0");
			}
			
			param.setTitle(titlestr);
			
			param.setContent(contentstr);
			
			String contentpath = "";

			// Paths are joined with "a12b@", so [a, b, c] becomes "aa12b@ba12b@c"; with no
			// pictures no image string is set.
			if(mPics != null && mPics.size() > 0) {
				int imgsize = mPics.size() ;
				int i = 0;
				for(String src :mPics) {
					contentpath += src;
					if(i < imgsize -1) {
						contentpath += "a12b@";
					}
					i++;
				}
				
				param.setImages(contentpath);
			}
			
			
			// The anonymity flag is stored in the repeat_custom_name field.
			param.setRepeat_custom_val(choiceNum+""); // 最大选择数量
			
			param.setEnd_time(datastr);
			param.setRepeat_custom_name(is_anonymous); // 是否匿名
			
			String chioicestring="";
			// Options are joined with "a#_@", so ["A", "B"] becomes "Aa#_@B"; a null list leaves
			// an empty string.
			if (chioces!=null) {
				for (int i = 1; i <= chioces.size(); i++) {
					if (i < chioces.size()) {
					chioicestring = chioicestring + (chioces.get(i-1)+"a#_@");
					} else {
						chioicestring = chioicestring + (chioces.get(i-1));
					}
				}
			}
			
			
			
			param.setSecond_line(chioicestring);
			
			// This timestamp is the key shared by the saved work, the sending info and the result
			// broadcasts.
			long local_create_time = System.currentTimeMillis();
			param.setLocal_create_time(local_create_time);
			
			param.setStopped(0);
			
			//插入创建的事务到数据库
			param.save();
			
			// Set before the broadcast goes out, so any result that follows can be matched in
			// handleEvent.
			work_creattime = local_create_time;
			//插入对应的本地路径
			boolean needsavesending = false;
			WorkSendingInfo sInfo = new WorkSendingInfo();
			sInfo.setLocal_create_time(local_create_time);
				
			
			// The local image paths are saved separately, and only when there are images.
			if(!isNull(contentpath)) {
				sInfo.setLocalpath(contentpath);
				needsavesending = true;
			} 
			
			if(needsavesending) {
				sInfo.save();
			}
			
			// Called after the work and its paths are saved.
			DingBackgroundNetter.getInstance().addNetRequest();
			
			//开始通知主页面刷新
			String timestr = BaseUtil.TransLongTimeAndDate(local_create_time);
			// The same single WorkList goes into both the sending and sent tables and then into
			// the broadcast.
			ArrayList<WorkList> works = new ArrayList<WorkList>(1);
			WorkList work = new WorkList(param, getCurrentUser(), null, 0, timestr, local_create_time,0,"");
			works.add(work);
			
			WorkDBClient wdb = WorkDBClient.get(mappContext, userid);
			wdb.insert_sending(works, userid);
			wdb.insert_sent(works, userid);
			sendnewwork_broadcast(works);
			
		}
		
	}

	/**
	 * Shows the progress dialog that the success path or the failure path of handleEvent later
	 * cancels.
	 */
	private void sendnewwork_broadcast(ArrayList<WorkList> sendwork) {
		showProgressDialog("请稍后");
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.newworksend");
		intent.putExtra("sendwork", sendwork);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Tells other screens this poll was voted on, with the server time of the reply.
	 */
	private void sendvote_submit_broadcast(String current_time) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.vote.deal");
		intent.putExtra("vote_id", vote_id);  
		intent.putExtra("bsubmit", true);  
		intent.putExtra("current_time", current_time);
		intent.putExtra("from_today", from_today);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Clears the saved draft keys, switches the fields to live mode, then closes this screen and
	 * opens a new one for the published poll id.
	 */
	private void onSendSuccess(WorkList worklist) {
		cancelProgressDialog();
		
		super.log_w("onSendSuccess");
		Prefs.put(mContext, "lastsendtoupiao_txt","");
		Prefs.put(mContext, "lastsendtoupiao_title","");
		Prefs.put(mContext, "lastsendtoupiao_choice","");
		Prefs.put(mContext, "lastsendtoupiao_type","");
		Prefs.put(mContext, "lastsendtoupiao_stoptime","");
		Prefs.put(mContext, "lastsendtoupiao_niming",false);
		
		// The id from the matched work becomes the poll id passed to the new screen.
		vote_id = String.valueOf(worklist.id);
			
		ToastUtils.showLongToast(mContext, "\u53d1\u5e03\u6210\u529f\uff01");	
		type = "1";
		
		
		
		ChoiceAdapte adatp = new ChoiceAdapte(this, chioces,choiceNum,type);
		choicelist.setAdapter(adatp);
		
		if (anonymityLabel.equals("(\u8bb0\u540d\u6295\u7968)")) {
			tpmingdan.setVisibility(View.VISIBLE);
		}
		
		title.setText("\u6295\u7968");
		
		right.setText("\u5220\u9664");
		
		// Posts the delayed hide task that onDestroy removes once this screen finishes.
		setSendingStatus("success");
		
		if (type.equals("1")) {
			setResult(RESULT_OK);
		}
		// type is "1" by now, so RESULT_OK was set just above.
		finish();
		Intent intent2 = new Intent(TouPiaoActivity.this, TouPiaoActivity.class);
		intent2.putExtra("type", "1");
		intent2.putExtra("vote_id", vote_id);
		startActivity(intent2);
	}
	
	/**
	 * "fail", "sending" and "success" each pick a colour, icon and text; any other value, such as
	 * the "" from runnable4, hides the bar.
	 */
	private void setSendingStatus(String status) {
		if("fail".equals(status)) {
			sendstatuslay.setBackgroundColor(0xFFFFADAD);
			sendstatuslay.setVisibility(View.VISIBLE);
			
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			
			sendstatustxt.setText("\u53d1\u5e03\u5931\u8d25");
		} else  if("sending".equals(status)) {
			sendstatuslay.setBackgroundColor(0xFFFF9310);
			sendstatuslay.setVisibility(View.VISIBLE);
			
			sendstatusimg.setVisibility(View.GONE);
			
			sendstatustxt.setText("\u53d1\u5e03\u4e2d...");
		} else if("success".equals(status)) {
			sendstatuslay.setBackgroundColor(0xFF12B594);
			sendstatuslay.setVisibility(View.VISIBLE);
			
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			
			sendstatustxt.setText("\u53d1\u5e03\u6210\u529f");
			mHandler.postDelayed(runnable4, 1500);
		}  else {
			sendstatuslay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes system messages for this poll from the latest 200 in the "task_message" SYSTEM
	 * conversation; error results are ignored.
	 */
	private void clearunreadmsg() {
		if(!isNull(vote_id)) {
			RongIMClient.ResultCallback<List<Message> > rcallback = new RongIMClient.ResultCallback<List<Message> >() {

				@Override
				public void onSuccess(List<Message>  msgs) {
					// 成功回调，msgs 为获取的历史消息列表
					if(msgs != null && msgs.size() > 0) {
						ArrayList<Integer> mList = new ArrayList<Integer>();
						for(Message msg:msgs) {
							MessageContent mc = msg.getContent();
							JSONObject jobject = null;
							if (mc instanceof TextMessage) {
								TextMessage textMessage = (TextMessage) mc;
								String extra = textMessage.getExtra();
								try {
									jobject = new JSONObject(extra);
								}catch(Exception e) {
									
								}
							}
							if(jobject != null) {
								// When the int read gives 0, the category is read again as a
								// string, so a numeric 12 and the string "12" both reach the check
								// below.
								int category = BaseUtil.jsonget_int(jobject, "category");
								String strcategory = null;
								if(category != 0)
									strcategory = String.valueOf(category);
								else 
									strcategory = BaseUtil.jsonget_str(jobject, "category");
								
								// Only category 12 messages whose workid equals vote_id are
								// collected.
								if("12".equals(strcategory)) {
									String id = BaseUtil.jsonget_str(jobject, "workid");
									if(vote_id.equals(id)) {
										mList.add(Integer.valueOf(msg.getMessageId()));
									}
								}
							}
							
						}
					
						// The Integer list is copied into the int array that deleteMessages takes.
						if(mList.size() > 0) {
							int msgs_id[] = new int[mList.size()];
							int i = 0;
							for(Integer msgid : mList) {
								msgs_id[i] = msgid;
								i++;
							}
							del_msgs(msgs_id);
						}
					}
				}

				@Override
				public void onError( RongIMClient.ErrorCode e) {

				}};
				
			RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message" , 200, rcallback);
		}
	}
	
	/**
	 * Deletes without a callback and marks the screen so that onStop broadcasts the change.
	 */
	private void del_msgs(int msgs_id[]) {
		RongIM.getInstance().deleteMessages(msgs_id,null);
		msgcleaned = true;
	}
	
	/**
	 * Opens the image viewer for a live poll's thumbnail, with the position taken from the view's
	 * R.id.position tag.
	 */
	private OnClickListener imgclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			
			Integer pos2 = (Integer) v.getTag(R.id.position);
			String image_thumb = voteDetail.getImage_thumb();
			
			// The thumbnail and full path strings split on '|'; a missing full path string leaves
			// image_paths null.
			String[] image_thumbs = image_thumb.split("\\|");
			
			String[] image_paths = null;
			
			if(!isNull(voteDetail.getImage_str())) {
				image_paths = voteDetail.getImage_str().split("\\|");
			}
			
			ArrayList<String> pictrue = new ArrayList<String>();
			
			pictrue =  new ArrayList<String>(Arrays.asList(image_thumbs));
			ArrayList<String> big_pictrue = new ArrayList<String>();
			if(image_paths != null && image_paths.length == image_thumbs.length && image_paths.length > 0)
				big_pictrue =  new ArrayList<String>(Arrays.asList(image_paths));
			
			ArrayList<ImageInfos> images = new ArrayList<ImageInfos>();
			if(null != pictrue && pictrue.size() > 0) {
				
				int i = 0;
				for(String pic:pictrue) {
					String bigpicpath;
					// A full path is used when one exists at the same index, otherwise the
					// thumbnail path serves as the large image.
					if(image_paths != null && image_paths.length > i) {
						bigpicpath = image_paths[i];
					} else {
						bigpicpath = pic;
					}
					
					if(!isUploadedOssFile(pic)&& !(pic.startsWith("file")) && !(pic.startsWith("http:"))) {
						pic = "file://"+pic;
					}
					if(!isUploadedOssFile(bigpicpath)&& !(bigpicpath.startsWith("file")) && !(bigpicpath.startsWith("http:"))) {
						bigpicpath = "file://" + bigpicpath;
					}
					// The ImageView is paired by index when the adapter supplied one; otherwise
					// null is passed.
					if(imageViews != null && imageViews.size() > i)
						images.add(getImageInfos(imageViews.get(i),bigpicpath,pic));
					else
						images.add(getImageInfos(null,bigpicpath,pic));
					
					i++;
				}
			} 
			
			// The viewer gets every image plus the tapped index.
			startToShowPicAnimationActivity(pos2,images);
		}
	};
	
	/**
	 * Opens the viewer in preview mode, where each thumbnail's tag is its path in mPics.
	 */
	private OnClickListener showpiclistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mPics == null || mPics.size() == 0)
				return;
			
			// The tapped path's index in mPics becomes the starting image; if it is not found
			// nothing opens.
			String curpic = (String)v.getTag();
			
			boolean bfind = false;
			int index = 0;
			for(String pic:mPics) {
				if(pic.equals(curpic)) {
					bfind = true;
					break;
				}
				index++;
			}
			
			if(bfind) {
				ArrayList<String> pictrue = new ArrayList<String>();
				ArrayList<ImageInfos> images = new ArrayList<ImageInfos>();
				
				String curbigpath = null;
				int j = 0;
				ArrayList<ImageView> allimgs = mAdapter.getAllImageView();
				for(String curpath:mPics) {
					curbigpath = curpath;
					if(!isUploadedOssFile(curpic)&& !curpic.startsWith("http")) {
						curbigpath = "file://" +curpath;
					} else {
						//在upimg列表找到对应大图路径
						if(upimgs != null && upimgs.size() > 0) {
							for(UpImages upimg:upimgs) {
								if(upimg.getimgurl().equals(curpath)) {
									curbigpath = upimg.getimgurlbig();
								}
							}
						}
							
					}
					// Expects the adapter's ImageView list to be at least as long as mPics, since
					// it is indexed by j.
					images.add(getImageInfos(allimgs.get(j),curbigpath,curpath));
					pictrue.add(curbigpath);
					j++;
				}
				startToShowPicAnimationActivity(index, images);
			}
		}
	};
	
}
