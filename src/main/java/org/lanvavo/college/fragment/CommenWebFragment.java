/*
 * Hosts a DWebView page under a title bar, with optional pull-to-refresh and an optional search
 * overlay that shows results in a second DWebView. Fragment arguments are read into fields before
 * anything else. initwebparame then uses those fields to lay out the status strip, title bar,
 * container and progress bar. The page can change the title bar and report refresh or search
 * results at runtime through otherMothdForH5, which passes most calls to the UI thread. The native
 * side calls back into the page through named handlers: h5RefreshData, h5SearchData and
 * h5clickTitleRight.
 */
package org.lanvavo.college.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseWebFragment;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.RefreshSearchWebLayout2;

import wendu.dsbridge.DWebView;

import xtom.frame.NetConfig;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;

public class CommenWebFragment extends BaseWebFragment {
    /**
     * Layout and behaviour flags, filled by getWebExtras and partly rewritten later by
     * h5SetTitleInfo. searching means the fragment opens straight into search mode and never loads
     * the main url.
     */
    private boolean has_back, has_close, refreshable,
            has_search_view, has_bottom_line, has_statuslay, searching,
            web_intop, statusbar_icon_white, notitlelay;
    /**
     * Colour strings use the 0xAARRGGBB or 0xRRGGBB form that parseColor accepts. The right_text
     * and right_icon pairs are kept mutually exclusive by h5SetTitleInfo.
     */
    private String left_btn_color, right_btn_color, right_text_1, right_text_2,
            title_bg_color, title_txt_color, right_icon_1,
            right_icon_2, statusbar_bg_color, close_web_urls, search_url,
            search_hint, keyword;
    /**
     * Title given by the arguments or by the page. When it is set, setTitleFromH5 leaves the title
     * text alone.
     */
    protected String titlestr;

    protected TextView title, right1, right2;
    private TextView cancel_search;
    protected ImageButton left, close;
    protected ImageView imgbtn_right1, imgbtn_right2;
    private ImageView title_bottom_line, del_search;

    protected EditText edit_txt;

    /**
     * righttitle_jsonObject keeps the last object passed to h5SetTitleRight.
     */
    protected JSONObject rightinfo_jsonObject, righttitle_jsonObject;

    protected FrameLayout container;
    private FrameLayout search_web_lay;
    private ProgressBar progressbar;
    private View titlelay, framlay, search_lay;
    // 下拉刷新控件
    private RefreshSearchWebLayout2 refreshSearchWebLayout;
    /**
     * True when the base class already had a webView as onCreate began. In that case onCreate
     * skips both layout setup and the first page load.
     */
    private boolean hasedwebview = false;
    protected View top_status_layout;
    /**
     * Maximum search input length. Zero or less means no LengthFilter is installed.
     */
    private int max_searchlength;
    /**
     * Second web view for search results. It is created lazily, either when the search bar starts
     * a search or on the first IME search action.
     */
    protected DWebView searchwebView;
    /**
     * Set by the search view's WebViewClient when a load error is reported, and cleared again when
     * the next page starts.
     */
    protected boolean loadError_search;
    /**
     * Kept as a field so the delayed reveal of the search bar can be cancelled in onDestroy, or
     * when the page turns the search view off.
     */
    private Runnable runnableSetSearch = new Runnable() {
        @Override
        public void run() {
            refreshSearchWebLayout.setSearchVisable();
        }
    };

    /**
     * Reads the arguments first, because the url, the flags and the layout choices below all
     * depend on them. Setup and the initial load only run when no web view existed yet. A
     * searching fragment shows just the search UI and does not load url.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWebExtras();
        if (webView != null) {
            hasedwebview = true;
        }
        setContentView(R.layout.frag_dswebview);
        super.onCreate(savedInstanceState);
        if (!hasedwebview) {
            initwebparame();
        }
        if (!searching && !hasedwebview) {
            loadUrl(url);
        }
    }

    /**
     * Writes a marker flag into the saved state before the base class saves its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("onSaveInstanceState", true);
        log_w("onSaveInstanceState ");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels any pending search-bar reveal so it cannot run on a destroyed layout. The runnable
     * is then dropped.
     */
    @Override
    public void onDestroy() {
        log_w("onDestroy  ---");
        refreshSearchWebLayout.removeCallbacks(runnableSetSearch);
        runnableSetSearch = null;
        super.onDestroy();
    }


