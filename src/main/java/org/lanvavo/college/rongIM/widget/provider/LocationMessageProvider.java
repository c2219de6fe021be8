/*
 * Renders a custom location message in the chat list and reacts to taps on it. newView inflates
 * the row and stores its child views in a ViewHolder tag; bindView reads that tag back to pick the
 * bubble drawable by direction. bindView also parses the message's extra with
 * GroupMessage.groupMessage and shows or hides the wait label and the detail icon, depending on
 * whether the receipt flag is "N". onItemClick parses the extra the same way. Tapping a received
 * message whose flag is "N" opens LocationStatusDetail, passing the target user and the location
 * id under "groupId".
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.college.R;
import org.lanvavo.college.stuffLocation.activity.LocationStatusDetail;
import org.lanvavo.college.stuffLocation.entity.GroupMessage;

/**
 * Registers this provider with the IM kit for LocationMessageContent. showReadState asks the kit
 * to show read state on these rows.
 */
@ProviderTag(messageContent = LocationMessageContent.class,showReadState = true)
public class LocationMessageProvider extends IContainerItemProvider.MessageProvider<LocationMessageContent> {


    @Override
    public void bindView(View v, int position, LocationMessageContent content, UIMessage message) {
        // The holder exists only on views built by newView, so bindView depends on the kit passing
        // a row that newView created.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.ex_message_layout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND?R.drawable.chatto_file:R.drawable.chatfrom_expand);
        holder.ex_message_title.setText(content.getContent());
        // A sent message hides the detail icon and shows the wait label while the receipt flag is
        // "N". A received message hides the wait label and shows the detail icon while the flag is
        // "N". Each branch sets both of its views so a recycled row carries no state from a
        // previous message.
        if(message.getMessageDirection() == Message.MessageDirection.SEND){
            holder.iv_detail.setVisibility(View.GONE);
            if("N".equals(GroupMessage.groupMessage(content.getExtra()).getIsReceipt())){
                holder.tv_wait.setVisibility(View.VISIBLE);
            }else{
                holder.tv_wait.setVisibility(View.GONE);
                holder.ex_message_title.setText(content.getContent());
            }
        }else if(message.getMessageDirection() == Message.MessageDirection.RECEIVE){
            holder.tv_wait.setVisibility(View.GONE);
            if("N".equals(GroupMessage.groupMessage(content.getExtra()).getIsReceipt())){
                holder.iv_detail.setVisibility(View.VISIBLE);
            }else{
                holder.iv_detail.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Spannable getContentSummary(LocationMessageContent locationMessageContent) {
        String content = locationMessageContent.getContent();
        // Turns a null content into an empty span, so the conversation summary is never null.
        return content != null ? new SpannableString(content) : new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int i, LocationMessageContent content, UIMessage uiMessage) {
        // Only received messages whose receipt flag is "N" respond to a tap; any other message
        // ignores it.
        if(uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE && "N".equals(GroupMessage.groupMessage(content.getExtra()).getIsReceipt())){
            Intent intent = new Intent(view.getContext().getApplicationContext(),LocationStatusDetail.class);
            // A message decoded without a "user" object has no user info; the reply then goes to
            // its sender.
            if(content.getUserInfo() != null){
                intent.putExtra("username",content.getUserInfo().getName());
                intent.putExtra("targetId", content.getUserInfo().getUserId());
            }else{
                intent.putExtra("targetId", uiMessage.getSenderUserId());
            }
            // The location id read from the extra is passed under the "groupId" key.
            intent.putExtra("groupId", GroupMessage.groupMessage(content.getExtra()).getLocationid());
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with no parent, so root layout attributes that need a parent are not resolved
        // at this point.
        View view = LayoutInflater.from(context).inflate(R.layout.item_messageprovider_loaction, null);
        ViewHolder  holder = new ViewHolder();
        holder.iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
        holder.ex_message_layout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        holder.ex_message_title = (TextView)view.findViewById(R.id.ex_message_title);
        holder.tv_wait = (TextView)view.findViewById(R.id.tv_wait);
        view.setTag(holder);
        return view;
    }
    /**
     * Keeps the row's child views so that bindView does not call findViewById on every bind.
     */
    class ViewHolder {
        ImageView iv_detail;
        RelativeLayout ex_message_layout;
        TextView ex_message_title;
        TextView tv_wait;
    }

}
