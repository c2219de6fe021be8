/*
 * Creates a company in two steps: a guide image, then a form with the full name and an optional
 * short name. onCreate requests a location fix, and the location broadcast fills lat, lng and
 * pos_site for later use. On the second tap, nextbtn checks both names and calls creatCompany,
 * which posts request 316. A successful reply is parsed into a Group, marked as type 2, and either
 * opens the new-user guide or the company home page, after which this screen finishes.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

public class CreateCompany1Activity extends BaseActivity implements View.OnClickListener {
		private IntentFilter mFilter;
		private BroadcastReceiver mReceiver;
		/**
		 * Set when a location broadcast reports failure. It is not sent in the create request.
		 */
		private boolean mloc_fail = false;
		
		private ImageButton back;
		private TextView title;
		private EditText name;
		private EditText notename;
		private Button next;
		private AlertDialog dlg;
		private TextView creattxt;

		private DDPopupMenu mPopupMenu;
		/**
		 * Read from the launch intent. No code in this activity displays or checks it.
		 */
		private int cancreatnum = 0;
		private String pos_site;
		private String lat;
		private String lng;
		private String uids;
		private String nickName;
		/**
		 * Starts as an empty string, so it is never null when sent as short_name or passed to the
		 * company home page.
		 */
		private String notenickName= "";
		private String phone;
		private boolean gotoed_selpersion = false;
		private ImageView guidImg;
		private View nicknameLayout;
		private boolean fromreg;
		
		private GroupListDBClient mGroupClient;
		/**
		 * Chooses where a successful creation goes next: the guide's add-group screen, or the
		 * company home page.
		 */
		private boolean from_guide;  //从新手引导进来的

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate because name and next, which are bound in findView, are
			// used immediately after it.
			setContentView(R.layout.activity_creatcompany_1);
			super.onCreate(savedInstanceState);

			mGroupClient = GroupListDBClient.get(this);
			
			if (savedInstanceState != null) {
				nickName = savedInstanceState.getString("nickName");
				if (!isNull(nickName)) {
					name.setText(nickName);
				}
				String sessionID = savedInstanceState.getString("sessionID");
				if (!isNull(sessionID)) {
					// The cookie is static and shared by all requests, so restoring it keeps the
					// server session after the process is recreated.
					HttpUtil.sessionCookie = sessionID;
				}
			}
			
			mFilter = new IntentFilter("org.lanvavo.college.location");
			mReceiver = new BroadcastReceiver() {
				public void onReceive(Context context,Intent intent) {
					handleEvent(intent);
				}
			};
			registerReceiver(mReceiver, mFilter);
			
			// The request runs without a permission check here. Any result arrives through the
			// receiver registered above.
			getApplicationContext().nowgetlocation();
	
			MobclickAgent.onEvent(mContext, "linkman_add_company"); //友盟统计
			
			
			next.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout content_layout = (RelativeLayout)findViewById(R.id.content_layout);
					int height = content_layout.getHeight();
					int width = content_layout.getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)next.getLayoutParams();
					// The button's margins are 15% of the container width on each side and 4% of
					// its height below, computed once after layout.
					lp.setMargins(width * 15 / 100, 0, width * 15 / 100, height * 4 / 100);
					next.setLayoutParams(lp);
				}
			});

		}




		private void handleEvent(Intent intent) {

			if ("org.lanvavo.college.location".equals(intent.getAction())){

				boolean suc = intent.getBooleanExtra("success",false);
				log_w("org.lanvavo.college.location suc ="+suc);
				if (suc) {
					// The coordinates come from the app's stored Position, so each successful
					// broadcast replaces the previous values.
					Position pos = getPosition();
					lng = pos.getLng();
					lat = pos.getLat();
					pos_site = pos.getSitename();

				}else{  //定位失败
					mloc_fail = true;
				}

			}
			
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Only the full name survives recreation; the short name is not saved.
			nickName = name.getText().toString();
			if (!isNull(nickName)) {
				outState.putString("nickName", nickName);
			}
			outState.putString("sessionID", HttpUtil.sessionCookie);
			super.onSaveInstanceState(outState);
		}

		protected void onDestroy() {
			if (mReceiver != null) {
				this.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			super.onDestroy();
		}

		private void nextbtn() {
			// A name of only whitespace trims to empty and is rejected before the short name is
			// looked at.
			nickName = name.getText().toString().trim();
			if (isNull(nickName)) {
				ToastUtils.showLongToast(this.mappContext, "请输入企业名称");
			}else{
				notenickName = notename.getText().toString().trim();
				// The limit counts Java chars: a 9-character short name is refused, while an empty
				// one passes and is sent as an empty string.
				if (notenickName.length() > 8) {
					ToastUtils.showLongToast(this, "企业简称最多不超过8个字");
				}else{
					creatCompany();
				}

			}
			
		}

		protected boolean onKeyBack() {
			show_exit_dialog();
			return true;
		}

		protected boolean onKeyMenu() {
			return false;
		}
		
		

		@Override
		protected void findView() {
			back = (ImageButton) findViewById(R.id.button_title_left);
			title = (TextView) findViewById(R.id.text_title);
			name = (EditText) findViewById(R.id.nickname);
			notename = (EditText) findViewById(R.id.notename);
			next = (Button) findViewById(R.id.nextstep);
			creattxt = (TextView)findViewById(R.id.creatnum);
			guidImg = (ImageView)findViewById(R.id.guide_img);
			nicknameLayout = findViewById(R.id.nickname_layout);
		}

		@Override
		protected void getExras() {
			cancreatnum = mIntent.getIntExtra("cancreatnum", 0);
			from_guide = mIntent.getBooleanExtra("from_guide", false);

		}

		@Override
		protected void setListener() {

			
			title.setText("创建企业");
			back.setOnClickListener(this);
			next.setText(R.string.next);
			next.setOnClickListener(this);

		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				show_exit_dialog();
				break;
			case R.id.nextstep:
				// A visible guide image means the first tap. That tap only reveals the form and
				// renames the button to finish.
				if (guidImg.getVisibility() == View.VISIBLE) {
					// 第一步的时候，跳到第二步
					MobclickAgent.onEvent(mContext, "linkman_add_company_step1"); //友盟统计
					guidImg.setVisibility(View.GONE);
					nicknameLayout.setVisibility(View.VISIBLE);
					title.setText("设置企业名称");
					next.setText("完成");
				}else{ 
					// 第二步的时候，直接创建企业
					nextbtn();
					// The step-two event is logged even when validation fails and no request is
					// sent.
					MobclickAgent.onEvent(mContext, "linkman_add_company_step2"); //友盟统计
				}
				break;
			
			default:
				break;
			}

		}

		protected void callBeforeDataBack(HttpRequest request) {
			switch (request.getId()) {
			case 9:
				showProgressDialog(R.string.uploading);
				break;
			// Request 316 is the create call built in creatCompany. Its dialog is dismissed in
			// callAfterDataBack.
			case 316:
				showProgressDialog("请稍后");
				break;
			default:
				break;
			}

		}

		protected void callAfterDataBack(HttpRequest request) {
			switch (request.getId()) {
			case 9:
				cancelProgressDialog();
				break;
			case 316:
				cancelProgressDialog();
				break;
			default:
				break;
			}

		}

		public void callBackForServerSucess(HttpRequest request, BaseResult result) {
			switch (request.getId()) {
			case 9: {
				UpImages ui = (UpImages) ((MResult) result).getObjects().get(0);
				break;
			}
			case 316: {
				Group group = (Group) ((MResult) result).getObjects().get(0);
				// The type is forced to 2 locally, and the home page also receives type 2
				// separately.
				group.setGroup_type(2);
				if (from_guide) {
					Intent aintent = new Intent(mContext, NewGuideAddGroupActivity.class);
					aintent.putExtra("create",true);
					aintent.putExtra("group_id", group.getGroup_id());
					startActivity(aintent);
				}else{
					// 跳到企业主页
					Intent aintent = new Intent(mContext, GroupHomePageActivity.class);
					aintent.putExtra("groupidstr", group.getGroup_id());
					// The short name, not the full name, is passed as the page's group name, so it
					// can be an empty string.
					aintent.putExtra("groupnamestr", notenickName);
					aintent.putExtra("groupinfo", group);
					aintent.putExtra("type",2);
					aintent.putExtra("fromcreate", true);
					startActivity(aintent);
				}
				// Finishing in both branches takes this screen off the back stack once the company
				// exists.
				finish();

				break;
			}

			default:
				break;
			}

		}

		public void callBackForServerFailed(HttpRequest request, BaseResult result) {
			switch (request.getId()) {
			case 9:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			case 316: {
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			}
			default:
				break;
			}
		}

		// 退出窗口
		protected void show_exit_dialog() {
			// show() runs first so the custom layout set on the window is not replaced by the
			// dialog's own content.
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_my2);
			((TextView) window.findViewById(R.id.msg)).setText("确定要放弃创建企业吗？");
			((TextView) window.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			((TextView) window.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
					finish();
				}
			});
		}

		private void creatCompany() {
			// Sends a form with the token, both names, the location fields and the app version.
			// The fields can be null if no location fix has arrived yet.
			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_company");
	
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			
			params.put("group_name", nickName);
			params.put("short_name", notenickName);
			params.put("lng", lng);
			params.put("lat", lat);
			params.put("location", pos_site );
			// Used only when the package manager cannot resolve this app's version name.
			String versionName = "1.0";
			try {
				versionName = AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException ex) {}
			params.put("v", versionName);
			
	
			HttpRequest request = new HttpRequest(316, url, params) {
				public Object parse(JSONObject jo) throws RequestException {
					
						// The reply is parsed as an MResult whose entries are built into Group
						// objects. callBackForServerSucess reads only the first one.
						return new MResult<Group>(jo) {
							public Group parse(JSONObject jsonObject) throws RequestException {
								return new Group(jsonObject);
							}
						};
					
				}
			};
	
			getDataFromServer(request);
		}

}
