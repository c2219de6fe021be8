/*
 * Builds a vote record from a JSON object. The constructor copies scalar fields as strings through
 * the inherited get helper and turns the numbered entries of the nested options object into the
 * ordered choices list. When vote_result yields something other than the empty string, each of its
 * entries becomes a VoteResult. Any JSONException raised while reading is rethrown as
 * RequestException, so the caller never receives a half-built object. After construction, the
 * getters and setters give plain access, and both lists are handed out and replaced by reference.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class VoteDetail extends BaseManager {

	protected String id;
	
	/**
	 * The JSON constructor does not fill this; it stays null until setVote_id is called.
	 */
	protected String vote_id;

	protected	String workgroup_id;

	protected	String post_uid;

	protected	String vote_status;

	protected	String vote_type; 

	protected	String is_anonymous;

	protected	String total_user_num;

	protected	String finish_user_num;
	
	protected	String title; //投票主题
	
	protected	String content; //内容   

	/**
	 * The JSON constructor does not fill this, because its local JSONObject named options shadows
	 * the field; only setOptions writes it.
	 */
	protected  	String options; //选项
	
	protected	String post_nickname;

	protected	String image_str;
	
	protected	String image_thumb;
	
	protected 	String create_time;
	
	protected	String end_time;
	
	/**
	 * Starts empty and gains one entry per element of vote_result; it stays empty when jo is null
	 * or vote_result yields the empty string.
	 */
	protected   ArrayList<VoteResult> voteResults = new ArrayList<VoteResult>();

	/**
	 * Index 0 holds the text under key "1", so index i holds option i+1.
	 */
	protected   ArrayList<String> choices = new ArrayList<String>();	//选项文本，按序号排列


	/**
	 * Returns the live list, so changes the caller makes appear in this object.
	 */
	public ArrayList<String> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<String> choices) {
		this.choices = choices;
	}

	public String getVote_id(){
		return vote_id;
	}
	
	public String getId(){
		return id;
	}
	public void setId(String id){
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
	public String getVote_status() {
		return vote_status;
	}
	public void setVote_status(String vote_status) {
		this.vote_status = vote_status;
	}
	public String getVote_type() {
		return vote_type;
	}
	public void setVote_type(String vote_type) {
		this.vote_type = vote_type;
	}
	public String getIs_anonymous() {
		return is_anonymous;
	}
	public void setIs_anonymous(String is_anonymous) {
		this.is_anonymous = is_anonymous;
	}
	public String getTotal_user_num() {
		return total_user_num;
	}
	public void setTotal_user_num(String total_user_num) {
		this.total_user_num = total_user_num;
	}
	public String getFinish_user_num() {
		return finish_user_num;
	}
	
	public void setFinish_user_num(String finish_user_num) {
		this.finish_user_num = finish_user_num;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String options) {
		this.options = options;
	}
	public String getPost_nickname() {
		return post_nickname;
	}
	public void setPost_nickname(String post_nickname) {
		this.post_nickname = post_nickname;
	}
	public String getImage_str() {
		return image_str;
	}
	public void setImage_str(String image_str) {
		this.image_str = image_str;
	}
	public String getImage_thumb() {
		return image_thumb;
	}
	public void setImage_thumb(String image_thumb) {
		this.image_thumb = image_thumb;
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
	public void setVote_id(String vote_id){
		this.vote_id = vote_id;
	}

	public ArrayList<VoteResult> getVoteResults() {
		return voteResults;
	}

	public void setVoteResults(ArrayList<VoteResult> voteResults) {
		this.voteResults = voteResults;
	}

	/**
	 * With a null jo nothing is read, so every string field stays null and both lists stay empty.
	 */
	public VoteDetail(JSONObject jo) throws RequestException {
		super();

		try {
			if (jo != null) {

				this.id = get(jo, "id");
				this.workgroup_id =  get(jo, "workgroup_id");
				this.post_uid =  get(jo, "post_uid");
				this.vote_status =  get(jo, "vote_status");
				this.vote_type =  get(jo, "vote_type");
				this.is_anonymous =  get(jo, "is_anonymous");
				this.total_user_num =  get(jo, "total_user_num");
				this.finish_user_num =  get(jo, "finish_user_num");
				this.title =  get(jo, "title");
				this.content =  get(jo, "content");
				// getJSONObject throws JSONException when options is missing or not an object, and
				// construction then ends with a RequestException.
				JSONObject options = jo.getJSONObject("options");

				// 选项以 "1".."n" 为键
				int len = options.length();
				// Counts from 1 to the number of entries rather than walking the actual keys. For
				// options {"1":"Yes","2":"No"}, len is 2 and choices becomes ["Yes","No"].
				for(int i = 1;i <= len;i++){
					String option = get(options,""+i);
					choices.add(option);
				}
				this.post_nickname =  get(jo, "post_nickname");
				this.image_str =  get(jo, "image_str");
				this.image_thumb =  get(jo, "image_thumb");
				this.create_time =  get(jo, "create_time");
				this.end_time =  get(jo, "end_time");

				// getJSONArray below throws when the value is not an array, which again surfaces
				// as RequestException.
				if (!get(jo,"vote_result").equals("")){

					JSONArray VoteResult_array = jo.getJSONArray("vote_result");

                    for(int i = 0;i < VoteResult_array.length();i++){
                        // Each element must be an object; its four strings go to VoteResult in the
                        // order option id, name, count, proportion.
                        JSONObject jsonObject = VoteResult_array.getJSONObject(i);
                        String option_id = get(jsonObject,"option_id");
                        String option_name = get(jsonObject,"option_name");
                        String vote_num = get(jsonObject,"vote_num");
                        String propotion = get(jsonObject,"proportion");

                        VoteResult voteResult = new VoteResult(option_id,option_name,vote_num,propotion);
                        voteResults.add(voteResult);
                    }
				}

				log_i(this.toString());
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}


}
