/*
 * Pages through images read from the app's asset files named in imgs, one ImageView filling the
 * page for each entry. instantiateItem decodes the asset into a new view and adds it to the pager,
 * and destroyItem clears that view's bitmap and removes it. The view itself serves as the page
 * key.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.io.IOException;

import xtom.frame.XtomActivity;

public class ShowAdapter extends PagerAdapter {
	private XtomActivity mContext;
	private String[] imgs;
	private RadioGroup mIndicator;

	public ShowAdapter(Context context, String[] imgs) {
		// The context must be an XtomActivity, or this cast throws ClassCastException; it supplies
		// the asset manager and builds each page view.
		mContext = (XtomActivity) context;
		this.imgs = imgs;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView view = (ImageView) object;
		// Drops the view's reference to its bitmap before the view leaves the pager.
		view.setImageBitmap(null); 
		container.removeView(view);
		Log.w("mlp", "destroyItem position=" + position);
	}

	public void destroyAllItem(){
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mContext);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setBackgroundColor(0xFFE8F0F0);
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// An asset that cannot be opened is logged and leaves a blank page; one that opens but
			// cannot be decoded gives a null bitmap, also blank.
			Bitmap pngBM = BitmapFactory.decodeStream(mContext.getAssets().open(
					imgs[position]), null, opt);
			view.setImageBitmap(pngBM);
		} catch (IOException e) {
			e.printStackTrace();
		}
		container.addView(view, 0);
		Log.w("mlp", "new view position=" + position);
		return view;
	}
	
	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so a page matches its key only by identity.
		return view == object;
	}

	public ViewGroup getIndicator() {
		return mIndicator;
	}

	
}
