/*
 * Robolectric tests for the screen that shows the places of one category, given as the
 * "categoryId" extra, on a map and in a list around the device's position. The start helper sets
 * the fine-location permission and the GPS provider state before setup, and fix feeds simulated
 * GPS fixes through the shadow LocationManager; loaded combines both and waits for the three
 * places near central London. Further helpers lay out the RecyclerView to read its rows, fetch the
 * GoogleMap, tell a pin's colour by comparing bitmaps, pick an autocomplete suggestion and open a
 * row's share dialog. The tests cover the permission and GPS prompts, storing fixes, searching,
 * pins, rows, sharing and stopping updates.
 */
package com.calratec

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calratec.autoCompleteLocation.AutoCompleteLocation
import com.calratec.models.LocationListBean
import com.calratec.util.MyAppPreferenceUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocatonViewActivityTest : ServerTest() {
    /**
     * Both are getters, so the application and its LocationManager are looked up again on each
     * access instead of being captured when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val lm get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Counts the fixes fed so far, giving each new fix a later timestamp; see fix.
     */
    private var fixes = 0L

    private lateinit var controller: ActivityController<LocatonViewActivity>

    /**
     * Permission and GPS state are set before setup because the activity checks them while
     * starting: tests passing grant=false or gps=false find the permission request or the settings
     * screen right after this returns.
     */
    private fun start(cat: String = "1", grant: Boolean = true, gps: Boolean = true): LocatonViewActivity {
        if (grant) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, gps)
        val intent = Intent(app, LocatonViewActivity::class.java).putExtra("categoryId", cat)
        controller = Robolectric.buildActivity(LocatonViewActivity::class.java, intent).setup()
        return controller.get()
    }

    private fun fix(lat: Double, lng: Double) {
        shadowOf(lm).simulateLocation(Location(GPS_PROVIDER).apply {
            // The counter puts each fix 10 s after the one before on the elapsed-realtime clock:
            // the first is stamped 10_000_000_000 ns, the second 20_000_000_000 ns, so no two
            // fixes share a time.
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = ++fixes * 10_000_000_000L
        })
        // Idling runs the work that the location callback posts before the test goes on.
        idle()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The fix is in central London, and the test waits until exactly three place rows are laid out
     * for it.
     */
    private fun loaded() = start().also { fix(51.5074, -0.1278); waitUntil { names(it).size == 3 } }

    private fun rows(a: Activity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_location_list)
        // A RecyclerView has no child rows until it is measured and laid out; a 1080x1920 layout
        // leaves room for every row these tests read.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(a: Activity) = rows(a).map { it.findViewById<TextView>(R.id.tv_list_name).text.toString() }

    private fun map(a: LocatonViewActivity): GoogleMap {
        var m: GoogleMap? = null
        a.mapFragment!!.getMapAsync { m = it }
        idle()
        return m!!
    }

    /**
     * A pin's colour is found by scaling each candidate drawable to the size the pins are expected
     * to have, 100 px for black and red and 120 px for "yelllow", and comparing bitmaps; the names
     * go into ic_map_point_<name> as they stand, and first throws if none matches.
     */
    private fun pin(m: Marker) = listOf("black" to 100, "red" to 100, "yelllow" to 120).first { (c, s) ->
        val id = app.resources.getIdentifier("ic_map_point_$c", "drawable", app.packageName)
        m.icon.bitmap.sameAs(Bitmap.createScaledBitmap((app.getDrawable(id) as BitmapDrawable).bitmap, s, s, false))
    }.first

    private fun opened(a: Activity, cls: Class<*>, key: String): String {
        val i = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        return (i.getSerializableExtra(key) as LocationListBean).vName
    }

    /**
     * Simulates a refusal: the permission is denied, the rationale flag is set, and
     * onRequestPermissionsResult is called directly with request code 101 and result -1, which is
     * PERMISSION_DENIED; the AlertDialog the activity shows is returned with it.
     */
    private fun denied(rationale: Boolean): Pair<LocatonViewActivity, AlertDialog> {
        val a = start(grant = false)
        shadowOf(a).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, rationale)
        a.onRequestPermissionsResult(101, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(-1))
        return a to ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun choose(a: Activity, text: String) {
        val box = a.findViewById<AutoCompleteLocation>(R.id.tv_map_location_name)
        box.setText(text)
        // Suggestions arrive after the text changes, so it waits until the adapter holds at least
        // one before choosing.
        waitUntil { box.adapter.count > 0 }
        // Calling the listener directly with null views and position 0 stands for tapping the
        // first suggestion, with no dropdown needed.
        box.onItemClickListener.onItemClick(null, null, 0, 0)
        idle()
    }

    private fun shareDialog(a: Activity, number: String): android.app.Dialog {
        // The first row's share icon shows the dialog only after delayed work, hence the 500 ms
        // idle before the latest dialog is read.
        rows(a)[0].findViewById<View>(R.id.img_list_share).performClick()
        idle(500)
        return ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.ed_mobile_no).setText(number) }
    }

    private fun android.app.Dialog.share() = findViewById<View>(R.id.tv_share).performClick().also { idle() }

    @Test
    fun withoutPermissionAsksAndGrantStartsUpdates() {
        val a = start(grant = false)
        // Without the grant, setup has already asked for exactly one permission.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        shadowOf(a).grantPermissions(ACCESS_FINE_LOCATION)
        // Result 0 is PERMISSION_GRANTED; after it a fix is expected to be stored, with 51.5 and
        // -0.1 saved as the strings "51.5" and "-0.1".
        a.onRequestPermissionsResult(101, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(0))
        fix(51.5, -0.1)
        assertEquals("51.5" to "-0.1", MyAppPreferenceUtils.getLat(a) to MyAppPreferenceUtils.getLng(a))
    }

    @Test
    fun deniedShowsTheReasonWhoseOkAsksAgain() {
        val (a, d) = denied(true)
        val first = shadowOf(a).lastRequestedPermission
        assertEquals(a.getString(R.string.required_locatoin), d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // OK on the rationale dialog must ask again, which shows up as a new request object.
        assertNotSame(first, shadowOf(a).lastRequestedPermission)
    }

    @Test
    fun deniedForGoodOpensTheAppSettings() {
        val (a, d) = denied(false)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.action)
        // With no rationale to show, OK opens this app's details settings for a result, with
        // request code 102.
        assertEquals(Uri.fromParts("package", a.packageName, null) to 102, r.intent.data to r.requestCode)
    }

    @Test
    fun locationOffOpensItsSettingsUntilTurnedOn() {
        val a = start(gps = false)
        var r = shadowOf(a).nextStartedActivityForResult
        // With GPS off, setup opens the location settings for a result with request code 103.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS to 103, r.intent.action to r.requestCode)
        // Coming back cancelled while GPS is still off shows a toast and opens the settings again;
        // only once GPS is on and RESULT_OK comes back are fixes stored.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null)
        assertEquals("GPS not enabled!", ShadowToast.getTextOfLatestToast())
        r = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.action)
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true)
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null)
        fix(51.5, -0.1)
        assertEquals("51.5", MyAppPreferenceUtils.getLat(a))
    }

    @Test
    fun firstFixIsStoredAndItsPlacesShownOnMapAndList() {
        val a = loaded()
        assertEquals("51.5074" to "-0.1278", MyAppPreferenceUtils.getLat(a) to MyAppPreferenceUtils.getLng(a))
        assertEquals(listOf("The Riverside Grill", "Camden Noodle Bar", "Northern Quarter Kitchen"), names(a))
        val m = map(a)
        // The three place pins come first, all black, and the fourth, yellow pin marks the fix
        // itself.
        assertEquals(listOf("black", "black", "black", "yelllow"), m.markers.map(::pin))
        assertEquals(LatLng(51.5074, -0.1278), m.markers[3].position)
        val cam = m.camera.bounds
        // The camera bounds span every pin: latitudes 51.5055 to 53.483 and longitudes -2.2335 to
        // -0.0865 all come from the places, because the fix at 51.5074, -0.1278 lies inside them.
        assertEquals(LatLng(51.5055, -2.2335) to LatLng(53.483, -0.0865), cam.southwest to cam.northeast)
    }

    @Test
    fun noPlacesShowsTheNoDataText() {
        // Category "4" is expected to return no places, which hides the list and shows the no-data
        // text.
        val a = start("4")
        fix(51.5, -0.1)
        val noData = a.findViewById<View>(R.id.tv_locaton_list_no_data)
        waitUntil { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.rv_location_list).visibility)
    }

    @Test
    fun refusedCategoryShowsTheErrorAndNoPlaces() {
        // Category "5" is expected to be refused: the snackbar shows the refusal, only the
        // own-position pin remains, and the no-data text is visible.
        val a = start("5")
        fix(51.5, -0.1)
        waitUntil { snackbarText(a) != null }
        assertEquals("No such category: 5", snackbarText(a))
        assertEquals(listOf("yelllow"), map(a).markers.map(::pin))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_locaton_list_no_data).visibility)
    }

    @Test
    fun toggleSwapsPanelsAndTitleAfterHalfASecond() {
        val a = start()
        val state = { listOf(R.id.ll_mapview, R.id.ll_listview).map { a.findViewById<View>(it).visibility } + a.findViewById<TextView>(R.id.location_view_title).text.toString() }
        a.findViewById<View>(R.id.img_view).performClick()
        // Right after the tap nothing has changed yet; the panels and the title swap only after
        // 500 ms of looper time, and a second tap swaps them back.
        assertEquals(listOf(View.VISIBLE, View.GONE, "Map"), state())
        idle(500)
        assertEquals(listOf(View.GONE, View.VISIBLE, "List"), state())
        a.findViewById<View>(R.id.img_view).performClick(); idle(500)
        assertEquals(listOf(View.VISIBLE, View.GONE, "Map"), state())
    }

    @Test
    fun choosingASuggestionFetchesThePlacesNearIt() {
        val a = loaded()
        // Picking the first suggestion for "man" is expected to fetch places near it, which puts
        // Northern Quarter Kitchen at the top of the list.
        choose(a, "man")
        waitUntil { names(a).firstOrNull() == "Northern Quarter Kitchen" }
    }

    @Test
    fun beforeTheFirstFixASearchShowsItsPlacesAndHereShowsTheError() {
        val a = start()
        choose(a, "man")
        waitUntil { names(a).firstOrNull() == "Northern Quarter Kitchen" }
        // Before any fix the stored lat and lng are not numbers, so the current-position button
        // brings back an error message instead of places.
        a.findViewById<View>(R.id.img_map_current_location).performClick()
        waitUntil { snackbarText(a) == "lat and lng must be numbers" }
    }

    @Test
    fun searchButtonNeedsTextAndAChosenPlace() {
        val a = loaded()
        val search = a.findViewById<View>(R.id.img_location_search)
        // With empty text, the search button shows the empty-place message.
        search.performClick()
        assertEquals(a.getString(R.string.msg_empty_place), snackbarText(a))
        choose(a, "man")
        // clearing the text drops the chosen place, so retyped text is not a choice
        a.findViewById<TextView>(R.id.tv_map_location_name).apply { text = ""; text = "Manchester" }
        search.performClick()
        assertEquals(a.getString(R.string.msg_invalid_place), snackbarText(a))
    }

    @Test
    fun currentPositionButtonClearsSearchAndFetchesAroundTheStoredFix() {
        val a = loaded()
        // A second fix near Manchester replaces the stored position, so the current-position
        // button clears the typed text and fetches places around it.
        fix(53.4808, -2.2426)
        val box = a.findViewById<TextView>(R.id.tv_map_location_name).apply { text = "abc" }
        a.findViewById<View>(R.id.img_map_current_location).performClick()
        assertEquals("", box.text.toString())
        waitUntil { names(a).firstOrNull() == "Northern Quarter Kitchen" }
    }

    @Test
    fun pinTapShowsRedPinAndWindowThatOpensTheDetail() {
        val a = loaded()
        val m = map(a)
        val p = m.markers[0]
        // Tapping a place pin returns false, which leaves the map's own click handling in place,
        // and turns that pin red.
        assertFalse(m.markerClickListener.onMarkerClick(p))
        assertEquals("red", pin(p))
        val w = m.infoWindowAdapter.getInfoWindow(p)
        assertEquals("The Riverside Grill", w.findViewById<TextView>(R.id.tv_location_name).text.toString())
        // The info window shows the place's full address, which is the same one the share body is
        // expected to contain.
        assertEquals("12 Thames Walk, London SE1 9PH", w.findViewById<TextView>(R.id.tv_location_city).text.toString())
        m.infoWindowClickListener.onInfoWindowClick(p)
        assertEquals("The Riverside Grill", opened(a, LocationDetailActivity::class.java, "locationData"))
        // Closing the window turns the pin black again.
        m.infoWindowCloseListener.onInfoWindowClose(p)
        assertEquals("black", pin(p))
        val own = m.markers[3]
        // The own-position pin consumes its click by returning true, and a click on its info
        // window starts nothing.
        assertTrue(m.markerClickListener.onMarkerClick(own))
        m.infoWindowClickListener.onInfoWindowClick(own)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun rowsOpenNavigationAndDetail() {
        val a = loaded()
        val row = rows(a)[1]
        row.findViewById<View>(R.id.tv_list_go_map).performClick()
        assertEquals("Camden Noodle Bar", opened(a, MapLocationNavigationActivity::class.java, "destinationLocation"))
        // The navigation button starts its activity at once, but the detail opens only after 500
        // ms of looper time.
        row.findViewById<View>(R.id.ll_detail).performClick(); idle(500)
        assertEquals("Camden Noodle Bar", opened(a, LocationDetailActivity::class.java, "locationData"))
    }

    @Test
    fun detailOpensTheTappedRowsPlaceThoughTheListChangesMeanwhile() {
        val a = loaded()
        // The row is tapped, then the list is replaced before the 500 ms delay runs out; the
        // detail must still open for the row that was tapped.
        rows(a)[0].findViewById<View>(R.id.ll_detail).performClick()
        fix(53.4808, -2.2426)
        a.findViewById<View>(R.id.img_map_current_location).performClick()
        waitUntil { names(a).firstOrNull() == "Northern Quarter Kitchen" }
        idle(500)
        assertEquals("The Riverside Grill", opened(a, LocationDetailActivity::class.java, "locationData"))
    }

    @Test
    fun shareChecksTheNumberThenTextsThePlace() {
        val a = loaded()
        val d = shareDialog(a, "")
        d.share()
        assertEquals(a.getString(R.string.msg_empty_mobile_no), snackbarText(a))
        d.findViewById<EditText>(R.id.ed_mobile_no).setText("abc"); d.share()
        assertEquals(a.getString(R.string.msg_invali_mobile_no), snackbarText(a))
        // Spaces around the number are trimmed before it goes into the smsto URI, so " 0712345 "
        // becomes smsto:0712345.
        d.findViewById<EditText>(R.id.ed_mobile_no).setText(" 0712345 "); d.share()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "smsto:0712345", i.action to i.dataString)
        val body = i.getStringExtra("sms_body")!!
        assertTrue(listOf("The Riverside Grill", "Restaurants", "12 Thames Walk, London SE1 9PH").all { it in body })
        // A send that goes through also closes the dialog.
        assertFalse(d.isShowing)
    }

    @Test
    fun shareWithoutAnSmsAppSaysSo() {
        val a = loaded()
        // With activity checking on, the SMS intent finds no handler, so the no-SMS-app message
        // shows instead.
        shadowOf(app).checkActivities(true)
        shareDialog(a, "0712345").share()
        assertEquals(a.getString(R.string.msg_no_founf_sms_app), snackbarText(a))
    }

    @Test
    fun leavingStopsTheLocationUpdates() {
        start()
        fix(51.5, -0.1)
        // After destroy, a new fix in Paris must not be stored, so the saved latitude stays that
        // of the first fix.
        controller.pause().stop().destroy()
        fix(48.85, 2.35)
        assertEquals("51.5", MyAppPreferenceUtils.getLat(app))
    }

    @Test
    fun backArrowFinishes() {
        val a = start()
        a.findViewById<View>(R.id.img_locaion_view_back).performClick()
        assertTrue(a.isFinishing)
    }
}
