/*
 * Sends one tracking event through RequestManager to the track URL. The params are page code,
 * event name, start and end millis, and the extra properties as a JSON string. Both success and
 * failure are ignored.
 */
package com.callato.caibeitv.extra.track;

import com.alibaba.fastjson.JSON;
import com.callato.caibeitv.net.core.JsonRequestCallback;
import com.callato.caibeitv.net.core.RequestManager;
import com.callato.caibeitv.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/** 埋点：把事件发送到埋点接口 */
public class TrackManager {
    /**
     * Eagerly created single shared instance; it holds no state.
     */
    private static final TrackManager INSTANCE = new TrackManager();

    public static TrackManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String pageCode, String event, long start, long end,
                           Map<String, String> properties) {
        Map<String, String> params = new HashMap<>();
        params.put("page_code", pageCode);
        params.put("event", event);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        // An empty map is sent as the JSON text {}.
        params.put("properties", JSON.toJSONString(properties));
        RequestManager.getInstance().addRequest(new JsonRequestCallback(Constant.URL_TRACK, params) {
            @Override
            public void onSucceed(String json) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
