/*
 * Lays out one content child between a header placed just above it and a footer placed just below
 * it, and turns vertical drags into pull-to-refresh and pull-to-load-more gestures. Touch
 * interception checks the descendant with id scrollview or daylistview and takes over only when it
 * cannot scroll further that way. The content and header or footer then move by damped offsets,
 * which mCurrentContentOffsetTop records so layout passes keep them. On release the content either
 * animates back or parks at the trigger distance, which sets isRefreshOrLoading and calls the
 * listeners. Touch handling stays off until stopRefresh or stopLoadmore clears that flag, called
 * directly or through the success and failure methods.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.college.R;

/**
 *
 * 完全自定义View，不需要继承ListView,ScrollView和WebView，父布局为MyRefreshLoadmoreLayout，子布局和孙布局都可以是任意布局
 * 在MyRefreshLoadmoreLayout中添加3个布局：loadmore，content，refresh，其中只有contentview是必须的
 *
 * 默认的刷新布局为R.layout.refresh_normal2，加载布局为R.layout.loadmore_normal，可以通过如下方法自定义
 * refreshLoadmoreLayout.setRefreshView(View refreshview)
 * refreshLoadmoreLayout.setLoadmoreView(View loadmoreview)
 *
 * 是否还能滚动根据id为scrollview或daylistview的子view判断
 *
 */
public class MyRefreshLoadmoreLayout extends ViewGroup {
    /**
     * 读取enabled属性
     */
    private final static int[] LAYOUT_ATTRS = new int[]{
            android.R.attr.enabled
    };
    /**
     * DecelerateInterpolator的因子，修改可以造成不同的弹性效果
     */
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;
    /**
     * 当前contentView的top偏移量
     */
    private int mCurrentContentOffsetTop;
    /**
     * 滑动的临界距离
     */
    private int mTouchSlop;
    /**
     * 头部展开、收缩、内容恢复原位的动画的建议速度
     */
    private int animationDuration=500;
    /**
     * 当显示刷新或加载成功或失败时，显示的持续时间
     */
    private int sucessOrFailedDuration = 500;
    /**
     * 刷新成功时内容退到的位置，0为不退
     */
    private int backDistance = 0;
    /**
     * 在没有触发RefreshView.onRefresh和LoadmoreView.onLoadmore前的上拉或下拉移动过程中的速度
     */
    private float speedBeforeEnable=0.6f;
    /**
     * 在触发RefreshView.onRefresh和LoadmoreView.onLoadmore后的上拉或下拉移动过程中的速度
     */
    private float speedAfterEnable=0.3f;
    /**
     * 没有刷新或加载布局时，触发刷新或加载的默认距离（dp，初始化时换算为px）
     */
    private int defaultBeforeDistance = 50;
    /**
     * 内容view的位置
     */
    private int contentIndex = 0;
    /**
     * 标识刷新view的位置
     */
    private int refreshIndex = 0;
    /**
     * 标识加载view的位置
     */
    private int loadmoreIndex = 0;

    /**
     * 5个view
     */
    private View contentView,// 内容view
            refreshView,// 刷新view
            loadmoreView,//加载view
            scrollview,daylistview;//滚动布局

    /**
     * 当前是否显示在刷新或者正在加载中，开始执行loadmore和refresh时设为true，当停止加载和刷新时设为false
     */
    private boolean isRefreshOrLoading=false;
    /**
     * 当前是否显示正在刷新中或刷新成功布局
     */
    private boolean isRefreshable = false;
    /**
     * 当前是否显示正在加载中或加载成功布局
     */
    private boolean isLoadmoreable = false;
    /**
     * When true, upward drags are still consumed but offsetLoadmore is skipped, so the content
     * never moves up and a release just animates back to zero, leaving load-more unreachable by
     * gesture.
     */
    private boolean no_Loadmoreani=false;
    /**
     * Direction chosen by the last intercepting move: true for a downward pull handled by the
     * refresh path, false for an upward pull handled by the load-more path; both the move handling
     * and the release decision branch on it.
     */
    private boolean pullDown;
    /**
     * Touch-down coordinates; each intercepted move is compared with them to decide whether the
     * gesture is vertical, past the touch slop and in which direction.
     */
    private float downX;
    private float downY;
    /**
     * Y of the first move seen by onTouchEvent, with 0 meaning not yet set; the pull is measured
     * from here, so the slop travelled before interception is not added to the offset.
     */
    private float firstY;

    //递减变变动的插值器
    private DecelerateInterpolator mDecelerateInterpolator;

    /**
     * Single reused animations; each start goes through reset(to), and starting one on this layout
     * replaces whatever animation it was running.
     */
    private final ToPositionForRefreshAnimation refreshAnimation=new ToPositionForRefreshAnimation();
    private final ToPositionForLoadmoreAnimation loadmoreAnimation=new ToPositionForLoadmoreAnimation();
    /**
     * The view listeners drive how the header and footer look; the start listener is told when the
     * caller's work should begin.
     */
    private RefreshViewListener refreshViewListener;
    private LoadmoreViewListener loadmoreViewListener;
    private OnStartListener onStartListener;

    /**
     * Both constructors that take attributes run init, while the context-only constructor
     * delegates here with null attributes.
     */
    public MyRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyRefreshLoadmoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MyRefreshLoadmoreLayout(Context context) {
        this(context, null);
    }



