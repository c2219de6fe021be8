/*
 * Shows a list of strings as single-choice rows in a ListView and marks the row at the stored
 * selection index with a check image. getView reuses a row or inflates one through get, which
 * caches the row's child views in a ViewHolder2 under R.id.TAG, and setData then fills it. Each
 * bound row carries its position under R.id.index and the listener given to setselListener, so
 * that listener can tell which row was tapped.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;

import xtom.frame.BaseListAdapter;

public class SingleSelAdapter extends BaseListAdapter {
    private View.OnClickListener clicklistener;
    private ArrayList<String> dataList;
    /**
     * The default of -1 matches no position, so no row starts checked.
     */
    private int sel_index = -1;
    private ListView listview;

    public void setselListener(View.OnClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    public int getselindex() {
        return sel_index;
    }

    /**
     * Only stores the index; rows redraw with the new mark after the adapter is notified of a
     * change.
     */
    public void setselindex(int sel_index) {
        this.sel_index = sel_index;
    }

    public SingleSelAdapter(Context context, ArrayList<String> dataList, ListView listview) {
        super(context);
        this.dataList = dataList;
        this.listview = listview;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list instead of a crash.
        return dataList == null ? 0 : dataList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only fresh rows are inflated; a recycled row already holds its ViewHolder2 tag.
            convertView = get();
        }
        setData(convertView, position);

        return convertView;
    }


    private View get() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_singlesel, null);
        ViewHolder2 holder = new ViewHolder2();
        findViewText2(holder, view);
        view.setTag(R.id.TAG, holder);
        return view;
    }

    private void setData(View view, int position) {
        ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);

        holder.name.setText(dataList.get(position));

        // The top spacer shows only on the first row. With three rows, row 0 shows view_emp and
        // lineimg, row 1 only lineimg, and row 2 lastimg and bottomview; a single row gets both
        // the spacer and the last-row parts.
        if (position == 0) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }
        if (sel_index == position) {
            holder.sel_img.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space, so the row layout does not shift when the mark
            // moves.
            holder.sel_img.setVisibility(View.INVISIBLE);
        }
        // The click listener reads this tag to learn the tapped position; it is rewritten on every
        // bind because rows are recycled.
        view.setTag(R.id.index, position);
        view.setOnClickListener(clicklistener);
    }

    /**
     * 绑定控件
     */
    private void findViewText2(ViewHolder2 holder, View view) {

        holder.name = (TextView) view.findViewById(R.id.name);
        holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
        holder.view_emp = view.findViewById(R.id.view_emp);
        holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
        holder.bottomview = view.findViewById(R.id.bottomview);
    }


    private static class ViewHolder2 {
        TextView name;

        ImageView sel_img;
        View view_emp;
        ImageView lineimg;
        ImageView lastimg;
        View bottomview;
    }


}
