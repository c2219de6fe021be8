/*
 * Extends the RongIM conversation screen. It hides the greeting-card hints while the input has
 * text. On start it sets up an arrive-message helper unless the chat is a special group. It swaps
 * in a custom message list adapter whose warning-icon click offers to resend a failed message.
 * Send clicks go either to the arrive-message dialog or to the default send. The resend flow keeps
 * the tapped message in warnmsg, then the dialog's second button deletes that message locally and
 * resends it by content type.
 */
package org.lanvavo.college.rongIM.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirobex.commonview.dialog.ConfirmDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.NoReadPeopleActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.messagearrive.ArriveMessageChatSendUtil;
import org.lanvavo.college.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.college.messagearrive.GuideArriveMsgUtil;
import org.lanvavo.college.rongIM.FileMessageSender;
import org.lanvavo.college.rongIM.RongCloudEvent;
import org.lanvavo.college.rongIM.adapter.MessageListExAdapter2;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class ConversationExFragment extends ConversationFragment {
    private EditText editText;
    /**
     * The greeting-card icon and redtip are hidden together, both by the text watcher and by
     * checkShowGreetingCardTips.
     */
    private ImageView pw_greetingcard;
    /**
     * mVoiceInputToggle and audioInputToggle are looked up by the same id, rc_audio_input_toggle,
     * so both refer to one view.
     */
    private View mVoiceInputToggle;
    private View audioInputToggle;
    private View mButtonAdd;
    private RongExtension mRongExtension;

    /**
     * Built lazily in onStart and left null in special groups, so every use checks it for null
     * first.
     */
    private ArriveMessageChatSendUtil aMCSUtil;

    private View redtip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view below is found in the layout the superclass inflates, so super must run
        // before the lookups.
        View in = super.onCreateView(inflater, container, savedInstanceState);
        pw_greetingcard = (ImageView) in.findViewById(R.id.pw_greetingcard);
        mRongExtension = (RongExtension) in.findViewById(R.id.rc_extension);
        mVoiceInputToggle = in.findViewById(R.id.rc_audio_input_toggle);
        mButtonAdd = in.findViewById(R.id.rc_plugin_toggle);
        redtip = in.findViewById(R.id.redtip);
        editText = (EditText) in.findViewById(R.id.rc_edit_text);
        audioInputToggle = in.findViewById(R.id.rc_audio_input_toggle);

        checkShowGreetingCardTips();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text hides both hint views. Clearing the field back to length zero
                // calls checkShowGreetingCardTips, which also hides them, so the hints stay hidden
                // either way.
                if(s.length() > 0){
                    pw_greetingcard.setVisibility(View.GONE);
                    redtip.setVisibility(View.GONE);
                }else {
                    checkShowGreetingCardTips();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return in;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A chat can count as special only if it is a GROUP whose row is found in the local group
        // table. A private chat or an unknown group leaves this false.
        boolean isSpecialGroup = false;
        if (getConversationType() == Conversation.ConversationType.GROUP) {
            String userId = Prefs.get(getContext(),"userId");
            Group group = GroupListDBClient.get(getContext()).select(getTargetId(), userId);
            if( group != null){
                isSpecialGroup = BaseUtil.isSpecialGroup(getContext(), group.getGroup_usercode());
            }
        }
        // onStart runs each time the fragment starts again, and the null check keeps it from
        // building and showing a second helper.
        if(!isSpecialGroup && (aMCSUtil == null)){
            aMCSUtil = new ArriveMessageChatSendUtil(editText, mRongExtension);
            aMCSUtil.setConversationInfo(getTargetId(), getConversationType());
            aMCSUtil.show(getActivity());
        }

        // Unlike the helper above, this call runs on every onStart for group chats, special groups
        // included.
        if(getConversationType() == Conversation.ConversationType.GROUP){
            GuideArriveMsgUtil.getInstance().showGuideGroupChat(getActivity());
        }
    }

    /**
     * Empty override, so the superclass scroll handling is not invoked.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Hides both hint views; it is called at creation and whenever the input becomes empty.
     */
    private void checkShowGreetingCardTips() {
        pw_greetingcard.setVisibility(View.GONE);
        redtip.setVisibility(View.GONE);

    }

    @Override
    public void onWarningDialog(String msg) {
        // The superclass warning dialog is skipped only when the conversation URI's last path
        // segment is exactly chatroom.
        String pathLastString = getUri().getLastPathSegment();
        if(!pathLastString.equals("chatroom")) {
            super.onWarningDialog(msg);
        }
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // The stock adapter is replaced, and handlers for the warning icon and the read-receipt
        // state are attached.
        MessageListAdapter messageListAdapter = new MessageListExAdapter2(context);
        messageListAdapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public boolean onWarningViewClick(int position, Message data, View v) {
                // The dialog callback takes no arguments, so the tapped message is kept in a field
                // for it to resend. Tapping another failed message before confirming overwrites
                // this field. Returning true reports the click as handled.
                warnmsg=data;
                new ConfirmDialog(getActivity(), "您需要重发此消息吗?", null, "取消",
                        "重新发送", Color.parseColor("#8a8a8a"),
                        Color.parseColor("#2dc4b9"), false, commonDialogInterface).showDialog();
                return true;
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
                // Forwards to this fragment's own override, which opens the unread-people screen
                // for group messages.
                ConversationExFragment.this.onReadReceiptStateClick(message);
            }
        });
        return messageListAdapter;
    }

