/*
 * One CheckBox per option in bean.data, with the selection kept in each option's isSelected. Type
 * 2 allows several choices; every other type clears the rest before toggling, so at most one stays
 * selected.
 */
package com.callato.caibeitv.fragment.questionbank;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.callato.caibeitv.entity.AnswerBean;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankListBean;
import com.callato.caibeitv.entity.QuestionBean;

/** 选择题：1 单选、2 多选、3 判断（单选） */
public class QuestionBankChoiceFragment extends BaseQuestionBankFragment {

    public static QuestionBankChoiceFragment newInstance(int position, QuestionBankListBean bean,
                                                         AnswerBean answerBean, int count,
                                                         boolean isExam, ExamItemBean examItem) {
        QuestionBankChoiceFragment fragment = new QuestionBankChoiceFragment();
        fragment.setArguments(arguments(position, bean, answerBean, count, examItem));
        return fragment;
    }

    /**
     * Shortcut for answering, with no marking.
     */
    public static QuestionBankChoiceFragment newInstance(int position, QuestionBankListBean bean,
                                                         int count, ExamItemBean examItem) {
        return newInstance(position, bean, null, count, true, examItem);
    }

    @Override
    protected void bindAnswers(final LinearLayout container, boolean review) {
        // Boxes are added in data order, so container child i is option i; select relies on this.
        for (final QuestionBean option : bean.data) {
            CheckBox box = new CheckBox(getContext());
            box.setText(option.content);
            box.setChecked(option.isSelected);
            // In review the boxes only show the stored selection.
            box.setEnabled(!review);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(container, option);
                }
            });
            container.addView(box);
        }
    }

    private void select(LinearLayout container, QuestionBean option) {
        // Computed before clearing, so tapping the chosen option of a single-choice question
        // unselects it: it was true, all options are cleared, then it is set to false.
        boolean selected = !option.isSelected;
        if (bean.questionType != 2) {
            for (QuestionBean other : bean.data) {
                other.isSelected = false;
            }
        }
        option.isSelected = selected;
        boolean answered = false;
        // Every box is resynced from the model, because the click itself toggled only the tapped
        // box. answered is true if any option stays selected.
        for (int i = 0; i < bean.data.size(); i++) {
            ((CheckBox) container.getChildAt(i)).setChecked(bean.data.get(i).isSelected);
            answered |= bean.data.get(i).isSelected;
        }
        onAnswerChanged(answered);
    }
}
