package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.entity.ImageInfos;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupmemGridAdapter4;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.entity.AddAuth;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.GongGaoInfo;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.Uid;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyGridView;
import org.lanvavo.college.view.SpanablePopupMenu;
import org.lanvavo.college.view.SpannableTextView;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 公告 详情
 *
 */
public class GongGaoInfoActivity extends BaseActivity {

    //title按钮
    private ImageButton back;
    private Button right;
    private TextView title;
    private TextView creatname, creattime, gongtitle, readnum;
    private SpannableTextView gongcontent;
    private ImageView img_1, img_2, img_3, img_4;
    private View img_lay;
    private int column_num = 0;
    private MyGridView gridview, gridview2;
    private int id;
    private String groupid;
    private TextView noreadnum, havereadnum, noreadnum2, havereadnum2;
    private GongGaoInfo gonggaoinfo;
    private View noreadlay, havereadlay, more_noreadlay, more_havereadlay, havereadline;
    private AlertDialog dlg;
    private GroupmemGridAdapter4 adapter, adapter2;
    private ArrayList<ImageView> gonggaoImgs = new ArrayList<ImageView>();

    private AllUserDBClient alluserdb;
    private GongGaoDBClient gonggaodb;
    private ProgressBar progressBar;
    private int img_max_w = 0;
    private Drawable progressdrawable;
    private ScrollView scroolview;
    private String remove_auth_id;
    private SpanablePopupMenu mSpanPopupMenu;
    private View unreadNotice;

    private ArrayList<UidInfo> userList;
    private ArrayList<UidInfo> readusers;
    private ArrayList<UidInfo> noreadusers;

    private ArrayList<NoteName> note_names;

    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private long work_creattime;

