/*
 * Shows a long snackbar on the given view with a background colour for its kind: error, success or
 * warning. All three go through show, which differs only in the colour resource the context
 * resolves.
 */
package com.calratec.util

import android.content.Context
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View

import com.calratec.R

object SnackBarutils {

    fun error(context: Context, view: View, message: String) {
        show(context, view, message, R.color.snackbar_error)
    }

    fun success(context: Context, view: View, message: String) {
        show(context, view, message, R.color.snackbar_success)
    }

    fun warning(context: Context, view: View, message: String) {
        show(context, view, message, R.color.snackbar_warning)
    }

    private fun show(context: Context, view: View, message: String, colorRes: Int) {
        // Snackbar.make searches upward from view for a suitable parent, so any view on the screen
        // will do.
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, colorRes))
        snackbar.show()
    }
}
