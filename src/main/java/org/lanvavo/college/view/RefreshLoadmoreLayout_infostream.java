/*
 * Builds a pull-to-refresh and load-more layout for an info stream by giving the inherited layout
 * a header view with its listener and a footer view with its listener. Each listener is called
 * with its own header or footer view, finds the child widgets the first time and caches them, and
 * then switches text, arrow, progress bar and panels to match the pull progress or state. Text set
 * through setMessage is shared with the header and shown on a separate full-width panel when a
 * refresh succeeds.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class RefreshLoadmoreLayout_infostream extends XtomRefreshLoadmoreLayout {

    private String message;
    private Context context;

    public RefreshLoadmoreLayout_infostream(Context context) {
        this(context, null);
    }

    public RefreshLoadmoreLayout_infostream(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshLoadmoreLayout_infostream(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Shared setup for the two-argument and three-argument constructors; the one-argument
     * constructor reaches it through the two-argument one. The context is kept because the header
     * listener later casts it to an Activity to read the screen width.
     */
    private void init(Context context) {
        setRefreshView(R.layout.refresh_normal, new RefeshListener());
        setLoadmoreView(R.layout.loadmore_normal, new LoadmoreListener());
        setAnimationDuration(300);
        // The 30 dp back distance is converted to pixels for the current density.
        setBackDistance(BaseUtil.dip2px(context, 30));

        this.context = context;
    }

    /**
     * 下拉成功时显示的消息
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 刷新成功，刷新头显示setMessage设置的消息
     */
    public void refreshSuccess4InfoStream() {
        // The header's onSuccess reads getMessage() when it runs, so setMessage should be called
        // before this.
        refreshSuccess();
    }

    private class RefeshListener implements RefreshViewListener {

        private ImageView arrowView;
        private TextView textView;
        private TextView tv_success;
        private ProgressBar progressBar;
        private FrameLayout flayout1;
        private LinearLayout flayout2;
        private final int ROTATE_ANIM_DURATION = 180;
        /**
         * Record which side of the release threshold the last pull was on, so text and arrow
         * change only when the threshold is crossed. For example, percents 0.6, 1.1 and 1.3 rotate
         * the arrow up once, and a later 0.8 rotates it back down once.
         */
        private boolean pull_min1 = true, pull_max1 = false;
        /**
         * Both rotations pivot on the arrow's centre, and fillAfter keeps the arrow at its end
         * angle after the animation stops.
         */
        private Animation mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        private Animation mRotateDownAnim = new RotateAnimation(-180.0f,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        {
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        @Override
        public void onPulling(View refreshLayout, float percent) {
            findView(refreshLayout);
            // Restores the normal panel in case onSuccess last swapped it for the success panel.
            flayout1.setVisibility(View.VISIBLE);
            flayout2.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            if (percent < 1.0f) {
                if (pull_max1) {
                    textView.setText("下拉刷新");
                    arrowView.startAnimation(mRotateDownAnim);
                }
                pull_min1 = true;
                pull_max1 = false;
            } else {
                if (pull_min1) {
                    textView.setText("释放刷新");
                    arrowView.startAnimation(mRotateUpAnim);
                }
                pull_min1 = false;
                pull_max1 = true;
            }
        }

        @Override
        public void onReset(View refreshLayout) {
            findView(refreshLayout);
            // Clearing the animation drops the fill-after rotation, and the image is reset because
            // onFailed may have replaced it with the failure icon.
            arrowView.clearAnimation();
            arrowView.setImageResource(R.drawable.refresh_new_arrow);
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("下拉刷新");
        }

        @Override
        public void onRefresh(View refreshLayout) {
            findView(refreshLayout);
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("智能推荐中");
        }

        @Override
        public void onSuccess(View refreshLayout) {
            findView(refreshLayout);
            // Hides the normal panel and shows the success panel, whose text comes from the outer
            // layout's message.
            textView.setVisibility(View.GONE);
            flayout1.setVisibility(View.GONE);
            flayout2.setVisibility(View.VISIBLE);
            tv_success.setText(getMessage());
        }

        @Override
        public void onFailed(View refreshLayout) {
            findView(refreshLayout);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_fail);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新失败");
        }

        private void findView(View refreshView) {
            // Widgets are looked up only while one of these three is null and then reused, so
            // every later call must pass the same header view.
            if (arrowView == null || textView == null || progressBar == null) {
                arrowView = (ImageView) refreshView
                        .findViewById(R.id.refresh_arrow);
                textView = (TextView) refreshView
                        .findViewById(R.id.refresh_textview);
                progressBar = (ProgressBar) refreshView
                        .findViewById(R.id.refresh_progressbar);
                flayout1 = (FrameLayout) refreshView.findViewById(R.id.flayout1);
                flayout2 = (LinearLayout) refreshView.findViewById(R.id.flayout2);
                tv_success = (TextView) refreshView.findViewById(R.id.tv_success);

                // 需要制定flayout2占屏幕的宽
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flayout2.getLayoutParams();
                layoutParams.width = BaseUtil.getScreenSize((Activity) context)[0];
                flayout2.setLayoutParams(layoutParams);
            }
        }

    }

    private class LoadmoreListener implements LoadmoreViewListener {

        private TextView textView;
        private ProgressBar progressBar;

        @Override
        public void onPulling(View loadmoreLayout, float percent) {
            findView(loadmoreLayout);
            // A percent of 1.0 or more means the footer has been pulled far enough that releasing
            // loads more.
            if (percent < 1.0f) {
                textView.setText("上拉加载");
            } else {
                textView.setText("松开加载");
            }
        }

        @Override
        public void onReset(View loadmoreLayout) {
            findView(loadmoreLayout);
            progressBar.setVisibility(View.GONE);
            textView.setText("上拉加载");
        }

        @Override
        public void onLoadmore(View loadmoreLayout) {
            findView(loadmoreLayout);
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("正在加载");
        }

        @Override
        public void onSuccess(View loadmoreLayout) {
            findView(loadmoreLayout);
            progressBar.setVisibility(View.GONE);
            textView.setText("加载成功");
        }

        @Override
        public void onFailed(View loadmoreLayout) {
            findView(loadmoreLayout);
            progressBar.setVisibility(View.GONE);
            textView.setText("加载失败");
        }


        private void findView(View loadmoreView) {
            // Looked up once and then cached, like the header listener, so the footer view must
            // not change between calls.
            if (textView == null || progressBar == null) {
                textView = (TextView) loadmoreView
                        .findViewById(R.id.loadmore_textview);
                progressBar = (ProgressBar) loadmoreView
                        .findViewById(R.id.loadmore_progressbar);
            }
        }

    }

}
