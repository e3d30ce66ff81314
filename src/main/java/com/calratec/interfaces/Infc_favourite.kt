/*
 * Declares callbacks that pass a LocationListBean to implementers, one with an integer position.
 */
package com.calratec.interfaces

import com.calratec.models.LocationListBean

interface Infc_favourite {
    fun getLocationDetail(locationDetail: LocationListBean, pos: Int)
    fun getLatLng(locationDetail: LocationListBean)
}
