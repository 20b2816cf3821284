/*
 * Single-button prompt whose confirm button is relabelled to continue answering. It shows the
 * answered count and, except for type 1, the remaining time.
 */
package com.callato.caibeitv.ui.view.dialog;

import android.content.Context;

/** 返回答题页时显示答题进度 */
public class ResumeExamDialog extends HintDialog {

    public ResumeExamDialog(Context context) {
        super(context);
        setSingleButton();
        setConfirmText("继续答题");
    }

    /** type 1 问卷不显示剩余时间 */
    public void showExamState(String answered, String remain, int count, int type) {
        setContent("已答 " + answered + "/" + count + " 题" + (type == 1 ? "" : "，剩余时间 " + remain));
        show();
    }
}
