/*
 * Builds the info search screen on top of SearchWebActivity by adding the tag list fragment once
 * and reacting to each search. A tap in the fragment comes back through doSearch, which fills the
 * search box and fires the same editor search action as typing. The onSearch hook then stores the
 * keyword under the channel and hides the list.
 */
package org.lanvavo.college.infostream.activity;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.SearchWebActivity;
import org.lanvavo.college.entity.InfoSearchTag;
import org.lanvavo.college.fragment.SearchInfoFragment;
import org.lanvavo.college.interface2.IInfoSearchListener;

/**
 * The info stream's search: the search web screen over the info search page (extras search_url, max_searchlength,
 * channelId). Before a search its body is SearchInfoFragment: the channel's last searches and the hot words, a tap
 * on one searches it. Each search is kept for that list, and its results page takes the list's place.
 */
public class SearchInfoActivity extends SearchWebActivity implements IInfoSearchListener {
	private String channelid;
	private SearchInfoFragment searchInfoFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the intent carries no channelId; in that case onSearch stores the tag
		// under the text "null".
		channelid = getIntent().getStringExtra("channelId");
		// Looks the fragment up by tag first, so after a re-creation such as a rotation the
		// fragment the manager restored is reused instead of a second one being added over it.
		searchInfoFragment = (SearchInfoFragment) getSupportFragmentManager().findFragmentByTag("searchInfo");
		if (searchInfoFragment == null) {
			searchInfoFragment = SearchInfoFragment.getInstance(channelid);
			getSupportFragmentManager().beginTransaction().add(R.id.container_layout, searchInfoFragment, "searchInfo").commit();
		}
	}

	/** A tag tapped: searched as if typed */
	@Override
	public void doSearch(String searchText, int whatSearchType) {
		EditText edit_txt = (EditText) findViewById(R.id.edit_txt);
		edit_txt.setText(searchText);
		edit_txt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Override
	protected void onSearch(String keyword) {
		// kept under the channel as the list asks for it (String.valueOf)
		new InfoSearchTag(String.valueOf(channelid), keyword).save();
		// Hiding keeps the fragment attached, so the same instance and its list are still there if
		// it is shown again.
		getSupportFragmentManager().beginTransaction().hide(searchInfoFragment).commit();
	}
}
