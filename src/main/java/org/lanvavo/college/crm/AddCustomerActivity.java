/*
 * Shows a screen with a company row and a personal row for adding a customer, and routes each tap
 * by the launch type read from the intent. In share mode a tap hands the choice back through
 * setResult and closes. In import mode the company row sends the customers string to the server's
 * import endpoint. Otherwise a tap opens CRMActivity for the company or for the person. A
 * successful import sets importSuccess and shows a dialog that a Handler closes after 2.5 seconds
 * through finishSelf.
 */
package org.lanvavo.college.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

/**
 * 添加客户
 */
public class AddCustomerActivity extends BaseActivity {
	private ImageButton back,right;
	private TextView title;
	private View layoutCompany;
	private View layoutMine;
	/**
	 * Created in success_dialog and dismissed by runnable, so runnable must only be posted after
	 * dlg is assigned.
	 */
	private AlertDialog dlg;
	private ImageView avatarImg;
	private TextView nameGroup;
	//导入客户
	public static final int TYPE_IMPORT = 1;
	//分享去添加客户
	public static final int TYPE_SHARE_ADD = 2;
	//添加客户的类型(1为导入客户，2为分享添加)
	private int type;
	/**
	 * Target company; stays null when neither the intent nor the local database supplies one, and
	 * then the company row is hidden.
	 */
	private Group groupinfo;
	/**
	 * Caller tag forwarded to CRMActivity; the value "selectcustomer" makes finishSelf return a
	 * result.
	 */
	private String entranceType;
	
	public static void startAction(Activity activity,Group group){
		Intent intent = new Intent(activity, AddCustomerActivity.class);
		intent.putExtra("groupinfo", group);
		activity.startActivity(intent);
	}
	
