/*
 * Shows a pull-to-refresh, paged list of nearby users and lets the user invite one, open a
 * profile, search, or start a QR scan. Loading starts in onCreate: either a new location fix is
 * requested, after the location permission, and awaited as a broadcast, or the stored position is
 * used at once. A usable fix leads to getlistdata and a failure leads to locfailed. Each page
 * fetch is request 112, and its description, "refresh" or "loadmore", travels to the before,
 * after, success and failure callbacks so they know whether to replace or extend nearusers.
 * current_page is shared by the loading listener and the failure handler.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AddLianxiRecyclerAdapter;
import org.lanvavo.college.entity.InviteUser;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class AddLianxirenActivity extends BaseCompatActivity {
    private ImageButton back;
    private Button right;
    private TextView title;
    private View search_lay;

    private ProgressBar progressBar;
    private XRecyclerView mRecyclerView;
    private AddLianxiRecyclerAdapter nearadapter;

    /**
     * Zero-based page sent to the server. It is reset to 0 on refresh, incremented before a load
     * more, and decremented again if that load more fails, so it names the last page that loaded.
     */
    private int current_page = 0;

    /**
     * Single list instance that the adapter shows. Refresh clears and refills it and load more
     * appends to it, so the adapter always reads current data.
     */
    private ArrayList<SimpleUser> nearusers = new ArrayList<SimpleUser>();

    /**
     * Last user built for an invitation by the add button. It is overwritten on each tap.
     */
    private InviteUser addclient;

    private String lat;
    private String lng;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Remembers whether a location fix was requested in onCreate. onDestroy reads it to unregister
     * the receiver only when one was registered.
     */
    private boolean regetloc;

    private boolean mloc_ing;
    private boolean mloc_fail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addlianxi);

        // mRecyclerView must already be bound by findView at this point, or this dereference
        // throws.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // A true result means a new fix is needed and will be reported by broadcast. A false
        // result means the stored position is read and used directly.
        regetloc = getApplicationContext().maybegetlocation();

        if (regetloc) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 is matched in onRequestPermissionsResult, which starts the fix
                // once the permission is granted or falls back to locfailed.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                getApplicationContext().nowgetlocation();
            }

            mFilter = new IntentFilter("org.lanvavo.college.location");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
            // The receiver is registered whether or not the permission is granted yet. It is
            // unregistered in onDestroy under the same regetloc check.
            this.registerReceiver(mReceiver, mFilter);
        } else {
            lng = getPosition().getLng();
            lat = getPosition().getLat();

            // A longitude string starting with "0", such as "0.0", is treated as having no usable
            // position. The spinner is hidden and the empty list is shown instead of a request.
            if (lng.startsWith("0")) {
                progressBar.setVisibility(View.GONE);
                locfailed();
            } else {
                getlistdata("refresh");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 comes from the location request in onCreate. Code 101 comes from the QR button
        // when the camera is not yet allowed, so granting it opens the scanner that the tap could
        // not open.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getApplicationContext().nowgetlocation();
            } else {
                mloc_fail = true;
                progressBar.setVisibility(View.GONE);
                locfailed();
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                mContext.startActivity(intent);
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // The filter already limits delivery to this action. On success the coordinates are read
        // from the stored position, not from the intent, and the first page is requested.
        if ("org.lanvavo.college.location".equals(action)) {
            mloc_ing = false;
            if (intent.getBooleanExtra("success", false)) {
                lng = getPosition().getLng();
                lat = getPosition().getLat();
                getlistdata("refresh");
            } else {
                mloc_fail = true;
                progressBar.setVisibility(View.GONE);
                locfailed();
            }
        }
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
    protected void onDestroy() {
        if (regetloc) {
            // Unregistering only when regetloc is true mirrors the registration, so a receiver is
            // never unregistered that was never registered.
            this.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        this.finish();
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
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        search_lay = findViewById(R.id.search_lay);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        title.setText(getResources().getString(R.string.add_persion3));
        right.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        SearchPersionActivity.class);
                mContext.startActivity(intent);
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("entry", "search");
                MobclickAgent.onEvent(mContext, "linkman_add_dfriend", dataMap);
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 0. Its results replace the list in
                // callBackForServerSucess.
                current_page = 0;
                getlistdata("refresh");
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request. callBackForServerFailed steps it back
                // if the request fails.
                current_page++;
                getlistdata("loadmore");
            }
        });
    }

    /**
     * desci becomes the request description that the callbacks compare against "refresh". Any
     * other value is handled as a load more. lng and lat must be set before the call, since they
     * go straight into the parameters.
     */
    private void getlistdata(String desci) {
        String url = addSysWebService("system_service.php?action=get_nearuser_list");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("page", String.valueOf(current_page));
        params.put("lng", lng);
        params.put("lat", lat);
        getDataFromServer(new HttpRequest(112,
                url, params, desci) {
            @Override
            public Object parse(JSONObject jobject) throws RequestException {
                // Each JSON item becomes a SimpleUser inside an MResult. The success callback
                // casts the result back to that type for request 112.
                return new MResult<SimpleUser>(jobject) {

                    @Override
                    public SimpleUser parse(JSONObject jobject)
                            throws RequestException {
                        return new SimpleUser(jobject);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 111:
                showProgressDialog("请稍后");
                break;
            case 112:
                // The full-screen spinner appears only for a refresh. A load more relies on the
                // list footer instead.
                if ("refresh".equals(request.getDescription())) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 111:
                cancelProgressDialog();
                break;
            case 112:
                // The spinner is hidden for both descriptions, since hiding it when it is already
                // hidden has no effect.
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 111:
                ToastUtils.showToast(mappContext, "已成功发送请求!");
                break;
            case 112:
                MResult<SimpleUser> resultobject = (MResult<SimpleUser>) result;

                ArrayList<SimpleUser> list = resultobject.getObjects();

                // A refresh replaces all entries and closes the pull header. A load more closes
                // the footer and appends only when the page returned items.
                if ("refresh".equals(request.getDescription())) {
                    nearusers.clear();
                    nearusers.addAll(list);
                    mRecyclerView.refreshComplete();
                } else {
                    mRecyclerView.loadMoreComplete();
                    if (list.size() > 0) {
                        nearusers.addAll(list);
                    }
                }

                fill_list();

                // The page size comes from system settings. With a size of 20, a page of 20 items
                // keeps load more on, while a page of 13 shows there is nothing further and turns
                // it off.
                if (list.size() >= getSysInitInfo().getSys_pagesize()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }

                break;
            default:
                break;
        }
    }

    private void fill_list() {
        // The adapter and its three click listeners are set up once. Later calls hand over the
        // same nearusers list and ask for a redraw.
        if (nearadapter == null) {
            nearadapter = new AddLianxiRecyclerAdapter(mContext,
                    nearusers);
            mRecyclerView.setAdapter(nearadapter);
            nearadapter.setaddlisener(addlistener_2);
            nearadapter.setitemlisener(itemlistener);
            nearadapter.setqrlisener(qrcodeclicklistener);
        } else {
            nearadapter.setList(nearusers);
            nearadapter.notifyDataSetChanged();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows whatever nearusers holds, which is empty if nothing has loaded, and disables load
     * more, since no page can be fetched without a position.
     */
    private void locfailed() {
        fill_list();
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 111:
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
            case 112:
                // A refresh resets the pull header; a failed load-more ends the footer and rolls
                // back the page incremented before the request. Both show the server message.
                if ("refresh".equals(request.getDescription())) {
                    mRecyclerView.refreshFail();
                } else {
                    mRecyclerView.loadMoreComplete();
                    current_page--;
                }
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
            default:
                break;
        }
    }
    private View.OnClickListener addlistener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter is expected to tag the clicked view with its SimpleUser. The user's
            // workgroup id is passed as a string so InviteToTeam can test it.
            SimpleUser linkuser = (SimpleUser) v.getTag();

            String fromstr = String.valueOf(linkuser.getworkgroup_id());

            addclient = new InviteUser(linkuser.getClient_id(),
                    linkuser.getNickname(),
                    linkuser.getmobile(), fromstr,
                    linkuser.getNickname());
            InviteToTeam(addclient);

            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("entry", "nearby_dfriend");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", dataMap);
        }
    };

    public void InviteToTeam(InviteUser user) {
        String bgroup_id = user.getworkgroup_id();

        // a non-empty, non-zero workgroup id means the invitation targets the group
        boolean todragon = false;

        if (!isNull(bgroup_id) && !"0".equals(bgroup_id)) {
            todragon = true;
        }

        // When the group check holds, uid carries the group id; otherwise it carries the user's
        // uid. For example, bgroup_id "0" gives bgroup false and the user's uid. origin is always
        // 2 from this screen.
        Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
        intent.putExtra("bgroup", todragon);

        if (todragon) {
            intent.putExtra("uid", bgroup_id);
        } else {
            intent.putExtra("uid", user.getuid());
        }

        intent.putExtra("origin", 2);
        startActivity(intent);
    }

    private View.OnClickListener itemlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag();
            // An is_added value of 1 opens HomePageActivity with only the id. Any other value
            // opens HomePageActivity2 with the full profile in extras, and the nickname fills both
            // name extras.
            if (user.getis_added() == 1) {
                Intent intent = new Intent(mappContext, HomePageActivity.class);
                intent.putExtra("useridstr", user.getClient_id());
                startActivity(intent);
            } else {
                Intent intent = new Intent(mappContext, HomePageActivity2.class);
                intent.putExtra("useravatorstr", user.getAvatar());
                intent.putExtra("useravatar_large", user.getAvatar_large());
                intent.putExtra("usernamestr", user.getNickname());
                intent.putExtra("usernicknamestr", user.getNickname());
                intent.putExtra("useridstr", user.getClient_id());
                intent.putExtra("usercode", user.getusercode());
                intent.putExtra("usermobile", user.getmobile());
                intent.putExtra("userposition", user.getcity_name());
                intent.putExtra("fromstr", "附近盯友");
                intent.putExtra("fromtype", 2);
                startActivity(intent);
            }

            // The analytics event is logged on every item tap, whichever profile screen opens.
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("entry", "nearby_dfriend");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", dataMap);
        }
    };

    private View.OnClickListener qrcodeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without the camera permission, the scanner is opened later from
            // onRequestPermissionsResult under code 101. The analytics event below is logged
            // either way.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 101);
            } else {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                mContext.startActivity(intent);
            }
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("entry", "scan");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", dataMap);
        }
    };
}
