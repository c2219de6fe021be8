/*
 * Lists the apps the server recommends and opens a tapped app's download address. onCreate sends
 * request 1 with no parameters, and its parser turns each object of the reply into an Apps. The
 * success callback replaces the contents of apps, the list that the adapter made in setListener
 * holds, and notifies it. A tap looks up the same list by position.
 */
package org.lanvavo.college.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.RecommedAppAdapter;
import org.lanvavo.college.entity.Apps;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

/**
 * 推荐应用: the apps the server recommends; a tap opens the app's download address.
 */
public class RecommedAppsActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private XtomListView listView;
	/**
	 * Shared by the adapter and the click listener; kept as one object and refilled in place so
	 * positions in the view match indexes here.
	 */
	private ArrayList<Apps> apps = new ArrayList<Apps>();
	private RecommedAppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommedapps);
		super.onCreate(savedInstanceState);
		// Sent after super.onCreate, where setListener has already made the adapter that the
		// success callback notifies.
		getDataFromServer(new HttpRequest(1, addSysWebService("system_service.php?action=get_recommend_apps"),
				new HashMap<String, String>()) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<Apps>(jo) {
					@Override
					public Apps parse(JSONObject j) throws RequestException {
						return new Apps(j);
					}
				};
			}
		});
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("推荐应用");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new RecommedAppAdapter(this, apps, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The tapped position indexes apps directly, and ACTION_VIEW hands the address
					// to whatever app handles it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getandroid_url())));
				} catch (ActivityNotFoundException e) {
					// When no installed app can open the address, a toast asks for one instead of
					// the screen crashing.
					ToastUtils.showLongToastRes(mappContext, R.string.need_webviewer);
				}
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Only one request is ever sent from here, so the result is used without checking its id
		// and fully replaces the old list.
		apps.clear();
		apps.addAll(((MResult<Apps>) result).getObjects());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtils.showLongToast(mappContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
