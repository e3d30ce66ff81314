/*
 * Tells whether the device has an active, connected network; the result is false when no network
 * is active at all.
 */
package com.calratec.util

import android.content.Context
import android.net.ConnectivityManager

object ConnnectionUtil {

    fun isDataConnectionAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
