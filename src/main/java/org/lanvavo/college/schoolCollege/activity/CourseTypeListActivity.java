/*
 * Shows a paged list of subjects for one of seven course categories, which the user picks in a
 * grid above the list. The grid position serves both as the title index and as the "type" sent
 * with request 457, while page and page_size drive paging. Category taps, pull-to-refresh and the
 * pay-success broadcast all reset page to 1 and reload, and load-more raises page first. The 457
 * callbacks read the page back from the request's own params, then replace or append to
 * collegeSubjectBeans and set load-more by the size of the last page.
 */
package org.lanvavo.college.schoolCollege.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.schoolCollege.adapter.CourseTypeGvAdapter;
import org.lanvavo.college.schoolCollege.adapter.TypeCourseRvAdapter;
import org.lanvavo.college.schoolCollege.entity.CollegeSubjectBean;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.RefreshLoadmoreLayout;
import org.lanvavo.college.widget.NoScrollGridView;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CourseTypeListActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private NoScrollGridView courseTypeGv;
    private RecyclerView courseRv;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private Toolbar toolbar;
    private AppBarLayout app_bar = null;
    private CoordinatorLayout coordonator = null;
    private BroadcastReceiver mReceiver;

    CourseTypeGvAdapter courseTypeGvAdapter;
    /**
     * 刷新加载更多
     */
    private RefreshLoadmoreLayout subjectTypeRfll;
    /**
     * Category names. The index of each is the type value sent to the server, so the entry at
     * index 5 sends type "5".
     */
    ArrayList<String> courseTypes = new ArrayList<>();
    /**
     * 查询条件
     */
    Integer selectedPos = 0;
    /**
     * All subjects loaded so far across pages. It is cleared when a page-1 answer arrives and
     * handed whole to the adapter after each append.
     */
    ArrayList<CollegeSubjectBean> collegeSubjectBeans=new ArrayList<>();
    TypeCourseRvAdapter typeCourseRvAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course_list);

        super.onCreate(savedInstanceState);
        // The views used here and in the setup calls below are assigned in findView. The category
        // setup also triggers the first load.
        title_bottom_line.setVisibility(View.GONE);
        initCourseType();
        initCourseRv();
        // A pay-success broadcast reloads the list from page 1, so a purchased course shows its
        // new state. The receiver is registered here and unregistered in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.college.college.pay.success");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }
    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    private void handleEvent(Intent intent){
        // Any action other than pay-success is ignored, and the reload keeps the selected
        // category.
        if("org.lanvavo.college.college.pay.success".equals(intent.getAction())){
            log_i("CourseTypeListActivity------------------------------------支付成功回调");
            this.page=1;
            getSubjectType();
        }
    }

    /**
     * 当前页
     */
    Integer page=1;
    /**
     * Also the end-of-list threshold: a page that returns fewer than 10 subjects turns load-more
     * off.
     */
    Integer page_size=10;

    private void initCourseType() {

        courseTypes.add("全部课程");
        courseTypes.add("管理学院");
        courseTypes.add("营销学院");
        courseTypes.add("情感学院");
        courseTypes.add("职场学院");
        courseTypes.add("金融学院");
        courseTypes.add("国学院");
        // getExras may already have set selectedPos from the launching intent, so the screen can
        // open on any category with a matching title and grid highlight.
        text_title.setText(courseTypes.get(selectedPos));
        if (courseTypeGvAdapter == null) {
            courseTypeGvAdapter = new CourseTypeGvAdapter(this,
                    courseTypes, selectedPos);
        }
        courseTypeGv.setAdapter(courseTypeGvAdapter);

        courseTypeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category change restarts at page 1, so the 457 callback clears the old
                // category's subjects before adding the new ones.
                page=1;
                selectedPos = position;
                text_title.setText(courseTypes.get(position));
                courseTypeGvAdapter.setSelectedPos(position);
                getSubjectType();
            }
        });
        // Loads the first page for the initial category once the grid is set up.
        getSubjectType();
    }

    private void initCourseRv() {
        courseRv.setLayoutManager(new LinearLayoutManager(CourseTypeListActivity.this));
        // The adapter wraps the same collegeSubjectBeans list that the 457 callback fills.
        typeCourseRvAdapter=new TypeCourseRvAdapter(this,collegeSubjectBeans);
        courseRv.setAdapter(typeCourseRvAdapter);
        typeCourseRvAdapter.setOnItemClickSubjectListener(new TypeCourseRvAdapter.OnItemClickSubjectListener() {
            @Override
            public void clickTitleSubjectListener(String id, String title) {
                Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                // A subject title tap opens its intro web page, with the subject id as sid and the
                // title in the query.
                intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + id + "&title=" + title));
                startActivity(intent);

            }
        });

    }

    private void getSubjectType() {
        // Request 457 carries type, page and page_size as strings. The third category's second
        // page, for example, sends type "2", page "2" and page_size "10".
        String url = addSysWebService("system_service.php?action=college_sp_lists");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("type", ""+selectedPos);
        params.put("page", page+"");
        params.put("page_size", page_size+"");

        getDataFromServer(new HttpRequest(457, url, params) {
            @Override
            public MResult parse(JSONObject jsonobj) throws RequestException {
                return new MResult<CollegeSubjectBean>(jsonobj) {
                    @Override
                    public CollegeSubjectBean parse(JSONObject jsonobj) throws RequestException {
                        return new CollegeSubjectBean(jsonobj);
                    }
                };

            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        courseTypeGv = (NoScrollGridView) findViewById(R.id.courseTypeGv);
        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        coordonator = (CoordinatorLayout) findViewById(R.id.coordonator);
        subjectTypeRfll = (RefreshLoadmoreLayout) findViewById(R.id.subjectTypeRfll);
    }

    @Override
    protected void getExras() {
        // Defaults to 0, the all-courses entry, when the intent has no selectedPos.
        selectedPos=mIntent.getIntExtra("selectedPos",0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        subjectTypeRfll.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
                page=1;
                getSubjectType();
            }
            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
                // page is raised before the request and is lowered again if the request fails.
                page++;
                getSubjectType();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
        }

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 457:
                MResult<CollegeSubjectBean> subjectBeanMResult= (MResult<CollegeSubjectBean>) result;
                // Judged by the page the request asked for, not by the current field, so a page-1
                // answer replaces the list and any other page appends.
                if ("1".equals(request.getParams().get("page"))){
                    subjectTypeRfll.refreshSuccess();
                    collegeSubjectBeans.clear();
                }else {
                    subjectTypeRfll.loadmoreSuccess();
                }
                collegeSubjectBeans.addAll(subjectBeanMResult.getObjects());

                typeCourseRvAdapter.setDatas(collegeSubjectBeans);
                // A page of 10 keeps load-more on and a page of 7 turns it off. A total that is an
                // exact multiple of 10 needs one more, shorter page before load-more stops.
                if (subjectBeanMResult.getObjects().size()<page_size){
                    subjectTypeRfll.setLoadmoreable(false);
                }else {
                    subjectTypeRfll.setLoadmoreable(true);

                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 457:
                ToastUtils.showLongToast(this, result.getMsgStr());
                // Page 1 ends the refresh. Any other page ends the load-more and steps page back.
                if ("1".equals(request.getParams().get("page"))){
                    subjectTypeRfll.refreshFailed();
                }else {
                    page--;
                    subjectTypeRfll.loadmoreFailed();
                }
                break;
        }
    }
}
