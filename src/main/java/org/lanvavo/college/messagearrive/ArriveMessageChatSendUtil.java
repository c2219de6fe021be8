/*
 * Adds a clickable tip icon to a chat input box, placed inside the box's parent at its
 * bottom-right corner, and keeps an on/off flag for the arrival mode. show must run before
 * setSelected, because show inflates tipsView and setSelected reads it. setConversationInfo
 * supplies the type and targetId that the deferred padding step, the click handler and
 * getNoreadList read later. A click opens the shared mode-choose dialog and passes it this object
 * and the list of recipients.
 */
package org.lanvavo.college.messagearrive;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class ArriveMessageChatSendUtil {


    private EditText inputEdit;
    private ViewGroup editParentView;
    private View rootView;
    private View tipsView;
    private View modeChooseView;
    private boolean isSelect;
    private Conversation.ConversationType type;
    private String targetId;

    public ArriveMessageChatSendUtil(EditText inputEdit, View rootView) {
        this.inputEdit = inputEdit;
        this.rootView = rootView;
        // The parent is cast to ViewGroup, and the RelativeLayout rules added in show only take
        // effect if it is a RelativeLayout.
        editParentView = (ViewGroup) inputEdit.getParent();
    }

    //初始化图片
    public void show(final Activity activity) {
        tipsView = LayoutInflater.from(inputEdit.getContext()).
                inflate(R.layout.dialog_send_arrive_message_input_tips, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, inputEdit.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, inputEdit.getId());
        params.setMargins(0, 0, 10, 10);
        editParentView.addView(tipsView, params);
        // Posted so the icon has been laid out and has a width. The input's right padding is then
        // set to that width so typed text stops before the icon.
        tipsView.post(new Runnable() {
            @Override
            public void run() {

                inputEdit.setPadding(inputEdit.getPaddingLeft(), inputEdit.getPaddingTop(), tipsView.getWidth(),
                        inputEdit.getPaddingBottom());
                // The guide overlay is shown only in private chats, not in groups.
                if (type == Conversation.ConversationType.PRIVATE) {
                    GuideArriveMsgUtil.getInstance().showArriveTopGuide(activity, tipsView, R.drawable.arrive_guide_chat_input_tips);
                }

            }
        });

        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is handed this util and the recipient list built at click time, so
                // the list reflects the current targetId and type.
                ArriveMessageSendModeDialog.getInstance(v.getContext())
                        .showChatConversationModeChoose(v.getContext(), rootView, ArriveMessageChatSendUtil.this)
                        .setNoReadPeopleList(getNoreadList(v.getContext()));
                if (Conversation.ConversationType.GROUP == type) {
                    BaseUtil.setUmengEvent(activity, "bida_grouplingdang");
                } else {
                    BaseUtil.setUmengEvent(activity, "bida_singlelingdang");

                }

            }
        });
    }

    /**
     * tipsView is cast to ImageView, so the inflated layout's root must be an ImageView.
     */
    public void setSelected(boolean selected) {
        isSelect = selected;
        ((ImageView) tipsView).setImageResource(selected ? R.drawable.arrive_chat_input_select : R.drawable.arrive_chat_input_none);

    }

    public boolean isArriveSelected() {
        return isSelect;
    }


    public void setConversationInfo(String targetId, Conversation.ConversationType type) {
        this.type = type;
        this.targetId = targetId;
    }

    @NonNull
    private ArrayList<SimpleUser> getNoreadList(Context context) {
        String uid = Prefs.get(context, "userId");
        ArrayList<SimpleUser> list = new ArrayList<>();
        if (Conversation.ConversationType.GROUP == type) {
            try {
                list.addAll((AllUserDBClient.get(context, uid).getGroupUers_s(uid, targetId)));
                Iterator<SimpleUser> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (uid.equals(iterator.next().getClient_id())) {
                        iterator.remove();
                        break;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            list.add(new SimpleUser(targetId, "", ""));
        }
        return list;
    }

    /**
     * Visibility is read from the dialog singleton for this activity, not from this object's own
     * state.
     */
    public boolean isShow(FragmentActivity activity) {
        return ArriveMessageSendModeDialog.getInstance(activity).isShow();
    }
}
