/*
 * Lists users handed in under the "userselList" extra and lets each row remove its user from that
 * list, returning what remains to the caller. fill_list binds a LianxirenListAdapter4 with the
 * edit flag from the intent and installs del_listener as the removal handler. That listener edits
 * userselList in place and sets changed. On the back key or the left title button, onKeyBack sends
 * the trimmed list back under "add_users" only when something was removed. The title is chosen
 * from three intent extras in a fixed priority order.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.LianxirenListAdapter4;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RecyclerScrollListener;

import xtom.frame.http.HttpRequest;

public class DelPersionActivity extends BaseActivity {
	private Button right;
	private ImageButton left;
	private TextView title;

	private String titlestr;
	private RecyclerView mRecyclerView;
	private ArrayList<SimpleUser> userselList;

	private LianxirenListAdapter4 mAdapter;

	private boolean changed = false;
	private boolean can_edit = false;
	private boolean exetype = false;
	private boolean seldingtype = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_delmember);
		super.onCreate(savedInstanceState);
		fill_list();
	}

	private void fill_list() {
		if (mAdapter == null) {
			mAdapter = new LianxirenListAdapter4(this, userselList, can_edit);

			ArrayList<NoteName> _note_names = getApplicationContext()
					.getnote_names();
			mAdapter.setnote_names(_note_names);
			mAdapter.setdel_listener(del_listener);
			mRecyclerView.setOnScrollListener(new RecyclerScrollListener(ImageLoader
					.getInstance(), true, true));
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		}
	}

	// Removes the tapped user from the selection and updates the list
	private View.OnClickListener del_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows carry their SimpleUser as the view tag. The loop stops at the first entry with
			// the same client id, and selold ends at that entry's index.
			String whois = ((SimpleUser) v.getTag()).getClient_id();
			boolean hasseduser = false;
			int selold = 0;
			for (SimpleUser sel : userselList) {
				if (whois.equals(sel.getClient_id())) {
					hasseduser = true;
					break;
				}
				selold++;
			}
			// Example: removing index 0 of 3 notifies a removal at 0 and rebinds the new row 0.
			// Removing index 2 of 3 notifies a removal at 2 and rebinds row 1, the new last row.
			// If the list becomes empty, the RecyclerView is hidden instead of notified. An id
			// that is not found changes nothing.
			int oldsize = userselList.size();
			if (hasseduser) {
				userselList.remove(selold);
				if (userselList.size() == 0)
					mRecyclerView.setVisibility(View.GONE);
				else {
					mAdapter.notifyItemRemoved(selold);
					if (selold == 0 && oldsize > 1)
						mAdapter.notifyItemChanged(0);
					if (selold == (oldsize - 1) && oldsize >= 2)
						mAdapter.notifyItemChanged((oldsize - 2));
				}
				// changed is set only on an actual removal, so onKeyBack returns a result only
				// then.
				changed = true;

			}
		}
	};

	@Override
	protected boolean onKeyBack() {
		// When nothing was removed, the screen finishes without setting a result.
		if (changed) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("add_users", userselList);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();

		}
		return true;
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
		if (userselList == null)
			userselList = new ArrayList<SimpleUser>();
		// canedit_persion is passed to the adapter, while exetype and seldingtype only pick the
		// title.
		can_edit = getIntent().getBooleanExtra("canedit_persion", false);
		exetype = getIntent().getBooleanExtra("exetype", false);

		seldingtype = getIntent().getBooleanExtra("seldingtype", false);
		titlestr = mIntent.getStringExtra("titlestr");
	}

	@Override
	protected void setListener() {

		// The order is seldingtype, then exetype, then a titlestr that isNull does not flag, then
		// the fixed default.
		if (seldingtype) {
			title.setText("删除人员");
		} else if (exetype) {
			title.setText("执行");

		} else if (!isNull(titlestr))
			title.setText(titlestr);
		else
			title.setText("抄送/汇报");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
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
