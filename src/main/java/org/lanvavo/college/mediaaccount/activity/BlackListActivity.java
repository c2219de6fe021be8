/*
 * Shows the current user's blacklist in a RecyclerView and lets them lift a block row by row.
 * onCreate connects the adapter to the shared blackLists list and then calls initBlackList, which
 * fetches every entry in one request and switches between the list and an empty placeholder.
 * Tapping a row's unbind button stores that row's index in unBindPos and calls cancelBlackList.
 * When the reply has errcode 0, that row is marked with isUnbind "1" in place rather than removed,
 * so the adapter redraws it and later taps on it are ignored.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.adapter.BlacklistAdapter;
import org.lanvavo.college.mediaaccount.entity.BlackList;
import org.lanvavo.college.mediaaccount.view.SpacesItemDecoration;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class BlackListActivity extends BaseActivity implements View.OnClickListener
{

    private ImageButton button_title_left;
    private TextView text_title;
    private LinearLayout blackListNullLl;
    private RecyclerView blackListRlv;
    /**
     * Index of the row whose cancel request is in flight; it stays -1 until the first unbind tap,
     * and the result handler reads it to know which entry to mark.
     */
    private Integer unBindPos=-1;
    /**
     * Backing list handed to the adapter by reference; it is filled and changed in place, so
     * notifyDataSetChanged is enough to refresh the rows.
     */
    List<BlackList> blackLists=new ArrayList<>();
    BlacklistAdapter blacklistAdapter;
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
        button_title_left=(ImageButton) findViewById(R.id.button_title_left);
        text_title=(TextView) findViewById(R.id.text_title);
        blackListNullLl=(LinearLayout)findViewById(R.id.blackListNullLl);
        blackListRlv=(RecyclerView)findViewById(R.id.blackListRlv);
    }

    @Override
    protected void getExras()
    {

    }

    @Override
    protected void setListener()
    {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, and text_title and blackListRlv are used right
        // after it even though only findView assigns them, so they rely on findView having run by
        // then.
        setContentView(R.layout.activity_blacklist);
        super.onCreate(savedInstanceState);
        text_title.setText("黑名单");
        blackListRlv.setLayoutManager(new LinearLayoutManager(this));
        // Adds spacing between rows, built with a second argument of 1.
        SpacesItemDecoration spacesItemDecoration=new SpacesItemDecoration(this,1);
        blackListRlv.addItemDecoration(spacesItemDecoration);
        blacklistAdapter=new BlacklistAdapter(blackLists,this);
        blackListRlv.setAdapter(blacklistAdapter);
        blacklistAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Only the unbind child view reacts; an empty or null isUnbind means the entry has
                // not been cancelled yet, so a row already marked "1" does nothing when tapped
                // again.
                if(view.getId()==R.id.blacklistUnbind){
                    if(TextUtils.isEmpty(blackLists.get(position).getIsUnbind())){
                        // The position is stored before the request is sent because the
                        // asynchronous result handler has no other way to find the row.
                        unBindPos=position;
                        cancelBlackList(blackLists.get(position).getBlacklistId());
                    }
                }
            }
        });
        initBlackList();
    }

    private void  initBlackList(){
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",getCurrentUser().getId());
        // The page size is Integer.MAX_VALUE as text ("2147483647"), so one request returns the
        // whole list and no paging is needed.
        map.put("page_size",Integer.MAX_VALUE+"");
        // Request code 445; parse turns the JSON reply into a List of BlackList through
        // fromJsonArray, and that list is what onSuccess receives.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(445, "http://api.example/app/blacklist/getlList", map)
        {
            @Override
            public Object parse(JSONObject json) throws RequestException
            {
                return BaseResult_New.fromJsonArray(json.toString(), BlackList.class);
            }
        }, new AbsNetWorkCallBack<List<BlackList>>()
        {
            @Override
            public void onSuccess(HttpRequest httpRequest, List<BlackList> o)
            {
                // A non-empty result is appended to the shared list and the list is shown; an
                // empty result hides the list and shows the placeholder instead.
                if(o.size()>0){
                    blackLists.addAll(o);
                    blacklistAdapter.notifyDataSetChanged();
                    blackListRlv.setVisibility(View.VISIBLE);
                    blackListNullLl.setVisibility(View.GONE);
                }else{
                    blackListRlv.setVisibility(View.GONE);
                    blackListNullLl.setVisibility(View.VISIBLE);
                }
            }

            // A failure leaves both views at their layout defaults and shows no message.
            @Override
            public void onFailure(HttpRequest operation, BaseResult_New response)
            {

            }
        });
    }

    private void cancelBlackList(String blacklistId){
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",getCurrentUser().getId());
        map.put("blacklist_id",blacklistId);
        // Request code 446; the progress dialog opens in onBefore and closes in onAfter, so it is
        // cleared whatever the outcome.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(446, "http://api.example//app/blacklist/cancleBlacklist", map)
        {
            @Override
            public Object parse(JSONObject json) throws RequestException
            {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        }, new AbsNetWorkCallBack()
        {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("正在操作");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            // Left empty; this request's outcome is handled only in onResultData.
            @Override
            public void onSuccess(HttpRequest httpRequest, Object o)
            {

            }

            @Override
            public void onFailure(HttpRequest operation, BaseResult_New response)
            {

            }

            @Override
            public void onResultData(HttpRequest operation, BaseResult_New response) {
                // On errcode 0, for example after tapping row 2, blackLists.get(2) gets isUnbind
                // "1" and the list redraws; any other code shows the server's msg and leaves the
                // row unchanged.
                if(response.getErrcode()==0){
                    blackLists.get(unBindPos).setIsUnbind("1");
                    blacklistAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showToast(mContext,response.getMsg());
                }

            }
        });
    }
    /**
     * Left empty; the requests in this activity report through their own AbsNetWorkCallBack
     * instances instead.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest operation)
    {

    }

    @Override
    protected void callAfterDataBack(HttpRequest operation)
    {

    }

    @Override
    public void callBackForServerSucess(HttpRequest operation, BaseResult result)
    {

    }

    @Override
    public void callBackForServerFailed(HttpRequest operation, BaseResult result)
    {

    }
}
