/*
 * Mutable request record passed between threads: HttpUtil's worker sets outObject, then the main
 * thread reads it and passes the whole task to onResult or onError.
 */
package com.prilador.sdk.net;

import com.prilador.sdk.parser.GdtParser;

/**
 * 请求队列中的一个请求
 */
public class TaskEntity {
    public int taskId;
    /** 解析后的结果 */
    public Object outObject;
    public String url;
    public GdtParser parser;
    public OnResultListener listener;

    /**
     * 请求结果回调，在主线程调用，参数为TaskEntity
     */
    public interface OnResultListener {
        void onResult(Object object);

        void onError(Object object);
    }
}
