/*
 * Holds a serializable category whose three string properties map through Gson SerializedName to
 * the JSON keys id, isActive and vName, each defaulting to an empty string.
 */
package com.calratec.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoryListBean(@SerializedName("id")
                            var id: String = "",
                            @SerializedName("isActive")
                            var isActive: String = "",
                            @SerializedName("vName")
                            var vName: String = "") :
    Serializable
