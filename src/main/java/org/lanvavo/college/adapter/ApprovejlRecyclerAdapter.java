/*
 * Binds approval records to RecyclerView rows. onCreateViewHolder inflates listitem_approve_jl,
 * and MyViewHolder looks up its child views once. onBindViewHolder then fills them from the record
 * at that position and from the record before it, which decides the date header. setnote_names
 * supplies note names that override sender nicknames. Each row's work_lay carries its record as
 * the plain tag and its position under R.id.TAG; a click stores the record in closeApprove, which
 * getCloseApprove returns, and opens ApproveDetailNewActivity.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.ShowUserAvatarUtil;

public class ApprovejlRecyclerAdapter extends
		RecyclerView.Adapter<ApprovejlRecyclerAdapter.MyViewHolder> {

	private LayoutInflater mInflater;

	/**
	 * Held by reference; getItemCount reports 0 while it is null.
	 */
	private List<Approve> workinfos;
	private Context mContext;
	private ArrayList<NoteName> note_names;//备注名
	private String myid;
	private static final int First_item_index = 0;
	private boolean notshowread = false;

	public ApprovejlRecyclerAdapter(Context context,List<Approve> workinfos,String myid) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		this.workinfos = workinfos;
		this.myid = myid;

	}

	public void setnotshowread(boolean notshowread){
		this.notshowread = notshowread;
	}


	public int getItemCount() {
		return workinfos == null ? 0 : workinfos.size();
	}

	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
	
	/**
	 * Stays null until the first row click, then holds the most recently tapped record.
	 */
	Approve closeApprove;	
    public Approve getCloseApprove() 
	{
		return closeApprove;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {

		getItemCount();
		position = position + 0;
		final Approve info = workinfos.get(position);

		// The grouping key is the first ten characters of create_time, so a shorter value makes
		// substring throw.
		String create_time = info.getcreate_time().substring(0,10);
		// Position 0 always shows its date header because there is no row above it to match.
		if(position ==0){
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(create_time);
		}else{
			Approve info_2 = workinfos.get(position - 1);
			String create_time_2 = info_2.getcreate_time().substring(0,10);
			// A key equal to the previous row's hides the header and shows topview. Both branches
			// set both views, since a recycled holder may arrive in either state.
			if(create_time_2.equals(create_time)){
				holder.topview.setVisibility(View.VISIBLE);
				holder.creat_time.setVisibility(View.GONE);
			}else{
				holder.topview.setVisibility(View.GONE);
				holder.creat_time.setVisibility(View.VISIBLE);
				holder.creat_time.setText(create_time);
			}
		}

		String title = info.gettitle();
		holder.approve_title.setText(title);

		String content = info.getcontent();
		// Empty or null content is GONE, so the row shrinks instead of keeping a blank line.
		if(ShowUserAvatarUtil.isNull(content)){
			holder.approve_content.setVisibility(View.GONE);
		}else{
			holder.approve_content.setVisibility(View.VISIBLE);
			holder.approve_content.setText(content);
		}

		String post_nickname = info.getpost_nickname();
		String post_uid = info.getpost_uid();
		// The first NoteName with a uid equal to post_uid supplies the displayed name; each
		// entry's uid must be non-null because it is the receiver of equals.
		if(note_names != null && note_names.size() > 0){
			for(NoteName notename:note_names){
				if(notename.getuid().equals(post_uid)){
					post_nickname = notename.getnote_name();
					break;
				}
			}
		}

		String workgroup_name = info.getWorkgroup_name();
		if(ShowUserAvatarUtil.isNull(workgroup_name)){
			holder.sendername.setText(post_nickname);
		}else{
			// For example, nickname "nick" in group "Sales" shows as "nick@Sales".
			holder.sendername.setText(post_nickname+"@"+workgroup_name);
		}

		String approve_status = info.getapprove_status();
		// "3" and "5" map to the same label, and only "-1" gets its own text color. Other codes
		// keep whatever text and color the recycled holder last showed.
		if("-1".equals(approve_status)){
			holder.status.setText("未审批");
			holder.status.setTextColor(0xffff6767);
		}else if("0".equals(approve_status)){
			holder.status.setText("等待审批");
			holder.status.setTextColor(0xffa3a3a3);
		}else if("1".equals(approve_status)){
			holder.status.setText("已批准");
			holder.status.setTextColor(0xffa3a3a3);
		}else if("2".equals(approve_status)){
			holder.status.setText("已驳回");
			holder.status.setTextColor(0xffa3a3a3);
		}else if("3".equals(approve_status) || "5".equals(approve_status)){
			holder.status.setText("已撤销");
			holder.status.setTextColor(0xffa3a3a3);
		}else if("4".equals(approve_status)){
			holder.status.setText("已转呈");
			holder.status.setTextColor(0xffa3a3a3);
		}

		String is_image = info.getis_image();//是否有图片
		// Only the exact string "1" shows the attachment icon.
		if("1".equals(is_image)){
			holder.attachmentimg.setVisibility(View.VISIBLE);
		}else{
			holder.attachmentimg.setVisibility(View.GONE);
		}

		// In this adapter, every row hides the unread marker.
		holder.noreadimg.setVisibility(View.GONE);

		// work_lay, not itemView, receives the click. The record goes in the plain tag and the
		// position in the keyed R.id.TAG slot, and both slots coexist on the same view.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(info);
		holder.work_lay.setTag(R.id.TAG, position);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			Approve info  = (Approve) v.getTag();
			// Set before the activity launches, so getCloseApprove returns this record from the
			// click onward.
			closeApprove = info;
			Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
			intent.putExtra("approve_id", info.getId());
			intent.putExtra("copy_from_uid", info.getCopy_from_uid());
			intent.putExtra("approve_status", info.getapprove_status());
			mContext.startActivity(intent);
		}
	};

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false gives the row the parent's layout params while
		// leaving attachment to RecyclerView.
		MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.listitem_approve_jl, parent, false));
		return holder;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		View topview;
		TextView creat_time;
		TextView approve_title;
		TextView approve_content;
		TextView status;
		TextView sendername;
		ImageView noreadimg;
		ImageView attachmentimg;
		View bottomview;
		View work_lay;

		public MyViewHolder(View view) {
			super(view);
			topview = view.findViewById(R.id.topview);
			creat_time = (TextView) view.findViewById(R.id.creat_time);
			approve_title = (TextView) view.findViewById(R.id.approve_title);
			approve_content = (TextView) view.findViewById(R.id.approve_content);
			status = (TextView) view.findViewById(R.id.status);
			sendername = (TextView) view.findViewById(R.id.sendername);
			noreadimg = (ImageView) view.findViewById(R.id.noreadimg);
			attachmentimg = (ImageView) view.findViewById(R.id.attachmentimg);
			bottomview = view.findViewById(R.id.bottomview);
			work_lay = view.findViewById(R.id.work_lay);
		}
	}

}
