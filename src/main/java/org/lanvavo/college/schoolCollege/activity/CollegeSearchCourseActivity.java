/*
 * Lets the user search college content by typed keyword or by tapping a hot tag, and shows the
 * matches in a list or in a no-result panel. On create it requests the hot tags (request 460),
 * which fill a tag flow layout. The keyboard's search action sends a keyword search (459), and
 * tapping a tag sends a tag search (461). All three answers come back through
 * callBackForServerSucess, keyed by request id, and both kinds of search end in
 * collegeSearchResult, which searchResultRefreshUi hands to a new result adapter. Clearing the
 * field swaps the result views back to the hot tags.
 */
package org.lanvavo.college.schoolCollege.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.BaseResultObject;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.schoolCollege.adapter.CollegeSearchResultAdapter;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.college.schoolCollege.entity.CollegeSearchResult;
import org.lanvavo.college.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 搜索
 */
public class CollegeSearchCourseActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Its text drives the delete icon and the panel switching set up in setListener, and goSearch
     * reads it trimmed.
     */
    private EditText collegeSearchEt;
    private ImageView collegeSearchdeleteIcon;
    /**
     * 取消
     */
    private TextView collegeSearchCancelTv;
    /**
     * 热搜
     */
    private TagFlowLayout collegeSearchHotFl;
    /**
     * 热搜Layout
     */
    private LinearLayout collegeSearchHotLl;
    /**
     * Hot tags in server order. Tag adapter positions index into this list for both the label and
     * the click handler, and the 460 callback clears and refills it in place before building a new
     * adapter over it.
     */
    ArrayList<String> hotSearch;
    /**
     * 没有搜索到内容
     */
    private LinearLayout collegeSearchNoResultLl;
    /**
     * 搜索结果
     */
    private RecyclerView collegeSearchResultRv;
    HotSearchAdapter hotSearchAdapter;
    /**
     * The result that searchResultRefreshUi renders. The keyword callback (459) takes it from the
     * response, and the tag callback (461) builds one that holds only the item list.
     */
    CollegeSearchResult collegeSearchResult;
    LinearLayoutManager linearLayoutManager;
    CollegeSearchResultAdapter collegeSearchResultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and hotSearch is created before the hot-tag
        // request is sent, so the list exists by the time its answer is handled.
        setContentView(R.layout.activity_college_search);
        super.onCreate(savedInstanceState);
        hotSearch = new ArrayList<>();
        getCollegeCourse();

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
        collegeSearchEt = (EditText) findViewById(R.id.collegeSearchEt);
        collegeSearchdeleteIcon = (ImageView) findViewById(R.id.collegeSearchdeleteIcon);
        collegeSearchCancelTv = (TextView) findViewById(R.id.collegeSearchCancelTv);
        collegeSearchHotFl = (TagFlowLayout) findViewById(R.id.collegeSearchHotFl);
        collegeSearchHotLl = (LinearLayout) findViewById(R.id.collegeSearchHotLl);
        collegeSearchNoResultLl = (LinearLayout) findViewById(R.id.collegeSearchNoResultLl);
        collegeSearchResultRv = (RecyclerView) findViewById(R.id.collegeSearchResultRv);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        collegeSearchCancelTv.setOnClickListener(this);
        collegeSearchdeleteIcon.setOnClickListener(this);
        // Only the keyboard's search action starts a keyword search. Returning true consumes it,
        // and other actions fall through to default handling.
        collegeSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();
                    return true;
                }
                return false;
            }
        });
        collegeSearchEt.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                // The raw, untrimmed text is tested here. A field holding only spaces therefore
                // keeps the delete icon and the current results, while goSearch trims it and shows
                // the toast instead.
                if (TextUtils.isEmpty(collegeSearchEt.getText().toString().toString())) {
                    //搜索内容为空  展示热搜
                    collegeSearchdeleteIcon.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchHotLl.setVisibility(View.VISIBLE);
                } else {
                    collegeSearchdeleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen. The delete icon empties the field, which fires the text
        // watcher and brings back the hot tags.
        if (v == collegeSearchCancelTv) {
            finish();
        } else if (v == collegeSearchdeleteIcon) {
            collegeSearchEt.setText("");
        }
    }

    /**
     * 搜索
     */
    private void goSearch() {
        // Trimmed so that "  math  " is sent as "math", and input made only of spaces gets the
        // toast instead of a request.
        String search_key = collegeSearchEt.getText().toString().trim();
        if (TextUtils.isEmpty(search_key)) {
            ToastUtils.showLongToast(this, "请输入搜索内容");
        } else {
            getSearchResult(search_key);
        }
    }

    private void getCollegeCourse() {
        // Fetches the hot tags as request 460. The inner parse returns the raw JSON, and the 460
        // callback reads the tag array from getJsonInfoString.
        String url = addSysWebService("system_service.php?action=college_tags");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());

        getDataFromServer(new HttpRequest(460, url, params) {
            @Override
            public MResult parse(JSONObject jsonobj) throws RequestException {
                return new MResult(jsonobj) {
                    @Override
                    public Object parse(JSONObject jsonobj) throws RequestException {
                        return jsonobj;
                    }
                };

            }
        });
    }

    /**
     * 搜索结果
     */
    private void getSearchResult(String key) {
        // Keyword search as request 459. Each returned object is wrapped in a CollegeSearchResult,
        // and the callback uses only the first one.
        String url = addSysWebService("system_service.php?action=college_search");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("key", key);
        getDataFromServer(new HttpRequest(459, url, params) {
            @Override
            public BaseResultObject parse(JSONObject jsonobj) throws RequestException {
                return new BaseResultObject<CollegeSearchResult>(jsonobj) {

                    @Override
                    public CollegeSearchResult parse(JSONObject json) throws RequestException {
                        return new CollegeSearchResult(json);
                    }
                };

            }
        });
    }

    private void getSearchTagResult(String tagName) {
        // Tag search as request 461. Each returned object becomes one CollegeContentBean, and the
        // callback gathers them into the item list of a new CollegeSearchResult.
        String url = addSysWebService("system_service.php?action=college_search_tag");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("tag", tagName);
        getDataFromServer(new HttpRequest(461, url, params) {
            @Override
            public MResult<CollegeContentBean> parse(JSONObject jsonobj) throws RequestException {
                return new MResult<CollegeContentBean>(jsonobj) {
                    @Override
                    public CollegeContentBean parse(JSONObject jsonobj) throws RequestException {
                        return new CollegeContentBean(jsonobj);
                    }
                };
            }
        });
    }

    /**
     * Builds one clickable label per hot tag. The position indexes hotSearch, which is the list
     * this adapter was created with.
     */
    private class HotSearchAdapter extends TagAdapter {

        public HotSearchAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            View view = LayoutInflater.from(CollegeSearchCourseActivity.this).inflate(R.layout.item_search_hot_fl, null);
            TextView tv = (TextView) view.findViewById(R.id.hotName);
            tv.setText(hotSearch.get(position));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the box with the tag and puts the cursor after its last character
                    // (index 4 for a four-letter tag), then runs a tag search rather than a
                    // keyword search. The non-empty text also shows the delete icon through the
                    // watcher.
                    collegeSearchEt.setText(hotSearch.get(position));
                    collegeSearchEt.setSelection(hotSearch.get(position).length());
                    getSearchTagResult(hotSearch.get(position));
                }
            });
            return view;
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
        // Dispatches on request id: 459 is the keyword search, 460 the hot tags and 461 the tag
        // search. Any other id is ignored.
        switch (request.getId()) {
            case 459://搜索
                BaseResultObject baseResultObject = (BaseResultObject) result;
                // A response counts as a hit only if its first object has a non-empty sp or item
                // list. An empty object list and an object with both lists empty both show the
                // no-result panel.
                if (baseResultObject.getObjects().size() > 0) {
                    collegeSearchResult = (CollegeSearchResult) baseResultObject.getObjects().get(0);
                    if (collegeSearchResult.getSp().size() > 0 || collegeSearchResult.getItem().size() > 0) {
                        searchResultRefreshUi();
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        collegeSearchHotLl.setVisibility(View.GONE);
                        collegeSearchResultRv.setVisibility(View.GONE);
                        collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                    }
                } else {
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                }

                break;
            case 460://大学课程热搜
                MResult mResult = (MResult) result;
                String json = mResult.getJsonInfoString();
                // An empty info string leaves the previous tags and adapter in place.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        // The list is refilled in place and a new adapter is attached, so labels
                        // and clicks read the current tags.
                        hotSearch.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hotSearch.add(jsonArray.getString(i));
                        }
                        hotSearchAdapter = new HotSearchAdapter(hotSearch);
                        collegeSearchHotFl.setAdapter(hotSearchAdapter);

                    } catch (JSONException e) {

                    }

                }

                break;
            case 461:
                MResult tagResult= (MResult) result;
                ArrayList<CollegeContentBean> collegeContentBeans=tagResult.getObjects();
                if (collegeContentBeans.size() > 0) {
                    // A fresh result with only the item list set lets tag matches reuse the same
                    // adapter as keyword results.
                    collegeSearchResult = new CollegeSearchResult();
                    collegeSearchResult.setItem(collegeContentBeans);
                    searchResultRefreshUi();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } else {
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Switches to the result list and shows collegeSearchResult. The layout manager is made once
     * and kept, while the adapter is rebuilt on each call so it always wraps the latest result.
     */
    private void searchResultRefreshUi() {
        collegeSearchHotLl.setVisibility(View.GONE);
        collegeSearchNoResultLl.setVisibility(View.GONE);
        collegeSearchResultRv.setVisibility(View.VISIBLE);
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            collegeSearchResultRv.setLayoutManager(linearLayoutManager);
        }
        collegeSearchResultAdapter = new CollegeSearchResultAdapter(this, collegeSearchResult);
        collegeSearchResultAdapter.setOnItemClickSubjectOrCourseListener(new CollegeSearchResultAdapter.OnItemClickSubjectOrCourseListener() {
            @Override
            public void clickSubjectListener(String id, String title) {
                // A subject click opens that subject's web page, passing its id as sid and its
                // title in the query.
                Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid=" + id + "&title=" + title));
                startActivity(intent);
            }

            @Override
            public void clickCourseListener(String idd, String id, String title, String price) {
                // A course click opens the audio page, with idd as id and the subject id as sid.
                Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playAudio.html?id=" + idd + "&sid=" + id + "&title=" + title));
                startActivity(intent);

            }
        });
        collegeSearchResultRv.setAdapter(collegeSearchResultAdapter);


    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Only keyword-search failures (459) are reported, as a toast with the server's message.
        switch (request.getId()) {
            case 459:
                ToastUtils.showLongToast(this, result.getMsgStr());
                break;
        }
    }
}
