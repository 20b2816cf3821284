/*
 * Base for every request: it carries the address and the optional form fields or raw body that
 * RequestManager sends, plus the two result callbacks that subclasses implement.
 */
package com.callato.caibeitv.net.core;

import java.util.Map;

/**
 * 一个 HTTP 请求及其回调：params 为 null 时 GET，否则表单 POST。RequestManager 在后台执行，
 * 在主线程回调：code 0 时 onSucceed(data 的 JSON)，否则或 I/O 错误（code -1）时 onFailure。
 */
public abstract class JsonRequestCallback {
    /**
     * Fixed once in the constructor; subclasses that add query parts at send time override getUrl
     * instead.
     */
    public final String url;
    public final Map<String, String> params;
    /** 不为 null 时原样 POST 这些字节（上传文件），此时忽略 params */
    public byte[] body;

    public JsonRequestCallback(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /** 请求地址，可以是 Constant.HOST 下的路径 */
    protected String getUrl() {
        return url;
    }

    public abstract void onSucceed(String json);

    public abstract void onFailure(int code, String msg);
}
