/*
 * Declares two callbacks: one takes a category id string, and the other takes no arguments.
 */
package com.calratec.interfaces

interface infc_category {
    fun getCategory(categoryId: String)
    fun clickFavourite()
}
