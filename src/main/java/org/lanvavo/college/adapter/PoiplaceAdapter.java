/*
 * Feeds nearby places to an AbsListView, optionally with a first row for the caller's own
 * location, and marks one row as selected. getCount and getView follow the same rule: while no
 * search is applied and icons are shown, row 0 comes from the AddressLoc and row n from
 * poiitems[n-1]; otherwise rows map straight onto poiitems. Each row is inflated once with a
 * ViewHolder under R.id.TAG, filled by setData, and given its LatLonPoint as the plain tag, so a
 * click handler can read the coordinate from the row view. resetitemsimg moves the selection mark
 * on visible rows in place, without a full rebind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.AddressLoc;

import xtom.frame.BaseAdapter;

public class PoiplaceAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List<PoiItem> poiitems;
	/**
	 * Index of the checked row in adapter positions, so the location row counts as 0; it is
	 * compared directly with getView's position.
	 */
	private int selected_position = 0;
	/**
	 * Together with showico, decides whether the location row is added first; changing either
	 * shifts every place's row index by one.
	 */
	private boolean searched=false;
	private boolean showico=true;
	private AddressLoc addressloc;
	/**
	 * The list this adapter backs; resetitemsimg casts it to AbsListView, so it must be one.
	 */
	private View fatherView;
	/**
	 * con is cast to BaseActivity, so it must be one.
	 */
	public PoiplaceAdapter(Context con,List<PoiItem> poiitems,AddressLoc addressloc,View v) {
		super(con);
		this.poiitems = poiitems;
		this.addressloc = addressloc;
		mActivity = (BaseActivity) con;
		this.fatherView = v;
	}

	/**
	 * Only the reference is replaced; nothing here makes the list redraw.
	 */
	public void setListData(List<PoiItem> poiitems) {
		this.poiitems = poiitems;
	}
	public void setAddressData(AddressLoc addressloc) {
		this.addressloc = addressloc;
	}
	
	public void setselectpos(int pos) {
		selected_position = pos;
	}
	
	public void setsearched(boolean b){
		searched=b;
	}
	
	public void setShowico(boolean b){
		showico=b;
	}
	
	@Override
	public int getCount() {
		// Example: with 5 places and no search the count is 6; a null list still gives 1, so the
		// location row shows alone. After a search the same 5 places give 5 rows.
		if (!searched&&showico) {
			if (poiitems == null) {
				return 1;
			}
			return poiitems.size() + 1;
		}
		if (poiitems == null) {
			return 0;
		}
		return poiitems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Example: first visible row 10, last 14, p = 12; children 0 to 4 are walked and only child 2
	 * shows the mark. Rows off screen get the new selection when setData binds them again.
	 */
	public void resetitemsimg(int p) {
		AbsListView listview = (AbsListView) fatherView;
		selected_position = p;
		int visiblePosition = listview.getFirstVisiblePosition();
		int lastPosition = listview.getLastVisiblePosition();
		log_w("visiblePosition =" + visiblePosition + ",lastPosition="
				+ lastPosition + ",selected_position = " + selected_position);
		for (int i = visiblePosition; i <= lastPosition; i++) {
			// Child indexes count from the first visible row, because the list holds children only
			// for rows on screen.
			View itemView = listview.getChildAt(i - visiblePosition);
			ViewHolder h = (ViewHolder) itemView.getTag(R.id.TAG);
			// Children not inflated by get carry no holder and are skipped.
			if (h != null) {
				if (i == selected_position) {
					h.poi_select.setVisibility(View.VISIBLE);
				} else {
					h.poi_select.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// The type argument is not used, so every row gets the same layout.
			v = get(0);
		}
		LatLonPoint llp;
		String poi_name,poi_address;
		if (!searched&&showico) {
			if (position == 0) {
				// addressloc is read for row 0 in this mode, so it must not be null here.
				llp = addressloc.getLatLng();
				poi_name="[位置]";
				poi_address=addressloc.getAddress();
			} else {
				PoiItem poiitem = poiitems.get(position - 1);
				llp = poiitem.getLatLonPoint();
				poi_name=poiitem.getTitle();
				poi_address=poiitem.getSnippet();
			}
		}else{
			PoiItem poiitem = poiitems.get(position);
			llp = poiitem.getLatLonPoint();
			poi_name=poiitem.getTitle();
			poi_address=poiitem.getSnippet();
		}
		setData(v,position,llp,poi_name,poi_address);
		return v;
	}

	private void setData(View v, final int position,LatLonPoint llp,String poi_name,String poi_address) {
		ViewHolder h = (ViewHolder) v.getTag(R.id.TAG);
		// A null coordinate shows a fixed label instead of the name and hides the address line,
		// whichever row it is.
		if (llp==null) {
			h.poi_name.setText("不限位置打卡");
			h.poi_address.setVisibility(View.GONE);
		} else {
			h.poi_address.setVisibility(View.VISIBLE);
			h.poi_name.setText(poi_name);
			h.poi_address.setText(poi_address);
		}

		// Without icons the row takes the plain style: location icon hidden, the alternate
		// selection image, grey text and a visible bottom line.
		if (!showico) {
			h.poi_ico.setVisibility(View.GONE);
			h.poi_select.setImageResource(R.drawable.attendance_location_selected);
			h.poi_name.setTextColor(mContext.getResources().getColor(R.color.gray33));
			h.poi_address.setTextColor(mContext.getResources().getColor(R.color.grayAA));
			h.bottom_line.setVisibility(View.VISIBLE);
		}
		
		if (position == selected_position) {
			h.poi_select.setVisibility(View.VISIBLE);
		} else {
			h.poi_select.setVisibility(View.INVISIBLE);
		}
		// The plain tag is set to the coordinate, which may be null; the holder is kept because it
		// lives under the keyed tag R.id.TAG.
		v.setTag(llp);
	}

	private View get(int type) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_poiplace, null);
		ViewHolder holder_1 = new ViewHolder();
		findView(holder_1, v);
		// The holder goes under a keyed tag so the plain tag stays free for the coordinate that
		// setData stores.
		v.setTag(R.id.TAG, holder_1);
		return v;
	}

	private void findView(ViewHolder h, View v) {
		h.poi_select = (ImageView) v.findViewById(R.id.poi_select);
		h.poi_name = (TextView) v.findViewById(R.id.poi_name);
		h.poi_address = (TextView) v.findViewById(R.id.poi_address);
		h.poi_ico=(ImageView) v.findViewById(R.id.loc_img);
		h.bottom_line=v.findViewById(R.id.bottom_line);
	}

	private static class ViewHolder {
		ImageView poi_select,poi_ico;
		TextView poi_name;
		TextView poi_address;
		View bottom_line;
	}

}
