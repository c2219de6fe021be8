/*
 * Flattens many kinds of feed item into one record whose category string tells them apart: tasks
 * "2", approvals "6", reports "7", notes "8", announcements "9", OKRs "11" and votes "12". A
 * record is built in one of several ways: parsed from a server JSON object, adapted from another
 * entity object, assembled from the user's own input before sending (id -1), or rebuilt from an
 * Android Parcel. Several of these paths derive the same two fields. deal_time falls back to the
 * start time and then the creation time when it is blank or zero-prefixed, and sort_time follows
 * filed_time once the item is archived. The parcel write and read sequences must stay in exactly
 * the same order.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

/**
 * Shares id, category, sort_time, is_filed, local_create_time and the JSON and null helpers with
 * Work_Common. Fields that the parcel sequence leaves out are not carried across a Parcel.
 */
public class WorkList extends Work_Common implements Parcelable{

	//work
	public String workgroup_id;//小组id
	public String post_uid;//发工作的UID
	public String task_status;//工作状态
	public String start_time;//开始时间
	public String end_time;//结束时间
	public String period_summary_name;//周期总结名称
	public String period_summary_val;
	public String second_line;//内容第二行
	public String summary_notice_time;
	public String do_uid;//当前负责人UID
	public String do_nickname;//当前负责人昵称
	public String create_time;//发工作时间(服务器时间)
	public String finish_time;//截止时间
	public String is_diary;//是否日记
	public String sendsuccess;//是否发送成功
	public String is_ignore;
	public String deal_time;//处理时间
	public String is_read;
	public String is_delete;
	public String remind_time;//提醒时间
	public String current_time;//服务器时间
	public String add_workmate_uids;//添加的日程共同处理人的UID
	public String do_phone_usernames;//添加的日程提醒人
	public String hear_phone_usernames;//添加的日程提醒人
	public String filed_time;//归档时间，用于归档排序
	public String audio;//语音文件
	public String duration;//语音时长

	/**
	 * Set only through the accessors or the short constructor below, and not written to the
	 * Parcel.
	 */
	private String ids;
	private String uid;
	private String name;
	private String createtime;
	private String member_name;
	public String getIds(){ return ids;}
	public void setIds(String ids){ this.ids = ids;}
	public String getUid(){ return uid;}
	public void setUid(String uid){ this.uid = uid;}
	public String getName(){ return name;}
	public void setName(String name){ this.name = name;}
	public String getCreatetime(){ return createtime;}
	public void setCreatetime(String createtime){ this.createtime = createtime;}
	public String getMember_name(){ return member_name;}
	public void setMember_name(String member_name){ this.member_name = member_name;}
	

	public WorkList(){
		
	}
	/**
	 * Copies createtime into create_time as well, so code that reads the shared create_time field
	 * sees the same value. All other public fields stay at their defaults.
	 */
	public WorkList(String ids,String uid,String name,String createtime,String member_name,String category){
		this.ids = ids;
		this.uid=uid;
		this.name=name;
		this.createtime=createtime;
		this.member_name=member_name;
		this.category=category;
		this.create_time=createtime;
	}
	
	public String repeat_name;//重复方式(每年,每月,每周等)
	public String content;//工作内容
	public String post_nickname;//发起人昵称
	public String repeat_end_time;//重复提醒截止时间
	/**
	 * In the JSON path, when this is 0 it falls back to id for categories other than "6" and "7".
	 */
	public int multi_do_user_num;//多人工作，处理人数量
	public int multi_task_id;//多人工作id
	public int multi_finish_num;//多人工作处理数量
	public int attachment_type;//附件类型
	public String attachment_url;//根据附件类型定义
	/**
	 * Private, set only by settoptime, and not parcelled, so it resets to 0 after unparcelling.
	 */
	private int top_time;//置顶的时间
	public String period_schedule_val;
	public String period_schedule_name;
	public String repeat_stop_time;
	public String ma_id;//公共审批编号

