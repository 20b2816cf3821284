/*
 * arguments() packs position, question, optional marking, total and exam settings into a Bundle,
 * and onCreateView unpacks it before building the page. Subclasses fill the answer area in
 * bindAnswers and report edits through onAnswerChanged. The next button moves the host to the
 * following page, or on the last page asks it to submit.
 */
package com.callato.caibeitv.fragment.questionbank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callato.caibeitv.activity.QuestionBankActivity;
import com.callato.caibeitv.entity.AnswerBean;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankListBean;
import com.callato.caibeitv.ui.view.QuillView;
import com.callato.caibeitv.utils.ToastUtils;
import com.scyd.caibeitv.R;

/**
 * 一道题一页：题干、作答区（子类）、下一题/提交。有 answerBean 时为只读的答卷，显示对错和正确答案。
 */
public abstract class BaseQuestionBankFragment extends Fragment {
    protected static final String POSITION = "position";
    protected static final String BEAN = "bean";
    protected static final String ANSWER = "answer";
    protected static final String COUNT = "count";
    protected static final String EXAM_ITEM = "examItem";

    protected int position;
    protected int count;
    protected QuestionBankListBean bean;
    protected AnswerBean answerBean;
    protected ExamItemBean examItem;

    protected static Bundle arguments(int position, QuestionBankListBean bean, AnswerBean answerBean,
                                      int count, ExamItemBean examItem) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putSerializable(BEAN, bean);
        args.putSerializable(ANSWER, answerBean);
        args.putInt(COUNT, count);
        args.putSerializable(EXAM_ITEM, examItem);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        position = args.getInt(POSITION);
        count = args.getInt(COUNT);
        bean = (QuestionBankListBean) args.getSerializable(BEAN);
        answerBean = (AnswerBean) args.getSerializable(ANSWER);
        examItem = (ExamItemBean) args.getSerializable(EXAM_ITEM);
        // The host must be a QuestionBankActivity, and for onAnswerChanged also a
        // QuestionBankCallback; either cast fails otherwise.
        final QuestionBankActivity activity = (QuestionBankActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_question_bank, container, false);
        ((TextView) view.findViewById(R.id.tv_index)).setText((position + 1) + "/" + count);
        QuillView quillView = view.findViewById(R.id.quill_view);
        // The stem is HTML rendered by QuillView; the host then wires its video callbacks onto
        // that view.
        quillView.setHtml(bean.title);
        activity.setupVideoCallbacks(quillView);
        // A non-null answerBean makes the answer area read-only and shows the result line.
        bindAnswers((LinearLayout) view.findViewById(R.id.ll_answers), answerBean != null);
        if (answerBean != null) {
            showResult((TextView) view.findViewById(R.id.tv_result));
        }

        // E.g. with count 10, only position 9 is last, so that page's button submits instead of
        // paging.
        final boolean isLast = position == count - 1;
        TextView next = view.findViewById(R.id.tv_next);
        next.setText(isLast ? "提交" : "下一题");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLast) {
                    activity.setCurrentPage(position + 1);
                } else if (examItem.is_short_duration && activity.getMinDurationRemain() > 0) {
                    // Reached on the last page when the exam has a minimum duration and the host
                    // reports time still left; submission is refused and the minimum in minutes is
                    // shown.
                    ToastUtils.showToast(getString(R.string.exam_min_time_tips, examItem.short_duration));
                } else {
                    activity.submitExam(QuestionBankActivity.SUBMIT_TYPE_NORMAL);
                }
            }
        });
        return view;
    }

    /** 作答区；review 为 true 时只读 */
    protected abstract void bindAnswers(LinearLayout container, boolean review);

    /**
     * Uses the marking entry whose answerId matches this question; if several match the last one
     * wins, and if none match the view keeps its layout visibility.
     */
    private void showResult(TextView resultView) {
        if (answerBean.answerList == null) {
            return;
        }
        for (AnswerBean.AnswerItem item : answerBean.answerList) {
            if (item.answerId != null && item.answerId.equals(bean.questionId)) {
                resultView.setVisibility(View.VISIBLE);
                resultView.setText(item.isRight ? "回答正确" : "回答错误，正确答案：" + item.answer);
            }
        }
    }

    /** 作答变化后更新状态和答题卡进度 */
    protected void onAnswerChanged(boolean answered) {
        // Status 1 when answered; when cleared it becomes 3 for a required question and 0
        // otherwise, e.g. deleting the only text of a mustAnswer question sets 3.
        bean.statue = answered ? 1 : bean.mustAnswer ? 3 : 0;
        ((QuestionBankCallback) getActivity()).updateDialogProgress(position + 1, count);
    }

    /**
     * Implemented by the host activity; onAnswerChanged passes it this page's one-based position
     * and the total.
     */
    public interface QuestionBankCallback {
        void updateDialogProgress(int answered, int count);
    }
}
