/*
 * Serializable exam or questionnaire paper: its questions, timing and minimum-duration settings,
 * ids and display flags, plus an answerBean holding the marking once there is one.
 */
package com.callato.caibeitv.entity;

import java.io.Serializable;
import java.util.List;

public class QuestionBankBean implements Serializable {
    public List<QuestionBankListBean> questionList;
    /** 1 问卷 2 考试 */
    public int type;
    /** 考试时长（秒） */
    public int duration;
    public int main_type;
    public int short_duration;
    public boolean isComplete;
    public boolean isProject;
    public boolean takePhotoEnable;
    public boolean is_short_duration;
    public String examiId;
    public String classId;
    public String key;
    public AnswerBean answerBean;
    public boolean is_visible;
    public boolean is_multiple_choice_score;
    public boolean is_rank_visible;
    public boolean is_ranking_list_visible;
}
