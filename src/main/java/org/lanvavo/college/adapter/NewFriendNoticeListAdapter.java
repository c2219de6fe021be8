/*
 * Binds each Notice of a list to a recycled row: the row shows a display name and the notice's
 * content, and the one action button gets its text, click handler and enabled state from the
 * notice's status and type. The four click handlers and the note-name list are set after
 * construction and read each time a row is bound, so rows bound earlier keep what they got then.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Notice;

/**
 * The new friends list (MyNewFriendActivity): who asked to be a friend, or which phone contact joined.
 * A pending request (status 0) shows agree; a phone contact (notice_type 5) shows add when he has
 * an account, or invite by SMS when he hasn't; a handled one shows its state. Each button carries
 * its notice as tag, and the row carries it under R.id.TAG.
 */
public class NewFriendNoticeListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Notice> noticeList;
	private ArrayList<NoteName> note_names;
	private View.OnClickListener agreeListener;
	private View.OnClickListener invitelistener;
	private View.OnClickListener addfriendlistener;
	private View.OnClickListener itemClickListener;

	/**
	 * Holds the caller's list itself, so later changes to it appear on the next refresh of the
	 * view.
	 */
	public NewFriendNoticeListAdapter(Context context, ArrayList<Notice> noticeList, ListView listView) {
		this.mContext = context;
		this.noticeList = noticeList;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public void setAgreeListener(View.OnClickListener agreeListener) {
		this.agreeListener = agreeListener;
	}

	public void setInvitelistener(View.OnClickListener invitelistener) {
		this.invitelistener = invitelistener;
	}

	public void setAddfriendlistener(View.OnClickListener addfriendlistener) {
		this.addfriendlistener = addfriendlistener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The name the user gave this person, else his nickname, else his name in the phone book. */
	private String nameOf(Notice notice) {
		// Note names match on the sender's uid; a notice without uid skips the search, and the
		// first match with a non-empty note name wins.
		if (note_names != null && !TextUtils.isEmpty(notice.getfrom_uid())) {
			for (NoteName n : note_names) {
				if (notice.getfrom_uid().equals(n.getuid()) && !TextUtils.isEmpty(n.getnote_name())) {
					return n.getnote_name();
				}
			}
		}
		// phone_nickname is used only when nickname is empty; the result may still be null or
		// empty.
		return TextUtils.isEmpty(notice.getnickname()) ? notice.getPhone_nickname() : notice.getnickname();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every text, tag and listener is set again below, so
		// nothing of the row's earlier notice stays.
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.listitem_newfriend_notice, parent, false);
		Notice notice = noticeList.get(position);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView content = (TextView) v.findViewById(R.id.content);
		TextView action = (TextView) v.findViewById(R.id.actionbtn);
		name.setText(nameOf(notice));
		content.setText(notice.getcontent());
		v.setTag(R.id.TAG, notice);
		v.setOnClickListener(itemClickListener);
		action.setTag(notice);
		// Stays null for handled notices, and the button is then made unclickable and disabled,
		// which also clears a handler left on a recycled row.
		View.OnClickListener onAction = null;
		// Status is checked before type, so a phone contact with status 1 shows as added, not as
		// add or invite.
		if ("1".equals(notice.getstatus())) {
			action.setText("已添加");
		} else if ("2".equals(notice.getstatus())) {
			action.setText("等待验证");
		} else if ("5".equals(notice.getnotice_type())) {
			// An empty or "0" from_uid means no account: example, "0" gives invite with
			// invitelistener, while "123" gives add with addfriendlistener.
			boolean hasAccount = !TextUtils.isEmpty(notice.getfrom_uid()) && !"0".equals(notice.getfrom_uid());
			action.setText(hasAccount ? "添加" : "邀请");
			onAction = hasAccount ? addfriendlistener : invitelistener;
		} else {
			action.setText("同意");
			onAction = agreeListener;
		}
		action.setOnClickListener(onAction);
		action.setClickable(onAction != null);
		action.setEnabled(onAction != null);
		return v;
	}
}
