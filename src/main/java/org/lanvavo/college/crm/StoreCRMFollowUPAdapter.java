/*
 * Draws each CustomerFollowup in its list as a row with an avatar, a title, the next follow-up
 * text and the latest follow-up summary. The next follow-up text is red for overdue entries and
 * gray otherwise. Tapping a row opens CRMActivity for that customer. The adapter reads the list it
 * was given through setAllDatas, so the owner changes that list and then notifies the adapter.
 */
package org.lanvavo.college.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.view.DingAvatarView;

/**
 * 企业需要跟进的客户
 */
public class StoreCRMFollowUPAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CustomerFollowup> allDatas;

    public void setAllDatas(ArrayList<CustomerFollowup> allDatas) {
        // Keeps the caller's list itself, so in-place changes show after notifyDataSetChanged.
        this.allDatas = allDatas;
    }

    private void setData_Followup(ContentHolder holder, int position) {
        CustomerFollowup data = allDatas.get(position);
        holder.avatarView.setAvatarInfo(data.getAvatar_small(), data.getPhone_nickname(), data.getId(), false);
        // Set on every bind because holders are recycled; otherwise a reused holder could keep the
        // top view at another position.
        holder.topview.setVisibility(position == 0 ? View.VISIBLE : View.GONE);//只有第一条显示顶部view

        // Both branches show the same text; only the colour depends on is_overdued.
        if (data.is_overdued()) {
            holder.time.setTextColor(holder.time.getContext().getResources().getColor(R.color.red_crm));
            holder.time.setText(data.getNext_follow_up_time_content());
        } else {
            holder.time.setTextColor(holder.time.getContext().getResources().getColor(R.color.gray88));
            holder.time.setText(data.getNext_follow_up_time_content());
        }
        holder.title.setText(data.getTitle());
        // With non-empty tips, the row shows follow_up_time with each '-' replaced by '.', a
        // space, then the tips text. This relies on follow_up_time being present whenever tips
        // are. With no tips, a fixed "no record yet" text is shown.
        if (data.getTips() != null && !data.getTips().isEmpty()) {
            holder.tips.setText(data.getFollow_up_time().replace("-", ".") + " " + data.getTips());
        } else {
            holder.tips.setText("暂无跟进记录~");
        }
        holder.contentView.setTag(data);
        // The listener reads the entry from the view's tag instead of capturing it, so a recycled
        // row always opens the entry it was last bound to.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerFollowup data = (CustomerFollowup) v.getTag();
                String title = "对" + data.getPhone_nickname() + "的跟进";
                // type "2" opens the person view and any other type opens the company view. A null
                // type would fail at equals.
                CRMActivity.startAction(v.getContext(), null, title, "1", "9", data.getType().equals("2") ? "person" : "company", data.getId());
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_crm_follow_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ContentHolder, so every bound holder passes this check.
        if (holder instanceof ContentHolder) {
            setData_Followup((ContentHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return allDatas != null ? allDatas.size() : 0;
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        DingAvatarView avatarView;
        TextView title;
        TextView time;
        TextView tips;//最新的跟进信息
        View contentView;
        View topview;

        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = (DingAvatarView) itemView.findViewById(R.id.avatar_view);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            tips = (TextView) itemView.findViewById(R.id.tips);
            contentView = itemView.findViewById(R.id.content_layout);
            topview = itemView.findViewById(R.id.top_view);
        }
    }
}
