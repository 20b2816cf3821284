/*
 * Collects analytics events into string maps and posts each one as a form request whose result is
 * ignored. Builder starts with the event id, may add page type, a timestamp and extra fields, and
 * then send hands the map to RequestManager. PageEvent pairs onPageStart with onPageEnd through a
 * shared static map, keyed by id plus page name, to report how long a page was shown.
 */
package com.callato.caibeitv.net.core;

import com.callato.caibeitv.utils.Constant;

import java.util.HashMap;
import java.util.Map;

/** 点击、页面时长和业务统计，发送到统计接口 */
public class StatisticsAgent {
    /** 当前页面类型，随统计默认参数发送 */
    public static int currentPageType;

    /**
     * Keyed by id joined with the page name. A second onPageStart for the same key overwrites the
     * earlier start time.
     */
    private static final Map<String, Long> pageStartTimes = new HashMap<>();

    public static void onClickEvent(String id) {
        create(id).withDefaults().send();
    }

    public static PageEvent pageEvent(String id) {
        return new PageEvent(id);
    }

    public static Builder create(String id) {
        return new Builder(id);
    }

    public static Map<String, String> trainingParams(boolean isExam) {
        return params("training", isExam);
    }

    public static Map<String, String> examParams(boolean isExam) {
        return params("exam", isExam);
    }

    private static Map<String, String> params(String mode, boolean isExam) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", mode);
        params.put("is_exam", String.valueOf(isExam));
        return params;
    }

    public static class PageEvent {
        private final String id;

        PageEvent(String id) {
            this.id = id;
        }

        public void onPageStart(String name) {
            pageStartTimes.put(id + name, System.currentTimeMillis());
        }

        /** 发送从 onPageStart 起的停留时长（毫秒） */
        public void onPageEnd(String name) {
            // remove lets each start report at most once, and an end with no matching start sends
            // nothing. For example, a start at 1000 ms and an end at 4500 ms sends a duration of
            // 3500.
            Long start = pageStartTimes.remove(id + name);
            if (start != null) {
                create(id).withDefaults()
                        .withParam("page", name)
                        .withParam("duration", String.valueOf(System.currentTimeMillis() - start))
                        .send();
            }
        }
    }

    public static class Builder {
        /**
         * Later puts overwrite earlier ones, so withParams replaces event_id or the defaults if
         * its map holds those keys.
         */
        private final Map<String, String> params = new HashMap<>();

        Builder(String id) {
            params.put("event_id", id);
        }

        public Builder withDefaults() {
            params.put("page_type", String.valueOf(currentPageType));
            params.put("time", String.valueOf(System.currentTimeMillis()));
            return this;
        }

        public Builder withParams(Map<String, String> map) {
            params.putAll(map);
            return this;
        }

        Builder withParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder withCount(int count) {
            return withParam("count", String.valueOf(count));
        }

        public void send() {
            // The non-null map makes this a form POST. The empty callbacks mean a failed report is
            // dropped without notice.
            RequestManager.getInstance().addRequest(new JsonRequestCallback(Constant.URL_STATISTICS, params) {
                @Override
                public void onSucceed(String json) {
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }
}
