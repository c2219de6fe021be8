/*
 * Feeds a ListView with announcement rows. getView reuses or inflates a listitem_gonggao row whose
 * ViewHolder sits under the R.id.TAG key, then setData and setDataText fill in the title, content,
 * sender, read count, date header, attachment mark and unread mark. The sender's nickname is
 * replaced by a matching entry from the note-name list when one exists, and a date header appears
 * only where the date changes from the previous row. Each row keeps its GongGao as the plain tag
 * and its position under R.id.index, and the shared click listener goes on every row, so the
 * listener can read both back from the clicked view.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseAdapter;

/**
 * 公告列表
 */
public class GongGaoListAdapter extends BaseAdapter {

    /**
     * 创建ListView适配器
     *
     * @param context 上下文
     */
    public GongGaoListAdapter(Context context, ArrayList<GongGao> gongList, int groupusernum) {
        // Both the list and the reader total are stored as given; a null list gives an empty
        // adapter because getCount then returns 0.
        super(context);
        this.gongList = gongList;
        this.groupusernum = groupusernum;
    }

    /**
     * 设置列表项点击事件监听
     *
     * @param itemclicklistener 列表点击项监听
     */
    public void setitemlistener(View.OnClickListener itemclicklistener) {
        this.itemclicklistener = itemclicklistener;
    }

    /**
     * 设置列表数据
     * @param gongList ArrayList 列表数据
     */
    public void setList(ArrayList<GongGao> gongList) {
        // Only swaps the reference and nothing here redraws the list; note names set earlier stay
        // in effect for the new rows.
        this.gongList = gongList;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }


    private ArrayList<GongGao> gongList;//公告列表

    private ArrayList<NoteName> note_names;//备注名

    private View.OnClickListener itemclicklistener;// 列表点击监听

    private int groupusernum;//公告读取总人数


    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is requested from getView.
        return gongList == null ? 0 : gongList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View get_view;
        int view_type = getItemViewType(position);

        if (convertView == null)
            get_view = get(view_type);
        else
            get_view = convertView;

        //获取列表中对应数据
        GongGao gong = gongList.get(position);
        //设置列表中数据
        setData(view_type, get_view, gong, position);
        //绑定列表中数据
        get_view.setTag(gong);

        // The listener is set on every bind, so rows recycled after a later setitemlistener call
        // pick up the new listener the next time they are shown.
        get_view.setOnClickListener(itemclicklistener);

        return get_view;
    }

    /**
     * 返回列表项View
     *
     * @param view_type 列表项类型
     * @return view 项View
     */
    private View get(int view_type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_gonggao, null);
        ViewHolder holder = new ViewHolder();

        findViewText(holder, view);

        // The holder goes under the R.id.TAG key rather than the plain tag, because getView later
        // puts the GongGao in the plain tag for the click listener.
        view.setTag(R.id.TAG, holder);

        return view;
    }

    /**
     * 设置列表项数据
     *
     * @param view     列表项View
     * @param position 列表项位置
     */
    private void setData(int view_type, View view, GongGao gong, int position) {
        ViewHolder holder;
        holder = (ViewHolder) view.getTag(R.id.TAG);
        setDataText(holder, gong, view_type, position);
        // The position is stored under its own key so a click handler can tell which row was
        // tapped, while the plain tag holds the announcement itself.
        view.setTag(R.id.index, position);
    }


    /**
     * 设置列表项数据
     * @param position 列表项位置
     */
    private void setDataText(ViewHolder holder, GongGao gong, int view_type, int position) {
        holder.titletxt.setText(gong.gettitle());

        holder.content.setText(gong.getcontent());

        String sendstr = gong.getcreate_nickname();
        String send_uid = gong.getcreate_uid();
        // The first NoteName whose uid equals the creator uid replaces the nickname; with no list
        // or no match the nickname stays. Each NoteName needs a non-null uid for this equals call.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName note_name : note_names) {
                if (note_name.getuid().equals(send_uid)) {
                    sendstr = note_name.getnote_name();
                    break;
                }
            }
        }
        holder.sendname.setText(sendstr);

        String read_num = gong.getread_num();


        holder.readall.setVisibility(View.GONE);
        holder.readnum.setVisibility(View.VISIBLE);
        // Example: read_num "3" with groupusernum 10 shows "已阅 3/10"; readall is hidden on every
        // row in favour of this count.
        holder.readnum.setText("已阅 " + read_num + "/" + groupusernum);

        boolean isshow_time = false;
        // Row 0 always shows the top view and the date header. Later rows show the header only
        // when BaseUtil.equal_str, given the previous row's create_time, this row's create_time
        // and 10, reports them unequal, so consecutive announcements fall under one date.
        if (position == 0) {
            holder.topview.setVisibility(View.VISIBLE);
            isshow_time = true;
        } else {
            holder.topview.setVisibility(View.GONE);
            if (!BaseUtil.equal_str(gongList.get(position - 1).getcreate_time(), gong.getcreate_time(), 10))
                isshow_time = true;
            else {
                isshow_time = false;
            }
        }
        if (isshow_time) {
            // The first 10 characters of create_time are shown as the date, so create_time must be
            // at least 10 characters long or substring throws.
            String timestr = gong.getcreate_time().substring(0, 10);
            holder.sendtime.setText(timestr);
            holder.dateview.setVisibility(View.VISIBLE);
        } else {
            holder.dateview.setVisibility(View.GONE);
        }


        // Both flags are compared as strings: only "1" shows the attachment icon and only "0"
        // shows the unread mark, and null or any other value hides them.
        if ("1".equals(gong.getis_image())) {
            holder.attachmentimg.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentimg.setVisibility(View.GONE);
        }

        if ("0".equals(gong.getis_read())) {
            holder.noread.setVisibility(View.VISIBLE);
        } else {
            holder.noread.setVisibility(View.GONE);
        }


    }


    /**
     * ViewHolder 类
     */
    private static class ViewHolder {
        private View topview;
        private View dateview;
        private ImageView attachmentimg, noread;
        private TextView titletxt, sendname, sendtime, readnum, readall, content;
    }

    /**
     * 根据id从view获取到控件
     * @param holder ViewHolder
     * @param view 项View
     */
    private void findViewText(ViewHolder holder, View view) {
        holder.topview = view.findViewById(R.id.topview);
        holder.dateview = view.findViewById(R.id.dateview);

        holder.attachmentimg = (ImageView) view.findViewById(R.id.attachmentimg);
        holder.noread = (ImageView) view.findViewById(R.id.noread);

        holder.titletxt = (TextView) view.findViewById(R.id.titletxt);
        holder.sendname = (TextView) view.findViewById(R.id.sendname);

        holder.sendtime = (TextView) view.findViewById(R.id.sendtime);
        holder.readnum = (TextView) view.findViewById(R.id.readnum);
        holder.readall = (TextView) view.findViewById(R.id.readall);
        holder.content = (TextView) view.findViewById(R.id.content);

    }


}
