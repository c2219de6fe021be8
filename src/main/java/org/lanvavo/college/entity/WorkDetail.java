/*
 * Holds one task record that can be built three ways: from a JSON object, from explicit arguments,
 * or back from an Android Parcel. The JSON constructor copies scalar fields through the inherited
 * get and getInt helpers. It builds Ccpersion entries from hear_user_list and UpImages entries
 * from images_list, and parses the schedule_list text into OKRInfoProgress entries. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order. cc_list, cc_arr,
 * schedule_list, allScheduleLists and the two delay counts do not travel through a Parcel.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class WorkDetail extends BaseManager implements Parcelable {

	private String id;
	private String task_status;
	/**
	 * The numeric form of task_status; both come from the same JSON key and are written to the
	 * Parcel separately.
	 */
	private int task_status_n; // 整数
	private String do_uid; // 接手人ID
	private String do_avatar; // 接手人头像
	private String do_nickname; // 接手人昵称
	private String do_usercode; // 接手人工号
	private String do_avatar_large; // 接手人头像-大
	private int do_is_activated; // 接手人激活状态
	private String workgroup_id;
	/**
	 * Filled from the JSON key start_time, not begin_time.
	 */
	private String begin_time;
	private String end_time;
	private String content;
	private String post_nickname;// 任务创建人
	private String create_time;// 任务创建时间
	private String post_uid; //任务创建者id
	private String multi_task_id; // 任务组id
	private String repeat_name; //重复周期名 （工作）
	private String repeat_custom_name;// 重复周期名（自定义）
	private String repeat_custom_val;// 重复周期的具体参数字符串
	private String remind_time;// 提醒时间
	private String is_remind;//是否已经提醒
	private int reply_num;
	/**
	 * ccnum and first_cc_name are set by the argument constructor and the Parcel constructor,
	 * never by the JSON constructor, where they keep 0 and null.
	 */
	private int ccnum;
	private String first_cc_name;
	private String period_schedule_name;    //计划时间表，开始周期名  （工作）
	private String period_schedule_val;		//计划时间表，参数 （工作）
	/**
	 * Starts empty; the JSON constructor appends to it, and the Parcel constructor replaces it
	 * with the list read back.
	 */
	private ArrayList<UpImages> images_list = new ArrayList<UpImages>();//图片列表
	/**
	 * Not written to a Parcel, so an unparcelled copy keeps the empty list from this initializer.
	 */
	private ArrayList<Ccpersion> cc_list = new ArrayList<Ccpersion>();// 抄送人
	private String audio;	// 语音
	private String duration;//语音时长

	private String schedule_num;	//计划条数

	/**
	 * The raw hear_user_list array from which cc_list was built; getcc_arr returns cc_list, not
	 * this.
	 */
	private JSONArray cc_arr;

	private String repeat_stop_time;

	//延迟次数
	private String delay_num;

	//延迟审核次数
	private String delay_notice_num;

	/**
	 * Does not set repeat_custom_name, repeat_custom_val, is_remind, schedule_num
	 * or the delay counts; they stay null.
	 */
	public WorkDetail(String id,String task_status,int task_status_i,String do_uid,String do_avatar,
					  String do_nickname,String do_usercode,String do_avatar_large,int do_is_activated,
					  String workgroup_id,String begin_time,String end_time,String content,String post_nickname,String create_time,
					  String post_uid,String multi_task_id,String repeat_name,String remind_time,int reply_num,int ccnum,
					  String first_cc_name,String audio, String duration,String period_schedule_val,String period_schedule_name,
					  String repeat_stop_time){
		// Arguments map to fields by name except task_status_i, which fills task_status_n.
		// period_schedule_val comes before period_schedule_name in the argument list, the reverse
		// of the field order, so callers must pass them in that order.
		this.id = id;
		this.task_status = task_status;
		this.task_status_n = task_status_i;
		this.do_uid = do_uid;
		this.do_avatar = do_avatar;
		this.do_nickname = do_nickname;
		this.do_usercode = do_usercode;
		this.do_avatar_large = do_avatar_large;
		this.do_is_activated = do_is_activated;
		this.workgroup_id = workgroup_id;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.content = content;
		this.post_nickname = post_nickname;
		this.create_time = create_time;
		this.post_uid = post_uid;
		this.multi_task_id = multi_task_id;
		this.repeat_name = repeat_name;
		this.remind_time = remind_time;
		this.reply_num = reply_num;
		this.ccnum = ccnum;
		this.first_cc_name = first_cc_name;
		this.audio = audio;
		this.duration = duration;
		this.period_schedule_val = period_schedule_val;
		this.period_schedule_name = period_schedule_name;
		this.repeat_stop_time = repeat_stop_time;
	}

	/**
	 * 使用JSONObject对象来初始化
	 * 
	 * @param jo
	 * @throws RequestException
	 */
	public WorkDetail(JSONObject jo) throws RequestException {
		super();

		try {
			// A null jo skips all parsing: strings stay null, ints stay 0, both lists stay empty
			// and allScheduleLists stays null.
			if (jo != null) {
				this.id   = get(jo, "id");
				this.task_status   = get(jo, "task_status");
				this.task_status_n   = getInt(jo,"task_status");
				this.do_uid   = get(jo, "do_uid");
				this.do_nickname   = get(jo, "do_nickname");
				this.do_avatar   = get(jo, "do_avatar");
				this.do_avatar_large   = get(jo, "do_avatar_large");
				this.do_usercode   = get(jo, "do_usercode");
				this.do_is_activated   = getInt(jo, "do_is_activated");
				this.workgroup_id   = get(jo, "workgroup_id");
				this.begin_time   = get(jo, "start_time");
				this.end_time   = get(jo, "end_time");


				// The list is built only when hear_user_list is present, non-null and a JSONArray;
				// a value of any other type is skipped without error. Each element must be an
				// object, or getJSONObject throws and construction fails with RequestException.
				if(!jo.isNull("hear_user_list")){
					Object obj = jo.get("hear_user_list");
					if(obj instanceof JSONArray){
						cc_arr = (JSONArray) obj;
						int i;
						int le = cc_arr.length();
						for(i=0; i<le; i++){
							JSONObject ccObject = cc_arr.getJSONObject(i);
							Ccpersion oCcperson = new Ccpersion(ccObject);
							cc_list.add(oCcperson);
						}
					}
				}

				// The second test uses the string form from get to skip an empty value.
				// getJSONArray then throws JSONException if the value is not an array.
				if (!jo.isNull("images_list")&&get(jo,"images_list").length()>0){
					JSONArray jsonArray = jo.getJSONArray("images_list");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// The cast throws ClassCastException for a non-object element, and
							// that exception is not a JSONException, so it leaves the constructor
							// unwrapped.
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							UpImages upImages = new UpImages(jsonObject);
							images_list.add(upImages);
						}
					}
				}

				this.content   = get(jo, "content");
				this.post_nickname   = get(jo, "post_nickname");
				this.create_time   = get(jo, "create_time");
				this.post_uid   = get(jo, "post_uid");

				this.multi_task_id   = get(jo, "multi_task_id");
				this.repeat_name   = get(jo, "repeat_name");
				this.repeat_custom_name   = get(jo, "repeat_custom_name");
				this.repeat_custom_val   = get(jo, "repeat_custom_val");
				this.remind_time   = get(jo, "remind_time");
				this.is_remind   = get(jo, "is_remind");
				this.reply_num   = getInt(jo, "reply_num");
				this.audio = get(jo,"audio");
				this.duration = get(jo,"duration");

				this.period_schedule_name = get(jo,"period_schedule_name");
				this.period_schedule_val = get(jo,"period_schedule_val");
				this.schedule_num = get(jo, "schedule_num");
				// Kept as text; the block below parses it into allScheduleLists.
				this.schedule_list = get(jo, "schedule_list");
				this.repeat_stop_time = get(jo, "repeat_stop_time");

				this.delay_num = get(jo, "delay_num");
				this.delay_notice_num = get(jo, "delay_notice_num");
				// schedule_list 是 JSON 数组字符串
				if (getSchedule_list() != null && !getSchedule_list().isEmpty()) {
					// allScheduleLists is created only here, so it stays null when schedule_list
					// is null or empty. For "[{...},{...}]" it gets two OKRInfoProgress entries.
					// Text that is not a JSON array makes the JSONArray constructor throw, ending
					// in RequestException.
					allScheduleLists = new ArrayList<>();
					JSONArray nearly_array = new JSONArray(getSchedule_list());
					for (int i = 0; i < nearly_array.length(); i++) {
						JSONObject jsonObject = nearly_array.getJSONObject(i);
						if (jsonObject != null) {
							allScheduleLists.add(new OKRInfoProgress(jsonObject));
						}
					}
				}

				log_i(this.toString());
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}

	/**
	 * Includes only id, so the constructor's log line reads like WorkDetail [id=42] and shows no
	 * other field.
	 */
	@Override
	public String toString() {
		return "WorkDetail [id=" + id  + "]";
	}

	public String getId() {
		return id;
	}

	public String getdo_uid() {
		return do_uid;
	}
	public String getdo_nickname() {
		return do_nickname;
	}
	public String getdo_avatar() {
		return do_avatar;
	}
	public String getdo_avatar_large() {
		return do_avatar_large;
	}
	public String getdo_usercode() {
		return do_usercode;
	}
	public int getdo_is_activated() {
		return do_is_activated;
	}
	
	public String getBegin_time() {
		return begin_time;
	}

	/**
	 * Returns end_time, the same value as getend_time.
	 */
	public String getFinish_time() {
		return end_time;
	}

	public String gettask_status() {
		return task_status;
	}

	public int gettask_status_n() {
		return task_status_n;
	}
	/**
	 * Changes only the text status; task_status_n keeps its earlier value, so the two can differ
	 * afterwards.
	 */
	public void settask_status(String strstatus) {
		task_status = strstatus;
	}
	
	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getend_time() {
		return end_time;
	}

	public void set_end_time(String new_endtime) {
		end_time = new_endtime;
	}
	
	/**
	 * Returns cc_list by reference, not the raw cc_arr array.
	 */
	public ArrayList<Ccpersion> getcc_arr() {
		return cc_list;
	}

	/**
	 * Stores the passed list itself, so later changes to it by the caller show here.
	 */
	public void setcc_arr(ArrayList<Ccpersion> alCc) {
		 cc_list = alCc;
	}


	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public void setimages_list(ArrayList<UpImages> imagesList) {
		 images_list = imagesList;
	}

	/**
	 * Returns content, the same value as getContent.
	 */
	public String getWork_name() {
		return content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getpost_nickname(){ return post_nickname;}

	public String getcreate_time(){ return create_time;}

	public String getpost_uid(){ return post_uid;}

	public String getmulti_task_id(){ return multi_task_id;}

	public String getrepeat_name(){ return repeat_name;}

	public String getrepeat_custom_name(){ return repeat_custom_name;}

	public String getrepeat_custom_val(){ return repeat_custom_val;}

	public void setRepeat_name(String str){ repeat_name = str;}

	public void setRepeat_custom_name(String str){ repeat_custom_name = str;}

	public void setRepeat_custom_val(String str){  repeat_custom_val = str;}

	public String getremind_time() {
		return remind_time;
	}

	public void setremind_time(String strremindtime){remind_time = strremindtime;}

	public String getis_remind() {
		return is_remind;
	}

	public int getreply_num() {
		return reply_num;
	}

	public String getAudio() {return audio;}

	public String getDuration() {return duration;}

	public String getPeriod_schedule_name() {return period_schedule_name;}

	public String getPeriod_schedule_val() {return period_schedule_val;}

	public void setAudio(String auData) {audio = auData;}

	public void setDuration(String strDuration) {duration = strDuration;}

	public void setPeriod_schedule_name(String strName) {period_schedule_name = strName;}

	public void setPeriod_schedule_val(String strVal) {period_schedule_val = strVal;}

	public String getSchedule_num(){ return schedule_num;}

	private String schedule_list;

	public String getSchedule_list() {
		return schedule_list;
	}

	/**
	 * May return null: the list is created only when schedule_list held text, and the Parcel
	 * constructor does not restore it.
	 */
	public ArrayList<OKRInfoProgress> getAllScheduleLists() {
		return allScheduleLists;
	}

	private ArrayList<OKRInfoProgress> allScheduleLists ;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A change to one side must be
	 * mirrored on the other, or later values shift onto the wrong fields. Here cc_list starts
	 * empty from its initializer, while schedule_list, allScheduleLists, cc_arr and both delay
	 * counts stay null.
	 */
	protected WorkDetail(Parcel in) {
		id = in.readString();
		task_status = in.readString();
		task_status_n = in.readInt();
		do_uid = in.readString();
		do_avatar = in.readString();
		do_nickname = in.readString();
		do_usercode = in.readString();
		do_avatar_large = in.readString();
		do_is_activated = in.readInt();
		workgroup_id = in.readString();
		begin_time = in.readString();
		end_time = in.readString();
		content = in.readString();
		post_nickname = in.readString();
		create_time = in.readString();
		post_uid = in.readString();
		multi_task_id = in.readString();
		repeat_name = in.readString();
		repeat_custom_name = in.readString();
		repeat_custom_val = in.readString();
		remind_time = in.readString();
		is_remind = in.readString();
		reply_num = in.readInt();
		ccnum = in.readInt();
		first_cc_name = in.readString();
		// Rebuilds the images through UpImages.CREATOR, matching writeTypedList on the writing
		// side.
		images_list = in.createTypedArrayList(UpImages.CREATOR);
		audio = in.readString();
		duration = in.readString();
		period_schedule_name = in.readString();
		period_schedule_val = in.readString();
		schedule_num = in.readString();
		repeat_stop_time = in.readString();
	}
	/**
	 * Lets Android rebuild a WorkDetail from a Parcel through the protected constructor.
	 */
	public static final Creator<WorkDetail> CREATOR = new Creator<WorkDetail>() {
		@Override
		public WorkDetail createFromParcel(Parcel in) {
			return new WorkDetail(in);
		}

		@Override
		public WorkDetail[] newArray(int size) {
			return new WorkDetail[size];
		}
	};

	/**
	 * Returns 0 because nothing written here is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 32 values, images as a typed list; keep this order identical to the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(task_status);
		dest.writeInt(task_status_n);
		dest.writeString(do_uid);
		dest.writeString(do_avatar);
		dest.writeString(do_nickname);
		dest.writeString(do_usercode);
		dest.writeString(do_avatar_large);
		dest.writeInt(do_is_activated);
		dest.writeString(workgroup_id);
		dest.writeString(begin_time);
		dest.writeString(end_time);
		dest.writeString(content);
		dest.writeString(post_nickname);
		dest.writeString(create_time);
		dest.writeString(post_uid);
		dest.writeString(multi_task_id);
		dest.writeString(repeat_name);
		dest.writeString(repeat_custom_name);
		dest.writeString(repeat_custom_val);
		dest.writeString(remind_time);
		dest.writeString(is_remind);
		dest.writeInt(reply_num);
		dest.writeInt(ccnum);
		dest.writeString(first_cc_name);
		dest.writeTypedList(images_list);
		dest.writeString(audio);
		dest.writeString(duration);
		dest.writeString(period_schedule_name);
		dest.writeString(period_schedule_val);
		dest.writeString(schedule_num);
		dest.writeString(repeat_stop_time);
	}

	public String getRepeat_stop_time() {
		return repeat_stop_time;
	}

	public void setRepeat_stop_time(String repeat_stop_time) {
		this.repeat_stop_time = repeat_stop_time;
	}

	/**
	 * Parses the stored text on each call: "3" gives 3, while null, empty or non-numeric text such
	 * as "2.5" gives 0. After unparcelling, delay_num is null, so this returns 0.
	 */
	public int getDelay_num() { //延迟次数
		try {
			return Integer.parseInt(delay_num);
		}catch (NumberFormatException e){
			return 0;
		}
	}

	/**
	 * Parses the same way as getDelay_num, so null or non-numeric text gives 0.
	 */
	public int getDelay_notice_num() {	//延迟审核次数
		try {
			return Integer.parseInt(delay_notice_num);
		}catch (NumberFormatException e){
			return 0;
		}
	}

	/**
	 * Only delay_notice_num has a setter; delay_num is written only by the JSON constructor.
	 */
	public void setDelay_notice_num(String delay_notice_num) {
		this.delay_notice_num = delay_notice_num;
	}
}