    /**
     * 初始化相关参数
     */
    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);//去除无背景ViewGroup的一些相关优化
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();//获取滑动的临界距离
        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);//初始化递减变变动的插值器，其实就是动态移动的快慢
        // For example, at density 2.0 the 50dp default becomes 100px.
        defaultBeforeDistance=(int) (defaultBeforeDistance * getResources().getDisplayMetrics().density);//默认触发距离换算为px
        TypedArray typedArray = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);//假如没有定义enable属性，就初始化为true
        setEnabled(typedArray.getBoolean(0, true));
        typedArray.recycle();
        // When inflated from XML, children are added after the constructor returns, so contentView
        // is still null here: setRefreshView bumps contentIndex to 1 and inserts the header at 0,
        // then setLoadmoreView bumps contentIndex to 2 and inserts the footer at 1, leaving index
        // 2 for the content child.
        this.setRefreshView(R.layout.refresh_normal2, new RefeshListener());
        this.setLoadmoreView(R.layout.loadmore_normal, new LoadmoreListener());
        // Overrides the 500 ms field default, so header and footer slides take 300 ms unless
        // changed later.
        this.setAnimationDuration(300);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This layout is measured first so the measured width and height used below are final; the
        // content then gets exactly the padded size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Header and footer are subtracted so exactly one other child is allowed; in the layout
        // editor they are never added, so the check is skipped there instead.
        int count = getChildCount();
        if (refreshView != null) {
            count--;
        }
        if(loadmoreView!=null){
            count--;
        }
        if(count!=1&&!isInEditMode()){
            throw new IllegalStateException("MyRefreshLoadmoreLayout must host only one direct child");
        }
        // The content is found by the index kept in step by setRefreshView and setLoadmoreView,
        // not by its type.
        contentView=getChildAt(contentIndex);
        if (refreshView != null) {
            // The header's measured height from this pass becomes the refresh trigger distance in
            // getDistanceToRefresh.
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);//测量头布局
        }
        if (contentView != null) {
            int msgWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int msgHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int msgWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(msgWidth, MeasureSpec.EXACTLY);
            int msgHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(msgHeight, MeasureSpec.EXACTLY);
            contentView.measure(msgWidthMeasureSpec, msgHeightMeasureSpec);//测量内容布局
        }
        if (loadmoreView != null) {
            measureChild(loadmoreView, widthMeasureSpec, heightMeasureSpec);//测量底布局
        }
        // Looked up again on every measure pass, so a scroll target added later is found on the
        // next layout; scrollview takes priority when both ids exist.
        scrollview=findViewById(R.id.scrollview);
        daylistview=findViewById(R.id.daylistview);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All three positions derive from mCurrentContentOffsetTop, so a relayout during or after
        // a drag keeps content, header and footer where the drag left them.
        layoutRefreshView();
        layoutContentView();
        layoutLoadmoreView();
    }

    @Override
    public void setVisibility(int v) {
        // Only real changes are forwarded, so setting the current visibility again does not reach
        // View.setVisibility.
        if (getVisibility() != v) {
            super.setVisibility(v);
        }
    }

    /**
     * 布局刷新View进行定位
     */
    private void layoutRefreshView() {
        // At rest the header's bottom sits at paddingTop, fully above the visible area, and it
        // follows only positive offsets. Example: paddingTop 0, header 100px, offset 40 gives top
        // -60 and bottom 40, flush with the content's top at 40.
        if (refreshView != null) {
            int width = getMeasuredWidth();
            final int l = getPaddingLeft();
            int t = getPaddingTop() - refreshView.getMeasuredHeight();
            if(this.mCurrentContentOffsetTop>0){
                t=t+this.mCurrentContentOffsetTop;
            }
            // r is the padded width, and adding l back gives a right edge of width minus
            // paddingRight; the same pattern is used for the content and footer.
            final int r = width - getPaddingLeft() - getPaddingRight();
            final int b = refreshView.getMeasuredHeight();
            refreshView.layout(l, t, r + l, b + t);//放置刷新布局
        }
    }

    /**
     * 布局内容View进行定位
     */
    private void layoutContentView() {
        // The content keeps the padded size from onMeasure and is shifted by the current offset,
        // positive when pulled down and negative when pulled up.
        if (contentView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            final int l = getPaddingLeft();
            final int t = mCurrentContentOffsetTop + getPaddingTop();
            final int r = width - getPaddingLeft() - getPaddingRight();
            final int b = height - getPaddingTop() - getPaddingBottom();
            contentView.layout(l, t, r + l, b + t);//放置内容布局
        }
    }

    /**
     * 布局加载View进行定位
     */
    private void layoutLoadmoreView() {
        // The footer starts right below the padded area and follows only negative offsets: with
        // height 800, paddingBottom 0 and offset -60, its top becomes 740, flush with the
        // content's bottom.
        if (loadmoreView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            final int l = getPaddingLeft();
            int t = height- getPaddingBottom();
            if(this.mCurrentContentOffsetTop<0){
                t=t+this.mCurrentContentOffsetTop;
            }
            final int r = width - getPaddingLeft() - getPaddingRight();
            final int b = loadmoreView.getMeasuredHeight();
            loadmoreView.layout(l, t, r + l, b + t);//放置加载布局
        }
    }


    /**
     * Reports whether the scroll target can still scroll toward its top; false lets a downward
     * drag be intercepted for refresh. With neither scrollview nor daylistview present the result
     * is false, so any downward drag qualifies.
     */
    public boolean canContentScrollUp() {

        // android.support.v4.view.ViewCompat.canScrollVertically自Api 14引入，为了兼容低版本
        if (scrollview != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Pre-API-14 fallback: a list can scroll up if its first visible item is past
                // position 0 or its first child's top sits above the list's top padding.
                if (scrollview instanceof AbsListView) {

                    final AbsListView absListView = (AbsListView) scrollview;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView
                            .getChildAt(0).getTop() < absListView.getPaddingTop());

                } else {
                    // Plain views rely on scrollY, which is positive once scrolled away from the
                    // top.
                    return scrollview.getScrollY() > 0;
                }
            } else{
                // Direction -1 asks whether the view can scroll toward its top.
                return ViewCompat.canScrollVertically(scrollview, -1);
            }

        }else if(daylistview!=null){
            // Same test applied to daylistview, reached only when no scrollview was found.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (daylistview instanceof AbsListView) {

                    final AbsListView absListView = (AbsListView) daylistview;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView
                            .getChildAt(0).getTop() < absListView.getPaddingTop());

                } else {
                    return daylistview.getScrollY() > 0;
                }
            } else{
                return ViewCompat.canScrollVertically(daylistview, -1);
            }
        } else{
            return false;
        }
    }


    /**
     * 判断当前的contentView能否往下滑动，能返回true，否则返回false
     */
	@SuppressWarnings("deprecation")
	public boolean canContentScrollDown() {
        // Mirror of canContentScrollUp toward the bottom; false lets an upward drag be intercepted
        // for load-more.
        if(scrollview!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return ViewCompat.canScrollVertically(scrollview, 1);
            } else {
                if (scrollview instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) scrollview;

                    // 先检测能否滑动，再检测是否滑到底部
                    final ListAdapter adapter = absListView
                            .getAdapter();

                    if (adapter != null) {
                        // A list whose last visible position is before the adapter's last item can
                        // scroll further; with 20 items and last visible 17 this returns true at
                        // once.
                        boolean canScrollDown = absListView
                                .getLastVisiblePosition() < adapter.getCount() - 1;
                        if (canScrollDown) {
                            return canScrollDown;
                        } else {
                            // 检测底部是否滑进了一定范围
                            final View bottomChildView = absListView
                                    .getChildAt(absListView.getChildCount() - 1);

                            // With the last item showing, the last child's bottom is compared with
                            // this layout's padded bottom, so a partly cut-off last row still
                            // counts as scrollable.
                            if (bottomChildView != null) {
                                return bottomChildView.getBottom() > getMeasuredHeight()
                                        - getPaddingBottom();
                            }
                        }
                    }
                } else if (scrollview instanceof ViewGroup) {
                    // For other containers the first child is treated as the scrolled content:
                    // scrollY 300, layout height 800 and child height 1200 give 1100 < 1200, so
                    // true.
                    final ViewGroup viewGroup = (ViewGroup) scrollview;
                    final View childView = viewGroup.getChildAt(0);
                    if (childView != null) {
                        // 滑出的距离 + getHeight() >= childHeight，就说明是底部了
                        final int distance = viewGroup.getScrollY();//获取内容布局划出界面上部分的高度
                        final int childHeight = childView.getHeight();//获取总的内容布局的高度
                        return distance + getHeight() < childHeight;
                    }
                }
                // Also reached when a list has no adapter or no children, or the target is neither
                // a list nor a container; these cases allow load-more interception.
                return false;
            }
        }else if(daylistview!=null){
            // Same checks applied to daylistview when no scrollview was found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return ViewCompat.canScrollVertically(daylistview, 1);
            } else {
                if (daylistview instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) daylistview;

                    // 先检测能否滑动，再检测是否滑到底部
                    final ListAdapter adapter = absListView
                            .getAdapter();

                    if (adapter != null) {
                        boolean canScrollDown = absListView
                                .getLastVisiblePosition() < adapter.getCount() - 1;
                        if (canScrollDown) {
                            return canScrollDown;
                        } else {
                            // 检测底部是否滑进了一定范围
                            final View bottomChildView = absListView
                                    .getChildAt(absListView.getChildCount() - 1);

                            if (bottomChildView != null) {
                                return bottomChildView.getBottom() > getMeasuredHeight()
                                        - getPaddingBottom();
                            }
                        }
                    }
                } else if (daylistview instanceof ViewGroup) {
                    final ViewGroup viewGroup = (ViewGroup) daylistview;
                    final View childView = viewGroup.getChildAt(0);
                    if (childView != null) {
                        // 滑出的距离 + getHeight() >= childHeight，就说明是底部了
                        final int distance = viewGroup.getScrollY();//获取内容布局划出界面上部分的高度
                        final int childHeight = childView.getHeight();//获取总的内容布局的高度
                        return distance + getHeight() < childHeight;
                    }
                }
                return false;
            }
        } else{
            return false;
        }
    }

    /**
     * 事件拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or loading nothing is intercepted, so children receive touches normally
        // until a stop method runs.
        if (isRefreshOrLoading) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX=event.getX();
                // Resetting firstY makes onTouchEvent take a fresh drag origin for each gesture.
                firstY=0;
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetY = event.getY() - downY;
                float offsetX=event.getX()-downX;
                float absoffsetY=Math.abs(offsetY);
                if (absoffsetY > Math.abs(offsetX) && absoffsetY > mTouchSlop) {// 拖动距离大于滑动的临界距离，而且横向移动距离小于纵向移动，进行拦截
                    // Positive offsetY means the finger moves down, which pulls for refresh only
                    // when the target is at its top; negative means up, which pulls for load-more
                    // only at its bottom. Example: down at y 200, move to y 230 with x moved by 5
                    // and slop 24 passes both tests as a downward pull.
                    if (offsetY> 0&&!canContentScrollUp()) {// 下拉
                        pullDown=true;
                        return true;
                    }else if(offsetY<0&&!canContentScrollDown()){// 上拉
                        pullDown=false;
                        return true;
                    }
                }
                break;
        }
        // Moves that fail the tests, and all other actions, fall back to ViewGroup's default.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same lock as interception: dragging is ignored until the running refresh or load is
        // stopped.
        if (isRefreshOrLoading) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Re-running the interception test updates pullDown from the current position
                // relative to downY, so moving back past the start point can switch direction
                // mid-gesture.
                onInterceptTouchEvent(event);// 交给拦截器判断是否需要继续下拉刷新或加载
                if(firstY==0){
                	firstY = event.getY();// 手指第一次滑过的位置
                }
                // Measured from firstY, not downY; moving back above firstY gives a negative
                // value, which offsetRefresh treats as zero and returns the content to rest.
                float offsetY = event.getY() - firstY;
                if (pullDown) {//下拉
                    offsetRefresh((int) offsetY); // 移动具体的距离
                    return true;
                }else{//上拉
                    if(!no_Loadmoreani){
                        // The sign is flipped so offsetLoadmore receives a positive distance for
                        // an upward pull.
                        offsetLoadmore(-(int) offsetY); // 移动具体的距离
                    }
                    return true;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	int top=0;
            	if(contentView==null){
            		top=0;
            	}else{
            		// The content's top is the live offset, so release compares it with the
            		// trigger distance.
            		top = contentView.getTop();// 获取内容布局的top，下拉为正值，上拉为负值
            	}
                if (pullDown) {//下拉
                    // Example with a 100px header: releasing at top 124 with refreshing enabled
                    // starts a refresh; at 90, or with isRefreshable false, the content animates
                    // back to 0.
                    if (top >= getDistanceToRefresh() && isRefreshable==true) {
                        startRefresh(); //开始刷新
                    } else {
                        animateToPositionForRefresh(0); //没下拉到指定位置，回归
                    }
                }else{//上拉
                    // Upward pulls give negative tops, so the footer height is negated: top -70
                    // against a 60px footer starts loading.
                    if (top <= -getDistanceToLoadmore() && isLoadmoreable==true) {
                        startLoadmore(); //开始加载
                    } else {
                        animateToPositionForLoadmore(0); //没上拉到指定位置，回归
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Consuming the down event keeps later moves coming to this layout when no child
                // took the down.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 获取下拉距多远才启动刷新,没设置刷新布局的话，默认是50dp
     */
    private int getDistanceToRefresh() {
        // Being a measured height, it reads 0 until the header has gone through a measure pass.
        return refreshView == null ? defaultBeforeDistance : refreshView.getMeasuredHeight();
    }

    /**
     * 获取上拉距多远才启动加载,没设置加载布局的话，默认是50dp
     */
    private int getDistanceToLoadmore() {
        return loadmoreView == null ? defaultBeforeDistance : loadmoreView.getMeasuredHeight();
    }

    /**
     * 刷新时下拉的距离超过getDistanceToRefresh()或释放时执行
     */
    private void startRefresh() {
        // Set before animating so touches are ignored while the content settles and stays at the
        // trigger distance.
        isRefreshOrLoading = true;
        animateToPositionForRefresh(getDistanceToRefresh());//滑动到getDistanceToRefresh()的位置后不回归，始终存在
        if (refreshViewListener != null) {
            // The view listener runs before the start listener, so the header already shows its
            // refreshing state when the caller's work begins.
            refreshViewListener.onRefresh(refreshView);//执行刷新方法的触发
        }
        //通知监听
        if(onStartListener!=null){
            onStartListener.onStartRefresh(this);
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        // Clearing the flag first re-enables dragging while the content slides back.
        isRefreshOrLoading = false;
        animateToPositionForRefresh(0);//头部的位置归0，即不显示
        if (refreshViewListener != null) {
            // Delayed by animationDuration so the header switches back to its resting look only
            // after it has slid out of view.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshViewListener.onReset(refreshView);//复原刷新布局
                }
            }, animationDuration);
        }
    }

    /**
     * 刷新成功的时候调用，中间用了个延时器
     */
    public void refreshSuccess(){
        // Needs a non-null refreshViewListener. Timeline with defaults: the success state shows
        // for sucessOrFailedDuration (500 ms), stopRefresh then slides back over animationDuration
        // (300 ms), and the reset fires 300 ms after that.
        refreshViewListener.onSuccess(refreshView);
        if (backDistance > 0) {
            // With backDistance 40 and a 100px header, the content retreats to 40 while the
            // success state shows; the default 0 leaves it at the trigger distance.
            animateToPositionForRefresh(backDistance);//退到只露出成功提示的位置
        }
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     *
     *刷新失败的时候调用，中间用了个延时器
     */
    public void refreshFailed(){
        // Same timing as refreshSuccess, without the backDistance retreat.
        refreshViewListener.onFailed(refreshView);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }


    /**
     * 加载时上拉的距离超过getDistanceToLoadmore()或释放时执行
     */
    private void startLoadmore() {
        // Set before animating so touches are ignored while the footer stays shown at the trigger
        // distance.
        isRefreshOrLoading = true;
        animateToPositionForLoadmore(getDistanceToLoadmore());//滑动到getDistanceToLoadmore()的位置后不回归，始终存在
        if (loadmoreViewListener != null) {
            // As with refresh, the footer shows its loading state before the start listener is
            // notified.
            loadmoreViewListener.onLoadmore(loadmoreView);//执行加载方法的触发
        }

        //通知监听
        if(onStartListener!=null){
            onStartListener.onStartLoadmore(this);
        }
    }

    /**
     * 停止加载
     */
    public void stopLoadmore() {
        // Clearing the flag first re-enables dragging while the content slides back down.
        isRefreshOrLoading = false;
        animateToPositionForLoadmore(0);//底部的位置归0，即不显示
        if (loadmoreViewListener != null) {
            // Delayed by animationDuration so the footer resets only after it has slid out of
            // view.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadmoreViewListener.onReset(loadmoreView);
                }
            }, animationDuration);
        }
    }

    /**
     * 加载成功的时候调用，中间用了个延时器
     */
    public void loadmoreSuccess(){
        // Needs a non-null loadmoreViewListener; unlike refreshSuccess there is no backDistance
        // step before stopping.
        loadmoreViewListener.onSuccess(loadmoreView);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoadmore();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * 加载失败的时候调用，中间用了个延时器
     */
    public void loadmoreFailed(){
        // Shows the failure state for sucessOrFailedDuration before stopLoadmore runs.
        loadmoreViewListener.onFailed(loadmoreView);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoadmore();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * 以动画移动到刷新的指定位置
     *
     * @param to int
     */
    private void animateToPositionForRefresh(int to) {
        // reset(to) converts both the current offset and the destination into finger distances, so
        // the animation interpolates in the units offsetRefresh takes.
        refreshAnimation.reset(to);
        refreshAnimation.setDuration(animationDuration);
        refreshAnimation.setInterpolator(mDecelerateInterpolator);
        // The animation only serves as a timer on this layout: applyTransformation moves the
        // children itself and leaves the Transformation untouched.
        this.startAnimation(refreshAnimation);
    }

    /**
     * 以动画移动到加载的指定位置
     *
     * @param to int
     */
    private void animateToPositionForLoadmore(int to) {
        // Same conversion for the load path, with the offset taken as an upward distance.
        loadmoreAnimation.reset(to);
        loadmoreAnimation.setDuration(animationDuration);
        loadmoreAnimation.setInterpolator(mDecelerateInterpolator);
        this.startAnimation(loadmoreAnimation);
    }

    /**
     * 动态设置contentView的偏移量，下拉或者回复原位都会调用此方法，具体看ToPositionForRefreshAnimation对象的applyTransformation方法
     * 移动后调用invalidate重绘
     *
     * @param offset int
     */
    private void offsetRefresh(int offset) {
        // All positions are read from contentView, so nothing moves before a content child has
        // been captured in onMeasure.
        if(null!=contentView){
            int top = contentView.getTop();//移动前的位置
            int distanceToRefresh=getDistanceToRefresh();
            int newOffset;
            // offset is finger distance; the damping branch is picked by where the content is now,
            // not by offset.
            if(offset<0){//回归时,当offset小于0，即要达到的位置小于原位
                newOffset=0;
            }
            //若小于getDistanceToRefresh()，即该下拉了，但没达到临界距离，继续移动比例为摩擦系数speedBeforeEnable
            else if(top<=distanceToRefresh){
                // Example with a 100px trigger and the 0.6 default: 100px of finger travel from
                // rest gives 60px of content offset.
                newOffset=(int) (offset*speedBeforeEnable); // 偏移量要乘以摩擦系数
            }else{
                // Past the trigger, the finger distance needed to reach it (100 / 0.6 ≈ 166.7) is
                // subtracted and the rest is damped by speedAfterEnable: 250px of travel gives 83,
                // then 100 + 83 × 0.3 = 124.
                newOffset=(int) (offset-distanceToRefresh/speedBeforeEnable); //偏移量减去到到getDistanceToRefresh()的距离，并乘以摩擦系数
                newOffset=(int) (distanceToRefresh+newOffset*speedAfterEnable); //偏移量加上到顶部要显示出转动的距离
            }
            // offsetTopAndBottom is relative, so the target position is turned into a delta from
            // the current top.
            int moveOffset=newOffset-top;//经过系数比例的移动距离,即要移动到的距离
            if(contentView!=null){
                contentView.offsetTopAndBottom(moveOffset);//只需要给定需要从原位置移动的偏移量，便可以将view移动到指定位置
                // Stored so onLayout reproduces this position on the next layout pass.
                mCurrentContentOffsetTop = contentView.getTop();
            }

            if(refreshView!=null){
                // The header moves by the same delta so it stays attached above the content.
                refreshView.offsetTopAndBottom(moveOffset);
            }
            if(refreshViewListener!=null&& !refreshAnimation.isRunning){//当refreshAnimation.isRunning为true的时候，不执行
                // Percent is content offset over trigger distance, e.g. 60 / 100 = 0.6; skipped
                // while the animation runs so the header state reflects only finger-driven pulls.
                refreshViewListener.onPulling(refreshView, Math.abs((float)newOffset/distanceToRefresh));
            }
            invalidate();
        }

    }

    /**
     * 将要滚动到的距离换算为手指需要移动的距离，供刷新动画计算起止位置
     *
     * @param currentOffset int
     * @return to
     */
    private int getScorllDistanceForRefresh(int currentOffset) {
        // Inverse of offsetRefresh's damping: returns the finger distance that would produce a
        // given content offset, used as the animation's start and end.
        if (currentOffset < 0) {
            return 0;
        } else {
            int distanceToRefresh=getDistanceToRefresh();
            if(currentOffset<=distanceToRefresh){
                // Example: offset 60 with speedBeforeEnable 0.6 gives 100.
                return (int) (currentOffset/speedBeforeEnable);
            }else{
                // Offset 124 with a 100px trigger gives 24 / 0.3 + 166.7 = 246 after truncation,
                // close to the 250 that produced it; integer truncation makes the round trip
                // slightly lossy.
                float to=currentOffset-distanceToRefresh;
                to=to/speedAfterEnable;
                return (int) (to+distanceToRefresh/speedBeforeEnable);
            }
        }
    }

    /**
     * 动态设置contentView的偏移量，上拉或者回复原位都会调用此方法，具体看ToPositionForLoadmoreAnimation对象的applyTransformation方法
     * 移动后调用invalidate重绘
     *
     * @param offset int
     */
    private void offsetLoadmore(int offset) {
        // Mirror of offsetRefresh for upward pulls: the current top is negated so distances are
        // positive, and each move below is applied with the opposite sign.
        int top = -contentView.getTop();//移动前内容上移的距离
        int distanceToLoadmore=getDistanceToLoadmore();
        int newOffset;
        if(offset<0){//回归时,当offset小于0，回到原位
            newOffset=0;
        }
        //若上移的距离小于getDistanceToLoadmore()，即该上拉了，但没达到临界距离，继续移动比例为摩擦系数speedBeforeEnable
        else if(top<=distanceToLoadmore){
            // With a 60px footer and the 0.6 default, 50px of upward travel moves the content up
            // 30px.
            newOffset=(int) (offset*speedBeforeEnable); // 偏移量要乘以摩擦系数
        }else{
            newOffset=(int) (offset-distanceToLoadmore/speedBeforeEnable); //偏移量减去上拉到getDistanceToLoadmore()的距离，并乘以摩擦系数
            // Past the footer height the excess is damped by speedAfterEnable: 200px of travel
            // gives 200 − 100 = 100, then 60 + 100 × 0.3 = 90.
            newOffset=(int) (distanceToLoadmore+newOffset*speedAfterEnable); //偏移量加上上拉到底部要显示出转动的距离
        }
        int moveOffset=newOffset-top;//经过系数比例的移动距离
        if(contentView!=null){
            // The negated delta moves the content up; the footer follows by the same amount below.
            contentView.offsetTopAndBottom(-moveOffset);//只需要给定需要从原位置移动的偏移量，便可以将view移动到指定位置
            mCurrentContentOffsetTop = contentView.getTop();
        }

        if(loadmoreView!=null){
            loadmoreView.offsetTopAndBottom(-moveOffset);
        }
        if(loadmoreViewListener!=null&& !loadmoreAnimation.isRunning){//当loadmoreAnimation.isRunning为true的时候，不执行
            // Percent is upward offset over footer height; held back during the animation as on
            // the refresh path.
            loadmoreViewListener.onPulling(loadmoreView, Math.abs((float)newOffset/distanceToLoadmore));
        }
        invalidate();
    }

    /**
     * 将要滚动到的距离换算为手指需要移动的距离，供加载动画计算起止位置
     *
     * @param currentOffset int
     * @return to
     */
    private int getScorllDistanceForLoadmore(int currentOffset) {
        // Inverse for the load path; callers pass the upward offset as a positive number.
        if (currentOffset < 0) {
            return 0;
        } else {
            int distanceToLoadmore=getDistanceToLoadmore();
            if(currentOffset<=distanceToLoadmore){
                return (int) (currentOffset/speedBeforeEnable);
            }else{
                float to=currentOffset-distanceToLoadmore;
                to=to/speedAfterEnable;
                return (int) (to+distanceToLoadmore/speedBeforeEnable);
            }
        }
    }

    /**
     * 设置刷新view
     *
     */
    public void setRefreshView(int refreshview,RefreshViewListener refreshViewListener) {
        this.setRefreshView(refreshview);
        this.setRefreshViewListener(refreshViewListener);
    }

    /**
     * 设置刷新view
     *
     */
    public void setRefreshView(View refreshview,RefreshViewListener refreshViewListener) {
        this.setRefreshView(refreshview);
        this.setRefreshViewListener(refreshViewListener);
    }

    /**
     * 设置刷新view
     *
     */
    public void setRefreshView(int refreshview) {
        // Inflated with a null parent, so the root's layout_ attributes are dropped and addView
        // gives the header default wrap-content params.
        this.setRefreshView(LayoutInflater.from(getContext()).inflate(refreshview, null));
    }

    /**
     * 设置刷新view
     *
     */
    public void setRefreshView(View refreshview) {
        // Skipped in the layout editor, so the preview holds only the XML children.
        if (!isInEditMode()) {
            // First header: if the content has not been captured yet it will sit after the header,
            // so contentIndex moves up; otherwise the header goes after the content. A footer
            // already present pushes the header one place further.
            if (this.refreshView == null) {
                if(contentView==null){
                    this.contentIndex++;
                }else{
                    this.refreshIndex++;
                }
                if(loadmoreView!=null){
                    this.refreshIndex++;
                }
            } else {
                // A replacement reuses the old header's slot, so contentIndex and loadmoreIndex
                // stay valid.
                removeViewAt(refreshIndex);
            }
            this.refreshView = refreshview;
            addView(this.refreshView, refreshIndex);
        }
    }

    /**
     * 设置加载view
     *
     */
    public void setLoadmoreView(int loadmoreview,LoadmoreViewListener loadmoreViewListener) {
        this.setLoadmoreView(loadmoreview);
        this.setLoadmoreViewListener(loadmoreViewListener);
    }

    /**
     * 设置加载view
     *
     */
    public void setLoadmoreView(View loadmoreview,LoadmoreViewListener loadmoreViewListener) {
        this.setLoadmoreView(loadmoreview);
        this.setLoadmoreViewListener(loadmoreViewListener);
    }

    /**
     * 设置加载view
     *
     */
    public void setLoadmoreView(int loadmoreview) {
        // Inflated with a null parent, so the footer also gets default wrap-content params from
        // addView.
        this.setLoadmoreView(LayoutInflater.from(getContext()).inflate(loadmoreview, null));
    }

    /**
     * 设置加载view
     *
     */
    public void setLoadmoreView(View loadmoreview) {
        if (!isInEditMode()) {
            // Same index bookkeeping as setRefreshView, with an existing header pushing the footer
            // one place further.
            if (this.loadmoreView == null) {
                if(contentView==null){
                    this.contentIndex++;
                }else{
                    this.loadmoreIndex++;
                }
                if(refreshView!=null){
                    this.loadmoreIndex++;
                }
            } else {
                // A replacement reuses the old footer's slot, keeping the other indices valid.
                removeViewAt(loadmoreIndex);
            }
            this.loadmoreView = loadmoreview;
            addView(this.loadmoreView, loadmoreIndex);
        }
    }

    /**
     * refresh的样式回调
     */
    public RefreshViewListener getRefreshViewListener() {
        return refreshViewListener;
    }

    /**
     * 设置refresh回调的接口
     *
     * @param refreshViewListener
     */
    public void setRefreshViewListener(
            RefreshViewListener refreshViewListener) {
        this.refreshViewListener = refreshViewListener;
    }

    /**
     * loadmore的样式回调
     */
    public LoadmoreViewListener getLoadmoreViewListener() {
        return loadmoreViewListener;
    }

    /**
     * 设置loadmore回调的接口
     *
     * @param loadmoreViewListener
     */
    public void setLoadmoreViewListener(LoadmoreViewListener loadmoreViewListener) {
        this.loadmoreViewListener = loadmoreViewListener;
    }

    /**
     * 执行刷新或加载的接口
     */
    public OnStartListener getOnStartListener() {
        return onStartListener;
    }

    /**
     * 设置执行刷新或加载的接口，同时开启刷新和加载
     * @param onStartListener
     */
    public void setOnStartListener(OnStartListener onStartListener) {
        // Registering a start listener switches both gestures on and makes the header and footer
        // visible.
        this.setRefreshable(true);
        this.setLoadmoreable(true);
        this.onStartListener = onStartListener;
    }
    /**
     * 获取当前是否可以刷新
     */
    public boolean isRefreshable() {
        return isRefreshable;
    }

    /**
     * 设置当前是否可以刷新，同时显示或隐藏刷新view
     */
    public void setRefreshable(boolean isRefreshable) {
        this.isRefreshable = isRefreshable;
        // Release also checks isRefreshable, so with refreshing off the header is hidden and every
        // pull springs back.
        if(refreshView!=null) refreshView.setVisibility(isRefreshable?View.VISIBLE:View.INVISIBLE);
    }
    /**
     * 获取当前是否可以加载
     */
    public boolean isLoadmoreable() {
        return isLoadmoreable;
    }

    /**
     * 设置当前是否可以加载，同时显示或隐藏加载view
     */
    public void setLoadmoreable(boolean isLoadmoreable) {
        this.isLoadmoreable = isLoadmoreable;
        // Release checks isLoadmoreable the same way, so with loading off every upward pull
        // springs back.
        if(loadmoreView!=null) loadmoreView.setVisibility(isLoadmoreable?View.VISIBLE:View.INVISIBLE);
    }

    public void setNoLoadmoreani(boolean no_Loadmoreani){
        this.no_Loadmoreani=no_Loadmoreani;
    }

    public void setSpeedBefore(float speedBefore) {
        // Values outside 0..1 fall back to the default 0.6.
        if(speedBefore<0||speedBefore>1){
            speedBefore=0.6f;
        }
        this.speedBeforeEnable = speedBefore;
    }

    public void setSpeedAfterEnable(float speedAfterEnable) {
        // Values outside 0..1 fall back to the default 0.3.
        if(speedAfterEnable<0||speedAfterEnable>1){
            speedAfterEnable=0.3f;
        }
        this.speedAfterEnable = speedAfterEnable;
    }

    /**
     * Used for each header and footer slide and as the delay before onReset; the next animation
     * started picks up the new value.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * 刷新成功时，内容退到离顶部backDistance处，显示成功提示，直到提示结束
     */
    public void setBackDistance(int backDistance) {
        this.backDistance = backDistance;
    }

    /**
     * Delay between showing success or failure and calling stopRefresh or stopLoadmore.
     */
    public void setSucessOrFailedDuration(int sucessOrFailedDuration) {
        this.sucessOrFailedDuration = sucessOrFailedDuration;
    }

    /**
     * 刷新view的回调接口事件
     *
     */
    public interface RefreshViewListener {
        /**
         * 下拉过程中的回调，percent为下拉距离与触发距离的比例，如果超过1了则说明可以释放了，否则继续下拉
         * @param refreshView
         * @param percent
         */
        public void onPulling(View refreshView,float percent);
        /**
         * 将view置为初始默认显示（就是复原到没被下拉前的样子）
         *
         * @param refreshView
         */
        public void onReset(View refreshView);
        /**
         * 开始刷新的回调
         *
         * @param refreshView
         */
        public void onRefresh(View refreshView);
        /**
         * 刷新成功的显示样式回调
         *
         * @param refreshView
         */
        public void onSuccess(View refreshView);
        /**
         * 刷新失败的显示样式回调
         *
         * @param refreshView
         */
        public void onFailed(View refreshView);
    }

    /**
     * 加载view的回调接口事件
     *
     */
    public interface LoadmoreViewListener {
        /**
         * 上拉过程中的回调，percent为上拉距离与触发距离的比例，如果超过1了则说明可以释放了，否则继续上拉
         * @param loadmoreView
         * @param percent
         */
        public void onPulling(View loadmoreView,float percent);
        /**
         * 将view置为初始默认显示（就是复原到没被上拉前的样子）
         *
         * @param loadmoreView
         */
        public void onReset(View loadmoreView);
        /**
         * 开始加载的回调
         *
         * @param loadmoreView
         */
        public void onLoadmore(View loadmoreView);
        /**
         * 加载成功的显示样式回调
         *
         * @param loadmoreView
         */
        public void onSuccess(View loadmoreView);
        /**
         * 加载失败的显示样式回调
         *
         * @param loadmoreView
         */
        public void onFailed(View loadmoreView);
    }

    /**
     * 监听是否开始loadmore和refresh的接口
     *
     */
    public interface OnStartListener {
        /**
         * 监听是否开始Refresh
         * @param myLoadmoreRefreshLayout
         */
        public void onStartRefresh(MyRefreshLoadmoreLayout myLoadmoreRefreshLayout);
        /**
         * 监听是否开始Loadmore
         * @param myLoadmoreRefreshLayout
         */
        public void onStartLoadmore(MyRefreshLoadmoreLayout myLoadmoreRefreshLayout);

    }

    /**
     * Default header behaviour: finds an arrow, a text and a progress bar in the header, flips the
     * arrow when the pull crosses the trigger, swaps the arrow for the spinner while refreshing,
     * and shows a result icon and text afterwards.
     */
    private class RefeshListener implements RefreshViewListener{

        private ImageView arrowView;
        private TextView textView;
        private ProgressBar progressBar;
        /**
         * 向上箭头旋转和向下箭头旋转的动画持续时间
         */
        private final int ROTATE_ANIM_DURATION = 180;
        /**
         * Record which side of the trigger the last onPulling call was on, so text and rotation
         * change once per crossing instead of on every move; starting below the trigger lets the
         * first crossing rotate up.
         */
        private boolean pull_min1 = true;
        private boolean pull_max1 = false;
        /**
         * 向上旋转动画
         */
        private Animation mRotateUpAnim=new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        /**
         * 向下旋转动画
         */
        private Animation mRotateDownAnim=new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        {
            // fillAfter holds the arrow at its rotated angle after the animation ends;
            // clearAnimation in onReset and onRefresh removes that hold.
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        private RefeshListener() {

        }

        /**
         * Caches the three child views on first use and looks them all up again if any is still
         * null.
         */
        private void findView(View refreshView) {
            if(arrowView==null||textView==null||progressBar==null){
                arrowView=(ImageView) refreshView.findViewById(R.id.refresh_arrow);
                textView=(TextView) refreshView.findViewById(R.id.refresh_textview);
                progressBar=(ProgressBar) refreshView.findViewById(R.id.refresh_progressbar);
            }
        }

        /**
         * Restores the resting look after clearing any held rotation: normal arrow image, hidden
         * spinner and pull text.
         */
        @Override
        public void onReset(View refreshView) {
            findView(refreshView);
            arrowView.clearAnimation();
            arrowView.setImageResource(R.drawable.refresh_new_arrow2);
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("下拉刷新");
        }

        /**
         * Example: percent 0.8 then 1.1 rotates the arrow up and shows the release text once;
         * dropping back to 0.9 rotates it down once.
         */
        @Override
        public void onPulling(View refreshView, float percent) {
            findView(refreshView);
            if(percent<1){//未达到触发距离
                if(pull_max1){//当上一个状态为可释放状态时
                    textView.setText("下拉刷新");
                    arrowView.startAnimation(mRotateDownAnim);
                }
                pull_min1 = true;
                pull_max1 = false;
            }else{//达到触发距离
                if(pull_min1){//当上一个状态为未达到触发距离时
                    textView.setText("释放刷新");
                    arrowView.startAnimation(mRotateUpAnim);
                }
                pull_min1 = false;
                pull_max1 = true;
            }

        }

        /**
         * Clears the held rotation before hiding the arrow, then shows the spinner and the
         * refreshing text.
         */
        @Override
        public void onRefresh(View refreshView) {
            findView(refreshView);
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("正在刷新");
        }

        /**
         * The progress bar goes GONE here and back to INVISIBLE in onReset; the arrow image is
         * swapped for a result icon that onReset swaps back.
         */
        @Override
        public void onSuccess(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_ok2);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新成功");
        }

        @Override
        public void onFailed(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_fail);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新失败");
        }

    }

    /**
     * Default footer behaviour: a text and a progress bar only, with the text set on every pull
     * callback according to the trigger.
     */
    private class LoadmoreListener implements LoadmoreViewListener{

        private TextView textView;
        private ProgressBar progressBar;

        /**
         * Same lazy lookup as the header's, using the footer ids.
         */
        private void findView(View loadmoreView) {
            if(textView==null||progressBar==null){
                textView=(TextView) loadmoreView.findViewById(R.id.loadmore_textview);
                progressBar=(ProgressBar) loadmoreView.findViewById(R.id.loadmore_progressbar);
            }
        }

        @Override
        public void onReset(View loadmoreView) {
            findView(loadmoreView);
            progressBar.setVisibility(View.GONE);
            textView.setText("上拉加载");
        }

        /**
         * The text is set on every call; with no arrow there is no crossing state to track.
         */
        @Override
        public void onPulling(View loadmoreView, float percent) {
            findView(loadmoreView);
            if(percent<1){
                textView.setText("上拉加载");
            }else{
                textView.setText("松开加载");
            }
        }

        /**
         * Shows the spinner for the loading phase; onSuccess, onFailed and onReset hide it again.
         */
        @Override
        public void onLoadmore(View loadmoreView) {
            findView(loadmoreView);
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("正在加载");
        }

        @Override
        public void onSuccess(View loadmoreView) {
            findView(loadmoreView);
            progressBar.setVisibility(View.GONE);
            textView.setText("加载成功");
        }

        @Override
        public void onFailed(View loadmoreView) {
            findView(loadmoreView);
            progressBar.setVisibility(View.GONE);
            textView.setText("加载失败");
        }

    }

    /**
     * 刷新的动画
     *
     */
    private class ToPositionForRefreshAnimation extends Animation {
        /**
         * Both are finger distances produced by getScorllDistanceForRefresh.
         */
        private int from;
        private int target;
        /**
         * True from animation start until its end or until the offset reaches target;
         * offsetRefresh checks it to hold back onPulling.
         */
        private boolean isRunning = false;
        private AnimationListener listener=new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ToPositionForRefreshAnimation.this.isRunning=true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ToPositionForRefreshAnimation.this.isRunning=false;
            }
        };

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Frames delivered before onAnimationStart, or after the target was reached, change
            // nothing.
            if(isRunning){
                // Linear in finger distance after easing by the interpolator: from 246 to 0 at
                // interpolated time 0.5 yields 123, which offsetRefresh maps back through the
                // damping.
                int offset = (int) (target + (from - target) * (1 - interpolatedTime));//根据interpolatedTime这个时间的百分比来确定偏移量
                offsetRefresh(offset);
                // Applying stops once the value is at or below target, which for a return to zero
                // happens on the final frame.
                if (offset <= target) {
                    isRunning = false;
                }
            }
        }

        /**
         * Animation.reset clears the previous run's timing so startAnimation begins afresh; the
         * listener is attached again on each reset.
         */
        public void reset(int to) {
            this.reset();
            this.target = getScorllDistanceForRefresh(to);
            this.from = getScorllDistanceForRefresh(mCurrentContentOffsetTop);
            this.setAnimationListener(listener);
        }
    }

    /**
     * 加载的动画
     *
     */
    private class ToPositionForLoadmoreAnimation extends Animation {
        /**
         * Finger distances for the upward pull, produced by getScorllDistanceForLoadmore.
         */
        private int from;
        private int target;
        private boolean isRunning = false;
        private AnimationListener listener=new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ToPositionForLoadmoreAnimation.this.isRunning=true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ToPositionForLoadmoreAnimation.this.isRunning=false;
            }
        };

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if(isRunning){
                // Same interpolation as the refresh animation, handed to offsetLoadmore.
                int offset = (int) (target + (from - target) * (1 - interpolatedTime));//根据interpolatedTime这个时间的百分比来确定偏移量
                offsetLoadmore(offset);
                if (offset <= target) {
                    isRunning = false;
                }
            }
        }

        public void reset(int to) {
            this.reset();
            this.target = getScorllDistanceForLoadmore(to);
            // The current offset is negated because an upward pull stores a negative
            // mCurrentContentOffsetTop.
            this.from = getScorllDistanceForLoadmore(-mCurrentContentOffsetTop);
            this.setAnimationListener(listener);
        }
    }

}