	/**
	 * Base constructor for a locally stored task row, which the three longer constructors below
	 * delegate to. After copying the arguments, it derives period_schedule_name, deal_time and
	 * sort_time.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,String post_nickname,String task_status, 
			String start_time,String end_time,String second_line,String repeat_name,String content
			,String repeat_end_time,String do_uid, String do_nickname,String create_time,String finish_time,
			int attachment_type, String sendsuccess,String is_ignore,String deal_time,String is_read,String is_delete, 
			int multi_do_user_num,String category,int multi_task_id,int multi_finish_num,String attachment_url,
			String remind_time,int is_filed,String filed_time,String audio,String duration,String period_schedule_val) {
		super();
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.post_uid = post_uid;
		this.task_status = task_status;
		this.start_time = start_time;
		this.end_time = end_time;
		this.second_line = second_line;
		this.repeat_name = repeat_name;
		this.content = content;
		this.post_nickname = post_nickname;
		this.repeat_end_time = repeat_end_time;
		this.do_uid = do_uid;
		this.do_nickname = do_nickname;
		this.create_time = create_time;
		this.finish_time = finish_time;
		this.sendsuccess = sendsuccess;
		this.is_ignore = is_ignore;
		this.deal_time = deal_time;
		this.is_read = is_read;
		this.is_delete = is_delete;
		this.category = category;
		this.multi_do_user_num = multi_do_user_num;
		this.multi_task_id = multi_task_id;
		this.multi_finish_num = multi_finish_num;
		this.attachment_type = attachment_type;
		this.attachment_url = attachment_url;
		this.remind_time = remind_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.audio = audio;
		this.duration = duration;
		this.period_schedule_val=period_schedule_val;

		// Maps the schedule code to its label. Any other value, including null, leaves
		// period_schedule_name null. For example, "7" gives the weekly label, and "14" gives
		// nothing.
		if("-1".equals(period_schedule_val)){
			period_schedule_name="不汇报";
		}else if("0".equals(period_schedule_val)){
			period_schedule_name="结束时汇报";
		}else if("1".equals(period_schedule_val)){
			period_schedule_name="日汇报";
		}else if("7".equals(period_schedule_val)){
			period_schedule_name="周汇报";
		}else if("30".equals(period_schedule_val)){
			period_schedule_name="月汇报";
		}
		
		// A value such as "0000-00-00 00:00:00" counts as unset because it starts with "0".
		// Example: with deal_time "0000-00-00 00:00:00", start_time "" and create_time "2020-01-02
		// 10:00:00", deal_time becomes the creation time.
		if(this.deal_time==null||this.deal_time.length()==0||this.deal_time.startsWith("0")){
			//如果没有处理时间，就使用开始时间，开始时间没有就使用创建时间
			if(isNull(start_time)||start_time.startsWith("0")){
				this.deal_time = create_time;	
			}else{
				this.deal_time = start_time;
			}
		}
		
		// Archived items sort by archive time. Everything else sorts by creation time, unlike the
		// JSON constructor, which uses deal_time.
		if(this.is_filed==1){
			this.sort_time=filed_time;
		}else{
			this.sort_time=create_time;
		}
	}
	
	/**
	 * Filled by the longer constructors and by the adapters. Neither this nor ccnum is written to
	 * the Parcel.
	 */
	public String ccname;//抄送人
	public int ccnum;//抄送人数量
	public String getMa_id() {
		return ma_id;
	}
	/**
	 * Adds the carbon-copy data, the local creation timestamp l and the period summary name on top
	 * of the base constructor.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,String post_nickname,String task_status, 
			String start_time,String end_time,String second_line,String repeat_name,String content
			,String repeat_end_time,String do_uid, String do_nickname,String create_time,String finish_time,
			int attachment_type, String sendsuccess,String is_ignore,String deal_time,String is_read,String is_delete, 
			int multi_do_user_num,String category,int multi_task_id,int multi_finish_num,String attachment_url,
			String remind_time,long l, int is_filed,String filed_time,int ccnum, String ccname,String period_summary_name,String audio,String duration,String period_schedule_val) {
		this(id,  workgroup_id,  post_uid, post_nickname, task_status,  start_time, end_time, second_line, repeat_name, content, repeat_end_time, do_uid,  do_nickname, create_time,
				finish_time,  attachment_type,  sendsuccess, is_ignore, deal_time, is_read, is_delete,  multi_do_user_num, category, multi_task_id, multi_finish_num,  attachment_url,
				remind_time,  is_filed, filed_time,  audio, duration, period_schedule_val);
		this.ccname=ccname;
		this.ccnum=ccnum;
		this.local_create_time=l;
		this.period_summary_name=period_summary_name;
	}
	/**
	 * Same as the previous constructor, and also keeps repeat_stop_time.
	 */
	public WorkList(int id, String workgroup_id, String post_uid,String post_nickname,String task_status, 
			String start_time,String end_time,String second_line,String repeat_name,String content
			,String repeat_end_time,String do_uid, String do_nickname,String create_time,String finish_time,
			int attachment_type, String sendsuccess,String is_ignore,String deal_time,String is_read,String is_delete, 
			int multi_do_user_num,String category,int multi_task_id,int multi_finish_num,String attachment_url,
			String remind_time,long l, int is_filed,String filed_time,int ccnum, String ccname,String period_summary_name,String audio,String duration,String period_schedule_val, String repeat_stop_time,int len) {
		this(id,  workgroup_id,  post_uid, post_nickname, task_status,  start_time, end_time, second_line, repeat_name, content, repeat_end_time, do_uid,  do_nickname, create_time,
				finish_time,  attachment_type,  sendsuccess, is_ignore, deal_time, is_read, is_delete,  multi_do_user_num, category, multi_task_id, multi_finish_num,  attachment_url,
				remind_time,  is_filed, filed_time,  audio, duration, period_schedule_val);
		this.ccname=ccname;
		this.ccnum=ccnum;
		this.local_create_time=l;
		this.period_summary_name=period_summary_name;
		this.repeat_stop_time=repeat_stop_time;
	}
	/**
	 * Same additions as the two constructors above, plus period_summary_val and ma_id. ma_id is
	 * the only one of these extra fields that survives a Parcel round trip.
	 */
	public WorkList(int id, String workgroup_id, String post_uid, String post_nickname,
			String task_status, String start_time, 
			String end_time, String second_line, String repeat_name,
			String content, String repeat_end_time, String do_uid,
			String do_nickname, String create_time, String finish_time,
			int attachment_type, String sendsuccess, String is_ignore, String deal_time,
			String is_read, String is_delete, int multi_do_user_num,
			String category, int multi_task_id, int multi_finish_num,
			String attachment_url, String remind_time,long l, int is_filed, String filed_time,
			int ccnum, String ccname, String period_summary_name, String period_summary_val,
			String audio,String duration, String period_schedule_val, String ma_id) {
		this(id,  workgroup_id,  post_uid, post_nickname, task_status,  start_time, end_time, second_line, repeat_name, content, repeat_end_time, do_uid,  do_nickname, create_time,
				finish_time,  attachment_type,  sendsuccess, is_ignore, deal_time, is_read, is_delete,  multi_do_user_num, category, multi_task_id, multi_finish_num,  attachment_url,
				remind_time,  is_filed, filed_time,  audio, duration, period_schedule_val);
		this.ccname=ccname;
		this.ccnum=ccnum;
		this.local_create_time=l;
		this.period_summary_name=period_summary_name;
		this.period_summary_val=period_summary_val;
		this.ma_id= ma_id;
	}
	//审批相应
	public WorkList(Approve approve){
		this.id=approve.id;
		this.workgroup_id="";
		this.post_uid=approve.getpost_uid();//发起者id
		this.post_nickname=approve.getpost_nickname();//发起者名称
		this.task_status=approve.getapprove_status();
		this.period_summary_name=approve.gettitle();
		this.period_summary_val=String.valueOf(approve.getstatus());//审批的状态
		this.content=approve.getcontent();
		this.create_time=approve.getcreate_time();
		this.deal_time=approve.getdeal_time();
		this.is_delete=String.valueOf(approve.getis_delete());
		this.category="6";
		this.do_uid=approve.getdo_uid();
		this.do_nickname=approve.getdo_nickname();
		this.multi_do_user_num=approve.getdo_user_num();
		
		this.sort_time=approve.sort_time;
		this.is_filed=approve.is_filed;
		this.ccname=approve.getCopy_nickname();
		// The copy-source uid is stored in multi_task_id when it parses as an int. A null or
		// non-numeric value also raises NumberFormatException here, which leaves multi_task_id at
		// 0.
		try{
			this.multi_task_id=Integer.parseInt(approve.getCopy_from_uid());
		}catch(NumberFormatException e){
			
		}
		
	}
	//汇报
	public WorkList(Report info) {
		this.id=info.id;
		this.workgroup_id="";
		this.post_uid=info.getpost_uid();//发起者id
		this.post_nickname=info.getpost_nickname();//发起者名称
		this.content=info.getcontent();
		this.start_time=info.getcreate_time();
		this.create_time=info.getcreate_time();
		this.deal_time=info.getdeal_time();
		this.is_delete=String.valueOf(info.getis_delete());
		this.category="7";
		this.finish_time=info.getweek();
		this.do_uid=info.getdo_uid();
		this.do_nickname=info.getdo_nickname();
		this.multi_do_user_num=info.getdo_user_num();
		this.multi_finish_num=info.getread_num();
		
		this.sort_time=info.sort_time;
		this.is_filed=info.is_filed;
		this.period_summary_val=info.getStatus();
		this.period_summary_name=info.getTitle();
		this.task_status=String.valueOf(info.getWorkreport_status());
		this.ccname=info.getCopy_nickname();
		// Same parse rule as the approval adapter: a failed parse leaves multi_task_id at 0.
		try{
			this.multi_task_id=Integer.parseInt(info.getCopy_from_uid());
		}catch(NumberFormatException e){
			
		}
	}
	
