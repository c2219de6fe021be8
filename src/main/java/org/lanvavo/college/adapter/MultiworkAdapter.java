/*
 * Builds the rows from the WorkList list, taking names from note_names, unread counts from
 * msgnumarray keyed by work id and a state label from the task's fields. The setters replace these
 * inputs without redrawing, so the caller notifies the adapter after them. Each row carries its
 * WorkList twice: the plain tag is read by the click listener, and the R.id.TAG tag is there for
 * the screen's long-click listener.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;

/**
 * Rows of one task sent to several people: one row per doer with the doer's name (or the note name
 * the user gave them), the task's state for that doer and its unread message count. A click opens that
 * doer's task; a long click goes to the screen's listener with the row's WorkList as tag.
 */
public class MultiworkAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<WorkList> workinfos;
	private String myuid;
	private ArrayList<NoteName> note_names;
	private View.OnLongClickListener longClickListener;
	/**
	 * Unread counts keyed by work id; a missing key reads 0, and a null array means none at all.
	 */
	private SparseIntArray msgnumarray;
	/**
	 * Sent as the "from_message_list" extra of every task opened from here.
	 */
	private boolean fromMessageList;

	public MultiworkAdapter(Context context, ArrayList<WorkList> workinfos, String myuid) {
		this.mContext = context;
		this.workinfos = workinfos;
		this.myuid = myuid;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setmsgnumarray(SparseIntArray msgnumarray) {
		this.msgnumarray = msgnumarray;
	}

	public void setWorkinfos(ArrayList<WorkList> workinfos) {
		this.workinfos = workinfos;
	}

	public void setFromMessageList(boolean fromMessageList) {
		this.fromMessageList = fromMessageList;
	}

	@Override
	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return workinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_multiwork, parent, false);
		}
		WorkList work = workinfos.get(position);
		TextView doname = (TextView) convertView.findViewById(R.id.doname);
		TextView status = (TextView) convertView.findViewById(R.id.task_status2);
		TextView msgnum = (TextView) convertView.findViewById(R.id.unread_msg_number);
		// The current user's own row reads "我"; other rows use a note name when one is set.
		doname.setText(myuid != null && myuid.equals(work.do_uid) ? "我" : displayName(work.do_uid, work.do_nickname));
		status.setText(statusText(work));
		int num = msgnumarray == null ? 0 : msgnumarray.get(work.id);
		msgnum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		msgnum.setText(String.valueOf(num));
		convertView.setTag(work);
		convertView.setTag(R.id.TAG, work);
		convertView.setOnClickListener(clickListener);
		// Passing null, when no listener was set, leaves the row without long-click handling.
		convertView.setOnLongClickListener(longClickListener);
		return convertView;
	}

	private String displayName(String uid, String nickname) {
		if (note_names != null) {
			for (NoteName name : note_names) {
				// The first entry with a matching uid and a non-empty note name wins; with none,
				// the nickname from the task is used.
				if (name.getuid() != null && name.getuid().equals(uid) && name.getnote_name() != null && name.getnote_name().length() > 0) {
					return name.getnote_name();
				}
			}
		}
		return nickname;
	}

	private String statusText(WorkList work) {
		// A failed send outranks any status, so such a row shows the failure whatever task_status
		// says; unknown status codes show an empty label.
		if ("fail".equals(work.sendsuccess)) {
			return "发送失败";
		} else if ("2".equals(work.task_status)) {
			return "待接受";
		} else if ("1".equals(work.task_status)) {
			return "进行中";
		} else if ("8".equals(work.task_status)) {
			return "等待验收";
		} else if ("9".equals(work.task_status)) {
			return "已结束";
		} else if ("3".equals(work.task_status)) {
			return "已忽略";
		}
		return "";
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkList work = (WorkList) v.getTag();
			// Rows whose id is 0 or less open nothing.
			if (work.id <= 0) {
				return;
			}
			Intent intent = new Intent(mContext, TaskInfoActivity.class);
			intent.putExtra("work_id", work.id);
			intent.putExtra("from_message_list", fromMessageList);
			mContext.startActivity(intent);
		}
	};
}
