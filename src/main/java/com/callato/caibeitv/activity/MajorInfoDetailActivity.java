/*
 * Shows one major's name and introduction, taken from a MajorIntroduceBean that start() puts
 * serialized into the launching Intent.
 */
package com.callato.caibeitv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.callato.caibeitv.entity.MajorIntroduceBean;
import com.scyd.caibeitv.R;

/** 专业详情 */
public class MajorInfoDetailActivity extends BaseActivity {
    private static final String DATA_KEY = "data";

    /**
     * Use this rather than building the Intent by hand, so the bean sits under DATA_KEY where
     * onCreate looks for it.
     */
    public static void start(Context context, MajorIntroduceBean bean) {
        Intent intent = new Intent(context, MajorInfoDetailActivity.class);
        intent.putExtra(DATA_KEY, bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_info_detail);
        // Must come after setContentView, since it looks up the back view in the inflated layout.
        initBaseViews();
        MajorIntroduceBean bean = (MajorIntroduceBean) getIntent().getSerializableExtra(DATA_KEY);
        ((TextView) findViewById(R.id.tv_title)).setText(bean.name);
        ((TextView) findViewById(R.id.tv_introduce)).setText(bean.introduce);
    }
}
