/*
 * Shows the profile page of a workgroup: a department when type is 1, a company when type is 2,
 * and a team otherwise. getExras fills the fields from the intent. If no group name came with it,
 * getGroupInfo fetches the details (request 135), and the success callback overwrites the fields
 * before SetUserinfo renders them. Otherwise SetUserinfo renders the intent values at once. The
 * join row either sends a direct department join (request 341) for company admins or opens
 * VerifyPersionActivity with the group's ids and an origin code.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ShowUserAvatarUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class GroupPageActivity2 extends BaseActivity implements View.OnClickListener {
	private String groupavatorstr;
	private String groupavatar_large;
	private String groupidstr;
	private String groupcode;
	private String grouppositionstr;
	private String creaternamestr;
	private String groupnamestr;
	private String fromstr;
	private String company_id;
	private String parent_id;
	/**
	 * Maps to the origin code passed on in addmember: 1 gives 3, 2 gives 5, 3 gives 4, 4 gives 1
	 * and 7 gives 7. Any other value sends no origin. Only 1 shows the creator row.
	 */
	private int fromtype;
	private int type; // 1为部门，2为企业
	private TextView add_txt;
	private ImageButton back;
	private TextView from;
	private View infolay, fromlay, createrlay, fromline, add_lay;
	
	private ImageView userimg, companyFlagView;
	private TextView avatar_name, username, userid, position, creatername;
	private View topbarview;
	/**
	 * Only the value 1, together with type 2, adds the company badge next to the name.
	 */
	private int groupAttestation_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the next lines already read topbarview
		// and groupnamestr. Nothing in this class assigns those fields except findView and
		// getExras, so the base setup is relied on to run them.
		setContentView(R.layout.activity_grouppage3);
		super.onCreate(savedInstanceState);
		// On the fetch path the top bar stays invisible until SetUserinfo makes it visible after a
		// successful response.
		if (isNull(groupnamestr)) { // 如果没有查看别人信息不显示头部
			topbarview.setVisibility(View.INVISIBLE);
			getGroupInfo();
		}else{
			SetUserinfo();
		}
	}

	/**
	 * Request id 135 ties this call to the progress dialog and to both result callbacks below.
	 */
	private void getGroupInfo() {
		String url = addSysWebService("system_service.php?action=get_workgroup_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		if (isNull(groupidstr))
		{
			// 以group_code方式查询
			params.put("workgroup_id", "0");
			params.put("group_code", groupcode);
		} else {
			params.put("workgroup_id", groupidstr);
		}
		// The parser wraps the reply in an MResult of Group objects, and the success callback
		// takes the first of them.
		HttpRequest request = new HttpRequest(135, url, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Group>(json) {

					@Override
					public Group parse(JSONObject object) throws RequestException {
						return new Group(object);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void findView() {
		topbarview = findViewById(R.id.topbarview);
		back = (ImageButton) findViewById(R.id.button_title_left);
		infolay = findViewById(R.id.infolay);
		userimg = (ImageView) findViewById(R.id.userimg);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		username = (TextView) findViewById(R.id.username);
		userid = (TextView) findViewById(R.id.userid);
		position = (TextView) findViewById(R.id.position);
		creatername = (TextView) findViewById(R.id.creatername);
		from = (TextView) findViewById(R.id.from);
		fromlay = findViewById(R.id.fromlay);
		fromline = findViewById(R.id.temp0);
		createrlay = findViewById(R.id.createrlay);
		add_lay = findViewById(R.id.add_lay);
		add_txt = (TextView) findViewById(R.id.add_txt);
		companyFlagView = (ImageView) findViewById(R.id.flag_company);
	}

	@Override
	protected void getExras() {
		groupavatorstr = mIntent.getStringExtra("groupavatorstr");
		groupnamestr = mIntent.getStringExtra("groupnamestr");
		groupidstr = mIntent.getStringExtra("groupidstr");
		groupcode = mIntent.getStringExtra("groupcode");
		creaternamestr = mIntent.getStringExtra("creaternamestr");
		grouppositionstr = mIntent.getStringExtra("grouppositionstr");
		groupavatar_large = mIntent.getStringExtra("groupavatar_large");

		fromstr = mIntent.getStringExtra("fromstr");
		fromtype = mIntent.getIntExtra("fromtype", 0);

		type = mIntent.getIntExtra("type", 0);
		company_id = mIntent.getStringExtra("company_id");
		parent_id = mIntent.getStringExtra("parent_id");
		groupAttestation_status = mIntent.getIntExtra("groupAttestation_status", 0 );
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		infolay.setOnClickListener(this);
		add_lay.setOnClickListener(this);
	}

	/**
	 * Runs either from onCreate or after a fetch. Each run re-applies every view and replaces the
	 * avatar click listener.
	 */
	private void SetUserinfo() {

		if (type == 1) { // 赋值部门
			ShowUserAvatarUtil.setAutoAvatarFromUid(groupidstr, userimg, avatar_name, groupnamestr, true);
			avatar_name.setVisibility(View.VISIBLE);
		} else { // 赋值团队
			avatar_name.setVisibility(View.GONE);
			// Companies fall back to the company placeholder image and all other non-department
			// types to the team image.
			loadImageround_all(groupavatorstr, type == 2 ? R.drawable.creat_company : R.drawable.team_image, userimg);
		}

		if (type == 2 && groupAttestation_status == 1) {
			BaseUtil.setTextViewRightDrawable(this, username, R.drawable.ico_company);
		}
		
		username.setText(groupnamestr);
		userid.setText(groupcode);
		// The literal text "null" counts as missing, just like a null or empty value, so each of
		// them shows the placeholder text.
		if (!isNull(grouppositionstr)&&!"null".equals(grouppositionstr)) {
			position.setText(grouppositionstr);
		}else{
			position.setText("暂无位置");
		}
		creatername.setText(creaternamestr);
		if (fromtype == 1) {
			createrlay.setVisibility(View.VISIBLE);
		} else {
			createrlay.setVisibility(View.GONE);
		}
		// Without a source string, both the source row and its separator line are hidden.
		if (isNull(fromstr)) {
			fromlay.setVisibility(View.GONE);
			fromline.setVisibility(View.GONE);
		} else {
			from.setText(fromstr);
		}
		userimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The viewer opens only when a large avatar URL exists. It gets a one-image list
				// and starts at index 0.
				if (!isNull(groupavatar_large)) {
					ArrayList<ImageInfos> curImgUrls = new ArrayList<ImageInfos>();
					curImgUrls.add(getImageInfos((ImageView) view, groupavatar_large, ""));
					startToShowPicAnimationActivity(0, curImgUrls);

				}

			}
		});
		topbarview.setVisibility(View.VISIBLE);
		// Types other than 1 and 2 keep whatever label the layout defines.
		if (type == 1) {
			add_txt.setText("加入部门");
		} else if (type == 2) {
			add_txt.setText("加入企业");
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 135:
			// This dialog is closed in callAfterDataBack for the same id.
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 135:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 135:
			// Only the first returned group is used. type, fromtype, company_id and parent_id keep
			// their intent values, because the response does not carry them here.
			ArrayList<?> temp = ((MResult<?>)result).getObjects();
			if (temp != null && temp.size() > 0) {
				Group mgroup = (Group)temp.get(0);
				groupidstr = mgroup.getGroup_id();
				groupavatorstr = mgroup.getgroup_avatar();
				groupavatar_large = mgroup.getgroup_avatar_large();
				groupnamestr = mgroup.getNickname();
				groupcode = mgroup.getGroup_usercode();
				grouppositionstr = mgroup.getlocation();
				SetUserinfo();
			} else {
				// The page stays open with its top bar hidden.
				ToastUtils.showToast(mContext, "没找到相关团队!");
			}
			break;
			case 341:
				ToastUtils.showLongToast(this, "加入成功");
				// A direct department join closes the page once the server confirms it.
				finish();
				break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 135:
			// A failed detail fetch closes the page, since there is nothing to show.
			ToastUtils.showLongToast(getApplication(), result.getMsg());
			finish();
			break;
			case 341:
				// A failed join keeps the page open, so the user can tap again.
				ToastUtils.showLongToast(getApplication(), result.getMsg());
				break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.add_lay:
			// For departments, the current user's record in the company is read from the local
			// user database. An admin_flag above 0 joins directly, and the inner break leaves the
			// switch. Everyone else, and every non-department type, falls through to the
			// verification screen.
			if(type == 1){
				AllUserDBClient dbClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
				SimpleUser user = dbClient.getGroupUser(getCurrentUser().getId(), company_id);
				if(user != null && user.getadmin_flag() > 0){
					joinDepartment();
					break;
				}
			}
			addmember();
			break;
		default:
			break;
		}
	}

	/**
	 * The verification screen gets bgroup as true and the group id as uid. Departments also get
	 * the company and parent ids it needs to place the request.
	 */
	private void addmember() {
		Intent it = new Intent(mappContext, VerifyPersionActivity.class);
		it.putExtra("bgroup", true);
		it.putExtra("uid", groupidstr);
		it.putExtra("type", type);
		if (type==1) {
			it.putExtra("company_id", company_id);
			it.putExtra("parent_id", parent_id);
		}
		if (fromtype == 1) {
			it.putExtra("origin", 3);

		} else if (fromtype == 2) {
			it.putExtra("origin", 5);

		} else if (fromtype == 3) {
			it.putExtra("origin", 4);

		} else if (fromtype == 4) {
			it.putExtra("origin", 1);
		} else if (fromtype == 7) {
			it.putExtra("origin", 7);
		}
		startActivity(it);
	}
	
	/**
	 * 加入部门
	 */
	private void joinDepartment(){
		// Sends a join with origin fixed to "7", an empty attachment and the app version. The
		// reply is handled under id 341.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=join_department");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("company_id", company_id);
		params.put("parent_id", parent_id);
		params.put("workgroup_id", groupidstr);
		params.put("origin", "7");
		params.put("attachment", "");
		params.put("v", getVersionString());
		HttpRequest request = new HttpRequest(341, url, params) {
			
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject object) throws RequestException {
						return new BaseResult(object);
					}
				};
			}
		};
		
		getDataFromServer(request);
	}
}
