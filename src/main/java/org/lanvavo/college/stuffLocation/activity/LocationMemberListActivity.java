/*
 * Shows the members of one location-sharing group and lets the current user open a member's trace,
 * rename the group, add or remove members, or delete the whole group. Each load starts in
 * getLocation, which asks the application object for a fresh position and shows the progress bar.
 * The answer comes back as a broadcast on the location action, and handleEvent then requests the
 * member list, sending coordinates only when the broadcast reports success. Online and offline
 * members from the response are flattened into plist, with one separator row before the offline
 * ones, while personlocationList keeps only real members. mStatus switches between normal and
 * manage mode, and isChange makes onDestroy tell other screens to refresh.
 */
package org.lanvavo.college.stuffLocation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelMemberFragmentActivity;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.stuffLocation.adapter.LocationMemberListAdapter;
import org.lanvavo.college.stuffLocation.entity.Locationstatus;
import org.lanvavo.college.stuffLocation.entity.PersonLocationInfo;
import org.lanvavo.college.stuffLocation.interface2.IondelbtnClickListener;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Implements View.OnClickListener itself, so every clickable view registered in initView,
 * including those inside the two header views, is handled by the single onClick switch on view id.
 */
public class LocationMemberListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both are overwritten in getExras from the launching intent; groupId is sent with every
     * request made from this screen.
     */
    private String groupId = "";
    private String groupName = "";
    private ArrayList<SimpleUser> userselList;
    /**
     * Backing list handed to the adapter: online members, then one item-type 1 separator if any
     * offline members exist, then offline members. Item-click positions index into this list.
     */
    private List<PersonLocationInfo> plist = new ArrayList<>();
    /**
     * Holds only real members, never the separator, so its size is the true member count used to
     * detect deleting the last member.
     */
    private List<PersonLocationInfo> personlocationList = new ArrayList<>();
    private LocationMemberListAdapter mLocationMemberListAdapter;
    private View headview, headviewAdd;
    /**
     * 0 means normal mode and 1 means manage mode; item taps only act in mode 0.
     */
    private int mStatus;
    private ProgressBar mProgressbar;

    private RelativeLayout mTitlebar;

    private ImageButton mButtonTitleLeft;
    private TextView mTvMenu1, mTvMenu2, mTvMenu3, mTvDelete;
    private TextView mTvGroupname;
    private ImageView mArrow;
    private RelativeLayout mRvGroupname;
    private RecyclerView mRv;
    private LinearLayout mLayoutAdd;
    private BroadcastReceiver mReceiver;
    private RefreshLoadmoreLayout mRefreshlayout;
    /**
     * Compared against resultCode, not requestCode, in onActivityResult: 1000 carries a new group
     * name back and 1001 means members were added.
     */
    public static int RESULTCODE_UPDATE = 1000;
    public static int RESULTCODE_ADDMEMBER = 1001;

    /**
     * Set after a rename, a member deletion or a group deletion; onDestroy reads it to decide
     * whether to send the change broadcast.
     */
    private boolean isChange;
    /**
     * Counters for the batched notice loop in setDelMessage(List): mSize is how many recipients
     * are still left and mPosition is the next index into that list. They are fields because the
     * posted runnable updates them on every tick.
     */
    private int mSize;
    private int mPosition;
    private boolean isnew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before initListener attaches to them, and the receiver is registered
        // before getLocation so that even a fast location broadcast is caught.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activitylocationlist);
        initView();
        initListener();
        registerReceiver();
        getLocation();
    }

    /**
     * Registers through the Context, not LocalBroadcastManager, and the receiver is unregistered
     * in onDestroy, so mReceiver must be set before the activity is destroyed.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("org.lanvavo.college.location");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, filter);
    }

    /**
     * Returns before any position is known; the result arrives later as the broadcast handled in
     * handleEvent. The progress bar shown here stays visible until the member-list request's
     * onAfter hides it.
     */
    private void getLocation() {
        ((DingdingApplication) mappContext).nowgetlocation();
        mProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches load the list; the boolean only decides whether lat and lng are attached. A
     * broadcast without the "success" extra counts as a failure.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.college.location".equals(intent.getAction())) {
            if (intent.getBooleanExtra("success", false)) {
                //获取位置成功
                getMemberListData(true);
            } else {
                getMemberListData(false);
            }
        }
    }

    @Override
    protected void getExras() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        userselList = getIntent().getParcelableArrayListExtra("exeuserList");
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Passes only groupId and groupName, so when the screen is started this way the exeuserList
     * extra is absent and userselList is null.
     */
    public static void startLocationMemberActivity(Activity context, String groupId, String groupName) {
        Intent intent = new Intent(context, LocationMemberListActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    private void initView() {
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mTvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        mTvMenu1.setOnClickListener(this);
        mTvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        mTvMenu2.setOnClickListener(this);
        mTvMenu3 = (TextView) findViewById(R.id.tv_menu3);
        mTvMenu3.setOnClickListener(this);
        mTitlebar = (RelativeLayout) findViewById(R.id.titlebar);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDelete.setOnClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is given plist itself, so clearing and refilling plist and then calling
        // notifyDataSetChanged updates the rows in place. Assigning a new list to plist would
        // leave the adapter showing the old one.
        mLocationMemberListAdapter = new LocationMemberListAdapter(plist);
        // The group-name header is attached permanently, while the add-member header inflated
        // below is only attached in manage mode by enterManage.
        headview = LayoutInflater.from(this).inflate(R.layout.headview_locationname, null);
        mRvGroupname = (RelativeLayout) headview.findViewById(R.id.rv_groupname);
        mRvGroupname.setOnClickListener(this);
        mTvGroupname = (TextView) headview.findViewById(R.id.tv_groupname);
        mTvGroupname.setText(groupName);
        mLocationMemberListAdapter.setHeaderView(headview);
        headviewAdd = LayoutInflater.from(this).inflate(R.layout.headview_locationadd, null);
        mLayoutAdd = (LinearLayout) headviewAdd.findViewById(R.id.layout_add);
        mLayoutAdd.setOnClickListener(this);
        mRv.setAdapter(mLocationMemberListAdapter);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mTitlebar.setOnClickListener(this);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mRv.setOnClickListener(this);
        mRefreshlayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshlayout);
    }


    private void initListener() {
        mLocationMemberListAdapter.setOnDelClickLister(new IondelbtnClickListener() {
            @Override
            public void onClick(PersonLocationInfo info) {
                // When only one real member is left, removing it is turned into a prompt to delete
                // the whole group. For example, with two members the size is 2, so delMember
                // removes just that uid.
                if (personlocationList.size() == 1) {
                    showDelDialog();
                } else {
                    delMember(info.getUid());
                }
            }
        });

        mLocationMemberListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps do nothing in manage mode or on rows whose id is empty.
                if (mStatus == 0 && !TextUtils.isEmpty(plist.get(position).getId())) {
                    //判断是否是自己的时候
                    if (plist.get(position).getUid().equals(getCurrentUser().getId())) {
                        goMap(position);
                    } else if ("1".equals(plist.get(position).getStatus())) {
                        if ("1".equals(plist.get(position).getIs_location())) {
                            goMap(position);
                        } else {
                            ToastUtils.showLongToast(LocationMemberListActivity.this, "无法获取对方的位置，请联系对方了解情况");
                        }
                    } else if ("0".equals(plist.get(position).getStatus())) {
                        ToastUtils.showLongToast(LocationMemberListActivity.this, "对方还未同意你的定位要求，无法查看");
                    } else if ("2".equals(plist.get(position).getStatus())) {
                        ToastUtils.showLongToast(LocationMemberListActivity.this, "对方未同意你的定位要求，无法查看");
                    }
                }

            }
        });

        // Pull-to-refresh reruns the whole location-then-list cycle, and the refresh indicator is
        // closed by refreshSuccess in the list request's onSuccess.
        mRefreshlayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
                getLocation();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {

            }
        });

        // Load-more is switched off because the whole member list arrives in one response.
        mRefreshlayout.setLoadmoreable(false);
    }

    /**
     * Opens the trace for the tapped row on today's date, formatted as a four-digit year, month
     * and day joined by hyphens. prepage_id carries the row's id, while uid carries the member's
     * user id.
     */
    private void goMap(int position) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str_time = formatter.format(curDate);
        Intent intent = new Intent(this, LocationTraceActivity.class);
        intent.putExtra("uid", plist.get(position).getUid());
        intent.putExtra("username", plist.get(position).getUser_name());
        intent.putExtra("location_date", str_time);
        intent.putExtra("prepage_id", plist.get(position).getId());
        startActivity(intent);
    }

    private void getMemberListData(final boolean useLocation) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);

        // Without a position the lat and lng keys are left out of the request entirely rather than
        // sent empty.
        if (useLocation) {
            map.put("lat", getPosition().getLat());
            map.put("lng", getPosition().getLng());
        }

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "https://location.example/app/user/list", map) {
            @Override
            public Object parse(JSONObject obj) throws RequestException {
                // The parsed type must match the callback's generic type below,
                // PersonLocationInfo, which carries separate online and offline lists.
                return BaseResult_New.fromJsonObject(obj.toString(), PersonLocationInfo.class);
            }
        }, new AbsNetWorkCallBack<PersonLocationInfo>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, PersonLocationInfo result) {
                // Both lists are cleared before refilling, so repeated refreshes replace the rows
                // instead of appending duplicates.
                plist.clear();
                personlocationList.clear();
                List<PersonLocationInfo.OnlineBean> online = result.getOnline();
                List<PersonLocationInfo.OfflineBean> offline = result.getOffline();
                if (online != null) {
                    for (int i = 0; i < online.size(); i++) {
                        PersonLocationInfo.OnlineBean onlineBean = online.get(i);
                        // Each OnlineBean is copied field by field into a PersonLocationInfo so
                        // that online and offline members share one row type in the adapter.
                        PersonLocationInfo personLocationInfo = new PersonLocationInfo(onlineBean.getId(),
                                onlineBean.getUid(), onlineBean.getGroup_id(), onlineBean.getStatus(), onlineBean.getCreatetime(),
                                onlineBean.getUser_name(), onlineBean.getAvatar(), onlineBean.getDistance(),
                                onlineBean.getAddress(), onlineBean.getIs_location());
                        personLocationInfo.setOnline(true);//设置为在线状态
                        personLocationInfo.setItemType(2);//设置为普通条目
                        plist.add(personLocationInfo);
                        personlocationList.add(personLocationInfo);
                    }
                }
                // The separator is added only when at least one offline member exists. For
                // example, 3 online and 2 offline members give plist 6 items (positions 0–2
                // online, 3 separator, 4–5 offline), while personlocationList gets 5.
                if (offline != null && offline.size() > 0) {
                    PersonLocationInfo emptyInfo = new PersonLocationInfo();
                    emptyInfo.setItemType(1);
                    plist.add(emptyInfo);

                    for (int i = 0; i < offline.size(); i++) {
                        PersonLocationInfo.OfflineBean offlineBean = offline.get(i);
                        PersonLocationInfo personLocationInfo = new PersonLocationInfo(offlineBean.getId(),
                                offlineBean.getUid(), offlineBean.getGroup_id(), offlineBean.getStatus(), offlineBean.getCreatetime(),
                                offlineBean.getUser_name(), offlineBean.getAvatar(), offlineBean.getDistance(),
                                offlineBean.getAddress(), offlineBean.getIs_location());
                        personLocationInfo.setOnline(false);//设置为不在线状态
                        personLocationInfo.setItemType(2);
                        plist.add(personLocationInfo);
                        personlocationList.add(personLocationInfo);
                    }
                }

                // Closes the pull-to-refresh indicator before the adapter redraws from the
                // refilled plist.
                mRefreshlayout.refreshSuccess();
                mLocationMemberListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
            }

            // Hides the progress bar that getLocation showed.
            @Override
            public void onAfter(HttpRequest request) {
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On success, the deleted member gets a private chat notice and the list is reloaded through
     * the full getLocation cycle, so the removed row disappears.
     */
    private void delMember(final String memberId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);
        map.put("member_id", memberId);

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "https://location.example/app/user/del", map) {
            @Override
            public Object parse(JSONObject obj) throws RequestException {
                return BaseResult_New.fromJsonObject(obj.toString());
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest httpRequest, Object result) {
                // Marked before reloading so that onDestroy sends the change broadcast even if the
                // reload does not complete.
                isChange = true;
                getLocation();
                setDelMessage(memberId);
                ToastUtils.showLongToast(LocationMemberListActivity.this, "删除成功");
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
            }
        });
    }


    /**
     * Results on this screen are handled in each request's own callback, so these base-class hooks
     * stay empty.
     */
    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            // tv_menu1 and tv_menu3 toggle between manage and normal mode; the titlebar and the
            // RecyclerView also route here but have no case, so taps on them do nothing.
            case R.id.tv_menu1:
                enterManage();//进入管理模式
                break;
            case R.id.tv_menu3:
                //退出管理模式，切换回普通模式
                enterNormal();
                break;
            case R.id.tv_menu2:
                // Passes the current user's id and the group id.
                Intent intent = new Intent(this, LocationUsersActivity.class);
                intent.putExtra("uid", getCurrentUser().getId());
                intent.putExtra("group_id", groupId);
                startActivity(intent);
                break;
            case R.id.tv_delete://删除
                delLocationGroupDialog();
                break;
            case R.id.layout_add://添加
                // Opens the member picker for this group with request code 1; it is expected to
                // come back with RESULTCODE_ADDMEMBER, which triggers a reload.
                Intent addlocationgroup = new Intent(mappContext, SelMemberFragmentActivity.class);
                addlocationgroup.putExtra("list_type", 2);
                addlocationgroup.putExtra("selme", false);
                addlocationgroup.putExtra("first_me", false);
                addlocationgroup.putExtra("titlestr", "选择");
                addlocationgroup.putExtra("entry", "10");
                addlocationgroup.putExtra("addtype", "1");
                addlocationgroup.putExtra("for_location", true);
                addlocationgroup.putExtra("groupId", groupId);
                startActivityForResult(addlocationgroup, 1);
                break;

            case R.id.rv_groupname://修改群名
                // Also uses request code 1, which is why onActivityResult tells the two outcomes
                // apart by resultCode only.
                Intent intent2 = new Intent(this, GroupNameChangeActivity.class);
                intent2.putExtra("groupId", groupId);
                intent2.putExtra("groupName", groupName);
                startActivityForResult(intent2, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For RESULTCODE_UPDATE, data must be non-null and carry the name under the lowercase key
        // "groupname". Any other result code, such as a cancel, is ignored.
        if (resultCode == RESULTCODE_UPDATE) {
            groupName = data.getStringExtra("groupname");
            mTvGroupname.setText(groupName);
            isChange = true;
        } else if (resultCode == RESULTCODE_ADDMEMBER) {
            getLocation();
        }
    }

    /**
     * 进入管理模式
     */
    private void enterManage() {
        // Besides switching the adapter to manage mode, this adds the add-member header under the
        // group-name header, shows the delete button and menu3, and hides menu1 and menu2.
        this.mStatus = 1;
        mLocationMemberListAdapter.addHeaderView(headviewAdd);
        mTvDelete.setVisibility(View.VISIBLE);
        mTvMenu1.setVisibility(View.GONE);
        mTvMenu2.setVisibility(View.GONE);
        mLocationMemberListAdapter.setMode(true);
        mLocationMemberListAdapter.notifyDataSetChanged();
        mTvMenu3.setVisibility(View.VISIBLE);
    }

    /**
     * 进入正常模式
     */
    private void enterNormal() {
        // Undoes enterManage step for step, so the add header is removed and item taps work again.
        this.mStatus = 0;
        mLocationMemberListAdapter.removeHeaderView(headviewAdd);
        mTvDelete.setVisibility(View.GONE);
        mTvMenu1.setVisibility(View.VISIBLE);
        mTvMenu2.setVisibility(View.VISIBLE);
        mLocationMemberListAdapter.setMode(false);
        mLocationMemberListAdapter.notifyDataSetChanged();
        mTvMenu3.setVisibility(View.GONE);
    }

    /**
     * 提醒是否删除最后一名成员
     *
     */
    private void showDelDialog() {
        // The dialog is shown first and its window content is then replaced with the custom
        // layout, so the cancel and ok views are looked up in the window, not the dialog.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_del_last);

        TextView tvcancel = (TextView) window.findViewById(R.id.cancel);
        TextView tvok = (TextView) window.findViewById(R.id.ok);

        tvcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirming deletes the whole group rather than only the last member.
                delGroup();
                dialog.dismiss();
            }
        });
    }

    /**
     * The response is parsed as a list of Locationstatus records with one uid each. These become
     * the recipients of the notice, and the screen then closes.
     */
    private void delGroup() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "https://location.example/app/group/delGroup", map) {
            @Override
            public Object parse(JSONObject obj) throws RequestException {
                return BaseResult_New.fromJsonArray(obj.toString(), Locationstatus.class);
            }
        }, new AbsNetWorkCallBack<List<Locationstatus>>() {
            @Override
            public void onBefore(HttpRequest httpRequest) {
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, List<Locationstatus> result) {
                ToastUtils.showLongToast(LocationMemberListActivity.this, "删除成功");
                setDelMessage(result);
                // Set before finish so that the onDestroy triggered by finishing sends the change
                // broadcast.
                isChange = true;
                finish();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
            }

            @Override
            public void onAfter(HttpRequest request) {
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * No message is sent when the removed uid is the current user's own id; userId must not be
     * null because equals is called on it.
     */
    private void setDelMessage(String userId) {
        if (!userId.equals(getCurrentUser().getId())) {
            TextMessage content = TextMessage.obtain("我已停止在上班期间获取你的位置，请知悉");
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userId, content, "", "", null, null);
        }
    }

    /**
     * Drops the current user's own record so the notice goes only to the other members.
     */
    private void setDelMessage(List<Locationstatus> result) {
        final ArrayList<Locationstatus> userlist = new ArrayList<>();
        for (Locationstatus locationstatus : result) {
            if (!getCurrentUser().getId().equals(locationstatus.getUid())) {
                userlist.add(locationstatus);
            }
        }
        mSize = userlist.size();
        mPosition = 0;
        // The Handler is created on the calling thread, normally the main thread, so every posted
        // runnable runs there. The started thread only posts the first run, with no delay.
        final Handler handler = new Handler();
        // Sends the notice in batches of at most 5 recipients per second
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example with 12 recipients: the first tick sends indexes 0–4 and leaves
                        // mSize 7, the second sends 5–9 and leaves 2, the third sends 10–11 and
                        // leaves -3, and the fourth tick stops.
                        if (mSize > 0) {
                            for (int i = 0; i < (mSize >= 5 ? 5 : mSize); i++) {
                                // Every recipient gets the same text, read from a string resource.
                                TextMessage content = TextMessage.obtain(LocationMemberListActivity.this.getString(R.string.string_nomoretips));
                                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userlist.get(mPosition).getUid(), content, "", "", null, null);
                                mPosition++;
                            }
                            mSize = mSize - 5;
                            handler.postDelayed(this, 1000);
                        } else {
                            // The loop ends because nothing reposts the runnable once mSize drops
                            // to zero or below.
                            handler.removeCallbacks(this);
                        }
                    }
                }, 0);
            }
        });
        thread.start();
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /**
     * 删除位置共享弹出对话框
     *
     */
    private void delLocationGroupDialog() {
        // Same dialog steps as showDelDialog but with a different layout; confirming also calls
        // delGroup.
        final Dialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delgruop);

        TextView tvcancel = (TextView) window.findViewById(R.id.cancel);
        TextView tvok = (TextView) window.findViewById(R.id.ok);
        tvcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tvok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delGroup();
                mDialog.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The change broadcast goes through LocalBroadcastManager, so only receivers in this app
        // process see it, and it is sent only when something was changed here.
        if (isChange) {
            Intent intent = new Intent("org.lanvavo.college.changestufflocation");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Unregisters the Context-level receiver from onCreate before the base class tears the
        // activity down.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