//    重发功能的弹框的按钮事件
    private Message warnmsg;
    /**
     * One listener is shared by every resend dialog; the first button runs no code.
     */
    private ConfirmDialog.ButtonListener commonDialogInterface = new ConfirmDialog.ButtonListener() {
        @Override
        public void sel_button_1() {

        }

        @Override
        public void sel_button_2() {
            // The message is deleted locally first and resent only if the deletion reports true.
            // If the deletion returns false, nothing is sent.
            RongIM.getInstance().deleteMessages(new int[]{warnmsg.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if(aBoolean){
                        // The deleted row's id is cleared to 0 before the same Message object is
                        // handed to a send call.
                        warnmsg.setMessageId(0);
                        // The resend path is picked by content type. Images, files and locations
                        // each use their own sender; any other content uses plain sendMessage.
                        if(warnmsg.getContent() instanceof ImageMessage) {
                            // All four callbacks are empty, so the progress and result of an image
                            // resend are not observed.
                            RongIM.getInstance().sendImageMessage(warnmsg, "", "", new RongIMClient.SendImageMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                }

                                @Override
                                public void onProgress(Message message, int i) {

                                }
                            });
                        }
                        else if(warnmsg.getContent() instanceof FileMessage) {
                            // File resends go through FileMessageSender, built with the original
                            // sender's id rather than sent through RongIM directly.
                            FileMessageSender fms = new FileMessageSender(getContext(), warnmsg.getSenderUserId());
                            fms.sendMediaMessage(warnmsg, null, null);
                        }else if(warnmsg.getContent() instanceof LocationMessage) {
                            RongIM.getInstance().sendLocationMessage(warnmsg,null,null,(IRongCallback.ISendMessageCallback) null);
                            // The location resend is followed by clearing the location callback
                            // stored in RongCloudEvent.
                            RongCloudEvent.getInstance().setLastLocationCallback(null);
                        }
                        else {
                            // Text and other content resend with no callback, so the outcome is
                            // not observed here.
                            RongIM.getInstance().sendMessage(warnmsg, null, null, (IRongCallback.ISendMessageCallback) null);
                        }
                    }
                }

                // A deletion error is ignored and nothing is resent.
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

        }

    };

    @Override
    public void onReadReceiptStateClick(Message message){
        // Only group messages open NoReadPeopleActivity. The message is passed along with its
        // target id under the key groupidstr; clicks on other conversation types do nothing.
        if(message.getConversationType()== Conversation.ConversationType.GROUP){
            Intent i = new Intent(getActivity(), NoReadPeopleActivity.class);
            i.putExtra("message",message);
            i.putExtra("groupidstr",message.getTargetId());
            getActivity().startActivity(i);
            Log.w("ConversationFragment", "onReadReceiptStateClick: ");
        }
    }

    public RongExtension getmRongExtension(){
        return mRongExtension;
    }

    /**
     * A voice toggle that is not visible is taken to mean the text-edit mode is showing.
     */
    public boolean isInEditMode(){
        return mVoiceInputToggle.getVisibility() != View.VISIBLE;
    }
    @Override
    public void onSendToggleClick(View v, String text) {

        // Text takes the arrive-message route only when the helper exists, arrive is selected and
        // the text has non-whitespace content. For example, text of two spaces falls through to
        // the normal send.
        if ((aMCSUtil != null) && aMCSUtil.isArriveSelected() &&
                !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())){

            ArrayList<SimpleUser> noReadPeopleNames = getNoreadList(v.getContext());

            ArriveMessageSendModeDialog.getInstance(getActivity())
                    .setMessageContent(text) //内容
                    .setInfo_id("")
                    .setInfo_type(-1)
                    .setNoReadPeopleList(getActivity(), noReadPeopleNames)//未读人员
                    .setTargetId(getTargetId()) //会话ID groupId or userId
                    .setConversationType(getConversationType())//会话类型
                    .sendArriveMessageToserver(getActivity());// 发送文本到服务器保存
        }else {
            super.onSendToggleClick(v, text);
        }

        // After either send path, an open arrive-message panel is torn down and the arrive
        // selection is cleared.
        if (aMCSUtil != null && aMCSUtil.isShow(getActivity())){
            ArriveMessageSendModeDialog.getInstance(getActivity()).destoryView();
            aMCSUtil.setSelected(false);
        }

    }

    @NonNull
    private ArrayList<SimpleUser> getNoreadList(Context context) {
        String source_id = Prefs.get(context, "userId");
        ArrayList<SimpleUser> noReadPeopleNames = new ArrayList<>();
        if (Conversation.ConversationType.GROUP == getConversationType()){
            try {
                noReadPeopleNames.addAll(
                        AllUserDBClient
                                .get(context, source_id)
                                .getGroupUers_s(source_id, getTargetId()));
                // delete self
                Iterator<SimpleUser> iterator = noReadPeopleNames.iterator();
                while (iterator.hasNext()){
                    SimpleUser simpleUser = iterator.next();
                    if (source_id.equals(simpleUser.getClient_id())){
                        iterator.remove();
                        // Stops after the first match, so only one entry for the current user is
                        // removed.
                        break;
                    }
                }
            }catch (Exception e){}
        }else {
            noReadPeopleNames.add(new SimpleUser(getTargetId(), "",""));
        }
        return noReadPeopleNames;
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup container) {
        super.onSwitchToggleClick(v ,container);
        // Once the superclass has switched the input mode, an audio toggle that is now gone causes
        // the arrive-message mode chooser to be hidden.
        if(View.GONE == audioInputToggle.getVisibility()){
            ArriveMessageSendModeDialog.getInstance(getActivity()).hideModeChooseView();
        }
    }
}
