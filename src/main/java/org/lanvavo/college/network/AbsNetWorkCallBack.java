/*
 * Receives a request's outcome from NetWorkBuilder. onBefore and onAfter come from the executor's
 * pre- and post-execute hooks, and onResultData sees each parsed reply. Then errcode 0 reaches
 * onSuccess and onSuccessResultData, and other codes go to onFailure. onNetWorkFailure gets
 * failure status codes.
 */
package org.lanvavo.college.network;

import xtom.frame.http.HttpRequest;

/**
 * 网络请求回调的抽象类
 */
public abstract class AbsNetWorkCallBack<T> {

    public abstract void onSuccess(HttpRequest request, T result);

    public abstract void onFailure(HttpRequest request, BaseResult_New result);

    public void onBefore(HttpRequest request) {
    };

    public void onAfter(HttpRequest request) {
    };

    public void onNetWorkFailure(int status, HttpRequest request) {
    }

    public void onResultData(HttpRequest request, BaseResult_New result) {
    }

    public void onSuccessResultData(HttpRequest request, BaseResult_New result) {
    }
}
