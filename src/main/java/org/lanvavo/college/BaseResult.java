/*
 * Parses the common envelope of a server reply: status, msg, error_code, current_time and the raw
 * JSON string. A reply without a non-null "status" is flagged as new-format, and
 * BaseFragmentActivity then passes the raw string on instead of dispatching on status.
 */
package org.lanvavo.college;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 所有返回结果的基类
 */
public class BaseResult extends BaseManager{
    /** 当前取到资源时间 */
    private String current_time;
    /**状态 0失败   1成功*/
    private int status;
    /**成功或失败时的提示信息*/
    private String msg;
    /** 标识错误类型 */
    private int error_code;
    /**
     * Stays null for the no-arg and status constructors and for a null JSON object.
     */
    private String jsonString;
    /**
     * 是否是新接口（返回数据中没有status字段）
     */
    private boolean isNewApi = false;

    public BaseResult(){}

    public BaseResult(int status,String msg,int error_code){
        super();
        this.status = status;
        this.msg = msg;
        this.error_code = error_code;
    }

    public BaseResult(JSONObject json) throws RequestException{
        try {
        	// A null object leaves every field at its default, including status 0 and isNewApi
        	// false, so it takes the old-format failure path with error_code 0.
        	if (json==null) {
			}else {
                jsonString = json.toString();
        		
        		// isNull is true both for a missing key and for an explicit JSON null.
        		if(!json.isNull("status")){
        			status = json.getInt("status");
        		}else{
        			isNewApi = true;
        		}
                msg = get(json, "msg");
                current_time = get(json, "current_time");
                if(!json.isNull("error_code")){
                	error_code = json.getInt("error_code");
                }
			}
        	
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    /**
     * 获取取到资源时间
     * @return 取到资源时间
     */
    public String getCurrent_time(){
        return current_time;
    }

    /**
     * 获取状态
     * @return 状态
     */
    public int getStatus(){
        return status;
    }

    /**
     * 获取信息字符串
     * @return 信息字符串
     */
    public String getMsg(){
        return msg;
    }

public String getMsgStr() {
    // Never returns null, unlike getMsg.
    return msg==null?"":msg;
}

	/**
	 * 标识错误类型
	 * @return	int
	 */
	public int getError_code() {
		return error_code;
	}
	
	
	public String getJsonString() {
		return jsonString;
	}
	
	/**
	 * 是否是新接口
	 * @return
	 */
	public boolean isNewApi() {
		return isNewApi;
	}
}
