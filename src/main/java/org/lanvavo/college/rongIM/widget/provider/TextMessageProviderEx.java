/*
 * Replaces the kit's default rendering of plain text messages in a chat. newView inflates the text
 * row, stores a ViewHolder on its tag and converts the paddings from dp to pixels once. bindView
 * then sets bubble colours and padding by direction and sets the text, deferring long texts. For
 * two special senders it also turns a keyword in the text into a clickable link. mContext is set
 * in newView and read by bindView, the click handlers and the span listener, so newView must run
 * before any of them. A long press offers copy and delete, and the conversation list summary is
 * cut to 100 characters.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ShouceActivity;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.lanvavo.college.view.RongSpannableTextView;

import xtom.frame.util.Prefs;

/**
 * Registered for the kit's standard TextMessage type, so plain text messages are drawn here
 * instead of by the default provider.
 */
@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageProviderEx extends IContainerItemProvider.MessageProvider<TextMessage> {
    /**
     * pendingText holds the deferred task that sets the text. Replacing or clearing the field
     * cancels that task, because the task applies itself only while it is still the current value.
     */
    class ViewHolder {
        RongSpannableTextView message;
        boolean longClick;
        Runnable pendingText;
    }
    /**
     * Overwritten on each newView call and read later by bindView and the click handlers.
     */
    private Context mContext;
    /**
     * Pixel paddings computed in newView from the screen density; 0 means they have not been
     * computed yet.
     */
    private int bigpad = 0;
    private int smallpad = 0;
    private int toppad = 0;
    private int bottompad = 0;

    @Override
    public void bindView(final View v, int position, TextMessage content, final UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();

        final RongSpannableTextView txtView = holder.message;
        // The system service user id controls both the link colour and the manual-link branch
        // below. The cast requires the application context to be the app's own Application class.
        String sysSerUID = ((DingdingApplication) this.mContext.getApplicationContext()).getSysInitInfo().getsys_service_uid();
        // 设置左右气泡
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.chatto_blue);
            holder.message.setTextColor(0xffffffff);
            holder.message.setLinkTextColor(0xffffffff);
            holder.message.setSpanTextColor(0xffffffff);
            // The bubble's tail side gets the larger padding: the right side for sent messages and
            // the left side for received ones.
            holder.message.setPadding(smallpad, toppad, bigpad, bottompad);
        } else {
            holder.message.setBackgroundResource(R.drawable.chatfrom_white);
            holder.message.setTextColor(0xff000000);
            holder.message.setSpanTextColor(0xff000000);
            // For the system service sender the link colour is not set here, so it keeps whatever
            // value the view already had.
            if(!message.getTargetId().equals(sysSerUID)) {
                holder.message.setLinkTextColor(0xff000000);
            }
            holder.message.setPadding(bigpad,toppad,smallpad, bottompad);
        }

        // Clearing the field first turns any task posted by an earlier bind of this recycled row
        // into a no-op.
        holder.pendingText = null;
        if (message.getTextMessageContent() != null) {
            int textLength = message.getTextMessageContent().length();
            // Texts over 500 characters are set 50 ms later through the view's handler, if there
            // is one. For example, a 600-character message shows up one post later, while a
            // 300-character message is set at once. Without a handler, even long text is set
            // immediately.
            if(v.getHandler() != null && textLength > 500) {
                holder.pendingText = new Runnable() {
                    @Override
                    public void run() {
                        if (holder.pendingText == this) {
                            holder.pendingText = null;
                            txtView.setText(message.getTextMessageContent());
                        }
                    }
                };
                v.getHandler().postDelayed(holder.pendingText, 50);
            } else {
                holder.message.setText(message.getTextMessageContent());
            }
        }

        // 使用帮助类中，系统客服端的标志字段
        String serviceHelper = Prefs.getString(v.getContext(), "sys_service_rongId");
        // For messages received from the system service, the first "使用手册" in the text becomes a
        // link to the manual screen. If the keyword is absent, the text set above stays.
        if(message.getTargetId().equals(sysSerUID) && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            Spannable spannable = new SpannableString(message.getTextMessageContent());
            String text_span = "使用手册";
            SpannableString textSpan = new SpannableString(text_span);
            // The span covers the keyword. If it starts at index 7, the span runs from 7 to 11,
            // since the keyword is four characters long.
            int index = message.getTextMessageContent().toString().indexOf(text_span);
            if(index != -1) {
                spannable.setSpan(new ClickableSpan() {
                                      @Override
                                      public void onClick(View widget) {
                                          Intent intent = new Intent(mContext, ShouceActivity.class);
                                          intent.putExtra("type", 200);
                                          mContext.startActivity(intent);
                                      }
                                  },
                        index,index + textSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Clearing pendingText stops a deferred plain-text task from later overwriting
                // this linked text.
                holder.pendingText = null;
                holder.message.setText(spannable);
            }
        } else if(serviceHelper.equals(message.getTargetId())){
            String url = "";
            String text = "";

            String extra = content.getExtra();
            if(extra != null && !extra.isEmpty()) {
                // If "url" is missing, both values stay "". If only "text" is missing, url is kept
                // but text is "", which matches at index 0 and gives a zero-length span.
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    url = jsonObject.getString("url");
                    text = jsonObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Spannable spannable = new SpannableString(message.getTextMessageContent());
                SpannableString textSpan = new SpannableString(text);
                int index = message.getTextMessageContent().toString().indexOf(text);
                // Copied into a final local so the anonymous span handler can capture it.
                final String finalUrl = url;
                if(index != -1) {
                    holder.message.setLinkTextColor(0xff4baff9);
                    spannable.setSpan(new ClickableSpan() {
                                          @Override
                                          public void onClick(View widget) {
                                              Intent intent = new Intent(mContext, QyxyWebActivity.class);
                                              intent.putExtra("weburl", finalUrl);
                                              mContext.startActivity(intent);
                                          }
                                      },
                            index,index + textSpan.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.pendingText = null;
                    holder.message.setText(spannable);
                }
            }

        }

        // Web links in the text are passed to the kit's conversation behaviour listener. When no
        // listener is set, the click reports false.
        holder.message.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                boolean result = false;
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    result = listener.onMessageLinkClick(v.getContext(), link);
                }
                return result;
            }
        }));

        // Set on every bind so recycled rows also forward span clicks.
        txtView.setmSpannableListener(spannableListener);

    }

    /**
     * Sends the clicked span text as a local broadcast with action
     * "org.lanvavo.college.chat.spanclick" and extra "spantxt", for receivers registered with
     * LocalBroadcastManager in this process. It uses mContext, so newView must have run first.
     */
    private RongSpannableTextView.MySpannableListener spannableListener = new RongSpannableTextView.MySpannableListener() {
        @Override
        public void onSpannableClick(CharSequence spantxt) {
            String sel = spantxt.toString();
            Intent intent = new Intent("org.lanvavo.college.chat.spanclick");
            intent.putExtra("spantxt", sel);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            Log.w("chat", "sel ="+sel);
        }
    };

    @Override
    public Spannable getContentSummary(TextMessage data) {
        // Null data or null content gives a null summary. Content longer than 100 characters is
        // cut to its first 100 before emoji conversion, so a 150-character message shows 100.
        if (data == null) {
            return null;
        }
        String content = data.getContent();
        if (content != null) {
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(content));
        }
        return null;
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }


    @Override
    public void onItemLongClick(final View view, final int position, final TextMessage textMessage, final UIMessage message) {

        ((ViewHolder) view.getTag()).longClick = true;

        // Removes any text selection left by the press so the highlighted range does not stay
        // while the dialog is open.
        if (view instanceof TextView) {//长按,cleartext的method
            CharSequence text = ((TextView) view).getText();

            if (text != null && text instanceof Spannable) {
                Selection.removeSelection((Spannable) text);
            }
        }

        String title = null;

        // Builds the dialog title. Public service conversations use the message's user name, or
        // else the cached profile name. Other conversations use the sender's name from the message
        // when it has one, or else the user info cache. The title stays null if no name is found.
        if (message.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName())
                || message.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            if (message.getUserInfo() != null) {
                title = message.getUserInfo().getName();
            } else {
                // The public service type is derived from the conversation type's numeric value
                // for the profile lookup.
                Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.setValue(message.getConversationType().getValue());
                PublicServiceProfile profile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, message.getTargetId());

                if (profile != null) {
                    title = profile.getName();
                }
            }
        } else {
            if (message.getSenderUserId() != null) {
                UserInfo userInfo;
                if (message.getUserInfo() != null && message.getUserInfo().getName() != null) {
                    userInfo = message.getUserInfo();
                } else {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                }

                if (userInfo != null) {
                    title = userInfo.getName();
                }
            }
        }

        String[] items;


        // Index 0 is copy and index 1 is delete; the handler below acts only on delete.
        String[] items_normal = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy), view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};

        items = items_normal;

        ArraysDialogFragment.newInstance(title, items)
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // 复制不做处理
                        } else if (which == 1) {
                            // Deletes by local message id with no callback.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
                        }
                    }
                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_txt_msg, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (RongSpannableTextView) view.findViewById(R.id.text1);
        view.setTag(holder);
        mContext = context;
        // Runs only while a padding is still 0. Adding 0.5 before truncating rounds to the nearest
        // pixel, so density 2.0 gives 44, 32, 20 and 20 pixels.
        if(bigpad == 0 || smallpad == 0) {
            float density = context.getResources().getDisplayMetrics().density;
            bigpad = (int) (22 * density + 0.5f);
            smallpad = (int) (16 * density + 0.5f);
            toppad = (int) (10 * density + 0.5f);
            bottompad = (int) (10 * density + 0.5f);
        }
        return view;
    }
}
