/*
 * Renders the sign-in reminder message in a chat and turns its button into a punch-in action.
 * newView inflates the row, nests the punch item layout inside it and caches the views in a
 * ViewHolder stored on the row's tag. bindView reads that tag back, parses the content's extra
 * with SignRemindMessageUtils, and sets the reminder text, the bubble background and the button's
 * click handler. The conversation list summary shows the plain content string, and a long press
 * offers deletion.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.Calendar;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.rongIM.utils.SignRemindMessageUtils;
import org.lanvavo.college.service.PunchSignService;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.ToastUtils;

/**
 * Routes SignRemindMessageContent messages to this provider and asks the kit to show their read
 * state.
 */
@ProviderTag(messageContent = SignRemindMessageContent.class, showReadState = true)
public class SignRemindMessageProvider extends IContainerItemProvider.MessageProvider<SignRemindMessageContent> {

    /**
     * Views found once in newView and reused by bindView each time a recycled row is bound.
     */
    private class ViewHolder {
        LinearLayout msgLayout;
        RelativeLayout contentLayout;
        TextView ex_messagee_content;
        TextView ex_sign_punch;
    }

    @Override
    public void bindView(View v, int position, final SignRemindMessageContent content, UIMessage message) {
        // Default background for the branch with no extra. The branch with an extra chooses its
        // own background.
        int resIdBackgroud = R.drawable.chatfrom_expand;
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        // The text and the punch button are set up only when extra has data. Otherwise only the
        // bubble background changes, so a recycled row keeps the text and listener from its
        // previous bind.
        if(content.getExtra() != null && !content.getExtra().isEmpty()) {
            final SignRemindMessageUtils exMessage = new SignRemindMessageUtils(content.getExtra());

        	/*
             * 显示消息
        	 */
            String str_msg = "";
            // An empty msg falls back to built-in text chosen by type. Type "1" gives the fixed
            // off-work reminder. Types "0" and "2" insert getTime() as minutes, so a time of "10"
            // says 10 minutes remain. A null msg, or an empty msg with any other type, leaves the
            // text empty. A non-empty msg is shown as it is.
            if(exMessage.getMsg() != null) {
                if(exMessage.getMsg().isEmpty()) {
                    if("1".equals(exMessage.getType())) {
                        str_msg = "下班时间到了,记得打卡下班哟~";
                    } else if("0".equals(exMessage.getType())) {
                        str_msg = String.format("距离上班打卡还有%s分钟,请记得打卡哟~", exMessage.getTime());
                    } else if("2".equals(exMessage.getType())) {
                        str_msg = String.format("距离打卡时间还有%s分钟,请记得打卡哟~", exMessage.getTime());
                    }
                } else {
                    str_msg = exMessage.getMsg();
                }
            }
            viewHolder.ex_messagee_content.setText(str_msg);
            // Sent messages get the outgoing bubble and received messages the incoming one.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                viewHolder.contentLayout.setBackgroundResource(R.drawable.chatto_file);
            } else {
                viewHolder.contentLayout.setBackgroundResource(R.drawable.chatfrom_expand);
            }

                /*
                 * 打卡事件
                 */
            viewHolder.ex_sign_punch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //判断是否需要拍照
                    if("1".equals(exMessage.getPhoto())) {
                        ToastUtils.showLongToast(arg0.getContext(), "需要拍照备注后才可打卡哦~");
                    }
                    //判断打卡的时间是否合法
                    else if(BaseUtil.isSameDay(BaseUtil.TransCalendar2(exMessage.getWork_date()), Calendar.getInstance())) {
                        PunchSignService.startChatPunchTips(arg0.getContext(), ((DingdingApplication) DingdingApplication.getmAppContext())
                                        .getCurrentUser().getId(),
                                exMessage.getTask_id(),
                                exMessage.getId(),
                                exMessage.getRequire_time(),
                                exMessage.getWork_date());
                    } else {
                        // Any work date other than today, earlier or later, gets this expired
                        // toast.
                        ToastUtils.showLongToast(DingdingApplication.getmAppContext(), "该打卡规则已过期");
                    }
                }
            });

        } else {
            // Without extra, sent messages swap the default background chosen above for the
            // outgoing variant.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                resIdBackgroud = R.drawable.chatto_expand;
            }
            viewHolder.contentLayout.setBackgroundResource(resIdBackgroud);
        }
    }

    @Override
    public Spannable getContentSummary(SignRemindMessageContent signContent) {
        // getContent() already turns a null content into "", so the summary is either the content
        // or empty.
        String content = signContent.getContent();
        if (content != null)
            return new SpannableString(content);
        else
            return new SpannableString("");
    }

    @Override
    public void onItemClick(View view, int position, SignRemindMessageContent content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(final View view, int position, final SignRemindMessageContent content, final UIMessage message) {

        String[] items;

        // Only one item is offered, so the dialog reports index 0, which is delete.
        String[] items_normal = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};

        items = items_normal;

        ArraysDialogFragment.newInstance("", items)
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Deletes by local message id with no callback, so success or failure
                            // is not reported here.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
                        } else if (which == 1) {
                            Intent it = new Intent(view.getContext(), SelOneActivity.class);
                            it.putExtra("forward_msg_type", true);
                            it.putExtra("forward_msg", content);//转发的消息实体
                            ((FragmentActivity) view.getContext()).startActivityForResult(it, 32);
                        }
                    }
                }).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with no parent, so the content layout's size is set explicitly
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_att_punch_tips, null);

        ViewHolder holder = new ViewHolder();

        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        // The cast requires ex_message_layout to sit directly inside a FrameLayout in this layout.
        // Height is set to wrap content so the bubble grows with the text.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        holder.contentLayout.setLayoutParams(lp);

        holder.msgLayout = (LinearLayout)view.findViewById(R.id.message_content_layout);
        // Clears whatever the base layout put in the message slot and fills it with the punch
        // item. The content and button views are then looked up from the whole row, so they can
        // come from the inserted item.
        holder.msgLayout.removeAllViews();
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_attsign_chat_punch, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        holder.msgLayout.addView(contentView, params);

        holder.ex_messagee_content = (TextView) view.findViewById(R.id.content);
        holder.ex_sign_punch = (TextView) view.findViewById(R.id.punchbuttom);
        // bindView casts this tag back to ViewHolder, so every row must be created here.
        view.setTag(holder);

        return view;
    }

    /**
     * 若输入字符串为null或空字符串，返回true
     */
    private boolean isNull(String input) {
        return input == null || "".equals(input);
    }
}
