/*
 * Holds one approval request and builds it in three ways: from a server JSON object, from a
 * NewWorkParam plus the posting User for a request created on the device, or from a WorkList
 * schedule entry. approve_type decides which optional fields are filled and which line-item list
 * exists. Type 2 uses baoXiao_list and type 4 uses caiGou_list, and both stay null otherwise. For
 * locally built types 2 and 4, up to five item strings in the "a#_@" format written by
 * BaoXiao.getOneStr and CaiGou.getOneStr are split back into objects by phaseBaoxiao and
 * phaseCaigou. Their amounts are then summed into total_money.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class ApproveDetail extends BaseManager {

	public String id; // 审批ID
	public String post_uid; // 申请人UID
	public String is_image; // 是否是图片
	public String approve_status; // 审批状态
	public String title; // 标题
	public String content; // 正文
	public String post_nickname; // 发布者昵称
	public String create_time; // 申请时间
	public String approve_number; // 审批编号
	public String post_usercode; // 申请者工号
	public String post_avatar; // 申请者头像
	public String post_corporation; // 申请者公司
	public String post_job; // 申请者职位

	/**
	 * Chooses which per-type fields and which detail list get filled; the code's own comments mark
	 * 1 as leave, 2 as reimbursement and 4 as purchase.
	 */
	public int approve_type;
	
	/**
	 * The JSON constructor reads all of these, but the NewWorkParam constructor sets each one only
	 * in the approve_type branch that uses it, leaving the rest null.
	 */
	public String leave_type;
	public String start_time;
	public String end_time;
	public String day_num;
	public String place;
	public String money;
	public String entourage;
	
	public long file_size;
	
	public String file_name;
	public String file_url;
	
	/**
	 * For locally built types 2 and 4 this is the sum of the item amounts; it stays null when no
	 * item parsed or any amount fails to parse.
	 */
	public String total_money;
	
	public String image_str;
	
	public String image_thumb;
	
	/**
	 * Created empty by the initializer, so every constructor leaves these lists non-null; only a
	 * setter can replace them.
	 */
	public ArrayList<ApproveUser> user_list = new ArrayList<ApproveUser>();
	public ArrayList<Ccpersion> cc_user_list = new ArrayList<Ccpersion>();
	
	/**
	 * These lists stay null until the first item of the matching type is added, so readers must
	 * null-check them.
	 */
	public ArrayList<BaoXiao> baoXiao_list;
	public ArrayList<CaiGou> caiGou_list;
	
	// 接口返回
	public ApproveDetail(JSONObject jObject) throws RequestException {

		// With a null jObject nothing is read: strings stay null, approve_type is 0, file_size is
		// 0 and both user lists stay empty.
		if (jObject != null) {
			try {
				// Any JSONException from these reads or from the nested item constructors is
				// rethrown as RequestException, so the constructor fails instead of returning a
				// half-filled object.
				id = get(jObject, "id");
				post_uid = get(jObject, "post_uid");
				is_image = get(jObject, "is_image");
				approve_status = get(jObject, "approve_status");
				title = get(jObject, "title");
				content = get(jObject, "content");
				post_nickname = get(jObject, "post_nickname");
				create_time = get(jObject, "create_time");
				approve_number = get(jObject, "approve_number");
				post_usercode = get(jObject, "post_usercode");
				post_avatar = get(jObject, "post_avatar");
				post_corporation = get(jObject, "post_corporation");
				post_job = get(jObject, "post_job");
				approve_type = getInt(jObject, "approve_type");
				leave_type = get(jObject, "leave_type");
				start_time = get(jObject, "start_time");
				end_time = get(jObject, "end_time");
				day_num = get(jObject, "day_num");
				place = get(jObject, "place");
				money = get(jObject, "money");
				entourage = get(jObject, "entourage");
				file_size = getlong(jObject, "file_size");
				file_name = get(jObject, "file_name");
				file_url = get(jObject, "file_url");
				total_money = get(jObject, "total_money");
				image_str = get(jObject, "image_str");
				image_thumb = get(jObject, "image_thumb");
				// The value is read as an array only when the key is not JSON null and get returns
				// a non-empty string for it; otherwise user_list stays empty.
				if (!jObject.isNull("approve_user_list")) {
					if (get(jObject, "approve_user_list").length() > 0) {
						JSONArray jsonArray = jObject.getJSONArray("approve_user_list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tJsonObject = (JSONObject) jsonArray.get(i);
								ApproveUser approveUser = new ApproveUser(tJsonObject);
								user_list.add(approveUser);
							}
						}
					}
				}
				// This uses the same guarded read as the approver list, but fills cc_user_list
				// with Ccpersion entries.
				if (!jObject.isNull("approve_copy_user_list")) {
					if (get(jObject, "approve_copy_user_list").length() > 0) {
						JSONArray jsonArray = jObject.getJSONArray("approve_copy_user_list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tJsonObject = (JSONObject) jsonArray.get(i);
								Ccpersion cc = new Ccpersion(tJsonObject);
								cc_user_list.add(cc);
							}
						}
					}
				}
				if (!jObject.isNull("detail")) {
					if (get(jObject, "detail").length() > 0) {
						JSONArray jsonArray = jObject.getJSONArray("detail");
						if (jsonArray != null) {
							// The same detail array becomes BaoXiao items for type 2 and CaiGou
							// items for type 4; for any other type it is ignored and both lists
							// stay null.
							if(approve_type == 2){
								baoXiao_list = new ArrayList<BaoXiao>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject tJsonObject = (JSONObject) jsonArray.get(i);
									BaoXiao bx = new BaoXiao(tJsonObject);
									baoXiao_list.add(bx);
								}
							}else if(approve_type == 4){
								caiGou_list = new ArrayList<CaiGou>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject tJsonObject = (JSONObject) jsonArray.get(i);
									CaiGou cg = new CaiGou(tJsonObject);
									caiGou_list.add(cg);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * Builds a request that has no server id yet: id stays null, status is "0", approve_number is
	 * empty, and the poster fields come from user.
	 */
	public ApproveDetail(NewWorkParam param,User user) {
		
		post_uid=user.getId();
		approve_status="0";
		post_nickname=user.getNickname();
		create_time=BaseUtil.TransLongTimeAndDate(param.getLocal_create_time());
		approve_number="";
		post_usercode=user.getusercode();
		post_avatar=user.getAvatar();
		post_corporation=user.getcompany();
		post_job=user.getUserjob();
		
		approve_type=param.getType();
		
		// NewWorkParam fields carry a different meaning per type. For example, in type 1 getTitle
		// becomes leave_type and getRepeat_name becomes day_num. Types other than 0 to 5 set only
		// the common fields above.
		if(approve_type==0){
			title=param.getTitle();
			content=param.getContent();
			file_url=param.getFile_path();
			file_name=param.getFile_name();
			file_size=param.getFile_size();
		}else if(approve_type==1){//请假
			leave_type=param.getTitle();
			start_time=param.getStart_time();
			end_time=param.getEnd_time();
			day_num=param.getRepeat_name();
			content=param.getContent();
			file_url=param.getFile_path();
			file_name=param.getFile_name();
			file_size=param.getFile_size();
		}else if(approve_type==3){
			// For both type 3 and type 5, getRepeat_name is read as place.
			place=param.getRepeat_name();
			start_time=param.getStart_time();
			end_time=param.getEnd_time();
			content=param.getContent();
			file_url=param.getFile_path();
			file_name=param.getFile_name();
			file_size=param.getFile_size();
		}else if(approve_type==5){
			place=param.getRepeat_name();
			start_time=param.getStart_time();
			end_time=param.getEnd_time();
			// Type 5 also maps getRepeat_custom_name to money and getRepeat_custom_val to
			// entourage.
			money=param.getRepeat_custom_name();
			entourage=param.getRepeat_custom_val();
			content=param.getContent();
			file_url=param.getFile_path();
			file_name=param.getFile_name();
			file_size=param.getFile_size();
		}else if(approve_type==2){//报销
			String item1=param.getApprove_items_1();
			String item2=param.getApprove_items_2();
			String item3=param.getApprove_items_3();
			String item4=param.getApprove_items_4();
			String item5=param.getApprove_items_5();
			// Each call appends at most one BaoXiao; a string for which isNull is true, or one
			// that does not split into exactly seven parts, adds nothing.
			phaseBaoxiao(item1);phaseBaoxiao(item2);phaseBaoxiao(item3);phaseBaoxiao(item4);phaseBaoxiao(item5);//最多解析出5个对象
			// If no item parsed, the list is null and the sum is skipped, leaving total_money
			// null.
			if(baoXiao_list!=null)
			try {
				// Example: items with money "12.5" and "7" give a total of 19.5 and total_money
				// "19.5". If any money fails Double.parseDouble, the catch skips the assignment
				// and total_money stays null.
				double total = 0.0;
				for(BaoXiao o : baoXiao_list){
					total=Double.parseDouble(o.money)+total;
				}
				this.total_money = String.valueOf(total);
			} catch (NumberFormatException e1) {
			}
			
		}else if(approve_type==4){//采购
			String item1=param.getApprove_items_1();
			String item2=param.getApprove_items_2();
			String item3=param.getApprove_items_3();
			String item4=param.getApprove_items_4();
			String item5=param.getApprove_items_5();
			phaseCaigou(item1);phaseCaigou(item2);phaseCaigou(item3);phaseCaigou(item4);phaseCaigou(item5);//最多解析出5个对象
			if(caiGou_list!=null)
			try {
				double total = 0.0;
				for(CaiGou o : caiGou_list){
					// A null total_price is turned into "", which Double.parseDouble rejects, so
					// one item whose price or num did not parse leaves total_money null.
					total=Double.parseDouble(o.total_price==null?"":o.total_price)+total;
				}
				this.total_money = String.valueOf(total);
			} catch (NumberFormatException e1) {
			}
		}
	}
	
	//从日程实例生成审批详情
	public ApproveDetail(WorkList WL,User user) {
		
		// id, poster, title (from period_summary_name), content and create time come from WL,
		// while code, avatar, company and job come from user.
		id = String.valueOf(WL.id) ;
		post_uid=WL.post_uid;
		approve_status="0";
		title=WL.period_summary_name;
		content = WL.content;
		post_nickname=WL.post_nickname;
		create_time=WL.create_time;
		approve_number="";
		post_usercode=user.getusercode();
		post_avatar=user.getAvatar();
		post_corporation=user.getcompany();
		post_job=user.getUserjob();
		// This replaces the empty approve_number set above, so the result holds WL.repeat_name.
		approve_number = WL.repeat_name;
		
	}
	
	/**
	 * Reverses BaoXiao.getOneStr by splitting on "a#_@" into seven parts: type, money, content,
	 * image, file path, file name and file size. The single image part fills imgstr, image_str and
	 * image_thumb_str alike, and the list is created on the first valid item.
	 */
	private void phaseBaoxiao(String s){
		if(!isNull(s)){
			String[] sss = s.split("a#_@");
			if(sss==null || sss.length !=7)
				return;
			if(baoXiao_list==null)
				baoXiao_list = new ArrayList<BaoXiao>();
			BaoXiao b = new BaoXiao();
			b.type=sss[0];b.money=sss[1];b.content=sss[2];b.imgstr=sss[3];
			b.image_str=sss[3];b.image_thumb_str=sss[3];
			b.file_path=sss[4];
			b.file_name=sss[5];
			String t = sss[6];
			// When isNull is true for the size part, file_size keeps its default of 0.
			if(!isNull(t))
				b.file_size=Long.parseLong(t);
			baoXiao_list.add(b);
		}
	}
	
	/**
	 * Reverses CaiGou.getOneStr with ten parts: name, norms, unit, price, num, content, image,
	 * file path, file name and file size; any other part count adds nothing.
	 */
	private void phaseCaigou(String s){
		if(!isNull(s)){
			String[] sss = s.split("a#_@");
			if(sss==null || sss.length !=10)
				return;
			if(caiGou_list==null)
				caiGou_list = new ArrayList<CaiGou>();
			CaiGou c = new CaiGou();
			c.name=sss[0];c.norms=sss[1];c.unit=sss[2];c.price=sss[3];
			c.num=sss[4];c.content=sss[5];c.imgstr=sss[6];
			c.image_str=sss[6];c.image_thumb_str=sss[6];
			c.file_path=sss[7];
			c.file_name=sss[8];
			String t = sss[9];
			if(!isNull(t))
				c.file_size=Long.parseLong(t);
			caiGou_list.add(c);
			try {
				// Price times quantity is truncated, not rounded, to two decimals. For example,
				// 3.456 × 2 = 6.912, times 100 gives 691.2, the cast gives 691, and dividing by
				// 100.00 gives "6.91". If either value fails to parse, the item stays in the list
				// with a null total_price.
				c.total_price=String.valueOf((int)((Double.parseDouble(c.price)*Double.parseDouble(c.num))*100)/100.00);
			} catch (NumberFormatException e) {
			}
		}
	}

	/** 审批id*/
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/** 申请人uid*/
	public String getPost_uid() {
		return post_uid;
	}
	public void setPost_uid(String post_uid) {
		this.post_uid = post_uid;
	}
	/** 是否是图片*/
	public String getIs_image() {
		return is_image;
	}
	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}
	/** 审批状态 */
	public String getApprove_status() {
		return approve_status;
	}
	public void setApprove_status(String approve_status) {
		this.approve_status = approve_status;
	}

	/** 标题 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**正文  */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/** 申请人 */
	public String getPost_nickname() {
		return post_nickname;
	}
	public void setPost_nickname(String post_nickname) {
		this.post_nickname = post_nickname;
	}
	/** 申请时间 */
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/** 审批编号*/
	public String getApprove_number() {
		return approve_number;
	}
	public void setApprove_number(String approve_number) {
		this.approve_number = approve_number;
	}
	/** 申请人工号 */
	public String getPost_usercode() {
		return post_usercode;
	}
	public void setPost_usercode(String post_usercode) {
		this.post_usercode = post_usercode;
	}
	/** 申请人头像*/
	public String getPost_avatar() {
		return post_avatar;
	}
	public void setPost_avatar(String post_avatar) {
		this.post_avatar = post_avatar;
	}
	/** 申请人公司 */
	public String getPost_corporation() {
		return post_corporation;
	}
	public void setPost_corporation(String post_corporation) {
		this.post_corporation = post_corporation;
	}
	/** 申请人职位 */
	public String getPost_job() {
		return post_job;
	}
	public void setPost_job(String post_job) {
		this.post_job = post_job;
	}
	public ArrayList<ApproveUser> getUser_list() {
		// Returns the list itself, not a copy, so callers who change it change this object.
		return user_list;
	}
	public void setUser_list(ArrayList<ApproveUser> user_list) {
		this.user_list = user_list;
	}
	public ArrayList<Ccpersion> getCcUser_list() {
		return cc_user_list;
	}
	public void setCcUser_list(ArrayList<Ccpersion> cc_user_list) {
		this.cc_user_list = cc_user_list;
	}
}
