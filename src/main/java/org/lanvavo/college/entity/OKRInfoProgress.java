/*
 * Holds one progress entry of an OKR, as found in the okr_schedule_list array that OKRDetail
 * parses. The constructor reads text fields through the inherited get helper and file_size through
 * getlong, and wraps any JSONException in a RequestException. Four numbered image keys, each with
 * a large counterpart, are kept as separate fields rather than a list, next to image_num, the
 * content text and optional file data.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class OKRInfoProgress extends BaseManager {
		
		private String id ;  
		private String post_uid ;
		private String schedule_status ;
		/**
		 * Kept as text as received; nothing here checks it against how many image fields are
		 * filled.
		 */
		private String image_num ;
		private String content ;
		/**
		 * Slots 0 to 3 each pair a value from the imageN key with one from image_largeN, read key
		 * by key in the constructor.
		 */
		private String image0 ;
		private String image_large0 ;
		private String image1 ;
		private String image_large1 ;
		private String image2 ;
		private String image_large2 ;
		private String image3 ;
		private String image_large3 ;
		private String post_nickname ;
		private String create_time ;
		private String schedule_type;
		/**
		 * The only numeric field in this class, so unlike the string counters elsewhere it can be
		 * used as a number directly.
		 */
		private long file_size;
		private String file_name;
		private String file_url; 
		
		/**
		 * Does not test json for null before reading, whereas OKRDetail passes only elements it
		 * has already checked for null.
		 */
		public OKRInfoProgress(JSONObject json) throws RequestException { 
            try {
            	setId(get(json, "id")); 
            	setPost_uid(get(json,"post_uid"));
            	setSchedule_status(get(json,"schedule_status"));
            	setImage_num(get(json,"image_num"));
            	setContent(get(json,"content"));
            	setImage0(get(json,"image0"));
            	setImage_large0(get(json,"image_large0"));
            	setImage1(get(json,"image1"));
            	setImage_large1(get(json,"image_large1"));
            	setImage2(get(json,"image2"));
            	setImage_large2(get(json,"image_large2"));
            	setImage3(get(json,"image3"));
            	setImage_large3(get(json,"image_large3"));
            	setPost_nickname(get(json,"post_nickname"));
            	setCreate_time(get(json,"create_time"));
            	setSchedule_type(get(json, "schedule_type"));
            	// file_size is read as a long; file_name and file_url are assigned directly
            	// instead of through their setters, which do nothing more than assign, so the
            	// result is the same.
            	file_size=getlong(json,"file_size");
            	file_name=get(json,"file_name");
                file_url=get(json,"file_url");
            } catch (JSONException e) {
                // A failed key read ends construction here, and the partly filled object is
                // discarded with the exception.
                throw new RequestException(e);
            } 
	    }

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPost_uid() {
			return post_uid;
		}
		public void setPost_uid(String post_uid) {
			this.post_uid = post_uid;
		}
		public String getSchedule_status() {
			return schedule_status;
		}
		public void setSchedule_status(String schedule_status) {
			this.schedule_status = schedule_status;
		}
		public String getImage_num() {
			return image_num;
		}
		public void setImage_num(String image_num) {
			this.image_num = image_num;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getImage0() {
			return image0;
		}
		public void setImage0(String image0) {
			this.image0 = image0;
		}
		public String getImage_large0() {
			return image_large0;
		}
		public void setImage_large0(String image_large0) {
			this.image_large0 = image_large0;
		}
		public String getImage1() {
			return image1;
		}
		public void setImage1(String image1) {
			this.image1 = image1;
		}
		public String getImage_large1() {
			return image_large1;
		}
		public void setImage_large1(String image_large1) {
			this.image_large1 = image_large1;
		}
		public String getImage2() {
			return image2;
		}
		public void setImage2(String image2) {
			this.image2 = image2;
		}
		public String getImage_large2() {
			return image_large2;
		}
		public void setImage_large2(String image_large2) {
			this.image_large2 = image_large2;
		}
		public String getImage3() {
			return image3;
		}
		public void setImage3(String image3) {
			this.image3 = image3;
		}
		public String getImage_large3() {
			return image_large3;
		}
		public void setImage_large3(String image_large3) {
			this.image_large3 = image_large3;
		}
		public String getPost_nickname() {
			return post_nickname;
		}
		public void setPost_nickname(String post_nickname) {
			this.post_nickname = post_nickname;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getSchedule_type() {
			return schedule_type;
		}

		public void setSchedule_type(String schedule_type) {
			this.schedule_type = schedule_type;
		}


		public long getFile_size() {
			return file_size;
		}

		public void setFile_size(long file_size) {
			this.file_size = file_size;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}

		public String getFile_url() {
			return file_url;
		}

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

}
