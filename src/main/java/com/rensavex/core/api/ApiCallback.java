/*
 * Receives one ApiClient request's parsed result, or an error code with its message.
 */
package com.rensavex.core.api;

/**
 * 接口请求回调, 在请求的工作线程上回调
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onError(int error, String msg);
}
