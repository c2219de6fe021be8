/*
 * Holds one purchase line item with price, quantity and an optional total_price, parsed from JSON
 * or built empty. It serializes itself to the ten-part "a#_@" string that
 * ApproveDetail.phaseCaigou reads back.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class CaiGou extends BaseManager {

	public String name;//	用品名称
	public String norms;//	规格型号
	public String unit;//	单位
	public String price;//	单价
	public String num;//	数量
	public String content;//	描述
	public String imgstr;//	图片数组
	public String image_str;//	图片数组
	public String image_thumb_str;//	图片数组
	public String file_path;// 	文件地址
	public String file_name;
	public long file_size;
	
	/**
	 * Either read from JSON or computed in ApproveDetail.phaseCaigou as price times num, truncated
	 * to two decimals.
	 */
	public String total_price;

	// 接口返回
	public CaiGou(JSONObject jObject) throws RequestException {

		if (jObject != null) {
			try {
				name = get(jObject, "name");
				norms = get(jObject, "norms");
				unit = get(jObject, "unit");
				price = get(jObject, "price");
				num = get(jObject, "num");
				content = get(jObject, "content");
				imgstr = get(jObject, "imgstr");
				file_path = get(jObject, "file_url");
				file_name = get(jObject, "file_name");
				file_size = getlong(jObject, "file_size");
				total_price = get(jObject, "total_price");
				image_str = get(jObject, "image_str");
				image_thumb_str = get(jObject, "image_thumb_str");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public CaiGou() {
	}
	
	/**
	 * Overwrites null fields on this object with a single space before joining ten parts.
	 * total_price, image_str and image_thumb_str are left out, so phaseCaigou recomputes the total
	 * from price and num.
	 */
	public String getOneStr(){
		if(name==null)
			name=" ";
		if(norms==null)
			norms=" ";
		if(unit==null)
			unit=" ";
		if(price==null)
			price=" ";
		if(num==null)
			num=" ";
		if(content==null)
			content=" ";
		if(imgstr==null)
			imgstr=" ";
		if(file_path==null)
			file_path=" ";
		if(file_name==null)
			file_name=" ";
		
		return name+"a#_@"+norms+"a#_@"+unit+"a#_@"+price+"a#_@"+num+"a#_@"+content+"a#_@"+imgstr+"a#_@"+file_path+"a#_@"+file_name+"a#_@"+file_size;
	}
}
