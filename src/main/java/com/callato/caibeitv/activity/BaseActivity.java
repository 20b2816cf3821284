/*
 * Every instance is added to ActivityManage in onCreate and removed in onDestroy. Timing runs from
 * each onResume to the following onPause, and each such span is reported on its own, so a page
 * that is paused and resumed twice sends two reports. A report needs both page code and event to
 * be set through setPageStatistics before the pause; until then pauses send nothing.
 */
package com.callato.caibeitv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.callato.caibeitv.extra.track.TrackManager;
import com.scyd.caibeitv.R;
import com.callato.caibeitv.utils.ActivityManage;

import java.util.HashMap;

/**
 * 所有页面的基类：标题栏返回键、页面停留时长统计，并登记在 ActivityManage 中。
 */
public class BaseActivity extends FragmentActivity {

    /**
     * pageCode and pageEvent must both be non-empty for reportPageStats to send anything.
     */
    protected String pageCode;

    protected String pageEvent;

    /**
     * Both times are wall-clock milliseconds; e.g. resumed at 1000 and paused at 6000 sends start
     * 1000 and end 6000.
     */
    protected long pageStartTime;

    protected long pageEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManage.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManage.remove(this);
    }

    public void setPageStatistics(String code, String event) {
        pageCode = code;
        pageEvent = event;
    }

    /** 标题栏的返回键交给 onBackClick */
    public void initBaseViews() {
        // Layouts without tv_back are allowed; the listener is attached only when the view exists,
        // and only after setContentView has inflated it.
        View back = findViewById(R.id.tv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });
        }
    }

    /**
     * Subclasses override this to change what the title-bar back view does; by default it just
     * closes the page.
     */
    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageEndTime = System.currentTimeMillis();
        reportPageStats();
    }

    /** 上报页面停留时长 */
    public void reportPageStats() {
        // The report always carries an empty extra properties map.
        if (!TextUtils.isEmpty(pageCode) && !TextUtils.isEmpty(pageEvent)) {
            TrackManager.getInstance().trackEvent(pageCode, pageEvent, pageStartTime, pageEndTime,
                    new HashMap<String, String>());
        }
    }
}
