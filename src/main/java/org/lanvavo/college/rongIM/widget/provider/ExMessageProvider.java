/*
 * Displays and handles one custom RongIM message type, ExMessageContent, as rows in a chat list.
 * newView inflates a single row layout and caches its child views in a ViewHolder. bindView parses
 * the message's extra payload through ExMessageUtils and uses its category code to fill either a
 * normal card (title, summary and type label) or a contact card (avatar, name and code);
 * categories it does not know get a plain text bubble with an update link. onItemClick reads the
 * same category code to open the matching detail screen, and checks local databases to choose
 * between the "already added" and "not yet added" profile or group pages. A long press offers
 * delete or forward.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.UpGradeUtil;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupPageActivity2;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.HomePageActivity2;
import org.lanvavo.college.activity.MultiworkListActivity2;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.rongIM.utils.ExMessageUtils;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.NoteAttachmentUtils;
import org.lanvavo.college.util.ShowUserAvatarUtil;
import org.lanvavo.college.view.RongSpannableTextView;

import xtom.frame.util.AppInfoUtil;

/**
 * Binds this provider to ExMessageContent, so the RongIM kit sends those messages here;
 * showReadState is switched on for these rows.
 */
@ProviderTag(messageContent = ExMessageContent.class, showReadState = true)
public class ExMessageProvider extends IContainerItemProvider.MessageProvider<ExMessageContent> {
    /**
     * Replaced on every isUserAdded call with the id set from PersionDBClient.selectall_id. Only
     * the most recent lookup is kept.
     */
    protected Set<String> ddhy_ids;
    /**
     * Replaced on every isGroupAdded call with the group ids listed for the user being checked.
     */
    protected Set<String> ddgroup_ids;
    /**
     * Fetched again from PersionDBClient.get on each isUserAdded call instead of being created
     * once.
     */
    private PersionDBClient mClient;
    /**
     * Fetched again from GroupListDBClient.get on each isGroupAdded call.
     */
    private GroupListDBClient groupdb;

    /**
     * One instance per inflated row, stored as the row's tag, so a recycled row can be rebound
     * without repeating findViewById. bindView must reset every visibility it depends on, because
     * a holder keeps whatever state its previous message left behind.
     */
    private class ViewHolder {
        TextView ex_messagee_content; // 公告内容、团队名片机构信息
        TextView ex_message_title; // 标题
        TextView ex_message_type; // 类型文字
        TextView ex_message_type_cancel; // 已取消
        TextView ex_message_unread;

        TextView ex_message_phone; // 电话


        RelativeLayout contentLayout;
        RelativeLayout messageLayout; // 分享消息布局
        ImageView ex_message_ico, ex_message_titleicon, ex_message_okr, chat_ex_message_type;// 聊天类型标题前的icon

        TextView chat_ex_message_type_tv;// 显示类型标题后面的文字
        RelativeLayout cardLayout;// 名片分享布局
        ImageView cardAvatar;
        TextView cardName, cardMobile, cardCode, cardJob, cardCompany, avatarName;
        View exMsgLayout;
        RongSpannableTextView message;
        TextView cardtype;
    }

