/*
 * Lists the group's members by note name or nickname. Depending on mode, it either collects ticks
 * in checked, telling the activity of each change through changeCcUsers, or returns a single
 * member as the screen's result. mode is fixed at construction and has no setter, so a different
 * mode needs a new adapter.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ChooseCcMembersActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

/**
 * The group members of ChooseCcMembersActivity. The mode is the title button's label: while it
 * reads "单选" (the multi-select bar is shown) a tap ticks or unticks a member and hands it to the
 * activity's avatar strip; otherwise a tap picks that one member, returned as "user", and closes
 * the screen.
 */
public class ChooseCcMemberAdapter extends RecyclerView.Adapter<ChooseCcMemberAdapter.MyViewHolder> {

	private ChooseCcMembersActivity activity;
	private ArrayList<SimpleUser> userList;
	private String mode;
	private ArrayList<NoteName> note_names;
	/**
	 * Members ticked in multi mode; contains and remove rely on SimpleUser's equals, so a member
	 * from a fresh list object matches only if equals says so.
	 */
	private ArrayList<SimpleUser> checked = new ArrayList<SimpleUser>();

	public ChooseCcMemberAdapter(ChooseCcMembersActivity activity, ArrayList<SimpleUser> userList, String mode) {
		this.activity = activity;
		this.userList = userList;
		this.mode = mode;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	/**
	 * Only swaps the list; the caller must notify the adapter to redraw.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	private boolean isMulti() {
		return "单选".equals(mode);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.listitem_ccmember, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		SimpleUser user = userList.get(position);
		String name = user.getnote_nickname();
		// An empty note name counts as none, so the nickname is shown.
		if (name == null || name.isEmpty()) {
			name = user.getNickname();
		}
		holder.name.setText(name);
		// The checkbox shows only in multi mode, and its state is rebuilt from checked on each
		// bind because holders are recycled.
		holder.check.setVisibility(isMulti() ? View.VISIBLE : View.GONE);
		holder.check.setChecked(checked.contains(user));
		holder.itemView.setTag(user);
		holder.itemView.setOnClickListener(itemclicklistener);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag();
			if (isMulti()) {
				boolean add = !checked.contains(user);
				if (add) {
					checked.add(user);
				} else {
					checked.remove(user);
				}
				// add tells the activity whether the member joined or left the selection, so its
				// strip mirrors checked.
				activity.changeCcUsers(user, add);
				notifyDataSetChanged();
			} else {
				Intent intent = new Intent();
				// The member travels in the intent extras, so SimpleUser must be one of the types
				// putExtra accepts.
				intent.putExtra("user", user);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}
	};

	@Override
	public int getItemCount() {
		return userList == null ? 0 : userList.size();
	}

	static class MyViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		CheckBox check;

		MyViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			check = (CheckBox) view.findViewById(R.id.checkbox);
		}
	}
}
