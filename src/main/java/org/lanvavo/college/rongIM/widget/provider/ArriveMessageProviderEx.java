/*
 * Renders, summarises and handles taps on ArriveMessageContentEx messages in a conversation.
 * newView inflates the row and stores its views in a ViewHolder tag, which bindView reads back.
 * bindView and onItemClick parse the message's extra with ArriveMessageUtils to get the title and
 * the arrive id. A long press shows a delete dialog, which also asks ArriveMessageSendModeDialog
 * to delete the arrive record when an id is found.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.messagearrive.ArriveMessageDetailActivity;
import org.lanvavo.college.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.college.rongIM.utils.ArriveMessageUtils;

/**
 * showReadState asks the kit to display read status on these messages.
 */
@ProviderTag(messageContent = ArriveMessageContentEx.class, showReadState = true)
public class ArriveMessageProviderEx extends IContainerItemProvider.MessageProvider<ArriveMessageContentEx> {
    @Override
    public void bindView(View view, int i, ArriveMessageContentEx messageContent, UIMessage uiMessage) {
        // Depends on the ViewHolder tag set in newView.
        ViewHolder holder = (ViewHolder) view.getTag();

        String rawULRS = messageContent.getExtra();
        // The title is set only for a non-empty extra; otherwise the title view is left as it was.
        // Both branches pick the bubble by direction: chatto_white for sent, chatfrom_white for
        // received.
        if(rawULRS != null && !rawULRS.isEmpty()) {
            ArriveMessageUtils arriveMessageUtils = new ArriveMessageUtils(messageContent.getExtra());
            holder.ex_message_title.setText(arriveMessageUtils.getArrive_message());


            holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_white : R.drawable.chatfrom_white);

        }
        else{

            holder.contentLayout.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_white : R.drawable.chatfrom_white);

        }

    }

    @Override
    public Spannable getContentSummary(ArriveMessageContentEx messageContent) {
        // The list summary is the plain content text, or an empty string when null.
        String mSummary = messageContent.getContent();
        if (mSummary != null)
            return new SpannableString(mSummary);
        else
            return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, ArriveMessageContentEx messageContent, UIMessage uiMessage) {
        String rawULRS = messageContent.getExtra();
        // Only a null extra is skipped here, so an empty extra is still parsed. The detail screen
        // gets the arrive id, sender id and whole message. Because it starts from the application
        // context, FLAG_ACTIVITY_NEW_TASK is needed.
        if(rawULRS != null) {
            ArriveMessageUtils arriveMessageUtils = new ArriveMessageUtils(messageContent.getExtra());
            Intent intent = new Intent(view.getContext(),ArriveMessageDetailActivity.class);


            intent.putExtra("arrive_id",arriveMessageUtils.getArrive_id());
            intent.putExtra("send_id",uiMessage.getMessage().getSenderUserId());
            intent.putExtra("message",uiMessage.getMessage());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().getApplicationContext().startActivity(intent);
        }

    }
    @Override
    public void onItemLongClick(final View view, int position, final ArriveMessageContentEx content, final UIMessage message) {
        // The dialog lists a single delete item, which arrives as index 0.
        ArraysDialogFragment.newInstance("", new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The remote arrive record is deleted only when an arrive id parses; the local
                    // message is deleted in every case.
                    ArriveMessageUtils arriveMessageUtils = new ArriveMessageUtils(content.getExtra());
                    if(arriveMessageUtils != null && arriveMessageUtils.getArrive_id() != null)
                        ArriveMessageSendModeDialog.getInstance(view.getContext()).deleteArriveMessage(DingdingApplication.getmAppContext(),arriveMessageUtils.getArrive_id());
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                } else if (which == 1) {
                    // Index 1 opens SelOneActivity to forward this content, with request code 32
                    // on the hosting activity.
                    Intent intent = new Intent(view.getContext(),SelOneActivity.class);
                    intent.putExtra("forward_msg_type",true);
                    intent.putExtra("forward_msg",content);
                    ((FragmentActivity) view.getContext()).startActivityForResult(intent, 32);

                }
            }
        }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());

    }

    /**
     * Row views cached on the row through setTag so bindView can skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout contentLayout;
        TextView ex_messagee_content;
        TextView ex_message_title;
    }


    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent; the list adds it later.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_arrive_message, null);

        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        view.setTag(holder);
        return view;
    }

    /**
     * True for null or the empty string.
     */
    private boolean isNull(String str) {

        if (str == null || "".equals(str)) {
            return true;
        } else {
            return false;
        }

    }


}
