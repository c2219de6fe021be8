/*
 * Feeds MediaContent posts into five row layouts chosen by item type, filling a shared header,
 * counters and like state, then a type-specific title and images. One popup view is inflated in
 * the constructor and reused. Tapping a row's arrow records that row in mCurrentClickitem,
 * relabels the first popup action and shows a newly built popup above or below the arrow. Tapping
 * a popup action stamps a click-type code on the recorded row and hands it to the popup listener.
 * Comment, like, share and forward-area taps go straight to the listeners given through the
 * setters, so each listener must be set before its view is tapped.
 */
package org.lanvavo.college.mediaaccount.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.college.mediaaccount.entity.MediaContent;
import org.lanvavo.college.mediaaccount.iinterface.ICommentClickListener;
import org.lanvavo.college.mediaaccount.iinterface.IOnLikeButtonClickListener;
import org.lanvavo.college.mediaaccount.iinterface.IOnPopviewClickListener;
import org.lanvavo.college.mediaaccount.iinterface.ITransmitAreaClickListener;
import org.lanvavo.college.mediaaccount.iinterface.ITransmitListener;
import org.lanvavo.college.mediaaccount.view.SpannableFoldTextView;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.GlideRoundTransform;
import org.lanvavo.college.view.CustomPopWindow;
import org.lanvavo.college.view.DingAvatarView;

public class PersonalMediaAdapter extends BaseMultiItemQuickAdapter<MediaContent, BaseViewHolder> {

    /**
     * Rebuilt on every arrow tap. The popup action handlers dismiss whichever instance was built
     * last.
     */
    private CustomPopWindow popWindow;
    private View popview;
    private TextView tv_sendarticle;
    private TextView tv_sendmedia;
    private LinearLayout poplayout;
    /**
     * Compared with PersonalMediaActivity.TYPE_OWN and TYPE_OTHWERS to pick popup labels and
     * click-type codes. Any other value leaves the labels and codes untouched.
     */
    private int type;
    private IOnPopviewClickListener iOnPopviewClickListener;
    private IOnLikeButtonClickListener iOnLikeButtonClickListener;
    private ICommentClickListener iCommentClickListener;
    private ITransmitAreaClickListener iTransmitAreaClickListener;
    private ITransmitListener iTransmitListener;
    /**
     * Holds the row whose arrow was tapped last. It is null until the first arrow tap and is read
     * by both popup action handlers.
     */
    private MediaContent mCurrentClickitem;
    /**
     * Given to every row's avatar in place of the post's own data, so all avatars in this list
     * receive the same id.
     */
    private String userId;
    private RequestOptions mRequestOptions;
    private Context context;
    private View popview_down;

