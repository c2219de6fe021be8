/*
 * Gson target for one page of the info stream: errcode plus a list of DataBean items. Each item
 * carries the article fields and an itemtype that the list adapter reads through MultiItemEntity
 * to choose a layout.
 */
package org.lanvavo.college.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A page of the info stream as the info server answers it (errcode 0 and the items in data), read
 * with Gson.
 */
public class InfoNews {

	private int errcode;
	private List<DataBean> data;

	public int getErrcode() {
		return errcode;
	}

	public List<DataBean> getData() {
		return data;
	}

	/**
	 * One article or video; the list sets its item type (the layout) from type and the number of
	 * pictures.
	 */
	public static class DataBean implements MultiItemEntity {

		private String id;
		private String type;
		private String source_type;
		private String title;
		/**
		 * title_tags is an array while tags is a List; Gson fills either one from a JSON array.
		 */
		private String[] title_tags;
		private List<String> tags;
		private String author;
		private List<String> pic;
		/**
		 * Kept as a long so that large time values from the server fit without overflow.
		 */
		private long createtime;
		private String infoPlatform;
		private int view;
		/**
		 * Filled by setItemtype after parsing; until then it stays 0 unless the JSON itself
		 * carries an itemtype key.
		 */
		private int itemtype;

		@Override
		public int getItemType() {
			return itemtype;
		}

		public void setItemtype(int itemtype) {
			this.itemtype = itemtype;
		}

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getSource_type() {
			return source_type;
		}

		public String getTitle() {
			return title;
		}

		public String[] getTitle_tags() {
			return title_tags;
		}

		public List<String> getTags() {
			return tags;
		}

		public String getAuthor() {
			return author;
		}

		public List<String> getPic() {
			return pic;
		}

		public long getCreatetime() {
			return createtime;
		}

		public String getInfoPlatform() {
			return infoPlatform;
		}

		public int getView() {
			return view;
		}
	}
}
