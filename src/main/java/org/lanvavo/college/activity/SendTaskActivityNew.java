/*
 * Lets the user compose a task's text, up to four pictures and at most one voice clip, either for
 * a new task or for an existing WorkDetail (mode 1 or 2), and then passes everything to
 * TaskSettingActivity. getExras copies the launching intent into fields. onCreate restores any
 * saved state and then calls initset, which seeds the member lists, the picture list, the voice
 * row and the reminder calendars from those fields. mPics is the live list behind the
 * PictureAdapter2 grid. voiceFilePath, voiceLength and isVoiceInput describe the single clip, and
 * images_change and audio_change tell the next screen what was edited. Local broadcasts about a
 * sent or changed work close the screen, and onDestroy otherwise keeps the unsent text in Prefs as
 * a draft for the next visit.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioUtil;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PictureAdapter2;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkDetail;
import org.lanvavo.college.util.AudioPlayerUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.ActivityStack;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

/**
 * 新建任务&编辑任务
 */
public class SendTaskActivityNew extends BaseActivity implements View.OnClickListener {
	
	private static final String IMAGE_TYPE = ".jpg";
	private EditText contentedit;
	private Button back;
	private Button right;
	private TextView title;
	
	private AlertDialog dlg;
	private View topView;
	private View bottom_layout;

	/**
	 * Task text; filled from the intent or saved state, and refreshed from the editor in
	 * onSaveInstanceState and gotonext.
	 */
	private String contentstr;
	/**
	 * Updated by the global layout listener in findView through onKeyboardUp and onKeyboardDown.
	 */
	private boolean isInput = false;
	
	/**
	 * Set whenever a picture is added or deleted; forwarded to TaskSettingActivity only when an
	 * existing work is being edited.
	 */
	private boolean images_change;
	/**
	 * Local file paths of the chosen pictures, at most four; PictureAdapter2 is built on this same
	 * list, so every change must be followed by a fill_piclist notification.
	 */
	private ArrayList<String> mPics;	
	private ArrayList<String> dataList;
	private ArrayList<UpImages> mUpPics;
	/**
	 * Images of the work being edited or the "upPics" extra; their URLs are copied into mPics by
	 * initset when no pictures were restored.
	 */
	private ArrayList<UpImages> mcopyUpPics;
	private ArrayList<SimpleUser> exeuserList;
	private ArrayList<SimpleUser> ccuserList;
	private String cc_ids;
	/**
	 * Deadline and reminder times in epoch milliseconds; 0 means the time is not set and leaves
	 * end_on and tx_on false.
	 */
	private long endtime;
	private long txtime;
	private Calendar endcalendar;	
	private Calendar txcalendar;
	private boolean end_on;
	private boolean tx_on;
	/**
	 * When true, getExras adds the single target user named in the intent to exeuserList.
	 */
	private boolean sendtota;
	private WorkDetail work_detail;
	private Calendar min_endcalendar;
	private Calendar min_txcalendar;
	/**
	 * Code of the screen that opened this one; defaults to "1". The value "11" suppresses
	 * restoring the draft, and several other codes choose the analytics label in onCreate.
	 */
	private String entry;
	/**
	 * Values 1 and 2 mean an existing work_detail is being edited rather than a new task created.
	 */
	private int mode;	
	
	private boolean sendtogroup;
	private Group group_info;
	private String workgroup_id;
	private int sendindex;
	/**
	 * Set once a matching broadcast closes the screen, so onDestroy leaves the stored draft text
	 * untouched.
	 */
	private boolean bhas_send;
	
	private PictureAdapter2 mAdapter;

	/**
	 * Set by the "from_widget" extra; checkfinish then makes sure FirstPageActivity exists when
	 * this screen closes.
	 */
	private boolean from_widget;
	private DDPopupMenu mPopupMenu;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;	
	private String start_time;

	private AudioRecorderView audiorecorderview;
	private AnimationDrawable animationdrawable;
	private AnimationDrawable audioanimationdrawable;
	
	private MediaPlayer mPlayer = null;
	/**
	 * Clip length in whole seconds as a decimal string; it is parsed with Integer.parseInt, so it
	 * must stay numeric ("0" when there is no clip).
	 */
	private String voiceLength = "0";
	/**
	 * Local path of the clip; empty means no local file yet, and playback then downloads
	 * voiceFileWebPath first.
	 */
	private String voiceFilePath = "";
	/**
	 * Becomes true when the voice row is shown and blocks a second recording until del_voice
	 * clears it.
	 */
	private boolean isVoiceInput = false;
	private int record_sec = 60;
	private boolean isInserVoiceClick = false;
	private Button toggle_play;
	private View delete_rec;
	private TextView audio_duration;
	private ImageView audio_play_icon;
	private ImageView audio_play_img;	//动画控件
	private View iv_voice_lay;
	private AudioUtil audioRecordUtil;
	private AudioPlayerView audioplayerview;

	private AudioPlayerUtil playerUtil;

    private ImageButton voicebtn;
	
	private String chat_targetId;
	private int chat_type;

	/**
	 * Remote audio path of an edited work; toggle_play downloads it into the save directory before
	 * the first playback.
	 */
	private String voiceFileWebPath = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ImageButton picbtn;
    /**
     * Request codes are matched in onActivityResult; PIC_SEL_REQUEST_CODE is the one used by
     * showPopupMenu.
     */
    final int ALBUM_RESULT = 1;

	private String imagePathByCamera;
	final int CAMERA_RESULT = 2;
	private final int PIC_SEL_REQUEST_CODE = 100;