	public static void startAction(Activity activity,Group group,String entranceType){
		Intent intent = new Intent(activity, AddCustomerActivity.class);
		intent.putExtra("groupinfo", group);
		intent.putExtra("entrance",entranceType);
		activity.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may be a Service rather than an
	 * Activity.
	 */
	public static void startActionFromService(Context context,Group group,String entranceType){
		Intent intent = new Intent(context, AddCustomerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("groupinfo", group);
		intent.putExtra("entrance",entranceType);
		context.startActivity(intent);
	}
	/**
	 * type should be TYPE_IMPORT or TYPE_SHARE_ADD; customers is only read in import mode, when
	 * the company row is tapped.
	 */
	public static void startAction(Activity activity,Group group, String customers, int type) {
		Intent intent = new Intent(activity,AddCustomerActivity.class);
		intent.putExtra("groupinfo", group);
		intent.putExtra("customers", customers);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
	/**
	 * startType becomes the request code, so the caller's onActivityResult gets the result set in
	 * share mode or by finishSelf.
	 */
	public static void startActionForesult(Activity activity, String categary, Group group, String customers, String entranceType,int type,int startType) {
		Intent intent = new Intent(activity,AddCustomerActivity.class);
		intent.putExtra("groupinfo", group);
		intent.putExtra("customers", customers);
		intent.putExtra("type", type);
		intent.putExtra("entrance", entranceType);
		intent.putExtra("category,",categary);

		activity.startActivityForResult(intent, startType);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the fields used below are only assigned in
		// findView and getExras, so those must have run by the time super.onCreate returns.
		setContentView(R.layout.activity_addcustomer);
		super.onCreate(savedInstanceState);
		// Without a group in the intent, falls back to the current user's company stored in the
		// local database.
		if(groupinfo == null)groupinfo = GroupListDBClient.get(this).getCompany(getCurrentUser().getId());
		if(groupinfo!=null){
			loadImageround(groupinfo.getgroup_avatar(), R.drawable.creat_company, avatarImg, null);
			nameGroup.setText(groupinfo.getShort_nameOrNick_name());
		}
		// Import only targets a company, so the personal row is hidden.
		if(type == TYPE_IMPORT)layoutMine.setVisibility(View.GONE);
		// Hiding the row when there is no company lets the company click handler use groupinfo
		// without a null check.
		if(groupinfo == null)layoutCompany.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean onKeyBack() {
		// After a successful import, back goes through finishSelf so a "selectcustomer" caller
		// still gets finish=true; in every other case it returns false.
		if(type == TYPE_IMPORT && importSuccess){
			finishSelf();
			return true;
		}
		return false;
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		layoutCompany = findViewById(R.id.list_compnay);
		layoutMine = findViewById(R.id.list_contact_lay);
		avatarImg=(ImageView)findViewById(R.id.company_avatar);
		nameGroup=(TextView)findViewById(R.id.group_name);

	}
	
	@Override
	protected void getExras() {
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		// Defaults to 0 when absent, which matches neither constant and selects the default
		// branches in the click handlers.
		type = getIntent().getIntExtra("type", 0);
		entranceType = getIntent().getStringExtra("entrance");
	}
	/**
	 * Set true only when the import reply has errcode 0.
	 */
	private boolean importSuccess = false;
	@Override
	protected void setListener() {
		title.setText(R.string.add_customer);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In share mode the caller receives type "1" with the user and company ids instead
				// of a new screen opening.
				if(type == TYPE_SHARE_ADD){//分享去添加用户
					Intent intent = new Intent();
					intent.putExtra("type", "1");
					intent.putExtra("user_id", getCurrentUser().getId());
					intent.putExtra("company_id", groupinfo.getGroup_id());
					setResult(RESULT_OK, intent);
					finish();
				}else if(type == TYPE_IMPORT){//导入客户到公司
					String customers = mIntent.getStringExtra("customers");
					importCustomerToCompany(customers,groupinfo);
				}else{//默认
					CRMActivity.startAction(AddCustomerActivity.this, groupinfo, getResources().getString(R.string.add_customer), entranceType,"1","company");
				}
			}
		});
		layoutMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == TYPE_SHARE_ADD){//分享去添加用户
					Intent intent = new Intent();
					// Personal choice: type "2" and no company_id, unlike the company row.
					intent.putExtra("type", "2");
					intent.putExtra("user_id", getCurrentUser().getId());
					setResult(RESULT_OK, intent);
					finish();
				}else{//默认
					BaseUtil.setUmengEvent(mappContext, "490_add_customer", "entry", "linkman_my_customer");
					// Passes no group and the "person" tag, the personal counterpart of the
					// company call above.
					CRMActivity.startAction(AddCustomerActivity.this, null, getResources().getString(R.string.add_customer), entranceType,"1","person");
				}
			}
		});
	}
	private Handler mHandler = new Handler();
	/**
	 * Posted 2500 ms after the success dialog appears; removed in onDestroy so it cannot run after
	 * the activity is destroyed.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dlg.dismiss();
			finishSelf();
		}
	};
	private void importCustomerToCompany(String customer,Group group){
		String url = addCRMWebService("personal/customer/import_to_company");
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		params.put("company_id", group.getGroup_id());
		params.put("customer_id", customer);
		params.put("httptype", "crm");
		// The signing helper returns the map to send, so its result replaces params.
		params = BaseUtil.setCrmSignCommonData(this, params);
		// Request id 392+2 (394) is the id that callBackForServerData matches to recognize the
		// import reply.
		getDataFromServer(new HttpRequest(392+2, url, params){
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json)throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	@Override
	public void callBackForServerData(HttpRequest request, String response) {
		super.callBackForServerData(request, response);
		switch (request.getId()) {
		case 392+2:
			try {
				// The raw response is parsed again here. errcode 0 means success, and any other
				// code shows the server's msg. A missing key or invalid JSON ends in the catch
				// with only a stack trace, so the user sees nothing.
				JSONObject jsonObject = new JSONObject(response);
				int errorCode = jsonObject.getInt("errcode");
				if(errorCode == 0){
					importSuccess = true;
					success_dialog(getResources().getString(R.string.success_import));
				}else{
					Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}
	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}
	/**
	 * 成功dialog
	 * @param tital
	 */
	protected void success_dialog(String tital) {
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		// Dim amount 0 leaves the screen behind undarkened, and outside taps cannot dismiss it
		// before the timer does.
		dlg.getWindow().setDimAmount(0);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		// The content view is set after show() so it replaces the layout the AlertDialog installs
		// when first shown.
		window.setContentView(R.layout.dialog_add_success);
		TextView text_title = ((TextView)window.findViewById(R.id.title));
		text_title.setText(tital);
		mHandler.postDelayed(runnable, 2500);
	}
	
	private void finishSelf(){
		// Only the "selectcustomer" entrance receives RESULT_OK with finish=true; other callers
		// just see the activity close.
		if("selectcustomer".equals(entranceType)){
			Intent intent = new Intent();
			intent.putExtra("finish", true);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
