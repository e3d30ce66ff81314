/*
 * Supplies the Google Maps info window for a current-location marker. getInfoWindow inflates
 * map_marker_current_location and attaches a click handler to its tv_okay view, and that handler
 * shows a long toast through the constructor's Context. The marker argument and the
 * InfcMapActivityClose callback are not read in this code.
 */
package com.calratec

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.calratec.interfaces.InfcMapActivityClose
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class InfoWindowCustomCurrentLocation(public val Contex: Context, public val infcMapActivityClose: InfcMapActivityClose) :
    GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker?): View {
        TODO("not implemented")
    }

    override fun getInfoWindow(marker: Marker): View {
        val inflater = Contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent because the map draws the returned view as the
        // entire window, and a new view with a new listener is built on each call.
        var view = inflater.inflate(R.layout.map_marker_current_location, null)

        var tvOkay=view.findViewById<TextView>(R.id.tv_okay)
        tvOkay.setOnClickListener {
            Toast.makeText(Contex, "click on button", Toast.LENGTH_LONG).show()
        }

        return view
    }
}