	//公告
	public WorkList(GongGao info,String do_uid){
		this.id=info.id;
		this.local_create_time=info.local_create_time;
		this.workgroup_id=info.getworkgroup_id();
		this.post_uid=info.getcreate_uid();//发起者id
		this.post_nickname=info.getcreate_nickname();//发起者名称
		this.task_status=info.getis_read();//是否已读
		this.period_summary_name=info.getcontent();
		this.period_summary_val="";
		this.content=info.gettitle();
		this.start_time=info.getcreate_time();
		this.create_time=info.getcreate_time();
		this.deal_time=info.getDeal_time();
		this.is_delete="0";
		this.category="9";
		this.do_uid=do_uid;
		this.sort_time=info.sort_time;
		this.is_filed=info.is_filed;
		this.sendsuccess=info.getSendstatus();
	}
	//笔记汇总
	public WorkList(NoteInfo info) {
		this.id=info.id;
		this.multi_finish_num = info.getNoteStatus(); 
		this.attachment_type = info.getAttachmentType();
		this.content = info.getContent(); 
		this.second_line = info.getSecondLine();
		this.remind_time = info.getDuration();
		this.attachment_url = info.getAttachmentUrl();
		this.deal_time = info.getDealTime();

		this.category = "8";
		
		this.sort_time=info.sort_time;
		this.local_create_time=info.local_create_time;
		
		this.sendsuccess=info.getSendstatus();
		
		// Overwrites the second-line value set above, so the note title is what remains in
		// second_line.
		this.second_line=info.getTitle();
		
	}
	//OKR
	public WorkList(OKRInfo info) {
		this.id=info.id;
		this.workgroup_id=info.getWorkgroup_id();
		this.post_uid=info.getPost_uid();
		this.task_status=String.valueOf(info.getOkr_status());
		this.content=info.getObjective();
		this.start_time=info.getStart_date();
		this.end_time=info.getEnd_date();
		this.post_nickname=info.getPost_nickname();
		this.create_time=info.getCreate_time();

		
		this.category = "11";
		
		this.is_filed = info.getIs_filed();
		this.filed_time = info.getFiled_time();
		
		this.sort_time=info.sort_time;
		this.local_create_time=info.local_create_time;
		
		this.sendsuccess=info.getSendstatus();
		
	}
	
