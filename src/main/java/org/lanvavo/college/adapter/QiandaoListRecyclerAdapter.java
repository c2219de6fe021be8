/*
 * Binds check-in records (QianDao) to listitem_qiandao rows in a RecyclerView; it must be created
 * from a QianDaoHisActivity. onCreateViewHolder inflates a row, and MyViewHolder looks up its
 * children once. onBindViewHolder then runs setData_2, which fills the row through setDataText and
 * wires the location click on the location text. Rows are grouped by day: each record's
 * create_time is compared with the previous record's to choose between a date header and a
 * divider. Up to four thumbnails load through Universal Image Loader, and tapping one sends the
 * record's full image set to the activity's picture viewer.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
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

import org.lanvavo.college.R;
import org.lanvavo.college.activity.LocationActivity;
import org.lanvavo.college.activity.QianDaoHisActivity;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ShowUserAvatarUtil;

public class QiandaoListRecyclerAdapter extends RecyclerView.Adapter<QiandaoListRecyclerAdapter.MyViewHolder> {

    /** 打卡详情图片的间距 */
    private int qd_list_pic_jg;
    /** 打卡详情图片的宽度 */
    private int qd_list_pic_size;

    /** 打卡详情图片的第一张距离左上经的距离*/
    private int qd_list_pic_left;

    private Context mContext;
    /**
     * Backing list, which may be null (getItemCount then reports 0); setList swaps it for another
     * reference.
     */
    private ArrayList<QianDao> qianList;
    /**
     * Cast from the constructor's context, so the adapter can only be used from a
     * QianDaoHisActivity; it opens the map screen and the picture viewer.
     */
    private QianDaoHisActivity mActivity;
    DisplayImageOptions options;
    /**
     * Scratch list that setDataText fills with the bound holder's four thumbnail views so index i
     * maps to qdpic i, then empties at the end of each bind.
     */
    ArrayList<ImageView> qdpics = new ArrayList<>();

    /**
     * Refilled on every bind, so it only reflects the most recently bound record.
     */
    ArrayList<UpImages> upImages = new ArrayList<UpImages>();
    public QiandaoListRecyclerAdapter(Context mContext, ArrayList<QianDao> qlist
                              ) {
        this.mContext = mContext;
        this.qianList = qlist;
        mActivity=(QianDaoHisActivity)mContext;
        // Uses the headtest drawable while loading, for empty URIs and on failure, decodes as
        // RGB_565, caches in memory and on disk, and rounds corners by 6.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
                .build();

        // Dimension resources are float pixels and are rounded to whole pixels for the offset
        // arithmetic in picclicklistener.
        qd_list_pic_jg = Math.round(this.mContext.getResources().getDimension(
                R.dimen.qd_list_pic_jg));
        qd_list_pic_size = Math.round(mContext.getResources().getDimension(
                R.dimen.qd_list_pic_size));

        // Converts 15 dp to pixels for the device density.
        qd_list_pic_left = BaseUtil.dip2px(this.mContext, 15);
    }

    public void setList(ArrayList<QianDao> qianList) {
        this.qianList = qianList;
    }

    @Override
    public int getItemCount() {
        return (qianList == null) ? 0 : qianList.size();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from RecyclerView and must be valid for qianList as last counted by
        // getItemCount.
        QianDao qiandao = qianList.get(position);
        setData_2(holder, qiandao, position);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving attachment to the RecyclerView.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.listitem_qiandao, parent,false));
        return holder;
    }

    /** 位置点击监听 */
    private View.OnClickListener locclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The record comes from the plain tag that setData_2 puts on the location text, the
            // only view this listener is attached to.
            QianDao qd = (QianDao) v.getTag();
            Intent intent = new Intent(mContext, LocationActivity.class);
            String oss_lat = qd.lat;
            String oss_lng = qd.lng;
            // A coordinate that is null or unparsable throws, and both catches swallow it, so the
            // map screen simply does not open.
            try {
                double lat = Double.parseDouble(oss_lat);
                double lng = Double.parseDouble(oss_lng);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("location", qd.location);
                intent.putExtra("qiandao_loc", true);
                mActivity.startActivity(intent);
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            }
        }
    };

    private void setData_2(MyViewHolder holder, QianDao qiandao, int position) {
        setDataText(holder, qiandao, position);
        holder.locationtxt.setTag(R.id.index, position);// , 保存当前position到View中
        // The plain tag is rewritten on every bind, so a recycled holder's location text always
        // points at the record now shown.
        holder.locationtxt.setTag(qiandao);
        holder.locationtxt.setOnClickListener(locclicklistener);//位置的点击事件
    }

    /**
     * create_time must be at least 16 characters: characters 0–9 are shown as the day and
     * characters 11–15 as the time.
     */
    private void setDataText(MyViewHolder holder, QianDao qiandao, int position) {
        QianDao ba = null;
        if (position > 0) {
            ba = qianList.get(position - 1);
        }
        boolean ifsametime=false;
        // Compares with the previous record using 10, the same length as the day text; position 0
        // has no predecessor and always shows the header.
        if(ba!=null&&BaseUtil.equal_str(qiandao.create_time,ba.create_time,10)){//判断与上一条时间是否相同
            ifsametime=true;
        }

        // Same day as the row above: the date header is hidden and the divider shown, so records
        // of one day sit under a single date.
        if (ifsametime) {//是同一天，不显示日期
            holder.topview.setVisibility(View.GONE);
            holder.fengexian.setVisibility(View.VISIBLE);

        }else{
            holder.topview.setVisibility(View.VISIBLE);
            holder.fengexian.setVisibility(View.GONE);
            holder.daytxt.setText(qiandao.create_time.subSequence(0, 10));
        }


        holder.timetxt.setText(qiandao.create_time.subSequence(11, 16));

        // Falls back to the address when the location is null or equals the placeholder string, as
        // judged by ShowUserAvatarUtil.isNull and the literal comparison.
        if (!ShowUserAvatarUtil.isNull(qiandao.location)
                && !"暂无位置".equals(qiandao.location)) {
            holder.locationtxt.setText(qiandao.location);// 位置
        } else {
            holder.locationtxt.setText(qiandao.address);
        }
        // setFlags replaces every paint flag with the underline flag, dropping anti-aliasing,
        // which the next line restores.
        holder.locationtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        holder.locationtxt.getPaint().setAntiAlias(true);

        // 最后一条显示底部一根线，其它的全部隐藏
        if (position == qianList.size() - 1) {
            // Only the final position shows the bottom view; all others hide it so recycled
            // holders don't keep it.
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
        // With no big-image string the picture strip is GONE and takes no space.
        if (qiandao.image_str != null && !qiandao.image_str.equals("")) {//图片
            holder.qdpiclayout.setVisibility(View.VISIBLE);

            // The pipe is escaped because split takes a regex; "x|y" gives two entries, and
            // thumbnail i is paired with big image i.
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
            // Starts after the last shown slot. For example, three images leave j at 3, so only
            // slot 3 becomes INVISIBLE, keeping its space.
            for (; j < 4; j++) {
                qdpics.get(j).setVisibility(View.INVISIBLE);
            }
        } else {
            holder.qdpiclayout.setVisibility(View.GONE);
        }
        // Each slot always receives the current record and its fixed slot number, so recycled
        // holders never keep tags from an earlier row.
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
     * The holder argument is ignored; the shared scratch list is returned, which is empty outside
     * a bind.
     */
    public ArrayList<ImageView> getAllView(MyViewHolder holder) {
        return qdpics;
    }

    /**
     * Recomputes the image pairs from the record tagged on the tapped view, because upImages has
     * been overwritten by later binds.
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

            // The slot number 0–3 tells the viewer which image to open first.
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
                // Runs only when the record yielded at least one image pair.
                mActivity.startToShowPicAnimationActivity(index, dataSets, true);
            }
        }
    };


    /**
     * Finds every child of a row once at creation so binds only set data; work_lay is looked up
     * here as well.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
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
        View work_lay;

        public MyViewHolder(View view) {
            super(view);
            daytxt = (TextView) view.findViewById(R.id.daytxt);
            timetxt = (TextView) view.findViewById(R.id.timetxt);
            locationtxt = (TextView) view.findViewById(R.id.locationtxt);
            fengexian = (ImageView) view.findViewById(R.id.fengexian);
            topview = view.findViewById(R.id.topview);
            bottomview = view.findViewById(R.id.bottomview);

            remarktxt = (TextView) view.findViewById(R.id.remarktxt);
            qdpiclayout = (LinearLayout) view.findViewById(R.id.qdpiclayout);
            qdpic0 = (ImageView) view.findViewById(R.id.qdpic0);
            qdpic1 = (ImageView) view.findViewById(R.id.qdpic1);
            qdpic2 = (ImageView) view.findViewById(R.id.qdpic2);
            qdpic3 = (ImageView) view.findViewById(R.id.qdpic3);
            work_lay= view.findViewById(R.id.work_lay);
        }
    }

}
