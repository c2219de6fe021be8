/*
 * Lists search tips from the given list, which it keeps by reference, and reuses PoiAdapter.Holder
 * for the two-line row. As in PoiAdapter, a tap goes to one shared listener that reads the row
 * position from the view's tag.
 */
package com.brirobex.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.help.Tip;

import java.util.List;

/** The search tips for the words typed: name over district and address; a tap hands the position (the view's tag) to the listener. */
public class TipAdapter extends RecyclerView.Adapter<PoiAdapter.Holder> {
	private final Context context;
	private final List<Tip> tips;
	private View.OnClickListener listener;

	public TipAdapter(Context context, List<Tip> tips) {
		this.context = context;
		this.tips = tips;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return tips == null ? 0 : tips.size();
	}

	@Override
	public PoiAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PoiAdapter.Holder(context);
	}

	@Override
	public void onBindViewHolder(PoiAdapter.Holder holder, int position) {
		Tip tip = tips.get(position);
		holder.title.setText(tip.getName());
		// String concatenation prints a null district or address as "null".
		holder.snippet.setText(tip.getDistrict() + " " + tip.getAddress());
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(listener);
	}
}
