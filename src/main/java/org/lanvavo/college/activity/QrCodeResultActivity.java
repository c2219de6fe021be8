/*
 * Handles a QR code string passed in the "qrcodestr" extra by matching it against URL prefixes
 * built from the system website address. A user code starts a user search (request 113), a group
 * code starts a group-detail request (135) and loads the local group list, and a login code opens
 * LoginQRActivity. Any other string, or a user or group code whose tail is not an integer, is
 * shown as plain text. Server replies come back through callBackForServerSucess, keyed by request
 * id, which opens a friend or stranger page and closes this screen. The before and after callbacks
 * show and hide a progress dialog around each request.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 扫码返回处理页面
 * 
 */
public class QrCodeResultActivity extends BaseActivity  {
	/**
	 * Card area holding the avatar, name, code, distance and add button; it is hidden when the raw
	 * scan text is shown instead.
	 */
	private View member_lay;
	private ImageView avatar;
	/**
	 * Letter-avatar fallback used when a user has no avatar URL: a coloured oval (color_img) with
	 * up to two characters of the nickname (avatar_name).
	 */
	View color_avatar;
	ImageView color_img;
	TextView avatar_name;
	/**
	 * Shown only when the user or group is not yet added; its tag carries the SimpleUser or Group
	 * that its click handler reads back.
	 */
	private ImageButton add_btn;
	/**
	 * Shown in place of add_btn when the user or group is already added.
	 */
	private TextView havein;
	private TextView name;
	private TextView usercode;
	private TextView location;
	private ImageButton back;
	private Button right;
	private TextView title;
	private TextView codetxt;
	/**
	 * Raw scanned text read in getExras; setListener routes on its prefix and showqrocdetxt
	 * displays it.
	 */
	private String qrcodestr;
	private LinearLayout txtlay;
	private GroupListDBClient mGroupClient;
	private ArrayList<Group> groupList;  //本地群列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcoderesult);
		super.onCreate(savedInstanceState);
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
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		
		txtlay = (LinearLayout) findViewById(R.id.txtlay);
		codetxt = (TextView) findViewById(R.id.codetxt);
		
		
		member_lay= findViewById(R.id.member_lay);
		avatar = (ImageView) findViewById(R.id.list_member_img);
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		havein = (TextView) findViewById(R.id.havein);
		name = (TextView) findViewById(R.id.list_member_name);
		usercode = (TextView) findViewById(R.id.list_member_id);
		location = (TextView) findViewById(R.id.list_member_location);
		color_avatar= findViewById(R.id.color_avatar);
		color_img= (ImageView) findViewById(R.id.color_img);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
	}

	@Override
	protected void getExras() {
		qrcodestr=mIntent.getStringExtra("qrcodestr");
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The three prefixes share the system website URL and differ only in the query key, for
		// example "<site>?usercode=". A string is tested against them in this order, and the first
		// match wins.
		String qrcodeuserhead=getSysInitInfo().getsys_website_url()+"?usercode=";
		String qrcodegrouphead=getSysInitInfo().getsys_website_url()+"?group_code=";
		String qrcodeheadqrcode=getSysInitInfo().getsys_website_url()+"?qrcode=";
		if(qrcodestr.startsWith(qrcodeuserhead)){
			// Removing the prefix leaves the code itself, so "<site>?usercode=10027" yields
			// "10027".
			String qrcodeuserid=qrcodestr.replace(qrcodeuserhead, "");
			try {
				// Serves only as a check: a code that is not an int, such as "abc", throws and
				// falls back to showing the raw text, so no search is sent.
				Integer.parseInt(qrcodeuserid);
				searchpersion(qrcodeuserid);
			} catch (NumberFormatException e) {
				showqrocdetxt();
			}

		} else if (qrcodestr.startsWith(qrcodegrouphead)) {
			String qrcodegroupid=qrcodestr.replace(qrcodegrouphead, "");
			try {
				Integer.parseInt(qrcodegroupid);
				getGroupdetail(qrcodegroupid);
				// The local group list is kept in groupList so showgroupinfo can tell whether the
				// scanned group is already one of the current user's groups.
				mGroupClient = GroupListDBClient.get(this);
				groupList = mGroupClient.select(getCurrentUser().getId()); // 拿到本地群列表
			} catch (NumberFormatException e) {
				showqrocdetxt();
			}
		}  else if (qrcodestr.startsWith(qrcodeheadqrcode)) {
			// A login code is parsed as a URI so its "qrcode" and "type" query parameters can be
			// read. If either is missing, nothing is launched and the screen stays as laid out.
			Uri uri=Uri.parse(qrcodestr);   
			String qrcodedata = uri.getQueryParameter("qrcode");
			String qrcodetype= uri.getQueryParameter("type");
			if(!isNull(qrcodedata)&&!isNull(qrcodetype)){
				finish();
				Intent toLoginquestion = new Intent(this, LoginQRActivity.class);
				toLoginquestion.putExtra("qrcode",qrcodedata);
				toLoginquestion.putExtra("type",qrcodetype);
				String weburl;
				// Type "3" picks the login-confirm page from one H5 site; every other type uses
				// the school site's confirm page.
				if("3".equals(qrcodetype)){
					weburl = H5UrlFactory.getH5QyxyFullHttpUrl("loginConfirm/loginConfirm.html");
				}else{
					weburl = H5UrlFactory.getH5SchoolFullHttpUrl("author/loginconfirm.html");
				}
				toLoginquestion.putExtra("weburl",weburl);
				startActivity(toLoginquestion);
				rightInLeftOut();
			}
		} else{
			showqrocdetxt();
		}
	}
	/**
	 * Fallback view: the title becomes the scan-result label, the member card is hidden, and the
	 * full scanned string is shown as text.
	 */
	private void showqrocdetxt() {
		title.setText("扫描结果");
		member_lay.setVisibility(View.GONE);
		txtlay.setVisibility(View.VISIBLE);
		codetxt.setText(qrcodestr);
	}
	/**
	 * Fills the member card for a user. It shows the avatar image when there is a URL; otherwise
	 * it shows a coloured oval chosen by the last digit of the user's code and the last two
	 * nickname characters. It then shows either the add button or the already-added label, and
	 * formats the distance.
	 */
	private void showuserinfo(SimpleUser userinfo) {
		title.setText("添加");
		member_lay.setVisibility(View.VISIBLE);
		
		txtlay.setVisibility(View.GONE);

		loadImageOval(userinfo.getAvatar(), avatar);
		
		
		if(!isNull(userinfo.getAvatar())){
			loadImageOval(userinfo.getAvatar(), avatar);
			color_avatar.setVisibility(View.GONE);

		}else{
			avatar.setVisibility(View.INVISIBLE);
			color_avatar.setVisibility(View.VISIBLE);
			// The number that picks the colour comes from the user code first, then the mobile
			// number, then the client id, whichever is first non-empty.
			String num=userinfo.getusercode();
			if(isNull(num)){
				num=userinfo.getmobile();
			}
			if(isNull(num)){
				num=userinfo.getClient_id();
			}
			
			// The last character is parsed as a digit to pick one of ten ovals. For example, code
			// "10027" ends in "7" and selects bg_oval_7.
			String cStr=num.substring(num.length()-1);
			int l=Integer.parseInt(cStr);
			switch (l) {
			case 0:
				color_img.setImageResource(R.drawable.bg_oval_0);
				break;
				case 1:
					color_img.setImageResource(R.drawable.bg_oval_1);
					break;
			case 2:
				color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			default:
				break;
			}
			String sName=userinfo.getNickname();

			// Keeps only the last two characters, so the nickname "ABCD" is shown as "CD". Names
			// of two characters or fewer are used whole.
			if(sName.length()>2){
				sName=sName.substring(sName.length()-2);
			}
			avatar_name.setText(sName);

		}
		
		
		
		if (userinfo.getis_added() == 0) {

			add_btn.setVisibility(View.VISIBLE);
			havein.setVisibility(View.GONE);
			add_btn.setTag(userinfo);
			add_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final SimpleUser user = (SimpleUser) v.getTag();
					// The user variant of the invite passes false for the group flag, with the
					// user's client id as the key.
					inviteToTeam(false, user.getClient_id());
				}
			});
		} else {
			add_btn.setVisibility(View.GONE);
			havein.setVisibility(View.VISIBLE);
		}
		name.setText(userinfo.getNickname());

		final String id_str = "盯盯号:" + userinfo.getusercode();
		usercode.setText(id_str);
		try {
			// The distance string is read as metres and turned into kilometres. "1500" gives 1.5,
			// formatted as "1.5 千米". "500" gives 0.5, which is under 1, so it is shown as 500 米. A
			// value that is not a number shows the no-location text.
			double ds = Double.parseDouble(userinfo.getDistance());

			double ds2 = ds / 1000;
			DecimalFormat df = new DecimalFormat("#.0");
			String fd = "";
			fd += df.format(ds2);
			if (ds2 < 1) {
				fd = (int) (ds2 * 1000) + " 米";
			} else {
				fd += " 千米";
			}
			location.setText(fd);
		} catch (NumberFormatException e) {
			location.setText(R.string.nolocation);
		}
	}
	
	/**
	 * Same card as showuserinfo, but for a group. The group counts as added if its id equals the
	 * id of any group in the local groupList. A null or empty list means the add button is shown.
	 */
	private void showgroupinfo(Group group) { // 显示群的信息
		title.setText("添加");
		member_lay.setVisibility(View.VISIBLE);
		txtlay.setVisibility(View.GONE);
		loadImageOval(group.getgroup_avatar(),R.drawable.team_image,avatar);

		boolean isExist = false;
		if(groupList!= null && groupList.size() > 0){
			for(Group g: groupList){
				if(g.getGroup_id().equals(group.getGroup_id())){
					isExist = true;
					break;
				}
			}
		}
		if(!isExist){
			add_btn.setVisibility(View.VISIBLE);
			havein.setVisibility(View.GONE);
			add_btn.setTag(group);
			add_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Group group = (Group) v.getTag();

					inviteToTeam(true, group.getGroup_id());
				}
			});
		} 
		else{
			add_btn.setVisibility(View.GONE);
			havein.setVisibility(View.VISIBLE);
		}
		
		name.setText(group.getNickname());

		final String id_str = "团队号:" + group.getGroup_usercode();
		usercode.setText(id_str);
		
		
		// Distance is computed from the device position to the group's lng and lat with
		// BaseUtil.GetDistance. Its result goes through the same under-1 rule as the user
		// distance, but without dividing by 1000. If either position fails to parse as a double,
		// the no-location text is shown.
		try {
			double longitude = Double.parseDouble(getPosition().getLng());
			double latitude = Double.parseDouble(getPosition().getLat());

			// 转换成double
			double longitude_ = Double.parseDouble(group.getlng());
			double latitude_ = Double.parseDouble(group.getlat());

			// 获取相差的距离
				double dis = BaseUtil.GetDistance(latitude, longitude, latitude_, longitude_);

				double ds2 = dis;
				DecimalFormat df = new DecimalFormat("#.0");
				String fd = "";
				fd += df.format(ds2);
				if (ds2 < 1) {
					fd = (int) (ds2 * 1000) + " 米";
				} else {
					fd += " 千米";
				}
				location.setText(fd);
			
		} catch (NumberFormatException e) {
			location.setText(R.string.nolocation);
		}
	}

	/**
	 * Opens the verification screen for joining. The flag says group or user, "uid" carries the
	 * group id or client id, and "origin" is fixed at 4.
	 */
	public void inviteToTeam(boolean group, String key) {
		Intent deskImportIntent = new Intent(mappContext, // 加入团队
				VerifyPersionActivity.class);
		deskImportIntent.putExtra("bgroup", group);
		deskImportIntent.putExtra("uid", key);
		deskImportIntent.putExtra("origin", 4);
		startActivity(deskImportIntent);
	}
	/**
	 * Searches users by the scanned code, which is sent as both keyword and usercode, asking for
	 * the first page (page 0). Id 113 ties the reply to the matching case in the callbacks, where
	 * it is parsed into a list of SimpleUser.
	 */
	private void searchpersion(String data) {
			//查找通讯录的联系人
			String url = addSysWebService("system_service.php?action=get_user_list");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getToken());
			params.put("keyword", data);
			params.put("usercode", data);
			params.put("page", "0");
			getDataFromServer(new HttpRequest(113, url, params) {

				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo) {
						@Override
						public SimpleUser parse(JSONObject jo)
								throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			});
		
		
	}
	/**
	 * Looks up a group by its scanned code, sending workgroup_id as "0". Id 135 ties the reply to
	 * the callbacks, where it is parsed into a list of Group.
	 */
	private void getGroupdetail(String data) {
			//获取群信息
			final String url = addSysWebService("system_service.php?action=get_workgroup_detail");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token",getCurrentUser().getToken());
			map.put("workgroup_id", "0");
			map.put("group_code", data);
			getDataFromServer(new HttpRequest(135, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<Group>(jo) {
						@Override
						public Group parse(JSONObject jo)
								throws RequestException {
							return new Group(jo);
						}
					};
				}
			});
		
	}
	/**
	 * Routes each successful reply by request id. Ids 111 and 132 only toast. For 113 and 135,
	 * only the first result is used. The page opened depends on whether it is already added
	 * (is_added == 1), and this screen then finishes. An empty or null list only toasts, and the
	 * screen stays open.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
			case 111: 
				ToastUtils.showToast(mappContext, "已成功发送请求!");
			break;
			case 132:
				ToastUtils.showToast(mappContext, "已成功发送申请!");
				break;
			case 113:
				//显示扫描结果界面并跳往主页
				MResult<SimpleUser> qrcodemresult = (MResult<SimpleUser>) result;
				ArrayList<SimpleUser> qrcodemlist = qrcodemresult.getObjects();
				if (qrcodemlist != null && qrcodemlist.size() > 0) {
					SimpleUser usersearchforqrcode = qrcodemlist.get(0);
					// Both target pages get the same avatar, name, client id, code and mobile
					// extras. The stranger page also gets the nickname again, the city, and a
					// source label with fromtype 3, while the friend page gets job and company.
					if(usersearchforqrcode.getis_added() == 1){
						Intent i_friend = new Intent(mappContext, HomePageActivity.class);// 朋友主页
						i_friend.putExtra("useravatorstr", usersearchforqrcode.getAvatar());
						i_friend.putExtra("useravatar_large", usersearchforqrcode.getAvatar_large());
						i_friend.putExtra("usernamestr", usersearchforqrcode.getNickname());
						i_friend.putExtra("useridstr", usersearchforqrcode.getClient_id());
						i_friend.putExtra("usercode", usersearchforqrcode.getusercode());
						i_friend.putExtra("usermobile", usersearchforqrcode.getmobile());
						i_friend.putExtra("userjob", usersearchforqrcode.getjob());
						i_friend.putExtra("usercompany", usersearchforqrcode.getcompany());
						startActivity(i_friend);
					} else{
						Intent deskImportIntent = new Intent(mappContext, HomePageActivity2.class);// 陌生人主页
						deskImportIntent.putExtra("useravatorstr", usersearchforqrcode.getAvatar());
						deskImportIntent.putExtra("useravatar_large", usersearchforqrcode.getAvatar_large());
						deskImportIntent.putExtra("usernamestr", usersearchforqrcode.getNickname());
						deskImportIntent.putExtra("usernicknamestr", usersearchforqrcode.getNickname());
						deskImportIntent.putExtra("useridstr", usersearchforqrcode.getClient_id());
						deskImportIntent.putExtra("usercode", usersearchforqrcode.getusercode());
						deskImportIntent.putExtra("usermobile", usersearchforqrcode.getmobile());
						deskImportIntent.putExtra("userposition", usersearchforqrcode.getcity_name());
						deskImportIntent.putExtra("fromstr", "扫一扫");
						deskImportIntent.putExtra("fromtype", 3);
						startActivity(deskImportIntent);
					}
					QrCodeResultActivity.this.finish();
				
				}
				else {
					ToastUtils.showToast(mappContext, "没找到相关人员!");
				}
				break;
			case 135: //显示扫描结果群界面并跳往主页
				MResult<Group> qrcoderesult = (MResult<Group>) result;

				ArrayList<Group> qrcodegrouplist = qrcoderesult.getObjects();
				if (qrcodegrouplist != null && qrcodegrouplist.size() > 0) {
					Group searchgroupforqrcode = qrcodegrouplist.get(0);
					// An added group is passed as the whole Group object. For a group not yet
					// added, its fields go as separate extras, plus the same scan source label and
					// fromtype 3.
					if (searchgroupforqrcode.getis_added() == 1) {
						Intent teamHomePage = new Intent(mappContext, GroupHomePageActivity.class);// 群主页
						teamHomePage.putExtra("groupinfo", searchgroupforqrcode);
						startActivity(teamHomePage);
					} else {
						Intent i_friend = new Intent(mappContext,GroupPageActivity2.class);// 陌生人群主页
						i_friend.putExtra("groupavatorstr", searchgroupforqrcode.getgroup_avatar());
						i_friend.putExtra("groupnamestr", searchgroupforqrcode.getNickname());
						i_friend.putExtra("groupidstr", searchgroupforqrcode.getGroup_id());
						i_friend.putExtra("groupcode", searchgroupforqrcode.getGroup_usercode());
						i_friend.putExtra("grouppositionstr", searchgroupforqrcode.getlocation());
						i_friend.putExtra("groupavatar_large", searchgroupforqrcode.getgroup_avatar_large());
						i_friend.putExtra("type", searchgroupforqrcode.getGroup_type());
						i_friend.putExtra("company_id", searchgroupforqrcode.getCompany_id());
						i_friend.putExtra("parent_id", searchgroupforqrcode.getParent_id());
						i_friend.putExtra("fromstr", "扫一扫");
						i_friend.putExtra("fromtype", 3);
						startActivity(i_friend);
					}
					QrCodeResultActivity.this.finish();
				
				}
				else {
					ToastUtils.showToast(mappContext, "没找到相关人员!");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * For every id this screen uses, a failure shows the server's message as a long toast. The
	 * progress dialog is closed separately, in callAfterDataBack.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest req,
			BaseResult result) {
		switch (req.getId()) {
		case 111: 
		case 132:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 135:
		case 113:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a waiting dialog before any of the four known requests; callAfterDataBack closes it
	 * for the same ids, so the two switches must list the same cases.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 111: 
		case 132:
			this.showProgressDialog("请稍后");
			break;
		case 135:
		case 113:
			this.showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 111: 
		case 132:
			this.cancelProgressDialog();
			break;
		case 135:
		case 113:
			this.cancelProgressDialog();
			break;

		default:
			break;
		}
	}
}
