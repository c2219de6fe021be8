/*
 * Displays a list of users passed in by the caller under the "userselList" extra, with a title
 * taken from the "titlestr" extra or a fixed fallback text. getExras and findView supply the list
 * and the RecyclerView, and fill_list then binds them through a LianxirenListAdapter5 along with
 * the note names from the application context. The left title button closes the screen and the
 * right one is hidden. No requests are sent, so the server callbacks are empty.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.LianxirenListAdapter5;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.http.HttpRequest;

public class DdUserListActivity extends BaseActivity {

	private Button right;
	private ImageButton left;
	private TextView title;

	private String titlestr;
	private RecyclerView mRecyclerView;
	private ArrayList<SimpleUser> userselList;

	private LianxirenListAdapter5 mAdapter;

	private boolean changed = false;
	private boolean can_edit = false;
	private boolean exetype = false;
	private boolean seldingtype = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and fill_list runs after it, because fill_list
		// needs mRecyclerView and userselList, which are only assigned in findView and getExras.
		setContentView(R.layout.activity_delmember);
		super.onCreate(savedInstanceState);
		fill_list();
	}

	private void fill_list() {
		// The null check builds the adapter only once, so a repeated call does not replace it or
		// reset the RecyclerView.
		if (mAdapter == null) {
			mAdapter = new LianxirenListAdapter5(this, userselList);

			ArrayList<NoteName> _note_names = getApplicationContext()
					.getnote_names();
			mAdapter.setnote_names(_note_names);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());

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
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
	}

	@Override
	protected void getExras() {
		Intent intent = getIntent();
		userselList = intent.getParcelableArrayListExtra("userselList");
		// A missing extra becomes an empty list, so the adapter is never given null.
		if (userselList == null)
			userselList = new ArrayList<SimpleUser>();
		titlestr = mIntent.getStringExtra("titlestr");
	}

	@Override
	protected void setListener() {
		// A title extra that isNull flags falls back to the fixed default text.
		if (!isNull(titlestr))
			title.setText(titlestr);
		else
			title.setText("抄送/汇报");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest reqid) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest reqid) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

}
