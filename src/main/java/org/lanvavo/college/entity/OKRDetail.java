/*
 * Holds one OKR with its counters, score and progress entries, all as strings, built either from a
 * server JSON object or from an OKRInfo already held in memory. The JSON constructor reads each
 * key through the inherited get helper. Then, when okr_schedule_list is not null, it parses that
 * string as a JSON array into OKRInfoProgress objects kept in allProgressLists. The OKRInfo
 * constructor fills only the fields that object carries and sets the counters to "0", leaving the
 * schedule text and the progress list null, so getAllProgressLists can return null.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class OKRDetail extends BaseManager {

		private String id;
		private String workgroup_id;
		private String post_uid;
		private String okr_status;
		private String is_filed;
		private String is_delete;
		private String schedule_num;
		private String reply_num;
		private String final_score;
		private String objective;
		private String key_result;
		private String start_date;
		private String end_date;
		private String post_nickname;
		private String create_time;
		private String filed_time;
		private String end_time;
		private String is_score;
		private String score_num;
		/**
		 * Raw JSON array text, not parsed data; only the constructor turns it into
		 * allProgressLists, and changing it later through the setter does not parse it again.
		 */
		private String okr_schedule_list;
		/**
		 * Null unless the JSON constructor found a non-null okr_schedule_list; there is no setter,
		 * so only that constructor fills it.
		 */
		private ArrayList<OKRInfoProgress> allProgressLists;
	 
		//---------------------------- 构造函数 ----------------------------
	    public OKRDetail(JSONObject json) throws RequestException {
	        // A null object yields an instance whose fields are all null, with no exception
	        // thrown.
	        if (json != null) {
	            try { 
	            	setId(get(json, "id")); 
	            	setWorkgroup_id(get(json, "workgroup_id"));
	            	setPost_uid(get(json,"post_uid"));
	            	setOkr_status(get(json,"okr_status"));
	            	setIs_filed(get(json,"is_filed"));
	            	setIs_delete(get(json,"is_delete"));
	            	setSchedule_num(get(json,"schedule_num"));
	            	setReply_num(get(json,"reply_num"));
	            	setFinal_score(get(json,"final_score")); 
	            	setObjective(get(json,"objective"));
	            	setKey_result(get(json,"key_result"));
	            	setStart_date(get(json,"start_date"));
	            	setEnd_date(get(json,"end_date"));
	            	setPost_nickname(get(json,"post_nickname"));
	            	setCreate_time(get(json,"create_time"));
	            	setEnd_time(get(json,"end_time"));
	            	setFiled_time(get(json,"filed_time")); 
	            	setIs_score(get(json,"is_score"));
	            	setScore_num(get(json,"score_num"));
	            	// Must be set before the check below, which reads it back through the getter.
	            	setOkr_schedule_list(get(json,"okr_schedule_list"));
	            	
	            	if(getOkr_schedule_list()!=null){
	            		allProgressLists=new ArrayList<OKRInfoProgress>();
	            		// The schedule list arrives as text, so it is parsed here; text that is
	            		// not a JSON array throws JSONException, which becomes a RequestException,
	            		// while "[]" gives an empty but non-null list.
	            		JSONArray array = new JSONArray(getOkr_schedule_list()); 
	         	       for (int i = 0; i < array.length(); i++) {
	         	        // Each element must be a JSON object, since getJSONObject throws
	         	        // JSONException for anything else and so ends construction through the
	         	        // catch below.
	         	        JSONObject object = array.getJSONObject(i);
	         	        if (object != null) 
	         	        	allProgressLists.add(new OKRInfoProgress(object)); 
	         	       } 
	            	}
	            	
	            	
	            } catch (JSONException e) {
	                // Wraps parse failures so callers handle one RequestException type; a
	                // RequestException thrown by OKRInfoProgress passes through unchanged.
	                throw new RequestException(e);
	            }
	        }
	    }
	    
	    //----------------------方便使用OKRInfo数据----------
	    public OKRDetail(OKRInfo okr){  
        	// Numeric fields of OKRInfo are turned into text, e.g. an id of 12 becomes "12" and an
        	// okr_status of 1 becomes "1".
        	id=String.valueOf(okr.getId());
        	workgroup_id=okr.getWorkgroup_id();
        	post_uid=okr.getPost_uid();
        	okr_status=String.valueOf(okr.getOkr_status());
        	is_filed=String.valueOf(okr.getIs_filed());
        	// An OKR built from OKRInfo has no deletion flag, progress, replies or scores here, so
        	// these start at "0"; final_score, end_time, filed_time and okr_schedule_list stay
        	// null.
        	is_delete="0";
        	schedule_num="0";
        	reply_num="0";
        	objective=okr.getObjective();
        	key_result=okr.getKey_result();
        	start_date=okr.getStart_date();
        	end_date=okr.getEnd_date();
        	post_nickname=okr.getPost_nickname();
        	create_time=okr.getCreate_time();
        	is_score="0";
        	score_num="0";
	    }
	    
	    
	   //---------------------------- get/set代码 ----------------------------
		public String getId() {
			return id;
		}
		 
		public void setId(String id) {
			this.id = id;
		}
		
		public String getWorkgroup_id() {
			return workgroup_id;
		}
		public void setWorkgroup_id(String workgroup_id) {
			this.workgroup_id = workgroup_id;
		}
		public String getPost_uid() {
			return post_uid;
		}
		public void setPost_uid(String post_uid) {
			this.post_uid = post_uid;
		}
		public String getOkr_status() {
			return okr_status;
		}
		public void setOkr_status(String okr_status) {
			this.okr_status = okr_status;
		}
		public String getIs_filed() {
			return is_filed;
		}
		public void setIs_filed(String is_filed) {
			this.is_filed = is_filed;
		}
		public String getIs_delete() {
			return is_delete;
		}
		public void setIs_delete(String is_delete) {
			this.is_delete = is_delete;
		}
		public String getSchedule_num() {
			return schedule_num;
		}
		public void setSchedule_num(String schedule_num) {
			this.schedule_num = schedule_num;
		}
		public String getReply_num() {
			return reply_num;
		}
		public void setReply_num(String reply_num) {
			this.reply_num = reply_num;
		}
		public String getFinal_score() {
			return final_score;
		}
		public void setFinal_score(String final_score) {
			this.final_score = final_score;
		}
		public String getObjective() {
			return objective;
		}
		public void setObjective(String objective) {
			this.objective = objective;
		}
		public String getKey_result() {
			return key_result;
		}
		public void setKey_result(String key_result) {
			this.key_result = key_result;
		}
		public String getStart_date() {
			return start_date;
		}
		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}
		public String getEnd_date() {
			return end_date;
		}
		public void setEnd_date(String end_date) {
			this.end_date = end_date;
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
		public String getEnd_time() {
			return end_time;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public String getFiled_time() {
			return filed_time;
		}
		public void setFiled_time(String filed_time) {
			this.filed_time = filed_time;
		}
		
		public String getOkr_schedule_list() {
			return okr_schedule_list;
		}
		public void setOkr_schedule_list(String okr_schedule_list) {
			this.okr_schedule_list = okr_schedule_list;
		}
		public String getIs_score() {
			return is_score;
		}
		public void setIs_score(String is_score) {
			this.is_score = is_score;
		}
		public String getScore_num() {
			return score_num;
		}
		public void setScore_num(String score_num) {
			this.score_num = score_num;
		}
		/**
		 * Returns the field itself, so changes made by the caller show up in this object; it may
		 * be null as noted above.
		 */
		public ArrayList<OKRInfoProgress> getAllProgressLists() {
			return allProgressLists;
		}
	    
}
