/*
 * Shows toasts through the application context. The single-toast path keeps one Toast in static
 * fields and, while the context is the same object, only swaps its text, so quick successive
 * messages reuse one toast instead of queueing new ones.
 */
package com.callato.caibeitv.utils;

import android.content.Context;
import android.widget.Toast;

import com.callato.caibeitv.BaseApplication;

public class ToastUtils {
    private static Toast singletonToast;
    private static Context singletonContext;

    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /** 复用同一个 Toast，连续提示时只更新文字 */
    public static void showSingletonToast(String msg) {
        Context context = BaseApplication.getContext();
        // The context is compared by identity, and a changed context gets a fresh toast.
        if (singletonToast == null || singletonContext != context) {
            singletonToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            singletonContext = context;
        } else {
            singletonToast.setText(msg);
        }
        singletonToast.show();
    }
}
