package com.callato.caibeitv.activity;

/** 练习详情页：存活时答题页按练习处理 */
public class TrainingDetailActivity extends BaseActivity {
}
