/*
 * Shows a vote's choices with a checkbox each and keeps the picked positions in picked, reporting
 * each change to the activity as a 1-based option id. getView ticks a box only if its position is
 * in picked, so every tap ends by redrawing all rows from that list.
 */
package org.lanvavo.college.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.TouPiaoActivity;

import xtom.frame.util.ToastUtils;

/**
 * The choices of a vote on TouPiaoActivity. Option ids are the 1-based positions, as the vote's
 * "options" are keyed. choiceNum 1 is a single choice, 0 has no limit, 2..5 cap the picks; in
 * preview (type "0") nothing can be picked.
 */
public class ChoiceAdapte extends BaseAdapter {

	private TouPiaoActivity activity;
	private ArrayList<String> choices;
	private int choiceNum;
	private String type;
	private ArrayList<Integer> picked = new ArrayList<Integer>();

	public ChoiceAdapte(TouPiaoActivity activity, ArrayList<String> choices, int choiceNum, String type) {
		this.activity = activity;
		this.choices = choices;
		this.choiceNum = choiceNum;
		this.type = type;
	}

	@Override
	public int getCount() {
		return choices == null ? 0 : choices.size();
	}

	@Override
	public Object getItem(int position) {
		return choices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_vote_choice, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(choices.get(position));
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(picked.contains(position));
		// The position is the tag the click listener reads; one listener serves every row.
		convertView.setTag(position);
		convertView.setOnClickListener(clicklistener);
		return convertView;
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("0".equals(type)) {
				return;
			}
			Integer position = (Integer) v.getTag();
			// Positions are 0-based and option ids 1-based: the third row sends "3".
			String option_id = String.valueOf(position + 1);
			if (picked.contains(position)) {
				// position is a boxed Integer, so this removes that value, not the element at that
				// index.
				picked.remove(position);
				activity.removeChoices(option_id);
			} else if (choiceNum == 1) {
				// Single choice keeps one pick in the list and hands the new id to the activity.
				picked.clear();
				picked.add(position);
				activity.addChoices(option_id);
			} else if (choiceNum > 1 && picked.size() >= choiceNum) {
				ToastUtils.showLongToast(activity, "最多选择" + choiceNum + "项");
			} else {
				picked.add(position);
				activity.addChoices(option_id);
			}
			notifyDataSetChanged();
		}
	};
}
