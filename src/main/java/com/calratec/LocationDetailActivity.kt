/*
 * Shows one location's name, address, HTML description and map marker, and lets the user mark it
 * as a favourite, open navigation to it, or share it by SMS. The location comes in one of two
 * ways. A serialized LocationListBean extra is drawn at once by updateui. A bare id extra makes
 * getfavLocationDetail fetch the details and call updateui when the request succeeds. Favourites
 * are kept as a list of ids in MyAppPreferenceUtils: isFav reads that list and the favourite tap
 * rewrites it. locatoindata is the state every action reads, and onBackPressed either returns
 * isfavourite as a result or, when the screen was opened by id, starts MainActivity.
 */
package com.calratec

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.api.WebServiceResponseHandler
import com.calratec.models.LocationListBean
import com.calratec.util.KeyboardUtils
import com.calratec.util.MyAppPreferenceUtils
import com.calratec.util.ProgressDialogUtils
import com.calratec.util.SnackBarutils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_location_detail.*
import java.io.Serializable
import java.util.regex.Pattern

class LocationDetailActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set only inside onMapReady, so it stays null until the map has loaded.
     */
    private var gmap: GoogleMap? = null
    /**
     * Null until the extra is read or the fetch succeeds; the favourite, navigation and share
     * branches check it, so taps made before the data arrives do nothing.
     */
    var locatoindata: LocationListBean? = null
    /**
     * Created by getfavLocationDetail and dismissed by each of its callbacks or by onDestroy.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Loaded in onCreate before any listener is set, and played on the favourite and share icons.
     */
    var scale: Animation? = null
    /**
     * Returned to the caller as "isfavourite" on back. updateui sets it from the stored ids, and
     * each tap on the favourite icon flips it.
     */
    var isfavourite: Boolean = true

    override fun onClick(view: View) {
        // Picks the branch by comparing the clicked view with the layout's views.
        when (view) {
            img_favourite -> {
                if (locatoindata != null) {
                    // The list is read fresh on each tap, changed, then written back whole, so
                    // saveFavouriteIdsList must come after the add or remove.
                    val favIdsList =
                        MyAppPreferenceUtils.getFavouriteIdsList(this@LocationDetailActivity)
                    // The icon's selected state holds the current favourite state; updateui first
                    // sets it from the stored ids.
                    if (img_favourite.isSelected) {
                        favIdsList.remove(locatoindata!!.id)
                        img_favourite.isSelected = false
                        isfavourite = false
                    } else {
                        favIdsList.add(locatoindata!!.id)
                        img_favourite.isSelected = true
                        isfavourite = true
                    }
                    img_favourite.startAnimation(scale)
                    // Disabled for 500 ms while the animation plays, so a quick double tap cannot
                    // toggle the favourite off again at once.
                    img_favourite.isEnabled = false
                    Handler().postDelayed({
                        img_favourite.isEnabled = true
                    }, 500)
                    MyAppPreferenceUtils.saveFavouriteIdsList(
                        this@LocationDetailActivity,
                        favIdsList
                    )

                }

            }

            img_location_detail_back -> {
                onBackPressed()
            }

            tv_go_there_now -> {
                if (locatoindata != null) {
                    // Passes the whole bean as a Serializable extra for the navigation screen.
                    startActivity(
                        Intent(
                            this@LocationDetailActivity,
                            MapLocationNavigationActivity::class.java
                        )
                            .putExtra("destinationLocation", locatoindata as Serializable?)
                    )
                }
            }

            img_share -> {
                if (locatoindata != null) {
                    img_share.startAnimation(scale)
                    img_share.isEnabled = false
                    // The dialog opens only after the 500 ms delay, at the same moment the icon is
                    // enabled again.
                    Handler().postDelayed({
                        img_share.isEnabled = true
                        showShareNumberDialog()
                    }, 500)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_detail)
        setSupportActionBar(toolbar_detail)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        scale = AnimationUtils.loadAnimation(applicationContext, R.anim.gps_button_animation)

        // The test device id is read from resources, so ads on that device are served as test ads.
        val adRequest = AdRequest.Builder()
            .addTestDevice(getString(R.string.testDeviceId))
            .build()
        adView_location_detail.loadAd(adRequest)

        if (intent.hasExtra("locationData")) {
            // With full data in the intent, nothing is fetched and the screen fills at once.
            locatoindata = intent.getSerializableExtra("locationData") as LocationListBean
            updateui(locatoindata!!)
        } else if (intent.hasExtra("keyLocationId")) {
            // Only the id was passed: hide the content until the details are loaded
            scr_detail.visibility = View.GONE
            // tv_name is passed only as the anchor view for the snackbars shown on failure.
            getfavLocationDetail(this@LocationDetailActivity, tv_name, intent.getStringExtra("keyLocationId"))
        }

        img_favourite.setOnClickListener(this@LocationDetailActivity)
        img_location_detail_back.setOnClickListener(this@LocationDetailActivity)
        tv_go_there_now.setOnClickListener(this@LocationDetailActivity)
        img_share.setOnClickListener(this@LocationDetailActivity)
    }

    /**
     * Fills the text views and the favourite state at once, while the marker is added later, when
     * the map calls back.
     */
    private fun updateui(locationdata: LocationListBean) {
        tv_name.text = locationdata.vName
        tv_location.text = locationdata.vAddress
        // vDesc may hold HTML markup, which Html.fromHtml renders as styled text.
        tv_desc.text = Html.fromHtml(locationdata.vDesc)
        img_favourite.isSelected = isFav(locationdata.id)
        // Keeps the back result in line with the stored list even if the user never taps the icon.
        isfavourite = img_favourite.isSelected
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map_detail_Fragment) as SupportMapFragment
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap?) {
                gmap = googleMap
                if (gmap != null) {
                    val latLngDetail =
                        LatLng(locationdata.dLat.toDouble(), locationdata.dLng.toDouble())
                    gmap!!.addMarker(
                        MarkerOptions()
                            .position(latLngDetail)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_point_red))
                            .title(locationdata.vName)
                    )
                    // Centers on the marker at zoom level 12.
                    gmap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngDetail, 12f))

                }
            }
        })
    }


    /**
     * Shows a loading dialog, requests the details for the given id, and routes the result to
     * updateui or to a snackbar anchored on view.
     */
    private fun getfavLocationDetail(
        context: Context,
        view: View,
        favlocString: String
    ) {
        progressDialog = ProgressDialogUtils.showProgressDialog(
            context,
            "",
            getString(R.string.text_loading),
            false
        )
        RetrofitWebServiceUtils.apiGetFavoriteLoctionsDetail(
            favlocString,

            object : WebServiceResponseHandler.DataHandler {
                override fun onSuccess(data: JsonElement, message: String) {
                    // The response data is parsed as a JSON array of LocationListBean.
                    val locationdetail: ArrayList<LocationListBean> =
                        Gson().fromJson(data,
                            object : TypeToken<ArrayList<LocationListBean>>() {}.type)

                    Log.d("jsonElement", data.toString())
                    if (progressDialog != null) progressDialog!!.dismiss()
                    // Only the first entry of the returned array is used. An empty array is
                    // shown as a failure with the server's message.
                    locatoindata = locationdetail.getOrNull(0) ?: return onFailure(message)
                    scr_detail.visibility = View.VISIBLE
                    // The same first element just stored in locatoindata; the content made hidden
                    // in onCreate is shown again first.
                    updateui(locationdetail.get(0))
                }

                // Also reached from onSuccess when the array is empty, so it must not rely on any
                // parsed data.
                override fun onFailure(data: String) {
                    if (progressDialog != null) progressDialog!!.dismiss()
                    SnackBarutils.error(context, view, data)
                }

                override fun noInternetConnection() {
                    if (progressDialog != null) progressDialog!!.dismiss()
                    SnackBarutils.warning(
                        context,
                        view,
                        getString(R.string.text_no_internet)
                    )
                }

            })

    }

    /**
     * Accepts any non-empty string that is not made only of letters; for example "abc" fails,
     * while "12ab" and "+91 123" pass, since Pattern.matches needs the whole string to match. Each
     * rejection shows its reason in a snackbar.
     */
    private fun isValidMobile(phone: String): Boolean {
        var check = true
        if (phone.length == 0) {
            SnackBarutils.success(
                this@LocationDetailActivity,
                tv_go_there_now, getString(R.string.msg_empty_mobile_no)
            )

            check = false
        } else if (Pattern.matches("[a-zA-Z]+", phone)) {
            SnackBarutils.success(
                this@LocationDetailActivity,
                tv_go_there_now, getString(R.string.msg_invali_mobile_no)
            )
            check = false
        }


        return check
    }

    /**
     * Builds a dialog asking for a phone number. On a valid number it opens an SMS app with the
     * location details filled in, then closes the dialog; on an invalid one the dialog stays open.
     */
    fun showShareNumberDialog() {
        val dialog = Dialog(this@LocationDetailActivity)
        dialog.setContentView(R.layout.dialog_share_mobile_no);
        dialog.setTitle("");
        val img_close = dialog.findViewById<ImageView>(R.id.img_close)
        val tv_share = dialog.findViewById<TextView>(R.id.tv_share)
        val etmobileNo = dialog.findViewById<EditText>(R.id.ed_mobile_no)

        img_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        tv_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // v is the tapped share view, used here as the window token source for hiding the
                // keyboard.
                KeyboardUtils.hideKeyboard(this@LocationDetailActivity, v!!)

                // Leading and trailing spaces are trimmed before both the check and the smsto URI.
                if (isValidMobile(etmobileNo.text.trim().toString())) {

                    val intent = Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse("smsto:" + etmobileNo.text.trim())
                    )
                    // This dialog is opened only from the share branch, which has already checked
                    // locatoindata for null.
                    var smsBody =
                        "LOCATION DETAILS\n\nName: " + locatoindata!!.vName + "\n\n" +
                                "Type: " + locatoindata!!.categoryname + "\n\n" +
                                "Address: " + locatoindata!!.vAddress + "\n\n" +
                                "Download ADIOS Now for More locations:\n" +
                                "www.sample-app.example"

                    intent.putExtra("sms_body", smsBody)
                    // If no app can handle smsto, an error snackbar is shown instead, and the
                    // dialog is still dismissed.
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        SnackBarutils.error(this@LocationDetailActivity, tv_go_there_now, getString(R.string.msg_no_founf_sms_app))
                    }
                    dialog.dismiss()

                }
            }
        })


        dialog.show()
    }


    /**
     * True when the stored favourite id list contains locationId.
     */
    fun isFav(locationId: String): Boolean {
        return MyAppPreferenceUtils.getFavouriteIdsList(this@LocationDetailActivity).contains(locationId)
    }


    /**
     * Opened by id, the screen goes to MainActivity and finishes without setting a result. Opened
     * with full data, it returns isfavourite with RESULT_OK to the caller.
     */
    override fun onBackPressed() {
        // Opened by location id: go to the main screen instead of returning a result
        if (intent.hasExtra("keyLocationId")) {
            startActivity(
                Intent(
                    this@LocationDetailActivity,
                    MainActivity::class.java
                )
            )
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("isfavourite", isfavourite)
            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // A loading dialog still showing when the activity is destroyed is dismissed here first,
        // so it does not outlive its window.
        if (progressDialog != null) if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        super.onDestroy()
    }

}
