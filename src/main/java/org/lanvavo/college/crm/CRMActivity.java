/*
 * Opens the CRM web pages. The static starters turn a category, an entrance, a team, a customer
 * id, a previous count and a scanned card into a relative route. They hand that route with the
 * kind to H5UrlFactory for the full address and start this activity with it. The activity loads
 * that address in a web view with JavaScript on and shows the passed title. Its back controls walk
 * the web view's history before closing the screen, and its HttpRequest callbacks are empty, so it
 * makes no requests of its own.
 */
package org.lanvavo.college.crm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.http.HttpRequest;

/**
 * The customer management (CRM) pages: the company's or the user's own customers ("company" or
 * "person"), shown in a web view at the CRM page for the category asked for (1 add a customer,
 * 2 the customer list, 9 a follow-up), with the team, the entrance, the customer or staff id and the
 * count of customers added before in the page's address.
 */
public class CRMActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private WebView webView;
	private String url;
	private String titlestr;

	public static void startAction(Context context, Group group, String title, String type, String category, String kind) {
		startAction(context, group, title, type, category, kind, "");
	}

	public static void startAction(Context context, Group group, String title, String type, String category, String kind,
			String id) {
		start(context, group, title, type, category, kind, id, null, 0);
	}

	/** startAction from a service, a receiver or a widget: the screen opens in a new task. */
	public static void startActionFromservie(Context context, Group group, String title, String type, String category,
			String kind, String id) {
		start(context.getApplicationContext(), group, title, type, category, kind, id, null, 0);
	}

	public static void startAction(Context context, Group group, String title, String type, String category, String kind,
			int countBefore) {
		start(context, group, title, type, category, kind, "", null, countBefore);
	}

	/** A member's (chooseType 0) customers, or a department's. */
	public static void startAction(Context context, Group group, String title, String type, String category, int chooseType,
			String uid) {
		// Here the kind comes from the group alone: "company" when a group is given, "person" when
		// it is null.
		start(context, group, title, type, category, group != null ? "company" : "person", uid, null, 0);
	}

	/** Adds the customer read from a business card: scanResult is the card reader's JSON. */
	public static void startAction(Context context, Group group, String title, String type, String category, String kind,
			String id, String scanResult, int countBefore) {
		start(context, group, title, type, category, kind, id, scanResult, countBefore);
	}

	private static void start(Context context, Group group, String title, String type, String category, String kind,
			String id, String scanResult, int countBefore) {
		// On an empty builder appendPath adds a leading slash. Category "2" with entrance "staff"
		// builds "/2?entrance=staff", which substring(1) at the handoff trims to
		// "2?entrance=staff". A null category or entrance becomes an empty string rather than the
		// text null.
		Uri.Builder route = new Uri.Builder().appendPath(category == null ? "" : category)
				.appendQueryParameter("entrance", type == null ? "" : type);
		if (group != null) {
			route.appendQueryParameter("group_id", group.getGroup_id());
			route.appendQueryParameter("company_id", group.getCompany_id());
		}
		// An empty id, a count of zero or less and an empty scan result are left out of the query,
		// so the page sees no such parameter rather than a blank one.
		if (id != null && id.length() > 0) {
			route.appendQueryParameter("id", id);
		}
		if (countBefore > 0) {
			route.appendQueryParameter("count_before", String.valueOf(countBefore));
		}
		// The builder percent-encodes the scanned JSON, so its quotes and braces survive inside
		// the query.
		if (scanResult != null && scanResult.length() > 0) {
			route.appendQueryParameter("scan_result", scanResult);
		}
		Intent intent = new Intent(context, CRMActivity.class);
		intent.putExtra("weburl", H5UrlFactory.getH5CRMFullHttpUrl(kind, route.build().toString().substring(1)));
		intent.putExtra("title", title);
		intent.putExtra("groupinfo", group);
		intent.putExtra("scan_result", scanResult);
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
		// such as the application context that startActionFromservie always passes.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. webView and url are used right after it, so
		// findView and getExras must have filled them by then.
		setContentView(R.layout.activity_crm);
		super.onCreate(savedInstanceState);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	protected void getExras() {
		url = getIntent().getStringExtra("weburl");
		titlestr = getIntent().getStringExtra("title");
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setListener() {
		title.setText(titlestr);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!onKeyBack()) {
					finish();
				}
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		// Returns true when the web view stepped back a page. The title button and the back key
		// therefore close the screen only when there is no earlier page left.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
	}
}