    public PersonalMediaAdapter(@Nullable List<MediaContent> data, Context context, int type, String userId) {
        super(data);
        addItemType(1, R.layout.item_medialist_img);
        addItemType(2, R.layout.item_medialist_multiimg);
        addItemType(3, R.layout.item_medialist_bigimg);
        addItemType(4, R.layout.item_medialist_zf);
        addItemType(5, R.layout.item_medialist_text);

        // type must be assigned before initPopView, which reads it to label the popup actions. If
        // these steps were swapped, the labels would stay as the layout defines them.
        this.type = type;
        initPopView(context);
        this.context = context;
        this.userId = userId;
        // One shared options object, so every image load in convert applies the same
        // GlideRoundTransform.
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(context, 3));


    }

    public void setPopViewItemOnclickListener(IOnPopviewClickListener popViewItemOnclickListener) {
        this.iOnPopviewClickListener = popViewItemOnclickListener;
    }

    public void setOnTransmitListener(ITransmitListener transmitListener) {
        this.iTransmitListener = transmitListener;
    }

    public void setiCommentClickListener(ICommentClickListener iCommentClickListener) {
        this.iCommentClickListener = iCommentClickListener;
    }

    public void setiOnLikeButtonClickListener(IOnLikeButtonClickListener iOnLikeButtonClickListener) {
        this.iOnLikeButtonClickListener = iOnLikeButtonClickListener;
    }

    public void setOnTransimitAreaClickListener(ITransmitAreaClickListener iTransmitAreaClickListener) {
        this.iTransmitAreaClickListener = iTransmitAreaClickListener;
    }


    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final MediaContent mediaContent) {
        final ImageView iv_arrow = baseViewHolder.getView(R.id.iv_arrow);
        // Screen size is read on each bind and captured by the arrow's click handler below to
        // place the popup.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final int screenWidth = wm.getDefaultDisplay().getWidth();
        final int screenHight = wm.getDefaultDisplay().getHeight();

        iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the row here is what lets the popup handlers, created once in
                // initPopView, act on the post that was tapped.
                mCurrentClickitem = mediaContent;
                // The first action's label flips with the tapped post's state: pinned state for
                // own posts, collected state for others' posts.
                if (type == PersonalMediaActivity.TYPE_OWN) {
                    if ("1".equals(mCurrentClickitem.getIsTop())) {
                        tv_sendarticle.setText("取消置顶");
                    } else {
                        tv_sendarticle.setText("置顶");
                    }
                }


                if (type == PersonalMediaActivity.TYPE_OTHWERS) {
                    if ("1".equals(mCurrentClickitem.getIs_collect())) {
                        tv_sendarticle.setText("取消收藏");
                    } else {
                        tv_sendarticle.setText("收藏");
                    }
                }

                int[] arr = new int[2];

                // Fills arr with the arrow's on-screen x and y. Only y is used, to choose the
                // direction.
                iv_arrow.getLocationOnScreen(arr);

                // Arrows above half the screen height plus 200 px open the popup downward, and
                // lower ones open it upward. For example, on a 1920 px tall screen the cut is
                // 1160, so an arrow at y 1000 opens downward and one at y 1300 opens upward.
                if (arr[1] < (screenHight / 2) + 200) {
                    poplayout.setBackgroundResource(R.drawable.popview_media);
                    popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(popview)
                            .enableBackgroundDark(true)
                            //弹出popWindow时，背景是否变暗
                            .setFocusable(true)
                            //是否获取焦点
                            .setOutsideTouchable(true)
                            //是否PopupWindow 以外触摸dissmiss
                            .create();
                    // The x offset is -(135dp in px minus the distance from the arrow's left edge
                    // to the screen's right edge). With a 1080 px screen, an arrow left of 1000
                    // and 135dp as 405 px, this gives -(405 - 80) = -325. The popup's left edge
                    // then lands at 675, so a 405 px wide popup ends at the screen's right edge.
                    // The y offset of 50 leaves a gap below the arrow.
                    popWindow.showAsDropDown(iv_arrow, -(BaseUtil.dip2px(baseViewHolder.itemView.getContext(), 135) - (screenWidth - iv_arrow.getLeft())), 50);
                } else {
                    // The upward branch swaps in a different background on the same shared layout,
                    // so the next downward popup must set its own background again, as the branch
                    // above does.
                    poplayout.setBackgroundResource(R.drawable.popview_media_down);
                    popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(popview)
                            .enableBackgroundDark(true)
                            //弹出popWindow时，背景是否变暗
                            .setFocusable(true)
                            //是否获取焦点
                            .setOutsideTouchable(true)
                            //是否PopupWindow 以外触摸dissmiss
                            .create();
                    // Here v is the arrow itself. The negative y offset of arrow height plus popup
                    // height lifts the popup from below the arrow to above it.
                    popWindow.showAsDropDown(v, -(BaseUtil.dip2px(baseViewHolder.itemView.getContext(), 135) - (screenWidth - iv_arrow.getLeft())),-(iv_arrow.getHeight() + popWindow.getHeight()));

                }
            }
        });
        TextView tv_name = baseViewHolder.getView(R.id.tv_name);
        TextView tv_time = baseViewHolder.getView(R.id.tv_time);
        TextView tv_accounttype = baseViewHolder.getView(R.id.tv_accounttype);
        DingAvatarView iv_tx = baseViewHolder.getView(R.id.iv_tx);

        // The avatar gets the adapter's userId together with the post's avatar and name.
        iv_tx.setAvatarInfoNoDef(mediaContent.getAvatar(), mediaContent.getUserName(), userId, 40, 40);
        iv_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView tv_top = baseViewHolder.getView(R.id.tv_top);
        final TextView tv_comment = baseViewHolder.getView(R.id.tv_comment);
        final TextView tv_zan = baseViewHolder.getView(R.id.tv_zan);
        final TextView tv_share = baseViewHolder.getView(R.id.tv_share);
        tv_name.setText(mediaContent.getUserName());
        tv_time.setText(mediaContent.getArticleTime());
        tv_accounttype.setText(mediaContent.getUserType());
        tv_comment.setText(mediaContent.getCommentNum());
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole post to the comment listener; the comment count shown is the
                // string from getCommentNum.
                iCommentClickListener.onClick(mediaContent);
            }
        });

        tv_share.setText(mediaContent.getShareNum());
        tv_zan.setText(mediaContent.getPraiseNum());
        tv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iOnLikeButtonClickListener.onClick(v, mediaContent);
            }
        });

        // The pinned badge shows only when getIsTop is exactly "1", and both states are set so
        // recycled rows reset.
        if ("1".equals(mediaContent.getIsTop())) {
            tv_top.setVisibility(View.VISIBLE);
        } else {
            tv_top.setVisibility(View.GONE);

        }
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iTransmitListener.onClick(mediaContent);
            }
        });


        // A praise flag of "1" gives the highlighted icon and red text. Anything else restores the
        // grey icon and text, so a recycled row does not keep a previous post's like.
        if ("1".equals(mediaContent.getIs_praise())) {
            tv_zan.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_media_zan_success), null, null, null);
            tv_zan.setTextColor(Color.parseColor("#F46E6E"));
        } else {
            tv_zan.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_media_zan), null, null, null);
            tv_zan.setTextColor(Color.parseColor("#888888"));

        }


        // Each case reads only views that exist in the layout registered for that type. The id
        // tv_title is shared, but in type 4 it is a SpannableFoldTextView.
        switch (mediaContent.getItemType()) {
            case 1:
                final TextView tv_title = baseViewHolder.getView(R.id.tv_title);
                SpannableString spannableString = getSpannableString(mediaContent);
                // getSpannableString appends the title by string concatenation, so a null title
                // becomes the text "null". The title is therefore hidden only when the title is ""
                // and the status adds no prefix.
                if (!TextUtils.isEmpty(spannableString)) {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(spannableString);
                } else {
                    tv_title.setVisibility(View.GONE);
                }
                ImageView iv_right = baseViewHolder.getView(R.id.iv_right);
                if (mediaContent.getPic() != null && mediaContent.getPic().size() > 0) {
                    // mContext is cast to Activity, so this adapter needs an Activity context.
                    // Loads are skipped once it is destroyed, because Glide refuses to start a
                    // request for a destroyed Activity.
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(mediaContent.getPic().get(0)).apply(mRequestOptions).into(iv_right);
                    }
                }

                break;
            case 2:
                final TextView tv_title1 = baseViewHolder.getView(R.id.tv_title);
                SpannableString spannableString1 = getSpannableString(mediaContent);
                if (!TextUtils.isEmpty(spannableString1)) {
                    tv_title1.setVisibility(View.VISIBLE);
                    tv_title1.setText(spannableString1);
                } else {
                    tv_title1.setVisibility(View.GONE);
                }
                ImageView imageView1 = baseViewHolder.getView(R.id.imageView1);
                ImageView imageView2 = baseViewHolder.getView(R.id.imageView2);
                ImageView imageView3 = baseViewHolder.getView(R.id.imageView3);
                // Three or more pictures fill all three slots and later ones are ignored. Exactly
                // two pictures set the third slot INVISIBLE, which keeps its space so the first
                // two keep their size. Fewer than two leave the slots as they were.
                if (mediaContent.getPic() != null && mediaContent.getPic().size() >= 3) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.VISIBLE);
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(mediaContent.getPic().get(0)).apply(mRequestOptions).into(imageView1);
                        Glide.with(mContext).load(mediaContent.getPic().get(1)).apply(mRequestOptions).into(imageView2);
                        Glide.with(mContext).load(mediaContent.getPic().get(2)).apply(mRequestOptions).into(imageView3);
                    }
                } else if (mediaContent.getPic() != null && mediaContent.getPic().size() >= 2) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.INVISIBLE);
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(mediaContent.getPic().get(0)).apply(mRequestOptions).into(imageView1);
                        Glide.with(mContext).load(mediaContent.getPic().get(1)).apply(mRequestOptions).into(imageView2);
                    }
                }
                break;
            case 3:
                final TextView tv_title2 = baseViewHolder.getView(R.id.tv_title);
                SpannableString spannableString2 = getSpannableString(mediaContent);
                if (!TextUtils.isEmpty(spannableString2)) {
                    tv_title2.setVisibility(View.VISIBLE);
                    tv_title2.setText(spannableString2);
                } else {
                    tv_title2.setVisibility(View.GONE);
                }
                ImageView imageView = baseViewHolder.getView(R.id.imageView1);

                if (mediaContent.getPic() != null && mediaContent.getPic().size() > 0) {
                    if (!((Activity) mContext).isDestroyed()) {
                        // Only the first picture is shown in this layout.
                        Glide.with(mContext).load(mediaContent.getPic().get(0)).apply(mRequestOptions).into(imageView);
                    }
                }
                break;


            case 4:
                LinearLayout contentlayout = baseViewHolder.getView(R.id.contentlayout);
                RelativeLayout layout_transmit = baseViewHolder.getView(R.id.layout_transmit);
                SpannableFoldTextView spannableFoldTextView = baseViewHolder.getView(R.id.tv_title);
                // Unlike the other types, the title here is set raw, without the status prefix
                // from getSpannableString.
                spannableFoldTextView.setText(mediaContent.getTitle());
                TextView tv_zftitle = baseViewHolder.getView(R.id.tv_zftitle);
                tv_zftitle.setText(mediaContent.getFlowTitle());
                ImageView iv_right3 = baseViewHolder.getView(R.id.iv_right);
                // With no forward image, or once the Activity is gone, the image view is hidden.
                // Otherwise it is made visible again, so a recycled view shows the new image.
                if (!TextUtils.isEmpty(mediaContent.getFlowImg()) && !((Activity) mContext).isDestroyed()) {
                    iv_right3.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(mediaContent.getFlowImg()).apply(mRequestOptions).into(iv_right3);
                } else {
                    iv_right3.setVisibility(View.GONE);
                }
                // A tap on the forwarded block hands the whole post to the forward-area listener.
                layout_transmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iTransmitAreaClickListener.onClick(mediaContent);

                    }
                });
                break;

            case 5:
                TextView tv_title4 = baseViewHolder.getView(R.id.tv_title);
                SpannableString spannableString4 = getSpannableString(mediaContent);
                // Type 5 sets the title without the empty check, so the title view is never
                // hidden.
                tv_title4.setText(spannableString4);
                break;
        }
    }

    /**
     * Statuses "2", "3" and "4" get a bracketed prefix, and any other status gets none. Both spans
     * cover only the prefix range 0 to s.length(). For example, status "2" gives a 6-character
     * prefix coloured #FF7C7C and sized to 14dp in pixels, while the title keeps the TextView's
     * own style. With no prefix, both spans are zero-length and change nothing.
     */
    private SpannableString getSpannableString(MediaContent mediaContent) {
        String s = "";
        if ("2".equals(mediaContent.getStatus())) {
            s = "[审核中] ";
        } else if ("3".equals(mediaContent.getStatus())) {
            s = "[审核未通过] ";
        } else if ("4".equals(mediaContent.getStatus())) {
            s = "[已下线] ";
        }

        SpannableString spannableString = new SpannableString(s + mediaContent.getTitle());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF7C7C"));
        spannableString.setSpan(colorSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(BaseUtil.dip2px(mContext, 14));

        spannableString.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Inflates the popup content once with no parent. The same view is handed to each new
     * CustomPopWindow, so labels and backgrounds set in convert carry over between popups.
     */
    private void initPopView(Context context) {
        popview = LayoutInflater.from(context).inflate(R.layout.popview_media, null);
        poplayout = popview.findViewById(R.id.poplayout);
        tv_sendarticle = popview.findViewById(R.id.tv_sendarticle);
        tv_sendmedia = popview.findViewById(R.id.tv_sendmedia);
        // Starting labels for each list type. convert overwrites the first one on every arrow tap.
        if (type == PersonalMediaActivity.TYPE_OWN) {
            tv_sendarticle.setText("置顶");
            tv_sendmedia.setText("删除");

        } else if (type == PersonalMediaActivity.TYPE_OTHWERS) {
            tv_sendarticle.setText("收藏");
            tv_sendmedia.setText("举报");
        }


        tv_sendarticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup listener tells actions apart only by the click type stamped on the
                // item: 1 and 2 for own posts, 3 and 4 for others' posts. Here the first action
                // sets 1 or 3.
                if (type == PersonalMediaActivity.TYPE_OWN) {
                    mCurrentClickitem.setClicktype(1);

                } else if (type == PersonalMediaActivity.TYPE_OTHWERS) {
                    mCurrentClickitem.setClicktype(3);
                }
                iOnPopviewClickListener.onClick(mCurrentClickitem);
                // Closes the popup built by the latest arrow tap, the one this shared view is
                // showing in.
                popWindow.dissmiss();
            }
        });

        tv_sendmedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second action sets 2 for own posts or 4 for others' posts, on the same
                // recorded item.
                if (type == PersonalMediaActivity.TYPE_OWN) {
                    mCurrentClickitem.setClicktype(2);

                } else if (type == PersonalMediaActivity.TYPE_OTHWERS) {
                    mCurrentClickitem.setClicktype(4);
                }


                iOnPopviewClickListener.onClick(mCurrentClickitem);
                popWindow.dissmiss();

            }
        });

    }


}
