/*
 * Binds a list of check-in records (QianDao) to rows of listitem_qiandao for a ListView. getView
 * inflates or reuses a row, and setData_2 fills it through setDataText and wires up the location
 * click. Two shared click listeners later read the record back from tags on the clicked view. Rows
 * are grouped by day: each row compares its create_time with the previous record to decide between
 * a date header and a plain divider. Up to four thumbnails per record load through Universal Image
 * Loader, and tapping one hands the record's whole image set to the activity's picture viewer.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.LocationActivity;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class QiandaoListAdapter extends XtomAdapter{

    /**
     * Caches a row's child views so a recycled row is refilled without repeated findViewById
     * calls; get() stores it on the row under the R.id.TAG key.
     */
    private static class ViewHolder {
        TextView daytxt;
        TextView timetxt;
        TextView locationtxt;
        ImageView fengexian;
        TextView remarktxt;
        LinearLayout qdpiclayout;
        ImageView qdpic0;
        ImageView qdpic1;
        ImageView qdpic2;
        ImageView qdpic3;

        View topview;
        View bottomview;
    }

    /** 打卡详情图片的间距 */
    private int qd_list_pic_jg;
    /** 打卡详情图片的宽度 */
    private int qd_list_pic_size;

    /** 打卡详情图片的第一张距离左上经的距离*/
    private int qd_list_pic_left;

    /**
     * Backing list, which may be null (getCount then reports 0); setList swaps it for another
     * reference.
     */
    private ArrayList<QianDao> qianList;
    private XtomListView mListView;
    private BaseActivity mActivity;
    DisplayImageOptions options;
    /**
     * Scratch list that setDataText fills with the current row's four thumbnail views in slot
     * order, so index i maps to qdpic i; it is emptied again at the end of every bind.
     */
    ArrayList<ImageView> qdpics = new ArrayList<>();


    /**
     * Rebuilt on every bind from the bound record's image strings, so it only reflects the most
     * recently bound row.
     */
    ArrayList<UpImages> upImages = new ArrayList<UpImages>();
    /**
     * The context must be a BaseActivity, because it is cast and later used to open the location
     * screen and the picture viewer.
     */
    public QiandaoListAdapter(Context mContext, ArrayList<QianDao> qlist,
                              XtomListView mListView) {
        super(mContext);
        this.qianList = qlist;
        mActivity=(BaseActivity)mContext;
        this.mListView = mListView;
        // Shows the headtest drawable while loading, for an empty URI and on failure, decodes as
        // RGB_565, caches in memory and on disk, and rounds corners by 6.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
                .build();

        // Resource dimensions come back as float pixels and are rounded to whole pixels for the
        // offset arithmetic in picclicklistener.
        qd_list_pic_jg = Math.round(mContext.getResources().getDimension(
                R.dimen.qd_list_pic_jg));
        qd_list_pic_size = Math.round(mContext.getResources().getDimension(
                R.dimen.qd_list_pic_size));

        // Converts 15 dp to pixels for the current screen density.
        qd_list_pic_left = BaseUtil.dip2px(mContext, 15);
    }

    public void setList(ArrayList<QianDao> qianList) {
        this.qianList = qianList;
    }

    @Override
    public int getCount() {
        return (qianList == null) ? 0 : qianList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null convertView means the list has nothing to recycle, so a fresh row with its holder
        // is inflated; otherwise the holder is already on the reused row.
        if (view == null) {
            view = get();
        }
        // position must be within qianList, which holds whenever getCount was computed from the
        // same list.
        QianDao qiandao = qianList.get(position);
        setData_2(view, qiandao, position);
        // The untagged slot carries the bound record for locclicklistener; the keyed slots
        // R.id.TAG and R.id.index are separate and are not overwritten by this.
        view.setTag(qiandao);
        return view;
    }


    /**
     * Inflates one row without a parent and attaches a new holder under R.id.TAG, which setData_2
     * later reads back.
     */
    private View get() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_qiandao, null);
        ViewHolder holder = new ViewHolder();

        findViewText2(holder, view);
        view.setTag(R.id.TAG, holder);
        return view;
    }

    /** 位置点击监听 */
    private View.OnClickListener locclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The record comes from the row's plain tag set in getView, so this relies on the
            // listener being attached to the row itself.
            QianDao qd = (QianDao) v.getTag();
            Intent intent = new Intent(mContext, LocationActivity.class);
            String oss_lat = qd.lat;
            String oss_lng = qd.lng;
            // Coordinates are stored as strings; if either fails to parse, the
            // NumberFormatException is swallowed and no map screen is opened.
            try {
                double lat = Double.parseDouble(oss_lat);
                double lng = Double.parseDouble(oss_lng);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("location", qd.location);
                intent.putExtra("qiandao_loc", true);
                mActivity.startActivity(intent);
            } catch (NumberFormatException e) {
            }
        }
    };

    private void setData_2(View view, QianDao qiandao, int position) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
        setDataText(holder, qiandao, position);
        view.setTag(R.id.index, position);// , 保存当前position到View中
        // The listener is attached to the whole row, so tapping anywhere on it opens the location.
        view.setOnClickListener(locclicklistener);//位置的点击事件
    }

    /**
     * create_time must be at least 16 characters long: characters 0–9 form the day text and
     * characters 11–15 the time text.
     */
    private void setDataText(ViewHolder holder, QianDao qiandao, int position) {
        QianDao ba = null;
        if (position > 0) {
            ba = qianList.get(position - 1);
        }
        boolean ifsametime=false;
        // Passes 10, the same length used for the day text, when comparing with the previous
        // record; the first row has no predecessor and always shows its header.
        if(ba!=null&&BaseUtil.equal_str(qiandao.create_time,ba.create_time,10)){//判断与上一条时间是否相同
            ifsametime=true;
        }

        // Same day as the row above: the header is hidden and only the divider is shown, so
        // several records appear under one date.
        if (ifsametime) {//是同一天，不显示日期
            holder.topview.setVisibility(View.GONE);
            holder.fengexian.setVisibility(View.VISIBLE);

        }else{
            holder.topview.setVisibility(View.VISIBLE);
            holder.fengexian.setVisibility(View.GONE);
            holder.daytxt.setText(qiandao.create_time.subSequence(0, 10));
      }


        holder.timetxt.setText(qiandao.create_time.subSequence(11, 16));

        // The location text is replaced by the address when it is null or equals the placeholder
        // string.
        if (!isNull(qiandao.location)
                && !"暂无位置".equals(qiandao.location)) {
            holder.locationtxt.setText(qiandao.location);// 位置
        } else {
            holder.locationtxt.setText(qiandao.address);
        }
        // setFlags replaces the paint's whole flag set with the underline flag, clearing
        // anti-aliasing, so the next line turns anti-aliasing back on.
        holder.locationtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        holder.locationtxt.getPaint().setAntiAlias(true);

        // 最后一条显示底部一根线，其它的全部隐藏
        if (position == qianList.size() - 1) {
            // Only the last row shows the bottom view; every other row hides it so recycled rows
            // don't keep it.
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }


        holder.remarktxt.setText(qiandao.remark);//打卡内容

        qdpics.clear();
        qdpics.add(holder.qdpic0);
        qdpics.add(holder.qdpic1);
        qdpics.add(holder.qdpic2);
        qdpics.add(holder.qdpic3);

        upImages.clear();
        // Records with no big-image string hide the whole picture strip with GONE, so it takes no
        // space.
        if (qiandao.image_str != null && !qiandao.image_str.equals("")) {//图片
            holder.qdpiclayout.setVisibility(View.VISIBLE);

            // The pipe is escaped because split takes a regex: "a|b|c" yields three entries, and
            // thumbnail entry i pairs with big-image entry i.
            String[] t = qiandao.image_thumb_str.split("\\" + "|");//缩略图
            String[] b = qiandao.image_str.split("\\" + "|");//大图
            int j = 0;
            for (int i = 0; i < t.length; i++) {
                upImages.add(new UpImages(t[i], b[i], "", ""));
                ImageView qdpici = qdpics.get(i);
                qdpici.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(t[i], qdpici, options, null);
                j++;
            }
            // Continues from the count shown. For example, two images leave j at 2, so slots 2 and
            // 3 become INVISIBLE and keep their space while the strip stays aligned.
            for (; j < 4; j++) {
                qdpics.get(j).setVisibility(View.INVISIBLE);
            }
        } else {
            holder.qdpiclayout.setVisibility(View.GONE);
        }
        // Every slot gets the record and its fixed slot number, even hidden ones, because recycled
        // views may still hold another row's tags.
        holder.qdpic0.setTag(R.id.type, qiandao);
        holder.qdpic0.setTag(R.id.index, 0);
        holder.qdpic0
                .setOnClickListener(picclicklistener);
        holder.qdpic1.setTag(R.id.type, qiandao);
        holder.qdpic1.setTag(R.id.index, 1);
        holder.qdpic1
                .setOnClickListener(picclicklistener);
        holder.qdpic2.setTag(R.id.type, qiandao);
        holder.qdpic2.setTag(R.id.index, 2);
        holder.qdpic2
                .setOnClickListener(picclicklistener);
        holder.qdpic3.setTag(R.id.type, qiandao);
        holder.qdpic3.setTag(R.id.index, 3);
        holder.qdpic3
                .setOnClickListener(picclicklistener);


        qdpics.clear();
    }

    /**
     * The holder argument is not used; the shared list is returned, and outside a bind it is
     * empty.
     */
    public ArrayList<ImageView> getAllView(ViewHolder holder) {
        return qdpics;
    }

    /**
     * Rebuilds the image list from the record tagged on the tapped thumbnail rather than from
     * upImages, which only holds the last bound row.
     */
    private View.OnClickListener picclicklistener = new View.OnClickListener() {
        public void onClick(View v) {
            Rect frame = new Rect();
            v.getGlobalVisibleRect(frame);
            QianDao qd = (QianDao) v.getTag(R.id.type);
            String[] t = qd.image_thumb_str.split("\\" + "|");
            String[] b = qd.image_str.split("\\" + "|");
            ArrayList<UpImages> uplist = new ArrayList<UpImages>();

            for (int i = 0; i < t.length; i++) {
                uplist.add(new UpImages(t[i], b[i], "", ""));
            }

            // Slot number 0–3 set in setDataText, which the viewer uses as the image to open
            // first.
            int index = (Integer) v.getTag(R.id.index);
            ArrayList<ImageInfos> dataSets = new ArrayList<ImageInfos>();

            if (uplist != null && uplist.size() > 0) {

                for (int i = 0; i < uplist.size(); i++) {

                    UpImages u = uplist.get(i);
                    String thumb = u.getimgurl();//缩略图
                    String url = u.getimgurlbig();
                    if (!mActivity.isUploadedOssFile(thumb) && !thumb.startsWith("file") && !thumb.startsWith("http:")) {
                        thumb = "file://" + thumb;
                    }
                    if (!mActivity.isUploadedOssFile(url) && !url.startsWith("file") && !url.startsWith("http:")) {
                        url = "file://" + url;
                    }
                    int left = ((qd_list_pic_size + qd_list_pic_jg) * i) + qd_list_pic_left
                            + qd_list_pic_size;//缩略图
                    int top = frame.top;
                    int bottom = frame.bottom;
                    dataSets.add(new ImageInfos(url, thumb));

                }
                // The viewer is only started when the record produced at least one image pair.
                mActivity.startToShowPicAnimationActivity(index, dataSets, true);
            }
        }
    };

    /**
     * Looks up every child view once per inflated row and stores it in the holder.
     */
    private void findViewText2(ViewHolder vh, View view) {

        vh.daytxt = (TextView) view.findViewById(R.id.daytxt);
        vh.timetxt = (TextView) view.findViewById(R.id.timetxt);
        vh.locationtxt = (TextView) view.findViewById(R.id.locationtxt);
        vh.fengexian = (ImageView) view.findViewById(R.id.fengexian);
        vh.topview = view.findViewById(R.id.topview);
        vh.bottomview = view.findViewById(R.id.bottomview);

        vh.remarktxt = (TextView) view.findViewById(R.id.remarktxt);
        vh.qdpiclayout = (LinearLayout) view.findViewById(R.id.qdpiclayout);
        vh.qdpic0 = (ImageView) view.findViewById(R.id.qdpic0);
        vh.qdpic1 = (ImageView) view.findViewById(R.id.qdpic1);
        vh.qdpic2 = (ImageView) view.findViewById(R.id.qdpic2);
        vh.qdpic3 = (ImageView) view.findViewById(R.id.qdpic3);
    }


    }
