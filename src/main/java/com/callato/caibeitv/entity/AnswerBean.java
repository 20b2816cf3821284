/*
 * Serializable marking of a handed-in paper: for each question id, whether it was answered right
 * and what the correct answer is.
 */
package com.callato.caibeitv.entity;

import java.io.Serializable;
import java.util.List;

public class AnswerBean implements Serializable {
    public List<AnswerItem> answerList;

    public static class AnswerItem implements Serializable {
        public String answerId;
        /** 正确答案 */
        public String answer;
        public boolean isRight;
    }
}
