/*
 * Binds usage-record rows for the trade list: each row shows the raw times value, a "使用N次"
 * sentence built from it and the registration date. The list is held by reference, so the owning
 * screen changes it in place and calls notifyDataSetChanged. Taps on a row's status view go to the
 * listener passed to setItemOnClickListener.
 */
package org.lanvavo.college.messagearrive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class ArriveTradeListRecyclerAdapter extends RecyclerView.Adapter<ArriveTradeListRecyclerAdapter.ViewHolder1> {
    private LayoutInflater mInflater;
    protected Context mContext;
    private ArrayList<EntityArriveLog> alltrades;
    private View.OnClickListener itemOnClickListener;

    public ArriveTradeListRecyclerAdapter(Context context,
                                          ArrayList<EntityArriveLog> alltrades) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.alltrades = alltrades;
    }

    /**
     * Swaps the list reference without notifying; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setListData(ArrayList<EntityArriveLog> alltrades) {
        this.alltrades = alltrades;
    }


    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(
                R.layout.item_arrive_message_trade_list,
                parent, false);
        return new ViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {
        EntityArriveLog mutil_data = alltrades
                .get(position);
        String times = mutil_data.getTimes();
        String contentStr = times;
        // Wraps a bare count into a sentence, e.g. "3" becomes "使用3次"; text that already contains
        // "使用" is shown unchanged.
        if(!contentStr.contains("使用")){
            contentStr = String.format("使用%s次", contentStr);
        }

        holder.coin_num_txt.setText(mutil_data.getTimes());
        holder.content_txt.setText(contentStr);
        holder.creat_time_txt.setText(mutil_data.getRegdate());

        // Tags the status view with its record so the shared click listener can tell which row was
        // tapped; rows bound before setItemOnClickListener is called keep the listener that was
        // set at bind time.
        holder.status_txt.setTag(mutil_data);
        holder.status_txt.setOnClickListener(itemOnClickListener);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (alltrades != null) {
            return alltrades.size();
        } else {
            return 0;
        }
    }


    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView coin_num_txt;
        TextView content_txt;
        TextView creat_time_txt;
        TextView status_txt;

        public ViewHolder1(View contentview) {
            super(contentview);
            content_txt = contentview.findViewById(R.id.content_txt);
            creat_time_txt = contentview.findViewById(R.id.creat_time_txt);
            coin_num_txt = contentview.findViewById(R.id.coin_num_txt);
            status_txt = contentview.findViewById(R.id.status_txt);
        }
    }

    public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    protected boolean isNull(String s) {
        return s == null || "".equals(s);
    }
}
