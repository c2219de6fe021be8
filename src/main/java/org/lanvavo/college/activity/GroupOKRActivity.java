/*
 * Shows a group's OKRs in three tabbed list fragments and counts recent system messages that refer
 * to each OKR. onCreate reads the group's members and note names, builds the tabs, then asks the
 * Rong IM client for the latest system "task_message" messages. When that asynchronous call
 * succeeds or fails, the per-work-item counts sit in OKRMsgArray, get_msg_done is set and each
 * fragment's checkDone runs. Fragments can read both values through the public getters. Because
 * the callback walks the fragments list, setmultiView has to run before the message request.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TabFragmentAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.fragment.OKRListFragment;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class GroupOKRActivity extends BaseCompatActivity implements View.OnClickListener{
    private ImageButton back;
    private Button right;
    private TextView title;
    private TabLayout tablayout;
    private ViewPager viewPager;
    private ArrayList<UidInfo> userList;
    private ArrayList<NoteName> note_names;
    private List<Fragment> fragments;
    private TabFragmentAdapter mtabAdapter;
    private String groupid;
    /**
     * Maps a numeric workid to its number of matching messages; SparseIntArray.get yields 0 for a
     * key that is not present.
     */
    private SparseIntArray OKRMsgArray = new SparseIntArray();
    /**
     * Becomes true once the message lookup has finished, whether it succeeded or not; nothing
     * resets it.
     */
    private boolean get_msg_done = false;
    private boolean get_okrs_done = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupokr);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        String uid = getCurrentUser().getId();
        AllUserDBClient alldbClient = AllUserDBClient.get(mappContext, uid);
        userList = alldbClient.getGroupUers_uidInfo(uid, groupid);
        note_names = this.getApplicationContext().getnote_names();
        // Must come before getsysmsgs_forokr, because the message callback iterates the fragments
        // this call creates.
        setmultiView();

        getsysmsgs_forokr();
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
        tablayout = (TabLayout)findViewById(R.id.tablayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    @Override
    protected void getExras() {
        // The group id is passed to every fragment and also decides which messages are counted.
        this.groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        this.title.setText(R.string.okr_history);
        back.setOnClickListener(this);
        // The right title button is hidden; only the back button gets a click listener.
        right.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.button_title_left:
                // The title back button takes the same path as the back key.
                onKeyBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    private void getsysmsgs_forokr()
    {
        // Counts, per work item, the task news messages for this group found in the fetched system
        // messages.
        RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> listMsg) {
                int count;
                // Clears earlier counts so that a repeated lookup does not add onto them.
                OKRMsgArray.clear();
                if(listMsg != null && listMsg.size() > 0)
                {
                    for (Message msg : listMsg)
                    {
                        JSONObject msg_json = null;
                        MessageContent content = msg.getContent();
                        // Only text messages supply a JSON extra; other content types, and extras
                        // that fail to parse, leave msg_json null, and the message is skipped.
                        if (content instanceof TextMessage)
                        {
                            TextMessage textMessage = (TextMessage) content;
                            String extra = textMessage.getExtra();
                            try {
                                JSONObject extra_js = new JSONObject(extra);
                                msg_json = extra_js;
                            }
                            catch (Exception e) {

                            }
                        }
                        if (msg_json != null) {
                            count = 0;
                            String workid = BaseUtil.jsonget_str(msg_json, "workid");
                            // A missing or non-numeric workid stays 0, and workid 0 is skipped
                            // below, so such messages are never counted.
                            int workid_int = 0;
                            if (workid != null) {
                                try {
                                    workid_int = Integer.parseInt(workid);
                                } catch (NumberFormatException e) {
                                }
                            }
                            if (workid_int != 0) {
                                int category = BaseUtil.jsonget_int(msg_json, "category");
                                String category_s = "";
                                // The integer read is tried first; when it gives 0, the string
                                // value is read instead, so the comparison with "11" still has
                                // something to match.
                                if(category != 0)
                                {
                                    category_s = String.valueOf(category);
                                }
                                else
                                {
                                    category_s = BaseUtil.jsonget_str(msg_json, "category");
                                }
                                if("11".equals(category_s)){
                                    String task_news_type = BaseUtil.jsonget_str(msg_json, "task_news_type");
                                    String workgroup_id = BaseUtil.jsonget_str(msg_json, "workgroup_id");
                                    // Only task_news_type "7" for this activity's groupid is
                                    // counted; for example, three such messages with workid "42"
                                    // leave 42 mapped to 3.
                                    if("7".equals(task_news_type) && groupid.equals(workgroup_id))
                                    {
                                        count = OKRMsgArray.get(workid_int) + 1;
                                        OKRMsgArray.put(workid_int, count);
                                    }
                                }
                            }
                        }
                    }
                }
                setOkrMsgDone();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // An error still marks the lookup done, so each fragment's checkDone runs with
                // empty counts.
                setOkrMsgDone();
            }
        };
        // Asks for at most 200 of the latest messages in the system conversation with target
        // "task_message"; older messages are never counted.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
    }

    /**
     * Marks the lookup done, then has each fragment recheck; the cast requires every entry in
     * fragments to be an OKRListFragment.
     */
    private void setOkrMsgDone()
    {
        get_msg_done = true;
        for(Fragment fragment: fragments)
        {
            ((OKRListFragment)fragment).checkDone();
        }
    }

    private void setmultiView()
    {
        // The three OKRListFragments share the group id and differ only in their "type" argument:
        // "all", "going" and "done", in the same order as the tab titles below.
        fragments = new ArrayList<>();
        OKRListFragment listfragment1 = new OKRListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupid);
        bundle.putString("type", "all");
        listfragment1.setArguments(bundle);

        fragments.add(listfragment1);
        OKRListFragment listfragment2 = new OKRListFragment();
        bundle = new Bundle();
        bundle.putString("groupid", groupid);
        bundle.putString("type", "going");
        listfragment2.setArguments(bundle);
        fragments.add(listfragment2);
        OKRListFragment listfragment3 = new OKRListFragment();
        bundle = new Bundle();
        bundle.putString("groupid", groupid);
        bundle.putString("type", "done");
        listfragment3.setArguments(bundle);

        fragments.add(listfragment3);
        String[] tablestr = {"全部", "进行中", "已结束"};
        // The adapter is created on the first call; later calls swap in the new fragments and
        // titles.
        if(mtabAdapter == null)
        {
            mtabAdapter = new TabFragmentAdapter(fragments, tablestr, getSupportFragmentManager(), this);
            mtabAdapter.setTab_type(1);
            viewPager.setAdapter(mtabAdapter);
        }
        else
        {
            mtabAdapter.setFragments(fragments, tablestr);
            mtabAdapter.notifyDataSetChanged();
        }
        // setupWithViewPager builds the tabs from the adapter, so the custom views are attached
        // afterwards in the loop.
        tablayout.setupWithViewPager(viewPager);
        View tabview;
        int currentIndex = viewPager.getCurrentItem();
        for(int i = 0; i< tablayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            tabview = mtabAdapter.getTabView(i);
            // At start, only the tab of the current page gets the visible cursor and the accent
            // colour; the others keep whatever getTabView produced.
            if(currentIndex == i)
            {
                ImageView cursor = (ImageView) tabview.findViewById(R.id.selimg);
                cursor.setVisibility(View.VISIBLE);
                TextView title = (TextView) tabview.findViewById(R.id.text);
                title.setTextColor(0xff1cb49d);
            }
            tab.setCustomView(tabview);
        }

        // Keeps tab styling and the pager in step. Selecting shows the cursor, sets the accent
        // colour and moves the pager. Unselecting hides the cursor with INVISIBLE, which keeps its
        // space, and greys the text. Reselecting applies the selected style again.
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabview = tab.getCustomView();
                // A tab without a custom view is ignored, so the pager is not moved for it.
                if(tabview != null) {
                    ImageView cursor = (ImageView) tabview.findViewById(R.id.selimg);
                    cursor.setVisibility(View.VISIBLE);
                    TextView title = (TextView) tabview.findViewById(R.id.text);
                    title.setTextColor(0xff1cb49d);
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabview = tab.getCustomView();
                if(tabview != null) {
                    ImageView cursor = (ImageView) tabview.findViewById(R.id.selimg);
                    cursor.setVisibility(View.INVISIBLE);
                    TextView title = (TextView) tabview.findViewById(R.id.text);
                    title.setTextColor(0xff888888);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View tabview = tab.getCustomView();
                if(tabview != null) {
                    ImageView cursor = (ImageView) tabview.findViewById(R.id.selimg);
                    cursor.setVisibility(View.VISIBLE);
                    TextView title = (TextView) tabview.findViewById(R.id.text);
                    title.setTextColor(0xff1cb49d);
                }
            }
        });
    }

    /**
     * Lets fragments tell whether the message counts are final.
     */
    public boolean isGet_msg_done()
    {
        return get_msg_done;
    }

    /**
     * Returns the live array rather than a copy, so later changes made by a lookup are visible to
     * callers.
     */
    public SparseIntArray getOKRMsgArray()
    {
        return OKRMsgArray;
    }

}
