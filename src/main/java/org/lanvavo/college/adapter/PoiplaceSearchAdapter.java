/*
 * Shows input-tip suggestions from the map search library as rows of name and district, using the
 * same row layout as the place list. getView inflates a row only when there is none to reuse,
 * caches its views in a ViewHolder under R.id.TAG, and fills it from getItem. setShowico switches
 * rows to a plain style without the location icon.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import java.util.ArrayList;

import org.lanvavo.college.R;

import xtom.frame.BaseAdapter;

public class PoiplaceSearchAdapter extends BaseAdapter {
	private ArrayList<Tip> tipsPlaces;
	private boolean showico=true;
	/**
	 * The context passed in, kept here for inflating rows and reading colours.
	 */
	private Context mContext;
	
	public PoiplaceSearchAdapter(Context con,ArrayList<Tip> tipsPlaces) {
		super(con);
		this.tipsPlaces = tipsPlaces;
		mContext=con;
	}

	@Override
	public int getCount() {
		return tipsPlaces!=null?tipsPlaces.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the Tip itself, so a click handler can read it back; the position must be below
		// getCount.
		return tipsPlaces==null?null:tipsPlaces.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so it changes when the list is replaced.
		return arg0;
	}

	public void setShowico(boolean b){
		showico=b;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_poiplace, null);
			ViewHolder holder_1 = new ViewHolder();
			holder_1.poi_ico=(ImageView) v.findViewById(R.id.loc_img);
			holder_1.poi_select = (ImageView) v.findViewById(R.id.poi_select);
			holder_1.poi_name = (TextView) v.findViewById(R.id.poi_name);
			holder_1.poi_address = (TextView) v.findViewById(R.id.poi_address);
			v.setTag(R.id.TAG, holder_1);
		}
		
		ViewHolder h = (ViewHolder) v.getTag(R.id.TAG);
		
		// While showico is false, this runs on every bind.
		if (!showico) {
			h.poi_ico.setVisibility(View.GONE);
			h.poi_name.setTextColor(mContext.getResources().getColor(R.color.gray33));
			h.poi_address.setTextColor(mContext.getResources().getColor(R.color.grayAA));
		}
		
		Tip tip=(Tip) getItem(position);
		String poi_name,poi_address;
		// A null entry leaves whatever text the reused row last showed.
		if (tip!=null) {
			poi_name=tip.getName();
			poi_address=tip.getDistrict();
			h.poi_name.setText(poi_name);
			h.poi_address.setText(poi_address);
		}
		
		return v;
	}

	private static class ViewHolder {
		ImageView poi_select,poi_ico;
		TextView poi_name;
		TextView poi_address;
	}

}
