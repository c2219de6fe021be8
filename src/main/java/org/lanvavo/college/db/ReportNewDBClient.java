/*
 * Stores work reports locally as LitePal rows, one object per report, and offers lookups, searches
 * and bulk writes over that one table. A row is built from a Report by the copying constructor,
 * then written by insert or by replace_Servier, which updates in place when a row with the same
 * reportid is already stored and saves a new one otherwise. reportid, not LitePal's own id, is the
 * key that delete, replace_Servier and set_filed_status match on. Most reads load the whole table
 * with findAll and filter or count in Java.
 */
package org.lanvavo.college.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;
import org.lanvavo.college.entity.Report;

/**
 * Each instance maps to one row, and its private fields become the persisted columns, which is why
 * the ContentValues keys in replace_Servier and set_filed_status are spelled like the field names.
 */
public class ReportNewDBClient extends LitePalSupport{
	// 本地自定义数据
	// id
	private int reportid;

	private String post_uid;// 发布人ID
	private String post_nickname;// 发布人
	private String title;// 工作报告标题
	private String content;// 报告内容
	private String create_time;// 报告日期
	private String deal_time;// 安排时间或者处理时间
	private String workreport_status;// 工作报告状态
	private String status;// 任务状态
	private String do_uid;// 执行人ID
	private String do_nickname;// 执行人姓名
	private String copy_from_uid;// 抄送人
	private String copy_nickname;// 抄送人姓名
	private int is_filed;//是否归档
	private String filed_time;//归档时间
	/**
	 * Only the Report constructor sets this field, and there is no accessor for it.
	 * replace_Servier leaves it out of its update, so an existing row keeps the value it was first
	 * saved with. select_bytime matches on it.
	 */
	private long local_creat_time;// 本地创建时间

	public ReportNewDBClient() {
		super();
	}

	/**
	 * Copies every field from the Report, reading is_filed and local_create_time directly rather
	 * than through getters. The object is not stored until insert or replace_Servier is called.
	 */
	public ReportNewDBClient(Report r) {
		this.reportid = r.getId();

		this.post_uid = r.getpost_uid();
		this.post_nickname = r.getpost_nickname();
		this.title = r.getTitle();
		this.content = r.getcontent();
		this.create_time = r.getcreate_time();
		this.deal_time = r.getdeal_time();
		this.workreport_status = r.getWorkreport_status();
		this.status = r.getStatus();
		this.do_uid = r.getdo_uid();
		this.do_nickname = r.getdo_nickname();
		this.copy_from_uid = r.getCopy_from_uid();
		this.copy_nickname = r.getCopy_nickname();
		this.is_filed = r.is_filed;
		this.filed_time = r.getfiled_time();
		this.local_creat_time = r.local_create_time;
	}

	public int getReportid() {
		return reportid;
	}
	public void setReportid(int reportid) {
		this.reportid = reportid;
	}


	public String getPost_uid() {
		return post_uid;
	}
	public void setPost_uid(String post_uid) {
		this.post_uid = post_uid;
	}

