/*
 * Shows a college home screen: a pull-to-refresh view wrapping an XRecyclerView that
 * CollegeRvAdapter fills. onCreate wires the listeners and sends request 455 for the college
 * index. When that succeeds, the callback hides the spinner, gives the index to the adapter, and
 * chains request 456 for courses and request 458 for category counts. All server replies return
 * through callBackForServerSucess and callBackForServerFailed, switched on the request id. A local
 * payment-success broadcast triggers a reload, lifecycle and hide/show callbacks start or stop the
 * adapter's picture rotation, and scrolling and pulling decide which header views are visible.
 */
package org.lanvavo.college.schoolCollege.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BasePullFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.BaseResultObject;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.SchoolHomePageActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.schoolCollege.activity.CollegeSearchCourseActivity;
import org.lanvavo.college.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.college.schoolCollege.adapter.CollegeRvAdapter;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.college.schoolCollege.entity.CollegeIndex;
import org.lanvavo.college.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.PullRefreshView;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class CollegeFragment extends BasePullFragment implements View.OnClickListener {
    ArrayList<CollegeContentBean> collegeContentBeans;
    private ProgressBar progressbar;
    private Drawable progressdrawable;
    /**
     * Zero means the threshold has not been computed yet; onScrolled fills it lazily from 53dp on
     * first use.
     */
    private int title_move_threshold = 0;
    private XRecyclerView mrecyclerView;
    private ArrayList<CollegeContentBean> collegeCourse = new ArrayList<>();
    CollegeRvAdapter collegeRvAdapter;
    private ImageButton collegeSearch;
    private LinearLayoutManager layoutManager;
    CollegeIndex collegeIndex;

    private View titleTxt;
    private View titleLay;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs. The lines after super use pullRefreshView,
        // mrecyclerView and progressbar, which findView assigns, so they must already be set when
        // super.onCreate returns.
        setContentView(R.layout.fragment_college);
        super.onCreate(savedInstanceState);
        pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {
            @Override
            public void onStartRefresh(PullRefreshView pullRefreshView) {
                log_i("PullRefreshView.OnStartListener------------------onStartRefresh");
                getCollegeIndexLists();
            }
        });

        // The adapter must exist before request 455 is sent at the end of this method, because the
        // success callback calls collegeRvAdapter.setCollegeIndex with no null check.
        initRecyclerView();
        pullRefreshView.setOnMoveListener(onMoveListener);

        progressdrawable = getResources().getDrawable(R.anim.progress);
        progressbar.setIndeterminateDrawable(progressdrawable);
        progressbar.setIndeterminate(true);

        // Converts 85dp to pixels and rounds to nearest. For example, density 2.0 gives 170 + 0.5
        // = 170.5, which truncates to 170, and density 1.5 gives 127.5 + 0.5 = 128.
        pullDownDistance = (int) ((85 * getResources().getDisplayMetrics().density) + 0.5f);

        // This is the first load. The pull listener above sends the same request again on each
        // manual refresh.
        getCollegeIndexLists();

        // This action string must match the one checked in handleEvent, or the receiver will be
        // called but do nothing.
        mFilter = new IntentFilter("org.lanvavo.college.college.pay.success");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Reloads the index (455) and the course list (456) after a payment. A 455 success also calls
     * getCollegeCourse and getCollegeTypeNum, so one payment event produces a 456 request here and
     * another after the index arrives.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.college.college.pay.success".equals(intent.getAction())) {
            log_i("CollegeFragment------------------------------------支付成功回调");
            getCollegeIndexLists();
            getCollegeCourse();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast requires the host activity to be a FirstPageActivity. Any other host throws
        // ClassCastException here and in the move listener.
        super.onActivityCreated(savedInstanceState);
        ((FirstPageActivity) getActivity()).onFragmentLoaded();
    }

    /**
     * The null check on the adapter makes this a one-time setup. A second call leaves the existing
     * layout manager, adapter and listeners unchanged.
     */
    private void initRecyclerView() {
        if (null == collegeRvAdapter) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            mrecyclerView.setLayoutManager(layoutManager);
            collegeRvAdapter = new CollegeRvAdapter(getContext());
            mrecyclerView.setAdapter(collegeRvAdapter);
            // Load-more stays on until a 456 reply comes back empty or fails. Pull-to-refresh
            // inside the list is turned off below, because the outer PullRefreshView does
            // refreshing, so onRefresh is left empty.
            mrecyclerView.setLoadingMoreEnabled(true);
            mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    // Sends the same token-only request as the first load; no page or offset is
                    // passed. The 456 success handler then hands the result to the adapter.
                    getCollegeCourse();
                }
            });
            mrecyclerView.setPullRefreshEnabled(false);

            collegeRvAdapter.setOnItemClickTitleListener(new CollegeRvAdapter.OnItemClickTitleListener() {
                @Override
                public void clickTitleTypeListener(int selectPos) {
                    // Positions 0 to 6 each send their own analytics event. Any other position
                    // sends no event but still opens the type list, with the position passed as
                    // the "selectedPos" extra.
                    if (selectPos == 0) {//全部分类
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_all_classify");
                    } else if (1 == selectPos) {//管理
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_manage_classify");
                    } else if (2 == selectPos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_marketing_classify");
                    } else if (3 == selectPos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_affective_classify");
                    } else if (4 == selectPos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_work_classify");
                    } else if (5 == selectPos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_financial_classify");
                    } else if (6 == selectPos) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_guoxue_classify");
                    }
                    Intent intent = new Intent(getContext(), CourseTypeListActivity.class);
                    intent.putExtra("selectedPos", selectPos);
                    startActivity(intent);
                }

                @Override
                public void clickTitleSearchListener() {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
                    Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
                    startActivity(intent);
                }

                @Override
                public void clickTitleExchangeListener() {
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    // The page path is made absolute by H5UrlFactory before it is handed to the
                    // web activity as "weburl".
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
                    startActivity(intent);
                }

                @Override
                public void clickTitleSwitchListener(String url) {
                    // A null or empty banner url does nothing: no event is logged and no page is
                    // opened.
                    if (!TextUtils.isEmpty(url)) {
                        BaseUtil.setUmengEvent(getContext(), "700_daxue_banner");
                        Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                        intent.putExtra("weburl", url);
                        startActivity(intent);
                    }
                }
            });

            collegeRvAdapter.setOnItemClickSubjectOrCourseListener(new CollegeRvAdapter.OnItemClickSubjectOrCourseListener() {
                //专题课程 点击详情
                @Override
                public void clickSubjectListener(String Id, String desc) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    // The query is built by concatenation. For example, Id "12" and desc "abc"
                    // give "ztjj/ztjj.html?sid=12&title=abc" before H5UrlFactory adds the host
                    // part.
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + Id + "&title=" + desc));
                    startActivity(intent);
                }

                //专题课程购买
                @Override
                public void clickSubjectBuyAreaListener(String Id, String desc) {
                    // The buy action ignores Id and desc and always opens the school home page.
                    Intent intent = new Intent(getActivity(), SchoolHomePageActivity.class);
                    startActivity(intent);
                }

                //该课程的点击事件
                @Override
                public void clickCourseListener(String Id, String type, String desc, String des2) {
                    BaseUtil.setUmengEvent(getContext(), "700_daxue_kechengzhuantixiangqing");
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    // The type argument is sent as sid. For example, Id "5", type "3" and desc "x"
                    // give "playAudio/playAudio.html?id=5&sid=3&title=x".
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playAudio.html?id=" + Id + "&sid=" + type + "&title=" + desc));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log_i("CollegeFragment------------------------------onResume");
        animateUpFromCreat();
        // Restarts the adapter's picture rotation that onPause stops. The null check covers a
        // resume before the adapter exists.
        if (null != collegeRvAdapter) {
            collegeRvAdapter.setSwitchPicStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log_i("CollegeFragment------------------------------onPause");
        if (null != collegeRvAdapter) {
            collegeRvAdapter.setSwitchPicStop();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the base teardown, matching the registration in onCreate.
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        log_i("CollegeFragment------------------------------onHiddenChanged:" + hidden);
        // Showing or hiding a fragment does not call onPause or onResume, so this mirrors those
        // two methods: rotation stops when the fragment is hidden and restarts when it is shown.
        if (hidden) {
            //隐藏后停止轮播
            if (null != collegeRvAdapter) {
                collegeRvAdapter.setSwitchPicStop();
            }
        } else {
            if (null != collegeRvAdapter) {
                collegeRvAdapter.setSwitchPicStart();
            }
        }
    }

    /**
     * A field initializer, so it is assigned before onCreate passes it to setOnMoveListener.
     */
    private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {

        // Passes each pull offset to the host activity's listener first, then uses the same y to
        // set the local gradient header.
        @Override
        public void onMove(int y) {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onMove(y);
            setPullViewsStatus(y);
            log_i("onMoveListener--------------------------onMove");
        }

        // When a pull starts going back, the header is reset: the title and search button are
        // shown, titleFront is hidden, the gradient returns to 0, and the refresh view is masked
        // before hideMe runs.
        @Override
        public void onDown() {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
            //头部修改
            titleTxt.setVisibility(View.VISIBLE);
            collegeSearch.setVisibility(View.VISIBLE);
            titleFront.setVisibility(View.GONE);

            setGradientTopView(0);

            pullRefreshView.maskRefreshView();
            hideMe();
            log_i("onMoveListener--------------------------onDown");
        }

        @Override
        public void onRefreshFinish() {
            // Only changes the views when the title is not already visible, so a normal finish
            // leaves the header as it is.
            if (titleTxt.getVisibility() != View.VISIBLE) {
                titleTxt.setVisibility(View.VISIBLE);
                collegeSearch.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Id 455 is the key that both server callbacks switch on. The reply is parsed as a
     * BaseResultObject whose items are CollegeIndex objects.
     */
    private void getCollegeIndexLists() {
        String url = addSysWebService("system_service.php?action=college_index");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        HttpRequest httpRequest = new HttpRequest(455, url, params) {
            @Override
            public BaseResultObject parse(JSONObject json) throws RequestException {
                return new BaseResultObject<CollegeIndex>(json) {
                    @Override
                    public CollegeIndex parse(JSONObject data) throws RequestException {
                        return new CollegeIndex(data);
                    }
                };
            }

        };
        getDataFromServer(httpRequest);
    }


    /**
     * Id 458 fetches the category counts. It is sent only from the 455 success branch, after the
     * index is set.
     */
    private void getCollegeTypeNum() {
        String url = addSysWebService("system_service.php?action=college_sp_new");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        HttpRequest httpRequest = new HttpRequest(458, url, params) {
            @Override
            public BaseResultObject parse(JSONObject json) throws RequestException {
                return new BaseResultObject<CollegeTypeNum>(json) {
                    @Override
                    public CollegeTypeNum parse(JSONObject data) throws RequestException {
                        return new CollegeTypeNum(data);
                    }
                };
            }

        };
        getDataFromServer(httpRequest);
    }

    /**
     * Id 456 returns a list parsed with MResult, one CollegeContentBean per item. It is sent from
     * load-more, from the 455 success branch and from the payment handler.
     */
    private void getCollegeCourse() {
        String url = addSysWebService("system_service.php?action=college_competitive_new");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        HttpRequest httpRequest = new HttpRequest(456, url, params) {
            @Override
            public MResult parse(JSONObject json) throws RequestException {
                return new MResult<CollegeContentBean>(json) {
                    @Override
                    public CollegeContentBean parse(JSONObject data) throws RequestException {
                        return new CollegeContentBean(data);
                    }
                };
            }

        };
        getDataFromServer(httpRequest);
    }

    @Override
    protected void findView() {
        // Fills the fields used by this class and the base-class fields pullRefreshView,
        // titleFront, gradientTopView and contentView. onCreate dereferences these right after
        // super.onCreate.
        collegeSearch = (ImageButton) rootView.findViewById(R.id.collegeSearch);
        pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
        // The inner pull view stores the PullRefreshView as its tag, so code holding that view can
        // reach the refresh container.
        rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
        progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        titleFront = rootView.findViewById(R.id.title_front);
        gradientTopView = rootView.findViewById(R.id.gradientTopView);
        titleTxt = rootView.findViewById(R.id.title_txt);
        titleLay = rootView.findViewById(R.id.collegeTitle);
        contentView = rootView.findViewById(R.id.contentView);
    }

    @Override
    protected void setListener() {
        collegeSearch.setOnClickListener(this);
        mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Falls back to the list's own manager if the field is still unset when a scroll
                // event arrives.
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only item 1's offset moves the title bar. For example, at density 2 the
                // threshold is 106px: a top of -120 gives 120 > 106 and shows titleLay, while -50
                // hides it. Any other first visible position shows it.
                if (findFirstVisibleItemPosition == 1) {  //超过第一个显示的头条
                    int top = layoutManager.findViewByPosition(1).getTop();
                    log_w("onScrolled top =" + top);
                    if (title_move_threshold == 0)
                        title_move_threshold = BaseUtil.dip2px(mappContext, 53);
                    if (0 - top > title_move_threshold) {
                        titleLay.setVisibility(View.VISIBLE);
                    } else {
                        titleLay.setVisibility(View.GONE);
                    }
                } else {
                    titleLay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Does the same as the adapter's search callback: the same analytics event and the same
        // search activity.
        if (v == collegeSearch) {
            BaseUtil.setUmengEvent(getContext(), "700_daxue_search");
            Intent intent = new Intent(getContext(), CollegeSearchCourseActivity.class);
            startActivity(intent);
        }
    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // No request id is handled here, so nothing happens before a reply is processed.
        switch (request.getId()) {
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // No request id is handled here, so nothing happens after a reply is processed.
        switch (request.getId()) {
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            // The spinner is stopped for good: its drawable is dropped and the view is set to
            // GONE, so later reloads do not show it again.
            case 455:
                progressdrawable = null;
                progressbar.setIndeterminateDrawable(null);
                progressbar.setIndeterminate(false);
                progressbar.setVisibility(View.GONE);
                pullRefreshView.refreshSuccess();//头部动画停止
                BaseResultObject baseResultObject = (BaseResultObject) result;
                // get(0) expects the reply to hold at least one object. Unlike case 458, no size
                // check is made first.
                collegeIndex = (CollegeIndex) baseResultObject.getObjects().get(0);
                collegeRvAdapter.setCollegeIndex(collegeIndex);
                //再去请求课程
                getCollegeCourse();
                // Both follow-up requests are sent only after the adapter has the index, so
                // courses and counts are applied on top of it.
                getCollegeTypeNum();
                break;
            case 456:
                MResult mResult = (MResult) result;
                // This local list shadows the field of the same name, which this branch leaves
                // untouched.
                ArrayList<CollegeContentBean> collegeContentBeans = mResult.getObjects();
                mrecyclerView.loadMoreComplete();
                // A null or empty page turns load-more off. A non-empty page turns it back on and
                // passes the items to the adapter.
                if (null != collegeContentBeans && collegeContentBeans.size() > 0) {
                    mrecyclerView.setLoadingMoreEnabled(true);
                    collegeRvAdapter.setCollegeContentBeans(collegeContentBeans);
                } else {
                    mrecyclerView.setLoadingMoreEnabled(false);
                }
                break;
            case 458:
                BaseResultObject numObject = (BaseResultObject) result;
                // An empty reply keeps whatever counts the adapter already has.
                if (numObject.getObjects().size() > 0) {
                    CollegeTypeNum collegeTypeNum = (CollegeTypeNum) numObject.getObjects().get(0);
                    collegeRvAdapter.setCollegeTypeNum(collegeTypeNum);
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 455:
                // On index failure the server message is shown, the spinner is torn down as in the
                // success case, and the pull header is told the refresh failed.
                ToastUtils.showLongToast(getContext(), result.getMsgStr());
                progressdrawable = null;
                progressbar.setIndeterminateDrawable(null);
                progressbar.setIndeterminate(false);
                progressbar.setVisibility(View.GONE);
                pullRefreshView.refreshFailed();
                break;
            case 456:
                // After a course failure, load-more stays off until a later non-empty 456 reply
                // turns it back on.
                mrecyclerView.setLoadingMoreEnabled(false);
                break;
            case 458:
                // A count failure only shows the message; the adapter keeps its previous counts.
                ToastUtils.showLongToast(getContext(), result.getMsgStr());
                break;
        }
    }

    private void setPullViewsStatus(int y) {
        // At present the pull offset only drives the gradient header.
        setGradientTopView(y);
    }
}
