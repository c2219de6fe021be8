package com.mob.moblink;

import java.util.HashMap;

/** Stand-in for MobLink's scene (the path and parameters of a link that opened the app). */
public class Scene {
	private final String path;
	private final HashMap<String, Object> params;

	public Scene(String path, HashMap<String, Object> params) {
		this.path = path;
		this.params = params;
	}

	public String getPath() {
		return path;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	@Override
	public String toString() {
		return path == null ? "" : path + params;
	}
}
