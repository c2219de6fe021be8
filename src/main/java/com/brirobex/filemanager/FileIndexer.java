package com.brirobex.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import xtom.frame.util.Prefs;

/**
 * The app's door to files: opens the file picker (DdFileManagerActivity, whose picked files come
 * back as the "sendSelectedFiles" list of DdFileInfo) and the file screen (DdFileInfoActivity),
 * keeps each user's list of files recently sent, received or saved, newest first, and uploads
 * files to the object store through OssManager.
 */
public class FileIndexer {

	/** How many recent files are kept for each user. */
	static final int MAX_RECENT = 100;

	private static FileIndexer instance;
	private final Context context;

	private FileIndexer(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FileIndexer getInstance(Context context) {
		if (instance == null) {
			instance = new FileIndexer(context);
		}
		return instance;
	}

	private static Intent selectorIntent(Context context, String uid, long maxFileSize, int maxFileNum) {
		Intent intent = new Intent().setClassName(context, "com.brirobex.filemanager.activity.DdFileManagerActivity");
		intent.putExtra("myid", uid);
		intent.putExtra("maxfilesize", maxFileSize);
		// 0 sets no limit on how many files are picked
		intent.putExtra("maxfilenum", maxFileNum > 0 ? maxFileNum : Integer.MAX_VALUE);
		return intent;
	}

	/** Opens the picker for files up to maxFileSize bytes, at most maxFileNum of them (0: any number). */
	public static void openFileSelector(Context context, int requestCode, String uid, long maxFileSize, int maxFileNum) {
		((Activity) context).startActivityForResult(selectorIntent(context, uid, maxFileSize, maxFileNum), requestCode);
	}

	public static void openFileSelector(Fragment fragment, int requestCode, String uid, long maxFileSize, int maxFileNum) {
		fragment.startActivityForResult(selectorIntent(fragment.getActivity(), uid, maxFileSize, maxFileNum), requestCode);
	}

	public static void selectFiles(Context context, int requestCode, String uid, long maxFileSize, int maxFileNum) {
		openFileSelector(context, requestCode, uid, maxFileSize, maxFileNum);
	}

	/**
	 * Opens the file screen for a file on the server (webPath) and/or on this device (localPath);
	 * sizeText, when given, is shown in place of the size in bytes.
	 */
	public static void openFileInfo(Context context, String webPath, String localPath, String fileName, long fileSize,
			String sizeText, String uid) {
		Intent intent = new Intent().setClassName(context, "com.brirobex.filemanager.activity.DdFileInfoActivity");
		intent.putExtra("web_path", webPath);
		intent.putExtra("local_path", localPath);
		intent.putExtra("file_name", fileName);
		intent.putExtra("file_size", fileSize);
		intent.putExtra("file_size_str", sizeText);
		intent.putExtra("myuid", uid);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openFile(Context context, String webPath, String localPath, String fileName, long fileSize,
			String sizeText, String uid) {
		openFileInfo(context, webPath, localPath, fileName, fileSize, sizeText, uid);
	}

	/** The user's recent files, newest first. */
	private List<String> getRecentFiles(String uid) {
		List<String> files = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(Prefs.get(context, "recent_files_" + uid).isEmpty() ? "[]"
					: Prefs.get(context, "recent_files_" + uid));
			for (int i = 0; i < array.length(); i++) {
				files.add(array.getString(i));
			}
		} catch (JSONException e) {
			// a broken list starts again empty
		}
		return files;
	}

	/** Puts the files at the head of the user's recent files; one already listed moves up. */
	public synchronized void addFiles(List<String> paths, String uid) {
		if (paths == null || paths.isEmpty() || uid == null) {
			return;
		}
		List<String> files = getRecentFiles(uid);
		for (String path : paths) {
			files.remove(path);
			files.add(0, path);
		}
		while (files.size() > MAX_RECENT) {
			files.remove(files.size() - 1);
		}
		Prefs.put(context, "recent_files_" + uid, new JSONArray(files).toString());
	}

	public void addFile(String path, String uid, boolean sent) {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		addFiles(paths, uid);
	}

	public void saveFile(String path, String uid, boolean sent) {
		addFile(path, uid, sent);
	}

	public void indexFiles(List<String> paths, String uid) {
		addFiles(paths, uid);
	}

	public void loadFiles(List<String> paths, String uid) {
		addFiles(paths, uid);
	}

	public void saveFileIds(List<String> ids, String uid) {
		addFiles(ids, uid);
	}

	public void saveFileRecords(List<String> paths, String uid) {
		addFiles(paths, uid);
	}

	public void saveSelectedFiles(List<String> names, String uid) {
		addFiles(names, uid);
	}

	/** Uploads a file to the object store under key. */
	public OSSAsyncTask upload(String path, String key, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
		return OssManager.getInstance(context).putObjectAsync(path, key, callback);
	}

	/** Uploads a file; the callback maps, when given, make the store call the server back after it. */
	public OSSAsyncTask upload(String path, String key, Map<String, String> callbackParams, Map<String, String> callbackVars,
			OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
		return putObjectAsyncWithOptions(path, key, callbackParams, callbackVars, callback, null, null);
	}

	public OSSAsyncTask putObjectAsyncWithOptions(String path, String key, Map<String, String> callbackParams,
			Map<String, String> callbackVars, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
			OSSProgressCallback<PutObjectRequest> progressCallback, ObjectMetadata metadata) {
		return OssManager.getInstance(context).putObjectAsyncWithOptions(path, key, callbackParams, callbackVars, callback,
				progressCallback, metadata);
	}
}
