/*
 * Runs the second half of team creation: the user names a team and is then sent on to pick
 * members. Setup happens in onCreate, which also starts a location lookup. The lookup's result
 * comes back on a location broadcast and fills lat, lng and pos_site, or sets mloc_fail. The next
 * button first hides the guide image, then checks the name and starts SelMemberFragmentActivity
 * with the location and the current user preselected. The server callbacks for ids 9 and 122
 * handle the responses, and a created group is stored locally before the screen leaves by one of
 * two routes, chosen by fromreg.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.ActivityStack;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

public class CreatTeamNameActivity extends BaseActivity implements View.OnClickListener {
		private IntentFilter mFilter;
		private BroadcastReceiver mReceiver;
		/**
		 * Set to true when location permission is refused or a location broadcast reports failure.
		 * It is never reset here, and sel_members forwards it as loc_fail.
		 */
		private boolean mloc_fail = false;
		
		private ImageButton back;
		private TextView title;
		private EditText name;
		private Button next;
		private AlertDialog dlg;
		private TextView creattxt;

		private DDPopupMenu mPopupMenu;
		/**
		 * Read from the launch intent, with a default of 0. It is only used to fill the
		 * remaining-teams text.
		 */
		private int cancreatnum = 0;
		/**
		 * pos_site, lat and lng stay null until a successful location broadcast arrives.
		 * sel_members forwards whatever they hold when the button is pressed.
		 */
		private String pos_site;
		private String lat;
		private String lng;
		private String uids;
		private String nickName;
		private String phone;
		private boolean gotoed_selpersion = false;
		private ImageView guidImg;
		private View nicknameLayout;
		/**
		 * Decides what happens after a group is created: either restart at FirstPageActivity, or
		 * broadcast the group and return a result.
		 */
		private boolean fromreg;
		
		private GroupListDBClient mGroupClient;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The layout is set first because name and next are only bound in findView, and they
			// are used right after super.onCreate returns.
			setContentView(R.layout.activity_creatteaminfo);
			super.onCreate(savedInstanceState);

			mGroupClient = GroupListDBClient.get(this);
			
			// On recreation this restores the typed name and the shared static session cookie, so
			// later requests keep the same server session.
			if (savedInstanceState != null) {
				nickName = savedInstanceState.getString("nickName");
				if (!isNull(nickName)) {
					name.setText(nickName);
				}
				String sessionID = savedInstanceState.getString("sessionID");
				if (!isNull(sessionID)) {
					HttpUtil.sessionCookie = sessionID;
				}
			}
			
			// Registered as a global receiver, which must be unregistered in onDestroy. It only
			// reacts to the location action.
			mFilter = new IntentFilter("org.lanvavo.college.location");
			mReceiver = new BroadcastReceiver() {
				public void onReceive(Context context,Intent intent) {
					handleEvent(intent);
				}
			};
			registerReceiver(mReceiver, mFilter);
			
			// The location fix starts right away if permission is already granted. Otherwise
			// onRequestPermissionsResult starts it under request code 100.
			int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
			}else{
				getApplicationContext().nowgetlocation();
			}
	
			MobclickAgent.onEvent(mContext, "linkman_add_workgroup"); //友盟统计
			
			
			// Posting waits until layout has run, so the container's size is known and not zero.
			next.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout content_layout = (RelativeLayout)findViewById(R.id.content_layout);
					int height = content_layout.getHeight();
					int width = content_layout.getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)next.getLayoutParams();
					// Example: a 1080×1920 container gives side margins of 1080*15/100 = 162 and a
					// bottom margin of 1920*4/100 = 76, since integer division drops the .8.
					lp.setMargins(width * 15 / 100, 0, width * 15 / 100, height * 4 / 100);
					next.setLayoutParams(lp);
				}
			});

		}

		@Override
		public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
			// 动态权限
			switch (requestCode) {
				case 100:  //定位
					// The result arrays are empty when the permission request is cancelled. That
					// case is treated the same as a refusal.
					if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
						getApplicationContext().nowgetlocation();
					}else{
						mloc_fail=true;
					}
					break;
				default: 
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}

		}


		private void handleEvent(Intent intent) {

			if ("org.lanvavo.college.location".equals(intent.getAction())){

				boolean suc = intent.getBooleanExtra("success",false);
				log_w("org.lanvavo.college.location suc ="+suc);
				if (suc) {
					// On success the position is read from the app's stored Position rather than
					// from the intent. A later broadcast overwrites the earlier values.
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
			// The untrimmed text is saved, and an empty name is not stored at all.
			nickName = name.getText().toString();
			if (!isNull(nickName)) {
				outState.putString("nickName", nickName);
			}
			outState.putString("sessionID", HttpUtil.sessionCookie);
			super.onSaveInstanceState(outState);
		}

		protected void onDestroy() {
			if (mReceiver != null) {
				// Clearing the field makes a second pass through onDestroy skip the unregister.
				this.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			super.onDestroy();
		}

		private void nextbtn() {
			// Trimming makes a name of only spaces count as empty.
			nickName = name.getText().toString().trim();
			if (isNull(nickName)) {
				ToastUtils.showLongToast(this.mappContext, "团队/公司名不能为空");
			}else{
				sel_members();
				gotoed_selpersion=true;
			}
			
		}

		protected boolean onKeyBack() {
			show_exit_dialog();
			// Returning true consumes the back key, so leaving only happens through the dialog's
			// confirm button.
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
			next = (Button) findViewById(R.id.nextstep);
			creattxt = (TextView)findViewById(R.id.creatnum);
			guidImg = (ImageView)findViewById(R.id.guide_img);
			nicknameLayout = findViewById(R.id.nickname_layout);
		}

		@Override
		protected void getExras() {
			cancreatnum = mIntent.getIntExtra("cancreatnum", 0);
			fromreg = mIntent.getBooleanExtra("fromreg", false);

		}

		@Override
		protected void setListener() {

			
			title.setText("创建团队");
			back.setOnClickListener(this);
			next.setText(R.string.next);
			next.setOnClickListener(this);
			name.setHint("团队/公司名字");
			// cancreatnum must already be read by getExras when this runs, otherwise the text
			// shows 0.
			creattxt.setText("每人最多可创建3个团队， 当前还可创建"+cancreatnum+"个团队");

		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				show_exit_dialog();
				break;
			case R.id.nextstep:
				// Whether the guide image is visible tells which step is showing: visible means
				// step one, hidden means the name form.
				if (guidImg.getVisibility() == View.VISIBLE) {
					// 第一步的时候，跳到第二步
					MobclickAgent.onEvent(mContext, "linkman_add_workgroup_step1"); //友盟统计
					guidImg.setVisibility(View.GONE);
					nicknameLayout.setVisibility(View.VISIBLE);
					title.setText("设置团队信息");
				}else{ 
					// 第二步的时候，去选择成员
					nextbtn();
					MobclickAgent.onEvent(mContext, "linkman_add_workgroup_step2"); //友盟统计
				}
				break;
			
			default:
				break;
			}

		}

		protected void callBeforeDataBack(HttpRequest request) {
			switch (request.getId()) {
			// Each request id shows its own progress message, and callAfterDataBack dismisses it
			// for the same ids.
			case 9:
				showProgressDialog(R.string.uploading);
				break;
			case 122:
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
			case 122:
				cancelProgressDialog();
				break;
			default:
				break;
			}

		}

		public void callBackForServerSucess(HttpRequest request, BaseResult result) {
			switch (request.getId()) {
			case 9: {
				// Only the first parsed object is used. The member picker is opened after this
				// upload finishes.
				UpImages ui = (UpImages) ((MResult) result).getObjects().get(0);
				sel_members();
				break;
			}
			case 122: {
				Group group = (Group) ((MResult) result).getObjects().get(0);

				// The new group is passed to the application, with its id, the workmates' uids and
				// the phone usernames, before it is cached.
				getApplicationContext().add_group_after(group.getGroup_id(), group.getadd_workmate_uids(),
						group.getphone_usernames());
				
				// The local group list is keyed by the current user's id.
				mGroupClient.insert(group, getCurrentUser().getId());  // insert group info in db
				
				if (fromreg) {  //注册流程,到了首页
					// In the registration flow the activity stack is cleared and the home page
					// opens with the group. The break skips the broadcast and setResult below.
					ActivityStack.finishAll();
					Intent intent = new Intent(mappContext, FirstPageActivity.class);
					intent.putExtra("fromreg_creatteam", true);
					intent.putExtra("groupinfo", group);
					startActivity(intent);
					
					break;
				}

				Intent aintent = new Intent();
				aintent.setAction("org.lanvavo.college.creatgroup");
				aintent.putExtra("addedgroup",group);
				// A local broadcast only reaches receivers registered through
				// LocalBroadcastManager in this process, not the global receiver above.
				LocalBroadcastManager.getInstance(this).sendBroadcast(aintent);
				
				
				// The launching intent itself is handed back as the result data.
				setResult(RESULT_OK, mIntent);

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
			case 122: {
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			}
			default:
				break;
			}
		}

		
		private void sel_members() {
			Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("creat_team", true);
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			intent.putExtra("pos_site", pos_site);
			intent.putExtra("loc_fail", mloc_fail);
			intent.putExtra("group_name", nickName);
			
			// The current user is put in the list as already selected, so the new team always
			// starts with its creator.
			ArrayList<SimpleUser> userselList = new ArrayList<SimpleUser>();
			User user = getCurrentUser();
			userselList.add(new SimpleUser(user.getId(), user.getusercode(),
					user.getNickname(), "", user.getMobile(),
					user.getAvatar(), user.getAvatarbig()));
			
			intent.putExtra("userselList",userselList);
			
			startActivity(intent);
		}

		// 退出窗口
		protected void show_exit_dialog() {
			// The dialog is shown before its window content is replaced. AlertDialog builds its
			// own content on show, which would overwrite a layout set earlier.
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_my2);
			((TextView) window.findViewById(R.id.msg)).setText("确定要放弃创建团队吗？");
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

}
