/*
 * A tap on tv_search sends one list request through RequestManager with the typed keyword. On
 * success the shared results list is cleared and refilled, the adapter is notified, and the empty
 * view is shown when nothing came back. On failure the message is shown as a toast.
 */
package com.callato.caibeitv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.callato.caibeitv.adapter.ProjectListAdapter;
import com.callato.caibeitv.entity.StudiesBean;
import com.callato.caibeitv.net.core.RequestManager;
import com.callato.caibeitv.net.core.request.ListRequestCallback;
import com.callato.caibeitv.utils.ToastUtils;
import com.scyd.caibeitv.R;

import java.util.ArrayList;

/** 按关键字搜索学习项目 */
public class ProjectSearchActivity extends BaseActivity {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<StudiesBean> results = new ArrayList<>();
    private ProjectListAdapter adapter;
    private EditText keywordView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProjectSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_search);
        initBaseViews();
        keywordView = findViewById(R.id.et_keyword);
        RecyclerView resultView = findViewById(R.id.rv_result);
        resultView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProjectListAdapter(this, results);
        resultView.setAdapter(adapter);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Always asks for page 1 with the current text, so each tap starts a fresh search whose
        // results replace the previous ones.
        RequestManager.getInstance().addRequest(new ListRequestCallback(keywordView.getText().toString(), 1) {
            @Override
            public void onGetSuccess(ArrayList<StudiesBean> list) {
                // Clearing first means a second search shows only its own hits instead of
                // appending them to the earlier list.
                results.clear();
                results.addAll(list);
                adapter.notifyDataSetChanged();
                // ll_no_data is shown for an empty result and hidden otherwise.
                findViewById(R.id.ll_no_data).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onGetFail(String msg) {
                ToastUtils.showSingletonToast(msg);
            }
        });
    }
}
