/*
 * Searches the locally stored users as the user types or presses search, and lets them pick users
 * from the results for the host activity. Each change of the search text sets keyword and, if the
 * text is not empty, starts a LoadDBTask that queries AllUserDBClient off the main thread. The
 * task's result is kept only if keyword still matches, and fill_list then puts it into a
 * SearchPersionAdapter that is built once and reused. Picks in the adapter come back through
 * oneUserSel and go on to the host, while deleteListener copies outside selection changes into
 * userselList and redraws the marks. The filters and limits read from the arguments in setListener
 * are applied only when the adapter is first built.
 */
package org.lanvavo.college.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SearchPersionAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;
import org.lanvavo.college.interface2.MyGroupSelListener;
import org.lanvavo.college.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchFragment extends BaseFragment implements TextView.OnEditorActionListener,
        MyChangeSelListener {
    private EditText exittxt;
    private ImageButton cancel_btn;
    protected InputMethodManager mInputMethodManager;
    private RefreshLoadmoreLayout layout;
    private XtomListView mListView;
    private ProgressBar progressBar;
    /**
     * Reset to 0 for each new query and raised by the load-more callbacks, which are switched off
     * in setListener.
     */
    private int current_page = 0;
    private ArrayList<Group> grouplists = new ArrayList<Group>();
    /**
     * Current results; replaced by a finished query's list, or cleared in place when the search
     * text is emptied.
     */
    private ArrayList<SimpleUser> userlists = new ArrayList<SimpleUser>();
    private SearchPersionAdapter mAdapter;
    private AllUserDBClient mClient;
    private GroupListDBClient mGroupClient;
    private String myuid;
    private MyGroupSelListener myListener;
    /**
     * Latest search text; LoadDBTask compares its own query against it to discard stale results.
     */
    private String keyword;
    /**
     * Selected users, shared with whoever called setseled_list; deleteListener refills this same
     * list in place.
     */
    private ArrayList<SimpleUser> userselList;
    private String filter_sel_str;
    private int list_type = 0;
    private TextView emptyview;
    /**
     * User ids passed to the adapter through setHavedUserId when it is built.
     */
    private ArrayList<String> haved_ids;
    private View emptyLayoutView;
    private int choiceType = 0;
    private boolean hide_noactive;
    private ArrayList<String> filterUidList;
    /**
     * Selection limit from the arguments; only a value above 0 is passed to the adapter.
     */
    private int maxnum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        myuid = getUser().getId();
        // Both database clients and the keyboard service are fetched once here and reused by every
        // query.
        mClient = AllUserDBClient.get(mappContext, myuid);
        mGroupClient = GroupListDBClient.get(mappContext);

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);


    }

    public void setseled_list(ArrayList<SimpleUser> list) {
        userselList = list;
    }

    public void sethaved_ids(ArrayList<String> list) {
        haved_ids = list;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host activity implements
        // MyGroupSelListener; picks are forwarded to it in oneUserSel.
        myListener = (MyGroupSelListener) activity;
        initBroadCast();
        setDeleteListener(deleteListener);
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
        // Only the search and go keys are handled, and true consumes them; any other action
        // returns false so default handling runs.
        if (arg1 == EditorInfo.IME_ACTION_SEARCH || arg1 == EditorInfo.IME_ACTION_GO) {
            keyword = arg0.getText().toString();
            // Empty text only hides the keyboard; otherwise the progress bar replaces the list
            // until LoadDBTask finishes and fill_list swaps them back.
            if (isNull(keyword)) {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
            } else {
                current_page = 0;
                progressBar.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                getDBList();
                mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    private void cancelsearch() {
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
        // Setting empty text also fires the TextWatcher, which runs searchContentString with an
        // empty string and clears the results.
        exittxt.setText("");
        if (keyword != null) {
            keyword = null;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // Requests 111, 113 and 132 show the server's message as a long toast; other ids fail with
        // no message.
        switch (request.getId()) {
            case 111:
                ToastUtils.showLongToast(mappContext, baseResult.getMsg());
                break;
            case 113:
                ToastUtils.showLongToast(mappContext, baseResult.getMsg());
                break;
            case 132:
                ToastUtils.showLongToast(mappContext, baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        exittxt = (EditText) rootView.findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) rootView.findViewById(R.id.search_cancel);
        layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        mListView = (XtomListView) rootView.findViewById(R.id.listview);
        emptyview = (TextView) rootView.findViewById(R.id.emptyview);
        emptyLayoutView = rootView.findViewById(R.id.empty_layout);
    }

    @Override
    protected void setListener() {
        // Without arguments the fields keep their declared defaults, so choiceType stays 0 rather
        // than the argument default of 2.
        if (getArguments() != null) {
            list_type = getArguments().getInt("list_type", 0);
            choiceType = getArguments().getInt("choiceType", 2);
            filterUidList = getArguments().getStringArrayList("filterUidList");
            hide_noactive = getArguments().getBoolean("hide_noactive", false);
            filter_sel_str = getArguments().getString("filter_sel_str");
            maxnum = getArguments().getInt("maxnum", 0);
        }
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack,
                // not just this fragment.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
                current_page++;
            }
        });
        // Refresh and load more are disabled on both the layout and the list; results come only
        // from the text search.
        layout.setLoadmoreable(false);
        mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

            @Override
            public void onStartLoadmore() {
                current_page++;
            }
        });
        layout.setRefreshable(false);
        exittxt.setOnEditorActionListener(this);
        emptyview.setText(R.string.nosearch_content);
        mListView.reset();
        mListView.setLoadmoreable(false);
        exittxt.addTextChangedListener(watcher);
    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // 111 and 132 block with a progress dialog; 113 hides the empty view while it loads, and
        // callAfterDataBack restores the list afterwards.
        switch (request.getId()) {
            case 111:
            case 132:
                showProgressDialog("请稍后");
                break;
            case 113:
                emptyview.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 111:
            case 132:
                cancelProgressDialog();
                break;
            case 113:
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void fill_list() {
        layout.refreshSuccess();
        progressBar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        // The adapter is built only once; later searches swap in the new list and refresh it.
        // haved_ids is applied whenever the adapter is built, here or on the empty-query path.
        if (mAdapter == null) {
            mAdapter = new SearchPersionAdapter(getActivity(), userlists, list_type, choiceType);
            if (filterUidList != null) mAdapter.setfilterUserid(filterUidList);
            if (!isNull(filter_sel_str)) mAdapter.setfilter_sel_str(filter_sel_str);
            if (haved_ids != null) mAdapter.setHavedUserId(haved_ids);
            if (maxnum > 0) mAdapter.setMaxNum(maxnum);
            mAdapter.sethide_noactive(hide_noactive);
            mAdapter.setSeledListener(this);
            mAdapter.setuserselList(userselList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(userlists);
            mAdapter.notifyDataSetChanged();
        }
        // Set after the adapter so the empty layout shows when a search returns no users.
        mListView.setEmptyView(emptyLayoutView);
    }

    private void getDBList() {
        // Each call starts a separate task with the keyword at that moment, so several tasks may
        // overlap.
        new LoadDBTask().execute(keyword);
    }

    private void getgroups() {
        fill_list();
    }

    private void getDBList_done() {
        getgroups();
    }

    @Override
    public void allUsersel(Group group) {

    }

    /**
     * Runs the user query off the main thread; userlists is replaced in onPostExecute on the main
     * thread, and only while the keyword still matches the query.
     */
    private class LoadDBTask extends AsyncTask<String, Void, Void> {
        private String query;
        private ArrayList<SimpleUser> result_list;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the main thread and writes only the task's own fields, never userlists.
            query = params[0];
            result_list = mClient.select_s(myuid, query);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stale result: typing "ab" starts tasks for "a" and "ab", and if "a" finishes after
            // keyword became "ab" it is dropped. If the text was cleared meanwhile, the progress
            // bar is swapped back for the list here, since no later task will do it.
            if (!query.equals(keyword)) {
                if (isNull(keyword)) {
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The task's list becomes userlists itself; fill_list then hands it to the adapter.
            userlists = result_list;
            getDBList_done();
        }
    }

    @Override
    public void oneUserSel(boolean isAdd, int position) {
        // Passes each pick or unpick, with its list position, straight to the host activity.
        myListener.oneUserSel(isAdd, position);
    }

    /**
     * Every keystroke starts a new query, so several tasks may run at once; only a task whose
     * keyword still matches the current keyword sets userlists.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            log_w("onTextChanged   --" + sequence);
            searchContentString(sequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable sequence) {
            log_w("afterTextChanged   --" + sequence);
        }
    };

    private void searchContentString(String str) {
        keyword = str;
        // Empty text clears both lists in place and shows the empty adapter; the empty layout is
        // hidden so a blank box does not show the no-results message.
        if (isNull(keyword)) {
            if (grouplists != null) {
                grouplists.clear();
            }
            if (userlists != null) {
                userlists.clear();
            }

            // Builds the adapter the same way as fill_list, so a first empty query still applies
            // all argument filters.
            if (mAdapter == null) {
                mAdapter = new SearchPersionAdapter(getActivity(), userlists, list_type, choiceType);
                if (filterUidList != null) mAdapter.setfilterUserid(filterUidList);
                if (!isNull(filter_sel_str)) mAdapter.setfilter_sel_str(filter_sel_str);
                if (haved_ids != null) mAdapter.setHavedUserId(haved_ids);
                if(maxnum>0) mAdapter.setMaxNum(maxnum);
                mAdapter.sethide_noactive(hide_noactive);
                mAdapter.setSeledListener(this);
                mAdapter.setuserselList(userselList);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setList(userlists);
                mAdapter.notifyDataSetChanged();
            }
            emptyLayoutView.setVisibility(View.GONE);
        } else {
            current_page = 0;
            getDBList();
        }
    }


    private void hideInputMethod() {
        // peekDecorView returns null if the window has no decor view yet, and then there is no
        // keyboard to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard on the search box each time the fragment resumes.
        mInputMethodManager.showSoftInput(exittxt, 0);
    }

    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> selList) {
        // Redraws the selection marks from the held userselList; does nothing before the first
        // adapter exists.
        if (mAdapter != null) {
            mAdapter.setuserselList(userselList);
            mAdapter.notifyDataSetChanged();
        }

    }

    private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {

        @Override
        public void onUserChange(ArrayList<SimpleUser> selList) {
            // Changes that arrive before the adapter exists are dropped. The list is refilled in
            // place rather than replaced, so the list given to setseled_list shows the same
            // selection.
            if (mAdapter != null) {
                if (userselList == null) userselList = new ArrayList<>();
                userselList.clear();
                for (SimpleUser user : selList) {
                    userselList.add(user);
                }
                mAdapter.setuserselList(userselList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
