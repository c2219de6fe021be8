/*
 * Shows a feed of news items as a multi-type RecyclerView list and lets the user dismiss any item
 * through a popup of reasons. `convert` binds each row by view type: a right-hand thumbnail, up to
 * three small images, one medium image, or text only. It greys read titles and highlights search
 * keywords when the adapter is in `SEARCH` mode. Each close button stores its row position as a
 * tag and shares `closeItemListener`. That listener fills the shared `taglist`, opens a
 * `CustomPopWindow` above or below the button, and on confirm removes the row and reports the
 * selected `Tag` objects with the item id to the `InoInterestListener`.
 */
package org.lanvavo.college.infostream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.InfoNews;
import org.lanvavo.college.interface2.InoInterestListener;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.RoundedCenterBitmapDisplayer;
import org.lanvavo.college.util.TimeUtil;
import org.lanvavo.college.view.CustomPopWindow;

import xtom.frame.util.Prefs;

public class NewsAdapter extends BaseMultiItemQuickAdapter<InfoNews.DataBean, BaseViewHolder> {
    /**
     * Same list instance handed to the base adapter, so removing from it here changes what the
     * adapter shows; the notify calls must follow each removal.
     */
    private List<InfoNews.DataBean> data;
    private Context mContext;
    private DisplayImageOptions.Builder optionsBuilder;
    private DisplayImageOptions options1, options2, options3;
    private View.OnClickListener itemOnClickListener;
    /**
     * Popup content views are inflated once in `initView` and reused by every popup; `view` is
     * used when the popup opens below the button, `view_down` when it opens above.
     */
    private View view;
    private View view_down;
    private CustomPopWindow popWindow;
    RecyclerView rv_grid1;
    RecyclerView rv_grid2;
    CloseTagAdapter adapter;
    /**
     * Single reason list shared by every `CloseTagAdapter`, cleared and refilled each time a close
     * button is tapped.
     */
    private List<Tag> taglist = new ArrayList<>();
    private int screenheight;
    private InoInterestListener inoInterestListener;
    private int popviewheight;
    /**
     * Values for `type`; only `SEARCH` changes behaviour, by turning on keyword highlighting in
     * `convert`.
     */
    public static int INDEX = 1;
    public static int SEARCH = 2;
    public int type = INDEX;

    public void setType(int type) {
        this.type = type;
    }

    public void setNointerestListener(InoInterestListener inoInterestListener) {
        this.inoInterestListener = inoInterestListener;
    }

    public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * View types 1, 2 and 3 each get their own layout, while type 0 reuses the type-3 layout and
     * has its images hidden in `convert`.
     */
    public NewsAdapter(List<InfoNews.DataBean> data, Context context) {
        super(data);
        this.data = data;
        this.mContext = context;
        addItemType(1, R.layout.item_info_type1);
        addItemType(2, R.layout.item_info_type2);
        addItemType(3, R.layout.item_info_type3);
        addItemType(0, R.layout.item_info_type3);
        initView();
    }

