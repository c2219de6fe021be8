/*
 * Feeds a ViewPager one page per image URL, loaded through Universal Image Loader with disk
 * caching only. The page type depends on the constructor. Without a click listener each page is a
 * zoomable PhotoView, and a tap calls toogleTitle on the host activity. With a listener each page
 * is a plain stretched ImageView that uses it. Each page view is itself the key object, so
 * isViewFromObject compares identity and destroyItem removes that view from the container.
 */
package org.lanvavo.college.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brirobex.photopicker.view.photoview.PhotoView;
import com.brirobex.photopicker.view.photoview.PhotoViewCallbacks;

import java.util.ArrayList;

import org.lanvavo.college.activity.ShowLargePicActivity;

import xtom.frame.XtomActivity;

/**
 * 用于图片显示的viewpager
 */
public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * In the PhotoView mode this must be a ShowLargePicActivity, since the tap handler casts it;
     * any other activity throws ClassCastException on tap.
     */
    private XtomActivity context;
    private ArrayList<String> urllist;
    private ImageLoadingListener imgListener;
    private View.OnClickListener imgClickListener;

    public PhotoPagerAdapter(XtomActivity context, ArrayList<String> urllist,
                             ImageLoadingListener imgListener, View.OnClickListener imgClickListener) {
        // Reuses the three-argument constructor, then adds the listener that switches pages to
        // plain ImageViews.
        this(context, urllist, imgListener);
        this.imgClickListener = imgClickListener;
    }

    public PhotoPagerAdapter(XtomActivity context, ArrayList<String> urllist,
                             ImageLoadingListener imgListener) {
        this.context = context;
        this.urllist = urllist;
        this.imgListener = imgListener;
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager rather than an exception.
        return urllist == null ? 0 : urllist.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ImageView img = null;
        if (imgClickListener == null) {
            img = new PhotoView(container.getContext());
            ((PhotoView) img).setOnViewTapListener(new PhotoViewCallbacks.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((ShowLargePicActivity) (context)).toogleTitle();
                }
            });
        } else {
            img = new ImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setOnClickListener(imgClickListener);
        }

        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Built anew for every page: nothing is kept in memory, and the disk cache serves repeat
        // views.
        DisplayImageOptions dp = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(urllist.get(position),
                img, dp, imgListener);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
