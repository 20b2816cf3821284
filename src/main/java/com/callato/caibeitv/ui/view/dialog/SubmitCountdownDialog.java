/*
 * Single-button inactivity prompt that counts down once a second on the thread that built it,
 * updating its text, and calls the time-end listener at zero. Dismissing it stops the countdown.
 */
package com.callato.caibeitv.ui.view.dialog;

import android.content.Context;
import android.os.Handler;

/** 长时间未操作：倒计时结束时回调 onTimeEnd，继续答题键关闭 */
public class SubmitCountdownDialog extends HintDialog {
    private final Handler handler = new Handler();
    private int remain;
    private OnTimeEndListener onTimeEndListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With 3 seconds the text shows 3, 2 and 1 a second apart, and the listener fires one
            // second after 1. remain then stays 0, so showing the dialog again fires the listener
            // at once.
            if (remain <= 0) {
                if (onTimeEndListener != null) {
                    onTimeEndListener.onTimeEnd();
                }
                return;
            }
            setContent("您已长时间未操作，" + remain + " 秒后将自动交卷");
            remain--;
            handler.postDelayed(this, 1000);
        }
    };

    public SubmitCountdownDialog(Context context, int seconds) {
        super(context);
        remain = seconds;
        setSingleButton();
        setConfirmText("继续答题");
    }

    public void setOnTimeEndListener(OnTimeEndListener listener) {
        onTimeEndListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Clears any pending tick so that repeated show calls never run two countdowns.
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(tick);
        super.dismiss();
    }

    public interface OnTimeEndListener {
        void onTimeEnd();
    }
}
