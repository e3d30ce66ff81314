/*
 * Hosts a side drawer whose rows either swap the single fragment container between the home,
 * about-us and terms screens or open a share chooser. A row tap reaches onViewClick, which
 * highlights the row and later calls replceFragment; if the activity state is already saved, the
 * menu name waits in pendingMenuName until onPostResume. A back-stack listener sets the toolbar
 * title and navigation icon for whichever fragment is now in the container. onBackPressed pops
 * entries, closes the drawer, or needs a second press within two seconds before finishing.
 */
package com.calratec

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.calratec.adapter.Adpt_Navigation
import com.calratec.fragment.AboutUsFragment
import com.calratec.fragment.FavoriteLocationFragment
import com.calratec.fragment.HomeFragment
import com.calratec.fragment.TermsConditionFragment
import com.calratec.interfaces.infc_navigation
import com.calratec.models.NavigationBean
import com.calratec.util.FragmentUtils
import com.calratec.util.SnackBarutils

import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList

/**
 * The activity passes itself to Adpt_Navigation as the third constructor argument.
 */
class MainActivity : AppCompatActivity(), infc_navigation {

    /**
     * Created in onCreate; later uses dereference it with !!, so they must not run before
     * onCreate.
     */
    var adpt_navigation: Adpt_Navigation? = null
    /**
     * Parallel to array_navigation_name: icon i belongs to name i, and fillData reads both by the
     * same index.
     */
    var array_icon: IntArray? = null
    var array_navigation_name: Array<String>? = null
    /**
     * Holds only the most recent deferred menu name. A second tap while state is saved overwrites
     * the first, so only the last one runs.
     */
    var pendingMenuName: String? = null

    override fun onViewClick(position: Int) {
        Log.e("position", "View${position}")
        adpt_navigation!!.setSelected(position)
        // The swap runs 500 ms after the tap on the main thread, while the row highlight above
        // changes at once. position indexes array_navigation_name, which is in the same order as
        // the adapter rows built by fillData. Once the state is saved the swap would throw, so it
        // waits for onPostResume.
        Handler().postDelayed(Runnable {
            if (supportFragmentManager.isStateSaved) pendingMenuName = array_navigation_name!![position]
            else replceFragment(array_navigation_name!![position])
        }, 500)


    }


    /**
     * The two arrays must be filled before fillData runs further down, because it reads them with
     * !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        array_navigation_name = arrayOf(getString(R.string.navigation_home), getString(R.string.navigation_aboutus),
            getString(R.string.navigation_termscondition), getString(R.string.navigation_shareApp))
        array_icon = intArrayOf(R.drawable.ic_home, R.drawable.ic_about_us, R.drawable.ic_tc, R.drawable.ic_share_black)
        val toggle = ActionBarDrawerToggle(this, drawerLayout,
            toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // With the toggle's own indicator off, the toolbar icon and click handler set just below
        // decide what the navigation button shows and does.
        toggle.setDrawerIndicatorEnabled(false)
        drawerLayout.addDrawerListener(toggle)

        toggle.syncState()
        toolbar.setNavigationIcon(R.drawable.id_side_menu)
        toolbar.setNavigationOnClickListener {
            toggleDrawerMenu()

        }

        // Drawer width is the screen width divided by 1.3
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val params = navigatonView.layoutParams as DrawerLayout.LayoutParams
        // Example: a 1080 px wide screen gives 1080 / 1.3 = 830.77, which truncates to a drawer
        // 830 px wide.
        params.width = (width / 1.3f).toInt()
        navigatonView.layoutParams = params
        adpt_navigation = Adpt_Navigation(this, fillData(), this)
        rvNavigation.layoutManager = LinearLayoutManager(this)
        // Row 0 is the home entry, so the highlight matches the HomeFragment added below.
        adpt_navigation!!.setSelected(0)
        rvNavigation.adapter = adpt_navigation
        FragmentUtils.addFragment(this@MainActivity, HomeFragment(), R.id.fragment_container)
        backStackManager()


    }

    /**
     * Builds one unselected NavigationBean per name. The icon array must be at least as long as
     * the names, or indexing throws.
     */
    private fun fillData(): ArrayList<NavigationBean> {
        var dataList = ArrayList<NavigationBean>()
        val listHomeArrayNavigation = array_navigation_name!!
        val listHomeIcons = array_icon!!
        for (i in listHomeArrayNavigation.indices) {
            val navigationBean = NavigationBean(listHomeArrayNavigation[i], listHomeIcons[i],
                false)
            dataList.add(navigationBean)
        }
        return dataList
    }

