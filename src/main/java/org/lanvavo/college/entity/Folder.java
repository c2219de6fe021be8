/*
 * Holds one image folder: its name, path, cover, image paths and an optional stored count; two
 * folders are equal when their paths match.
 */
package org.lanvavo.college.entity;

import android.text.TextUtils;

import java.util.List;

public class Folder {
	public String name;
	public String path;
	public int count;
	public String cover;
	public List<String> images;
	
	@Override
	public boolean equals(Object o) {
		try {
			Folder other = (Folder) o;
			return TextUtils.equals(other.path, this.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
	
	public int getcount() {
		// A positive count wins; otherwise the image list size is used, so count 0 with 3 images
		// gives 3, and a null list gives 0.
		return count > 0 ? count : (images == null ? 0 : images.size());
	}
}
