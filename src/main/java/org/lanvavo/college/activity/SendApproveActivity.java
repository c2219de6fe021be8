/*
 * Activity screen that composes an approval request in one of six forms chosen by the approve_type
 * extra: a plain approval with a title, a leave, an outing, a trip, an expense claim or a
 * purchase. The expense and purchase forms are built from up to five repeatable detail cards.
 * onCreate inflates the form for the type, then either restores a recreation bundle or reloads a
 * draft stored under per-type "lastsendapprove_*" preference keys, which onDestroy writes back
 * unless a send succeeded. Approvers and copy recipients come back from member-selection screens
 * through onActivityResult, and pictures, one file and speech text go either to the main form or
 * to the card whose index is held in bx_deal_index. send() validates the form, stores a
 * NewWorkParam, a WorkSendingInfo and a WorkList row locally, broadcasts the new work and
 * finishes, while sendapprove() and the server callbacks post a plain approval directly under
 * request id 215.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirobex.photopicker.activity.PictureSelActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import io.rong.imkit.model.FileInfo;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ApproveAvatarAdapter;
import org.lanvavo.college.adapter.AvatarAddAdapter;
import org.lanvavo.college.adapter.PictureAdapter2;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.dialog.DxTextDialog;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.BaoXiao;
import org.lanvavo.college.entity.CaiGou;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.speechutil.JsonParser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.DateTimePickDialogUtil;

import xtom.frame.BaseListAdapter;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

/**
 * 发布审批及各种费用申请
 * 审批（请假 外出）费用申请（）
 * type = 0 审批
 * type = 1 请假（申请）
 * type = 2 费用报销申请
 * type = 3 外出
 */
public class SendApproveActivity extends BaseActivity implements OnClickListener {
	
	private static final String IMAGE_TYPE = ".jpg";
	
	//审批类型
	public static final int NORMAL_APPROVE_TYPE = 0;
	/**
	 * These values are what approve_type holds. Each one selects the inflated form, the page
	 * title, the picture limit, the draft key prefix and the validation branch in send(), and the
	 * number itself is sent as the work type through setType.
	 */
	public static final int QINGJIA_APPROVE_TYPE = 1;
	public static final int BAOXIAO_APPROVE_TYPE = 2;
	public static final int GONGCHU_APPROVE_TYPE = 3;
	public static final int CAIGOU_APPROVE_TYPE = 4;
	public static final int CHUCHAI_APPROVE_TYPE = 5;
	
	/**
	 * Row that holds the zjtxt total; onCreate makes it visible only for the expense and purchase
	 * forms.
	 */
	private View total_lay;
	private TextView zjtxt;
	private ImageView helpimg;
	private Button back, right;
	private TextView title;
	private TextView title_num;
	private TextView content_num;
	private TextView report_num;
	private ImageButton voicebtn;
	private ImageButton filebtn;
	private View bottomview, normal_input_lay;
	private EditText titleedit;
	private EditText contentedit;
	private String titlestr, contentstr;
	private ImageView addpicimg;
	/**
	 * Path of the last picture that passed through editImage, either the original path or the
	 * scaled copy; it is kept in the recreation bundle.
	 */
	private String tempPath;
	/**
	 * Preferred source path for camera(); it survives recreation through onSaveInstanceState, and
	 * the "approve_camear_path" preference is the fallback when it is empty.
	 */
	private String imagePathByCamera;
	private LinearLayout allinfolay;
	private ImageView add_mx;
	private RecyclerView cc_recyclerview;
	private RecyclerView userrecyclerview;
	private ApproveAvatarAdapter muserAdapter;
	/**
	 * Approvers in the order they were picked; send() uses the first entry and the count to build
	 * the WorkList row. The list stays null until the first approver is added, and
	 * ApproveAvatarAdapter holds this same reference, so when a new list object is created it has
	 * to be handed to the adapter again.
	 */
	private ArrayList<SimpleUser> userList = null;
	/**
	 * Copy recipients; member-selection and removal results replace this list as a whole instead
	 * of editing it.
	 */
	private ArrayList<SimpleUser> ccuserList;
	private AvatarAddAdapter mccadapter;
	private String workgroup_id, workgroup_name;
	private String entry;
	/**
	 * The add tile in the approver row is shown only while fewer than this many approvers are
	 * picked; for example, with 4 approvers the tile is hidden.
	 */
	private int maxshownum = 4;//4个头像
	/**
	 * setListener overwrites this default: 8 for the plain, leave, outing and trip forms, and 4
	 * for each card in the expense and purchase forms.
	 */
	private int imgmaxnum = 8;//最多上传图片张数
	/**
	 * Index in mPics of the next picture to upload; onClick resets it to 0 before send(), and the
	 * request id 9 success callback advances it.
	 */
	private int sendindex;//发送序号
	/**
	 * fromgroup and fromuser stop onCreate from loading the recently used approvers, so a user
	 * passed in the intent, or the group context, is not overwritten.
	 */
	private boolean fromgroup = false;
	private Group groupinfo;
	private String approveuid;
	private String ccapproveuid;
	private boolean fromuser = false;
	private int chat_type;
	private String chat_targetId;
	private int approveId;

	//上传图片数组
	private RecyclerView picRecyclerView;
	/**
	 * Upload results collected by the request id 9 callback; sendapprove posts them as images[k]
	 * fields.
	 */
	private ArrayList<UpImages> mUpPics;
	/**
	 * Local picture paths for the main form. PictureAdapter2 keeps this reference, so pictures are
	 * added and removed in place and the adapter is only notified.
	 */
	private ArrayList<String> mPics;
	private PictureAdapter2 mAdapter;
	/**
	 * Set by send() after the work is stored; onDestroy clears the draft keys when it is true and
	 * saves a draft when it is false.
	 */
	private boolean bhas_send;
	private int approve_type;//=1,请假 =2，费用报销 =0，普通申请
	/**
	 * Request codes for startActivityForResult; onActivityResult also switches on their literal
	 * values 10 to 13.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;
	private final int GROUP_USER_RESULT = 10;
	private final int APPROVE_USER_RESULT = 11;
	private final int CC_RESULT = 12;
	private final int GROUP_CC_RESULT = 13;
	private final int FILE_ADD_RESULT = 20;
	
	/**
	 * Title input row; it is hidden for the leave, trip and outing forms, and send() only reads
	 * titleedit for the plain form.
	 */
	private View titleinputlay;
	
	//请假
	private View qj_type_lay,qj_time_lay,qj_day_lay;
	private TextView qj_type_txt,qj_time_txt;
	private EditText qj_day_edit;
	/**
	 * One picker reused for both the start and the end time; setInittime reconfigures it between
	 * the two steps.
	 */
	private DateTimePickDialogUtil mdatetimePickDialog;
	/**
	 * Both stay null until a start and end are picked, and both are reset to null when the end is
	 * not after the start, which makes send() ask for the time again.
	 */
	private Calendar startcalendar, endcalendar;
	
	//外出
	private View gongchu_time_lay,gongchu_pos_lay;
	private TextView gongchu_time_txt;
	private EditText gongchu_pos_edit;
	
	//出差
	private View chuchai_time_lay,chuchai_pos_lay,chuchai_ys_lay,chuchai_ry_lay;
	private TextView chuchai_time_txt;
	private EditText chuchai_pos_edit,chuchai_ys_edit,chuchai_ry_edit;
	
	//费用报销
	private List<View> bx_views;
	/**
	 * Money fields of the expense cards, parallel to bx_views; purchase cards do not use this
	 * list.
	 */
	private List<EditText> bx_money_editviews;

	/**
	 * Card index to attachment path, at most one file per card; shiftBxIndex re-keys it when a
	 * card is removed.
	 */
	private HashMap<Integer,String> bx_file_paths;
	/**
	 * Picture paths of cards 0 to 4, one list per card, each created only when the card first gets
	 * a picture.
	 */
	private ArrayList<String> mPics_1;
	private ArrayList<String> mPics_2;
	private ArrayList<String> mPics_3;
	private ArrayList<String> mPics_4;
	private ArrayList<String> mPics_5;
	/**
	 * Grid adapter for each card, created by fill_piclist_bx the first time that card shows
	 * pictures.
	 */
	private PictureAdapter2 mAdapter_1;
	private PictureAdapter2 mAdapter_2;
	private PictureAdapter2 mAdapter_3;
	private PictureAdapter2 mAdapter_4;
	private PictureAdapter2 mAdapter_5;
	
	/**
	 * Card that the next picture, file or speech result is routed to; callers set it before
	 * calling addPic_bx, setFileInfo(String) or fill_piclist_bx.
	 */
	private int bx_deal_index = 0;//当前处理的视图
	
	private View devideview;

	//附件
	private View file_lay;
	private ImageView file_type_img;
	private TextView file_name_tx;
	private TextView file_size_tx;
	private ImageView file_delete;
	/**
	 * The single attachment of the non-card forms; onDestroy saves it with the draft and send()
	 * attaches it when the file exists.
	 */
	private String file_path;

	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and every line after it relies on the widgets
		// found by findView and the extras read by getExras, approve_type included, already being
		// filled.
		setContentView(R.layout.activity_approve);
		super.onCreate(savedInstanceState);
		// If the login check reports true, onCreate stops here and none of the form setup below
		// runs.
		if (checkLoginStatus()) return;
		
