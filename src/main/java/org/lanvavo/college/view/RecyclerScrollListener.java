/*
 * Pauses an ImageLoader while a RecyclerView is dragged or flung, according to two flags, and
 * resumes it whenever scrolling stops.
 */
package org.lanvavo.college.view;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private ImageLoader imageLoader;

    public RecyclerScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // The values 0, 1 and 2 are RecyclerView's idle, dragging and settling states; idle always
        // resumes, even if nothing was paused.
        switch (scrollState) {
            case 0:
                imageLoader.resume();
                break;
            case 1:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case 2:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
    }
}
