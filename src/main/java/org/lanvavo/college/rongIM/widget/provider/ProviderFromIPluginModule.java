/*
 * A base for chat input extension entries. It forwards IPluginModule's obtainDrawable and
 * obtainTitle to the overridable hooks obtainPluginDrawable and obtainPluginTitle. onClick records
 * the current context, conversation type and target id. getSessionTitle and getSenderTitle read
 * those fields, so subclasses that override onClick should call super first, as NoteInputProvider
 * does. Before any click, the fields are unset unless setContext was used.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import xtom.frame.util.Prefs;

public class ProviderFromIPluginModule implements IPluginModule {


    @Override
    public Drawable obtainDrawable(Context context) {
        return obtainPluginDrawable(context);
    }

    @Override
    public String obtainTitle(Context context) {
        // String.valueOf turns a null title from the default hook into the text "null".
        return String.valueOf(obtainPluginTitle(context));
    }

    protected Drawable obtainPluginDrawable(Context context) {
        return  null;
    }

    protected Context context;
    protected Conversation.ConversationType conversationType;
    protected String targetId;

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // These fields are overwritten on each click, so they describe the conversation where the
        // plugin was last used.
        this.context = currentFragment.getActivity();
        this.conversationType = extension.getConversationType();
        this.targetId = extension.getTargetId();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public CharSequence obtainPluginTitle(Context context)
    {
        return null;
    }

    public Context getContext()
    {
        return context;
    }

    public String getSessionTitle()
    {

        String sessionTitle = "";
        // Group chats use the cached group name, and private chats use the name stored in
        // preferences under "privateChatName". Any other conversation type returns "".
        if(conversationType == Conversation.ConversationType.GROUP)
        {
            // Stays "" if the group info is not cached yet.
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            if (group != null) {
                sessionTitle = group.getName();
            }
        }
        else if(conversationType == Conversation.ConversationType.PRIVATE)
        {
            sessionTitle = Prefs.getString(context, "privateChatName");
        }
        return sessionTitle;
    }

    public String getSenderTitle()
    {
        String senderTitle = "";
        // For a group the sender title is the cached group name, and for a private chat it is the
        // current user's name. Any other type gives "".
        if(conversationType == Conversation.ConversationType.GROUP)
        {
            // Stays "" if the group info is not cached yet.
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            if (group != null) {
                senderTitle = group.getName();
            }
        }
        else if(conversationType == Conversation.ConversationType.PRIVATE)
        {
            senderTitle = RongContext.getInstance().getCurrentUserInfo().getName();
        }

        return senderTitle;
    }
}
