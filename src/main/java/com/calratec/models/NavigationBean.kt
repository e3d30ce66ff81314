/*
 * Holds serializable data for a name, an Int image value and a selection flag.
 */
package com.calratec.models

import java.io.Serializable

data class NavigationBean(var name: String, var image: Int, var isSelected: Boolean) : Serializable
