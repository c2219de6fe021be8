/*
 * Binds a list of teams to rows whose layout depends on where each row sits: a first row, a last
 * row, middle rows, or a single layout when there is only one team. getView asks getItemViewType
 * for the position, inflates through get when nothing is recycled, fills name, avatar and join
 * button through setData, and then tags the row with its team. Avatars load through the hosting
 * JoinTeamActivity2, so the context passed in must be that activity.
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
import org.lanvavo.college.activity.JoinTeamActivity2;
import org.lanvavo.college.entity.SimpleTeamInfo;

import xtom.frame.BaseListAdapter;

public class TeamListAdapter extends BaseListAdapter{

	private ArrayList<SimpleTeamInfo> teamlist = null;
	private View.OnClickListener addlisener;
	private String myid = null;
	private int size;
	private ListView mListView;
	private JoinTeamActivity2 mActivity;
	
	private static final int VIEWTYPE1 = 0;
	private static final int VIEWTYPE2 = 1;
	private static final int VIEWTYPE3 = 2;
	private static final int VIEWTYPE4 = 3;//只有一个
	
	public TeamListAdapter(Context context,ArrayList<SimpleTeamInfo> list,ListView listView){
		super(context);
		teamlist = list;
		mActivity = (JoinTeamActivity2)context;
		mListView = listView;
		size = list.size();
	}
	public void setList(ArrayList<SimpleTeamInfo> list){
		teamlist = list;
		size = list.size();
	}
	/**
	 * Each bind attaches this listener to the row's button, so set it before rows are drawn; the
	 * button's tag carries its team.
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
	 * With three teams, position 0 is first, 1 is middle and 2 is last; with exactly one team the
	 * single-row type is used instead.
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
	 * The holder sits under R.id.TAG and the team under the plain tag, so both stay with the row
	 * when it is recycled.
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
	 * Each type inflates its own layout, but all share one holder shape filled by findViewText.
	 */
	private View get(int viewtype){
		View view = null;
		switch (viewtype) {
		case VIEWTYPE1:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_team_first,null);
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
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_team_onlyone2,null);
			TextHolder holder = new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG,holder);
			break;
		
		}
		return view;
	}
	/**
	 * Every type binds the same way; the type is passed on to setDataText, which does not read it.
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
	 * The avatar address is stored as the image view's tag before the round load starts.
	 */
	private void setDataText(TextHolder holder,SimpleTeamInfo info,int viewtype){
		String team_name = info.getTeam_name();
		holder.name.setText(team_name);
		holder.avator.setTag(info.getAvatar());
		mActivity.loadImageround(info.getAvatar(), holder.avator);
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