    /**
     * Reads the screen height used to choose the popup direction and prepares both popup grids. It
     * also builds the image options; RGB_565 uses two bytes per pixel instead of four for
     * ARGB_8888.
     */
    private void initView() {
        screenheight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_close, null);
        view_down = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_close2, null);
        rv_grid1 = (RecyclerView) view.findViewById(R.id.rv_grid);
        rv_grid2 = (RecyclerView) view_down.findViewById(R.id.rv_grid);
        setListAdapter(rv_grid1);
        setListAdapter(rv_grid2);



        //构建option
        optionsBuilder = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_small).showImageForEmptyUri(R.drawable.img_bg_small).showImageOnFail(R.drawable.img_bg_small)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true);
        // Rounded corners of 6 with a fixed ratio argument of 2 and small placeholders; it is
        // replaced at bind time for type-1 rows.
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_small).showImageForEmptyUri(R.drawable.img_bg_small).showImageOnFail(R.drawable.img_bg_small)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedCenterBitmapDisplayer(6, 2)).build();
        // Medium placeholder with a plain rounded displayer, used by the type-3 single image.
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_mid)
                .showImageOnFail(R.drawable.img_bg_mid)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();

        options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_big)
                .showImageOnFail(R.drawable.img_bg_big)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Two columns, so the three fixed reasons plus up to three item tags fill at most three rows.
     */
    private void setListAdapter(RecyclerView rv_grid) {
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        rv_grid.setLayoutManager(manager);
    }

    @Override
    protected void convert(BaseViewHolder helper, final InfoNews.DataBean item) {

        final ImageView close = helper.getView(R.id.iv_close);
        TextView titlt = helper.getView(R.id.tv_title);
        TextView fromn = helper.getView(R.id.tv_from);
        TextView timet = helper.getView(R.id.tv_time);
        TextView browsecount = helper.getView(R.id.tv_browsecount);

        // Read items get a light grey title (#AAAAAA) and unread ones the darker #333333, set on
        // every bind so a recycled row never keeps the other colour.
        if (Prefs.isRead(mContext, item.getId())) {
            titlt.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            titlt.setTextColor(Color.parseColor("#333333"));
        }

        // Each case sets the close button's position tag from `getLayoutPosition()`, because
        // `closeItemListener` reads it back to find the item in `data`.
        switch (helper.getItemViewType()) {
            case 0:
                close.setTag(R.id.index, helper.getLayoutPosition());
                close.setOnClickListener(closeItemListener);
                ImageView img1 = helper.getView(R.id.imageView1);
                ImageView img3 = helper.getView(R.id.imageView5);
                img3.setVisibility(View.GONE);
                img1.setVisibility(View.GONE);
                break;
            case 1://右侧单图

                final ImageView img = helper.getView(R.id.iv_right);
                //设置关闭按钮
                close.setTag(R.id.index, helper.getLayoutPosition());
                close.setOnClickListener(closeItemListener);
                img.setVisibility(View.VISIBLE);
                // Posting defers the load until the view has been laid out and has a width and
                // height. `getOptionNewPlayer` divides by that height to get the aspect ratio.
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        options1 = getOptionNewPlayer(img);
                        ImageLoader.getInstance().displayImage(item.getPic().get(0), img, options1, null);
                    }
                });

                break;
            case 2://三张小图
                //设置关闭按钮
                close.setTag(R.id.index, helper.getLayoutPosition());
                close.setOnClickListener(closeItemListener);
                final ImageView img21 = helper.getView(R.id.imageView1);
                final ImageView img22 = helper.getView(R.id.imageView2);
                final ImageView img23 = helper.getView(R.id.imageView3);
                // Three or more pictures show the first three. Exactly two show two and make the
                // third INVISIBLE so it keeps its space. Fewer than two hide all three with GONE.
                if (item.getPic().size() >= 3) {
                    img21.setVisibility(View.VISIBLE);
                    img22.setVisibility(View.VISIBLE);
                    img23.setVisibility(View.VISIBLE);
                    img21.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(0), img21, getOptionNewPlayer(img21), null);

                        }
                    });
                    img22.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(1), img22, getOptionNewPlayer(img22), null);

                        }
                    });
                    img23.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(2), img23, getOptionNewPlayer(img22), null);

                        }
                    });

                } else if (item.getPic().size() >= 2) {
                    img21.setVisibility(View.VISIBLE);
                    img22.setVisibility(View.VISIBLE);
                    img23.setVisibility(View.INVISIBLE);
                    img21.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(0), img21, getOptionNewPlayer(img21), null);

                        }
                    });
                    img22.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(1), img22, getOptionNewPlayer(img22), null);

                        }
                    });

                } else {

                    img21.setVisibility(View.GONE);
                    img22.setVisibility(View.GONE);
                    img23.setVisibility(View.GONE);
                }

                break;
            case 3://一张中图
                close.setTag(R.id.index, helper.getLayoutPosition());
                close.setOnClickListener(closeItemListener);
                ImageView img11 = helper.getView(R.id.imageView1);
                ImageView img31 = helper.getView(R.id.imageView5);
                // With no picture, both `imageView1` and `imageView5` are GONE, so the row
                // collapses to text only.
                if (item.getPic().size() > 0) {
                    ImageLoader.getInstance().displayImage(item.getPic().get(0), img11, options2, null);
                    img11.setVisibility(View.VISIBLE);
                    img31.setVisibility(View.VISIBLE);
                } else {
                    img11.setVisibility(View.GONE);
                    img31.setVisibility(View.GONE);
                }
                break;
        }

        // Title and platform are only written when non-empty.
        if (!TextUtils.isEmpty(item.getTitle())) {
            titlt.setText(item.getTitle());
        }
        if (!TextUtils.isEmpty(item.getInfoPlatform())) {
            fromn.setText(item.getInfoPlatform());
        }

        // `getCreatetime()` is in seconds; multiplying by `1000L` forces long arithmetic, since
        // 1,500,000,000 s × 1000 is far above `Integer.MAX_VALUE`.
        timet.setText(TimeUtil.getTimeFormatText(new Date(item.getCreatetime() * 1000L)));

        browsecount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_browsecount), null, null, null);
        browsecount.setCompoundDrawablePadding(BaseUtil.dip2px(mContext, 6));
        browsecount.setText(item.getView() + "");

        // Every occurrence of each title tag is coloured in the title. `Pattern.quote` makes tag
        // characters match literally, and matching is case-sensitive. For example, title "Java and
        // java" with tag "Java" colours only characters 0 to 4.
        if (type == SEARCH) {
            //对搜索返回的数据关键词高亮显示
            String title_tags[] = item.getTitle_tags();
            SpannableStringBuilder style = new SpannableStringBuilder(titlt.getText().toString());
            for (int i = 0; i < title_tags.length; i++) {
                final Pattern pattern = Pattern.compile(Pattern.quote(title_tags[i]));
                // Match offsets come from `item.getTitle()` but are applied to the TextView's
                // text; the two are the same string when the title was non-empty above.
                final Matcher matcher = pattern.matcher(item.getTitle());
                while (matcher.find()) {
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.appcolor)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            titlt.setText(style);
        }

        if (itemOnClickListener != null) {
            // The bean is stored on the row view so the shared click listener can read which item
            // was clicked.
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(itemOnClickListener);
        }

    }

    /**
     * Builds the dismiss popup for the tapped row. The reasons are three fixed entries plus at
     * most the first three of the item's tags, so an item with 5 tags gives 6 entries. The popup
     * opens below the button if the button's on-screen top is above half the screen height,
     * otherwise above it.
     */
    private View.OnClickListener closeItemListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int position = (int) v.getTag(R.id.index);
            List<String> tags = data.get(position).getTags();
            data.get(position).getAuthor();
            final String id = data.get(position).getId();
            // Clearing is needed because `taglist` is shared and would otherwise keep the reasons
            // from the previous popup.
            taglist.clear();
            taglist.add(new Tag("标题党"));
            taglist.add(new Tag("内容质量差"));
            taglist.add(new Tag("拉黑作者"));
            for (int i = 0; i < (tags.size() > 3 ? 3 : tags.size()); i++) {
                taglist.add(new Tag(tags.get(i)));
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < screenheight / 2) {//显示在下
                final TextView view1 = (TextView) view.findViewById(R.id.tv_nointerest);
                view1.setText("不感兴趣");
                adapter = new CloseTagAdapter(view1);
                rv_grid1.setAdapter(adapter);
                popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(view)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                        .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create();
                // The x offset of `-v.getLeft()` shifts the full-width popup left by the button's
                // offset inside its parent, so it lines up with the row's left edge.
                popWindow.showAsDropDown(v, -v.getLeft(), 0);

                ImageView img1 = (ImageView) view.findViewById(R.id.iv_sanjiao);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img1.getLayoutParams();
                // Places the pointer arrow under the button, 20dp (converted by `BaseUtil.dip2px`)
                // left of the button's left edge within its parent.
                layoutParams.leftMargin = v.getLeft() - BaseUtil.dip2px(mContext, 20);
                img1.setLayoutParams(layoutParams);

                //设置点击事件
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Range notify after removal makes later rows rebind, which refreshes
                        // their close-button position tags. For example, removing index 4 from 10
                        // items leaves 9 and rebinds indexes 4 to 8. Removing the last item skips
                        // it, because `position` then equals the new size.
                        data.remove(position);
                        //这里记录数据的更新
                        notifyItemRemoved(position);
                        if (position != data.size()) { // 如果移除的是最后一个，忽略
                            notifyItemRangeChanged(position, data.size() - position);
                        }


                        // Passes the whole reason list, with each `Tag`'s selected flag, plus the
                        // removed item's id. `inoInterestListener` must have been set before this
                        // is tapped.
                        inoInterestListener.onNoInterest(adapter.getData(),id);

                        popWindow.dissmiss();


                    }
                });
            } else {//显示在上
                final TextView view1 = (TextView) view_down.findViewById(R.id.tv_nointerest);
                adapter = new CloseTagAdapter(view1);

                view1.setText("不感兴趣");

                rv_grid2.setAdapter(adapter);
                popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(view_down)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小

                        .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create();
                // Negative y offset moves the popup up by the button's height plus the popup's
                // height, so it sits above the button instead of below it.
                popWindow.showAsDropDown(v, 0, -(v.getHeight() + popWindow.getHeight()));

                ImageView img1 = (ImageView) view_down.findViewById(R.id.iv_sanjiao);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img1.getLayoutParams();
                layoutParams.leftMargin = v.getLeft() - BaseUtil.dip2px(mContext, 20);
                img1.setLayoutParams(layoutParams);

                //设置点击事件
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.remove(position);
                        //这里记录数据的更新
                        notifyItemRemoved(position);
                        if (position != data.size()) { // 如果移除的是最后一个，忽略
                            notifyItemRangeChanged(position, data.size() - position);

                        }


                        inoInterestListener.onNoInterest(adapter.getData(), id);
                        popWindow.dissmiss();


                    }
                });
            }


        }
    };

    /**
     * Reason grid for the popup, built over the shared `taglist`. `tv_nointerest` is the confirm
     * label, which this adapter switches between "确定" and "不感兴趣".
     */
    private class CloseTagAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
        TextView tv_nointerest;

        public CloseTagAdapter(TextView textView) {
            super(R.layout.item_rv_pop_infoclose, taglist);
            this.tv_nointerest = textView;

        }

        @Override
        protected void convert(BaseViewHolder helper, final Tag item) {
            final TextView textView = helper.getView(R.id.tv_content);
            textView.setText(item.getTagString());
            // Tapping toggles the selection on both the view and the `Tag`, so the selection
            // reaches the listener through `getData()`. The label then reads "确定" if at least one
            // tag is selected and "不感兴趣" if none is.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textView.isSelected()) {
                        textView.setSelected(false);
                        item.setSelected(false);
                    } else {
                        textView.setSelected(true);
                        item.setSelected(true);
                    }
                    List<Tag> data = CloseTagAdapter.this.getData();
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isSelected) {
                            tv_nointerest.setText("确定");
                            break;
                        } else {
                            tv_nointerest.setText("不感兴趣");
                        }
                    }
                }
            });
        }
    }

    //根据当前ImageView 处理从具体设置属性值
    private DisplayImageOptions getOptionNewPlayer(final ImageView img) {

        // Width over height of the target view, e.g. 300×200 gives 1.5, handed to the displayer.
        // The shared builder's displayer is replaced on every call before `build()`.
        final float cc = img.getWidth() * 1.0f / img.getHeight();
        DisplayImageOptions option = optionsBuilder
                .displayer(new RoundedCenterBitmapDisplayer(6, cc)).build();
        return option;
    }

    /**
     * One dismiss reason with its display text and a selection flag that the popup toggles and the
     * listener reads back.
     */
    public class Tag {
        private String tagString;
        private boolean isSelected;

        public Tag(String tagString) {
            this.tagString = tagString;
        }

        public String getTagString() {
            return tagString;
        }

        public void setTagString(String tagString) {
            this.tagString = tagString;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

}