    /**
     * Called when the main page finishes loading. On success it reveals the search bar 150 ms
     * later (when search is enabled) and lets the layout take touches. The web view is made
     * visible whether or not loading failed, since initwebparame hid it. Pull-to-refresh is
     * enabled only after a successful load.
     */
    @Override
    protected void onWebPageFinished(WebView view, String url) {
        progressbar.setVisibility(View.GONE);
        log_w("onWebPageFinished");
        boolean loadError = isLoadError();
        if (!loadError) {
            if (has_search_view) {
                refreshSearchWebLayout.postDelayed(runnableSetSearch, 150);
            }
            refreshSearchWebLayout.setCantouch(true);
        }
        webView.setVisibility(View.VISIBLE);
        if (refreshable && !loadError) {
            refreshSearchWebLayout.setRefreshable(refreshable);
        }
    }

    /**
     * Runs once, in onCreate, after super.onCreate, and uses the views bound in findView. It wires
     * the search and refresh listeners, then picks one of three top layouts: web_intop (page under
     * a transparent title), has_statuslay (status strip plus title), or a plain title. Searching
     * mode replaces the title with the search bar. Otherwise the title is either hidden
     * (notitlelay) or styled from the fields.
     */
    private void initwebparame() {
        // Kept invisible until onWebPageFinished, so a half-loaded page is not shown.
        webView.setVisibility(View.INVISIBLE);
        if (has_search_view) {
            refreshSearchWebLayout.setHas_sreachview();
            refreshSearchWebLayout.setOnSearchListener(new RefreshSearchWebLayout2.OnSearchListener() {
                @Override
                public void onStartSearch() {
                    search_web_lay.setVisibility(View.VISIBLE);
                    // 0x80000000 is black at about 50% alpha, which dims the page behind the
                    // search overlay.
                    search_web_lay.setBackgroundColor(0x80000000);
                    titlelay.setVisibility(View.GONE);
                    search_lay.setVisibility(View.VISIBLE);
                    refreshSearchWebLayout.hideSearch(true);
                    edit_txt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edit_txt.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit_txt, 0);
                        }
                    }, 100);
                    // A new result view is created each time search starts. close_search removes
                    // it from the layout again.
                    searchwebView = new DWebView(getActivity());
                    searchwebView.setVisibility(View.GONE);

                    search_web_lay.addView(searchwebView);
                }
            });
            edit_txt.setHint(search_hint);
            refreshSearchWebLayout.setSearchHint(search_hint);
        }
        refreshSearchWebLayout.setVisibility(View.VISIBLE);
        // Refresh stays off here; onWebPageFinished turns it on after a successful load.
        refreshSearchWebLayout.setRefreshable(false);
        if (refreshable) {
            refreshSearchWebLayout.setOnStartListener(new RefreshSearchWebLayout2.OnStartListener() {
                @Override
                public void onStartRefresh(RefreshSearchWebLayout2 refreshLoadmoreLayout) {
                    // The refresh gesture only notifies the page. The page must later report back
                    // through h5RefreshCompleted so the layout leaves its refreshing state.
                    webView.callHandler("h5RefreshData", null);
                }

                @Override
                public void onStartLoadmore(RefreshSearchWebLayout2 refreshLoadmoreLayout) {

                }
            });
        }
        if (!searching) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }

        // The container gets no top margin, so the page starts at the very top with the
        // transparent title bar drawn over it.
        if (web_intop) {
            FrameLayout.LayoutParams lp_container = (FrameLayout.LayoutParams) container
                    .getLayoutParams();
            lp_container.setMargins(0, 0, 0, 0);
            container.setLayoutParams(lp_container);
            top_status_layout.setVisibility(View.GONE);
            titlelay.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (has_statuslay) {// 只是透明待状态栏,有标题
                ViewGroup.LayoutParams layoutParams = top_status_layout
                        .getLayoutParams();
                // The status bar height stored in Prefs sizes the strip only when it is positive.
                // When it is 0, the dimen statusbarheight is used for the margins only.
                int dimension = Prefs.getInt(mappContext, "statusBarHeight");
                if (dimension > 0) {
                    layoutParams.height = dimension;
                    top_status_layout.setLayoutParams(layoutParams);
                }
                top_status_layout.setVisibility(View.VISIBLE);
                int margin_titlelay = Math.round(getActivity().getResources().getDimension(
                        R.dimen.margin_90));
                if (dimension == 0) {
                    dimension = Math.round(getActivity().getResources().getDimension(
                            R.dimen.statusbarheight));
                }
                FrameLayout.LayoutParams lp_container = (FrameLayout.LayoutParams) container
                        .getLayoutParams();
                // The content starts below the status strip plus the title bar. For example, a
                // stored height of 60 px with margin_90 resolving to 90 px gives a top margin of
                // 150 px for both the container and the search overlay.
                lp_container.setMargins(0, margin_titlelay + dimension, 0, 0);
                container.setLayoutParams(lp_container);
                FrameLayout.LayoutParams lp_search = (FrameLayout.LayoutParams) search_web_lay
                        .getLayoutParams();
                lp_search.setMargins(0, margin_titlelay + dimension, 0, 0);
                search_web_lay.setLayoutParams(lp_search);
                // The progress bar sits 67 dp below the status strip, whether that strip height
                // came from Prefs or from the dimen.
                int dip2px = BaseUtil.dip2px(getActivity(), 67);
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) progressbar.getLayoutParams();
                layoutParams1.setMargins(0, dimension + dip2px, 0, 0);
                progressbar.setLayoutParams(layoutParams1);
            } else {
                top_status_layout.setVisibility(View.GONE);
            }
            // White default. In titled mode it is then replaced by set_title_bg_color.
            titlelay.setBackgroundColor(Color.WHITE);
        }
        // Search-only mode: the title is swapped for the search bar, the keyboard is requested
        // after 300 ms so the field is on screen first, and the background is dimmed.
        if (searching) {
            titlelay.setVisibility(View.GONE);
            search_lay.setVisibility(View.VISIBLE);
            edit_txt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edit_txt.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_txt, 0);
                }
            }, 300);
            framlay.setBackgroundColor(0x80000000);
            container.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // notitlelay drops the title bar and removes the container's top margin, so the page
            // fills the fragment below whatever top layout was chosen above.
            if (notitlelay) {
                FrameLayout.LayoutParams lp_container = (FrameLayout.LayoutParams) container
                        .getLayoutParams();
                lp_container.setMargins(0, 0, 0, 0);
                container.setLayoutParams(lp_container);
                titlelay.setVisibility(View.GONE);
            } else {
                set_title_left();
                set_title_bg_color();
                set_title_txt();
                setBottomLine();
            }
        }
    }

    /**
     * Applies title_bg_color. A value parseColor rejects, such as "#FFFFFF" without the 0x prefix,
     * is ignored and the current background stays.
     */
    private void set_title_bg_color() {
        if (!isNull(title_bg_color)) {
            try {
                int color = parseColor(title_bg_color);
                titlelay.setBackgroundColor(color);

            } catch (Exception e) {
            }
        }
    }

    /**
     * A bad colour string is ignored the same way. A null or empty title clears the text rather
     * than keeping the old one.
     */
    private void set_title_txt() {
        if (!isNull(title_txt_color)) {
            try {
                int color = parseColor(title_txt_color);
                title.setTextColor(color);
            } catch (Exception e) {
            }
        }
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        } else {
            title.setText("");
        }
    }

    /**
     * Shows or hides the back and close buttons, and tints both with left_btn_color when it
     * parses. The close listener is set again on every call, which replaces the earlier one.
     */
    private void set_title_left() {
        if (has_back) {
            left.setVisibility(View.VISIBLE);
            if (!isNull(left_btn_color)) {
                try {
                    int color = parseColor(left_btn_color);
                    Drawable drawable = left.getDrawable();
                    // The wrapped drawable returned by tintDrawable has to be set back on the
                    // button, otherwise the tint does not show.
                    drawable = tintDrawable(drawable, color);
                    left.setImageDrawable(drawable);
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
                    int color = parseColor(left_btn_color);
                    Drawable drawable = close.getDrawable();
                    drawable = tintDrawable(drawable, color);
                    close.setImageDrawable(drawable);
                } catch (Exception e) {
                }
            }
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closewebs();
                }
            });
        } else {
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
     * Text buttons take priority over icons. When right_text_1 is set, both icons are hidden.
     * Icons are only updated when both texts are empty. For example, with right_text_1 null and
     * right_text_2 "Done", right1 is hidden, right2 shows "Done", and the icon views are left as
     * they were.
     */
    private void setRightTitleInfo() {
        if (!isNull(right_text_1)) {
            right1.setText(right_text_1);
            right1.setVisibility(View.VISIBLE);
            imgbtn_right1.setVisibility(View.GONE);
            imgbtn_right2.setVisibility(View.GONE);
        } else {
            right1.setVisibility(View.GONE);
            right2.setVisibility(View.GONE);
        }
        if (!isNull(right_text_2)) {
            right2.setText(right_text_2);
            right2.setVisibility(View.VISIBLE);
        } else {
            right2.setVisibility(View.GONE);
        }
        // Only reached with no texts. A missing first icon hides both image buttons, but the
        // second can still be shown again just below if right_icon_2 is set.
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
    }

    /**
     * "share" and "setting" use built-in drawables at wrap-content width. A value starting with
     * "http" is loaded as a remote image in a fixed 46 dp wide slot. Anything else hides the view.
     */
    private void setRightImabtn(ImageView rightimg, String icon) {
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) rightimg.getLayoutParams();
        if ("share".equals(icon)) {
            params3.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rightimg.setLayoutParams(params3);
            rightimg.setImageResource(R.drawable.share_title);
            rightimg.setVisibility(View.VISIBLE);
        } else if ("setting".equals(icon)) {
            params3.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rightimg.setLayoutParams(params3);
            rightimg.setImageResource(R.drawable.more_set);
            rightimg.setVisibility(View.VISIBLE);
        } else if (icon.startsWith("http")) {
            params3.width = BaseUtil.dip2px(getApplicationContext(),
                    46);
            rightimg.setLayoutParams(params3);
            loadImage(icon, rightimg);
            rightimg.setVisibility(View.VISIBLE);
        } else {
            rightimg.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a partial title config sent by the page: each key is optional and only changes its
     * own field before the matching view is refreshed. A JSONException stops processing there.
     * Changes already made before the failing key stay applied.
     */
    protected void h5SetTitleInfo(JSONObject object) {
        log_w("h5SetTitleInfo");
        try {
            if (object.has("title_bg_color")) {
                title_bg_color = object.getString("title_bg_color");
                set_title_bg_color();
            }
            if (object.has("left_btn_color")) {
                left_btn_color = object.getString("left_btn_color");
            }
            if (object.has("has_back")) {
                has_back = object.getBoolean("has_back");
            }
            if (object.has("close_web_urls")) {
                close_web_urls = object.getString("close_web_urls");
            }
            // has_close is only taken from the page when close-target urls are known, either from
            // earlier or from the same object, since close_web_urls is read just above.
            if (!isNull(close_web_urls) && object.has("has_close")) {
                has_close = object.getBoolean("has_close");
            }
            set_title_left();
            if (object.has("title_txt_color")) {
                title_txt_color = object.getString("title_txt_color");
            }
            if (object.has("title")) {
                titlestr = object.getString("title");
            }
            set_title_txt();
            if (object.has("has_bottom_line")) {
                has_bottom_line = object.getBoolean("has_bottom_line");
            }
            setBottomLine();
            boolean setright = false;
            if (object.has("right_btn_color")) {
                right_btn_color = object.getString("right_btn_color");
            }

            // Texts and icons exclude each other, and icons are checked last. If right_text_1 and
            // right_icon_1 arrive together, right_text_1 is set and then cleared, so only the icon
            // is shown.
            if (object.has("right_text_1")) {
                right_text_1 = object.getString("right_text_1");
                right_icon_1 = null;
                right_icon_2 = null;
                setright = true;
            }

            if (object.has("right_text_2")) {
                right_text_2 = object.getString("right_text_2");
                setright = true;
            }
            if (object.has("right_icon_1")) {
                right_icon_1 = object.getString("right_icon_1");
                right_text_1 = null;
                right_text_2 = null;
                setright = true;
            }
            if (object.has("right_icon_2")) {
                right_icon_2 = object.getString("right_icon_2");
                setright = true;
            }
            if (setright) {
                setRightTitleInfo();
            }
            if (object.has("statusbar_bg_color")) {
                statusbar_bg_color = object.getString("statusbar_bg_color");
            }
            if (object.has("statusbar_icon_white")) {
                statusbar_icon_white = object.getBoolean("statusbar_icon_white");
            }
            // Turning the search view off cancels the pending reveal, removes the bar from the
            // layout and forces the title bottom line on. Turning it on here only updates the
            // flag.
            if (object.has("has_search_view")) {
                has_search_view = object.getBoolean("has_search_view");
                if (!has_search_view) {
                    refreshSearchWebLayout.removeCallbacks(runnableSetSearch);
                    refreshSearchWebLayout.setNo_sreachview();
                    has_bottom_line = true;
                    setBottomLine();
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Sends a local broadcast naming the pages to close. For example, close_web_urls "a,b" becomes
     * the close_urls extra ["a", "b"].
     */
    private void closewebs() {// 关闭到指定的webview
        Intent closebroadcast = new Intent("org.lanvavo.college.closeweb");
        // split returns at least one element for any non-null string, even "", so the broadcast is
        // sent whenever close_web_urls is non-null.
        String[] split = close_web_urls.split(",");
        if (split != null && split.length > 0) {
            closebroadcast.putExtra("close_urls", split);
            broadcastManager = LocalBroadcastManager
                    .getInstance(getActivity());
            broadcastManager.sendBroadcast(closebroadcast);
        }
    }

    /**
     * Opens a new CommonWebActivity for a page-supplied url. Every title and search setting
     * present in the object is copied into an Intent extra under the same key that getWebExtras
     * reads. A missing "url" key throws JSONException, which is printed and nothing opens.
     */
    @Override
    protected void h5openWebView(JSONObject object) {
        try {
            String weburl = object.getString("url");
            // isfinish defaults to "1". The values "0" and "1" both just start the activity, and
            // any other value starts nothing.
            String open_type = "1";
            if (object.has("isfinish")) {
                open_type = object.getString("isfinish");
            }
            // The url goes through H5UrlFactory before it is put in the extras.
            weburl = H5UrlFactory.getH5FulHttpUrl(weburl);
            Intent intent = new Intent(getActivity(), CommonWebActivity.class);
            intent.putExtra("weburl", weburl);
            if (object.has("title")) {
                intent.putExtra("title", object.getString("title"));
            }
            if (object.has("title_bg_color")) {
                intent.putExtra("title_bg_color",
                        object.getString("title_bg_color"));
            }
            if (object.has("left_btn_color")) {
                intent.putExtra("left_btn_color",
                        object.getString("left_btn_color"));
            }
            if (object.has("right_btn_color")) {
                intent.putExtra("right_btn_color",
                        object.getString("right_btn_color"));
            }

            if (object.has("has_back")) {
                intent.putExtra("has_back", object.getBoolean("has_back"));
            }
            if (object.has("has_close")) {
                intent.putExtra("has_close", object.getBoolean("has_close"));
            }
            if (object.has("close_web_urls")) {
                intent.putExtra("close_web_urls",
                        object.getString("close_web_urls"));
            }
            if (object.has("title_txt_color")) {
                intent.putExtra("title_txt_color",
                        object.getString("title_txt_color"));
            }
            if (object.has("has_bottom_line")) {
                intent.putExtra("has_bottom_line",
                        object.getBoolean("has_bottom_line"));
            }
            if (object.has("web_intop")) {
                intent.putExtra("web_intop", object.getBoolean("web_intop"));
            }

            if (object.has("statusbar_bg_color")) {
                intent.putExtra("statusbar_bg_color",
                        object.getString("statusbar_bg_color"));
            }
            if (object.has("statusbar_icon_white")) {
                intent.putExtra("statusbar_icon_white",
                        object.getBoolean("statusbar_icon_white"));
            }
            if (object.has("has_search_view")) {
                intent.putExtra("has_search_view",
                        object.getBoolean("has_search_view"));
            }
            if (object.has("search_url")) {
                intent.putExtra("search_url", object.getString("search_url"));
            }
            if (object.has("search_hint")) {
                intent.putExtra("search_hint", object.getString("search_hint"));
            }
            if (object.has("refreshable")) {
                intent.putExtra("refreshable",
                        object.getBoolean("refreshable"));
            }
            if (open_type.equals("0")) {
                startActivity(intent);
            } else if (open_type.equals("1")) {
                startActivity(intent);
            } else if (open_type.equals("2")) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every config field from the fragment arguments, with defaults. url is only taken from
     * the arguments when not already set. Defaults are a white title background, grey right and
     * title text colours, the back button shown and the close button hidden.
     */
    private void getWebExtras() {
        if (isNull(url)) {
            url = getArguments().getString("weburl");
        }
        titlestr = getArguments().getString("title");
        has_statuslay = getArguments().getBoolean("has_statuslay", false);
        notitlelay = getArguments().getBoolean("notitlelay", false);
        title_bg_color = getArguments().getString("title_bg_color");
        if (isNull(title_bg_color)) {
            title_bg_color = "0xFFFFFFFF";
        }
        left_btn_color = getArguments().getString("left_btn_color");
        right_btn_color = getArguments().getString("right_btn_color");
        if (isNull(right_btn_color)) {
            right_btn_color = "0xFF666666";
        }
        has_back = getArguments().getBoolean("has_back", true);
        has_close = getArguments().getBoolean("has_close", false);
        close_web_urls = getArguments().getString("close_web_urls");
        // No close targets means the close button stays hidden, even if has_close was requested.
        if (isNull(close_web_urls)) {
            has_close = false;
        }
        title_txt_color = getArguments().getString("title_txt_color");
        if (isNull(title_txt_color)) {
            title_txt_color = "0xFF333333";
        }
        web_intop = getArguments().getBoolean("web_intop", false);
        statusbar_bg_color = getArguments().getString("statusbar_bg_color");
        // Only a missing value falls back to the title colour. An empty string is kept as it is.
        if (statusbar_bg_color == null) {
            statusbar_bg_color = title_bg_color;
        }
        statusbar_icon_white = getArguments().getBoolean("statusbar_icon_white",
                false);
        search_url = getArguments().getString("search_url");

        // The search view can only be enabled when a search_url is supplied.
        if (isNull(search_url)) {
            has_search_view = false;
        } else {
            has_search_view = getArguments().getBoolean("has_search_view", false);
        }
        // The bottom line defaults to hidden when a search bar is shown or the page sits under the
        // title, and to shown otherwise. An explicit argument always wins.
        if (has_search_view) {
            has_bottom_line = getArguments().getBoolean("has_bottom_line", false);
        } else {
            if (web_intop) {
                has_bottom_line = getArguments().getBoolean("has_bottom_line", false);
            } else {
                has_bottom_line = getArguments().getBoolean("has_bottom_line", true);
            }
        }
        search_hint = getArguments().getString("search_hint");
        // Default hint text used when none is given.
        if (isNull(search_hint)) {
            search_hint = "搜索";
        }
        refreshable = getArguments().getBoolean("refreshable", false);
        searching = getArguments().getBoolean("searching", false);
        max_searchlength = getArguments().getInt("max_searchlength", 0);
    }

    protected LocalBroadcastManager broadcastManager;
    protected BroadcastReceiver mReceiver;
    protected IntentFilter mFilter;

    /**
     * Binds the title bar, search bar, content and progress views after the base class binds its
     * own. Every other method here uses these fields, so this has to run before them.
     */
    @Override
    protected void findView() {
        super.findView();
        title = (TextView) rootView.findViewById(R.id.text_title);
        titlelay = rootView.findViewById(R.id.layout_include);
        framlay = rootView.findViewById(R.id.framlay);
        search_lay = rootView.findViewById(R.id.search_lay_2);
        cancel_search = (TextView) rootView.findViewById(R.id.cancel_search);
        del_search = (ImageView) rootView.findViewById(R.id.del_search);
        edit_txt = (EditText) rootView.findViewById(R.id.edit_txt);

        left = (ImageButton) rootView.findViewById(R.id.button_title_left);
        close = (ImageButton) rootView.findViewById(R.id.button_title_close);
        right1 = (TextView) rootView.findViewById(R.id.txt_title_right1);
        right2 = (TextView) rootView.findViewById(R.id.txt_title_right2);
        imgbtn_right1 = (ImageView) rootView.findViewById(R.id.button_title_right1);
        imgbtn_right2 = (ImageView) rootView.findViewById(R.id.button_title_right2);

        title_bottom_line = (ImageView) rootView.findViewById(R.id.title_bottom_line);
        container = (FrameLayout) rootView.findViewById(R.id.container_layout);
        top_status_layout = rootView.findViewById(R.id.top_status_layout);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        refreshSearchWebLayout = (RefreshSearchWebLayout2) rootView.findViewById(R.id.refreshLoadmoreLayout);
        search_web_lay = (FrameLayout) rootView.findViewById(R.id.search_web_lay);
    }

    /**
     * Wires the title buttons, search overlay, search box and input limit. All four right-side
     * buttons report to the page through clickTitleRight.
     */
    @Override
    protected void setListener() {
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        }
        search_web_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close_search();
            }
        });
        // Any finger lift on the overlay closes search. Returning false lets the click listener
        // and the children still receive the event.
        search_web_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    close_search();
                }
                return false;
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
        right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
        imgbtn_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });
        imgbtn_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitleRight(v);
            }
        });

        cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close_search();
            }
        });
        del_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_txt.setText("");
            }
        });
        // Handles only the IME search and go actions. Anything else returns false so the default
        // handling applies. An empty keyword is consumed and nothing is searched. The query is
        // search_url followed directly by the keyword, with no separator or encoding added.
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                        keyword = v.getText().toString();
                        if (isNull(keyword)) return true;
                        progressbar.setVisibility(View.VISIBLE);
                        // Covers search-only mode, where onStartSearch never ran, so there is no
                        // result view yet.
                        if (searchwebView == null) {
                            searchwebView = new DWebView(getActivity());
                            searchwebView.setVisibility(View.GONE);
                            search_web_lay.addView(searchwebView);
                            search_web_lay.setVisibility(View.VISIBLE);
                        }
                        // The first search for a hidden result view loads the full search page.
                        if (searchwebView.getVisibility() != View.VISIBLE) {
                            searchwebView.setVisibility(View.VISIBLE);
                            loadUrl_search(search_url + keyword);
                        } else {
                            // When the search page has finished loading, the new keyword is sent
                            // to it through h5SearchData as {"search_content": keyword} instead of
                            // reloading. If a load is still in progress, the url is loaded again.
                            if (isFinish()) {
                                searchwebView.setVisibility(View.INVISIBLE);
                                search_web_lay.setBackgroundColor(Color.WHITE);
                                JSONObject jso=new JSONObject().put("search_content", keyword);
                                searchwebView.callHandler("h5SearchData", new Object[]{jso.toString()});
                            } else {
                                loadUrl_search(search_url + keyword);
                            }
                        }//关闭输入法
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    del_search.setVisibility(View.VISIBLE);
                } else del_search.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Input is capped only when a positive max_searchlength was passed in.
        if (max_searchlength > 0) {
            edit_txt.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(max_searchlength)});
        }
    }


    /**
     * Hook run after each search is submitted, with the keyword typed. It does nothing here.
     */
    protected void onSearchDone(String keyword) {

    }

    /**
     * Page titles are only shown when no title was configured. titlestr set by the arguments or by
     * h5SetTitleInfo wins.
     */
    @Override
    protected void setTitleFromH5(String title1) {
        if (isNull(titlestr)) {
            title.setText(title1);
        }
    }

    /**
     * Reloads the main page from the current url field, not from the web view's own history.
     */
    @Override
    protected void reloadUrl() {
        String url = this.url;
        webView.loadUrl(url);
    }

    @Override
    protected void onH5StartGiveParams() {
    }

    /**
     * Dispatches bridge calls by method name. The title, refresh and search callbacks are posted
     * to the UI thread because they touch views. h5share_lesson is called directly. Unknown names
     * are ignored.
     */
    @Override
    public void otherMothdForH5(String method, final JSONObject jso) {
        if ("h5share_lesson".equals(method)) {
            h5share_lesson(jso);
        } else if ("h5SetTitleInfo".equals(method)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SetTitleInfo(jso);
                }
            });
        } else if ("h5RefreshCompleted".equals(method)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5RefreshCompleted(jso);
                }
            });
        } else if ("h5SearchDataCompleted".equals(method)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5SearchDataCompleted(jso);
                }
            });
        }
    }

    /**
     * Assumes the host activity is a FirstPageActivity; the cast fails for any other host.
     */
    protected void h5share_lesson(JSONObject object) {
        FirstPageActivity activity = (FirstPageActivity) getActivity();
        activity.showShareDialog(object);
    }

    /**
     * Simpler right-button setup that affects only the first text and first icon. righttext takes
     * precedence over righticon. Only "share" and "setting" icons are recognised, and no remote
     * images are loaded.
     */
    protected void h5SetTitleRight(JSONObject object) {
        this.righttitle_jsonObject = object;
        try {
            if (object.has("righttext")) {
                String righttext = object.getString("righttext");
                if (isNull(righttext)) {
                    right1.setVisibility(View.GONE);
                } else {
                    right1.setText(righttext);
                    right1.setVisibility(View.VISIBLE);
                }
                imgbtn_right1.setVisibility(View.GONE);
            } else if (object.has("righticon")) {
                right1.setVisibility(View.GONE);
                String righticon = object.getString("righticon");
                if ("share".equals(righticon)) {
                    imgbtn_right1.setImageResource(R.drawable.share_title);
                    imgbtn_right1.setVisibility(View.VISIBLE);
                } else if ("setting".equals(righticon)) {
                    imgbtn_right1.setImageResource(R.drawable.more_set);
                    imgbtn_right1.setVisibility(View.VISIBLE);
                } else {
                    imgbtn_right1.setVisibility(View.GONE);
                }
            } else {
                right1.setVisibility(View.GONE);
                imgbtn_right1.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page which right button was tapped, sending its current label or icon under the
     * matching key. For example, right_text_1 "Save" sends {"right_text_1":"Save"}.
     */
    protected void clickTitleRight(View v) {
        try {
            int id = v.getId();
            JSONObject jso = new JSONObject();
            switch (id) {
                case R.id.txt_title_right1:
                    // JSONObject.put with a null value removes the key, so an unset label sends
                    // "{}".
                    String result = jso.put("right_text_1", right_text_1).toString();
                    webView.callHandler("h5clickTitleRight", new Object[]{result});
                    break;
                case R.id.txt_title_right2:
                    result = jso.put("right_text_2", right_text_2).toString();
                    webView.callHandler("h5clickTitleRight", new Object[]{result});
                    break;
                case R.id.button_title_right1:
                    result = jso.put("right_icon_1", right_icon_1).toString();
                    webView.callHandler("h5clickTitleRight", new Object[]{result});
                    break;
                case R.id.button_title_right2:
                    result = jso.put("right_icon_2", right_icon_2).toString();
                    webView.callHandler("h5clickTitleRight", new Object[]{result});
                    break;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Ends the refresh gesture with success or failure according to refresh_success. A missing key
     * leaves the layout refreshing.
     */
    protected void h5RefreshCompleted(JSONObject object) {
        try {
            boolean new_date = object.getBoolean("refresh_success");
            if (new_date) {
                refreshSearchWebLayout.refreshSuccess();
            } else {
                refreshSearchWebLayout.refreshFailed();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reply to h5SearchData. The result view is always shown again. The spinner only hides when
     * the reply names the current keyword, so a late reply for an older keyword leaves it running.
     */
    protected void h5SearchDataCompleted(JSONObject object) {
        try {
            String search_content = object.getString("search_content");
            if (!isNull(search_content)&&keyword.equals(search_content)) {
                progressbar.setVisibility(View.GONE);
            }
            searchwebView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
        }
    }

    /**
     * 对一个drawable 改变它的颜色
     *
     * @param drawable
     * @param color
     * @return
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Wraps the drawable so DrawableCompat can tint it on all API levels. Callers must use the
        // returned drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * 0xff0f8485格式转换
     *
     * @param str
     * @return
     * @throws Exception
     */
    private int parseColor(String str) throws Exception {
        // Accepts only a 0x or 0X prefix and swaps it for "#" before Color.parseColor. For
        // example, "0xFFFFFFFF" becomes "#FFFFFFFF" (opaque white), and "0xFF0000" becomes
        // "#FF0000" (red). Every failure surfaces as IllegalStateException, which all callers here
        // catch and ignore.
        if (isNull(str)) {
            throw new IllegalStateException(
                    "error");
        }
        String colorstr = null;
        if (str.startsWith("0x") || str.startsWith("0X")) {
            String colorf = str.substring(2);
            colorstr = "#" + colorf;
        } else {
            throw new IllegalStateException(
                    "error");
        }
        int color = 0;
        try {
            color = Color.parseColor(colorstr);
        } catch (Exception e) {
            throw new IllegalStateException(
                    "error");
        }
        return color;

    }

    /**
     * Loads a search url in searchwebView and sets up its clients. The cache is cleared before
     * every load, so results are always fetched again. isFinish and loadError_search track the
     * search page, and the editor action reads isFinish to choose between reloading and calling
     * h5SearchData.
     */
    protected void loadUrl_search(final String url) {
        searchwebView.setJavascriptInterface(jsApi);
        searchwebView.clearCache(true);
        searchwebView.loadUrl(url);
        searchwebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Reset at every page start, so an error from an earlier load cannot mark a new
                // one as failed.
                loadError_search = false;
                isFinish = false;
            }

            @Override
            public void onPageFinished(WebView view, String url1) {
                super.onPageFinished(view, url1);
                progressbar.setVisibility(View.GONE);
                isFinish = true;
                // A failed load keeps the result view hidden and adds the error layout on top of
                // the overlay.
                if (loadError_search) {
                    searchwebView.setVisibility(View.INVISIBLE);
                    loadUrlFailed_search();
                } else {
                    searchwebView.setVisibility(View.VISIBLE);
                }
            }

            // Both the request-based and the older errorCode overloads mark the load as failed.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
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
                if (NetConfig.enabled) {
                    Logger.debug("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
                }
                return false;
            }
        });
    }

    /**
     * Inflates the error layout at index 0 of the overlay. Tapping reload removes it and reloads
     * the same query in the existing result view. Each failure adds a new error layout.
     */
    protected void loadUrlFailed_search() {
        final ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_loadurl_error, null);
        mViewGroup.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_web_lay.removeView(mViewGroup);
                searchwebView.loadUrl(search_url + keyword);
            }
        });
        search_web_lay.addView(mViewGroup,0);
    }
    /**
     * Resets search mode completely. Removing every child of the overlay drops the result view and
     * any error layouts. The title comes back, the text is cleared and the keyboard is hidden.
     */
    private void close_search() {
        search_web_lay.removeAllViews();
        search_web_lay.setVisibility(View.GONE);
        titlelay.setVisibility(View.VISIBLE);
        edit_txt.setText("");
        search_lay.setVisibility(View.GONE);
        refreshSearchWebLayout.hideSearch(false);
        progressbar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
    }

    // 返回true表示返回键已用于关闭搜索界面
    public boolean onKeyBack() {
        // Search counts as open whenever the result overlay is visible.
        if (search_web_lay.getVisibility() == View.VISIBLE) {
            close_search();
            return true;
        }
        return false;
    }

    /**
     * Returns null for a missing key or a JSON null instead of throwing. Other values come back
     * through getString, so numbers and booleans are returned as text.
     */
    protected String get(JSONObject jso, String key) throws JSONException {
        return jso.isNull(key) ? null : jso.getString(key);
    }
}
