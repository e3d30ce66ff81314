/*
 * Declares callbacks that pass a LocationListBean, either alone or with an Int position, or pass
 * only a position.
 */
package com.calratec.interfaces

import com.calratec.models.LocationListBean

interface infc_location_list {
    fun getLocation(locationDetail: LocationListBean)
    fun getLocationDetail(locationDetail: LocationListBean, pos: Int)
    fun getShare(pos: Int)
}
