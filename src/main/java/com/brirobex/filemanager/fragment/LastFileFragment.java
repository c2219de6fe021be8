/*
 * Reuses LocalFileFragment's list and selection, but loads the rows from the recent-file store in
 * stored order, newest first. Only entries that still exist as regular files are kept.
 */
package com.brirobex.filemanager.fragment;

import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.data.RecentFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * "最近" 列表: 最近选择发送过、仍然存在的文件, 新的在前。
 */
public class LastFileFragment extends LocalFileFragment {

	@Override
	protected List<File> loadFiles() {
		List<File> files = new ArrayList<File>();
		String dir = FileUtils2.getUserFileDir(getActivity(), uid);
		for (FileRecord r : RecentFileStore.getInstance(getActivity(), uid).getRecords(uid)) {
			// A path starting with '/' is absolute; any other path is resolved against the user's
			// file directory.
			File f = r.getPath().startsWith("/") ? new File(r.getPath()) : new File(dir, r.getPath());
			if (f.isFile()) {
				files.add(f);
			}
		}
		return files;
	}
}
