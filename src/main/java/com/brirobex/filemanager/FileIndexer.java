/*
 * Keeps a per-user list of files as a JSON array string in the SharedPreferences file
 * "dd_file_index", keyed by uid. addFiles moves entries to the front, and getFiles turns them back
 * into files that still exist. addFile either just indexes a path or copies the file on a
 * background thread into the user's directory and then sends a local broadcast. Static helpers
 * start the selector and detail activities with their extras, and upload hands work to OssManager.
 */
package com.brirobex.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.brirobex.filemanager.activity.DdFileManagerActivity;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 每个用户的本地文件索引 (下载、保存、发送过的文件), 以及打开文件选择器、文件详情和上传的入口。
 * 索引中用户文件目录里的文件只记文件名, 其余记完整路径, 新的在前。
 */
public class FileIndexer {
	/** 保存 (复制) 完成时发出的本地广播, 带 suc 和 file_path。 */
	public static final String ACTION_COPY = "com.brirobex.filemanager.CopyTask";

	private final Context context;
	private final SharedPreferences prefs;

	private FileIndexer(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("dd_file_index", Context.MODE_PRIVATE);
	}

	public static FileIndexer getInstance(Context context) {
		// A new object each call; the index lives in SharedPreferences, so all instances see the
		// same data.
		return new FileIndexer(context);
	}

	/** 打开文件选择器, 结果以 "sendSelectedFiles" (DdFileInfo 列表) 返回到 requestCode。 */
	public static void openFileSelector(Activity activity, int requestCode, String uid, long maxFileSize, int maxFileNum) {
		activity.startActivityForResult(selectorIntent(activity, uid, maxFileSize, maxFileNum), requestCode);
	}

	public static void openFileSelector(Fragment fragment, int requestCode, String uid, long maxFileSize, int maxFileNum) {
		fragment.startActivityForResult(selectorIntent(fragment.getActivity(), uid, maxFileSize, maxFileNum), requestCode);
	}

	private static Intent selectorIntent(Context context, String uid, long maxFileSize, int maxFileNum) {
		Intent intent = new Intent(context, DdFileManagerActivity.class);
		intent.putExtra("myid", uid);
		intent.putExtra("maxfilesize", maxFileSize);
		// 0 means no count limit
		intent.putExtra("maxfilenum", maxFileNum > 0 ? maxFileNum : Integer.MAX_VALUE);
		return intent;
	}

	/** 打开一个云端文件的详情页, 在那里下载或用其他应用打开。 */
	public static void openFileInfo(Context context, String webPath, String localPath, String fileName,
			long fileSize, String fileSizeText, String uid) {
		Intent intent = new Intent(context, DdFileInfoActivity.class);
		intent.putExtra("web_path", webPath);
		intent.putExtra("local_path", localPath);
		intent.putExtra("file_name", fileName);
		intent.putExtra("file_size", fileSize);
		intent.putExtra("file_size_str", fileSizeText);
		intent.putExtra("myuid", uid);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 把文件 (文件名或完整路径) 加入用户的索引。 */
	public void addFiles(List<String> files, String uid) {
		List<String> index = getIndex(uid);
		String dir = FileUtils2.getUserFileDir(context, uid);
		for (String f : files) {
			// Paths inside the user directory are stored as the remainder after the directory
			// prefix; other paths stay complete.
			if (f.startsWith(dir)) {
				f = f.substring(dir.length());
			}
			// Removing first stops duplicates: [b, a] plus a gives [a, b].
			index.remove(f);
			index.add(0, f);
		}
		JSONArray array = new JSONArray();
		for (String f : index) {
			array.put(f);
		}
		// A null uid is stored under the key "null", the same key getIndex reads.
		prefs.edit().putString(String.valueOf(uid), array.toString()).apply();
	}

	/**
	 * 加入一个文件。indexOnly 为 true 时只记入索引 (如已发送的文件); 否则先在后台复制到用户文件目录
	 * (同名时加序号), 完成后发出 ACTION_COPY 广播。
	 */
	public void addFile(final String path, final String uid, boolean indexOnly) {
		if (indexOnly) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(path);
			addFiles(list, uid);
			return;
		}
		// The copy runs off the calling thread; its result is reported only through the broadcast.
		new Thread() {
			@Override
			public void run() {
				boolean suc = false;
				try {
					File target = freeName(FileUtils2.getUserFileDir(context, uid), new File(path).getName());
					copy(new File(path), target);
					ArrayList<String> list = new ArrayList<String>();
					list.add(target.getAbsolutePath());
					addFiles(list, uid);
					suc = true;
				} catch (Exception e) {
				}
				// Sent whether or not the copy worked. file_path is the source path, not the
				// copy's path.
				Intent intent = new Intent(ACTION_COPY);
				intent.putExtra("suc", suc);
				intent.putExtra("file_path", path);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}.start();
	}

	/** 索引中仍存在的文件, 新的在前。 */
	public List<File> getFiles(String uid) {
		List<File> files = new ArrayList<File>();
		String dir = FileUtils2.getUserFileDir(context, uid);
		for (String f : getIndex(uid)) {
			// Entries starting with "/" are absolute paths; all others are resolved inside the
			// user directory.
			File file = f.startsWith("/") ? new File(f) : new File(dir, f);
			// Missing files are skipped here but stay in the stored index.
			if (file.isFile()) {
				files.add(file);
			}
		}
		return files;
	}

	/** 经云存储上传一个文件, 可带回调参数。 */
	public OSSAsyncTask upload(String path, String key, Map<String, String> callbackParams,
			Map<String, String> callbackVars, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
		return OssManager.getInstance(context).putObjectAsyncWithOptions(path, key, callbackParams, callbackVars,
				callback, null, null);
	}

	public OSSAsyncTask upload(String path, String key, Map<String, String> callbackParams,
			Map<String, String> callbackVars, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
			com.alibaba.sdk.android.oss.callback.OSSProgressCallback<PutObjectRequest> progressCallback,
			com.alibaba.sdk.android.oss.model.ObjectMetadata metadata) {
		return OssManager.getInstance(context).putObjectAsyncWithOptions(path, key, callbackParams, callbackVars,
				callback, progressCallback, metadata);
	}

	private List<String> getIndex(String uid) {
		List<String> list = new ArrayList<String>();
		try {
			// "[]" is the default for a new user. An unreadable value gives an empty or partial
			// list, because the exception is caught.
			JSONArray array = new JSONArray(prefs.getString(String.valueOf(uid), "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		return list;
	}

	private static File freeName(String dir, String name) {
		File target = new File(dir, name);
		int n = name.lastIndexOf('.');
		// n > 0 means a name that starts with a dot, such as ".nomedia", has no extension and
		// becomes ".nomedia(1)".
		String pure = n > 0 ? name.substring(0, n) : name;
		String ext = n > 0 ? name.substring(n) : "";
		// If "a.pdf" exists it tries "a(1).pdf", then "a(2).pdf", until a name is free.
		for (int i = 1; target.exists(); i++) {
			target = new File(dir, pure + "(" + i + ")" + ext);
		}
		return target;
	}

	private static void copy(File from, File to) throws Exception {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
