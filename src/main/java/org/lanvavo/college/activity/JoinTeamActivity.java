/*
 * Lets a user find a team and join it through three pager tabs: a keyword search, a lookup by the
 * device's phone number, and a nearby list driven by location. Each lookup posts request 80 to
 * get_team_list with its own keytype, and joining posts request 81 to join_team; both go through
 * getDataFromServer, with a progress dialog shown in callBeforeDataBack and closed in
 * callAfterDataBack. Each select method sets one of three tab flags and clears the other two, and
 * the success callback reads those flags to pick which tab's list shows the returned teams. The
 * nearby tab asks for location permission, then waits for a location broadcast, handled by
 * handleEvent, before it asks for teams.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TeamListAdapter;
import org.lanvavo.college.entity.SimpleTeamInfo;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * JoinTeamActivity class打开Tab 搜索团队/联系人团队/附近团队
 */
public class JoinTeamActivity extends BaseActivity {

	private TextView title;
	private ImageButton back;
	private Button createteam;
	private Button search_btn;
	private ImageView search_img, contact_img, nearby_img;
	private ImageView ivCursor0, ivCursor1, ivCursor2;// 页卡头标
	private ViewPager viewPager;// 页卡内容
	private TextView title_search, title_contact, title_nearby;
	private TextView skip;
	private List<View> list;// Tab页面列表
	private View view1, view2, view3;// 各个页面
	private EditText search_team;
	private ListView search_listview, contact_listview, nearby_listview;
	private TeamListAdapter adapter;
	private List<HashMap<String, Object>> data;
	/**
	 * Tab flags that route team results; all start false and each select method sets one and
	 * clears the others, so at most one is true from then on.
	 */
	private boolean searchflag, contactflag, nearbyflag;
	private String keyword;
	private String lng, lat;
	/**
	 * Location state: mloc_ing is true from nearby_selected until a location broadcast or a
	 * permission refusal, and mloc_fail is set on either kind of failure.
	 */
	private boolean mloc_ing;
	private boolean mloc_fail = false;
	/**
	 * Holds the team list from the latest request 80 that reported a nonzero total; it is
	 * replaced, not merged, on each response.
	 */
	private ArrayList<SimpleTeamInfo> search_teams;
	private String userId;
	/**
	 * teamId and teamName are stored by jointeam before its request is sent, so the request 81
	 * success callback can pass them to MyTeamActivity.
	 */
	private String teamId;
	private String teamName;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because findView's findViewById lookups need
		// this content view to be in place.
		setContentView(R.layout.activity_jointeam);
		super.onCreate(savedInstanceState);	

