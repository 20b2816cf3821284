/*
 * Posts an answer submission as a form with type, key, answers and time fields, and reports the
 * server's data field read as a boolean.
 */
package com.callato.caibeitv.net.api.request;

import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/** 提交答案，type 见 QuestionBankActivity 的 SUBMIT_TYPE_* */
public abstract class SubmitAnswersRequest extends JsonRequestCallback {

    public SubmitAnswersRequest(int type, String key, String answers, String time) {
        super(Constant.URL_SUBMIT_ANSWERS, form(type, key, answers, time));
    }

    /**
     * Static because it runs inside the super call, before the instance exists. The non-null map
     * makes RequestManager send a form POST.
     */
    private static Map<String, String> form(int type, String key, String answers, String time) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("key", key);
        params.put("answers", answers);
        params.put("time", time);
        return params;
    }

    public abstract void onSubmitSuc(boolean result);

    public abstract void onSubmitfail(String errorMsg);

    @Override
    public void onSucceed(String json) {
        // parseBoolean gives true only for the text true, ignoring case, so a null or any other
        // data reports false.
        onSubmitSuc(Boolean.parseBoolean(json));
    }

    @Override
    public void onFailure(int code, String msg) {
        onSubmitfail(msg);
    }
}
