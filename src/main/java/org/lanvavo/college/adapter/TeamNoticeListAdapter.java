/*
 * Binds a list of team notices to a ListView, where each row takes one of three layouts chosen
 * from the notice's type and status. getView asks getItemViewType for the layout and inflates it
 * through get only when no recycled view is offered. It then hands the row to setData, which
 * fetches the view holder stored under R.id.TAG and fills it in setDataText. Pending requests get
 * agree and refuse buttons wired to listeners the activity supplies, and each row's avatar opens
 * HomePageActivity for the sender.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.TeamNoticeActivity;
import org.lanvavo.college.entity.Notice;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.FrameAdapter;
import xtom.frame.util.Prefs;

public class TeamNoticeListAdapter extends FrameAdapter {
	private ArrayList<Notice> noticeList;
	private static final int VIEWTYPE1 = 0;// request not yet handled, with agree/refuse buttons
	private static final int VIEWTYPE2 = 1;// request already handled
	private static final int VIEWTYPE3 = 2;// notice_type 0
	private TeamNoticeActivity mActivity;
	private View.OnClickListener agresslistener;
	private View.OnClickListener refuselistener;
	private ListView mListView;
	private int size;
	/**
	 * Scratch values written by each getItemViewType call; they hold only the row checked last.
	 */
	private int keytype;
	private int checktype;
	private String myid = null;

	private String nickName;

	/**
	 * Replaces the backing list; unlike getCount, this calls size() directly, so the list must not
	 * be null. It does not notify the ListView, so the caller refreshes it.
	 */
	public void setList(ArrayList<Notice> noticeList) {
		this.noticeList = noticeList;
		this.size = noticeList.size();
	}

	/**
	 * The context is cast to TeamNoticeActivity, so it must be that activity; round avatars are
	 * later loaded through it. noticeList must be non-null because its size is read here.
	 */
	public TeamNoticeListAdapter(Context context,
			ArrayList<Notice> noticeList, ListView listview) {
		super(context);
		this.noticeList = noticeList;
		mActivity = (TeamNoticeActivity) context;

		this.mListView = listview;
		size = noticeList.size();
		nickName = Prefs.getString(context, "nickName");
	}

	/**
	 * The agree and refuse listeners are read when a pending row is bound, so set them before the
	 * list first draws.
	 */
	public void setAgreeListener(View.OnClickListener agresslistener) {
		this.agresslistener = agresslistener;
	}

	public void setRefuseListener(View.OnClickListener refuselistener) {
		this.refuselistener = refuselistener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		int num = noticeList == null ? 0 : noticeList.size();
		log_w("num = " + num);
		return num;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// notice_type and status are numeric strings. Example: type "0" gives VIEWTYPE3 whatever
		// the status; type "1" with status "0" gives VIEWTYPE1; type "1" with status "2" gives
		// VIEWTYPE2.
		keytype = Integer.parseInt(noticeList.get(position)
				.getnotice_type());
		checktype = Integer
				.parseInt(noticeList.get(position).getstatus());

		if (keytype == 0) {

			return VIEWTYPE3;
		} else {
			if (checktype == 0) {

				return VIEWTYPE1;
			} else {

				return VIEWTYPE2;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, so the ListView keeps a separate
		// recycling pool per layout and a recycled convertView always has the layout its row
		// needs.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		View view = convertView;
		// A recycled view already carries its holder under R.id.TAG from get, so only a fresh view
		// is inflated.
		if (view == null) {
			view = get(viewType);
		}
		Notice item = noticeList.get(position);
		setData(viewType, view, item);

		// The plain tag holds the Notice while the holder stays under the R.id.TAG key; the two
		// tags do not overwrite each other.
		view.setTag(item);
		return view;
	}

	/**
	 * Inflates the layout for the view type and attaches a TextHolder under R.id.TAG; child views
	 * the layout lacks stay null in the holder. An unknown type returns null.
	 */
	private View get(int viewType) {
		View view = null;
		switch (viewType) {
		case VIEWTYPE1:
			view = LayoutInflater.from(mContext).inflate(R.layout.noticetype1,
					null);
			// Type 1 Holder
			TextHolder holder1 = new TextHolder();
			findViewText(holder1, view);
			view.setTag(R.id.TAG, holder1);
			break;
		case VIEWTYPE2:
			view = LayoutInflater.from(mContext).inflate(R.layout.noticetype2,
					null);
			// Type 2 Holder
			TextHolder holder2 = new TextHolder();
			findViewText(holder2, view);
			view.setTag(R.id.TAG, holder2);
			break;
		case VIEWTYPE3:
			view = LayoutInflater.from(mContext).inflate(R.layout.noticetype3,
					null);
			// Type 3 Holder
			TextHolder holder3 = new TextHolder();
			findViewText(holder3, view);
			view.setTag(R.id.TAG, holder3);
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * All three cases do the same; the type is passed along so setDataText can branch on it.
	 */
	private void setData(int viewType, View view, Notice vp) {
		// set up view data here
		switch (viewType) {
		case VIEWTYPE1:
			// Type 1 set data
			TextHolder holder1 = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder1,vp,viewType);
			break;
		case VIEWTYPE2:
			// Type 2 set data
			TextHolder holder2 = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder2,vp,viewType);
			break;
		case VIEWTYPE3:
			// Type 3 set data
			TextHolder holder3 = (TextHolder) view.getTag(R.id.TAG);
			setDataText(holder3,vp,viewType);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views. setDataText touches the buttons only for VIEWTYPE1, the status
	 * text only for VIEWTYPE2, and the source and attachment lines only for those two types.
	 */
	private static class TextHolder {
		TextView notice_nickname;
		TextView notice_content;
		TextView notice_checktype;
		ImageView notice_img;
		Button notice_reject;
		Button notice_agree;
		TextView notice_time;
		TextView notice_attachment;
		TextView notice_fromtype;
		
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	/**
	 * Fills one row: common text and time, then the type-specific parts, then either a loaded
	 * avatar or a colored placeholder with initials, and last the avatar click wiring.
	 */
	private void setDataText(TextHolder holder, Notice vp,int viewType) {
		holder.notice_nickname.setText(vp.getnickname());
		holder.notice_content.setText(vp.getcontent());
		String ts = vp.getcreate_time();
		// The raw create_time string is formatted by BaseUtil.TransTime before display.
		holder.notice_time.setText(BaseUtil.TransTime(ts));

		if (viewType == VIEWTYPE2) {
			holder.notice_img.setTag(vp.getavatar());
			// Status "1" shows the agreed text and "2" the other handled text; any other status
			// leaves the text as it is.
			if (vp.getstatus().equals("1")) {
				holder.notice_checktype.setText(R.string.agreed);
			} else if (vp.getstatus().equals("2")) {
				holder.notice_checktype.setText(R.string.huluoed);
			}
		}
		if (viewType == VIEWTYPE1) {
			holder.notice_img.setTag(vp.getavatar());
			// The buttons carry the whole Notice as their plain tag so the shared listeners can
			// tell which request was tapped.
			holder.notice_reject.setTag(vp);
			holder.notice_reject.setOnClickListener(this.refuselistener);
			holder.notice_agree.setTag(vp);
			holder.notice_agree.setOnClickListener(this.agresslistener);
			
		}
		
		if(viewType == VIEWTYPE1 || viewType == VIEWTYPE2 ){
			// Origin 0 hides the source line; 1 to 7 each show a fixed label; any other value
			// leaves the line's visibility and text unchanged.
			int getorigin = vp.getorigin();
			if(getorigin == 0){
				holder.notice_fromtype.setVisibility(View.GONE);
			}else if(getorigin == 1){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 搜索");
				
			}else if(getorigin == 2){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 附近盯友");
				
			}else if(getorigin == 3){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 手机通讯录");
				
			}else if(getorigin == 4){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 扫一扫");
				
			}else if(getorigin == 5){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 附近团队");
				
			}else if(getorigin == 6){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 好友邀请");
				
			}else if(getorigin == 7){
				holder.notice_fromtype.setVisibility(View.VISIBLE);
				holder.notice_fromtype.setText("来源: 名片分享");
				
			}
			String attachment = vp.getattachment();
			// An attachment that isNull reports shows the fixed "none" label; the line is made
			// visible in both cases.
			if(isNull(attachment)){
				holder.notice_attachment.setText("附加消息: 无");
			}else{
				holder.notice_attachment.setText("附加消息: " + attachment);
			}
			holder.notice_attachment.setVisibility(View.VISIBLE);
		}
		
		// With an avatar URL the round image loads with headtest as placeholder and the color
		// block hides; without one the image goes INVISIBLE, keeping its space, and the color
		// block shows.
		if (!isNull(vp.getavatar())) {

			mActivity.loadImageround(vp.getavatar(),
					R.drawable.headtest, holder.notice_img);
			holder.notice_img.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.notice_img.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String id = vp.getusercode();
			// Falls back to from_uid when usercode is empty. A last character that is not a
			// digit picks no color, and an empty string fails in charAt.
			if (isNull(id)) {
				id = vp.getfrom_uid();
			}

			// background color chosen by the last digit of the id
			int color_type = Character.digit(id.charAt(id.length() - 1), 10);
			switch (color_type) {
			case 0:
				holder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;

			}

			// The placeholder shows the last two characters of the nickname, or the whole name if
			// it has two or fewer: "Alexander" gives "er", "Li" stays "Li".
			String strname =vp.getnickname();

			int start = 0;
			int length = strname.length();
			if (length > 2) {
				start = length - 2;
			}

			strname = strname.substring(start);
			holder.avatar_name.setText(strname);
		}

		// Both avatar views carry the Notice under R.id.TAG, so avatarclicklistener opens the
		// profile of whichever row was tapped, even after the view is recycled.
		holder.notice_img.setTag(R.id.TAG, vp);
		holder.notice_img.setOnClickListener(avatarclicklistener);
		holder.color_avatar.setTag(R.id.TAG, vp);
		holder.color_avatar.setOnClickListener(avatarclicklistener);
	}

	private void findViewText(TextHolder holder, View view) {
		holder.notice_nickname = (TextView) view
				.findViewById(R.id.notice_nickname);
		holder.notice_content = (TextView) view.findViewById(R.id.notice_content);
		holder.notice_img = (ImageView) view.findViewById(R.id.notice_img);
		holder.notice_reject = (Button) view.findViewById(R.id.notice_reject);
		holder.notice_agree = (Button) view.findViewById(R.id.notice_agree);
		holder.notice_checktype = (TextView) view
				.findViewById(R.id.notice_checktype);
		holder.notice_time = (TextView) view.findViewById(R.id.notice_time);
		holder.notice_attachment = (TextView) view.findViewById(R.id.notice_attachment);
		holder.notice_fromtype = (TextView) view.findViewById(R.id.notice_fromtype);
		
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}

	/**
	 * One listener shared by every row; it builds the profile Intent from the tagged Notice,
	 * sending from_uid as the user id extra.
	 */
	private View.OnClickListener avatarclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Notice vp = (Notice) v.getTag(R.id.TAG);
			Intent intent = new Intent(mActivity.getApplicationContext(),
					HomePageActivity.class);
			intent.putExtra("useravatorstr", vp.getavatar());
			intent.putExtra("usernamestr", vp.getnickname());
			intent.putExtra("useridstr", vp.getfrom_uid());
			intent.putExtra("usercode", vp.getusercode());
			intent.putExtra("useravatar_large", vp.getavatar_large());
			mActivity.startActivity(intent);
		}

	};


}
