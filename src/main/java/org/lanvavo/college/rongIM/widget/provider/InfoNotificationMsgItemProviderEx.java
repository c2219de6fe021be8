/*
 * Shows InformationNotificationMessage items as centered notices and writes their
 * conversation-list summaries. newView inflates the layout and keeps its text view, sign-in name
 * view and sign-in container in a ViewHolder. bindView sets the base text and style, then
 * parseQdNotify reads the JSON extra to choose between the plain text view and the sign-in view.
 * parseQdNotify and getContentSummary both replace text with a note name from the list
 * DingdingApplication holds, matched by uid. So the context passed to the constructor must belong
 * to that application.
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

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;

/**
 * <p>当接收到io.rong.message.InformationNotificationMessage时，使用该Provider展示消息</p>
 *
 */
@ProviderTag(messageContent = InformationNotificationMessage.class, showProgress = false, showWarning = false, showPortrait = false, showSummaryWithName = false, centerInHorizontal = true)
public class InfoNotificationMsgItemProviderEx extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {

    /**
     * Its application context is cast to DingdingApplication each time the note-name list is
     * needed.
     */
    Context mcontext;
    public InfoNotificationMsgItemProviderEx(Context context) {
        mcontext = context;
    }

    @Override
    public void bindView(View v, int position, InformationNotificationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // An empty message returns before any view is changed, so the view keeps its earlier text
        // and visibility.
        if(content == null || TextUtils.isEmpty(content.getMessage())){
            return;
        }

        holder.contentTextView.setText(content.getMessage());
        // Background, color and compound drawables are set again on every bind, so a reused view
        // does not carry over an earlier item's style.
        holder.contentTextView.setBackgroundResource(R.drawable.rc_corner_time);
        holder.contentTextView.setTextColor(v.getContext().getResources().getColor(R.color.rc_text_color_primary_inverse));
        holder.contentTextView.setCompoundDrawables(null, null, null, null);
        // This runs last because for category "1" it replaces the text set above with the
        // note-name version.
        parseQdNotify(content, holder, v);
    }

    /**
     * Changes the layout by the category in extra. Category "9" is a sign-in, shown in the
     * separate sign-in view under the user's note name. Category "1" is a read receipt: the
     * reader's note name replaces the text before "阅读了". Any other category shows the plain text.
     * A null extra shows the plain text.
     */
    private void parseQdNotify(InformationNotificationMessage content,ViewHolder holder, View v){
        try {
            String extra = content.getExtra();
            if(extra != null){
                JSONObject jsslc = new JSONObject(extra);
                if(jsslc.has("category") && jsslc.getString("category").equals("9")){
                    ArrayList<NoteName> mlist_notename = ((DingdingApplication)mcontext.getApplicationContext()).getnote_names();
                    String conName = content.getMessage();
                    // getString throws when "uid" is missing, and the catch only prints it, so the
                    // view keeps the plain text from bindView and whatever visibility it had
                    // before.
                    String uid = jsslc.getString("uid");

                    if(mlist_notename!=null && mlist_notename.size()>0) {
                        for(NoteName nn : mlist_notename){
                            if(uid != null && nn.getuid().equals(uid)) {
                                // For example, a matching uid with note name "N" shows "新签到：N";
                                // when nothing matches, the original message text is shown.
                                conName = "新签到："+nn.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.namestr.setText(conName);
                    holder.contentTextView.setVisibility(View.GONE);
                    holder.rc_info_qiandao.setVisibility(View.VISIBLE);
                }else if(jsslc.has("category") && jsslc.getString("category").equals("1")){//已读通知
                    String conName = content.getMessage();
                    // A missing "post_uid" throws in the same way and leaves the view as bindView
                    // set it.
                    String u = jsslc.getString("post_uid");//已读uid
                    String notename = null;
                    ArrayList<NoteName> mlist_notename = ((DingdingApplication)mcontext.getApplicationContext()).getnote_names();
                    if(mlist_notename!=null && mlist_notename.size()>0) {
                        for(NoteName nn : mlist_notename){
                            if(nn.getuid().equals(u)) {
                                notename = nn.getnote_name();
                                break;
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(notename)){
                        // For example, the note name "N" and the message "U阅读了公告" give "N阅读了公告".
                        // startIndex must be above 0, so the text is kept when the marker is
                        // missing or starts the message.
                        int startIndex = conName.indexOf("阅读了");
                        if(startIndex>0){
                            conName = notename+conName.substring(startIndex);
                        }
                    }
                    holder.contentTextView.setText(conName);
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.rc_info_qiandao.setVisibility(View.GONE);
                }else{
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.rc_info_qiandao.setVisibility(View.GONE);
                }
            }else{
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.rc_info_qiandao.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {

        try {
            String extra = data.getExtra();
            if(extra != null){
                JSONObject jsslc = new JSONObject(extra);
                // Only category "9" changes the summary; every other category and a null extra
                // fall through to the plain message text below.
                if(jsslc.has("category") && jsslc.getString("category").equals("9")){
                    ArrayList<NoteName> mlist_notename = ((DingdingApplication)mcontext.getApplicationContext()).getnote_names();
                    String conName = data.getMessage();
                    // Checking has first means a sign-in without a uid keeps the message text
                    // instead of throwing.
                    if (jsslc.has("uid")){
                        String uid = jsslc.getString("uid");
                        if(mlist_notename!=null && mlist_notename.size()>0) {
                            for(NoteName nn : mlist_notename){
                                if(nn.getuid().equals(uid)) {
                                    conName = "新签到："+nn.getnote_name();
                                    break;
                                }
                            }
                        }
                    }
                   // The summary is returned as soon as the sign-in branch runs, so the
                   // empty-message check below does not apply to it.
                   return new SpannableString(conName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty message gives a null summary.
        if (data == null || TextUtils.isEmpty(data.getMessage())) {
            return null;
        }
        return new SpannableString(data.getMessage());
    }

    /**
     * Tapping or long-pressing these notices does nothing.
     */
    @Override
    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, InformationNotificationMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);

        ViewHolder holder = new ViewHolder();
        holder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // Lets links inside the notice text respond to taps.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.namestr = (TextView) view.findViewById(R.id.namestr);
        // The sign-in container is shown for category "9" and hidden for everything else, the
        // opposite of contentTextView.
        holder.rc_info_qiandao = view.findViewById(R.id.rc_info_qiandao);
        view.setTag(holder);

        return view;
    }

    //该类用来初始化view中控件
    class ViewHolder {

        TextView contentTextView;
        TextView namestr;
        View rc_info_qiandao;
    }
}
