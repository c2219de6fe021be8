/*
 * Adds a task entry to the chat input panel that opens the task-sending screen, prefilled for the
 * current conversation. onClick builds one intent. For a private chat it passes the target user's
 * id, the session title and an avatar path. For a group chat it passes a group entity plus the
 * group's id, name and avatar. Every case also passes the chat type and target id, and other
 * conversation types send chat type 0 with no recipient extras.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.SendTaskActivityNew;

public class TaskInputProvider extends ProviderFromIPluginModule {

    private int REQUEST_TASK = 20;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_task);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {

        return context.getString(R.string.string_task);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = null;
        intent = new Intent(context,SendTaskActivityNew.class);
        // 0 means neither private nor group, 1 means private and 2 means group. The value is sent
        // as "chat_type".
        int chat_type = 0;
        if(extension.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // Uses the current user's info and falls back to the target's cached info; if both are
            // null, the avatar stays empty.
            UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
            if(userInfo == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(extension.getTargetId());
            }
            // Stays "" when no portrait is known, so the avatar extra is never null.
            String portraitPath = "";
            Uri portraitUri = userInfo != null ? userInfo.getPortraitUri() : null;
            if(portraitUri != null) {
                portraitPath = portraitUri.toString();
            }

            chat_type = 1;
            intent.putExtra("forresult",true);
            intent.putExtra("sendtota", true);
            intent.putExtra("sendtouserid",extension.getTargetId());
            intent.putExtra("sendtousername",getSessionTitle());
            intent.putExtra("sendtouseravatar", portraitPath);
            // The entry value differs by path: "7" here and "8" for groups.
            intent.putExtra("entry", "7");
        } else if(extension.getConversationType() == Conversation.ConversationType.GROUP) {
            String portraitPath = "";
            // Group info comes from the kit's cache. If nothing is cached, the avatar stays ""
            // while the id and title are still sent.
            Group group = RongUserInfoManager.getInstance().getGroupInfo(extension.getTargetId());
            if(group != null) {
                Uri portraitUri = group.getPortraitUri();
                if(portraitUri != null) {
                    portraitPath = portraitUri.toString();
                }
            }

            chat_type = 2;
            // Only the id, title and portrait path are filled in; every other constructor argument
            // is null.
            intent.putExtra("sendgroupinfo",
                    new org.lanvavo.college.entity.Group(extension.getTargetId(),
                            getSessionTitle(), null,
                            null, portraitPath,
                            null,null,null,null,null,null));
            intent.putExtra("forresult",true);
            intent.putExtra("sendtogroup", true);
            intent.putExtra("groupid",extension.getTargetId());
            intent.putExtra("groupname",getSessionTitle());
            intent.putExtra("groupavatar", portraitPath);
            intent.putExtra("entry", "8");
        }

        // 设置当前的聊天类型（私聊/群聊）
        intent.putExtra("chat_type", chat_type);
        // 设置当前聊天的接收人ID
        intent.putExtra("chat_targetId", extension.getTargetId());
        // NEW_TASK allows the launch when context is not an Activity. Results do not come back
        // here: startActivity is used, and onActivityResult below is empty.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
