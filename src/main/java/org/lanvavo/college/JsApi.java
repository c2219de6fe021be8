/*
 * Exposes native functions to web pages through DSBridge. Each @JavascriptInterface method takes
 * the page's JSON argument and a CompletionHandler, unwraps the payload with getrealJsonObject,
 * and forwards it by name to the one JsAndroidBridge the host installs. Calls that need an answer
 * park their handler first, either in a per-method field or, for network-style calls, in a
 * SparseArray keyed by an incrementing networkid; native code later fetches it through the
 * matching getter and completes it. Fire-and-forget calls complete at once. setJsAndroidBridge
 * must run before the page calls in, because almost every method does nothing while the bridge is
 * null.
 */
package org.lanvavo.college;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;

/**
 * Keeps no request state besides the parked handlers. Every single-slot handler is replaced by the
 * next call of the same method, so if takePictures is called twice before native code answers,
 * only the second handler can still be reached.
 */
public class JsApi {
	public static final int CC_RESULT = 10;
	/**
	 * Static, so every JsApi instance shares one counter. Each handler map, however, belongs to
	 * its own instance. Ids start at 1 because the counter is bumped before use. After
	 * Integer.MAX_VALUE calls it wraps to negative values, which SparseArray still accepts as
	 * keys.
	 */
	private static int networkid = 0;
	/**
	 * One slot per asynchronous JS method. A slot holds the handler of the latest call until
	 * native code reads it through the matching getter. It is null if the method was never called,
	 * or if it was only called while the bridge was unset.
	 */
	private CompletionHandler completeHandler_nativeGetShareInfo;
	private CompletionHandler completeHandler_getwork;
	private CompletionHandler completeHandler_getLinkMan;
	private CompletionHandler completeHandler_takePictures;
	private CompletionHandler completeHandler_chooseSomeone;
	private CompletionHandler completeHandler_chooseManyPersons;
	private CompletionHandler completeHandler_obtainUserUid;
	private CompletionHandler completeHandler_uploadFile;
	private CompletionHandler completeHandler_recordView;
	private CompletionHandler completeHandler_h5playAudio;
	private CompletionHandler completeHandler_h5createAppreveParams;
	private CompletionHandler completeHandler_h5GetTimeSingle;
    private CompletionHandler completeHandler_h5GetTimeStartEnd;
    private CompletionHandler completeHandler_h5RevocationDialog; // 撤销dialog
    private CompletionHandler completeHandler_h5RevocationTransferDialog; // 撤销审批dialog

    private CompletionHandler completeHandler_h5GetUserInfo; // 获取用户信息
    private CompletionHandler completeHandler_h5GetSelectedSubtype;

    private CompletionHandler completeHandler_h5GetDefaultInfo;

    private CompletionHandler completeHandler_h5GetDefaultWeek;
    private CompletionHandler completeHandler_h5GetInputMessage;
	private CompletionHandler completeHandler_h5UniversalPopup;
	private CompletionHandler completeHandler_h5GetDefaultPeople;
    private CompletionHandler completeHandler_h5PayforAli;
	private CompletionHandler completeHandler_h5PayforWx;
	private CompletionHandler completeHandler_h5NetworkType; // 当前网络类型
    private CompletionHandler completeHandler_h5XYGetPlayAudioInfo;
	private CompletionHandler completeHandler_h5AudioProgress;
	private CompletionHandler completeHandler_h5AudioCurrentPlayItem;
    private CompletionHandler completeHandler_h5GetLocationInfo;
    private CompletionHandler completeHandler_h5sendFilesToServer;
    private CompletionHandler completeHandler_h5NetReqParamsEncrypt;
	private CompletionHandler completeHandler_h5SendMsgToApp;
    private CompletionHandler completeHandler_h5GetTeamCreater;
    private CompletionHandler completeHandler_h5GetCustomerInfo;
    private CompletionHandler completeHandler_h5chooseAllUsers;
    private CompletionHandler completeHandler_h5requestBackground;

    private CompletionHandler completeHandler_h5ShowAddressPicker;

	private CompletionHandler completeHandler_h5GetAttendanceData;
	private CompletionHandler completeHandler_h5GetAttendanceYearMonth;
	private CompletionHandler completeHandler_h5GetAttendanceDayType;
	private CompletionHandler completeHandler_h5getWifi;
	private CompletionHandler completeHandler_h5chosenManyPeople;
	private CompletionHandler completeHandler_h5bottomPopup;
	private CompletionHandler completeHandler_h5wakeUpTime;
	private CompletionHandler completeHandler_h5AttendanceSelectPCTimes;
	private CompletionHandler completeHandler_h5AttendanceSelectMultiPerson;
    private CompletionHandler completeHandler_h5AttendanceGetTeamMembers;
	private CompletionHandler completeHandler_h5workAttendanceLocation;
	private CompletionHandler completeHandler_h5distance;
	private CompletionHandler completeHandler_h5distanceNoOff;
    private CompletionHandler completeHandler_h5AlertDialog; // 自定义dialog
	private CompletionHandler completeHandler_h5AlertSelectDialog; // 自定义dialog
	// 课程
	private CompletionHandler completeHandler_h5ChooseStudyPersons; // 课程分享、转发 学习人
	private CompletionHandler completeHandler_h5CourseIsDownloaded; // 课程已经下载
    private CompletionHandler completeHandler_h5ShowShareView; // 分享
    private CompletionHandler completeHandler_h5getMobLinkParams; // 获取MobLink参数
    private CompletionHandler completeHandler_isInAttendanceScope; // 是否在考勤范围内

	/**
	 * The single sink for every forwarded call. While it is null, most JS methods return without
	 * doing anything. Methods that complete inside the null check then leave the page's callback
	 * pending.
	 */
	private JsAndroidBridge jsAndroidBridge;
	/**
	 * Read only by the Prefs calls in saveHtmlJsondata, getHtmlJsondata and deleteHtmlJsondata.
	 */
	Context context;
	/**
	 * Stores the context but does not install a bridge. setJsAndroidBridge has to follow before
	 * any page call can reach native code.
	 */
	public JsApi(Context context) {
		this.context=context;
	}
	
	@JavascriptInterface
	public String testSyn(JSONObject msg) throws JSONException {
		return msg.getString("msg") + "［syn call］";
	}

	public String testNever(JSONObject msg) throws JSONException {

		return msg.getString("msg") + "[ never call]";
	}

	@JavascriptInterface
	public String testNoArgSyn(JSONObject msg) throws JSONException {
		return "testNoArgSyn called [ syn call]";
	}

	@JavascriptInterface
	public void testNoArgAsyn(JSONObject msg, CompletionHandler handler)
			throws JSONException {

		handler.complete("testNoArgAsyn  called [ asyn call]");
	}

	@JavascriptInterface
	public void testAsyn(JSONObject msg, CompletionHandler handler) throws JSONException {

        handler.complete(msg.getString("msg") + " [ asyn call]");
    }

	@JavascriptInterface
	public void goAnswer(JSONObject msg, CompletionHandler handler) throws JSONException {

        if (jsAndroidBridge!=null){
			jsAndroidBridge.handler("goAnswer",msg);
        }
		handler.complete();
	}

	@JavascriptInterface
	public void zwx(JSONObject msg, CompletionHandler handler) throws JSONException {

		if (jsAndroidBridge!=null){
			jsAndroidBridge.handler("zwx",msg);
		}
		handler.complete();
	}

