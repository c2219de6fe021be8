/*
 * Shows approval records in a list adapter, one row per Approve, with a date header wherever the
 * date changes from the row above. getView reuses a recycled row or inflates one through get,
 * which stores the row's child views in a ViewHolder under the R.id.TAG key. setData then fills
 * that holder from the record and the record before it. setnote_names supplies note names that
 * replace sender nicknames, and setnotshowread hides the unread marker on every row. Tapping a row
 * opens ApproveDetailNewActivity with the record's id, copy-from uid and status, which are read
 * back from the row's plain tag.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.NoteName;

import xtom.frame.BaseAdapter;

public class ApprovejlAdapter extends BaseAdapter {
	private BaseActivity activity;
	/**
	 * Held by reference, so changes to the caller's list show on the next redraw; getCount returns
	 * 0 while it is null.
	 */
	private List<Approve>workinfos;
	private ArrayList<NoteName> note_names;//备注名
	private static final int First_item_index = 0;
	/**
	 * When true, the unread marker stays hidden on every row, whatever the record's is_read value.
	 */
	private boolean notshowread = false;

	public ApprovejlAdapter(Context context, List<Approve> workinfos) {
		super(context);

		this.activity = (BaseActivity) context;
		this.workinfos = workinfos;

	}
	
	public void setnotshowread(boolean notshowread){
		this.notshowread = notshowread;
	}

	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
	}

	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView already has its ViewHolder under the R.id.TAG key. The plain
	 * setTag(info) in setData fills a separate tag slot, so it never replaces the holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = get(First_item_index);
		}

		setData(convertView, position);

		return convertView;

	}

	private void setData(View v, int position) {
		ViewHolder holder = (ViewHolder) v.getTag(R.id.TAG);
		getCount();
		position = position + 0;
		final Approve info = workinfos.get(position);

	    // The first ten characters of create_time serve as the grouping key, so create_time needs
	    // at least ten characters or substring throws StringIndexOutOfBoundsException.
	    String create_time = info.getcreate_time().substring(0,10);
		// The first row has nothing above it to compare with, so it always shows its date header.
		if(position ==0){
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(create_time);
		}else{
			Approve info_2 = workinfos.get(position - 1);
			String create_time_2 = info_2.getcreate_time().substring(0,10);
			// When rows 3 and 4 share the same first ten characters, row 4 hides its header and
			// shows topview instead; a differing key shows the header again. Both branches set
			// both views, because a recycled row may carry either state.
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
	    // Missing content is GONE rather than blanked, so the row gives up that line's space.
	    if(isNull(content)){
	    	holder.approve_content.setVisibility(View.GONE);
	    }else{
	    	holder.approve_content.setVisibility(View.VISIBLE);
	    	holder.approve_content.setText(content);
	    }
	    
	    String post_nickname = info.getpost_nickname();
	    String post_uid = info.getpost_uid();
	    // The first NoteName whose uid equals post_uid wins; getuid() is the receiver of equals,
	    // so each entry needs a non-null uid.
	    if(note_names != null && note_names.size() > 0){
	    	for(NoteName notename:note_names){
	    		if(notename.getuid().equals(post_uid)){
	    			post_nickname = notename.getnote_name();
	    			break;
	    		}
    		}
	    }

	    String workgroup_name = info.getWorkgroup_name();
	    if(isNull(workgroup_name)){
	    	holder.sendername.setText(post_nickname);
	    }else{
	    	// A nickname "nick" in group "Sales" displays as "nick@Sales".
	    	holder.sendername.setText(post_nickname+"@"+workgroup_name);
	    }

		String approve_status = info.getapprove_status();
		// Status arrives as a string code, and "3" and "5" share one label. Only "-1" uses its own
		// text color. Any other code leaves the text and color as the recycled row last had them.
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
	    // Only the exact string "1" shows the attachment icon; null or any other value hides it.
	    if("1".equals(is_image)){
	    	holder.attachmentimg.setVisibility(View.VISIBLE);
	    }else{
	    	holder.attachmentimg.setVisibility(View.GONE);
	    }

		if(notshowread){
			holder.noreadimg.setVisibility(View.GONE);
		}else{
			// With the marker enabled, any is_read other than 1 counts as unread.
			if(info.is_read == 1){
				holder.noreadimg.setVisibility(View.GONE);
			}else{
				holder.noreadimg.setVisibility(View.VISIBLE);
			}
		}

		// Every row shares one listener, which finds its record through the plain tag set on the
		// next line.
		v.setOnClickListener(itemclicklistener);
		v.setTag(info);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			Approve info  = (Approve) v.getTag();

			Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
			intent.putExtra("approve_id", info.getId());
			intent.putExtra("copy_from_uid", info.getCopy_from_uid());
			intent.putExtra("approve_status", info.getapprove_status());
			mContext.startActivity(intent);
		}
	};

	
	/**
	 * Finds the child views once per inflated row and keys the holder by R.id.TAG, so later binds
	 * skip findViewById.
	 */
	private View get(int _v) {
		View v = LayoutInflater.from(super.mContext).inflate(R.layout.listitem_approve_jl, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, v);
		v.setTag(R.id.TAG, holder);
		return v;
	}

	private void findView(ViewHolder holder, View v) {
		holder.creat_time = (TextView)v.findViewById(R.id.creat_time);
		holder.approve_title = (TextView)v.findViewById(R.id.approve_title);
		holder.approve_content = (TextView)v.findViewById(R.id.approve_content);
		holder.status = (TextView)v.findViewById(R.id.status);
		holder.sendername = (TextView)v.findViewById(R.id.sendername);
		holder.noreadimg = (ImageView)v.findViewById(R.id.noreadimg);
		holder.attachmentimg = (ImageView)v.findViewById(R.id.attachmentimg);
		holder.bottomview = v.findViewById(R.id.bottomview);
		holder.topview = v.findViewById(R.id.topview);
	}
	
	/**
	 * Caches child views per row and is reached only through the R.id.TAG keyed tag.
	 */
	private static class ViewHolder {
		TextView creat_time;
		TextView approve_title;
		TextView approve_content;
		TextView status;
		TextView sendername;
		ImageView noreadimg;
		ImageView attachmentimg;
		View bottomview;
		View topview;
	}
}
