/*
 * Lets the user reorder a company's sibling departments by long-press dragging rows in a
 * RecyclerView, then posts the new order to the server. The list arrives on the launching intent,
 * and its first item supplies the company and parent IDs sent with the request. Drags swap entries
 * in departlist in place, so the list the adapter shows is the same one sortList walks. Request
 * 317 drives the progress dialog and the success and failure callbacks. On success the reordered
 * list is put back on the intent and returned with RESULT_OK.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.DepartmentRecyclerAdapter;
import org.lanvavo.college.entity.Group;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 排序
 */
public class DepartmentSortActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton back;
    private Button right;
    private TextView title;
    private Button savebtn;

    private DepartmentRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Shared with the adapter and changed in place by drags; an entry's index here is its adapter
     * position minus one.
     */
    private ArrayList<Group> departlist;
    /**
     * Stays null when the incoming list is missing or empty, and is then sent as such.
     */
    private String company_id;
    private String parent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because mRecyclerView, used two lines below, is
        // only assigned in findView, which looks it up in this layout.
        setContentView(R.layout.activity_department_sort);
        super.onCreate(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // This is the only call, so exactly one touch helper gets attached to the list.
        filllistdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onKeyBack() {
        // Closes without calling setResult, so the caller gets no reordered list back.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        savebtn = (Button) findViewById(R.id.savebtn);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
    }

    @Override
    protected void getExras() {
        departlist = mIntent.getParcelableArrayListExtra("departlist");
        if(departlist!=null&&departlist.size()>0) {
            company_id = departlist.get(0).getCompany_id();// 取列表第一项的公司ID
            parent_id = departlist.get(0).getParent_id();// 取列表第一项的父ID
        }
    }

    @Override
    protected void setListener() {
        title.setText("排序");
        right.setText(R.string.confirm);
        right.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                onKeyBack();
                break;
            // The title confirm button and the save button send the same request.
            case R.id.button_title_right://确定
            case R.id.savebtn:
                sortList();
                break;
        }
    }

    private void filllistdate(){
        // The first call builds the adapter over departlist; later calls would only refresh it.
        if (mAdapter == null){
            mAdapter = new DepartmentRecyclerAdapter(mContext, departlist);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }

        ItemTouchHelper myHelper = new ItemTouchHelper(
                new ItemTouchHelper.Callback() {
                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder source,
                                          RecyclerView.ViewHolder target) {
                        // Adapter positions run one ahead of departlist indices, so position 0 is
                        // not a list entry. Example: dropping the row at position 3 onto position
                        // 2 swaps departlist[2] and departlist[1], then reports a move from 3 to
                        // 2.
                        final int fromPosition = source.getAdapterPosition();
                        final int toPosition = target.getAdapterPosition();
                        boolean bebinLstToFst =false;
                        if (toPosition == 0) {
                            // 不能拖动到第一个
                            bebinLstToFst = true;
                        } else {
                            int relFromPosition = fromPosition -1;
                            int relToPosition = toPosition -1;
                            Collections.swap(departlist, relFromPosition,
                                    relToPosition);
                            int count = departlist.size() ;
                            // Example with four departments: dropping on adapter position 4 gives
                            // relToPosition 3, which equals count - 1, so the target holder loses
                            // the last-row look and the dragged holder takes it. Only ViewHolder1
                            // holders are restyled.
                            if (relToPosition == count -1 ) {
                                // 如果to是最后一个，则交换两者的末尾显示样式
                                if(target instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                                    DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = (DepartmentRecyclerAdapter.ViewHolder1) target;
                                    viewHolder1.lastimg.setVisibility(View.GONE);
                                    viewHolder1.lineimg.setVisibility(View.VISIBLE);
                                    viewHolder1.bottomview.setVisibility(View.GONE);
                                }
                                if(source instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                                    DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = (DepartmentRecyclerAdapter.ViewHolder1) source;
                                    viewHolder1.lastimg.setVisibility(View.VISIBLE);
                                    viewHolder1.lineimg.setVisibility(View.GONE);
                                    viewHolder1.bottomview.setVisibility(View.VISIBLE);
                                }
                            } else if (relFromPosition == count -1) {
                                // 如果from是最后一个，则将to替换from类型
                                if(target instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                                    DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = (DepartmentRecyclerAdapter.ViewHolder1) target;
                                    viewHolder1.lastimg.setVisibility(View.VISIBLE);
                                    viewHolder1.lineimg.setVisibility(View.GONE);
                                    viewHolder1.bottomview.setVisibility(View.VISIBLE);
                                }
                                if(source instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                                    DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = (DepartmentRecyclerAdapter.ViewHolder1) source;
                                    viewHolder1.lastimg.setVisibility(View.GONE);
                                    viewHolder1.lineimg.setVisibility(View.VISIBLE);
                                    viewHolder1.bottomview.setVisibility(View.GONE);
                                }
                            }
                            // Positions are read again here, but nothing has moved yet, so they
                            // still equal fromPosition and toPosition.
                            mAdapter.notifyItemMoved(
                                    source.getAdapterPosition(),
                                    target.getAdapterPosition());
                        }
                        // True only when the target was position 0, where nothing was swapped;
                        // after a real swap this returns false.
                        return bebinLstToFst;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    }
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return true;
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView,
                                                RecyclerView.ViewHolder viewHolder) {
                        // Swipe flags are 0, so rows can't be swiped away and onSwiped has nothing
                        // to do.
                        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);//这是进行上下拖动
                    }
                });
        myHelper.attachToRecyclerView(mRecyclerView);

    }

    //发送排序内容
    private void sortList() {
        String path = "webservice.php?m=Webservice&c=Company&a=reorder_department";
        String mUrl = addSysWebService(path);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("v", getVersionString());
        map.put("company_id", company_id);
        map.put("parent_id", parent_id);
        // Departments are numbered from 1 in the current list order. With three groups the keys
        // are departments[1], departments[2] and departments[3], each holding a group ID.
        int i =1;
        for(Group group:departlist) {
            map.put("departments[" + i + "]", group.getGroup_id());
            i++;
        }
        // 317 is the ID that the callback methods below switch on.
        getDataFromServer(new HttpRequest(317, mUrl, map) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                // The response is wrapped in an MResult whose item parser builds a plain
                // BaseResult.
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json) throws RequestException {
                        return new BaseResult(json);
                    }

                };
            }

        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // The dialog opened here for request 317 is closed in callAfterDataBack.
        switch (request.getId()) {
            case 317:
                // 排序
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 317:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 317:
                ToastUtils.showLongToast(mContext,"排序成功");
                // The launching intent is reused, and the reordered list goes back under the same
                // "departlist" key it was read from.
                mIntent.putExtra("departlist",departlist);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 317:
                // The screen stays open on failure, so the user can send the order again.
                ToastUtils.showLongToast(mContext, result.getMsg());
                break;
        }
    }
}
