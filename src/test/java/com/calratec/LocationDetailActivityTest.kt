/*
 * Robolectric tests for the place detail screen, which is opened either with a whole
 * LocationListBean under "locationData" or with only an id under "keyLocationId". The open helper
 * builds the activity from such an intent and runs it through setup, and the two Activity
 * extensions find a view by id or read its text. The tests check the shown text and map pin, the
 * favourite toggle that is stored through MyAppPreferenceUtils and handed back to the caller, the
 * share dialog's number checks and its SMS intent, and the route button.
 */
package com.calratec

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calratec.models.LocationListBean
import com.calratec.util.MyAppPreferenceUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationDetailActivityTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The id "11" is what the favourite tests store and check, and the description holds a bold
     * tag so showsThePlace can check that the screen shows it as the plain text "Grill house".
     */
    private val place = LocationListBean("51.5055", "-0.0865", "11", "12 Thames Walk", "<b>Grill</b> house", "The Riverside Grill", "Restaurants")

    /**
     * setup runs create, start and resume, so the views and the map fragment exist by the time the
     * helper returns.
     */
    private fun open(key: String, value: java.io.Serializable) =
        Robolectric.buildActivity(LocationDetailActivity::class.java, Intent(app, LocationDetailActivity::class.java).putExtra(key, value)).setup().get()

    private fun Activity.v(id: Int) = findViewById<View>(id)
    private fun Activity.text(id: Int) = (v(id) as TextView).text.toString()

    @Test
    fun showsThePlace() {
        // Saving "11" as a favourite before opening is what makes the heart view start out
        // selected.
        MyAppPreferenceUtils.saveFavouriteIdsList(app, arrayListOf("11"))
        val a = open("locationData", place)
        assertEquals("The Riverside Grill", a.text(R.id.tv_name))
        assertEquals("12 Thames Walk", a.text(R.id.tv_location))
        assertEquals("Grill house", a.text(R.id.tv_desc))
        assertTrue(a.v(R.id.img_favourite).isSelected)
        var map: GoogleMap? = null
        (a.supportFragmentManager.findFragmentById(R.id.map_detail_Fragment) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync delivers its callback through the main looper, so the looper must be idled
        // before map is set; without this, map!! would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val pin = map!!.markers.single()
        assertEquals(LatLng(51.5055, -0.0865), pin.position)
        assertEquals(R.drawable.ic_map_point_red, pin.icon.resourceId)
        assertEquals(pin.position, map!!.camera.target)
    }

    @Test
    fun idIsFetchedThenShownAndBackOpensMain() {
        // Only create is run here, so the detail scroll view can still be seen hidden before the
        // fetch for id "21" completes and shows it.
        val a = Robolectric.buildActivity(LocationDetailActivity::class.java, Intent().putExtra("keyLocationId", "21")).create().get()
        assertEquals(View.GONE, a.v(R.id.scr_detail).visibility)
        waitUntil { a.v(R.id.scr_detail).visibility == View.VISIBLE }
        assertEquals("Bloomsbury Square Hotel", a.text(R.id.tv_name))
        a.v(R.id.img_location_detail_back).performClick()
        // Back on a screen opened by id starts MainActivity and finishes this one.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun unknownIdShowsTheError() {
        // The id "99" is expected to be refused, and the snackbar carries the refusal message with
        // that id in it.
        val a = open("keyLocationId", "99")
        waitUntil { snackbarText(a) != null }
        assertEquals("No places found for ids: 99", snackbarText(a))
    }

    @Test
    fun favouriteTogglesAndBackReturnsIt() {
        // Even a screen closed without touching the heart returns isfavourite false; the default
        // of true passed to getBooleanExtra makes a missing extra fail the check.
        val untouched = open("locationData", place)
        untouched.v(R.id.img_location_detail_back).performClick()
        assertFalse(shadowOf(untouched).resultIntent.getBooleanExtra("isfavourite", true))
        val a = open("locationData", place)
        a.v(R.id.img_favourite).performClick()
        // Preferences start empty in each test, so one tap leaves exactly ["11"], and a second tap
        // removes it again.
        assertEquals(listOf("11"), MyAppPreferenceUtils.getFavouriteIdsList(app))
        assertTrue(a.v(R.id.img_favourite).isSelected)
        // The second tap comes only after 500 ms of main-looper time, so any delayed work from the
        // first tap has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        a.v(R.id.img_favourite).performClick()
        assertEquals(listOf<String>(), MyAppPreferenceUtils.getFavouriteIdsList(app))
        assertFalse(a.v(R.id.img_favourite).isSelected)
        a.v(R.id.img_location_detail_back).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertFalse(shadowOf(a).resultIntent.getBooleanExtra("isfavourite", true))
    }

    @Test
    fun shareChecksTheNumberThenSendsAnSms() {
        val a = open("locationData", place)
        a.v(R.id.img_share).performClick()
        // The share dialog is read only after 500 ms of looper time, once the click's delayed work
        // has shown it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val d = ShadowDialog.getLatestDialog()
        val share = { no: String -> d.findViewById<EditText>(R.id.ed_mobile_no).setText(no); d.findViewById<TextView>(R.id.tv_share).performClick() }
        // A blank number gives the empty message and letters give the invalid one; "+44 7700"
        // passes, so a plus sign and inner spaces are accepted.
        share(" ")
        assertEquals(a.getString(R.string.msg_empty_mobile_no), snackbarText(a))
        share("abc")
        assertEquals(a.getString(R.string.msg_invali_mobile_no), snackbarText(a))
        share("+44 7700")
        val sms = shadowOf(a).nextStartedActivity
        assertEquals("smsto:+44 7700", sms.dataString)
        val body = sms.getStringExtra("sms_body")!!
        listOf("The Riverside Grill", "Restaurants", "12 Thames Walk").forEach { assertTrue(body.contains(it)) }
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // same valid number now leads to the no-SMS-app message.
        shadowOf(app).checkActivities(true)
        share("+44 7700")
        assertEquals(a.getString(R.string.msg_no_founf_sms_app), snackbarText(a))
    }

    @Test
    fun goThereNowOpensTheRoute() {
        val a = open("locationData", place)
        a.v(R.id.tv_go_there_now).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(MapLocationNavigationActivity::class.java.name, i.component!!.className)
        // The whole bean is passed on under destinationLocation and is read back here by its
        // vName.
        assertEquals("The Riverside Grill", (i.getSerializableExtra("destinationLocation") as LocationListBean).vName)
    }
}
