/*
 * Pull-to-refresh container that hosts exactly one content child, plus an inflated refresh header
 * and, after setHas_sreachview, a search bar pinned above the content. Touch handling decides,
 * from drag direction and whether the content can scroll up, when to take over a gesture. It then
 * moves the views with offsetTopAndBottom, through offsetRefresh or offsetSearch.
 * mCurrentContentOffsetTop records the content's current top and feeds layout, so a relayout keeps
 * the dragged position. Passing the refresh threshold calls startRefresh. The host must later call
 * refreshSuccess, refreshFailed or stopRefresh, which animate the content back through
 * ToPositionForRefreshAnimation.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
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

public class RefreshSearchWebLayout extends ViewGroup {
    /**
     * Callbacks that drive the refresh header's look; each receives the header view itself so an
     * implementation can find its own children.
     */
    public interface RefreshViewListener {
        void onPulling(View refreshView, float progress);

        void onRefresh(View refreshView);

        void onReset(View refreshView);

        void onSuccess(View refreshView);

        void onFailed(View refreshView);
    }

    /**
     * Default header behaviour, installed by init; it flips an arrow and swaps the label and
     * progress bar as the pull state changes.
     */
    private class RefeshListener implements RefreshSearchWebLayout.RefreshViewListener {
        private ImageView arrowView;
        private TextView textView;
        private ProgressBar progressBar;
        private final int ROTATE_ANIM_DURATION = 180;
        private Animation mRotateUpAnim;
        private Animation mRotateDownAnim;
        /**
         * Records which side of the threshold the last onPulling call was on, so the arrow
         * animates once per crossing instead of restarting on every move event.
         */
        private boolean pull_min1 = true, pull_max1 = false;

        /**
         * Both rotations pivot on the arrow's centre, and fillAfter keeps the final angle: the
         * arrow stays flipped after the up animation until the down animation or clearAnimation
         * resets it.
         */
        private RefeshListener() {
            mRotateUpAnim = new RotateAnimation(0.0f, 0.0f - 180.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);

            mRotateDownAnim = new RotateAnimation(0.0f - 180.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);

        }

        /**
         * @param progress    down<1, up>=1
         */
        @Override
        public void onPulling(View refreshView, float progress) {
            // progress is pull distance divided by header height. For example, 100 px pulled
            // against an 80 px header gives 1.25, which shows the release prompt and rotates the
            // arrow up.
            findView(refreshView);
            if (progress < 1.0f) {
                if (pull_max1) {
                    textView.setText("下拉刷新");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateDownAnim);
                }
                pull_min1 = true;
                pull_max1 = false;
            } else {
                // Only the first call at or above 1 after being below it starts the up rotation;
                // later calls in the same state only keep the flags.
                if (pull_min1) {
                    textView.setText("释放刷新");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateUpAnim);
                }
                pull_min1 = false;
                pull_max1 = true;
            }
        }

        /**
         * Called after stopRefresh's animation delay, so the header is restored to its initial
         * arrow and prompt while out of sight.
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
         * During refresh the arrow and label are removed from layout (GONE) and only the progress
         * bar shows.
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
         * Shows the success icon and text; the refreshSuccess caller schedules stopRefresh
         * afterwards.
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
         * Looks the three children up on first use and caches them, so later calls ignore the view
         * passed in as long as all three were found.
         */
        private void findView(View view) {
            if (arrowView == null || textView == null || progressBar == null) {
                arrowView = (ImageView) view.findViewById(R.id.refresh_arrow);
                textView = (TextView) view.findViewById(R.id.refresh_textview);
                progressBar = (ProgressBar) view
                        .findViewById(R.id.refresh_progressbar);
            }
        }

    }

    /**
     * Listener notified when a refresh starts; setting it also switches refreshing on.
     */
    public interface OnStartListener {
        void onStartRefresh(RefreshSearchWebLayout view);

        void onStartLoadmore(RefreshSearchWebLayout view);
    }

    /**
     * Fired when the search bar's clickable area is tapped.
     */
    public interface OnSearchListener {
        void onStartSearch();
    }

    /**
     * Animates the content from its current top to a target top by feeding offsetRefresh or
     * offsetSearch each frame. Both start and target are first divided by speedBeforeEnable,
     * because those methods multiply by the same factor, so the values cancel.
     */
    private class ToPositionForRefreshAnimation extends Animation implements
            Animation.AnimationListener {
        private int from;
        private int target;
        private boolean isRunning = false;

        @Override
        public void applyTransformation(float interpolatedTime,
                                        Transformation t) {
            if (isRunning) {
                // Linear blend from 'from' at time 0 to 'target' at time 1, in the unscaled units
                // that the offset methods expect.
                int off = (int) (target + (from - target) * (1.0f - interpolatedTime));
                if (has_sreachview) {
                    // Converts to offsetSearch's 'hidden amount'. With bar height H=128 and speed
                    // 0.5, off=256 gives 0 (content at H), and off=576 gives -320, which
                    // offsetSearch scales to -160, putting the content top at 288.
                    int searchOff = 0 - (off - (int) (mSearchViewHeight / speedBeforeEnable));
                    offsetSearch(searchOff, false);
                } else {
                    offsetRefresh(off);
                }

                // The motion is meant to descend toward the target; once the value is at or below
                // it, later frames do nothing until onAnimationStart sets the flag again.
                // offsetRefresh and offsetSearch also read this flag to suppress onPulling while
                // animating.
                if (off <= target) {
                    isRunning = false;
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            isRunning = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isRunning = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Captures the starting point from mCurrentContentOffsetTop at the moment of the call, so
         * it must run right before startAnimation, as animateToPositionForRefresh does.
         */
        public void reset(int target) {
            reset();
            this.target = getScorllDistanceForRefresh(target);
            this.from = getScorllDistanceForRefresh(mCurrentContentOffsetTop);

            setAnimationListener(this);
        }

    }

    /**
     * Only android:enabled is read from XML, at index 0, defaulting to true.
     */
    private static final int[] LAYOUT_ATTRS = new int[]{android.R.attr.enabled};
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2F;
    // UI
    private View refreshView;
    private View contentView;
    private View searchView;
    private View search_lay2;
    private TextView search_txt;
    // Animation
    private int animationDuration = 500;
    /**
     * Time the success or failure state stays visible before stopRefresh starts the return
     * animation.
     */
    private int sucessOrFailedDuration = 500;
    private DecelerateInterpolator mDecelerateInterpolator;
    // Topbar
    private int mSearchViewHeight = 0;
    /**
     * Content view's current top: H when the search bar is fully shown, 0 when it is hidden or
     * absent, and larger while pulling the refresh header. Layout places all three views from this
     * value.
     */
    private int mCurrentContentOffsetTop = 0;

    // speed
    private float speedBeforeEnable = 0.5f;
    /**
     * Drag resistance: raw finger distance is multiplied by this before moving views, so 200 px of
     * drag moves content 100 px at 0.5.
     */
    private float speedAfterEnable = 0.3f;
    /**
     * Fallback refresh threshold in dp, scaled to pixels in init and used only when no header view
     * is set.
     */
    private int defaultBeforeDistance = 50;

    /**
     * Ends up as the smaller of the system touch slop and 12dp (see init); a vertical move must
     * exceed it before interception.
     */
    private int mTouchSlop;
    private float firstY;
    private float lastevent_x, lastevent_y;
    private float downY, downX;
    private int contentIndex = 0;
    private int refreshIndex = 0;
    private int searchIndex = 0;
    private boolean pullDown;
    /**
     * True from startRefresh until stopRefresh; while set, both touch handlers fall straight
     * through to the default ViewGroup handling.
     */
    private boolean isRefreshOrLoading = false;
    private boolean isRefreshable = false;
    private boolean isLoadmoreable = false;
    /**
     * Set only by setHas_sreachview; selects the search-bar branch in layout, touch handling and
     * animation.
     */
    private boolean has_sreachview = false;
    private RefreshViewListener refreshViewListener;
    private OnStartListener onStartListener;
    private OnSearchListener onSearchListener;
    private final ToPositionForRefreshAnimation refreshAnimation = new ToPositionForRefreshAnimation();
    /**
     * Master switch: while false, both touch handlers return false and this layout never takes a
     * gesture.
     */
    private boolean cantouch = false;
    private boolean event_to_conetnt = false;

    private int mySlop;

    private long dt;
    private long downttime = 0;
    private int moveindex = 0;
    /**
     * Set to 2 after a synthetic down is passed to the children and decremented on each
     * intercepted vertical move; while above zero, an up or cancel is sent to the content as a
     * cancel and consumed.
     */
    private int sended_down = 0;
    private long downttime2 = 0;
    /**
     * Search bar top captured on the first move of a drag; the drag distance is measured relative
     * to it.
     */
    private int search_off_whendown = 0;

    public RefreshSearchWebLayout(Context context) {
        this(context, null);
    }

    public RefreshSearchWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RefreshSearchWebLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    /**
     * Runs inside the constructor, before any XML children are added, so the header added here
     * takes child index 0 and the content's index is bumped to 1.
     */
    private void init(Context context, AttributeSet attrs) {
        Log.w("mlp", "init ---");
        // ViewGroup skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDecelerateInterpolator = new DecelerateInterpolator(
                DECELERATE_INTERPOLATION_FACTOR);
        // int *= float narrows the product back to int: 50 at density 2.0 becomes 100 px.
        defaultBeforeDistance *= this.getResources().getDisplayMetrics().density;

        // Attribute initialization
        final TypedArray a = context.obtainStyledAttributes(attrs,
                LAYOUT_ATTRS);
        setEnabled(a.getBoolean(0, true));
        a.recycle();


        // mySlop is also the minimum step that counts as a change of direction in the move
        // handlers.
        mySlop = BaseUtil.dip2px(context, 12.0f);
        if (mySlop > mTouchSlop) mySlop = mTouchSlop;


        mTouchSlop = mySlop;

        // has_sreachview still holds its field default here, so the search setup happens only when
        // setHas_sreachview is called later.
        if (has_sreachview) {
            mSearchViewHeight = BaseUtil.dip2px(context, 64.0f);
            mCurrentContentOffsetTop = mSearchViewHeight;
        } else {
            mCurrentContentOffsetTop = mSearchViewHeight = 0;
        }


        // Installs the default header; setAnimationDuration then overrides the 500 ms field
        // default with 300 ms.
        setRefreshView(R.layout.refresh_normal3, new RefeshListener());
        if (has_sreachview) {
            setSearchView(R.layout.search_web_lay);
        }
        setAnimationDuration(300);
    }

    /**
     * Switches on search mode: the content starts 64dp down with the bar fully shown. If the
     * content child is not yet known, setSearchView shifts the content index past the new bar.
     */
    public void setHas_sreachview() {
        has_sreachview = true;

        mSearchViewHeight = BaseUtil.dip2px(getContext(), 64.0f);
        mCurrentContentOffsetTop = mSearchViewHeight;
        setSearchView(R.layout.search_web_lay);
    }

    /**
     * Enforces a single content child besides the header and bar. The header is measured with the
     * parent's specs, the bar at exactly its fixed height, and the content at the full inner size,
     * so the content is as tall as the layout even when pushed down.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.w("mlp", "onMeasure ---");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();


        if (refreshView != null) {
            childCount--;
        }
        if (searchView != null) {
            childCount--;
        }

        // Throws at measure time, not at add time; in the layout editor the check is skipped.
        if (childCount != 1 && !isInEditMode()) {
            throw new IllegalStateException(
                    "RefreshSearchWebLayout must host only one direct child");
        }

        // contentIndex was advanced by setRefreshView and setSearchView when they were added
        // before the content, so it points past them.
        contentView = getChildAt(contentIndex);


        if (refreshView != null) {

            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);

        }
        // The search bar always gets exactly mSearchViewHeight, whatever its layout asks for.
        if (searchView != null) {
            int width = getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight();
            int height = mSearchViewHeight;
            searchView.measure(MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));


        }

        if (contentView != null) {

            int width = getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight();

            int height = getMeasuredHeight() - getPaddingTop()
                    - getPaddingBottom();


            contentView.measure(MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));

        }
    }

    /**
     * Order matters only for readability; each view is placed independently from
     * mCurrentContentOffsetTop.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRefreshView();
        layoutSearchView();
        layoutContentView();
        Log.w("mlp", "onLayout ---");
    }

    /**
     * Skips the call when visibility is unchanged, avoiding a redundant relayout or redraw.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility)
            super.setVisibility(visibility);
    }

    /**
     * The header sits just above the top padding and slides down only by the amount the content is
     * below the fully shown bar. With H=128 and the content at 200, it moves down 72 px and its
     * bottom meets the bar's top.
     */
    private void layoutRefreshView() {
        if (refreshView != null) {

            final View child = refreshView;
            final int width = getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int top = getPaddingTop() - child.getMeasuredHeight();
            final int left = getPaddingLeft();


            if (mCurrentContentOffsetTop > mSearchViewHeight) {
                top += mCurrentContentOffsetTop - mSearchViewHeight;
            }
            child.layout(left, top, left + width - getPaddingLeft()
                            - getPaddingRight(), top + height

            );
        }
    }

    private void layoutSearchView() {
        if (searchView != null) {

            final View child = searchView;
            final int width = getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            // The bar's bottom always meets the content's top: at offset H it sits at the padding
            // top, at offset 0 it is fully above.
            final int top = mCurrentContentOffsetTop - mSearchViewHeight
                    + getPaddingTop();
            final int left = getPaddingLeft();
            child.layout(left, top, left + width - getPaddingLeft()
                            - getPaddingRight(), top + height

            );

        }
    }

    /**
     * Uses the full inner height from the current top, so the bottom of the content extends past
     * the layout when it is pushed down.
     */
    private void layoutContentView() {
        if (contentView != null) {
            final View child = contentView;
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int top = mCurrentContentOffsetTop + getPaddingTop();
            final int left = getPaddingLeft();
            child.layout(left, top, left + width - getPaddingLeft()
                            - getPaddingRight(), top + height - getPaddingTop()
                            - getPaddingBottom()

            );
        }
    }

    /**
     * Decides whether a downward drag should scroll the content or be taken by this layout. A
     * DWebView is checked through its inner view's scrollY; other views use
     * ViewCompat.canScrollVertically with -1, meaning upward.
     */
    public boolean canContentScrollUp() {
        boolean b = false;
        if (contentView == null) {
            return b;
        }
        if (contentView instanceof DWebView) {
            if (((DWebView) contentView).getView().getScrollY() > 0) {
                b = true;
            }
        } else {
            b = ViewCompat.canScrollVertically(contentView, -1);
            Log.w("mlp", "canContentScrollUp b = " + b);
        }

        return b;

    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // Returning false here means every event goes to the children untouched.
        if (!cantouch) {
            return false;
        }
        if (!has_sreachview && !isRefreshable) {
            return super.onInterceptTouchEvent(ev);
        }

        // During refresh, events fall through to the default so the content keeps scrolling.
        if (!isRefreshOrLoading) {
            float moveY, moveX;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    downX = ev.getX();
                    firstY = 0;
                    last_y = downY;
                    reversal_y = downY;
                    event_to_conetnt = false;
                    moveindex = 0;
                    // Resetting last_y and reversal_y to the down point restarts direction
                    // tracking for each gesture.
                    this.downttime2 = System.currentTimeMillis();
                    sended_down = 0;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.w("mlp", "onInterceptTouchEvent  ACTION_UP");
                    event_to_conetnt = false;
                    moveindex = 0;
                    // Converts the release into a cancel for the content when a synthetic down was
                    // just given to it, then consumes the event.
                    if (sended_down > 0) {
                        Log.w("mlp", "onInterceptTouchEvent ACTION_CANCEL");
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        contentView.dispatchTouchEvent(ev);
                        sended_down = 0;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveY = ev.getY() - downY;
                    moveX = ev.getX() - downX;
                    float absY = Math.abs(moveY);
                    float absX = Math.abs(moveX);
                    if (has_sreachview) {


                        // Direction tracking: last_y moves only in steps larger than mySlop, and
                        // reversal_y marks where the drag last turned around. last_adding_y true
                        // means the finger was last moving down.
                        if (last_y == 0) {
                            last_y = ev.getY();
                            reversal_y = ev.getY();
                        } else {
                            float bi = ev.getY() - last_y;
                            if (bi < 0) {
                                bi = 0.0f - bi;
                            }
                            if (bi > mySlop) {
                                boolean nval = ev.getY() - last_y > 0;
                                if (last_adding_y && nval || !last_adding_y && !nval) {
                                    // same direction, keep reversal point
                                } else {
                                    reversal_y = ev.getY();
                                }
                                last_y = ev.getY();
                                last_adding_y = nval;
                            }
                        }
                        Log.w("mlp", "onInterceptTouchEvent  reversal_y=" + reversal_y + ",last_adding_y=" + last_adding_y + ",ey=" + ev.getY());

                        // Interception only starts on a mostly vertical move beyond the slop;
                        // horizontal or small moves stay with the children.
                        if (absY > absX && absY > mTouchSlop) {
                            Log.w("mlp", "onInterceptTouchEvent  ACTION_MOVE moveY=" + moveY);
                            if (sended_down > 0) {
                                sended_down--;
                            }
                            // First case: pulling down while the bar is partly or fully hidden,
                            // which reveals the bar before any refresh.
                            if (moveY > 0 && mCurrentContentOffsetTop < mSearchViewHeight) {
                                // search bar not fully shown yet: pulling down reveals it
                                pullDown = true;
                                Log.w("mlp", "mCurrentContentOffsetTop =" + mCurrentContentOffsetTop);
                                Log.w("mlp", "onInterceptTouchEvent  return true 360");
                                return true;
                            }


                            // Second case: bar fully shown, content already at its top, so a
                            // further pull means refresh.
                            if (moveY > 0 && !canContentScrollUp() && isRefreshable) {
                                Log.w("mlp", "!canContentScrollUp()");
                                pullDown = true;
                                Log.w("mlp", "onInterceptTouchEvent  return true 367");
                                return true;
                            }


                            // Third case: pushing up while the bar is at least partly visible
                            // hides it before the content scrolls.
                            if (moveY < 0) {
                                Log.w("mlp", "onInterceptTouchEvent  mCurrentContentOffsetTop =" + mCurrentContentOffsetTop);
                                // search bar (partly) visible: pulling up hides it
                                if (mCurrentContentOffsetTop > 0 && mCurrentContentOffsetTop <= mSearchViewHeight) {
                                    pullDown = false;
                                    Log.w("mlp", "onInterceptTouchEvent  return true 376");
                                    return true;
                                }

                            }
                        }
                        // Leaves the switch so the search-mode rules replace the plain refresh
                        // check below.
                        break;

                    }
                    // Without a search bar, only a downward pull at the content's top is taken.
                    if (isRefreshable) {
                        if (moveY > 0 && !canContentScrollUp()) {
                            pullDown = true;
                            return true;
                        }
                    }


            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private float reversal_y = 0;
    private float last_y = 0;
    private boolean last_adding_y = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cantouch) {
            return false;
        }
        // Same guards as onInterceptTouchEvent, so both handlers agree on when this layout acts.
        if (!has_sreachview && !isRefreshable) {
            return super.onTouchEvent(event);
        }
        if (!isRefreshOrLoading) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.w("mlp", "onTouchEvent  MotionEvent.ACTION_DOWN return true");


                    // Claiming the down is required for this view to receive the later move and up
                    // events of the gesture.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.w("mlp", "onTouchEvent  ACTION_UP");
                    if (event_to_conetnt) {
                        contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.getX(), event.getY(), 0));
                        Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_UP  getY=" + event.getY());

                    }
                    event_to_conetnt = false;
                    moveindex = 0;
                    sended_down = 0;
                    // In search mode a release halfway through the bar leaves the bar where it is.
                    // Outside that range a pull either starts a refresh, once the content is at
                    // least header height plus bar height down, or springs back to the fully shown
                    // bar.
                    if (has_sreachview) {
                        int currentOffTopTop = contentView.getTop();


                        if (currentOffTopTop < mSearchViewHeight && currentOffTopTop > 0) {
                            Log.w("mlp", "onTouchEvent  ACTION_UP  currentOffTopTop < mSearchViewHeight");
                        } else {

                            int off = contentView == null ? 0 : contentView
                                    .getTop();
                            if (pullDown) {
                                if (off >= getDistanceToRefresh()
                                        + mSearchViewHeight && isRefreshable) {
                                    startRefresh();
                                } else {
                                    Log.w("mlp", "onTouchEvent  ACTION_UP  animateToPositionForRefresh");
                                    animateToPositionForRefresh(mSearchViewHeight);
                                }
                            }
                        }


                    } else {
                        // Without a bar the threshold is header height alone; below it the content
                        // animates back to top 0.
                        int off = contentView == null ? 0 : contentView.getTop();
                        if (pullDown) {
                            if (off >= getDistanceToRefresh()
                                    && isRefreshable) {
                                startRefresh();
                            } else {
                                animateToPositionForRefresh(0);
                            }
                        }
                    }


                    break;
                case MotionEvent.ACTION_MOVE:
                    // Search-mode drag: direction is tracked like in onInterceptTouchEvent, then
                    // the drag is turned into a bar offset.
                    if (has_sreachview) {
                        if (last_y == 0) {
                            last_y = event.getY();
                            reversal_y = event.getY();

                        } else {
                            float bi = event.getY() - last_y;
                            if (bi < 0) {
                                bi = 0.0f - bi;
                            }
                            if (bi > mySlop) {
                                boolean nval = event.getY() - last_y > 0;
                                if (last_adding_y && nval || !last_adding_y && !nval) {
                                    // same direction, keep reversal point
                                } else {
                                    reversal_y = event.getY();
                                }
                                last_y = event.getY();
                                last_adding_y = nval;
                            }
                        }


                        if (event_to_conetnt) {

                            if (moveindex == 0) {
                                downttime = System.currentTimeMillis();
                                contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, downttime, MotionEvent.ACTION_DOWN, lastevent_x, lastevent_y, 0));
                                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_DOWN  getY=" + lastevent_y + ",ex =" + lastevent_x);


                                final float ex = event.getX();
                                final float ey = event.getY();
                                contentView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, ex, ey, 0));
                                        Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  --1 getY=" + ex + ",ex=" + ey);
                                    }
                                }, 8);
                            } else {


                                contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, event.getX(), event.getY(), 0));
                                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY=" + event.getY() + ",ex=" + event.getX());
                            }
                            moveindex++;

                        }
                        Log.w("mlp", "onTouchEvent  firstY=" + firstY + ",ey=" + event.getY());
                        // firstY of 0 means this is the first handled move; the drag origin and
                        // the bar's starting top are captured once per gesture.
                        if (firstY == 0) {
                            firstY = last_y;
                            search_off_whendown = searchView.getTop();
                        }
                        float moveY = event.getY() - firstY;

                        Log.w("mlp", "onTouchEvent  moveY=" + moveY + ",search_off_whendown= " + search_off_whendown);
                        // When a pull down starts with the bar fully hidden (top = -H), the start
                        // is nudged by one pixel so the computed offset stays one short of H. This
                        // keeps the release check below from firing on the first move.
                        if (pullDown && search_off_whendown == 0 - mSearchViewHeight) {
                            search_off_whendown++;
                        }


                        if (contentView != null) {
                            // off is how much of the bar to hide. With the bar shown (top 0),
                            // dragging up 50 px gives off = 50 and the content top becomes H - 50;
                            // dragging down 40 px gives -40, which offsetSearch scales and turns
                            // into a pull below the bar.
                            int off = (int) (0 - moveY) - search_off_whendown;

                            final boolean canscrool = canContentScrollUp();
                            offsetSearch(off, canscrool);

                            // Bar fully hidden: the event is re-sent as a down through this
                            // layout's own ViewGroup dispatch, which restarts interception and
                            // lets a child take the rest of the gesture.
                            if (off >= mSearchViewHeight) {
                                // search bar fully hidden: hand the gesture back to the children
                                event.setAction(MotionEvent.ACTION_DOWN);
                                super.dispatchTouchEvent(event);
                                Log.w("mlp", "onTouchEvent  dispatchTouchEvent");
                                // Must follow the dispatch, because that down passes through
                                // onInterceptTouchEvent, which resets sended_down to 0.
                                sended_down = 2;


                            }
                            if (pullDown) {
                                Log.w("mlp", "pullDown  off=" + off);

                                // Pulling down while the content can still scroll up and the bar
                                // is fully shown: the gesture is handed back as a fresh down so
                                // the content scrolls instead of the header appearing.
                                if (canscrool && off <= 0) {
                                    Log.w("mlp", "onTouchEvent  dispatchTouchEvent 447 off=" + off);
                                    if (!event_to_conetnt) {
                                        downttime = System.currentTimeMillis();
                                        lastevent_x = event.getX();
                                        lastevent_y = event.getY();

                                    }
                                    event.setAction(MotionEvent.ACTION_DOWN);
                                    super.dispatchTouchEvent(event);


                                    Log.w("mlp", "onTouchEvent  dispatchTouchEvent 2");

                                    sended_down = 2;


                                }
                            }

                        }
                        return true;


                    } else {
                        // Called only to refresh pullDown from the current move; its return value
                        // is not used here.
                        onInterceptTouchEvent(event);
                        if (firstY == 0) {
                            firstY = event.getY();
                        }

                        float moveY = event.getY() - firstY;


                        // offsetRefresh applies the resistance factor and clamps negative values,
                        // so this raw distance can be passed straight through.
                        if (pullDown) {
                            offsetRefresh((int) moveY);
                        }
                        return true;
                    }

            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Refresh threshold equals the measured header height, so the header is fully exposed at the
     * moment refresh can start.
     */
    private int getDistanceToRefresh() {
        return refreshView == null ? defaultBeforeDistance : refreshView
                .getMeasuredHeight();

    }

    /**
     * Setting the flag first blocks touch handling during the animation and the host's work.
     */
    private void startRefresh() {
        isRefreshOrLoading = true;
        // Parks the content with the header fully visible below the bar; mSearchViewHeight is 0
        // without a bar.
        animateToPositionForRefresh(getDistanceToRefresh() + mSearchViewHeight);
        if (refreshViewListener != null) {
            refreshViewListener.onRefresh(refreshView);
        }
        if (onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }
    }


    /**
     * The header is reset only after animationDuration, when the return animation has moved it out
     * of sight.
     */
    public void stopRefresh() {
        isRefreshOrLoading = false;
        animateToPositionForRefresh(mSearchViewHeight);
        if (refreshViewListener != null) {
            // Posted on this view's handler, so the reset runs on the UI thread after the delay,
            // even if a new pull has started.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshViewListener.onReset(refreshView);
                }
            }, animationDuration);
        }
    }

    /**
     * 刷新后，使成功的View显示一段时间后再停止刷新
     */
    public void refreshSuccess() {
        // Timeline with defaults: success state for 500 ms, then a 300 ms return animation, then
        // onReset.
        refreshViewListener.onSuccess(refreshView);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * Same timing as refreshSuccess, showing the failure state instead.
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
     * Any running movement is replaced, because reset reads the current offset as the new start.
     */
    private void animateToPositionForRefresh(int to) {
        refreshAnimation.reset(to);
        refreshAnimation.setDuration(animationDuration);
        refreshAnimation.setInterpolator(mDecelerateInterpolator);
        startAnimation(refreshAnimation);
    }

    /**
     * Moves content and header together so the content top equals off times speedBeforeEnable. For
     * example, off 200 at 0.5 gives 100; if the content is at 40, both views shift by 60. Negative
     * drags clamp to 0.
     */
    private void offsetRefresh(int off) {
        if (contentView != null) {

            int currentOffTopTop = contentView.getTop();

            final int after = getDistanceToRefresh();
            if (off < 0) {
                off = 0;
            } else {
                off = (int) (off * speedBeforeEnable);
            }

            // offsetTopAndBottom is relative, so the delta from the current top is applied rather
            // than the target itself.
            int board = off - currentOffTopTop;

            if (contentView != null) {
                contentView.offsetTopAndBottom(board);
                mCurrentContentOffsetTop = contentView.getTop();
            }
            if (refreshView != null) {
                refreshView.offsetTopAndBottom(board);
            }
            // Progress is reported only during finger drags, not while the animation is driving
            // the offset.
            if (refreshViewListener != null && !refreshAnimation.isRunning) {
                float per = (float) off / after;
                refreshViewListener.onPulling(refreshView, Math.abs(per));
            }

            invalidate();
        }

    }

    /**
     * off is the number of bar pixels to hide: 0 shows the bar, H hides it, and a negative value
     * pulls the content below the bar. con_top says whether the content can still scroll up.
     */
    private void offsetSearch(int off, boolean con_top) {
        Log.w("mlp", "offsetSearch  offset =" + off);


        if (contentView != null) {
            // A downward drag while the content can still scroll is held at the fully shown bar,
            // with no pull below it.
            if (last_adding_y && con_top && off < 0) {
                off = 0;
            }
            // Resistance applies only to the pull below the bar; hiding the bar tracks the finger
            // one to one.
            if (off < 0) {
                off = (int) (off * speedBeforeEnable);
            }

            // Capped at H so the content never rises above the layout's top padding.
            if (off > mSearchViewHeight) {
                off = mSearchViewHeight;
            }
            int board = 0;
            if (contentView != null) {

                int currentOffTopTop = contentView.getTop();


                // Target content top is H - off; moving by the difference keeps content and bar
                // together. With H=128, off -100 puts the content top at 228.
                board = mSearchViewHeight - off - currentOffTopTop;
                contentView.offsetTopAndBottom(board);
                mCurrentContentOffsetTop = contentView.getTop();
                Log.w("mlp", "offsetSearch  offset2 =" + board);
            }
            if (searchView != null) {
                searchView.offsetTopAndBottom(board);
            }
            Log.w("mlp", "offsetSearch  last_adding_y =" + last_adding_y + ", canScrollUp=" + con_top);

            // off < 0 means the content is pulled below the search bar
            if (off < 0 || last_adding_y) {
                // The header follows and progress is reported only when the content is at its top,
                // measured as the pull below the bar against the header height.
                if (!con_top) {
                    int off2 = 0 - off;
                    if (refreshView != null) {
                        refreshView.offsetTopAndBottom(board);

                    }
                    if (refreshViewListener != null
                            && !refreshAnimation.isRunning) {
                        float per2 = (float) off2 / getDistanceToRefresh();
                        refreshViewListener.onPulling(refreshView,
                                Math.abs(per2));
                    }
                }
            }

            invalidate();
        }
    }

    /**
     * Inverse of the resistance: 64 px at 0.5 becomes 128. Negative distances become 0.
     */
    private int getScorllDistanceForRefresh(int movedDistance) {
        return movedDistance < 0 ? 0 : (int) (movedDistance / speedBeforeEnable);
    }

    // ----------------------- helper method----------------------------------
    public void setRefreshView(int layoutID,
                               RefreshSearchWebLayout.RefreshViewListener l) {
        // Replaces the header and its listener in one call; init uses this form.
        setRefreshView(layoutID);
        setRefreshViewListener(l);
    }

    public void setRefreshView(View view,
                               RefreshSearchWebLayout.RefreshViewListener l) {
        setRefreshView(view);
        setRefreshViewListener(l);
    }

    public void setRefreshView(int layoutId) {
        setRefreshView(LayoutInflater.from(getContext()).inflate(layoutId,
                null));
    }

    private void ppostevents() {
        contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 500, 560, 0));

        Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_DOWN  getY= --0");
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 743, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY --1");
            }
        }, 15);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY --2");
            }
        }, 30);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_UP  getY --3");
            }
        }, 40);

    }

    private void ppostevents2() {
        dt = SystemClock.uptimeMillis() - 10;
        contentView.dispatchTouchEvent(MotionEvent.obtain(dt, dt, MotionEvent.ACTION_DOWN, 500, 560, 0));
        contentView.dispatchTouchEvent(MotionEvent.obtain(dt, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 743, 0));

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(dt, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY --2");
            }
        }, 10);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(dt, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_UP  getY --3");
            }
        }, 20);

    }

    /**
     * Replacing an existing header reuses its child index. The first header is inserted before the
     * content (the content index shifts) or after it, and after the search bar when one exists. In
     * the layout editor nothing is added.
     */
    public void setRefreshView(View refreshView) {

        if (!isInEditMode()) {
            if (this.refreshView != null) {
                removeViewAt(refreshIndex);

            } else {
                if (contentView == null) {
                    contentIndex++;
                } else {
                    refreshIndex++;
                }
                if (searchView != null) {
                    refreshIndex++;
                }

            }
            this.refreshView = refreshView;
            addView(this.refreshView, refreshIndex);

        }

    }

    /**
     * Inflates and installs the bar; the listener argument is not stored.
     */
    public void setSearchView(int layoutId,
                              RefreshSearchWebLayout.RefreshViewListener l) {
        setSearchView(layoutId);
    }

    public void setSearchView(int layoutId) {
        setSearchView(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    /**
     * Index bookkeeping mirrors setRefreshView. The bar's clickable area and text start INVISIBLE
     * until setSearchVisable is called. The layout must contain search_lay2 and search_txt.
     */
    public void setSearchView(View searchView) {

        if (!isInEditMode()) {
            if (this.searchView != null) {
                removeViewAt(searchIndex);

            } else {
                if (contentView == null) {
                    contentIndex++;
                } else {
                    searchIndex++;
                }
                if (refreshView != null) {
                    searchIndex++;
                }

            }
            this.searchView = searchView;
            addView(this.searchView, searchIndex);


            search_lay2 = searchView.findViewById(R.id.search_lay2);

            search_lay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSearchListener != null) {
                        onSearchListener.onStartSearch();
                    }
                }
            });
            search_txt = (TextView) searchView.findViewById(R.id.search_txt);

            search_lay2.setVisibility(View.INVISIBLE);
            search_txt.setVisibility(View.INVISIBLE);

        }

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
     * Registering a start listener also switches refreshing on and makes the header visible.
     */
    public void setOnStartListener(OnStartListener onStartListener) {
        setRefreshable(true);
        this.onStartListener = onStartListener;
    }

    public boolean isRefreshable() {
        return isRefreshable;
    }

    /**
     * INVISIBLE rather than GONE keeps the header measured, so its height still serves as the
     * refresh threshold.
     */
    public void setRefreshable(boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
        if (refreshView != null) {
            refreshView.setVisibility(isRefreshable ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    /**
     * Values outside 0..1 fall back to 0.6 rather than being rejected.
     */
    public void setSpeedBefore(float speed) {
        speedBeforeEnable = speed < 0 || speed > 1 ? 0.6f : speed;
    }

    public void setSpeedAfterEnable(float speed) {
        speedAfterEnable = speed < 0 || speed > 1 ? 0.3f : speed;
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setSucessOrFailedDuration(int sucessOrFailedDuration) {
        this.sucessOrFailedDuration = sucessOrFailedDuration;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * Reveals the parts hidden by setSearchView; it does nothing before a search view exists.
     */
    public void setSearchVisable() {
        if (search_lay2 != null && search_txt != null) {
            search_lay2.setVisibility(View.VISIBLE);
            search_txt.setVisibility(View.VISIBLE);
        }
    }

    public void setSearchHint(String text) {
        if (search_txt != null) {
            search_txt.setText(text);
        }
    }

    /**
     * true hides the bar completely (offset H, content at top 0); false shows it fully (offset 0,
     * content at H). Both move the views immediately.
     */
    public void hideSearch(boolean animate) {
        if (animate) {
            final boolean canscrool = canContentScrollUp();
            offsetSearch(mSearchViewHeight, canscrool);
        } else {
            offsetSearch(0, canContentScrollUp());
        }
    }

    public boolean isCantouch() {
        return cantouch;
    }

    /**
     * Must be set to true before this layout reacts to touches at all.
     */
    public void setCantouch(boolean cantouch) {
        this.cantouch = cantouch;
    }
}
