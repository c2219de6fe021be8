/*
 * Renders "DDW:okrfinish" messages in the chat list and handles taps and long presses on them.
 * newView inflates the row and keeps its views in a ViewHolder tag. bindView parses the extra with
 * OKRMessageUtils to show the objective and chooses the bubble drawable by direction. A tap opens
 * OKRInfoActivity for the okr id found in the extra. A long press opens a two-item dialog: delete
 * removes the message locally, and forward hands the content to SelOneActivity.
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
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.rongIM.utils.OKRMessageUtils;

/**
 * Registers this provider for OKRMessageContent with the IM kit and asks it to show read state.
 */
@ProviderTag(messageContent = OKRMessageContent.class, showReadState = true)
public class OKRMessageProvider extends IContainerItemProvider.MessageProvider<OKRMessageContent> {


    @Override
    public void bindView(View v, int position, OKRMessageContent content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // With a non-empty extra, the objective is shown and a sent bubble uses chatto_file.
        // Otherwise the text view is left untouched and a sent bubble uses chatto_expand. A
        // received bubble uses chatfrom_expand in both cases.
        if (null != content.getExtra() && !content.getExtra().isEmpty()) {
            OKRMessageUtils mgsUtils = new OKRMessageUtils(content.getExtra());
            holder.ex_messagee_content.setText(mgsUtils.getOkr_objective());

            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_file
                    : R.drawable.chatfrom_expand);
        }else{
            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand
                    : R.drawable.chatfrom_expand);
        }

    }

    @Override
    public Spannable getContentSummary(OKRMessageContent messageContent) {
        String content = messageContent.getContent();
        return content != null ? new SpannableString(content) : new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, OKRMessageContent content, UIMessage message) {
        // Only a null extra blocks the tap; an empty extra is still passed to OKRMessageUtils.
        if (content.getExtra() != null) {
            OKRMessageUtils mgsUtils = new OKRMessageUtils(content.getExtra());
            Intent intent = new Intent(view.getContext(), OKRInfoActivity.class);
            intent.putExtra("okr_id", mgsUtils.getOkr_id());
            // NEW_TASK is required because the activity is started from the application context,
            // which is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().getApplicationContext().startActivity(intent);
        }
    }
    @Override
    public void onItemLongClick(final View view, int position, final OKRMessageContent messageContent, final UIMessage message) {
        // The dialog positions are fixed: 0 deletes and 1 forwards, and the listener's index
        // checks depend on this order.
        String[] items = new String[2];

        items[0] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete);

        items[1] = view.getContext().getResources().getString(R.string.forward);

        ArraysDialogFragment.newInstance("", items)
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Deletes the stored message by its id with no callback, so success or
                            // failure is not observed.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);

                        } else if (which == 1) {
                            Intent intent = new Intent(view.getContext(), SelOneActivity.class);
                            intent.putExtra("forward_msg_type", true);
                            // The message content itself goes into the Intent as a Parcelable,
                            // which relies on OKRMessageContent's writeToParcel and CREATOR.
                            intent.putExtra("forward_msg", messageContent);
                            // The cast assumes the row sits inside a FragmentActivity. The result
                            // for request code 32 comes back to that activity.
                            FragmentActivity context = (FragmentActivity) view.getContext();
                            context.startActivityForResult(intent, 32);
                        }
                    }

                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }


    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with no parent, so root layout attributes that need a parent are not applied
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_okr_message, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);//内容
        view.setTag(holder);
        return view;
    }

    private boolean isNull(String ele) {
        return null == ele || "".equals(ele);
    }

    /**
     * Keeps the row's child views so that bindView does not look them up on every bind.
     */
    private class ViewHolder {
        TextView ex_messagee_content;
        TextView ex_message_title;
        RelativeLayout contentLayout;
    }
}
