/*
 * Adds nothing to Glide's RequestManager; the constructor only passes Glide, the lifecycle, the
 * request tree node and the context on to the superclass, which does all the work.
 */
package org.lanvavo.college;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * 应用的 Glide 请求管理器 (GlideApp.with 返回), 由 GeneratedAppGlideModuleImpl 的工厂创建
 */
public class GlideRequests extends RequestManager {
	public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}
}
