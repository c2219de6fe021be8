/*
 * Pages through a workgroup's OKR entries from the server and shows them in a pull-to-refresh list
 * once the hosting GroupOKRActivity also reports its discussion counts as loaded. getOKRList sends
 * request 295 tagged "refresh" or "loadmore". The success callback fills in sender avatars,
 * replaces or extends groupokrlist, and decides whether more pages may load. checkDone then shows
 * the list only when both the OKR fetch and the activity's message fetch are done. groupid and
 * type come from the arguments in setListener, and current_page is shared by the loading listener
 * and the failure callback.
 */
package org.lanvavo.college.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.GroupOKRActivity;
import org.lanvavo.college.adapter.GroupOKRRecyclerAdapter;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.UidInfo;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class OKRListFragment extends BaseFragment {

    private GroupOKRRecyclerAdapter mAdapter;

    private TextView emptyview;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;

    private GroupOKRActivity groupOKRActivity;

    private String type;
    private String groupid;

    /**
     * Starts at 0, is reset to 0 on refresh and is raised by one on load more.
     */
    private int current_page;

    private ArrayList<UidInfo> userList;
    private ArrayList<NoteName> note_names;
    private ArrayList<OKRInfo> groupokrlist;

    private SparseIntArray OKRMsgArray = new SparseIntArray(); // 表示某个okr未查看的讨论数量
    private boolean get_msg_done = false; // 表示当前okr讨论是否获取完成
    /**
     * Becomes true after the first successful OKR response and is never reset in this class.
     */
    private boolean get_okrs_done;// 表示当前okr列表是否获取完成

    @Override
    public void onCreate(Bundle savedInstanceState) {
        groupOKRActivity = (GroupOKRActivity) getActivity();
        setContentView(R.layout.frag_okrlist);
        super.onCreate(savedInstanceState);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        // groupid and type must already be read from the arguments when this first request is
        // built, or null is sent for them.
        getOKRList("refresh");
    }

    private void getOKRList(String description) {
        String url = addSysWebService("system_service.php?action=get_workgroup_okr_data");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("workgroup_id", groupid);
        map.put("page", String.valueOf(current_page));
        // Type "done" asks for status 9 and "going" for status 0; any other type sends no
        // okr_status at all.
        if ("done".equals(type)) {
            map.put("okr_status", "9");
        } else if ("going".equals(type)) {
            map.put("okr_status", "0");
        }
        // The callbacks use id 295 to route the reply, and there the description decides whether
        // the page replaces the list or extends it.
        HttpRequest request = new HttpRequest(
                295, url, map,
                description) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                // Each JSON entry of the result is turned into an OKRInfo.
                return new MResult<OKRInfo>(json) {
                    @Override
                    public OKRInfo parse(JSONObject json)
                            throws RequestException {
                        return new OKRInfo(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    protected void findView() {
        mRecyclerView = (XRecyclerView) rootView.findViewById(R.id.rv);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        emptyview = (TextView) rootView.findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        groupid = getArguments().getString("groupid");
        type = getArguments().getString("type");
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                current_page = 0;
                getOKRList("refresh");
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request and rolled back if the server refuses
                // it.
                current_page++;
                getOKRList("loadmore");
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 295:
                ArrayList<OKRInfo> okrlist = (ArrayList<OKRInfo>) ((MResult<?>) result).getObjects();
                get_okrs_done = true;
                if (okrlist != null && okrlist.size() > 0) {
                    ArrayList<OKRInfo> get_okrlist = okrlist;
                    // Each OKR gets the avatar of the first member whose uid equals its poster's
                    // uid. An OKR with no match keeps its own avatar, and nothing is matched while
                    // userList is null or empty.
                    if (userList != null && userList.size() > 0) {
                        for (OKRInfo okrinfo : get_okrlist) {
                            for (UidInfo user : userList) {
                                if (okrinfo.getPost_uid().equals(user.getUid())) {
                                    okrinfo.setSender_avatar(user.getAvatar());
                                    break;
                                }
                            }
                        }
                    }
                }

                if (groupokrlist == null) {
                    groupokrlist = new ArrayList<OKRInfo>();
                }
                // A refresh empties the list even when the new page is empty, so an empty first
                // page ends in the empty view.
                if ("refresh".equals(request.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    groupokrlist.clear();
                    if (okrlist != null && okrlist.size() > 0) {
                        groupokrlist.addAll(okrlist);
                    }
                }
                if ("loadmore".equals(request.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    if (okrlist != null && okrlist.size() > 0) {
                        groupokrlist.addAll(okrlist);
                    } else {
                        // An empty extra page turns loading off, but the page-size check below
                        // sets the flag again in every case.
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }
                // More pages may load only when this page was full. With a page size of 20, a page
                // of 20 entries keeps loading on and a page of 7 turns it off.
                if (okrlist != null
                        && okrlist.size() >= getSysInitInfo().getSys_pagesize()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                // The list is shown only if the activity's message fetch has finished too.
                checkDone();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 295:
                // A failed request does not change get_okrs_done or the list. A failed refresh
                // ends the refresh indicator; a failed loadmore gives its page back and ends the
                // loadmore indicator.
                if ("refresh".equals(request.getDescription())) {
                    mRecyclerView.refreshSuccess();
                } else if ("loadmore".equals(request.getDescription())) {
                    current_page--;
                    mRecyclerView.loadmoreComplete();
                }
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    /**
     * Copies the activity's done flag and unread-count array on every call, so the adapter gets
     * the latest counts. Without the activity, nothing is shown.
     */
    public void checkDone() {
        if (groupOKRActivity != null) {
            get_msg_done = groupOKRActivity.isGet_msg_done();
            OKRMsgArray = groupOKRActivity.getOKRMsgArray();
            if (get_msg_done && get_okrs_done) {
                filllistdate();
            }
        }
    }

    private void filllistdate() {
        // With no OKRs, the progress bar gives way to the empty view, and an existing adapter is
        // told to redraw.
        if (groupokrlist == null || groupokrlist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            emptyview.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (mAdapter == null) {
                // The adapter is made once with the signed-in user's id. Later calls hand it the
                // current list, counts and note names before redrawing.
                mAdapter = new GroupOKRRecyclerAdapter(getActivity(), groupokrlist, getUser().getId());
                mAdapter.setOKRMsgArray(OKRMsgArray);
                mAdapter.setnote_names(note_names);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setOKRMsgArray(OKRMsgArray);
                mAdapter.setListData(groupokrlist);
                mAdapter.setnote_names(note_names);
                mAdapter.notifyDataSetChanged();
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        }
    }
}
