/*
 * Shows a context menu for one chat message passed in the "message" intent extra, choosing a
 * layout by the message content type. It then reveals the recall and remind items only when the
 * current user sent the message. Each button handler sets its own result code, hands back the
 * launching intent so the caller still has the message, and closes the activity. A touch that no
 * menu item consumes closes the menu without setting a result, which reaches the caller as the
 * default canceled result.
 */
package org.lanvavo.college.rongIM.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.lanvavo.college.R;
import org.lanvavo.college.rongIM.utils.ExMessageUtils;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.util.BaseUtil;

public class ContextMenuActivity extends FragmentActivity {

    /**
     * These codes start at 1, so none clashes with the canceled code 0 that a plain dismissal
     * returns.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_FORTASK = 4;//加入待办
    public static final int RESULT_CODE_RECALL = 5;//撤回
    public static final int RESULT_CODE_REMIND = 6;//提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Message message = getIntent().getParcelableExtra("message");
        MessageContent content = message.getContent();
        // Layouts are shared across types: rich content and file messages reuse the location menu,
        // share messages reuse the image menu, and both OKR types reuse the work menu. Any other
        // content type sets no layout, so the lookups below find no views and no optional item is
        // shown.
        if (content instanceof TextMessage) {
            setContentView(R.layout.em_context_menu_for_text);
        } else if (content instanceof LocationMessage) {
            setContentView(R.layout.em_context_menu_for_location);
        } else if (content instanceof ImageMessage) {
            setContentView(R.layout.em_context_menu_for_image);
        } else if (content instanceof VoiceMessage) {
            setContentView(R.layout.em_context_menu_for_voice);
        } else if (content instanceof RichContentMessage) {
            setContentView(R.layout.em_context_menu_for_location);
        } else if (content instanceof ExMessageContent) {
            // The category is parsed by ExMessageUtils from the content's extra string: "12"
            // selects the vote menu, "1" the announcement menu, and any other value, null
            // included, the work menu.
            ExMessageUtils exm = new ExMessageUtils(((ExMessageContent) content).getExtra());
            if("12".equals(exm.getCategory())){
                setContentView(R.layout.em_context_menu_for_vote);
            }else if("1".equals(exm.getCategory())){//公告
                setContentView(R.layout.em_context_menu_for_gonggao);
            }else{
                setContentView(R.layout.em_context_menu_for_work);
            }
        }else if(content instanceof OKRMessageContent){
            setContentView(R.layout.em_context_menu_for_work);
        }else if(content instanceof ShareMessageContent){
            setContentView(R.layout.em_context_menu_for_image);
        }else if(content instanceof OKRNewMessageContent){
            setContentView(R.layout.em_context_menu_for_work);
        } else if (content instanceof FileMessage) {//文件
            setContentView(R.layout.em_context_menu_for_location);
        }

        //撤回按钮仅显示给消息发送方
        if (message.getSenderUserId() != null && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            // Layouts without a recall_item return null here and are left unchanged.
            View recall = findViewById(R.id.recall_item);
            if (recall != null) {
                recall.setVisibility(View.VISIBLE);

            }
        }
        //提醒：自己发出的单聊消息对方未读时显示
        if (message != null && message.getUId() != null && message.getSentStatus() != Message.SentStatus.READ
                && message.getSenderUserId() != null
                && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())
                && message.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {

            // The item appears only when all of these hold: a UId is present, the sent status is
            // not READ, the current user is the sender, and the conversation is private. For
            // example, an unread private message the user sent qualifies, and a group message
            // never does.
            View remind_icon=findViewById(R.id.remind_item);
            if (remind_icon!=null){
                remind_icon.setVisibility(View.VISIBLE);

                // When BaseUtil.getArriveStatus returns false, the item stays visible, but its
                // label is greyed, made unclickable and disabled.
                if(!BaseUtil.getArriveStatus(this)){
                    TextView remind=(TextView)findViewById(R.id.remind_text);
                    remind.setText("提醒（功能被禁止使用）");
                    remind.setTextColor(getResources().getColor(R.color.grayDA));
                    remind.setClickable(false);
                    remind.setEnabled(false);
                }

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, such as one outside the menu items, closes
        // the menu; returning true marks the event as handled.
        finish();
        return true;
    }


    public void copy(View view) {
        // Passing getIntent() returns the original extras, the message included, to the caller's
        // result handler; the other handlers follow the same pattern with their own code.
        setResult(RESULT_CODE_COPY, getIntent());
        finish();
    }

    @SuppressWarnings("unused")
    public void delete(View view) {
        setResult(RESULT_CODE_DELETE, getIntent());
        finish();
    }

    @SuppressWarnings("unused")
    public void forward(View view) {
        setResult(RESULT_CODE_FORWARD, getIntent());
        finish();
    }

    public void fortask(View view) {
        setResult(RESULT_CODE_FORTASK, getIntent());
        finish();
    }
    @SuppressWarnings("unused")
    public void forrecall(View view) {
        setResult(RESULT_CODE_RECALL, getIntent());
        finish();
    }
    @SuppressWarnings("unused")
    public void forremind(View view) {
        setResult(RESULT_CODE_REMIND, getIntent());
        finish();
    }

}
