/*
 * Static helpers that build a non-cancelable spinner dialog or show alert dialogs with an OK
 * button and, optionally, a Cancel button.
 */
package com.callato.caibeitv.ui.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

public class DialogUtils {

    /**
     * Returned without being shown. Because it is not cancelable, Back cannot close it, so the
     * caller must dismiss it.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    /** 显示并返回一个提示框 */
    public static Dialog showTipDialog(Context context, String msg) {
        // A null listener on the positive button still closes the dialog when it is pressed.
        return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public static Dialog showConfirmDialog(Context context, String msg,
                                           DialogInterface.OnClickListener cancel,
                                           DialogInterface.OnClickListener confirm) {
        return new AlertDialog.Builder(context).setMessage(msg)
                .setNegativeButton("取消", cancel)
                .setPositiveButton("确定", confirm)
                .show();
    }
}
