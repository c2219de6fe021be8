/*
 * Shows contacts in a list, one row each, with a name, a selection mark and a row image that
 * differs for the last row. Tapping a row flips that contact's sel flag, unless a selection limit
 * is set and already reached, in which case a centred toast is shown instead. getView reuses or
 * inflates a row and keeps its child views in a holder stored under the R.id.TAG tag. It stores
 * the ContactInfo itself in the row's plain tag, which is where the click listener reads it back.
 * When a limit is active, the new selected count is passed to the SelInterface after each change.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.ContactInfo;
import org.lanvavo.college.interface2.SelInterface;

import xtom.frame.BaseListAdapter;

public class ContactListAdapter extends BaseListAdapter {
	private ArrayList<ContactInfo> userList;
	// 最多选择个数
	private int maxselnum = -1;
	private SelInterface selListener = null;
	/**
	 * Only chooses which limit toast is shown: 0 gives the first message and any other value gives
	 * the second.
	 */
	private int seltype = 0;
	/**
	 * When true, setData attaches no click listener, so rows cannot be toggled through this
	 * adapter.
	 */
	private boolean nomunltisel = false;

	public ContactListAdapter(Context context, ArrayList<ContactInfo> userList) {
		super(context);
		this.userList = userList;
	}

	// 修改数据源
	public void setData(ArrayList<ContactInfo> userList) {
		this.userList = userList;
	}

	// 是否是多选，false是多选
	public void setnomunltisel(boolean sel) {
		this.nomunltisel = sel;
	}

	// 设置最多选择个数 -1不限制
	public void setmaxselnum(int maxselnum) {
		this.maxselnum = maxselnum;
	}

	public void setmaxseltype(int type) {
		this.seltype = type;
	}

	public void setselListener(SelInterface selListener) {
		this.selListener = selListener;
	}

	// 对数据进行排序
	private void sortusers() {
		// In-place bubble sort by charindex in ascending compareTo order; equal keys are never
		// swapped, so they keep their order. For example keys B, A, C become A, B, C after the
		// first pass, and a list of 0 or 1 items runs no passes.
		int len = userList.size();
		for (int i = 0; i < len - 1; i++) 
		{
			for (int j = 0; j < len - 1 - i; j++) 
			{
				if (userList.get(j).getCharindex()
						.compareTo(userList.get(j + 1).getCharindex()) > 0) 
				{
					ContactInfo cont_1 = userList.get(j);
					userList.set(j, userList.get(j + 1));
					userList.set(j + 1, cont_1);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get row data from the row view's tag rather than from getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createItemView();
		}
		// The holder goes under R.id.TAG and the contact under the plain tag; the two tags do not
		// overwrite each other, so setData and the click listener each find their own object.
		ContactInfo user = userList.get(position);
		setData(convertView, user, position);
		convertView.setTag(user);

		return convertView;
	}

	/**
	 * 创建列表视图
	 */
	private View createItemView() {
		View textView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_contact, null);
		TextHolder text = new TextHolder();
		findViewText(text, textView);
		textView.setTag(R.id.TAG, text);

		return textView;
	}

	/**
	 * 设置视图数据
	 */
	private void setData(View view, ContactInfo data, int position) {
		(((TextHolder) view.getTag(R.id.TAG)).name).setText(data.name);
		// Only the final position shows lastimg; every other row shows nolastimg.
		if (position == userList.size() - 1) {
			((TextHolder) view.getTag(R.id.TAG)).lastimg.setVisibility(View.VISIBLE);
			((TextHolder) view.getTag(R.id.TAG)).nolastimg.setVisibility(View.GONE);
		} else {
			((TextHolder) view.getTag(R.id.TAG)).lastimg.setVisibility(View.GONE);
			((TextHolder) view.getTag(R.id.TAG)).nolastimg.setVisibility(View.VISIBLE);
		}
		if(data.sel)
		{
			((TextHolder) view.getTag(R.id.TAG)).sel_img.setVisibility(View.VISIBLE);
		}
		else
		{
			((TextHolder) view.getTag(R.id.TAG)).sel_img.setVisibility(View.INVISIBLE);
		}
		
		// The listener is shared by all rows; it finds which contact was tapped from the row's
		// tag.
		if (!nomunltisel) {
			view.setOnClickListener(mulsellistener);
		}
	}

	/**
	 * 查找具体视图
	 */
	private void findViewText(TextHolder text, View textView) {
		text.name = (TextView) textView.findViewById(R.id.contact_name);
		text.sel_img = (ImageView) textView.findViewById(R.id.sel_img);
		text.lastimg = (ImageView)textView.findViewById(R.id.lastimg);
		text.nolastimg = (ImageView)textView.findViewById(R.id.nolastimg);
	}

	private View.OnClickListener mulsellistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ContactInfo sinfo = (ContactInfo) arg0.getTag();
			// The whole list is counted only when a limit is active; otherwise selnum stays 0 and
			// is never reported.
			int selnum = 0;
			if (maxselnum >= 0) {
				for (ContactInfo index : userList) {
					if (index.sel)
						selnum++;
				}
			}
			// 当前操作是选择
			boolean now_sel_oper = false;
			if (!sinfo.sel)
				now_sel_oper = true;
			// Only new selections are limited. For example, with maxselnum 3 and 3 already
			// selected, tapping an unselected row shows a toast and changes nothing, while tapping
			// a selected row still clears it.
			if (now_sel_oper && maxselnum >= 0 && selnum >= maxselnum) {
				// 超过选择的最大个数
				if (seltype == 0) {
					showShort(mContext, "最多只能选择八个执行人!");
				} else {
					showShort(mContext, "最多只能选择三个抄送/汇报人");
				}
			} else {
				ImageView img = (ImageView) arg0.findViewById(R.id.sel_img);
				if (now_sel_oper) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.INVISIBLE);
				}
				sinfo.sel = now_sel_oper;
				// The count is adjusted without a second scan: with 2 selected, selecting one more
				// sends 3 to setselnum_2. When a limit is set, selListener must already be set,
				// because it is called here directly.
				if (maxselnum >= 0) {
					if (now_sel_oper) {
						selnum++;
					} else {
						selnum--;
					}
					selListener.setselnum_2(selnum);
				}
			}
		}
	};

	/**
	 * 实体
	 */
	private static class TextHolder {
		TextView name; // 名称
		ImageView sel_img; // 选择
		ImageView lastimg;
		ImageView nolastimg;
	}

	private void showShort(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Centres the toast on screen instead of its default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
