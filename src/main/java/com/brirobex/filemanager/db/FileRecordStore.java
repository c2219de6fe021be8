/*
 * Stores download records as JSON strings in a private preferences file, keyed by web path. save
 * writes one record under its getWebPath, and findByWebPath parses it back.
 */
package com.brirobex.filemanager.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirobex.filemanager.model.FileRecord;

import org.json.JSONObject;

/**
 * 下载记录库, 以网络地址为键; 同一地址再存一次即覆盖。
 */
public class FileRecordStore {
	private final SharedPreferences prefs;

	private FileRecordStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("dd_file_records", Context.MODE_PRIVATE);
	}

	public static FileRecordStore getInstance(Context context) {
		return new FileRecordStore(context);
	}

	public void save(FileRecord record) {
		try {
			// Any failure, such as a null web path or a JSON error from toJson, is dropped and
			// nothing is written.
			prefs.edit().putString(record.getWebPath(), record.toJson().toString()).apply();
		} catch (Exception e) {
		}
	}

	public FileRecord findByWebPath(String webPath) {
		// A null address, a missing key or JSON that will not parse all give null.
		String json = webPath == null ? null : prefs.getString(webPath, null);
		try {
			return json == null ? null : FileRecord.fromJson(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}
}
