/*
 * An option of a choice question, or the answer holder of a text question.
 */
package com.callato.caibeitv.entity;

import java.io.Serializable;

public class QuestionBean implements Serializable {
    public int id;
    public String content;
    public String answer;
    public String answer_picture;
    public String[] answerList;
    public boolean isSelected;
}
