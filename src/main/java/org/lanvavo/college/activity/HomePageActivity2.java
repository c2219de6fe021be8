/*
 * Shows one person's profile card, reached either from the phone contact list (fromtype 1) or from
 * elsewhere in the app. onCreate reads the intent extras, then takes one of three paths: it
 * renders at once from those extras; it looks the person up among the locally stored friends on a
 * background task; or it fetches the person from the server with request 113 while the page stays
 * hidden. Each path ends in SetUserinfo, which uses the shared fields and the bfriend flag to
 * choose the avatar, the info rows and the available actions. SetUserinfo may instead forward a
 * registered friend to HomePageActivity and close this screen.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class HomePageActivity2 extends BaseActivity implements View.OnClickListener
{
	/**
	 * Server-side id of the person. On the contact path, null or "0" means the contact has no
	 * account.
	 */
	private String useridstr;
	private String usernamestr,userphonenamestr,usermobilestr, useravatorstr,useravatar_large,userpinyinstr,userpositionstr;
	private String usernicknamestr;
	/**
	 * Account code. Null or "0" counts as not registered, and when there is no avatar its last
	 * digit picks the placeholder colour.
	 */
	private String usercode;
	private ImageButton back;
	private View infolay;
	private TextView username,userid, phonenum, nickname,position,from,avatar_name;
	private View hometxt;
	private ImageView userimg,dingico;
	private View scrollview,topbarview;
	private View mobilelay;
	private View nicknamelay;
	private View positionlay;
	private View add_btn;
	private View  yq_btn;
	/**
	 * Set from the "iscontactsadd" extra. It only matters when isHideInviteMessage is true, where
	 * it decides whether the mobile and nickname rows are shown.
	 */
	private boolean iscontactsadd=false;
	private String fromstr;
	/**
	 * Origin of the page. 1 means the phone contact list and switches most branches; other values
	 * matter only to addmember.
	 */
	private int fromtype;
	private View userlay;
	private ImageButton chatlay;
	private ImageButton qhlay;
	private View messagelay;
	private TextView descriptiontxt;
	private View memberlayout;
	private boolean isHideInviteMessage = false;
	private PersionDBClient mClient;
	/**
	 * Filled by LoadDBTask on a worker thread and read back on the UI thread in getDBList_done.
	 */
	private ArrayList<SimpleUser> userList;
	private String userjobstr;
	private String usercompanystr;
	/**
	 * Whether the person is already a friend. It is set from a local database match or from the
	 * server's is_added field, and it stays false when the data came only from the extras.
	 */
	private boolean bfriend=false;
	/**
	 * Passed on unchanged to VerifyPersionActivity, but only when fromtype is 0.
	 */
	private int origin=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate. The fields read below must already hold the
		// extras and views from getExras and findView.
		setContentView(R.layout.activity_homepage3);
		super.onCreate(savedInstanceState);
		mClient = PersionDBClient.get(this);	
		if(fromtype==1)//手机联系人
		{
			// A contact with an account is checked against the local friend list first, so the
			// friend/non-friend buttons can be chosen.
			if(isNull(useridstr)||useridstr.equals("0"))
			{
				SetUserinfo();			
		 	}
		 	else
		 	{
		 		getDBList();
		 	}
		}
		else
		{
			if(!isNull(usernamestr))
			{
				// A name with no account code has nothing to look up, so the page is rendered
				// straight from the extras.
				if(isNull(usercode)||"0".equals(usercode))
				{
					SetUserinfo();
				}
				else
				{
					// The page stays hidden until the server reply fills the fields; SetUserinfo
					// makes it visible again.
					scrollview.setVisibility(View.INVISIBLE);
					topbarview.setVisibility(View.INVISIBLE);
					getUserInfo();
				}
			}
			else
			{
				scrollview.setVisibility(View.INVISIBLE);
				topbarview.setVisibility(View.INVISIBLE);
				getUserInfo();
			}
		}
	}
	private void getUserInfo()
	{
		// The person's id is sent as both the search keyword and the uid, asking for the first
		// page. The id 113 links this request to the case 113 handlers below.
		String url = addSysWebService("system_service.php?action=get_user_list");
         HashMap<String, String> param = new HashMap<String, String>();
         param.put("token", getToken());
         param.put("keyword", useridstr);
         param.put("uid", useridstr);
         param.put("page", "0");
         HttpRequest request = new HttpRequest(113, url, param) {
         	@Override
         	public Object parse(JSONObject json) throws RequestException {
              return new MResult<SimpleUser>(json) {
                  @Override
                  public SimpleUser parse(JSONObject json) throws RequestException {
                      return new SimpleUser(json);
                  }
              };
          }
      };
      getDataFromServer(request);
  }
	@Override
	protected void onResume()
	{
		super.onResume();

	}
	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();


	}
	@Override
	protected boolean onKeyBack()
	{
		// Returning false leaves back-key and menu-key handling to the base class's default.
		return false;
	}
	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}
	@Override
	protected void findView()
	{
		scrollview=findViewById(R.id.scrollview);
		topbarview=findViewById(R.id.topbarview);
		back = (ImageButton) findViewById(R.id.button_title_left);
		infolay = findViewById(R.id.infolay);
		userimg=(ImageView) findViewById(R.id.userimg);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		username = (TextView) findViewById(R.id.username);
		userid = (TextView) findViewById(R.id.userid);
		phonenum = (TextView) findViewById(R.id.phonenum);
		nickname = (TextView) findViewById(R.id.nickname);
		position = (TextView) findViewById(R.id.position);
		from = (TextView) findViewById(R.id.from);
		mobilelay = findViewById(R.id.mobilelay);
		nicknamelay = findViewById(R.id.nicknamelay);
		positionlay = findViewById(R.id.positionlay);
		add_btn = findViewById(R.id.add_btn);
		yq_btn = findViewById(R.id.yq_btn);
		userlay=findViewById(R.id.userlay);
		messagelay=findViewById(R.id.messagelay);
		descriptiontxt = (TextView)findViewById(R.id.descriptiontxt);
		memberlayout = findViewById(R.id.memberlayout);
		chatlay = (ImageButton)findViewById(R.id.chatlay);
		qhlay = (ImageButton)findViewById(R.id.qhlay);
		hometxt = findViewById(R.id.hometxt);
		dingico=(ImageView)findViewById(R.id.dingico);

	}
	@Override
	protected void getExras()
	{
		// Several extra keys differ from the field names ("usermobile", "userpinyin",
		// "userposition", "ishidemessageinvite"). Absent strings come back null, and absent ints
		// default to 0.
		useravatorstr = mIntent.getStringExtra("useravatorstr");
		usernamestr = mIntent.getStringExtra("usernamestr");
		userphonenamestr = mIntent.getStringExtra("userphonenamestr");//手机联系人名称
		useridstr = mIntent.getStringExtra("useridstr");
		usercode=mIntent.getStringExtra("usercode");
		usernicknamestr = mIntent.getStringExtra("usernicknamestr");
		usermobilestr = mIntent.getStringExtra("usermobile");
		useravatar_large = mIntent.getStringExtra("useravatar_large");
		userpinyinstr = mIntent.getStringExtra("userpinyin");
		userpositionstr = mIntent.getStringExtra("userposition");
		fromstr = mIntent.getStringExtra("fromstr");
		fromtype = mIntent.getIntExtra("fromtype", 0);
		origin = mIntent.getIntExtra("origin", 0);
		isHideInviteMessage = mIntent.getBooleanExtra("ishidemessageinvite", false);
		iscontactsadd = mIntent.getBooleanExtra("iscontactsadd", false);
	}
	@Override
	protected void setListener()
	{
		back.setOnClickListener(this);
		infolay.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		yq_btn.setOnClickListener(this);
		phonenum.setOnClickListener(this);
		chatlay.setOnClickListener(this);
		qhlay.setOnClickListener(this);
		hometxt.setOnClickListener(this);
		messagelay.setOnClickListener(this);
	}

	/**
	 * Builds the whole card from the shared fields and must run on the UI thread. It is called
	 * once per path, after the fields are final.
	 */
	private void SetUserinfo()
	{
		if(fromtype==1)
		{
			userid.setVisibility(View.INVISIBLE);
			// Contact without an account: the only action offered is the SMS invite.
			if(isNull(useridstr)||useridstr.equals("0"))//不是钉钉用户
			{
				descriptiontxt.setText("TA还不是盯盯用户，你可以");
				descriptiontxt.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
				memberlayout.setVisibility(View.GONE);
				add_btn.setVisibility(View.GONE);
				yq_btn.setVisibility(View.VISIBLE);

			}
		 	else//是钉钉用户
		 	{
		 		// The contact has an account, so the badge is shown. A friend gets the chat and
		 		// call actions (memberlayout); anyone else gets the add button.
		 		dingico.setVisibility(View.VISIBLE);
		 		if(bfriend)//已经是朋友
		 		{
		 			memberlayout.setVisibility(View.VISIBLE);
		 			add_btn.setVisibility(View.GONE);
		 			yq_btn.setVisibility(View.GONE);
		 			descriptiontxt.setText("TA是你的盯盯好友，你可以");
		 			descriptiontxt.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
		 		}
		 		else //不是朋友
		 		{
		 			memberlayout.setVisibility(View.GONE);
		 			add_btn.setVisibility(View.VISIBLE);
		 			yq_btn.setVisibility(View.GONE);
		 			descriptiontxt.setText("TA还不是你的盯盯好友，你可以");
		 			descriptiontxt.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
		 		}
			}
		}
		else
		{
			// Non-contact path: the code line shows "未注册" and the invite button when there is no
			// account, otherwise the code itself.
			if(isNull(usercode)||"0".equals(usercode))//还没注册
			{
				userid.setText("未注册");
				yq_btn.setVisibility(View.VISIBLE);
				add_btn.setVisibility(View.GONE);
			}
			else
			{
				userid.setText(usercode);//有账号
				// An existing friend is sent on to HomePageActivity. This screen closes and the
				// return skips the rest of the rendering.
				if(bfriend)
				{
	 				gotohomepage();
	 				finish();
	 				overridePendingTransition(R.anim.right_in,R.anim.left_out);
	 				return;
		 		}
				yq_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);
			}
		}

		if(!isNull(useravatorstr))
		{
			loadImageround(useravatorstr, R.drawable.headtest, userimg);
			avatar_name.setVisibility(View.GONE);
		}
		else
		{
			// With no avatar URL, a coloured oval with the name's last two characters stands in
			// for the picture.
			avatar_name.setVisibility(View.VISIBLE);
			// 无头像时按编号末位数字选择背景色
			int useridnum,usercodenum,showidnum,usermobilenum;
			useridnum=usercodenum=showidnum=usermobilenum=0;
			// The colour digit comes from the last character of usercode, otherwise from a non-"0"
			// id, otherwise from the mobile number. That character must be a digit for
			// Integer.parseInt. Example: usercode "10237" gives 7, so bg_oval_7. If none of the
			// three is present, showidnum stays 0 and bg_oval_0 is used.
			if(!isNull(usercode))
			{
				int usercodelen = usercode.length();
				usercodenum = Integer.parseInt(usercode.substring(usercodelen - 1));
				showidnum = usercodenum;
			}
			else
			{
				if(!isNull(useridstr)&&!"0".equals(useridstr))
			   	{
			   		int useridlen = useridstr.length();
			   		useridnum = Integer.parseInt(useridstr.substring(useridlen - 1));
			   		showidnum = useridnum;
			   	}
			   	else
			   	{
			   		if(!isNull(usermobilestr))
					{
						int mbolen = usermobilestr.length();
						usermobilenum = Integer.parseInt(usermobilestr.substring(mbolen - 1));
				        showidnum = usermobilenum;
					}
			   	}
			}

			switch (showidnum)
			{
				case 0:
					userimg.setImageResource(R.drawable.bg_oval_0);
				break;
				case 1:
					userimg.setImageResource(R.drawable.bg_oval_1);
				break;
				case 2:
					userimg.setImageResource(R.drawable.bg_oval_2);
				break;
				case 3:
					userimg.setImageResource(R.drawable.bg_oval_3);
				break;
				case 4:
					userimg.setImageResource(R.drawable.bg_oval_4);
				break;
				case 5:
					userimg.setImageResource(R.drawable.bg_oval_5);
				break;
				case 6:
					userimg.setImageResource(R.drawable.bg_oval_6);
				break;
				case 7:
					userimg.setImageResource(R.drawable.bg_oval_7);
				break;
				case 8:
					userimg.setImageResource(R.drawable.bg_oval_8);
				break;
				case 9:
					userimg.setImageResource(R.drawable.bg_oval_9);
					break;
			}
			// usernamestr must be non-null here. Names longer than two characters keep only their
			// last two; for example "ABCDE" becomes "DE", while "AB" stays "AB".
			String usernamestr2=usernamestr;
			int usernamestrlen=usernamestr2.length();
			if(usernamestrlen>2)
			{
				int kaishi=usernamestrlen-2;
				usernamestr2=	usernamestr2.substring(kaishi);
			}
			avatar_name.setText(usernamestr2);
		}
		username.setText(usernamestr);
		// A contact shows only the mobile row and the "from" text. The SMS row is hidden when the
		// invite message is suppressed.
		if(fromtype==1)
		{
			userlay.setVisibility(View.GONE);
			messagelay.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
			
			nicknamelay.setVisibility(View.GONE);
			positionlay.setVisibility(View.GONE);
			mobilelay.setVisibility(View.VISIBLE);
			phonenum.setText(usermobilestr);
			from.setText(fromstr);
		}
		else
		{
			// When the invite message is hidden, the mobile and contact-name rows follow
			// iscontactsadd; otherwise they are always hidden.
			if(isHideInviteMessage)
			{
				mobilelay.setVisibility(iscontactsadd ? View.VISIBLE : View.GONE);
	            nicknamelay.setVisibility(iscontactsadd ? View.VISIBLE : View.GONE);
	            phonenum.setText(usermobilestr);
		        nickname.setText(userphonenamestr);
	        }
			else
			{
				mobilelay.setVisibility(View.GONE);
	            nicknamelay.setVisibility(View.GONE);
			}
			positionlay.setVisibility(View.VISIBLE);

			// The literal text "null" is treated the same as a missing position and shown as "未知".
			if(isNull(userpositionstr)||"null".equals(userpositionstr))
			{
				position.setText("未知");
			}
			else
			{
				position.setText(userpositionstr);

			}

			from.setText(fromstr);
			// The "from" row is removed entirely when there is no source text.
			findViewById(R.id.fromlay).setVisibility(isNull(fromstr) ? View.GONE : View.VISIBLE);
		}

		userimg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Tapping the avatar opens the viewer with the large image if known, else the
				// small one. With neither, nothing happens.
				if (!isNull(useravatar_large))
				{
					ArrayList<ImageInfos> imageinfoList = new ArrayList<ImageInfos>();
					ImageInfos imageInfos = getImageInfos((ImageView) arg0, useravatar_large, "");
					imageinfoList.add(imageInfos);
					startToShowPicAnimationActivity(0, imageinfoList);
				}
				else if (!isNull(useravatorstr))
				{
					ArrayList<ImageInfos> imageinfoList = new ArrayList<ImageInfos>();
					ImageInfos imageInfos = getImageInfos((ImageView) arg0, useravatorstr, "");
					imageinfoList.add(imageInfos);
					startToShowPicAnimationActivity(0, imageinfoList);
				}

			}
		});
		// Undoes the hiding done in onCreate before the server request.
		scrollview.setVisibility(View.VISIBLE);
		topbarview.setVisibility(View.VISIBLE);
	}

	private void call()
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + usermobilestr)));
	}

	private void gotohdwork()
	{
		Intent intent = new Intent(mContext, HomeWorkActivity.class);
		intent.putExtra("userid", useridstr);
		intent.putExtra("username", usernamestr);
		startActivity(intent);
	}
	/***************************************************************
	 * 数据库操作
	 ***************************************************************/

	private class LoadDBTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the UI thread so the database read does not block the screen. onPostExecute
			// then hands over to getDBList_done on the UI thread.
			userList = mClient.select();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			getDBList_done();
		}
	}

	private void getDBList()
	{
		new LoadDBTask().execute();
	}

	private void getDBList_done()
	{
		// Matches the person's id against each stored friend's client id. The first match copies
		// that friend's data into the fields, marks bfriend and renders.
		boolean isbool = false;
		if (userList != null&&userList.size()!=0)
		{
			for (SimpleUser usetemp : userList)
			{
				if (!isNull(useridstr) && useridstr.equals(usetemp.getClient_id()))
				{
					bfriend=true;
					useravatorstr=usetemp.getAvatar();
					usernamestr=usetemp.getNickname();
					usercode=usetemp.getusercode();
					usermobilestr=usetemp.getmobile();
					useravatar_large=usetemp.getAvatar_large();
					userjobstr=usetemp.getjob();
					usercompanystr=usetemp.getcompany();
					SetUserinfo();
					isbool=true;
					break;
				}
			}
			// No stored friend matched, so the card is rendered from the extras as a non-friend.
			if(isbool==false)//数组中未找到匹配的账号
			{
				SetUserinfo();//未建立朋友关系
			}
		}
		else//数组中没有数据
		{
			// getDBList is called only when fromtype is 1, so an empty or missing list still
			// renders here.
			if(fromtype==1)//通信录
			{
				SetUserinfo();
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
		switch (request.getId())
		{
			// Only these request ids get a progress dialog. Request 113 instead relies on the page
			// being hidden.
			case 111:
			case 119:
			case 159:
				showProgressDialog("请稍后");
				break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
		switch (request.getId())
		{
			case 111:
			case 119:
			case 159:
				cancelProgressDialog();
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
			case 113:
			{
				// Only the first returned user is used. is_added == 1 marks a friend, and the city
				// name fills the position row.
				MResult<SimpleUser> mResult = (MResult<SimpleUser>) result;
				ArrayList<SimpleUser> simpleClient_list = mResult.getObjects();
				if (simpleClient_list != null && simpleClient_list.size() > 0)
				{
					SimpleUser simpleClient = simpleClient_list.get(0);
					useravatorstr = simpleClient.getAvatar();
					usernamestr = simpleClient.getNickname();
					usercode=simpleClient.getusercode();
		            bfriend=simpleClient.getis_added()==1?true:false;
					usermobilestr = simpleClient.getmobile();
					useravatar_large = simpleClient.getAvatar_large();
					userpositionstr = simpleClient.getcity_name();
					SetUserinfo();

				}
				else
				{
					// With no match, the toast is shown and the page stays hidden.
					ToastUtils.showToast(mContext,"没找到相关人员!");
				}
				break;
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
			case 111:
			case 118:
			case 119:
			case 159:
				ToastUtils.showLongToast(getApplication(), result.getMsg());
				break;
			// After a failed lookup only the top bar is shown again, so the back button can be
			// reached; the content stays hidden.
			case 113:
				ToastUtils.showLongToast(getApplication(), result.getMsg());
				topbarview.setVisibility(View.VISIBLE);
				break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(int errorCode, int id)
	{
		super.callBackForGetDataFailed(errorCode, id);
		// The same recovery for a transport failure of request 113; the base class is called
		// first.
		if (id == 113)
			topbarview.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.button_title_left:
			{
				finish();
				break;
			}
			case R.id.phonenum:
			{
				call();
				break;
			}
			case R.id.add_btn:
			{
					addmember();
				break;
			}
			case R.id.mobilecallbtn:
			case R.id.calllay:
			{
				//拨打电话
				call();
				break;
			}
			case R.id.chatlay:
			{
				gotochat();
				break;
			}
			case R.id.qhlay:
			{
				// Passes the person's id and the fixed argument "6" to gotocall.
				gotocall(useridstr, "6",null);
				break;
			}
			case R.id.yq_btn:
			{
				//发送短信、邀请
				invite_sms();
				break;
			}
			case R.id.hometxt:
			{
				gotohomepage();
				break;
			}
			case R.id.messagelay:
			{
				//写短信给他
				write_sms();
				break;
			}
		}
	}

	private void addmember()
	{
		Intent intent = new Intent(mContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", false);
		intent.putExtra("uid", useridstr);
		// Converts fromtype into the origin code sent with the friend request: 1→3, 2→2, 3→4, 7→7,
		// 8→1. fromtype 0 forwards the origin extra, and any other value sends no origin.
		if(fromtype==1)//通信录
		{
			intent.putExtra("origin",3);
		}
		else if(fromtype==2)
		{
			intent.putExtra("origin",2);
		}
		else if(fromtype==3)
		{
			intent.putExtra("origin",4);
		}
		else if(fromtype==7)
		{
			intent.putExtra("origin",7);
		}
		else if(fromtype==0)
		{
			intent.putExtra("origin",origin);
		}
		else if(fromtype==8)
		{
			intent.putExtra("origin",1);
		}
		startActivity(intent);
	}

	private void invite_sms()
	{
		Uri smsToUri = Uri.fromParts("smsto", usermobilestr, null);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// The invite text comes from the system init info and is pre-filled as the SMS body for
		// the person's mobile number.
		String content = getSysInitInfo().getSys_msg_invite();

		intent.putExtra("sms_body", content);
		// NEW_TASK and CLEAR_TOP are added to the SMS intent before it starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void write_sms()
	{
		// Opens the SMS composer for the same number as invite_sms, with an empty body.
		Uri smsToUri = Uri.fromParts("smsto", usermobilestr, null);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);//打开发短信界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void gotochat()
	{
		DingdingApplication.startPrivateChat(mContext, useridstr, usernamestr);
	
	}
	private void gotohomepage()
	{
		// Forwards the current field values. userjob and usercompany are set only when the local
		// database matched, so on other paths they are null.
		Intent ddhomepageintent = new Intent(mContext, HomePageActivity.class);
		ddhomepageintent.putExtra("useravatorstr", useravatorstr);
		ddhomepageintent.putExtra("useravatar_large", useravatar_large);
		ddhomepageintent.putExtra("usernamestr", usernamestr);
		ddhomepageintent.putExtra("useridstr", useridstr);
		ddhomepageintent.putExtra("usercode", usercode);
		ddhomepageintent.putExtra("userjob", userjobstr);
		ddhomepageintent.putExtra("usercompany", usercompanystr);
		ddhomepageintent.putExtra("usermobile", usermobilestr);
		ddhomepageintent.putExtra("userphonenamestr", userphonenamestr);
		startActivity(ddhomepageintent);
	}
}
