/*
 * Shows one work report in detail: a header with the poster, time, content, up to four attachment
 * thumbnails and unread/read recipient grids, then a reply list and a reply input. The data comes
 * from the server through request 230 when a report id is known. For a report that is still being
 * sent, it comes instead from local stores keyed by the report's local creation time, and local
 * broadcasts about send success or failure switch the screen over to the server id. Each of the
 * three load paths ends in the same chain: an owner check for the title buttons, then cal_user,
 * addHeadView and filllist_report, so cal_user must run before the header is filled. Replies (233)
 * and deletion (263) share the same request callbacks, and forwarding goes through a selection
 * screen and an instant-message card.
 */
package org.lanvavo.college.activity;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupmemGridAdapter4;
import org.lanvavo.college.adapter.ReportInfoAdapter;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.ReplyId;
import org.lanvavo.college.entity.ReplyInfo;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.ReportInfo;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyGridView;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.RefreshLoadmoreLayout;
import org.lanvavo.college.view.SpanablePopupMenu;
import org.lanvavo.college.view.SpannableTextView;

import xtom.frame.ActivityStack;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.exception.RequestException;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ReportInfoActivity extends BaseActivity
{

    /**
     * Header inflated once by addHeadView and added to the list; when it is null, the head views
     * found by findHeadView do not exist yet.
     */
    private View mheadview;

    private ImageButton back, option;
    private Button right;
    private TextView title;

    // noreadlay 未读状态的名字列表
    // havereadlay 已读状态的名字列表
    // img_lay 附件图片布局
    // sendstatuslay 发送状态View
    private View noreadlay, havereadlay, img_lay, input_bottom, more_noreadlay,
            more_havereadlay, havereadline, sendstatuslay;

    // noreadnum 未读的名字列表标题，显示数量
    // sendname 发送人名字
    // sendtime 发送时间
    private TextView noreadnum, havereadnum, noreadnum2, havereadnum2, sendname,
            sendtime, btn_send, sendstatustxt;

    // gridview 未读状态的名字列表
    // gridview2 已读状态的名字列表
    private MyGridView gridview, gridview2;

    // img_1附件图片1 img_2附件图片2 img_3附件图片3 img_4附件图片4
    private ImageView img_1, img_2, img_3, img_4;

    // 发送状态状态图片
    private ImageView sendstatusimg;

    private SpannableTextView reportcontent;

    private EditText et_sendmessage;

    /**
     * Vertical offset in pixels for the option popup, set in onCreate from 10dp; showPopupMenu
     * falls back to a fixed -30 while it is still 0.
     */
    private int op_y;

    private XtomListView listview;

    private ReportInfoAdapter reportAdapter;

    private GroupmemGridAdapter4 adapter, adapter2;

    // user头像
    // 发送者信息
    private ImageView avatarimg;

    // user头像无图片拼成的默认头像
    // 发送者信息
    private TextView avatar_name;

    private Drawable progressdrawable;

    private ProgressBar progressbar;

    /**
     * Server id as a string; when it is null, getreportinfo reads the local sending or saved copy
     * instead of calling the server. The value "-1" is treated like null by the forward, option
     * and reply-entry clicks.
     */
    private String report_id;

    // 用于判断，本界面是由widget启动
    private boolean from_widget;

    // 用于判断，本界面是由notification启动
    private boolean from_notification;

    private RefreshLoadmoreLayout layout;

    /**
     * Raw integer id from the intent, kept apart from report_id because set_read and the read
     * broadcast take an int; it stays 0 when the screen was opened by creation time only.
     */
    private int id_n;

    /**
     * Local creation time of a report that was written on this device; it is the key for matching
     * send broadcasts, the sending table, the saved report and the WorkSendingInfo row, and 0
     * turns off success matching.
     */
    private long work_creattime;

    private ReportDBClient reportdb;

    private AlertDialog dlg;

    private OptionPopupMenu_New mPopupMenu;

    /**
     * Number of columns in both recipient grids, computed once in calculatenum from the screen
     * width.
     */
    private int column_num = 0;

    /**
     * Set by send_change_brodcast after the unread system messages for this report were handled,
     * so later refreshes skip clearing messages and marking the report read.
     */
    private boolean sended_broadcast = false;

    /**
     * Viewer entries built on the first thumbnail tap and reused for every later tap.
     */
    private ArrayList<ImageInfos> imageInfoses;

    private ArrayList<UidInfo> readusers, noreadusers;

    /**
     * Thumbnails that received an image in the latest header fill; SetHeadinfo clears it first so
     * it never accumulates across refreshes.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver mReceiver;

    private IntentFilter mFilter;

    /**
     * options draws rounded avatars with a placeholder and memory caching; newoptions is used for
     * attachment thumbnails and caches on disk only.
     */
    DisplayImageOptions options, newoptions;

    /**
     * Runs runnable4, which hides the send-status bar; it is set to null in onDestroy after the
     * pending callback is removed.
     */
    private Handler mHandler;

    private ReportInfo reportinfo;

    /**
     * Reply built locally in sendreply and prepended to the list when request 233 succeeds, so the
     * list updates without a new fetch.
     */
    private ReplyInfo reply;

    private ArrayList<NoteName> note_names;

    private SpanablePopupMenu mSpanPopupMenu;

    /**
     * True from onCreate until the first onResume, so the detail loads once on first display and
     * not on every return to the screen.
     */
    private boolean needget_taskinfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so views such as et_sendmessage can be found
        // before the code below uses them.
        setContentView(R.layout.activity_reportinfo);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, everything below is skipped, so no receiver, handler
        // or image options exist for this instance.
        if (checkLoginStatus())
        {
            return;
        }

        mHandler = new Handler();
        // Both send-result actions go to handleEvent; the receiver is registered with the local
        // broadcast manager and removed in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.college.work.send.sucess");
        mFilter.addAction("org.lanvavo.college.work.send.fail");
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        note_names = getApplicationContext().getnote_names();

        calculatenum();

        newoptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .build();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();

        // et_sendmessage is only assigned in findView, so this line needs findView to have run
        // already.
        et_sendmessage.addTextChangedListener(watcher);

        needget_taskinfo = true;

        // Converts 10dp to pixels with rounding, e.g. at density 3.0: 10 × 3 + 0.5 = 30.5, which
        // becomes 30 px.
        op_y = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The flag is cleared before loading, so later resumes do not refetch; refreshing after
        // that is done by pulling the list.
        if (needget_taskinfo)
        {
            needget_taskinfo = false;
            getreportinfo();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected boolean onKeyBack()
    {
        // Back first closes an open span popup and keeps the screen. Otherwise it may open the
        // first page and then finishes; returning true marks the key as handled.
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing())
        {
            mSpanPopupMenu.dimiss();
            return true;
        }
        checkfinish();
        finish();
        return true;
    }

    private void checkfinish()
    {
        // When the screen was opened from a widget or a notification and no FirstPageActivity is
        // in the stack, that page is started first, so finishing this one does not leave the user
        // with nothing open.
        if ((from_widget || from_notification) && ActivityStack.getTopActivity(FirstPageActivity.class) == null)
        {
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }
    }

    @Override
    protected boolean onKeyMenu()
    {
        return false;
    }

    @Override
    protected void onDestroy()
    {

        progressdrawable = null;
        progressbar = null;
        dlg = null;

        // Pending dismiss and status-hide callbacks are removed so they cannot touch views after
        // destruction. The catch absorbs failures here, such as a null broadcastManager when
        // onCreate returned early.
        try
        {
            if (handler != null && runnable != null)
            {
                handler.removeCallbacks(runnable);
            }
            if (mHandler != null && runnable4 != null)
            {
                mHandler.removeCallbacks(runnable4);
            }
            mHandler = null;
            runnable4 = null;
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e)
        {
        }
        super.onDestroy();

    }

    private void handleEvent(Intent intent)
    {
        String action = intent.getAction();
        // Success is only taken when the screen tracks a local creation time and the broadcast
        // carries exactly one changed work whose local_create_time equals it. A batch of several
        // works is ignored even if one of them matches.
        if ("org.lanvavo.college.work.send.sucess".equals(action))
        {
            log_w("reportinfo org.lanvavo.college.work.send.sucess work_creattime ");
            if (work_creattime != 0)
            {
                ArrayList<WorkList> worklist = intent
                        .getParcelableArrayListExtra("changedworks");
                if (worklist != null && worklist.size() > 0)
                {
                    for (WorkList worklist_1 : worklist)
                    {
                        log_w("reportinfo work_creattime = "
                                + work_creattime
                                + ", local_create_time ="
                                + worklist_1.local_create_time);
                        if (work_creattime == worklist_1.local_create_time
                                && worklist.size() == 1)
                        {
                            onSendSuccess(worklist_1);
                            break;
                        }
                    }
                }

            }
        } else if ("org.lanvavo.college.work.send.fail".equals(action))
        {
            // A failure broadcast names its report only by local creation time, so the status bar
            // turns to failed when that time equals work_creattime.
            long local_create_time = intent.getLongExtra("local_create_time", 0);
            if (local_create_time == work_creattime)
            {
                setSendingStatus("fail");
            }
        }
    }

    private void onSendSuccess(WorkList worklist)
    {
        log_w("onSendSuccess");
        // From here on the server id is used, so forwarding, deleting, replying and later
        // refreshes work against the server record.
        report_id = String.valueOf(worklist.id);
        if (reportinfo != null)
        {
            // 保留已有的抄送人和图片
            ArrayList<UidInfo> uidinfos = reportinfo.getworkreport_user_list();
            ArrayList<UpImages> imgs = reportinfo.getimages_list();
            reportinfo = trans_detail(worklist);
            reportinfo.setimages_list(imgs);
            reportinfo.setworkreport_user_list(uidinfos);
        } else
        {
            // With no earlier local copy, cc users and images are rebuilt from the WorkSendingInfo
            // row for the same creation time, because the WorkList alone does not set them here.
            reportinfo = trans_detail(worklist);

            WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?",
                    String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
            if (sendingInfo != null)
            {
                log_w("TaskInfo gettaskinfo  sendingInfo !=null");
                ArrayList<Ccpersion> list = changeJsonToArray(sendingInfo.getCcUsers());
                if (list != null && list.size() > 0)
                {
                    ArrayList<UidInfo> uidinfos = new ArrayList<UidInfo>();
                    for (Ccpersion person : list)
                    {
                        uidinfos.add(new UidInfo(person));
                    }
                    reportinfo.setworkreport_user_list(uidinfos);
                }
                String localpath = sendingInfo.getLocalpath();
                String upimages = sendingInfo.getUpimages();
                if (!isNull(upimages))
                {
                    ArrayList<UpImages> imgs = new ArrayList<UpImages>();
                    // Uploaded images are stored as one string, with entries joined by "a12b@" and
                    // fields within an entry joined by "|". Only entries with exactly four fields
                    // become UpImages; others are dropped, and if none remain the images list is
                    // left unset.
                    String[] images = upimages.split("a12b@");
                    for (String nn : images)
                    {
                        String[] children = nn.split("\\|");
                        if (children != null && children.length == 4)
                        {
                            UpImages image = new UpImages(children[0], children[1], children[2], children[3]);
                            imgs.add(image);
                        }
                    }
                    if (imgs.size() > 0)
                    {
                        reportinfo.setimages_list(imgs);
                    }
                } else if (!isNull(localpath))
                {
                    ArrayList<UpImages> imgs = new ArrayList<UpImages>();
                    String[] images = localpath.split("a12b@");
                    for (String nn : images)
                    {
                        UpImages image = new UpImages(nn, nn, "100", "100");
                        imgs.add(image);
                    }
                    if (imgs.size() > 0)
                    {
                        reportinfo.setimages_list(imgs);
                    }
                }
            }
        }

        layout.refreshSuccess();
        // The poster gets the option menu (forward and delete); anyone else only gets the forward
        // button.
        if (getCurrentUser().getId().equals(reportinfo.getpost_uid()))
        {
            right.setVisibility(View.GONE);
            option.setVisibility(View.VISIBLE);
        } else
        {
            right.setVisibility(View.VISIBLE);
        }
        cal_user();
        addHeadView();
        filllist_report();
        progressbar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        // The success state shows briefly: setSendingStatus posts runnable4, which hides the bar
        // 1500 ms later.
        setSendingStatus("success");
    }

    @Override
    protected void findView()
    {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right2);
        option = (ImageButton) findViewById(R.id.button_title_right);

        title = (TextView) findViewById(R.id.text_title);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);

        input_bottom = findViewById(R.id.input_bottom);

        btn_send = (TextView) findViewById(R.id.btn_send);

        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

        sendstatuslay = findViewById(R.id.sendstatuslay);
        sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
        sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);

    }

    @Override
    protected void getExras()
    {
        // Only a positive id sets report_id. With 0 or a missing extra, report_id stays null and
        // getreportinfo takes the local path by work_creattime.
        id_n = mIntent.getIntExtra("id", 0);
        if (id_n > 0)
        {
            report_id = String.valueOf(id_n);
        }
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
        from_widget = mIntent.getBooleanExtra("from_widget", false);
        from_notification = mIntent.getBooleanExtra("from_notification", false);
    }

    @Override
    protected void setListener()
    {
        title.setText("汇报详情");
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkfinish();
                finish();
            }
        });

        // Both title buttons start hidden; a load path shows the right one once the poster is
        // known.
        right.setText("转发");
        right.setVisibility(View.GONE);
        right.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A report without a server id cannot be forwarded, so the tap is ignored.
                if (isNull(report_id) || "-1".equals(report_id))
                {
                    return;
                }
                cc();
                MobclickAgent.onEvent(mappContext, "workreport_forward");
            }
        });

        option.setVisibility(View.GONE);
        option.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isNull(report_id) || "-1".equals(report_id))
                {
                    return;
                }
                showPopupMenu();
                MobclickAgent.onEvent(mappContext, "workreport_detail_more");
            }
        });

        btn_send.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden before sending. peekDecorView can return null if the
                // window has no decor yet, in which case hiding is skipped.
                View v1 = getWindow().peekDecorView();
                if (v1 != null)
                {
                    mInputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(),
                            0);
                }
                sendreply();
            }
        });

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener()
        {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v)
            {
                getreportinfo();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v)
            {
            }
        });
        // Replies come in one response, so only pull-to-refresh is active and load-more stays off.
        layout.setLoadmoreable(false);

        final RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.root_layout);

        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {

                // Keyboard detection by height: if the container is more than a quarter shorter
                // than the root view, the keyboard counts as up. For example, a root of 1920 px
                // and a container of 1200 px gives 720 > 480, so onKeyboardUp runs.
                int height = containerLayout.getRootView().getHeight();
                int heightDiff = height - containerLayout.getHeight();
                if (heightDiff > (int) (height * 0.25f))
                { // 当y方向可见高度小于原始高度的3/4时，我们认为软键盘弹出了。
                    onKeyboardUp();
                } else
                {
                    onKeyboardDown();
                }

            }
        });

    }

    private void onKeyboardUp()
    {
        // Position 0 is the header view, so selecting position 1 scrolls the first reply row to
        // the top while the input is in use.
        listview.setSelection(1);
    }

    private void onKeyboardDown()
    {
    }

    private void addHeadView()
    {
        // The header is inflated and added only once; later loads only refill its views, which
        // avoids stacking several headers in the list.
        if (mheadview == null)
        {
            mheadview = LayoutInflater.from(mContext).inflate(
                    R.layout.report_head, null);
            findHeadView(mheadview);
            SetHeadinfo();
            listview.addHeaderView(mheadview);
        } else
        {
            SetHeadinfo();
        }
        // The reply input stays hidden until the first header fill, so it cannot be used before
        // the report is known.
        input_bottom.setVisibility(View.VISIBLE);
    }

    private void findHeadView(View v)
    {
        noreadnum = (TextView) v.findViewById(R.id.noreadnum);
        havereadnum = (TextView) v.findViewById(R.id.havereadnum);
        noreadnum2 = (TextView) v.findViewById(R.id.noreadnum2);
        havereadnum2 = (TextView) v.findViewById(R.id.havereadnum2);
        noreadlay = v.findViewById(R.id.noreadlay);
        havereadlay = v.findViewById(R.id.havereadlay);
        more_noreadlay = v.findViewById(R.id.more_noreadlay);
        more_havereadlay = v.findViewById(R.id.more_havereadlay);
        gridview = (MyGridView) v.findViewById(R.id.gridview);
        gridview2 = (MyGridView) v.findViewById(R.id.gridview2);
        img_lay = v.findViewById(R.id.img_lay);
        img_1 = (ImageView) v.findViewById(R.id.img_1);
        img_2 = (ImageView) v.findViewById(R.id.img_2);
        img_3 = (ImageView) v.findViewById(R.id.img_3);
        img_4 = (ImageView) v.findViewById(R.id.img_4);

        avatarimg = (ImageView) v.findViewById(R.id.avatarimg);
        avatar_name = (TextView) v.findViewById(R.id.avatar_name);

        sendname = (TextView) v.findViewById(R.id.name);
        sendtime = (TextView) v.findViewById(R.id.usercompany);

        reportcontent = (SpannableTextView) v.findViewById(R.id.content);
        // Selection is enabled so the content can be copied; span taps are handed to
        // handlerSpanable with the tapped text.
        reportcontent.setTextIsSelectable(true);
        reportcontent.setmSpannableListener(new SpannableTextView.MySpannableListener()
        {

            @Override
            public void onSpannableClick(CharSequence text)
            {
                String t = text.toString();
                handlerSpanable(t);
            }
        });

        havereadline = v.findViewById(R.id.havereadline);
    }

    private void handlerSpanable(String text)
    {
        // The three cases: a run of five or more digits not starting with 0 (e.g. "12345") opens
        // the number menu of type 1. A 0-prefixed code, a dash and three or more digits (e.g.
        // "0123-4567") opens type 2. Anything else is opened as a web link.
        if (text.matches("[1-9][0-9]{4,}"))
        {
            showSpanPopupMenu(text, 1);
        } else if (text.matches("0[1-9][0-9]{1,2}-[0-9]{3,}"))
        {
            showSpanPopupMenu(text, 2);
        } else
        {
            Intent it = new Intent("android.intent.action.VIEW");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (text.startsWith("http:") || text.startsWith("https:"))
            {
                it.setData(Uri.parse(text));
            } else
            {
                it.setData(Uri.parse("http://" + text));
            }
            startActivity(it);

        }
    }

    private void cc()
    {
        Intent it = new Intent(mContext, SelOneActivity.class);
        it.putExtra("titlestr", "选择转发对象");
        it.putExtra("cc_report", true);
        // Request code 22 is handled in onActivityResult, which reads the chosen group or user and
        // sends the forward card.
        startActivityForResult(it, 22);
    }

    private void showPopupMenu()
    {
        // The menu is built once with two entries that share optionClickListener, which tells them
        // apart by view id.
        if (mPopupMenu == null)
        {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("转发");
            mPopupMenu.setoptiontxt_2("删除");

            mPopupMenu.setop1lisner(optionClickListener);
            mPopupMenu.setop2lisner(optionClickListener);
        }
        PopupWindow popwindow = mPopupMenu.getpopwindow();
        // Shows the menu under the option button, shifted up by op_y pixels, or by 30 when op_y
        // was never set.
        if (op_y == 0)
        {
            popwindow.showAsDropDown(option, 0, -30);
        } else
        {
            popwindow.showAsDropDown(option, 0, 0 - op_y);
        }
    }

    private OnClickListener optionClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Each branch closes the menu before acting; option1_1 starts forwarding and option1_2
            // asks to confirm deletion.
            switch (v.getId())
            {
                case R.id.option1_1:
                    if (mPopupMenu != null)
                    {
                        mPopupMenu.dimiss();
                    }
                    cc();
                    break;
                case R.id.option1_2:
                    if (mPopupMenu != null)
                    {
                        mPopupMenu.dimiss();
                    }
                    deletedialog();
                    break;
                default:
                    break;
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {

        // Results that are not OK return here, before super.onActivityResult is called.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case 22: {
                Group newgroup = data.getParcelableExtra("selgroup");
                SimpleUser newper = data.getParcelableExtra("seluser");

                JSONObject json = new JSONObject();
                try
                {
                    // The card carries category "7" and the report fields; this is the same
                    // category value that clearunreadmsg looks for in system messages. A
                    // JSONException only drops the remaining fields, and the partial JSON is still
                    // sent.
                    json.put("category", "7");
                    json.put("workreport_id", report_id);
                    json.put("create_uid", reportinfo.getpost_uid());
                    json.put("workreport_content", reportinfo.getcontent());
                    json.put("create_nickname", reportinfo.getpost_nickname());
                    json.put("attachment_type", reportinfo.getis_image());
                    json.put("create_time", reportinfo.getcreate_time());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                ExMessageContent content = ExMessageContent.obtain(
                        "[汇报转发]", json.toString());

                ForwardOrShareMessagecontent f = new ForwardOrShareMessagecontent(this);
                // A group and a user are each forwarded when present, so a result carrying both
                // sends two cards. The success dialog is shown in every case.
                if (newgroup != null)
                {
                    f.onMessageForwardOrShare(content,
                            newgroup, getCurrentUser().getNickname());
                }
                if (newper != null)
                {
                    f.onMessageForwardOrShare(content,
                            newper, getCurrentUser().getNickname());
                }
                success_dialog(getResources().getString(R.string.forward_message_success));

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a non-cancellable toast-style dialog, with the given text as its title when the text
     * is not empty, and posts runnable to dismiss it after 2000 ms.
     */
    protected void success_dialog(String fail_info)
    {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.toast_my);
        if (!isNull(fail_info))
        {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(fail_info);
        }
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Separate from mHandler; it only runs the dialog dismiss, which onDestroy removes if still
     * pending.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (dlg != null)
            {
                dlg.dismiss();
            }
        }
    };

    private void cal_user()
    {
        // Both lists are replaced on every call. An is_read of 0 means unread and any other value
        // means read, and a null or empty user list leaves both lists empty rather than null.
        ArrayList<UidInfo> allusers = reportinfo.getworkreport_user_list();
        readusers = new ArrayList<UidInfo>();
        noreadusers = new ArrayList<UidInfo>();
        if (allusers != null && allusers.size() != 0)
        {
            for (UidInfo user : allusers)
            {
                if (user.is_read == 0)
                {
                    noreadusers.add(user);
                } else
                {
                    readusers.add(user);
                }
            }
        }
    }

    /**
     * Fills the header from reportinfo, using readusers and noreadusers, so cal_user must run
     * first or the size calls below fail on null.
     */
    private void SetHeadinfo()
    {
        reportcontent.setText(reportinfo.getcontent());
        String ftime = reportinfo.getcreate_time();
        // Expects create_time in the form "yyyy-MM-dd HH:mm…". Characters 0–3, 5–6 and 8–9 are
        // joined with dots, then a full weekday name is added, then characters 11–15. The result
        // looks like "yyyy.MM.dd 星期X HH:mm", and a string shorter than 16 characters throws.
        String year = ftime.substring(0, 4) + "." + ftime.substring(5, 7)
                + "." + ftime.substring(8, 10);
        String week = BaseUtil.TransWeek(ftime);
        // The short weekday from BaseUtil.TransWeek is mapped to the long form; any value that
        // matches none of the seven falls back to Sunday.
        if ("周日".equals(week))
        {
            year = year + " 星期日 ";
        } else if ("周一".equals(week))
        {
            year = year + " 星期一 ";
        } else if ("周二".equals(week))
        {
            year = year + " 星期二 ";
        } else if ("周三".equals(week))
        {
            year = year + " 星期三 ";
        } else if ("周四".equals(week))
        {
            year = year + " 星期四 ";
        } else if ("周五".equals(week))
        {
            year = year + " 星期五 ";
        } else if ("周六".equals(week))
        {
            year = year + " 星期六 ";
        } else
        {
            year = year + " 星期日 ";
        }
        ftime = year + ftime.substring(11, 16);
        sendtime.setText(ftime);

        String post_nickname = reportinfo.getpost_nickname();
        String uid = reportinfo.getpost_uid();
        // A note name the viewer saved for the poster's uid replaces the nickname; the first match
        // wins.
        if (note_names != null && note_names.size() > 0)
        {

            for (NoteName name : note_names)
            {
                if (name.getuid().equals(uid))
                {
                    post_nickname = name.getnote_name();
                    break;
                }
            }
        }
        sendname.setText(post_nickname);
        if (!isNull(reportinfo.getpost_avatar()))
        {
            ImageLoader.getInstance().displayImage(reportinfo.getpost_avatar(), avatarimg,
                    options, null);
            avatarimg.setVisibility(View.VISIBLE);
            avatar_name.setVisibility(View.GONE);
        } else
        {
            // Without an avatar URL, a coloured oval is shown with text over it, so both views are
            // visible.
            avatarimg.setVisibility(View.VISIBLE);
            avatar_name.setVisibility(View.VISIBLE);

            String code = reportinfo.getpost_usercode();
            // With no avatar url, the oval background is chosen by the last character of the user
            // code, so each user gets a stable colour. A non-digit last character picks none, and
            // an empty code throws StringIndexOutOfBoundsException.
            int num = Character.digit(code.charAt(code.length() - 1), 10);
            switch (num)
            {
                case 0:
                    avatarimg.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    avatarimg.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    avatarimg.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    avatarimg.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    avatarimg.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    avatarimg.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    avatarimg.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    avatarimg.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    avatarimg.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    avatarimg.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // The text over the oval is at most the last two characters of the nickname, e.g. a
            // five-character "abcde" shows "de".
            String name = reportinfo.getpost_nickname();
            int namelength = name.length();
            if (namelength > 2)
            {
                name = name.substring(namelength - 2);
            }
            avatar_name.setText(name);
        }

        // noread holds the read count and nonoread the unread count; each section is hidden when
        // its count is 0 and filled through its grid adapter otherwise.
        int noread = readusers.size();
        int nonoread = noreadusers.size();
        if (nonoread <= 0)
        {
            noreadnum.setVisibility(View.GONE);
            gridview.setVisibility(View.GONE);
            noreadlay.setVisibility(View.GONE);
            // havereadline is hidden when either list is empty, so it only shows when both unread
            // and read recipients exist.
            havereadline.setVisibility(View.GONE);
        } else
        {
            noreadnum.setText("未阅 "
                    + String.valueOf(noreadusers.size()));
            noreadnum2.setText(nonoread + "人");
            filllist_grid1();
        }

        if (noread <= 0)
        {
            havereadnum.setVisibility(View.GONE);
            gridview2.setVisibility(View.GONE);
            havereadlay.setVisibility(View.GONE);
            havereadline.setVisibility(View.GONE);
        } else
        {
            havereadnum.setVisibility(View.VISIBLE);
            gridview2.setVisibility(View.VISIBLE);
            havereadlay.setVisibility(View.VISIBLE);
            filllist_grid2();
            havereadnum.setText("已阅 "
                    + String.valueOf(readusers.size()));
            havereadnum2.setText(noread + "人");

        }

        // Up to four attachments are shown in the fixed thumbnails img_1 to img_4, and further
        // images are not shown. The index given to loadmyImage later tells the viewer which image
        // was tapped.
        ArrayList<UpImages> images = reportinfo.getimages_list();
        imageViews.clear();

        if (images != null)
        {
            int size = images.size();
            if (size > 0)
            {
                loadmyImage(images.get(0), img_1, 0);
                img_lay.setVisibility(View.VISIBLE);
            } else
            {
                img_lay.setVisibility(View.GONE);
            }
            if (size > 1)
            {
                loadmyImage(images.get(1), img_2, 1);
            }
            if (size > 2)
            {
                loadmyImage(images.get(2), img_3, 2);
            }
            if (size > 3)
            {
                loadmyImage(images.get(3), img_4, 3);
            }
        } else
        {
            img_lay.setVisibility(View.GONE);
        }

        // The click listeners are attached again on each fill; setting a new listener replaces the
        // old one.
        more_noreadlay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotonoreadActivity();
            }
        });

        more_havereadlay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotohasreadActivity();
            }
        });

    }

    private void gotonoreadActivity()
    {
        // Both "more" links open the same screen with the same two lists, so it receives identical
        // data from either entry point.
        Intent it = new Intent(ReportInfoActivity.this, ReadUsersActivity.class);

        it.putParcelableArrayListExtra("noreadusers", noreadusers);
        it.putParcelableArrayListExtra("readusers", readusers);

        startActivity(it);

    }

    private void gotohasreadActivity()
    {
        Intent it = new Intent(ReportInfoActivity.this, ReadUsersActivity.class);

        it.putParcelableArrayListExtra("readusers", readusers);
        it.putParcelableArrayListExtra("noreadusers", noreadusers);

        startActivity(it);

    }

    private void getreportinfo()
    {
        // With no server id the report is read locally. The sending table is tried first, and its
        // sendsuccess value picks the failed or in-progress status bar; only when it has no row is
        // the saved report looked up by the same creation time.
        if (isNull(report_id))
        {
            log_w("getreportinfo   report_id null");
            String userid = getCurrentUser().getId();

            // 本地发送中的汇报
            WorkList worklist = WorkDBClient.get(this, userid).select_sending(work_creattime, userid);
            if (worklist != null)
            {
                if ("fail".equals(worklist.sendsuccess))
                {
                    setSendingStatus("fail");
                } else
                {
                    setSendingStatus("sending");
                }
            }
            if (worklist == null)
            {
                Report report = ReportDBClient.get(this, userid).select_bytime(userid, work_creattime);
                if (report != null)
                {
                    worklist = new WorkList(report);
                }
            }
            // When neither local store has the report, nothing is shown and the progress bar
            // stays, since no server request is made on this path.
            if (worklist != null)
            {
                reportinfo = trans_detail(worklist);

                WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?",
                        String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
                if (sendingInfo != null)
                {
                    log_w("TaskInfo gettaskinfo  sendingInfo !=null");
                    ArrayList<Ccpersion> list = changeJsonToArray(sendingInfo.getCcUsers());
                    if (list != null && list.size() > 0)
                    {
                        ArrayList<UidInfo> uidinfos = new ArrayList<UidInfo>();
                        for (Ccpersion person : list)
                        {
                            uidinfos.add(new UidInfo(person));
                        }
                        reportinfo.setworkreport_user_list(uidinfos);
                    }
                    String localpath = sendingInfo.getLocalpath();
                    String upimages = sendingInfo.getUpimages();
                    // Unlike onSendSuccess, each "a12b@" piece is used whole here, as both of the
                    // first two UpImages fields, without splitting on "|".
                    if (!isNull(upimages))
                    {
                        ArrayList<UpImages> imgs = new ArrayList<UpImages>();
                        String[] images = upimages.split("a12b@");
                        for (String nn : images)
                        {
                            UpImages image = new UpImages(nn, nn, "100", "100");
                            imgs.add(image);
                        }
                        if (imgs.size() > 0)
                        {
                            reportinfo.setimages_list(imgs);
                        }
                    } else if (!isNull(localpath))
                    {
                        ArrayList<UpImages> imgs = new ArrayList<UpImages>();
                        String[] images = localpath.split("a12b@");
                        for (String nn : images)
                        {
                            UpImages image = new UpImages(nn, nn, "100", "100");
                            imgs.add(image);
                        }
                        if (imgs.size() > 0)
                        {
                            reportinfo.setimages_list(imgs);
                        }
                    }
                }

                // A local copy that already carries a server id switches the screen to it, so
                // forward, delete and reply become available.
                if (!isNull(reportinfo.getid()))
                {
                    report_id = reportinfo.getid();
                }

                layout.refreshSuccess();
                if (userid.equals(reportinfo.getpost_uid()))
                {
                    right.setVisibility(View.GONE);
                    option.setVisibility(View.VISIBLE);
                } else
                {
                    right.setVisibility(View.VISIBLE);
                }
                cal_user();
                addHeadView();
                filllist_report();
                progressbar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
        } else
        {

            HashMap<String, String> pairs = new HashMap<String, String>();
            pairs.put("token", getToken());
            pairs.put("workreport_id", report_id);
            // Request 230 returns a single ReportInfo; it is read in callBackForServerSucess and
            // the progress bar is hidden in callAfterDataBack whatever the result.
            String url = addSysWebService("system_service.php?action=get_workreport_detail");

            getDataFromServer(new HttpRequest(230, url, pairs)
            {
                @Override
                public Object parse(JSONObject jsonObject) throws RequestException
                {
                    return new MResult<ReportInfo>(jsonObject)
                    {
                        @Override
                        public ReportInfo parse(JSONObject jsonObject) throws RequestException
                        {
                            return new ReportInfo(jsonObject);
                        }
                    };
                }
            });
        }
    }

    // 本地数据转换为汇报详情
    private ReportInfo trans_detail(WorkList list)
    {
        // Builds a ReportInfo from a local WorkList together with the current user.
        return new ReportInfo(list, getCurrentUser());
    }

    // 删除请求
    private void delete()
    {
        User user = getCurrentUser();
        // Nothing is sent without a logged-in user. The reply of request 263 is a plain
        // BaseResult, handled in callBackForServerSucess, which broadcasts the deletion and closes
        // the screen.
        if (user == null)
        {
            return;
        }
        String url = addSysWebService("system_service.php?action=remove_workreport");
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("token", getToken());
        para.put("workreport_id", report_id);
        getDataFromServer(new HttpRequest(263, url, para)
        {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException
            {
                return new MResult<BaseResult>(jsonObject)
                {
                    @Override
                    public BaseResult parse(JSONObject jsonObject) throws RequestException
                    {
                        return new BaseResult(jsonObject);
                    }
                };
            }
        });
    }

    private void sendreply()
    {

        String content_reply = et_sendmessage.getEditableText().toString();
        // Whitespace-only text is rejected here, even though the send button is enabled for any
        // non-empty text.
        if (content_reply == null || content_reply.trim().isEmpty())
        {
            ToastUtils.showLongToast(mappContext, "评论为空，不能发送!");
            return;
        }

        User user = getCurrentUser();

        String uidstr = user.getId();
        String name = user.getNickname();
        String avatar = user.getAvatar();
        String created_at = BaseUtil.getnowdaytimestr();
        // The reply is built before the request with the current time as its timestamp, and it is
        // only shown if request 233 succeeds.
        reply = new ReplyInfo(uidstr,
                name, avatar, content_reply, created_at);

        final HashMap<String, String> pairs = new HashMap<>();
        pairs.put("token", getToken());
        pairs.put("workreport_id", report_id);
        pairs.put("content_reply", content_reply);
        String url = addSysWebService("system_service.php?action=add_workreport_reply");

        getDataFromServer(new HttpRequest(233, url, pairs)
        {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException
            {
                return new MResult<ReplyId>(jsonObject)
                {
                    @Override
                    public ReplyId parse(JSONObject jsonObject) throws RequestException
                    {
                        return new ReplyId(jsonObject);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest mHttpRequest)
    {
        switch (mHttpRequest.getId())
        {
            // Reply and delete block the screen with a progress dialog; the detail load (230) uses
            // the inline progress bar instead.
            case 233:
            case 263:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest mHttpRequest)
    {
        switch (mHttpRequest.getId())
        {
            case 233:
            case 263:
                cancelProgressDialog();
                break;

            case 230:
                progressbar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest mHttpRequest, BaseResult result_)
    {
        switch (mHttpRequest.getId())
        {
            case 263:
                // Tells other screens that report_id was deleted. The id is parsed to int here,
                // which needs a numeric report_id; the delete entry is only reachable when
                // report_id is not null and not "-1".
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.college.report.delete");
                intent.putExtra("report_id", Integer.parseInt(report_id));
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);

                Toast toast = Toast.makeText(mappContext, "删除成功", Toast.LENGTH_SHORT);
                toast.show();
                finish();
                break;
            case 230:
                // The first parsed object is the report. The same owner check and fill chain as
                // the local paths follows.
                reportinfo = (ReportInfo) ((MResult) result_).getObjects().get(0);
                layout.refreshSuccess();
                if (getCurrentUser().getId().equals(reportinfo.getpost_uid()))
                {
                    right.setVisibility(View.GONE);
                    option.setVisibility(View.VISIBLE);
                } else
                {
                    right.setVisibility(View.VISIBLE);
                }
                cal_user();
                addHeadView();
                filllist_report();
                // The read marking runs until send_change_brodcast sets sended_broadcast. That
                // happens only when the message lookup succeeds, so after a lookup error the next
                // refresh tries again. The read flag is stored locally using id_n.
                if (!sended_broadcast && reportinfo != null)
                {
                    clearunreadmsg();
                    String userid = getCurrentUser().getId();

                    reportdb = ReportDBClient.get(mappContext, userid);
                    String update_time = BaseUtil.getnowdaytimestr();
                    reportdb.set_read(id_n, userid, update_time);
                }
                break;
            case 233:
                // The app object is told the new reply id; then the input is cleared and the local
                // reply is put at the top of the list.
                ReplyId replyid = (ReplyId) ((MResult) result_).getObjects().get(0);
                if (replyid != null)
                {
                    getApplicationContext().sendreplyafter(report_id, replyid.getId());
                }
                if (reportinfo != null && reply != null)
                {
                    et_sendmessage.setText("");
                    reportinfo.add_reply_first(reply);
                    reportAdapter.setListData(reportinfo.getreply_list());
                    reportAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest mHttpRequest, BaseResult result_)
    {
        switch (mHttpRequest.getId())
        {
            case 233:
            case 263:
            case 230:
                // Error code 175 from any of the three requests gets a centred toast and closes
                // the screen; any other error shows the server message and leaves the screen open.
                if (result_.getError_code() == 175)
                {
                    Toast toast1 = Toast.makeText(getApplication(), "汇报不存在或已删除!", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();
                    finish();
                } else
                {
                    ToastUtils.showLongToast(mappContext,
                            result_.getMsg());
                }
                break;
        }
    }

    private void filllist_report()
    {
        // The adapter is created once with the reply click listener and note names; later loads
        // only swap its data.
        if (reportAdapter == null)
        {
            reportAdapter = new ReportInfoAdapter(this,
                    reportinfo.getreply_list());
            reportAdapter.setplimgClickListener(plimgclicklistener);
            reportAdapter.setnote_names(note_names);
            listview.setAdapter(reportAdapter);

        } else
        {
            reportAdapter.setListData(reportinfo.getreply_list());
            reportAdapter.notifyDataSetChanged();
        }
        listview.loadmoreSuccess();
        listview.setLoadmoreable(false);
    }

    private void calculatenum()
    {

        // Columns = (screen width - 80dp) / 46dp, using integer division. For example, 1080 px at
        // density 3.0: padding 240, item 138, usable 840, and 840 / 138 = 6 columns.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int all_width = dm.widthPixels;
        int all_padding = (int) (80 * dm.density + 0.5);
        int item_width = (int) (46 * dm.density + 0.5);

        int usable_width = all_width - all_padding;

        this.column_num = usable_width / item_width;

        int head_width = (int) (38 * dm.density + 0.5);
    }

    private void filllist_grid1()
    {
        // The column count is also given to the adapter when it is created; later calls only swap
        // the user list.
        gridview.setNumColumns(column_num);
        if (adapter == null)
        {
            adapter = new GroupmemGridAdapter4(this, noreadusers, this.column_num);
            adapter.setImgListener(imglisener);
            adapter.setnote_names(note_names);
            gridview.setAdapter(adapter);
        } else
        {
            adapter.setUsers(noreadusers);
            adapter.notifyDataSetChanged();
        }
    }

    private void filllist_grid2()
    {
        gridview2.setNumColumns(column_num);
        if (adapter2 == null)
        {
            adapter2 = new GroupmemGridAdapter4(this, readusers, this.column_num);
            adapter2.setImgListener(imglisener);
            adapter2.setnote_names(note_names);
            gridview2.setAdapter(adapter2);
        } else
        {
            adapter2.setUsers(readusers);
            adapter2.notifyDataSetChanged();
        }
    }

    private OnClickListener imglisener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            gotohomepage(v);
        }
    };

    public void gotohomepage(View v)
    {
        // Expects the clicked view to carry a UidInfo under the tag key R.id.TAG; a missing tag
        // leads to a NullPointerException on uid.uid.
        UidInfo uid = (UidInfo) v.getTag(R.id.TAG);
        Intent it = new Intent(mContext, HomePageActivity.class);
        it.putExtra("useridstr", uid.uid);
        startActivity(it);
    }

    private OnClickListener imgclicklistener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is the index set by loadmyImage, so the viewer opens at the image that was
            // tapped.
            Integer ii = (Integer) v.getTag();
            ArrayList<String> allimgs = new ArrayList<String>();
            ArrayList<UpImages> images = reportinfo.getimages_list();
            if (imageInfoses == null)
            {
                imageInfoses = new ArrayList<ImageInfos>();
                if (images != null && images.size() > 0)
                {
                    ImageView[] thumbs = {img_1, img_2, img_3, img_4};
                    int i = 0;
                    for (UpImages img : images)
                    {
                        String smallurl = img.getimgurl();
                        String bigurl = img.getimgurlbig();
                        if (!isUploadedOssFile(smallurl) && !smallurl.startsWith("file") && !smallurl.startsWith("http:"))
                        {
                            smallurl = "file://" + smallurl;
                        }
                        if (!isUploadedOssFile(bigurl) && !bigurl.startsWith("file") && !bigurl.startsWith("http:"))
                        {
                            bigurl = "file://" + bigurl;
                        }
                        ImageView thumb = i < thumbs.length ? thumbs[i] : (ImageView) v;
                        imageInfoses.add(getImageInfos(thumb, bigurl, smallurl));
                        i++;
                    }

                }
            }
            startToShowPicAnimationActivity(ii, imageInfoses);

        }
    };

    private OnClickListener plimgclicklistener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Replying needs a server id, so the input is not opened for a report that is still
            // only local.
            if (isNull(report_id) || "-1".equals(report_id))
            {
                return;
            }

            input_bottom.setVisibility(View.VISIBLE);
            // Focus and the keyboard toggle are delayed 200 ms so the input bar is shown and laid
            // out before it takes focus.
            input_bottom.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    et_sendmessage.setFocusable(true);
                    et_sendmessage.setFocusableInTouchMode(true);
                    et_sendmessage.requestFocus();
                    mInputMethodManager.toggleSoftInputFromWindow(et_sendmessage.getWindowToken(), 0, 0);
                }
            }, 200);

        }
    };

    private void loadmyImage(UpImages image, ImageView imgview, final int index)
    {
        // The view is made visible even when the URL is empty; in that case it gets no image, tag
        // or click listener.
        imgview.setVisibility(View.VISIBLE);
        String url = image.getimgurl();
        if (isNull(url))
        {
            return;
        }

        String small_imgurl;

        if (isUploadedOssFile(url) || url.startsWith("file") || url.startsWith("http:"))
        {
            small_imgurl = url;
        } else
        {
            small_imgurl = "file://" + url;
        }

        ImageLoader.getInstance().displayImage(small_imgurl, imgview, newoptions, null);

        imgview.setTag(index);
        imageViews.add(imgview);
        imgview.setOnClickListener(imgclicklistener);
    }

    private void send_change_brodcast()
    {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.report.deal");
        // Tells listeners that report id_n is now read. The flag set after sending stops the read
        // marking in the 230 callback from running again.
        intent.putExtra("report_id", id_n);
        intent.putExtra("is_read", 1);
        intent.putExtra("create_time", reportinfo.getcurrent_time());
        intent.putExtra("current_time", reportinfo.getcurrent_time());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        sended_broadcast = true;
    }

    private void clearunreadmsg()
    {
        // Scans the latest 200 messages of the SYSTEM conversation "task_message". Messages for
        // this report are deleted and the read broadcast is then sent, whether or not any matched.
        RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>()
        {
            @Override
            public void onSuccess(List<Message> messages)
            {

                if (messages != null && messages.size() > 0)
                {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    for (Message message : messages)
                    {
                        MessageContent content = message.getContent();
                        JSONObject json = null;
                        // Only text messages are checked, and their extra must parse as JSON; a
                        // parse failure leaves json null and the message is skipped.
                        if (content instanceof TextMessage)
                        {
                            String msg = ((TextMessage) content).getExtra();
                            try
                            {
                                json = new JSONObject(msg);
                            } catch (Exception e)
                            {
                            }
                        }
                        if (json != null)
                        {
                            // The category may arrive as a number or as a string. jsonget_int
                            // giving 0 falls back to reading it as a string, so both 7 and "7"
                            // match.
                            int category = BaseUtil.jsonget_int(json, "category");
                            String category_str = "";
                            if (category == 0)
                            {
                                category_str = BaseUtil.jsonget_str(json, "category");
                            } else
                            {
                                category_str = String.valueOf(category);
                            }
                            if ("7".equals(category_str))
                            {
                                String wid = BaseUtil.jsonget_str(json, "workid");
                                // A message matches when its "workid" equals report_id; the
                                // matching ids are gathered and deleted together.
                                if (report_id.equals(wid))
                                {
                                    ids.add(message.getMessageId());
                                }
                            }
                        }
                    }
                    if (ids.size() > 0)
                    {
                        int[] ii = new int[ids.size()];
                        int i = 0;
                        for (Integer id : ids)
                        {
                            ii[i] = id;
                            i++;
                        }
                        del_msgs(ii);
                    }
                }
                send_change_brodcast();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode)
            {
            }
        };
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
    }

    private void del_msgs(int[] ms_ids)
    {
        RongIM.getInstance().deleteMessages(ms_ids, null);
    }

    @Override
    public void noNetWork()
    {
        super.noNetWork();
        // Ends the pull-to-refresh indicator in its failed state when there is no network.
        layout.refreshFailed();
    }

    private TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            // The button is only disabled for empty text; text made only of spaces still enables
            // it and is rejected later in sendreply.
            if (s.length() == 0)
            {
                btn_send.setEnabled(false);
            } else
            {
                btn_send.setEnabled(true);
            }

        }

    };

    private void deletedialog()
    {
        // Confirmation dialog that can be closed by touching outside; only the confirm button
        // calls delete, after dismissing the dialog.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);

        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("确定删除汇报 ？");

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
                delete();
            }
        });
    }

    /**
     * 把抄送人JSON解析为Ccpersion列表
     *
     * @param jsonString
     * @return
     */
    public ArrayList<Ccpersion> changeJsonToArray(String jsonString)
    {
        log_w("TaskInfo changeJsonToArray  Json = " + jsonString);
        ArrayList<Ccpersion> listMember = null;
        // Empty input returns null, not an empty list. Invalid JSON is logged and returns whatever
        // was added before the error, which may be an empty list.
        if (TextUtils.isEmpty(jsonString))
        {
            return listMember;
        }
        listMember = new ArrayList<Ccpersion>();
        JSONObject json = null;
        try
        {
            json = new JSONObject(jsonString);
            if (!json.isNull("ccUsers"))
            {
                String ccUsers = "";
                // ccUsers is read with getString and parsed again as an array, so it works both
                // when the field holds a JSON array and when it holds that array as a string.
                ccUsers = json.getString("ccUsers");
                JSONArray jsonArray = new JSONArray(ccUsers);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    JSONObject jsonObject;
                    jsonObject = jsonArray.getJSONObject(i);
                    Ccpersion person = new Ccpersion(jsonObject);
                    listMember.add(person);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return listMember;
    }

    /**
     * 设置发布状态
     *
     * @param status
     */
    private void setSendingStatus(String status)
    {
        // Four states share one bar: "fail" and "success" show an icon, "sending" hides the icon,
        // and any other value (including the empty string from runnable4) hides the whole bar.
        if ("fail".equals(status))
        {
            sendstatuslay.setBackgroundColor(0xffffadad);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("发布失败");
        } else if ("sending".equals(status))
        {
            sendstatuslay.setBackgroundColor(0xffff9310);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setVisibility(View.GONE);
            sendstatustxt.setText("发布中...");
        } else if ("success".equals(status))
        {
            sendstatuslay.setBackgroundColor(0xff12b594);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("发布成功");
            // mHandler is null after onDestroy, so this needs a live instance; the bar is hidden
            // 1500 ms later.
            mHandler.postDelayed(runnable4, 1500);
        } else
        {
            sendstatuslay.setVisibility(View.GONE);
        }
    }

    private Runnable runnable4 = new Runnable()
    {
        @Override
        public void run()
        {
            // Passing the empty string reaches the last branch of setSendingStatus and hides the
            // status bar.
            setSendingStatus("");
        }
    };

    private void showSpanPopupMenu(String spanstr, int spantype)
    {
        // One span popup is reused; each call sets its text and buttons again before showing it.
        if (mSpanPopupMenu == null)
        {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        if (spantype == 1)
        {
            mSpanPopupMenu.setSpantext(spanstr);
            // A type-1 number that starts with "1" and has more than 10 characters, such as an
            // 11-digit run, gets the first hint text; shorter ones get the second.
            if (spanstr.startsWith("1") && spanstr.length() > 10)
            {
                mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
            } else
            {
                mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
            }
            mSpanPopupMenu.setbt1visable(View.VISIBLE);
            mSpanPopupMenu.setbt2visable(View.VISIBLE);
            mSpanPopupMenu.setbt1type(1);
            mSpanPopupMenu.setbt2type(2);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        } else if (spantype == 2)
        {
            mSpanPopupMenu.setSpantext(spanstr);
            mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
            // Type 2 hides the first two buttons and only sets the types of buttons 3 to 5.
            mSpanPopupMenu.setbt1visable(View.GONE);
            mSpanPopupMenu.setbt2visable(View.GONE);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        }
        mSpanPopupMenu.show();
    }

}
