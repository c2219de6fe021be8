/*
 * Lets the user type a place name and pick one of the AMap input tips that match it. Each text
 * change either clears the results or starts SearchWorkListTask, which calls searchContent to
 * request tips for the current citycode. The tips listener copies accepted results into placeinfos
 * and shows them through PoiplaceSearchAdapter. Choosing a row returns that Tip under "search_tip"
 * with RESULT_OK and closes the screen. The isClear flag links these steps, so results that arrive
 * after the field was emptied are not shown.
 */
package org.lanvavo.college.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PoiplaceSearchAdapter;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.view.XtomListView;

/**
 * 选择签到地点时搜索地点信息
 * 
 * 
 */

public class AttendanceSearchPlaceActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener
{
    /** 搜索的内容--地点 **/
    private String keyword;

    private String myuid;

    /**
     * Comes from the type extra; onCreate and setListener call equals on it, so the starting
     * intent must carry that extra.
     */
    private String startType;

    /** 取消按钮 **/
    private Button cancel_btn;

    protected EditText exittxt;

    /** mListView **/
    protected XtomListView mListView;

    /** 空数据时显示图片 **/
    private View emptyLayoutView;

    private PoiplaceSearchAdapter poiplaceAdapter;

    private RefreshLoadmoreLayout layout;

    /**
     * One list is shared with the adapter: results are cleared and refilled in place, so
     * notifyDataSetChanged is enough to show them.
     */
    private ArrayList<Tip> placeinfos = new ArrayList<>();

    /** 当前所选城市 **/
    private String citycode = "济南";

    private int current_page = 0;

    /**
     * Set once the views are found; until then, text changes never start a search.
     */
    protected boolean needTextWatch = false;

    /**
     * True after clearSearchContent and false once a new search starts; tip callbacks are dropped
     * while it is true.
     */
    private boolean isClear = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_search_palce);
        super.onCreate(savedInstanceState);
        // For the att_loc_search entry, the keyboard is shown after the field is laid out, by
        // posting to the field's message queue.
        if (startType.equals("att_loc_search"))
        {
            exittxt.post(new Runnable()
            {
                public void run()
                {
                    mInputMethodManager.showSoftInput(exittxt, 0);
                }
            });
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult result)
    {

    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult result)
    {

    }

    @Override
    protected boolean onKeyBack()
    {
        return false;
    }

    @Override
    protected boolean onKeyMenu()
    {
        return false;
    }

    @Override
    protected void findView()
    {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (Button) findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        mListView = (XtomListView) findViewById(R.id.listview);
        emptyLayoutView = findViewById(R.id.emptylayout);
        needTextWatch = true;
        // The left padding is 30 raw pixels, not scaled by screen density.
        mListView.setPadding(30, 0, 0, 0);
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        mListView.setDividerHeight(1);
        mListView.setEmptyView(emptyLayoutView);
    }

    @Override
    protected void getExras()
    {
        startType = getIntent().getStringExtra("type");
    }

    @Override
    protected void setListener()
    {
        exittxt.setOnEditorActionListener(this);
        exittxt.addTextChangedListener(this);
        layout.setLoadmoreable(false);
        layout.setRefreshable(false);
        mListView.initDefaults();
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The att_loc_search entry gets a short search hint; every other entry formats the hint
        // resource with a place or company name label.
        exittxt.setHint(startType.equals("att_loc_search") ? "搜索" : String.format(
                getResources().getString(R.string.hint_search_content), "地点/公司名称"));
        mListView.setOnItemClickListener(this);
        // The screen starts with both the list and the empty view hidden until the first non-empty
        // text.
        clearSearchContent();
        // Replaces the initial city with the citycode extra, which is passed as the city to each
        // tips request.
        citycode = mIntent.getStringExtra("citycode");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest r)
    {
    }

    @Override
    protected void callAfterDataBack(HttpRequest r)
    {
    }

    /**
     * 使用高德地图输入提示搜索地点
     */
    protected void searchContent(String words, String userId)
    {
        isClear = false;
        Inputtips inputTips = new Inputtips(this, new Inputtips.InputtipsListener()
        {
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode)
            {
                // Results are used only when rCode is 1000 and the field has not been cleared
                // since this search started.
                if (!isClear && rCode == 1000)
                {
                    placeinfos.clear();
                    for (int i = 0; i < tipList.size(); i++)
                    {
                        placeinfos.add(tipList.get(i));
                        Logger.logError(
                                "ttag",
                                citycode + "place_info=>" + tipList.get(i).getName() + "|code|"
                                        + tipList.get(i).getAdcode() + "|distric|" + tipList.get(i).getDistrict());
                    }

                    // The adapter is created on the first accepted result; later results reuse it
                    // over the same placeinfos list.
                    if (poiplaceAdapter == null)
                    {
                        poiplaceAdapter = new PoiplaceSearchAdapter(AttendanceSearchPlaceActivity.this, placeinfos);
                        poiplaceAdapter.setShowico(false);
                        mListView.setAdapter(poiplaceAdapter);
                    }
                    else
                    {
                        poiplaceAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        try
        {
            inputTips.requestInputtips(words, citycode);
        }
        catch (AMapException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 搜索完成时
     */
    protected void searchpersion_done()
    {
        cancelProgressDialog();
    }

    protected void clearSearchContent()
    {
        isClear = true;
        // There is nothing to clear before the first results have created the adapter.
        if (poiplaceAdapter != null)
        {
            if (null != placeinfos)
                placeinfos.clear();
            poiplaceAdapter.notifyDataSetChanged();
        }
        mListView.setVisibility(View.INVISIBLE);
        emptyLayoutView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long id)
    {
        // pos indexes placeinfos directly, which matches the adapter built on that list.
        if (null != placeinfos)
        {
            Intent m_intent = new Intent();
            m_intent.putExtra("search_tip", placeinfos.get(pos));
            setResult(Activity.RESULT_OK, m_intent);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        keyword = editable.toString();
        // An emptied field clears the results. Any other text, once needTextWatch is set, shows
        // the list and starts a new search for the whole text.
        if (isNull(keyword))
        {
            clearSearchContent();
        }
        else if (needTextWatch)
        {
            mListView.setVisibility(View.VISIBLE);
            searchNote();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
    {
        // Returning false leaves editor actions, such as the keyboard's action key, to default
        // handling.
        return false;
    }

    private void searchNote()
    {
        // A new task runs for every text change, so each keystroke issues its own request.
        new SearchWorkListTask().execute(keyword);
    }

    private class SearchWorkListTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(String... titles)
        {
            String title = titles[0];
            String uid = getCurrentUser().getId();
            // Only issues the tips request; results come through the Inputtips listener set in
            // searchContent, not through this task's return value.
            searchContent(title, uid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Dismisses the progress dialog once the request has been issued.
            searchpersion_done();
        }
    }

}