	private Handler handler = new Handler();
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			onAudioImageSpanClick();
		}
	};

	/**
	 * Restoration from the saved Bundle happens before initset, so a non-empty restored mPics
	 * keeps initset from seeding pictures again. The same applies to restored text, which also
	 * blocks the Prefs draft from replacing it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendtask_1);
		super.onCreate(savedInstanceState);
		// When checkLoginStatus returns true, the remaining setup (restoration, receiver
		// registration, analytics) is skipped.
		if (checkLoginStatus()) return;
        if(savedInstanceState != null) {
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			contentstr = savedInstanceState.getString("contentstr");
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
			if (!isNull(contentstr)) {
				contentedit.setText(contentstr);
			}
			
			mPics = savedInstanceState.getStringArrayList("mPics");
			if (mPics != null && mPics.size() > 0) {
				// The position argument only matters once an adapter exists; on the first call
				// fill_piclist creates the adapter over the whole restored list.
				fill_piclist(true,mPics.size() - 1);
			}

			String sessionID = savedInstanceState.getString("sessionID");
			if (!isNull(sessionID)) {
				// The static session cookie is put back so that later HttpUtil requests carry the
				// same session after the process was recreated.
				HttpUtil.sessionCookie = sessionID;
			}
			
			ccuserList = savedInstanceState.getParcelableArrayList("ccuserList");
		}
        initset();
    	// The onboarding hint is shown once for novice users: the Prefs flag is saved first, so
    	// later launches see it set. The span size uses dip units (the true flag), 14dp for the
    	// whole string.
    	if (getCurrentUser().getIs_novice().equals("1") && !Prefs.getBoolean(this, "action.first_new_task")) {
			Prefs.saveBoolean(this, "action.first_new_task", true);
			
		    String str = "1.任务就是任务，不接受，就来个接受提醒吧~\n2.文字+图片，才是真任务~\n3.截止时间，重复，提醒，让你的任务“动”起来";  
		    SpannableString ss = new SpannableString(str);    
		    AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(14,true);    
		    ss.setSpan(textSpan, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    SpannedString ssr = new SpannedString(ss);
		    contentedit.setHint(ssr);	
		}
        
    	// After recreation the keyboard starts hidden and the window resizes around it instead of
    	// panning.
    	if (savedInstanceState != null) {
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
    	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	}
    	
        // The saved draft is restored only when no text came from the intent or saved state and
        // entry is not "11"; the cursor is placed after the restored text.
        if (!"11".equals(entry) && isNull(contentstr)) {
            String history_content = Prefs.getString(getApplicationContext(), "lastsendwork_txt");
    		if (!isNull(history_content)) {
    			contentedit.setText(history_content);
    			contentedit.setSelection(history_content.length());  				
    		}
        }
    	
    	mInputMethodManager.showSoftInput(contentedit, 0);
    	
        // Listens for a newly sent work and for changed works; the receiver is unregistered in
        // onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        mFilter = new IntentFilter("org.lanvavo.college.newworksend");
        mFilter.addAction("org.lanvavo.college.work.change");
        mFilter.addAction("org.lanvavo.college.changedworks");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager.registerReceiver(mReceiver, mFilter);
        
    	// Reports a "task" analytics event whose "entry" label is chosen by the entry code; codes
    	// without a branch send no event.
    	if ("1".equals(entry)) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("entry", "today_page");
        	MobclickAgent.onEvent(this, "task", map);
    	} else if ("10".equals(entry)) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("entry", "today_apps");
        	MobclickAgent.onEvent(this, "task", map);    		
    	} else if ("5".equals(entry)) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("entry", "workgroup_homepage");
        	MobclickAgent.onEvent(this, "task", map);    		
    	} else if ("3".equals(entry)) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("entry", "user_page");
        	MobclickAgent.onEvent(this, "task", map);    		
    	} else if ("8".equals(entry)) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("entry", "workgroup_chat");
        	MobclickAgent.onEvent(this, "task", map);    		
    	} else if ("7".equals(entry)) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("entry", "user_chat");
        	MobclickAgent.onEvent(this, "task", map);    		
    	}	
	}

	/**
	 * A "newworksend" action always closes the screen. The two change actions close it only when
	 * their "work_id" equals the id of the work being edited, so unrelated updates are ignored.
	 * bhas_send is set before finish so the draft is not saved over.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
			
		if ("org.lanvavo.college.newworksend".equals(action)) {
			bhas_send = true;
			finish();					
		} else if ("org.lanvavo.college.work.change".equals(action) || "org.lanvavo.college.changedworks".equals(action)) {
			String work_id = intent.getStringExtra("work_id");
			if (!isNull(work_id)) {
				if (work_detail != null && work_id.equals(work_detail.getId())) {
					bhas_send = true;
					finish();
				}
			}
		}
	}

	/**
	 * The camera path and tempPath are stored only when non-empty. The editor text is read fresh
	 * so the restored text includes unsaved edits. Pictures and cc users are stored only when the
	 * lists are non-empty.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }
		if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
		}

		contentstr = contentedit.getText().toString();
		outState.putString("contentstr", contentstr);
		
		if (mPics != null && mPics.size() > 0) {
			outState.putStringArrayList("mPics", mPics);
		}
		
		if (ccuserList != null && ccuserList.size() > 0) {
			outState.putParcelableArrayList("ccuserList", ccuserList);
		}
		
		outState.putString("sessionID", HttpUtil.sessionCookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads fields that getExras fills from the intent (sendtogroup, workgroup_id, work_detail,
	 * mcopyUpPics, endtime, txtime), so it depends on getExras having run first.
	 */
	private void initset() {
    	// For a group task, executors are loaded from the local user database. Only when there is
    	// more than one member, the current user is removed from the executors and appended to the
    	// cc list.
    	if (sendtogroup) {
			User user = getCurrentUser();
			String client_id = user.getId();
    		AllUserDBClient db = AllUserDBClient.get(mappContext, client_id);
    		exeuserList = db.getGroupUers_s(client_id, workgroup_id);  //读取所有成员
    		if (exeuserList != null && exeuserList.size() > 1) {
    			boolean bhas_client = false;
    			int count = 0;
    			// count ends as the index of the first matching member, e.g. members [A, me, B]
    			// stop at count 1, so index 1 is removed, leaving [A, B].
    			for (SimpleUser simpleuser : exeuserList) {
    				if (simpleuser.getClient_id().equals(client_id)) {
    					bhas_client = true;
    					break;
    				}
    				count++;    				
    			}
    			if (bhas_client) {
    				exeuserList.remove(count);
    			}
    			
    			SimpleUser simpleUser = new SimpleUser(user.getId(),user.getNickname(),user.getAvatar(),false,0);
    			if (ccuserList == null) {
    				ccuserList = new ArrayList<>();
    			}
    			ccuserList.add(simpleUser);
    		}
    	}
    	
    	if (!isNull(contentstr)) {
    		contentedit.setText(contentstr);
    		contentedit.setSelection(contentstr.length());
    	}
    	
    	// An edited work that already has audio shows the voice row with its remote path;
    	// voiceFilePath stays empty, so the first play triggers a download.
    	if (work_detail != null) {
    		String media_url = work_detail.getAudio();
    	    String duration = work_detail.getDuration();
    	    if (!isNull(media_url)) {
    	    	voiceFileWebPath = media_url;
    	    	voiceLength = duration;
    	    	showVoiceLay(true);
    	    }
    	} 
    	
    	// Pictures are seeded only when none were restored. fill_piclist(true, 0) creates the
    	// adapter even for an empty list, in which case the grid is hidden.
    	if (mPics == null || mPics.size() == 0) {
        	if (mPics == null) {
            	mPics = new ArrayList<>();
        	}

        	if (mcopyUpPics != null && mcopyUpPics.size() > 0) {
    			for (UpImages images : mcopyUpPics) {
    				mPics.add(images.getimgurl());
    			}    			
        	}
    		fill_piclist(true, 0);
    	}

    	// A positive time is turned into a Calendar and marks the matching switch as on; 0 leaves
    	// both untouched.
    	if (endtime > 0) {
    		endcalendar = Calendar.getInstance();
    		endcalendar.setTimeInMillis(endtime);
    		end_on = true;    		
    	}
    	
    	if (txtime > 0) {
	    	txcalendar = Calendar.getInstance();
	    	txcalendar.setTimeInMillis(txtime);
	    	tx_on = true;  		
    	}
	}

	/**
	 * Playback or recording is stopped only when its view is visible, and the view is hidden, so
	 * neither continues after the screen loses focus. AudioUtil.getInstance is fetched lazily
	 * because either path may run before any recording started.
	 */
	@Override
	protected void onPause() {
        if (audioplayerview.getVisibility() == View.VISIBLE) {
	        if (audioRecordUtil == null) {
	            audioRecordUtil = AudioUtil.getInstance(this);
	        }
	        audioRecordUtil.stopPlayback();
	        audioplayerview.setVisibility(View.GONE);
		}
        
        if (audiorecorderview.getVisibility() == View.VISIBLE) {
	        if (audioRecordUtil == null) {
	            audioRecordUtil = AudioUtil.getInstance(this);
	        }
	        audioRecordUtil.stopRecord();
	        audiorecorderview.setVisibility(View.GONE);
		}	

		super.onPause();
	}

	/**
	 * Checks in order: dismiss an open popup, then let playerUtil stop any playing audio.
	 * Otherwise checkfinish runs, and an open dlg is dismissed with RESULT_OK before finishing.
	 * Returning false when there is no dialog leaves the back key to the default handling; every
	 * other path returns true.
	 */
	@Override
	protected boolean onKeyBack() {
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
		} else if ((playerUtil != null) && (playerUtil.stopall())) {
    		return true;
    	} else {
			checkfinish();
    		if (dlg != null) {
				dlg.dismiss();
				dlg = null;
				setResult(RESULT_OK,mIntent);
				finish();
			} else {
				return false;
			}
    	}
		return true;
	}

	/**
	 * Only for widget launches: when no FirstPageActivity is on the activity stack, this screen
	 * finishes and starts one with a slide animation, so closing it lands on the first page.
	 */
	private void checkfinish() {
        if (from_widget) {
			if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
				finish();
				startActivity(new Intent(this, FirstPageActivity.class));
				this.overridePendingTransition(R.anim.left_in, R.anim.right_out);									
			}	        
        }
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Unless the task was sent, the editor text is kept as the draft: blank or whitespace-only
	 * text clears the stored value, anything else replaces it. onCreate reads it back on the next
	 * visit.
	 */
	@Override
	protected void onDestroy() {

		dlg = null;

        if (!bhas_send) {
        	String description = contentedit.getText().toString();  
        	
            if (description == null || description.trim().isEmpty()) {
                Prefs.saveString(getApplicationContext(), "lastsendwork_txt", "");   //清空
			} else {
                Prefs.saveString(getApplicationContext(), "lastsendwork_txt", description);
            }        	        	   	
        }
			
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);			
		}
		
        if (playerUtil != null) {
        	playerUtil.destroyService();
        }

        
		super.onDestroy();
	}

	/**
	 * The global layout listener runs on every layout pass and compares the root view height with
	 * the container height to decide whether the soft keyboard is up.
	 */
	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		
		title = (TextView) findViewById(R.id.text_title);
		topView = findViewById(R.id.topview);
		contentedit = (EditText) findViewById(R.id.contentedit);
		bottom_layout = findViewById(R.id.bottom_layout);
		

        picbtn = (ImageButton) findViewById(R.id.picbtn);
        picRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

        voicebtn = (ImageButton) findViewById(R.id.voicebtn);
        
        iv_voice_lay = findViewById(R.id.iv_voice_lay);
        
        toggle_play = (Button) findViewById(R.id.toggle_play);
        audio_play_icon = (ImageView) findViewById(R.id.audio_play_icon);
        audio_play_img = (ImageView) findViewById(R.id.audio_play_img);

        audio_duration = (TextView) findViewById(R.id.audio_duration);
        
        delete_rec = findViewById(R.id.delete_rec);
        
        audiorecorderview = (AudioRecorderView) findViewById(R.id.audiorecorderview);
       
        audioplayerview = (AudioPlayerView) findViewById(R.id.audioplayerview);
        
        final LinearLayout containerLayout = (LinearLayout) findViewById(R.id.write_lay);
	    containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            int rootHeight = containerLayout.getRootView().getHeight();
	            int heightDiff = rootHeight - containerLayout.getHeight();
	            // keyboard is considered shown when it takes more than a quarter of the root view
	            int threshold = (int) (rootHeight * 0.25F);
	            // Example: root 1920 px gives a threshold of 480; a container of 1100 px leaves a
	            // difference of 820, which exceeds it, so onKeyboardUp runs.
	            if(heightDiff <= threshold){
	                onKeyboardDown();
	            }else{
	                onKeyboardUp();
	            }
	        }
	    });
	}


	/**
	 * Modes 1 and 2 take the content, images and cc persons from the passed WorkDetail and ignore
	 * the new-task extras; any other mode reads executors, cc users, text, images, times and group
	 * data directly from the intent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		// The current field value (0 on a fresh instance) serves as the default, so a missing
		// extra selects the new-task branch.
		mode = mIntent.getIntExtra("mode", mode);
		if (mode == 1 || mode == 2) {
			work_detail =  (WorkDetail)mIntent.getParcelableExtra("work_detail");
			contentstr = work_detail.getContent();
			mcopyUpPics = work_detail.getimages_list();
			ArrayList<Ccpersion> temp = mIntent.getParcelableArrayListExtra("ccpersions");
			work_detail.setcc_arr(temp);
		} else {
			exeuserList = mIntent.getParcelableArrayListExtra("exeuserList");
	    	ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
	    	contentstr = mIntent.getStringExtra("contentstr");
			mcopyUpPics = mIntent.getParcelableArrayListExtra("upPics");
	
			endtime = mIntent.getLongExtra("endtime", 0);
			txtime = mIntent.getLongExtra("txtime", 0);
	
			sendtogroup = mIntent.getBooleanExtra("sendtogroup", false);
			group_info = (Group) mIntent.getParcelableExtra("sendgroupinfo");
			start_time = mIntent.getStringExtra("startday");
			
			// Keeps only the first ten characters, so a value shaped like yyyy-MM-dd HH:mm keeps
			// just its yyyy-MM-dd part.
			if (start_time != null && start_time.length() > 10) {
				start_time = start_time.substring(0, 10);
			}
			
			
	        // The group id comes from the Group object when one was passed, otherwise from the
	        // plain "groupid" extra.
	        if (sendtogroup) {
	        	if (group_info != null) {
	        		workgroup_id = group_info.getGroup_id();
	        	} else {
	        		workgroup_id = mIntent.getStringExtra("groupid");	        		
	        	}
	        }  	
			
			sendtota = mIntent.getBooleanExtra("sendtota", false);
			if (sendtota) {
				String userid = mIntent.getStringExtra("sendtouserid");
				String sendavatar = mIntent.getStringExtra("sendtouseravatar");
				String username = mIntent.getStringExtra("sendtousername");
	
				if (exeuserList == null) {
					exeuserList = new ArrayList<>();
				}
				SimpleUser simpleUser = new SimpleUser(userid, username, sendavatar,false,0);
				exeuserList.add(simpleUser);		
			}
		}

		// A missing entry is treated as "1", which selects the today_page analytics label.
		if (isNull(entry)) entry = "1";

		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}

	/**
	 * Both minimum calendars start at the current time; the reminder one is a clone, so adjusting
	 * one does not move the other.
	 */
	@Override
	protected void setListener() {
		title.setText("创建任务");
		
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right.setText("下一步");
		
		picbtn.setOnClickListener(this);
	    
        voicebtn.setOnClickListener(this);

	    min_endcalendar = Calendar.getInstance();
	    min_txcalendar = (Calendar) min_endcalendar.clone();
	    
	    toggle_play.setOnClickListener(this);
	    delete_rec.setOnClickListener(this);
	    
		// The group hint replaces the default hint only when there is no text and a group id is
		// set; group_type 1 and 2 select their own wording, any other type keeps the first.
		if (isNull(contentstr) && !isNull(workgroup_id)) {
			String hint_str = "在团队中创建的任务，所有成员均可以在团队的任务记录看到该条任务";
			if (group_info != null && group_info.getGroup_type() == 1) {
				hint_str = "在部门中创建的任务，所有成员均可以在部门的任务记录看到该条任务";
			} else if (group_info != null && group_info.getGroup_type() == 2) {
				hint_str = "在企业中创建的任务，所有成员均可以在企业的任务记录看到该条任务";
			}
			contentedit.setHint(hint_str);
		}

		
	    ScrollView scrollview = (ScrollView) findViewById(R.id.scrollViewLayout);

	    // Separates taps from scrolls: any movement over 10 px on either axis in raw screen
	    // coordinates counts as a drag. Example: down at (100, 200) and up at (105, 208) stays a
	    // tap and opens the editor. Returning false lets the ScrollView still scroll normally.
	    scrollview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		         switch(event.getAction()){
		         case MotionEvent.ACTION_DOWN:
		        	 isEventMove = false;
		        	 scrollStartTouchX = (int) event.getRawX(); 
		        	 scrollStartTouchY = (int) event.getRawY(); 		        			        	
		            break;
		         case MotionEvent.ACTION_MOVE:
		 			int abs_x = Math.abs(((int)event.getRawX()) - scrollStartTouchX);
		 			int abs_y = Math.abs(((int)event.getRawY()) - scrollStartTouchY);
		 			if (abs_x > 10 || abs_y > 10) {
		 				isEventMove = true;
		 			}
		            break;
		         case MotionEvent.ACTION_UP:
		        	 if (!isEventMove) {
		        		 doWithScrollViewClick();
		        	 }
		        	 
		        	 break;
		        }			
				return false;
			}
		});
	}

	private RecyclerView picRecyclerView;

	/**
	 * Each item view's tag holds its file path. The first matching entry is removed and the
	 * adapter is told which position went away; images_change is set even when no path matched.
	 */
	private View.OnClickListener delpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String vtag = (String) v.getTag();
			boolean result = false;
			int i = 0;
			for (String newPath : mPics) {
				if (newPath.equals(vtag)) {
					result = true;
					break;
				}
				i++;
			}
			if (result) {
				mPics.remove(i);
				fill_piclist(false,i);
			}
			images_change = true;
		}
	};

	private View.OnClickListener showpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (mPics == null || mPics.size() == 0) {
				return;
			}

			String vtag = (String) v.getTag();
			boolean result = false;
			int i = 0;
			for (String newPath : mPics) {
				if (newPath.equals(vtag)) {
					result = true;
					break;
				}
				i++;
			}
			if (result) {
				ArrayList<String> ll = new ArrayList<>();
				ArrayList<ImageView> alllist = mAdapter.getAllView();
				ArrayList Infos = new ArrayList<>();
				int count = 0;
				for (String newPath : mPics) {
					ll.add("file://" + newPath);
					Infos.add(getImageInfos(alllist.get(count), "file://" +newPath, ""));
					count ++;
				}
				startToShowPicAnimationActivity(i, Infos, false);
			}
		}
	};
	
	/**
	 * The grid is hidden for an empty list. The first call creates the adapter over mPics with
	 * four columns; later calls only send an insert (with a scroll) or a removal notification, so
	 * callers must change mPics before calling.
	 */
	private void fill_piclist(boolean addview,int position) {
		if (mPics == null || mPics.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
		}
		if (mAdapter == null) {
			mAdapter = new PictureAdapter2(this,mPics);
			mAdapter.setOnItemDelLitener(delpiclistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			picRecyclerView.setAdapter(mAdapter);
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (addview) {
				mAdapter.notifyItemInserted(position);
				picRecyclerView.smoothScrollToPosition(position);
			} else {
				mAdapter.notifyItemRemoved(position);
			}
		}
	}

	/**
	 * The title-left button runs checkfinish before finishing. The voice button asks for
	 * RECORD_AUDIO with request code 101 when it is not granted. The picture button refuses to
	 * open the picker at four pictures. toggle_play plays a local file directly, otherwise it
	 * downloads the remote clip first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			checkfinish();
			finish();
			break;
		case R.id.button_title_right://下一步
			hideInputMethod();
			gotonext();
			break;
		case R.id.voicebtn:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO },
						101);
			} else {
				showRecordLay(true);
			}
			
			break;
		case R.id.picbtn:
            hideInputMethod();
            if (mPics != null && mPics.size() >= 4) {
				ToastUtils.showLongToast(mappContext, "只能添加4张图片!");
            } else {
				showPopupMenu();
            }
			break;
		case R.id.helpimg:
			Intent imgintent = new Intent(mappContext, ShouceActivity.class);
			imgintent.putExtra("type", 12);
			startActivity(imgintent);
			break;
		case R.id.record_ok:
			record_ok();
			break;
		case R.id.delete_rec:
			del_voice();
			break;
		case R.id.toggle_play:
			setAudioPlayImg("play");
			if (!isNull(voiceFilePath)) {
				onAudioImageSpanClick();
			} else {
				recode_down(voiceFileWebPath);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only request code 101 is handled here; a grant opens the recorder, and a denial shows a
	 * toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 101) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
				showRecordLay(true);
			}else {
				ToastUtils.showToast(mappContext, "录音失败，请检查录音权限");
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	private void hideInputMethod() {
		View v = getWindow().peekDecorView();            
        if (v != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}

	/**
	 * Results other than RESULT_OK are ignored. The picker result carries a Uri list and a
	 * "sendOrigin" flag that decides whether pictures are scaled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {

			case ALBUM_RESULT:
				album(data);
				break;
				
			case CAMERA_RESULT:
				camera();
				break;
			case PIC_SEL_REQUEST_CODE:
				boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
				ArrayList<Uri> imageUris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
				dealImages(imageUris, sendOrigin);
				break;
			default:
			}
		}
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult response) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult response) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

	/**
	 * Passes how many more pictures may be chosen, e.g. one existing picture allows 4 - 1 = 3.
	 */
	private void showPopupMenu() {
        Intent intent;
		intent = new Intent(mappContext,PictureSelActivity.class);
        intent.putExtra("maxselnum",4 - (mPics == null ? 0 : mPics.size()));
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}
	
	/**
	 * Uses the stored camera path, falling back to the "task_camear_path" Prefs value; the local
	 * variable shadows the field in that fallback.
	 */
	private void camera() {
        log_w("camera  imagePathByCamera = " + imagePathByCamera);
        if (!isNull(imagePathByCamera)) {
        	editImage(imagePathByCamera, 3);            
        } else {
        	String imagePathByCamera = Prefs.getString(mappContext, "task_camear_path");
        	if (!isNull(imagePathByCamera)) {
            	editImage(imagePathByCamera, 3);            	
        	}
        }
	}
	
	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> selimgs = data.getStringArrayListExtra("selimgs");
			if (selimgs != null && selimgs.size() > 0) {
				for (String pic : selimgs) {
					editImage(pic,3);
				}
			}
		}
	}

	/**
	 * File URIs give their path directly; other URIs are resolved to a path through the MediaStore
	 * DATA column of the first row returned by the query.
	 */
	private void dealImages(List<Uri> imageUris, boolean sendOrigin) {
		if (imageUris == null || imageUris.size() == 0) {
			return;
		}
		for (Uri uri : imageUris) {
			if (uri.getScheme().startsWith("file")) {
				editImage(uri.getPath(), sendOrigin);
			} else {
				String[] filePathColumns = {MediaStore.Images.Media.DATA};
				Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
				int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				String imagePath = c.getString(columnIndex);
				editImage(imagePath, sendOrigin);
			}
		}
	}
	
	public void testCeshi() {
	}

	/**
	 * Delegates with sendOrigin false, so these pictures are always scaled; the from argument is
	 * not read.
	 */
	private void editImage(String path, int from) {
		editImage(path, false);
	}

	/**
	 * With sendOrigin the original file is used as is; otherwise ImageUtils.getScaledImage
	 * provides the path of a scaled copy.
	 */
	private void editImage(String path, boolean sendOrigin) {
        if (sendOrigin) {
            tempPath = path;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, path);
        }

		addPic(tempPath);
	}

	/**
	 * Last picture path handed to addPic; stored across recreation by onSaveInstanceState.
	 */
	private String tempPath;

	/**
	 * Appends the path and notifies an insert at the new last index, e.g. the third picture is
	 * announced at position 2.
	 */
	private void addPic(String imagePath) {
		if (mPics == null) {
			mPics = new ArrayList<>();
		}
		log_w("addPic  imagePath=" + imagePath);
		mPics.add(imagePath);
		fill_piclist(true, mPics.size() - 1);
		images_change = true;
	}

	private void hideSoftInput() {
		View v = getWindow().peekDecorView();            
        if (v != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
	}
	
	/**
	 * Opening the recorder is refused with a toast while a clip already exists, keeping the
	 * one-clip limit.
	 */
	private void showRecordLay(boolean show) {
	    if (show) {
	    	if (isVoiceInput) {
	    		ToastUtils.showLongToast(mContext,"只能插入一段语音");
	    		return;
	    	}
	    	startRecorder();
	    }  else {
	    	audiorecorderview.setVisibility(View.GONE);  
	    }  	
	}

	/**
	 * Maps player states to the icon: "play" starts the animation, "pause" shows a still frame,
	 * and "finish", "stop" and "close" return to idle.
	 */
	private AudioUtil.PlayStatusCallback audioPlayListener = new AudioUtil.PlayStatusCallback() {
        @Override
        public void updatePlayStatus(String status) {
            if (status.equals("play")) {
                setAudioPlayImg("play");
            } else if (status.equals("pause")) {
                setAudioPlayImg("pause");
            } else if (status.equals("finish")) {
                setAudioPlayImg("idle");
            } else if (status.equals("stop")) {
                setAudioPlayImg("idle");
            } else if (status.equals("close")) {
                setAudioPlayImg("idle");
            }
        }

        @Override
        public void updateMediaPlayTime(int time) {

        }

		@Override
		public void onPlayComplete() {
			setAudioPlayImg("idle");
		}
    };
	/**
	 * detail is the recorded duration string; "0" means nothing usable was recorded and is
	 * ignored. Otherwise the path and length are stored, audio_change is set, and record_ok hides
	 * the recorder and shows the voice row.
	 */
	private AudioUtil.RecordCallback audioCompleteListener = new AudioUtil.RecordCallback() {

		@Override
		public void onRecordComplete(String path, String detail) {
			log_w( "onRecordComplete path=" + path + ", duration=" + detail);		
			if (!"0".equals(detail)) {
				audio_change = true;
				voiceLength = detail;
				voiceFilePath = path;
				record_ok();
			}
		}

		@Override
		public void onPlayComplete() {

		}
	}; 
	
	/**
	 * The completion callback is registered before recording starts, so the result reaches
	 * audioCompleteListener.
	 */
	private void startRecorder() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioUtil.getInstance(this);
        }
        audioRecordUtil.setRecordCallback(audioCompleteListener);
        audioRecordUtil.startRecord(audiorecorderview);
	}

	/**
	 * voiceLength is parsed into seconds for the player and must be numeric; voiceFilePath must
	 * already point to a local file.
	 */
	private void startplayvoice() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioUtil.getInstance(this);
        }
        
    	int audio_duration = Integer.parseInt(voiceLength);
    	
        audioRecordUtil.setPlayStatusCallback(audioPlayListener);
        audioRecordUtil.showPlayer(audioplayerview,voiceFilePath,"",0,audio_duration,"task");
	}
	
	private void start_audio_player(int mtag) {
	}
	
	private void stop_audio_player() {
    	if (mPlayer != null) {
    		mPlayer.reset();
    		mPlayer.release();
            mPlayer = null;        		    		
    	}
	}

	private void onAudioImageSpanClick() {				
		startplayvoice();
	}
	
	private void onKeyboardUp(){  
        isInput=true;         
    }  
    private void onKeyboardDown(){  
        isInput=false;  
    }  

	private void turnRecordToPaly() {

	
	}
	
	/**
	 * Formats seconds as minutes and seconds, e.g. "75" gives "1'15" and "45" gives "45"; an empty
	 * or null string returns "", and a non-numeric one throws NumberFormatException.
	 */
	private String getDuration(String speech_time) {
		String duration = "";
		if (!isNull(speech_time)) {
			int total_sec = Integer.parseInt(speech_time);
			int mins = total_sec / 60;
			if (mins > 0) {
				duration = mins + "'";
			}
			
			int remain_sec = total_sec % 60;
			duration += remain_sec;					
		}
		
		return duration;
	}
	
	private void record_ok() {
	    showRecordLay(false);
	    showVoiceLay(true);
	}
	
	/**
	 * Resets the clip fields and removes the audio from an edited work. audio_change makes
	 * gotonext send an empty audio and a "0" duration, and a visible player is stopped and hidden.
	 */
	private void del_voice() {
		showVoiceLay(false);
		voiceLength = "0";
		voiceFilePath = "";
		isVoiceInput = false;
		if (work_detail != null) {
			work_detail.setAudio(null);
		}
		audio_change = true;
        if (audioplayerview.getVisibility() == View.VISIBLE) {
	        if (audioRecordUtil == null) {
	            audioRecordUtil = AudioUtil.getInstance(this);
	        }
	        audioRecordUtil.stopPlayback();
	        audioplayerview.setVisibility(View.GONE);
		}
	}

    /**
     * Set by a new recording or a deletion; gotonext then writes the clip into work_detail and
     * tells the next screen.
     */
    private boolean audio_change;

	/**
	 * Shows the length as m:ss, e.g. 75 seconds gives "1:15", and marks a clip as present; hiding
	 * does not clear isVoiceInput.
	 */
	private void showVoiceLay(boolean show) {
		if (show) {
			
			
			iv_voice_lay.setVisibility(View.VISIBLE);
			
			int total_sec = Integer.parseInt(voiceLength);
			audio_duration.setText(String.format("%d:%02d", total_sec / 60,total_sec % 60));
			
			isVoiceInput = true;
		} else {
			iv_voice_lay.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Tap-versus-drag state for the ScrollView touch listener, reset on every ACTION_DOWN.
	 */
	private boolean isEventMove = false;
	private int scrollStartTouchX = 0 ;
	private int scrollStartTouchY = 0 ;
	
	/**
	 * A tap on the scroll area shows the bottom bar, opens the keyboard and moves the cursor to
	 * the end of the text.
	 */
	private void doWithScrollViewClick() {
	    bottom_layout.setVisibility(View.VISIBLE);
	    showSoftInput();
	    contentedit.setSelection(contentedit.getText().length());
	}

	/**
	 * True while a clip download is running; it blocks a second download and is cleared on
	 * success, on failure or when the file is already cached.
	 */
	private boolean mloadrecode;
	
	/**
	 * The local file name is the part after the last "/" of the remote path, stored in
	 * FileUtil.getSaveDir. A file already there is played at once; otherwise it is fetched with
	 * getFileFromOss behind a progress dialog.
	 */
	private void recode_down(String webPath) {
        if (!mloadrecode) {
            mloadrecode = true;
            
	    	final String filename = webPath.substring(webPath.lastIndexOf("/")+1);
	    	String dir = FileUtil.getSaveDir(mappContext);
	    	File myFolder = new File(dir); 
	    	if (!myFolder.exists()) { 
	    		myFolder.mkdir(); 	
	    	} 
	    	
	    	final File file = new File(dir, filename);
	    	
	    	if (file.exists()) {
                if (mloadrecode) {
                    mloadrecode = false;
                    voiceFilePath = file.getPath();
                    onAudioImageSpanClick();
                }
	    	} else {
	    		showProgressDialog("请稍侯");
	    		getFileFromOss(webPath, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
	
					@Override
					public void onSuccess(GetObjectRequest request, GetObjectResult result) {
						// Copies the object stream to the file in 4096-byte chunks and then plays
						// it; UI changes are posted with runOnUiThread.
						InputStream inputstream = result.getObjectContent();
						FileOutputStream fos = null;
						byte[] buffer = new byte[4096]; 
	                	try {
							fos = new FileOutputStream(file);
		                    int length;
                            while ((length = inputstream.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
							if (fos != null) {
								fos.flush();
								fos.close();									
							}
							
							if (inputstream != null) {
								inputstream.close();
							}
	                	
		                	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
		                            // Plays only if the download flag is still set, then clears it
		                            // so a later tap can start another download.
		                            if (mloadrecode) {
			                			cancelProgressDialog();	
			                			mloadrecode = false;
			                			voiceFilePath = file.getPath();
			                			
			                			onAudioImageSpanClick();
		                            }
	                						
								}
							});					                	
						} catch (IOException e) {
							e.printStackTrace();
							// The partial file is deleted, otherwise the file.exists check in
							// recode_down would play the truncated copy on the next tap.
							file.delete();
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mloadrecode = false;
									cancelProgressDialog();
									ToastUtils.showLongToastRes(mappContext,R.string.downloaderr);
								}
							});
						}
					}
	
					@Override
					public void onFailure(GetObjectRequest request, ClientException clientException,
							ServiceException serviceException) {
						// Request exception
					      if (clientException != null) {
					          // Client exception
					    	  clientException.printStackTrace();
					      }
					      if (serviceException != null) {
					          // Service exception
					          Log.e("ErrorCode", serviceException.getErrorCode());
					          Log.e("RequestId", serviceException.getRequestId());
					          Log.e("HostId", serviceException.getHostId());
					          Log.e("RawMessage", serviceException.getRawMessage());
					      }
                        // A failed request clears the flag so the user can try again, and reports
                        // the error with a toast.
                        if (mloadrecode) {
                            mloadrecode = false;
                        }
                        cancelProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToastRes(mappContext,R.string.downloaderr);
                            }
                        });
					}        	   
				 });			    		
	    	} 			
		}
	}	

	
	 private void showSoftInput(){
		contentedit.requestFocus();
		mInputMethodManager.showSoftInput(contentedit,0);
	 }
	 


	/**
	 * Empty text stops with a toast. Editing sends the updated work_detail together with content,
	 * image and audio change flags and the mode. A new task sends the executors, cc users, group,
	 * chat target and settx_on 1. Voice and pictures are added only when present, and entry is
	 * always sent.
	 */
	private void gotonext() {
		contentstr = contentedit.getText().toString();
		if (isNull(contentstr)) {
			ToastUtils.showLongToast(mappContext, "请输入内容");
		} else {
			Intent intent = new Intent(mappContext, TaskSettingActivity.class);
			intent.putExtra("contentstr", contentstr);

			if(work_detail != null){
				// The audio fields of the work are overwritten only when the clip was recorded or
				// deleted here; an unchanged remote clip is kept.
				if(audio_change){
					if(!isNull(voiceFilePath)) {
						work_detail.setAudio(voiceFilePath);
						work_detail.setDuration(voiceLength);
					}else {
						 work_detail.setAudio(null);
						 work_detail.setDuration("0");
					}
				}
				 intent.putExtra("work_detail", work_detail);
				 
				 // The comparison runs before setContent, since afterwards the two values would
				 // always be equal.
				 if (!contentstr.equals(work_detail.getContent())) {
					 intent.putExtra("content_change", true);
				 }
				 work_detail.setContent(contentstr);
			     intent.putExtra("images_change", images_change);
			     intent.putExtra("audio_change", audio_change);
				
				if (mPics != null && mPics.size() > 0) {
					intent.putStringArrayListExtra("mPics", mPics);
				}
				
				if (work_detail.getcc_arr() != null && work_detail.getcc_arr().size() > 0) {
					intent.putParcelableArrayListExtra("ccpersions", work_detail.getcc_arr());
				}


				if(!isNull(voiceFilePath)) {
					intent.putExtra("voiceFilePath", voiceFilePath);
					intent.putExtra("voiceLength",  voiceLength);
				}
				
				if (mode == 1 || mode == 2) {
					intent.putExtra("mode", mode);
				}				
			} else {

				if (exeuserList != null && exeuserList.size() > 0) {
					intent.putParcelableArrayListExtra("exeuserList", exeuserList);
				}

				if (ccuserList != null && ccuserList.size() > 0) {
					intent.putParcelableArrayListExtra("ccuserList", ccuserList);
				}

				if (!isNull(workgroup_id)) {
					intent.putExtra("workgroup_id", workgroup_id);
				}
				intent.putExtra("startday", start_time);
				if (group_info != null) {
					intent.putExtra("group_info", group_info);
				}
				if (chat_type > 0) {
					intent.putExtra("chat_type", chat_type);
					intent.putExtra("chat_targetId", chat_targetId);
				}
				intent.putExtra("settx_on", 1);
				
				if(!isNull(voiceFilePath)) {
					intent.putExtra("voiceFilePath", voiceFilePath);
					intent.putExtra("voiceLength",  voiceLength);
				}

				if (mPics != null && mPics.size() > 0) {
					intent.putStringArrayListExtra("mPics", mPics);
				}			

			}
			intent.putExtra("entry", entry);			
			startActivity(intent);					
		}
	}
	
	/**
	 * "play" hides the static icon and restarts the frame animation from its first frame (stop,
	 * then start); "pause" and "idle" show a still frame, and only "idle" shows the icon again.
	 * Other values change nothing.
	 */
	private void setAudioPlayImg(String arg){
		switch (arg) {
		case "play":
			audio_play_icon.setVisibility(View.GONE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing);
			audioanimationdrawable = (AnimationDrawable) audio_play_img.getBackground();
			audioanimationdrawable.setOneShot(false);
			audioanimationdrawable.stop();
			audioanimationdrawable.start();
			break;			
		case "pause":
			audio_play_icon.setVisibility(View.GONE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
			if (audioanimationdrawable !=null ) {
				audioanimationdrawable.stop();
				audioanimationdrawable = null;
			}
			break;	
		case "idle":
			audio_play_icon.setVisibility(View.VISIBLE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
			if (audioanimationdrawable !=null ) {
				audioanimationdrawable.stop();
				audioanimationdrawable = null;
			}
			break;
		}
	}

}
