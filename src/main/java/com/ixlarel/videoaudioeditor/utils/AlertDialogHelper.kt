/*
 * Builds and shows a single AlertDialog from labels and forwards button taps to one
 * AlertDialogListener. A button is added only when its label is non-empty, and each tap passes the
 * caller's from code to the listener and then dismisses the dialog. Each call replaces alertDialog
 * with the newly created dialog.
 */
package com.ixlarel.videoaudioeditor.utils

import android.app.Activity
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog

class AlertDialogHelper(val mActivity: Activity) {
    var alertDialog: AlertDialog? = null
    /**
     * May be null; each button tap then skips the callback and only dismisses.
     */
    private var callBack: AlertDialogListener? = null
    fun setCallBack(listener: AlertDialogListener?) { callBack = listener }

    interface AlertDialogListener {
        fun onPositiveClick(from: Int)
        fun onNegativeClick(from: Int)
        fun onNeutralClick(from: Int)
    }

    fun showAlertDialog(
        title: String,
        message: String,
        positive: String,
        negative: String,
        neutral: String? = null,
        from: Int = 1,
        isCancelable: Boolean = true
    ) {
        val builder = AlertDialog.Builder(mActivity)
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title)

        if (!TextUtils.isEmpty(message))
            builder.setMessage(message)

        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(
                positive
            ) { _, _ ->
                if (callBack != null)
                    callBack!!.onPositiveClick(from)
                if (alertDialog != null)
                    alertDialog!!.dismiss()
            }
        }
        // Neutral is the only label that may be null and is left out both when null and when
        // empty.
        if (neutral != null && !TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(
                neutral
            ) { _, _ ->
                if (callBack != null)
                    callBack!!.onNeutralClick(from)
                if (alertDialog != null)
                    alertDialog!!.dismiss()
            }
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(
                negative
            ) { _, _ ->
                if (callBack != null)
                    callBack!!.onNegativeClick(from)
                if (alertDialog != null)
                    alertDialog!!.dismiss()
            }
        }
        builder.setCancelable(isCancelable)

        alertDialog = builder.create()

        if (null != alertDialog) {
            alertDialog!!.show()
        }

        // getButton is read after show, and with no negative button set it may be null, which the
        // safe call skips.
        if (TextUtils.isEmpty(negative)) {
            if (null != alertDialog) {
                val button = alertDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
                button?.isEnabled = false
            }
        }
    }
}
