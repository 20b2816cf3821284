/*
 * Answer sheet dialog built in code: a progress line above a five-column grid of question numbers.
 * Each number is coloured by its question's statue, and a tap reports the zero-based index to the
 * callback and closes the dialog. The list passed to setQuestionList is held by reference, and
 * show refreshes the grid so changes made to those beans while the dialog was hidden are drawn.
 */
package com.callato.caibeitv.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callato.caibeitv.entity.QuestionBankListBean;

import java.util.ArrayList;
import java.util.List;

/** 答题卡：进度和题号（按 statue 着色），点击题号跳转并关闭 */
public class QuestionDirectoryDialog extends Dialog {
    /** statue 0 未答、1 已答或正确、2 错误、3 必答未答 */
    private static final int[] STATUE_COLORS = {Color.GRAY, Color.rgb(0x2E, 0x9E, 0x4F),
            Color.RED, Color.rgb(0xF0, 0x8C, 0x00)};

    private final TextView progressView;
    private final BaseAdapter adapter;
    /**
     * Starts empty, so the adapter reports zero items before any list is set.
     */
    private List<QuestionBankListBean> questionList = new ArrayList<>();
    private DirectoryCallback directoryCallback;

    public QuestionDirectoryDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        progressView = new TextView(context);
        root.addView(progressView);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(5);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return questionList.size();
            }

            @Override
            public Object getItem(int position) {
                return questionList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled TextView is reused when given. Every property is set again on each
                // call, so a reused cell shows nothing from its old position; position 0 shows 1.
                TextView number = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                number.setGravity(Gravity.CENTER);
                number.setPadding(0, 24, 0, 24);
                number.setText(String.valueOf(position + 1));
                // statue indexes STATUE_COLORS directly, so only 0 to 3 are valid; for example,
                // statue 2 draws the number in red.
                number.setTextColor(STATUE_COLORS[questionList.get(position).statue]);
                return number;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (directoryCallback != null) {
                    // Passes the zero-based position, so tapping the number 5 jumps to page 4.
                    directoryCallback.jumpToPage(position);
                }
                dismiss();
            }
        });
        root.addView(gridView);
        setContentView(root);
    }

    public void setDirectoryCallback(DirectoryCallback callback) {
        directoryCallback = callback;
    }

    public void setQuestionList(List<QuestionBankListBean> list) {
        questionList = list;
        // Resets the answered count to 0 for a new list; callers raise it later through
        // updateProgress.
        updateProgress(0, list.size());
        adapter.notifyDataSetChanged();
    }

    public void updateProgress(int answered, int count) {
        progressView.setText(answered + "/" + count);
    }

    @Override
    public void show() {
        adapter.notifyDataSetChanged();
        super.show();
    }

    public interface DirectoryCallback {
        void jumpToPage(int page);
    }
}
