/*
 * A plain holder that TextCrawler.crawl fills and LinkPreviewCallback.onPos reads. Its strings
 * start empty, so emptiness checks work even when a setter never ran.
 */
package com.brirobex.share.linkpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link TextCrawler} read from a page: its title, description, images and addresses.
 */
public class SourceContent {
	private String title = "";
	private String description = "";
	private String cannonicalUrl = "";
	private String finalUrl = "";
	/**
	 * Final and handed out live by getImages, so crawl appends to it directly and every caller
	 * sees and can change the same list.
	 */
	private final List<String> images = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCannonicalUrl() {
		return cannonicalUrl;
	}

	public void setCannonicalUrl(String cannonicalUrl) {
		this.cannonicalUrl = cannonicalUrl;
	}

	public String getFinalUrl() {
		return finalUrl;
	}

	public void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}

	public List<String> getImages() {
		return images;
	}
}
