/*
 * Shown after an exam is handed in. It counts the right answers in the passed QuestionBankBean's
 * answerBean and offers to reopen the paper through QuestionBankActivity with the same bean and
 * exam item. On closing it invokes the caller's CloseCallback once.
 */
package com.callato.caibeitv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callato.caibeitv.entity.AnswerBean;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankBean;
import com.callato.caibeitv.listener.CloseCallback;
import com.scyd.caibeitv.R;

/** 交卷后的封底：成绩、查看答卷和关闭 */
public class QuestionBankBackCoverActivity extends BaseActivity {
    private static final String DATA_KEY = "data";
    private static final String EXAM_DATA_KEY = "exam_data";

    /** 回调不能序列化，放在静态字段里 */
    private static CloseCallback closeCallback;

    public static void start(Context context, QuestionBankBean bean, ExamItemBean examItem,
                             CloseCallback callback) {
        // The callback cannot travel in the Intent, so it is kept statically; a later start
        // replaces any callback still pending.
        closeCallback = callback;
        Intent intent = new Intent(context, QuestionBankBackCoverActivity.class);
        intent.putExtra(DATA_KEY, bean);
        intent.putExtra(EXAM_DATA_KEY, examItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank_back_cover);
        initBaseViews();
        final QuestionBankBean bean = (QuestionBankBean) getIntent().getSerializableExtra(DATA_KEY);
        final ExamItemBean examItem = (ExamItemBean) getIntent().getSerializableExtra(EXAM_DATA_KEY);
        // With no answerBean or no answer list both counts stay 0 and the text reads 0 / 0; e.g.
        // five answers with three marked isRight give 3 / 5.
        int right = 0;
        int total = 0;
        if (bean.answerBean != null && bean.answerBean.answerList != null) {
            total = bean.answerBean.answerList.size();
            for (AnswerBean.AnswerItem item : bean.answerBean.answerList) {
                if (item.isRight) {
                    right++;
                }
            }
        }
        ((TextView) findViewById(R.id.tv_result)).setText("答对 " + right + " / " + total + " 题");
        findViewById(R.id.tv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionBankActivity.start(QuestionBankBackCoverActivity.this, bean, examItem);
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The close view, the title-bar back view and the default back press all end here. The
     * callback fires once and is then cleared, so it runs at most once per start.
     */
    @Override
    public void finish() {
        super.finish();
        if (closeCallback != null) {
            closeCallback.onClose();
            closeCallback = null;
        }
    }
}
