/*
 * Glide loads this module to learn its setup. Its one customization is the request-manager
 * factory, so every Glide.with call returns the app's typed GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import org.lanvavo.college.GlideRequests;

/**
 * What Glide's annotation processor generates for the app's GlideApp: Glide loads this class by name and
 * takes its factory, so Glide.with hands back GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	GeneratedAppGlideModuleImpl() {
	}

	@Override
	public boolean isManifestParsingEnabled() {
		// false stops Glide from scanning the manifest for further modules.
		return false;
	}

	@NonNull
	@Override
	Set<Class<?>> getExcludedModuleClasses() {
		return Collections.emptySet();
	}

	@Override
	RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
		// RequestManagerRetriever calls this for each new manager; building GlideRequests gives
		// callers its generated typed API.
		return new RequestManagerRetriever.RequestManagerFactory() {
			@NonNull
			@Override
			public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
				return new GlideRequests(glide, lifecycle, treeNode, context);
			}
		};
	}
}
