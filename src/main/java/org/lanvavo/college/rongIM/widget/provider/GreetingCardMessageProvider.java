/*
 * Renders DDW:GreetingCard messages in a conversation. newView inflates the item layout and caches
 * its three views in a ViewHolder stored as the view's tag. bindView reuses that holder to set the
 * card icon, pick a left or right bubble by message direction, and show the text of the
 * GreetingCard that Gson parses from the message extra. getContentSummary gives the bracketed text
 * used in conversation previews. onItemClick opens GreetingCardActivity at the card's URL.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.GreetingCard;
import org.lanvavo.college.greetingcard.GreetingCardActivity;

/**
 * Binds this provider to GreetingCardMessageContent and asks the kit to show the read state on
 * these items.
 */
@ProviderTag(messageContent = GreetingCardMessageContent.class,  showReadState = true)

public class GreetingCardMessageProvider extends IContainerItemProvider.MessageProvider<GreetingCardMessageContent> {

    private class ViewHolder {

        TextView tv_content;
        ImageView iv_right;
        RelativeLayout rv_bg;
    }

    private DisplayImageOptions options;

    public GreetingCardMessageProvider() {
        // Image options: RGB_565 bitmaps, memory and disk caching, and corners rounded with a
        // radius of 6 pixels.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    @Override
    public void bindView(View v, int position, GreetingCardMessageContent content, UIMessage message) {
        // When extra is null nothing is set, so the view keeps whatever it showed before.
        String extra = content.getExtra();
        if(extra != null) {
            Gson gson = new Gson();
            // The text shown comes from the card JSON in extra, not from the message's own content
            // field.
            GreetingCard greetingCard = gson.fromJson(extra, GreetingCard.class);
            // The holder was attached by newView, which the kit calls before bindView for a new
            // view.
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.iv_right.setImageResource(R.drawable.icon_greetingcard);
            // Sent messages get the right-hand bubble and received ones the left-hand bubble.
            holder.rv_bg.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.greetingcard_right : R.drawable.greetingcard_left);
            holder.tv_content.setText(greetingCard.getContent());
        }
    }

    @Override
    public Spannable getContentSummary(GreetingCardMessageContent data) {
        // getContent turns null into "", so a message without content gives the summary "[]"
        // rather than an empty one.
        String con = data.getContent();
        if (con != null) {
            return new SpannableString("["+con+"]");
        } else {
            return new SpannableString("");
        }
    }

    @Override
    public void onItemClick(View view, int position, GreetingCardMessageContent content, UIMessage message) {
        String extra = content.getExtra();
        Gson gson = new Gson();
        // Gson returns null for a null or empty extra, and the check below then ignores the click.
        GreetingCard greetingCard = gson.fromJson(extra, GreetingCard.class);
        if (greetingCard == null) {
            return;
        }
        // The activity is started from the application context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        Intent intent = new Intent(view.getContext().getApplicationContext(), GreetingCardActivity.class);
        intent.putExtra("weburl", greetingCard.getUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().getApplicationContext().startActivity(intent);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent; newView is the only place the ViewHolder tag is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.item_greetingcard, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        holder.iv_right = (ImageView) view.findViewById(R.id.iv_right);
        holder.rv_bg = (RelativeLayout) view.findViewById(R.id.rv_bg);
        view.setTag(holder);
        return view;
    }
}
