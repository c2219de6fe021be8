/*
 * Full-screen search over chat history, seeded with the results and search text from the previous
 * screen and refined as the user types. getExras reads the "list" and "filterString" extras.
 * findView converts the list into SealSearchConversationResult entries, binds them to a
 * MoreChattingAdapter in a RecyclerView, and attaches a text watcher before putting the incoming
 * text into the search box. Each text change either clears the results or runs a new RongIMClient
 * search; the results replace the adapter data and switch between the list and the empty layout.
 * Tapping a result opens either the conversation itself or a detail search inside it.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MoreChattingAdapter;
import org.lanvavo.college.entity.SealSearchConversationResult;
import org.lanvavo.college.rongIM.utils.CommonUtils;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;

public class MoreChattingRecordsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MoreChattingAdapter moreChattingAdapter;
    private ImageButton cancel_btn;
    private String mFilterSting;
    private ProgressBar progressBar;
    private EditText exittxt;
    private RefreshLoadmoreLayout refreshLoadmoreLayout;
    /**
     * Both lists start empty. The first is replaced by the incoming extra, and the second by each
     * conversion of search results.
     */
    private List<SearchConversationResult> mSearchConversationResultsList = new ArrayList<>();
    private List<SealSearchConversationResult> mSealSearchConversationResultsList = new ArrayList<>();
    private LinearLayout emptylayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_morechattingrecords);
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens, even though the search box is already
        // filled in.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 请求成功的回调
     *
     * @param request 请求对象
     * @param result  数据对象
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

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
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
//        此界面关闭下拉刷新和加载更多
        refreshLoadmoreLayout.setRefreshable(false);
        refreshLoadmoreLayout.setLoadmoreable(false);
        emptylayout = (LinearLayout) findViewById(R.id.emptylayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // Relies on getExras having already filled mSearchConversationResultsList. The adapter
        // also receives the incoming filter text.
        mSealSearchConversationResultsList = CommonUtils.convertSearchResult(mSearchConversationResultsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        moreChattingAdapter = new MoreChattingAdapter(R.layout.listitem_sea_conversation, mSealSearchConversationResultsList, mFilterSting);
        recyclerView.setAdapter(moreChattingAdapter);
        // The watcher is attached before the setText call below. Filling the box with the incoming
        // text therefore fires afterTextChanged, which starts a fresh search right away when that
        // text is not empty.
        exittxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mFilterSting = editable.toString();
                // An empty box clears the results but still shows the list rather than the empty
                // layout, so clearing the query never shows the empty message.
                if (TextUtils.isEmpty(mFilterSting)) {
                    mSealSearchConversationResultsList.clear();
                    moreChattingAdapter.setNewData(mSealSearchConversationResultsList);
                    showList();
                } else {
                    searchConversations();
                }
            }
        });
        exittxt.setHint("搜索聊天记录");
        // The "filterString" extra must be present because setSelection reads its length, which
        // puts the cursor at the end; for example, "abc" places it at position 3.
        exittxt.setText(mFilterSting);
        exittxt.setSelection(mFilterSting.length());
    }

    private void searchConversations() {
        // Searches only private and group conversations, matching text, image-text and file
        // messages by their type names. onError does nothing, so the previous results stay on
        // screen.
        RongIMClient.getInstance().searchConversations(mFilterSting, new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
        }, new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                // Assigns a new list to the field and gives that same list to the adapter, so the
                // size check in isShowEmpty looks at exactly what is displayed.
                mSealSearchConversationResultsList = CommonUtils.convertSearchResult(searchConversationResults);
                moreChattingAdapter.setNewData(mSealSearchConversationResultsList);
                isShowEmpty();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    @Override
    protected void getExras() {
        // Unchecked cast: the extra must be a serialized List of SearchConversationResult, because
        // findView converts it without any type check.
        mSearchConversationResultsList = (List<SearchConversationResult>) getIntent().getSerializableExtra("list");
        mFilterSting = getIntent().getStringExtra("filterString");
    }

    @Override
    protected void setListener() {
        moreChattingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Casts the adapter's data to ArrayList, so this click works only while the
                // adapter holds an ArrayList.
                ArrayList<SealSearchConversationResult> mSealSearchConversationResultList = (ArrayList<SealSearchConversationResult>) adapter.getData();
                SealSearchConversationResult sealSearchConversationResult = mSealSearchConversationResultList.get(position);
                // A single match opens the conversation at that message's sent time. Any other
                // count opens the detail screen, passing the result as a Parcelable with the
                // current search text.
                if (sealSearchConversationResult.getMatchCount() == 1) {
                    RongIM.getInstance().startConversation(MoreChattingRecordsActivity.this,
                            sealSearchConversationResult.getConversation().getConversationType(),
                            sealSearchConversationResult.getConversation().getTargetId(),
                            sealSearchConversationResult.getTitle(),
                            sealSearchConversationResult.getConversation().getSentTime());
                } else {
                    Intent intent = new Intent(MoreChattingRecordsActivity.this, SealSearchChattingDetailActivity.class);
                    intent.putExtra("searchConversationResult", (Parcelable) mSealSearchConversationResultList.get(position));
                    intent.putExtra("filterString", mFilterSting);
                    startActivity(intent);
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        refreshLoadmoreLayout.setVisibility(View.GONE);
        emptylayout.setVisibility(View.VISIBLE);

    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        refreshLoadmoreLayout.setVisibility(View.VISIBLE);
        emptylayout.setVisibility(View.GONE);
    }

    /**
     * For example, a search that finds three conversations shows the list. One that finds none
     * hides both the list and the refresh layout and shows the empty layout.
     */
    private void isShowEmpty() {
        if (mSealSearchConversationResultsList.size() > 0) {
            showList();
        } else {
            showEmpty();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }
}
