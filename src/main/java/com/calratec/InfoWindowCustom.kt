/*
 * Builds a Google Maps info window from the single LocationListBean given to the constructor.
 * getInfoWindow inflates map_marker_info_window and puts the bean's vName and vAddress into its
 * name and city text views. The marker argument is never read, so every marker using this adapter
 * shows the same bean's text.
 */
package com.calratec

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.calratec.models.LocationListBean
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class InfoWindowCustom(public val Contex: Context,public val locationdata: LocationListBean) :
    GoogleMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker?): View {
        TODO("not implemented")
    }

    override fun getInfoWindow(marker: Marker): View {
        val inflater = Contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent because the map draws the returned view as the
        // whole window, and each call builds a new view.
        var view = inflater.inflate(R.layout.map_marker_info_window, null);

        var tvname=view.findViewById<TextView>(R.id.tv_location_name)
        tvname.text=locationdata.vName
        var tvCity=view.findViewById<TextView>(R.id.tv_location_city)
       tvCity.text=locationdata.vAddress
        return view
    }
}
