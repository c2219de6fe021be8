/*
 * Describes one HTTP call for subclasses. A call has an id, a path, string parameters, optional
 * files mapped by field name to path, a description, a creation time, a retry count and a
 * runNewest flag. The parse method turns the response JSON into a result. Most constructors chain
 * down to the three-argument one, and any field a constructor does not take keeps its default of
 * null, 0 or false.
 */
package xtom.frame.http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public abstract class HttpRequest extends BaseManager {
	private int id;
	private String path;
	private HashMap<String, String> params;
	/**
	 * Stays null unless a constructor taking a files map is used.
	 */
	private HashMap<String, String> files;
	/**
	 * Starts at 0 and changes only through setTryTimes.
	 */
	private int tryTimes = 0;
	private String description;
	private long create_time;
	private boolean runNewest = false;

	public HttpRequest(int id, String path, HashMap<String, String> params) {
		super();
		this.id = id;
		this.path = path;
		// The map is stored as given, so later changes by the caller show through getParams.
		this.params = params;
	}
	public HttpRequest(int id, String path, HashMap<String, String> params,long create_time) {
		super();
		this.id = id;
		this.path = path;
		this.params = params;
		this.create_time=create_time;
	}

	public HttpRequest(int id, String path, HashMap<String, String> params,
					   String description,long create_time) {
		super();
		this.id = id;
		this.path = path;
		this.params = params;
		this.create_time=create_time;
		this.description = description;
	}

	public HttpRequest(int id, String path, HashMap<String, String> params,
			String description) {
		this(id, path, params);
		this.description = description;
	}
	
	/** Parameters of any value type are sent as their text. */
	public HttpRequest(int id, String path, Map<String, ?> params) {
		this(id, path, new HashMap<String, String>());
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			this.params.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
		}
	}

	public HttpRequest(int id, String path, Map<String, ?> params, String description) {
		this(id, path, params);
		this.description = description;
	}

	public HttpRequest(int id, String path, HashMap<String, String> params,
					   String description,boolean runNewest) {
		this(id, path, params,description);
		this.runNewest = runNewest;
	}
	
	public HttpRequest(int id, String path, HashMap<String, String> params,
			HashMap<String, String> files,String description) {
		this(id, path, params,files);
		this.description = description;
	}
	
	public HttpRequest(int id, String path, HashMap<String, String> params,
					   HashMap<String, String> files,String description,long create_time) {
		this(id, path, params,files);
		this.description = description;
		this.create_time = create_time;
	}

	public HttpRequest(int id, String path, HashMap<String, String> params,
			HashMap<String, String> files) {
		this(id, path, params);
		this.files = files;
	}

	public int getId() {
		return id;
	}


	/**
	 * Subclasses build their result from the response JSON; RequestException is the only checked
	 * exception they may throw.
	 */
	public abstract Object parse(JSONObject jsonObject) throws RequestException;

	public HashMap<String, String> getParams() {
		return params;
	}

	public String getPath() {
		return path;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	public int getTryTimes() {
		return tryTimes;
	}

	public void setTryTimes(int tryTimes) {
		this.tryTimes = tryTimes;
	}

	public String getDescription() {
		return description;
	}
	
	public long getCreate_time() {
		return create_time;
	}
	
	public boolean getRunNewst() {
		return runNewest;
	}
	
	public void setRunNewst(boolean runNewst){
		this.runNewest = runNewst;
	}

}
