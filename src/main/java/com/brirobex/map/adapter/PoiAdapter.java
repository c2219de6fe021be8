/*
 * Backs the place list under the map. Row 0 comes from the picked tip or from addressInfo, and
 * rows 1 and up show poiItems shifted by one; while hasTip is true, only row 0 is shown. The
 * setters only replace fields and never notify, so callers have to call notifyDataSetChanged
 * afterwards. The mark comes from selectedIndex, and every row's click goes to one shared listener
 * that reads the position from the view's tag.
 */
package com.brirobex.map.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.brirobex.map.entity.PoiItem2;

import java.util.List;

/**
 * The places around the map's centre: row 0 is the address found there (or, once a search tip is
 * picked, that tip), then the places nearby. The selected row is marked; a tap hands the row's
 * position (the view's tag) to the click listener.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.Holder> {
	private final Context context;
	private List<PoiItem> poiItems;
	private PoiItem2 addressInfo;
	private Tip tip;
	/**
	 * When true, row 0 shows the tip and the nearby places are hidden.
	 */
	private boolean hasTip;
	/**
	 * The row position that gets the check mark; it is 0 by default, so row 0 starts marked.
	 */
	private int selectedIndex;
	private View.OnClickListener listener;

	public PoiAdapter(Context context, List<PoiItem> poiItems, PoiItem2 addressInfo) {
		this.context = context;
		this.poiItems = poiItems;
		this.addressInfo = addressInfo;
	}

	public void setPoiItems(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
	}

	public void setAddressInfo(PoiItem2 addressInfo) {
		this.addressInfo = addressInfo;
	}

	public PoiItem2 getAddressInfo() {
		return addressInfo;
	}

	/** Puts a search tip in row 0 (or takes it away). */
	public void setTip(Tip tip, boolean hasTip) {
		this.tip = tip;
		this.hasTip = hasTip;
	}

	public boolean hasTip() {
		return hasTip;
	}

	public Tip getTip() {
		return tip;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// Row 0 is always counted, even when addressInfo is null. For example, 10 places give 11
		// rows, but only 1 row while a tip is set.
		return 1 + (hasTip || poiItems == null ? 0 : poiItems.size());
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(context);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		String title;
		String snippet;
		// If hasTip is set but tip is null, row 0 falls back to addressInfo.
		if (position == 0 && hasTip && tip != null) {
			title = tip.getName();
			snippet = tip.getAddress();
		} else if (position == 0) {
			title = addressInfo == null ? "" : addressInfo.getSnippet();
			snippet = addressInfo == null ? "" : addressInfo.getTitle();
		} else {
			// Row n shows place n-1.
			PoiItem item = poiItems.get(position - 1);
			title = item.getTitle();
			snippet = item.getSnippet();
		}
		holder.title.setText(position == selectedIndex ? "✓ " + title : title);
		holder.snippet.setText(snippet);
		// The tag carries the adapter position at bind time; the shared listener must read it with
		// getTag.
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(listener);
	}

	/** A row: the place's name over its address. */
	public static class Holder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView snippet;

		Holder(Context context) {
			super(new LinearLayout(context));
			LinearLayout row = (LinearLayout) itemView;
			row.setOrientation(LinearLayout.VERTICAL);
			// setPadding takes pixels, not dp.
			row.setPadding(32, 20, 32, 20);
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			title = new TextView(context);
			title.setTextColor(Color.rgb(51, 51, 51));
			snippet = new TextView(context);
			snippet.setTextColor(Color.rgb(153, 153, 153));
			row.addView(title);
			row.addView(snippet);
		}
	}
}
