/*
 * Binds a list of Trade records into RecyclerView rows built from listitem_trade, showing coin
 * count, content, creation time and a status label. Each bind tags the row's itemView with its
 * Trade and attaches the shared itemOnClickListener, so a single listener set through
 * setItemOnClickListener serves every row and can read the record from the clicked view's tag.
 * setListData only swaps the list reference.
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
import org.lanvavo.college.entity.Trade;

public class TradeListRecyclerAdapter extends RecyclerView.Adapter<TradeListRecyclerAdapter.ViewHolder1> {
	private ArrayList<Trade> alltrades;
	private LayoutInflater mInflater;
	protected Context mContext;
	private View.OnClickListener itemOnClickListener;

	public TradeListRecyclerAdapter(Context context, ArrayList<Trade> alltrades) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.alltrades = alltrades;
	}

	@Override
	public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false lets the parent's layout params apply while
		// RecyclerView adds the view itself.
		return new ViewHolder1(mInflater.inflate(R.layout.listitem_trade, parent, false));
	}

	public void setListData(ArrayList<Trade> alltrades) {
		this.alltrades = alltrades;
	}

	@Override
	public void onBindViewHolder(ViewHolder1 holder, int position) {
		setData_OKR(holder, position);
	}

	private void setData_OKR(ViewHolder1 holder, final int position) {
		Trade trade = alltrades.get(position);
		holder.coin_num_txt.setText(trade.getCoin_num());
		holder.content_txt.setText(trade.getContent());
		holder.creat_time_txt.setText(trade.getCreate_time());
		// A status of 1 gives the first label in grey (ARGB 0xff999999); any other value, 0
		// included, gives the second label in a red tone.
		if (trade.getStatus() == 1) {
			holder.status_txt.setText("成功");
			holder.status_txt.setTextColor(0xff999999);
		} else {
			holder.status_txt.setText("失败");
			holder.status_txt.setTextColor(0xffee7a67);
		}
		// Tag and listener are set on every bind because holders are reused; a null listener
		// clears the click handler a recycled row had before.
		holder.itemView.setTag(trade);
		holder.itemView.setOnClickListener(itemOnClickListener);
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows.
		return alltrades != null ? alltrades.size() : 0;
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView coin_num_txt, creat_time_txt, content_txt, status_txt;

		public ViewHolder1(View itemView) {
			super(itemView);
			content_txt = (TextView) itemView.findViewById(R.id.content_txt);
			creat_time_txt = (TextView) itemView.findViewById(R.id.creat_time_txt);
			coin_num_txt = (TextView) itemView.findViewById(R.id.coin_num_txt);
			status_txt = (TextView) itemView.findViewById(R.id.status_txt);
		}
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	public View.OnClickListener getItemOnClickListener() {
		return itemOnClickListener;
	}

	/**
	 * Takes effect at the next bind; rows already on screen keep the old listener until they are
	 * rebound.
	 */
	public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

}
