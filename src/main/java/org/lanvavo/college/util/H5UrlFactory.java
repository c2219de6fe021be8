/*
 * Builds absolute web page URLs by joining a fixed host root and a section folder with a page name
 * or path from the caller. Every method is static and keeps no state. Some methods return the
 * input unchanged when it already starts with an http prefix. The report share link also adds a
 * nonce and an MD5 sign computed over its own query text. Nothing is URL-encoded, so callers pass
 * text that is ready to use.
 */
package org.lanvavo.college.util;

import android.text.TextUtils;

public class H5UrlFactory {

	/**
	 * 信息流页面地址
	 */
	public static String getH5InfoStreamFullHttpUrl(String htmlName) {
		// The page name is appended as given, so it may carry its own query string.
		return "http://web.campus.example/" + "inforflow/informationFlow/v4/"
				+ htmlName;
	}
	public static String getH5MediaHttpUrl(String htmlName) {
		return "http://web.campus.example/" + "mediaNumber/v1/"
				+ htmlName;
	}

	public static String getH5AttendanceFullHttpUrl(String htmlName) {
		return "http://h5.campus.example/dingdinghtml/"
				+ htmlName;
	}

	public static String getH5FulHttpUrl(String urlStr) {
		if (TextUtils.isEmpty(urlStr)
				|| !(urlStr.startsWith("http:") || urlStr
						.startsWith("https:"))) {
			return "http://h5.campus.example/dingdinghtml/" + urlStr;
		}
		return urlStr;

	}

	
	public static String createApproveUrlString(String wOAUrl) {
		return getH5ApproveFullHttpUrl("comm/commhtml") ;
	}
	public static String getH5ReportDetailFullHttpUrl(String htmlName) {
		return "http://h5.campus.example/dingdinghtml/"+htmlName;
	}

	public static String getH5ReportFullHttpUrl(String htmlName) {
		return "http://h5.campus.example/dingdinghtml/"
				+ "workreport/v5/" + htmlName;
	}

	public static String getH5QyxyFullHttpUrl(String htmlName) {
		return "http://h5.campus.example/dingdinghtml/"
				+ "company_college/qyxy/v1/" + htmlName;
	}

	public static String getH5SchoolFullHttpUrl(String htmlName) {
		// Two exact page names are special-cased: the share page is served over https from v15,
		// and the login confirmation page from v1. Any other name gets http under v15. Matching is
		// exact, so "ddshare/ddshare.html?x=1" takes the default branch.
		if("ddshare/ddshare.html?".equals(htmlName)){
			return "https://h5.campus.example/dingdinghtml/"
					+ "academy/v15/" + htmlName;
		}else if("author/loginconfirm.html".equals(htmlName)){
			return "http://h5.campus.example/dingdinghtml/"
					+ "academy/v1/" + htmlName;
		}
		return "http://h5.campus.example/dingdinghtml/"
				+ "academy/v15/" + htmlName;
	}

	public static String getReportDetailFromList() {
		return "http://h5.campus.example/dingdinghtml/" + "workreport/v5/details.html";
	}

	/**
	 * 审批
	 */
	public static String getH5ApproveFullHttpUrl(String htmlName) {
		// Only an "http:" prefix counts as absolute here, so an "https:" address still gets the
		// approve root in front.
		if (TextUtils.isEmpty(htmlName) || !htmlName.startsWith("http:")) {
			return "http://h5.campus.example/dingdinghtml/" + "approve/v6/" + htmlName;
		}

		return htmlName;
	}

	/**
	 * 打卡相关web地址
	 */
	public static String getH5DignSignFullHttpUrl(String htmlName) {
		// This checks the bare "http" prefix, so both http and https addresses pass through
		// unchanged.
		if (TextUtils.isEmpty(htmlName) || !htmlName.startsWith("http")) {
			return "http://h5.campus.example/dingdinghtml/" + "attendance/v4/" + htmlName;
		}

		return htmlName;
	}

	/**
	 * 审批导航
	 */
	public static String getH5ApproveGuideFullHttpUrl(String htmlName) {
		return "http://h5.campus.example/dingdinghtml/" + "approve/" + htmlName;
	}

	/**
	 * OSS 上的资源地址
	 */
	public static String getH5FulOSSUrl(String urlStr) {
		return "http://files.campus.example/" + urlStr;

	}
	
	public static String getH5ReportShareUrl(String shareto,String workreport_id,String v,String uid,String timestamp){
		// The nonce is part of the signed text, so it has to reach the receiver exactly as written
		// into the query.
		String nonce = BaseUtil.getRandomString(8);
		String key = "YOUR_SIGN_KEY";
		String domainUrl ="https://h5.campus.example/dingdinghtml/";
		// Keys are written in alphabetical order. The sign only matches text built in this exact
		// order and spelling, so renaming or reordering a parameter changes the hash.
		String urlBody = "nonce=" +nonce +"&shareto="
				+shareto+"&timestamp="+timestamp+"&uid="+uid+"&v="+v+"&workreport_id="+workreport_id;
		// The sign is the lowercase hex MD5 of the body plus "&key=" and the key. The returned URL
		// carries the body and sign but not the key.
		String sign = new MD5().getMD5Str(urlBody+"&key="+key);
		return domainUrl+"workreport/v5/share.html?"+urlBody+"&sign="+sign;
	}
	
	public static String getH5AttendanceShareUrl(String type){
		String domainUrl ="http://h5.campus.example/dingdinghtml/";
		return domainUrl+"attendance/attendancecollcard/attendanceShare.html?type="+type;
	}
	
	public static String getH5AttendanceCardUrl(String fileName){
		String attendanceUrl ="http://h5.campus.example/dingdinghtml/"+"attendance/attendancecollcard/";
		return attendanceUrl+fileName;
	}
	/**
	 * CRM 页面地址，区分公司与个人
	 */
	public static String getH5CRMFullHttpUrl(String htmlName,String builder_staff_id) {
		String crmUrl = "https://web.campus.example/";
		// Any value other than exactly "company", including null, picks the person section. The
		// staff id follows the "#/" fragment marker, so it is never sent to the server as part of
		// the path.
		if(htmlName!=null&&htmlName.equals("company")){
			crmUrl+="crm/v5/company/#/";
		}else{
			crmUrl+="crm/v5/person/#/";
		}
		return crmUrl + builder_staff_id;
	}	
}
