/*
 * Holds a serializable location that Gson reads from keys such as dLat, dLng and vAddress.
 * Equality and hashing are overridden so that both depend only on id.
 */
package com.calratec.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LocationListBean(@SerializedName("dLat")
                            var dLat: String = "",
                            @SerializedName("dLng")
                            var dLng: String = "",
                            @SerializedName("id")
                            var id: String = "",
                            @SerializedName("vAddress")
                            var vAddress: String = "",
                            @SerializedName("vDesc")
                            var vDesc: String = "",
                            @SerializedName("vName")
                            var vName: String = "",
                            @SerializedName("categoryname")
                            var categoryname: String = "",
                            var isFavourite: Boolean = false
) :
    Serializable {

    /**
     * Compares only the id, so two beans with id "7" are equal even if their vName or isFavourite
     * differ, and collection lookups treat them as one entry.
     */
    override fun equals(other: Any?): Boolean {
        val tempObj: LocationListBean = other as LocationListBean
        return id == tempObj.id
    }

    // Kept with equals: equal ids give equal hash codes.
    override fun hashCode() = id.hashCode()

}