		// The same action string is checked again in handleEvent, so the filter and that check
		// must change together.
		mFilter = new IntentFilter("org.lanvavo.college.location");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Registered here and unregistered in onDestroy; the two calls pair over the activity's
		// lifetime, so removing either one leaves the receiver registered or unregisters one that
		// was never added.
		registerReceiver(mReceiver, mFilter);
	
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void handleEvent(Intent intent) {
		// The receiver's filter only lets this action through, but the action is checked again
		// before the intent's extras are read.
		if ("org.lanvavo.college.location".equals(intent.getAction())) {
			mloc_ing = false;
			// A missing "success" extra counts as a failure because the default is false.
			if (intent.getBooleanExtra("success", false)) {
				String url = addSysWebService("system_service.php?action=get_team_list");
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("token", getToken());
				// keytype "2" is the location lookup; keyid is fixed at "0" and the coordinates
				// come from getPosition() rather than from the lng and lat fields.
				parmas.put("keytype", "2");
				parmas.put("keyid", "0");
				parmas.put("lng", getPosition().getLng());
				parmas.put("lat", getPosition().getLat());
				parmas.put("current_page", "0");
				getDataFromServer(new HttpRequest(
						80, url, parmas) {

					@Override
					public Object parse(JSONObject json)
							throws RequestException {
						return new MResult<SimpleTeamInfo>(json) {

							@Override
							public SimpleTeamInfo parse(JSONObject json)
									throws RequestException {
								return new SimpleTeamInfo(json);
							}

						};
					}
				});
			} else {
				mloc_fail = true;
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Requests 80 and 81 both parse into MResult of SimpleTeamInfo, so the casts below rely on
		// each request id keeping that parser.
		MResult<SimpleTeamInfo> teams;
		switch (request.getId()) {
		case 80:
			teams = (MResult<SimpleTeamInfo>) result;

			// When the total is "0" the list of the selected tab is cleared, so no earlier results
			// stay on screen. getTotalCount must not return null here, or equals throws.
			if (!teams.getTotalCount().equals("0")) {
				search_teams = teams.getObjects();
				// The list is chosen by the current tab flag, not by which request was sent, so a
				// response that arrives after the user has switched tabs fills the tab now on
				// screen; if no flag is set yet, nothing is shown.
				if (searchflag) {
					adapter = new TeamListAdapter(JoinTeamActivity.this,
							search_teams, search_listview);
					search_listview.setAdapter(adapter);
				} else if (contactflag) {
					adapter = new TeamListAdapter(JoinTeamActivity.this,
							search_teams, contact_listview);
					contact_listview.setAdapter(adapter);
				} else if (nearbyflag) {
					adapter = new TeamListAdapter(JoinTeamActivity.this,
							search_teams, nearby_listview);
					nearby_listview.setAdapter(adapter);
				}
			} else if (searchflag) {
				search_listview.setAdapter(null);
			} else if (contactflag) {
				contact_listview.setAdapter(null);
			} else if (nearbyflag) {
				nearby_listview.setAdapter(null);
			}
			break;

		// After a successful join, "joinTeamType" is saved as "1"; the skip button saves "0" for
		// the same key.
		case 81:
			Prefs.save(mContext, "joinTeamType", "1");
			Intent intent = new Intent(JoinTeamActivity.this,
					MyTeamActivity.class);
			intent.putExtra("teamId", teamId);
			intent.putExtra("teamName", teamName);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// For both request ids, a failure shows the server's message in a long toast.
		switch (request.getId()) {
		case 80:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 81:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		}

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
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		createteam = (Button) findViewById(R.id.button_title_right);
		search_img = (ImageView) findViewById(R.id.search_img);
		contact_img = (ImageView) findViewById(R.id.contact_img);
		nearby_img = (ImageView) findViewById(R.id.nearby_img);
		ivCursor0 = (ImageView) findViewById(R.id.cursor0);
		ivCursor1 = (ImageView) findViewById(R.id.cursor1);
		ivCursor2 = (ImageView) findViewById(R.id.cursor2);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		title_search = (TextView) findViewById(R.id.search);
		title_contact = (TextView) findViewById(R.id.contact);
		title_nearby = (TextView) findViewById(R.id.nearby);
		skip = (TextView) findViewById(R.id.skip);

		// 创建一个LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(this);
		// 将布局转换成View对象
		view1 = inflater.inflate(R.layout.search_team, null);
		view2 = inflater.inflate(R.layout.contact_team, null);
		view3 = inflater.inflate(R.layout.nearby_team, null);
		// 每个页面的布局互不影响，所以每个页面都应该对应一个View对象,创建一个View列表
		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		list.add(view3);

		MyAdapter mpagerAdapter = new MyAdapter(list);
		viewPager.setAdapter(mpagerAdapter);
		// The page is set before the change listener is attached, so this first move to the
		// contact tab does not run contact_selected and all three flags stay false until a tab is
		// chosen.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// These views live inside the inflated page layouts, not in the activity layout, so they
		// are looked up on view1 to view3.
		search_team = (EditText) view1.findViewById(R.id.search_team);
		search_btn = (Button) view1.findViewById(R.id.search_btn);
		search_listview = (ListView) view1.findViewById(R.id.search_listview);
		contact_listview = (ListView) view2.findViewById(R.id.contact_listview);
		nearby_listview = (ListView) view3.findViewById(R.id.nearby_listview);

	}

	@Override
	protected void getExras() {
		userId = Prefs.get(mContext, "userId");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.join_team);
		createteam.setText(R.string.create);
		createteam.setTextColor(0xff88d6d9);// #88d6d9

		createteam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinTeamActivity.this,
						CreatTeamNameActivity.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(0);
				search_selected();
			}

		});
		title_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				contact_selected();
			}
		});
		title_nearby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
				nearby_selected();
			}
		});
		search_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim removes surrounding spaces, so "  abc " is sent as keyid "abc".
				keyword = search_team.getText().toString().trim();

				String url = addSysWebService("system_service.php?action=get_team_list");
				HashMap<String, String> parmas = new HashMap<String, String>();
				parmas.put("token", getToken());
				// keytype "1" is the keyword search; no coordinates are sent, and lng and lat go
				// in as null map values.
				parmas.put("keytype", "1");
				parmas.put("keyid", keyword);
				parmas.put("lng", null);
				parmas.put("lat", null);
				parmas.put("current_page", "0");
				getDataFromServer(new HttpRequest(
						80, url, parmas) {

					@Override
					public Object parse(JSONObject json)
							throws RequestException {
						return new MResult<SimpleTeamInfo>(json) {

							@Override
							public SimpleTeamInfo parse(JSONObject json)
									throws RequestException {
								return new SimpleTeamInfo(json);
							}

						};
					}
				});
			}
		});
		skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Prefs.save(mContext, "joinTeamType", "0");
				Intent intent = new Intent(JoinTeamActivity.this,
						FirstPageActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends a join request for the given team as request 81; the result comes back through
	 * callBackForServerSucess or callBackForServerFailed with that id.
	 */
	public void jointeam(SimpleTeamInfo teamInfo) {
		teamId = teamInfo.getId();
		teamName = teamInfo.getTeam_name();
		String url = addSysWebService("system_service.php?action=join_team");
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("token", getToken());
		parmas.put("team_id", teamInfo.getId());
		parmas.put("keytype", "1");
		getDataFromServer(new HttpRequest(81, url, parmas) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<SimpleTeamInfo>(json) {

					@Override
					public SimpleTeamInfo parse(JSONObject json)
							throws RequestException {
						return new SimpleTeamInfo(json);
					}

				};
			}
		});
	}

	// 搜索
	public void search_selected() {
		searchflag = true;
		contactflag = false;
		nearbyflag = false;
		// The selected tab title is drawn in opaque 0xff49c3c8 and the other two in 0xff4f5357;
		// the icon and the cursor under the tab change to match.
		title_search.setTextColor(0xff49c3c8);
		title_contact.setTextColor(0xff4f5357);
		title_nearby.setTextColor(0xff4f5357);
		search_img
				.setImageDrawable(getResources().getDrawable(R.drawable.search_click));
		contact_img
				.setImageDrawable(getResources().getDrawable(R.drawable.contact));
		nearby_img
				.setImageDrawable(getResources().getDrawable(R.drawable.nearby));
		ivCursor0.setVisibility(View.VISIBLE);
		ivCursor1.setVisibility(View.INVISIBLE);
		ivCursor2.setVisibility(View.INVISIBLE);
	}

	// 联系人
	public void contact_selected() {
		searchflag = false;
		contactflag = true;
		nearbyflag = false;
		title_search.setTextColor(0xff4f5357);
		title_contact.setTextColor(0xff49c3c8);
		title_nearby.setTextColor(0xff4f5357);
		search_img
				.setImageDrawable(getResources().getDrawable(R.drawable.search));
		contact_img
				.setImageDrawable(getResources().getDrawable(R.drawable.contact_click));
		nearby_img
				.setImageDrawable(getResources().getDrawable(R.drawable.nearby));
		ivCursor0.setVisibility(View.INVISIBLE);
		ivCursor1.setVisibility(View.VISIBLE);
		ivCursor2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up teams linked to this device's phone number, sent as keytype "3" through request 80;
	 * getLine1Number can return null when the number is not available on the device.
	 */
	public void getContactInfo() {
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = phoneMgr.getLine1Number();
		String url = addSysWebService("system_service.php?action=get_team_list");
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("token", getToken());
		parmas.put("keytype", "3");
		parmas.put("keyid", phoneNumber);
		parmas.put("lng", null);
		parmas.put("lat", null);
		parmas.put("current_page", "0");
		getDataFromServer(new HttpRequest(80, url, parmas) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<SimpleTeamInfo>(json) {

					@Override
					public SimpleTeamInfo parse(JSONObject json)
							throws RequestException {
						return new SimpleTeamInfo(json);
					}

				};
			}
		});

	}

	// 附近的
	public void nearby_selected() {
		searchflag = false;
		contactflag = false;
		nearbyflag = true;
		title_search.setTextColor(0xff4f5357);
		title_contact.setTextColor(0xff4f5357);
		title_nearby.setTextColor(0xff49c3c8);
		search_img
				.setImageDrawable(getResources().getDrawable(R.drawable.search));
		contact_img
				.setImageDrawable(getResources().getDrawable(R.drawable.contact));
		nearby_img
				.setImageDrawable(getResources().getDrawable(R.drawable.nearby_click));
		ivCursor0.setVisibility(View.INVISIBLE);
		ivCursor1.setVisibility(View.INVISIBLE);
		ivCursor2.setVisibility(View.VISIBLE);
		// mloc_ing is raised before the permission check, so handleEvent or a refused permission
		// is what clears it.
		mloc_ing = true;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Request code 100 is matched in onRequestPermissionsResult, which starts the location
			// fetch once permission is granted.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
		} else {
			getApplicationContext().nowgetlocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// grantResults can be empty when the permission request is interrupted, so the length
			// is checked before index 0 is read; an empty or refused result counts as a failure.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				mloc_ing = false;
				mloc_fail = true;
			}
			return;
		}
		// Results for other request codes go to the base class.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 80:
			// Each request id shows its own progress message here, and callAfterDataBack closes
			// the dialog for the same ids.
			showProgressDialog(R.string.get_teamlist);
			break;
		case 81:
			showProgressDialog(R.string.jointeaming);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 80:
			cancelProgressDialog();
			break;
		case 81:
			cancelProgressDialog();
			break;
		}
	}

	/**
	 * Pages the three prebuilt tab views; each page object is its View, so the same three views
	 * are added to and removed from the pager as it scrolls.
	 */
	class MyAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			// The count comes from the outer list, which holds three views, not from mListViews.
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page View itself, so a page matches its object only when
			// they are the same instance.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Swiping to a page runs the same select method as tapping its title, so the flags,
		 * colours and cursors follow the pager index: 0 search, 1 contact, 2 nearby.
		 */
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				search_selected();
				break;
			case 1:
				contact_selected();
				break;
			case 2:
				nearby_selected();
				break;
			default:
				break;
			}
		}

	}
}
