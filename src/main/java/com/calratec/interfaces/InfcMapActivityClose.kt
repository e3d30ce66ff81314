/*
 * Declares one callback with no arguments and no result, which implementers supply to close the
 * map navigation activity.
 */
package com.calratec.interfaces

interface InfcMapActivityClose {

    fun mapNavigationActivityClose()
}
