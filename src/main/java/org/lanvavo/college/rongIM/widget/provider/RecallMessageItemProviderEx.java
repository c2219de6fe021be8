/*
 * Renders recall notifications in the chat list as a centered line of text, and returns the same
 * text as the conversation summary. The text is the "you recalled" string when the operator is the
 * current user. Otherwise it is the operator's display name plus the recalled suffix, with the
 * name replaced by a note name from the application's note list when one matches the user id. When
 * user info or its name is missing, the raw operator id stands in for the name. newView builds the
 * row and stores a ViewHolder as its tag, and bindView reads that tag back.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;

/**
 * Recall notices show no portrait, warning or progress, are centered, and their summary carries no
 * sender name.
 */
@ProviderTag(messageContent = RecallNotificationMessage.class, showSummaryWithName = false, showPortrait = false, centerInHorizontal = true, showWarning = false, showProgress = false)
public class RecallMessageItemProviderEx extends IContainerItemProvider.MessageProvider<RecallNotificationMessage> {

    /**
     * Used only to reach the application object, which holds the note-name list.
     */
    Context mcontext;
    public RecallMessageItemProviderEx(Context context)
    {
        mcontext = context;
    }

    class ViewHolder {
        TextView contentTextView;
    }

    @Override
    public void bindView(View view, int i, RecallNotificationMessage content, UIMessage uiMessage) {
        // The tag is the holder that newView attached to this row.
        ViewHolder holder = (ViewHolder) view.getTag();
        if(content == null || uiMessage == null)
            return;

        String name;

        // Comparing with the signed-in user decides between the first-person string and a named
        // string.
        if (content.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            name = RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(content.getOperatorId());
            if(userInfo!=null && userInfo.getName() != null){
                // The cast requires the application object to be a DingdingApplication.
                ArrayList<NoteName>notelist =((DingdingApplication)(mcontext.getApplicationContext())).getnote_names();
                String temp = userInfo.getName();
                String uid = userInfo.getUserId();
                if (notelist != null)
                {
                    // The first entry whose uid matches wins; for example, with two notes for uid
                    // "u1" only the first note name is used.
                    for (NoteName item:notelist)
                    {
                        if(item.getuid().equals(uid))
                        {
                            temp = item.getnote_name();
                            break;
                        }
                    }
                }
                name = temp + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }else{
                // With no usable user info the id itself is shown, for example "u9" followed by
                // the recalled suffix.
                name = content.getOperatorId() + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }
        }

        holder.contentTextView.setText(name);
    }

    @Override
    public Spannable getContentSummary(RecallNotificationMessage data) {
        // Returns null rather than an empty summary when there is no operator id.
        if (data == null || TextUtils.isEmpty(data.getOperatorId())) {
            return null;
        }
        String name;

        // Same naming rule as bindView, so a change to one should be mirrored in the other.
        if (data.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            name = RongContext.getInstance().getString(R.string.rc_you_recalled_a_message);
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getOperatorId());
            if(userInfo!=null && userInfo.getName() != null){
                ArrayList<NoteName>notelist =((DingdingApplication)(mcontext.getApplicationContext())).getnote_names();
                String temp = userInfo.getName();
                String uid = userInfo.getUserId();
                if (notelist != null)
                {
                    for (NoteName item:notelist)
                    {
                        if(item.getuid().equals(uid))
                        {
                            temp = item.getnote_name();
                            break;
                        }
                    }
                }
                name = temp + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }else{
                name = data.getOperatorId() + RongContext.getInstance().getString(R.string.rc_recalled_a_message);
            }
        }

        return new SpannableString(name);
    }


    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView)view.findViewById(R.id.rc_msg);
        // LinkMovementMethod makes any links in the notification text clickable.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    /**
     * Recall rows ignore both clicks and long clicks.
     */
    @Override
    public void onItemClick(View view, int i, RecallNotificationMessage content, UIMessage message) {

    }
    @Override
    public void onItemLongClick(View view, int i, RecallNotificationMessage content, UIMessage message)
    {

    }
}
