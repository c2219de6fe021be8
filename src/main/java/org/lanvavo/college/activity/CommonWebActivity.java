/*
 * Hosts a configurable hybrid web screen. Intent extras set the title bar colours and buttons, the
 * status bar mode, an optional search overlay, pull-to-refresh and left or right drawer pages, and
 * the page in the web view can later change the same settings through bridge calls. onCreate reads
 * the extras with getWebExtras before it picks a layout, then initSearchLay and initwebparame
 * build the chrome and the URL loads; page start and finish callbacks toggle the progress bar,
 * refresh and search. Bridge calls arrive in otherMothdForH5, which dispatches to handlers that
 * restyle the title bar, open further screens through h5openWebView, show share, popup or picker
 * dialogs, and reply through completion handlers held by jsApi. A local broadcast receiver lets
 * one screen reload or close others whose url matches, and several flows finish in
 * onActivityResult on request codes 10001, 10002 and 10004.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.commonview.pictimeview.DistrictPicker;
import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseWebActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.dialog.ShareCommomFragment;
import org.lanvavo.college.dialog.ShareDialogFragment;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.fragment.CommenWebFragment;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.DdDrawerLayout;
import org.lanvavo.college.view.RefreshSearchWebLayout;
import org.lanvavo.college.view.SharePopWindowView;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

import xtom.frame.ActivityStack;
import xtom.frame.NetConfig;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;

/**
 * 公共的通用WebActivity
 */
public class CommonWebActivity extends BaseWebActivity {

    /**
     * Root frame of the screen; only searching mode touches it, giving it the translucent
     * backdrop.
     */
    private View framlay;//主界面
    /**
     * Holds the web content. setWeb_intop and initwebparame rewrite its top margin so the content
     * sits below, or behind, the title bar.
     */
    protected FrameLayout container;//WEB内容界面

    /**
     * When true, a tap on the left button first stops audio and calls the page's h5BackAction
     * handler. The normal left-button path still runs afterwards.
     */
    private boolean has_back_action;//左键返回时处理的事情
    protected String entranceType; //界面进入方式，1为从底部进入
    /**
     * Taken from the frompush extra. finish() uses it to start the first page when the activity
     * stack holds no instance of it.
     */
    private boolean frompush;//从推送进入
    /**
     * Raw mobLinkParams extra. h5getMobLinkParams hands it back to the page unchanged, including
     * when it is null.
     */
    protected String mobLinkParams;
    /**
     * Passed as the groupinfo extra to every screen opened through the h5openWebView overloads.
     */
    protected Group groupinfo;

    protected TextView title;
    private View titlelay;
    private ViewStub viewStub_search_lay;//搜索View
    protected ImageButton left, close;
    protected TextView right1, right2;
    protected ImageView imgbtn_right1, imgbtn_right2;
    private ImageView red_point_right1, red_point_right2;
    private ImageView title_bottom_line;

    private ProgressBar progressbar;
    private RefreshSearchWebLayout refreshSearchWebLayout;

    protected String titlestr;//标题文字
    private String title_txt_color;//标题文字颜色
    protected String titleBreakMode;
    private String left_btn_color, right_btn_color;//左右按钮颜色
    private String right_text_1, right_text_2;//标题栏右文字
    private String right_icon_1, right_icon_2;//标题栏右图标
    private int right_reddot_1, right_reddot_2;//右侧按钮上的小红点 0为隐藏，1为显示
    /**
     * Any non-empty value shows the first red dot. setRightTitleInfo replaces that choice with
     * right_reddot_1 whenever the first icon button is visible.
     */
    private String redpoint;
    private String title_bg_color;//标题背景颜色
    /**
     * Comma-separated list of URLs. The close button is allowed only while this is non-empty, and
     * closewebs broadcasts its entries so that screens showing one of them finish.
     */
    private String close_web_urls;
    private boolean has_back, has_close, has_bottom_line;//是否显示返回按钮,close按钮
    /**
     * Hides the title bar and removes the container's top margin. addDrawerFragment sets this flag
     * for the drawer pages.
     */
    protected boolean notitlelay;

    /**
     * Either flag makes onCreate use the drawer layout, and makes the left button toggle a drawer
     * instead of finishing.
     */
    private boolean has_left_drawer, has_right_drawer;
    private DdDrawerLayout drawer_layout;
    private String left_drawer_weburl, right_drawer_weburl;//左侧，右侧侧滑界面

    /**
     * Starts false and is set to true by the h5StopLeftDefalt call for the rest of the activity's
     * life. Once set, both the left button and the back key hand control to the page through
     * h5clickLeft.
     */
    private boolean h5KeyBackEnable = false;
    /**
     * When true, the web content extends under a transparent title bar and status bar. The page
     * can change it later through h5SetTitleInfo.
     */
    private boolean web_intop;
    /**
     * Falls back to title_bg_color when the extra is absent.
     */
    private String statusbar_bg_color;
    private boolean statusbar_icon_white;
    /**
     * Read only when web_intop is false. It reserves a strip of status-bar height and pushes the
     * content, the search overlay and the progress bar below it.
     */
    protected boolean has_statuslay;
    private View top_status_layout;

    //是否允许搜索布局
    private boolean has_search_view, searching;
    private EditText edit_txt;
    private ImageView del_search;
    private TextView cancel_search;
    /**
     * A new instance is created on each onStartSearch and removed with the overlay children in
     * close_search. It stays null until the first search starts.
     */
    protected DWebView searchwebView;
    /**
     * search_url is used as a prefix and the typed keyword is appended directly: prefix S with
     * keyword abc loads Sabc.
     */
    private String search_url, keyword;
    private FrameLayout search_web_lay;
    private View search_lay;
    private String search_hint;
    private boolean refreshable;
    /**
     * A value of zero or less adds no input length filter.
     */
    private int max_searchlength;
    protected boolean loadError_search;
    /**
     * Any non-zero value present when onCreate starts overrides both default layouts.
     */
    protected int layoutResID;
    /**
     * h5share_lesson stores these lesson fields. The share click listener and the 10001 result
     * read them later, so h5share_lesson has to run before either.
     */
    private String lesson_name, lesson_subtitle, lesson_img, lesson_id, lesson_buyed, lesson_type, myname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads every setting first, because the layout choice just below depends on layoutResID
        // and on the drawer flags this fills.
        getWebExtras();
        if (layoutResID != 0)
            setContentView(layoutResID);
        else if (has_left_drawer || has_right_drawer)
            setContentView(R.layout.activity_dswebview_drawer);
        else
            setContentView(R.layout.activity_dswebview);
        needRecord = false;
        super.onCreate(savedInstanceState);

        // Uses views that findView has bound by this point. The search bar has to exist before
        // initwebparame wires the search listener to it.
        initSearchLay();
        initwebparame();
        if (!isNull(url)) {
            loadUrl(url);
        }

        // Registered on every screen, with or without drawers, so reload and close broadcasts from
        // other web screens reach this one.
        registerReloadRecevier();
        // findView binds drawer_layout only when a drawer flag is set, so the remaining setup has
        // to be skipped without one.
        if (!has_left_drawer && !has_right_drawer)
            return;

        //不显示阴影
        drawer_layout.setDrawerElevation(0.0f);
        //监控左右滑动事件
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocking while the drawer is open lets the user swipe it shut. onDrawerClosed
                // relocks it so that a swipe cannot open it again.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        addDrawerFragment();
        // Starts locked closed, so a drawer opens only through toggleLeftSliding or
        // toggleRightSliding.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Each drawer hosts a CommenWebFragment that loads its own URL without a title bar. Both are
     * added in one transaction and tagged with their container id name, so with both flags set the
     * two fragments appear together.
     */
    private void addDrawerFragment() {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        if (has_left_drawer) {
            CommenWebFragment fragment = new CommenWebFragment();
            Bundle b = new Bundle();
            b.putString("weburl", left_drawer_weburl);
            b.putBoolean("notitlelay", true);
            fragment.setArguments(b);
            trans.add(R.id.leftdrawerlay, fragment, "leftdrawerlay");
        }
        if (has_right_drawer) {
            CommenWebFragment fragment = new CommenWebFragment();
            Bundle b = new Bundle();
            b.putString("weburl", right_drawer_weburl);
            b.putBoolean("notitlelay", true);
            fragment.setArguments(b);
            trans.add(R.id.rightdrawerlay, fragment, "rightdrawerlay");
        }
        trans.commit();
    }

