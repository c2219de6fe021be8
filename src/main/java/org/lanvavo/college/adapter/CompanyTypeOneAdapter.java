/*
 * Shows the first level of an industry picker and forwards the chosen industry to the second
 * level. The constructor moves the industry whose name equals indutryone to the top of the list,
 * and getView then marks that first row with dividers. Tapping a row starts CompanyTypeTwoActivity
 * for a result, passing the industry's id and name, whether it was the earlier choice, and the
 * earlier second-level name.
 */
package org.lanvavo.college.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.CompanyTypeActivity;
import org.lanvavo.college.activity.CompanyTypeTwoActivity;
import org.lanvavo.college.entity.Industry;

import xtom.frame.XtomBaseAdapter;

/**
 * 第一级 行业选择
 */
public class CompanyTypeOneAdapter extends XtomBaseAdapter {
    CompanyTypeActivity mActivity;
    ArrayList<Industry> types;
    String indutryone, indutrytwo;

    /**
     * indutryone must be non-null, because equals is called on it here and in the click handler.
     */
    public CompanyTypeOneAdapter(CompanyTypeActivity mActivity,
                                 ArrayList<Industry> types, String indutryone,
                                 String indutrytwo) {
        this.mActivity = mActivity;
        this.types = types;
        this.indutryone = indutryone;
        this.indutrytwo = indutrytwo;
        // Moves the first match to index 0, editing the caller's list in place; [A, B, C] with
        // indutryone "C" becomes [C, A, B]. With no match, the order stays the same.
        for (int i = 0; i < types.size(); i++) {
            Industry industry = types.get(i);
            if (indutryone.equals(types.get(i).getName())) {
                types.remove(i);
                types.add(0, industry);
                break;
            }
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
    public View getView(int index, View view, ViewGroup arg2) {
        ViewHolder holder = null;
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
        // With no earlier industry, nothing was moved to the top, so no row gets dividers.
        if (isNull(indutryone)) {
            holder.top_div.setVisibility(View.GONE);
            holder.bottom_div.setVisibility(View.GONE);
        } else {
            if (index == 0) {
                holder.top_div.setVisibility(View.VISIBLE);
                holder.bottom_div.setVisibility(View.VISIBLE);
            } else {
                holder.top_div.setVisibility(View.GONE);
                holder.bottom_div.setVisibility(View.GONE);
            }
        }

        // This level never shows a check mark; the arrow stays as the layout defines it.
        holder.ct_check.setVisibility(View.GONE);
        final Industry industry = types.get(index);
        holder.ct_typename.setText(industry.getName());
        // A new listener is set on every bind so that it captures this row's industry.
        holder.ct_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,
                        CompanyTypeTwoActivity.class);
                intent.putExtra("parentid", industry.getId());
                intent.putExtra("typename", industry.getName());
                // haveindutry tells the second level whether to pre-check its first row.
                if (indutryone.equals(industry.getName())) {
                    intent.putExtra("haveindutry", true);
                } else {
                    intent.putExtra("haveindutry", false);
                }
                intent.putExtra("indutrytwo", indutrytwo);
                // Request code 1 lets CompanyTypeActivity recognize the second level's result.
                mActivity.startActivityForResult(intent, 1);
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

}
