/*
 * Robolectric tests for the route screen, which guides from the stored position to a place passed
 * as "destinationLocation". open first stores the start position through MyAppPreferenceUtils,
 * since the screen reads it from there, and then runs setup; at changes the stored position
 * between updates, which the tests trigger by calling updatemap directly. The controller is kept
 * so the @After method can pause, stop and destroy the activity, and so the last test can cycle it
 * to check the marker update timer.
 */
package com.calratec

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.calratec.models.LocationListBean
import com.calratec.util.MyAppPreferenceUtils
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapLocationNavigationActivityTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only the coordinates, id and name are given; every other field takes the bean's default.
     */
    private val place = LocationListBean("51.5055", "-0.0865", "11", vName = "The Riverside Grill")
    private var c: ActivityController<MapLocationNavigationActivity>? = null

    private fun open(lat: Double, lng: Double): MapLocationNavigationActivity {
        at(lat, lng)
        c = Robolectric.buildActivity(MapLocationNavigationActivity::class.java,
            Intent(app, MapLocationNavigationActivity::class.java).putExtra("destinationLocation", place)).setup()
        return c!!.get()
    }

    private fun at(lat: Double, lng: Double) {
        // Positions are stored as strings, so 51.5 is saved as "51.5".
        MyAppPreferenceUtils.setLat(app, "$lat"); MyAppPreferenceUtils.setLng(app, "$lng")
    }

    private fun assertNear(e: LatLng, p: LatLng) {
        // Route points are compared within 1e-5 degrees, which allows for rounding in the points
        // the route is built from.
        assertEquals(e.latitude, p.latitude, 1e-5); assertEquals(e.longitude, p.longitude, 1e-5)
    }

    @After
    fun stop() {
        // Stopping the activity cancels its marker update timer (see the last test), so it does
        // not keep running after each test.
        c?.pause()?.stop()?.destroy()
    }

    @Test
    fun routeRunsFromHereToThePlace() {
        val a = open(51.5, -0.1)
        // The route arrives after setup; it must have more than two points, be drawn on the map,
        // and run from the stored position to the place.
        waitUntil { a.polyLine != null }
        val pts = a.polyLine!!.points
        assertTrue(pts.size > 2 && a.gmap!!.polylines.contains(a.polyLine))
        assertNear(LatLng(51.5, -0.1), pts.first())
        assertNear(LatLng(51.5055, -0.0865), pts.last())
    }

    @Test
    fun opensWithTitlePinsAndFittedCamera() {
        val a = open(51.5, -0.1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The Riverside Grill", a.findViewById<TextView>(R.id.main_toolbar_title).text.toString())
        val pins = a.gmap!!.markers.associate { it.icon.resourceId to it.position }
        // The current-position pin and the source pin share the start point, and the destination
        // pin sits on the place; the camera bounds then equal exactly those two points.
        assertEquals(mapOf(R.drawable.ic_map_current to LatLng(51.5, -0.1), R.drawable.ic_map_destination to LatLng(51.5055, -0.0865),
            R.drawable.ic_map_source to LatLng(51.5, -0.1)), pins)
        val box = a.gmap!!.camera.bounds
        assertEquals(LatLng(51.5, -0.1), box.southwest)
        assertEquals(LatLng(51.5055, -0.0865), box.northeast)
    }

    @Test
    fun tickMovesThePinAndFetchesTheRouteAgain() {
        val a = open(51.5, -0.1)
        waitUntil { a.polyLine != null }
        at(51.51, -0.11)
        // Calling updatemap stands in for a timer tick: the current pin moves at once to the new
        // stored position, and a route starting there follows.
        a.updatemap()
        assertEquals(LatLng(51.51, -0.11), a.currentLocationMarker!!.position)
        waitUntil { a.polyLine?.points?.first()?.latitude?.let { Math.abs(it - 51.51) < 1e-5 } == true }
    }

    @Test
    fun nearThePlaceTheDialogShowsOnceAndOkayCloses() {
        val a = open(51.5, -0.1)
        // 51.5058, -0.0866 is about 34 m from the place (0.0003 degrees of latitude and 0.0001
        // degrees of longitude), which the screen is expected to treat as arrived.
        at(51.5058, -0.0866)
        a.updatemap()
        val d = a.dialog!!
        // A second update while the dialog is up must reuse it, so only one dialog is ever shown.
        a.updatemap()
        assertSame(d, a.dialog)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        d.findViewById<TextView>(R.id.tv_okay).performClick()
        assertTrue(a.isFinishing && !d.isShowing)
    }

    @Test
    fun withoutThePlaceItFinishes() {
        // Without the destination extra the activity finishes during setup.
        val a = Robolectric.buildActivity(MapLocationNavigationActivity::class.java).setup().get()
        assertTrue(a.isFinishing)
    }

    @Test
    fun stopCancelsTheTimerAndResumeStartsAnother() {
        val a = open(51.5, -0.1)
        c!!.pause().stop()
        val old = a.mapMarkerUpdateTimer!!
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, which
        // shows that stop cancelled it; resume must then make a new timer.
        assertThrows(IllegalStateException::class.java) { old.schedule(object : java.util.TimerTask() { override fun run() {} }, 0) }
        c!!.restart().resume()
        assertNotSame(old, a.mapMarkerUpdateTimer)
    }
}
