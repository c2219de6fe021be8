/*
 * Shows one member's sign-in history in a workgroup, fetched page by page from the server into a
 * pull-to-refresh XRecyclerView. onCreate fills in a default date and member, then starts a
 * refresh. getSignList sends request 174, and its description, "refresh" or "loadermore", tells
 * the callbacks whether to replace qianList or append to it. The page field is shared by the
 * loading listener and the callbacks: it is reset to 0 on refresh, raised before a load-more and
 * lowered again when that load-more fails. A title button opens the trace screen, and the search
 * layout opens a search over the records loaded so far.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.QiandaoListRecyclerAdapter;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class QianDaoHisActivity extends BaseCompatUIContorlActivity {

    private String workgroup_id;
    private String sign_date;
    private String member_id;
    private String nickname;
    private ProgressBar progressbar;
    private ArrayList<QianDao> qianList;
    private QiandaoListRecyclerAdapter adapter;
    private TextView title;
    private ImageButton back;
    private TextView guiji;
    /**
     * Zero-based page index sent to the server; the loading listener sets or raises it, and the
     * failure callbacks roll it back.
     */
    private int page = 0;
    /**
     * True when viewing one's own history; it selects the generic title and empty-list text
     * instead of the nickname-based ones.
     */
    private boolean myhistory = false;
    private TextView emptyview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiandaohis);
        // An absent or empty date is replaced by a fixed default date string before the first
        // request.
        if (isNull(sign_date)) {
            sign_date = "0000-00-00";
        }
        if (isNull(member_id)) {
            // Without a member id, the request asks for the current user's own records.
            member_id = getCurrentUser().getId();
        }
        // The first load takes the refresh path with page still at 0, so its result replaces
        // qianList.
        getSignList("refresh");

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected boolean onKeyBack() {
        // The back key closes the screen directly.
        QianDaoHisActivity.this.finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {

        return false;
    }


    @Override
    protected void onDestroy() {
        progressbar = null;
        super.onDestroy();
    }


    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");

        sign_date = mIntent.getStringExtra("sign_date");
        member_id = mIntent.getStringExtra("member_id");
        nickname = mIntent.getStringExtra("nickname");
        myhistory = mIntent.getBooleanExtra("myhistory", false);
    }

    /**
     * Builds a paged list request from the workgroup, date, member and current page. The
     * description is passed through unchanged and read back in the callbacks. The parser turns
     * each JSON item into a QianDao inside an MResult.
     */
    public void getSignList(String description) {
        String url = addSysWebService("system_service.php?action=get_user_sign_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", workgroup_id);
        params.put("sign_date", sign_date);
        params.put("member_id", member_id);
        params.put("page", String.valueOf(page));

        // Each callback switch below matches on this id 174, so changing it here means changing it
        // in those switches too.
        getDataFromServer(new HttpRequest(174,
                url, params, description) {

            @Override
            public Object parse(JSONObject json) throws RequestException {

                return new MResult<QianDao>(json) {

                    @Override
                    public QianDao parse(JSONObject json)
                            throws RequestException {
                        return new QianDao(json);
                    }
                };
            }
        });
    }

    /**
     * Hides the progress bar and shows the search layout only when at least one record is loaded.
     * On the first call it creates the adapter and runs setListEmptyView once; on later calls it
     * hands the adapter the current list and refreshes it.
     */
    private void filllist() {
        log_w("filllist  --");
        progressbar.setVisibility(View.GONE);

        SearchLayoutController.getInstance()
                .setSearchLayoutVisibility(getWindow(), qianList != null && !qianList.isEmpty());
        if (adapter == null) {
            adapter = new QiandaoListRecyclerAdapter(QianDaoHisActivity.this,
                    qianList);
            mRecyclerView.setAdapter(adapter);
            setListEmptyView();
        } else {
            adapter.setList(qianList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

        switch (request.getId()) {
            case 174:
                // A null list leaves qianList unchanged, and neither refreshSuccess nor
                // loadmoreComplete is called, but filllist still runs.
                ArrayList<QianDao> qianlist = ((MResult<QianDao>) result).getObjects();
                if (qianlist != null) {
                    if ("refresh".equals(request.getDescription())) {
                        qianList = qianlist;
                        mRecyclerView.refreshSuccess();
                    } else {
                        // Appending needs qianList to be set already. Load-more is only enabled
                        // after a response with a full page, and a refresh response sets the list.
                        qianList.addAll(qianlist);
                        mRecyclerView.loadmoreComplete();
                    }

                }
                // a full page means more may follow
                if (qianlist != null && qianlist.size() >= getSysInitInfo().getSys_pagesize()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                filllist();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 174:
                // On a failed load-more, page is rolled back so the next load-more asks for the
                // same page again.
                ToastUtils.showLongToast(mappContext, result.getMsg());
                progressbar.setVisibility(View.GONE);
                if ("refresh".equals(request.getDescription())) {
                    mRecyclerView.refreshFail();
                } else {
                    page--;
                    mRecyclerView.loadmoreComplete();
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int statusCode, int actionCode) {
        super.callBackForGetDataFailed(statusCode, actionCode);

        switch (actionCode) {
            case 174:
                ToastUtils.showLongToast(mappContext, "网络异常");
                progressbar.setVisibility(View.GONE);
                // A refresh resets page to 0, so a page above 0 means a load-more failed.
                if (page > 0) {
                    page--;
                    mRecyclerView.loadmoreComplete();
                } else {
                    mRecyclerView.refreshFail();
                }
                break;
        }
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        guiji = (TextView) findViewById(R.id.button_title_guiji);
        emptyview = (TextView) findViewById(R.id.emptyview);

    }

    @Override
    protected void setListener() {
        // For one's own history the title is plain. For another member with a nickname, their name
        // goes in front, replaced by the first note name whose uid equals member_id. With no
        // nickname, the title falls back to the plain one.
        if (myhistory) {
            title.setText(R.string.sigin_history);
        } else if (!isNull(nickname)) {
            ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
            if (note_names != null && note_names.size() > 0) {
                for (NoteName name : note_names) {
                    if (name.getuid().equals(member_id)) {
                        nickname = name.getnote_name();
                        break;
                    }
                }
            }
            title.setText(nickname + "的" + getResources().getString(R.string.sigin_history));
        } else {
            title.setText(R.string.sigin_history);
        }

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                QianDaoHisActivity.this.finish();

            }
        });
        guiji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoTraceActivity();
            }
        });

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSeach();
            }
        });

        // For another member, the empty text uses the nickname after any note-name replacement
        // above, so this block has to stay after the title block.
        if (myhistory) {
            emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),
                    getResources().getString(R.string.sigin_history)));
        } else {
            emptyview.setText(nickname + "还没有签到记录哟~");
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // onRefresh shows the progress bar and resets page to 0 before requesting. onLoadMore
        // raises page first so the request asks for the next page, and the failure callbacks undo
        // that increase.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                progressbar.setVisibility(View.VISIBLE);
                page = 0;
                getSignList("refresh");
            }

            @Override
            public void onLoadMore() {
                page++;
                getSignList("loadermore");
            }
        });
        // Load-more starts disabled and is turned on only by a success callback that receives a
        // full page.
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Opens the trace screen with bshowme set to true and the same workgroup id.
     */
    private void gotoTraceActivity() {
        Intent intent = new Intent(mContext,
                QianDaoTraceActivity.class);
        intent.putExtra("bshowme", true);
        intent.putExtra(
                "workgroup_id", workgroup_id);
        startActivity(intent);
    }

    /**
     * Passes only the records loaded so far, not the whole history; qianList is still null if no
     * load has succeeded yet.
     */
    private void gotoSeach() {
        Intent intent = new Intent(this, SearchQiandaoActivity.class);
        intent.putParcelableArrayListExtra("qiandaolist", qianList);
        startActivity(intent);
    }

    /**
     * Both hooks switch on the request id but have no cases, so nothing runs before or after
     * request 174.
     */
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


    /**
     * Adds an 8dp red dot to menu's parent, aligned to menu's top-right corner and inset 10dp from
     * the top and right; the parent must be a RelativeLayout for the cast to succeed. It also
     * replaces menu's click listener, so a tap stores the guide_old_trace_value flag, removes the
     * dot and opens the trace screen.
     */
    public void showRedPoint(View menu) {
        final ImageView red = new ImageView(this);
        red.setImageResource(R.drawable.bg_oval_red);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseUtil.dip2px(this, 8f),
                BaseUtil.dip2px(this, 8f));
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, menu.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, menu.getId());
        layoutParams.setMargins(0, BaseUtil.dip2px(this, 10f), BaseUtil.dip2px(this, 10f), 0);

        red.setLayoutParams(layoutParams);
        ((RelativeLayout) menu.getParent()).addView(red);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Prefs.put(mContext, "guide_old_trace_value", true);

                hideRedPoint(red);

                gotoTraceActivity();
            }
        });
    }

    /**
     * Removes the dot from its parent; a null view or one already detached is skipped, so calling
     * it again after the first tap does nothing.
     */
    public void hideRedPoint(View red) {
        if (red != null) {
            RelativeLayout parent = (RelativeLayout) red.getParent();
            if (parent != null) {
                parent.removeView(red);

            }
        }
    }

}