	// h5 网络请求统一交互
	@JavascriptInterface
	public void h5NetRequest(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			// + 1
			networkid++;
			if(params!=null){
				// args may arrive as a JSON string or as an object; getString hands back either
				// one as text, which is then parsed into a new JSONObject. Example: args
				// "{\"page\":2}" with networkid 6 becomes {"page":2,"h5_networkid":6}. Text that
				// is not a JSON object makes the constructor throw out of this method after the id
				// is used but before the handler is stored.
				if(params.has("args")){
					String argsStr = params.getString("args");
					JSONObject argsJson = null;
					// 解析
					if(!TextUtils.isEmpty(argsStr)){
						argsJson = new JSONObject(argsStr);
					}
					if(argsJson!=null){
						argsJson.put("h5_networkid", networkid);
					}else{
						argsJson = new JSONObject();
						argsJson.put("h5_networkid", networkid);
					}
					params.put("args", argsJson);
				}
				else{
					JSONObject argsJson = new JSONObject();
					argsJson.put("h5_networkid", networkid);
					params.put("args", argsJson);
				}
			}
			// The handler is registered even when params is null. In that case the bridge receives
			// null data while the handler still waits under the new id.
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetRequest", params);
		}
	}

	// h5 网络请求统一交互
	@JavascriptInterface
	public void h5NetWebRequest(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			// + 1
			networkid++;
			if(params!=null){
				if(params.has("args")){
					String argsStr = params.getString("args");
					JSONObject argsJson = null;
					// 解析
					if(!TextUtils.isEmpty(argsStr)){
						argsJson = new JSONObject(argsStr);
					}
					if(argsJson!=null){
						argsJson.put("h5_networkid", networkid);
					}else{
						argsJson = new JSONObject();
						argsJson.put("h5_networkid", networkid);
					}
					params.put("args", argsJson);
				}else{
					JSONObject argsJson = new JSONObject();
					argsJson.put("h5_networkid", networkid);
					params.put("args", argsJson);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetWebRequest", params);
		}
	}

    // h5 网络请求统一交互
    @JavascriptInterface
    public void h5SignNetRequest(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            // + 1
            networkid++;
            if(params!=null){
                if(params.has("args")){
                    String argsStr = params.getString("args");
                    JSONObject argsJson = null;
                    // 解析
                    if(!TextUtils.isEmpty(argsStr)){
                        argsJson = new JSONObject(argsStr);
                    }
                    if(argsJson!=null){
                        argsJson.put("h5_networkid", networkid);
                    }else{
                        argsJson = new JSONObject();
                        argsJson.put("h5_networkid", networkid);
                    }
                    params.put("args", argsJson);
                }else{
                    JSONObject argsJson = new JSONObject();
                    argsJson.put("h5_networkid", networkid);
                    params.put("args", argsJson);
                }
            }
            addCompleteHandler_getwork(handler, networkid);
            jsAndroidBridge.handler("h5SignNetRequest", params);
        }
    }

    @JavascriptInterface
	public void h5NetWebRequest1(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			// + 1
			networkid++;
			if(params!=null){
				if(params.has("args")){
					String argsStr = params.getString("args");
					JSONObject argsJson = null;
					// 解析
					if(!TextUtils.isEmpty(argsStr)){
						argsJson = new JSONObject(argsStr);
					}
					if(argsJson!=null){
						argsJson.put("h5_networkid", networkid);
					}else{
						argsJson = new JSONObject();
						argsJson.put("h5_networkid", networkid);
					}
					params.put("args", argsJson);
				}else{
					JSONObject argsJson = new JSONObject();
					argsJson.put("h5_networkid", networkid);
					params.put("args", argsJson);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetWebRequest1", params);
		}
	}

	@JavascriptInterface
	public void h5NetWebRequest2(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			// + 1
			networkid++;
			if(params!=null){
				if(params.has("args")){
					String argsStr = params.getString("args");
					JSONObject argsJson = null;
					// 解析
					if(!TextUtils.isEmpty(argsStr)){
						argsJson = new JSONObject(argsStr);
					}
					if(argsJson!=null){
						argsJson.put("h5_networkid", networkid);
					}else{
						argsJson = new JSONObject();
						argsJson.put("h5_networkid", networkid);
					}
					params.put("args", argsJson);
				}else{
					JSONObject argsJson = new JSONObject();
					argsJson.put("h5_networkid", networkid);
					params.put("args", argsJson);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetWebRequest2", params);
		}
	}

	// 拍照
	@JavascriptInterface
	public void takePictures(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_takePictures(handler);
			jsAndroidBridge.handler("takePictures", params);
		}
	}

	// 查看照片
	@JavascriptInterface
	public void viewPictureInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("viewPictureInfo", params);
		}
        handler.complete();

	}

	@JavascriptInterface
	public void chooseSomeone(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_chooseSomeone(handler);
			jsAndroidBridge.handler("chooseSomeone", params);
		}
	}

	// 多选人
	@JavascriptInterface
	public void chooseManyPersons(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_chooseManyPersons(handler);
			jsAndroidBridge.handler("chooseManyPersons", params);
		}
	}

	@JavascriptInterface
	public void h5AvatarOnClick(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AvatarOnClick", params);
		}
		handler.complete();
	}

	// 上传文件
	@JavascriptInterface
	public void uploadFile(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_uploadFile(handler);
			jsAndroidBridge.handler("uploadFile", params);
		}
	}

	// 查看分享文件
	@JavascriptInterface
	public void viewFileInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("viewFileInfo", params);
		}
        handler.complete();
	}

	// 聊天界面，弹出录音
	@JavascriptInterface
	public void showRecordView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_showRecordView(handler);
			jsAndroidBridge.handler("showRecordView", params);
		}
	}

	// 接口播放音频
	@JavascriptInterface
	public void h5playAudio(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5playAudio(handler);
			jsAndroidBridge.handler("h5playAudio", params);
		}
	}

	// 停止播放音频
	@JavascriptInterface
	public void h5stopAudio(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5stopAudio", params);
		}
        handler.complete();
	}

	// 点击删除图片
	@JavascriptInterface
	public void deletedPhoto(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("deletedPhoto", params);
		}
        handler.complete();
	}

	// 答案 h5 传出给 客户端
	@JavascriptInterface
	public void getAnswerFromH5(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("getAnswerFromH5", params);
		}
        handler.complete();
	}
	// 在webview跳转到webview
	@JavascriptInterface
	public void h5openWebView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5openWebView", params);
		}
        handler.complete();
	}
	@JavascriptInterface
	public void h5reloadWebView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5reloadWebView", params);
		}
        handler.complete();
	}
	// 右上角展示
	@JavascriptInterface
	public void h5RightShow(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5RightShow", params);
		}
        handler.complete();
	}

	@JavascriptInterface
	public void h5createAppreveParams(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5createAppreveParams(handler);
			jsAndroidBridge.handler("h5createAppreveParams", params);
		}
	}

	// 保存html对象
	@JavascriptInterface
	public void saveHtmlJsondata(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			if(params!=null){
				String key = getJsonString(params, "key");
				String value = getJsonString(params, "value");
				Prefs.save(context, key, value);

				jsAndroidBridge.handler("saveHtmlJsondata", params);
                handler.complete();
            }
		}
	}

	// 获取html对象
	@JavascriptInterface
	public void getHtmlJsondata(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);

			if(params!=null){
				String key = getJsonString(params, "key");
				String value = Prefs.get(context, key);
				value = TextUtils.isEmpty(value)?"0":value;
				handler.complete(value);
			}
		}
	}

	// 删除html对象
	@JavascriptInterface
	public void deleteHtmlJsondata(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);

			if(params!=null){
				String key = getJsonString(params, "key");
				Prefs.remove(context, key);

				handler.complete("true");
			}
		}
	}

	// 获取用户uid
	@JavascriptInterface
	public void obtainUserUid(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_obtainUserUid(handler);
			jsAndroidBridge.handler("obtainUserUid", params);
		}
	}

	// 修改起始结束时间
	@JavascriptInterface
	public void h5GetTimeStartEnd(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5GetTimeStartEnd(handler);
			jsAndroidBridge.handler("h5GetTimeStartEnd", params);
		}
	}

	// 选择时间
	@JavascriptInterface
	public void h5GetTimeSingle(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5GetTimeSingle(handler);
			jsAndroidBridge.handler("h5GetTimeSingle", params);
		}
	}

    // 保存从表单传出的子类型
    @JavascriptInterface
    public void h5SaveSelectedSubtype(JSONObject msg, CompletionHandler handler)
            throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5SaveSelectedSubtype", params);
        }
        handler.complete();
    }

	@JavascriptInterface
	public void h5AlterMessage(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AlterMessage", params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5GuideFinished(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5GuideFinished", params);
		}
		handler.complete();
	}

	// 撤销审批
	@JavascriptInterface
	public void h5revocationDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5RevocationDialog(handler);
			jsAndroidBridge.handler("h5revocationDialog", params);
		}
	}

	// 撤销审批转让
	@JavascriptInterface
	public void h5RevocationTransferDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5RevocationTransferDialog(handler);
			jsAndroidBridge.handler("h5RevocationTransferDialog", params);
		}
	}

	// 获取wifi信息
	@JavascriptInterface
	public void h5getWifi(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5getWifi(handler);
			jsAndroidBridge.handler("h5getWifi", params);
		}
	}
	// 设置导航标题
	@JavascriptInterface
	public void h5SetTitleName(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SetTitleName", params);
		}
        handler.complete();
	}
	/**
	 * Returns the handler stored by the latest h5getWifi call, or null before the first one.
	 * Reading does not clear the slot.
	 */
	public CompletionHandler getCompleteHandler_h5getWifi() {
		return completeHandler_h5getWifi;
	}

	/**
	 * Public, so native code can also reset the slot to null once it has answered.
	 */
	public void setCompleteHandler_h5getWifi(
			CompletionHandler completeHandler_h5getWifi) {
		this.completeHandler_h5getWifi = completeHandler_h5getWifi;
	}
	
	// h5多选人
	@JavascriptInterface
	public void h5chosenManyPeople(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5chosenManyPeople(handler);
			jsAndroidBridge.handler("h5chosenManyPeople", params);
		}
	}

	@JavascriptInterface
	public void h5GetAttendanceYearMonth(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5GetAttendanceYearMonth(handler);
			jsAndroidBridge.handler("h5GetAttendanceYearMonth", params);
		}
	}

	@JavascriptInterface
	public void h5GetAttendanceDayType(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5GetAttendanceDayType(handler);
			jsAndroidBridge.handler("h5GetAttendanceDayType", params);
		}
	}

	
	/**
	 * Returns the latest h5chosenManyPeople handler, or null if none was parked.
	 */
	public CompletionHandler getCompleteHandler_h5chosenManyPeople() {
		return completeHandler_h5chosenManyPeople;
	}

	public void setCompleteHandler_h5chosenManyPeople(
			CompletionHandler completeHandler_h5chosenManyPeople) {
		this.completeHandler_h5chosenManyPeople = completeHandler_h5chosenManyPeople;
	}
	
	// h5 底部弹框，多选
	@JavascriptInterface
	public void h5bottomPopup(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5bottomPopup(handler);
			jsAndroidBridge.handler("h5bottomPopup", params);
		}
	}
	
	public CompletionHandler getCompleteHandler_h5bottomPopup() {
		return completeHandler_h5bottomPopup;
	}

	/**
	 * Overwrites any handler still parked from an earlier h5bottomPopup call.
	 */
	public void setCompleteHandler_h5bottomPopup(
			CompletionHandler completeHandler_h5bottomPopup) {
		this.completeHandler_h5bottomPopup = completeHandler_h5bottomPopup;
	}
	
	// 获取起床时间
	@JavascriptInterface
	public void h5wakeUpTime(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5wakeUpTime(handler);
			jsAndroidBridge.handler("h5wakeUpTime", params);
		}
	}
	
	public CompletionHandler getCompleteHandler_h5wakeUpTime() {
		return completeHandler_h5wakeUpTime;
	}

	public void setCompleteHandler_h5wakeUpTime(
			CompletionHandler completeHandler_h5wakeUpTime) {
		this.completeHandler_h5wakeUpTime = completeHandler_h5wakeUpTime;
	}
	
	// 出勤获取定位
	@JavascriptInterface
	public void h5workAttendanceLocation(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5workAttendanceLocation(handler);
			jsAndroidBridge.handler("h5workAttendanceLocation", params);
		}
	}
	
	public CompletionHandler getCompleteHandler_h5workAttendanceLocation() {
		return completeHandler_h5workAttendanceLocation;
	}

	public void setCompleteHandler_h5workAttendanceLocation(
			CompletionHandler completeHandler_h5workAttendanceLocation) {
		this.completeHandler_h5workAttendanceLocation = completeHandler_h5workAttendanceLocation;
	}
	
	// 返回与 定位 距离
	@JavascriptInterface
	public void h5distance(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5distance(handler);
			jsAndroidBridge.handler("h5distance", params);
		}
	}

	public CompletionHandler getCompleteHandler_h5distance() {
		return completeHandler_h5distance;
	}

	public void setCompleteHandler_h5distance(
			CompletionHandler completeHandler_h5distance) {
		this.completeHandler_h5distance = completeHandler_h5distance;
	}
	
	// 返回与 定位 距离（不关闭定位模块）
	@JavascriptInterface
	public void h5distanceNoOff(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5distanceNoOff(handler);
			jsAndroidBridge.handler("h5distanceNoOff", params);
		}
	}

	public CompletionHandler getCompleteHandler_h5distanceNoOff() {
		return completeHandler_h5distanceNoOff;
	}

	public void setCompleteHandler_h5distanceNoOff(
			CompletionHandler completeHandler_h5distanceNoOff) {
		this.completeHandler_h5distanceNoOff = completeHandler_h5distanceNoOff;
	}
	
	// 更新考勤数据
	@JavascriptInterface
	public void h5GetAttendanceData(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5GetAttendanceData(handler);
			jsAndroidBridge.handler("h5GetAttendanceData", params);
		}
	}

	public CompletionHandler getCompleteHandler_h5GetAttendanceData() {
		return completeHandler_h5GetAttendanceData;
	}

	public void setCompleteHandler_h5GetAttendanceData(
			CompletionHandler completeHandler_h5GetAttendanceData) {
		this.completeHandler_h5GetAttendanceData = completeHandler_h5GetAttendanceData;
	}

	/**
	 * Returns the handler parked by the latest h5GetAttendanceYearMonth call, or null.
	 */
	public CompletionHandler getCompleteHandler_h5GetAttendanceYearMonth() {
		return completeHandler_h5GetAttendanceYearMonth;
	}

	public void setCompleteHandler_h5GetAttendanceYearMonth(
			CompletionHandler completeHandler_h5GetAttendanceYearMonth) {
		this.completeHandler_h5GetAttendanceYearMonth = completeHandler_h5GetAttendanceYearMonth;
	}

	/**
	 * Returns the handler parked by the latest h5GetAttendanceDayType call, or null.
	 */
	public CompletionHandler getCompleteHandler_h5GetAttendanceDayType() {
		return completeHandler_h5GetAttendanceDayType;
	}

	public void setCompleteHandler_h5GetAttendanceDayType(
			CompletionHandler completeHandler_h5GetAttendanceDayType) {
		this.completeHandler_h5GetAttendanceDayType = completeHandler_h5GetAttendanceDayType;
	}

	@JavascriptInterface
	public void h5requestBackground(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			// + 1
			networkid++;
			if(params!=null){
				if(params.has("args")){
					String argsStr = params.getString("args");
					JSONObject argsJson = null;
					// 解析
					if(!TextUtils.isEmpty(argsStr)){
						argsJson = new JSONObject(argsStr);
					}
					if(argsJson!=null){
						argsJson.put("h5_networkid", networkid);
					}else{
						argsJson = new JSONObject();
						argsJson.put("h5_networkid", networkid);
					}
					params.put("args", argsJson);
				}else{
					JSONObject argsJson = new JSONObject();
					argsJson.put("h5_networkid", networkid);
					params.put("args", argsJson);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5requestBackground", params);
		}
	}

	@JavascriptInterface
	public void h5SetTitleRight(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SetTitleRight", params);
		}
        handler.complete();
	}

	@JavascriptInterface
	public void h5share_lesson(JSONObject msg, CompletionHandler handler)
			throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			if (!params.has("lesson_type"))
				params.put("lesson_type", "课程");
			jsAndroidBridge.handler("h5share_lesson", params);
		}
        handler.complete();
	}

	@JavascriptInterface
	public void h5ConfirmLogin(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ConfirmLogin", params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5ConfirmPay(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ConfirmPay", params);
		}
		handler.complete();
	}
	
	@JavascriptInterface
	public void h5DeviceType(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
            handler.complete("2");
		}
	}

	@JavascriptInterface
	public void h5NetworkType(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			setCompleteHandler_h5NetworkType(handler);
			jsAndroidBridge.handler("h5NetworkType", null);
		}
	}
	// 播放音频
	@JavascriptInterface
	public void h5XYPlayAudio(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5XYPlayAudio", params);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5XYGetPlayAudioInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			setCompleteHandler_h5XYGetPlayAudioInfo(handler);
			jsAndroidBridge.handler("h5XYGetPlayAudioInfo", null);
		}
	}

	@JavascriptInterface
	public void h5XYReturnPlayView(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5XYReturnPlayView", null);
            handler.complete();
		}
	}
	
	@JavascriptInterface
	public void h5AudioPlayList(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioPlayList", params);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioProgress(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			setCompleteHandler_h5AudioProgress(handler);
			jsAndroidBridge.handler("h5AudioProgress", null);
		}
	}

	@JavascriptInterface
	public void h5AudioPause(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPause", null);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioStop(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioStop", null);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioSetPlayRate(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioSetPlayRate", params);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioPlay(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPlay", null);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioPlayNext(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPlayNext", null);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioPlayPrevious(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPlayPrevious", null);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioSeekToTime(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioSeekToTime", params);
            handler.complete();
		}
	}

	@JavascriptInterface
	public void h5AudioCurrentPlayItem(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			setCompleteHandler_h5AudioCurrentPlayItem(handler);
			jsAndroidBridge.handler("h5AudioCurrentPlayItem", null);
		}
	}
	// 支付宝支付
	@JavascriptInterface
	public void h5PayforAli(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			setCompleteHandler_h5PayforAli(handler);
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5PayforAli", params);
		}
	}
	// 微信支付
	@JavascriptInterface
	public void h5PayforWx(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			setCompleteHandler_h5PayforWx(handler);
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5PayforWx", params);
		}
	}
	// 回首页
	@JavascriptInterface
	public void h5openxyindex(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {

			jsAndroidBridge.handler("h5openxyindex", null);
		}
	}
	// 是否是 正式途径
	@JavascriptInterface
	public void h5ProductMode(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
            handler.complete("1");
		}
	}
	// 打点分享图片
	@JavascriptInterface
	public void h5ClickToShare(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ClickToShare",params);
		}
        handler.complete();
	}

    // 获取用户信息
    @JavascriptInterface
    public void h5GetUserInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetUserInfo(handler);
            jsAndroidBridge.handler("h5GetUserInfo",params);
        }
    }

	// 结束调查
	@JavascriptInterface
	public void h5CloseQuestionnaire(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5CloseQuestionnaire",params);
		}
		handler.complete();
	}

    // 获取选中的子类型
    @JavascriptInterface
    public void h5GetSelectedSubtype(JSONObject msg, CompletionHandler handler)
            throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetSelectedSubtype(handler);
            jsAndroidBridge.handler("h5GetSelectedSubtype", params);
        }
    }

    // 获取默认时间为周一的日期
    @JavascriptInterface
    public void h5GetDefaultWeek(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetDefaultWeek(handler);
            jsAndroidBridge.handler("h5GetDefaultWeek", params);
        }
    }

    // 获取输入框信息
    @JavascriptInterface
    public void h5GetInputMessage(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetInputMessage(handler);
            jsAndroidBridge.handler("h5GetInputMessage", params);
        }
    }

	// 自定义单弹框
	@JavascriptInterface
	public void h5UniversalPopup(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5UniversalPopup(handler);
			jsAndroidBridge.handler("h5UniversalPopup", params);
		}
	}

	// 获取默认负责人
	@JavascriptInterface
	public void h5GetDefaultPeople(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5GetDefaultPeople(handler);
			jsAndroidBridge.handler("h5GetDefaultPeople", params);
		}
	}

	// 获取分享信息
	@JavascriptInterface
	public void nativeGetShareInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_nativeGetShareInfo(handler);
			jsAndroidBridge.handler("nativeGetShareInfo", params);
		}
	}

	// 隐藏全部分享按钮
	@JavascriptInterface
	public void hiddenShareButton(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("hiddenShareButton",params);
		}
		handler.complete();
	}

	// 回退不执行默认操作
	@JavascriptInterface
	public void h5StopLeftDefalt(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5StopLeftDefalt",params);
		}
		handler.complete();
	}

	// 结束当前页面
	@JavascriptInterface
	public void h5FinishActivity(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5FinishActivity",params);
		}
		handler.complete();
	}

	// 补卡成功
	@JavascriptInterface
	public void attPunchDone(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("attPunchDone",params);
		}
		handler.complete();
	}

	// 剩余补卡次数
	@JavascriptInterface
	public void expAttCount(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("expAttCount",params);
		}
		handler.complete();
	}
	// 跳转到考勤历史记录
	@JavascriptInterface
	public void toMineAttHistory(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("toMineAttHistory",params);
		}
		handler.complete();
	}
    // 自定义单弹框
    @JavascriptInterface
    public void h5AlertDialog(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5AlertDialog(handler);
            jsAndroidBridge.handler("h5AlertDialog",params);
        }
    }

	// 自定义可选多弹框
	@JavascriptInterface
	public void h5AlertSelectDialog(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5AlertSelectDialog(handler);
			jsAndroidBridge.handler("h5AlertSelectDialog",params);
		}
	}

	// h5分享
	@JavascriptInterface
	public void h5ShareAction(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ShareAction",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5AnchorCount(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AnchorCount",params);
		}
		handler.complete();
	}
    // 在考勤范围
    @JavascriptInterface
    public void isInAttendanceScope(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_isInAttendanceScope(handler);
            jsAndroidBridge.handler("isInAttendanceScope",params);
        }
    }
	@JavascriptInterface
	public void correctFinish(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("correctFinish",params);
		}
		handler.complete();
	}

	// 共用导航
	@JavascriptInterface
	public void h5SetTitleInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SetTitleInfo",params);
		}
		handler.complete();
	}
	// 下拉刷新完成
	@JavascriptInterface
	public void h5RefreshCompleted(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5RefreshCompleted",params);
		}
		handler.complete();
	}
	// 列表搜索完成
	@JavascriptInterface
	public void h5SearchDataCompleted(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SearchDataCompleted",params);
		}
		handler.complete();
	}
    // 课程分享、转发 学习人
    @JavascriptInterface
    public void h5ChooseStudyPersons(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5ChooseStudyPersons(handler);
            jsAndroidBridge.handler("h5ChooseStudyPersons", params);
        }
    }

    // 下载课程
    @JavascriptInterface
    public void h5DownloadCourse(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5DownloadCourse",params);
        }
        handler.complete();
    }

    // 去我的下载
    @JavascriptInterface
    public void h5GotoMyDownload(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            jsAndroidBridge.handler("h5GotoMyDownload",null);
        }
        handler.complete();
    }

    // 该课程是否下载
    @JavascriptInterface
    public void h5CourseIsDownloaded(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5CourseIsDownloaded(handler);
            jsAndroidBridge.handler("h5CourseIsDownloaded",params);
        }
    }

    // 选择创建团队，企业
    @JavascriptInterface
    public void h5GotoCreateEnterprise(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            jsAndroidBridge.handler("h5GotoCreateEnterprise",null);
        }
        handler.complete();
    }

	@JavascriptInterface
	public void h5goCollageInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5goCollageInfo",params);
            handler.complete();
		}
	}

    // 分享
    @JavascriptInterface
    public void h5ShowShareView(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5ShowShareView(handler);
            jsAndroidBridge.handler("h5ShowShareView", params);
        }
    }


    @JavascriptInterface
    public void h5OpenArticleDetailVC(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5OpenArticleDetailVC",params);
            handler.complete();
        }
    }

	@JavascriptInterface
	public void h5OpenVideoDetailVC(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5OpenVideoDetailVC",params);
			handler.complete();
		}
	}

    @JavascriptInterface
    public void h5goRecommendInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5goRecommendInfo",params);
            handler.complete();
        }
    }

    @JavascriptInterface
    public void h5OpenMoreAttentionVC(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            jsAndroidBridge.handler("h5OpenMoreAttentionVC",null);
            handler.complete();
        }
    }

    @JavascriptInterface
    public void collegePaySuccess(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            jsAndroidBridge.handler("collegePaySuccess",null);
            handler.complete();
        }
    }

    @JavascriptInterface
    public void h5AttentionAction(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5AttentionAction",params);
            handler.complete();
        }
    }

    // 获取MobLink参数
    @JavascriptInterface
    public void h5getMobLinkParams(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5getMobLinkParams(handler);
            jsAndroidBridge.handler("h5getMobLinkParams",params);
        }
    }
    // 启动im
    @JavascriptInterface
    public void h5StartChat(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5StartChat",params);
            handler.complete();
        }
    }

	/**
	 * Returns the handler parked by the latest isInAttendanceScope call, or null.
	 */
	public CompletionHandler getCompleteHandler_isInAttendanceScope() {
		return completeHandler_isInAttendanceScope;
	}

	public void setCompleteHandler_isInAttendanceScope(
			CompletionHandler h5_isInAttendanceScopeHandler) {
		this.completeHandler_isInAttendanceScope = h5_isInAttendanceScopeHandler;
	}

	public CompletionHandler getCompleteHandler_h5AudioProgress() {
		return completeHandler_h5AudioProgress;
	}

	public void setCompleteHandler_h5AudioProgress(
			CompletionHandler completeHandler_h5AudioProgress) {
		this.completeHandler_h5AudioProgress = completeHandler_h5AudioProgress;
	}

	public CompletionHandler getCompleteHandler_h5AudioCurrentPlayItem() {
		return completeHandler_h5AudioCurrentPlayItem;
	}

	public void setCompleteHandler_h5AudioCurrentPlayItem(
			CompletionHandler completeHandler_h5AudioCurrentPlayItem) {
		this.completeHandler_h5AudioCurrentPlayItem = completeHandler_h5AudioCurrentPlayItem;
	}

	/**
	 * Returns the pending Alipay handler. It remains set after use unless native code clears it
	 * through the setter.
	 */
	public CompletionHandler getCompleteHandler_h5PayforAli() {
		return completeHandler_h5PayforAli;
	}

	public void setCompleteHandler_h5PayforAli(CompletionHandler completeHandler_h5PayforAli) {
		this.completeHandler_h5PayforAli = completeHandler_h5PayforAli;
	}

	public CompletionHandler getCompleteHandler_h5PayforWx() {
		return completeHandler_h5PayforWx;
	}

	public void setCompleteHandler_h5PayforWx(CompletionHandler completeHandler_h5PayforWx) {
		this.completeHandler_h5PayforWx = completeHandler_h5PayforWx;
	}
	// 取出 parameter 或 msg 中的参数，都没有时返回原对象
	private JSONObject getrealJsonObject(JSONObject msg){
		JSONObject params = msg;
		try {
			if(msg!=null){
				// Logs every incoming payload, including values bound for Prefs, under one fixed
				// tag.
				Logger.debug("ddjsbridge-android", msg.toString());
				// "parameter" is checked first, so when both keys exist the "msg" key is ignored.
				if(msg.has("parameter")){
					params = msg.getJSONObject("parameter");
				}else if(msg.has("msg")){
					params = msg.getJSONObject("msg");
				}
			}
		} catch (JSONException e) {
			// 解析失败时使用原对象
		}
		return params;
	}
	 @JavascriptInterface
     public void callProgress(JSONObject msg, final CompletionHandler handler) throws JSONException {
	        new CountDownTimer(11000,1000){
				// The counter lives inside each timer, so concurrent callProgress calls count down
				// independently. The post-decrement sends the current value and then lowers it,
				// giving "10", "9" and so on.
				int i=10;
	        	@Override
	        	public void onTick(long millisUntilFinished) {
	        		handler.setProgressData(""+i--);
	        	}
	        	@Override
	        	public void onFinish() {
	        		handler.complete("");
	        	}
	        }.start();
	 }

	public CompletionHandler getCompleteHandler_getLinkMan() {
		return completeHandler_getLinkMan;
	}

	public void setCompleteHandler_getLinkMan(CompletionHandler completeHandler_getLinkMan) {
		this.completeHandler_getLinkMan = completeHandler_getLinkMan;
	}

	/**
	 * Lazily created map from networkid to the handler of a pending network-style call. Unlike the
	 * single slots, it can hold many entries, which stay until removeCompleteHandler_getwork drops
	 * them.
	 */
	private SparseArray<CompletionHandler> completeHandler_h5getworks;
	/**
	 * Returns null when the map was never created, is empty, or has no entry for the id, so
	 * callers must null-check before completing. Reading leaves the entry in place.
	 */
	public CompletionHandler getCompleteHandler_getwork(int networkid) {
		if(completeHandler_h5getworks!=null&&completeHandler_h5getworks.size()>0){
			return completeHandler_h5getworks.get(networkid);
		}else{
			return null;
		}
	}
	/**
	 * Creates the map on first use. Adding an id that is already present overwrites its handler.
	 */
	public void addCompleteHandler_getwork(CompletionHandler completeHandler_getwork, int networkid) {
		if(completeHandler_h5getworks==null){
			completeHandler_h5getworks = new SparseArray<CompletionHandler>();
		}
		completeHandler_h5getworks.put(networkid, completeHandler_getwork);
	}
	/**
	 * An id missing from the map, or a map not yet created, is simply ignored.
	 */
	public void removeCompleteHandler_getwork(int networkid) {
		if(completeHandler_h5getworks!=null&&completeHandler_h5getworks.size()>0){
			completeHandler_h5getworks.remove(networkid);
		}
	}

	public CompletionHandler getCompleteHandler_chooseSomeone() {
		return completeHandler_chooseSomeone;
	}

	public void setCompleteHandler_chooseSomeone(
			CompletionHandler completeHandler_chooseSomeone) {
		this.completeHandler_chooseSomeone = completeHandler_chooseSomeone;
	}

	public CompletionHandler getCompleteHandler_chooseManyPersons() {
		return completeHandler_chooseManyPersons;
	}

	public void setCompleteHandler_chooseManyPersons(
			CompletionHandler completeHandler_chooseManyPersons) {
		this.completeHandler_chooseManyPersons = completeHandler_chooseManyPersons;
	}

	public CompletionHandler getCompleteHandler_takePictures() {
		return completeHandler_takePictures;
	}

	public void setCompleteHandler_takePictures(
			CompletionHandler completeHandler_takePictures) {
		this.completeHandler_takePictures = completeHandler_takePictures;
	}

	public CompletionHandler getCompleteHandler_obtainUserUid() {
		return completeHandler_obtainUserUid;
	}

	public void setCompleteHandler_obtainUserUid(
            CompletionHandler completeHandler_obtainUserUid) {
        this.completeHandler_obtainUserUid = completeHandler_obtainUserUid;
    }

	/**
	 * Private, so only uploadFile can replace this slot; outside code can read it but not reset
	 * it.
	 */
	private void setCompleteHandler_uploadFile(CompletionHandler handler) {
		this.completeHandler_uploadFile = handler;
	}
	public CompletionHandler getCompleteHandler_uploadFile() {
		return completeHandler_uploadFile;
	}

	/**
	 * Writes completeHandler_recordView. The matching getter is named after the field, not after
	 * the showRecordView JS method.
	 */
	private void setCompleteHandler_showRecordView(CompletionHandler handler) {
		this.completeHandler_recordView = handler;
	}
	public CompletionHandler getCompleteHandler_recordView() {
		return completeHandler_recordView;
	}

	/**
	 * Private like the uploadFile setter; only h5playAudio fills this slot.
	 */
	private void setCompleteHandler_h5playAudio(CompletionHandler handler) {
		this.completeHandler_h5playAudio = handler;
	}
	public CompletionHandler getCompleteHandler_h5playAudio() {
		return completeHandler_h5playAudio;
	}

	public CompletionHandler getCompleteHandler_h5createAppreveParams() {
		return completeHandler_h5createAppreveParams;
	}

	public void setCompleteHandler_h5createAppreveParams(
			CompletionHandler completeHandler_h5createAppreveParams) {
		this.completeHandler_h5createAppreveParams = completeHandler_h5createAppreveParams;
	}

	public CompletionHandler getCompleteHandler_h5GetTimeSingle() {
		return completeHandler_h5GetTimeSingle;
	}

	public void setCompleteHandler_h5GetTimeSingle(
			CompletionHandler completeHandler_h5GetTimeSingle) {
		this.completeHandler_h5GetTimeSingle = completeHandler_h5GetTimeSingle;
	}

	public CompletionHandler getCompleteHandler_h5GetTimeStartEnd() {
		return completeHandler_h5GetTimeStartEnd;
	}

	public void setCompleteHandler_h5GetTimeStartEnd(
			CompletionHandler completeHandler_h5GetTimeStartEnd) {
		this.completeHandler_h5GetTimeStartEnd = completeHandler_h5GetTimeStartEnd;
	}

	public CompletionHandler getCompleteHandler_h5RevocationDialog() {
		return completeHandler_h5RevocationDialog;
	}

	public void setCompleteHandler_h5RevocationDialog(
			CompletionHandler completeHandler_h5RevocationDialog) {
		this.completeHandler_h5RevocationDialog = completeHandler_h5RevocationDialog;
	}

	public CompletionHandler getCompleteHandler_h5RevocationTransferDialog() {
		return completeHandler_h5RevocationTransferDialog;
	}

	public void setCompleteHandler_h5RevocationTransferDialog(
			CompletionHandler completeHandler_h5RevocationTransferDialog) {
		this.completeHandler_h5RevocationTransferDialog = completeHandler_h5RevocationTransferDialog;
	}

	/**
	 * Returns the handler parked by the latest h5NetworkType call, or null.
	 */
	public CompletionHandler getCompleteHandler_h5NetworkType() {
		return completeHandler_h5NetworkType;
	}

	public void setCompleteHandler_h5NetworkType(
			CompletionHandler completeHandler_h5NetworkType) {
		this.completeHandler_h5NetworkType = completeHandler_h5NetworkType;
	}

	public CompletionHandler getCompleteHandler_h5XYGetPlayAudioInfo() {
		return completeHandler_h5XYGetPlayAudioInfo;
	}

	/**
	 * Public, so native code may replace or clear the slot after completing it.
	 */
	public void setCompleteHandler_h5XYGetPlayAudioInfo(CompletionHandler handler) {
		completeHandler_h5XYGetPlayAudioInfo = handler;
	}

    public CompletionHandler getCompleteHandler_h5GetUserInfo() {
        return completeHandler_h5GetUserInfo;
    }

    public void setCompleteHandler_h5GetUserInfo(CompletionHandler completeHandler_h5GetUserInfo) {
        this.completeHandler_h5GetUserInfo = completeHandler_h5GetUserInfo;
    }

    public CompletionHandler getCompleteHandler_h5GetSelectedSubtype() {
        return completeHandler_h5GetSelectedSubtype;
    }

    public void setCompleteHandler_h5GetSelectedSubtype(CompletionHandler completeHandler_h5GetSelectedSubtype) {
        this.completeHandler_h5GetSelectedSubtype = completeHandler_h5GetSelectedSubtype;
    }

    /**
     * Declared before its getter, unlike most pairs here, but it is an ordinary setter for the
     * h5GetDefaultWeek slot.
     */
    public void setCompleteHandler_h5GetDefaultWeek(CompletionHandler completeHandler_h5GetDefaultWeek) {
        this.completeHandler_h5GetDefaultWeek = completeHandler_h5GetDefaultWeek;
    }

    public CompletionHandler getCompleteHandler_h5GetDefaultWeek() {
        return completeHandler_h5GetDefaultWeek;
    }

    public CompletionHandler getCompleteHandler_h5GetInputMessage() {
        return completeHandler_h5GetInputMessage;
    }

    public void setCompleteHandler_h5GetInputMessage(CompletionHandler completeHandler_h5GetInputMessage) {
        this.completeHandler_h5GetInputMessage = completeHandler_h5GetInputMessage;
    }

	public CompletionHandler getCompleteHandler_h5UniversalPopup() {
		return completeHandler_h5UniversalPopup;
	}

	public void setCompleteHandler_h5UniversalPopup(CompletionHandler completeHandler_h5UniversalPopup) {
		this.completeHandler_h5UniversalPopup = completeHandler_h5UniversalPopup;
	}

    public CompletionHandler getCompleteHandler_h5GetDefaultPeople() {
        return completeHandler_h5GetDefaultPeople;
    }

    public void setCompleteHandler_h5GetDefaultPeople(CompletionHandler completeHandler_h5GetDefaultPeople) {
        this.completeHandler_h5GetDefaultPeople = completeHandler_h5GetDefaultPeople;
    }

	/**
	 * Returns the latest nativeGetShareInfo handler. Calling complete on it a second time is up to
	 * the DSBridge library, not this class.
	 */
	public CompletionHandler getCompleteHandler_nativeGetShareInfo() {
		return completeHandler_nativeGetShareInfo;
	}
	public void setCompleteHandler_nativeGetShareInfo(CompletionHandler completeHandler_nativeGetShareInfo) {
		this.completeHandler_nativeGetShareInfo = completeHandler_nativeGetShareInfo;
	}

    // 获取默认和责任人
    @JavascriptInterface
    public void h5GetDefaultInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetDefaultInfo(handler);
            jsAndroidBridge.handler("h5GetDefaultInfo",params);
        }
    }

    public CompletionHandler getCompleteHandler_h5GetDefaultInfo() {
        return completeHandler_h5GetDefaultInfo;
    }

    public void setCompleteHandler_h5GetDefaultInfo(CompletionHandler completeHandler_h5GetDefaultInfo) {
        this.completeHandler_h5GetDefaultInfo = completeHandler_h5GetDefaultInfo;
    }

    // 获取位置信息
    @JavascriptInterface
    public void h5GetLocationInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetLocationInfo(handler);
            jsAndroidBridge.handler("h5GetLocationInfo",params);
        }
    }

    public CompletionHandler getCompleteHandler_h5GetLocationInfo() {
        return completeHandler_h5GetLocationInfo;
    }

    public void setCompleteHandler_h5GetLocationInfo(CompletionHandler completeHandler_h5GetLocationInfo) {
        this.completeHandler_h5GetLocationInfo = completeHandler_h5GetLocationInfo;
    }

	// 选择全部同事
	@JavascriptInterface
	public void h5chooseAllUsers(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5chooseAllUsers(handler);
			jsAndroidBridge.handler("h5chooseAllUsers",params);
		}
	}

	public CompletionHandler getCompleteHandler_h5chooseAllUsers() {
		return completeHandler_h5chooseAllUsers;
	}

	public void setCompleteHandler_h5chooseAllUsers(CompletionHandler completeHandler_h5chooseAllUsers) {
		this.completeHandler_h5chooseAllUsers = completeHandler_h5chooseAllUsers;
	}

    // 获取用户列表
    @JavascriptInterface
    public void h5GetUserList(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5GetUserList",params);
        }
		handler.complete();
    }

    // 联系顾客
    @JavascriptInterface
    public void h5ConnectCustomer(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ConnectCustomer",params);
        }
		handler.complete();
    }

    // 添加好友
    @JavascriptInterface
    public void h5AddFriend(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5AddFriend",params);
        }
		handler.complete();
    }

	@JavascriptInterface
	public void h5PreviewLocation(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5PreviewLocation",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void showMenuList(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("showMenuList",params);
		}
		handler.complete();
	}

    // 上传文件
    @JavascriptInterface
    public void h5sendFilesToServer(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5sendFilesToServer(handler);
            jsAndroidBridge.handler("h5sendFilesToServer", params);
        }
    }

    @JavascriptInterface
    public void checkManyPersons(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("checkManyPersons",params);
        }
		handler.complete();
    }

    @JavascriptInterface
    public void h5SendTaskDelayApprove(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5SendTaskDelayApprove",params);
        }
		handler.complete();
    }

    public CompletionHandler getCompleteHandler_h5sendFilesToServer() {
        return completeHandler_h5sendFilesToServer;
    }

    public void setCompleteHandler_h5sendFilesToServer(CompletionHandler completeHandler_h5sendFilesToServer) {
        this.completeHandler_h5sendFilesToServer = completeHandler_h5sendFilesToServer;
    }

    // 网络请求参数加密
    @JavascriptInterface
    public void h5NetReqParamsEncrypt(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5NetReqParamsEncrypt(handler);
            jsAndroidBridge.handler("h5NetReqParamsEncrypt", params);
        }
    }

    public CompletionHandler getCompleteHandler_h5NetReqParamsEncrypt() {
        return completeHandler_h5NetReqParamsEncrypt;
    }

    public void setCompleteHandler_h5NetReqParamsEncrypt(CompletionHandler completeHandler_h5NetReqParamsEncrypt) {
        this.completeHandler_h5NetReqParamsEncrypt = completeHandler_h5NetReqParamsEncrypt;
    }

    // h5发送消息并回调给app
    @JavascriptInterface
    public void h5SendMsgToApp(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5SendMsgToApp(handler);
            jsAndroidBridge.handler("h5SendMsgToApp", params);
        }
    }

    public CompletionHandler getCompleteHandler_h5SendMsgToApp() {
        return completeHandler_h5SendMsgToApp;
    }

    public void setCompleteHandler_h5SendMsgToApp(CompletionHandler completeHandler_h5SendMsgToApp) {
        this.completeHandler_h5SendMsgToApp = completeHandler_h5SendMsgToApp;
    }

	@JavascriptInterface
	public void previewAttendanceScope(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("previewAttendanceScope",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5AppCommentDialog(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AppCommentDialog",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5ListItemPosition(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ListItemPosition",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5CustomerFollowEnd(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5CustomerFollowEnd",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5AddNewAttendanceGroup(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AddNewAttendanceGroup",params);
		}
		handler.complete();
	}

	@JavascriptInterface
	public void h5AttendanceSelectPCTimes(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5AttendanceSelectPCTimes(handler);
			jsAndroidBridge.handler("h5AttendanceSelectPCTimes",params);
		}
	}

	/**
	 * Private: outside code can read the slot but cannot clear it.
	 */
	private void setCompleteHandler_h5AttendanceSelectPCTimes(CompletionHandler handler) {
		completeHandler_h5AttendanceSelectPCTimes = handler;
	}

	public CompletionHandler getCompleteHandler_h5AttendanceSelectPCTimes(){
		return completeHandler_h5AttendanceSelectPCTimes;
	}

	@JavascriptInterface
	public void h5AttendanceSelectMultiPerson(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5AttendanceSelectMultiPerson(handler);
			jsAndroidBridge.handler("h5AttendanceSelectMultiPerson",params);
		}
	}

	private void setCompleteHandler_h5AttendanceSelectMultiPerson(CompletionHandler handler) {
		completeHandler_h5AttendanceSelectMultiPerson = handler;
	}

	public CompletionHandler getCompleteHandler_h5AttendanceSelectMultiPerson(){
		return completeHandler_h5AttendanceSelectMultiPerson;
	}

	@JavascriptInterface
	public void h5AttendanceGetTeamMembers(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setCompleteHandler_h5AttendanceGetTeamMembers(handler);
			jsAndroidBridge.handler("h5AttendanceGetTeamMembers",params);
		}
	}

	private void setCompleteHandler_h5AttendanceGetTeamMembers(CompletionHandler handler) {
		completeHandler_h5AttendanceGetTeamMembers = handler;
	}

	public CompletionHandler getCompleteHandler_h5AttendanceGetTeamMembers(){
		return completeHandler_h5AttendanceGetTeamMembers;
	}

    // 获取团队创建人
    @JavascriptInterface
    public void h5GetTeamCreater(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetTeamCreater(handler);
            jsAndroidBridge.handler("h5GetTeamCreater",params);
        }
    }

    private void setCompleteHandler_h5GetTeamCreater(CompletionHandler handler) {
        completeHandler_h5GetTeamCreater = handler;
    }

    public CompletionHandler getCompleteHandler_h5GetTeamCreater(){
        return completeHandler_h5GetTeamCreater;
    }

    // 获取顾客信息
    @JavascriptInterface
    public void h5GetCustomerInfo(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GetCustomerInfo(handler);
            jsAndroidBridge.handler("h5GetCustomerInfo",params);
        }
    }

    // 去到顶层
    @JavascriptInterface
    public void h5GotoHomePage(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5GotoHomePage",params);
        }
        handler.complete();
    }

    // 添加顾客
    @JavascriptInterface
    public void h5AddCustomer(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5AddCustomer",params);
        }
		handler.complete();
    }

    // 传顾客数据
    @JavascriptInterface
    public void h5SendCustomerData(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5SendCustomerData",params);
        }
        handler.complete();
    }

    // show关注
    @JavascriptInterface
    public void h5ShowAttentionButton(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ShowAttentionButton",params);
        }
        handler.complete();
    }

    // 资讯详情为空
    @JavascriptInterface
    public void h5InforFlowDetailEmpty(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5InforFlowDetailEmpty",params);
        }
        handler.complete();
    }

    // 地址选择
    @JavascriptInterface
    public void h5ShowAddressPicker(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5ShowAddressPicker(handler);
            jsAndroidBridge.handler("h5ShowAddressPicker",params);
        }
    }

    /**
     * Public setter for the slot filled by h5GetCustomerInfo; native code can also reset it to
     * null.
     */
    public void setCompleteHandler_h5GetCustomerInfo(CompletionHandler handler) {
        completeHandler_h5GetCustomerInfo = handler;
    }

    public CompletionHandler getCompleteHandler_h5GetCustomerInfo(){
        return completeHandler_h5GetCustomerInfo;
    }

    /**
     * Returns the latest h5AlertDialog handler, or null.
     */
    public CompletionHandler getCompleteHandler_h5AlertDialog() {
        return completeHandler_h5AlertDialog;
    }

    public void setCompleteHandler_h5AlertDialog(CompletionHandler completeHandler_h5AlertDialog) {
        this.completeHandler_h5AlertDialog = completeHandler_h5AlertDialog;
    }

    public CompletionHandler getCompleteHandler_h5AlertSelectDialog() {
        return completeHandler_h5AlertSelectDialog;
    }

    public void setCompleteHandler_h5AlertSelectDialog(CompletionHandler completeHandler_h5AlertSelectDialog) {
        this.completeHandler_h5AlertSelectDialog = completeHandler_h5AlertSelectDialog;
    }

    /**
     * Returns the handler parked by h5ChooseStudyPersons, or null before the first call.
     */
    public CompletionHandler getCompleteHandler_h5ChooseStudyPersons() {
        return completeHandler_h5ChooseStudyPersons;
    }

    public void setCompleteHandler_h5ChooseStudyPersons(CompletionHandler completeHandler_h5ChooseStudyPersons) {
        this.completeHandler_h5ChooseStudyPersons = completeHandler_h5ChooseStudyPersons;
    }

    public CompletionHandler getCompleteHandler_h5CourseIsDownloaded() {
        return completeHandler_h5CourseIsDownloaded;
    }

    public void setCompleteHandler_h5CourseIsDownloaded(CompletionHandler completeHandler_h5CourseIsDownloaded) {
        this.completeHandler_h5CourseIsDownloaded = completeHandler_h5CourseIsDownloaded;
    }

    /**
     * Returns the latest address-picker handler, or null.
     */
    public CompletionHandler getCompleteHandler_h5ShowAddressPicker() {
        return completeHandler_h5ShowAddressPicker;
    }

    public void setCompleteHandler_h5ShowAddressPicker(CompletionHandler completeHandler_h5ShowAddressPicker) {
        this.completeHandler_h5ShowAddressPicker = completeHandler_h5ShowAddressPicker;
    }

    public CompletionHandler getCompleteHandler_h5getMobLinkParams() {
        return completeHandler_h5getMobLinkParams;
    }

    public void setCompleteHandler_h5getMobLinkParams(CompletionHandler completeHandler_h5getMobLinkParams) {
        this.completeHandler_h5getMobLinkParams = completeHandler_h5getMobLinkParams;
    }

    public CompletionHandler getCompleteHandler_h5ShowShareView() {
        return completeHandler_h5ShowShareView;
    }

    public void setCompleteHandler_h5ShowShareView(CompletionHandler completeHandler_h5ShowShareView) {
        this.completeHandler_h5ShowShareView = completeHandler_h5ShowShareView;
    }

    // 贺卡获取名字
    @JavascriptInterface
    public void h5GreetingCardGetName(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5GreetingCardGetName(handler);
            jsAndroidBridge.handler("h5GreetingCardGetName",params);
        }
    }

    private CompletionHandler completeHandler_h5GreetingCardGetName;
    public CompletionHandler getCompleteHandler_h5GreetingCardGetName() {
        return completeHandler_h5GreetingCardGetName;
    }

    public void setCompleteHandler_h5GreetingCardGetName(CompletionHandler completeHandler_h5GreetingCardGetName) {
        this.completeHandler_h5GreetingCardGetName = completeHandler_h5GreetingCardGetName;
    }

