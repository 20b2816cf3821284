/*
 * GET request for a question bank by exam id. An optional main type, major id and project flag are
 * set through setters and appended to the query only when the request runs. The reply is parsed
 * into a QuestionBankBean.
 */
package com.callato.caibeitv.net.api.request;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.callato.caibeitv.entity.QuestionBankBean;
import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.utils.Constant;

/** 按考试 id 获取试卷 */
public abstract class ExamQuestionBankRequest extends JsonRequestCallback {
    private int mainType;
    private String majorId;
    private boolean isProject;

    public ExamQuestionBankRequest(String id) {
        super(Constant.URL_EXAM_PAPER + "?id=" + Uri.encode(id), null);
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public void setProject(boolean project) {
        isProject = project;
    }

    @Override
    protected String getUrl() {
        // A mainType of 0 and a null majorId are left out, while is_project is always sent. For
        // example, id 5, mainType 2, no major and not a project give
        // exam/paper?id=5&main_type=2&is_project=false. Setters must run before addRequest.
        return url + (mainType != 0 ? "&main_type=" + mainType : "")
                + (majorId != null ? "&major_id=" + Uri.encode(majorId) : "")
                + "&is_project=" + isProject;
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
