/*
 * Shows a selectable list of local files for the uid given in the "myuid" argument. onResume
 * rebuilds the rows from loadFiles, which subclasses override. A tap calls toggle, which casts the
 * hosting activity to FileSelectListener, checks its selection and limits, and reports the change
 * back. The activity owns the selection; this fragment only reads it to draw check boxes.
 */
package com.brirobex.filemanager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.FileItem;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.brirobex.filemanager.listener.FileSelectListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * "本地" 列表: 用户文件索引中的文件 (下载、保存、发送过的)。点一行选择或取消, 受数量和总大小的限制。
 */
public class LocalFileFragment extends Fragment {
	/**
	 * Read from the arguments in onCreateView; subclasses use it in loadFiles. It stays null when
	 * there are no arguments.
	 */
	protected String uid;
	private final List<FileItem> items = new ArrayList<FileItem>();
	private BaseAdapter adapter;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.file_fragment_list, container, false);
		uid = getArguments() == null ? null : getArguments().getString("myuid");
		ListView list = (ListView) root.findViewById(R.id.listview);
		emptyText = (TextView) root.findViewById(R.id.emptytxt);
		adapter = new FileAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(items.get(position));
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so files added or deleted in the meantime show up. This relies
		// on emptyText and adapter having been set in onCreateView.
		items.clear();
		for (File f : loadFiles()) {
			items.add(new FileItem(f));
		}
		emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && adapter != null) {
			// Redraws only the check marks, so a selection changed elsewhere while the list was
			// hidden shows correctly; the file rows are not reloaded.
			adapter.notifyDataSetChanged();
		}
	}

	protected List<File> loadFiles() {
		return FileIndexer.getInstance(getActivity()).getFiles(uid);
	}

	private void toggle(FileItem item) {
		FileSelectListener listener = (FileSelectListener) getActivity();
		List<FileItem> sels = listener.getsels();
		// A row that is already selected is always deselected, with no limit checks.
		if (sels != null && sels.contains(item)) {
			listener.setsel(item, false);
		} else if (listener.getSeledNum() >= listener.getMaxFileNum()) {
			listener.aboveMaxFilenum();
		} else {
			// The new file's size plus the sizes of all selected files must not exceed
			// getMaxFileSize. For example, with a 20M limit and 15M selected, a 6M file is refused
			// and a 5M file is taken.
			long total = item.getSize();
			if (sels != null) {
				for (FileItem f : sels) {
					total += f.getSize();
				}
			}
			if (total > listener.getMaxFileSize()) {
				listener.aboveMaxFileSize();
			} else {
				listener.setsel(item, true);
			}
		}
		// Runs in every branch, so the check boxes match the activity's selection even when a
		// toggle was refused.
		adapter.notifyDataSetChanged();
	}

	private class FileAdapter extends BaseAdapter {
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused; every field in the row is set again below, so nothing from
			// an old row remains.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
			}
			FileItem item = items.get(position);
			((ImageView) view.findViewById(R.id.image)).setImageResource(DdFileInfoActivity.fileTypeImageId(item.getName()));
			((TextView) view.findViewById(R.id.name)).setText(item.getName());
			((TextView) view.findViewById(R.id.content)).setText(FileUtils2.formatSize(item.getSize()) + "  "
					+ format.format(new Date(item.getModifiedTime())));
			// The checked state is asked of the activity on each bind and matched by path through
			// FileItem.equals.
			List<FileItem> sels = ((FileSelectListener) getActivity()).getsels();
			((CheckBox) view.findViewById(R.id.checkbox)).setChecked(sels != null && sels.contains(item));
			return view;
		}
	}
}
