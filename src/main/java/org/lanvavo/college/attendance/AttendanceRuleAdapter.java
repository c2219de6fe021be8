/*
 * Binds a list of attendance rules to RecyclerView rows showing a title, content, a delete icon
 * and an unread dot. The list arrives through setDataList, which does not notify the adapter, so
 * callers must refresh it themselves. Row taps and delete taps are not handled here. Each sets an
 * action type of "click" or "delete" on the rule entity and posts it on the default EventBus for a
 * subscriber to act on.
 */
package org.lanvavo.college.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.lanvavo.college.R;

/**
 * 智能考勤规则界面 RecyclerView Adapter
 */

public class AttendanceRuleAdapter extends RecyclerView.Adapter<AttendanceRuleAdapter.RuleHolder>
{
    private List<AttendanceRuleEntity> allRulesList;

    private AttendanceTypeChooseActivity activity;

    public AttendanceRuleAdapter(AttendanceTypeChooseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_rule, parent, false);
        return new RuleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RuleHolder holder, final int position)
    {
        AttendanceRuleEntity attendanceRuleEntity = allRulesList.get(position);
        holder.titleView.setText(attendanceRuleEntity.getTitle());
        holder.contentView.setText(attendanceRuleEntity.getContent());
        // A rule with no type shows its content with a location icon on the left; when that
        // content is empty, a fixed placeholder saying the punch location is not limited is shown
        // instead.
        if (attendanceRuleEntity.getType() == null || attendanceRuleEntity.getType().isEmpty())
        {
            if (attendanceRuleEntity.getContent().isEmpty())
            {
                String nolimit = "不限打卡位置";
                holder.contentView.setText(nolimit);
            }
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attendance_location_left_normal, 0, 0, 0);

        }
        else
        {
            // Clears the icon that a recycled holder may still carry from an earlier rule without
            // a type.
            holder.contentView.setCompoundDrawables(null, null, null, null);
        }
        // Both flags are ints, and only the value 1 shows the view; any other value hides it.
        holder.delImgView.setVisibility(1 == attendanceRuleEntity.canBeDel() ? View.VISIBLE : View.GONE);
        holder.redPointView.setVisibility(1 == attendanceRuleEntity.getIsUnread() ? View.VISIBLE : View.GONE);
        holder.container.setTag(attendanceRuleEntity);
        // The position is stored again on each bind, so the listener reads the position this
        // holder was last bound to.
        holder.delImgView.setTag(R.id.TAG, position);
        holder.delImgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int pos = (int) v.getTag(R.id.TAG);
                AttendanceRuleEntity attendanceRuleEntity = allRulesList.get(pos);
                attendanceRuleEntity.setActionType("delete");
                EventBus.getDefault().post(attendanceRuleEntity);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The container's tag is the bound rule entity itself, set during binding.
                AttendanceRuleEntity attendanceRuleEntity = (AttendanceRuleEntity) v.getTag();
                attendanceRuleEntity.setActionType("click");
                EventBus.getDefault().post(attendanceRuleEntity);
            }
        });
        // Only the last row shows the bottom line: with three rules, only position 2 does.
        holder.bottomLine.setVisibility(getItemCount() - 1 == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount()
    {
        // Before setDataList is called, or with a null list, there are no rows.
        return allRulesList == null ? 0 : allRulesList.size();
    }

    public void setDataList(List<AttendanceRuleEntity> allRulesList)
    {
        this.allRulesList = allRulesList;
    }

    /**
     * Looks up all row views once per holder so binding does not search the view tree again.
     */
    static class RuleHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;

        TextView contentView;

        ImageView redPointView;

        ImageView delImgView;

        View container;

        View bottomLine;

        public RuleHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            redPointView = (ImageView) itemView.findViewById(R.id.red_point);
            delImgView = (ImageView) itemView.findViewById(R.id.del_img);
            container = itemView.findViewById(R.id.container_layout);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

}
