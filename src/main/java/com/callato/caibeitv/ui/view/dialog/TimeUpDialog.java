/*
 * Single-button notice with confirm relabelled to submit, whose text says time is up and gives the
 * answered count out of the total.
 */
package com.callato.caibeitv.ui.view.dialog;

import android.content.Context;

/** 考试时间到；交卷键关闭对话框 */
public class TimeUpDialog extends HintDialog {

    public TimeUpDialog(Context context) {
        super(context);
        setSingleButton();
        setConfirmText("交卷");
    }

    public void setAnswerInfo(String answered, int count) {
        setContent("考试时间到！已答 " + answered + "/" + count + " 题");
    }
}
