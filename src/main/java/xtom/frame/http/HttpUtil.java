/*
 * Sends form-encoded and multipart POST requests with HttpURLConnection and caches form responses
 * in a LitePal DdNetCache table. postForm builds a sorted, escaped body and a cache key from the
 * token, the URL and the parameters without token, timestamp and sign. It stores good responses
 * under that key and returns the stored copy when a request fails. hasCache rebuilds the same key
 * to look for an entry. Both request paths send and refresh the static sessionCookie, and postJson
 * and uploadJson parse the returned text with JsonParser2.
 */
package xtom.frame.http;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.entity.DdNetCache;

import xtom.frame.NetConfig;
import xtom.frame.exception.HttpException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.JsonParser2;
import xtom.frame.util.Logger;
import xtom.frame.util.MimeUtil;
import xtom.frame.util.StreamUtil;

public class HttpUtil {

	/**
	 * Shared by every request on every thread; it is null until a response carries set-cookie, and
	 * each later one replaces it.
	 */
	public static String sessionCookie = null;

	public static JSONObject uploadJson(String path,
			HashMap<String, String> files, HashMap<String, String> params,
			String charset) throws RequestException, HttpException {
		return JsonParser2.toJsonObject(uploadMultipart(path, files, params, charset));
	}

	/**
	 * The body holds one part per non-null parameter, then one per file, then the closing
	 * --yztdhr-- line; this boundary must match the one named in Content-Type.
	 */
	public static String uploadMultipart(String path,
			HashMap<String, String> files, HashMap<String, String> params,
			String charset) throws HttpException {

		HttpURLConnection conn = null;

		try {
			URL Url = new URL(path);
			Logger.debug("XtomHttpUtil", "The HttpUrl is \n" + path);
			conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(NetConfig.connectTimeout);
			conn.setReadTimeout(NetConfig.connectTimeout);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=yztdhr");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", charset);

			// 设置cookie
			if (sessionCookie != null) {
				conn.setRequestProperty("Cookie", sessionCookie);
			}

			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());

			writeParams(ds, params, charset);

			writeFiles(ds, files);

			ds.writeBytes("--yztdhr--\r\n");
			ds.flush();
			ds.close();

			String sessionString = conn.getHeaderField("set-cookie");
			if (sessionString != null) {
				// Only the part before the first ';' (or the whole value when there is none) is
				// kept, such as the session id without its attributes, and it is sent with every
				// later request.
				int semicolon = sessionString.indexOf(";");
				sessionCookie = semicolon < 0 ? sessionString : sessionString.substring(0,
						semicolon);
			}

			// Only a 200 response has its body read; other codes pass null to
			// StreamUtil.readString.
			InputStream is = getResponseStream(conn);
			String data = StreamUtil.readString(is);
			Logger.debug("XtomHttpUtil", "The back data is \n" + data);

