package com.calratec.util

import android.graphics.Color
import android.os.AsyncTask
import android.util.Log

import com.calratec.interfaces.InfcMapDirection
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions

import org.json.JSONObject

import java.util.ArrayList

/**
 * Turns the route JSON (routes -> legs -> steps -> polyline.points) of the first route into one
 * PolylineOptions and hands it to onCompleteRouteJsonParsing. Text that holds no route gives no
 * callback.
 */
class ParserTask(val infcMapDirection: InfcMapDirection) : AsyncTask<String, Int, PolylineOptions?>() {

    override fun doInBackground(vararg jsonData: String): PolylineOptions? {
        val points = ArrayList<LatLng>()
        try {
            val routes = JSONObject(jsonData[0]).getJSONArray("routes")
            if (routes.length() > 0) {
                val legs = routes.getJSONObject(0).getJSONArray("legs")
                for (i in 0 until legs.length()) {
                    val steps = legs.getJSONObject(i).getJSONArray("steps")
                    for (j in 0 until steps.length()) {
                        points.addAll(decodePoly(steps.getJSONObject(j).getJSONObject("polyline").getString("points")))
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("ParserTask", "No route in the reply: $e")
            return null
        }
        if (points.isEmpty()) {
            return null
        }
        return PolylineOptions().addAll(points).width(10f).color(Color.parseColor("#0071bc"))
    }

    override fun onPostExecute(result: PolylineOptions?) {
        if (result != null) {
            infcMapDirection.onCompleteRouteJsonParsing(result)
        }
    }

    /**
     * Decodes an encoded polyline: each value is a delta in 1e-5 degrees, written as 5-bit chunks
     * offset by 63, the low bit holding the sign.
     */
    private fun decodePoly(encoded: String): List<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        fun nextDelta(): Int {
            var shift = 0
            var result = 0
            var b: Int
            do {
                b = encoded[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            return if ((result and 1) != 0) (result shr 1).inv() else result shr 1
        }
        while (index < encoded.length) {
            lat += nextDelta()
            lng += nextDelta()
            poly.add(LatLng(lat / 1E5, lng / 1E5))
        }
        return poly
    }
}
