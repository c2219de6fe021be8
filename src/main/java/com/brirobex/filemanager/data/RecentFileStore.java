/*
 * Keeps recent-file lists in one private preferences file, as one JSON array of {path, time} per
 * uid key. saveRecords merges the new records with the stored ones, dropping stored entries whose
 * path matches a new one, and writes back at most 100 entries. getRecords parses the array back.
 */
package com.brirobex.filemanager.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirobex.filemanager.FileRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个用户最近选择发送的文件, 新的在前, 同一文件只留最新一条, 最多 100 条。
 */
public class RecentFileStore {
	private static final int MAX = 100;
	private final SharedPreferences prefs;

	private RecentFileStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("dd_recent_files", Context.MODE_PRIVATE);
	}

	public static RecentFileStore getInstance(Context context, String uid) {
		// Returns a fresh instance on each call; uid is not used here, because each method builds
		// its key from its own uid argument.
		return new RecentFileStore(context);
	}

	/** prepend 为 true 时新记录放在前面, 否则接在后面。 */
	public void saveRecords(boolean prepend, List<FileRecord> records, String uid) {
		List<FileRecord> old = getRecords(uid);
		List<FileRecord> all = new ArrayList<FileRecord>();
		if (prepend) {
			all.addAll(records);
		}
		for (FileRecord r : old) {
			boolean dup = false;
			for (FileRecord n : records) {
				// Paths are compared as exact strings, so the same file stored once by name and
				// once by full path counts as two entries.
				dup |= n.getPath().equals(r.getPath());
			}
			if (!dup) {
				all.add(r);
			}
		}
		if (!prepend) {
			all.addAll(records);
		}
		JSONArray array = new JSONArray();
		try {
			// Only the first 100 entries of the merged list are written. With prepend the oldest
			// stored entries fall off; with append the new records are the ones cut.
			for (int i = 0; i < all.size() && i < MAX; i++) {
				array.put(new JSONObject().put("path", all.get(i).getPath()).put("time", all.get(i).getTime()));
			}
		} catch (Exception e) {
			// A JSON error returns before anything is written, so the stored list stays as it was.
			return;
		}
		// String.valueOf turns a null uid into the key "null".
		prefs.edit().putString(String.valueOf(uid), array.toString()).apply();
	}

	public List<FileRecord> getRecords(String uid) {
		List<FileRecord> list = new ArrayList<FileRecord>();
		try {
			// A missing key reads as an empty array; on a parse error, the records read so far are
			// returned.
			JSONArray array = new JSONArray(prefs.getString(String.valueOf(uid), "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new FileRecord(o.getString("path"), o.getLong("time")));
			}
		} catch (Exception e) {
		}
		return list;
	}
}