			return data;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Each entry maps a form field name to a local file path, and the path itself is sent as
	 * filename. The MIME type comes from MimeUtil, and the bytes are copied in 10 KB chunks
	 * followed by a CRLF.
	 */
	private static void writeFiles(DataOutputStream ds,
			HashMap<String, String> files) throws IOException {
		for (Entry<String, String> entry : files.entrySet()) {
			FileInputStream fis = null;
			// 写入文件
			try {
				ds.writeBytes("--yztdhr\r\n");
				ds.writeBytes("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\";filename=\"" + entry.getValue()
						+ "\"\r\n");
				Logger.debug("XtomHttpUtil",
						"The file path is \n" + entry.getValue());
				String fileType = MimeUtil.getMimeType(entry.getValue());
				Logger.debug("XtomHttpUtil", "The file type is " + fileType);
				ds.writeBytes("Content-type: " + fileType + "\r\n");
				ds.writeBytes("\r\n");

				byte[] buffer = new byte[10240];
				File file = new File(entry.getValue());
				fis = new FileInputStream(file);
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					ds.write(buffer, 0, count);
				}
				ds.writeBytes("\r\n");
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
	}

	/**
	 * Every pair is logged but only non-null values get a part: {a=1, b=null} logs a=1&b=null in
	 * HashMap order and writes one part. writeBytes keeps only each char's low byte for the
	 * headers, while values are encoded with charset.
	 */
	public static void writeParams(DataOutputStream ds,
			HashMap<String, String> params, String charset) throws IOException {
		// 写入参数
		if (params != null && !params.isEmpty()) {
			StringBuilder temp = new StringBuilder();
			for (Entry<String, String> entry : params.entrySet()) {
				temp.append(entry.getKey()).append("=");
				temp.append(entry.getValue());
				temp.append("&");
				if (entry.getValue() != null) {
					ds.writeBytes("--yztdhr\r\n");
					ds.writeBytes("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n");
					ds.writeBytes("\r\n");
					ds.write(entry.getValue().getBytes(charset));
					ds.writeBytes("\r\n");
				}
			}
			// The map is non-empty here, so there is always a trailing '&' to drop.
			temp.deleteCharAt(temp.length() - 1);
			Logger.debug("XtomHttpUtil", "The send data is \n" + temp.toString());
		}
	}

	public static JSONObject postJson(String urlPath,
			HashMap<String, String> params, String charset, String token)
			throws RequestException, HttpException {
		return JsonParser2.toJsonObject(postForm(urlPath, params, charset, token));
	}

	public static String postForm(String urlPath,
			HashMap<String, String> params, String charset, String token)
			throws HttpException {

		// Cleared when the token is empty, unless the URL is one of four token-free endpoints, and
		// always cleared for get_task_todo_data.
		boolean needCache = true;

		boolean needEscape = true;
		StringBuilder sbdata = new StringBuilder();
		Logger.debug("XtomHttpUtil", "The HttpUrl is \n" + urlPath);
		// httptype=attendance turns off escaping and httptype=crm turns off token-free caching;
		// httptype is still sent as a parameter.
		if(params != null && params.get("httptype") != null && params.get("httptype").equals("attendance")){
			needEscape = false;
		}
		
		boolean if_crm = false;
		
		if(params != null && params.get("httptype") != null && params.get("httptype").equals("crm")){
			if_crm = true;
		}
		
		/* 构造参数 */
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// When the caller passes a map, appfrom is added to that map itself.
		params.put("appfrom", "dingxueyuan");
		if (params != null && !params.isEmpty()) {
			List<Entry<String, String>> infoIds = new ArrayList<Entry<String, String>>(
					params.entrySet());
			// 对键值对进行按字母排序处理
			Collections.sort(infoIds,
					new Comparator<Map.Entry<String, String>>() {
						public int compare(Map.Entry<String, String> o1,
								Map.Entry<String, String> o2) {
							return (o1.getKey()).compareTo(o2.getKey());
						}
					});

			for (Entry<String, String> entry : infoIds) {
				String itemstring = entry.getValue();
				if (itemstring != null) {
					sbdata.append(entry.getKey()).append("=");
					if(needEscape){
						// '%' is replaced first so the '%' added for '+' and '&' is not escaped
						// again; for example, a+b&c%1 becomes a%2bb%26c%251.
						itemstring = itemstring.replace("%", "%25").replace("+", "%2b").replace("&", "%26");
					}
					sbdata.append(itemstring);
					sbdata.append("&");
				} else {
					// A null value is sent as key= with nothing after it.
					sbdata.append(entry.getKey()).append("=");
					sbdata.append("&");
				}
			}
			
			sbdata.deleteCharAt(sbdata.length() - 1);
			Logger.debug("XtomHttpUtil", "The send data is \n" + sbdata.toString());
		}

		// token, timestamp and sign are cut out so calls differing only in them share a key. For
		// example, a=1&sign=x&token=t loses &token=t to give a=1&sign=x, then loses &sign=x to
		// give a=1.
		String cacheKey = sbdata.toString();

		if (sbdata != null && sbdata.length() > 1) {
			if (cacheKey.contains("token=")) {
				int begin = cacheKey.indexOf("token=");
				int end = cacheKey.indexOf("&", begin);
				begin = begin > 0 ? begin - 1 : begin;
				if (end < cacheKey.length() && end > 0) {
					cacheKey = cacheKey.substring(0, begin)
							+ cacheKey.substring(end);
				} else {
					cacheKey = cacheKey.substring(0, begin);
				}
			}
			
			if (cacheKey.contains("timestamp=")) {
				cacheKey = removeParam(cacheKey, "timestamp");
			}
			
			if (cacheKey.contains("sign=")) {
				cacheKey = removeParam(cacheKey, "sign");
			}
		}
		
		// Cutting a first pair leaves a leading '&' (sign=x&z=1 becomes &z=1), so '&' is added
		// only when missing and every key takes the same form.
		if (!TextUtils.isEmpty(cacheKey)) {
			if (!cacheKey.startsWith("&"))
				cacheKey = "&" + cacheKey;
		}

		// 不需要token的接口在没有token时也可以缓存
		boolean tokenFreeCache = false;
		// These four endpoints are keyed by URL and parameters alone; any other URL is prefixed
		// with the token, so each token keeps its own cached results.
		if (urlPath.endsWith("system.php?action=get_init")) {
			cacheKey = urlPath + cacheKey;
			tokenFreeCache = true;
		} else if (urlPath.endsWith("webservice.php?m=Webservice&c=Public&a=login")) {
			cacheKey = urlPath + cacheKey;
			tokenFreeCache = true;
		} else if (urlPath
				.endsWith("webservice.php?m=Webservice&c=Public&a=login_weixin")) {
			cacheKey = urlPath + cacheKey;
			tokenFreeCache = true;
		} else if (urlPath
				.endsWith("webservice.php?m=Webservice&c=Public&a=login_qq")) {
			cacheKey = urlPath + cacheKey;
			tokenFreeCache = true;
		} else {
			cacheKey = token + urlPath + cacheKey;
		}
		
		if (if_crm) {
			tokenFreeCache = false;
		}

		if (TextUtils.isEmpty(token)) {
			needCache = tokenFreeCache;
		}

		if (urlPath
				.endsWith("system_service.php?action=get_task_todo_data")) {
			needCache = false;
		}

		HttpURLConnection conn = null;

		String logString = "";
		try {

			// 发送的参数
			byte[] data = sbdata.toString().getBytes();
			URL url = new URL(urlPath);

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(NetConfig.connectTimeout);
			conn.setReadTimeout(NetConfig.connectTimeout);
			conn.setRequestMethod("POST");
			// 设置是否向HttpUrlConnection输出，默认情况下是false;
			conn.setDoOutput(true);

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", charset);
			// Content-Type
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					String.valueOf(data.length));

			// 设置cookie
			if (sessionCookie != null) {
				conn.setRequestProperty("Cookie", sessionCookie);
				Logger.debug("XtomHttpUtil", "set Cookie sessionID");
			}

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			outStream.write(data);
			outStream.flush();
			outStream.close();

			String sessionString = conn.getHeaderField("set-cookie");
			if (sessionString != null) {
				int semicolon = sessionString.indexOf(";");
				sessionCookie = semicolon < 0 ? sessionString : sessionString.substring(0,
						semicolon);
			}

			int responseCode = conn.getResponseCode();
			Logger.debug("XtomHttpUtil", "The responsecode is " + responseCode);
			// Only a 200 response's body is read.
			InputStream is = responseCode == 200 ? conn.getInputStream() : null;
			String data2 = StreamUtil.readString(is);

			logString = data2;
			if (NetConfig.enabled) {
				Logger.debug("XtomHttpUtil", "path is " + urlPath
						+ " The back data is \n" + logString);
			}

			if (conn != null) {
				conn.disconnect();
			}

			// A response is stored only when it is non-empty, caching is allowed and it is under
			// 10000 characters; an existing row for the key is overwritten, otherwise a new row is
			// inserted.
			if (!TextUtils.isEmpty(logString) && needCache && logString.length() < 10000) {
				DdNetCache ddNetCache = LitePal.where("web_path = ?", cacheKey).findFirst(DdNetCache.class);
				if (ddNetCache == null) {
					DdNetCache ddNetCache2 = new DdNetCache();
					ddNetCache2.setWeb_path(cacheKey);
					ddNetCache2.setResult(logString);
					ddNetCache2.save();
				} else {
					ddNetCache.setResult(logString);
					ddNetCache.save();
				}
			}

			return data2;
		} catch (Exception e) {

			if (conn != null) {
				conn.disconnect();
			}

			// 请求失败时返回缓存的结果
			if (needCache) {
				try {
					DdNetCache ddNetCache = LitePal.where("web_path = ?", cacheKey).findFirst(DdNetCache.class);
					if (ddNetCache != null) {
						return ddNetCache.getResult();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					return logString;
				}
			}
			throw new HttpException(e);
		}

	}

	/**
	 * Returns null for any response code other than 200.
	 */
	private static InputStream getResponseStream(HttpURLConnection conn)
			throws IOException {
		int responseCode = conn.getResponseCode();
		Logger.debug("XtomHttpUtil", "The responsecode is " + responseCode
				+ ",tid=" + Thread.currentThread().getId());
		if (responseCode == 200) {
			return conn.getInputStream();
		}
		return null;
	}
	
	/**
	 * Rebuilds postForm's cache key without sending anything. The parameters are copied, so the
	 * caller's map is left as it was, and token, sign and timestamp are skipped while building
	 * rather than cut out afterwards. Without a token, entries are found only for the four
	 * token-free endpoints.
	 */
	public static boolean hasCache(String urlPath,
			HashMap<String, String> params, String token) {

		boolean hasCache = false;

		StringBuilder sbdata = new StringBuilder();
		Logger.debug("XtomHttpUtil", "The HttpUrl is \n" + urlPath);

		// As in postForm: appfrom is sent with every call and the key's parameters are sorted.
		params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		params.put("appfrom", "dingxueyuan");
		if (params != null && !params.isEmpty()) {
			boolean needEscape = true;
			if(params.get("httptype") != null && params.get("httptype").equals("attendance")){
				needEscape = false;
			}
			for (Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				String itemstring = entry.getValue();
				String key = entry.getKey();
				if("token".equals(key)||"sign".equals(key)||"timestamp".equals(key)){
					continue;
				}
				if (itemstring != null) {
					sbdata.append(key).append("=");
					if(needEscape){
						itemstring = itemstring.replace("%", "%25").replace("+", "%2b").replace("&", "%26");
					}
					sbdata.append(itemstring);
					sbdata.append("&");
				} else {
					sbdata.append(key).append("=");
					sbdata.append("&");
				}
			}
			if (sbdata.length() > 1) {
				sbdata.deleteCharAt(sbdata.length() - 1);
			}
		}

		String cacheKey = sbdata.toString();

		if (!TextUtils.isEmpty(cacheKey)) {
			if (!cacheKey.startsWith("&"))
				cacheKey = "&" + cacheKey;
		}

		if (urlPath.endsWith("system.php?action=get_init")) {
			cacheKey = urlPath + cacheKey;
		} else if (urlPath.endsWith("webservice.php?m=Webservice&c=Public&a=login")) {
			cacheKey = urlPath + cacheKey;
		} else if (urlPath
				.endsWith("webservice.php?m=Webservice&c=Public&a=login_weixin")) {
			cacheKey = urlPath + cacheKey;
		} else if (urlPath
				.endsWith("webservice.php?m=Webservice&c=Public&a=login_qq")) {
			cacheKey = urlPath + cacheKey;
		} else if (TextUtils.isEmpty(token)) {
			return hasCache;
		} else {
			cacheKey = token + urlPath + cacheKey;
		}

		if (urlPath
				.endsWith("system_service.php?action=get_task_todo_data")) {
			// postForm never caches get_task_todo_data, so it has no entry.
			return hasCache;
		}

		DdNetCache ddNetCache = LitePal.where("web_path = ?", cacheKey).findFirst(DdNetCache.class);
		if (ddNetCache != null) {
			hasCache = true;
		}

		return hasCache;
	}
	

	/**
	 * Cuts the first key=value pair together with the '&' before it; removeParam("a=1&sign=x&b=2",
	 * "sign") gives a=1&b=2. A pair at the start keeps its following '&', and a last pair is cut
	 * to the end of the string. Callers check that key= is present, since without it begin is -1
	 * and substring throws.
	 */
	public static String removeParam(String cacheKey,String key){
		int begin = cacheKey.indexOf(key+"=");
		int end = cacheKey.indexOf("&", begin);
		begin = begin > 0 ? begin - 1 : begin;
		if (end < cacheKey.length() && end > 0) {
			cacheKey = cacheKey.substring(0, begin)
					+ cacheKey.substring(end);
		} else {
			cacheKey = cacheKey.substring(0, begin);
		}
		return cacheKey;
	}
}
