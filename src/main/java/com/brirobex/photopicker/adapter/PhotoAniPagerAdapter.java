/*
 * Feeds a ViewPager of zoomable full-size photos built from a list of ImageInfos. Each page is
 * inflated from a layout, its image view and status views are linked through view tags, and the
 * URL goes to the shared ImageLoader with disk-only caching. The custom displayer ignores the
 * decoded bitmap: it reads the URL back from the view's tag, finds the cached file and lets the
 * SketchImageView load that file path itself. The page at initialIndex is hidden only on its first
 * load, governed by a single flag shared by all pages.
 */
package com.brirobex.photopicker.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;

import java.io.File;
import java.util.ArrayList;

import me.panpf.sketch.SketchImageView;

import xtom.frame.R;
import xtom.frame.XtomActivity;

public class PhotoAniPagerAdapter extends PagerAdapter
{
	/**
	 * Taken from the ImageLoader singleton in the constructor, and read again in createItemView
	 * while it is still null.
	 */
	private com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;
	private XtomActivity activity;
	/**
	 * Cleared by loadImage the first time it loads initialIndex, so retries and later recreation
	 * of that page are not hidden again.
	 */
	private boolean firstShowPending = true;
	private int initialIndex;
	private DisplayImageOptions displayOptions;
	/**
	 * Only the cached file path is used; if the URL is not yet in the disk cache, this displayer
	 * shows nothing.
	 */
	private BitmapDisplayer displayListener = new BitmapDisplayer()
	{
		@Override
		public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware view, LoadedFrom loadedFrom)
		{
			SketchImageView pv = (SketchImageView) view.getWrappedView();
			final String imgpath = (String) pv.getTag(R.id.img_url);

			File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imgpath, diskCache);
			if (file != null)
			{
				pv.displayImage(file.getAbsolutePath());
			}
		};
	};

	private ArrayList<ImageInfos> imageInfos;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener;
	private View currentView;

	public PhotoAniPagerAdapter(XtomActivity activity, ArrayList<ImageInfos> imageInfos, com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener, int initialIndex)
	{
		super();
		this.activity = activity;
		this.imageInfos = imageInfos;
		this.loadListener = loadListener;
		this.initialIndex = initialIndex;
		diskCache = ImageLoader.getInstance().getDiskCache();
	}

	@Override
	public int getCount()
	{
		// A null list gives zero pages.
		return imageInfos == null ? 0 : imageInfos.size();
	}

	public View createItemView(ViewGroup container, final int pos)
	{
		// Inflated without a parent; the page is attached to the container with MATCH_PARENT size
		// at the end of this method.
		View convertView = LayoutInflater.from(activity).inflate(org.lanvavo.college.R.layout.photo_small_and_lager, null);
		final SketchImageView imageView = (SketchImageView) convertView.findViewById(org.lanvavo.college.R.id.largeview);
		final ProgressBar progresser = (ProgressBar) convertView.findViewById(org.lanvavo.college.R.id.progress);
		final View errorlay = convertView.findViewById(org.lanvavo.college.R.id.errorlay);
		final TextView retrytxt = (TextView) convertView.findViewById(org.lanvavo.college.R.id.retrytxt);

		imageView.setZoomEnabled(true);
		// The plain tag holds the position, and resource-id keyed tags hold the page's progress
		// and error views, so code given only the image view can reach them.
		imageView.setTag(pos);
		imageView.setTag(org.lanvavo.college.R.id.progress, progresser);
		imageView.setTag(org.lanvavo.college.R.id.errorlay, errorlay);
		errorlay.setVisibility(View.GONE);

		String url = imageInfos.get(pos).getImgUrl();
		// Built once on the first page and reused by every later page.
		if (displayOptions == null)
		{
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(displayListener).build();
		}
		if (diskCache == null)
		{
			diskCache = ImageLoader.getInstance().getDiskCache();
		}
		// A cached file only decides whether the spinner starts hidden; both branches still go
		// through loadImage.
		File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, diskCache);
		if (file != null)
		{
			progresser.setVisibility(View.GONE);
			loadImage(imageView, url, pos);
		}
		else
		{
			progresser.setVisibility(View.VISIBLE);
			loadImage(imageView, url, pos);
			// The retry button is wired only for pages not yet cached, and carries its position
			// and widgets in tags instead of captured variables.
			retrytxt.setTag(pos);
			retrytxt.setTag(org.lanvavo.college.R.id.progress, progresser);
			retrytxt.setTag(org.lanvavo.college.R.id.errorlay, errorlay);
			retrytxt.setTag(org.lanvavo.college.R.id.largeview, imageView);
			retrytxt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					int pos = (Integer) arg0.getTag();
					SketchImageView iv = (SketchImageView) arg0.getTag(org.lanvavo.college.R.id.largeview);
					ProgressBar progressBar = (ProgressBar) arg0.getTag(org.lanvavo.college.R.id.progress);
					View errorlay = (View) arg0.getTag(org.lanvavo.college.R.id.errorlay);

					// Error layout hidden and spinner shown before reloading the URL at the tagged
					// position.
					errorlay.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);

					String imgurl = imageInfos.get(pos).getImgUrl();
					loadImage(iv, imgurl, pos);
				}
			});
		}

		// The cast requires the hosting activity to be a ShowPicAnimationActivity; any other
		// XtomActivity throws ClassCastException on tap.
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ShowPicAnimationActivity) activity).backneedfinish();
			}
		});

		container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return convertView;
	}

	private void loadImage(SketchImageView iv, String url, int pos)
	{
		// Keep the initially selected image hidden on its first load
		if (pos == initialIndex && firstShowPending)
		{
			iv.setVisibility(View.INVISIBLE);
			firstShowPending = false;
		}
		// Must be set before displayImage, because the displayer reads this tag to look up the
		// cached file.
		iv.setTag(R.id.img_url, url);
		ImageLoader.getInstance().displayImage(url, iv, displayOptions, loadListener);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		return createItemView(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The page view itself is the key returned by instantiateItem, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// Pages are keyed by their own view, so identity comparison matches them.
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		// Remembers the view of the page the pager currently treats as primary.
		currentView = (View) object;
	}
}
