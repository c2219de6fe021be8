/*
 * Shows a list of options from the intent and hands the choice back as the activity result. In
 * single mode a tap returns the option at once, and the earlier choice is coloured. In multi mode
 * taps toggle a ticked set that the confirm button returns. The member-picker layout is reused,
 * with its search box hidden and its empty text shown when there are no options.
 */
package com.brirobex.selectuser.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.selectuser.entity.DdCommonOption;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;

/**
 * Picks from a plain option list (ddCommonOptions), such as leave types: one option, handed back as
 * "sel_option" and shown in seltxtcolor when it was the one picked before (seled_commonOption), or,
 * with multi_sel, several, handed back as "sel_options". A new section starts a new block.
 */
public class SelCommenListActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private ListView listView;
	private Button okButton;

	private String titlestr;
	private boolean multiSel;
	/**
	 * Colour for the earlier choice's name in single mode; black when the extra is absent.
	 */
	private int seltxtcolor;
	/**
	 * Matched through DdCommonOption.equals, which compares ids only, so a copy decoded from the
	 * intent still matches the list entry.
	 */
	private DdCommonOption seledOption;
	private ArrayList<DdCommonOption> options = new ArrayList<DdCommonOption>();
	/**
	 * Options ticked in multi mode, in tap order, each at most once.
	 */
	private final ArrayList<DdCommonOption> selOptions = new ArrayList<DdCommonOption>();
	private final OptionAdapter adapter = new OptionAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_seluser);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		Intent in = getIntent();
		titlestr = in.getStringExtra("titlestr");
		multiSel = in.getBooleanExtra("multi_sel", false);
		seltxtcolor = in.getIntExtra("seltxtcolor", Color.BLACK);
		seledOption = in.getParcelableExtra("seled_commonOption");
		// A missing list leaves options empty, so the screen shows only the empty text.
		ArrayList<DdCommonOption> ops = in.getParcelableArrayListExtra("ddCommonOptions");
		if (ops != null) {
			options = ops;
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		listView = (ListView) findViewById(R.id.listview);
		okButton = (Button) findViewById(R.id.ok);
		findViewById(R.id.search_edit).setVisibility(View.GONE);
		// Set once from the intent data, since the options list never changes afterwards.
		findViewById(R.id.empty).setVisibility(options.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListener() {
		title.setText(titlestr);
		// The confirm button is shown only in multi mode; single mode returns on the tap itself.
		okButton.setVisibility(multiSel ? View.VISIBLE : View.GONE);
		okButton.setText("确定");
		listView.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DdCommonOption op = options.get(position);
				if (!multiSel) {
					Intent data = new Intent();
					data.putExtra("sel_option", op);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// remove returns false when the option was not ticked, so one tap toggles it
					// in or out. Matching is by id.
					if (!selOptions.remove(op)) {
						selOptions.add(op);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Returns the ticked options in tap order, or an empty list when nothing was
				// ticked.
				data.putParcelableArrayListExtra("sel_options", selOptions);
				setResult(RESULT_OK, data);
				finish();
			}
		});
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

	private class OptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles row views; every field below is reset, so a reused row keeps nothing from
			// another option.
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.listitem_seluser, parent, false);
			DdCommonOption op = options.get(position);
			TextView name = (TextView) v.findViewById(R.id.name);
			CheckBox check = (CheckBox) v.findViewById(R.id.check);
			// Pads the first row of each new section. For sections 1, 1, 2 only the third row is
			// padded. Row 0 never is, and a later run of an earlier section number counts as new.
			boolean newSection = position > 0 && options.get(position - 1).getSection() != op.getSection();
			v.setPadding(0, newSection ? 24 : 0, 0, 0);
			name.setText(op.getName());
			// The highlight is only for single mode; multi mode shows ticks instead.
			name.setTextColor(!multiSel && op.equals(seledOption) ? seltxtcolor : Color.BLACK);
			check.setVisibility(multiSel ? View.VISIBLE : View.GONE);
			check.setChecked(selOptions.contains(op));
			return v;
		}
	}
}
