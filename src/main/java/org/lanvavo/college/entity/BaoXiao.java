/*
 * Holds one reimbursement line item, either parsed from a server JSON object or built empty and
 * filled field by field. It can serialize itself to the "a#_@"-joined string that
 * ApproveDetail.phaseBaoxiao reads back.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class BaoXiao extends BaseManager {

	public String type; // 报销种类
	public String money; // 费用
	public String content; // 描述
	public String imgstr; // 图片数组
	public String image_str; // 图片数组
	public String image_thumb_str; // 图片数组
	public String file_path; // 文件地址
	public String file_name; // 文件名
	public long file_size; // 文件大小
	
	// 接口返回
	public BaoXiao(JSONObject jObject) throws RequestException {

		if (jObject != null) {
			try {
				type = get(jObject, "type");
				money = get(jObject, "money");
				content = get(jObject, "content");
				imgstr = get(jObject, "imgstr");
				// The JSON key is file_url, but the value is stored in file_path.
				file_path = get(jObject, "file_url");
				file_name = get(jObject, "file_name");
				file_size = getlong(jObject, "file_size");
				image_str = get(jObject, "image_str");
				image_thumb_str = get(jObject, "image_thumb_str");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public BaoXiao() {
	}
	
	/**
	 * Overwrites null fields on this object with a single space before joining, so "null" is never
	 * written for them. The result has the seven parts phaseBaoxiao expects; image_str and
	 * image_thumb_str are left out, and file_size is written as 0 when unset.
	 */
	public String getOneStr(){
		if(type==null)
			type=" ";
		if(money==null)
			money=" ";
		if(content==null)
			content=" ";
		if(imgstr==null)
			imgstr=" ";
		if(file_path==null)
			file_path=" ";
		if(file_name==null)
			file_name=" ";
		
		return type+"a#_@"+money+"a#_@"+content+"a#_@"+imgstr+"a#_@"+file_path+"a#_@"+file_name+"a#_@"+file_size;
	}
}
