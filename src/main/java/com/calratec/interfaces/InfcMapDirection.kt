/*
 * Declares two callbacks: one receives a raw JSON string, and the other receives Google Maps
 * PolylineOptions.
 */
package com.calratec.interfaces

import com.google.android.gms.maps.model.PolylineOptions

interface InfcMapDirection {

    fun onCompleteRouteGETJSON(jsonResult: String)

    fun onCompleteRouteJsonParsing(polyLine: PolylineOptions)
}