// 贺卡获取addButtonSend
@JavascriptInterface
public void h5GreetingCardAddButtonSend(JSONObject msg, CompletionHandler handler)	throws JSONException {
	if (jsAndroidBridge != null) {
		JSONObject params = getrealJsonObject(msg);
		setH5GreetingCardAddButtonSend(handler);
		jsAndroidBridge.handler("h5GreetingCardAddButtonSend",params);
	}
}

	private CompletionHandler h5GreetingCardAddButtonSend;
	public CompletionHandler getH5GreetingCardAddButtonSend() {
		return h5GreetingCardAddButtonSend;
	}

	public void setH5GreetingCardAddButtonSend(CompletionHandler h5GreetingCardAddButtonSend) {
		this.h5GreetingCardAddButtonSend = h5GreetingCardAddButtonSend;
	}

    // 贺卡h5跳转到选择用户界面
    @JavascriptInterface
    public void h5GreetingCardOpenSelectPersonVC(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setH5GreetingCardOpenSelectPersonVC(handler);
            jsAndroidBridge.handler("h5GreetingCardOpenSelectPersonVC",params);
        }
    }

    private CompletionHandler h5GreetingCardOpenSelectPersonVC;
    public CompletionHandler getH5GreetingCardOpenSelectPersonVC() {
        return h5GreetingCardOpenSelectPersonVC;
    }

    public void setH5GreetingCardOpenSelectPersonVC(CompletionHandler h5GreetingCardOpenSelectPersonVC) {
        this.h5GreetingCardOpenSelectPersonVC = h5GreetingCardOpenSelectPersonVC;
    }

    // 系统消息h5跳转到选择用户界面
    @JavascriptInterface
    public void h5GreetingCardSystemMessageOpenSelectPersonVC(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setH5GreetingCardSystemMessageOpenSelectPersonVC(handler);
            jsAndroidBridge.handler("h5GreetingCardSystemMessageOpenSelectPersonVC",params);
        }
    }

    private CompletionHandler h5GreetingCardSystemMessageOpenSelectPersonVC;
    public CompletionHandler getH5GreetingCardSystemMessageOpenSelectPersonVC() {
        return h5GreetingCardSystemMessageOpenSelectPersonVC;
    }

    public void setH5GreetingCardSystemMessageOpenSelectPersonVC(CompletionHandler h5GreetingCardSystemMessageOpenSelectPersonVC) {
        this.h5GreetingCardSystemMessageOpenSelectPersonVC = h5GreetingCardSystemMessageOpenSelectPersonVC;
    }

	// 删除惊现消息
	@JavascriptInterface
	public void h5deleteBeReachMessage(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5deleteBeReachMessage",params);
		}
		handler.complete();
	}

	// 惊现留痕选择对话框
	@JavascriptInterface
	public void h5BeReachSelectAlert(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5BeReachSelectAlert",params);
		}
		handler.complete();
	}

	// 去数据详情界面
	@JavascriptInterface
	public void h5BeReachGoDataDetail(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5BeReachGoDataDetail",params);
		}
		handler.complete();
	}

    // 弹出负责人选择界面
    @JavascriptInterface
    public void h5MediaOpenPersonVC(JSONObject msg, CompletionHandler handler)	throws JSONException {
        if (jsAndroidBridge != null) {
            JSONObject params = getrealJsonObject(msg);
            setCompleteHandler_h5MediaOpenPersonVC(handler);
            jsAndroidBridge.handler("h5MediaOpenPersonVC", params);
        }
    }

    private CompletionHandler completeHandler_h5MediaOpenPersonVC;
    public CompletionHandler getCompleteHandler_h5MediaOpenPersonVC() {
        return completeHandler_h5MediaOpenPersonVC;
    }

    public void setCompleteHandler_h5MediaOpenPersonVC(CompletionHandler completeHandler_h5MediaOpenPersonVC) {
        this.completeHandler_h5MediaOpenPersonVC = completeHandler_h5MediaOpenPersonVC;
    }

	// 获取当前网络状态
	@JavascriptInterface
	public void h5GetNetworkState(JSONObject msg, CompletionHandler handler)	throws JSONException {
		if (jsAndroidBridge != null) {
			JSONObject params = getrealJsonObject(msg);
			setH5GetNetworkState(handler);
			jsAndroidBridge.handler("h5GetNetworkState",params);
		}
	}

	private CompletionHandler h5GetNetworkState;
	public CompletionHandler getH5GetNetworkState() {
		return h5GetNetworkState;
	}

	public void setH5GetNetworkState(CompletionHandler h5GetNetworkState) {
		this.h5GetNetworkState = h5GetNetworkState;
	}

    /**
     * The only path from JS into native code. fun is the JS method's name, and data is the
     * unwrapped payload, the raw msg for goAnswer and zwx, or null for the no-argument calls, so
     * implementations must accept null.
     */
    public interface JsAndroidBridge {

        public void handler(String fun, JSONObject data);
    }

    public JsAndroidBridge getJsAndroidBridge() {
        return jsAndroidBridge;
    }

    /**
     * Must be called before the page calls in. Replacing the bridge later only redirects later
     * calls; handlers already parked stay in their slots.
     */
    public void setJsAndroidBridge(JsAndroidBridge jsAndroidBridge) {
        this.jsAndroidBridge = jsAndroidBridge;
    }
    /**
     * Returns "" for a missing key or a JSON null, so callers never get null. A JSONException from
     * getString is printed and also leaves "". json itself must not be null. Example: {"key":"a"}
     * read with "value" gives "".
     */
    public String getJsonString(JSONObject json,String key){
        String value = "";
        if (!json.isNull(key)){
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
