/*
 * Helps an activity ask for one runtime permission and react to the answer. requestPermission
 * returns at once when the permission is already held, and otherwise starts the system prompt.
 * checkPermissionResult, called once the answer has arrived, sorts it into granted, denied, or
 * denied with never ask again. The two dialogs lead back into these paths: the reason dialog asks
 * again, and the settings dialog opens the app's system settings page.
 */
package com.calratec.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

import com.calratec.R

object PermissionUtils {

    interface OnPermissionRequestedResult {
        fun permissionGranted()
        fun permissionDenied()
        fun permissionSetNeverAskAgain()
    }

    // Returns true when already granted; otherwise asks, and the answer arrives in the activity's
    // onRequestPermissionsResult with requestCode.
    fun requestPermission(activity: Activity, requestCode: Int, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }

    fun checkPermissionResult(activity: Activity, permission: String, listener: OnPermissionRequestedResult) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.permissionGranted()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            listener.permissionDenied()
        } else {
            listener.permissionSetNeverAskAgain()
        }
    }

    fun showPermissionRequiredReasonDialog(activity: Activity, title: String, permission: String, message: String, requestCode: Int) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                requestPermission(activity, requestCode, permission)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    // The result comes back to the activity's onActivityResult with requestCode.
    fun showPermissionEnableFromSettingDialog(activity: Activity, title: String, message: String, requestCode: Int) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.text_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package URI opens the settings screen on this app's own details page rather
                // than on the list of apps.
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivityForResult(intent, requestCode)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}
