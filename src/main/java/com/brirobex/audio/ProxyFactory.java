package com.brirobex.audio;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * 整个应用共用的一个音频缓存代理。
 */
public class ProxyFactory {
	private static HttpProxyCacheServer proxy;

	public static synchronized HttpProxyCacheServer getProxy(Context context) {
		if (proxy == null) {
			proxy = new HttpProxyCacheServer(context.getApplicationContext());
		}
		return proxy;
	}
}
