/*
 * Carries one download's URL, its file name, the Fragment or Activity whose file directory
 * receives it, and the Handler for progress and results.
 */
package xtom.frame.download;

import android.os.Handler;

import java.net.URL;

import xtom.frame.BaseManager;

public class DownloadTask extends BaseManager {

	private int mode = 0;

	/**
	 * DownloadManager sets 1 at start and changes 2 into 3 when it stops.
	 */
	public int status = 0;

	protected URL url;
	private String fileName;
	private String filePath;
	private Object target;
	private Handler handler;

	public DownloadTask(URL url, String fileName, Object target,
			Handler handler) {
		super();
		this.target = target;
		this.url = url;
		this.fileName = fileName;
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public Object getTarget() {
		return target;
	}

	public URL getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
