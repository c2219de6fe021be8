/*
 * Shows one phone-contact list supplied by the hosting contacts activity, sorted by a pinyin key,
 * with a letter side bar that jumps to the first row of each letter. onCreate takes the list
 * chosen by dataindex, which setListener reads from the arguments, and hands it to fill_list.
 * fill_list fills in missing keys, sorts, builds the letter-to-row map and binds the adapter. The
 * side-bar listener reads that map, and the row click listener reads the clicked contact.
 */
package org.lanvavo.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity2;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.adapter.MyContactListRecyclerAdapter;
import org.lanvavo.college.entity.PbUser;
import org.lanvavo.college.view.ContactsSideBar;

import xtom.frame.http.HttpRequest;

public class MyPbFragment extends BaseFragment {

	private RecyclerView contact_listview;
	private MyContactListRecyclerAdapter adapter;
	private ContactsSideBar sideBar;
	private View emptyview;

	private ArrayList<PbUser> userList;
	/**
	 * Maps the first character of a pinyin key to the row index of the first user with that
	 * character in the sorted list; fill_list rebuilds it and the side bar reads it.
	 */
	private HashMap<String, Integer> firstNumberMap;
	/**
	 * Compares keys as plain Strings, so a key starting with '~' sorts after every key starting
	 * with 'A' to 'Z'.
	 */
	private Comparator<PbUser> comparator = new Comparator<PbUser>() {
		@Override
		public int compare(PbUser obj1, PbUser obj2) {
			return obj1.getPinyin().compareTo(obj2.getPinyin());
		}
	};

	private int dataindex;
	private String pbtitle;

	private CharacterParser characterParser;
	private MyContactsActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The host activity has to be a MyContactsActivity, or this cast fails.
	    activity = (MyContactsActivity) getActivity();
		setContentView(R.layout.frag_mypb);
		super.onCreate(savedInstanceState);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		contact_listview.setLayoutManager(llm);
		// dataindex must already hold the value from the arguments here, since it picks which list
		// the activity hands back.
		userList = activity.getDevicePbuses(dataindex);
		firstNumberMap = new HashMap<String, Integer>();
		characterParser = CharacterParser.getInstance();
		fill_list();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void findView() {
		contact_listview = (RecyclerView) rootView.findViewById(R.id.contact_listview);
		sideBar = (ContactsSideBar) rootView.findViewById(R.id.sliderbar);
		emptyview = rootView.findViewById(R.id.emptyview);
	}

	@Override
	protected void setListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBarListerner());

		if (getArguments() != null) {
			dataindex = getArguments().getInt("index", 0);
			pbtitle = getArguments().getString("pbtitle");
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	private void fill_list() {
		// A null or empty list shows only the empty view and skips sorting, the letter map and the
		// adapter.
		if (userList == null || userList.size() == 0) {
			emptyview.setVisibility(View.VISIBLE);
			contact_listview.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
			return;
		}else {
			emptyview.setVisibility(View.GONE);
			contact_listview.setVisibility(View.VISIBLE);
			// The side bar stays hidden until its letter map is built below.
			sideBar.setVisibility(View.GONE);
		}

		for (PbUser user : userList) {
			String pinyin = user.getPinyin();
			// Only users without a key get one; a key that is already set is kept.
			if (pinyin == null) {
				String str = characterParser.getSelling(user.getPhone_nickname()).toUpperCase();
				// An empty converted nickname is treated like a name not starting with A-Z.
				char startchar = str.length() > 0 ? str.charAt(0) : '~';
				// For example, a nickname converted to "ZHANG" keeps that key, while one converted
				// to "123" becomes "~123".
				if (startchar >= 'A' && startchar <= 'Z') {
					user.setPinyin(str);
				}else {
					user.setPinyin("~" + str);
				}
			}
		}
		Collections.sort(userList, comparator);

		firstNumberMap.clear();
		for (int i = 0; i < userList.size(); i++) {
			PbUser user = userList.get(i);
			// The '~' marker is swapped for a '#' prefix only after sorting, so these users stay
			// at the end while their side-bar key becomes "#".
			if (user.getPinyin().charAt(0) == '~') {
				user.setPinyin("#" + user.getPinyin());
			}

			// A row is recorded only where its first character differs from the row before, which
			// already has its prefix applied. For example, sorted keys ANNA, BEN, BOB, #~123 give
			// A→0, B→1, #→3.
			if (i == 0) {
				firstNumberMap.put(user.getPinyin().substring(0, 1), i);
			}else {
				PbUser final_user = userList.get(i - 1);
				if (!user.getPinyin().substring(0, 1).equals(final_user.getPinyin().substring(0, 1))) {
					firstNumberMap.put(user.getPinyin().substring(0, 1), i);
				}
			}			

		}

		// The adapter is built once; later calls pass in the sorted list and redraw.
		if (adapter == null) {
			adapter = new MyContactListRecyclerAdapter(mappContext, userList);
			contact_listview.setAdapter(adapter);
			adapter.setItemLisener(item_lay_listener);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}

		sideBar.setHashMap(firstNumberMap);
		sideBar.setVisibility(View.VISIBLE);
	}

	public class SideBarListerner implements ContactsSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// A letter with no entry in the map is ignored, so the list does not move.
			if (firstNumberMap.get(s) != null) {
				int position = firstNumberMap.get(s);
				contact_listview.scrollToPosition(position);
			}
		}
	}

	private View.OnClickListener item_lay_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked row view's tag must hold its PbUser. The extras pass that contact and a
			// source label built from pbtitle.
			PbUser p = (PbUser) v.getTag();
			Intent intent = new Intent(mappContext, HomePageActivity2.class);
			intent.putExtra("useravatorstr", p.getAvatar());
			intent.putExtra("usernamestr", p.getPhone_nickname());
			intent.putExtra("useridstr", p.getUid());
			intent.putExtra("usermobile", p.getPhone_mobile());
			intent.putExtra("fromstr", "手机通讯录--" + pbtitle);
			intent.putExtra("fromtype", 1);
			startActivity(intent);
		}
	};
}
