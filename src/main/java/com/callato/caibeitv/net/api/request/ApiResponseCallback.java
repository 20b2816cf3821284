/*
 * Builds a GET request for the major introduction endpoint keyed by a tag. A successful payload is
 * parsed into a MajorIntroduceBean, and a failure is passed on as its message only.
 */
package com.callato.caibeitv.net.api.request;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.callato.caibeitv.entity.MajorIntroduceBean;
import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.utils.Constant;

/** 专业介绍请求 */
public abstract class ApiResponseCallback extends JsonRequestCallback {

    /**
     * The tag is URI-encoded, so spaces or ampersands cannot split the query. Passing null params
     * makes RequestManager send a GET.
     */
    public ApiResponseCallback(String tag) {
        super(Constant.URL_MAJOR_INTRODUCE + "?tag=" + Uri.encode(tag), null);
    }

    public abstract void onSuccess(MajorIntroduceBean bean);

    public abstract void onGetFailure(String s);

    @Override
    public void onSucceed(String json) {
        onSuccess(JSON.parseObject(json, MajorIntroduceBean.class));
    }

    @Override
    public void onFailure(int code, String msg) {
        onGetFailure(msg);
    }
}
