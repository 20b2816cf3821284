/*
 * Ends a major-detail request: both outcomes dismiss the dialog first, then success opens the
 * detail screen with the bean and failure toasts the message.
 */
package com.callato.caibeitv.activity

import android.app.Dialog
import android.content.Context
import com.callato.caibeitv.entity.MajorIntroduceBean
import com.callato.caibeitv.net.api.request.ApiResponseCallback
import com.callato.caibeitv.utils.ToastUtils

class MajorDetailCallback(
    private val dialog: Dialog,
    private val context: Context,
    private val text: String,
    tag: String
) : ApiResponseCallback(tag) {


    override fun onSuccess(bean: MajorIntroduceBean) {
        dialog.dismiss()
        MajorInfoDetailActivity.start(context, bean)

    }

    /**
     * The message may be null and goes to the toast unchanged.
     */
    override fun onGetFailure(s: String?) {
        dialog.dismiss()
        ToastUtils.showToast(s)
    }
}
