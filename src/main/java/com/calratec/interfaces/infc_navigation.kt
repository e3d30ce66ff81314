/*
 * Declares a single callback that receives the Int position of a view click.
 */
package com.calratec.interfaces

interface infc_navigation {
    fun onViewClick(position: Int)
}
