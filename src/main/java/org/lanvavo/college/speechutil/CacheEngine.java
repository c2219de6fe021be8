/*
 * Turns a list of image file paths into an Observable of JPEG bytes, one array per path in input
 * order. Each file goes through the shared DiskCache, so a path that is already cached is not
 * decoded again.
 */
package org.lanvavo.college.speechutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 本地图片读取: 在 io 线程里把每张图片压成 JPEG 字节 (经 DiskCache 缓存), 按顺序发出
 */
public class CacheEngine {
	private static final CacheEngine instance = new CacheEngine();

	public static CacheEngine getInstance() {
		return instance;
	}

	public Observable<byte[]> getLocalImgsMany2(List<String> paths) {
		// concatMap subscribes to one inner Observable at a time, so images load one after another
		// on io threads and results keep the list's order.
		return Observable.from(paths).concatMap(new Func1<String, Observable<byte[]>>() {
			@Override
			public Observable<byte[]> call(String path) {
				return Observable.just(path).map(new Func1<String, byte[]>() {
					@Override
					public byte[] call(String path) {
						return load(path);
					}
				}).subscribeOn(Schedulers.io());
			}
		});
	}

	private byte[] load(String path) {
		byte[] data = DiskCache.getInstance().get(path);
		if (data != null) {
			return data;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A missing or undecodable image yields an empty array instead of an error, so one bad
		// path does not end the stream.
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		data = out.toByteArray();
		// If DiskCache.open was never called, get returns null and put does nothing, so every call
		// decodes the file again.
		DiskCache.getInstance().put(path, data);
		return data;
	}
}
