/*
 * Models a server reply of errcode, msg and data, and builds it from JSON with Gson. The data can
 * be left untyped, read as a given class, or read as a list of that class. Every factory returns
 * null when Gson throws JsonSyntaxException.
 */
package org.lanvavo.college.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 通用返回
 */

public class BaseResult_New<T> {
    /**
     * Zero means success, since NetWorkBuilder routes only errcode 0 to onSuccess; a reply without
     * errcode keeps the default 0.
     */
    private int errcode;
    private String msg;
    private T data;

    public BaseResult_New() {

    }

    /**
     * Without a type argument, Gson fills data with its generic structures, such as maps for JSON
     * objects, rather than a specific class.
     */
    public static BaseResult_New fromJsonObject(String json) {
        BaseResult_New result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, BaseResult_New.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The type handed to Gson pairs BaseResult_New with dataType, so data is read as dataType. A
     * null json makes the StringReader constructor throw NullPointerException, which is not
     * caught.
     */
    public static <T> BaseResult_New<T> fromJsonObject(String json,
                                                       Class<T> dataType) {
        BaseResult_New<T> result = null;
        try {
            Type type = new ParameterizedTypeImpl(BaseResult_New.class,
                    new Class[]{dataType});
            Gson gson = new Gson();
            result = gson.fromJson(new StringReader(json), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: with dataType Foo, {"errcode":0,"data":[{...},{...}]} becomes a result whose data
     * is a List<Foo> of two.
     */
    public static <T> BaseResult_New<List<T>> fromJsonArray(String json, Class<T> dataType) {
        BaseResult_New<List<T>> result = null;
        try {
            // The inner type List<dataType> is built first, then wrapped as the single type
            // argument of BaseResult_New.
            Type type = new ParameterizedTypeImpl(List.class, new Class[]{dataType});
            type = new ParameterizedTypeImpl(BaseResult_New.class,new Type[]{type});
            Gson gson = new Gson();
            result = gson.fromJson(new StringReader(json), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
