/*
 * Builds a flat row list of groups and users from the current data, filtered by the search text,
 * and rebuilds it on every change: typing, a tap, opening or leaving a group, or new data from
 * SelectDataManager. The activity registers with the manager in onCreate and clears it in
 * onDestroy, so data set before or while it is open reaches it. A tap returns a group, opens a
 * group's members, returns one user, or toggles a user in the picked list within maxnum. The back
 * button first leaves an open group.
 */
package com.brirobex.selectuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.selectuser.SelectDataManager;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * The member picker. It picks one group (sel_group), one person (maxnum 1) or up to maxnum people,
 * from the groups and users handed in the intent (ddGroups, ddUsers) or through SelectDataManager,
 * leaving out filterUidList and showing userselList as picked. A group in the people list opens its
 * members. The result is "sel_group" or "sel_users".
 */
public class SelUserActivity extends BaseActivity implements SelectDataManager.OnDataListener {
	private ImageButton back;
	private TextView title;
	private EditText search;
	private ListView listView;
	private TextView empty;
	private Button okButton;

	/**
	 * Cap on picked users in multi mode; defaults to 1 when absent.
	 */
	private int maxnum;
	private boolean selGroup;
	private boolean forceMultisel;
	private String maxnumToast;
	private String titlestr;
	/**
	 * Uids never listed as users, in the top list or inside a group; null means no filter.
	 */
	private ArrayList<String> filterUidList;
	private ArrayList<DdGroup> groups = new ArrayList<DdGroup>();
	private ArrayList<DdUser> users = new ArrayList<DdUser>();
	/**
	 * Picked users, kept across searches and group changes and matched by uid.
	 */
	private final ArrayList<DdUser> userselList = new ArrayList<DdUser>();
	/** The group whose members are shown, or null for the top list. */
	private DdGroup openGroup;
	/**
	 * Mixed DdGroup and DdUser rows in display order; the adapter and click handler tell them
	 * apart with instanceof.
	 */
	private final ArrayList<Object> rows = new ArrayList<Object>();
	private final RowAdapter adapter = new RowAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_seluser);
		super.onCreate(savedInstanceState);
		// If data was already set, onData runs right here inside setListener, before the explicit
		// refresh below.
		SelectDataManager.getInstance().setListener(this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Passes itself, so only its own registration and data are dropped.
		SelectDataManager.getInstance().clear(this);
		super.onDestroy();
	}

	@Override
	protected void getExras() {
		Intent in = getIntent();
		maxnum = in.getIntExtra("maxnum", 1);
		selGroup = in.getBooleanExtra("sel_group", false);
		forceMultisel = in.getBooleanExtra("force_multisel", false);
		maxnumToast = in.getStringExtra("maxnum_toast");
		titlestr = in.getStringExtra("titlestr");
		filterUidList = in.getStringArrayListExtra("filterUidList");
		ArrayList<DdGroup> g = in.getParcelableArrayListExtra("ddGroups");
		ArrayList<DdUser> u = in.getParcelableArrayListExtra("ddUsers");
		ArrayList<DdUser> s = in.getParcelableArrayListExtra("userselList");
		// Null extras keep the current lists, so the empty defaults or data already received stay.
		setData(g, u, s);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		search = (EditText) findViewById(R.id.search_edit);
		listView = (ListView) findViewById(R.id.listview);
		empty = (TextView) findViewById(R.id.empty);
		okButton = (Button) findViewById(R.id.ok);
	}

	@Override
	protected void setListener() {
		title.setText(isNull(titlestr) ? "选择" : titlestr);
		okButton.setVisibility(isMulti() ? View.VISIBLE : View.GONE);
		listView.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title button acts like back: it leaves an open group first, and only
				// finishes from the top list.
				if (!onKeyBack()) {
					finish();
				}
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(rows.get(position));
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands back a copy of the picks, even an empty one.
				returnUsers(new ArrayList<DdUser>(userselList));
			}
		});
	}

	@Override
	public void onData(ArrayList<DdGroup> groups, ArrayList<DdUser> users, ArrayList<DdUser> selUsers) {
		// Runs on the thread that set the data. Only the row rebuild is moved to the UI thread,
		// and only once views exist, since refresh reads the search box.
		setData(groups, users, selUsers);
		if (listView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	private void setData(ArrayList<DdGroup> g, ArrayList<DdUser> u, ArrayList<DdUser> s) {
		if (g != null) {
			groups = g;
		}
		if (u != null) {
			users = u;
		}
		// Picks are replaced only when a list is given. setGroupData passes null, so new
		// candidates keep the current picks.
		if (s != null) {
			userselList.clear();
			userselList.addAll(s);
		}
	}

	private boolean isMulti() {
		// Group mode is never multi. Otherwise maxnum 1 is single unless force_multisel is set,
		// which gives a checkbox list capped at one.
		return !selGroup && (maxnum > 1 || forceMultisel);
	}

	private boolean isFiltered(DdUser user) {
		return filterUidList != null && filterUidList.contains(user.getUid());
	}

	/** Rebuilds the rows: groups (or the open group's members) and users whose name has the search text. */
	private void refresh() {
		String key = search.getText().toString().trim();
		rows.clear();
		if (openGroup == null) {
			for (DdGroup g : groups) {
				// In group mode every group is listed; otherwise only groups with members. So a
				// group opened by a tap always has a non-null user list.
				if (selGroup || g.getUsers() != null && !g.getUsers().isEmpty()) {
					if (matches(key, g.getName(), g.getShortName(), g.getPinyin())) {
						rows.add(g);
					}
				}
			}
		}
		if (!selGroup) {
			// Inside a group only its members are listed, not the loose users.
			for (DdUser u : openGroup != null ? openGroup.getUsers() : users) {
				if (!isFiltered(u) && matches(key, u.getName(), u.getNickname(), u.getPinyin(), u.getMobile())) {
					rows.add(u);
				}
			}
		}
		empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		// The count covers all picks, including ones not visible under the current search or
		// group.
		okButton.setText("确定(" + userselList.size() + ")");
		adapter.notifyDataSetChanged();
	}

	private static boolean matches(String key, String... values) {
		// An empty key, after trimming, lists everything.
		if (TextUtils.isEmpty(key)) {
			return true;
		}
		for (String v : values) {
			// Case-insensitive substring test: the key "ZH" matches a pinyin of "zhangsan". Null
			// fields never match.
			if (v != null && v.toLowerCase().contains(key.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private void onRowClick(Object row) {
		if (row instanceof DdGroup) {
			DdGroup group = (DdGroup) row;
			if (selGroup) {
				Intent data = new Intent();
				data.putExtra("sel_group", group);
				setResult(RESULT_OK, data);
				finish();
			} else {
				openGroup = group;
				// The search is cleared so the members list starts unfiltered.
				search.setText("");
				refresh();
			}
			return;
		}
		DdUser user = (DdUser) row;
		if (!isMulti()) {
			ArrayList<DdUser> one = new ArrayList<DdUser>();
			one.add(user);
			selone_tipsmsg(one, "确定");
			return;
		}
		// Removing is always allowed; adding stops at maxnum. With maxnum 3 and three picked, a
		// fourth tap only shows the toast.
		if (userselList.contains(user)) {
			userselList.remove(user);
		} else if (userselList.size() >= maxnum) {
			// Uses the caller's toast text when given, else a default naming maxnum.
			ToastUtils.showLongToast(mContext, isNull(maxnumToast) ? "最多只能选择" + maxnum + "人" : maxnumToast);
		} else {
			userselList.add(user);
		}
		refresh();
	}

	/** A single choice is handed back at once; a subclass may ask first with msg. */
	protected void selone_tipsmsg(ArrayList<DdUser> userselList, String msg) {
		// Returns the one user right away; msg is not used here.
		returnUsers(userselList);
	}

	private void returnUsers(ArrayList<DdUser> list) {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("sel_users", list);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected boolean onKeyBack() {
		// Inside a group, back returns to the top list and reports the key as handled. At the top
		// it reports false.
		if (openGroup != null) {
			openGroup = null;
			search.setText("");
			refresh();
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

	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.listitem_seluser, parent, false);
			TextView name = (TextView) v.findViewById(R.id.name);
			CheckBox check = (CheckBox) v.findViewById(R.id.check);
			Object row = rows.get(position);
			if (row instanceof DdGroup) {
				DdGroup g = (DdGroup) row;
				// Labels a group by its short name when set, else its full name, with the member
				// count added outside group mode, such as "Sales(12)".
				String n = isNull(g.getShortName()) ? g.getName() : g.getShortName();
				name.setText(selGroup || g.getUsers() == null ? n : n + "(" + g.getUsers().size() + ")");
				check.setVisibility(View.GONE);
			} else {
				DdUser u = (DdUser) row;
				name.setText(u.getName());
				// Ticks show only in multi mode and reflect picks by uid.
				check.setVisibility(isMulti() ? View.VISIBLE : View.GONE);
				check.setChecked(userselList.contains(u));
			}
			return v;
		}
	}
}
