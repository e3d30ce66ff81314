/*
 * Tracks one progress dialog at a time in the shared alertDialog field, and switches a
 * ProgressBar's visibility. showProgressDialog dismisses any tracked dialog that is still showing,
 * then builds and shows a new one. Callers keep the returned instance so they can dismiss it
 * later.
 */
package com.calratec.util

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar

object ProgressDialogUtils {

    var alertDialog: ProgressDialog? = null

    fun showProgressDialog(context: Context, title: String?, message: String?, cancelable: Boolean): ProgressDialog {
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }
        alertDialog = createProgressDialog(context, title, message, cancelable)
        // Dropped once dismissed, so the dialog does not keep its closed screen alive.
        alertDialog!!.setOnDismissListener { if (alertDialog === it) alertDialog = null }
        alertDialog!!.show()
        return alertDialog!!
    }

    private fun createProgressDialog(context: Context, title: String?, message: String?, cancelable: Boolean): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setTitle(title)
        dialog.setMessage(message)
        if (cancelable) {
            dialog.setCancelable(true)
        } else {
            dialog.setCancelable(false)
        }
        return dialog
    }

    fun showProgressbar(progressBar: ProgressBar) {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressbar(progressBar: ProgressBar) {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        progressBar.visibility = View.GONE
    }

}
