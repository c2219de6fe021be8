/*
 * Shows the nicknames of one of two user lists handed in by the intent, with a tab for each list
 * that carries its count. getExras reads both lists and the starting tab, setListener writes the
 * counts and wires the tabs, and show rebuilds the list for the chosen tab. No request is ever
 * sent, so the server callbacks stay empty.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.UidInfo;

import xtom.frame.http.HttpRequest;

/**
 * Who has and who has not read an announcement or a report: the two lists handed in as
 * "readusers" and "noreadusers", one shown at a time. "from" "hasread" opens on the readers,
 * anything else on those who have not read yet.
 */
public class ReadUsersActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;
	private TextView noreadtab;
	private TextView readtab;
	private ListView listview;
	private ArrayList<UidInfo> readusers;
	private ArrayList<UidInfo> noreadusers;
	/**
	 * The tab now shown; read from "from" at start and updated by every show call.
	 */
	private boolean showread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_readusers);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		readusers = mIntent.getParcelableArrayListExtra("readusers");
		noreadusers = mIntent.getParcelableArrayListExtra("noreadusers");
		// A missing extra becomes an empty list, so the counts read 0 and show never loops over
		// null.
		if (readusers == null) {
			readusers = new ArrayList<UidInfo>();
		}
		if (noreadusers == null) {
			noreadusers = new ArrayList<UidInfo>();
		}
		// Calling equals on the constant keeps a missing "from" from throwing; it opens on the
		// not-read list.
		showread = "hasread".equals(mIntent.getStringExtra("from"));
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		noreadtab = (TextView) findViewById(R.id.noreadnum);
		readtab = (TextView) findViewById(R.id.havereadnum);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.read_users);
		// The counts come from the extras once and never change while the screen is open.
		noreadtab.setText(getString(R.string.read_users_no, noreadusers.size()));
		readtab.setText(getString(R.string.read_users_yes, readusers.size()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noreadtab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(false);
			}
		});
		readtab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(true);
			}
		});
		// Applies the starting tab only after the listeners are set, so both tabs already respond.
		show(showread);
	}

	/**
	 * Rebuilds the names and sets a fresh adapter on every call, so switching tabs always shows
	 * the list from scratch.
	 */
	private void show(boolean read) {
		showread = read;
		ArrayList<String> names = new ArrayList<String>();
		for (UidInfo user : read ? readusers : noreadusers) {
			names.add(user.getNickname());
		}
		// Exactly one tab is selected at a time, the one that matches the list shown.
		readtab.setSelected(read);
		noreadtab.setSelected(!read);
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_text, R.id.text, names));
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
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}
}
