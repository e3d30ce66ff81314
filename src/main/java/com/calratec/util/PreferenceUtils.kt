/*
 * Saves and reads string values in the app's default shared preferences; setString uses apply, so
 * the disk write happens in the background without blocking the caller.
 */
package com.calratec.util

import android.content.Context
import android.preference.PreferenceManager

object PreferenceUtils {

    fun setString(context: Context, key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String, default: String): String {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, default) ?: default
    }
}