		// 1 is QINGJIA_APPROVE_TYPE; each branch inflates the fields of its form and inserts them
		// into allinfolay.
		if(approve_type == 1){
			//请假
			View qj_view = LayoutInflater.from(mContext).inflate(R.layout.approve_qingjia, null);
			qj_type_lay = qj_view.findViewById(R.id.qj_type_lay);
			qj_time_lay = qj_view.findViewById(R.id.qj_time_lay);
			qj_day_lay = qj_view.findViewById(R.id.qj_day_lay);
			qj_type_txt = (TextView) qj_view.findViewById(R.id.qj_type_txt);
			qj_time_txt = (TextView) qj_view.findViewById(R.id.qj_time_txt);
			qj_day_edit = (EditText) qj_view.findViewById(R.id.qj_day_edit);
			// Inserted at child index 6, the same slot the first expense or purchase card takes (1
			// + 5 in addBaoxiaoView), so allinfolay needs at least six children already;
			// LinearLayout.addView throws for an index larger than its child count.
			allinfolay.addView(qj_view, 6);
			// The day count field shares the two-decimal watcher used by the trip budget.
			qj_day_edit.addTextChangedListener(ccys_watcher);
			qj_type_lay.setOnClickListener(this);
			qj_time_lay.setOnClickListener(this);
			qj_day_lay.setOnClickListener(this);
			// The leave form has no title input; send() uses the chosen leave type as the title
			// instead.
			titleinputlay.setVisibility(View.GONE);
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			//出差
			View chuchai_view = LayoutInflater.from(mContext).inflate(R.layout.approve_chuchai, null);
			chuchai_time_lay = chuchai_view.findViewById(R.id.chuchai_time_lay);
			chuchai_pos_lay = chuchai_view.findViewById(R.id.chuchai_pos_lay);
			chuchai_ys_lay = chuchai_view.findViewById(R.id.chuchai_ys_lay);
			chuchai_ry_lay = chuchai_view.findViewById(R.id.chuchai_ry_lay);
			chuchai_time_txt = (TextView) chuchai_view.findViewById(R.id.chuchai_time_txt);
			chuchai_pos_edit = (EditText) chuchai_view.findViewById(R.id.chuchai_pos_edit);
			chuchai_ys_edit = (EditText) chuchai_view.findViewById(R.id.chuchai_ys_edit);
			chuchai_ry_edit = (EditText) chuchai_view.findViewById(R.id.chuchai_ry_edit);
			allinfolay.addView(chuchai_view, 6);
			chuchai_time_lay.setOnClickListener(this);
			chuchai_pos_lay.setOnClickListener(this);
			chuchai_ys_lay.setOnClickListener(this);
			chuchai_ry_lay.setOnClickListener(this);
			chuchai_ys_edit.addTextChangedListener(ccys_watcher);
			titleinputlay.setVisibility(View.GONE);
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			//外出
			View gongchu_view = LayoutInflater.from(mContext).inflate(R.layout.approve_gongchu, null);
			gongchu_time_lay = gongchu_view.findViewById(R.id.gongchu_time_lay);
			gongchu_pos_lay = gongchu_view.findViewById(R.id.gongchu_pos_lay);
			gongchu_time_txt = (TextView) gongchu_view.findViewById(R.id.gongchu_time_txt);
			gongchu_pos_edit = (EditText) gongchu_view.findViewById(R.id.gongchu_pos_edit);
			allinfolay.addView(gongchu_view, 6);
			gongchu_time_lay.setOnClickListener(this);
			gongchu_pos_lay.setOnClickListener(this);
			titleinputlay.setVisibility(View.GONE);
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			//费用
			addBaoxiaoView();
			normal_input_lay.setVisibility(View.GONE);
			bottomview.setVisibility(View.GONE);
			total_lay.setVisibility(View.VISIBLE);
			scrollView.setBackgroundColor(0xFFEBEBEB);
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			//采购
			addCaiGouView();
			normal_input_lay.setVisibility(View.GONE);
			bottomview.setVisibility(View.GONE);
			total_lay.setVisibility(View.VISIBLE);
			// The purchase form reuses the add-detail button and only changes its image.
			add_mx.setImageResource(R.drawable.add_caigou_btn);
			scrollView.setBackgroundColor(0xFFEBEBEB);
		}
		initRecognizer();
		// Two restore paths follow. A recreation bundle restores the title, the content, the
		// main-form pictures, both person lists and the session cookie, but card contents and
		// times are not in the bundle. A fresh start reloads the saved draft for the type instead.
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			titlestr = savedInstanceState.getString("titlestr");
			contentstr = savedInstanceState.getString("contentstr");
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
			// When both texts exist, the content box ends up focused because it requests focus
			// last; without content the title box gets focus.
			if(!isNull(titlestr)){
				titleedit.setText(titlestr);
				titleedit.requestFocus();
				titleedit.setSelection(titleedit.length());
			}
			if(!isNull(contentstr)){
				contentedit.setText(contentstr);
				contentedit.requestFocus();
				contentedit.setSelection(contentedit.length());
			}else{
				titleedit.requestFocus();
			}
			// fill_piclist is called with the last index; on this first call it creates the
			// adapter over the restored list.
			mPics = savedInstanceState.getStringArrayList("mPics");
			if(mPics != null && mPics.size() > 0){
				fill_piclist(true, mPics.size() - 1);
			}
			// Either list comes back null if it was empty when saved, because onSaveInstanceState
			// skips empty lists.
			userList = savedInstanceState.getParcelableArrayList("userList");
			ccuserList = savedInstanceState.getParcelableArrayList("ccuserList");
			String sessionId = savedInstanceState.getString("sessionID");
			if(!isNull(sessionId)){
				// Restores the static session cookie so requests made after the process is
				// recreated reuse the earlier session.
				HttpUtil.sessionCookie = sessionId;
			}
		}else{
			String user_id = getCurrentUser().getId();
			ChangUserDBClient dbclient = ChangUserDBClient.get(mappContext, user_id);
			// Recently used approvers and copy recipients are stored per type under
			// "approve_user_<type>_u" and "_c"; for example, the expense form reads
			// "approve_user_2_u". onDestroy writes these rows back.
			if(!fromuser && !fromgroup){
				String src_type_str = "approve_user_" + approve_type +"_u";
				userList = dbclient.select_some_user(user_id, src_type_str);
				src_type_str = "approve_user_" + approve_type +"_c";
				ccuserList = dbclient.select_some_user(user_id, src_type_str);
			}
			if(approve_type == NORMAL_APPROVE_TYPE){
				
				//审批
				String contentstr = Prefs.getString(getApplicationContext(), "lastsendapprove_txt");//得到保存的内容
				if(!isNull(contentstr)){
					contentedit.setText(contentstr); //恢复保存下来的内容到编辑框中
					contentedit.setSelection(contentstr.length());
				}
				String titlestr = Prefs.getString(getApplicationContext(), "lastsendapprove_title");//得到保存的内容
				if(!isNull(titlestr)){
					titleedit.setText(titlestr); //恢复保存下来的内容到编辑框中
					titleedit.setSelection(titlestr.length());
				}
				
				file_path = Prefs.getString(getApplicationContext(), "lastsendapprove_file_path");
				if(!isNull(file_path)){
					setFileInfo(file_path, file_lay, file_type_img, file_name_tx, file_size_tx);
				}
				
				// Pictures are stored as a string set, so they come back in the set's iteration
				// order and a path saved twice comes back once.
				Set<String> pics = Prefs.getStringSet(mappContext, "lastsendapprove_pics");//保存的图片列表
				if(pics != null && pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(pics);
					fill_piclist(true, mPics.size() - 1);
				}
			}else if(approve_type == QINGJIA_APPROVE_TYPE){
				
				String contentstr = Prefs.getString(getApplicationContext(), "lastsendapprove_qj_txt");//得到保存的内容
				if(!isNull(contentstr)){
					contentedit.setText(contentstr); //恢复保存下来的内容到编辑框中
					contentedit.setSelection(contentstr.length());
				}
				String q_type = Prefs.getString(getApplicationContext(), "lastsendapprove_qj_type");//得到保存的内容
				if(!isNull(q_type)){
					qj_type_txt.setText(q_type); //恢复保存下来的内容到编辑框中
				}
				String q_day = Prefs.getString(getApplicationContext(), "lastsendapprove_qj_day");//得到保存的内容
				if(!isNull(q_day)){
					qj_day_edit.setText(q_day); //恢复保存下来的内容到编辑框中
					qj_day_edit.setSelection(q_day.length());
				}
				long q_start = 0,q_end = 0;//保存下来的内容
				q_start = Prefs.getLong(getApplicationContext(), "lastsendapprove_qj_start");
				q_end = Prefs.getLong(getApplicationContext(), "lastsendapprove_qj_end");
				// Times are restored only when both stored values are positive; setTimeInfo then
				// fills whichever time label this form inflated.
				if(q_start > 0 && q_end > 0){
					startcalendar = Calendar.getInstance();
					startcalendar.setTimeInMillis(q_start);
					endcalendar = Calendar.getInstance();
					endcalendar.setTimeInMillis(q_end);
					setTimeInfo();
				}
				file_path = Prefs.getString(getApplicationContext(), "lastsendapprove_qj_file_path");
				if(!isNull(file_path)){
					setFileInfo(file_path, file_lay, file_type_img, file_name_tx, file_size_tx);
				}
				
				Set<String> pics = Prefs.getStringSet(mappContext, "lastsendapprove_qj_pics");//保存的图片列表
				if(pics != null && pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(pics);
					fill_piclist(true, mPics.size() - 1);
				}
			}else if(approve_type == CHUCHAI_APPROVE_TYPE){
				
				String contentstr = Prefs.getString(getApplicationContext(), "lastsendapprove_cc_txt");//得到保存的内容
				if(!isNull(contentstr)){
					contentedit.setText(contentstr); //恢复保存下来的内容到编辑框中
					contentedit.setSelection(contentstr.length());
				}
				String cc_pos = Prefs.getString(getApplicationContext(), "lastsendapprove_cc_pos");//得到保存的内容
				if(!isNull(cc_pos)){
					chuchai_pos_edit.setText(cc_pos); //恢复保存下来的内容到编辑框中
					chuchai_pos_edit.setSelection(cc_pos.length());
				}
				String cc_ys = Prefs.getString(getApplicationContext(), "lastsendapprove_cc_ys");//得到保存的内容
				if(!isNull(cc_ys)){
					// A saved budget longer than 8 characters is left out and the field stays
					// empty.
					if(cc_ys.length() <= 8){
						chuchai_ys_edit.setText(cc_ys); //恢复保存下来的内容到编辑框中
						chuchai_ys_edit.setSelection(cc_ys.length());
					}
				}
				String cc_ry = Prefs.getString(getApplicationContext(), "lastsendapprove_cc_ry");//得到保存的内容
				if(!isNull(cc_ry)){
					chuchai_ry_edit.setText(cc_ry); //恢复保存下来的内容到编辑框中
					chuchai_ry_edit.setSelection(cc_ry.length());
				}
				long cc_start = 0,cc_end = 0;//保存下来的内容
				cc_start = Prefs.getLong(getApplicationContext(), "lastsendapprove_cc_start");
				cc_end = Prefs.getLong(getApplicationContext(), "lastsendapprove_cc_end");
				if(cc_start > 0 && cc_end > 0){
					startcalendar = Calendar.getInstance();
					startcalendar.setTimeInMillis(cc_start);
					endcalendar = Calendar.getInstance();
					endcalendar.setTimeInMillis(cc_end);
					setTimeInfo();
				}
				file_path = Prefs.getString(getApplicationContext(), "lastsendapprove_cc_file_path");
				if(!isNull(file_path)){
					setFileInfo(file_path, file_lay, file_type_img, file_name_tx, file_size_tx);
				}
				
				Set<String> pics = Prefs.getStringSet(mappContext, "lastsendapprove_cc_pics");//保存的图片列表
				if(pics != null && pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(pics);
					fill_piclist(true, mPics.size() - 1);
				}
			}else if(approve_type == GONGCHU_APPROVE_TYPE){
				
				String contentstr = Prefs.getString(getApplicationContext(), "lastsendapprove_gc_txt");//得到保存的内容
				if(!isNull(contentstr)){
					contentedit.setText(contentstr); //恢复保存下来的内容到编辑框中
					contentedit.setSelection(contentstr.length());
				}
				String gc_pos = Prefs.getString(getApplicationContext(), "lastsendapprove_gc_pos");//得到保存的内容
				if(!isNull(gc_pos)){
					gongchu_pos_edit.setText(gc_pos); //恢复保存下来的内容到编辑框中
					gongchu_pos_edit.setSelection(gc_pos.length());
				}
				long gc_start = 0,gc_end = 0;//保存下来的内容
				gc_start = Prefs.getLong(getApplicationContext(), "lastsendapprove_gc_start");
				gc_end = Prefs.getLong(getApplicationContext(), "lastsendapprove_gc_end");
				if(gc_start > 0 && gc_end > 0){
					startcalendar = Calendar.getInstance();
					startcalendar.setTimeInMillis(gc_start);
					endcalendar = Calendar.getInstance();
					endcalendar.setTimeInMillis(gc_end);
					setTimeInfo();
				}
				
				file_path = Prefs.getString(getApplicationContext(), "lastsendapprove_gc_file_path");
				if(!isNull(file_path)){
					setFileInfo(file_path, file_lay, file_type_img, file_name_tx, file_size_tx);
				}
				
				Set<String> pics = Prefs.getStringSet(mappContext, "lastsendapprove_gc_pics");//保存的图片列表
				if(pics != null && pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(pics);
					fill_piclist(true, mPics.size() - 1);
				}
			}else if(approve_type == BAOXIAO_APPROVE_TYPE){
				// Card 0 already exists from the setup above. Cards 1 to 4 are recreated for each
				// "lastsendapprove_bx_view_k" flag that is true and then filled from the keys with
				// suffix k. onDestroy writes these flags for indexes 0 to size-1 and removes the
				// rest, so a draft with three cards sets flags 1 and 2.
				setBaoxiaoView(0);
				int k = 1;
				for(; k < 5; k++){
					String key = "lastsendapprove_bx_view_" + k;//保存创建的序号
					boolean bx_view = Prefs.getBoolean(mappContext, key);
					if(bx_view){
						addBaoxiaoView();
						setBaoxiaoView(k);
					}
				}
				// The total is recalculated once after all cards are filled, so zjtxt matches the
				// restored amounts.
				cal_bx_total_money();
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				setCaiGouView(0);
				int k = 1;
				for(; k < 5; k++){
					String key = "lastsendapprove_cg_view_" + k;//保存创建的序号
					boolean bx_view = Prefs.getBoolean(mappContext, key);
					if(bx_view){
						addCaiGouView();
						setCaiGouView(k);
					}
				}
				cal_cg_zj_money();
			}
		}
		
		titleedit.addTextChangedListener(title_watcher);
		contentedit.addTextChangedListener(content_watcher);
		// The adapters are built last, over userList and ccuserList as loaded or restored above.
		setUserRecyclerView();
		setccgridview();
	}
	
	/**
	 * Saves only what the main form needs across recreation: the picture paths, both texts, the
	 * non-empty person lists and the session cookie. Card contents and chosen times are not saved
	 * here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
		if(!isNull(imagePathByCamera)){
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if(!isNull(tempPath)){
			outState.putString("tempPath", tempPath);
		}
		titlestr = titleedit.getText().toString();
		contentstr = contentedit.getText().toString();
		outState.putString("titlestr", titlestr);
		outState.putString("contentstr", contentstr);
		
		if(userList != null && userList.size() > 0){
			outState.putParcelableArrayList("userList", userList);
		}
		if(ccuserList != null && ccuserList.size() > 0){
			outState.putParcelableArrayList("ccuserList", ccuserList);
		}
		if(mPics != null && mPics.size() > 0){
			outState.putStringArrayList("mPics", mPics);
		}
		outState.putString("sessionID",HttpUtil.sessionCookie);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Inflates one expense card and appends it to bx_views and bx_money_editviews. Its title is
	 * numbered from 1 and its buttons are tagged with the zero-based index. Example: with one card
	 * present, the new card gets the title "报销明细- 2" and tag 1, and is inserted at allinfolay
	 * index 7.
	 */
	private void addBaoxiaoView(){
		View bx_view = LayoutInflater.from(mContext).inflate(R.layout.approve_baoxiao, null);
		EditText bx_money_edit = (EditText) bx_view.findViewById(R.id.bx_money_edit);
		bx_money_edit.addTextChangedListener(bx_watcher);
		if(bx_views == null){
			bx_views = new ArrayList<View>();
		}
		if(bx_money_editviews == null){
			bx_money_editviews = new ArrayList<EditText>();
		}
		bx_views.add(bx_view);
		bx_money_editviews.add(bx_money_edit);
		TextView title = (TextView) bx_view.findViewById(R.id.bx_title);
		int size = bx_views.size();
		title.setText("报销明细- " + size);
		ImageView addpic = (ImageView) bx_view.findViewById(R.id.bx_addpicimg);
		ImageButton addfile = (ImageButton) bx_view.findViewById(R.id.bx_addFile);
		ImageButton voicebtn = (ImageButton) bx_view.findViewById(R.id.bx_voicebtn);
		View bx_delete  = bx_view.findViewById(R.id.bx_delete);
		// The delete button carries the card view itself as its tag; it stays hidden on the first
		// card, so at least one card always remains.
		bx_delete.setTag(bx_view);
		if(bx_views.size() > 1){
			bx_delete.setVisibility(View.VISIBLE);
		}
		addpic.setOnClickListener(this);
		addfile.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		bx_delete.setOnClickListener(this);
		addpic.setTag(size - 1);//以0开始
		addfile.setTag(size - 1);
		voicebtn.setTag(size - 1);
		// Cards sit right after the fixed children, and the newest card always goes last: the
		// first card at index 6, the fifth at index 10.
		int offset = bx_views.size() + 5;//最上方有5个view
		allinfolay.addView(bx_view,offset);
		// Five cards is the limit, matching the five picture lists and adapters and the maxnum
		// draft slots, so the add button disappears at five.
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes an expense card and renumbers the titles of the cards after it. A later card's old
	 * zero-based index i becomes its new 1-based number; removing the second of three cards
	 * relabels the third one "报销明细- 2". The card's data is then shifted down and the total
	 * recalculated.
	 */
	private void deleteBaoxiaoView(View bx_view){
		allinfolay.removeView(bx_view);
		boolean startcal = false;
		int i = 0;
		for(View view : bx_views){
			if(view.equals(bx_view)){
				startcal = true;
			}else{
				if(startcal){
					TextView title = (TextView) view.findViewById(R.id.bx_title);
					title.setText("报销明细- " + i);
				}
			}
			i++;
		}
		EditText bx_money_edit = (EditText) bx_view.findViewById(R.id.bx_money_edit);
		// The index is taken before the removal, so shiftBxIndex knows which slot to drop.
		int removed = bx_views.indexOf(bx_view);
		bx_views.remove(bx_view);
		bx_money_editviews.remove(bx_money_edit);
		shiftBxIndex(removed);
		cal_bx_total_money();
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Purchase version of deleteBaoxiaoView: same renumbering and index shift, but there is no
	 * money list to update, and the total is rebuilt from the cg_money_txt labels.
	 */
	private void deleteCaogouView(View bx_view){
		allinfolay.removeView(bx_view);
		boolean startcal = false;
		int i = 0;
		for(View view : bx_views){
			if(view.equals(bx_view)){
				startcal = true;
			}else{
				if(startcal){
					TextView title = (TextView) view.findViewById(R.id.bx_title);
					title.setText("采购明细- " + i);
				}
			}
			i++;
		}
		int removed = bx_views.indexOf(bx_view);
		bx_views.remove(bx_view);
		shiftBxIndex(removed);
		cal_cg_zj_money();
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Moves the pictures, adapters, file paths and index tags of the cards after the removed one
	 * down by one, so each card keeps its own data under its new index.
	 */
	private void shiftBxIndex(int removed){
		// Example: removing card 1 of five turns [p1, p2, p3, p4, p5] into [p1, p3, p4, p5, null];
		// the last slot is freed for a future card.
		List<ArrayList<String>> pics = new ArrayList<ArrayList<String>>(Arrays.asList(mPics_1, mPics_2, mPics_3, mPics_4, mPics_5));
		pics.remove(removed);
		pics.add(null);
		mPics_1 = pics.get(0);
		mPics_2 = pics.get(1);
		mPics_3 = pics.get(2);
		mPics_4 = pics.get(3);
		mPics_5 = pics.get(4);
		// Adapters shift the same way and are told their new card index, so their tagged delete
		// and preview clicks resolve to the right list.
		List<PictureAdapter2> adapters = new ArrayList<PictureAdapter2>(Arrays.asList(mAdapter_1, mAdapter_2, mAdapter_3, mAdapter_4, mAdapter_5));
		adapters.remove(removed);
		adapters.add(null);
		mAdapter_1 = adapters.get(0);
		mAdapter_2 = adapters.get(1);
		mAdapter_3 = adapters.get(2);
		mAdapter_4 = adapters.get(3);
		mAdapter_5 = adapters.get(4);
		for(int j = 0; j < adapters.size(); j++){
			if(adapters.get(j) != null){
				adapters.get(j).setDeal_item_index(j);
				adapters.get(j).notifyDataSetChanged();
			}
		}
		// Example: with files on cards 0, 1 and 3, removing card 1 keeps key 0, drops key 1 and
		// moves key 3 to 2.
		if(bx_file_paths != null){
			HashMap<Integer,String> paths = new HashMap<Integer,String>();
			for(Integer key : bx_file_paths.keySet()){
				if(key < removed){
					paths.put(key, bx_file_paths.get(key));
				}else if(key > removed){
					paths.put(key - 1, bx_file_paths.get(key));
				}
			}
			bx_file_paths = paths;
		}
		// Every indexed child is re-tagged with its card's new position; ids missing from a card
		// type, such as the price fields in an expense card, or the file delete icon before a file
		// is set, are skipped by the null check.
		int[] ids = {R.id.bx_addpicimg, R.id.bx_addFile, R.id.bx_voicebtn, R.id.file_delete, R.id.cg_dj_edit, R.id.cg_num_edit};
		for(int j = 0; j < bx_views.size(); j++){
			View view = bx_views.get(j);
			for(int id : ids){
				View child = view.findViewById(id);
				if(child != null){
					child.setTag(j);
				}
			}
		}
	}
	
	/**
	 * Number of card slots whose draft keys onDestroy clears, equal to the five-card limit.
	 */
	private static final int maxnum = 5;
	
	/**
	 * Fills card k from the draft keys with suffix k and returns when that card does not exist. It
	 * sets bx_deal_index to k, so the file and picture restores land in this card.
	 */
	private void setBaoxiaoView(int k){
		if(k >= bx_views.size()){
			return;
		}
		View bx_view = bx_views.get(k);
		if(bx_view != null){
			String key = "lastsendapprove_bx_type_" + k;//保存报销类型
			String bx_type = Prefs.getString(mappContext, key);
			if(!isNull(bx_type)){
				EditText type_txt = (EditText) bx_view.findViewById(R.id.bx_type_edit);
				type_txt.setText(bx_type);
			}
			key = "lastsendapprove_bx_money_" + k;//保存报销金额
			String bx_money = Prefs.getString(mappContext, key);
			if(!isNull(bx_money)){
				// The amount goes through the parallel money list, so its bx_watcher fires and
				// updates the total.
				EditText money_txt = bx_money_editviews.get(k);
				money_txt.setText(bx_money);
			}
			key = "lastsendapprove_bx_content_" + k;//保存报销事由
			String bx_content = Prefs.getString(mappContext, key);
			if(!isNull(bx_content)){
				EditText content_txt = (EditText) bx_view.findViewById(R.id.bx_edit);
				content_txt.setText(bx_content);
			}
			
			key = "lastsendapprove_bx_file_" + k;//保存报销文件，只能有一个
			String bx_file = Prefs.getString(mappContext, key);
			if(!isNull(bx_file)){
				bx_deal_index = k;
				setFileInfo(bx_file);
			}
			key = "lastsendapprove_bx_pics_" + k;//保存报销图片
			Set<String> pics = Prefs.getStringSet(mappContext, key);//本地保存的图片列表
			if(pics != null && pics.size() > 0){
				ArrayList<String> tempmPics_file_set = null;
				bx_deal_index = k;
				if(bx_deal_index == 0){
					if(mPics_1 == null){
						mPics_1 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_1;
				}else if(bx_deal_index == 1){
					if(mPics_2 == null){
						mPics_2 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_2;
				}else if(bx_deal_index == 2){
					if(mPics_3 == null){
						mPics_3 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_3;
				}else if(bx_deal_index == 3){
					if(mPics_4 == null){
						mPics_4 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_4;
				}else if(bx_deal_index == 4){
					if(mPics_5 == null){
						mPics_5 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_5;
				}
				tempmPics_file_set.addAll(pics);
				fill_piclist_bx(tempmPics_file_set, true, tempmPics_file_set.size() - 1);
			}
		}
	}
	
	/**
	 * Inflates one purchase card like addBaoxiaoView does. Its price and quantity fields share
	 * cg_watcher and are also tagged with the card index, which cal_cg_total_money reads to find
	 * the row being edited.
	 */
	private void addCaiGouView(){
		View bx_view = LayoutInflater.from(mContext).inflate(R.layout.approve_caigou, null);
		EditText cg_dj_edit = (EditText) bx_view.findViewById(R.id.cg_dj_edit);
		cg_dj_edit.addTextChangedListener(cg_watcher);
		EditText cg_num_edit = (EditText) bx_view.findViewById(R.id.cg_num_edit);
		cg_num_edit.addTextChangedListener(cg_watcher);
		if(bx_views == null){
			bx_views = new ArrayList<View>();
		}
		bx_views.add(bx_view);
		TextView title = (TextView) bx_view.findViewById(R.id.bx_title);
		int size = bx_views.size();
		title.setText("采购明细- " + size);
		ImageView addpic = (ImageView) bx_view.findViewById(R.id.bx_addpicimg);
		ImageButton addfile = (ImageButton) bx_view.findViewById(R.id.bx_addFile);
		ImageButton voicebtn = (ImageButton) bx_view.findViewById(R.id.bx_voicebtn);
		View cg_delete  = bx_view.findViewById(R.id.cg_delete);
		cg_delete.setTag(bx_view);
		if(bx_views.size() > 1){
			cg_delete.setVisibility(View.VISIBLE);
		}
		cg_delete.setOnClickListener(this);
		addpic.setOnClickListener(this);
		addfile.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		
		addpic.setTag(size - 1);//以0开始
		addfile.setTag(size - 1);
		voicebtn.setTag(size - 1);
		// Only these purchase fields feed the per-card amount; the other text fields have no
		// watcher.
		cg_dj_edit.setTag(size - 1);
		cg_num_edit.setTag(size - 1);
		
		int offset = bx_views.size() + 5;//最上方有5个view
		allinfolay.addView(bx_view,offset);
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills purchase card k from the draft keys: name, spec, unit, price, quantity, amount,
	 * reason, file and pictures. It returns when the card is absent and sets bx_deal_index to k
	 * for the file and picture restore.
	 */
	private void setCaiGouView(int k){
		if(k >= bx_views.size()){
			return;
		}
		View bx_view = bx_views.get(k);
		if(bx_view != null){
			String key = "lastsendapprove_cg_type_" + k;
			String bx_type = Prefs.getString(mappContext, key);
			if(!isNull(bx_type)){
				EditText type_txt = (EditText) bx_view.findViewById(R.id.cg_type_edit);
				type_txt.setText(bx_type);
			}
			key = "lastsendapprove_cg_gg_" + k;
			bx_type = Prefs.getString(mappContext, key);
			if(!isNull(bx_type)){
				EditText gg_type_txt = (EditText) bx_view.findViewById(R.id.cg_gg_edit);
				gg_type_txt.setText(bx_type);
			}
			key = "lastsendapprove_cg_dw_" + k;
			bx_type = Prefs.getString(mappContext, key);
			if(!isNull(bx_type)){
				EditText dw_txt = (EditText) bx_view.findViewById(R.id.cg_dw_edit);
				dw_txt.setText(bx_type);
			}
			key = "lastsendapprove_cg_dj_" + k;
			bx_type = Prefs.getString(mappContext, key);
			if(!isNull(bx_type)){
				EditText dj_txt = (EditText) bx_view.findViewById(R.id.cg_dj_edit);
				dj_txt.setText(bx_type);
			}
			key = "lastsendapprove_cg_num_" + k;
			bx_type = Prefs.getString(mappContext, key);
			if(!isNull(bx_type)){
				EditText num_txt = (EditText) bx_view.findViewById(R.id.cg_num_edit);
				num_txt.setText(bx_type);
			}
			key = "lastsendapprove_cg_money_" + k;
			bx_type = Prefs.getString(mappContext, key);
			// The saved amount label is put back as is, after the price and quantity above have
			// already run through cg_watcher.
			if(!isNull(bx_type)){
				TextView money_txt = (TextView) bx_view.findViewById(R.id.cg_money_txt);
				money_txt.setText(bx_type);
			}
			key = "lastsendapprove_cg_content_" + k;//保存采购事由
			String bx_money = Prefs.getString(mappContext, key);
			if(!isNull(bx_money)){
				EditText content_txt = (EditText) bx_view.findViewById(R.id.bx_edit);
				content_txt.setText(bx_money);
			}
			key = "lastsendapprove_cg_file_" + k;
			String bx_file = Prefs.getString(mappContext, key);
			if(!isNull(bx_file)){
				bx_deal_index = k;
				setFileInfo(bx_file);
			}
			key = "lastsendapprove_cg_pics_" + k;
			Set<String> pics = Prefs.getStringSet(mappContext, key);//保存的图片列表
			if(pics != null && pics.size() > 0){
				ArrayList<String> tempmPics_file_set = null;
				bx_deal_index = k;
				if(bx_deal_index == 0){
					if(mPics_1 == null){
						mPics_1 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_1;
				}else if(bx_deal_index == 1){
					if(mPics_2 == null){
						mPics_2 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_2;
				}else if(bx_deal_index == 2){
					if(mPics_3 == null){
						mPics_3 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_3;
				}else if(bx_deal_index == 3){
					if(mPics_4 == null){
						mPics_4 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_4;
				}else if(bx_deal_index == 4){
					if(mPics_5 == null){
						mPics_5 = new ArrayList<String>();
					}
					tempmPics_file_set = mPics_5;
				}
				tempmPics_file_set.addAll(pics);
				fill_piclist_bx(tempmPics_file_set, true, tempmPics_file_set.size() - 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Back key handling: returns true when it handled the key. An open popup is closed. An open
	 * dialog is dismissed and the screen finishes with RESULT_OK and mIntent, which the request
	 * 215 callback may have filled with retApprove. Otherwise it returns false and leaves the key
	 * to the base class.
	 */
	@Override
	protected boolean onKeyBack() {
		boolean bskip = true;
		if(mPopupMenu != null && mPopupMenu.isShowing()){
			mPopupMenu.dimiss();
		}else{
			if(dlg != null){
				dlg.dismiss();
				dlg = null;
				setResult(RESULT_OK, mIntent);
				finish();
			}else{
				bskip = false;
			}
		}
		return bskip;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	private DDPopupMenu mPopupMenu;
	
	/**
	 * Cancels the pending auto-dismiss first so runnable2 cannot touch the dialog after
	 * destruction. Then it stores the recent approver and copy lists for this type, saves or
	 * clears the draft depending on bhas_send, and drops the card lists.
	 */
	@Override
	protected void onDestroy() {
		try {
			if(mHandler != null && runnable2 != null){
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {
		}
		// Non-empty lists replace the stored recent users for this type; empty ones clear them, so
		// an emptied list stays empty next time.
		String user_id = getCurrentUser().getId();
		ChangUserDBClient dbclient = ChangUserDBClient.get(mappContext, user_id);
		if(userList != null && userList.size() > 0){
			String src_type_str = "approve_user_" + approve_type +"_u";
			dbclient.insert_clear_some_user(userList, user_id, src_type_str);
		}else{
			dbclient.clear_some_user(user_id, "approve_user_" + approve_type + "_u");
		}
		if(ccuserList != null && ccuserList.size() > 0){
			String src_type_str = "approve_user_" + approve_type +"_c";
			dbclient.insert_clear_some_user(ccuserList, user_id, src_type_str);
		}else{
			dbclient.clear_some_user(user_id, "approve_user_" + approve_type + "_c");
		}
		// Draft branch: each form writes its current fields under its own key prefix ("", "qj_",
		// "gc_", "cc_", "bx_", "cg_"), and onCreate reads the same keys back.
		if(!bhas_send){
			if (approve_type == NORMAL_APPROVE_TYPE) {
				
				String text = contentedit.getText().toString();
				
				// The plain form stores an empty string for an empty content or title instead of
				// removing the key.
				if(text != null && !text.trim().isEmpty()){
					Prefs.putString(getApplicationContext(), "lastsendapprove_txt", text);//保存得到的内容
				}else{
					Prefs.putString(getApplicationContext(), "lastsendapprove_txt", "");//保存得到的内容
				}
				String title_text = titleedit.getText().toString();
				if(title_text != null && !title_text.trim().isEmpty()){
					Prefs.putString(getApplicationContext(), "lastsendapprove_title", title_text);//保存得到的内容
				}else{
					Prefs.putString(getApplicationContext(), "lastsendapprove_title", "");//保存得到的内容
				}
				if(isNull(file_path)){
					Prefs.remove(mappContext, "lastsendapprove_file_path");
				}else{
					Prefs.putString(getApplicationContext(), "lastsendapprove_file_path", file_path);
				}
				
				// Pictures are saved as a HashSet, which drops order and duplicate paths; see the
				// restore in onCreate.
				if(mPics != null && mPics.size() > 0){
					HashSet<String> tempset = new HashSet<String>();
					for(String temps : mPics){
						tempset.add(temps);
					}
					Prefs.putStringSet(mappContext, "lastsendapprove_pics", tempset);//保存到图片列表
				}else{
					Prefs.remove(mappContext, "lastsendapprove_pics");
				}
			}else if(approve_type == QINGJIA_APPROVE_TYPE){
				String q_type = qj_type_txt.getText().toString();//得到保存的内容
				if(q_type != null && !q_type.trim().isEmpty()){
					Prefs.putString(getApplicationContext(), "lastsendapprove_qj_type", q_type);
				}else{
					Prefs.remove(getApplicationContext(), "lastsendapprove_qj_type");
				}
				// Times are written only when both calendars are set; when either is null, any
				// previously stored times are left as they were.
				if(startcalendar != null && endcalendar != null){
					long q_start = startcalendar.getTimeInMillis();
					long q_end = endcalendar.getTimeInMillis();
					if(q_start > 0 && q_end > 0){
						Prefs.putLong(getApplicationContext(), "lastsendapprove_qj_start", q_start);//保存得到的内容
						Prefs.putLong(getApplicationContext(), "lastsendapprove_qj_end", q_end);//保存得到的内容
					}else{
						Prefs.remove(getApplicationContext(), "lastsendapprove_qj_start");
						Prefs.remove(getApplicationContext(), "lastsendapprove_qj_end");
					}
				}
				String q_day = qj_day_edit.getText().toString();//得到保存的内容
				if(q_type != null && !q_type.trim().isEmpty()){
					Prefs.putString(getApplicationContext(), "lastsendapprove_qj_day", q_day);
				}else{
					Prefs.remove(getApplicationContext(), "lastsendapprove_qj_day");
				}
				
				String text = contentedit.getText().toString();//得到保存的内容
				if(text != null && !text.trim().isEmpty()){
					Prefs.putString(getApplicationContext(), "lastsendapprove_qj_txt", text);
				}else{
					Prefs.remove(getApplicationContext(), "lastsendapprove_qj_txt");
				}
				if(isNull(file_path)){
					Prefs.remove(mappContext, "lastsendapprove_qj_file_path");
				}else{
					Prefs.putString(getApplicationContext(), "lastsendapprove_qj_file_path", file_path);
				}
				
				if(mPics != null && mPics.size() > 0){
					HashSet<String> tempset = new HashSet<String>();
					for(String temps : mPics){
						tempset.add(temps);
					}
					Prefs.putStringSet(mappContext, "lastsendapprove_qj_pics", tempset);//保存到图片列表
				}else{
					Prefs.remove(mappContext, "lastsendapprove_qj_pics");
				}
			}else if(approve_type == GONGCHU_APPROVE_TYPE){
				String gc_pos = gongchu_pos_edit.getText().toString();//得到保存的内容
				if(gc_pos != null && !gc_pos.trim().isEmpty()){
					Prefs.putString(mappContext, "lastsendapprove_gc_pos", gc_pos);
				}else{
					Prefs.remove(mappContext, "lastsendapprove_gc_pos");
				}
				if(startcalendar != null && endcalendar != null){
					long q_start = startcalendar.getTimeInMillis();
					long q_end = endcalendar.getTimeInMillis();
					if(q_start > 0 && q_end > 0){
						Prefs.putLong(mappContext, "lastsendapprove_gc_start", q_start);
						Prefs.putLong(mappContext, "lastsendapprove_gc_end", q_end);
					}else{
						Prefs.remove(mappContext, "lastsendapprove_gc_start");
						Prefs.remove(mappContext, "lastsendapprove_gc_end");
					}
				}
				
				String text = contentedit.getText().toString();
				if(text != null && !text.trim().isEmpty()){
					Prefs.putString(mappContext, "lastsendapprove_gc_txt", text);
				}else{
					Prefs.remove(mappContext, "lastsendapprove_gc_txt");
				}
				if(isNull(file_path)){
					Prefs.remove(mappContext, "lastsendapprove_gc_file_path");
				}else{
					Prefs.putString(mappContext, "lastsendapprove_gc_file_path", file_path);
				}
				if(mPics != null && mPics.size() > 0){
					HashSet<String> tempset = new HashSet<String>();
					for(String temps : mPics){
						tempset.add(temps);
					}
					Prefs.putStringSet(mappContext, "lastsendapprove_gc_pics", tempset);//保存到图片列表
				}else{
					Prefs.remove(mappContext, "lastsendapprove_gc_pics");
				}
			}else if(approve_type == CHUCHAI_APPROVE_TYPE){
				String cc_pos = chuchai_pos_edit.getText().toString();//得到保存的内容
				if(cc_pos != null && !cc_pos.trim().isEmpty()){
					Prefs.putString(mappContext, "lastsendapprove_cc_pos", cc_pos);
				}else{
					Prefs.remove(mappContext, "lastsendapprove_cc_pos");
				}
				String cc_ys = chuchai_ys_edit.getText().toString();//得到保存的内容
				if(cc_ys != null && !cc_ys.trim().isEmpty()){
					Prefs.putString(mappContext, "lastsendapprove_cc_ys", cc_ys);
				}else{
					Prefs.remove(mappContext, "lastsendapprove_cc_ys");
				}
				String cc_ry = chuchai_ry_edit.getText().toString();//得到保存的内容
				if(cc_ry != null && !cc_ry.trim().isEmpty()){
					Prefs.putString(mappContext, "lastsendapprove_cc_ry", cc_ry);
				}else{
					Prefs.remove(mappContext, "lastsendapprove_cc_ry");
				}
				if(startcalendar != null && endcalendar != null){
					long q_start = startcalendar.getTimeInMillis();
					long q_end = endcalendar.getTimeInMillis();
					if(q_start > 0 && q_end > 0){
						Prefs.putLong(mappContext, "lastsendapprove_cc_start", q_start);
						Prefs.putLong(mappContext, "lastsendapprove_cc_end", q_end);
					}else{
						Prefs.remove(mappContext, "lastsendapprove_cc_start");
						Prefs.remove(mappContext, "lastsendapprove_cc_end");
					}
				}
				String text = contentedit.getText().toString();
				if(text != null && !text.trim().isEmpty()){
					Prefs.putString(mappContext, "lastsendapprove_cc_txt", text);
				}else{
					Prefs.remove(mappContext, "lastsendapprove_cc_txt");
				}
				if(isNull(file_path)){
					Prefs.remove(mappContext, "lastsendapprove_cc_file_path");
				}else{
					Prefs.putString(mappContext, "lastsendapprove_cc_file_path", file_path);
				}
				if(mPics != null && mPics.size() > 0){
					HashSet<String> tempset = new HashSet<String>();
					for(String temps : mPics){
						tempset.add(temps);
					}
					Prefs.putStringSet(mappContext, "lastsendapprove_cc_pics", tempset);//保存到图片列表
				}else{
					Prefs.remove(mappContext, "lastsendapprove_cc_pics");
				}
			}else if(approve_type == BAOXIAO_APPROVE_TYPE){
				// Each card k writes its fields under keys with suffix k, together with a true
				// "lastsendapprove_bx_view_k" flag that onCreate uses to recreate the card.
				int k = 0;
				for(View bx_view : bx_views){
					EditText type_txt = (EditText) bx_view.findViewById(R.id.bx_type_edit);
					String t_txt = type_txt.getText().toString();
					String key = "lastsendapprove_bx_type_" + k;//保存报销类型
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					type_txt = (EditText) bx_view.findViewById(R.id.bx_edit);
					t_txt = type_txt.getText().toString();
					key = "lastsendapprove_bx_content_" + k;//保存报销事由
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					// A card keeps at most one file, so a single path per card is stored.
					String file = null;//只保存一个
					if(bx_file_paths != null){
						file = bx_file_paths.get(k);
					}
					key = "lastsendapprove_bx_file_" + k;//保存报销文件
					if(isNull(file)){
						Prefs.remove(mappContext, key);
					}else{
						Prefs.putString(mappContext, key, file);
					}
					ArrayList<String> tempmPics_file_set = null;
					if(k == 0){
						tempmPics_file_set = mPics_1;
					}else if(k == 1){
						tempmPics_file_set = mPics_2;
					}else if(k == 2){
						tempmPics_file_set = mPics_3;
					}else if(k == 3){
						tempmPics_file_set = mPics_4;
					}else if(k == 4){
						tempmPics_file_set = mPics_5;
					}
					key = "lastsendapprove_bx_pics_" + k;//保存报销图片
					if(tempmPics_file_set != null && tempmPics_file_set.size() > 0){
						HashSet<String> tempset = new HashSet<String>();
						for(String temps : tempmPics_file_set){
							tempset.add(temps);
						}
						Prefs.putStringSet(mappContext, key, tempset);//保存到图片列表
					}else{
						Prefs.remove(mappContext, key);
					}
					key = "lastsendapprove_bx_view_" + k;//保存创建的序号
					Prefs.putBoolean(mappContext, key, true);
					k++;
				}
				
				// Amounts come from the parallel money list and use the same index k as the cards.
				k = 0;
				for(EditText bx_money_edit : bx_money_editviews){
					EditText type_txt = bx_money_edit;
					String t_txt = type_txt.getText().toString();
					String key = "lastsendapprove_bx_money_" + k;//保存报销金额
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					k++;
				}
				//不在使用的多余的销毁
				int old = bx_views.size();
				// Clears the slots past the last card; with 2 cards, slots 2, 3 and 4 are removed,
				// so a later restore cannot resurrect a deleted card.
				while(old < maxnum){
					String key = "lastsendapprove_bx_type_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_content_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_file_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_pics_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_view_" + old;
					Prefs.remove(mappContext, key);
					old++;
				}
				old = bx_views.size();
				while(old < maxnum){
					String key = "lastsendapprove_bx_money_" + old;
					Prefs.remove(mappContext, key);
					old++;
				}
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				// Purchase cards save name, spec, unit, price, quantity, amount label, reason,
				// file and pictures per index, plus the view flag.
				int k = 0;
				for(View bx_view : bx_views){
					EditText type_txt = (EditText) bx_view.findViewById(R.id.cg_type_edit);
					String t_txt = type_txt.getText().toString();
					String key = "lastsendapprove_cg_type_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					type_txt = (EditText) bx_view.findViewById(R.id.cg_gg_edit);
					t_txt = type_txt.getText().toString();
					key = "lastsendapprove_cg_gg_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					type_txt = (EditText) bx_view.findViewById(R.id.cg_dw_edit);
					t_txt = type_txt.getText().toString();
					key = "lastsendapprove_cg_dw_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					type_txt = (EditText) bx_view.findViewById(R.id.cg_dj_edit);
					t_txt = type_txt.getText().toString();
					key = "lastsendapprove_cg_dj_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					type_txt = (EditText) bx_view.findViewById(R.id.cg_num_edit);
					t_txt = type_txt.getText().toString();
					key = "lastsendapprove_cg_num_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					TextView cg_money_txt = (TextView) bx_view.findViewById(R.id.cg_money_txt);
					t_txt = cg_money_txt.getText().toString();
					key = "lastsendapprove_cg_money_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					type_txt = (EditText) bx_view.findViewById(R.id.bx_edit);
					t_txt = type_txt.getText().toString();
					key = "lastsendapprove_cg_content_" + k;
					if(t_txt != null && !t_txt.trim().isEmpty()){
						Prefs.putString(mappContext, key, t_txt);
					}else{
						Prefs.remove(mappContext, key);
					}
					
					String file = null;//只保存一个
					if(bx_file_paths != null){
						file = bx_file_paths.get(k);
					}
					key = "lastsendapprove_cg_file_" + k;
					if(isNull(file)){
						Prefs.remove(mappContext, key);
					}else{
						Prefs.putString(mappContext, key, file);
					}
					ArrayList<String> tempmPics_file_set = null;
					if(k == 0){
						tempmPics_file_set = mPics_1;
					}else if(k == 1){
						tempmPics_file_set = mPics_2;
					}else if(k == 2){
						tempmPics_file_set = mPics_3;
					}else if(k == 3){
						tempmPics_file_set = mPics_4;
					}else if(k == 4){
						tempmPics_file_set = mPics_5;
					}
					key = "lastsendapprove_cg_pics_" + k;
					if(tempmPics_file_set != null && tempmPics_file_set.size() > 0){
						HashSet<String> tempset = new HashSet<String>();
						for(String temps : tempmPics_file_set){
							tempset.add(temps);
						}
						Prefs.putStringSet(mappContext, key, tempset);//保存到图片列表
					}else{
						Prefs.remove(mappContext, key);
					}
					key = "lastsendapprove_cg_view_" + k;//保存创建的序号
					Prefs.putBoolean(mappContext, key, true);
					k++;
				}
				//不在使用的多余的销毁
				int old = bx_views.size();
				// Same cleanup of unused purchase slots as for expense cards.
				while(old < maxnum){
					String key = "lastsendapprove_cg_type_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_gg_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_dw_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_dj_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_num_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_money_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_content_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_file_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_pics_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_view_" + old;
					Prefs.remove(mappContext, key);
					old++;
				}
				
			}
		}else{
			//发送就删除
			if (approve_type == NORMAL_APPROVE_TYPE) {
				
				String text = contentedit.getText().toString();
				
				// After a successful send, every draft key of the form is removed so the next
				// visit starts empty.
				Prefs.remove(getApplicationContext(), "lastsendapprove_txt");
				Prefs.remove(getApplicationContext(), "lastsendapprove_title");
				Prefs.remove(mappContext, "lastsendapprove_file_path");
				Prefs.remove(mappContext, "lastsendapprove_pics");
			}else if(approve_type == QINGJIA_APPROVE_TYPE){
				Prefs.remove(getApplicationContext(), "lastsendapprove_qj_type");
				Prefs.remove(getApplicationContext(), "lastsendapprove_qj_start");
				Prefs.remove(getApplicationContext(), "lastsendapprove_qj_end");
				Prefs.remove(getApplicationContext(), "lastsendapprove_qj_day");
				Prefs.remove(getApplicationContext(), "lastsendapprove_qj_txt");
				Prefs.remove(mappContext, "lastsendapprove_qj_file_path");
				Prefs.remove(mappContext, "lastsendapprove_qj_pics");
			}else if(approve_type == GONGCHU_APPROVE_TYPE){
				Prefs.remove(mappContext, "lastsendapprove_gc_pos");
				Prefs.remove(mappContext, "lastsendapprove_gc_start");
				Prefs.remove(mappContext, "lastsendapprove_gc_end");
				Prefs.remove(mappContext, "lastsendapprove_gc_txt");
				Prefs.remove(mappContext, "lastsendapprove_gc_file_path");
				Prefs.remove(mappContext, "lastsendapprove_gc_pics");
			}else if(approve_type == CHUCHAI_APPROVE_TYPE){
				Prefs.remove(mappContext, "lastsendapprove_cc_pos");
				Prefs.remove(mappContext, "lastsendapprove_cc_ys");
				Prefs.remove(mappContext, "lastsendapprove_cc_ry");
				Prefs.remove(mappContext, "lastsendapprove_cc_start");
				Prefs.remove(mappContext, "lastsendapprove_cc_end");
				Prefs.remove(mappContext, "lastsendapprove_cc_txt");
				Prefs.remove(mappContext, "lastsendapprove_cc_file_path");
				Prefs.remove(mappContext, "lastsendapprove_cc_pics");
			}else if(approve_type == BAOXIAO_APPROVE_TYPE){
				// All five expense slots are removed, whatever the card count was.
				int old = 0;
				while(old < maxnum){
					String key = "lastsendapprove_bx_type_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_content_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_file_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_pics_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_bx_view_" + old;
					Prefs.remove(mappContext, key);
					old++;
				}
				old = 0;
				while(old < maxnum){
					String key = "lastsendapprove_bx_money_" + old;
					Prefs.remove(mappContext, key);
					old++;
				}
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				int old = 0;
				while(old < maxnum){
					String key = "lastsendapprove_cg_type_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_gg_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_dw_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_dj_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_num_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_money_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_content_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_file_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_pics_" + old;
					Prefs.remove(mappContext, key);
					key = "lastsendapprove_cg_view_" + old;
					Prefs.remove(mappContext, key);
					old++;
				}
			}
		}
		// The card lists are emptied and nulled after the draft is written, because the saving
		// code above walks them.
		if(bx_views != null) {
			bx_views.clear();
			bx_views = null;
		}
		if(bx_money_editviews != null) {
			bx_money_editviews.clear();
			bx_money_editviews = null;
		}
		dlg = null;
		super.onDestroy();
	}

	/**
	 * Resolves the widgets shared by all forms; card-specific widgets are looked up inside each
	 * card view instead.
	 */
	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		voicebtn = (ImageButton) findViewById(R.id.voicebtn);
		filebtn = (ImageButton) findViewById(R.id.btnFile);
		bottomview = findViewById(R.id.bottomview);
		userrecyclerview = (RecyclerView) findViewById(R.id.user_recyclerview);
		cc_recyclerview = (RecyclerView) findViewById(R.id.cc_recyclerview);
		report_num = (TextView) findViewById(R.id.right_arrow);
		addpicimg = (ImageView) findViewById(R.id.addpicimg);
		helpimg = (ImageView) findViewById(R.id.helpimg);
		allinfolay = (LinearLayout) findViewById(R.id.lay1);
		devideview = findViewById(R.id.temp0);
		titleedit = (EditText) findViewById(R.id.titleedit);
		contentedit = (EditText) findViewById(R.id.contentedit);
		title_num = (TextView) findViewById(R.id.title_num);
		content_num = (TextView) findViewById(R.id.content_num);
		picRecyclerView = (RecyclerView)findViewById(R.id.id_recyclerview);
		titleinputlay = findViewById(R.id.titleinputlay);
		normal_input_lay = findViewById(R.id.normal_input_lay);
		total_lay = findViewById(R.id.total_lay);
		add_mx = (ImageView) findViewById(R.id.add_mx);
		zjtxt = (TextView) findViewById(R.id.zjtxt);
		file_lay = findViewById(R.id.file_lay);
		file_type_img = (ImageView) findViewById(R.id.file_type_img);
		file_name_tx = (TextView) findViewById(R.id.file_name_tx);
		file_size_tx = (TextView) findViewById(R.id.file_size_tx);
		file_delete = (ImageView) findViewById(R.id.file_delete);
		scrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
	}

	/**
	 * Reads the launch extras. A "user" extra seeds userList with that approver and sets fromuser,
	 * which stops onCreate from replacing it with the recent approvers.
	 */
	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		workgroup_name = mIntent.getStringExtra("workgroup_name");
		entry = mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		SimpleUser temp_user = (SimpleUser) mIntent.getParcelableExtra("user");
		if(temp_user != null){
			if(userList == null){
				userList = new ArrayList<SimpleUser>();
			}
			userList.add(temp_user);
			fromuser = true;
		}
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		approve_type = mIntent.getIntExtra("approve_type", NORMAL_APPROVE_TYPE);
	}

	/**
	 * Sets the page title, the content hint and the picture limit for the type: 4 per card for
	 * expense and purchase, 8 otherwise. It then wires the shared buttons to onClick.
	 */
	@Override
	protected void setListener() {
		
		if(approve_type == QINGJIA_APPROVE_TYPE){
			title.setText("请假");
			contentedit.setHint("请输入请假事由 （必填）");
			imgmaxnum = 8;
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			title.setText("报销");
			imgmaxnum = 4;
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			title.setText("公出");
			contentedit.setHint("请输入公出事由 （必填）");
			imgmaxnum = 8;
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			title.setText("采购");
			imgmaxnum = 4;
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			title.setText("出差");
			contentedit.setHint("请输入出差事由 （必填）");
			imgmaxnum = 8;
		}else{
			title.setText("审批");
			imgmaxnum = 8;
		}
		
		back.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		filebtn.setOnClickListener(this);
		right.setOnClickListener(this);
		addpicimg.setOnClickListener(this);
		helpimg.setOnClickListener(this);
		add_mx.setOnClickListener(this);
		report_num.setOnClickListener(this);
		file_delete.setOnClickListener(this);
	}
	
	/**
	 * Delete click from the main picture grid: the view's tag is the picture path, and the first
	 * matching entry is removed and its grid slot animated out.
	 */
	private OnClickListener dellistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Example: tapping delete on the second of three pictures finds position 1, removes it
			// from mPics and calls notifyItemRemoved(1).
			String path = (String) v.getTag();
			int position = 0;
			boolean found = false;
			for(String temps : mPics){
				if(temps.equals(path)){
					found = true;
					break;
				}
				position++;
			}
			if(found){
				mPics.remove(position);
				fill_piclist(false, position);
			}
		}
	};
	
	/**
	 * Delete click from a card grid: the path is in the default tag and the card index under
	 * R.id.TAG. An index outside 0 to 4, or a card without a picture list, is ignored.
	 */
	private OnClickListener dellistener_bx = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String path = (String) v.getTag();
			Integer index = (Integer) v.getTag(R.id.TAG);
			ArrayList<String> tempmPics_file_set;
			if(index == 0){
				tempmPics_file_set = mPics_1;
			}else if(index == 1){
				tempmPics_file_set = mPics_2;
			}else if(index == 2){
				tempmPics_file_set = mPics_3;
			}else if(index == 3){
				tempmPics_file_set = mPics_4;
			}else if(index == 4){
				tempmPics_file_set = mPics_5;
			}else{
				tempmPics_file_set = null;
			}
			if(tempmPics_file_set == null){
				return;
			}
			int position = 0;
			boolean found = false;
			for(String temps : tempmPics_file_set){
				if(temps.equals(path)){
					found = true;
					break;
				}
				position++;
			}
			if(found){
				tempmPics_file_set.remove(position);
				//刷新图片所在的明细
				bx_deal_index = index;
				// bx_deal_index is set first so fill_piclist_bx updates the grid of the card the
				// picture came from.
				fill_piclist_bx(tempmPics_file_set, false, position);
			}
		}
	};
	
	/**
	 * Preview click: finds the tapped path in mPics and opens the image viewer at that position
	 * with one info entry per picture.
	 */
	private OnClickListener showpiclistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mPics == null || mPics.size() == 0){
				return;
			}
			String path = (String) v.getTag();
			int position = 0;
			boolean found = false;
			for(String temps : mPics){
				if(temps.equals(path)){
					found = true;
					break;
				}
				position++;
			}
			if(found){
				ArrayList<String> urls = new ArrayList<String>();
				// Views are paired with paths by position, so the adapter's getAllView order has
				// to match the mPics order.
				ArrayList allView = mAdapter.getAllView();
				ArrayList infos = new ArrayList();
				int k = 0;
				for(String temps : mPics){
					urls.add("file://" + temps);
					infos.add(getImageInfos((ImageView) allView.get(k), "file://" + temps, ""));
					k++;
				}
				startToShowPicAnimationActivity(position, infos, false);
			}
		}
	};
	
	/**
	 * Card version of the preview click: the card index under R.id.TAG picks both the picture list
	 * and the adapter whose views are paired with the paths.
	 */
	private OnClickListener showpiclistener_bx = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer index = (Integer) v.getTag(R.id.TAG);
			PictureAdapter2 adapter;
			ArrayList<String> tempmPics_file_set;
			if(index == 0){
				tempmPics_file_set = mPics_1;
				adapter = mAdapter_1;
			}else if(index == 1){
				tempmPics_file_set = mPics_2;
				adapter = mAdapter_2;
			}else if(index == 2){
				tempmPics_file_set = mPics_3;
				adapter = mAdapter_3;
			}else if(index == 3){
				tempmPics_file_set = mPics_4;
				adapter = mAdapter_4;
			}else if(index == 4){
				tempmPics_file_set = mPics_5;
				adapter = mAdapter_5;
			}else{
				adapter = null;
				tempmPics_file_set = null;
			}
			if(tempmPics_file_set == null || adapter == null){
				return;
			}
			String path = (String) v.getTag();
			int position = 0;
			boolean found = false;
			for(String temps : tempmPics_file_set){
				if(temps.equals(path)){
					found = true;
					break;
				}
				position++;
			}
			if(found){
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList allView = adapter.getAllView();
				ArrayList infos = new ArrayList();
				int k = 0;
				for(String temps : tempmPics_file_set){
					urls.add("file://" + temps);
					infos.add(getImageInfos((ImageView) allView.get(k), "file://" + temps, ""));
					k++;
				}
				startToShowPicAnimationActivity(position, infos, false);
			}
		}
	};
	
	/**
	 * The add tile sits after the approvers. With two approvers count is 3, so position 2 opens
	 * the picker and positions 0 and 1 remove that approver.
	 */
	private ApproveAvatarAdapter.OnItemClickLitener userItemListener = new ApproveAvatarAdapter.OnItemClickLitener() {		
		@Override
		public void onItemClick(View view, int position) {
			int count = userList != null ? userList.size() + 1 : 1;
			if(position == count - 1){
				addMember();
			}else{
				deluser(position);
			}
		}	
	};
	
	/**
	 * The first call creates the horizontal approver adapter and decides once whether the add tile
	 * shows; later calls only rebind the list and refresh.
	 */
	private void setUserRecyclerView() {
		boolean hasadd = false;
		if(muserAdapter == null){
            muserAdapter = new ApproveAvatarAdapter(this, userList);
            muserAdapter.setOnItemClickLitener(userItemListener);
			userrecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			userrecyclerview.setAdapter(muserAdapter);
			int count = 0;
			if(userList != null){
				count = userList.size();
			}
			if(count < maxshownum){//小于4个
				hasadd = true;
			}else{
				hasadd = false;
			}
			muserAdapter.sethasaddimg(hasadd);
			userrecyclerview.setItemAnimator(new DefaultItemAnimator());
		}else{
			muserAdapter.setuserList(userList);
			muserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the copy count as "<n>人" and binds the copy row; the adapter gets ccuserList itself,
	 * and on later calls it scrolls to index size, the add tile at the end.
	 */
	private void setccgridview(){
		int count = 0;
		if(ccuserList != null){
			count = ccuserList.size();
		}
		report_num.setText(count + "人");
		
		ArrayList<SimpleUser> tmpuserList = null;
		if(tmpuserList == null){
			tmpuserList = new ArrayList<SimpleUser>();
		}
    	tmpuserList.clear();
    	tmpuserList = ccuserList;
    	if(mccadapter == null){
            mccadapter = new AvatarAddAdapter(this, tmpuserList);
            mccadapter.setavatar_size(30);
            mccadapter.setOnItemClickLitener(ccuserItemListener);
            mccadapter.sethasaddimg(true);
			cc_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			cc_recyclerview.setAdapter(mccadapter);
			cc_recyclerview.setItemAnimator(new DefaultItemAnimator());
		}else{
			mccadapter.setuserList(tmpuserList);
			mccadapter.notifyDataSetChanged();
			cc_recyclerview.scrollToPosition(tmpuserList.size());
		}
	}
	
	/**
	 * Shows or hides the main picture grid and sizes it to one or two rows of pic_h, with four
	 * pictures per row. The first call creates the adapter over mPics; later calls only animate an
	 * insert or removal at position.
	 */
	private void fill_piclist(boolean binsert, int position){
		if(mPics != null && mPics.size() != 0){
			picRecyclerView.setVisibility(View.VISIBLE);
		}else{
			picRecyclerView.setVisibility(View.GONE);
			addpicimg.setVisibility(View.VISIBLE);
		}
		int pic_h = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
		ViewGroup.LayoutParams params = picRecyclerView.getLayoutParams();
		int count = mPics != null ? mPics.size() : 0;
		// Example: 5 pictures need two rows, so the height becomes pic_h * 2; with the limit of 8
		// the grid never needs a third row.
		if(count > 4){//每行4张，超过一行时显示两行
			params.height = pic_h * 2;
		}else{
			params.height = pic_h;
		}
		picRecyclerView.setLayoutParams(params);
		// The adapter keeps the mPics reference it was created with, so later calls rely on mPics
		// still being that same list.
		if(mAdapter == null){
			mAdapter = new PictureAdapter2(this, mPics);
			mAdapter.setOnItemDelLitener(dellistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			picRecyclerView.setAdapter(mAdapter);
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else if(binsert){
			mAdapter.notifyItemInserted(position);
			picRecyclerView.smoothScrollToPosition(position);
		}else{
			mAdapter.notifyItemRemoved(position);
		}
	}
	
	/**
	 * Same as fill_piclist for the card at bx_deal_index: it toggles that card's grid, creates the
	 * card's adapter on first use with its card index, or animates the change. The card grids keep
	 * their layout height.
	 */
	private void fill_piclist_bx(ArrayList<String> pics, boolean binsert, int position){
		View bx_view = bx_views.get(bx_deal_index);
		RecyclerView pic_recyclerview = (RecyclerView) bx_view.findViewById(R.id.pic_recyclerview);
		ImageView addpic = (ImageView) bx_view.findViewById(R.id.bx_addpicimg);
		if(pics != null && pics.size() != 0){
			pic_recyclerview.setVisibility(View.VISIBLE);
		}else{
			pic_recyclerview.setVisibility(View.GONE);
			addpic.setVisibility(View.VISIBLE);
		}
		// Five parallel branches, one per card slot; each creates the adapter for its slot only
		// once.
		if(bx_deal_index == 0){
			if(mAdapter_1 == null){
				mAdapter_1 = new PictureAdapter2(this, pics);
				mAdapter_1.setDeal_item_index(0);
				mAdapter_1.setOnItemDelLitener(dellistener_bx);
				mAdapter_1.setOnItemDelLitener2(showpiclistener_bx);
				pic_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				pic_recyclerview.setAdapter(mAdapter_1);
				pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
			}else if(binsert){
				mAdapter_1.notifyItemInserted(position);
				pic_recyclerview.smoothScrollToPosition(position);
			}else{
				mAdapter_1.notifyItemRemoved(position);
			}
		}else if(bx_deal_index == 1){
			if(mAdapter_2 == null){
				mAdapter_2 = new PictureAdapter2(this, pics);
				mAdapter_2.setDeal_item_index(1);
				mAdapter_2.setOnItemDelLitener(dellistener_bx);
				mAdapter_2.setOnItemDelLitener2(showpiclistener_bx);
				pic_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				pic_recyclerview.setAdapter(mAdapter_2);
				pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
			}else if(binsert){
				mAdapter_2.notifyItemInserted(position);
				pic_recyclerview.smoothScrollToPosition(position);
			}else{
				mAdapter_2.notifyItemRemoved(position);
			}
		}else if(bx_deal_index == 2){
			if(mAdapter_3 == null){
				mAdapter_3 = new PictureAdapter2(this, pics);
				mAdapter_3.setDeal_item_index(2);
				mAdapter_3.setOnItemDelLitener(dellistener_bx);
				mAdapter_3.setOnItemDelLitener2(showpiclistener_bx);
				pic_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				pic_recyclerview.setAdapter(mAdapter_3);
				pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
			}else if(binsert){
				mAdapter_3.notifyItemInserted(position);
				pic_recyclerview.smoothScrollToPosition(position);
			}else{
				mAdapter_3.notifyItemRemoved(position);
			}
		}else if(bx_deal_index == 3){
			if(mAdapter_4 == null){
				mAdapter_4 = new PictureAdapter2(this, pics);
				mAdapter_4.setDeal_item_index(3);
				mAdapter_4.setOnItemDelLitener(dellistener_bx);
				mAdapter_4.setOnItemDelLitener2(showpiclistener_bx);
				pic_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				pic_recyclerview.setAdapter(mAdapter_4);
				pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
			}else if(binsert){
				mAdapter_4.notifyItemInserted(position);
				pic_recyclerview.smoothScrollToPosition(position);
			}else{
				mAdapter_4.notifyItemRemoved(position);
			}
		}else if(bx_deal_index == 4){
			if(mAdapter_5 == null){
				mAdapter_5 = new PictureAdapter2(this, pics);
				mAdapter_5.setDeal_item_index(4);
				mAdapter_5.setOnItemDelLitener(dellistener_bx);
				mAdapter_5.setOnItemDelLitener2(showpiclistener_bx);
				pic_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				pic_recyclerview.setAdapter(mAdapter_5);
				pic_recyclerview.setItemAnimator(new DefaultItemAnimator());
			}else if(binsert){
				mAdapter_5.notifyItemInserted(position);
				pic_recyclerview.smoothScrollToPosition(position);
			}else{
				mAdapter_5.notifyItemRemoved(position);
			}
		}
	}
	
	/**
	 * Updates the title counter as "<length>/100" on every change.
	 */
	private TextWatcher title_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (title_num != null) {
				String numstr;
				numstr = s.length() + "/100";
				
				title_num.setText(numstr);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Updates the content counter as "<length>/200" on every change.
	 */
	private TextWatcher content_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String numstr;
			numstr = s.length() + "/200";
			
			content_num.setText(numstr);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Used by the leave day count and the trip budget to keep at most two decimals.
	 */
	private TextWatcher ccys_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//小数点后最多两位
			String temp = s.toString();
			int pos = temp.indexOf(".");
			// Removes the third decimal digit. Because editing the Editable runs the watchers
			// again, longer input shrinks one digit per pass: "1.2345" becomes "1.235" and then
			// "1.23". A string that starts with "." (pos 0) is not trimmed.
			if(pos > 0 && (temp.length() - pos - 1) > 2){
				s.delete(pos + 3, pos + 4);
			}
		}
	};
	
	/**
	 * Expense amount watcher: same two-decimal trim, then it recomputes the total of all cards.
	 */
	private TextWatcher bx_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			int pos = temp.indexOf(".");
			if(pos > 0 && (temp.length() - pos - 1) > 2){
				s.delete(pos + 3, pos + 4);
			}
			// Every amount edit recalculates the whole total, so zjtxt always reflects all cards.
			cal_bx_total_money();
		}
	};
	
	/**
	 * Purchase price and quantity watcher: same two-decimal trim, then it recomputes the amount of
	 * the edited card and the overall total.
	 */
	private TextWatcher cg_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			int pos = temp.indexOf(".");
			if(pos > 0 && (temp.length() - pos - 1) > 2){
				s.delete(pos + 3, pos + 4);
			}
			cal_cg_total_money();
		}
	};
	
	/**
	 * Copy row clicks: position count is the add tile, which opens the member picker in list type
	 * 2 over the current copy list; any other tile opens the removal screen.
	 */
	private AvatarAddAdapter.OnItemClickLitener ccuserItemListener = new AvatarAddAdapter.OnItemClickLitener() {
		
		@Override
		public void onItemLongClick(View view, int position) {
		}
		
		@Override
		public void onItemClick(View view, int position) {
			int count = ccuserList != null ? ccuserList.size() : 0;
			if(position == count){
				Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
				intent.putExtra("list_type", 2);
				intent.putExtra("userselList", ccuserList);
				intent.putExtra("groupinfo", groupinfo);
				// The current user and every approver are filtered out, each by client id, or by
				// mobile when the client id is empty or "0", so nobody can be both approver and
				// copy recipient.
				ArrayList<String> filterUidList = new ArrayList<String>(1);
				String uid = getCurrentUser().getId();
				filterUidList.add(uid);
				if(userList != null && userList.size() > 0){
					for(SimpleUser user : userList){
						String client_id = user.getClient_id();
						if(isNull(client_id) || "0".equals(client_id)){
							client_id = user.getmobile();
						}
						filterUidList.add(client_id);
					}
				}
				intent.putStringArrayListExtra("filterUidList", filterUidList);
				intent.putExtra("filter_sel_str", "已被选为审批人或抄送人，不能重复选择");
				startActivityForResult(intent, CC_RESULT);
			}else{
				delpersionorchoose();
			}
		}
	};
	
	/**
	 * Central click handler for shared and per-card widgets; per-card buttons carry their card
	 * index as an Integer tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			this.finish();
			break;
		case R.id.button_title_right:
			View decorView = getWindow().peekDecorView();
			if (decorView != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						decorView.getWindowToken(),
						0);
			}
			// The upload index restarts at 0 for each send.
			sendindex = 0;
			send();
			break;
		case R.id.addpicimg:
			View picDecorView = getWindow().peekDecorView();
			if (picDecorView != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						picDecorView.getWindowToken(),
						0);
			}
			// The picker only opens while the main form has fewer than imgmaxnum pictures.
			if (mPics != null && mPics.size() >= imgmaxnum) {
				ToastUtils.showLongToast(mappContext,
						"只能添加" + imgmaxnum + "张图片!");
			} else {
				showPopupMenu();
			}
			break;
		case R.id.btnFile:
			// A second main-form file is refused while one is shown.
			if(file_lay.getVisibility() == View.VISIBLE){
				ToastUtils.showLongToast(mappContext,
						"只能添加一个文件!");
			}
			break;
			case R.id.voicebtn:
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					// Request code 101 is handled in onRequestPermissionsResult, which opens the
					// dialog once permission is granted.
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO}, 101);
				} else {
					if (iatDialog != null) {
						iatDialog.setListener(recognizerDialogListener);
						iatDialog.show();
					}
				}
				break;
		case R.id.right_arrow:
			delpersionorchoose();
			break;
		case R.id.add_mx:
			if(approve_type == BAOXIAO_APPROVE_TYPE){
				addBaoxiaoView();
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				addCaiGouView();
			}
			break;
		case R.id.helpimg:
			Intent intent = new Intent(mappContext,ShouceActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.bx_addFile:
			// The tag is the card index; a card whose file row is visible already has its one
			// file.
			bx_deal_index = (int) v.getTag();
			View bx_view = bx_views.get(bx_deal_index);
			if(bx_view.findViewById(R.id.file_lay).getVisibility() == View.VISIBLE){
				ToastUtils.showLongToast(mappContext,
						"每个明细只能添加一个文件!");
			}
			break;
		case R.id.file_delete:
			// Card forms read the card index from the delete icon's tag, set in setFileInfo, and
			// drop that card's path; other forms clear file_path.
			if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
				bx_deal_index = (int) v.getTag();
				bx_view = bx_views.get(bx_deal_index);
				bx_view.findViewById(R.id.file_lay).setVisibility(View.GONE);
				// The int is autoboxed to an Integer key, so this removes the map entry rather
				// than indexing.
				bx_file_paths.remove(bx_deal_index);
			}else{
				file_lay.setVisibility(View.GONE);
				file_path = null;
			}
			break;
		case R.id.bx_delete:
			bx_view = (View) v.getTag();
			deleteBaoxiaoView(bx_view);
			break;
		case R.id.bx_addpicimg:
			View bxPicDecorView = getWindow().peekDecorView();
			if (bxPicDecorView != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						bxPicDecorView.getWindowToken(),
						0);
			}
			// The card index decides which picture list the picker's results go to, through
			// addPic_bx.
			bx_deal_index = (int) v.getTag();
			ArrayList<String> tempmPics_file_set = null;
			if(bx_deal_index == 0){
				if(mPics_1 == null){
					mPics_1 = new ArrayList<String>();
				}
				tempmPics_file_set = mPics_1;
			}else if(bx_deal_index == 1){
				if(mPics_2 == null){
					mPics_2 = new ArrayList<String>();
				}
				tempmPics_file_set = mPics_2;
			}else if(bx_deal_index == 2){
				if(mPics_3 == null){
					mPics_3 = new ArrayList<String>();
				}
				tempmPics_file_set = mPics_3;
			}else if(bx_deal_index == 3){
				if(mPics_4 == null){
					mPics_4 = new ArrayList<String>();
				}
				tempmPics_file_set = mPics_4;
			}else if(bx_deal_index == 4){
				if(mPics_5 == null){
					mPics_5 = new ArrayList<String>();
				}
				tempmPics_file_set = mPics_5;
			}
			if (tempmPics_file_set != null) {
				if (tempmPics_file_set.size() >= imgmaxnum) {
					ToastUtils.showLongToast(mappContext,
							"每个明细只能添加" + imgmaxnum + "张图片!");
				} else {
					intent = new Intent(mappContext,PictureSelActivity.class);
					// The picker may return only the remaining slots: with 1 picture on a card and
					// a limit of 4, maxselnum is 3.
					int selnum = tempmPics_file_set != null ? tempmPics_file_set.size() : 0;
					intent.putExtra("maxselnum", imgmaxnum - selnum);
					startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
					overridePendingTransition(R.anim.bottom_in, R.anim.none);
				}
			}
			break;
		case R.id.bx_voicebtn:
			// On card forms the card index is stored, so a result arriving while no text field has
			// focus goes into this card's reason field.
			if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
				bx_deal_index = (int) v.getTag();
			}
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO}, 101);
			} else {
				if (iatDialog != null) {
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
			}
			break;
		case R.id.cg_delete:
			bx_view = (View) v.getTag();
			deleteCaogouView(bx_view);
			break;
		// The trip, outing and leave time rows share the same flow: pick a start, then an end
		// after it.
		case R.id.chuchai_time_lay:
			showStartTimeDialog();
			break;
		case R.id.gongchu_time_lay:
			showStartTimeDialog();
			break;
		case R.id.qj_type_lay:
			qingjia_type_dialog();
			break;
		case R.id.qj_time_lay:
			showStartTimeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Only request 101 is handled here; a grant opens the recognizer dialog and a denial shows a
	 * toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (iatDialog != null) {
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
			} else {
				ToastUtils.showLongToast(mappContext,"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	private void hideInputMethod() {
		View decorView = getWindow().peekDecorView();
		if (decorView != null) {
			mInputMethodManager.hideSoftInputFromWindow(
					decorView.getWindowToken(),
					0);
		}
	}
	
	/**
	 * Opens the picture picker with the remaining main-form slots; with 3 of 8 pictures, maxselnum
	 * is 5.
	 */
	private void showPopupMenu() {
		Intent intent = new Intent(mappContext,PictureSelActivity.class);
		int selnum = mPics != null ? mPics.size() : 0;
		intent.putExtra("maxselnum", imgmaxnum - selnum);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Results are handled only for RESULT_OK, and super.onActivityResult runs only in that case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == SendApproveActivity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			// Code 10 returns one "seluser" and code 11 returns an "add_users" list of which only
			// the first entry is taken; both then go through the same self and duplicate checks.
			case 10:
			case 11:
				SimpleUser user = null;
				if(requestCode == 10){
					user = (SimpleUser) data.getParcelableExtra("seluser");
				}else if(requestCode == 11){
					ArrayList<SimpleUser> userlist = data.getParcelableArrayListExtra("add_users");
					if(userlist != null && userlist.size() > 0){
						user = userlist.get(0);
					}
				}
				String uid = this.getCurrentUser().getId();
				// The current user cannot be an approver; the result is dropped with a centered
				// toast.
				if(user.getClient_id().equals(uid)){
					Toast toast = Toast.makeText(mappContext, "您不能选择自己为审批人", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
					return;
				}
				// Duplicates are detected by client id, so the same person cannot be added twice.
				boolean bsame = false;
				String client_id = user.getClient_id();
				if(userList != null && userList.size() > 0)
				for(SimpleUser user2: userList){
					String intent_the_client_id=user2.getClient_id();
					if(intent_the_client_id.equals(client_id)){
						bsame = true;
						break;
					}
				}
				if(bsame){
					ToastUtils.showLongToast(mappContext, "您已经选择此审批人");
					return;
				}else{
					// When the list did not exist yet, the adapter still holds the old null
					// reference, so it gets the new list and a full refresh; otherwise an insert
					// at the end is animated.
					boolean first = false;
					if(userList == null){
						userList = new ArrayList<SimpleUser>();
						first = true;
					}
					userList.add(user);
					if(first){
						muserAdapter.setuserList(userList);
						muserAdapter.notifyDataSetChanged();
					}else{
						int pos = userList.size() - 1;
						muserAdapter.notifyItemInserted(pos);
					}
					// Recomputes whether the add tile shows, because the count may have reached
					// maxshownum.
					freshUserAdapter();
				}
				break;
			case 12:
			case 13:
				// The picker returns the complete copy list, which replaces the old one.
				ccuserList = data.getParcelableArrayListExtra("add_users");
				setccgridview();
				break;
			case FILE_ADD_RESULT:
				if (data != null) {
					Serializable tempmiis = data.getSerializableExtra("sendSelectedFiles");
					HashSet<FileInfo> mis =(HashSet<FileInfo>) tempmiis;
					// The selection arrives as a HashSet of FileInfo; the break keeps only the
					// first file the iteration yields.
					Iterator it = mis.iterator();
					while (it.hasNext()) {
						FileInfo fileInfo = (FileInfo) it.next();
						String path = fileInfo.getFilePath();
						setFileInfo(path);
						if(approve_type != CAIGOU_APPROVE_TYPE && approve_type != BAOXIAO_APPROVE_TYPE){
							file_lay.post(new Runnable() {
								public void run() {
									// 当ScrollView中内容布局发生变化时，修改滑块位置的方法
									scrollView.fullScroll(ScrollView.FOCUS_DOWN);

								}
							});

						}
						break;
					}
				}
				break;
			case PIC_SEL_REQUEST_CODE:
				// sendOrigin decides whether the original image paths are used or scaled copies,
				// see editImage.
				boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
				dealImages(data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT),sendOrigin);
				if(approve_type != CAIGOU_APPROVE_TYPE && approve_type != BAOXIAO_APPROVE_TYPE){
					picRecyclerView.post(new Runnable() {
						public void run() {
							// 当ScrollView中内容布局发生变化时，修改滑块位置的方法
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);

						}
					});

				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Shows the add tile only while fewer than maxshownum approvers remain, then redraws the row;
	 * it does nothing while userList is null.
	 */
	private void freshUserAdapter(){
		if(userList != null){
			int count = userList.size();
	   		boolean hasadd = false;
	   		if(count < maxshownum){//小于4个
	   			hasadd = true;
	   		}else{
	   			hasadd  = false;
	   		}
	   		if(muserAdapter != null){
		   		muserAdapter.sethasaddimg(hasadd);
		   		muserAdapter.notifyDataSetChanged();
	   		}
		}
   }

	/**
	 * Uses imagePathByCamera when set, otherwise the path stored under "approve_camear_path";
	 * either path goes through editImage.
	 */
	private void camera() {
		log_w("camera  imagePathByCamera = " + imagePathByCamera);
		if(!isNull(imagePathByCamera)){
			editImage(imagePathByCamera, 3);
		}else{
			String cameraPath = Prefs.getString(mappContext, "approve_camear_path");
			if(!isNull(cameraPath)){
				//take by camera
				editImage(cameraPath, 3);
			}
		}
	}

	/**
	 * Each path in the "selimgs" extra goes through editImage and is added in order.
	 */
	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> selimgs = data.getStringArrayListExtra("selimgs");
			if (selimgs != null && selimgs.size() > 0) {
				for (String path : selimgs) {
					editImage(path, 3);
				}
			}
		}
	}
	
	/**
	 * Turns picker URIs into file paths: file URIs give their path directly, other URIs are
	 * resolved through the MediaStore DATA column. The flag is passed on to editImage.
	 */
	private void dealImages(List<Uri> results,boolean type){
		if(results != null && results.size() != 0){
			for(Uri uri : results) {
				// The scheme test is a prefix match, so any scheme starting with "file" takes the
				// direct path.
				if(uri.getScheme().startsWith("file")){
					editImage(uri.getPath(),type);
				}else{
					String[] filePathColumn = {Images.Media.DATA};
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
					int columnIndex = cursor.getColumnIndexOrThrow(Images.Media.DATA);
					cursor.moveToFirst();
					String sourcePath = cursor.getString(columnIndex);
					editImage(sourcePath,type);
				}
			}
		}
	}
	
	/**
	 * The number is ignored; this overload always takes the scaled route of editImage(path,
	 * false).
	 */
	private void editImage(String path, int type) {
		editImage(path, false);
	}
	
	/**
	 * true keeps the original file; false stores a scaled copy from ImageUtils.getScaledImage. The
	 * resulting path goes to the current card on card forms and to the main form otherwise.
	 */
	private void editImage(String path,boolean type) {
		if (type) {
			tempPath = path;
		}else {
			tempPath = ImageUtils.getScaledImage(mappContext, path);
		}
		if (approve_type == BAOXIAO_APPROVE_TYPE || approve_type == CAIGOU_APPROVE_TYPE) {
			addPic_bx(tempPath);
		} else {
			addPic(tempPath);
		}
	}
	
	/**
	 * Appends to the main form, creating mPics on first use, and animates the insert at the new
	 * last index.
	 */
	private void addPic(String path){
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(path);
		fill_piclist(true, mPics.size() - 1);
	}
	
	/**
	 * Appends to the list of the card at bx_deal_index, created on first use; bx_deal_index has to
	 * be a valid card index, 0 to 4, set by the caller.
	 */
	private void addPic_bx(String path){
		ArrayList<String> tempmPics_file_set = null;
		if(bx_deal_index == 0){
			if(mPics_1 == null){
				mPics_1 = new ArrayList<String>();
			}
			tempmPics_file_set = mPics_1;
		}else if(bx_deal_index == 1){
			if(mPics_2 == null){
				mPics_2 = new ArrayList<String>();
			}
			tempmPics_file_set = mPics_2;
		}else if(bx_deal_index == 2){
			if(mPics_3 == null){
				mPics_3 = new ArrayList<String>();
			}
			tempmPics_file_set = mPics_3;
		}else if(bx_deal_index == 3){
			if(mPics_4 == null){
				mPics_4 = new ArrayList<String>();
			}
			tempmPics_file_set = mPics_4;
		}else if(bx_deal_index == 4){
			if(mPics_5 == null){
				mPics_5 = new ArrayList<String>();
			}
			tempmPics_file_set = mPics_5;
		}
		tempmPics_file_set.add(path);
		fill_piclist_bx(tempmPics_file_set, true, tempmPics_file_set.size() - 1);
	}

	/**
	 * Validates the form for its type, stopping at the first missing field with a toast. It then
	 * builds a NewWorkParam with the approver and copy strings, saves it together with a
	 * WorkSendingInfo and a sending WorkList row, broadcasts the new work, marks the draft as sent
	 * and finishes.
	 */
	private void send() {
		if (userList == null || userList.size() == 0) {
			ToastUtils.showLongToast(mappContext,
					"请选择审批人");
			return;
		}
		String content = contentedit.getText().toString();
		String title = null,bxtype = null,gongchu = null,st_time = null,end_time = null;
		ArrayList<BaoXiao> baoxiaoList = null;
		ArrayList<CaiGou> caigouList = null;
		boolean k_1 = false,k_2 = false,k_3 = false, k_4 = false;
		// Only the plain form needs a title; the other forms derive their title or have none.
		if(approve_type == NORMAL_APPROVE_TYPE){
			title = titleedit.getText().toString();
			if (isNull(title)) {
				ToastUtils.showLongToast(mappContext, "请输入审批标题");
				return;
			}
		}else if(approve_type == QINGJIA_APPROVE_TYPE){
			if(startcalendar == null || endcalendar == null){
				ToastUtils.showLongToast(mappContext, "请输入请假时间!");
				return;
			}
			// Times are formatted by BaseUtil.TransTimeAndDate; an empty result counts as missing.
			st_time = BaseUtil.TransTimeAndDate(startcalendar);
			end_time = BaseUtil.TransTimeAndDate(endcalendar);
			if(isNull(st_time) || isNull(end_time)){
				ToastUtils.showLongToast(mappContext, "请输入请假时间!");
				return;
			}
			bxtype = qj_type_txt.getText().toString();
			if(isNull(bxtype)){
				ToastUtils.showLongToast(mappContext, "请输入请假类型!");
				return;
			}
			if(isNull(content)){
				ToastUtils.showLongToast(mappContext, "请输入请假事由");
				return;
			}
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			if(startcalendar == null || endcalendar == null){
				ToastUtils.showLongToast(mappContext, "请输入公出时间!");
				return;
			}
			st_time = BaseUtil.TransTimeAndDate(startcalendar);
			end_time = BaseUtil.TransTimeAndDate(endcalendar);
			if(isNull(st_time) || isNull(end_time)){
				ToastUtils.showLongToast(mappContext, "请输入公出时间!");
				return;
			}
			gongchu = gongchu_pos_edit.getText().toString();
			if(isNull(gongchu)){
				ToastUtils.showLongToast(mappContext, "请输入公出地点!");
				return;
			}
			if(isNull(content)){
				ToastUtils.showLongToast(mappContext, "请输入公出事由");
				return;
			}
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			if(startcalendar == null || endcalendar == null){
				ToastUtils.showLongToast(mappContext, "请输入出差时间!");
				return;
			}
			st_time = BaseUtil.TransTimeAndDate(startcalendar);
			end_time = BaseUtil.TransTimeAndDate(endcalendar);
			if(isNull(st_time) || isNull(end_time)){
				ToastUtils.showLongToast(mappContext, "请输入出差时间!");
				return;
			}
			gongchu = chuchai_pos_edit.getText().toString();
			if(isNull(gongchu)){
				ToastUtils.showLongToast(mappContext, "请输入出差地点!");
				return;
			}
			String ys = chuchai_ys_edit.getText().toString();
			if(isNull(ys)){
				ToastUtils.showLongToast(mappContext, "请输入出差预算!");
				return;
			}
			if(isNull(content)){
				ToastUtils.showLongToast(mappContext, "请输入出差事由");
				return;
			}
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			// Each card yields one BaoXiao or is skipped. A card is skipped only when every field,
			// the file and the pictures are all empty; a partly filled card must have type, amount
			// and reason.
			baoxiaoList = new ArrayList<BaoXiao>();
			int index = 0;
			for(View bx_view : bx_views){
				k_1 = false;
				k_2 = false;
				k_3 = false;
				k_4 = false;
				boolean k_5 = false;
				EditText type_edit = (EditText) bx_view.findViewById(R.id.bx_type_edit);
				String bx_type = type_edit.getText().toString();
				if(isNull(bx_type)){
					k_1 = true;
				}
				EditText money_edit = (EditText) bx_view.findViewById(R.id.bx_edit);
				String bx_content = money_edit.getText().toString();
				if(isNull(bx_content)){
					k_2 = true;
				}
				EditText money_edit2 = (EditText) bx_view.findViewById(R.id.bx_money_edit);
				String bx_money = money_edit2.getText().toString();
				if(isNull(bx_money)){
					k_3 = true;
				}
				
				// This file_path shadows the main-form field and holds only this card's
				// attachment.
				String file_path = null;
				if(bx_file_paths != null){
					file_path = bx_file_paths.get(index);
				}
				if(isNull(file_path)){
					k_4 = true;
				}
				
				ArrayList<String> tempmPics_file_set = null;
				if(index == 0){
					tempmPics_file_set = mPics_1;
				}else if(index == 1){
					tempmPics_file_set = mPics_2;
				}else if(index == 2){
					tempmPics_file_set = mPics_3;
				}else if(index == 3){
					tempmPics_file_set = mPics_4;
				}else if(index == 4){
					tempmPics_file_set = mPics_5;
				}
				
				HashSet<String> pics_file_set = null;
				if(tempmPics_file_set != null && tempmPics_file_set.size() > 0){
					pics_file_set = new HashSet<String>();
					for(String temps : tempmPics_file_set){
						pics_file_set.add(temps);
					}
				}else{
					k_5 = true;
				}
				
				index++;
				//整条明细为空时跳过
				if(!k_1 || !k_2 || !k_3 || !k_4 || !k_5){
					// The checks run in this order: type, then amount, then reason. Example: a
					// card with only a picture fails with "请输入报销类型!" and aborts the whole send.
					if(k_1 || k_2 || k_3){
						if(k_1){
							ToastUtils.showLongToast(mappContext, "请输入报销类型!");
						}else if(k_3){
							ToastUtils.showLongToast(mappContext, "请输入报销金额!");
						}else if(k_2){
							ToastUtils.showLongToast(mappContext, "请输入报销事由!");
						}
						return;
					}else {
						BaoXiao baoXiao = new BaoXiao();
						baoXiao.type = bx_type;
						baoXiao.money = bx_money;
						baoXiao.content = bx_content;
						baoXiao.file_path = file_path;
						
						// Card pictures are joined with "|" and the trailing bar is cut; since
						// they pass through a HashSet, their order can differ from the grid's.
						String img_str = "";
						if(pics_file_set != null && pics_file_set.size() > 0){
							for(String temps : pics_file_set){
								img_str += temps + "|";
							}
						}
						if(!isNull(img_str)){
							baoXiao.imgstr = img_str.substring(0, img_str.length() - 1);
						}
						
						if (!isNull(file_path)) {
							File temp = new File(file_path);
							if (temp.exists()) {
								baoXiao.file_name = temp.getName();
								baoXiao.file_size = temp.length();
							}
						}
						baoxiaoList.add(baoXiao);
					}
				}
			}
			// Fails when every card was blank.
			if(baoxiaoList.size() == 0){
				ToastUtils.showLongToast(mappContext, "请输入报销类型!");
				return;
			}
			// The check is on the text length of the formatted total, not on its value: eleven
			// characters such as "99999999.00" pass and twelve are rejected.
			String zj_str = zjtxt.getText().toString();
			long zj_long = zj_str.length();
			if(zj_long > 11){
				ToastUtils.showLongToast(mappContext, "总价不能超过99999999.00元!");
				return;
			}
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			// Purchase cards follow the same rule: name, spec, unit, price, quantity and reason
			// are required once anything on the card is filled, while file and pictures stay
			// optional.
			caigouList = new ArrayList<CaiGou>();
			int index = 0;
			for(View bx_view : bx_views){
				k_1 = false;
				k_2 = false;
				k_3 = false;
				k_4 = false;
				boolean k_5 = false, k_6 = false, k_7 = false, k_8 = false;
				
				EditText type_edit = (EditText) bx_view.findViewById(R.id.cg_type_edit);
				String cg_type = type_edit.getText().toString();
				if(isNull(cg_type)){
					k_1 = true;
				}
				EditText gg_edit = (EditText) bx_view.findViewById(R.id.cg_gg_edit);
				String cg_gg = gg_edit.getText().toString();
				if(isNull(cg_gg)){
					k_2 = true;
				}
				EditText dw_edit = (EditText) bx_view.findViewById(R.id.cg_dw_edit);
				String cg_dw = dw_edit.getText().toString();
				if(isNull(cg_dw)){
					k_3 = true;
				}
				EditText dj_edit = (EditText) bx_view.findViewById(R.id.cg_dj_edit);
				String cg_dj = dj_edit.getText().toString();
				if(isNull(cg_dj)){
					k_4 = true;
				}
				EditText num_edit = (EditText) bx_view.findViewById(R.id.cg_num_edit);
				String cg_num = num_edit.getText().toString();
				if(isNull(cg_num)){
					k_5 = true;
				}
				
				EditText money_edit = (EditText) bx_view.findViewById(R.id.bx_edit);
				String bx_content = money_edit.getText().toString();
				if(isNull(bx_content)){
					k_6 = true;
				}
				
				String file_path = null;
				if(bx_file_paths != null){
					file_path = bx_file_paths.get(index);
				}
				if(isNull(file_path)){
					k_7 = true;
				}
				
				ArrayList<String> tempmPics_file_set = null;
				if(index == 0){
					tempmPics_file_set = mPics_1;
				}else if(index == 1){
					tempmPics_file_set = mPics_2;
				}else if(index == 2){
					tempmPics_file_set = mPics_3;
				}else if(index == 3){
					tempmPics_file_set = mPics_4;
				}else if(index == 4){
					tempmPics_file_set = mPics_5;
				}
				
				HashSet<String> pics_file_set = null;
				if(tempmPics_file_set != null && tempmPics_file_set.size() > 0){
					pics_file_set = new HashSet<String>();
					for(String temps : tempmPics_file_set){
						pics_file_set.add(temps);
					}
				}else{
					k_8 = true;
				}
				
				index++;
				//整条明细为空时跳过
				if(!k_1 || !k_2 || !k_3 || !k_4 || !k_5 || !k_6 || !k_7 || !k_8){
					// Missing fields are reported in order: name, spec, unit, price, quantity,
					// reason.
					if(k_1 || k_2 || k_3 || k_4 || k_5 || k_6){
						if(k_1){
							ToastUtils.showLongToast(mappContext, "请输入采购名称!");
						}else if(k_2){
							ToastUtils.showLongToast(mappContext, "请输入采购规格!");
						}else if(k_3){
							ToastUtils.showLongToast(mappContext, "请输入采购单位!");
						}else if(k_4){
							ToastUtils.showLongToast(mappContext, "请输入采购单价!");
						}else if(k_5){
							ToastUtils.showLongToast(mappContext, "请输入采购数量!");
						}else if(k_6){
							ToastUtils.showLongToast(mappContext, "请输入采购事由!");
						}
						return;
					}else {
						CaiGou caiGou = new CaiGou();
						caiGou.name = cg_type;
						caiGou.norms = cg_gg;
						caiGou.unit = cg_dw;
						caiGou.price = cg_dj;
						caiGou.num = cg_num;
						caiGou.content = bx_content;
						caiGou.file_path = file_path;
						
						String img_str = "";
						if(pics_file_set != null && pics_file_set.size() > 0){
							for(String temps : pics_file_set){
								img_str += temps + "|";
							}
						}
						if(!isNull(img_str)){
							caiGou.imgstr = img_str.substring(0, img_str.length() - 1);
						}
						
						if (!isNull(file_path)) {
							File temp = new File(file_path);
							if (temp.exists()) {
								caiGou.file_name = temp.getName();
								caiGou.file_size = temp.length();
							}
						}
						caigouList.add(caiGou);
					}
				}
			}
			// Fails when every purchase card was blank.
			if(caigouList.size() == 0){
				ToastUtils.showLongToast(mappContext, "请输入采购类型!");
				return;
			}
			String zj_str = zjtxt.getText().toString();
			long zj_long = zj_str.length();
			if(zj_long > 11){
				ToastUtils.showLongToast(mappContext, "总价不能超过99999999.00元!");
				return;
			}
		}
		
		// The current user id must be numeric: Integer.parseInt throws otherwise, and an empty or
		// zero id ends the send silently.
		String str_uid = this.getCurrentUser().getId();
		int s_uid = 0;
		if (!isNull(str_uid))
			s_uid = Integer.parseInt(str_uid);
		if (s_uid == 0)
			return;
		
		NewWorkParam workparam = new NewWorkParam();
		workparam.setMyuid(s_uid);
		// The category is always 6 and the type is the form's approve_type.
		workparam.setCategory(6);
		workparam.setType(approve_type);
		if(chat_type > 0){
			workparam.setChat_type(chat_type);
			workparam.setChat_targetId(chat_targetId);
		}
		// Defaults for a missing entry and workgroup: entry "3" and workgroup "0".
		if(isNull(entry)){
			workparam.setEntry("3");
		}else{
			workparam.setEntry(entry);
		}
		if (!isNull(workgroup_id)) {
			workparam.setWorkgroup_id(workgroup_id);
		}else{
			workparam.setWorkgroup_id("0");
		}
		if(approve_type == NORMAL_APPROVE_TYPE){
			workparam.setTitle(title);
		}else if(approve_type == QINGJIA_APPROVE_TYPE){
			// Leave: the chosen leave type is sent as the title and the day count, when present,
			// goes in repeat_name.
			workparam.setTitle(bxtype);
			workparam.setStart_time(st_time);
			workparam.setEnd_time(end_time);
			String qj_day = qj_day_edit.getText().toString();
			if(!isNull(qj_day)){
				workparam.setRepeat_name(qj_day);
			}
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			// Kept cards fill approve_items_1 onward in order, so skipped blank cards do not leave
			// gaps; the list holds at most five entries.
			int c_index = 0;
			for(BaoXiao baoxiao : baoxiaoList){
				if(c_index == 0){
					workparam.setApprove_items_1(baoxiao.getOneStr());
				}else if(c_index == 1){
					workparam.setApprove_items_2(baoxiao.getOneStr());
				}else if(c_index == 2){
					workparam.setApprove_items_3(baoxiao.getOneStr());
				}else if(c_index == 3){
					workparam.setApprove_items_4(baoxiao.getOneStr());
				}else if(c_index == 4){
					workparam.setApprove_items_5(baoxiao.getOneStr());
				}
				c_index++;
			}
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			workparam.setStart_time(st_time);
			workparam.setEnd_time(end_time);
			// Outing sends its place in repeat_name; the trip form below adds the budget in
			// repeat_custom_name and the optional people in repeat_custom_val.
			workparam.setRepeat_name(gongchu_pos_edit.getText().toString());
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			workparam.setStart_time(st_time);
			workparam.setEnd_time(end_time);
			workparam.setRepeat_name(chuchai_pos_edit.getText().toString());
			workparam.setRepeat_custom_name(chuchai_ys_edit.getText().toString());
			String chuchai_ry = chuchai_ry_edit.getText().toString();
			if(!isNull(chuchai_ry)){
				workparam.setRepeat_custom_val(chuchai_ry);
			}
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			int c_index = 0;
			for (CaiGou caiGou : caigouList) {
				if (c_index == 0) {
					workparam.setApprove_items_1(caiGou.getOneStr());
				} else if (c_index == 1) {
					workparam.setApprove_items_2(caiGou.getOneStr());
				} else if (c_index == 2) {
					workparam.setApprove_items_3(caiGou.getOneStr());
				} else if (c_index == 3) {
					workparam.setApprove_items_4(caiGou.getOneStr());
				} else if (c_index == 4) {
					workparam.setApprove_items_5(caiGou.getOneStr());
				}
				c_index++;
			}
		}
		if(!isNull(content)){
			workparam.setContent(content);
		}
		// Main-form paths are joined with the "a12b@" separator and no trailing separator: [a, b,
		// c] gives "a" + sep + "b" + sep + "c". The same string is stored as the sending info's
		// local path.
		String imgstr = "";
		if(mPics != null && mPics.size() > 0){
			int k = 0;
			int size = mPics.size();
			for(String temps : mPics){
				imgstr += temps;
				if(k < (size - 1)){
					imgstr += "a12b@";
				}
				k++;
			}
			workparam.setImages(imgstr);
		}
		// Approvers whose getis_added() is 100 are written as nickname|mobile|charindex, the
		// nickname falling back to the mobile; all others are written by client id. Entries are
		// comma-joined, for example client ids 7 and 9 give "7,9".
		approveuid = "";
		for(SimpleUser user : userList){
			if(user.getis_added() == 100){
				String nickname = user.getuser_nickname();
				if(isNull(nickname)){
					nickname = user.getmobile();
				}
				approveuid += nickname + "|" + user.getmobile() + "|" + user.getCharindex() + ",";
			}else{
				approveuid += user.getClient_id() + ",";
			}
		}
		if(approveuid.endsWith(",")){
			int k = approveuid.length();
			approveuid = approveuid.substring(0,k-1);
		}
		workparam.setTouids(approveuid);
		
		// The copy list uses the same encoding and may end up empty.
		ccapproveuid = "";
		if(ccuserList != null && ccuserList.size() > 0){
			for(SimpleUser user : ccuserList){
				if(user.getis_added() == 100){
					String nickname = user.getuser_nickname();
					if(isNull(nickname)){
						nickname = user.getmobile();
					}
					ccapproveuid += nickname + "|" + user.getmobile() + "|" + user.getCharindex() + ",";
				}else{
					ccapproveuid += user.getClient_id() + ",";
				}
			}
		}
		if(ccapproveuid.endsWith(",")){
			int k = ccapproveuid.length();
			ccapproveuid = ccapproveuid.substring(0,k-1);
		}
		workparam.setHear_uids(ccapproveuid);
		// Only the main-form file goes here, and only when it still exists on disk.
		if(!isNull(file_path)){
			File temp = new File(file_path);
			if (temp.exists()) {
				workparam.setFile_name(temp.getName());
				workparam.setFile_size(temp.length());
				workparam.setFile_path(file_path);
			}
		}
		
		// Both person lists are saved as JSON for the sending info; the copy JSON stays null when
		// there are no copy recipients.
		String approve_users = changeArrayDateToJson(userList), cc_users = null;
		ArrayList<SimpleUser> copy_users = null;
		if(ccuserList != null && ccuserList.size() > 0){
			copy_users = ccuserList;
			cc_users = changeArrayDateToJson(copy_users);
		}
		// The same timestamp is stored in the work and the sending info, which links the two
		// records, and it is also used for the WorkList row.
		long nowtime = System.currentTimeMillis();
		workparam.setLocal_create_time(nowtime);
		workparam.setStopped(0);//为发送中的工作
		// Stopped 0 marks the work as still sending.
		workparam.save();
		WorkSendingInfo sendingInfo = new WorkSendingInfo();
		sendingInfo.setLocal_create_time(nowtime);
		boolean hasinfo = false;
		if (!isNull(imgstr)) {
			sendingInfo.setLocalpath(imgstr);
			hasinfo = true;
		}
		if (!isNull(approve_users)) {
			sendingInfo.setApproveUsers(approve_users);
			hasinfo = true;
		}
		if (!isNull(cc_users)) {
			sendingInfo.setCcUsers(cc_users);
			hasinfo = true;
		}
		
		// The sending info is saved only if it carries images, approvers or copy recipients.
		if (hasinfo)
			sendingInfo.save();
		// No server request is made in this method; the work is stored locally, addNetRequest is
		// called on DingBackgroundNetter, and a sending row is written.
		DingBackgroundNetter.getInstance().addNetRequest();
		String time_str = BaseUtil.TransLongTimeAndDate(nowtime);
		ArrayList<WorkList> worklist = new ArrayList<WorkList>(1);
		// The row shows the first approver and the approver count, and the broadcast lets open
		// lists show the work at once.
		WorkList worklist_temp = new WorkList(workparam, this.getCurrentUser(),userList.get(0), userList.size(), time_str, nowtime, 0, "");
		worklist.add(worklist_temp);
		sendnewwork_broadcast(worklist);
		WorkDBClient workDB = WorkDBClient.get(mappContext, str_uid);
		workDB.insert_sending(worklist, str_uid);
		// Marks the draft as sent, so onDestroy clears the draft keys instead of saving them.
		bhas_send = true;
		
		Prefs.putString(getApplicationContext(), "lastsendapprove_txt","");//保存得到的内容
		Prefs.putString(getApplicationContext(), "lastsendapprove_title","");//保存得到的内容
		// approveuid is handed on to save_work_chang_db after the work is stored.
		getApplicationContext().save_work_chang_db(approveuid);
		finish();
	}
	
	/**
	 * Posts a plain approval straight to the server under request id 215: token, workgroup
	 * (default "0"), title, content, entry, approver client ids and the uploaded images. It
	 * refuses an empty title.
	 */
	private void sendapprove(){
		String titlestr = titleedit.getText().toString();
		String contentstr = contentedit.getText().toString();
		if (isNull(titlestr)) {
			ToastUtils.showLongToast(mappContext, "请输入审批标题");
		} else {
			String url = addSysWebService("system_service.php?action=add_approve");
			HashMap<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("token", getToken());
			String workgroup_id_temp = "";
			if (!isNull(workgroup_id)) {
				workgroup_id_temp = workgroup_id;
			}else{
				workgroup_id_temp = "0";
			}
			mapParam.put("workgroup_id", workgroup_id_temp);
			mapParam.put("title", titlestr);
			// An empty content is sent as an empty string rather than being left out.
			if (isNull(contentstr)) {
				mapParam.put("content", "");
			} else {
				mapParam.put("content", contentstr);
			}
			mapParam.put("entry", entry);
			approveuid = "";
			// Unlike send(), every approver is encoded only by client id here.
			for(SimpleUser user : userList){
				approveuid += user.getClient_id() + ",";
			}
			if(approveuid.endsWith(",")){
				int k = approveuid.length();
				approveuid = approveuid.substring(0,k-1);
			}
			mapParam.put("approve_uids", approveuid);
			// Each uploaded image is posted as images[k] = url|big url|width|height, k counting
			// from 0.
			if (mUpPics != null && mUpPics.size() > 0) {
				int k = 0;
				for(UpImages images1 : mUpPics){
					String imgurlstr = images1.getimgurl() + "|" + images1.getimgurlbig() + "|" + images1.getwidth() + "|" + images1.getheight();
					mapParam.put("images[" + k + "]",imgurlstr);
					k++;
				}
			}
			// The response is parsed into an MResult of Approve objects, read back in
			// callBackForServerSucess.
			getDataFromServer(new HttpRequest(215, url,
					mapParam) {
				
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<Approve>(jo) {
						
						@Override
						public Approve parse(JSONObject jo)
								throws RequestException {
							return new Approve(jo);
						}
						
					};
				}
				
			});
		}
	}
	
	/**
	 * Success handler. Request 9 collects an upload and moves to the next picture; request 215
	 * stores and announces the new approval, then shows a confirmation.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult res) {
		switch (request.getId()) {
		case 9:
			//上传成功
			UpImages images = (UpImages) ((MResult) res).getObjects().get(0);
			// The list of upload results is created on the first upload.
			if(mUpPics == null){
				mUpPics = new ArrayList<UpImages>();
			}
			mUpPics.add(images);
			// Example: with 3 pictures, after the third upload sendindex is 3, which is not less
			// than the size, so sendapprove() runs; before that send() is called again.
			sendindex++;
			if(mPics.size() > sendindex){
				send();
			}else{
				sendapprove();
			}
			
			break;
		case 215:
			Approve approve = (Approve) ((MResult) res).getObjects().get(0);
			// The returned approval gets the locally typed content before it is broadcast and
			// stored.
			approve.setContent(this.contentedit.getText().toString());
			sendbroadcast(approve);
			sendApproveToChat(approve);
			String uid = this.getCurrentUser().getId();
			ApproveDBClient approveDB = ApproveDBClient.get(mappContext, uid);
			approveDB.insert(approve, uid);
			// onKeyBack returns mIntent with this approval as the activity result.
			mIntent.putExtra("retApprove", approve);
			approveId = approve.getId();
			getApplicationContext().add_approve_after(approve.id,
					approve.getdo_uid(),
					approve.getAdd_workmate_uids(),
					approve.getApprove_phone_usernames(),
					approve.getCopy_phone_usernames());
			
			// New users see the tip dialog once per "action.create_approve" flag; everyone else
			// gets the auto-closing success dialog.
			if(getCurrentUser().isNewUser() && !Prefs.getBoolean(this, "action.create_approve")) {
				String txt = "恭喜您！“审批”新建成功啦可以在【工作】页中的“关注”里查看哦！！！";
				showTextDialog(txt, "action.create_approve");
				setTextLister(new DxTextDialog.OnCancelBtnClickListener() {

					@Override
					public void onCancel() {
					}
				});
			}else{
				success_dialog("发布成功");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both request ids show the server message as a toast.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult res) {
		switch (request.getId()) {
		case 9:
			//错误
			ToastUtils.showLongToast(mappContext, res.getMsg());
			break;
		case 215:
			ToastUtils.showLongToast(mappContext, res.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * A progress dialog covers each request and callAfterDataBack closes it.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 9:
			//上传中
			showProgressDialog("正在上传...");
			break;
		case 215:
			showProgressDialog("请稍后");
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
		case 215:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Local broadcast with action "org.lanvavo.college.SendApprove" carrying the approval as
	 * "sendapprove".
	 */
	private void sendbroadcast(Approve approve) {
		Intent intent = new Intent();// 创建Intent对象 
		intent.setAction("org.lanvavo.college.SendApprove");
		intent.putExtra("sendapprove", approve);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
	}
	
	/**
	 * Same extra as sendbroadcast under a second action, "org.lanvavo.college.newapprovesend".
	 */
	private void sendApproveToChat(Approve approve) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.newapprovesend");
		intent.putExtra("sendapprove", approve);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Closes the success dialog and clears dlg, so onKeyBack no longer treats a back press as
	 * leaving the dialog.
	 */
	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if(dlg != null){
				dlg.dismiss();
				dlg = null;
			}
		}
		
	};

	private AlertDialog dlg;
	private Handler mHandler;
	
	/**
	 * Shows the success dialog, which cannot be closed by touching outside, and schedules
	 * runnable2 to close it after 2000 ms; onDestroy cancels that callback.
	 */
	private void success_dialog(String str){
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置window动画
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);

		TextView titletxt = (TextView) window.findViewById(R.id.title);
		titletxt.setText(str);
		mHandler = new Handler();
		// A new Handler is created on each call and kept in mHandler for onDestroy.
		mHandler.postDelayed(runnable2, 2000);// 打开定时器，2秒后执行runnable2操作
		
	}

	/**
	 * Opens the approver picker while fewer than 10 approvers are picked. The current user, copy
	 * recipients and existing approvers are filtered out by client id, or by mobile when the
	 * client id is empty or "0".
	 */
	private void addMember() {
		if(userList == null || userList.size() < 10){
			Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 1);
			intent.putExtra("choiceType", 1);
			intent.putExtra("groupinfo", groupinfo);
			String uid = this.getCurrentUser().getId();
			ArrayList<String> filterUidList = new ArrayList<String>(1);
			filterUidList.add(uid);
			if(ccuserList != null && ccuserList.size() > 0){
				for(SimpleUser user : ccuserList){
					String client_id = user.getClient_id();
					if(isNull(client_id) || "0".equals(client_id)){
						client_id = user.getmobile();
					}
					filterUidList.add(client_id);
				}
			}
			
			if(userList != null && userList.size() > 0){
				for(SimpleUser user : userList){
					String client_id = user.getClient_id();
					if(isNull(client_id) || "0".equals(client_id)){
						client_id = user.getmobile();
					}
					filterUidList.add(client_id);
				}
			}
			intent.putStringArrayListExtra("filterUidList", filterUidList);
			intent.putExtra("filter_sel_str", "已被选为审批人或抄送人，不能重复选择");
			startActivityForResult(intent, APPROVE_USER_RESULT);
		}
	}

	/**
	 * Removes the approver at position, animates it, then recomputes the add tile through
	 * freshUserAdapter.
	 */
	private void deluser(int position) {
		userList.remove(position);
		muserAdapter.notifyItemRemoved(position);
		muserAdapter.notifyItemChanged(position);
		freshUserAdapter();
	}
	
	/**
	 * Wraps a user list as {"ccUsers": [...]}; the key is the same for approvers and copy
	 * recipients. Users whose getis_added() is 100 get uid "-1", their mobile as usercode and
	 * empty avatars. Returns null if a JSONException occurs. users must not be null.
	 */
	private static String changeArrayDateToJson(
			ArrayList<SimpleUser> users) {
		String josnstr = null;
		try {
			JSONArray jsonarray = new JSONArray();
			
			JSONObject temp = new JSONObject();
			SimpleUser user = null;
			for (int i = 0, size = users.size(); i < size; i++) {
				user = users.get(i);
				temp = new JSONObject();
				
				if(user.getis_added() == 100){
					temp.put("uid", "-1");
					temp.put("usercode", user.getmobile());
					temp.put("avatar", "");
					temp.put("avatar_large", "");
					String nickname = user.getmobile();
					// An 11-character mobile is masked as its first 3 and last 4 characters around
					// "****": "abcdefghijk" becomes "abc****hijk".
					if(nickname != null && nickname.length() == 11){
						nickname = nickname.subSequence(0, 3) + "****" + nickname.substring(7);
					}
					temp.put("nickname", nickname);
					temp.put("is_activated", user.getis_activated());
				}else{
					temp.put("uid", user.getClient_id());
					temp.put("usercode", user.getusercode());
					temp.put("avatar", user.getAvatar());
					temp.put("avatar_large", user.getAvatar_large());
					temp.put("nickname", user.getNickname());
					temp.put("is_activated", user.getis_activated());
				}
				
				jsonarray.put(temp);
			}
			temp = new JSONObject();
			temp.put("ccUsers", jsonarray);
			josnstr = temp.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return josnstr;
	}
	
	/**
	 * Announces the new sending works with action "org.lanvavo.college.newworksend" and extra
	 * "sendwork".
	 */
	private void sendnewwork_broadcast(ArrayList<WorkList> workids) {
		Intent intent = new Intent();// 创建Intent对象 
		intent.setAction("org.lanvavo.college.newworksend");
		intent.putExtra("sendwork", workids);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Speech results are appended to the focused text field; without one they go to the content
	 * field, or on card forms to the reason field of the card at bx_deal_index.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult recognizerResult, boolean b) {
			String resultJson = recognizerResult.getResultString();
			String result = JsonParser.parseIatResult(resultJson);
			// The focused field wins even on card forms, so dictation can fill any field the user
			// is in.
			View view = SendApproveActivity.this.getCurrentFocus();
			if(view instanceof EditText){
				EditText editText = (EditText) view;
				editText.append(result);
				editText.setSelection(editText.length());
			}else {
				EditText editText = null;
				// Non-card forms all fall back to the content box.
				if (approve_type == NORMAL_APPROVE_TYPE) {
					editText = contentedit;
				} else if (approve_type == QINGJIA_APPROVE_TYPE) {
					editText = contentedit;
				} else if (approve_type == GONGCHU_APPROVE_TYPE) {
					editText = contentedit;
				} else if (approve_type == CHUCHAI_APPROVE_TYPE) {
					editText = contentedit;
				} else if (approve_type == BAOXIAO_APPROVE_TYPE) {
					// bx_deal_index has to point at an existing card; it is set by the card's
					// voice button.
					View bx_view = bx_views.get(bx_deal_index);
					EditText type_txt = (EditText) bx_view.findViewById(R.id.bx_edit);
					editText = type_txt;
				} else if (approve_type == CAIGOU_APPROVE_TYPE) {
					View bx_view = bx_views.get(bx_deal_index);
					EditText type_txt = (EditText) bx_view.findViewById(R.id.bx_edit);
					editText = type_txt;
				}
				if (editText != null) {
					editText.requestFocus();
					editText.append(result);
					editText.setSelection(editText.length());
				}
			}
		}
		@Override
		public void onError(SpeechError speechError) {
			iatDialog.dismiss();
			// Error 20006 gets the recording-permission toast and 20001 the no-network toast; any
			// other code shows the recognizer's own description.
			if(speechError.getErrorCode() == 20006){
				ToastUtils.showToast(mappContext,"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}else 	if (speechError.getErrorCode() == 20001) {
				ToastUtils.showToast(mappContext, "无网络连接，请检查网络设置");
			} else {
				ToastUtils.showToast(mappContext, speechError.getPlainDescription(true));
			}
		}
	};
	
	/**
	 * Start picked: seconds are zeroed, the value is copied into startcalendar, and the end picker
	 * opens 200 ms later on the title view's queue.
	 */
	DateTimePickDialogUtil.OnDateCompleteListener start_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
		
		@Override
		public void onComplete(Calendar cal) {
			// With seconds zeroed, start and end compare at minute precision.
			cal.set(Calendar.SECOND, 0);
			startcalendar.setTimeInMillis(cal.getTimeInMillis());
			title.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showEndTimeDialog();
				}
			}, 200);
		}
	};
	
	/**
	 * End picked: it is accepted only if strictly after the start. Example: start 09:00 and end
	 * 09:00 fails, both calendars become null and send() will ask for the time again.
	 */
	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
		
		@Override
		public void onComplete(Calendar cal) {
			cal.set(Calendar.SECOND, 0);
			endcalendar.setTimeInMillis(cal.getTimeInMillis());
			// Only a valid pair is shown; an invalid one leaves the old label text in place.
			if(endcalendar.compareTo(startcalendar) > 0){
				setTimeInfo();
			}else{
				startcalendar = null;
				endcalendar = null;
				ToastUtils.showLongToast(mappContext, "结束时间必须大于开始时间!");
			}
		}
	};
	
	/**
	 * Every start pick begins from the current time, with picker mode 1 and minimum 0.
	 */
	private void showStartTimeDialog(){
		startcalendar = Calendar.getInstance();
		if(mdatetimePickDialog == null){
			mdatetimePickDialog = new DateTimePickDialogUtil(SendApproveActivity.this, startcalendar, 0L, 1);
		}else{
			mdatetimePickDialog.setInittime(startcalendar, 0L, 1);
		}
		mdatetimePickDialog.dateTimePicKDialog(start_compltelisener);
	}
	
	/**
	 * The end picker opens at the chosen start, in picker mode 2. startcalendar must be set,
	 * because its time is read unconditionally below.
	 */
	private void showEndTimeDialog(){
		if(endcalendar == null){
			endcalendar = Calendar.getInstance();
		}
		if(startcalendar != null){
			endcalendar.setTimeInMillis(startcalendar.getTimeInMillis());
		}else{
			endcalendar = Calendar.getInstance();
		}
		Calendar avalible_endtime;
		avalible_endtime = Calendar.getInstance();
		avalible_endtime.setTimeInMillis(startcalendar.getTimeInMillis());
		// The minimum offered on reuse is midnight of the start day: a start at 14:30 on some day
		// gives 00:00 of that day.
		avalible_endtime.set(Calendar.HOUR_OF_DAY, 0);
		avalible_endtime.set(Calendar.MINUTE, 0);
		avalible_endtime.set(Calendar.SECOND, 0);
		long miniDate = avalible_endtime.getTimeInMillis();
		// On first creation the minimum is the start time itself, while a reused picker gets the
		// start day's midnight.
		if(mdatetimePickDialog == null){
			mdatetimePickDialog = new DateTimePickDialogUtil(SendApproveActivity.this, endcalendar, startcalendar.getTimeInMillis(), 2);
		}else{
			mdatetimePickDialog.setInittime(endcalendar, miniDate, 2);
		}
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener);
	}
	
	/**
	 * Formats both calendars with BaseUtil.TransDataForApprove as "start - end". Only the current
	 * form's time label was inflated, so it is the first non-null one among the three.
	 */
	private void setTimeInfo(){
		String start = BaseUtil.TransDataForApprove(startcalendar);
		String end = BaseUtil.TransDataForApprove(endcalendar);
		if(chuchai_time_txt != null){
			chuchai_time_txt.setText(start + " - " 
					+ end);
		}else if(qj_time_txt != null){
			qj_time_txt.setText(start + " - " 
					+ end);
		}else if(gongchu_time_txt != null){
			gongchu_time_txt.setText(start + " - " 
					+ end);
		}
	}
	
	/**
	 * Opens the leave type list inside dlg; touching outside closes it.
	 */
	private void qingjia_type_dialog(){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置window动画
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_grouplist);
		ArrayList<String> typeList = new ArrayList<String>();
		// The first row is a placeholder that the click listener ignores.
		typeList.add("请选择");
		typeList.add("事假");
		typeList.add("病假");
		typeList.add("年假");
		typeList.add("调休");
		typeList.add("婚假");
		typeList.add("产假");
		typeList.add("陪产假");
		typeList.add("路途假");
		typeList.add("其他");		
		ListView list = (ListView) window.findViewById(R.id.list);
		TypeAdapter gradetypeAdapter = new TypeAdapter(mContext, typeList);
		gradetypeAdapter.setseloneclicklistener(qjitemclicklistener);
		list.setAdapter(gradetypeAdapter);
	}
	
	/**
	 * Minimal list adapter over the leave type strings; every row uses the same click listener and
	 * carries its text under R.id.TAG.
	 */
	private class TypeAdapter extends BaseListAdapter{
		
		private ArrayList<String> typeList;
		private LayoutInflater inflater;
		private android.view.View.OnClickListener seloneclicklistener;
		public TypeAdapter(Context context, ArrayList<String> datalist) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			typeList = datalist;
		}
		
		public void setseloneclicklistener(android.view.View.OnClickListener listener) {
			seloneclicklistener = listener;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return typeList == null ? 0 : typeList.size();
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
			ViewHolder0 holder;
			if (convertView == null) {    
				convertView = inflater.inflate(R.layout.listitem_text, null);
				holder = new ViewHolder0();
				holder.name = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);  
			}  
			
			holder = (ViewHolder0)convertView.getTag();
			String group = typeList.get(position);
			holder.name.setText(group);
			// Rows are reused, so the click listener and the tag are set again on every bind.
			convertView.setOnClickListener(seloneclicklistener);
			convertView.setTag(R.id.TAG, group);
			return convertView;
		}
		
		private class ViewHolder0 {		
			TextView name;
		}
	}
	
	/**
	 * Copies the tapped leave type into the type field and closes the dialog; the placeholder row
	 * keeps the dialog open.
	 */
	private OnClickListener qjitemclicklistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String _type = (String) v.getTag(R.id.TAG);
			if(!"请选择".equals(_type)){
				if (_type != null) {
					qj_type_txt.setText(_type);
				}
				dlg.dismiss();
			}
		}
	};

	/**
	 * Card forms show the file in the card at bx_deal_index, tag its delete icon with that index
	 * and record the path in bx_file_paths; other forms store it in file_path and use the main
	 * file row.
	 */
	private void setFileInfo(String path) {
		if (approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE) {
			View bx_view = bx_views.get(bx_deal_index);
			View file_lay = bx_view.findViewById(R.id.file_lay);
			ImageView file_type_img = (ImageView) file_lay.findViewById(R.id.file_type_img);
			TextView file_name_tx = (TextView) file_lay.findViewById(R.id.file_name_tx);
			TextView file_size_tx = (TextView) file_lay.findViewById(R.id.file_size_tx);
			ImageView delteimg = (ImageView) file_lay.findViewById(R.id.file_delete);
			// The delete icon is wired here because it belongs to the card's own file row, not to
			// the shared widgets.
			delteimg.setOnClickListener(this);
			delteimg.setTag(bx_deal_index);
			if (bx_file_paths == null) {
				bx_file_paths = new HashMap<Integer, String>();
			}
			// Putting a path again replaces the card's earlier file, which keeps one file per
			// card.
			bx_file_paths.put(bx_deal_index, path);
			setFileInfo(path, file_lay, file_type_img, file_name_tx, file_size_tx);
		}else {
			file_path = path;
			setFileInfo(path, file_lay, file_type_img, file_name_tx, file_size_tx);
		}
	}
	
	/**
	 * Fills a file row: FileMessage.obtain on a file URI supplies the name and size, FileUtils
	 * picks an icon from the name, and picture files get a rounded thumbnail instead of the icon.
	 * The row is then made visible.
	 */
	private void setFileInfo(String path,View file_lay,ImageView file_type_img,TextView file_name_tx,TextView file_size_tx) {
		Uri uri = Uri.parse("file://" + path);
		FileMessage fileMessage = FileMessage.obtain(uri);
		String file_name = fileMessage.getName();
		file_name_tx.setText(file_name);
		long f_size = fileMessage.getSize();
		String size_txt = FileTypeUtils.formatFileSize(f_size);
		file_size_tx.setText(size_txt);
		
		int resId = FileUtils.fileTypeImageId_round(file_name);
		
		// Only files whose icon resolves to the picture icon are loaded as images; every other
		// type shows its icon resource.
		if (resId == R.drawable.rc_file_icon_picture) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
					.showImageOnLoading(R.drawable.file_round_pic)
					.showImageForEmptyUri(R.drawable.file_round_pic)
					.showImageOnFail(R.drawable.file_round_pic)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.build();
			if (fileMessage.getLocalPath() != null) {
				String imgPath = fileMessage.getLocalPath().toString();
				ImageLoader.getInstance().displayImage(imgPath,new ImageViewAware(file_type_img),options,new ImageSize(50, 50), null, null);
			}else {
				// Without a local path, the thumbnail URL is getFileUrl() with a style query
				// appended.
				String imgPath = fileMessage.getFileUrl() + "?x-oss-process=style/workgroup_file";
				ImageLoader.getInstance().displayImage(imgPath, file_type_img,options);
			}
		}else {
			file_type_img.setImageResource(resId);
		}
		
		file_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * Sums every expense amount field and shows the result in zjtxt through
	 * BaseUtil.formatDouble3. Example: "12.5" and "3" give 15.5; empty fields and text that fails
	 * Double.parseDouble are skipped.
	 */
	private void cal_bx_total_money(){
		Double zj = 0.0;
		if(bx_money_editviews != null && bx_money_editviews.size() > 0){
			for(EditText edittext : bx_money_editviews){
				String money_str = edittext.getText().toString();
				if(!isNull(money_str)){
					try {
						// A field that does not parse, such as a lone ".", adds nothing instead of
						// failing.
						Double money = Double.parseDouble(money_str);
						zj += money;
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		String zj_str = BaseUtil.formatDouble3(zj);
		zjtxt.setText(zj_str);
	}
	
	/**
	 * Recomputes price times quantity for the card being edited and then the overall total.
	 * Example: price 2.5 and quantity 4 give 10.0 in that card's amount label.
	 */
	private void cal_cg_total_money(){
		// The edited card is found through the focused field's Integer tag, so this relies on the
		// focused view being one of the tagged price or quantity fields.
		View view = SendApproveActivity.this.getCurrentFocus();
		if(view instanceof EditText){
			EditText editText = (EditText) view;
			// The tag bound check guards against an index left over from a removed card.
			int k = (int) editText.getTag();
			if(k < bx_views.size()){
				View bx_view = bx_views.get(k);
				EditText cg_dj_edit = (EditText) bx_view.findViewById(R.id.cg_dj_edit);
				String price = cg_dj_edit.getText().toString();
				EditText cg_num_edit = (EditText) bx_view.findViewById(R.id.cg_num_edit);
				String count = cg_num_edit.getText().toString();
				if(!isNull(price) && !isNull(count)){
					try {
						Double dj = Double.parseDouble(price);
						Double num = Double.parseDouble(count);
						// The amount is only updated when both values are present and parse;
						// otherwise the previous amount label stays.
						String money = BaseUtil.formatDouble3(dj * num);
						TextView money_txt = (TextView) bx_view.findViewById(R.id.cg_money_txt);
						money_txt.setText(money);
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		// The total is always rebuilt from the amount labels, whether or not this card changed.
		cal_cg_zj_money();
	}
	
	/**
	 * Sums the amount labels of all purchase cards into zjtxt through BaseUtil.formatDouble3;
	 * empty labels are skipped.
	 */
	private void cal_cg_zj_money(){
		Double zj = 0.0;
		for(View view : bx_views){
			TextView money_txt = (TextView) view.findViewById(R.id.cg_money_txt);
			String money_str = money_txt.getText().toString();
			if(!isNull(money_str)){
				Double money = Double.parseDouble(money_str);
				zj += money;
			}
		}
		String zj_str = BaseUtil.formatDouble3(zj);
		zjtxt.setText(zj_str);
	}
	
	/**
	 * Opens the removal screen for the copy recipients, and only when there are some. Its result
	 * returns under CC_RESULT and replaces ccuserList in onActivityResult.
	 */
	private void delpersionorchoose(){
		if(ccuserList != null && ccuserList.size() != 0){
			Intent intent = new Intent(mappContext, DelPersionActivity.class);
			intent.putExtra("userselList", ccuserList);
			intent.putExtra("canedit_persion", true);
			intent.putExtra("titlestr", "抄送人");
			startActivityForResult(intent, CC_RESULT);	
		}
	}
}
