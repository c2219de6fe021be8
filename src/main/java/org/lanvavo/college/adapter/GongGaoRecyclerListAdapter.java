/*
 * A RecyclerView counterpart of the announcement list. onCreateViewHolder inflates
 * listitem_gonggao into a MyViewHolder that finds its child views once, and onBindViewHolder
 * passes each position to setData. Binding fills the same fields as the ListView version: it
 * prefers a note name over the nickname when a uid matches and shows a date header where the date
 * changes. It then attaches the shared click listener to the work_lay container, with the GongGao
 * and its position as tags.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

/**
 * 公告列表
 */
public class GongGaoRecyclerListAdapter extends RecyclerView.Adapter<GongGaoRecyclerListAdapter.MyViewHolder> {
    private ArrayList<GongGao> gongList;//公告列表
    private Context mContext;
    private ArrayList<NoteName> note_names;//备注名
    private View.OnClickListener itemclicklistener;// 列表点击监听
    private int groupusernum;//公告读取总人数

    private LayoutInflater mInflater;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public GongGaoRecyclerListAdapter(Context context, ArrayList<GongGao> gongList, int groupusernum) {
        mContext = context;
        // The inflater is made once from the constructor context and reused for every new holder.
        mInflater = LayoutInflater.from(mContext);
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
     */
    public void setList(ArrayList<GongGao> gongList) {
        // Only replaces the reference; nothing here tells the RecyclerView, so the old rows stay
        // until the caller notifies it.
        this.gongList = gongList;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    public int getItemCount() {
        // A null list gives zero items.
        return gongList == null ? 0 : gongList.size();
    }

    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding it, since RecyclerView adds the view itself.
        return new MyViewHolder(mInflater.inflate(R.layout.listitem_gonggao, viewGroup, false));
    }

    /**
     * 设置列表项数据
     */
    private void setData(MyViewHolder holder, int position) {
        //获取列表中对应数据

        GongGao gong = gongList.get(position);

        holder.titletxt.setText(gong.gettitle());

        holder.content.setText(gong.getcontent());

        String sendstr = gong.getcreate_nickname();
        String send_uid = gong.getcreate_uid();
        // The first NoteName whose uid equals the creator uid wins; otherwise the nickname stays.
        // Each NoteName's uid must be non-null for equals to be called on it.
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
        // Example: read_num "5" with groupusernum 12 shows "已阅 5/12".
        holder.readnum.setText("已阅 " + read_num + "/" + groupusernum);

        boolean isshow_time = false;
        // The header decision reads the item at position - 1. If one item is changed or inserted
        // alone, the row after it must also be rebound for that row's header to stay right.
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
            // create_time must have at least 10 characters or substring throws.
            String timestr = gong.getcreate_time().substring(0, 10);
            holder.sendtime.setText(timestr);
            holder.dateview.setVisibility(View.VISIBLE);
        } else {
            holder.dateview.setVisibility(View.GONE);
        }


        // Only the string "1" shows the attachment icon and only "0" shows the unread mark; null
        // hides both.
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

        // Tags and the listener go on work_lay rather than itemView. A click handler therefore
        // receives that view and reads the GongGao from its plain tag and the position from
        // R.id.index.
        holder.work_lay.setTag(R.id.index, position);
        holder.work_lay.setTag(gong);
        holder.work_lay.setOnClickListener(itemclicklistener);
    }


    /**
     * As an inner class, each holder keeps a reference to its adapter. Child views are looked up
     * once per inflated row and reused across binds.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View topview;
        private View dateview;
        private ImageView attachmentimg, noread;
        private TextView titletxt, sendname, sendtime, readnum, readall, content;
        private View work_lay;

        public MyViewHolder(View itemView) {
            super(itemView);

            work_lay = itemView.findViewById(R.id.work_lay);

            topview = itemView.findViewById(R.id.topview);
            dateview = itemView.findViewById(R.id.dateview);

            attachmentimg = (ImageView) itemView.findViewById(R.id.attachmentimg);
            noread = (ImageView) itemView.findViewById(R.id.noread);

            titletxt = (TextView) itemView.findViewById(R.id.titletxt);
            sendname = (TextView) itemView.findViewById(R.id.sendname);

            sendtime = (TextView) itemView.findViewById(R.id.sendtime);
            readnum = (TextView) itemView.findViewById(R.id.readnum);
            readall = (TextView) itemView.findViewById(R.id.readall);
            content = (TextView) itemView.findViewById(R.id.content);


        }
    }


}
