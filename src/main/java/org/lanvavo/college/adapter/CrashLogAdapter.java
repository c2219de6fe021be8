/*
 * Shows a list of strings in a RecyclerView, one string per row in a single text view. Every row
 * gets the same click listener and carries its string as the view tag, so that one listener can
 * tell which row was tapped. The list and the listener are both supplied from outside through the
 * constructor and the setters.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class CrashLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> objectkey;
    protected Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener selClickListener;

    public CrashLogAdapter(Context context,
                           ArrayList<String> objectkey) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.objectkey = objectkey;
    }


    /**
     * Replaces only the list reference; the caller has to notify the adapter before the
     * RecyclerView shows the new data.
     */
    public void setObjectkey(ArrayList<String> objectkey) {
        this.objectkey = objectkey;
    }

    public void setSelClickListener(View.OnClickListener clickListener) {
        this.selClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.crashlog_item, viewGroup,
                false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder1 holder = (ViewHolder1) viewHolder;
        String cont_bb = objectkey.get(i);
        holder.name.setText(cont_bb);
        holder.itemView.setTag(cont_bb);
        // The listener is read at bind time, so a listener set later only reaches rows that are
        // bound after that.
        holder.itemView.setOnClickListener(selClickListener);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return objectkey == null ? 0 : objectkey.size();
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder1(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.logtxt);
        }
    }
}