    /**
     * On open, bringToFront and requestLayout draw the drawer view above the content.
     */
    internal fun toggleDrawerMenu() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            drawerLayout.openDrawer(Gravity.START)
            navigatonView.bringToFront()
            drawerLayout.requestLayout()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        // The field is cleared before the swap runs, so a later resume does not replay the same
        // menu name.
        pendingMenuName?.let { pendingMenuName = null; replceFragment(it) }
    }

    /**
     * Matches menuName against the localized drawer strings. Each screen branch clears the whole
     * back stack, sets the title and adds a fresh fragment. The share branch leaves the fragments
     * alone, and a name matching nothing only closes the drawer.
     */
    private fun replceFragment(menuName: String) {
        val fragmentManager = supportFragmentManager

        Log.e("MainActivity", "onBackPressed: " +
            "\n count : " + fragmentManager.backStackEntryCount +
            "  & frgmnt : " + supportFragmentManager.findFragmentById(R.id.fragment_container))
        if (menuName == getString(R.string.navigation_home)) {
            // A null name with the inclusive flag pops every entry, and the immediate variant
            // finishes before the new fragment is added.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            main_toolbar_title.text = getString(R.string.title_home)
            FragmentUtils.addFragment(this@MainActivity, HomeFragment(), R.id.fragment_container)

            Log.e("MainActivity", "onBackPressed: " +
                "\n count : " + fragmentManager.backStackEntryCount +
                "  & frgmnt : " + supportFragmentManager.findFragmentById(R.id.fragment_container))

        } else if (menuName == getString(R.string.navigation_aboutus)) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            main_toolbar_title.text = getString(R.string.about_us)
            FragmentUtils.addFragment(this@MainActivity, AboutUsFragment(), R.id.fragment_container)

            Log.e("MainActivity", "onBackPressed: " +
                "\n count : " + fragmentManager.backStackEntryCount +
                "  & frgmnt : " + supportFragmentManager.findFragmentById(R.id.fragment_container))

        } else if (menuName == getString(R.string.navigation_termscondition)) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            main_toolbar_title.text = getString(R.string.termsTitle)
            FragmentUtils.addFragment(this@MainActivity, TermsConditionFragment(), R.id.fragment_container)


            Log.e("MainActivity", "onBackPressed: " +
                "\n count : " + fragmentManager.backStackEntryCount +
                "  & frgmnt : " + supportFragmentManager.findFragmentById(R.id.fragment_container))

        } else if (menuName == getString(R.string.navigation_shareApp)) {
            try {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Download ADIOS APP:\nhttps://play.google.com/store/apps/details?id=com.app.adios")
                sendIntent.type = "text/plain"
                // If no activity can handle the chooser, the catch shows an error snackbar
                // anchored on the title view instead of crashing.
                startActivity(Intent.createChooser(sendIntent, "Share Using..."))
            } catch (e: ActivityNotFoundException) {
                SnackBarutils.error(this@MainActivity, main_toolbar_title,
                    getString(R.string.msg_no_found_send_app))
            }

        }


        // The drawer closes whichever branch ran, including after the share chooser.
        drawerLayout.closeDrawer(Gravity.START)
    }

    private fun backStackManager() {
        // Runs after each back-stack change and looks only at the fragment now in the container.
        // The about-us and terms branches change just the title, so the navigation icon and
        // handler stay as they were. The home branch restores the menu icon and the drawer toggle.
        supportFragmentManager.addOnBackStackChangedListener {
            val mCurrentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (mCurrentFragment is HomeFragment) {
                main_toolbar_title.text = getString(R.string.title_home)
                toolbar.setNavigationIcon(R.drawable.id_side_menu)
                toolbar.setNavigationOnClickListener {
                    toggleDrawerMenu()
                }
            } else if (mCurrentFragment is AboutUsFragment) {
                main_toolbar_title.text = getString(R.string.about_us)

            } else if (mCurrentFragment is TermsConditionFragment) {
                main_toolbar_title.text = getString(R.string.termsTitle)

            } else if (mCurrentFragment is FavoriteLocationFragment) {
                // Requires the fragment's arguments to exist, since !! throws otherwise. The back
                // arrow it installs routes to onBackPressed.
                main_toolbar_title.text = mCurrentFragment.arguments!!.getString("title")
                toolbar.setNavigationIcon(R.drawable.ic_back)
                toolbar.setNavigationOnClickListener {
                    onBackPressed()
                }

            }
        }
    }

    /**
     * Set by the first back press on a top-level screen and reset by a 2000 ms timer.
     */
    var doubleBackToExitPressedOnce = false
    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        // Pops one entry when more than one is stacked and home is not showing. Example: count 2
        // with FavoriteLocationFragment on top pops back. Count 1 falls through, and then any
        // fragment other than the four listed types is left as it is.
        if (count > 1 && supportFragmentManager
                .findFragmentById(R.id.fragment_container)
            !is HomeFragment) {
            supportFragmentManager.popBackStack()
        } else if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null
            || supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment
            || supportFragmentManager.findFragmentById(R.id.fragment_container)
            is AboutUsFragment
            || supportFragmentManager.findFragmentById(R.id.fragment_container)
            is TermsConditionFragment) {

            // An open drawer takes the press first, and the exit flag stays untouched.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START)
            } else {
                if (doubleBackToExitPressedOnce) {
                    finish()
                    return
                }
                this.doubleBackToExitPressedOnce = true
                Toast.makeText(this@MainActivity,
                    getString(R.string.msg_back_Press),
                    Toast.LENGTH_SHORT).show()
                // A second press within 2000 ms finishes the activity. After the timer resets the
                // flag, the next press shows the toast again.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }

        }

    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with non-null data is passed to the fragment in the container,
        // which must exist because of the !!.
        if (requestCode == 100 && null != data) {
            super.onActivityResult(requestCode, resultCode, data)
            val mCurrentFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_container)
            mCurrentFragment!!.onActivityResult(requestCode,
                resultCode,
                data)

        }
    }


}
