/*
 * Describes one file as a LitePal record: extending LitePalSupport lets LitePal map these private
 * fields to table columns and save or query rows of this class. Each record ties a local_path to
 * an oss_path and a file_md5, along with myuid, an int type, the sender_name, upload_time,
 * file_size and file_name. The class holds no logic beyond getters and setters.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class OSSFileMap extends LitePalSupport {
	    private String local_path;  
	    private String oss_path;
	    private String file_md5; 
	    private String myuid;
	    private int type;
	    
	    private String sender_name;
	    /**
	     * upload_time and file_size are longs, unlike the string times and counters in the OKR
	     * classes.
	     */
	    private long upload_time;
	    private long file_size;
	    private String file_name;
	    
		public String getLocal_path() {
			return local_path;
		}
		public void setLocal_path(String local_path) {
			this.local_path = local_path;
		}
		public String getOss_path() {
			return oss_path;
		}
		public void setOss_path(String oss_path) {
			this.oss_path = oss_path;
		}
		public String getFile_md5() {
			return file_md5;
		}
		public void setFile_md5(String file_md5) {
			this.file_md5 = file_md5;
		}
		public String getMyuid() {
			return myuid;
		}
		public void setMyuid(String myuid) {
			this.myuid = myuid;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getSender_name() {
			return sender_name;
		}
		public void setSender_name(String sender_name) {
			this.sender_name = sender_name;
		}
		public long getUpload_time() {
			return upload_time;
		}
		public void setUpload_time(long upload_time) {
			this.upload_time = upload_time;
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
}
