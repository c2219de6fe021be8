/*
 * Starts the approval-creation flow from a chat's plugin panel by packing the current peer or
 * group into an Intent for ApproveTypeActivity. For a private chat it may first intersect the
 * local user's groups with the peer's groups. It stops with a toast when none overlap, detours
 * through SelGroupActivity when several do, and onActivityResult then resumes with the chosen
 * group. The user field links those two steps: new_approve fills it before launching, and
 * onActivityResult reads it back. sendApprove and getExtraApprove build an ExMessageContent whose
 * extra is a JSON approval summary.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveTypeActivity;
import org.lanvavo.college.activity.SelGroupActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class ApproveInputProvider extends ProviderFromIPluginModule {
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * Peer built by new_approve for a private chat and read again in onActivityResult. It keeps
     * the value from the most recent private-chat click and is null before the first one.
     */
    SimpleUser user;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_approve);
    }

    @Override
    public String obtainPluginTitle(Context context) {
        return context.getString(R.string.string_approve);
    }

    /**
     * Request code used by both launches in new_approve; onActivityResult acts only on results
     * carrying this code.
     */
    private  int RESULT_APPROVE = 21;

    /**
     * Extras depend on the conversation type. A type that is neither PRIVATE nor GROUP still
     * launches ApproveTypeActivity, with chat_type 0 and only the target id.
     */
    public void new_approve(Fragment fragment,RongExtension extension){

        Intent intent = new Intent(context, ApproveTypeActivity.class);
        int chat_type = 0;
        if (extension.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(extension.getTargetId());
            // A missing cached user or portrait gives an empty url rather than null.
            Uri uri = (userInfo != null) ? userInfo.getPortraitUri() : null;
            String url = (uri != null) ? uri.toString() : "";
            intent.putExtra("entry", "4");
            String name  = (userInfo != null) ? userInfo.getName() : null;
            // Falls back to a name kept in preferences when the user cache has no name.
            if(name == null)
                name = Prefs.getString(context,"privateChatName");
            user = new SimpleUser(extension.getTargetId(),name,url,false,0);
            intent.putExtra("user",user);

            // "approve_from" defaults to 3. Only 3 runs the shared-group check; any other value is
            // forwarded to ApproveTypeActivity as "from".
            int from = Prefs.getInt(context,"approve_from",3);
            if(from == 3){
                ArrayList<Group> mgroupinfo = new ArrayList<>();
                GroupListDBClient dbClient = GroupListDBClient.get(context);
                String myuserid =  Prefs.getString(context,"myuserid");
                ArrayList<Group> groupList = dbClient.select(myuserid);

                AllUserDBClient allUserDBClient=AllUserDBClient.get(context,myuserid);
                ArrayList<OneUser> userTargetIds = allUserDBClient.getUers(myuserid, extension.getTargetId());
                // Both lists must be non-empty. The local user's own list is checked first, so
                // that message wins when both are empty.
                if(groupList == null || groupList.size() == 0){
                    ToastUtils.showLongToast(context,"你还没有加入任何团队");
                    return;
                }
                else if(userTargetIds == null || userTargetIds.size() == 0){
                    ToastUtils.showLongToast(context,"对方没有加入任何团队");
                    return;
                }
                // Keeps each of my groups whose id matches a workgroup_id in the peer's rows, and
                // the inner break adds each group at most once. For example, my groups [A,B,C] and
                // peer rows [B,C,C] give [B,C].
                if(groupList != null && userTargetIds != null){
                    for(int i = 0; i < groupList.size(); i++){
                        Group tempGroup = groupList.get(i);
                        String tempGroupId = tempGroup.getGroup_id();
                        for(int j = 0; j < userTargetIds.size(); j++){
                            String tempUesrGroupId = userTargetIds.get(j).getworkgroup_id();
                            if(tempGroupId.equals(tempUesrGroupId)){
                                mgroupinfo.add(tempGroup);
                                break;
                            }
                        }
                    }
                }

                // No shared group ends with a toast. Two or more open SelGroupActivity with the
                // candidates, and the flow continues in onActivityResult. Exactly one is attached
                // directly to the ApproveTypeActivity intent.
                if(mgroupinfo.size() == 0) {
                    ToastUtils.showLongToast(context,"不在同一企业/团队不能对他发起审批哦");
                    return;
                }
                else if(mgroupinfo.size() != 1){
                    Intent intent2 = new Intent(context, SelGroupActivity.class);
                    intent2.putExtra("comGroups",mgroupinfo);
                    intent2.putExtra("fromtype","approveHomePage");
                    intent2.putExtra("user",user);
                    intent2.putExtra("entry","4");
                    extension.startActivityForPluginResult(intent2, RESULT_APPROVE, this);
                    return;
                }

                intent.putExtra("groupinfo",mgroupinfo.get(0));
            }
            else intent.putExtra("from",from);

               HashMap<String, String> map = new HashMap<>();

            map.put("entry","user_chat");
            MobclickAgent.onEvent(context,"approve",map);
            // chat_type tells ApproveTypeActivity where the request came from: 1 for private, 2
            // for group, 0 for anything else.
            chat_type = 1;
        }
        else if(extension.getConversationType() == Conversation.ConversationType.GROUP){
            io.rong.imlib.model.Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(extension.getTargetId());
            Uri uri = (groupInfo != null) ? groupInfo.getPortraitUri() : null;
            String url = (uri != null) ? uri.toString() : "";
            // Wraps the group id, name and portrait url into the app's Group; every other field is
            // null.
            Group g = new Group(extension.getTargetId(),(groupInfo != null) ? groupInfo.getName() : null,null,null,url,null,null,null,null,null,null);
            intent.putExtra("fromgroup",true);
            intent.putExtra("groupinfo",g);
            intent.putExtra("fromchat",true);
            intent.putExtra("entry","5");
            intent.putExtra("workgroup_id",extension.getTargetId());
            intent.putExtra("workgroup_name",(groupInfo != null) ? groupInfo.getName() : null);
            chat_type = 2;

            HashMap<String, String> map = new HashMap<>();
            map.put("entry","workgroup_chat");
            MobclickAgent.onEvent(context,"approve",map);
        }

        // Extras common to every path. The activity is started through the extension so that its
        // result returns to this module under RESULT_APPROVE.
        intent.putExtra("chat_type",chat_type);
        intent.putExtra("chat_targetId",extension.getTargetId());
        extension.startActivityForPluginResult(intent, RESULT_APPROVE, this);

    }
    @Override
    public void onClick(Fragment fragment, RongExtension extension) {
        super.onClick(fragment, extension);

        // The parent onClick runs first, then the approval flow starts.
        new_approve(fragment,extension);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the group picked in SelGroupActivity under "selgroup". It opens
        // ApproveTypeActivity with the stored user, entry "4" and from 3, the same values the
        // single-group path implies. FLAG_ACTIVITY_NEW_TASK lets the start succeed even when
        // context is not an Activity.
        if(resultCode == Activity.RESULT_OK && requestCode == RESULT_APPROVE){
            Group group = data.getParcelableExtra("selgroup");
            Intent intentSend = new Intent(context, ApproveTypeActivity.class);
            intentSend.putExtra("user",user);
            intentSend.putExtra("entry","4");
            intentSend.putExtra("from",3);
            intentSend.putExtra("groupinfo",group);
            intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentSend);
        }
    }

    /**
     * The summary is the approve string in square brackets, and the JSON payload goes in extra.
     * The message goes to the conversationType and targetId fields with a fixed push text.
     */
    private void sendApprove(Approve msg){
        String mSummary = "["+context.getResources().getString(R.string.string_approve)+"]";

        ExMessageContent content = ExMessageContent.obtain(mSummary, getExtraApprove(msg));

        RongIM.getInstance().sendMessage(conversationType, targetId, content, "你有一条新消息", null, null, null);
    }

    /**
     * Every value is stored as a string under category "6"; for example, id 12 becomes "12". On a
     * JSONException it returns whatever keys were put before the failure.
     */
    private String getExtraApprove(Approve msg){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category","6");
            jsonObject.put("approve_id",String.valueOf(msg.getId()));
            jsonObject.put("approve_title",msg.gettitle());
            jsonObject.put("approve_content",msg.getcontent());
            jsonObject.put("approve_canceled",String.valueOf(msg.getis_delete()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