    /**
     * Inflates with a null parent, so attributes tied to the group are not applied to the row
     * root. The holder is attached as the tag, and bindView relies on that tag.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View mView = LayoutInflater.from(context).inflate(
                R.layout.rc_row_expand_message, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) mView
                .findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) mView
                .findViewById(R.id.ex_message_title);
        holder.ex_message_type = (TextView) mView
                .findViewById(R.id.ex_message_type);
        holder.ex_message_type_cancel = (TextView) mView
                .findViewById(R.id.ex_message_type_cancel);
        holder.ex_message_unread = (TextView) mView
                .findViewById(R.id.ex_message_unread);
        holder.ex_message_phone = (TextView) mView
                .findViewById(R.id.ex_message_phone);
        holder.contentLayout = (RelativeLayout) mView
                .findViewById(R.id.ex_message_layout);
        holder.messageLayout = (RelativeLayout) mView
                .findViewById(R.id.message_layout);
        holder.ex_message_ico = (ImageView) mView
                .findViewById(R.id.ex_message_ico);
        holder.ex_message_titleicon = (ImageView) mView
                .findViewById(R.id.ex_message_titleicon);
        holder.ex_message_okr = (ImageView) mView
                .findViewById(R.id.ex_message_okr);
        holder.chat_ex_message_type = (ImageView) mView
                .findViewById(R.id.chat_ex_message_type);
        holder.chat_ex_message_type_tv = (TextView) mView
                .findViewById(R.id.chat_ex_message_titletype);
        holder.cardLayout = (RelativeLayout) mView.findViewById(R.id.lay_card);
        holder.cardAvatar = (ImageView) mView.findViewById(R.id.cardavatar);
        holder.cardName = (TextView) mView.findViewById(R.id.card_name);
        holder.cardMobile = (TextView) mView.findViewById(R.id.card_mobile);
        holder.cardCode = (TextView) mView.findViewById(R.id.card_code);
        holder.cardJob = (TextView) mView.findViewById(R.id.card_job);
        holder.cardCompany = (TextView) mView.findViewById(R.id.card_company);
        holder.avatarName = (TextView) mView.findViewById(R.id.avatar_name);
        // Looked up with the same id as contentLayout, so both fields point at one view. bindView
        // uses contentLayout for the background and exMsgLayout for visibility.
        holder.exMsgLayout = mView.findViewById(R.id.ex_message_layout);
        holder.message = (RongSpannableTextView) mView.findViewById(R.id.text1);
        holder.cardtype = (TextView) mView.findViewById(R.id.cardtype);
        // bindView casts v.getTag() back to ViewHolder, so this tag must always be set before the
        // view is returned.
        mView.setTag(holder);
        return mView;
    }

    /**
     * 针对新消息显示到相应的UI
     */
    @Override
    public void bindView(View v, int position,
                         ExMessageContent content, UIMessage message) {
        // These codes are compared with exMsg.getCategory(). onItemClick repeats the same values
        // as string literals. Any code not listed here, such as "5", falls to the default text
        // bubble. The locals are final and set from literals, so Java accepts them as switch case
        // labels.
        final String TYPE_GONGGAO = "1";// 公告
        final String TYPE_TASK = "2"; // 任务
        final String TYPE_CARD_USER = "3"; // 个人名片
        final String TYPE_CARD_GROUP = "4"; // 团队名片
        final String TYPE_CARD_APPROVE = "6"; // 审批
        final String TYPE_CARD_REPORT = "7"; // 汇报
        final String TYPE_CARD_NOTE = "8"; // 记事
        final String TYPE_CARD_OKR = "11"; // OKR
        final String TYPE_CARD_VOTE = "12"; // 投票

        final String TYPE_CARD_LESSON = "15"; // 课程
        final String TYPE_CARD_ZHUANTI = "21"; // 专题
        final String TYPE_CARD_PINDAO = "22"; // 频道

        // Rows are recycled, so avatarName is hidden first. Only the card branches turn it back
        // on.
        final ViewHolder holder = (ViewHolder) v.getTag();

        holder.avatarName.setVisibility(View.GONE);

        // Only a non-null, non-empty extra is parsed. Otherwise the else branch below shows the
        // raw content text.
        if (content.getExtra() != null && !content.getExtra().isEmpty()) {
            final ExMessageUtils exMsg = new ExMessageUtils(content.getExtra());
            String category = exMsg.getCategory();
            // When the category is null, no view in the row is changed at all.
            if (category != null) {
                // For OKR messages the ex_message_okr image takes the place of ex_message_ico.
                // "11" is the same value as TYPE_CARD_OKR.
                if ("11".equals(category)) {
                    holder.ex_message_okr.setVisibility(View.VISIBLE);
                    holder.ex_message_ico.setVisibility(View.GONE);
                } else {
                    holder.ex_message_okr.setVisibility(View.GONE);
                    holder.ex_message_ico.setVisibility(View.VISIBLE);
                }
                // Every category switches from the plain text bubble to the card layout. The
                // default branch reverses this.
                holder.message.setVisibility(View.GONE);
                holder.exMsgLayout.setVisibility(View.VISIBLE);
                switch (category) {
                    case TYPE_CARD_OKR:// okr
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getOkr_objective());
                        holder.ex_messagee_content.setText(exMsg.getOkr_result());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);

                        // The bubble background follows direction: SEND uses chatto_expand and
                        // every other direction uses chatfrom_expand. Each case repeats this
                        // choice.
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_okr);
                        holder.ex_message_type.setText(R.string.string_okr);
                        holder.chat_ex_message_type_tv.setText(R.string.string_okr);
                        break;
                    case TYPE_GONGGAO:// 公告
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getTitle());
                        holder.ex_messagee_content.setText(exMsg.getContent());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_gonggao);
                        holder.ex_message_type.setText(R.string.string_gonggao);
                        holder.chat_ex_message_type_tv.setText(R.string.string_gonggao);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_gonggao);
                        break;
                    case TYPE_TASK:// 任务
                        setNormalView(v, holder);
                        // The title is the first line of workcontent. For example, "Buy paper\nBy
                        // Friday" gives "Buy paper".
                        holder.ex_message_title.setText(getTaskFirstContent(exMsg.getWorkcontent()));
                        String second_line = exMsg.getSecond_line();
                        // Only a null second_line is derived from workcontent; an empty string is
                        // kept as it is. With the example above, getNoteSummery returns "By
                        // Friday".
                        second_line = second_line == null ? getNoteSummery(exMsg.getWorkcontent(), "") : second_line;

                        // When the summary is empty, the text falls back to "[图片]" if
                        // attachment_type is "1", and to an empty string otherwise.
                        holder.ex_messagee_content.setText(isNull(second_line) ? getPictureInfo(exMsg.getAttachment_type()) : second_line);
                        // INVISIBLE rather than GONE, so an empty summary still takes up its line
                        // and the card keeps its height.
                        holder.ex_messagee_content.setVisibility(isNull(holder.ex_messagee_content.getText().toString()) ? View.INVISIBLE : View.VISIBLE);

                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_task);
                        holder.ex_message_type.setText(R.string.string_task);
                        holder.chat_ex_message_type_tv.setText(R.string.string_task);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_renwu);
                        break;
                    case TYPE_CARD_USER:// 个人名片
                        // Passing false keeps the mobile and company rows visible for a personal
                        // card.
                        setCardView(v, holder, false);
                        holder.cardtype.setText("个人名片");
                        holder.cardName.setText(exMsg.getUser_nickname());
                        holder.cardCode.setVisibility(View.VISIBLE);
                        // R.string.user_card_code is used as a format template, with the user code
                        // filled in.
                        holder.cardCode.setText(String.format(v.getContext().getString(
                                R.string.user_card_code), exMsg.getUser_code()));
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);

                        holder.ex_message_ico.setBackgroundColor(v.getContext().getResources().getColor(R.color.transparent));
                        // 无头像用昵称后两个字
                        if (exMsg.getUser_avatar() != null
                                && !exMsg.getUser_avatar().isEmpty()) {

                            holder.avatarName.setVisibility(View.GONE);
                            loadImageround(exMsg.getUser_avatar(), R.drawable.avator_up_img, holder.cardAvatar, false);
                        } else {
                            // Without an avatar URL, a coloured oval is chosen from the last
                            // character of user_id, which must be a digit. For example, user_id
                            // "10237" gives index 7, so bg_oval_7 is used. A missing or empty id
                            // keeps index 0.
                            int index = 0;
                            if (exMsg != null && exMsg.getUser_id() != null && exMsg.getUser_id().length() > 0) {
                                int length = exMsg.getUser_id().length();
                                index = Integer.parseInt(exMsg.getUser_id().substring(length - 1));
                            }

                            int defaultAvatarId = 0;
                            try {
                                // Reads the static R.drawable field named bg_oval_<index> by
                                // reflection, so get(null) is enough. Any lookup or parse failure
                                // falls back to bg_oval_0.
                                Field field = R.drawable.class.getDeclaredField("bg_oval_" + index);
                                defaultAvatarId = Integer.parseInt(field.get(null).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                defaultAvatarId = R.drawable.bg_oval_0;
                            }
                            holder.cardAvatar.setImageResource(defaultAvatarId);

                            holder.avatarName.setVisibility(View.VISIBLE);
                            // The oval is labelled with the last two characters of the nickname.
                            // For example, "Zhang Wei" gives "ei". Names of two characters or
                            // fewer are shown whole.
                            String name = exMsg.getUser_nickname();
                            int length = name.length();
                            if (length > 2) {
                                holder.avatarName.setText(name.substring(length - 2));
                            } else {
                                holder.avatarName.setText(name);
                            }
                        }
                        break;
                    case TYPE_CARD_GROUP:// 团队名片
                        // Passing true hides the mobile and company rows, which only apply to
                        // personal cards.
                        setCardView(v, holder, true);
                        holder.cardtype.setText("团队名片");
                        holder.cardName.setText(exMsg.getWorkgroup_name());
                        holder.cardCode.setVisibility(View.VISIBLE);

                        // For group_type "1", the company name goes into ex_messagee_content and
                        // cardCode is not set in that branch. Every other type shows the formatted
                        // group code.
                        if ("1".equals(exMsg.getGroup_type())) {
                            holder.ex_messagee_content.setText(exMsg.getCompany_name());
                        } else {
                            holder.cardCode.setText(String.format(v.getContext().getString(
                                    R.string.user_card_code), exMsg.getWorkgroup_code()));
                        }

                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_card);

                        // 类型1按名称生成头像，其余加载网络头像并以本地图片兜底
                        if ("1".equals(exMsg.getGroup_type())) {
                            holder.avatarName.setVisibility(View.VISIBLE);
                            ShowUserAvatarUtil.getInstance();
                            ShowUserAvatarUtil.setAutoAvatarFromUid(exMsg.getWorkgroup_id(), holder.cardAvatar, holder.avatarName, exMsg.getWorkgroup_name(), true);

                        } else {
                            int avatarResId = "2".equals(exMsg.getGroup_type()) ? R.drawable.creat_company
                                    : R.drawable.team_image;
                            loadImageround(exMsg.getWorkgroup_avatar(),
                                    avatarResId, holder.cardAvatar, true);
                        }
                        break;
                    case TYPE_CARD_REPORT:// 汇报
                        setNormalView(v, holder);
                        // With no report_title, the title and summary are split out of
                        // workreport_content the same way task messages are. With a report_title,
                        // the title and the full report content are shown as given.
                        if (exMsg.getReport_title() == null) {
                            holder.ex_message_title.setText(getTaskFirstContent(exMsg.getWorkreport_content()));
                            String noteSummery = getNoteSummery(exMsg.getWorkreport_content(), "");
                            holder.ex_messagee_content.setText(isNull(noteSummery) ? getPictureInfo(exMsg.getAttachment_type()) : noteSummery);
                        } else {
                            holder.ex_message_title.setText(exMsg.getReport_title());
                            holder.ex_messagee_content.setText(exMsg.getWorkreport_content());
                        }
                        // Hidden without collapsing when the text ended up empty, as in the task
                        // case.
                        holder.ex_messagee_content.setVisibility(isNull(holder.ex_messagee_content.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type_tv.setText(R.string.string_report);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_huibao);
                        break;
                    case TYPE_CARD_APPROVE:// 审批
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getApprove_title());
                        holder.ex_messagee_content.setText(exMsg.getApprove_content());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        // Only the value "1" counts as cancelled. Both branches set the same
                        // background and white type colour; they differ only in whether the
                        // cancelled label shows.
                        if (exMsg.getApprove_canceled() != null && exMsg.getApprove_canceled().equals("1")) {
                            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                            holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
                            holder.ex_message_type_cancel.setVisibility(View.VISIBLE);
                        } else {
                            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                            holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
                            holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        }
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_approve);
                        // The approval card uses a fixed icon on a transparent background in place
                        // of any icon left by an earlier binding.
                        holder.ex_message_ico.setImageResource(R.drawable.chat_ex_approve);
                        holder.ex_message_ico.setBackgroundColor(v.getContext().getResources().getColor(R.color.transparent));
                        holder.ex_message_type.setText(R.string.string_approve);
                        break;
                    case TYPE_CARD_NOTE:// 记事
                        setNormalView(v, holder);
                        String share_title = exMsg.getNote_title();
                        String share_content = exMsg.getNote_content();
                        // Attachment markup is replaced with labels before display. For example,
                        // content that is only "<img src=...>" becomes "[图片]".
                        share_content = getNoteContent(share_content);
                        // An empty note_title falls back to the cleaned content, so the title and
                        // the body can show the same text.
                        holder.ex_message_title.setText(isNull(share_title) ? share_content : getNoteContent(share_title));
                        holder.ex_messagee_content.setText(share_content);
                        // An empty cleaned body is hidden but keeps its space.
                        holder.ex_messagee_content.setVisibility(!isNull(share_content) ? View.VISIBLE : View.INVISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_note);
                        holder.ex_message_type.setText(R.string.string_note);
                        holder.chat_ex_message_type_tv.setText(R.string.string_note);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_jishi);
                        break;

                    case TYPE_CARD_VOTE:// 投票
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getVote_title());
                        holder.ex_messagee_content.setText(exMsg.getVote_content());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type.setImageResource(R.drawable.chat_ex_type_vote);
                        holder.ex_message_type.setText(R.string.string_vote);
                        holder.chat_ex_message_type_tv.setText(R.string.string_vote);
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_toupiao);
                        break;

                    // Lesson, topic and channel cards read the same lesson_title and
                    // lesson_subtitle fields and use the same icon. Only the type label text
                    // differs between them.
                    case TYPE_CARD_LESSON:// 课程
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getLesson_title());
                        holder.ex_messagee_content.setText(exMsg.getLesson_subtitle());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("课程");
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_xueyuan);
                        break;
                    case TYPE_CARD_ZHUANTI:// 专题
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getLesson_title());
                        holder.ex_messagee_content.setText(exMsg.getLesson_subtitle());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("专题");
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_xueyuan);
                        break;
                    case TYPE_CARD_PINDAO:// 频道
                        setNormalView(v, holder);
                        holder.ex_message_title.setText(exMsg.getLesson_title());
                        holder.ex_messagee_content.setText(exMsg.getLesson_subtitle());
                        holder.ex_messagee_content.setVisibility(View.VISIBLE);
                        holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
                        holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
                        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
                        holder.chat_ex_message_type_tv.setText("频道");
                        holder.ex_message_titleicon.setImageResource(R.drawable.icon_xueyuan);
                        break;
                    default:
                        // Unknown categories show a plain text bubble, so they stay readable
                        // without a card layout.
                        holder.exMsgLayout.setVisibility(View.GONE);
                        holder.message.setVisibility(View.VISIBLE);

                        // Sent bubbles use white text on chatto_bg. Received bubbles use black
                        // text on chatfrom_bg.
                        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                            holder.message.setBackgroundResource(R.drawable.chatto_bg);
                            holder.message.setTextColor(Color.WHITE);
                            holder.message.setLinkTextColor(Color.WHITE);
                            holder.message.setSpanTextColor(Color.WHITE);
                        } else {
                            holder.message.setBackgroundResource(R.drawable.chatfrom_bg);
                            holder.message.setTextColor(Color.BLACK);
                            holder.message.setSpanTextColor(Color.BLACK);
                            holder.message.setLinkTextColor(Color.BLACK);

                            // Padding is set only for received bubbles: 20dp on the left, 10dp on
                            // the right and 8dp top and bottom, converted to pixels by dip2px.
                            holder.message.setPadding(BaseUtil.dip2px(holder.message.getContext(), 20), BaseUtil.dip2px(holder.message.getContext(), 8),
                                    BaseUtil.dip2px(holder.message.getContext(), 10), BaseUtil.dip2px(holder.message.getContext(), 8));

                        }

                        // The template is loaded into the view first so its text can be read back.
                        // It is then formatted with content.getContent() as its argument.
                        holder.message.setText(R.string.unknown_message_tips);
                        String newString = String.format(holder.message.getText().toString(), content.getContent());
                        Spannable sp = new SpannableString(newString);
                        // This string is only used for its length, so the span covers exactly the
                        // matched phrase.
                        SpannableString link = new SpannableString("立即更新");

                        // Only the first occurrence of the phrase becomes clickable. If the phrase
                        // is absent, the view keeps the template text set above, without being
                        // formatted.
                        int index = newString.toString().indexOf("立即更新");
                        if (index!=-1) {
                            // Tapping the phrase starts the app update flow through UpGradeUtil
                            // for the clicked view's context.
                            sp.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View v) {
                                    UpGradeUtil.getInstance(v.getContext()).update();
                                }
                            }, index, index + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.message.setText(sp);
                        }
                        // A movement method is needed for ClickableSpan taps to fire at all. Link
                        // taps are passed to any RongIM conversation behaviour listener, and the
                        // click is reported as unhandled (false) when none is registered.
                        holder.message.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
                            @Override
                            public boolean onLinkClick(String link) {
                                boolean result = false;
                                Context context = v.getContext();
                                RongContext rongContext = RongContext.getInstance();
                                RongIM.ConversationBehaviorListener listener = rongContext.getConversationBehaviorListener();
                                if (listener != null) {
                                    result = listener.onMessageLinkClick(context, link);
                                }
                                return result;
                            }
                        }));
                }
                // The unread marker is hidden for every category that was parsed.
                holder.ex_message_unread.setVisibility(View.GONE);
            }
        } else {
            // Without an extra payload, the raw content text fills both the title and the summary,
            // and the type label reads "未知".
            holder.ex_message_title.setText(content.getContent());
            holder.ex_messagee_content.setText(content.getContent());
            holder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.chatto_expand : R.drawable.chatfrom_expand);
            holder.ex_message_ico.setImageResource(R.drawable.chat_ex_approve);
            holder.ex_message_type.setText("未知");
            holder.ex_message_unread.setVisibility(View.GONE);
        }
    }

    private String getPictureInfo(String attachment_type) {
        String pictureinfo = "";
        // Only attachment_type "1" produces "[图片]". Anything else, including null, returns an
        // empty string, which callers treat as "hide".
        if (attachment_type != null && attachment_type.equals("1")) {
            pictureinfo = "[图片]";
        }
        return pictureinfo;
    }

    /**
     * 消息在会话列表上显示的内容
     */
    @Override
    public Spannable getContentSummary(ExMessageContent data) {
        String summery = data.getContent();
        // A null content gives an empty Spannable rather than null.
        return (summery != null) ? (new SpannableString(summery)) : (new SpannableString(""));
    }

    /**
     * 这里是点击消息体实现事件，相当于是对所有消息进行处理
     */
    @Override
    public void onItemClick(View view, int i, ExMessageContent content,
                            UIMessage message) {
        // Unlike bindView, an empty extra string is still parsed here. A null extra does nothing.
        if (content.getExtra() != null) {
            ExMessageUtils exMsg = new ExMessageUtils(content.getExtra());
            // Each case either fills this shared intent and breaks to the common launch at the
            // end, or returns: "5" and unknown codes launch nothing, and "8" starts its own
            // intent.
            Intent i_activity = new Intent();
            switch (exMsg.getCategory()) {
                case "1":// 公告
                    String nid = exMsg.getNotice_id();
                    String groupid = exMsg.getWorkgroup_id();
                    int id;
                    try {
                        // A notice id that is missing or not numeric is sent as 0.
                        id = Integer.parseInt(nid);
                    } catch (Exception e) {
                        id = 0;
                    }

                    i_activity.setClass(view.getContext(), GongGaoInfoActivity.class);
                    i_activity.putExtra("id", id);
                    i_activity.putExtra("groupid", groupid);
                    break;

                case "6":// 审批
                    String approveid = exMsg.getApprove_id();
                    i_activity.setClass(view.getContext(), ApproveDetailNewActivity.class);
                    i_activity.putExtra("approve_id", Integer.parseInt(approveid));
                    break;
                case "2":// 任务

                    String workid = exMsg.getWorkid();

                    String multi_task_id = exMsg.getMulti_task_id();

                    // A multi-person task needs a non-empty multi_task_id other than "0". For
                    // example, "0" or "" opens TaskInfoActivity with work_id instead.
                    if (multi_task_id != null && !multi_task_id.isEmpty() && !multi_task_id.equals("0")) {// 多人任务
                        String workcontent = exMsg.getWorkcontent();
                        i_activity.setClass(view.getContext(), MultiworkListActivity2.class);
                        i_activity.putExtra("multi_work_id", multi_task_id);
                        i_activity.putExtra("workcontent", workcontent);
                    } else {// 非多人任务
                        i_activity.setClass(view.getContext(), TaskInfoActivity.class);
                        i_activity.putExtra("work_id", workid);
                    }
                    break;
                case "3":// 个人名片
                    // Contacts that are not yet saved locally open HomePageActivity2 with the full
                    // card data and fromtype 7. Saved contacts open HomePageActivity with fewer
                    // extras.
                    if (!isUserAdded(view.getContext(), exMsg.getUser_id())) {// 未添加该同事
                        i_activity.setClass(view.getContext(), HomePageActivity2.class);
                        i_activity.putExtra("useravatorstr", exMsg.getUser_avatar());
                        i_activity.putExtra("usernamestr", exMsg.getUser_nickname());
                        i_activity.putExtra("useridstr", exMsg.getUser_id());
                        i_activity.putExtra("usercode", exMsg.getUser_code());
                        i_activity.putExtra("usermobile", exMsg.getUser_mobile());
                        i_activity.putExtra("userjob", exMsg.getUser_job());
                        i_activity.putExtra("usercompany", exMsg.getUser_company());
                        i_activity.putExtra("userposition", "");

                        i_activity.putExtra("fromstr", "名片分享");
                        i_activity.putExtra("fromtype", 7);

                    } else {// 添加过该同事
                        i_activity.setClass(view.getContext(), HomePageActivity.class);
                        i_activity.putExtra("useravatorstr", exMsg.getUser_avatar());
                        i_activity.putExtra("usernamestr", exMsg.getUser_nickname());
                        i_activity.putExtra("useridstr", exMsg.getUser_id());
                        i_activity.putExtra("usercode", exMsg.getUser_code());
                        i_activity.putExtra("usermobile", exMsg.getUser_mobile());
                        i_activity.putExtra("userjob", exMsg.getUser_job());
                        i_activity.putExtra("usercompany", exMsg.getUser_company());
                    }
                    break;
                case "4":// 团队名片
                    // The context must be a FragmentActivity whose application is a
                    // DingdingApplication, so that the current user id can be read.
                    DingdingApplication app = (DingdingApplication) ((FragmentActivity) view.getContext())
                            .getApplication();
                    String userid = app.getCurrentUser().getId();
                    // The group page opened depends on whether this user is recorded as a member.
                    // Non-members get GroupPageActivity2 with the full card data.
                    if (!isGroupAdded(view.getContext(), userid, exMsg.getWorkgroup_id())) {// 未添加该团队(未在团队内)
                        i_activity.setClass(view.getContext(), GroupPageActivity2.class);
                        i_activity.putExtra("groupavatorstr", exMsg.getWorkgroup_avatar());
                        i_activity.putExtra("groupnamestr", exMsg.getWorkgroup_name());
                        i_activity.putExtra("groupidstr", exMsg.getWorkgroup_id());
                        i_activity.putExtra("groupcode", exMsg.getWorkgroup_code());
                        i_activity.putExtra("grouppositionstr", exMsg.getWorkgroup_location());
                        i_activity.putExtra("company_id", exMsg.getCompany_id());
                        i_activity.putExtra("parent_id", exMsg.getParent_id());
                        String type1 = exMsg.getGroup_type();
                        // A missing or non-numeric group type is sent as 0, because
                        // Integer.valueOf throws NumberFormatException for both null and text such
                        // as "abc".
                        try {
                            i_activity.putExtra("type", Integer.valueOf(type1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            i_activity.putExtra("type", 0);
                        }
                        i_activity.putExtra("fromstr", "名片分享");
                        i_activity.putExtra("fromtype", 7);

                    } else {// 已在该团队
                        i_activity.setClass(view.getContext(), GroupHomePageActivity.class);
                        i_activity.putExtra("groupidstr", exMsg.getWorkgroup_id());
                        i_activity.putExtra("groupnamestr", exMsg.getWorkgroup_name());
                        String type = exMsg.getGroup_type();
                        try {
                            i_activity.putExtra("type", Integer.valueOf(type));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            i_activity.putExtra("type", 0);
                        }
                    }
                    break;
                case "5":// 公众号
                    return;
                case "7":// 汇报
                    String group_id = exMsg.getWorkgroup_id();
                    String shareUrl = exMsg.getReportShareURL();
                    i_activity.setClass(view.getContext(), ReportInfoNewActivity.class);
                    // With no share URL but a group id present, the workgroup id is parsed and
                    // sent as report_id. Every other combination opens the share URL with the
                    // report title.
                    if (isNull(shareUrl) && !isNull(group_id)) {
                        i_activity.putExtra("report_id", Integer.parseInt(group_id));
                    } else {
                        i_activity.putExtra("weburl", shareUrl);
                        i_activity.putExtra("title", exMsg.getReport_title());
                    }
                    break;
                case "8":// 记事
                    String share_note_id = exMsg.getShare_note_id();
                    String share_content = exMsg.getNote_content();
                    // Started directly from the view's context, without FLAG_ACTIVITY_NEW_TASK,
                    // and followed by a return, so the shared launch below is skipped.
                    Intent noteIntent = new Intent(view.getContext(), NoteActivity.class);
                    noteIntent.putExtra("share_content", share_content);
                    noteIntent.putExtra("nId", share_note_id);
                    noteIntent.putExtra("type", "4");
                    // The extra is added only for group conversations; private chats do not send
                    // it.
                    if (message.getConversationType() == Conversation.ConversationType.GROUP)
                        noteIntent.putExtra("fromgroupchat", true);
                    view.getContext().startActivity(noteIntent);
                    return;
                case "11":// okr
                    String okr_id = exMsg.getOkr_id();
                    i_activity.setClass(view.getContext(), OKRInfoActivity.class);
                    i_activity.putExtra("okr_id", okr_id);
                    break;
                case "12":// 投票
                    String vote_id = exMsg.getVote_id();
                    i_activity.setClass(view.getContext(), TouPiaoActivity.class);
                    i_activity.putExtra("vote_id", vote_id);
                    break;

                case "15":// 课程
                    String lesson_id = exMsg.getLesson_id();
                    String is_purchased = exMsg.getLesson_buyed();

                    i_activity.setClass(view.getContext(), SchoolWebActivity.class);
                    // If the package lookup fails, the default "1.0.0" is kept, so the URL always
                    // carries a version.
                    String version = "1.0.0";
                    try {
                        version = AppInfoUtil.getVersionName(view.getContext());
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    // The lesson page URL is built from the fixed "4", the lesson id, the app
                    // version, the sender's id and the purchase flag.
                    String share_url = BaseUtil.getH5SchoolShareUrl("4", lesson_id, version, message.getSenderUserId(), is_purchased);
                    i_activity.putExtra("weburl", share_url);
                    break;
                // Topic and channel share one URL builder, which takes the lesson id and title.
                case "21":// 专题
                case "22":// 频道
                    String lesson_idzt = exMsg.getLesson_id();
                    i_activity.setClass(view.getContext(), SchoolWebActivity.class);
                    String share_urlzt = BaseUtil.getH5SchoolZtShareUrl(true, lesson_idzt, exMsg.getLesson_title());
                    i_activity.putExtra("weburl", share_urlzt);

                    break;
                default:
                    return;

            }
            // The launch uses the application context, which is not an activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK in that case.
            i_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().getApplicationContext().startActivity(i_activity);
        }
    }

    @Override
    public void onItemLongClick(View view, int i, final ExMessageContent exMessageContent,
                                final UIMessage message) {
        // Item 0 deletes and item 1 forwards; these indices must stay in the same order as the two
        // strings. The view's context must be a FragmentActivity, both for the dialog's fragment
        // manager and for startActivityForResult.
        ArraysDialogFragment.newInstance("", new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete), view.getContext().getResources().getString(R.string.forward)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The message is deleted by its id, and the result is not observed
                            // because the callback is null.
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
                        } else if (which == 1) {
                            // Opens SelOneActivity with the whole message content and a flag
                            // marking this as a forward. The result comes back to the hosting
                            // activity with request code 32.
                            Intent intent = new Intent(view.getContext(), SelOneActivity.class);
                            intent.putExtra("forward_msg_type", true);
                            intent.putExtra("forward_msg", exMessageContent);
                            ((FragmentActivity) view.getContext()).startActivityForResult(intent, 32);
                        }
                    }
                })
                .show(((FragmentActivity) view.getContext()).getSupportFragmentManager());

    }

    public void loadImageround(String url, int defaultImage, ImageView imageView, boolean isround) {
        // The same placeholder is shown while loading, for an empty URI and on failure. Images get
        // 6-pixel rounded corners and are cached on disk only, not in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options, null);
    }

    /**
     * 名片消息体
     */
    private void setCardView(View v, ViewHolder holder, boolean isGroup) {
        // Hides the normal card and shows the contact card. Mobile and company rows appear only
        // for people, and the type label turns white and centred.
        holder.messageLayout.setVisibility(View.GONE);
        holder.cardLayout.setVisibility(View.VISIBLE);
        holder.cardMobile.setVisibility(isGroup ? View.GONE : View.VISIBLE);
        holder.cardCompany.setVisibility(isGroup ? View.GONE : View.VISIBLE);
        holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.white));
        holder.ex_message_type.setGravity(Gravity.CENTER);
    }

    /**
     * 公告. 汇报管理 消息体
     */
    private void setNormalView(View v, ViewHolder holder) {
        // The opposite of setCardView. It also resets the cancelled label to INVISIBLE, which the
        // approval branch may show again afterwards.
        holder.messageLayout.setVisibility(View.VISIBLE);
        holder.cardLayout.setVisibility(View.GONE);
        holder.ex_message_type.setTextColor(v.getContext().getResources().getColor(R.color.gray8F));
        holder.ex_message_type.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        holder.ex_message_type_cancel.setVisibility(View.INVISIBLE);
    }

    /**
     * 是否已经添加此同事
     */
    @SuppressWarnings("unchecked")
    private boolean isUserAdded(Context context, String userid) {
        // The whole contact id set is read and scanned in a line on every click. A null or empty
        // set gives false, and a null userid never matches.
        mClient = PersionDBClient.get(context);
        ddhy_ids = mClient.selectall_id();
        if (ddhy_ids != null && ddhy_ids.size() > 0) {
            for (String id : ddhy_ids) {
                if (id.equals(userid)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否已在该团队
     */
    @SuppressWarnings("unchecked")
    private boolean isGroupAdded(Context context, String userId, String groupid) {
        // Membership needs two checks: the group id must appear in this user's group list, and
        // AllUserDBClient.isInGroup must confirm it. The first matching id decides the result.
        Log.d("tag", "groupid==>" + groupid);
        groupdb = GroupListDBClient.get(context);
        ddgroup_ids = groupdb.selectall_id(userId);
        if (ddgroup_ids != null && ddgroup_ids.size() > 0) {
            for (String group_id : ddgroup_ids) {
                if (group_id != null && group_id.equals(groupid)) {
                    AllUserDBClient db = AllUserDBClient.get(context, userId);
                    return db.isInGroup(userId, groupid);
                }
            }
        }

        return false;
    }

    private boolean isNull(String str) {
        // Whitespace is not treated as empty; " " returns false.
        return str == null || "".equals(str);
    }

    private void isHideView(View view, String data) {
        // GONE, not INVISIBLE, so missing data gives up its space in the layout.
        view.setVisibility(isNull(data) ? View.GONE : View.VISIBLE);
    }

    private String getTaskFirstContent(String taskTitle) {
        // '.' does not match a line break, so find() returns the first line together with its
        // newline. For example, "A\nB\nC" gives "A", "\nB" gives "", and text with no newline is
        // returned whole.
        Matcher matcher = Pattern.compile(".*\n")
                .matcher(taskTitle);
        if (matcher.find()) {
            return matcher.group().replace("\n", "");
        } else {
            return taskTitle;
        }
    }

    private String getNoteSummery(String taskSubTitle, String attachcontent) {
        // Finds the text after the first newline, up to the next one. For example, "A\nB\nC" gives
        // "B".
        Matcher matcher = Pattern.compile("\n.*")
                .matcher(taskSubTitle);
        String content = "";
        if (matcher.find()) {
            String org = matcher.group();
            content = org.replace("\n", "");
            // The length check and the cut both use org, which still begins with the newline. A
            // long match therefore gives that newline plus the next 49 characters.
            if (org.length() > 50) {
                content = org.substring(0, 50);
            }

        } else if (!isNull(NoteAttachmentUtils.clearAttachmentsNoteContent(attachcontent))) {
            int png = attachcontent.indexOf("<img");
            int mp3 = attachcontent.indexOf("<audio");
            int other = attachcontent.indexOf("<attach src");

            if (png != -1) {
                content = "[图片]";
            } else if (mp3 != -1) {
                content = "[声音]";
            } else if (other != -1) {
                content = "[附件]";
            }
        }
        return content;
    }

    /**
     * 记事消息。用于替换图片、附件、语音编码为中文
     *
     * @param share_content
     */
    private String getNoteContent(String share_content) {
        // Null input gives "".
        String content = "";
        if (share_content != null) {
            content = NoteAttachmentUtils.clearAttachmentsNoteContent(share_content);
            // When nothing but whitespace or newlines is left after removing attachments, the
            // leading tag chooses a label. For example, "<audio src=...>" gives "[声音]". Any other
            // leading content leaves the empty cleaned string.
            if (isNull(content.replace("\n", "").trim())) {
                if (share_content.replace("\n", "").trim().startsWith("<img src")) {// 包含图片
                    content = "[图片]";
                } else if (share_content.replace("\n", "").trim().startsWith("<audio src")) {
                    content = "[声音]";
                } else if (share_content.replace("\n", "").trim().startsWith("<attach src")) {
                    content = "[附件]";
                }

            } else {
                // Content that still has text is formatted from the original string, not from the
                // cleaned one.
                content = NoteAttachmentUtils.getFormateNoteContent(share_content);
            }
        }
        return content;
    }
}
