/*
 * A chat-extension plugin that starts a work report from a conversation. In a private chat the
 * peer becomes a SimpleUser. When the "approve_from" preference is 3, its default, the user's
 * locally stored groups are intersected with the peer's workgroups: a toast stops the flow if
 * either side is empty or no group is shared, a single shared group is passed straight to the
 * report activity, and several shared groups open a picker under request code 20. onActivityResult
 * then opens the report activity for the picked group, reusing the user field saved during the
 * click, so both calls must run on the same instance and in that order. In a group chat a Group
 * built from the target id and title is passed instead.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ReportTypeActivity;
import org.lanvavo.college.activity.SelGroupActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class ReportInputProvider extends ProviderFromIPluginModule {


	/**
	 * Request code for the group picker; the report activity itself is started with 11, which
	 * onActivityResult ignores.
	 */
	private int REQUEST_REPORT = 20;
	/**
	 * Set by new_repoet in private chats and read again in onActivityResult after the picker
	 * returns.
	 */
	SimpleUser user;
	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.app_report);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.string_report);
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		super.onClick(currentFragment, extension);
		new_repoet(extension);
	}

	public void new_repoet(RongExtension extension) {
		Intent intent = new Intent(context, ReportTypeActivity.class);
		// Sent as 1 for private chats, 2 for group chats, and stays 0 for any other conversation
		// type.
		int chat_type = 0;
		if (conversationType == Conversation.ConversationType.PRIVATE) {
			UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
			// A missing user info or portrait becomes an empty URL string.
			Uri target_icon = userinfo != null ? userinfo.getPortraitUri() : null;
			String target_url = target_icon != null?target_icon.toString():"";
			intent.putExtra("entry", "4");
			// The peer is also the only entry of the cc-user list.
			user = new SimpleUser(targetId,getSessionTitle(), target_url, false, 0);
			ArrayList<SimpleUser> ccusers = new ArrayList<>();
			ccusers.add(user);
			intent.putExtra("ccuserList", ccusers);
			// Only source 3 runs the shared-group check; other sources just pass their value on.
			int from = Prefs.getInt(context, "approve_from",3);
			if(from == 3)
			{
				ArrayList<Group> comGroups = new ArrayList<>();
				GroupListDBClient db = GroupListDBClient.get(context);
				// The current user's id keys both local database queries.
				String userid = Prefs.getString(context,"myuserid");
				ArrayList<Group>groups = db.select(userid);
				AllUserDBClient db2 = AllUserDBClient.get(context,userid);
				// Entries for the peer, each carrying a workgroup id that is matched against the
				// user's groups.
				ArrayList<OneUser> user2s = db2.getUers(userid,targetId);

				if((groups == null || groups.size() == 0)){
					ToastUtils.showLongToast(context,"你还没有加入任何团队，不能发起汇报");
					return;
				}
				if((user2s == null || user2s.size() == 0)){
					ToastUtils.showLongToast(context,"对方还没有加入任何团队，不能发起汇报");
					return;
				}

				if(groups != null && user2s != null){

					// Each of the user's groups is added at most once, thanks to the break; for
					// example, groups g1 and g2 with peer entries in g2 and g3 yield [g2].
					for(int i=0; i<groups.size(); i++)
					{
						Group item = groups.get(i);
						String groupid = item.getGroup_id();
						for(int j=0; j<user2s.size(); j++)
						{
							OneUser user1 = user2s.get(j);
							if(groupid.equals(user1.getworkgroup_id()))
							{
								comGroups.add(item);
								break;
							}
						}
					}
				}

				if(comGroups.size() == 0)
				{
					ToastUtils.showLongToast(context,"不在同一企业/团队不能对他发起汇报哦");
					return ;
				}

				// With exactly one shared group the extras are added here, and the activity starts
				// at the end of the method.
				if(comGroups.size() == 1)
				{
					Group item = comGroups.get(0);
					intent.putExtra("groupinfo",item);
					intent.putExtra("user", user);
					intent.putExtra("from", from);
				}else{
					// The picker gets all candidate groups; the return skips analytics and the
					// main start, and the report is opened later from onActivityResult.
					Intent intent2 = new Intent(context,SelGroupActivity.class);
					intent2.putExtra("comGroups",comGroups);
					intent2.putExtra("fromtype","report");
					intent2.putExtra("user",user);
					intent2.putExtra("entry","4");
					extension.startActivityForPluginResult(intent2, REQUEST_REPORT, this);

					return ;
				}

			}
			else
			{
				intent.putExtra("from", from);
			}
			// Set only after the group checks pass, or when no check applies.
			chat_type = 1;

			HashMap<String,String> mapmap = new HashMap<>();
			mapmap.put("entry","user_chat");
			MobclickAgent.onEvent(context,"workreport",mapmap);
		} else if (conversationType == Conversation.ConversationType.GROUP) {
			// Group info may not be cached yet; without it no portrait is passed.
			io.rong.imlib.model.Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
			Uri target_icon = groupInfo != null ? groupInfo.getPortraitUri() : null;
			String target_url = target_icon != null?target_icon.toString():"";
			// Only the id, title and portrait are known here; the other Group fields are null.
			Group group = new Group(targetId,getSessionTitle(),null,null,target_url,null,null,null,null,null,null);
			intent.putExtra("entry", "5");
			intent.putExtra("fromgroup",true);
			intent.putExtra("groupinfo",group);
			intent.putExtra("fromchat",true);

			chat_type = 2;
			HashMap<String,String> mapmap = new HashMap<>();
			mapmap.put("entry","workgroup_chat");
			MobclickAgent.onEvent(context,"workreport",mapmap);
		}

		intent.putExtra("chat_type",chat_type);
		intent.putExtra("chat_targetId",targetId);
		// Request code 11 falls outside onActivityResult's check, so nothing happens when the
		// report activity returns.
		extension.startActivityForPluginResult(intent, 11, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_REPORT) {
			// The picker returns the chosen Group under "selgroup".
			Group item = intent.getParcelableExtra("selgroup");
			Intent intent2 = new Intent(context,ReportTypeActivity.class);
			intent2.putExtra("user",user);
			intent2.putExtra("entry", "4");
			// Source 3 is hardcoded because the picker is launched only on that branch.
			intent2.putExtra("from", 3);
			intent2.putExtra("groupinfo",item);
			// NEW_TASK is added because the start goes through the stored context rather than the
			// extension.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}

	/**
	 * Builds a JSON string for a report, with category "7" and the id converted to a string; if a
	 * put fails, the stack trace is printed and the partly filled object is still returned.
	 */
	private String getExtraReport(Report report) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("category","7");
			jsonObject.put("workreport_id", String.valueOf(report.getId()));
			jsonObject.put("create_uid", report.getpost_uid());
			jsonObject.put("workreport_content", report.getcontent());
			jsonObject.put("create_nickname", report.getpost_nickname());
			jsonObject.put("attachment_type", report.getis_image());
			jsonObject.put("create_time", report.getcreate_time());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
}
