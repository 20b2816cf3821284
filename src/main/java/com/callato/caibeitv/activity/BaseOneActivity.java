/*
 * Exposes page statistics setup under another name; it only forwards to setPageStatistics.
 */
package com.callato.caibeitv.activity;

public class BaseOneActivity extends BaseActivity {

    public void setStatisticsInfo(String code, String event) {
        setPageStatistics(code, event);
    }
}
