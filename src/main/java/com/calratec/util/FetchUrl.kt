package com.calratec.util

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.interfaces.InfcMapDirection
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the route from points[0] to points[1] from the route service, which sits under the
 * web server's address, and hands the JSON text to onCompleteRouteGETJSON on the main thread. On
 * a download failure it hands on an empty text, which ParserTask turns into no route.
 */
class FetchUrl(context: Context, map: GoogleMap?, origin: LatLng, dest: LatLng, val infcMapDirection: InfcMapDirection) : AsyncTask<LatLng, Void, String>() {

    override fun doInBackground(vararg points: LatLng): String {
        val url = RetrofitWebServiceUtils.baseUrl + "directions?origin=" + points[0].latitude + "," + points[0].longitude +
                "&destination=" + points[1].latitude + "," + points[1].longitude
        try {
            return downloadUrl(url)
        } catch (e: IOException) {
            Log.d("FetchUrl", "Route download failed: $e")
            return ""
        }
    }

    override fun onPostExecute(result: String) {
        infcMapDirection.onCompleteRouteGETJSON(result)
    }

    private fun downloadUrl(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
