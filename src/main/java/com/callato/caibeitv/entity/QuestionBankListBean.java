/*
 * One question: HTML stem, type, blank count, answer status, and its options or answer holder in
 * data.
 */
package com.callato.caibeitv.entity;

import java.io.Serializable;
import java.util.List;

public class QuestionBankListBean implements Serializable {
    public String questionId;
    /** 题干（HTML） */
    public String title;
    /** 1 单选 2 多选 3 判断，其余为文字题 */
    public int questionType;
    public int answers_option_count;
    /** 0 未答 1 已答或正确 2 错误 3 必答未答 */
    public int statue;
    public boolean mustAnswer;
    public List<QuestionBean> data;
}
