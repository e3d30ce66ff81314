/*
 * Robolectric tests for the home screen with its category list, navigation drawer, app sharing,
 * swipe reload and double back press to leave. start builds the activity through setup; rows lays
 * out a RecyclerView so its children exist, and tap clicks and then lets 500 ms of main-looper
 * time pass, because drawer rows and category rows act only after that delay. The menu and settle
 * helpers press the toolbar's navigation button and let the drawer slide finish, so isDrawerOpen
 * gives the final state. The server inherited from ServerTest is stopped, or the base URL is
 * pointed at a missing path, to check the error messages.
 */
package com.calratec

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.fragment.FavoriteLocationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun rows(list: RecyclerView): List<View> {
        // Without measure and layout the list has no child views; 1080x1920 leaves room for every
        // row read here.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tap(view: View) {
        view.performClick()
        idle(500)
    }

    private fun categoryRows(a: MainActivity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.rv_HomeCategory)
        // The categories arrive after start, so it waits for the adapter to have items before
        // laying out the list.
        waitUntil { list.adapter!!.itemCount > 0 }
        return rows(list)
    }

    private fun title(a: MainActivity) = a.findViewById<TextView>(R.id.main_toolbar_title).text.toString()

    /**
     * createdFromResId tells which drawable resource the navigation icon came from, so the menu
     * icon and the back arrow can be told apart.
     */
    private fun navIcon(a: MainActivity) = shadowOf(a.findViewById<Toolbar>(R.id.toolbar).navigationIcon).createdFromResId

    @Test
    fun startListsTheServersCategoriesAndTheFavouritesRow() {
        val a = start()
        val names = categoryRows(a).map { it.findViewById<TextView>(R.id.tv_home_category_name).text.toString() }
        // The four categories from the server are followed by a favourites row whose name comes
        // from a string resource.
        assertEquals(listOf("Restaurants", "Hotels", "Hospitals", "Fuel stations", a.getString(R.string.text_favorite_location)), names)
        assertEquals(a.getString(R.string.title_home), title(a))
        assertEquals(R.drawable.id_side_menu, navIcon(a))
    }

    @Test
    fun noConnectionShowsTheNoInternetWarning() {
        // With the server stopped before start, the first category fetch fails and the no-internet
        // text is expected in the snackbar.
        server.stop()
        val activity = start()
        waitUntil { snackbarText(activity) != null }
        assertEquals(activity.getString(R.string.text_no_internet), snackbarText(activity))
    }

    private fun menu(a: MainActivity) {
        val t = a.findViewById<Toolbar>(R.id.toolbar)
        (0 until t.childCount).map { t.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle(a)
    }

    // The drawer slides as it is drawn: after its animation time, one computeScroll ends the slide.
    private fun settle(a: MainActivity) {
        idle(1000)
        a.findViewById<DrawerLayout>(R.id.drawerLayout).computeScroll()
        // A final zero-length idle runs the callbacks posted as the slide ends.
        idle(0)
    }

    private fun drawerRows(a: MainActivity) = rows(a.findViewById(R.id.rvNavigation))

    @Test
    fun drawerToggleAndRowTapSwitchToTermsAfter500ms() {
        val a = start()
        val drawer = a.findViewById<DrawerLayout>(R.id.drawerLayout)
        menu(a)
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        menu(a)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        menu(a)
        val rows = drawerRows(a)
        assertEquals(listOf("Home", "About us", "Terms & conditions", "Share app"), rows.map { it.findViewById<TextView>(R.id.tv_navigation_name).text.toString() })
        assertEquals(listOf(R.drawable.ic_home, R.drawable.ic_about_us, R.drawable.ic_tc, R.drawable.ic_share_black),
            rows.map { shadowOf(it.findViewById<ImageView>(R.id.img_navigation_icon).drawable).createdFromResId })
        // The row is selected at once, but the page and title change only after 500 ms: at 499 ms
        // the title is still Home, and 1 ms later it is Terms & conditions.
        rows[2].performClick()
        idle(499)
        assertEquals(listOf(false, false, true, false), drawerRows(a).map { it.isSelected })
        assertEquals("Home", title(a))
        idle(1)
        assertEquals("Terms & conditions", title(a))
        assertEquals(a.getString(R.string.terms_condition_text), a.findViewById<TextView>(R.id.tv_terms_condition).text.toString())
        // The row tap also closes the drawer, and settle lets that slide finish.
        settle(a)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
    }

    @Test
    fun rowTappedJustBeforeLeavingSwitchesOnReturn() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        drawerRows(c.get())[1].performClick()
        // The tap's 500 ms delay runs out while the activity is stopped and its state saved; the
        // switch to About us must still show once the activity is resumed.
        c.pause().stop().saveInstanceState(android.os.Bundle())
        idle(500)
        c.restart().start().resume().postResume()
        assertEquals("About us", title(c.get()))
    }

    @Test
    fun shareAppStartsTheChooserOrShowsErrorWithNoApp() {
        val a = start()
        tap(drawerRows(a)[3])
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        // The share text must contain a Play Store link; the package id after it is not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id="))
        // From here startActivity fails when nothing handles the intent, so the same row shows the
        // no-send-app message and the title stays Home.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        tap(drawerRows(a)[3])
        assertEquals(a.getString(R.string.msg_no_found_send_app), snackbarText(a))
        assertEquals("Home", title(a))
    }

    @Test
    fun swipeReloadsAndWithoutConnectionStopsAndWarns() {
        val a = start()
        categoryRows(a)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_category)
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection and called just as a swipe would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        assertTrue(swipe.isRefreshing)
        waitUntil { !swipe.isRefreshing }
        assertEquals(null, snackbarText(a))
        // With no active network, the next refresh stops the spinner at once and warns instead of
        // fetching.
        shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        swipe.isRefreshing = true
        refresh.onRefresh()
        assertFalse(swipe.isRefreshing)
        assertEquals(a.getString(R.string.text_no_internet), snackbarText(a))
    }

    @Test
    fun categoryRowOpensItsLocationList() {
        val a = start()
        tap(categoryRows(a)[1])
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(LocatonViewActivity::class.java.name, intent.component!!.className)
        // Row index 1 is Hotels, and its id "2" is passed on as categoryId.
        assertEquals("2", intent.getStringExtra("categoryId"))
    }

    @Test
    fun favouritesRowOpensFavouritesAndBackReturnsHome() {
        val a = start()
        tap(categoryRows(a)[4])
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fragment_container) is FavoriteLocationFragment)
        assertEquals(a.getString(R.string.location_fav), title(a))
        assertEquals(R.drawable.ic_back, navIcon(a))
        // On the favourites page the navigation button is a back arrow, and pressing it returns
        // home without finishing the activity.
        menu(a)
        assertEquals("Home", title(a))
        assertEquals(R.drawable.id_side_menu, navIcon(a))
        assertFalse(a.isFinishing)
    }

    @Test
    fun backOnHomeToastsThenASecondPressWithin2sFinishes() {
        val a = start()
        // The first press only shows a toast. After 2000 ms that window has passed, so the second
        // press toasts again instead of finishing; the third, 1900 ms later, falls within the
        // window and finishes.
        a.onBackPressed()
        assertEquals(a.getString(R.string.msg_back_Press), ShadowToast.getTextOfLatestToast())
        idle(2000)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        idle(1900)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusedReplyShowsTheServersMessage() {
        // Appending "missing/" to the base URL makes the server answer Not Found, and that reply's
        // message is what the snackbar shows.
        RetrofitWebServiceUtils.baseUrl += "missing/"
        val a = start()
        waitUntil { snackbarText(a) != null }
        assertEquals("Not Found", snackbarText(a))
    }
}
