/*
 * Title-less, non-cancelable dialog built from the dialog_hint layout, with content text, a
 * confirm button and a cancel button. Confirm calls the listener if one is set and leaves closing
 * to it; otherwise confirm dismisses the dialog. Subclasses hide cancel and relabel confirm to
 * make single-button prompts.
 */
package com.callato.caibeitv.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.scyd.caibeitv.R;

/** 文字和一个或两个按钮的对话框；确认键交给监听器，没有监听器时关闭 */
public class HintDialog extends Dialog {
    private final TextView contentView;
    private final TextView confirmView;
    private OnButtonClickListener listener;

    public HintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
        // Back presses and outside taps do not close it; only the buttons or code do.
        setCancelable(false);
        contentView = findViewById(R.id.tv_content);
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set the dialog stays open, so the listener must call dismiss if
                // the dialog should close.
                if (listener != null) {
                    listener.onConfirmClick();
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSingleButton() {
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    protected void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setOnClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onConfirmClick();
    }
}
