/*
 * GET request for one page of study projects: the footprint list, the sorted and categorised list,
 * or search results. The reply is parsed into an ArrayList of StudiesBean.
 */
package com.callato.caibeitv.net.core.request;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.callato.caibeitv.entity.StudiesBean;
import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.utils.Constant;

import java.util.ArrayList;

/** 学习项目列表（或足迹）的一页 */
public abstract class ListRequestCallback extends JsonRequestCallback {

    public ListRequestCallback(int page, boolean footPrint, int sort, String category) {
        // When footPrint is true, sort and category are ignored and only the page is sent.
        // Otherwise page 2, sort 1 and category abc give
        // project/list?page=2&sort=1&categoryId=abc.
        super(footPrint ? Constant.URL_PROJECT_FOOTPRINT + "?page=" + page
                : Constant.URL_PROJECT_LIST + "?page=" + page + "&sort=" + sort
                + "&categoryId=" + Uri.encode(category), null);
    }

    /** 搜索结果的一页 */
    public ListRequestCallback(String keyword, int page) {
        super(Constant.URL_PROJECT_SEARCH + "?keyword=" + Uri.encode(keyword) + "&page=" + page, null);
    }

    public abstract void onGetSuccess(ArrayList<StudiesBean> list);

    public abstract void onGetFail(String msg);

    @Override
    public void onSucceed(String json) {
        // The parsed list is wrapped in a new ArrayList because the subclass callback takes that
        // type.
        onGetSuccess(new ArrayList<>(JSON.parseArray(json, StudiesBean.class)));
    }

    @Override
    public void onFailure(int code, String msg) {
        onGetFail(msg);
    }
}
