/*
 * Shows departments as editable name rows, each with a coloured round badge carrying the first two
 * characters of its name. Each row's EditText gets a MyTextWatcher kept in its holder, and edits
 * are written straight back into the matching Group in departlist, so the list itself holds the
 * new names. The touched row's index is kept in mTouchItemPosition. Each bind gives that row
 * focus, puts the caret at the end and shows the clear button, while other rows lose focus.
 * setSelIndex sets the same index from outside and asks for the keyboard on the next bind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.RenameDeparmentActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.MyEditWithRightClear;

import xtom.frame.XtomAdapter;

public class RenameDepartmentAdapter extends XtomAdapter {
	private RenameDeparmentActivity mActivity;
	ArrayList<Group> departlist;

	private int mTouchItemPosition = -1;
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();
	private boolean needShowSoftInput = false;
	private GroupAuth myGroupAuth;
	private Group selGroup;
	private String tempName;
	DisplayImageOptions options;


	public RenameDepartmentAdapter(Context mContext,
			ArrayList<Group> departlist) {
		super(mContext);
		this.departlist = departlist;
		// The context must be a RenameDeparmentActivity, since it is cast here and later used to
		// show the keyboard; any other context throws ClassCastException.
		mActivity = (RenameDeparmentActivity) mContext;

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Image loader options: the headtest drawable while loading, for empty URIs and on
			// failure, RGB_565 bitmaps, memory and disk caching, and 6 px rounded corners.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
					.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public int getCount() {
		return departlist == null ? 0 : departlist.size();
	}

	@Override
	public Group getItem(int position) {
		return departlist.get(position);
	}

	public long getItemId(int position) {

		return 0;
	}

	private static class ViewHolder2 {
		MyEditWithRightClear editname;
		ImageView avator;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;

		View bottomview;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		MyTextWatcher mTextWatcher;
		public void updatePosition(int position) {
			mTextWatcher.updatePosition(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View layout2 = null;
		// The second clause only copies convertView into layout2; a fresh row is built only when
		// there is nothing to reuse.
		if (convertView == null || (layout2 = convertView) == null) {
			layout2 = get();
		}
		Group group = getItem(position);

		setData_2(layout2, group, position);

		// The Group goes on the plain tag, the holder under R.id.TAG and the position under
		// R.id.index, so all three sit on the one view without clashing.
		layout2.setTag(group);
		return layout2;
	}

	private View get() {
		View layout2 = null;
		layout2 = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_renameparment, null);

		ViewHolder2 viewholder2 = new ViewHolder2();
		findViewText2(viewholder2, layout2);
		layout2.setTag(R.id.TAG, viewholder2);
		return layout2;
	}

	private void setData_2(View convertView, Group group, int position) {
		ViewHolder2 viewholder2 = (ViewHolder2) convertView.getTag(R.id.TAG);

		setDataText(viewholder2, group, position);
		convertView.setTag(R.id.index, position);
	}

	//设置文本数据
	private void setDataText(ViewHolder2 viewholder2, final Group fuser,
			final int position) {
		
		// The watcher from the previous bind is detached before setText. Otherwise setting this
		// row's name would fire afterTextChanged and write it into the Group at the watcher's old
		// position.
		Object tag = viewholder2.editname.getTag(R.id.TAG);
		if(tag instanceof TextWatcher)
		{
			viewholder2.editname.removeTextChangedListener((TextWatcher) viewholder2.editname.getTag(R.id.TAG));
		}
		
		viewholder2.editname.setText(fuser.getNickname());

		
		// Only the first row shows the top spacer view.
		if (position == 0) {
			viewholder2.view_emp.setVisibility(View.VISIBLE);
		} else {
			viewholder2.view_emp.setVisibility(View.GONE);		
		}
		if(position == getCount()-1){
			viewholder2.lastimg.setVisibility(View.VISIBLE);
			viewholder2.lineimg.setVisibility(View.GONE);
		}else{
			viewholder2.lastimg.setVisibility(View.GONE);
			viewholder2.lineimg.setVisibility(View.VISIBLE);
			viewholder2.bottomview.setVisibility(View.GONE);
		}
			
		String mgroup_id = fuser.getGroup_id();
		String group_avatar = fuser.getgroup_avatar();
		viewholder2.avator.setTag(group_avatar);
		viewholder2.avator.setVisibility(View.INVISIBLE);
		
		viewholder2.color_avatar.setVisibility(View.VISIBLE);
		// Falls back to the user code when isNull judges the group id empty.
		if (isNull(mgroup_id)) {
			mgroup_id = fuser.getGroup_usercode();
		}

		// The last character picks one of ten oval backgrounds, so an id ending in "7" uses
		// bg_oval_7. It must be a decimal digit, or parseInt throws NumberFormatException.
		String colorf = mgroup_id.substring(mgroup_id.length() - 1);
		int color = Integer.parseInt(colorf);
		// 设置头像背景图
		switch (color) {
			case 0:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				viewholder2.color_img.setImageResource(R.drawable.bg_oval_9);
			default:
				break;
		}

		// 设置头像名字
		String tempname = fuser.getNickname();
		// The badge shows at most two characters, e.g. "Sales" becomes "Sa".
		if (tempname.length() > 2) {
			tempname = tempname.substring(0, 2);
		}
		viewholder2.avatar_name.setText(tempname);


		viewholder2.avator.setTag(R.id.TAG, fuser);
		// The plain tag holds the row index that the touch listener below reads.
		viewholder2.editname.setTag(position);

		viewholder2.editname.setTextColor(mActivity.getResources().getColor(R.color.gray39));
		
		viewholder2.editname.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching a different row records it, shows the keyboard on it and redraws so
				// focus moves there. Returning false lets the EditText handle the touch as usual.
				if ((Integer)v.getTag() != mTouchItemPosition) {
					RenameDepartmentAdapter.this.mTouchItemPosition = (Integer) v.getTag();
					mActivity.showSoftInput((EditText) v);
					notifyDataSetChanged();
				}
				return false;
			}
		});
		// The keyboard is shown only once after setSelIndex; later binds of the same row just keep
		// focus, move the caret to the end and show the clear button.
		if (mTouchItemPosition == position) {
			viewholder2.editname.requestFocus();
			if (needShowSoftInput) {
				mActivity.showSoftInput(viewholder2.editname);
				needShowSoftInput = false;
			}
			viewholder2.editname.setSelection(viewholder2.editname.getText().length());
			viewholder2.editname.showRightClear();
		} else {
			viewholder2.editname.clearFocus();
			viewholder2.editname.hideRightClear();
		}

		// Re-attached only after setText so just user edits reach it; its position is updated
		// right after, before any further text change.
		viewholder2.editname.addTextChangedListener(viewholder2.mTextWatcher);
		viewholder2.editname.setTag(R.id.TAG, viewholder2.mTextWatcher);
		viewholder2.updatePosition(position);
	}


	//初始化列表项控件
	private void findViewText2(ViewHolder2 viewholder2, View layout2) {
		viewholder2.editname = (MyEditWithRightClear) layout2.findViewById(R.id.editname);
		viewholder2.avator = (ImageView) layout2.findViewById(R.id.list_member_img);

		viewholder2.view_emp = layout2.findViewById(R.id.view_emp);
		
		viewholder2.lineimg = (ImageView)layout2.findViewById(R.id.lineimg);
		
		viewholder2.lastimg = (ImageView)layout2.findViewById(R.id.lastimg);
		
		viewholder2.bottomview = layout2.findViewById(R.id.bottomview);

		// 头像
		viewholder2.color_avatar = layout2.findViewById(R.id.color_avatar);
		viewholder2.color_img = (ImageView) layout2.findViewById(R.id.color_img);
		viewholder2.avatar_name = (TextView) layout2.findViewById(R.id.avatar_name);
		
		viewholder2.mTextWatcher = new MyTextWatcher();
	}

	/**
	 * -1 until a row is touched or set through setSelIndex.
	 */
	public int getSel_index() {
		return mTouchItemPosition;
	}

	public void setSelIndex(int index) {
		mTouchItemPosition = index;
		needShowSoftInput = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null while isNull holds for tempName. Otherwise it renames the group at the touched
	 * index, which must then be a valid position.
	 */
	public Group getSelGroup() {
		if (isNull(tempName)) {
			return null;
		}
		
		selGroup = departlist.get(mTouchItemPosition);
		selGroup.setNickname(tempName);
		return selGroup;
	}
	
	/**
	 * One instance per holder, moved to each new position on rebind.
	 */
	class MyTextWatcher implements TextWatcher {
		private int mPosition;

		public void updatePosition(int position) {
			mPosition = position;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Writes every edit into the Group at the current position, so departlist holds the
			// typed names without a separate save step.
			getItem(mPosition).setNickname(s.toString());
		}
	}

}
