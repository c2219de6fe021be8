/*
 * Shows team search results as rows styled by position: first, middle, last, or a single layout
 * when only one team is present. getItemViewType chooses the style from the position and the list
 * size, get inflates the matching layout with a shared holder, and setDataText fills name, avatar
 * and join button. The row itself is tagged with its team after binding. Avatars load through
 * SearchTeamActivity, so that activity must be the context.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.SearchTeamActivity;
import org.lanvavo.college.entity.SimpleTeamInfo;

import xtom.frame.BaseListAdapter;

public class TeamListAdapter2 extends BaseListAdapter{
	private ArrayList<SimpleTeamInfo> teamlist = null;
	private View.OnClickListener addlisener;
	private String myid = null;
	private int size;
	private ListView mListView;
	private SearchTeamActivity mActivity;
	
	private static final int VIEWTYPE1 = 0;//第一个
	private static final int VIEWTYPE2 = 1;//最后一个
	private static final int VIEWTYPE3 = 2;//中间
	private static final int VIEWTYPE4 = 3;//只有一个
	
	public TeamListAdapter2(Context context,ArrayList<SimpleTeamInfo> list,ListView listView){
		super(context);
		teamlist = list;
		// The cast fails at construction if the adapter is created from any other activity.
		mActivity = (SearchTeamActivity)context;
		mListView = listView;
		size = list.size();
	}
	public void setList(ArrayList<SimpleTeamInfo> list){
		teamlist = list;
		size = list.size();
	}
	/**
	 * Attached to each row's join button on bind, so it must be set before rows are drawn.
	 */
	public void setaddLisener(View.OnClickListener listener){
		addlisener = listener;
	}

	@Override
	public int getCount(){
		return teamlist == null?0:teamlist.size();
	}
	
	@Override 
	public Object getItem(int arg0) {
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	/**
	 * For four teams, positions 0, 1, 2 and 3 map to first, middle, middle and last.
	 */
	@Override
	public int getItemViewType(int arg0) {
		if(teamlist.size()==1){
			return VIEWTYPE4;
		}else{
			 if(arg0==0){
				 return VIEWTYPE1;
			 }else if(arg0==teamlist.size()-1){
				 return VIEWTYPE2;
			 }else{// 中间部分群组 
				 return VIEWTYPE3;
			 }
		}
		
	}
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Binding runs before the plain tag is set, so the click handlers find the current team even
	 * on a recycled row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int viewtype = getItemViewType(position);
		if(convertView==null){
			view = get(viewtype);
		}
		SimpleTeamInfo info = teamlist.get(position);
		setData(viewtype,view,info);
		
		view.setTag(info);
		return view;
	}
	/**
	 * The first and single rows use their own layouts here, while the last and middle rows use the
	 * shared list-item layouts.
	 */
	private View get(int viewtype){
		View view = null;
		switch (viewtype) {
		case VIEWTYPE1:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_team_first2,null);
			TextHolder hold1 = new TextHolder();
			findViewText(hold1, view);
			view.setTag(R.id.TAG,hold1);
			break;
		case VIEWTYPE2:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_team_last,null);
			TextHolder hold2 = new TextHolder();
			findViewText(hold2, view);
			view.setTag(R.id.TAG,hold2);
			break;
		case VIEWTYPE3:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_team_center,null);
			TextHolder hold3 = new TextHolder();
			findViewText(hold3, view);
			view.setTag(R.id.TAG,hold3);
			break;
		case VIEWTYPE4://当前就只有1个
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_team_onlyone,null);
			TextHolder holder = new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG,holder);
			break;
		
		}
		return view;
	}
	/**
	 * All four branches call setDataText identically, so a new type only needs a layout in get.
	 */
	private void setData(int viewtype,View convertView,SimpleTeamInfo info){
		switch (viewtype) {
		case VIEWTYPE1:
			setDataText((TextHolder)convertView.getTag(R.id.TAG),info,viewtype);
			break;
		case VIEWTYPE2:
			setDataText((TextHolder)convertView.getTag(R.id.TAG),info,viewtype);
			break;
		case VIEWTYPE3:
			setDataText((TextHolder)convertView.getTag(R.id.TAG),info,viewtype);
			break;
		case VIEWTYPE4:
			setDataText((TextHolder)convertView.getTag(R.id.TAG),info,viewtype);
			break;
		}
	}
	/**
	 * The button's tag holds the team, so addlisener can tell which team was tapped.
	 */
	private void setDataText(TextHolder holder,SimpleTeamInfo info,int viewtype){
		String team_name = info.getTeam_name();
		holder.name.setText(team_name);
		holder.avator.setTag(info.getAvatar());
		mActivity.loadImage(info.getAvatar(), holder.avator);
		holder.btn.setTag(info);
		holder.btn.setOnClickListener(addlisener);
		
	}
	private static class TextHolder {
		ImageView avator;
		TextView name;
		ImageView btn;
	}
	private void findViewText(TextHolder holder,View view){
		holder.name = (TextView)view.findViewById(R.id.list_team_name);
		holder.avator = (ImageView)view.findViewById(R.id.list_team_img);
		holder.btn = (ImageView)view.findViewById(R.id.addteam_btn);
	}
}
