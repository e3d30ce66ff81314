/*
 * Shows the home screen's category list by loading it from the category web service into a
 * RecyclerView adapter, and opens a location view when a category is picked. onViewCreated sets up
 * the list, pull-to-refresh and a banner ad, then starts the first fetch. Each refresh repeats the
 * fetch if a data connection is available. A fetch uses either the swipe spinner or a modal
 * progress dialog as its busy indicator, and each callback closes whichever one is active. The
 * pending call and the dialog are kept in fields so onDestroy can cancel and dismiss them.
 */
package com.calratec.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calratec.LocatonViewActivity
import com.calratec.MainActivity
import com.calratec.R
import com.calratec.adapter.Adpt_home_category
import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.api.WebServiceResponseHandler
import com.calratec.interfaces.infc_category
import com.calratec.models.CategoryListBean
import com.calratec.util.ConnnectionUtil
import com.calratec.util.FragmentUtils
import com.calratec.util.ProgressDialogUtils
import com.calratec.util.SnackBarutils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_home.*
import retrofit2.Call

class HomeFragment : Fragment(), infc_category {

    /**
     * Replaced as a whole by each successful fetch rather than merged with earlier results.
     */
    var categoryList: ArrayList<CategoryListBean> = ArrayList()
    var contex: Context? = null
    var adpt_home_category: Adpt_home_category? = null
    /**
     * Holds only the most recently started request, which is the one onDestroy cancels.
     */
    var apigetcategorycall: Call<WebServiceResponseHandler.ResponseBody>? = null
    var progressDialog: ProgressDialog? = null
    var v: View? = null


    /**
     * Opens the favourites screen inside fragment_container and passes its title as the "title"
     * argument.
     */
    override fun clickFavourite() {
        FragmentUtils.addFragment(activity as MainActivity, FavoriteLocationFragment().apply {
            arguments = Bundle().apply {
                putString("title", this@HomeFragment.getString(R.string.location_fav))
            }
        }, R.id.fragment_container)
    }

    /**
     * Called back from the adapter; an empty id or a missing context shows an error snackbar
     * instead of starting LocatonViewActivity.
     */
    override fun getCategory(categoryId: String) {
        val contex = contex
        if (categoryId.isNotEmpty() && contex != null) {
            val intent = Intent(contex, LocatonViewActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            startActivity(intent)
        } else {
            SnackBarutils.error(context!!, view!!, getString(R.string.text_something_went_wrong))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_home, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contex = activity as Context
        rv_HomeCategory.layoutManager = LinearLayoutManager(contex)

        // The adapter is built after the request starts, and onSuccess skips refreshing it while
        // adpt_home_category is still null.
        getCategory(contex!!, view)
        adpt_home_category = Adpt_home_category(contex!!, this)
        swipe_category.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Without a connection the spinner is cleared at once, no fetch runs and a warning
                // snackbar is shown instead.
                if (ConnnectionUtil.isDataConnectionAvailable(context!!)) {
                    swipe_category.isRefreshing = true
                    getCategory(contex!!, view)
                } else {
                    swipe_category.isRefreshing = false
                    SnackBarutils.warning(activity as MainActivity, view, getString(R.string.text_no_internet))
                }
            }
        })
        getView()!!.findViewById<RecyclerView>(R.id.rv_HomeCategory).adapter = adpt_home_category

        // The banner request registers the device id from resources as a test device before the ad
        // loads.
        val adRequest = AdRequest.Builder()
        adRequest.addTestDevice(getString(R.string.testDeviceId))
        val request = adRequest.build()
        val mAdView = getView()!!.findViewById<AdView>(R.id.adView_frg_home)
        mAdView.loadAd(request)
    }


    /**
     * The modal dialog is shown only for fetches not started by a swipe, because the swipe spinner
     * already marks those; the callbacks check isRefreshing to close the matching indicator.
     */
    private fun getCategory(contex: Context, view: View) {

        if (!swipe_category.isRefreshing) {
            progressDialog = ProgressDialogUtils.showProgressDialog(contex, "", getString(R.string.text_loading), false)
        }


        apigetcategorycall = RetrofitWebServiceUtils.apiGetCategorylist(object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(data: JsonElement, message: String) {
                Log.d("jsonElement", data.toString())
                if (swipe_category.isRefreshing) {
                    swipe_category.isRefreshing = false
                } else if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                val gson = Gson()
                // Parses the JSON array into a fresh list through CategoryListTypeToken.
                categoryList = gson.fromJson<ArrayList<CategoryListBean>>(data, CategoryListTypeToken().type)

                // Extra entry that leads to the favourite locations
                categoryList.add(CategoryListBean("101", "1", contex.getString(R.string.text_favorite_location)))
                // Hands the full list, including the added entry, to the adapter.
                if (categoryList.size != 0 && adpt_home_category != null) {
                    adpt_home_category!!.refreshList(categoryList)
                }
            }

            // Closes the busy indicator, then shows the service's failure message as an error
            // snackbar.
            override fun onFailure(data: String) {
                if (swipe_category.isRefreshing) {
                    swipe_category.isRefreshing = false
                } else if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                SnackBarutils.error(contex, view, data)
            }

            override fun noInternetConnection() {
                if (swipe_category.isRefreshing) {
                    swipe_category.isRefreshing = false
                } else if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                SnackBarutils.warning(contex, view, getString(R.string.text_no_internet))
            }
        })

    }

    /**
     * Cancels a still-pending fetch and closes a showing dialog so that neither outlives the
     * fragment.
     */
    override fun onDestroy() {
        if (apigetcategorycall != null) {
            apigetcategorycall!!.cancel()
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }
}
