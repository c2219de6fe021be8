/*
 * Shows one approval request as a list: optional expense or purchase detail rows, a total row, one
 * row per approver, and a grid of copied users. The constructor stores the request, reads the
 * approver list through setList and works out the grid column count. getCount and getItemViewType
 * turn a list position into a row kind and index, and getView inflates or reuses a view and fills
 * it. Picture, file and copied-user taps go to a full-screen viewer, a caller-supplied listener,
 * or a profile screen, using tags set on the views.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.HomePageActivity2;
import org.lanvavo.college.entity.ApproveDetail;
import org.lanvavo.college.entity.ApproveUser;
import org.lanvavo.college.entity.BaoXiao;
import org.lanvavo.college.entity.CaiGou;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyGridView;

import xtom.frame.XtomAdapter;

public class ApproveDetailAdapter extends XtomAdapter{

	/**
	 * Row kinds returned by getItemViewType; they must stay in 0..4 because getViewTypeCount
	 * reports 5 kinds for view recycling.
	 */
	private static final int VIEWTYPE_NORMAL=0;//审批人
	private static final int VIEWTYPE_BAOXIAO=1;//报销明细
	private static final int VIEWTYPE_CAIGOU=2;//采购明细
	private static final int VIEWTYPE_TOTAL=3;//总数
	private static final int VIEWTYPE_CCUSER=4;//抄送人
	/**
	 * Request being shown; every row reads its data from here, so it must be set before setList
	 * runs.
	 */
	private ApproveDetail mapproveDetail;
	private List<ApproveUser> approveusers;
	/**
	 * Set true when myuid is the first entry of the approver list; it is never reset to false.
	 */
	private boolean mysend;
	/**
	 * Number of detail rows at the top of the list; stays 0 unless approve_type is 2 (expense) or
	 * 4 (purchase).
	 */
	private int item_size;
	private String post_uid;
	private String myuid;
	private View.OnClickListener dingcallListener;
	private DisplayImageOptions options_oval;
	private ArrayList<NoteName> note_names;
	private List<UidInfo> ccusers;
	/**
	 * Columns for the copied-user grid, computed once from screen width in calculatenum.
	 */
	private int column_num=0;
	private View.OnClickListener file_item_listener;
	public ApproveDetailAdapter(Context ctx,ApproveDetail mapproveDetail,String myuid, View.OnClickListener dingcallListener) {
		super(ctx);
		// The request and myuid are assigned before setList because setList reads both.
		this.mapproveDetail=mapproveDetail;
		this.post_uid=mapproveDetail.post_uid;
		this.myuid=myuid;
		this.dingcallListener=dingcallListener;
		setList(mapproveDetail.getUser_list());
		// Rounded avatar options: 6 px corners, a placeholder head while loading, on failure or
		// for an empty URI, and disk caching only.
		options_oval = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(6))
				.cacheInMemory(false).cacheOnDisk(true).build();
		calculatenum();
	}

	/**
	 * Fits 46 dp cells into the width minus a 22 dp margin; e.g. density 2 and 720 px give
	 * (720-44)/92 = 7 columns.
	 */
	private void calculatenum(){
		DisplayMetrics dm=mContext.getResources().getDisplayMetrics();
		int marginleft=(int)(22*dm.density+0.5);
		int gap=marginleft;
		int item_w=(int)(46*dm.density+0.5);
		int screen_w=dm.widthPixels;
		column_num=(screen_w-gap)/item_w;
	}
	/**
	 * Stores the approvers and sizes the detail block; it does not notify the list, so callers
	 * that change data afterwards must refresh it themselves.
	 */
	public void setList(List<ApproveUser> list){
		approveusers=list;
		boolean is=false;
		int pos=0;
		// Finds the position of the current user; only a match at position 0 sets mysend.
		for (ApproveUser p:list){
			if (p.uid.equals(myuid)){
				is=true;
				break;
			}
			pos++;
		}
		if (is){
			if (pos==0){
				mysend=true;
			}
		}
		// A null detail list leaves item_size at its previous value.
		if (mapproveDetail.approve_type==2){
			ArrayList<BaoXiao> blist=mapproveDetail.baoXiao_list;
			if (blist!=null){
				item_size=blist.size();
			}
		}else if (mapproveDetail.approve_type==4){
			ArrayList<CaiGou> list2=mapproveDetail.caiGou_list;
			if (list2!=null){
				item_size=list2.size();
			}
		}
	}
	/**
	 * Remark names replace nicknames in approver rows and are passed on to the copied-user grid;
	 * set them before the rows are drawn.
	 */
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}

	/**
	 * The listener is attached to each detail row's file area, whose tag holds that detail's
	 * index.
	 */
	public void setFileListener(View.OnClickListener listener){
		file_item_listener=listener;
	}
	@Override
	public int getCount() {
		int approve_type=mapproveDetail.approve_type;
		int isccuser=0;
		if (mapproveDetail.cc_user_list!=null&&mapproveDetail.cc_user_list.size()>0) isccuser=1;
		int num=approveusers==null?0:approveusers.size();
		// Detail rows plus one total row take item_size+1 slots, and approvers add num-1 rows
		// because index 0 is not given a row; e.g. 3 details, 4 approvers and copied users give
		// 3+1+3+1 = 8. Without details the count is num-1 plus the copied-user row, and with no
		// approvers it is 0.
		return num>0?(item_size>0?num+item_size+isccuser:num+item_size-1+isccuser):0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved from the position inside getView, so no item object or id is provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		// For 3 expense details, 4 approvers and copied users: positions 0-2 are details, 3 the
		// total, 4-6 approvers, 7 the copied-user grid.
		int approve_type=mapproveDetail.approve_type;
		if (approve_type==2){
			if (position<item_size) return VIEWTYPE_BAOXIAO;
		}else if (approve_type==4){
			if (position<item_size) return VIEWTYPE_CAIGOU;
		}
		int para=0;
		if (item_size>0&&position==item_size){
			para=VIEWTYPE_TOTAL;
		}else{
			int isccuser=0;
			if (mapproveDetail.cc_user_list!=null&&mapproveDetail.cc_user_list.size()>0) isccuser=1;
			if (isccuser==0){
				para=VIEWTYPE_NORMAL;
			}else{
				// The copied-user grid is always the last row when that list is non-empty.
				if (position==getCount()-1){//最后一个
					para=VIEWTYPE_CCUSER;
				}else{
					para=VIEWTYPE_NORMAL;
				}
			}
		}
		return para;
	}
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		int viewtype=getItemViewType(position);
		// A recycled view is reused as is; ListView passes one of the same kind because
		// getItemViewType and getViewTypeCount report the kinds.
		if (convertView==null){
			view=get(viewtype);
		}else {
			view=convertView;
		}
		switch(viewtype){
			case VIEWTYPE_NORMAL:
				// Maps a row to an approver index starting at 1; with 3 details, position 4 gives
				// index 1, and with no details position 0 gives index 1.
				int index=position;
				if (item_size>0){
					index=position-item_size;
				}else{
					index=position-item_size+1;
				}
				setData(view,index);
				break;
			case VIEWTYPE_BAOXIAO:
				setBxView(view,position);
				break;
			case VIEWTYPE_CAIGOU:
				setCgView(view,position);
				break;
			case VIEWTYPE_TOTAL:
				setTotalView(view);
				break;
			case VIEWTYPE_CCUSER:
				set_ccuser_list(view);
				break;
		}
		return view;
	}
	private void setData(View v,int i){
		// The holder was stored under R.id.TAG when the row was inflated in get.
		ViewHolder holder=(ViewHolder)v.getTag(R.id.TAG);
		ApproveUser pdata=approveusers.get(i);
		// Index 1 is the first approver row shown, so it uses the first top style while all later
		// rows use the second.
		if (i==1){
			holder.top_1.setVisibility(View.VISIBLE);
			holder.topline_1.setVisibility(View.VISIBLE);
			holder.top_2.setVisibility(View.GONE);
			holder.topline_2.setVisibility(View.GONE);
		}else{
			holder.top_2.setVisibility(View.VISIBLE);
			holder.topline_2.setVisibility(View.VISIBLE);
			holder.top_1.setVisibility(View.GONE);
			holder.topline_1.setVisibility(View.GONE);
		}
		String avatar= pdata.avatar;
		if (!isNull(avatar)){
			loadImageOval(avatar, holder.avatarimg, R.drawable.headtest);
			holder.avatar_name.setVisibility(View.GONE);
		}else{
			//无头像的处理
			String uid= pdata.uid;
			// Without an avatar the last character of the uid picks one of ten oval backgrounds; a
			// uid ending in 7 gets bg_oval_7, and a non-digit ending makes parseInt throw.
			int num=Integer.parseInt(uid.substring(uid.length()-1));
			switch (num){
				case 0:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					holder.avatarimg.setImageResource(R.drawable.bg_oval_9);
					break;
				default:
					break;
			}
			// Long nicknames are cut to their last two characters for the avatar text, e.g. "ABCD"
			// shows "CD".
			String avatarname= pdata.nickname;
			int len=avatarname.length();
			if (len>2){
				len=len-2;
				avatarname=avatarname.substring(len);
			}
			holder.avatar_name.setText(avatarname);
			holder.avatar_name.setVisibility(View.VISIBLE);
		}

		String nickname= pdata.nickname;
		String tempuid= pdata.uid;
		// A remark name with a matching uid overrides the nickname shown beside the avatar.
		if (note_names!=null&&note_names.size()>0){
			for (NoteName name:note_names){
				if ((name.getuid().equals(tempuid))){
					nickname=name.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(nickname);

		String mystatus="";
		int status=0;
		// The initiator's own row only shows "started" (0) or "withdrawn" (3). The local status
		// picks the icon and differs from the server code: for other approvers 0 (pending) maps to
		// 2, 1 (approved) to 0, 2 (rejected) to 1.
		if (post_uid.equals(pdata.uid)){
			if ("0".equals(pdata.approve_status)){
				mystatus="发起申请";
				status=0;
			}else if ("3".equals(pdata.approve_status)){
				mystatus="撤销申请";
				status=3;
				holder.remark.setTextColor(0xFF24B4C9);
			}
		}else{
			// Any status not matched here leaves status at 0 and mystatus empty, so the row gets
			// the approved icon and no status text.
			if ("0".equals(pdata.approve_status)){
				mystatus="审批中";
				holder.remark.setTextColor(0xFFFFA736);
				status=2;
			}else if ("1".equals(pdata.approve_status)){
				mystatus="已通过";
				holder.remark.setTextColor(0xFF1CB486);
				status=0;
			}else if ("2".equals(pdata.approve_status)){
				mystatus="已拒绝";
				holder.remark.setTextColor(0xFFFD7A7A);
				status=1;

			}else if ("4".equals(pdata.approve_status)){
				mystatus="已转交";
				status=4;
				holder.remark.setTextColor(0xFF71BF02);
			}
			else if ("-1".equals(pdata.approve_status)){
				// Not-yet-reached approvers get a grey color but no text, so their status line is
				// hidden below.
				holder.remark.setTextColor(0xFFBBBBBB);
				status=-1;
			}
		}
		// The approver's remark is appended in grey parentheses after the status text, e.g. "已拒绝
		// (too high)".
		if (!isNull(mystatus)){
			holder.remark.setText(mystatus);
			String rmk= pdata.remark;
			if (!isNull(rmk)){
				rmk=" ("+rmk+")";
				SpannableStringBuilder sp=new SpannableStringBuilder(rmk);
				sp.setSpan(new ForegroundColorSpan(0xFF9a9a9a),0,rmk.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.remark.append(sp);
			}
			holder.remark.setVisibility(View.VISIBLE);
		}else{
			holder.remark.setVisibility(View.GONE);
		}
		// 审批状态(0,待审批，1:通过,2:拒绝 3：撤销 4:转用户名 -1:尚未轮到审批人)
		if (status==0){
			holder.iconstatus.setImageResource(R.drawable.approve_ok_icon);
		}else if (status==1){
			holder.iconstatus.setImageResource(R.drawable.approve_nook_icon);
		}else if (status==2){
			holder.iconstatus.setImageResource(R.drawable.approve_wait_icon);
		}else if (status==3){
			holder.iconstatus.setImageResource(R.drawable.approvr_cancel);
		}else if (status==4){
			holder.iconstatus.setImageResource(R.drawable.approve_zhuan_icon);
		}else if (status==-1){
			holder.iconstatus.setImageResource(R.drawable.approve_notarrive_icon);
		}

		// The time is hidden for pending approvers, for approvers not yet reached, and when
		// deal_time starts with "0"; otherwise it is formatted by BaseUtil.TransTime5.
		String st= pdata.deal_time;
		if (status==2){//审批中的
			holder.time.setVisibility(View.GONE);
		}else if (st.startsWith("0")||status<0){
			holder.time.setVisibility(View.GONE);
		}else{
			holder.time.setVisibility(View.VISIBLE);
			st= BaseUtil.TransTime5(pdata.deal_time);
			holder.time.setText(st);
		}
		holder.dingcall.setVisibility(View.GONE);
		// The last approver drops the divider and shows the bottom spacer instead.
		if (i==approveusers.size()-1){
			holder.bottomline.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.bottomline.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
	}
	private void setBxView(View v,int i){
		ViewHolder_Bx holder=(ViewHolder_Bx)v.getTag(R.id.TAG);
		// Position i is the index into the expense list, since detail rows come first.
		BaoXiao bx=mapproveDetail.baoXiao_list.get(i);
		holder.bx_item_txt.setText("报销明细-"+(i+1));
		holder.typetxt.setText(bx.type);
		holder.moneytxt.setText(bx.money+"元");
		holder.content_txt.setText(bx.content);
		fill_piclist(holder.pic_recyclerview,bx.image_str, bx.image_thumb_str,i);
		String file_path=bx.file_path;
		if (!isNull2(file_path)){
			holder.file_lay.setVisibility(View.VISIBLE);
			// The detail index is stored as the tag so the shared file listener can tell which
			// detail was tapped.
			holder.file_lay.setTag(i);
			if (file_item_listener!=null){
				holder.file_lay.setOnClickListener(file_item_listener);
			}
			setFileInfo(file_path,bx.file_name,bx.file_size,holder.file_type_img,holder.file_name_tx,holder.file_size_tx);
		}else{
			holder.file_lay.setVisibility(View.GONE);
		}
	}
	private void setCgView(View v,int i){
		ViewHolder_Cg holder=(ViewHolder_Cg)v.getTag(R.id.TAG);
		CaiGou cg=mapproveDetail.caiGou_list.get(i);
		holder.bx_item_txt.setText("采购明细-"+(i+1));
		holder.name_t.setText(cg.name);
		holder.type_txt.setText(cg.norms);
		holder.danweitxt.setText(cg.unit);
		holder.danjiatxt.setText(cg.price+"元");
		holder.numtxt.setText(cg.num);
		String zj=cg.total_price;
		// Pads the total to two decimals: "12" becomes "12.00", "12.5" becomes "12.50", "12.55" is
		// left as is.
		int idx=zj.indexOf(".");
		if (idx<0){
			zj=zj+".00";
		}else if (idx+2==zj.length()){
			zj=zj+"0";
		}
		holder.zjtxt.setText(zj+"元");
		holder.content_txt.setText(cg.content);
		fill_piclist(holder.pic_recyclerview,cg.image_str,cg.image_thumb_str,i);
		//附件
		String file_path=cg.file_path;
		if (!isNull2(file_path)){
			holder.file_lay.setVisibility(View.VISIBLE);
			holder.file_lay.setTag(i);
			if (file_item_listener!=null){
				holder.file_lay.setOnClickListener(file_item_listener);
			}
			setFileInfo(file_path,cg.file_name,cg.file_size,holder.file_type_img,holder.file_name_tx,holder.file_size_tx);
		}else{
			holder.file_lay.setVisibility(View.GONE);
		}
	}
	private void set_ccuser_list(View v){
		MyGridView gv=(MyGridView)v.findViewById(R.id.gridview2);
		// The grid is rebuilt on every bind of this row, with a new adapter each time.
		gv.setNumColumns(column_num);
		// The copied-user list is reused and cleared rather than replaced, then refilled from
		// cc_user_list.
		if (ccusers==null){
			ccusers=new ArrayList<UidInfo>();
		}else{
			ccusers.clear();
		}
		for (Ccpersion p:mapproveDetail.cc_user_list){
			UidInfo uidinfo=new UidInfo(p);
			ccusers.add(uidinfo);
		}
		// Image taps in the grid open a profile through gotohomepage.
		GroupmemGridAdapter4 mAdapter=new GroupmemGridAdapter4(mContext,ccusers,mapproveDetail.cc_user_list.size());
		mAdapter.setImgListener(cc_imglisener);
		mAdapter.setnote_names(note_names);
		//设置适配器
		gv.setAdapter(mAdapter);
	}
	private void setTotalView(View v){
		TextView zjTxt= (TextView) v.findViewById(R.id.zjtxt);
		TextView numberTxt= (TextView) v.findViewById(R.id.approve_numbertxt);
		// Same two-decimal padding as the purchase total, e.g. "300.5" shows "300.50".
		String zj=mapproveDetail.total_money;
		int idx=zj.indexOf(".");
		if (idx<0){
			zj=zj+".00";
		}else if (idx+2==zj.length()){
			zj=zj+"0";
		}
		zjTxt.setText(zj);
		numberTxt.setText(mapproveDetail.approve_number);
	}
	/**
	 * Inflates the layout for a row kind; the three kinds with holders store them under R.id.TAG,
	 * while the total and copied-user rows look up their views on each bind.
	 */
	private View get(int viewtype){
		View view=null;
		switch (viewtype){
			case VIEWTYPE_NORMAL:
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_detail, null);
				ViewHolder holder=new ViewHolder();
				findView(holder,view);
				view.setTag(R.id.TAG,holder);
				break;
			case VIEWTYPE_BAOXIAO:
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_baoxiao, null);
				ViewHolder_Bx bxholder=new ViewHolder_Bx();
				findView_bx(bxholder,view);
				view.setTag(R.id.TAG,bxholder);
				break;
			case VIEWTYPE_CAIGOU:
				view = LayoutInflater.from(mContext).inflate(R.layout.listitem_approve_caigou, null);
				ViewHolder_Cg cgholder=new ViewHolder_Cg();
				findView_cg(cgholder,view);
				view.setTag(R.id.TAG,cgholder);
				break;
			case VIEWTYPE_TOTAL://合计
				view = LayoutInflater.from(mContext).inflate(R.layout.approve_detail_total, null);
				break;
			case VIEWTYPE_CCUSER://添加view给抄送人
				view = LayoutInflater.from(mContext).inflate(R.layout.approve_ccuserlay, null);
				break;
		}
		return view;
	}

	/**
	 * Caches the approver row's child views so setData avoids repeated lookups.
	 */
	private void findView(ViewHolder holder,View view){
		holder.top_1=view.findViewById(R.id.top_1);
		holder.top_2=view.findViewById(R.id.top_2);
		holder.topline_1=view.findViewById(R.id.topline_1);
		holder.topline_2=view.findViewById(R.id.topline_2);
		holder.bottomline=view.findViewById(R.id.bottomline);
		holder.bottomview=view.findViewById(R.id.bottomview);
		holder.iconstatus= (ImageView) view.findViewById(R.id.iconstatus);
		holder.avatarimg=(ImageView) view.findViewById(R.id.avatarimg);
		holder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
		holder.name=(TextView) view.findViewById(R.id.name);
		holder.time=(TextView) view.findViewById(R.id.time);
		holder.remark=(TextView) view.findViewById(R.id.remark);
		holder.dingcall=view.findViewById(R.id.dingcall);
	}
	private void findView_bx(ViewHolder_Bx holder,View v){
		holder.bx_item_txt=(TextView) v.findViewById(R.id.bx_item_txt);
		holder.typetxt=(TextView) v.findViewById(R.id.typetxt);
		holder.moneytxt=(TextView) v.findViewById(R.id.moneytxt);
		holder.content_txt=(TextView) v.findViewById(R.id.content_txt);
		holder.pic_recyclerview=(RecyclerView) v.findViewById(R.id.pic_recyclerview);
		holder.file_lay= v.findViewById(R.id.file_lay);
		holder.file_type_img=(ImageView) v.findViewById(R.id.file_type_img);
		holder.file_name_tx=(TextView) v.findViewById(R.id.file_name_tx);
		holder.file_size_tx=(TextView) v.findViewById(R.id.file_size_tx);
	}
	private void findView_cg(ViewHolder_Cg holder,View v){
		holder.bx_item_txt=(TextView) v.findViewById(R.id.bx_item_txt);
		holder.name_t=(TextView) v.findViewById(R.id.name_t);
		holder.type_txt=(TextView) v.findViewById(R.id.type_txt);
		holder.danweitxt=(TextView) v.findViewById(R.id.danweitxt);
		holder.danjiatxt=(TextView) v.findViewById(R.id.danjiatxt);
		holder.numtxt=(TextView) v.findViewById(R.id.numtxt);
		holder.zjtxt=(TextView) v.findViewById(R.id.zjtxt);
		holder.content_txt=(TextView) v.findViewById(R.id.content_txt);
		holder.pic_recyclerview=(RecyclerView) v.findViewById(R.id.pic_recyclerview);
		holder.file_lay= v.findViewById(R.id.file_lay);
		holder.file_type_img=(ImageView) v.findViewById(R.id.file_type_img);
		holder.file_name_tx=(TextView) v.findViewById(R.id.file_name_tx);
		holder.file_size_tx=(TextView) v.findViewById(R.id.file_size_tx);
	}
	/**
	 * Child views of an approver row, kept on the row under R.id.TAG.
	 */
	private static class ViewHolder{
		View top_1;
		View top_2;
		View topline_1;
		View topline_2;
		ImageView iconstatus;
		ImageView avatarimg;
		TextView avatar_name;
		TextView name;
		TextView time;
		TextView remark;
		View dingcall;
		View bottomline;
		View bottomview;

	}
	private static class ViewHolder_Bx {
		TextView bx_item_txt;
		TextView typetxt;
		TextView moneytxt;
		TextView content_txt;
		RecyclerView pic_recyclerview;
		View file_lay;
		ImageView file_type_img;
		TextView file_name_tx;
		TextView file_size_tx;
	}
	private static class ViewHolder_Cg{
		TextView bx_item_txt;
		TextView name_t;
		TextView type_txt;
		TextView danweitxt;
		TextView danjiatxt;
		TextView numtxt;
		TextView zjtxt;
		TextView content_txt;
		RecyclerView pic_recyclerview;
		View file_lay;
		ImageView file_type_img;
		TextView file_name_tx;
		TextView file_size_tx;
	}
	/**
	 * The placehol argument is not read; the placeholder comes from options_oval.
	 */
	private void loadImageOval(String imgurl, ImageView img, int placehol){
		ImageLoader.getInstance().displayImage(imgurl, img, options_oval, null);
	}

	private void fill_piclist(RecyclerView pic_recyclerview, String image_str,String imgthumb_str,int pos){
		// With no full-size image string the picture strip is hidden; otherwise the thumbnails
		// alone drive the grid.
		if (isNull2(image_str)){
			pic_recyclerview.setVisibility(View.GONE);
		}else{
			pic_recyclerview.setVisibility(View.VISIBLE);
			// Thumbnail paths are separated by "|", e.g. "a.jpg|b.jpg" gives two pictures.
			String[] thumbs=imgthumb_str.split("\\|");
			String[] images=null;
			if (!isNull2(image_str)){
				images=image_str.split("\\|");
			}
			ArrayList<String> image_thumb_list=new ArrayList<>(Arrays.asList(thumbs));
			
			if (image_thumb_list!=null&&images!=null&&(images.length==thumbs.length)&&images.length>0){
				ArrayList<String> image_list=new ArrayList<>(Arrays.asList(images));
			}
			int piclist_size=image_thumb_list!=null?image_thumb_list.size():0;
			// More than four thumbnails need a second row of the four-column grid, so the height
			// is set to twice one picture height.
			if (piclist_size>4){//控制只显示两行图片
				int mheight= Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
				ViewGroup.LayoutParams params = pic_recyclerview.getLayoutParams();
				params.height=2*mheight;
				pic_recyclerview.setLayoutParams(params);
			}
			// A recycled row keeps its picture adapter, which is given the new thumbnails, detail
			// index and click listener before being refreshed.
			RecyclerView.Adapter adapter = pic_recyclerview.getAdapter();
			if (adapter == null) {
				PictureAdapter4 mAdapter = new PictureAdapter4(mContext, image_thumb_list);
				mAdapter.setitem_index(pos);
				mAdapter.setOnItemLitener(picclicklistener);
				pic_recyclerview.setLayoutManager(new GridLayoutManager(mContext, 4));
				pic_recyclerview.setAdapter(mAdapter);
			}else {
				PictureAdapter4 mAdapter=((PictureAdapter4)adapter);
				mAdapter.setpics(image_thumb_list);
				mAdapter.setitem_index(pos);
				mAdapter.setOnItemLitener(picclicklistener);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 图片点击监听
	 */
	private View.OnClickListener picclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The picture adapter is expected to tag each picture with its position, the detail
			// index and the list of image views in that strip.
			int item_clickpos = (int) view.getTag(R.id.position);
			int item_index= (int) view.getTag(R.id.TAG);
			ArrayList<ImageView> views= (ArrayList<ImageView>) view.getTag(R.id.view);
			ArrayList<ImageInfos> imageInfos=new ArrayList<>();
			String[] image_thumb_strs= null;
			String[] image_strs=null;
			// Re-reads the tapped detail's strings from the request instead of using what the
			// adapter holds.
			if (mapproveDetail.approve_type==2) {
				BaoXiao baoxiao=mapproveDetail.baoXiao_list.get(item_index);
				image_thumb_strs = baoxiao.image_thumb_str.split("\\|");
				if (!isNull(baoxiao.image_str)) {
					image_strs = baoxiao.image_str.split("\\|");
				}
			}else if (mapproveDetail.approve_type==4){
				CaiGou caigou=mapproveDetail.caiGou_list.get(item_index);
				image_thumb_strs=caigou.image_thumb_str.split("\\|");
				if (!isNull(caigou.image_str)){
					image_strs=caigou.image_str.split("\\|");
				}
			}
			if (image_thumb_strs!=null&& image_thumb_strs.length>0){
				int j=0;
				for (int i = 0, len = image_thumb_strs.length; i < len; i++) {
					String imgthumb=image_thumb_strs[i];
					String img="";
					// Each thumbnail pairs with the full image at the same index, falling back to
					// the thumbnail when that image is missing.
					if (image_strs!=null&&image_strs.length>j) {
						img=image_strs[j];
					}else{
						img=imgthumb;
					}
					if (!isUploadedOssFile(imgthumb)
							&&!imgthumb.startsWith("file")&&!imgthumb.startsWith("http:")) {
						imgthumb="file://"+imgthumb;
					}
					if (!isUploadedOssFile(img)
							&&!img.startsWith("file")&&!img.startsWith("http:")) {
						img="file://"+img;
					}
					// Pictures without a matching image view are added with no view.
					if (views!=null&&views.size()>j) {
						imageInfos.add(getImageInfos(views.get(j), img, imgthumb));
					}else {
						imageInfos.add(getImageInfos(null, img, imgthumb));
					}
					j++;
				}
			}
			// Opens the viewer at the tapped picture with every picture of that detail.
			startToShowPicAnimationActivity(item_clickpos,imageInfos, true);
		}
	};
	/**
	 * 打开图片显示界面
	 *
	 * @param position
	 * @param imageInfos
	 * @param isClickImage
	 *            是否点击图片
	 */
	public void startToShowPicAnimationActivity(int position,
												ArrayList<ImageInfos> imageInfos, boolean isClickImage) {

		// The context must be an Activity, or this cast throws.
		ShowPicAnimationActivity.startAcvity((Activity)mContext, position, imageInfos);
	}
	/**
	 * 生成图片信息
	 *
	 * @param iv
	 *            显示当前图片的控件
	 * @param original_img
	 *            大图path
	 * @param thum_img
	 *            缩略图path
	 * @return
	 */
	public ImageInfos getImageInfos(ImageView iv, String original_img, String thum_img) {
		// Returns a new ImageInfos of the large and thumbnail paths; when a view is given its
		// on-screen bounds are measured first.
		ImageInfos imageInfos = null;
		if (iv != null) {
			Rect bounds = new Rect();
			iv.invalidate();
			iv.getGlobalVisibleRect(bounds);
			imageInfos = new ImageInfos(original_img, thum_img);

		} else {
			imageInfos = new ImageInfos(original_img, thum_img);
		}
		return imageInfos;
	}
	private void setFileInfo(String path,String file_name,long file_size,ImageView file_icon_img,TextView file_name_tx,TextView file_size_tx) {
		file_name_tx.setText(file_name);
		file_size_tx.setText(new FileTypeUtils().formatFileSize(file_size));
		// The icon is chosen from the file name; only picture files show a loaded thumbnail
		// instead of a fixed icon.
		int fileIcon=FileUtils.fileTypeImageId_round(file_name);
		if (fileIcon== R.drawable.rc_file_icon_picture){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer( new RoundedBitmapDisplayer(8)).showImageOnLoading(R.drawable.file_round_pic)
					.showImageForEmptyUri(R.drawable.file_round_pic).showImageOnFail(R.drawable.file_round_pic).cacheInMemory(false).cacheOnDisk(true).build();
			if (isUploadedOssFile(path)){
				path="http://oss-bucket.example/"+path;
			}else if (!path.startsWith("http")&&!path.startsWith("file")){
				path="file://"+path;
			}
			ImageLoader.getInstance().displayImage(path, file_icon_img, options);
		}else {
			file_icon_img.setImageResource(fileIcon);
		}
	}
	/**
	 * 是否是上传到oss的文件
	 *
	 * @param path
	 * @return
	 */
	protected boolean isUploadedOssFile(String path) {
		// Paths shorter than 5 characters or starting with "/", "file:" or "http:" count as local;
		// any other prefix, including "https:", counts as uploaded.
		if (path.length() < 5||path.startsWith("/")||path.startsWith("file:")||path.startsWith("http:")) {
			return false;
		}
		return true;
	}
	private View.OnClickListener cc_imglisener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			gotohomepage(view);
		}
	};
	public void gotohomepage(View v) {
		// The tapped grid image carries its UidInfo under R.id.TAG.
		UidInfo uidinfo= (UidInfo) v.getTag(R.id.TAG);
		String uid=uidinfo.getUid();
		// Users without a uid, or with "-1", are phone contacts and open the contact page by name
		// and mobile; others open the profile page by uid.
		if (isNull(uid)||"-1".equals(uid)){
			Intent it=new Intent(mContext, HomePageActivity2.class);
			it.putExtra("usernamestr",uidinfo.getNickname());
			it.putExtra("usermobile",uidinfo.getUsercode());
			it.putExtra("fromstr","手机通讯录");
			it.putExtra("fromtype",1);
			mContext.startActivity(it);
		}else{
			Intent it=new Intent(mContext, HomePageActivity.class);
			it.putExtra("useridstr",uid);
			mContext.startActivity(it);
		}
	}
}
