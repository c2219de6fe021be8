/*
 * Final step of the new-user guide, shown after a user joins a group or, with the "create" extra,
 * after creating one. Three text buttons open the help manual, invite members, or go on to the
 * home page. Analytics events are logged through BaseUtil.setUmengEvent for the outcome and for
 * each action. When the invite screen returns OK, the heading changes to say the invitation
 * succeeded.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class NewGuideAddGroupActivity extends BaseCompatActivity implements View.OnClickListener
{
	private TextView to_dd;
	private TextView konw_work;
	private TextView invite;
	private TextView toptext;
	/**
	 * Id of the group just joined or created; it is passed unchanged to the invite screen.
	 */
	private String group_id;
	private ImageButton back;
	/**
	 * True when the user created the company; only then is the invite button shown.
	 */
	private boolean create;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newguide_addgroup);
	}

	@Override
	protected boolean onKeyBack()
	{
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void findView()
	{
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		konw_work = (TextView) this.findViewById(R.id.konw_work);
		to_dd = (TextView) this.findViewById(R.id.to_dd);
		invite = (TextView) this.findViewById(R.id.invite);
		toptext = (TextView) this.findViewById(R.id.toptext);
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
	}

	@Override
	protected void getExras()
	{
		create = mIntent.getBooleanExtra("create", false);
		group_id = mIntent.getStringExtra("group_id");
	}

	@Override
	protected void setListener()
	{
		// The title-bar back button is hidden, so the guide can only be left through its own
		// buttons.
		back.setVisibility(View.GONE);
		konw_work.setOnClickListener(this);
		to_dd.setOnClickListener(this);
		invite.setOnClickListener(this);

		if (create)
		{
			invite.setVisibility(View.VISIBLE);
			toptext.setText("创建成功！您可以管理企业了");
			BaseUtil.setUmengEvent(mappContext, "newuserguide_createcompany_ok");
		} else
		{
			BaseUtil.setUmengEvent(mappContext, "newuserguide_addgroup_ok");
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
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.button_title_left:
				finish();
				break;
			// Opens the member picker in invite mode for this group. The current user's id is sent
			// in haved_ids, and request code 1 is used so onActivityResult can update the heading.
			case ( R.id.invite ):
				BaseUtil.setUmengEvent(mappContext, "regist_invitenewuser");
				intent = new Intent(mappContext, SelMemberFragmentActivity.class);
				intent.putExtra("list_type", 2);
				intent.putExtra("team_add", true);
				intent.putExtra("type", 2);
				intent.putExtra("tomycontact", true);
				intent.putExtra("net_invite_company", true);
				intent.putExtra("group_id", group_id);
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(getCurrentUser().getId());
				intent.putStringArrayListExtra("haved_ids", ids);
				startActivityForResult(intent, 1);
				break;
			case R.id.konw_work:
				intent = new Intent(mappContext, ShouceActivity.class);
				intent.putExtra("type", 200);
				startActivity(intent);
				BaseUtil.setUmengEvent(mappContext, "newuserguide_help");
				break;
			case R.id.to_dd:
				intent = new Intent(mContext, FirstPageActivity.class);
				// Sends newUserGuide 2 to the home page and closes the guide, so back does not
				// return to it.
				intent.putExtra("newUserGuide", 2);
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case RESULT_OK:
				// Only request code 1, the invite flow, changes the heading; other results are
				// ignored.
				switch (requestCode)
				{
					case 1:
						toptext.setText("邀请成功！您可以管理企业了");
						BaseUtil.setUmengEvent(mappContext, "newuserguide_invite_ok");
					default:
						break;
				}
			default:
				break;
		}
	}

}
