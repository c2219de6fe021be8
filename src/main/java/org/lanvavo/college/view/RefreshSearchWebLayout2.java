/*
 * Hosts a scrolling content child, usually a DWebView, with a pull-to-refresh header above it and
 * an optional search bar laid over its top. onInterceptTouchEvent watches each drag and claims it
 * as a pull when it goes downward past the slop while the content is already at its top.
 * onTouchEvent then feeds the finger distance to offsetRefresh, which moves content, header and
 * search bar together, records the new top in mCurrentContentOffsetTop and reports progress to the
 * RefreshViewListener. On release the layout either animates to the header height and starts a
 * refresh, or springs back; the caller ends a refresh through refreshSuccess, refreshFailed or
 * stopRefresh. No touch handling happens until setCantouch(true) is called.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import wendu.dsbridge.DWebView;

public class RefreshSearchWebLayout2 extends ViewGroup {
    /**
     * Used as the length of every offset animation and as the delay before onReset after
     * stopRefresh; init overrides it with 300.
     */
    private int animationDuration = 500; //松开、取消、刷新成功／失败收回动画的时间
    /**
     * How long the success or failure look stays visible before refreshSuccess or refreshFailed
     * calls stopRefresh.
     */
    private int sucessOrFailedDuration = 500; //刷新成功／失败后，收回的时间
    /**
     * Damping factor: offsetRefresh multiplies the finger distance by it, and
     * getScorllDistanceForRefresh divides by it to convert back, so a 200 px drag moves the
     * content 100 px at 0.5.
     */
    private float speedBeforeEnable = 0.5F;
    private float speedAfterEnable = 0.3F;
    /**
     * Given in dp and converted to pixels in init; used as the refresh threshold only while no
     * header view exists.
     */
    private int defaultBeforeDistance = 50;

    /**
     * Read in init at index 0 so the XML enabled attribute can set the initial enabled state,
     * defaulting to true.
     */
    private static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.enabled };
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2F;

    /**
     * startRefresh calls onStartRefresh with this layout once a pull is released past the
     * threshold.
     */
    public static interface OnStartListener {
        public void onStartRefresh(RefreshSearchWebLayout2 layout);
        public void onStartLoadmore(RefreshSearchWebLayout2 layout);
    }
    /**
     * Called when the search bar's click area, search_lay2, is tapped.
     */
    public static interface OnSearchListener {
        public void onStartSearch();
    }
    /**
     * onPulling gets the pull progress as offset divided by the refresh distance, so 1 or more
     * means a release would start a refresh.
     */
    public static interface RefreshViewListener {
        public void onFailed(View refreshView);
        public void onPulling(View refreshView, float offset);
        public void onRefresh(View refreshView);
        public void onReset(View refreshView);
        public void onSuccess(View refreshView);
    }

    /**
     * Default header behaviour: drives the arrow, text and progress bar found inside the refresh
     * header layout.
     */
    private class RefeshListener implements RefreshViewListener {
        private final int ROTATE_ANIM_DURATION = 180;

        private ImageView arrowView;
        private ProgressBar progressBar;
        private TextView textView;

        /**
         * pull_min1 and pull_max1 record which side of the threshold the last onPulling call was
         * on, so the arrow rotates and the text changes only once per crossing.
         */
        private boolean pull_min1=true;

        private boolean pull_max1=false;

        /**
         * 箭头转为向上
         */
        private Animation mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        /**
         * 箭头转为向下
         */
        private Animation mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        /**
         * Fill-after keeps the arrow at its rotated angle once the 180 ms animation ends, instead
         * of snapping back.
         */
        private RefeshListener() {
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        /**
         * Below 1 the pull is short of the threshold. If the previous call was past it, the text
         * returns to pull-to-refresh and the arrow turns back down; at or above 1 the reverse
         * happens. Example: progress 1.2 then 0.4 runs the down animation once, and further calls
         * under 1 change nothing.
         */
        @Override
        public void onPulling(View refreshView, float offset) {
            findView(refreshView);
            if (offset < 1) {
                if (pull_max1){
                    textView.setText("下拉刷新");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateDownAnim);
                }
                pull_min1 =true;
                pull_max1 = false;
            } else {
                if(pull_min1){
                    textView.setText("释放刷新");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateUpAnim);
                }
                pull_min1 =false;
                pull_max1 = true;
            }
        }

        /**
         * Restores the idle look; clearing the animation removes the fill-after rotation so the
         * arrow points down again. stopRefresh posts this after the return animation.
         */
        @Override
        public void onReset(View refreshView) {
            findView(refreshView);
            arrowView.clearAnimation();
            arrowView.setImageResource(R.drawable.refresh_new_arrow);
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("下拉刷新");
            textView.setVisibility(View.VISIBLE);
        }

        /**
         * During a refresh only the progress bar is shown; the arrow and text are taken out of the
         * layout with GONE.
         */
        @Override
        public void onRefresh(View refreshView) {
            findView(refreshView);
            arrowView.clearAnimation();
            arrowView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }

        /**
         * Swaps the spinner for the success icon and text; refreshSuccess shows this before the
         * header retracts.
         */
        @Override
        public void onSuccess(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_ok);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新成功");
            textView.setVisibility(View.VISIBLE);
        }

        /**
         * Same as onSuccess but with the failure icon and text, shown by refreshFailed.
         */
        @Override
        public void onFailed(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_fail);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新失败");
            textView.setVisibility(View.VISIBLE);
        }

        /**
         * The three views are looked up only while any of them is still null, so after the first
         * successful lookup later calls reuse them whatever view is passed.
         */
        private void findView(View refreshView) {
            if (arrowView == null || textView == null || progressBar == null) {
                arrowView = (ImageView) refreshView.findViewById(R.id.refresh_arrow);
                textView = (TextView) refreshView.findViewById(R.id.refresh_textview);
                progressBar = (ProgressBar) refreshView.findViewById(R.id.refresh_progressbar);
            }
        }
    }

    private OnStartListener onStartListener;
    private OnSearchListener onSearchListener;
    /**
     * Ends up as the smaller of the system slop and the value from BaseUtil.dip2px(context, 12),
     * set in init.
     */
    private int mTouchSlop;
    private float downY;
    private float downX;
    /**
     * Y of the first MOVE handled by onTouchEvent in a gesture; the pull distance is measured from
     * it, and 0 means not yet set.
     */
    private float firstY;
    private DecelerateInterpolator mDecelerateInterpolator;

    private View contentView; // the content view
    /**
     * Child position of the content view. The header is added in the constructor before any XML
     * children, so contentIndex becomes 1 and refreshIndex stays 0.
     */
    private int contentIndex = 0;
    private int refreshIndex = 0;
    private int searchIndex = 0;
    private View refreshView; //刷新布局
    private View searchView; //搜索布局
    private TextView search_txt;
    private View search_lay2;

    /* 当前刷新头被移动的距离 */
    private int mCurrentContentOffsetTop;

    private boolean pullDown; // 判断手势是否是为下拉
    private boolean isRefreshOrLoading; // 判断刷新或者加载是否完毕。
    private boolean isRefreshable; // 判断是否实现了刷新加载。
    private boolean isLoadmoreable;
    private boolean has_sreachview ;

    private RefreshViewListener refreshViewListener;
    private final ToPositionForRefreshAnimation refreshAnimation = new ToPositionForRefreshAnimation();

    /**
     * Gates both touch methods; while false every event goes straight to the children.
     */
    private boolean cantouch=false;
    private float lastevent_y;
    private float lastevent_x;
    private int mySlop;
    /**
     * Exact measured height of the search bar and the range over which it can be scrolled away; 0
     * when there is no search bar.
     */
    private int mSearchViewHeight;

    public RefreshSearchWebLayout2(Context context) {
        this(context, null);
    }

    public RefreshSearchWebLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public RefreshSearchWebLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    /**
     * Runs from every constructor, before XML children are attached, so the header inserted here
     * ends up as the first child.
     */
    private void init(Context context, AttributeSet attrs) {
        Log.w("mlp2", "init ---");
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        defaultBeforeDistance = (int) (metrics.density * defaultBeforeDistance);
        TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        this.setEnabled(a.getBoolean(0, true));

        a.recycle();
        // The touch slop becomes the smaller of the system slop and this pixel value, making pull
        // detection no less sensitive than the system default.
        mySlop = BaseUtil.dip2px(context,12);
        if(mySlop>mTouchSlop){
            mySlop = mTouchSlop;
        }
        mTouchSlop = mySlop;
        // has_sreachview still holds its default false while the constructor runs, so the search
        // bar gets attached through setHas_sreachview.
        if(has_sreachview) {
            this.mSearchViewHeight = BaseUtil.dip2px(context,64);
            mCurrentContentOffsetTop = 0;
        }else{
            this.mSearchViewHeight = 0;
            mCurrentContentOffsetTop = 0;
        }
        setRefreshView(R.layout.refresh_normal3, new RefeshListener());
        if(has_sreachview) {
            setSearchView();
        }
        setAnimationDuration(300);

    }
    /**
     * setSearchView calls a method on search_lay2 at once, so this needs the inflated children
     * with ids search_lay, search_lay2 and search_txt to exist.
     */
    public void setHas_sreachview(){
        has_sreachview = true;
        this.mSearchViewHeight = BaseUtil.dip2px(getContext(),64);
        mCurrentContentOffsetTop = 0;
        setSearchView();
    }
    /**
     * searchView must already be set; it stays non-null, so onMeasure keeps measuring it, now at
     * height 0.
     */
    public void setNo_sreachview(){
        has_sreachview = false;
        this.mSearchViewHeight = 0;
        mCurrentContentOffsetTop = 0;
        searchView.setVisibility(View.GONE);
    }

    /**
     * The header gets the parent's own specs. The search bar is forced to the padded width and
     * exactly mSearchViewHeight. The content is measured to fill the whole padded area, and
     * layoutContentView later shortens it by the pull offset.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.w("mlp2", "onMeasure ---");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxChildIndex = getChildCount() - 1;
        if (refreshView != null) {
            maxChildIndex--;
        }
        if(searchView != null) {
            maxChildIndex--;
        }
        contentView = getChildAt(contentIndex);
        if (refreshView != null) {
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
        }
        if(searchView != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = mSearchViewHeight;
            searchView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));
        }
        if (contentView == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
    }

    /**
     * The search bar is laid out last and placed at the same top as the content. The scroll
     * listener is attached again on every layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRefreshView();
        layoutContentView();
        layoutSearchView();
        Log.w("mlp2", "onLayout ---");
        if(contentView instanceof DWebView) {
            ((DWebView) contentView).setOnScrollChangeListener(onScrollChangeListener);
        }
    }
    /**
     * Skips the call when the visibility is unchanged, avoiding a redundant relayout.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }
    /**
     * Makes the search bar collapse with the page. A downward page scroll (t greater than oldt)
     * moves the bar up by the scroll delta, clamped at -mSearchViewHeight; an upward scroll moves
     * it back down, clamped at 0. Example with height 192: top 0 and a scroll of 50 gives top -50;
     * a further scroll of 200 is clamped to an offset of -142, giving top -192. An INVISIBLE bar,
     * as hideSearch leaves it, is left alone.
     */
    private DWebView.OnScrollChangeListener onScrollChangeListener = new DWebView.OnScrollChangeListener(){
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if(searchView != null) {
                if (searchView.getVisibility() == View.INVISIBLE) {
                    Log.w("mlp2", "onScrollChangeListener - searchView - INVISIBLE");
                } else {
                    int childTop = searchView.getTop();
                    // 搜索栏随内容滚动收起或展开
                    if(childTop<=0&&childTop>0-mSearchViewHeight && t > oldt) {
                        if (childTop + oldt - t > 0-mSearchViewHeight) {
                            searchView.offsetTopAndBottom(oldt - t);
                        }else{
                            int o = 0-mSearchViewHeight - childTop;
                            searchView.offsetTopAndBottom(o);
                        }
                    }
                    else if (childTop < 0&&childTop>=0-mSearchViewHeight&&t < oldt) {
                        if (childTop + oldt - t < 0) {
                            searchView.offsetTopAndBottom(oldt - t);
                        }else{
                            searchView.offsetTopAndBottom(0 - childTop);
                        }
                    }
                }
            }
        }
        // Raises the search bar above the web view in drawing and touch order.
        @Override
        public void onRemumeView() {
            Log.w("mlp2", "onbringToFront ---");
            if(searchView != null) {
                searchView.bringToFront();
            }
        }
    };
    /**
     * The header sits just above the top padding with its bottom at paddingTop. A positive pull
     * offset moves it down with the content; for example a 60 px header at offset 60 spans 0 to
     * 60.
     */
    private void layoutRefreshView() {
        if (refreshView != null) {
            int width = getMeasuredWidth();
            int height = refreshView.getMeasuredHeight();
            int left = getPaddingLeft();
            int top = getPaddingTop() - height;
            if(mCurrentContentOffsetTop>0){
                top = top + mCurrentContentOffsetTop;
            }

            int height2 = height;
            width = width - getPaddingLeft() - getPaddingRight();
            refreshView.layout(left, top, left + width, top + height2);
            Log.w("mlp2", "layoutRefreshView childTop="+top+",mCurrentContentOffsetTop="+mCurrentContentOffsetTop);
        }
    }
    /**
     * A fresh layout places the bar at the content's top, which overwrites any collapse applied by
     * the scroll listener.
     */
    private void layoutSearchView() {
        if (searchView != null) {
            int width = getMeasuredWidth();
            int height = searchView.getMeasuredHeight();
            int left = getPaddingLeft();
            int top = getPaddingTop() + mCurrentContentOffsetTop;
            int height2 = height;
            width = width - getPaddingLeft() - getPaddingRight();
            searchView.layout(left, top, left + width, top + height2);
            Log.w("mlp2", "layoutSearchView childTop="+top+",childHeight="+height);
        }
    }
    /**
     * The top moves down by the pull offset and the height shrinks by the same amount, so the
     * content's bottom stays at the bottom padding.
     */
    private void layoutContentView() {
        if (contentView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int left = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int top = paddingTop + mCurrentContentOffsetTop;
            int height2 = height - paddingTop - getPaddingBottom() - mCurrentContentOffsetTop;
            width = width - getPaddingLeft() - getPaddingRight();
            contentView.layout(left, top, left + width, top + height2);
            Log.w("mlp2", "layoutContentView childTop="+top+",childHeight="+height2);
        }
    }
    /**
     * For a DWebView the inner view's scrollY decides; any other content uses
     * ViewCompat.canScrollVertically with direction -1, meaning upward.
     */
    public boolean canContentScrollUp() {
        if (contentView == null) {
            return false;
        }

        if (contentView instanceof DWebView ) {
          return ((DWebView)contentView).getView().getScrollY() > 0;
        }


        boolean b;
        b = ViewCompat.canScrollVertically(contentView, -1);

        Log.w("mlp2","canContentScrollUp b = " + b);

        return b;
    }

    /*
     * 如果要响应手势，就要重写onInterceptTouchEvent
     */
    private boolean event_to_conetnt = false;
    private long downttime2 = 0;
    private int sended_down = 0;
    private int search_off_whendown = 0;
    private float reversal_y = 0;
    private float last_y = 0;
    private boolean last_adding_y = false;
    /**
     * Returns false when touch is off, and defers to the default while refreshing. DOWN records
     * the gesture origin. MOVE intercepts when the drag is downward past the slop, more vertical
     * than horizontal, refresh is enabled and the content is at its top. Example with slop 24: dy
     * 30, dx 10 and scrollY 0 sets pullDown and steals the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!cantouch){
            return false;
        }
        if (!isRefreshOrLoading) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    downX = event.getX();
                    firstY = 0;
                    last_y = downY;
                    reversal_y = downY;
                    event_to_conetnt = false;
                    moveindex=0;
                    downttime2 = System.currentTimeMillis();
                    sended_down = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getY() - this.downY;
                    float dx = event.getX() - this.downX;
                    float absDy = Math.abs(dy);
                    float absDx = Math.abs(dx);

                    // 向下滑动且内容已在顶部时拦截
                    if (isRefreshable && dy > mTouchSlop && absDy > absDx && !canContentScrollUp()) {
                        pullDown = true;
                        // Inside this block isRefreshOrLoading is false, so this returns true and
                        // the rest of the gesture comes to onTouchEvent.
                        return !isRefreshOrLoading;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.w("mlp2","onInterceptTouchEvent  ACTION_UP");
                    event_to_conetnt = false;
                    moveindex=0;
                    // If a DOWN was forwarded to the content, the up is sent to it as CANCEL and
                    // the event is consumed here.
                    if(sended_down>0) {
                        Log.w("mlp2", "onInterceptTouchEvent ACTION_CANCEL");
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        contentView.dispatchTouchEvent(event);
                        sended_down = 0;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returning true for DOWN keeps the gesture coming here when no child takes it. MOVE first
     * re-runs the intercept check so a pull can start mid-gesture, then moves the views by the
     * distance from firstY. UP or CANCEL compares the content's top with the header height and
     * either refreshes or springs back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!cantouch){
            return false;
        }
        if (isRefreshOrLoading) {
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.w("mlp2","onTouchEvent  MotionEvent.ACTION_DOWN return true");
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.w("mlp2","onTouchEvent  ACTION_UP");
                    if(event_to_conetnt){
                        MotionEvent motionEvent = MotionEvent.obtain(downttime,SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,event.getX(),event.getY(),0);

                        contentView.dispatchTouchEvent(motionEvent);
                        Log.w("mlp2","contentView.dispatchTouchEvent  ACTION_UP  getY="+event.getY());
                    }
                    event_to_conetnt = false;
                    moveindex=0;
                    sended_down = 0;
                    // Example: with a 60 px header and speed 0.5 the finger must travel 120 px
                    // past firstY for the content top to reach 60 and trigger a refresh.
                    int offset = contentView == null ? 0 : contentView.getTop();
                    if (pullDown) {
                        if (offset >= getDistanceToRefresh() && isRefreshable) {
                            startRefresh();
                        } else { // 回弹
                            animateToPositionForRefresh(0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    onInterceptTouchEvent(event);
                    // firstY is taken at the first MOVE handled here, so the distance already used
                    // to pass the slop is not counted in the pull.
                    if(firstY == 0){
                        firstY = event.getY();
                    }
                    float y = event.getY()-firstY;
                    if (pullDown ) { // 下拉
                        offsetRefresh((int) y);
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
    private long downttime = 0;
    private int moveindex=0;

    /**
     * The full header height is the refresh threshold and the resting offset while refreshing.
     */
    private int getDistanceToRefresh() {
        return refreshView == null ? defaultBeforeDistance : refreshView.getMeasuredHeight();
    }

    /**
     * 开始刷新
     */
    private void startRefresh() {
        isRefreshOrLoading = true;
        animateToPositionForRefresh(getDistanceToRefresh());
        if (refreshViewListener != null) {
            refreshViewListener.onRefresh(refreshView);
        }
        if (onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }
    }
    /**
     * Posted with the animation's length as delay, so the idle look appears only once the header
     * has retracted.
     */
    private Runnable stopRefreshRun = new Runnable() {
        @Override
        public void run() {
            refreshViewListener.onReset(refreshView);
        }
    };
    /**
     * 刷新结束
     */
    public void stopRefresh() {
        isRefreshOrLoading = false;
        animateToPositionForRefresh(0);
        if (refreshViewListener != null) {
            this.postDelayed(stopRefreshRun, animationDuration);
        }
    }

    /**
     * Shows the success state, then after sucessOrFailedDuration retracts through stopRefresh, so
     * the reset look arrives that delay plus animationDuration later. refreshViewListener is used
     * without a null check.
     */
    public void refreshSuccess() {
        refreshViewListener.onSuccess(refreshView);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }
    /**
     * Same sequence as refreshSuccess with the failure state.
     */
    public void refreshFailed() {
        refreshViewListener.onFailed(refreshView);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * Moves the content between two offsets by feeding finger-equivalent distances to
     * offsetRefresh each frame; both ends are converted with getScorllDistanceForRefresh because
     * offsetRefresh multiplies by the speed again. isRunning also stops offsetRefresh from calling
     * onPulling during the animation.
     */
    private class ToPositionForRefreshAnimation extends Animation {
        private boolean isRunning = false;
        private int from;
        private int target;
        private AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
            }
        };

        /**
         * Computes from + (target - from) times the interpolated time. Example: an offset of 90
         * back to 0 at speed 0.5 gives from 180; halfway the value is 90, which offsetRefresh
         * turns into a 45 px offset. The value is compared with target after each frame, and
         * isRunning is cleared once it is at or below target.
         */
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if (isRunning) {
                int offset = (int) (target + (from - target) * (1.0f - interpolatedTime));
                offsetRefresh(offset);
                if (offset <= target) {
                    isRunning = false;
                }
            }
        }

        /**
         * Must run before each start: it records both endpoints in finger units and re-attaches
         * the listener that sets and clears isRunning.
         */
        public void reset(int targetOffset) {
            super.reset();
            target = getScorllDistanceForRefresh(targetOffset);
            from = getScorllDistanceForRefresh(mCurrentContentOffsetTop);
            setAnimationListener(listener);
        }
    }

    /**
     * The animation is started on this layout itself, with the current duration and the
     * decelerating interpolator applied each time.
     */
    private void animateToPositionForRefresh(int target) {
        refreshAnimation.reset(target);
        refreshAnimation.setDuration(animationDuration);
        refreshAnimation.setInterpolator(mDecelerateInterpolator);
        startAnimation(refreshAnimation);
    }

    /**
     * Turns an absolute finger distance into an absolute offset, with negatives clamped to 0, then
     * moves all three views by the difference from the content's current top. Repeated calls
     * therefore set a position rather than add up. Example: distance 100, speed 0.5, content top
     * 20 gives offsetTo 50 and a shift of 30; with a 60 px header the progress passed to onPulling
     * is 0.83.
     */
    private void offsetRefresh(int offset) {
        if(contentView != null) {
            int contentTop = contentView.getTop();

            int offsetTo;
            int distanceToRefresh = getDistanceToRefresh();
            if (offset < 0) {
                offsetTo = 0;
            } else {
                offsetTo = (int) (offset * speedBeforeEnable);
            }

            int offset2 = offsetTo - contentTop;
            if (contentView != null) {
                contentView.offsetTopAndBottom(offset2);
                mCurrentContentOffsetTop = contentView.getTop();
                Log.w("mlp2", "offsetRefresh  offset2");
            }
            if(searchView != null){
                searchView.offsetTopAndBottom(offset2);
            }
            if (refreshView != null) {
                refreshView.offsetTopAndBottom(offset2);
            }
            if (refreshViewListener != null && !refreshAnimation.isRunning) {
                refreshViewListener.onPulling(refreshView, Math.abs(offsetTo / (float) distanceToRefresh));
            }
            invalidate();
        }
    }

    /**
     * Inverse of the damping in offsetRefresh: an offset of 60 at speed 0.5 becomes a finger
     * distance of 120; negatives give 0.
     */
    private int getScorllDistanceForRefresh(int offset) {
        return offset < 0 ? 0 : (int) (offset / speedBeforeEnable);
    }

    public void setRefreshView(int layoutResource, RefreshViewListener refreshViewListener) {
        setRefreshView(layoutResource);
        setRefreshViewListener(refreshViewListener);
    }

    public void setRefreshView(View view, RefreshViewListener refreshViewListener) {
        setRefreshView(view);
        setRefreshViewListener(refreshViewListener);

    }

    public void setRefreshView(int layoutResource) {
        setRefreshView(LayoutInflater.from(getContext()).inflate(layoutResource, null));
    }

    /**
     * On the first call the indices are adjusted so the header goes before the content, or after
     * it once the content is known. A later call replaces the child at refreshIndex in place.
     * Edit-mode previews skip this.
     */
    public void setRefreshView(View view) {
        if (isInEditMode()) {
            return;
        }
        if (refreshView == null) {
            if (contentView == null) {
                contentIndex++;
            } else {
                refreshIndex++;
            }
            if(searchView != null){
                refreshIndex++;
            }
        } else {
            removeViewAt(refreshIndex);
        }
        refreshView = view;
        addView(refreshView, refreshIndex);
    }

    /**
     * Looks the views up by id among this layout's descendants. The click area and text start
     * INVISIBLE until setSearchVisable shows them.
     */
    public void setSearchView() {
        if (isInEditMode()) {
            return;
        }
        searchView = findViewById(R.id.search_lay);
        search_lay2=findViewById(R.id.search_lay2);
        search_lay2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSearchListener != null){
                    onSearchListener.onStartSearch();
                }
            }
        });
        search_txt = (TextView) findViewById(R.id.search_txt);
        search_lay2.setVisibility(INVISIBLE);
        search_txt.setVisibility(INVISIBLE);
    }

    public RefreshViewListener getRefreshViewListener() {
        return refreshViewListener;
    }

    public void setRefreshViewListener(RefreshViewListener refreshViewListener) {
        this.refreshViewListener = refreshViewListener;
    }

    public OnStartListener getOnStartListener() {
        return onStartListener;
    }

    /**
     * Setting a start listener also turns pull-to-refresh on.
     */
    public void setOnStartListener(OnStartListener onStartListener) {
        setRefreshable(true);
        this.onStartListener = onStartListener;
    }

    public boolean isRefreshable() {
        return isRefreshable;
    }

    /**
     * A disabled header becomes INVISIBLE, keeping its space, and onInterceptTouchEvent then never
     * starts a pull.
     */
    public void setRefreshable(boolean refreshable) {
        this.isRefreshable = refreshable;
        if (refreshView != null) {
            refreshView.setVisibility(refreshable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Values outside 0 to 1 fall back to 0.6, not the 0.5 default; for example 1.5 becomes 0.6.
     */
    public void setSpeedBefore(float speedBefore) {
        speedBeforeEnable = speedBefore < 0 || speedBefore > 1 ? 0.6f : speedBefore;
    }

    /**
     * Values outside 0 to 1 fall back to 0.3.
     */
    public void setSpeedAfterEnable(float speedAfterEnable) {
        this.speedAfterEnable = speedAfterEnable < 0 || speedAfterEnable > 1 ? 0.3f : speedAfterEnable;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setSucessOrFailedDuration(int sucessOrFailedDuration) {
        this.sucessOrFailedDuration = sucessOrFailedDuration;
    }

    public void setOnSearchListener(OnSearchListener searListener){
        onSearchListener = searListener;
    }
    /**
     * Does nothing until setSearchView has found both views.
     */
    public void setSearchVisable(){
        if(search_lay2 != null && search_txt != null) {
            search_lay2.setVisibility(VISIBLE);
            search_txt.setVisibility(VISIBLE);
        }
    }
    public void setSearchHint(String hint){
        if(search_txt != null) {
            search_txt.setText(hint);
        }
    }
    private boolean hide_search = false;
    private int befor_hide_scrooly = 0;
    /**
     * Needs searchView to be set. Hiding makes the bar INVISIBLE, so the scroll listener ignores
     * it, remembers the page scroll and scrolls the page by the still-visible part of the bar; for
     * example height 192 with bar top -50 scrolls 142. Showing restores the saved scroll and makes
     * the bar visible again 50 ms later.
     */
    public void hideSearch(boolean hidesearch) {
        hide_search = hidesearch;
        if(hide_search){
            searchView.setVisibility(INVISIBLE);
            if(contentView instanceof DWebView){
                befor_hide_scrooly = ((DWebView)contentView).getView().getScrollY();
                int top = searchView.getTop();

                int sh_y = mSearchViewHeight;
                if(top<0){
                    sh_y = sh_y + top;
                }

                ((DWebView)contentView).getView().scrollBy(0,sh_y);
            }
        }else{
            if(contentView instanceof DWebView){
                ((DWebView)contentView).getView().scrollTo(0,befor_hide_scrooly);
            }
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.setVisibility(VISIBLE);
                }
            },50);
        }
    }

    public boolean isCantouch() {
        return cantouch;
    }

    /**
     * Must be set true before any pull gesture or touch handling in this layout takes effect.
     */
    public void setCantouch(boolean cantouch) {
        this.cantouch = cantouch;
    }


}