    private ImageView sendstatusimg;
    private TextView sendstatustxt;
    private View sendstatuslay;
    private boolean from_widget, from_notification, from_today;
    DisplayImageOptions newoptions;
    private Handler handler = new Handler();
    private boolean needget_taskinfo = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_gonggaoinfo);
        super.onCreate(savedInstanceState);
        alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        gonggaodb = GongGaoDBClient.get(mappContext, getCurrentUser().getId());
        userList = alluserdb.getGroupUers_uidInfo(getCurrentUser().getId(), groupid);
        mFilter = new IntentFilter("org.lanvavo.college.gg.send.sucess");
        mFilter.addAction("org.lanvavo.college.work.send.fail");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        needget_taskinfo = true;
        note_names = getApplicationContext().getnote_names();
        if (id > 0) {
            getauth();
        }
        calculatenum();
        newoptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        log_w("oncreat -------+");
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.gg.send.sucess".equals(action)) {
            log_w("approveinfo org.lanvavo.college.gg.send.sucess work_creattime ");
            if (work_creattime != 0L) {
                GongGao gg = intent.getParcelableExtra("gginfo");
                if (gg != null) {
                    if (work_creattime == gg.getLocal_create_time())
                        onSendSuccess(gg);
                }
            }
        } else if ("org.lanvavo.college.work.send.fail".equals(action)) {
            long local_create_time = intent.getLongExtra("local_create_time", 0L);
            log_w("org.lanvavo.college.work.send.fail local_create_time =" + local_create_time);
            if (local_create_time == work_creattime) {
                setSendingStatus("fail");
            }

        }
    }

    private void onSendSuccess(GongGao gg) {
        id = gg.getid();
        setSendingStatus("success");
        getauth();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (id <= 0) {//未发布成功
            if (needget_taskinfo) {
                log_w("onResume ----");
                needget_taskinfo = false;
                getfromdb();
            }
        } else {
            if (needget_taskinfo) {
                needget_taskinfo = false;
                if (userList != null && userList.size() > 0) {
                    getReadList();
                } else
                    getClientList();
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getReadList() {
        getlistdata("refresh");
    }

    @Override
    protected boolean onKeyBack() {
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
        } else
            checkfinish();
        return true;
    }

    private void checkfinish() {
        if (from_widget || from_notification) {
            if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
                startActivity(new Intent(mContext, FirstPageActivity.class));
                finish();
            } else
                finish();
        } else
            finish();
    }


    @Override
    protected boolean onKeyMenu() {
        return false;
    }


    @Override
    protected void onDestroy() {
        try {
            if (handler != null && runnable4 != null) {
                handler.removeCallbacks(runnable4);
            }
            handler = null;
            runnable4 = null;
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        dlg = null;
        progressdrawable = null;
        progressBar = null;
        super.onDestroy();
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        gongtitle = (TextView) findViewById(R.id.gongtitle);
        creatname = (TextView) findViewById(R.id.creatname);
        creattime = (TextView) findViewById(R.id.creattime);
        readnum = (TextView) findViewById(R.id.readnum);
        gongcontent = (SpannableTextView) findViewById(R.id.gongcontent);
        noreadnum = (TextView) findViewById(R.id.noreadnum);
        havereadnum = (TextView) findViewById(R.id.havereadnum);

        gridview = (MyGridView) findViewById(R.id.gridview);
        gridview2 = (MyGridView) findViewById(R.id.gridview2);

        noreadnum2 = (TextView) findViewById(R.id.noreadnum2);
        havereadnum2 = (TextView) findViewById(R.id.havereadnum2);


        noreadlay = findViewById(R.id.noreadlay);
        havereadlay = findViewById(R.id.havereadlay);

        havereadline = findViewById(R.id.havereadline);


        more_noreadlay = findViewById(R.id.more_noreadlay);
        more_havereadlay = findViewById(R.id.more_havereadlay);
        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);
        img_lay = findViewById(R.id.img_lay);

        scroolview = (ScrollView) findViewById(R.id.scroolview);

        sendstatuslay = findViewById(R.id.sendstatuslay);
        sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
        sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
        unreadNotice = findViewById(R.id.gg_arrive_tips);

    }

    @Override
    protected void getExras() {
        id = mIntent.getIntExtra("id", 0);
        groupid = mIntent.getStringExtra("groupid");
        work_creattime = mIntent.getLongExtra("work_creattime", 0L);
        from_widget = mIntent.getBooleanExtra("from_widget", false);
        from_notification = mIntent.getBooleanExtra("from_notification", false);
        from_today = mIntent.getBooleanExtra("from_today", false);

    }

    @Override
    protected void setListener() {
        title.setText("公告详情");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkfinish();
            }
        });
        right.setText("删除");
        right.setVisibility(View.GONE);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id > 0) {
                    deldialog();
                }

            }
        });
        more_noreadlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotonoreadActivity();
            }
        });
        more_havereadlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotohasreadActivity();
            }
        });
        gongcontent.setmSpannableListener(new SpannableTextView.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence charSequence) {
                String spantxt = charSequence.toString();
                handlerSpanable(spantxt);
            }
        });
        unreadNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<SimpleUser> noReadList = new ArrayList<>();
                if (noreadusers != null) {
                    for (UidInfo uidInfo : noreadusers) {
                        noReadList.add(new SimpleUser(uidInfo.getUid(), "", ""));
                    }
                }
                ArriveMessageSendModeDialog.getInstance(view.getContext()).setMessageContent(getCurrentUser().getNickname() + "提醒你去查看TA发布的公告")
                        .sendMessageDialog(view.getContext())
                        .setInfo_id(String.valueOf(id))
                        .setInfo_type(3)
                        .setNoReadPeopleList(noReadList)
                        .setTargetId(groupid)
                        .setConversationType(Conversation.ConversationType.GROUP)
                        .setOnSendArriveSuccessListener(new ArriveMessageSendModeDialog.OnSendArriveSuccess() {
                            @Override
                            public void onSuccess(String Ma_id) {
                                GongGaoDBClient.get(mContext, getCurrentUser().getId()).updateArriveTips(Ma_id, getCurrentUser().getId(), id);
                            }
                        });
                BaseUtil.setUmengEvent(mContext, "bida_gonggaotixing");

            }
        });
    }

    private void gotonoreadActivity() {
        Intent intent = new Intent(this, ReadUsersActivity.class);
        intent.putParcelableArrayListExtra("noreadusers", noreadusers);
        intent.putParcelableArrayListExtra("readusers", readusers);
        intent.putExtra("from", "noread");
        startActivity(intent);
    }

    private void gotohasreadActivity() {
        Intent intent = new Intent(this, ReadUsersActivity.class);
        intent.putParcelableArrayListExtra("readusers", readusers);
        intent.putParcelableArrayListExtra("noreadusers", noreadusers);
        intent.putExtra("from", "hasread");
        startActivity(intent);
    }

    /**
     * 处理各种点击事件
     *
     * @param str
     */
    private void handlerSpanable(String str) {
        if (str.matches("[1-9][0-9]{4,}")) {
            showSpanPopupMenu(str, 1);
        } else if (str.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) { //电话号码
            showSpanPopupMenu(str, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (str.startsWith("http:") || str.startsWith("https:"))
                intent.setData(Uri.parse(str));
            else
                intent.setData(Uri.parse("http://" + str));
            startActivity(intent);
        }

    }


    private void cal_user() {
        ArrayList<Uid> reads = gonggaoinfo.getread_uid_list();
        readusers = new ArrayList<UidInfo>();
        noreadusers = new ArrayList<UidInfo>();
        if (reads == null || reads.size() == 0) {
            noreadusers = userList;
        } else {
            for (UidInfo user : userList) {
                String uid = user.getUid();
                boolean is_in_read = false;
                //从read中找
                for (Uid read : reads) {
                    if (read.uid.equals(uid)) {
                        is_in_read = true;
                        readusers.add(user);
                        break;
                    }
                }
                if (!is_in_read)
                    noreadusers.add(user);
            }
        }

    }

    private void fillinfo() {
        gongtitle.setText(gonggaoinfo.gettitle());

        String creat_nickname = gonggaoinfo.getcreate_nickname();
        String create_id = gonggaoinfo.getcreate_uid();
        //注释名
        if (note_names != null && note_names.size() > 0) {
            for (NoteName notename : note_names) {
                if (notename.getuid().equals(create_id)) {
                    creat_nickname = notename.getnote_name();
                    break;
                }
            }
        }
        creatname.setText(creat_nickname);
        gongcontent.setText(gonggaoinfo.getcontent());

        String creat_time = gonggaoinfo.getcreate_time();
        String mm = creat_time.substring(5, 7);
        String dd = creat_time.substring(8, 10);
        if (mm.startsWith("0")) {
            mm = mm.substring(1) + "月";
        } else
            mm = mm + "月";
        if (dd.startsWith("0")) {
            dd = mm + dd.substring(1) + "日" + creat_time.substring(10, 16);
        } else
            dd = mm + dd + "日" + creat_time.substring(10, 16);
        creattime.setText(dd);
        if (!isNull(gonggaoinfo.getMa_id()) && !"0".equals(gonggaoinfo.getMa_id())) {
            findViewById(R.id.gg_arrive_tips_ico).setVisibility(View.VISIBLE);
        }
        if (userList != null) {
            int floder_member_num = userList.size();
            int read_num = Integer.parseInt(gonggaoinfo.getread_num());
            int noread_num = floder_member_num - read_num;
            readnum.setText("已阅:" + gonggaoinfo.getread_num() + "/" + floder_member_num);
            if (noread_num <= 0) {//未阅
                noreadnum.setVisibility(View.GONE);
                noreadlay.setVisibility(View.GONE);
                havereadline.setVisibility(View.GONE);
            } else {
                noreadnum.setText("未阅 " + String.valueOf(noread_num));
                noreadnum2.setText(noread_num + "人");
                filllist_grid1();
            }

            havereadnum.setText("已阅 " + gonggaoinfo.getread_num());
            havereadnum2.setText(read_num + "人");
            filllist_grid2();
        }
        gonggaoImgs.clear();
        ArrayList<UpImages> upimages = gonggaoinfo.getimages_list();
        if (upimages != null) {
            int size = upimages.size();
            if (size > 0) {
                UpImages upimage = upimages.get(0);
                loadmyImage(upimage, img_1, 0);
            } else
                img_lay.setVisibility(View.GONE);
            if (size > 1) {
                UpImages upimage = upimages.get(1);
                loadmyImage(upimage, img_2, 1);
            }
            if (size > 2) {
                UpImages upimage = upimages.get(2);
                loadmyImage(upimage, img_3, 2);

            }
            if (size > 3) {
                UpImages upimage = upimages.get(3);
                loadmyImage(upimage, img_4, 3);
            }
        } else {
            img_lay.setVisibility(View.GONE);
        }
        boolean showArriveIco = (noreadusers != null && !noreadusers.isEmpty()) && getCurrentUser().getId().equals(create_id);
        unreadNotice.setVisibility(showArriveIco ? View.VISIBLE : View.GONE);
    }

    private void getlistdata(String morealbums) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("notice_id", String.valueOf(id));
        HttpRequest request = new HttpRequest(177,
                addSysWebService("system_service.php?action=get_workgroup_notice_detail"), params, morealbums) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return new MResult<GongGaoInfo>(jsonObject) {
                    @Override
                    public GongGaoInfo parse(JSONObject obj) throws RequestException {
                        GongGaoInfo item = new GongGaoInfo(obj);
                        return item;
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void getauth() {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = addSysWebService("system_service.php?action=get_workgroup_notice_auth");
        params.put("token", getToken());
        params.put("workgroup_id", groupid);
        params.put("notice_id", String.valueOf(id));
        HttpRequest request = new HttpRequest(175, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return new MResult<AddAuth>(jsonObject) {
                    @Override
                    public AddAuth parse(JSONObject obj) throws RequestException {
                        return new AddAuth(obj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void getClientList() {
        String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupid);
        HttpRequest request = new HttpRequest(123, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return new MResult<SimpleUser>(jsonObject) {
                    @Override
                    public SimpleUser parse(JSONObject obj) throws RequestException {
                        return new SimpleUser(obj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private void delgonggao() {
        String url = addSysWebService("system_service.php?action=remove_workgroup_notice");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("notice_id", String.valueOf(id));
        params.put("remove_auth_id", remove_auth_id);
        HttpRequest request = new HttpRequest(178, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return new MResult<BaseResult>(jsonObject) {
                    @Override
                    public BaseResult parse(JSONObject obj) throws RequestException {
                        return new BaseResult(obj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 178:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 178:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 177: {
                MResult<GongGaoInfo> xx = (MResult<GongGaoInfo>) result;
                gonggaoinfo = xx.getObjects().get(0);
                cal_user();
                fillinfo();
                scroolview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroolview.scrollTo(0, 0);
                        progressdrawable = null;
                        progressBar.setIndeterminateDrawable(null);
                        progressBar.setIndeterminate(false);
                        progressBar.setVisibility(View.GONE);
                        scroolview.setVisibility(View.VISIBLE);
                    }
                }, 500);
                //更新本地未读数
                gonggaodb.update("1", xx.getCurrent_time(), getCurrentUser().getId(), id);
                gonggaodb.updateArriveTips(gonggaoinfo.getMa_id(), getCurrentUser().getId(), id);
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                Intent mIntent = new Intent("org.lanvavo.college.gg.read");
                mIntent.putExtra("ggid", id);
                mIntent.putExtra("current_time", xx.getCurrent_time());
                mIntent.putExtra("from_today", from_today);
                mLocalBroadcastManager.sendBroadcast(mIntent);
                break;
            }
            case 123:
                MResult<SimpleUser> xx2 = (MResult<SimpleUser>) result;
                ArrayList<SimpleUser> users = xx2.getObjects();
                userList = new ArrayList<UidInfo>();
                if (users != null && users.size() > 0) {
                    for (SimpleUser user : users) {
                        String mobile;
                        if (user.getis_activated() == 0)
                            mobile = user.getmobile();
                        else
                            mobile = user.getusercode();
                        if (isNull(mobile))
                            continue;
                        UidInfo uidInfo = new UidInfo(user.getClient_id(), user.getNickname(), user.getAvatar());
                        userList.add(uidInfo);
                    }
                }
                getReadList();
                break;
            case 178:
                send_gg_del_broadcast();
                mIntent.putExtra("del_id", id);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
                break;
            case 175:
                MResult<AddAuth> auths = (MResult<AddAuth>) result;
                AddAuth auth = auths.getObjects().get(0);
                remove_auth_id = auth.getremove_auth_id();
                if (!"0".equals(remove_auth_id))
                    right.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 123:
            case 178:
                if (result.getError_code() == 172) {
                    ToastUtils.showLongToast(mContext, "公告不存在或已被移除团队!");
                    progressBar.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                    send_gg_del_broadcast();
                } else if (result.getError_code() != 175) {
                    ToastUtils.showLongToast(mappContext, result.getMsg());
                }
                break;
            case 177:
                if (result.getError_code() != 175 && result.getError_code() != 183) {
                    ToastUtils.showLongToast(mappContext, result.getMsg());
                } else {
                    Toast toast = Toast.makeText(getApplication(), "公告不存在或已删除!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    progressdrawable = null;
                    progressBar.setIndeterminateDrawable(null);
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                    send_gg_del_broadcast();
                }
                break;
            default:
                break;
        }

    }

    private void send_gg_del_broadcast() {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent mIntent = new Intent("org.lanvavo.college.gonggao.delete");
        mIntent.putExtra("ggid", id);
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    /**
     * 根据分辨率计算每行显示的数量和每个view的宽度
     */
    private void calculatenum() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int pad = (int) (80 * dm.density + 0.5);
        int w = (int) (46 * dm.density + 0.5);
        column_num = (dm.widthPixels - pad) / w;
        int pad_img = (int) (38 * dm.density + 0.5);

        img_max_w = dm.widthPixels - pad_img;
    }

    private void filllist_grid1() {
        gridview.setNumColumns(column_num);
        if (adapter == null) {
            adapter = new GroupmemGridAdapter4(this, noreadusers, column_num);
            adapter.setImgListener(imglisener);
            adapter.setnote_names(note_names);
            gridview.setAdapter(adapter);
        } else {
            adapter.setUsers(userList);
            adapter.notifyDataSetChanged();
        }
    }

    private void filllist_grid2() {
        gridview2.setNumColumns(column_num);
        if (adapter2 == null) {
            adapter2 = new GroupmemGridAdapter4(this, readusers, column_num);
            adapter2.setImgListener(imglisener);
            adapter2.setnote_names(note_names);
            gridview2.setAdapter(adapter2);
        } else {
            adapter2.setUsers(readusers);
            adapter2.notifyDataSetChanged();
        }
    }


    private OnClickListener imglisener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            gotohomepage(v);
        }
    };
    private View.OnClickListener imgclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            ArrayList<String> bigurls = new ArrayList<String>();
            ArrayList<ImageInfos> infos = new ArrayList<ImageInfos>();
            ArrayList<UpImages> upimages = gonggaoinfo.getimages_list();
            if (upimages != null && upimages.size() > 0) {
                int index = 0;
                for (UpImages upimage : upimages) {
                    String url = upimage.getimgurlbig();
                    bigurls.add(url);
                    ImageView iv = gonggaoImgs.get(index);
                    ImageInfos image = getImageInfos(iv, url, upimage.getimgurl());
                    infos.add(image);
                    index++;
                }
            }
            startToShowPicAnimationActivity(pos, infos);
        }
    };

    public void gotohomepage(View v) {
        UidInfo user = (UidInfo) v.getTag(R.id.TAG);
        Intent intent = new Intent(mContext, HomePageActivity.class);
        intent.putExtra("useridstr", user.getUid());
        startActivity(intent);
    }

    private void deldialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("确认删除此公告?");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                delgonggao();
            }
        });
    }


    private void loadmyImage(UpImages upimage, ImageView iv, int pos) {
        gonggaoImgs.add(iv);
        String bigurl = upimage.getimgurlbig();
        iv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(bigurl, iv, newoptions, null);
        iv.setTag(pos);
        iv.setOnClickListener(imgclicklistener);
    }

    private Runnable runnable4 = new Runnable() {
        @Override
        public void run() {
            setSendingStatus("");
        }

    };

    private void setSendingStatus(String sendstatus) {
        if ("fail".equals(sendstatus)) {
            sendstatuslay.setBackgroundColor(0xffffadad);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("发布失败");
        } else if ("sending".equals(sendstatus)) {
            sendstatuslay.setBackgroundColor(0xffff9310);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setVisibility(View.GONE);
            sendstatustxt.setText("发布中...");
        } else if ("success".equals(sendstatus)) {
            sendstatuslay.setBackgroundColor(0xff12b594);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("发布成功");
            handler.postDelayed(runnable4, 1500);
            getauth();
        } else {
            sendstatuslay.setVisibility(View.GONE);
        }
    }

    private void getfromdb() {
        String user_id = getCurrentUser().getId();
        if (gonggaodb == null)
            gonggaodb = GongGaoDBClient.get(mappContext, getCurrentUser().getId());
        GongGao gginfo = gonggaodb.select_bytime(user_id, work_creattime);
        if (gginfo != null) {
            String sendstatus = gginfo.getSendstatus();
            log_w("gginfo.getSendstatus()=  " + sendstatus);
            if (!isNull(sendstatus)) {
                if ("fail".equals(sendstatus)) {
                    setSendingStatus("fail");
                } else if ("success".equals(sendstatus)) {
                    setSendingStatus("success");
                } else {
                    setSendingStatus("sending");
                }
            }
        }
        if (gginfo != null) {
            WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
            if (sendingInfo != null) {
                log_w("Approveinfo gettaskinfo sendingInfo !=null");
                String localpath = sendingInfo.getLocalpath();
                String upimagesstr = sendingInfo.getUpimages();
                if (!isNull(upimagesstr)) {
                    ArrayList<UpImages> upimages = new ArrayList<UpImages>();
                    String[] strs = upimagesstr.split("a12b@");
                    for (String imgstr : strs) {
                        String[] imgstrs = imgstr.split("\\|");
                        if (imgstrs != null && imgstrs.length == 4) {
                            UpImages item = new UpImages(imgstrs[0], imgstrs[1], imgstrs[2], imgstrs[3]);
                            upimages.add(item);
                        }
                    }
                    if (upimages.size() > 0)
                        gginfo.setimages_list(upimages);
                } else if (!isNull(localpath)) {
                    ArrayList<UpImages> upimages = new ArrayList<UpImages>();
                    String[] localimags = localpath.split("a12b@");
                    for (String img : localimags) {
                        if (!isUploadedOssFile(img) && !img.startsWith("file") && !img.startsWith("http:"))
                            img = "file://" + img;
                        UpImages uimage = new UpImages(img, img, "200", "200");
                        upimages.add(uimage);
                    }
                    if (upimages.size() > 0)
                        gginfo.setimages_list(upimages);
                }
            }
            ArrayList<Uid> array = new ArrayList<Uid>(1);
            if (gginfo.getid() > 0)
                this.id = gginfo.getid();
            gonggaoinfo = new GongGaoInfo(gginfo);
            array.add(new Uid(getCurrentUser().getId()));
            gonggaoinfo.setread_uid_list(array);
            if (userList != null) {
                cal_user();
            }
            fillinfo();
            scroolview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroolview.scrollTo(0, 0);
                    progressdrawable = null;
                    progressBar.setIndeterminateDrawable(null);
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.GONE);
                    scroolview.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    private void showSpanPopupMenu(String spantext, int type) {
        if (mSpanPopupMenu == null) {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        if (type == 1) {
            mSpanPopupMenu.setSpantext(spantext);
            if (spantext.startsWith("1") && spantext.length() > 10)
                mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
            else
                mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
            mSpanPopupMenu.setbt1visable(View.VISIBLE);
            mSpanPopupMenu.setbt2visable(View.VISIBLE);
            mSpanPopupMenu.setbt1type(1);
            mSpanPopupMenu.setbt2type(2);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        } else if (type == 2) {
            mSpanPopupMenu.setSpantext(spantext);
            mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
            mSpanPopupMenu.setbt1visable(View.GONE);
            mSpanPopupMenu.setbt2visable(View.GONE);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        }
        mSpanPopupMenu.show();
    }
}
