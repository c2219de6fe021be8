/*
 * Backs a contacts list in which team rows come first and people rows follow, with the people
 * sorted by their character index. getCount and getItemViewType split the positions at groupsize
 * and pick a first, middle, last or only-row layout for each section. getView binds each row from
 * userList or groupList and stores the row's SimpleUser or Group as the view's plain tag, which
 * the click listeners read back. list_type sets the behaviour: 0 opens home pages, dials and
 * starts chats, 1 only displays, and 2 toggles entries in the caller's Userselinfo lists,
 * enforcing the optional caps and reporting counts through SelInterface. In mode 2 the selection
 * lists must be set before any row is drawn, and team rows appear only after setgroupList, since
 * groupsize starts at 0.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.SelInterface;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * Each row view carries two tags. The plain tag holds the bound data object and R.id.TAG holds the
 * view holder, so the two never overwrite each other.
 */
public class LianxirenListAdapter extends XtomAdapter {
	/**
	 * sortusers sorts this list in place, so the caller's own list is reordered as well.
	 */
	private ArrayList<SimpleUser> userList;
	private ArrayList<Group> groupList;
	/**
	 * Number of team rows currently shown, not the number of teams: it is capped at 3 while the
	 * team section is collapsed. Every position below it is a team row.
	 */
	private int groupsize=0;
	private Activity mActivity;
	/**
	 * When set, home pages are opened through this fragment; otherwise they are opened through
	 * mActivity with a request code.
	 */
	private BaseFragment fragment;
	/**
	 * The constructor and setList keep this in step with userList, but getCount reads userList
	 * directly.
	 */
	private int size;
	/**
	 * Selection state for one person or one team. client_id holds a user's client id or a team's
	 * group id, and both the click listeners and the row binders match on it.
	 */
	public static class Userselinfo{
		public String client_id;
		public boolean sel;
		public Userselinfo(String client_id,boolean sel){
			this.client_id=client_id;
			this.sel=sel;
		}
	}
	/**
	 * The caller owns this list and mulsellistener changes it in place, so the caller reads the
	 * final selection from its own list. It must be set before list_type 2 rows are bound.
	 */
	private ArrayList<Userselinfo> userselList;
	private ArrayList<Userselinfo> groupselList;
	/**
	 * A click on the row whose client id equals this value is ignored, so the current user can
	 * never be selected.
	 */
	private String myuserid;
	/**
	 * When this is 0 or more it caps how many teams can be selected at once. The team counter runs
	 * whenever this cap is set.
	 */
	private int maxselnum_group = -1; // -1 表示不设置 ,/0以上表示最多可选个数
	/**
	 * Same rule as maxselnum_group, applied to people: while it is negative, selection has no
	 * limit and no count is reported.
	 */
	private int maxselnum=-1; //-1 表示不设置 ,/0以上表示个数多选
	/**
	 * In mode 0 the row, call and chat clicks are wired; mode 1 hides the call and message buttons
	 * and attaches no row click; mode 2 shows check marks and makes a row click toggle selection.
	 */
	private int list_type = 0; // 列表的角色，0 通讯录查看，1详情中被选择列表，2 创建选择  
	private SelInterface selListener=null;
	/**
	 * Its only effect is to choose which limit message mulsellistener shows.
	 */
	private int seltype=0;//选择类型，0为执行人选择，1为抄送/汇报人选择
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
	 * user, so no call permission is needed.
	 */
	private View.OnClickListener callclicklistener = new View.OnClickListener() {
                public void onClick(View v) {
                	SimpleUser userinfo = (SimpleUser) v.getTag();
                	String number = userinfo.getmobile();
                	Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + number));
                	mContext.startActivity(phoneIntent);
                }
        };
        /**
         * Reads the SimpleUser that setDataText stored on the chat button.
         */
        private View.OnClickListener chatclicklistener = new View.OnClickListener() {
                public void onClick(View v) {
                	SimpleUser userinfo = (SimpleUser) v.getTag();
                	DingdingApplication.startPrivateChat(mContext, userinfo.getClient_id(), userinfo.getNickname()); 
                }
        };
        /**
         * The group chat is started only when a RongIM instance exists; otherwise the click does
         * nothing.
         */
        private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {
        	public void onClick(View v) {
        		Group groupinfo = (Group) v.getTag();
                if(RongIM.getInstance() != null){
                	RongIM.getInstance().startGroupChat(mContext, groupinfo.getGroup_id(), groupinfo.getNickname());
                }
        	}
        };
        /**
         * The R.id.index tag is the position inside userList, which setData sets as position minus
         * groupsize; it is passed on as the index extra.
         */
        private View.OnClickListener homeclicklistener = new View.OnClickListener() {
                public void onClick(View v) {
                	SimpleUser userinfo = (SimpleUser) v.getTag();
                	int index = ((Integer) v.getTag(R.id.index)).intValue();
                	Intent intent1=new Intent(mContext, HomePageActivity.class);
                    	intent1.putExtra("useravatorstr", userinfo.getAvatar());
                    	intent1.putExtra("useravatar_large", userinfo.getAvatar_large());
                    	intent1.putExtra("usernamestr", userinfo.getNickname());
                    	intent1.putExtra("useridstr", userinfo.getClient_id());
                    	intent1.putExtra("usercode", userinfo.getusercode());
                    	intent1.putExtra("userjob", userinfo.getjob());
                    	intent1.putExtra("usercompany", userinfo.getcompany());
                    	intent1.putExtra("index", index);
                    	// Through the fragment no result comes back. Through the activity, request
                    	// code 1 lets the activity receive a result when the home page closes.
                    	if(fragment != null)
                    		fragment.startActivity(intent1);
                    	else
        			mActivity.startActivityForResult(intent1,1);
                }
        };
        private View.OnClickListener grouphomeclicklistener = new View.OnClickListener() {
        	public void onClick(View v) {
            		  Group groupinfo = (Group) v.getTag();
            		  Intent intent=new Intent(mContext, GroupHomePageActivity.class);
                      intent.putExtra("groupinfo", groupinfo);
                      // Request code 3 separates the team page result from the user page's code 1.
                      if(fragment != null)
                	  fragment.startActivity(intent);
                      else
                   	  mActivity.startActivityForResult(intent, 3);
        		}
        	};
        /**
         * Reads the SimpleUser from R.id.TAG, which setDataText puts on avatar views. It then
         * opens a one-image viewer at position 0 showing the large avatar.
         */
        private View.OnClickListener imgclicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleUser userinfo = (SimpleUser) v.getTag(R.id.TAG);
				Intent intent=new Intent(mContext, ShowLargePicActivity.class);
				ArrayList<String> a_s = new ArrayList<String>();
				a_s.add(userinfo.getAvatar_large());
				intent.putStringArrayListExtra("imagelist", a_s);
				intent.putExtra("position", 0);
				mContext.startActivity(intent);
			}
        };

        private View.OnClickListener mulsellistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// v is the whole row, so its plain tag is the SimpleUser that getView set.
				final SimpleUser userinfo = (SimpleUser) v.getTag();
				if(userinfo.getClient_id().equals(myuserid))  //提醒人/抄送人不可选择自己
					return;
				// The current count is worked out only when a cap is set; otherwise it stays 0 and
				// is never reported.
				int o_groupsize = 0;
				if(maxselnum >=0){
					for (Userselinfo o_selinfo : userselList) {
						if(o_selinfo.sel)
							o_groupsize ++;
					}
				}
				
				// Only the first entry with a matching id is toggled. A person missing from
				// userselList changes nothing, yet the count is still reported below.
				for (Userselinfo selinfo : userselList) {
					if(userinfo.getClient_id().equals(selinfo.client_id)){
						boolean sel;
						if(selinfo.sel)
							sel=false;
						else
							sel=true;
						// Only selecting is limited; deselecting a found entry is never blocked.
						// Example: with maxselnum 3 and three people selected, tapping a fourth
						// shows the message and returns before anything changes, while tapping a
						// selected one clears it and reports 2.
						if(sel && maxselnum >=0){
							if(o_groupsize >= maxselnum){
								// The message text depends only on seltype.
								if(seltype == 0)
									showShort(mContext, "最多只能选择八个执行人!");
								else
									showShort(mContext, "最多只能选择三个抄送/汇报人");
								return;
							}
						}
						// The check mark is updated on the clicked row directly instead of through
						// notifyDataSetChanged.
						ImageView img=(ImageView) v.findViewById(R.id.sel_img);
						if(sel)
			      			img.setImageResource(R.drawable.sel_yes_new);
			      		else
			      			img.setImageResource(R.drawable.sel_no_new);
						selinfo.sel = sel;
						// The count is adjusted by one rather than recounted, so it matches the
						// list after the toggle.
						if(maxselnum >=0){
							if(sel)   //选中
								o_groupsize = o_groupsize +1;
							else
								o_groupsize = o_groupsize -1;
						}
						break;
					}
				}
				if(maxselnum >=0 && selListener!=null)
					selListener.setselnum_1(o_groupsize);
			}
		};

			
		/**
		 * Toggles one team's selection the same way, checked against maxselnum_group. The counting
		 * and the callback are gated on maxselnum_group.
		 */
		private View.OnClickListener mulsellistener_group = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the people listener, this one does not skip the current user's id.
				final Group usergroup = (Group) v.getTag();
				int o_groupsize = 0;
				if(maxselnum_group >=0){
					for (Userselinfo o_selinfo : groupselList) {
						if(o_selinfo.sel)
							o_groupsize ++;
					}
				}
				
				for (Userselinfo selinfo : groupselList) {
					// Teams are matched by group id against the client_id field of the
					// groupselList entries.
					if(usergroup.getGroup_id().equals(selinfo.client_id)){
						boolean sel;
						if(selinfo.sel)
							sel=false;
						else
							sel=true;
						// Example: with maxselnum_group 1 and one team selected, tapping a second
						// team shows the message and keeps the first. Tapping the selected team
						// clears it and reports 0.
						if(sel && maxselnum_group >=0){
							if(o_groupsize >= maxselnum_group){
								showShort(mContext, "最多只能选择一个团队!");
								return;
							}
						}
						ImageView img=(ImageView) v.findViewById(R.id.sel_img);
						if(sel)
			      			img.setImageResource(R.drawable.sel_yes_new);
			      		else
			      			img.setImageResource(R.drawable.sel_no_new);
						selinfo.sel = sel;
						if(maxselnum_group >=0){
							if(sel)   //选中
								o_groupsize = o_groupsize +1;
							else
								o_groupsize = o_groupsize -1;
						}
						break;
					}
				}
				if(maxselnum_group >=0 && selListener!=null)
					selListener.setselnum_group(o_groupsize);
			}
		};
		
		// 展开/收起团队列表（收起时最多显示3个）
		private View.OnClickListener shouclicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing lowers groupsize only when more than 3 teams exist; expanding shows
				// all of groupList.
				if(teamsopen){
					if(groupsize > 3)
						groupsize = 3;
				}else{
					groupsize = groupList.size();
				}
				teamsopen = !teamsopen;
				// The refresh makes getCount and getItemViewType use the new groupsize, so the
				// last visible team row moves and carries the toggle bar.
				notifyDataSetChanged();
			}
		};
		

	/**
	 * Arrow icons drawn to the right of the toggle text: up while expanded, down while collapsed.
	 */
	private Drawable shouqidrawable,viewalldrawable;
        public LianxirenListAdapter(Context context,ArrayList<SimpleUser> userList,XtomListView mListView,int list_type) {
                super(context);
                this.userList = userList;
                // The cast requires an Activity context; mActivity also starts home pages when no
                // fragment is set.
                mActivity=(Activity) context;
                this.mListView = mListView;
                this.list_type = list_type;
		if(userList == null)
			size = 0;
		else
                	size = userList.size();
		
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
                
                // Sorting happens before any row is bound, so positions map straight onto the
                // sorted order.
                sortusers(this.userList);        
                
                shouqidrawable = context.getResources().getDrawable(R.drawable.txt_up);
                viewalldrawable = context.getResources().getDrawable(R.drawable.txt_down);
                // People avatars show the default head while loading, for an empty URL and on
                // failure. RGB_565 uses 2 bytes per pixel instead of 4, and corners are rounded
                // with a radius of 6.
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.headtest)
                        .showImageForEmptyUri(R.drawable.headtest)
                        .showImageOnFail(R.drawable.headtest)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
                        .build();
                
                // Team avatars use the same settings with the team placeholder image.
                options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
                .build();
        }
        
        public void setuseFragment(BaseFragment fragment){
        	this.fragment = fragment;
        }
        
        public void setuserselList(ArrayList<Userselinfo> userselList){
        	this.userselList = userselList; 
        }
        public void setgroupselList(ArrayList<Userselinfo> groupselList){
        	this.groupselList = groupselList; 
        }
        
        public void setmyuserid(String myuserid){
        	this.myuserid = myuserid; 
        }
        
        public void setmaxselnum(int maxselnum){
        	this.maxselnum= maxselnum;
        	log_w("maxselnum ="+maxselnum);
        }
        public void setmaxselnum_group(int maxselnum_group){
        	this.maxselnum_group = maxselnum_group;
        }
        
        
        
        public void setmaxseltype(int seltype){
        	this.seltype = seltype;
        }
        
        
        
        /**
         * setselnum_1 and setselnum_group receive the new counts after each toggle, but only while
         * the matching cap is 0 or more.
         */
        public void setselListener(SelInterface selListener){
        	this.selListener = selListener;
        }
        
        /**
         * False means collapsed: setgroupList, setgroupinfo and the toggle bar all cap groupsize
         * at 3 while this is false.
         */
        private boolean teamsopen = false;
        
        /**
         * Resets groupsize from the new list and keeps the collapsed cap of 3 unless the section
         * is expanded; for example, 5 teams while collapsed give a groupsize of 3. Nothing here
         * refreshes the list.
         */
        public void setgroupList(ArrayList<Group> groupList) {
 		this.groupList=groupList;
 		if(groupList != null)
 		   groupsize = groupList.size();
 		else
 		   groupsize = 0;
 		if(!teamsopen && groupsize>3)groupsize = 3;
        }
         
        /**
         * Replaces the team whose group id equals client_id with emplyee, or removes it when
         * emplyee is null, then recomputes groupsize. A matching team must exist in groupList,
         * because the index counts every non-matching team before the match.
         */
        public void setgroupinfo(Group emplyee,String client_id) {
 		int indexofemplyee = 0;
 		for(Group e : groupList){
 			if(e.getGroup_id().equals(client_id)){
 				break;
 			}
 			indexofemplyee++;
 		}
 		if(emplyee == null){
 			groupList.remove(indexofemplyee);
 		}else{
 			groupList.set(indexofemplyee, emplyee);
 		}
 		groupsize=groupList.size();
 		if(!teamsopen && groupsize>3)groupsize = 3;
         }
                
         /**
          * Replaces and re-sorts the people list. The list on screen changes only after
          * notifyDataSetChanged is called.
          */
         public void setList(ArrayList<SimpleUser> userList) {
         	        this.userList = userList;
                        sortusers(this.userList);                
         		if(userList == null)
         			size = 0;
         		else
         			size = userList.size();
         }    
        
        /**
         * Bubble sort into ascending getCharindex order, swapping neighbours in place. Equal keys
         * are never swapped, so their order is kept. Each pass i leaves the largest remaining key
         * at position size-1-i. Example: keys B, A, C become A, B, C after the first pass.
         */
        private void sortusers(List<SimpleUser> userList) {
        	    if(userList != null){
                int size = userList.size();
   		    for (int i = 0; i < size - 1; i++) { 
  		          for (int j = 0; j < size - 1 - i; j++) { 
  		              if (userList.get(j).getCharindex().compareTo(userList.get(j+1).getCharindex()) > 0) { 
  		            	    SimpleUser temp = userList.get(j); 
  		            	    userList.set(j, userList.get(j+1));
  		            	    userList.set(j+1, temp);
  		              } 
  		          } 
  		    }
        	    }
          }
        
        

        @Override
        public int getCount() {
                // Team rows come first and are counted by groupsize, so hidden teams take no
                // positions; for example, 5 collapsed teams and 10 people give 13 rows.
                return  (userList == null ? 0 : userList.size()) + groupsize;
        }

        @Override
        public Object getItem(int position) {
                // getView looks rows up by position and the listeners use view tags, so no item
                // object is exposed here.
                return null;
        }

        @Override
        public long getItemId(int position) {
                return 0;
        }
        
        
       	/**
       	 * Types 0 to 3 are people rows and types 4 to 7 are team rows. getView tells them apart
       	 * with viewtype <= VIEWTYPE3, so this order matters.
       	 */
       	private static final int VIEWTYPE0 = 0;//联系人第一行
       	private static final int VIEWTYPE1 = 1;//联系人中间行
       	private static final int VIEWTYPE2 = 2;//当  column最后一行
       	private static final int VIEWTYPE3 = 3;//当column只有一行course
        private static final int VIEWTYPE4 = 4;//当group只有一行
        private static final int VIEWTYPE5 = 5;//当group开始，当不是最后一行的时候
        private static final int VIEWTYPE6 = 6; //当group间的
        private static final int VIEWTYPE7 = 7;//当group最后一行
        
        @Override
        public int getItemViewType(int position) {
         	    // Example with groupsize 3 and 5 people: positions 0, 1 and 2 give VIEWTYPE5, 6
         	    // and 7; position 3 gives VIEWTYPE0; positions 4 to 6 give VIEWTYPE1; position 7
         	    // gives VIEWTYPE2 because 7 - 3 equals 5 - 1.
         	    boolean isgroup = false;
     		    if(position < groupsize){
     		    	isgroup = true;
     		    }
        		int viewtype = VIEWTYPE0;
        		// A single team has its own layout, so it is checked before the last-row test,
        		// which it would also pass.
        		if(groupsize == 1 && isgroup){
        			viewtype = VIEWTYPE4;
        		}else if(isgroup && position == groupsize -1) {
        			viewtype = VIEWTYPE7;
        		}else if(position == 0 && isgroup){
        			viewtype = VIEWTYPE5;
        		}else if(isgroup){
        			viewtype = VIEWTYPE6;
        		}else if(userList.size() == 1){
        			viewtype = VIEWTYPE3;
        		}else if(position == groupsize){
        			viewtype = VIEWTYPE0;
        		}else if(position - groupsize == userList.size() -1){
        			viewtype = VIEWTYPE2;
        		}else{
        			viewtype = VIEWTYPE1;
        		}
                	return viewtype;
        }
        
        @Override
        public int getViewTypeCount() {
                // There is one type per layout, so ListView hands back only a convertView inflated
                // for the same type, and the holder casts hold.
                return VIEWTYPE7+1;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	       int viewtype = getItemViewType(position);
                       // A recycled view already has the holder for its type under R.id.TAG, so
                       // only new views are inflated.
                       if(convertView == null){
                    	   convertView = get(viewtype);
                       }
                       if(viewtype <= VIEWTYPE3){
                       // People follow the shown teams, so their index is the position minus
                       // groupsize.
                       SimpleUser userinfo = userList.get(position-groupsize);
                       setData(viewtype,convertView,userinfo,position);
                       // After binding, the plain tag is overwritten with the row data; the holder
                       // under R.id.TAG is left untouched.
                       convertView.setTag(userinfo);
                       }else{
                    	   // Team positions start at 0, so the position indexes groupList
                    	   // directly, and only the first groupsize teams can be reached.
                    	   Group groupinfo = groupList.get(position);
                    	   ViewHolder2 item = (ViewHolder2)convertView.getTag(R.id.TAG);
                    	   setDataText2(item,groupinfo,viewtype,position);
                           convertView.setTag(groupinfo);
                           if(list_type==0){
                        	convertView.setTag(R.id.index, position);
                        	convertView.setOnClickListener(grouphomeclicklistener);
             	           }else if(list_type==2){
             	    	       convertView.setOnClickListener(mulsellistener_group);
             	           }
                       }
                       return convertView;
        }
        
        
        
        /**
         * Inflates the layout for the type and attaches a new holder under R.id.TAG. The four
         * people layouts share TextHolder and the four team layouts share ViewHolder2.
         */
        private View get(int type){
                View view = null;
                switch (type) {
                case VIEWTYPE0:
                        view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_first, null);
                        TextHolder holder0 = new TextHolder(); 
                        findViewText(holder0, view);
                        view.setTag(R.id.TAG, holder0);
                        break;
                case VIEWTYPE1:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_center, null);
                    TextHolder holder1 = new TextHolder(); 
                    findViewText(holder1, view);
                    view.setTag(R.id.TAG, holder1);
                	break;
                case VIEWTYPE2:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_last, null);
                	TextHolder holder2 = new TextHolder(); 
                    findViewText(holder2, view);
                    view.setTag(R.id.TAG, holder2);
                	break;
                case VIEWTYPE3:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_onlyone, null);
                	TextHolder holder3 = new TextHolder(); 
                    findViewText(holder3, view);
                    view.setTag(R.id.TAG, holder3);
                    break;
                case VIEWTYPE4:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_onlyone, null);
                	ViewHolder2 holder4 = new ViewHolder2(); 
                    findViewText2(holder4, view);
                    view.setTag(R.id.TAG, holder4);
                    break;
                case VIEWTYPE5:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_first, null);
                	ViewHolder2  holder5 = new ViewHolder2(); 
                    findViewText2(holder5, view);
                    view.setTag(R.id.TAG, holder5);
                    break;
                case VIEWTYPE6:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_center, null);
                	ViewHolder2 holder6 = new ViewHolder2(); 
                    findViewText2(holder6, view);
                    view.setTag(R.id.TAG, holder6);
                    break;
                case VIEWTYPE7:
                	view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_last, null);
                	ViewHolder2 holder7 = new ViewHolder2(); 
                    findViewText2(holder7, view);
                    view.setTag(R.id.TAG, holder7);
                    break;
                }
                return view;
        }
        
      /**
       * Only people types reach here. The row click is wired according to list_type, and list_type
       * 1 attaches none.
       */
      private void setData(int viewtype,View view, SimpleUser userinfo, int position) {
    	    switch (viewtype) {
    	    case VIEWTYPE0:
     	    case VIEWTYPE1:
     	    case VIEWTYPE2:
     	    case VIEWTYPE3:
    	          TextHolder item0 = (TextHolder)view.getTag(R.id.TAG);
    	          setDataText(item0,userinfo,viewtype,position);
    	          // homeclicklistener reads this index within userList.
    	          view.setTag(R.id.index, position-groupsize);
    	          if(list_type==0){
    	            view.setOnClickListener(homeclicklistener);
    	          }else if(list_type==2){
    	    	    view.setOnClickListener(mulsellistener);
    	          }
    	          break;
    			
    		}
        }
        
                private void setDataText(TextHolder item,SimpleUser userinfo, int viewtype,int position){
                        // In the first or only people row, view_emp is shown only when team rows
                        // sit above it.
                        if(viewtype == VIEWTYPE0 || viewtype == VIEWTYPE3){
                        	 if(groupsize > 0){
                        		 item.view_emp.setVisibility(View.VISIBLE);
                        	 }else{
                        		 item.view_emp.setVisibility(View.GONE);
                        	 }
                        }
                        // A note name set for this person takes precedence over the nickname.
                        String notename = userinfo.getnote_nickname();
                        if(isNull(notename)){
                        	notename = userinfo.getNickname();
                        }
                        
                        item.name.setText(notename);
                        String usercode = userinfo.getusercode();
                        boolean isunactivit = true;
                        int is_activited = userinfo.getis_activated();  //非0 表示已激活
                        // A person counts as not activated when the user code is empty or
                        // is_activated is 0. Such rows get a red label and lose the chat button
                        // and its divider.
                        if(isNull(usercode) || is_activited == 0){
                             item.user_id.setText("未激活 ");
                             item.user_id.setTextColor(0xffff6b6b);
                             item.chat_btn.setVisibility(View.GONE);
                             item.mid_line.setVisibility(View.GONE);
                        }else{
                             String codetext = "盯盯号: "+usercode;
                             isunactivit = false;
                             item.user_id.setText(codetext);
                             item.user_id.setTextColor(0xff7d7d7d);
                             item.chat_btn.setVisibility(View.VISIBLE);
                             item.mid_line.setVisibility(View.VISIBLE);
                        }
                        // The plain tag holds the avatar URL, while R.id.TAG holds the SimpleUser
                        // that imgclicklistener reads.
                        item.avator.setTag(userinfo.getAvatar());
                        item.avator.setTag(R.id.TAG, userinfo);
                        // Three cases: a person who is not activated gets the default head, an
                        // avatar URL is loaded, and otherwise a coloured circle with short
                        // initials replaces the image.
                        if(isunactivit){
                            item.avator.setImageResource(R.drawable.headtest);
                            item.avator.setVisibility(View.VISIBLE);
                            item.color_avatar.setVisibility(View.GONE);
                        }else if(!isNull(userinfo.getAvatar())){
                        	   ImageLoader.getInstance().displayImage(userinfo.getAvatar(),item.avator, options,null);
                            item.avator.setVisibility(View.VISIBLE);
                            item.color_avatar.setVisibility(View.GONE);
                        }else{
                        	item.avator.setVisibility(View.INVISIBLE);
                            item.color_avatar.setVisibility(View.VISIBLE);
                            if(isNull(usercode)){
                               usercode = userinfo.getmobile(); 
                            }
                            if(isNull(usercode)){
                               usercode = userinfo.getClient_id(); 
                            }
                            // The circle colour comes from the last character of the user code:
                            // for code 10027 the digit 7 selects bg_oval_7. Character.digit
                            // returns -1 for a non-digit, which matches no case and leaves
                            // color_img unchanged.
                            int y = Character.digit(usercode.charAt(usercode.length() - 1), 10);
                            switch (y) {
      						case 0:
      							item.color_img.setImageResource(R.drawable.bg_oval_0);
      							break;
      						case 1:
      							item.color_img.setImageResource(R.drawable.bg_oval_1);
      							break;
      						case 2:
      							item.color_img.setImageResource(R.drawable.bg_oval_2);
      							break;
      						case 3:
      							item.color_img.setImageResource(R.drawable.bg_oval_3);
      							break;
      						case 4:
      							item.color_img.setImageResource(R.drawable.bg_oval_4);
      							break;
      						case 5:
      							item.color_img.setImageResource(R.drawable.bg_oval_5);
      							break;
      						case 6:
      							item.color_img.setImageResource(R.drawable.bg_oval_6);
      							break;
      						case 7:
      							item.color_img.setImageResource(R.drawable.bg_oval_7);
      							break;
      						case 8:
      							item.color_img.setImageResource(R.drawable.bg_oval_8);
      							break;
      						case 9:
      							item.color_img.setImageResource(R.drawable.bg_oval_9);
      							break;
      						}
                            // The circle shows at most the last two characters of the display
                            // name, so ABCD becomes CD.
                            if(notename.length() > 2){
                           	     notename = notename.substring(notename.length()-2);
                           	}
                            item.avatar_name.setText(notename);
                        }
                        // The call and chat listeners read the SimpleUser from the buttons' own
                        // tags.
                        if(list_type==0){
                        	 item.call_btn.setTag(userinfo);
                             item.call_btn.setOnClickListener(callclicklistener);
                             item.chat_btn.setTag(userinfo);
                             item.chat_btn.setOnClickListener(chatclicklistener);
                        }else if(list_type== 1){
                        	item.callandmsglay.setVisibility(View.GONE);
                        }
                        else if(list_type== 2){
                        	item.callandmsglay.setVisibility(View.GONE);
                        	item.sel_img.setVisibility(View.VISIBLE);
                        	// The check mark mirrors the sel flag of the entry with the same
                        	// client id, the same state mulsellistener toggles.
                        	for (Userselinfo selinfo : userselList) {
    				     if(userinfo.getClient_id().equals(selinfo.client_id)){
    				      	if(selinfo.sel){
    				      	    item.sel_img.setImageResource(R.drawable.sel_yes_new);
    				      		
    				      	}else{
    				      	    item.sel_img.setImageResource(R.drawable.sel_no_new);
    				      	}
    				      	break;
    				     }
			              }
                        }
                        
                        
                }
                
              /**
               * Binds a team row with its name, team code and avatar. The expand/collapse bar is
               * handled only on the last shown team row.
               */
              private void setDataText2(final ViewHolder2 groupitem2,Group groupinfo, int viewtype,int position){
            	  groupitem2.name.setText(groupinfo.getNickname());
            	  String userid = "团队号: "+groupinfo.getGroup_usercode();
            	  groupitem2.user_id.setText(userid);
            	  ImageLoader.getInstance().displayImage(groupinfo.getgroup_avatar(), groupitem2.group_avatar, options2, null);
            	  if(viewtype == VIEWTYPE7){
            		  // The bar is offered only when there are more than 3 teams, the most a
            		  // collapsed section shows. Its label and arrow follow teamsopen.
            		  if(groupList.size()>3){
                    	  groupitem2.lastlineimg.setVisibility(View.VISIBLE);
                    	  groupitem2.shoulay.setVisibility(View.VISIBLE);
                		 if(teamsopen){
                		     groupitem2.shoutxt.setText(R.string.shouqi);
                		     groupitem2.shoutxt.setCompoundDrawablesWithIntrinsicBounds(null,null,shouqidrawable,null);
                		 }else{
                		     groupitem2.shoutxt.setText(R.string.viewmore);
                		     groupitem2.shoutxt.setCompoundDrawablesWithIntrinsicBounds(null,null,viewalldrawable,null);
                		 }
                	  }else{
                		  groupitem2.lastlineimg.setVisibility(View.GONE);
                		  groupitem2.shoulay.setVisibility(View.GONE);
                	  }
            		  groupitem2.shoulay.setOnClickListener(shouclicklistener);
            	  }
            	  // Mode 2 replaces the chat button with a check mark taken from groupselList.
            	  // Mode 0 tags the chat button with the team for groupchatclicklistener, and any
            	  // other mode hides it.
            	  if(list_type == 2){
            		  groupitem2.chat_btn.setVisibility(View.GONE);
            		  groupitem2.sel_img.setVisibility(View.VISIBLE);
                      	for (Userselinfo selinfo : groupselList) {
				     if(groupinfo.getGroup_id().equals(selinfo.client_id)){
				      	if(selinfo.sel){
				      	    groupitem2.sel_img.setImageResource(R.drawable.sel_yes_new);
				      		
				      	}else{
				      	    groupitem2.sel_img.setImageResource(R.drawable.sel_no_new);
				      	}
				      	break;
				     }
			      }
            	 }else if(list_type==0){
            		 groupitem2.chat_btn.setTag(groupinfo); 
            		 groupitem2.chat_btn.setVisibility(View.VISIBLE);
            		 groupitem2.chat_btn.setOnClickListener(groupchatclicklistener);
            	 }else{
            		 groupitem2.chat_btn.setVisibility(View.GONE);
            	 }
        	  
              }
        
                
        /**
         * Looks up every people-row child once per inflated view, so later binds reuse the holder
         * instead of calling findViewById.
         */
        private void findViewText(TextHolder holder, View view) {
                holder.name = (TextView) view.findViewById(R.id.list_member_name);
                holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
                holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
                holder.call_btn = (ImageButton) view.findViewById(R.id.call_btn);
                holder.sel_img=(ImageView) view.findViewById(R.id.sel_img);
                holder.view_emp = view.findViewById(R.id.view_emp);
                holder.callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);
                holder.chat_btn=(ImageButton) view.findViewById(R.id.chat_btn);
                holder.mid_line=(ImageView) view.findViewById(R.id.mid_line);
                holder.color_avatar=view.findViewById(R.id.color_avatar);
                holder.color_img=(ImageView)view.findViewById(R.id.color_img);
            	holder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
        }
        
        private void findViewText2(ViewHolder2 holder, View view) {
            holder.name = (TextView) view.findViewById(R.id.list_member_name);
            holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
            holder.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
            holder.shoulay = (LinearLayout)view.findViewById(R.id.shoulay);
            holder.shoutxt = (TextView) view.findViewById(R.id.shoutxt);
            holder.lastlineimg = (ImageView)view.findViewById(R.id.lastlineimg);
            holder.chat_btn=(ImageButton) view.findViewById(R.id.chat_btn);
            holder.sel_img=(ImageView) view.findViewById(R.id.sel_img);
    }
        
        /**
         * Child views of a people row, cached under R.id.TAG.
         */
        private static class TextHolder {
                TextView name;
                TextView user_id;
                View view_emp;
                ImageView avator;
                ImageButton call_btn;
                ImageButton chat_btn;
                ImageView mid_line;
                ImageView sel_img;
                LinearLayout callandmsglay;
                View color_avatar;
                ImageView color_img;
                TextView avatar_name;
        }
        
        /**
         * Child views of a team row. shoulay, shoutxt and lastlineimg form the expand/collapse bar
         * used on the last team row.
         */
        private static class ViewHolder2 {
        	TextView name;
  		    TextView user_id;
  		    ImageView group_avatar;
  		    LinearLayout shoulay;
  		    TextView shoutxt;
  		    ImageView lastlineimg;
  		    ImageButton chat_btn;
  		    ImageView sel_img;
      }
        
        private XtomListView mListView;

        public void setzhuanlisener(View.OnClickListener zhuanlilisener) {           
        }
        
        
        public void setaddlisener(View.OnClickListener addlisener) {           
        }
        
        public void setdellisener(View.OnClickListener dellisener) {           
        }
        
        /**
         * Used for the selection limit messages in both selection listeners.
         */
        private void showShort(Context context,String text) {
                // The toast is shown in the centre of the screen.
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
    }
        /**
         * options draws people avatars and options2 draws team avatars; both are built once in the
         * constructor.
         */
        DisplayImageOptions options,options2;
        
}
