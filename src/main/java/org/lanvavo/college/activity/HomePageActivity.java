package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * A friend's home page: his avatar, name, account, job and company, with message and call; its setting
 * button opens HomePageSetting (note name, removal).
 * HomePageActivity2 (a person not yet a friend) hands a friend on to it; callers that know only
 * the id (useridstr) have him looked up first (request 113, as HomePageActivity2 does).
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener
{
	private String useridstr, usernamestr, useravatorstr, usercode, userjobstr, usercompanystr, usermobilestr, usernotestr;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_homepage3);
		super.onCreate(savedInstanceState);
		if (isNull(usernamestr))
		{
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("token", getToken());
			param.put("keyword", useridstr);
			param.put("uid", useridstr);
			param.put("page", "0");
			getDataFromServer(new HttpRequest(113, addSysWebService("system_service.php?action=get_user_list"), param) {
				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<SimpleUser>(json) {
						@Override
						public SimpleUser parse(JSONObject json) throws RequestException {
							return new SimpleUser(json);
						}
					};
				}
			});
		}
		else
		{
			showUser();
		}
	}

	private void showUser()
	{
		((TextView) findViewById(R.id.username)).setText(usernamestr);
		((TextView) findViewById(R.id.userid)).setText(usercode);
		// as HomePageActivity2: an unknown job reads 未知, and the source row shows only with a company
		((TextView) findViewById(R.id.position)).setText(isNull(userjobstr) || "null".equals(userjobstr) ? "未知" : userjobstr);
		((TextView) findViewById(R.id.from)).setText(usercompanystr);
		findViewById(R.id.fromlay).setVisibility(isNull(usercompanystr) ? View.GONE : View.VISIBLE);
		// the phone and the note name come from the caller, else (the note name) from those set on this
		// phone, else from the stored contact
		if (isNull(usernotestr)) usernotestr = getApplicationContext().getnote_name(useridstr);
		SimpleUser stored = PersionDBClient.get(this).getuserbyuid(useridstr);
		if (stored != null)
		{
			if (isNull(usermobilestr)) usermobilestr = stored.getmobile();
			if (isNull(usernotestr)) usernotestr = stored.getnote_nickname();
		}
		((TextView) findViewById(R.id.phonenum)).setText(usermobilestr);
		((TextView) findViewById(R.id.nickname)).setText(usernotestr);
		findViewById(R.id.mobilelay).setVisibility(isNull(usermobilestr) ? View.GONE : View.VISIBLE);
		findViewById(R.id.nicknamelay).setVisibility(isNull(usernotestr) ? View.GONE : View.VISIBLE);
		findViewById(R.id.userlay).setVisibility(View.GONE);
		loadImageround(useravatorstr, R.drawable.headtest, (ImageView) findViewById(R.id.userimg));
		findViewById(R.id.memberlayout).setVisibility(View.VISIBLE);
		findViewById(R.id.add_btn).setVisibility(View.GONE);
		findViewById(R.id.yq_btn).setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		@SuppressWarnings("unchecked")
		ArrayList<SimpleUser> found = ((MResult<SimpleUser>) result).getObjects();
		if (found != null && found.size() > 0)
		{
			SimpleUser user = found.get(0);
			usernamestr = user.getNickname();
			useravatorstr = user.getAvatar();
			usercode = user.getusercode();
			userjobstr = user.getjob();
			usercompanystr = user.getcompany();
			usermobilestr = user.getmobile();
			showUser();
		}
		else
		{
			ToastUtils.showToast(mContext, "没找到相关人员!");
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
		ToastUtils.showToast(mContext, result.getMsg());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.button_title_left)
		{
			finish();
		}
		else if (v.getId() == R.id.chatlay)
		{
			DingdingApplication.startPrivateChat(mContext, useridstr, usernamestr);
		}
		else if (v.getId() == R.id.qhlay)
		{
			gotocall(useridstr, "6", null);
		}
		else if (v.getId() == R.id.button_title_right)
		{
			Intent intent = new Intent(mContext, HomePageSetting.class);
			intent.putExtra("to_uid", useridstr);
			intent.putExtra("notename", usernotestr);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// HomePageSetting tells what was done in setting_type: a new note name shows, a removed friend's
		// page closes
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) return;
		if ("remove_friend".equals(data.getStringExtra("setting_type")))
		{
			finish();
		}
		else if ("edit_nickname".equals(data.getStringExtra("setting_type")))
		{
			usernotestr = data.getStringExtra("note_nickname");
			((TextView) findViewById(R.id.nickname)).setText(usernotestr);
			findViewById(R.id.nicknamelay).setVisibility(isNull(usernotestr) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
	}

	@Override
	protected void getExras()
	{
		useridstr = mIntent.getStringExtra("useridstr");
		usernamestr = mIntent.getStringExtra("usernamestr");
		useravatorstr = mIntent.getStringExtra("useravatorstr");
		usercode = mIntent.getStringExtra("usercode");
		userjobstr = mIntent.getStringExtra("userjob");
		usercompanystr = mIntent.getStringExtra("usercompany");
		usermobilestr = mIntent.getStringExtra("usermobile");
		usernotestr = mIntent.getStringExtra("userphonenamestr");
	}

	@Override
	protected void findView()
	{
	}

	@Override
	protected void setListener()
	{
		findViewById(R.id.button_title_left).setOnClickListener(this);
		findViewById(R.id.chatlay).setOnClickListener(this);
		findViewById(R.id.qhlay).setOnClickListener(this);
		findViewById(R.id.button_title_right).setOnClickListener(this);
	}

	@Override
	protected boolean onKeyBack()
	{
		return false;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}
}
