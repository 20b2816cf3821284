/*
 * Static list of activity instances that callers add and remove, which can be queried by fully
 * qualified class name.
 */
package com.callato.caibeitv.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 存活的 BaseActivity 列表 */
public class ActivityManage {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Compares getClass().getName(), which is the fully qualified name, so a simple class name
     * never matches.
     */
    public static boolean has(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