	public String getPost_nickname() {
		return post_nickname;
	}
	public void setPost_nickname(String post_nickname) {
		this.post_nickname = post_nickname;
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

	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDeal_time() {
		return deal_time;
	}
	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public String getWorkreport_status() {
		return workreport_status;
	}
	public void setWorkreport_status(String workreport_status) {
		this.workreport_status = workreport_status;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public String getDo_uid() {
		return do_uid;
	}
	public void setDo_uid(String do_uid) {
		this.do_uid = do_uid;
	}

	public String getDo_nickname() {
		return do_nickname;
	}
	public void setDo_nickname(String do_nickname) {
		this.do_nickname = do_nickname;
	}

	public String getCopy_from_uid() {
		return copy_from_uid;
	}
	public void setCopy_from_uid(String copy_from_uid) {
		this.copy_from_uid = copy_from_uid;
	}

	public String getCopy_nickname() {
		return copy_nickname;
	}
	public void setCopy_nickname(String copy_nickname) {
		this.copy_nickname = copy_nickname;
	}

	public int getIs_filed() {
		return is_filed;
	}
	public void setIs_filed(int is_filed) {
		this.is_filed = is_filed;
	}
	public String getFiled_time() {
		return filed_time;
	}
	public void setFiled_time(String filed_time) {
		this.filed_time = filed_time;
	}

	public boolean delete(String id) {
		// Removes every row whose reportid equals the given text.
		LitePal.deleteAll(ReportNewDBClient.class,"reportid = ? ",id);
		return false;
	}

	public boolean insert(ReportNewDBClient r){
		return r.save();
	}

	public void insert(ArrayList<ReportNewDBClient> r){
		// Saves the whole list in one LitePal call with no lookup by reportid, unlike
		// replace_Servier. Saving a new object whose reportid is already stored therefore adds a
		// second row with that reportid.
		LitePal.saveAll(r);
	}

	/**
	 * Upserts each report by reportid, running one query per item. For example, if reportid 12 is
	 * already stored, every listed column of that row is overwritten with the incoming values; if
	 * it is not, the object is saved as a new row.
	 */
	public boolean replace_Servier(ArrayList<ReportNewDBClient> r) {
		for (ReportNewDBClient onereport : r) {
			int oneid = onereport.getReportid();
			// The int is turned into text because LitePal takes where arguments as strings.
			List<ReportNewDBClient> list = LitePal.where("reportid = ?", ""+oneid).find(ReportNewDBClient.class);
			if(null!=list&&list.size()>0){
				// Holds every persisted field except local_creat_time. updateAll applies these
				// values to all rows with this reportid, so any duplicates are overwritten alike.
				ContentValues values = new ContentValues();
				values.put("reportid", oneid);
				values.put("post_uid", onereport.getPost_uid());
				values.put("post_nickname", onereport.getPost_nickname());
				values.put("title", onereport.getTitle());
				values.put("content", onereport.getContent());
				values.put("create_time", onereport.getCreate_time());
				values.put("deal_time", onereport.getDeal_time());
				values.put("workreport_status", onereport.getWorkreport_status());
				values.put("status", onereport.getStatus());
				values.put("do_uid", onereport.getDo_uid());
				values.put("do_nickname", onereport.getDo_nickname());
				values.put("copy_from_uid", onereport.getCopy_from_uid());
				values.put("copy_nickname", onereport.getCopy_nickname());
				values.put("is_filed", onereport.getIs_filed());
				values.put("filed_time", onereport.getFiled_time());
				LitePal.updateAll(ReportNewDBClient.class,values,"reportid = ? ",""+oneid);
			}else{
				onereport.save();
			}
		}
		return false;
	}

	public void clear(){
		LitePal.deleteAll(ReportNewDBClient.class);
	}

	/**
	 * Returns true when the table has no rows at all. The whole table is loaded just to test its
	 * size.
	 */
	public boolean isEmpty(String uid) {
		List<ReportNewDBClient> registers = LitePal.findAll(ReportNewDBClient.class);

		if (registers == null || registers.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public List<ReportNewDBClient> select() {
		List<ReportNewDBClient> registers = LitePal.findAll(ReportNewDBClient.class);
		return registers;
	}

	/**
	 * Returns the same full-table list that select returns.
	 */
	public List<ReportNewDBClient> select_nodel(String my_uid) {
		List<ReportNewDBClient> registers = LitePal.findAll(ReportNewDBClient.class);

		return registers;
	}
	/**
	 * Returns the number of stored rows, or 0 when findAll gives null or an empty list.
	 */
	public int getnum_nodel( ) {
		List<ReportNewDBClient> registers = LitePal.findAll(ReportNewDBClient.class);
		if(registers != null && registers.size() != 0){
			return registers.size();
		}
		return 0;
	}

	//获取最后一条消息时间
	public String getlast_content(){
		// Scans every row in Java instead of sorting in SQL. result is returned as initialised
		// when the table is empty or when no deal_time is greater as text.
		String result = "";
		List<ReportNewDBClient> registers  = LitePal.findAll(ReportNewDBClient.class);

		if(registers != null && registers.size() != 0){
			// deal_time 为 "yyyy-MM-dd HH:mm:ss"，按文本比较取最晚的，空时间不取
			for (ReportNewDBClient one : registers) {
				String tt = one.getDeal_time();
				if (tt != null && tt.compareTo(result) > 0) {
					result = tt;
				}
			}
		}
		return result;
	}

	/**
	 * Does a case-sensitive substring match on content, in Java, over every row. Matches keep
	 * table order, and the returned list is always a new list, empty when nothing matches.
	 */
	public ArrayList<ReportNewDBClient> select_search(String searchcontent) {
		ArrayList<ReportNewDBClient> result = new ArrayList<ReportNewDBClient>();
		List<ReportNewDBClient> registers = LitePal.findAll(ReportNewDBClient.class);

		if (registers != null && registers.size() > 0) {
			for (int i = 0; i < registers.size(); i++) {
				ReportNewDBClient sea = registers.get(i);
				String content = sea.getContent();

				int reslut1 = content.indexOf(searchcontent);
				if (reslut1 != -1 || content.contains(searchcontent)) {
					result.add(sea);
				}
			}
		}
		return result;
	}
	public List<ReportNewDBClient> select_search_other(String myuid,String searchcontent,String id) {
		// Uses SQL LIKE to match content containing searchcontent anywhere, limited to rows whose
		// do_uid equals the id argument. Any % or _ inside searchcontent acts as a wildcard, and
		// SQLite's LIKE ignores case for ASCII letters, unlike select_search.
		List<ReportNewDBClient> registers = LitePal.where("content like ? and do_uid = ?", "%" + searchcontent + "%", id).find(ReportNewDBClient.class);
		return registers;
	}

	public ReportNewDBClient select_bytime(String myuid,long bytimeid) {
		ReportNewDBClient r = null;
		// Finds a row by the local creation time it was saved with. Returns the first match, or
		// null when no row has that value.
		List<ReportNewDBClient> registers = LitePal.where("local_creat_time = ?", bytimeid + "").find(ReportNewDBClient.class);
		if (registers != null && registers.size() > 0) {
			r = registers.get(0);
		}
		return r;
	}

	public String getmaxdeal_time(String my_uid) {
		String result="";

		// findLast returns the row with the largest LitePal id, so the result is that row's
		// deal_time rather than the greatest deal_time, which getlast_content computes.
		ReportNewDBClient r = LitePal.findLast(ReportNewDBClient.class);
		result = r.getDeal_time();
		return result;
	}

	//修改归档状态
	public void set_filed_status(int id,int filed,String filed_time,String msgkind){
		// Changes only the archive flag and archive time of rows with this reportid; all other
		// columns keep their stored values.
		ContentValues values = new ContentValues();
		values.put("is_filed",filed);
		values.put("filed_time",filed_time);
		LitePal.updateAll(ReportNewDBClient.class,values,"reportid = ?",id+"");
	}

}