    /**
     * 左侧侧滑显隐的切换
     */
    private void toggleLeftSliding() {
        // The lock mode follows the drawer state: unlocked while open and locked closed otherwise,
        // matching the listener set in onCreate.
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer_layout.openDrawer(Gravity.START);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * 右侧侧滑的开关的切换
     */
    private void toggleRightSliding() {
        // Mirror of toggleLeftSliding for the drawer on the end side.
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            drawer_layout.closeDrawer(Gravity.END);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer_layout.openDrawer(Gravity.END);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected void showProgressBar() {
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onWebPageStarted(WebView view, String url) {
        progressbar.setVisibility(View.VISIBLE);
    }


    /**
     * The web view stays invisible from initwebparame until here. It is shown even after a failed
     * load, but search entry, touch on the refresh layout and pull-to-refresh are enabled only
     * after a load without error.
     */
    @Override
    protected void onWebPageFinished(WebView view, String url) {
        progressbar.setVisibility(View.GONE);
        boolean loadError = isLoadError();
        if (!loadError) {
            if (has_search_view)
                refreshSearchWebLayout.setSearchVisable();
            refreshSearchWebLayout.setCantouch(true);
        }
        webView.setVisibility(View.VISIBLE);
        if (refreshable && !loadError) {
            refreshSearchWebLayout.setRefreshable(refreshable);
        }
    }

    /**
     * Both branches change the window only on API 23 and above. With web_intop the status bar is
     * transparent, and the layout flags let content draw under it with dark icons. Otherwise the
     * colour is transparent when statusbar_bg_color is empty, white when it is set but fails to
     * parse, and the parsed colour when parsing works. Icons are dark unless statusbar_icon_white
     * is true.
     */
    @Override
    protected void setStatusBar() {
        if (web_intop) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiFlags = setStatusBarDarkFont(uiFlags, true);
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        } else {
            int color = Color.TRANSPARENT;
            if (!isNull(statusbar_bg_color)) {
                color = Color.WHITE;
                try {
                    color = parseColor(statusbar_bg_color);
                } catch (Exception e) {

                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(color);
                int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiFlags = setStatusBarDarkFont(uiFlags, !statusbar_icon_white);
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        }
    }

    /**
     * 初始化web参数
     */
    protected void initwebparame() {
        // Kept invisible until onWebPageFinished shows it, so the page appears only once loading
        // has ended.
        webView.setVisibility(View.INVISIBLE);
        if (has_search_view) {
            refreshSearchWebLayout.setHas_sreachview();
            // Starting a search hides the title bar and shows the search bar over an overlay. It
            // also adds a new, hidden DWebView to the overlay, which stays hidden until the first
            // query is submitted.
            refreshSearchWebLayout.setOnSearchListener(new RefreshSearchWebLayout.OnSearchListener() {

                @Override
                public void onStartSearch() {
                    search_web_lay.setVisibility(View.VISIBLE);
                    // The overlay starts translucent. A repeated query that reuses the loaded
                    // search page switches it to white.
                    search_web_lay.setBackgroundColor(0x80000000);
                    titlelay.setVisibility(View.GONE);
                    search_lay.setVisibility(View.VISIBLE);
                    refreshSearchWebLayout.hideSearch(true);
                    // Waits 100 ms, so focus and the soft keyboard are requested after the search
                    // bar has been made visible.
                    edit_txt.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            edit_txt.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                            inputManager.showSoftInput(edit_txt, 0);

                        }
                    }, 100);
                    searchwebView = new DWebView(mContext);
                    searchwebView.setVisibility(View.GONE);
                    search_web_lay.addView(searchwebView);
                }
            });
            edit_txt.setHint(search_hint);
            refreshSearchWebLayout.setSearchHint(search_hint);
        }
        refreshSearchWebLayout.setVisibility(View.VISIBLE);
        // Refresh starts disabled. onWebPageFinished switches it on only after a load without
        // error.
        refreshSearchWebLayout.setRefreshable(false);
        if (refreshable) {
            // A pull only asks the page to refresh through h5RefreshData. The spinner stops when
            // the page answers with h5RefreshCompleted.
            refreshSearchWebLayout.setOnStartListener(new RefreshSearchWebLayout.OnStartListener() {
                @Override
                public void onStartRefresh(RefreshSearchWebLayout layout) {
                    webView.callHandler("h5RefreshData", null);
                }

                @Override
                public void onStartLoadmore(RefreshSearchWebLayout layout) {

                }
            });
        }

        // In searching mode the screen opens straight into the search bar, so no page-load
        // progress is shown.
        if (!searching)
            progressbar.setVisibility(View.VISIBLE);
        else
            progressbar.setVisibility(View.GONE);
        // Margins are applied before the title branch, so the notitlelay branch can still zero the
        // container margin afterwards.
        setWeb_intop();
        // Three title modes are checked in order. Searching hides the title bar and shows the
        // search bar over a dimmed frame with a transparent content area. notitlelay hides the
        // title bar and moves the content to the top. Otherwise the title bar is styled from the
        // extras.
        if (searching) {
            titlelay.setVisibility(View.GONE);
            search_lay.setVisibility(View.VISIBLE);

            // 自动弹出输入法
            edit_txt.postDelayed(new Runnable() {

                @Override
                public void run() {
                    edit_txt.requestFocus();
                    mInputMethodManager.showSoftInput(edit_txt, 0);
                }
            }, 300);
            framlay.setBackgroundColor(0x80000000);
            container.setBackgroundColor(Color.TRANSPARENT);
        } else if (notitlelay) {
            titlelay.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            container.setLayoutParams(lp);
        } else {
            set_title_left();
            set_title_bg_color();
            set_title_txt(true);
            setBottomLine();
        }
    }

    /**
     * Sizes the status strip from the saved statusBarHeight preference, and keeps the layout
     * height when that is zero or missing. With web_intop the container margin is zeroed so
     * content draws behind the transparent title bar, and the strip shows only on API 23 and
     * above. Otherwise, with has_statuslay, the content and the search overlay start below title
     * plus status height. For example, a 90 px title and a 60 px status bar give a top margin of
     * 150 px.
     */
    private void setWeb_intop() {
        if (web_intop) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            container.setLayoutParams(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ViewGroup.LayoutParams lp2 = top_status_layout.getLayoutParams();
                int statusbarHeight = Prefs.getInt(mappContext, "statusBarHeight");
                if (statusbarHeight > 0) {
                    lp2.height = statusbarHeight;
                    top_status_layout.setLayoutParams(lp2);
                }
                top_status_layout.setVisibility(View.VISIBLE);
            } else {
                top_status_layout.setVisibility(View.GONE);
            }
            // Resets the title background, so a custom title_bg_color has to be applied again
            // after this. initwebparame does that in its normal title mode.
            titlelay.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (has_statuslay) {
                ViewGroup.LayoutParams lpStatus = top_status_layout.getLayoutParams();
                int statusbarHeight = Prefs.getInt(mappContext, "statusBarHeight");
                if (statusbarHeight > 0) {
                    lpStatus.height = statusbarHeight;
                    top_status_layout.setLayoutParams(lpStatus);
                }
                top_status_layout.setVisibility(View.VISIBLE);
                int titleHeight = Math.round(this.getResources().getDimension(R.dimen.margin_90));
                // A zero preference falls back to the statusbarheight dimension, but only for
                // these margins; the strip keeps its layout height.
                if (statusbarHeight == 0) {
                    statusbarHeight = Math.round(this.getResources().getDimension(R.dimen.statusbarheight));
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                lp.setMargins(0, titleHeight + statusbarHeight, 0, 0);
                container.setLayoutParams(lp);
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) search_web_lay.getLayoutParams();
                lp1.setMargins(0, titleHeight + statusbarHeight, 0, 0);
                search_web_lay.setLayoutParams(lp1);
                // The progress bar sits 67 dp plus the status height from the top. At density 2
                // with a 60 px status bar, that is a top margin of 134 + 60 = 194 px.
                int top = BaseUtil.dip2px(mappContext,67);
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
                lp2.setMargins(0, top + statusbarHeight, 0, 0);
                progressbar.setLayoutParams(lp2);
            } else {
                top_status_layout.setVisibility(View.GONE);
            }
            titlelay.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Colours the title bar and the status strip alike. An empty or unparsable value leaves both
     * colours unchanged.
     */
    private void set_title_bg_color() {
        if (!isNull(title_bg_color)) {
            try {
                int bgColor = parseColor(title_bg_color);
                titlelay.setBackgroundColor(bgColor);
                top_status_layout.setBackgroundColor(bgColor);
            } catch (Exception e) {

            }
        }
    }

    /**
     * With hastitlestr true (initial setup), an empty titlestr keeps whatever text the layout
     * already has; with false (calls from the page) the text is blanked. titleBreakMode picks the
     * ellipsis side: 0 for the end, 1 for the middle, 2 for the start. Any other value keeps the
     * current setting.
     */
    private void set_title_txt(boolean hastitlestr) {
        if (!isNull(title_txt_color)) {
            try {
                int txt_color = parseColor(title_txt_color);
                title.setTextColor(txt_color);
            } catch (Exception e) {

            }
        }
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        } else {
            if (!hastitlestr)
                title.setText("");
        }
        if (!isNull(titleBreakMode)) {
            if (titleBreakMode.equals("0"))
                title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            else if (titleBreakMode.equals("2"))
                title.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
            else if (titleBreakMode.equals("1"))
                title.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the back and close buttons each time the screen comes back to the
        // foreground.
        set_title_left();
    }

    /**
     * The back and close buttons share left_btn_color. The current drawable is wrapped and tinted,
     * and a colour that fails to parse just skips the tint. The close listener is attached
     * whenever has_close is true, including after h5SetTitleInfo turns it on.
     */
    private void set_title_left() {

        if (has_back) {
            left.setVisibility(View.VISIBLE);
            if (!isNull(left_btn_color)) {
                try {
                    int txt_color = parseColor(left_btn_color);
                    Drawable left1 = left.getDrawable();
                    left.setImageDrawable(tintDrawable(left1, txt_color));
                    left.invalidate();
                } catch (Exception e) {

                }
            }
        } else {
            left.setVisibility(View.GONE);
        }

        if (has_close) {
            close.setVisibility(View.VISIBLE);
            if (!isNull(left_btn_color)) {
                try {
                    int txt_color = parseColor(left_btn_color);
                    Drawable left1 = close.getDrawable();
                    close.setImageDrawable(tintDrawable(left1, txt_color));
                } catch (Exception e) {

                }
            }

            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closewebs();
                }
            });
        } else {
            if (close != null)
                close.setVisibility(View.GONE);
        }

    }

    private void setBottomLine() {
        if (has_bottom_line) {
            title_bottom_line.setVisibility(View.VISIBLE);
        } else {
            title_bottom_line.setVisibility(View.GONE);
        }
    }

    /**
     * Text buttons win over icon buttons. A non-empty right_text_1 hides both icons, and icons are
     * considered only when both texts are empty. Example: an empty right_text_1, right_text_2 More
     * and right_icon_1 share hide the first text, show More, and skip the icon branch, so the
     * icons keep their previous visibility.
     */
    private void setRightTitleInfo() {
        if (!isNull(right_text_1)) {
            right1.setText(right_text_1);
            right1.setVisibility(View.VISIBLE);
            if (!isNull(right_btn_color)) {
                try {
                    int txt_color = parseColor(right_btn_color);
                    right1.setTextColor(txt_color);
                } catch (Exception e) {

                }
            }
            imgbtn_right1.setVisibility(View.GONE);
            imgbtn_right2.setVisibility(View.GONE);
        } else {
            right1.setVisibility(View.GONE);
            right2.setVisibility(View.GONE);
        }
        // A second text can still show here even when an empty right_text_1 hid both text buttons
        // just above.
        if (!isNull(right_text_2)) {
            if (!isNull(right_btn_color)) {
                try {
                    int txt_color = parseColor(right_btn_color);
                    right2.setTextColor(txt_color);
                } catch (Exception e) {

                }
            }
            right2.setText(right_text_2);
            right2.setVisibility(View.VISIBLE);
        } else {
            right2.setVisibility(View.GONE);
        }
        if (isNull(right_text_1) && isNull(right_text_2)) {
            if (!isNull(right_icon_1)) {
                setRightImabtn(imgbtn_right1, right_icon_1);
                imgbtn_right1.setVisibility(View.VISIBLE);
            } else {
                imgbtn_right1.setVisibility(View.GONE);
                imgbtn_right2.setVisibility(View.GONE);
            }

            if (!isNull(right_icon_2)) {
                setRightImabtn(imgbtn_right2, right_icon_2);
                imgbtn_right2.setVisibility(View.VISIBLE);
            } else {
                imgbtn_right2.setVisibility(View.GONE);
            }
        }
        // The first dot follows redpoint first. When the first icon is visible, right_reddot_1
        // replaces that choice, and the second dot follows right_reddot_2 in the same way. A value
        // of 1 shows a dot; anything else hides it.
        if (!isNull(redpoint)) {
            if (red_point_right1 != null)
                red_point_right1.setVisibility(View.VISIBLE);
        } else {
            if (red_point_right1 != null)
                red_point_right1.setVisibility(View.GONE);
        }
        if (imgbtn_right1.getVisibility() == View.VISIBLE) {
            if (red_point_right1 != null)
                red_point_right1.setVisibility(right_reddot_1 == 1 ? View.VISIBLE : View.GONE);
        }

        if (imgbtn_right2.getVisibility() == View.VISIBLE) {
            if (red_point_right1 != null)
                red_point_right2.setVisibility(right_reddot_2 == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each named icon maps to a bundled drawable at wrap-content width. Any value starting with
     * http is loaded as a remote image into a slot fixed at 46 dp wide. An unrecognised name hides
     * the button.
     */
    private void setRightImabtn(ImageView btn, String right_icon) {
        RelativeLayout.LayoutParams lp = (LayoutParams) btn.getLayoutParams();
        if ("share".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.share_title);
            btn.setVisibility(View.VISIBLE);
        } else if ("setting".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.more_set);
            btn.setVisibility(View.VISIBLE);
        } else if ("xyshare_arrow".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.xyshare_arrow);
            btn.setVisibility(View.VISIBLE);
        } else if ("xyshare_gift".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.xyshare_gift);
            btn.setVisibility(View.VISIBLE);
        } else if ("xyshare_assign".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.xyshare_assign);
            btn.setVisibility(View.VISIBLE);
        } else if (right_icon.startsWith("http")) {
            lp.width = BaseUtil.dip2px(mContext, 46);
            btn.setLayoutParams(lp);
            loadImage(right_icon, btn);
            btn.setVisibility(View.VISIBLE);
        } else if ("crm_addcustomer".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.add_customer);
            btn.setVisibility(View.VISIBLE);
        } else if ("crm_setting".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.crm_more_setting);
            btn.setVisibility(View.VISIBLE);
        } else if ("normal_more_navi_icon".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.more_set);
            btn.setVisibility(View.VISIBLE);
        } else if ("crm_scan_card".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.crm_scan_card);
            btn.setVisibility(View.VISIBLE);
        } else if ("crm_change_type".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.crm_change_type);
            btn.setVisibility(View.VISIBLE);
        } else if ("crm_customer_homepage".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.crm_customer_homepage);
            btn.setVisibility(View.VISIBLE);
        }
        else if ("inforflow_attention".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.infostream_addcare);
            btn.setVisibility(View.VISIBLE);
        }
        else if ("inforflow_detail_more_white".equals(right_icon)) {
            lp.width = LayoutParams.WRAP_CONTENT;
            btn.setLayoutParams(lp);
            btn.setImageResource(R.drawable.infostream_more_white);
            btn.setVisibility(View.VISIBLE);
        }
        else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a partial update from the page: only keys that are present change state, then each
     * section is redrawn. has_close is taken from the payload only while close_web_urls is
     * non-empty after this update. right_text_1 clears both icons and right_icon_1 clears both
     * texts, so when a payload carries both, the icon wins because it is read later. The red-dot
     * flags reset to 0 whenever their keys are absent. A wrongly typed value throws JSONException
     * and stops processing, so every section after that key keeps its old state.
     */
    protected void h5SetTitleInfo(JSONObject h5dataJsonObject) {

        try {
            if (h5dataJsonObject.has("web_intop")) {

                web_intop = h5dataJsonObject.getBoolean("web_intop");
                setWeb_intop();
            }
            if (h5dataJsonObject.has("title_bg_color")) {

                title_bg_color = h5dataJsonObject.getString("title_bg_color");
                set_title_bg_color();
            }
            if (h5dataJsonObject.has("left_btn_color")) {
                left_btn_color = h5dataJsonObject.getString("left_btn_color");
            }
            if (h5dataJsonObject.has("has_back")) {

                has_back = h5dataJsonObject.getBoolean("has_back");
            }
            if (h5dataJsonObject.has("close_web_urls")) {

                close_web_urls = h5dataJsonObject.getString("close_web_urls");
            }
            if (!isNull(close_web_urls) && h5dataJsonObject.has("has_close")) {

                has_close = h5dataJsonObject.getBoolean("has_close");
            }
            set_title_left();

            if (h5dataJsonObject.has("title_txt_color")) {

                title_txt_color = h5dataJsonObject.getString("title_txt_color");
            }
            if (h5dataJsonObject.has("title")) {

                titlestr = h5dataJsonObject.getString("title");
            }
            if (h5dataJsonObject.has("title_break_mode")) {
                titleBreakMode = h5dataJsonObject.getString("title_break_mode");
            }
            set_title_txt(false);
            if (h5dataJsonObject.has("has_bottom_line")) {
                has_bottom_line = h5dataJsonObject.getBoolean("has_bottom_line");
            }
            setBottomLine();
            if (h5dataJsonObject.has("right_btn_color")) {
                right_btn_color = h5dataJsonObject.getString("right_btn_color");
            }
            if (h5dataJsonObject.has("right_text_1")) {
                right_text_1 = h5dataJsonObject.getString("right_text_1");
                right_icon_1 = null;
                right_icon_2 = null;
            }
            if (h5dataJsonObject.has("right_text_2")) {
                right_text_2 = h5dataJsonObject.getString("right_text_2");
            }
            if (h5dataJsonObject.has("right_icon_1")) {
                right_icon_1 = h5dataJsonObject.getString("right_icon_1");
                right_text_1 = null;
                right_text_2 = null;
            }
            if (h5dataJsonObject.has("right_icon_2")) {
                right_icon_2 = h5dataJsonObject.getString("right_icon_2");
            }
            if (h5dataJsonObject.has("right_reddot_1")) {

                right_reddot_1 = h5dataJsonObject.getInt("right_reddot_1");
            } else {
                right_reddot_1 = 0;
            }
            if (h5dataJsonObject.has("right_reddot_2")) {

                right_reddot_2 = h5dataJsonObject.getInt("right_reddot_2");
            } else {
                right_reddot_2 = 0;
            }
            if (h5dataJsonObject.has("redpoint")) {

                redpoint = h5dataJsonObject.getString("redpoint");
            }
            setRightTitleInfo();

            if (h5dataJsonObject.has("statusbar_bg_color")) {
                statusbar_bg_color = h5dataJsonObject.getString("statusbar_bg_color");
            }
            if (h5dataJsonObject.has("statusbar_icon_white")) {
                statusbar_icon_white = h5dataJsonObject.getBoolean("statusbar_icon_white");
            }
            setStatusBar();

        } catch (JSONException e) {
        }

    }

    /**
     * Broadcasts the list to every registered web screen, this one included, then finishes. For
     * example, close_web_urls of A,B splits into [A, B], and each receiver finishes if its own url
     * equals A or B exactly.
     */
    private void closewebs() {
        Intent intent = new Intent("org.lanvavo.college.closeweb");
        String[] close_urls = close_web_urls.split(",");
        if (close_urls != null && close_urls.length > 0) {
            intent.putExtra("close_urls", close_urls);
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.sendBroadcast(intent);
        }
        finish();
    }

    /**
     * closewebs and registerReloadRecevier both assign the process-wide local instance here.
     * onDestroy uses it to unregister.
     */
    protected LocalBroadcastManager broadcastManager;
    protected IntentFilter mFilter;
    protected BroadcastReceiver mReceiver;

    /**
     * Handles two local actions. A reload request reloads this screen when its url contains
     * reloadurl as a substring; for example, reloadurl abc matches a url such as xabcy. A close
     * request finishes this screen when its url equals one entry of close_urls exactly.
     */
    private void registerReloadRecevier() {
        mFilter = new IntentFilter("org.lanvavo.college.approve.h5.reload");
        mFilter.addAction("org.lanvavo.college.closeweb");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.lanvavo.college.approve.h5.reload".equals(action)) {
                    String reloadurl = intent.getStringExtra("reloadurl");
                    if (!isNull(reloadurl) && url.contains(reloadurl))
                        reloadUrl(reloadurl);
                } else if ("org.lanvavo.college.closeweb".equals(action)) {
                    String[] close_urls = intent.getStringArrayExtra("close_urls");
                    if (close_urls != null && close_urls.length > 0) {
                        for (String close_url : close_urls) {
                            if (close_url.equals(url)) {
                                finish();
                                break;
                            }
                        }
                    }

                }
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * towhere academy routes to SchoolWebActivity. Anything else, including a missing or
     * unreadable towhere, opens another instance of the runtime class through getClass(), so a
     * subclass opens itself.
     */
    @Override
    protected void h5openWebView(JSONObject h5dataJsonObject) {

        try {
            if (h5dataJsonObject != null) {
                if (h5dataJsonObject.has("towhere")) {
                    String towhere = h5dataJsonObject.getString("towhere");
                    if ("academy".equals(towhere)) {
                        h5openWebView(h5dataJsonObject, SchoolWebActivity.class, null);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
        }

        h5openWebView(h5dataJsonObject, getClass(), null);
    }

    /**
     * Uses an intent built by the caller. isfinish defaults to 1, and 0 keeps this screen open.
     * Any other numeric n finishes the last n entries of ActivityStack before the start, so 1
     * finishes one entry; a non-numeric value finishes nothing. The entrance animation runs in
     * every path of this overload.
     */
    protected void h5openWebView(JSONObject h5dataJsonObject, Intent intent) {
        try {
            String isfinish = "1";
            if (h5dataJsonObject.has("isfinish")) {
                isfinish = h5dataJsonObject.getString("isfinish");
            }
            entranceType = "0";  //默认
            if (h5dataJsonObject.has("instyle")) {
                entranceType = h5dataJsonObject.getString("instyle");
            }
            setH5openWebViewParam(h5dataJsonObject, intent, "");
            if (isfinish.equals("0")) {
                startActivity(intent);
                setEntranceStyle();
            } else {
                try {
                    int n = Integer.parseInt(isfinish);
                    ArrayList<Activity> finishList = new ArrayList<Activity>();
                    for (int i = 0; i < n; i++) {
                        // Activities are collected first and finished afterwards, so all indices
                        // are read from the stack before any finish call. With a stack of 5 and n
                        // = 3, the entries at indices 4, 3 and 2 are finished.
                        finishList.add(ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 1 - i));
                    }
                    for (Activity a : finishList) {
                        a.finish();
                    }
                } catch (NumberFormatException e) {
                }
                startActivity(intent);
                setEntranceStyle();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the three-argument overload, but it also passes category and has two more isfinish
     * modes. Mode 2 finishes the entry just below the stack top, starts the target, then finishes
     * this screen 500 ms later with the exit animation. Mode 3 also finishes the entry third from
     * the top and finishes this screen after 500 ms without the animation. In modes 2 and 3 and in
     * the remaining branch, the raw payload url replaces the weburl written by
     * setH5openWebViewParam.
     */
    protected void h5openWebView(JSONObject h5dataJsonObject, Class<?> clazz, String myweburl, String category) {
        try {
            // A missing url makes getString throw, so the method only prints the stack trace and
            // opens nothing.
            String weburl = h5dataJsonObject.getString("url");
            String isfinish = "1";
            if (h5dataJsonObject.has("isfinish")) {
                isfinish = h5dataJsonObject.getString("isfinish");
            }
            entranceType = "0";   //默认
            if (h5dataJsonObject.has("instyle")) {
                entranceType = h5dataJsonObject.getString("instyle");
            }
            final Intent intent = new Intent(this, clazz);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("category", category);
            intent.putExtra("instyle", entranceType);
            setH5openWebViewParam(h5dataJsonObject, intent, myweburl);
            if (isfinish.equals("0")) {
                startActivity(intent);
                setEntranceStyle();
            } else if (isfinish.equals("1")) {
                startActivity(intent);
                finish();
                setOutStyle();
            } else if (isfinish.equals("2")) {//关闭两个
                ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 2).finish();
                intent.putExtra("weburl", weburl);
                startActivity(intent);
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        finish();
                        setOutStyle();

                    }
                }, 500);
            } else if (isfinish.equals("3")) {//关闭三个
                ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 2).finish();
                Activity activity = ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 3);
                if (activity != null)
                    activity.finish();
                intent.putExtra("weburl", weburl);
                startActivity(intent);
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            } else {
                try {
                    int n = Integer.parseInt(isfinish);
                    ArrayList<Activity> finishList = new ArrayList<Activity>();
                    for (int i = 0; i < n; i++) {
                        finishList.add(ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 1 - i));
                    }
                    for (Activity a : finishList) {
                        a.finish();
                    }
                } catch (NumberFormatException e) {
                }
                intent.putExtra("weburl", weburl);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default path for screens opened from the bridge. addParamsToIntent runs before the common
     * extras are written, so a key it sets can be overwritten by setH5openWebViewParam. isfinish 0
     * keeps this screen with the entrance animation, and 1 replaces it with the exit animation.
     * Any other numeric n finishes the last n entries of ActivityStack before the start, without
     * animation.
     */
    protected void h5openWebView(JSONObject h5dataJsonObject, Class<?> clazz, String myweburl) {
        try {
            String weburl = h5dataJsonObject.getString("url");
            String isfinish = "1";
            if (h5dataJsonObject.has("isfinish")) {
                isfinish = h5dataJsonObject.getString("isfinish");
            }
            entranceType = "0";   //默认
            if (h5dataJsonObject.has("instyle")) {
                entranceType = h5dataJsonObject.getString("instyle");
            }
            final Intent intent = new Intent(this, clazz);
            addParamsToIntent(intent);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("instyle", entranceType);
            setH5openWebViewParam(h5dataJsonObject, intent, myweburl);
            if (isfinish.equals("0")) {
                startActivity(intent);
                setEntranceStyle();
            } else if (isfinish.equals("1")) {
                startActivity(intent);
                finish();
                setOutStyle();
            } else {
                try {
                    int n = Integer.parseInt(isfinish);
                    ArrayList<Activity> finishList = new ArrayList<Activity>();
                    for (int i = 0; i < n; i++) {
                        finishList.add(ActivityStack.getActivities().get(ActivityStack.getActivities().size() - 1 - i));
                    }
                    for (Activity a : finishList) {
                        a.finish();
                    }
                } catch (NumberFormatException e) {
                }
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook. Overriding it adds extras to every intent built by the three-argument
     * h5openWebView.
     */
    protected void addParamsToIntent(Intent intent) {

    }

    /**
     * Only instyle 1 uses the bottom slide animations. The value comes from the last h5openWebView
     * payload, or else from the instyle extra.
     */
    protected void setEntranceStyle() {
        if (entranceType.equals("1"))
            bottomIn();
    }

    protected void setOutStyle() {
        if (entranceType.equals("1"))
            bottomOut();
    }

    /**
     * Copies only the keys present in the payload, so the target screen uses the defaults in
     * getWebExtras for the rest. A non-empty myweburl is used as is; otherwise the payload url
     * goes through H5UrlFactory.getH5FulHttpUrl. A JSONException, such as a missing url or a flag
     * that is not boolean, stops copying at that key.
     */
    protected void setH5openWebViewParam(JSONObject h5dataJsonObject, Intent intent, String myweburl) {
        try {
            if (!isNull(myweburl)) {
                intent.putExtra("weburl", myweburl);
            } else {
                intent.putExtra("weburl", H5UrlFactory.getH5FulHttpUrl(h5dataJsonObject.getString("url")));
            }
            if (h5dataJsonObject.has("title")) {
                intent.putExtra("title", h5dataJsonObject.getString("title"));
            }
            if (h5dataJsonObject.has("title_bg_color")) {
                intent.putExtra("title_bg_color", h5dataJsonObject.getString("title_bg_color"));
            }
            if (h5dataJsonObject.has("left_btn_color")) {
                intent.putExtra("left_btn_color", h5dataJsonObject.getString("left_btn_color"));
            }
            if (h5dataJsonObject.has("right_btn_color")) {
                intent.putExtra("right_btn_color", h5dataJsonObject.getString("right_btn_color"));
            }
            if (h5dataJsonObject.has("has_back")) {
                intent.putExtra("has_back", h5dataJsonObject.getBoolean("has_back"));
            }
            if (h5dataJsonObject.has("has_close")) {
                intent.putExtra("has_close", h5dataJsonObject.getBoolean("has_close"));
            }
            if (h5dataJsonObject.has("has_back_action")) {
                intent.putExtra("has_back_action", h5dataJsonObject.getBoolean("has_back_action"));
            }
            if (h5dataJsonObject.has("close_web_urls")) {
                intent.putExtra("close_web_urls", h5dataJsonObject.getString("close_web_urls"));
            }
            if (h5dataJsonObject.has("title_txt_color")) {
                intent.putExtra("title_txt_color", h5dataJsonObject.getString("title_txt_color"));
            }
            if (h5dataJsonObject.has("has_bottom_line")) {
                intent.putExtra("has_bottom_line", h5dataJsonObject.getBoolean("has_bottom_line"));
            }
            if (h5dataJsonObject.has("web_intop")) {
                intent.putExtra("web_intop", h5dataJsonObject.getBoolean("web_intop"));
            }
            if (h5dataJsonObject.has("statusbar_bg_color")) {
                intent.putExtra("statusbar_bg_color", h5dataJsonObject.getString("statusbar_bg_color"));
            }
            if (h5dataJsonObject.has("statusbar_icon_white")) {
                intent.putExtra("statusbar_icon_white", h5dataJsonObject.getBoolean("statusbar_icon_white"));
            }
            if (h5dataJsonObject.has("has_search_view")) {
                intent.putExtra("has_search_view", h5dataJsonObject.getBoolean("has_search_view"));
            }
            if (h5dataJsonObject.has("search_url")) {
                intent.putExtra("search_url", h5dataJsonObject.getString("search_url"));
            }
            if (h5dataJsonObject.has("search_hint")) {
                intent.putExtra("search_hint", h5dataJsonObject.getString("search_hint"));
            }
            if (h5dataJsonObject.has("refreshable")) {
                intent.putExtra("refreshable", h5dataJsonObject.getBoolean("refreshable"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of the reload branch in registerReloadRecevier. Every screen whose url contains
     * reloadurl reloads, this one included when it matches.
     */
    protected void sendReloadUrlBroadcast(String reloadurl) {
        Intent intent = new Intent("org.lanvavo.college.approve.h5.reload").putExtra("reloadurl", reloadurl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Priority order: an open search overlay closes first; then, if the page called
     * h5StopLeftDefalt, it receives h5clickLeft; then an open drawer closes. Returning false
     * leaves the key to the base class, which happens when there is no drawer or none is open.
     */
    @Override
    protected boolean onKeyBack() {
        if (search_web_lay.getVisibility() == View.VISIBLE) {
            close_search();
            return true;
        }
        if (h5KeyBackEnable) {
            webView.callHandler("h5clickLeft", null);
            return true;
        }
        if (has_left_drawer || has_right_drawer) {//如果有侧滑界面
            if (drawer_layout.isDrawerOpen(Gravity.START)) {//已经打开左侧了
                drawer_layout.closeDrawer(Gravity.START);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                return true;
            } else if (drawer_layout.isDrawerOpen(Gravity.END)) {
                drawer_layout.closeDrawer(Gravity.END);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Left empty because getWebExtras reads the extras before setContentView.
     */
    @Override
    protected void getExras() {

    }

    /**
     * Runs before any view exists, so it only fills fields. Defaults: has_back is true, has_close
     * is false, and empty colour extras get fixed colour strings.
     */
    private void getWebExtras() {
        url = getIntent().getStringExtra("weburl");
        frompush = getIntent().getBooleanExtra("frompush", false);
        titlestr = getIntent().getStringExtra("title");
        has_statuslay = getIntent().getBooleanExtra("has_statuslay", false);
        mobLinkParams = getIntent().getStringExtra("mobLinkParams");
        has_back_action = getIntent().getBooleanExtra("has_back_action", false);
        web_intop = getIntent().getBooleanExtra("web_intop", false);
        if (getIntent().hasExtra("instyle"))
            entranceType = getIntent().getStringExtra("instyle");
        title_bg_color = getIntent().getStringExtra("title_bg_color");
        // The title background default depends on web_intop, and statusbar_bg_color later falls
        // back to whatever value ends up here.
        if (web_intop) {
            if (isNull(title_bg_color))
                title_bg_color = "0x00000000";
        } else {
            if (isNull(title_bg_color))
                title_bg_color = "0xFFFFFFFF";
        }
        left_btn_color = getIntent().getStringExtra("left_btn_color");
        right_btn_color = getIntent().getStringExtra("right_btn_color");
        if (isNull(right_btn_color))
            right_btn_color = "0xFF666666";
        has_back = getIntent().getBooleanExtra("has_back", true);
        has_close = getIntent().getBooleanExtra("has_close", false);
        close_web_urls = getIntent().getStringExtra("close_web_urls");
        // Without close_web_urls the close button is forced off, whatever the has_close extra
        // says.
        if (isNull(close_web_urls))
            has_close = false;
        title_txt_color = getIntent().getStringExtra("title_txt_color");
        if (isNull(title_txt_color))
            title_txt_color = "0xFF333333";
        notitlelay = getIntent().getBooleanExtra("notitlelay", false);
        web_intop = getIntent().getBooleanExtra("web_intop", false);
        statusbar_bg_color = getIntent().getStringExtra("statusbar_bg_color");
        // Only a null extra takes the title background; setStatusBar then parses whichever value
        // is set.
        if (statusbar_bg_color == null)
            statusbar_bg_color = title_bg_color;
        statusbar_icon_white = getIntent().getBooleanExtra("statusbar_icon_white", false);

        //是否允许搜索
        search_url = getIntent().getStringExtra("search_url");
        // Search is available only with a non-empty search_url, whatever has_search_view says.
        if (isNull(search_url))
            has_search_view = false;
        else
            has_search_view = getIntent().getBooleanExtra("has_search_view", false);
        // The bottom line defaults to on only for a plain title bar. With search or web_intop it
        // defaults to off.
        if (has_search_view) {
            has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", false);
        } else if (web_intop) {
            has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", false);
        } else {
            has_bottom_line = getIntent().getBooleanExtra("has_bottom_line", true);
        }
        search_hint = getIntent().getStringExtra("search_hint");
        if (isNull(search_hint))
            search_hint = "搜索";
        refreshable = getIntent().getBooleanExtra("refreshable", false);
        searching = getIntent().getBooleanExtra("searching", false);
        max_searchlength = getIntent().getIntExtra("max_searchlength", 0);

        has_left_drawer = getIntent().getBooleanExtra("has_left_drawer", false);
        has_right_drawer = getIntent().getBooleanExtra("has_right_drawer", false);

        left_drawer_weburl = getIntent().getStringExtra("left_drawer_weburl");
        right_drawer_weburl = getIntent().getStringExtra("right_drawer_weburl");
    }

    /**
     * drawer_layout is looked up only when a drawer flag is set. It stays null on the plain
     * layout, and every drawer call is guarded by those same flags.
     */
    @Override
    protected void findView() {
        super.findView();
        title = (TextView) findViewById(R.id.text_title);
        titlelay = findViewById(R.id.layout_include);
        framlay = findViewById(R.id.framlay);
        viewStub_search_lay = (ViewStub) findViewById(R.id.viewstub_search_lay);
        left = (ImageButton) findViewById(R.id.button_title_left);
        close = (ImageButton) findViewById(R.id.button_title_close);
        right1 = (TextView) findViewById(R.id.txt_title_right1);
        right2 = (TextView) findViewById(R.id.txt_title_right2);
        imgbtn_right1 = (ImageView) findViewById(R.id.button_title_right1);
        imgbtn_right2 = (ImageView) findViewById(R.id.button_title_right2);
        red_point_right1 = (ImageView) findViewById(R.id.button_right1_redimg);
        red_point_right2 = (ImageView) findViewById(R.id.button_right2_redimg);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        container = (FrameLayout) findViewById(R.id.container_layout);
        top_status_layout = findViewById(R.id.top_status_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        refreshSearchWebLayout = (RefreshSearchWebLayout) findViewById(R.id.refreshLoadmoreLayout);
        search_web_lay = (FrameLayout) findViewById(R.id.search_web_lay);

        if (has_left_drawer || has_right_drawer)
            drawer_layout = (DdDrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * A title from the extras or from an earlier call wins. The first title the page supplies is
     * stored in titlestr, so later ones are ignored.
     */
    @Override
    protected void setTitleFromH5(String title_string) {
        //未设置标题时使用H5传来的标题
        if (isNull(titlestr)) {
            title.setText(title_string);
            titlestr = title_string;
        }
    }

    @Override
    protected void onH5StartGiveParams() {

    }

    /**
     * Dispatches bridge calls by method name. Handlers that change views are wrapped in
     * runOnUiThread so they run on the main thread, whatever thread the call arrives on; the
     * others run on the calling thread. h5SaveSelectedSubtype returns the payload as the
     * subtypeinfo result string and finishes. Unknown names are ignored.
     */
    @Override
    public void otherMothdForH5(String method, final JSONObject jsonObject) {

        if ("h5SaveSelectedSubtype".equals(method)) {
            Intent intent = new Intent();
            intent.putExtra("subtypeinfo", jsonObject.toString());
            this.setResult(RESULT_OK, intent);
            finish();
        } else if ("h5SetTitleRight".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SetTitleRight(jsonObject);

                }
            });

        } else if ("h5share_lesson".equals(method)) {
            h5share_lesson(jsonObject);

        } else if ("chooseManyPersons".equals(method)) {
            chooseManyPersons(jsonObject);
        } else if ("h5SetTitleInfo".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SetTitleInfo(jsonObject);

                }
            });
        } else if ("h5RefreshCompleted".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5RefreshCompleted(jsonObject);

                }
            });
        } else if ("h5SearchDataCompleted".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SearchDataCompleted(jsonObject);

                }
            });
        } else if ("h5FinishActivity".equals(method)) {
            checkfinish();
        } else if ("h5UniversalPopup".equals(method)) {
            universalPopup(jsonObject);
        } else if ("h5StopLeftDefalt".equals(method)) {
            // Nothing resets this flag, so from here on the back key and the left button stay with
            // the page.
            h5KeyBackEnable = true;
        } else if ("h5GetDefaultInfo".equals(method)) {
            h5GetDefaultInfo(jsonObject);
        } else if ("h5ShowShareView".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5ShowShareView(jsonObject);

                }
            });
        } else if ("h5OpenMoreAttentionVC".equals(method)) {
            h5OpenMoreAttentionVC();
        } else if ("h5OpenArticleDetailVC".equals(method)) {
            h5OpenArticleDetailVC(jsonObject);
        } else if ("h5OpenVideoDetailVC".equals(method)) {
            h5OpenVideoDetailVC(jsonObject);
        } else if ("h5ShowAddressPicker".equals(method)) {
            h5ShowAddressPicker(jsonObject);
        } else if ("h5getMobLinkParams".equals(method)) {
            h5getMobLinkParams(jsonObject);
        }else if("h5GreetingCardOpenSelectPersonVC".equals(method))
        {
            openSelect();
        }else if("h5GreetingCardSystemMessageOpenSelectPersonVC".equals(method))
        {
            openSelect();
        }

    }

    /**
     * Both greeting-card calls open the same person picker with fromgreetingcard set. No result is
     * requested.
     */
    public void openSelect() {
        Intent intent2 = new Intent(this, SelOneActivity.class);
        intent2.putExtra("fromgreetingcard", true);
        startActivity(intent2);
    }

    /**
     * Goes through the overridden finish, so a screen launched from a push still restores the
     * first page.
     */
    private void checkfinish() {
        this.finish();
    }

    @Override
    protected void setListener() {
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        }
        // Both a click and an ACTION_UP touch on the overlay close the search. The touch listener
        // returns false, so the click listener can still fire.
        search_web_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close_search();
            }
        });

        search_web_lay.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    close_search();
                }
                return false;
            }
        });
        // has_back_action runs first and does not stop the rest. After h5BackAction the page gets
        // h5clickLeft if it took over the back key; otherwise a drawer toggles, the left one
        // before the right; otherwise the screen finishes.
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (has_back_action) {
                    stopAudioPlayonPause();
                    try {
                        webView.callHandler("h5BackAction", null);
                    } catch (Exception e) {
                    }
                }
                if (h5KeyBackEnable) {
                    webView.callHandler("h5clickLeft", null);
                } else if (has_left_drawer) {
                    toggleLeftSliding();
                } else if (has_right_drawer) {
                    toggleRightSliding();
                } else {
                    finish();
                }
            }
        });
        // All four right-side views share clickTitleRight, which tells the page which slot was
        // tapped.
        right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);

            }
        });
        right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
        imgbtn_right1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
        imgbtn_right2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
    }

    /**
     * Inflates the search bar from its stub at most once, and only when search is possible or the
     * screen opens in searching mode. Otherwise search_lay, edit_txt and the other search views
     * stay null.
     */
    private void initSearchLay() {
        if (search_lay == null && (has_search_view || searching)) {
            search_lay = viewStub_search_lay.inflate();
            cancel_search = (TextView) search_lay.findViewById(R.id.cancel_search);
            del_search = (ImageView) search_lay.findViewById(R.id.del_search);
            edit_txt = (EditText) search_lay.findViewById(R.id.edit_txt);
            cancel_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    close_search();
                }
            });
            del_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    edit_txt.setText("");
                }
            });
            edit_txt.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        // Only the search and go IME actions are handled; other actions return
                        // false so the default behaviour applies. An empty keyword consumes the
                        // action without searching.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                            keyword = v.getText().toString();
                            if (isNull(keyword))
                                return true;
                            progressbar.setVisibility(View.VISIBLE);
                            // The first query makes the search web view visible and loads
                            // search_url plus the keyword. A later query reuses the loaded page
                            // through h5SearchData when isFinish() is true, hiding the view until
                            // h5SearchDataCompleted shows it again. Otherwise the URL is loaded
                            // again.
                            if (searchwebView.getVisibility() != View.VISIBLE) {
                                searchwebView.setVisibility(View.VISIBLE);
                                loadUrl_search(search_url + keyword);
                            } else {
                                if (isFinish()) {
                                    searchwebView.setVisibility(View.INVISIBLE);
                                    search_web_lay.setBackgroundColor(Color.WHITE);
                                    // The page receives a single key, search_content, holding the
                                    // keyword.
                                    JSONObject jsonobj = new JSONObject().put("search_content",keyword);
                                    searchwebView.callHandler("h5SearchData", new Object[] { jsonobj.toString() });
                                } else {
                                    loadUrl_search(search_url + keyword);
                                }
                            }
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            onSearchDone(keyword);
                        } else {
                            return false;
                        }
                    } catch (JSONException e) {
                    }
                    return true;
                }
            });
            edit_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button shows only while there is text.
                    if (s.length() > 0) {
                        del_search.setVisibility(View.VISIBLE);
                    } else {
                        del_search.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (max_searchlength > 0)
                edit_txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_searchlength) });// 限制输入长度
        }
    }

    /**
     * A screen launched from a push starts the first page before finishing when no first page
     * exists anywhere in the activity stack.
     */
    @Override
    public void finish() {
        if (frompush && ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
            //是不是已经有首页了
            startActivity(new Intent(mContext, FirstPageActivity.class));
            super.finish();
        } else {
            super.finish();
        }

    }

    /**
     * Unregisters the local receiver and drops any pending auto-dismiss of a success dialog, so
     * neither runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        try {
            if (handler != null && runnable != null)
                handler.removeCallbacks(runnable);
        } catch (Exception e) {
        }

    }

    /**
     * The argument is ignored. The receiver has already matched it against url, so this reloads
     * the current page.
     */
    protected void reloadUrl(String reloadurl) {
        reloadUrl();
    }

    protected JSONObject righttitle_jsonObject;
    protected JSONObject rightinfo_jsonObject;

    @Override
    protected void reloadUrl() {
        if (!isNull(url))
            loadUrl(url);
    }

    /**
     * Touches only the first right slot. righttext takes precedence over righticon. An empty
     * righttext hides the text button, and a payload with neither key hides both views of the
     * first slot.
     */
    protected void h5SetTitleRight(JSONObject jsonObject) {
        righttitle_jsonObject = jsonObject;
        try {
            if (jsonObject.has("righttext")) {
                String righttext = jsonObject.getString("righttext");
                if (isNull(righttext)) {
                    right1.setVisibility(View.GONE);
                } else {
                    right1.setText(righttext);
                    right1.setVisibility(View.VISIBLE);
                }
                imgbtn_right1.setVisibility(View.GONE);
            } else if (jsonObject.has("righticon")) {
                right1.setVisibility(View.GONE);
                String righticon = jsonObject.getString("righticon");
                setRightImabtn(imgbtn_right1, righticon);
            } else {
                right1.setVisibility(View.GONE);
                imgbtn_right1.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the page's selection into the picker's input. The uid values of selones become
     * haved_ids. In choosed, isFromPhone 1 marks a phone contact, built from its name and number;
     * every other entry is looked up in the local user database. A user missing from the database
     * is built from personId, personName and any avatar saved in preferences. A value that is not
     * an array is ignored for either key, and the picker answers on request 10002.
     */
    private void chooseManyPersons(JSONObject jsonObject) {
        try {
            String groupid = get(jsonObject, "groupid");
            ArrayList<String> haved_ids = new ArrayList<String>();
            if (jsonObject.has("selones")) {
                Object selones = jsonObject.get("selones");
                if (selones instanceof JSONArray) {
                    JSONArray selonesArray = (JSONArray) selones;
                    for (int i = 0; i < selonesArray.length(); i++) {
                        JSONObject selOneObject = selonesArray.getJSONObject(i);
                        haved_ids.add(selOneObject.getString("uid"));
                    }
                }
            }
            ArrayList<SimpleUser> selectedlist = new ArrayList<SimpleUser>();
            if (jsonObject.has("choosed")) {
                Object selones = jsonObject.get("choosed");
                if (selones instanceof JSONArray) {
                    JSONArray selonesArray = (JSONArray) selones;
                    AllUserDBClient allUserDBClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
                    for (int i = 0; i < selonesArray.length(); i++) {
                        JSONObject selOneObject = selonesArray.getJSONObject(i);
                        String isfromPhone = get(selOneObject, "isFromPhone");
                        if("1".equals(isfromPhone))
                        {
                            String phoneName = get(selOneObject, "personName");
                            String phoneNumber = get(selOneObject, "phoneNumber");
                            // onActivityResult for 10002 tests the id 0 and the is_added 100
                            // markers to turn this entry back into a phone contact, so both places
                            // have to use the same values.
                            SimpleUser simpleUser = new SimpleUser("0", "", phoneName);
                            simpleUser.setmobile(phoneNumber);
                            simpleUser.setuser_nickname(phoneName);
                            simpleUser.setis_added(100);
                            selectedlist.add(simpleUser);
                        }else
                        {
                            String uid = get(selOneObject, "personId");
                            OneUser oneUser = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
                            if (oneUser == null) {
                                String uname = get(selOneObject, "personName");
                                String pbname = Prefs.getString(mappContext, "avatar_pb_" + uid);
                                oneUser = new OneUser(uid, uid, uname, pbname);
                                selectedlist.add(new SimpleUser(oneUser));
                            } else {
                                selectedlist.add(new SimpleUser(oneUser));
                            }
                        }
                    }
                }
            }
            selMany(groupid, haved_ids, selectedlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for a missing key or a JSON null, instead of throwing or returning the text
     * null, so callers can test the result with isNull.
     */
    @Override
    protected String get(JSONObject jsonObject, String name) throws JSONException {
        if (!jsonObject.isNull(name)) {
            return jsonObject.getString(name);
        }
        return null;
    }

    /**
     * Opens the member picker on request 10002 with room for up to 100 selections. The group is
     * looked up only for a non-empty groupid and attached only if found. SchoolWebActivity
     * instances get their own picker title.
     */
    private void selMany(String groupid, ArrayList<String> havedIds, ArrayList<SimpleUser> selectedlist) {
        Group pgroup = null;
        if (!isNull(groupid))
            pgroup = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("choiceType", 2);
        if (pgroup != null)
            intent.putExtra("groupinfo", pgroup);
        intent.putExtra("maxnum", 100);
        intent.putExtra("show_number", true);
        intent.putExtra("confirm_btn_has_state", true);
        intent.putExtra("phonebook_show_dialog", true);
        if(this instanceof SchoolWebActivity)
        	intent.putExtra("titlestr", "选择赠送对象");
        intent.putStringArrayListExtra("haved_ids", havedIds);
        intent.putExtra("userselList", selectedlist);
        startActivityForResult(intent, 10002);
    }

    /**
     * Stores the lesson fields for later callbacks, then shows one of two share dialogs. A
     * non-empty lesson_type other than the course literal gets ShareCommomFragment; an empty or
     * course type gets ShareDialogFragment. Both dialogs get the same arguments and the same click
     * listener. A missing key makes getString throw before any dialog shows.
     */
    protected void h5share_lesson(JSONObject jsonObject) {
        try {
            lesson_name = jsonObject.getString("lesson_name");
            lesson_subtitle = jsonObject.getString("lesson_subtitle");
            lesson_img = jsonObject.getString("lesson_img");
            lesson_id = jsonObject.getString("lesson_id");
            lesson_buyed = jsonObject.getString("lesson_buyed");
            lesson_type = jsonObject.getString("lesson_type");
            myname = getCurrentUser().getNickname();
            if (!isNull(lesson_type) && !"课程".equals(lesson_type)) {
                ShareCommomFragment dialog = new ShareCommomFragment();
                Bundle args = new Bundle();
                args.putString("lesson_name", lesson_name);
                args.putString("lesson_subtitle", lesson_subtitle);
                args.putString("lesson_img", lesson_img);
                args.putString("lesson_id", lesson_id);
                args.putString("lesson_buyed", lesson_buyed);
                args.putString("lesson_type", lesson_type);
                args.putString("myname", myname);
                args.putString("myuid", getCurrentUser().getId());
                dialog.setArguments(args);
                dialog.setDdonClickListener(ddshreonClickListener);
                dialog.show(getSupportFragmentManager(), "ShareCommomFragment");
            } else {
                ShareDialogFragment dialog = new ShareDialogFragment();
                Bundle args = new Bundle();
                args.putString("lesson_name", lesson_name);
                args.putString("lesson_subtitle", lesson_subtitle);
                args.putString("lesson_img", lesson_img);
                args.putString("lesson_id", lesson_id);
                args.putString("lesson_buyed", lesson_buyed);
                args.putString("lesson_type", lesson_type);
                args.putString("myname", myname);
                args.putString("myuid", getCurrentUser().getId());
                dialog.setArguments(args);
                dialog.setDdonClickListener(ddshreonClickListener);
                dialog.show(getSupportFragmentManager(), "ShareDialogFragment");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the message payload from the stored lesson fields. An empty type and the course
     * literal map to category 15, the other two known literals to 21 and 22, and an unknown type
     * adds no category. The preview text wraps the type in brackets, so lesson_type X gives [X].
     */
    private OnClickListener ddshreonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            JSONObject content_obj = new JSONObject();
            try {
                if (isNull(lesson_type)) {
                    content_obj.put("category", "15");
                } else {
                    if ("课程".equals(lesson_type)) {
                        content_obj.put("category", "15");
                    } else if ("专题".equals(lesson_type)) {
                        content_obj.put("category", "21");
                    } else if ("频道".equals(lesson_type)) {
                        content_obj.put("category", "22");
                    }
                }
                content_obj.put("lesson_id", lesson_id);
                content_obj.put("lesson_title", lesson_name);
                content_obj.put("lesson_img", lesson_img);
                content_obj.put("lesson_subtitle", lesson_subtitle);
                content_obj.put("lesson_buyed", lesson_buyed);
                content_obj.put("lesson_type", lesson_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String share_content = "[" + lesson_type + "]";
            ExMessageContent exMessageContent = ExMessageContent.obtain(share_content, content_obj.toString());
            DdShareManager.startShare(mContext, exMessageContent, getCurrentUser().getId(), 39,
                    "分享", "分享");

        }
    };

    /**
     * Only RESULT_OK results are handled, and super is called only for them. 10001 forwards the
     * stored lesson to the chosen group and/or user, logging an analytics event with the lesson id
     * for each. 10002 converts the picked users back into the page's format and completes the
     * pending chooseManyPersons call. 10004 reloads when addId is true. A null intent on 10002 or
     * 10004 returns before super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    Group chooseGroup = null;
                    SimpleUser chooseUser = null;
                    chooseGroup = data.getParcelableExtra("selgroup");
                    chooseUser = data.getParcelableExtra("seluser");
                    JSONObject content_obj = new JSONObject();
                    try {
                        if (isNull(lesson_type)) {
                            content_obj.put("category", "15");
                        } else {
                            if ("课程".equals(lesson_type)) {
                                content_obj.put("category", "15");
                            } else if ("专题".equals(lesson_type)) {
                                content_obj.put("category", "21");
                            } else if ("频道".equals(lesson_type)) {
                                content_obj.put("category", "22");
                            }
                        }
                        content_obj.put("lesson_id", lesson_id);
                        content_obj.put("lesson_title", lesson_name);
                        content_obj.put("lesson_img", lesson_img);
                        content_obj.put("lesson_subtitle", lesson_subtitle);
                        content_obj.put("lesson_buyed", lesson_buyed);
                        content_obj.put("lesson_type", lesson_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String share_content = "[" + lesson_type + "]";
                    ExMessageContent exMessageContent = ExMessageContent.obtain(share_content, content_obj.toString());
                    ForwardOrShareMessagecontent fowrward = new ForwardOrShareMessagecontent(CommonWebActivity.this);
                    if (chooseGroup != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("cid", lesson_id);
                        MobclickAgent.onEvent(CommonWebActivity.this, "472_share_course", map);
                        fowrward.onMessageForwardOrShare(exMessageContent, chooseGroup, myname);

                    }
                    if (chooseUser != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("cid", lesson_id);
                        MobclickAgent.onEvent(CommonWebActivity.this, "472_share_course", map);
                        fowrward.onMessageForwardOrShare(exMessageContent, chooseUser, myname);

                    }
                    // The completion dialog shows even when neither a group nor a user came back.
                    success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
                    break;

                case 10002:
                    if (data != null) {
                        JSONArray selectedArray = new JSONArray();
                        ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
                        if (add_users != null && add_users.size() > 0) {
                            for (int i = 0; i < add_users.size(); i++) {
                                SimpleUser simpleUser = add_users.get(i);
                                String uid = simpleUser.getClient_id();
                                String user_nickname = simpleUser.getNickname();
                                String note_name = simpleUser.getnote_nickname();
                                String show_nickname = simpleUser.getuser_nickname();
                                JSONObject select = new JSONObject();
                                try {
                                    // An entry counts as an app user unless it carries the phone
                                    // markers from chooseManyPersons (is_added 100 or client id
                                    // 0). personName prefers getuser_nickname, then
                                    // getnote_nickname, then getNickname: an empty
                                    // getuser_nickname with note name N gives N.
                                    if (simpleUser.getis_added() != 100 && !simpleUser.getClient_id().equals("0")) {
                                        if (!isNull(show_nickname))
                                            select.put("personName", show_nickname);
                                        else if (!isNull(note_name))
                                            select.put("personName", note_name);
                                        else
                                            select.put("personName", user_nickname);
                                        select.put("personId", uid);
                                        select.put("isFromPhone", "0");
                                    } else {
                                        select.put("personId", "0");
                                        select.put("personName", simpleUser.getuser_nickname());
                                        select.put("phoneNumber", simpleUser.getmobile());
                                        select.put("isFromPhone", "1");
                                    }
                                    selectedArray.put(select);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            String selectedString = selectedArray.toString();
                            // The page gets a reply only when at least one user came back; an
                            // empty result sends nothing.
                            jsApi.getCompleteHandler_chooseManyPersons().complete(selectedString);
                        }
                    }else
                    {
                        return;
                    }
                    break;
                case 10004:
                    if (data != null) {
                        boolean addId = data.getBooleanExtra("addId", false);
                        if (addId) {
                            reloadUrl();
                        }
                    }else
                    {
                        return;
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends {"parameter": {key: value}} to h5clickTitleRight, where the key names the tapped slot.
     * Tapping the first text button while right_text_1 is Save sends
     * {"parameter":{"right_text_1":"Save"}}. A null field leaves parameter empty, because
     * org.json's put removes a name given null.
     */
    protected void clickTitleRight(View view) {
        int id = view.getId();
        JSONObject content_obj = new JSONObject();
        try {
            switch (id) {
                case R.id.button_title_right1:
                    content_obj.put("right_icon_1", right_icon_1);
                    break;
                case R.id.txt_title_right1:
                    content_obj.put("right_text_1", right_text_1);
                    break;
                case R.id.txt_title_right2:
                    content_obj.put("right_text_2", right_text_2);
                    break;
                case R.id.button_title_right2:
                    content_obj.put("right_icon_2", right_icon_2);
                    break;
                default:
                    break;
            }
            JSONObject jb = new JSONObject();
            jb.put("parameter", content_obj);
            webView.callHandler("h5clickTitleRight", new Object[]{jb.toString()});
        } catch (JSONException je) {

        }
    }

    /**
     * Ends the pull-to-refresh started through h5RefreshData. A missing or non-boolean
     * refresh_success leaves the spinner as it is.
     */
    protected void h5RefreshCompleted(JSONObject jsonObject) {
        try {
            boolean refsuccess = jsonObject.getBoolean("refresh_success");
            if (refsuccess) {
                refreshSearchWebLayout.refreshSuccess();
            } else {
                refreshSearchWebLayout.refreshFailed();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The progress bar hides only when the reply's search_content equals the current keyword, so
     * an answer to an older query does not stop the spinner of a newer one. The search view is
     * shown in either case.
     */
    protected void h5SearchDataCompleted(JSONObject jsonObject) {
        try {
            String search_content = jsonObject.getString("search_content");
            if(!isNull(search_content)&&keyword.equals(search_content))
            {
                progressbar.setVisibility(View.GONE);
            }
            searchwebView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
        }
    }

    /**
     * The dialog ignores touches outside it. The shared runnable dismisses it after 2.5 seconds,
     * and onDestroy removes that pending callback.
     */
    protected void success_dialog(String success) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(success);
        handler.postDelayed(runnable, 2500);
    }

    /**
     * Same flow as success_dialog, using the add-success layout.
     */
    protected void success_dialog_crm(String success) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(success);
        handler.postDelayed(runnable, 2500);
    }

    private Handler handler = new Handler();
    /**
     * Dismisses whatever dlg holds when it runs, which may be a dialog shown after the one that
     * scheduled it.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlg != null)
                dlg.dismiss();
        }
    };

    /**
     * mutate() gives the wrapped drawable its own state, so tinting does not change other views
     * using the same resource. Callers must set the returned wrapper back on the view.
     */
    public static Drawable tintDrawable(Drawable drawable, int colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Binds the same jsApi object as the main view, so bridge calls from search results reach the
     * same handlers. The error flag is cleared when a page starts, set by either error callback,
     * and read when the page finishes: on error the view is hidden and an error layout is added,
     * otherwise the view is shown. Console messages are logged only while NetConfig.enabled is
     * set.
     */
    protected void loadUrl_search(String url) {
        searchwebView.setJavascriptInterface(jsApi);
        searchwebView.clearCache(true);
        searchwebView.loadUrl(url);
        searchwebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError_search = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
                if(loadError_search)
                {
                    searchwebView.setVisibility(View.INVISIBLE);
                    loadUrlFailed_search();
                }else
                {
                    searchwebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest wr, WebResourceError we) {
                super.onReceivedError(view, wr, we);
                loadError_search = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError_search = true;
            }
        });
        searchwebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (NetConfig.enabled)
                    Logger.debug("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());

                return false;
            }

        });
    }

    /**
     * Inserted at index 0, beneath the search web view. The reload button removes this layout and
     * reloads search_url plus the current keyword, and the clients set in loadUrl_search stay
     * attached.
     */
    protected void loadUrlFailed_search() {
        final ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_loadurl_error, null);

        mViewGroup.findViewById(R.id.reload_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search_web_lay.removeView(mViewGroup);
                searchwebView.loadUrl(search_url + keyword);
            }
        });
        search_web_lay.addView(mViewGroup, 0);
    }

    /**
     * Removes every child of the overlay, including the search web view and any error layout, so
     * the next onStartSearch starts with a new DWebView. It also clears the text, restores the
     * title bar and the in-page search entry, and hides the keyboard.
     */
    private void close_search() {
        search_web_lay.removeAllViews();
        search_web_lay.setVisibility(View.GONE);
        titlelay.setVisibility(View.VISIBLE);
        edit_txt.setText("");
        search_lay.setVisibility(View.GONE);
        refreshSearchWebLayout.hideSearch(false);
        progressbar.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
    }

    /**
     * Shows a two-button dialog. A missing text keeps the layout's default, except that a missing
     * leftMessage hides the left button and its divider. The reply is typeMessage plus
     * returnedValue, and returnedValue is put as a JSON string, not as a nested object.
     */
    public void universalPopup(JSONObject jsb) {
        String popupMessage = getJsonString(jsb, "popupMessage");
        String leftMessage = getJsonString(jsb, "leftMessage");
        String rightMessage = getJsonString(jsb, "rightMessage");
        typeMessage = getJsonString(jsb, "typeMessage");
        final JSONObject extraneousInformation = getJSONObject(jsb, "extraneousInformation");

        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msgTV = (TextView) window.findViewById(R.id.msg);
        if (!isNull(popupMessage))
            msgTV.setText(popupMessage);
        TextView leftTV = (TextView) window.findViewById(R.id.cancel);
        if (!isNull(leftMessage))
            leftTV.setText(leftMessage);
        else {
            leftTV.setVisibility(View.GONE);
            window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }
        TextView rightTV = (TextView) window.findViewById(R.id.ok);
        if (!isNull(rightMessage))
            rightTV.setText(rightMessage);
        final JSONObject returnjson = new JSONObject();
        final JSONObject returnedValue = new JSONObject();
        try {
            returnjson.put("typeMessage", typeMessage);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        leftTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button always dismisses the dialog and replies with agree 1.
                dlg.dismiss();
                agree = "1";
                try {
                    returnedValue.put("agree",agree);
                    returnjson.put("returnedValue",returnedValue.toString());
                    jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rightTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                agree = "0";
                // The right button replies with agree 0 and dismisses only when
                // extraneousInformation is absent or holds nothing between its braces: {} is empty
                // once the braces are stripped. With extra information present, the tap only sets
                // agree and leaves the dialog open without a reply.
                if (extraneousInformation == null || isNull(extraneousInformation.toString().replace("{", "").replace("}", ""))) {
                    dlg.dismiss();
                    try {
                        returnedValue.put("agree",agree);
                        returnjson.put("returnedValue",returnedValue.toString());
                        jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private String agree;
    private AlertDialog dlg;
    private String typeMessage;
    /**
     * Empty hook, called after each submitted keyword.
     */
    protected void onSearchDone(String keyword) {

    }

    /**
     * Replies with the current user and their company group. The admin flag from the user database
     * sets the roles: 0 gives neither role, any other value gives leader, and 2 also gives
     * creator. Flag 2 yields group_is_leader 1 and group_is_creater 1, while flag 1 yields 1 and
     * 0. Without a company group both roles are 0 and the group id and name are empty. No reply is
     * sent when no handler is pending.
     */
    protected void h5GetDefaultInfo(JSONObject jsonObject) {
        /**
         * 返回给H5的用户资料，格式：
         * {
         "attendancedata":
         {
         "user_id":"",
         "user_name":"",
         "group_id":"",
         "group_name":"",
         "group_is_leader":"",
         "group_is_creater":"",
         "version": ""
         }
         }
         */
        JSONObject content_obj = new JSONObject();
        try {
            Group mygroup = GroupListDBClient.get(this).getCompany(getCurrentUser().getId());
            int n = 0;
            if (mygroup != null) {
                n = AllUserDBClient.get(this, getCurrentUser().getId()).getAdminFlag(getCurrentUser().getId(), mygroup.getGroup_id());
            }
            content_obj.put("user_id", getCurrentUser().getId());
            content_obj.put("user_name", getCurrentUser().getNickname());
            content_obj.put("group_id", mygroup != null ? mygroup.getGroup_id() : "");
            content_obj.put("group_name", mygroup != null ? mygroup.getShort_nameOrNick_name() : "");
            content_obj.put("group_is_leader", mygroup != null ? (n == 0 ? "0" : "1") : "0");
            content_obj.put("group_is_creater", mygroup != null ? (n == 2 ? "1" : "0") : "0");
            content_obj.put("version", getVersionString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject content_obj_1 = new JSONObject();
        try {
            content_obj_1.put("attendancedata", content_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String callbackJson = content_obj_1.toString();
        CompletionHandler completeh5GetDefaultInfo = jsApi.getCompleteHandler_h5GetDefaultInfo();
        if (completeh5GetDefaultInfo != null)
            completeh5GetDefaultInfo.complete(callbackJson);
    }
    private SharePopWindowView mShareMenu;

    /**
     * The share fields are refreshed on every call, while the menu and its listeners are built
     * once and reused. The listeners read the fields at tap time, so they share the latest
     * payload. The other button closes the menu and shares in-app through shareToDd.
     */
    private void h5ShowShareView(JSONObject jsonObject) {

        shareId = getJsonString(jsonObject, "id");
        shareUrl = getJsonString(jsonObject, "url");
        shareImageurl = getJsonString(jsonObject, "imageurl");
        shareContent = getJsonString(jsonObject, "content");
        shareTitle = getJsonString(jsonObject, "title");
        if (mShareMenu == null) {
            mShareMenu = new SharePopWindowView(this, title);
            mShareMenu.setActionListener(mplatformActionListener);
            mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {

                @Override
                public void onShareBtnCLick(String platform) {
                    if ("WechatMoments".equals(platform)) {
                    } else if ("Wechat".equals(platform)) {
                    } else if ("QQ".equals(platform)) {
                    }
                    mShareMenu.share(shareTitle, shareUrl, shareContent, shareImageurl);
                }
            });
            mShareMenu.setOnOtherBtnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mShareMenu.dissmiss();
                    shareToDd();
                }
            });
            mShareMenu.setOtherShareView("示例学堂", R.drawable.share_ding);
        }
        mShareMenu.show();
    }

    /**
     * Reports the outcome to the page's pending h5ShowShareView call. share_type is 4 for QQ, 3
     * for Wechat, 2 for WechatMoments and 0 for any other platform. share_result is 1 only on
     * completion; error and cancel both give 0.
     */
    protected PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            shareResult(arg0, true);
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            shareResult(arg0, false);
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            shareResult(arg0, false);
        }

        private void shareResult(Platform arg0, boolean success) {
            CompletionHandler completeh5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
            if (completeh5ShowShareView != null) {
                String platform = arg0.getName();
                //1:应用内;  2:微信朋友圈;  3:微信好友;  4:QQ好友
                int platformid = 0;
                if ("QQ".equals(platform))
                    platformid = 4;
                else if ("Wechat".equals(platform))
                    platformid = 3;
                else if ("WechatMoments".equals(platform))
                    platformid = 2;
                int issuccess;
                if (success) {
                    issuccess = 1;
                } else {
                    issuccess = 0;
                }
                JSONObject jb = new JSONObject();
                try {
                    jb.put("share_type", platformid);
                    jb.put("share_result", issuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                completeh5ShowShareView.complete(jb.toString());
            }
        }
    };
    protected String shareContent = "";
    protected String shareTitle = "";
    protected String shareUrl = "";
    protected String shareImageurl = "";
    protected String shareId = "";

    /**
     * Shares the stored title, URL and image in-app with a fixed small JSON object as the send
     * info. A successful send is reported through ddSharedCallBack.
     */
    protected void shareToDd() {
        ShareMessageContent shareMessageContent = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
        try {
            JSONObject jo = new JSONObject();
            jo.put("test", 1);
            shareMessageContent.setDdsendinfo(jo.toString());
        } catch (JSONException e) {
        }
        DdShareManager.startShare2(mContext, shareMessageContent, getCurrentUser().getId(), 39,
                "分享", "分享", false, ddSharedCallBack);
    }

    /**
     * A send made in-app reports share_type 1 with share_result 1.
     */
    private DdShareCallBack ddSharedCallBack = new DdShareCallBack() {

        @Override
        public void onSendMessage() {
            CompletionHandler completeh5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
            if (completeh5ShowShareView != null) {
                //1:应用内;  2:微信朋友圈;  3:微信好友;  4:QQ好友
                JSONObject jb = new JSONObject();
                try {
                    jb.put("share_type", 1);
                    jb.put("share_result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                completeh5ShowShareView.complete(jb.toString());
            }
        }

    };

    /**
     * Opens the attention screen on request 10004. onActivityResult reloads this page when that
     * screen reports addId.
     */
    private void h5OpenMoreAttentionVC() {
        AddAttentionWebActivity.startActivity(this, 10004);
    }

    /**
     * source_type media or inforFlow picks the entry point, and media_type 1 or 0 picks the
     * boolean flag. Any other combination, or a missing key, opens nothing.
     */
    private void h5OpenArticleDetailVC(JSONObject jsonObject) {
        try {
            String detailid = jsonObject.getString("detailid");
            String source_type = jsonObject.getString("source_type");
            String media_type = jsonObject.getString("media_type");

            if ("media".equals(source_type)) {

                if ("1".equals(media_type)) {
                    InfoStreamWebActivity.startMediaActivity(this, detailid, true);
                } else if ("0".equals(media_type)) {
                    InfoStreamWebActivity.startMediaActivity(this, detailid, false);
                }
            } else if ("inforFlow".equals(source_type)) {
                if ("1".equals(media_type)) {
                    InfoStreamWebActivity.startActivity(this, detailid, true);
                } else if ("0".equals(media_type)) {
                    InfoStreamWebActivity.startActivity(this, detailid, false);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same routing as h5OpenArticleDetailVC, but it opens the video detail screen.
     */
    private void h5OpenVideoDetailVC(JSONObject jsonObject) {
        try {
            String detailid = jsonObject.getString("detailid");
            String source_type = jsonObject.getString("source_type");
            String media_type = jsonObject.getString("media_type");
            if ("media".equals(source_type)) {
                if ("1".equals(media_type)) {
                    InfoStreamVideoActivity.startMediaActivity(this, detailid, true);
                } else if ("0".equals(media_type)) {
                    InfoStreamVideoActivity.startMediaActivity(this, detailid, false);
                }
            } else if ("inforFlow".equals(source_type)) {
                if ("1".equals(media_type)) {
                    InfoStreamVideoActivity.startActivity(this, detailid, true);
                } else if ("0".equals(media_type)) {
                    InfoStreamVideoActivity.startActivity(this, detailid, false);
                }
            }
        } catch (Exception e) {
        }

    }
    /**
     * Codes arrive as strings and are parsed to ints, and a preselection is made only when at
     * least one of them is positive. The keys are read in order inside one try, so a missing key
     * leaves itself and every later key null: with no cityCode, the district and the button colour
     * are ignored too. The chosen names and codes go back to the page as strings.
     */
    private void h5ShowAddressPicker(JSONObject jsonObject){
        String provinceCode = null,cityCode =null,districtCode =null,okBtnColor = null;
        try {
            provinceCode = jsonObject.getString("provinceCode");
            cityCode = jsonObject.getString("cityCode");
            districtCode = jsonObject.getString("districtCode");
            okBtnColor = jsonObject.getString("okBtnColor");
        }catch (Exception e){

        }
        DistrictPicker picker = new DistrictPicker(this, 0);
        int provinceCode2 = 0,cityCode2 = 0,districtCode2 = 0;
        if (!TextUtils.isEmpty(provinceCode)){
            provinceCode2 = Integer.parseInt(provinceCode);
        }
        if (!TextUtils.isEmpty(cityCode)){
            cityCode2 = Integer.parseInt(cityCode);
        }
        if (!TextUtils.isEmpty(districtCode)){
            districtCode2 = Integer.parseInt(districtCode);
        }
        if (provinceCode2 > 0 || cityCode2 > 0 || districtCode2 > 0){
            picker.setSelectedCodes(provinceCode2,cityCode2,districtCode2);
        }

        try{
            if (!TextUtils.isEmpty(okBtnColor)){
                picker.setOkBtnColor(parseColor2(okBtnColor));
            }
        }catch (Exception e){

        }
        picker.setPickListener(new DistrictPicker.OnDistrictTimePickedListener() {
            @Override
            public void onDistrictTimePicked(String province, int provinceCode, String city, int cityCode, String district, int districtCode) {
                CompletionHandler h5ShowAddressPickerHandler = jsApi.getCompleteHandler_h5ShowAddressPicker();
                if (h5ShowAddressPickerHandler != null){
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("provinceName",province);
                        jb.put("provinceCode",String.valueOf(provinceCode));
                        jb.put("cityName",city);
                        jb.put("cityCode",String.valueOf(cityCode));
                        jb.put("districtName",district);
                        jb.put("districtCode",String.valueOf(districtCode));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    h5ShowAddressPickerHandler.complete(jb.toString());
                }
            }
        });
        picker.show();
    }

    /**
     * Uses Color.parseColor, so #RRGGBB, #AARRGGBB and named colours are accepted. Any failure,
     * empty input included, becomes an IllegalStateException, which the caller catches.
     */
    public int parseColor2(String color) throws Exception {

        if (isNull(color))
            throw new IllegalStateException("error");

        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            throw new IllegalStateException("error");
        }
    }
    /**
     * Hands the mobLinkParams extra to the waiting handler as it is, null included.
     */
    private void h5getMobLinkParams(JSONObject jsonObject){

        CompletionHandler h5getMobLinkParamsHandler = jsApi.getCompleteHandler_h5getMobLinkParams();
        if (h5getMobLinkParamsHandler != null)
            h5getMobLinkParamsHandler.complete(mobLinkParams);
    }
}
