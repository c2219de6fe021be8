/*
 * Lists per-group attendance totals, one row per group. When the list is null or empty it shows a
 * single placeholder row instead. Each row wires seven tappable cells, and each cell opens
 * AttendanceSignStatisticsActivity with its own type index. The date range, group id and user
 * status sent on a tap are read from adapter fields at click time. Values set through
 * setTopDateType and setUserStatus therefore apply even to rows that were bound earlier.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;

public class AttendanceSignStatisticsAllGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final int VIEW_TYPE_EMPTY = 0;
	public static final int VIEW_TYPE_ITEM = 1;

	private List<AttendanceSignStatisticsEntity> allRulesList;
	private Context activity;
	/**
	 * Set through setTopDateType and read only inside the click handler, not at bind time.
	 */
	private int topDateType;
	private String topDateStartStr;
	private String topDateEndStr;
	private int groupid;
	private int teamid;
	private int userStatus;


	public AttendanceSignStatisticsAllGroupsAdapter(Context context) {
		super();
		activity = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		// The view type comes from getItemViewType, so the placeholder layout is used exactly when
		// the list is null or empty.
		if (viewType == VIEW_TYPE_EMPTY) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_emptyview, parent, false);
			holder = new AttendanceSignStatisticsAllGroupsAdapter.EmptyHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_allgroups, parent, false);
			holder = new AttendanceSignStatisticsAllGroupsAdapter.RuleHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's class tells the two layouts apart. The placeholder branch never indexes
		// into the list, which would be null or empty at that point.
		if (holder instanceof AttendanceSignStatisticsAllGroupsAdapter.RuleHolder) {
			final RuleHolder ruleHolder = (RuleHolder) holder;
			AttendanceSignStatisticsEntity bean = allRulesList.get(position);
			ruleHolder.groupName.setText(bean.getGroupName());
			ruleHolder.totalMembers.setText(bean.getTotalMembers());
			ruleHolder.signMembers.setText(bean.getSignMembers());
			ruleHolder.laterMembers.setText(bean.getLaterMembers());
			ruleHolder.earlyMembers.setText(bean.getEarlyMembers());
			ruleHolder.emptyMembers.setText(bean.getEmptyMembers());
			ruleHolder.breakMembers.setText(bean.getBreakMembers());
			ruleHolder.outgoingMembers.setText(bean.getOutgoingMembers());
			setDataListener(ruleHolder, bean);
		} else if (holder instanceof AttendanceSignStatisticsAllGroupsAdapter.EmptyHolder) {
			EmptyHolder emptyHolder = (EmptyHolder) holder;
			emptyHolder.emptyView.setText("没有考勤记录哟~");
		}
	}

	/**
	 * Gives each cell a fixed type index: group name 0, signed 1, late 2, early 3, empty 4, break
	 * 5, outgoing 6. Tapping a row's late cell therefore passes 2 as the type.
	 */
	private void setDataListener(RuleHolder holder, AttendanceSignStatisticsEntity bean) {
		setLayoutClickListener(holder.groupNameLayout,bean,0);
		setLayoutClickListener(holder.signMembersLayout,bean,1);
		setLayoutClickListener(holder.laterMembersLayout,bean,2);
		setLayoutClickListener(holder.earlyMembersLayout,bean,3);
		setLayoutClickListener(holder.emptyMembersLayout,bean,4);
		setLayoutClickListener(holder.breakMembersLayout,bean,5);
		setLayoutClickListener(holder.outgoingMembersLayout,bean,6);
	}

	private void setLayoutClickListener(View layout, final AttendanceSignStatisticsEntity bean, final int type){
		// The bean is stored as a tag on the cell, and the listener reads it back on click. A
		// recycled cell therefore always opens the bean from its latest binding, not one captured
		// earlier.
		layout.setTag(R.id.TAG,bean);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttendanceSignStatisticsEntity clicked = (AttendanceSignStatisticsEntity) v.getTag(R.id.TAG);
				// Passes fixed values 1 and 0 and an empty string. It adds the groupid field, the
				// clicked group's id, and its name twice. It also passes the cell's type index,
				// the stored date type and range, and the user status.
				AttendanceSignStatisticsActivity.startAction(activity,1,0,groupid,clicked.getId(),clicked.getGroupName(),type,topDateType,topDateStartStr,topDateEndStr,"",userStatus,clicked.getGroupName());
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// The result does not depend on position: the whole list is item rows, or else the single
		// row is a placeholder.
		return allRulesList != null && !allRulesList.isEmpty() ? VIEW_TYPE_ITEM : VIEW_TYPE_EMPTY;
	}

	@Override
	public int getItemCount() {
		// Returns 1 for a null or empty list so that the placeholder row appears. A list of 5
		// groups gives 5 item rows.
		return allRulesList == null || allRulesList.isEmpty() ? 1 : allRulesList.size();
	}

	static class RuleHolder extends RecyclerView.ViewHolder {
		TextView groupName;
		TextView totalMembers;
		TextView signMembers;
		TextView laterMembers;
		TextView earlyMembers;
		TextView emptyMembers;
		TextView breakMembers;
		TextView outgoingMembers;
		View groupNameLayout;
		View signMembersLayout;
		View laterMembersLayout;
		View earlyMembersLayout;
		View emptyMembersLayout;
		View breakMembersLayout;
		View outgoingMembersLayout;
		public RuleHolder(View view) {
			super(view);
			groupName = (TextView) view.findViewById(R.id.group_name);
			totalMembers = (TextView) view.findViewById(R.id.total_members);
			signMembers = (TextView) view.findViewById(R.id.sign_members);
			laterMembers = (TextView) view.findViewById(R.id.later_members);
			earlyMembers = (TextView) view.findViewById(R.id.early_members);
			emptyMembers = (TextView) view.findViewById(R.id.empty_members);
			breakMembers = (TextView) view.findViewById(R.id.break_members);
			outgoingMembers = (TextView) view.findViewById(R.id.outgoing_members);
			groupNameLayout = view.findViewById(R.id.group_name_layout);
			signMembersLayout = view.findViewById(R.id.sign_members_layout);
			laterMembersLayout = view.findViewById(R.id.later_members_layout);
			earlyMembersLayout = view.findViewById(R.id.early_members_layout);
			emptyMembersLayout = view.findViewById(R.id.empty_members_layout);
			breakMembersLayout = view.findViewById(R.id.break_members_layout);
			outgoingMembersLayout = view.findViewById(R.id.outgoing_members_layout);
		}
	}

	static class EmptyHolder extends RecyclerView.ViewHolder {
		TextView emptyView;

		public EmptyHolder(View view) {
			super(view);
			emptyView = (TextView) view.findViewById(R.id.emptyview);
		}
	}

	public void setDataList(List<AttendanceSignStatisticsEntity> list) {
		allRulesList = list;
	}

	/**
	 * Only stores the values. The rows pick them up when clicked, so no rebind is needed after
	 * calling this.
	 */
	public void setTopDateType(int topDateType,String topDateStartStr,String topDateEndStr,int groupid,int teamid){
		this.topDateType = topDateType;
		this.topDateStartStr = topDateStartStr;
		this.topDateEndStr = topDateEndStr;
		this.groupid = groupid;
		this.teamid = teamid;
	}

	/**
	 * Read at click time and forwarded to the statistics screen.
	 */
	public void setUserStatus(int userStatus){
		this.userStatus = userStatus;
	}
}
