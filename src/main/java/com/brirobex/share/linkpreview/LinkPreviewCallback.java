/*
 * Both methods are invoked by TextCrawler.makePreview on the main thread: onPre before the fetch,
 * onPos once it ends.
 */
package com.brirobex.share.linkpreview;

/**
 * Told by {@link TextCrawler} before a page is fetched and when its preview is ready.
 */
public interface LinkPreviewCallback {
	void onPre();

	/** isNull is true when the page gave neither a title nor a description. */
	void onPos(SourceContent sourceContent, boolean isNull);
}
