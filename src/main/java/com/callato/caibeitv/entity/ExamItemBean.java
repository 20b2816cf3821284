/*
 * Serializable settings of one exam, carried in Intents and fragment arguments. On/off switches
 * are paired with their limits, alongside the display flags.
 */
package com.callato.caibeitv.entity;

import java.io.Serializable;

public class ExamItemBean implements Serializable {
    public String id;
    public String type;
    public String majorId;
    public boolean isNoOperation;
    public boolean isChangeScreen;
    /**
     * When set, BaseQuestionBankFragment refuses the final submit while the host still reports
     * minimum time remaining.
     */
    public boolean is_short_duration;
    public boolean isMajor;
    /** 未操作时长（秒） */
    public int noOperation;
    /** 未操作提交倒计时（秒） */
    public int submitCountdown;
    /** 切屏次数上限 */
    public int changeScreen;
    /** 计为切屏的离开时长（秒） */
    public int changeScreenTime;
    /** 最短答题时长（分钟） */
    public int short_duration;
    public boolean is_visible;
    public boolean is_multiple_choice_score;
    public boolean is_rank_visible;
    public boolean is_ranking_list_visible;
}
