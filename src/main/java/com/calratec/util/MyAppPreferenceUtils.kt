/*
 * Stores app settings through PreferenceUtils as strings. The favourite id list is saved as one
 * JSON text under the key favouriteList, and latitude and longitude are saved as plain strings.
 */
package com.calratec.util

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

object MyAppPreferenceUtils {

    fun saveFavouriteIdsList(context: Context, favouriteList: ArrayList<String>) {
        val gson = Gson()
        val json = gson.toJson(favouriteList)
        PreferenceUtils.setString(context, "favouriteList", json)

    }

    fun getFavouriteIdsList(context: Context): ArrayList<String> {
        // An empty stored string means nothing was saved yet, so a new empty list is returned
        // without parsing. Otherwise the JSON is read back with a TypeToken, because the list's
        // element type is erased at run time.
        if (PreferenceUtils.getString(context, "favouriteList", "").length > 0) {
            val gson = Gson()
            val storedMapList = PreferenceUtils.getString(context, "favouriteList", "")
            val type = object : TypeToken<List<String>>() {

            }.type
            return gson.fromJson(storedMapList, type)
        }
        return ArrayList()
    }


    fun setLat(context: Context, lat: String) {
        PreferenceUtils.setString(context, "latitude", lat)
    }

    /**
     * Returns an empty string when no latitude was saved. The same holds for getLng, whose key is
     * spelled Longitude.
     */
    fun getLat(context: Context): String {
        return PreferenceUtils.getString(context, "latitude", "")
    }

    fun setLng(context: Context, lng: String) {
        PreferenceUtils.setString(context, "Longitude", lng)
    }

    fun getLng(context: Context): String {
        return PreferenceUtils.getString(context, "Longitude", "")
    }

}
