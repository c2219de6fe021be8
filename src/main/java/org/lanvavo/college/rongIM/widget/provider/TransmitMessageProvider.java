/*
 * Renders TransmitMessageContent messages in the chat list. newView inflates the item layout and
 * stores its child views in a ViewHolder set as the view's tag. bindView reads that holder and
 * fills it from the message's extra string, which is parsed into a TransmitMessage giving a title,
 * text and image URL. onItemClick parses the same extra to pick which activity to open.
 * getContentSummary supplies the conversation preview text.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import org.lanvavo.college.R;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.mediaaccount.entity.TransmitMessage;

@ProviderTag(messageContent = TransmitMessageContent.class)
public class TransmitMessageProvider extends IContainerItemProvider.MessageProvider<TransmitMessageContent> {
    /**
     * Built once and shared by every image load: RGB_565 bitmaps, memory and disk caching, and
     * corners rounded with a 6-pixel radius.
     */
    private DisplayImageOptions options;

    public TransmitMessageProvider() {
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Keeps the child views looked up in newView, so bindView does not search the layout again for
     * each message.
     */
    private class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        ImageView image;
        LinearLayout content_layout;
    }

    @Override
    public void bindView(View v, int position, TransmitMessageContent content, UIMessage message) {
        // Expects the ViewHolder that newView stored as the tag.
        ViewHolder holder = (ViewHolder) v.getTag();
        // A missing or empty extra leaves nothing to parse, so binding stops here and the
        // background choice below is skipped too.
        if (content.getExtra() == null || content.getExtra().isEmpty())
            return;
        TransmitMessage transmitMessage = new TransmitMessage(content.getExtra());
        // The text goes through AndroidEmoji.ensure and is kept as a spannable buffer, so any
        // emoji spans are preserved.
        holder.tv_content.setText(AndroidEmoji.ensure(transmitMessage.getContent()), TextView.BufferType.SPANNABLE);
        holder.tv_title.setText(transmitMessage.getTitle());
        ImageLoader.getInstance().displayImage(transmitMessage.getImgUrl(), holder.image, options);

        // Sent messages get the outgoing bubble background and received ones the incoming bubble.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.content_layout.setBackgroundResource(R.drawable.chatto_file);
        } else {
            holder.content_layout.setBackgroundResource(R.drawable.chatfrom_expand);
        }
    }

    @Override
    public Spannable getContentSummary(TransmitMessageContent data) {
        // The preview is the message's plain content text, and an empty string when it is unset.
        String content = data.getContent();

        if (content != null) {
            return new SpannableString(content);
        }
        return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, TransmitMessageContent content, UIMessage message) {
        // Routing uses two string codes from the parsed extra. Media type "2" or "3" opens the
        // video activity and "1" the web activity; within each, source type "1" calls
        // startMediaActivity and "0" startActivity. Any other combination does nothing. Example:
        // media type "3" with source type "0" calls InfoStreamVideoActivity.startActivity with the
        // article id.
        TransmitMessage transmitMessage = new TransmitMessage(content.getExtra());

        if ("2".equals(transmitMessage.getMedia_type()) || "3".equals(transmitMessage.getMedia_type())) {
            if ("1".equals(transmitMessage.getSource_type())) {
                InfoStreamVideoActivity.startMediaActivity(view.getContext().getApplicationContext(), transmitMessage.getArticleid(), true);

            } else if ("0".equals(transmitMessage.getSource_type())) {
                InfoStreamVideoActivity.startActivity(view.getContext().getApplicationContext(), transmitMessage.getArticleid(), true);

            }
        } else if ("1".equals(transmitMessage.getMedia_type())) {
            if ("1".equals(transmitMessage.getSource_type())) {
                InfoStreamWebActivity.startMediaActivity(view.getContext().getApplicationContext(), transmitMessage.getArticleid(), true);

            } else if ("0".equals(transmitMessage.getSource_type())) {
                InfoStreamWebActivity.startActivity(view.getContext().getApplicationContext(), transmitMessage.getArticleid(), true);

            }
        }

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // group.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_transmit_from, null);

        ViewHolder holder = new ViewHolder();
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        view.setTag(holder);

        return view;
    }
}
