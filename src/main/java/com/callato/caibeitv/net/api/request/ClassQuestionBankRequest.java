/*
 * Fetches a question bank by class id with a GET, appends the is_project flag when the request
 * runs, and parses the reply into a QuestionBankBean.
 */
package com.callato.caibeitv.net.api.request;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.callato.caibeitv.entity.QuestionBankBean;
import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.utils.Constant;

/** 按班级 id 获取试卷 */
public abstract class ClassQuestionBankRequest extends JsonRequestCallback {
    /**
     * Defaults to false, so a request without setIsProject still sends is_project=false.
     */
    private boolean isProject;

    public ClassQuestionBankRequest(String classId) {
        super(Constant.URL_CLASS_PAPER + "?class_id=" + Uri.encode(classId), null);
    }

    public void setIsProject(boolean isProject) {
        this.isProject = isProject;
    }

    @Override
    protected String getUrl() {
        // RequestManager reads this on its worker thread, so setIsProject must be called before
        // addRequest. The base url already holds a '?', hence '&'; for example, class id 7 gives
        // class/paper?class_id=7&is_project=false.
        return url + "&is_project=" + isProject;
    }

    public abstract void onGetSuc(QuestionBankBean bean);

    public abstract void onGetFailure(String error);

    @Override
    public void onSucceed(String json) {
        onGetSuc(JSON.parseObject(json, QuestionBankBean.class));
    }

    @Override
    public void onFailure(int code, String msg) {
        onGetFailure(msg);
    }
}
