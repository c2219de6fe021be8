/*
 * Draws each course type as a centred text cell and colours the one at selectedPos differently;
 * setSelectedPos moves the highlight and redraws the grid.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The course types' grid; the chosen type stands out. */
public class CourseTypeGvAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> types;
    /**
     * An index outside the list, such as -1, highlights no cell.
     */
    private int selectedPos;

    public CourseTypeGvAdapter(Context context, ArrayList<String> types, int selectedPos) {
        this.context = context;
        this.types = types;
        this.selectedPos = selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        // Makes the grid call getView again, so both the old and the new selected cells are
        // recoloured.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid, and getItem and getView are then never called for it.
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell only if it is a TextView. Padding, gravity, text and colour are
        // reset every time because a reused cell still carries the previous row's settings.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 8 dp to pixels, for example 8 × 1.5 = 12 px at density 1.5.
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(types.get(position));
        view.setTextColor(position == selectedPos ? Color.parseColor("#0F8485") : Color.parseColor("#333333"));
        return view;
    }
}
