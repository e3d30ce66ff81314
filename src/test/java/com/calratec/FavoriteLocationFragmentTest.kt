/*
 * Robolectric tests for the favourites screen, which reads the stored favourite ids, fetches their
 * places from the test server and lists them. The tests check the listed order and texts, and the
 * no-data text when no ids are stored. They check a fresh load, or the no-data state, after the
 * detail screen reports an unfavourite. They also check that the direction icon starts navigation
 * to the chosen place. Finally, they check that a tap on the empty favourites screen does not pass
 * through to the home list beneath it.
 */
package com.calratec

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.calratec.fragment.FavoriteLocationFragment
import com.calratec.models.LocationListBean
import com.calratec.util.FragmentUtils
import com.calratec.util.MyAppPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FavoriteLocationFragmentTest : ServerTest() {
    private lateinit var a: MainActivity

    private fun open(vararg ids: String): RecyclerView {
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The ids are saved before the fragment is added, so they are in place when it loads.
        MyAppPreferenceUtils.saveFavouriteIdsList(a, arrayListOf(*ids))
        FragmentUtils.addFragment(a, FavoriteLocationFragment().apply { arguments = Bundle().apply { putString("title", "F") } }, R.id.fragment_container)
        shadowOf(Looper.getMainLooper()).idle()
        return a.findViewById(R.id.rv_fav_list)
    }

    private fun rows(rv: RecyclerView, n: Int): List<View> {
        // Waits for the server reply to fill the adapter, then lays out the list so its rows exist
        // as child views.
        waitUntil { rv.adapter!!.itemCount == n }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return (0 until n).map { rv.getChildAt(it) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun noData() = a.findViewById<View>(R.id.tv_favourite_no_data).visibility

    @Test
    fun listShowsTheStoredPlacesInTheGivenOrder() {
        // The ids are given as 31 then 12, and the rows appear in that order, so the list keeps
        // the stored order rather than sorting by id.
        val rows = rows(open("31", "12"), 2)
        assertEquals(listOf("St Mary Street Hospital", "1 St Mary Street, London W2 1NY", "Camden Noodle Bar", "48 Parkway, London NW1 7AH"),
            rows.flatMap { listOf(text(it, R.id.tv_fav_name), text(it, R.id.tv_fav_address)) })
    }

    @Test
    fun noStoredIdsShowsTheNoDataText() {
        assertEquals(View.GONE, open().visibility)
        assertEquals(View.VISIBLE, noData())
    }

    @Test
    fun comingBackAfterUnfavouritingFetchesAgainOrShowsNoData() {
        val rv = open("11", "12")
        fun unfavourite(vararg keep: String) {
            rows(rv, keep.size + 1)[0].findViewById<View>(R.id.ll_fav_detail).performClick()
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(LocationDetailActivity::class.java.name, started.intent.component!!.className)
            // The detail screen must be started for a result with code 100, since receiveResult
            // delivers the reply back through that started request.
            assertEquals(100, started.requestCode)
            // The stored ids are rewritten as the detail screen would have left them before its
            // result comes back.
            MyAppPreferenceUtils.saveFavouriteIdsList(a, arrayListOf(*keep))
            // An isfavourite of false makes the fragment load again from the stored ids. With none
            // left, it shows the no-data text instead.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("isfavourite", false))
        }
        unfavourite("12")
        assertEquals("Camden Noodle Bar", text(rows(rv, 1)[0], R.id.tv_fav_name))
        unfavourite()
        assertEquals(View.VISIBLE, noData())
    }

    @Test
    fun directionTapOpensNavigationToThePlace() {
        rows(open("12", "21"), 2)[1].findViewById<View>(R.id.img_fav_direction).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(MapLocationNavigationActivity::class.java.name, intent.component!!.className)
        assertEquals("21", (intent.getSerializableExtra("destinationLocation") as LocationListBean).id)
    }

    @Test
    fun tapOnTheEmptyScreenDoesNotReachHomeBeneath() {
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = a.findViewById<RecyclerView>(R.id.rv_HomeCategory)
        // The fifth home category opens the favourites screen, which is empty because no ids are
        // stored in this test.
        waitUntil { home.childCount == 5 }
        val at = IntArray(2).also { home.getChildAt(0).getLocationInWindow(it) }
        home.getChildAt(4).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, noData())
        // The touch point is the centre of the first home row, which lies under the favourites
        // screen. A tap passing through would start an activity, which assertNull rules out.
        val x = at[0] + home.width / 2f
        val y = at[1] + home.getChildAt(0).height / 2f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