	//投票
	public WorkList(Vote info,String do_uid) {
		this.id=info.id;
		this.workgroup_id="";
		this.post_uid=info.getSender_uid();//发起者id
		this.post_nickname=info.getSender_name();//发起者名称
		this.task_status=info.getVote_status();
		this.period_summary_name=info.getVote_content();
		this.period_summary_val="";
		this.content=info.getVote_title();
		this.start_time=info.getCreate_time();
		this.create_time=info.getCreate_time();
		this.deal_time=info.getDeal_time();
		this.is_delete="0";
		this.category="12";
		this.do_uid=do_uid;
		this.sort_time=info.sort_time;
		this.is_filed=info.is_filed;
	}
	//本地新建工作
	public WorkList(NewWorkParam param, User user, SimpleUser suser,int multi_do_user_num,String create_time,long local_create_time,int ccnum, String ccname) {
		int category=param.getCategory();
		if(category==2){
			
			
			this.id=-1;
			this.workgroup_id=param.getWorkgroup_id();
			this.post_uid=user.getId();
			// Task status "1" marks a task addressed to the poster themself, and "2" marks one
			// sent to someone else.
			if(this.post_uid.equals(suser.client_id)){
				this.task_status="1";	//1为自己发送自己
			}else{
				this.task_status="2";
			}
			String start_time=param.getStart_time();
			// A missing or zero-prefixed start time falls back to the creation time, so a new task
			// always has a start time to show.
			if(isNull(start_time)||start_time.startsWith("0")){
				start_time = create_time;
			}
			this.start_time=start_time;
			this.end_time=param.getEnd_time();
			this.content=param.getContent();
			
			//找出内容的第二行
			String con=this.content;
			// Takes up to 50 characters after the first newline. Example: "Title\nbody text" gives
			// index 5 and length 15, so len is 9 and second_line is "body text". A newline at
			// position 0 or as the last character, or no newline at all, gives "". The slice can
			// include later newlines.
			int index=con.indexOf("\n");
			int length=con.length();
			if(index>0&&index<length-1){
				int len=length-index-1;
				if(len>50)
					len=50;
				this.second_line=con.substring(index+1, index+1+len);
			}else{
				this.second_line="";
			}
			
			String repeat_name=param.getRepeat_name();
			// For the custom repeat label, the custom value is inserted after the first character
			// of the custom name. For example, name "XY" with value "3" gives "X3Y". The custom
			// name must be non-empty.
			if("自定义".equals(repeat_name)){
				String custom_name=param.getRepeat_custom_name();
				String custom_val=param.getRepeat_custom_val();
				this.repeat_name=custom_name.substring(0,1)+custom_val+custom_name.substring(1);
			}else{
				this.repeat_name=repeat_name;
			}
			
			this.post_nickname=user.getNickname();
			this.repeat_end_time="0000-00-00 00:00:00";
			this.do_uid=suser.getClient_id();
			String do_nickname=suser.getNickname();
			// With no nickname, the 11-digit mobile is masked, for example "12345678901" becomes
			// "123****8901". Any other mobile value is shown as is.
			if(isNull(do_nickname)){
				String username=suser.getmobile();
				if(username!=null&&username.length()==11){
					do_nickname=username.substring(0,3)+"****"+username.substring(7);	//取头3位和尾4位,中间四个*号
				}else{
					do_nickname=username;
				}
			}
			this.do_nickname=do_nickname;
			this.create_time=create_time;
			this.finish_time="0000-00-00 00:00:00";
			this.sendsuccess="0";
			this.is_ignore="0";
			this.deal_time=create_time;
			this.is_delete="0";
			this.category="2";
			this.multi_do_user_num=multi_do_user_num;
			this.multi_task_id = -1;
			this.multi_finish_num = 0;

			
			String images=param.getImages();
			if(!isNull(images)){
				// The separator contains no regex metacharacters, so split treats it literally. A
				// non-empty string always yields at least one element, so the first path becomes
				// the attachment: "p1a12b@p2" gives "p1".
				String[] i=images.split("a12b@");
				if(i!=null&&i.length>0){
					this.attachment_type = 1;	//取第一张图片作为附件
					this.attachment_url = i[0];
				}
			}
			String remind_time=param.getRemind_time();	
			// An empty remind time is stored as the all-zero timestamp, which other code here
			// treats as unset.
			if(isNull(remind_time)){
				this.remind_time = "0000-00-00 00:00:00";//提醒时间
			}else{
				this.remind_time = remind_time;//提醒时间
			}
			
			this.is_filed = 0;// 是否归档(0-未归档，1-已归档)
			this.filed_time =  "0000-00-00 00:00:00";//归档时间，用于归档排序
			this.sort_time = create_time;
			
			this.ccnum=ccnum;
			this.ccname=ccname;
			
			this.local_create_time=local_create_time;
			
			this.audio=param.getVoicepath();
			this.duration=param.getDuration();
			
			this.period_schedule_val=param.getPeriod_schedule_val();//周期汇报时间(-1=不汇报，0=结束时汇报，1=每日汇报，7=每周汇报，30=每月汇报)
			this.repeat_stop_time=param.getRepeat_stop_time();
			
			
		}else if(category==7){
			this.id=-1;
			this.workgroup_id=param.getWorkgroup_id();
			this.post_uid=user.getId();
			this.post_nickname=user.getNickname();
			this.task_status="1";
			

			this.start_time=param.getStart_time();
			this.end_time=param.getEnd_time();
			
			
			String images=param.getImages();
			if(!isNull(images)){
				String[] i=images.split("a12b@");//取第一张图片作为附件
				if(i!=null&&i.length>0){
					this.attachment_type = 1;
					this.attachment_url = i[0];
					this.period_summary_val="1";
				}
			}
			
			
			
			this.content=param.getContent();
			this.do_uid=suser.getClient_id();
			this.do_nickname=suser.getNickname();
			this.create_time=create_time;
			this.deal_time=create_time;
			this.multi_do_user_num=multi_do_user_num;
			this.multi_finish_num = 0;
			this.category="7";
			
			this.is_filed = 0;// 是否归档(0-未归档，1-已归档)
			this.filed_time =  "0000-00-00 00:00:00";//归档时间，用于归档排序
			this.sort_time = create_time;
			
			this.ccnum=ccnum;
			this.ccname=ccname;
			
			this.local_create_time=local_create_time;
			
			
		}else if(category==6){
			this.id=-1;
			this.workgroup_id=param.getWorkgroup_id();
			this.post_uid=user.getId();
			this.post_nickname=user.getNickname();
			this.task_status="0";
			

			this.start_time=param.getStart_time();
			this.end_time=param.getEnd_time();
			
			this.period_summary_name=param.getTitle();
			this.period_summary_val="0";
			
			
			String images=param.getImages();
			if(!isNull(images)){
				String[] i=images.split("a12b@");//取第一张图片作为附件
				if(i!=null&&i.length>0){
					this.attachment_type = 1;
					this.attachment_url = i[0];
				}
			}
			
			
			
			this.content=param.getContent();
			this.do_uid=suser.getClient_id();
			this.do_nickname=suser.getNickname();
			this.create_time=create_time;
			this.deal_time=create_time;
			this.multi_do_user_num=multi_do_user_num;
			this.multi_finish_num = 0;
			this.category="6";
			
			this.is_filed = 0;// 是否归档(0-未归档，1-已归档)
			this.filed_time =  "0000-00-00 00:00:00";//归档时间，用于归档排序
			this.sort_time = create_time;
			
			this.ccnum=ccnum;
			this.ccname=ccname;
			
			this.local_create_time=local_create_time;
			this.multi_task_id = param.getType();
			
			
		}else if(category==11){
			this.id=-1;
			this.workgroup_id=param.getWorkgroup_id();
			this.post_uid=user.getId();
			this.post_nickname=user.getNickname();
			this.task_status="0";
			

			this.start_time=param.getStart_time();
			this.end_time=param.getEnd_time();
			
			this.period_summary_name=param.getContent();
			this.content =param.getTitle();
			
			this.create_time=create_time;
			this.deal_time=create_time;
			
			this.category="11";
			
			this.is_filed = 0;// 是否归档(0-未归档，1-已归档)
			this.filed_time =  "0000-00-00 00:00:00";//归档时间，用于归档排序
			this.sort_time = create_time;
			
			this.local_create_time=local_create_time;
			
			
		}else if(category==12){
			this.id=-1;
			this.workgroup_id=param.getWorkgroup_id();
			this.post_uid=user.getId();
			this.post_nickname=user.getNickname();
			this.task_status="0";
			

			this.start_time=param.getStart_time();
			this.end_time=param.getEnd_time();
			
			this.period_summary_name=param.getContent();
			this.content =param.getTitle();
			
			this.create_time=create_time;
			this.deal_time=create_time;
			
			this.do_uid = user.getId();
			
			this.category="12";
			
			this.is_filed = 0;// 是否归档(0-未归档，1-已归档)
			this.filed_time =  "0000-00-00 00:00:00";//归档时间，用于归档排序
			this.sort_time = create_time;
			
			this.local_create_time=local_create_time;
			
			
		} 
		
	}
	
	
	/**
	 * Parses a server object. A null object leaves all fields at their defaults. A JSONException
	 * is rethrown wrapped in RequestException, so callers handle a single exception type.
	 */
	public WorkList(JSONObject obj) throws RequestException {
		try {
			if(obj!=null){
				this.category=get(obj,"d_type");
				// A missing or empty d_type is treated as a task, category "2", and the
				// multi_task_id check below relies on category being non-null.
				if(category==null||category.length()==0)
					category="2";
				
				this.id = getInt(obj, "id");
				this.content = get(obj, "content");
				this.start_time = get(obj, "start_time");
				this.end_time = get(obj, "end_time");
				this.workgroup_id = get(obj, "workgroup_id");
				this.task_status = get(obj, "task_status");
				this.post_uid = get(obj, "post_uid");// 发起者UID
				this.post_nickname = get(obj, "post_nickname");// 发起者昵称
				this.period_summary_name=get(obj, "period_summary_name");
				this.period_summary_val=get(obj, "period_summary_val");
				this.summary_notice_time=get(obj, "summary_notice_time");
				this.do_uid = get(obj, "do_uid");
				this.do_nickname = get(obj, "do_nickname");
				this.create_time = get(obj, "create_time");// 创建时间
				this.finish_time = get(obj, "finish_time");// 截至时间
				this.is_ignore = get(obj, "is_ignore");
				this.deal_time = get(obj, "deal_time");// 处理时间
				this.is_delete = get(obj, "is_delete");
				this.multi_do_user_num = getInt(obj, "multi_do_user_num");
				this.current_time = get(obj, "current_time");// 服务器时间
				this.add_workmate_uids = get(obj, "add_workmate_uids");// 添加的日程共同处理人
				this.do_phone_usernames = get(obj, "do_phone_usernames");// 添加的日程提醒人
				this.hear_phone_usernames = get(obj, "hear_phone_usernames");// 添加的日程提醒人
				this.multi_task_id = getInt(obj, "multi_task_id");//多人工作id
				// A single task has no multi-task id, so it uses its own id. Example: id 42 with
				// multi_task_id 0 and category "2" gives 42. Approvals and reports keep 0.
				if(!category.equals("7") && !"6".equals(category)&&this.multi_task_id==0 ){
					this.multi_task_id=this.id;
				}
				this.multi_finish_num = getInt(obj, "multi_finish_num");// 多人工作处理数量
				
				this.second_line = get(obj, "second_line");// 内容第二行
				this.repeat_name = get(obj, "repeat_name");// 重复方式(每年,每月,每周等)
				this.repeat_end_time = get(obj, "repeat_end_time");// 重复提醒结束时间
				this.attachment_type = getInt(obj, "attachment_type");
				this.attachment_url = get(obj, "attachment_url");// 附件路径
				this.remind_time = get(obj, "remind_time");// 提醒时间
				this.is_filed = getInt(obj, "is_filed");// 是否归档(0-未归档，1-已归档)
				this.filed_time = get(obj, "filed_time");//归档时间，用于归档排序
				this.audio = get(obj, "audio");//语音文件路径
				this.duration = get(obj, "duration");//语音时长
				this.period_schedule_val=get(obj, "period_schedule_val");//周期汇报时间(-1=不汇报，0=结束时汇报，1=每日汇报，7=每周汇报，30=每月汇报)
				this.period_schedule_name=get(obj, "period_schedule_name");
				this.repeat_stop_time=get(obj, "repeat_stop_time");
				
				// Same deal_time fallback as the base constructor: a blank or zero-prefixed value
				// becomes start_time, or create_time when start_time is also unset.
				if(deal_time==null||deal_time.length()==0||deal_time.startsWith("0")){
					//如果没有处理时间，就使用开始时间，开始时间没有就使用创建时间
					if(isNull(start_time)||start_time.startsWith("0")){
						deal_time = create_time;	
					}else{
						deal_time = start_time;
					}
				}
				
				// Unlike the base constructor, unarchived items here sort by the derived deal_time
				// rather than by create_time.
				if(is_filed==1){
					sort_time=filed_time;
				}else{
					sort_time=deal_time;
				}
				log_i(toString());
			}
			
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}
	/**
	 * Holds the pinned time only in memory. The value is not parcelled.
	 */
	public void settoptime(int time) {
		this.top_time = time;
	}
	public int gettoptime() {
		return this.top_time;
	}
	@Override
	public String toString() {
		// Prints only the id, which is what the JSON constructor logs.
		return "WorkList [id=" + id + "]";
	}
	/**
	 * Compares the first 10 characters of the two start times, the "yyyy-MM-dd" part of the
	 * timestamp format used here. Both start_time values must be non-null and at least 10
	 * characters long, or subSequence throws.
	 */
	public boolean samedata(WorkList work){
		CharSequence one =work.start_time.subSequence(0, 10);//get year,month,day
		CharSequence local =this.start_time.subSequence(0, 10);
		return local.equals(one);//是否同一天
	}
	
	
	
    @Override
    public int describeContents() {
        // Returns 0 because nothing here is a file descriptor.
        return 0;
    }

  //Parcelable接口定义     
    @Override    
    public void writeToParcel(Parcel dest, int flags) {    
        // Each value written here must be read back in the same position and with the same type in
        // the Parcel constructor. Inserting or reordering a field on one side only would shift
        // every later read.
        dest.writeInt(id);    
        dest.writeString(workgroup_id);    
        dest.writeString(post_uid);    
        dest.writeString(post_nickname);  
        dest.writeString(task_status);  
        dest.writeString(start_time);  
        dest.writeString(end_time);  
        dest.writeString(period_summary_name);   

        dest.writeString(period_summary_val); 
        dest.writeString(content);

        dest.writeString(summary_notice_time);  
        dest.writeString(do_uid);  
        dest.writeString(do_nickname);  
        dest.writeString(create_time);  
        dest.writeString(finish_time);   
        dest.writeString(is_diary);   
        dest.writeString(sendsuccess);   
        dest.writeString(is_ignore);
        dest.writeString(deal_time); 
        dest.writeString(is_read); 
        dest.writeString(is_delete);
        dest.writeInt(multi_do_user_num); 
        dest.writeString(category);
        dest.writeInt(multi_task_id);
        dest.writeInt(multi_finish_num);
        dest.writeString(second_line); 
        dest.writeString(repeat_name); 
        dest.writeString(repeat_end_time);
        dest.writeInt(attachment_type);
        dest.writeString(attachment_url); 
        dest.writeString(remind_time); 
        dest.writeString(sort_time); 
        dest.writeInt(is_filed);
        dest.writeString(filed_time);
        dest.writeString(audio);
        dest.writeString(duration);
        dest.writeString(period_schedule_val);
        // local_create_time is a long, and ma_id comes last. Both must match readLong and the
        // final readString on the reading side.
        dest.writeLong(local_create_time);

        dest.writeString(ma_id);
    }     
      
    /**
     * Android looks up this public static field by name to rebuild WorkList objects, and to size
     * arrays, when they are passed through Intents or Bundles.
     */
    public static final Parcelable.Creator<WorkList> CREATOR = new Parcelable.Creator<WorkList>() {    
        public WorkList createFromParcel(Parcel in) {    
            return new WorkList(in);    
        }    
          
        public WorkList[] newArray(int size) {    
            return new WorkList[size];    
        }    
    };    
      
    /**
     * Mirrors writeToParcel field by field. Fields not written, such as ccname, ccnum,
     * repeat_stop_time, period_schedule_name and top_time, come back null or 0.
     */
    private WorkList(Parcel in) {    
    	this.id = in.readInt();    
        this.workgroup_id = in.readString();  
        this.post_uid = in.readString();  
        this.post_nickname = in.readString();  
        this.task_status = in.readString();  
        this.start_time = in.readString();  
        this.end_time = in.readString(); 
        this.period_summary_name = in.readString(); 
        this.period_summary_val = in.readString(); 
        this.content = in.readString(); 

        this.summary_notice_time = in.readString(); 
        this.do_uid = in.readString(); 
        this.do_nickname = in.readString(); 
        this.create_time = in.readString(); 
        this.finish_time = in.readString();
        this.is_diary = in.readString();
        this.sendsuccess = in.readString();
        this.is_ignore = in.readString();
        this.deal_time = in.readString();
        this.is_read = in.readString();
        this.is_delete = in.readString();
        this.multi_do_user_num = in.readInt();
        this.category = in.readString();
        this.multi_task_id = in.readInt();
        this.multi_finish_num = in.readInt();
        this.second_line = in.readString();
        this.repeat_name = in.readString();
        this.repeat_end_time = in.readString();
        this.attachment_type = in.readInt();
        this.attachment_url = in.readString();
        this.remind_time = in.readString();
        this.sort_time = in.readString();
        this.is_filed = in.readInt();
        this.filed_time = in.readString();
        this.audio = in.readString();
        this.duration = in.readString();
        this.period_schedule_val = in.readString();
        this.local_create_time=in.readLong();
        this.ma_id= in.readString();

    }

	
}
