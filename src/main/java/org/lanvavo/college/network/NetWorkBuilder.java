/*
 * Runs each HttpRequest through a fresh TaskExecutor bound to the application context and turns
 * the executor's callbacks into AbsNetWorkCallBack calls. Parsed replies are split on errcode into
 * success or failure. Transport failures show a toast for some status codes before
 * onNetWorkFailure. Callers can reach it through the lazily created shared instance from get().
 */
package org.lanvavo.college.network;

import android.content.Context;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;

import xtom.frame.TokenManager;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;

/**
 * 网络请求
 */
public class NetWorkBuilder {

    /**
     * Toast texts for status codes -4, -3 and -2 in onExecuteFailed.
     */
    protected static final String NO_NETWORK = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_HTTP = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_DATAPARSE = "无网络连接，请检查网络设置";

    private static NetWorkBuilder builder;

    private ArrayList<HttpRequest> failedTasks;
    private TokenManager mtokenmanager;
    private TaskExecutor netWorker;
    private boolean isRunNewst = false;
    /**
     * 应用上下文
     */
    private Context mContext;

    /**
     * Creates the shared instance on the first call; later calls return that same one.
     */
    public static NetWorkBuilder get() {
        if (builder == null) {
            builder = new NetWorkBuilder();
        }
        return builder;
    }

    /**
     * Every executor this builder creates is bound to the context taken from DingdingApplication
     * here.
     */
    public NetWorkBuilder() {
        mContext = DingdingApplication.getmAppContext();
    }

    /**
     * 请求网络
     */
    public void getDataFromServer(HttpRequest request, AbsNetWorkCallBack callBack) {
        requestData(mContext, request, callBack);
    }

    private void requestData(final Context context, final HttpRequest request, final AbsNetWorkCallBack mCallBack) {
        // Each call builds its own executor and callback; the netWorker field only refers to the
        // most recent one.
        netWorker = new TaskExecutor(context);
        netWorker.setFlowEnabled(isRunNewst);
        netWorker.setCallback(new TaskExecutor.TaskCallback() {

            @Override
            public void onPreExecute(TaskExecutor taskExecutor, HttpRequest httpRequest) {
                mCallBack.onBefore(httpRequest);
            }

            @Override
            public void onPostExecute(TaskExecutor taskExecutor, HttpRequest httpRequest) {
                mCallBack.onAfter(httpRequest);
            }

            @Override
            public void onExecuteSuccess(TaskExecutor taskExecutor, HttpRequest httpRequest, Object o) {
                // The request's parse must return a BaseResult_New, or this cast throws.
                // onResultData runs for every non-null result before the errcode split.
                if (o != null) {
                    BaseResult_New result = (BaseResult_New) o;
                    mCallBack.onResultData(httpRequest,result);
                    if (result.getErrcode() == 0) {
                        mCallBack.onSuccess(httpRequest, result.getData());
                        mCallBack.onSuccessResultData(httpRequest,result);
                    }else {
                        mCallBack.onFailure(httpRequest, result);
                    }
                } else {
                    // A null parse result still reaches onFailure, with msg set and errcode left
                    // at its default 0.
                    BaseResult_New baseResult_new = new BaseResult_New();
                    baseResult_new.setMsg("数据异常");
                    mCallBack.onFailure(httpRequest, baseResult_new);
                }
            }

            @Override
            public void onExecuteFailed(TaskExecutor taskExecutor, HttpRequest httpRequest, int i) {
                // Only -4, -3 and -2 show a toast; every status, these included, then goes to
                // onNetWorkFailure.
                switch (i) {
                    case -4:
                        ToastUtils.showToast(mContext, NO_NETWORK);
                        break;
                    case -3:
                        ToastUtils.showToast(mContext, FAILED_GETDATA_HTTP);
                        break;
                    case -2:
                        ToastUtils.showToast(mContext, FAILED_GETDATA_DATAPARSE);
                        break;
                    default:
                        break;
                }
                mCallBack.onNetWorkFailure(i, httpRequest);
            }
        });

        netWorker.execute2(request);
    }

}
