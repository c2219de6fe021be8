/*
 * Hosts a search results page: the user types a keyword and the search action loads the configured
 * search_url with that keyword appended into the inherited web view. Intent extras supply that
 * base URL and an optional length cap, and setListener applies the cap when it wires the text box.
 * Page start and finish callbacks show and hide a progress bar. When the page asks to open a link,
 * SchoolWebActivity is launched with options copied from the page's JSON into intent extras.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseWebActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.util.H5UrlFactory;

public class SearchWebActivity extends BaseWebActivity {

	private ImageView del_search;
	private TextView cancel_search;
	private EditText edit_txt;
	private ProgressBar progressbar;
	private String keyword;

	private String search_url;
	private int max_searchlength;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass setup runs, so any view lookups made inside
		// super.onCreate resolve against this layout.
		setContentView(R.layout.searchweb_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void getExras() {
		search_url = getIntent().getStringExtra("search_url");
		// Defaults to 0 when the extra is absent, which leaves the text box without a length
		// limit.
		max_searchlength = getIntent().getIntExtra("max_searchlength", 0);
	}

	@Override
	protected void findView() {
		super.findView();
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		del_search = (ImageView) findViewById(R.id.del_search);
		cancel_search = (TextView) findViewById(R.id.cancel_search);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {

		cancel_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		del_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edit_txt.setText("");
			}
		});
		edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search and go keys act here; other editor actions return false so their
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
					keyword = v.getText().toString();
					// A blank entry consumes the key without loading anything and leaves the
					// keyboard open.
					if (isNull(keyword)) {
						return true;
					} else {
						progressbar.setVisibility(View.VISIBLE);
						// The web view may start hidden; the first real search shows it, and it
						// stays visible for later searches.
						if (webView.getVisibility() != View.VISIBLE) {
							webView.setVisibility(View.VISIBLE);
						}
						onSearch(keyword);
						// The keyword is appended exactly as typed: if search_url ends in "q=" and
						// the keyword is "math", the loaded address is search_url followed by
						// "math".
						loadUrl(search_url + keyword);
						mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
				}
				return false;
			}
		});
		edit_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the box holds text. Tapping it sets empty text,
				// which fires this callback with length 0 and hides the icon again.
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
		// With a cap of 20, for example, the LengthFilter cuts typed or pasted text at 20
		// characters; with the default 0 no filter is set.
		if(max_searchlength>0){
			edit_txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_searchlength) });
		}
	}

	/** A search is about to load its results page. */
	protected void onSearch(String keyword) {
	}

	@Override
	protected void onWebPageStarted(WebView webView, String url) {
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onWebPageFinished(WebView webView, String url) {
		progressbar.setVisibility(View.GONE);
	}

	/**
	 * 从h5打开网页
	 */
	@Override
	protected void h5openWebView(JSONObject json) {
		// Opens the linked page in SchoolWebActivity and passes no local file, so the address
		// comes from the JSON "url".
		h5openWebView(json, SchoolWebActivity.class, null);
	}

	/**
	 * 从h5得到title
	 */
	@Override
	protected void setTitleFromH5(String title) {

	}

	/**
	 * 从h5跳转页面的时候传递参数
	 */
	@Override
	protected void onH5StartGiveParams() {

	}

	/**
	 * 用于处理h5的比较特殊的写法
	 */
	@Override
	public void otherMothdForH5(String methodName, JSONObject json) {

	}

	/**
	 * @param json
	 *            h5传过来的数据json
	 * @param targetClass
	 *            要打开的新的web页面类
	 * @param url_from_localfile
	 *            不为空时直接作为weburl
	 */
	protected void h5openWebView(JSONObject json, Class<?> targetClass, String url_from_localfile) {
		// The new page replaces this one unless the JSON says otherwise: "0" keeps this activity
		// open, "1" or a missing key finishes it, and any other value starts nothing at all.
		String isfinish = "1";
		try {
			if (json.has("isfinish")) {
				isfinish = json.getString("isfinish");
			}
			Intent intent = new Intent(this, targetClass);
			setH5openWebViewParam(json, intent, url_from_localfile);
			if (isfinish.equals("0")) {
				startActivity(intent);
			} else if (isfinish.equals("1")) {
				startActivity(intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据json对象和要跳转到的页面 设置好参数
	 */
	protected void setH5openWebViewParam(JSONObject json, Intent intent, String url_from_localfile) {
		// The first missing or mistyped key stops the copy. If url_from_localfile is empty and
		// json has no "url", getString throws, the catch logs it, and the intent carries no weburl
		// and none of the later extras.
		try {
			if (!isNull(url_from_localfile)) {
				intent.putExtra("weburl", url_from_localfile);
			} else {
				intent.putExtra("weburl", H5UrlFactory.getH5FulHttpUrl(json.getString("url")));
			}
			// Each remaining option is copied only when present, so absent keys leave the target
			// activity's defaults; org.json's getBoolean also accepts the strings "true" and
			// "false".
			if (json.has("title")) {
				intent.putExtra("title", json.getString("title"));
			}
			if (json.has("title_bg_color")) {
				intent.putExtra("title_bg_color", json.getString("title_bg_color"));
			}
			if (json.has("left_btn_color")) {
				intent.putExtra("left_btn_color", json.getString("left_btn_color"));
			}
			if (json.has("right_btn_color")) {
				intent.putExtra("right_btn_color", json.getString("right_btn_color"));
			}
			if (json.has("has_back")) {
				intent.putExtra("has_back", json.getBoolean("has_back"));
			}
			if (json.has("has_close")) {
				intent.putExtra("has_close", json.getBoolean("has_close"));
			}
			if (json.has("has_back_action")) {
				intent.putExtra("has_back_action", json.getBoolean("has_back_action"));
			}
			if (json.has("close_web_urls")) {
				intent.putExtra("close_web_urls", json.getString("close_web_urls"));
			}
			if (json.has("title_txt_color")) {
				intent.putExtra("title_txt_color", json.getString("title_txt_color"));
			}
			if (json.has("has_bottom_line")) {
				intent.putExtra("has_bottom_line", json.getBoolean("has_bottom_line"));
			}
			if (json.has("web_intop")) {
				intent.putExtra("web_intop", json.getBoolean("web_intop"));
			}
			if (json.has("statusbar_bg_color")) {
				intent.putExtra("statusbar_bg_color", json.getString("statusbar_bg_color"));
			}
			if (json.has("statusbar_icon_white")) {
				intent.putExtra("statusbar_icon_white", json.getBoolean("statusbar_icon_white"));
			}
			if (json.has("has_search_view")) {
				intent.putExtra("has_search_view", json.getBoolean("has_search_view"));
			}
			if (json.has("search_url")) {
				intent.putExtra("search_url", json.getString("search_url"));
			}
			if (json.has("search_hint")) {
				intent.putExtra("search_hint", json.getString("search_hint"));
			}
			if(json.has("refreshable")){
				intent.putExtra("refreshable", json.getBoolean("refreshable"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void reloadUrl() {
	}

	@Override
	public void finish() {
		super.finish();
		try {
			// peekDecorView may return null before the window has a decor; the resulting exception
			// is swallowed, so hiding the keyboard can never make finish fail.
			View view = getWindow().peekDecorView();
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
		}
		// Runs after super.finish so the closing transition uses the none animation for both the
		// entering and exiting activity.
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	protected void setStatusBar() {
		// Below API 23 this override changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			// The transparent bar together with the layout-fullscreen and layout-stable flags lets
			// content draw behind the status bar. setStatusBarDarkFont receives these flags with
			// true, and its result becomes the decor view's visibility.
			int visibility = setStatusBarDarkFont(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			getWindow().getDecorView().setSystemUiVisibility(visibility);
		}
	}
}
