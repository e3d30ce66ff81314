/*
 * Shows the user's favourite locations in a list with a banner ad. On view creation it reads
 * favourite ids from preferences, joins them into favlocString and sends them in one web request,
 * whose success callback fills the adapter; with no ids it hides the list and shows a no-data
 * message instead. getLocationDetail opens a detail screen with request code 100. When
 * onActivityResult sees that code with RESULT_OK and isfavourite false, it rereads the ids and
 * repeats the fetch. onDestroy cancels any pending request and closes the progress dialog.
 */
package com.calratec.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calratec.LocationDetailActivity
import com.calratec.MapLocationNavigationActivity
import com.calratec.R
import com.calratec.adapter.Adpt_favourite
import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.api.WebServiceResponseHandler
import com.calratec.interfaces.Infc_favourite
import com.calratec.models.LocationListBean
import com.calratec.util.MyAppPreferenceUtils
import com.calratec.util.ProgressDialogUtils
import com.calratec.util.SnackBarutils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_favorite.view.*

import retrofit2.Call

class FavoriteLocationFragment : Fragment(), Infc_favourite {

    var apigetLocationDetailcall: Call<WebServiceResponseHandler.ResponseBody>? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Filled by createStringFavLoc and sent by getfavLocationDetail. It must be reset to "" after
     * each request, because createStringFavLoc appends to it when there are several ids.
     */
    var favlocString: String = ""
    var favList = ArrayList<String>()
    private var contex: Context? = null
    private var views: View? = null
    private var adpt_favourite: Adpt_favourite? = null

    override fun getLocationDetail(locationDetail: LocationListBean, pos: Int) {
        val intent = Intent(activity, LocationDetailActivity::class.java).apply {
            putExtra("title", getString(R.string.location_detail_text))
            putExtra("locationData", locationDetail)
        }
        // Launched through the host activity with request code 100, which is the code
        // onActivityResult checks for.
        activity!!.startActivityForResult(intent, 100)
    }

    override fun getLatLng(locationDetail: LocationListBean) {
        startActivity(Intent(contex, MapLocationNavigationActivity::class.java).apply {
            putExtra("destinationLocation", locationDetail)

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        views = inflater.inflate(R.layout.fragment_favorite, container, false)
        return views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // contex must be set before getFavourirelistFromPreferance runs, because that method
        // dereferences it with !!.
        contex = activity as Context

        getFavourirelistFromPreferance()

        var adRequest = AdRequest.Builder().apply {
            addTestDevice(getString(R.string.testDeviceId))
        }.build()

        this.view!!.findViewById<AdView>(R.id.adView_frg_favourite).loadAd(adRequest)

        // The layout manager and adapter are set up only in this branch. The success callback
        // later writes into adpt_favourite.
        if (favList.size != 0) {

            this.view!!.rv_fav_list.layoutManager = LinearLayoutManager(contex)
            adpt_favourite = Adpt_favourite(contex!!, this)
            this.view!!.rv_fav_list.adapter = adpt_favourite
            Log.d("favlocString", favlocString)

            createStringFavLoc()
            getfavLocationDetail(contex!!, view)
            // The request has already received the joined string, so clearing it here only
            // prepares for the next join.
            favlocString = ""

        } else {
            this.view!!.rv_fav_list.visibility = View.GONE
            this.view!!.tv_favourite_no_data.visibility = View.VISIBLE

        }

    }

    private fun getFavourirelistFromPreferance() {
        favList = MyAppPreferenceUtils.getFavouriteIdsList(contex!!)
    }

    // Joins the favourite ids into a comma-separated string
    private fun createStringFavLoc() {

        // For ids ["3","7","9"] the loop puts a comma after every id except the last, giving
        // "3,7,9". Callers reach this only with a non-empty list, since favList[0] would throw on
        // an empty one.
        if (favList.size > 1) {
            for (i in favList.indices) {
                if (i == favList.size - 1) {
                    favlocString += favList[i]
                } else {
                    favlocString += favList[i] + ','
                }
            }
        } else {
            // Assigns rather than appends, so for a single id ["5"] any leftover text is replaced
            // by "5".
            favlocString = favList[0]
        }


    }

    private fun getfavLocationDetail(contex: Context, rootView: View) {
        // The dialog is kept in a field so that each callback and onDestroy can dismiss it.
        progressDialog = ProgressDialogUtils.showProgressDialog(contex, "", getString(R.string.text_loading), false)
        apigetLocationDetailcall = RetrofitWebServiceUtils.apiGetFavoriteLoctionsDetail(favlocString, object :
                WebServiceResponseHandler.DataHandler {
            override fun onSuccess(data: JsonElement, message: String) {
                // The TypeToken carries the generic element type, so Gson builds LocationListBean
                // objects rather than untyped maps.
                val listfavloc: ArrayList<LocationListBean> = Gson().fromJson(data, object : TypeToken<ArrayList<LocationListBean>>() {}.type)
                Log.d("jsonElement", "$data")
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                // Replaces the adapter's contents with the fetched details.
                adpt_favourite!!.refreshList(listfavloc)
            }

            override fun onFailure(data: String) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                // Shows the failure message as an error snackbar on the view passed in, which is
                // either the created view or the stored views.
                SnackBarutils.error(contex, rootView, data)
            }

            override fun noInternetConnection() {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                SnackBarutils.warning(contex, rootView, getString(R.string.text_no_internet))
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requires both contex and views, because the refetch below needs a context and a root
        // view for its snackbars.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && contex != null && views != null) {
            val isFavourite = data!!.getBooleanExtra("isfavourite", false)
            // The list reloads only when the detail screen reports that the location is no longer
            // a favourite. Any other result leaves it as shown.
            if (!isFavourite) {
                getFavourirelistFromPreferance()
                if (favList.size != 0) {
                    Log.d("favlocString", favlocString)
                    createStringFavLoc()
                    getfavLocationDetail(contex!!, views!!)
                    favlocString = ""
                } else {
                    // All favourites were removed, so this swaps to the no-data message, as in
                    // onViewCreated.
                    view!!.rv_fav_list.visibility = View.GONE
                    view!!.tv_favourite_no_data.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancels a request still in flight and closes a dialog that is still showing before the
        // fragment is torn down.
        if (apigetLocationDetailcall != null)
            apigetLocationDetailcall!!.cancel()
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()
        super.onDestroy()
    }
}
