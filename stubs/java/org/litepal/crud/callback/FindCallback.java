package org.litepal.crud.callback;

/** Part of the small working replacement for LitePal (not served): receives an asynchronous find's row. */
public interface FindCallback {
	<T> void onFinish(T t);
}
