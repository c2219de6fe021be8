/*
 * Renders "DDW:okrnew" messages in the chat list and handles taps and long presses on them.
 * newView inflates the row and stores its views in a ViewHolder tag. bindView fills the title,
 * body, type label and bubble from the extra, which it parses with OKRMessageUtils, or from the
 * plain content when the extra is empty. A tap opens OKRInfoActivity with the okr id taken from
 * the extra. A long press offers delete, which removes the message locally, or forward, which
 * sends the content to SelOneActivity.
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
 * Registers this provider for OKRNewMessageContent with the IM kit and asks it to show read state.
 */
@ProviderTag(messageContent = OKRNewMessageContent.class, showReadState = true)
public class OKRNewMessageProvider extends IContainerItemProvider.MessageProvider<OKRNewMessageContent> {


    @Override
    public void bindView(View v, int position, OKRNewMessageContent content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // With a non-empty extra, the title shows the objective, the body shows the result, the
        // type shows string_okr, and a sent bubble uses chatto_file. Otherwise both the title and
        // the body show the content, the type shows a fixed literal, and a sent bubble uses
        // chatto_expand. A received bubble uses chatfrom_expand in both cases.
        if (null != content.getExtra() && !content.getExtra().isEmpty()) {
            OKRMessageUtils mgsUtils = new OKRMessageUtils(content.getExtra());
            holder.ex_message_title.setText(mgsUtils.getOkr_objective());
            holder.ex_messagee_content.setText(mgsUtils.getOkr_result());
            holder.ex_messagee_content.setVisibility(View.VISIBLE);
            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_file
                    : R.drawable.chatfrom_expand);
            // The type label is set in both branches, so a recycled row does not keep the previous
            // message's label.
            holder.ex_message_type.setText(R.string.string_okr);
        } else {
            holder.ex_message_title.setText(content.getContent());
            holder.ex_messagee_content.setText(content.getContent());
            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand
                    : R.drawable.chatfrom_expand);
            holder.ex_message_type.setText("未知");
        }

    }

    @Override
    public Spannable getContentSummary(OKRNewMessageContent messageContent) {
        String content = messageContent.getContent();
        return content != null ? new SpannableString(content) : new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, OKRNewMessageContent content, UIMessage message) {
        // Only a null extra stops the tap; an empty string is still handed to OKRMessageUtils.
        if (content.getExtra() != null) {
            OKRMessageUtils mgsUtils = new OKRMessageUtils(content.getExtra());
            Intent intent = new Intent(view.getContext(), OKRInfoActivity.class);
            intent.putExtra("okr_id", mgsUtils.getOkr_id());
            // NEW_TASK is needed because the start goes through the application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().getApplicationContext().startActivity(intent);
        }
    }
    @Override
    public void onItemLongClick(final View view, int position, final OKRNewMessageContent messageContent, final UIMessage message) {
        // Item 0 is delete and item 1 is forward; the listener's index checks must follow this
        // order.
        String[] items = new String[2];

        items[0] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete);

        items[1] = view.getContext().getResources().getString(R.string.forward);

        ArraysDialogFragment.newInstance("", items)
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Removes the stored message by its id and passes no callback, so the
                            // outcome is not reported.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);

                        } else if (which == 1) {
                            Intent intent = new Intent(view.getContext(), SelOneActivity.class);
                            intent.putExtra("forward_msg_type", true);
                            // Forwards the content object itself as a Parcelable extra, which
                            // relies on OKRNewMessageContent's writeToParcel and CREATOR.
                            intent.putExtra("forward_msg", messageContent);
                            // This assumes the row is hosted by a FragmentActivity, which then
                            // receives the result for request code 32.
                            FragmentActivity context = (FragmentActivity) view.getContext();
                            context.startActivityForResult(intent, 32);
                        }
                    }

                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with no parent, so root layout attributes that depend on a parent are not
        // resolved here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_expand_okr, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        holder.ex_message_type = (TextView) view.findViewById(R.id.ex_message_type);//type名称
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);//内容
        //最外层布局
        holder.messageLayout = (RelativeLayout) view.findViewById(R.id.message_layout);
        view.setTag(holder);
        return view;
    }

    /**
     * Keeps the row's child views, including the outer layout, so that bindView does not call
     * findViewById on each bind.
     */
    private class ViewHolder {
        TextView ex_messagee_content;
        TextView ex_message_title;
        TextView ex_message_type;
        RelativeLayout contentLayout;
        RelativeLayout messageLayout;
    }
}
