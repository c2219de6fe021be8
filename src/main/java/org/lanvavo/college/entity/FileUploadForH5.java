/*
 * Tracks one file transfer requested from an H5 page: the page's parameter key and string, file
 * metadata from server JSON, and byte progress counters. Setting the parameter string also derives
 * file_url_local from it, while the JSON constructor reads file_url_local straight from the reply.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class FileUploadForH5 extends BaseManager{
	
	private String file_name,file_type,file_url, file_size,file_url_local,file_url_oss;
	private String h5ParamKey,h5ParamStr;
	private String id;
	private long currentsize;// 已经完成大小
	private long allsize;// 文件总大小
	
	/**
	 * Leaves every field null or 0; a later call to setH5ParamStr fills file_url_local.
	 */
	public FileUploadForH5(){
		
	}
	
	/**
	 * h5ParamStr must not be null, because parseParamStr calls contains on it.
	 */
	public FileUploadForH5(String h5ParamKey, String h5ParamStr){
		setH5ParamKey(h5ParamKey);
		setH5ParamStr(h5ParamStr);
	}
	
	/**
	 * A null json leaves all fields unset; a JSONException from any key becomes a
	 * RequestException.
	 */
	public FileUploadForH5(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				setFile_name(get(json, "file_name"));
				setFile_size(get(json, "file_size"));
				setFile_url(get(json, "file_url"));
				setFile_type(get(json, "file_type"));
				setFile_url_local(get(json, "file_url_local"));
				setFile_url_oss(get(json, "file_url_oss"));
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFile_url_local() {
		return file_url_local;
	}

	public void setFile_url_local(String file_url_local) {
		this.file_url_local = file_url_local;
	}

	public String getFile_url_oss() {
		return file_url_oss;
	}

	public void setFile_url_oss(String file_url_oss) {
		this.file_url_oss = file_url_oss;
	}

	public String getH5ParamKey() {
		return h5ParamKey;
	}

	public void setH5ParamKey(String h5ParamKey) {
		this.h5ParamKey = h5ParamKey;
	}

	public String getH5ParamStr() {
		return h5ParamStr;
	}

	public void setH5ParamStr(String h5ParamStr) {
		this.h5ParamStr = h5ParamStr;
		// Overwrites file_url_local on every call, replacing any value set earlier through
		// setFile_url_local or JSON.
		parseParamStr(h5ParamStr);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCurrentsize() {
		return currentsize;
	}

	public void setCurrentsize(long currentsize) {
		this.currentsize = currentsize;
	}

	public long getAllsize() {
		return allsize;
	}

	public void setAllsize(long allsize) {
		this.allsize = allsize;
	}
	
	// 取参数中 "|" 之前的部分作为本地路径
	private void parseParamStr(String file_url_local){
		if(file_url_local.contains("|")){
			this.file_url_local = file_url_local.substring(0, file_url_local.indexOf("|"));
		}else{
			this.file_url_local = file_url_local;
		}
	}
}
