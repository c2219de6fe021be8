/*
 * Shows the second level of an industry picker as a single-choice list. The constructor moves the
 * entry named indutrytwo to the top and, when haveindutry is true, pre-checks row 0. A tap moves
 * the check to that row, redraws the list and calls setRightVisible on CompanyTypeTwoActivity.
 * getIndutrytwo then returns the checked name.
 */
package org.lanvavo.college.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.CompanyTypeTwoActivity;
import org.lanvavo.college.entity.Industry;

import xtom.frame.XtomBaseAdapter;

/**
 * 第二级 行业选择
 */
public class CompanyTypeTwoAdapter extends XtomBaseAdapter {
    CompanyTypeTwoActivity mActivity;
    ArrayList<Industry> types;
    boolean haveindutry;
    String indutrytwo;
    /**
     * The checked row; -1 means no row is checked.
     */
    int indutryposition = -1;

    public CompanyTypeTwoAdapter(CompanyTypeTwoActivity mActivity,
                                 ArrayList<Industry> types, boolean haveindutry,
                                 String indutrytwo) {
        this.mActivity = mActivity;
        this.types = types;
        this.haveindutry = haveindutry;
        this.indutrytwo = indutrytwo;
        // Moves the first name match to index 0 in the caller's list, so an earlier choice sits at
        // the top; with no match, the order stays the same.
        for (int i = 0; i < types.size(); i++) {
            Industry industry = types.get(i);
            if (indutrytwo.equals(types.get(i).getName())) {
                types.remove(i);
                types.add(0, industry);
                break;
            }
        }

        // Row 0 is checked on haveindutry alone, whether or not the loop found a match.
        if (haveindutry) {
            indutryposition = 0;
        }
    }

    @Override
    public int getCount() {

        return types.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(
                    R.layout.listitem_comtype, null);
            holder = new ViewHolder();
            holder.ct_typename = (TextView) view.findViewById(R.id.ct_typename);
            holder.ct_layout = view.findViewById(R.id.ct_layout);
            holder.ct_arrow = (ImageView) view.findViewById(R.id.ct_arrow);
            holder.ct_check = (ImageView) view.findViewById(R.id.ct_check);
            holder.top_div = view.findViewById(R.id.top_div);
            holder.bottom_div = view.findViewById(R.id.bottom_div);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With an earlier choice, row 0 gets both dividers and other rows get none.
        if (haveindutry) {
            if (position == 0) {
                holder.top_div.setVisibility(View.VISIBLE);
                holder.bottom_div.setVisibility(View.VISIBLE);
            } else {
                holder.top_div.setVisibility(View.GONE);
                holder.bottom_div.setVisibility(View.GONE);
            }
        } else {
            holder.top_div.setVisibility(View.GONE);
            holder.bottom_div.setVisibility(View.GONE);
        }
        // Row 0 always shows its top divider, even with no earlier choice.
        if (position == 0) {
            holder.top_div.setVisibility(View.VISIBLE);
        }
        holder.ct_arrow.setVisibility(View.GONE);
        // Only the row equal to indutryposition shows the check; after tapping row 3, row 0 loses
        // its check on the redraw.
        if (indutryposition == position) {
            holder.ct_check.setVisibility(View.VISIBLE);
        } else {
            holder.ct_check.setVisibility(View.GONE);
        }

        holder.ct_typename.setText(types.get(position).getName());
        holder.ct_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // notifyDataSetChanged redraws all rows, which clears the old check.
                indutryposition = position;
                notifyDataSetChanged();
                mActivity.setRightVisible();
            }
        });

        return view;
    }

    class ViewHolder {
        TextView ct_typename;
        ImageView ct_arrow;
        ImageView ct_check;
        View ct_layout, top_div, bottom_div;
    }

    /**
     * Needs indutryposition to be a valid index, set either by haveindutry in the constructor or
     * by a tap.
     */
    public String getIndutrytwo() {
        return types.get(indutryposition).getName();

    }
}
