/*
 * Shows the places of one category near the device or near a searched place, both as map markers
 * and as a list, and lets the user open a place's details, start navigation to it or send it by
 * SMS. On start, startLocationService checks the permission and the location settings, and then
 * startLocationUpdate registers locationCallback. That callback stores each fix in
 * MyAppPreferenceUtils, and the first fix triggers getLocationList. A response replaces
 * locationList and calls setResultFragment, which refreshes the list and requests the map again,
 * so onMapReady redraws every marker from locationList. Marker taps, info-window events, adapter
 * callbacks and the toolbar buttons all share locationList, multiMap, the selected-place strings
 * and the stored position, and onDestroy stops updates and cancels the pending request.
 */
package com.calratec

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.calratec.adapter.Adpt_locaton_list
import com.calratec.api.RetrofitWebServiceUtils
import com.calratec.api.WebServiceResponseHandler
import com.calratec.autoCompleteLocation.AutoCompleteLocation
import com.calratec.interfaces.infc_location_list
import com.calratec.models.LocationListBean
import com.calratec.util.KeyboardUtils
import com.calratec.util.MyAppPreferenceUtils
import com.calratec.util.PermissionUtils
import com.calratec.util.ProgressDialogUtils
import com.calratec.util.SnackBarutils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
import com.google.android.gms.maps.GoogleMap.OnInfoWindowCloseListener
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_locaton_view.*

import retrofit2.Call

/**
 * The activity is its own map-ready, marker, info-window, click and infc_location_list listener,
 * and it passes itself to the adapter, so every user and map event lands in a method of this
 * class.
 */
class LocatonViewActivity : AppCompatActivity(), OnMapReadyCallback,
        OnMarkerClickListener, OnInfoWindowClickListener, infc_location_list, OnInfoWindowCloseListener, View.OnClickListener {

    /**
     * The three request codes let onRequestPermissionsResult and onActivityResult tell apart the
     * permission prompt, the return from app settings and the turn-on-GPS dialog.
     */
    val REQUEST_PERMISSION_LOCATION: Int = 101
    val REQUEST_PERMISSION_SETTING: Int = 102
    private val REQUEST_TURN_ON_GPS = 103
    var isGoSettingMenu: Boolean = false
    /**
     * True while results come from a searched place rather than the device position; onMapReady
     * then leaves out the current-position pin.
     */
    var isSearchPlace: Boolean = false
    private var gmap: GoogleMap? = null
    /**
     * The marker painted with the red pin; it is repainted black when another marker is tapped or
     * its info window closes.
     */
    var seletedMarker: Marker? = null
    var currentLocationMarker: Marker? = null
    /**
     * Links each drawn place marker to its bean, which is how taps and info-window clicks find
     * their place; the current-position pin from onMapReady is never put here, so lookups for it
     * give null.
     */
    var multiMap: HashMap<Marker, LocationListBean> = HashMap<Marker, LocationListBean>()
    var mLocationRequest: LocationRequest? = null
    var mCurrentLocation: Location? = null
    /**
     * Every marker made by createMarker; it is cleared at the start of each onMapReady and then
     * used to build the camera bounds.
     */
    private var markersList: ArrayList<Marker> = ArrayList()
    /**
     * The last API result, whose indices match the marker tags and the adapter positions passed to
     * getShare; a success replaces it and a failure clears it.
     */
    var locationList: ArrayList<LocationListBean> = ArrayList()
    /**
     * Set by setResultFragment once a query has been answered or started, so an empty result shows
     * the stored-position pin instead of the default world view.
     */
    var mapLoadUsingApi: Boolean = false
    /**
     * Makes only the first location fix start a query; later fixes just update the stored
     * position.
     */
    var isGetLocationListApiCall: Boolean = false
    /**
     * Both the update interval and the fastest interval are 3000 ms, so fixes arrive no more often
     * than every three seconds.
     */
    private val INTERVAL: Long = 3000
    private val FASTEST_INTERVAL: Long = INTERVAL
    var scale: Animation? = null
    /**
     * The four selected-place fields are empty strings when no place is picked; onMapReady and the
     * search button test selectedPlacelat's length to tell.
     */
    var selectedPlaceName = ""
    var selectedPlaceAddress = ""
    var selectedPlacelat = ""
    var selectedPlaceLng = ""
    var categoryId = ""
    /**
     * The pins are built only by createBitmapMapMarker, which onCreate calls only when a
     * categoryId extra is present.
     */
    private var map_black_pin: Bitmap? = null
    private var map_red_pin: Bitmap? = null
    private var map_yellow_pin: Bitmap? = null
    var mapFragment: SupportMapFragment? = null
    var adpt_location_list: Adpt_locaton_list? = null
    /**
     * True while the map panel is shown; it flips only after the 500 ms toggle delay in onClick.
     */
    var isMapViewLoaded = true
    var progressDialog: ProgressDialog? = null

    /**
     * Runs the location flow first so the permission prompt appears at once, then sets up the ad,
     * the map, the category and the listeners; the first onMapReady usually finds locationList
     * empty and shows the default camera.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locaton_view)

        startLocationService()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_location_view))
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        scale = AnimationUtils.loadAnimation(applicationContext, R.anim.gps_button_animation)

        val adRequest = AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build()
        adView_location_view.loadAd(adRequest)

        mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment

        // Forwards the saved state to the map fragment, and getMapAsync makes onMapReady run once
        // the map is ready.
        mapFragment!!.onCreate(savedInstanceState)
        mapFragment!!.getMapAsync(this)

        // The category id is sent with every query, and it stays an empty string when the extra is
        // missing.
        if (intent.extras != null && intent.extras.getString("categoryId") != null) {
            createBitmapMapMarker()
            categoryId = intent.extras.getString("categoryId")!!
        }

        img_locaion_view_back.setOnClickListener(this)
        img_location_search.setOnClickListener(this)
        img_map_current_location.setOnClickListener(this)
        img_view.setOnClickListener(this)

        tv_map_location_name.setAutoCompleteTextListener(object : AutoCompleteLocation.AutoCompleteLocationListener {
            // Emptying the selected-place fields makes a later search tap report an invalid place
            // until a suggestion is picked again.
            override fun onTextClear() {

                selectedPlaceName = ""
                selectedPlaceAddress = ""
                selectedPlacelat = ""
                selectedPlaceLng = ""
            }

            // A picked suggestion switches to search mode and queries around its coordinates.
            // setResultFragment then redraws at once with the current list, and again when the
            // response arrives.
            override fun onItemSelected(selectedPlace: Place) {

                isSearchPlace = true
                selectedPlaceName = selectedPlace.toString()
                selectedPlaceAddress = selectedPlace.address.toString()
                selectedPlacelat = selectedPlace.latLng.latitude.toString()
                selectedPlaceLng = selectedPlace.latLng.longitude.toString()
                getLocationList(categoryId, selectedPlacelat, selectedPlaceLng)
                setResultFragment()
                Log.d("selectedPlace", selectedPlace.toString() + "+" + selectedPlace.address!! + "+" + selectedPlace.latLng.latitude + "+" + selectedPlace.latLng.longitude)
            }
        })

        // The adapter gets this activity as context and as its infc_location_list callback for
        // navigate, share and detail taps.
        rv_location_list.layoutManager = LinearLayoutManager(this)
        adpt_location_list = Adpt_locaton_list(this, this)
        rv_location_list.adapter = adpt_location_list

    }

    /**
     * Scales each pin drawable to a fixed pixel size: the yellow pin is 120×120 and the black and
     * red ones are 100×100. The cast to BitmapDrawable throws ClassCastException if a resource is
     * not a bitmap drawable.
     */
    fun createBitmapMapMarker() {


        var bitmapdraw = ResourcesCompat.getDrawable(resources, R.drawable.ic_map_point_black, null) as BitmapDrawable
        var b = bitmapdraw.bitmap
        map_black_pin = Bitmap.createScaledBitmap(b, 100, 100, false)

        bitmapdraw = ResourcesCompat.getDrawable(resources, R.drawable.ic_map_point_red, null) as BitmapDrawable
        b = bitmapdraw.bitmap
        map_red_pin = Bitmap.createScaledBitmap(b, 100, 100, false)


        bitmapdraw = ResourcesCompat.getDrawable(resources, R.drawable.ic_map_point_yelllow, null) as BitmapDrawable
        b = bitmapdraw.bitmap
        map_yellow_pin = Bitmap.createScaledBitmap(b, 120, 120, false)
    }

    /**************************Location listner**********************/

    fun startLocationService() {
        // Goes on only when PermissionUtils.requestPermission returns true; otherwise the user's
        // answer comes back through onRequestPermissionsResult, which calls this method again on a
        // grant.
        if (PermissionUtils.requestPermission(this, REQUEST_PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {

            // The request is kept in a field because startLocationUpdate reuses it once the
            // settings check or the GPS dialog succeeds.
            mLocationRequest = LocationRequest()
            mLocationRequest!!.interval = INTERVAL
            mLocationRequest!!.fastestInterval = FASTEST_INTERVAL
            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            // The settings check is run against this same high-accuracy request, so it passes only
            // if the device can serve it.
            val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!).setAlwaysShow(true)
            val result: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())

            result.addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {

                override fun onComplete(task: Task<LocationSettingsResponse>) {

                    try {

                        // getResult throws the ApiException when the settings are not met, which
                        // sends control to the catch branch below.
                        val response: LocationSettingsResponse = task.getResult(ApiException::class.java)
                        Log.d("BaseActivity", "startLocationService: " + response.getLocationSettingsStates())
                        startLocationUpdate()

                    } catch (ex: ApiException) {

                        when (ex.statusCode) {

                            // Opens the system dialog to turn on location; the user's answer
                            // arrives in onActivityResult with REQUEST_TURN_ON_GPS.
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {

                                val resolveApiException: ResolvableApiException = ex as ResolvableApiException
                                resolveApiException.startResolutionForResult(this@LocatonViewActivity, REQUEST_TURN_ON_GPS)

                            } catch (e: IntentSender.SendIntentException) {
                            } catch (classCastException: ClassCastException) {
                            }

                            // Here the settings cannot be changed from the app, so only a toast is
                            // shown and no updates start.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> showLongToast("Could not turn on GPS!")
                        }
                    }
                }
            })
        }
    }

    /**
     * Takes the first location of each result, stores its latitude and longitude as strings in
     * preferences, and lets the first fix start the query. Other code reads the position back from
     * preferences, not from mCurrentLocation.
     */
    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.let {
                mCurrentLocation = locationResult.locations[0]
                val cameraLatLng = LatLng(mCurrentLocation!!.latitude, mCurrentLocation!!.longitude)
                Log.d("Location", cameraLatLng.toString())
                MyAppPreferenceUtils.setLat(this@LocatonViewActivity, mCurrentLocation!!.latitude.toString())
                MyAppPreferenceUtils.setLng(this@LocatonViewActivity, mCurrentLocation!!.longitude.toString())

                if (!isGetLocationListApiCall) {
                    getLocationList(categoryId, MyAppPreferenceUtils.getLat(this@LocatonViewActivity), MyAppPreferenceUtils.getLng(this@LocatonViewActivity))
                    // The flag is set after the call, so every later fix only refreshes the stored
                    // position.
                    this@LocatonViewActivity.isGetLocationListApiCall = true
                }
            }
        }
    }

    /***************************Api Call*****************************/
    var apiGetLocationListcall: Call<WebServiceResponseHandler.ResponseBody>? = null

    /**
     * Shows a blocking progress dialog and starts the request, keeping the Call so onDestroy can
     * cancel it. Each handler dismisses the dialog before touching the views.
     */
    private fun getLocationList(categoryId: String, lat: String, lng: String) {
        try {

            progressDialog = ProgressDialogUtils.showProgressDialog(this, "", getString(R.string.text_loading), false)
            apiGetLocationListcall = RetrofitWebServiceUtils.apiGetLocationlist(categoryId, lat, lng,
                    object : WebServiceResponseHandler.DataHandler {
                        override fun onSuccess(jsonElement: JsonElement, message: String) {
                            Log.d("jsonElement", jsonElement.toString())
                            if (progressDialog != null)
                                progressDialog!!.dismiss()

                            // The TypeToken supplies the generic list type that erasure would
                            // otherwise lose. The list is replaced, not filled, and the adapter
                            // receives the new instance through refreshList.
                            locationList = Gson().fromJson(jsonElement, object : TypeToken<ArrayList<LocationListBean>>() {}.type)

                            setResultFragment()
                        }

                        // Clearing the list makes the map and the list show the empty state
                        // instead of results from an earlier query.
                        override fun onFailure(message: String) {
                            if (progressDialog != null)
                                progressDialog!!.dismiss()

                            SnackBarutils.error(this@LocatonViewActivity, tv_map_location_name, message)
                            locationList.clear()
                            setResultFragment()


                        }

                        // Without a connection the previous list and map are kept, and no redraw
                        // is requested.
                        override fun noInternetConnection() {
                            if (progressDialog != null)
                                progressDialog!!.dismiss()
                            SnackBarutils.warning(this@LocatonViewActivity, tv_map_location_name, getString(R.string.text_no_internet))
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //message shows in toast (long)
    fun showLongToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    //message shows in toast (short)
    fun showShortToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * The permission has already been granted when startLocationService reaches this point.
     * Looper.myLooper() ties the callbacks to the calling thread, which is the main thread here,
     * since Task listeners and onActivityResult both run on it.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdate() {
        Log.d("latlang", "calling startLocationUpdate")
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper())
        Log.d("latlang", "LocationServices getlocation")
    }

    /*********************************Mapview**************************/


    private fun createMarker(latitude: Double, longitude: Double): Marker? {
        var marker: Marker?

        if (latitude == MyAppPreferenceUtils.getLat(this@LocatonViewActivity).toDoubleOrNull() && longitude == MyAppPreferenceUtils.getLng(this@LocatonViewActivity).toDoubleOrNull()) {
            marker = gmap!!.addMarker(MarkerOptions().position(LatLng(MyAppPreferenceUtils.getLat(this).toDouble(), MyAppPreferenceUtils.getLng(this).toDouble())).icon(BitmapDescriptorFactory.fromBitmap(map_yellow_pin)))
        } else {
            marker = gmap!!.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromBitmap(map_black_pin)))
        }

        if (marker != null) {
            markersList.add(marker)
        }

        return marker
    }

    /**
     * Rebuilt at the start of each onMapReady, so the bounds cover only the markers of the current
     * draw.
     */
    private var builder: LatLngBounds.Builder? = null

    /**
     * Runs at startup and after each setResultFragment. It wipes the map and the marker
     * bookkeeping and redraws everything from locationList and the selected or stored position.
     * gmap.clear() removes every marker, which is why currentLocationMarker and markersList are
     * reset with it.
     */
    override fun onMapReady(googlemap: GoogleMap?) {

        builder = LatLngBounds.builder()


        gmap = googlemap!!
        gmap!!.clear()
        currentLocationMarker = null
        markersList.clear()


        if (locationList.size != 0) {
            for (i in 0..locationList.size - 1) {

                val marker = createMarker(locationList.get(i).dLat.toDouble(), locationList.get(i).dLng.toDouble())
                if (marker != null) {
                    marker.tag = i
                    multiMap.put(marker, locationList.get(i))
                }
            }

            // The current-position pin joins the bounds only in current-location mode, so search
            // results are framed without the device position.
            if (!isSearchPlace && currentLocationMarker == null) {
                currentLocationMarker = createMarker(MyAppPreferenceUtils.getLat(this@LocatonViewActivity).toDouble(), MyAppPreferenceUtils.getLng(this@LocatonViewActivity).toDouble())
            }

            for (m in markersList) {
                builder?.include(m.position)
            }

            if (builder != null) {
                val bounds = builder!!.build()
                val padding = 0 // offset from edges of the map in pixels

                // The explicit 300×300 px size lets the bounds update work before the map has been
                // laid out, and the padding is 0. The camera is moved and then animated with the
                // same update.
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, padding);
                gmap!!.moveCamera(cu)
                gmap!!.animateCamera(cu)
            }

        } else if (selectedPlacelat.length > 0) {
            // With no results for a searched place, the camera centers on that place at zoom 15.
            gmap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(selectedPlacelat.toDouble(), selectedPlaceLng.toDouble()), 15f))
        } else if (mapLoadUsingApi && MyAppPreferenceUtils.getLat(this@LocatonViewActivity).isNotEmpty()) {
            // With no results after a query and a stored position, the yellow pin is drawn there
            // and the camera zooms to 15; this pin goes into neither markersList nor multiMap.
            this.gmap!!.addMarker(MarkerOptions().position(LatLng(MyAppPreferenceUtils.getLat(this@LocatonViewActivity).toDouble(), MyAppPreferenceUtils.getLng(this@LocatonViewActivity).toDouble())).icon(BitmapDescriptorFactory.fromBitmap(map_yellow_pin)))
            gmap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(MyAppPreferenceUtils.getLat(this@LocatonViewActivity).toDouble(), MyAppPreferenceUtils.getLng(this@LocatonViewActivity).toDouble()), 15f))
        } else {
            //*************Default camera position****************
            this.gmap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(37.2581948, -104.655005), 2f))
        }


        // Brings the list panel in line with locationList whichever panel is visible;
        // setResultFragment does this only while the list panel is shown.
        if (locationList.size != 0) {
            if (rv_location_list.visibility == View.GONE) {
                tv_locaton_list_no_data.visibility = View.GONE
                rv_location_list.visibility = View.VISIBLE
            }
            adpt_location_list!!.refreshList(locationList)
        } else {
            rv_location_list.visibility = View.GONE
            tv_locaton_list_no_data.visibility = View.VISIBLE
        }

        // The listeners are set again on each draw, and gmap.clear() leaves them unchanged.
        gmap!!.setOnMarkerClickListener(this)
        gmap!!.setOnInfoWindowClickListener(this)
        gmap!!.setOnInfoWindowCloseListener(this)

        this.gmap!!.getUiSettings().setMapToolbarEnabled(false);

    }

    /**
     * Returning false lets the map show the info window for a place marker, while returning true
     * consumes taps on the current-position pin, so it opens no window. The previous selection is
     * repainted black first, and a new info-window adapter bound to the tapped place's bean is set
     * before the window opens.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {

        if (marker != currentLocationMarker) {
            if (seletedMarker != null) {
                seletedMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(map_black_pin))
            }
            seletedMarker = marker

            if (multiMap[marker] != null) {

                gmap!!.setInfoWindowAdapter(InfoWindowCustom(this, multiMap[marker]!!))
                seletedMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(map_red_pin))
            }

            return false
        } else {
            if (seletedMarker != null) {
                seletedMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(map_black_pin))
                seletedMarker = null
            }

            return true
        }
    }

    /**
     * Only markers found in multiMap open the detail screen, with the same extras as
     * getLocationDetail.
     */
    override fun onInfoWindowClick(marker: Marker) {
        Log.d("onInfoWindow", "sdfksljf")

        if (multiMap[marker] != null) {
            val intent = Intent(this, LocationDetailActivity::class.java)
            intent.putExtra("title", getString(R.string.location_detail_text))
            intent.putExtra("locationData", multiMap[marker])
            startActivity(intent)
        }
    }

    /**
     * Closing any info window repaints its marker black and clears the selection, so the next tap
     * has no stale marker to reset.
     */
    override fun onInfoWindowClose(marker: Marker) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(map_black_pin))
        seletedMarker = null
    }

    /**
     * Updates the list views only while the list panel is shown, because onMapReady syncs them
     * anyway. It then requests the map, which re-enters onMapReady and redraws the markers.
     */
    private fun setResultFragment() {
        // From now on an empty result shows the current-position pin, once a position is stored,
        // instead of the default view.
        mapLoadUsingApi = true

        if (ll_listview.visibility == View.VISIBLE) {
            if (locationList.size != 0) {
                if (tv_locaton_list_no_data.visibility == View.VISIBLE) {
                    tv_locaton_list_no_data.visibility = View.GONE
                    rv_location_list.visibility = View.VISIBLE
                }
                adpt_location_list!!.refreshList(locationList)
            } else {
                if (rv_location_list.visibility == View.VISIBLE) {
                    rv_location_list.visibility = View.GONE
                    tv_locaton_list_no_data.visibility = View.VISIBLE
                    Log.d("visiblity", tv_locaton_list_no_data.visibility.toString())
                }
            }
        }

        mapFragment!!.getMapAsync(this)

    }

    /**
     * Adapter callback that opens navigation with the whole bean as the destination extra.
     */
    override fun getLocation(locationDetail: LocationListBean) {
        startActivity(Intent(this, MapLocationNavigationActivity::class.java).putExtra("destinationLocation", locationDetail))
    }

    /**
     * pos is an index into locationList, which the dialog reads directly.
     */
    override fun getShare(pos: Int) {
        showShareNumberDialog(pos)
    }

    override fun getLocationDetail(locationDetail: LocationListBean, pos: Int) {
        var intent = Intent(this, LocationDetailActivity::class.java)
        intent.putExtra("title", getString(R.string.location_detail_text))
        intent.putExtra("locationData", locationDetail)
        startActivity(intent)
    }


    /**
     * Returns true only for accepted numbers; every rejected case shows its reason in a snackbar
     * and returns false.
     */
    private fun isValidMobile(phone: String): Boolean {
        var check = false

        if (phone.length == 0) {
            SnackBarutils.success(this, tv_map_location_name, getString(R.string.msg_empty_mobile_no))
        } else if (java.util.regex.Pattern.matches(getString(R.string.pattern_mobile_no), phone)) {
            SnackBarutils.success(this, tv_map_location_name, getString(R.string.msg_invali_mobile_no))
        } else {
            check = true
        }

        return check
    }

    /**
     * Reads the place by index when the dialog opens, so pos must be valid for the current
     * locationList, or the lookup throws.
     */
    private fun showShareNumberDialog(pos: Int) {

        val location = locationList[pos]
        val dialog = Dialog(this@LocatonViewActivity)

        dialog.setContentView(R.layout.dialog_share_mobile_no)
        dialog.setTitle("")

        val btnClose = dialog.findViewById(R.id.img_close) as ImageView
        val btnShare = dialog.findViewById(R.id.tv_share) as TextView
        val etMoblieNo = dialog.findViewById(R.id.ed_mobile_no) as EditText

        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                KeyboardUtils.hideKeyboard(this@LocatonViewActivity, v)

                // The number is trimmed before it is checked and again when the smsto address is
                // built.
                if (isValidMobile(etMoblieNo.text.trim().toString())) {
                    try {
                        // An smsto URI opens an SMS app addressed to the number with the text
                        // prefilled; with no such app, ActivityNotFoundException is caught and
                        // reported.
                        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + etMoblieNo.text.trim()))
                        // The place was taken from locationList when the dialog opened, so a later
                        // refresh of the list does not change it.
                        smsIntent.putExtra("sms_body", "LOCATION DETAILS\n\nName: " + location.vName + "\n\nType: " + location.categoryname + "\n\nAddress: " + location.vAddress + "\n\nDownload ADIOS Now for More locations:\n" + "www.locationapp.example")
                        startActivity(smsIntent)
                    } catch (e: ActivityNotFoundException) {
                        SnackBarutils.error(this@LocatonViewActivity, tv_map_location_name, getString(R.string.msg_no_founf_sms_app))
                    }

                    // The dialog closes after the SMS app opens or after the no-app error, and
                    // stays open while the number is rejected.
                    dialog.dismiss()
                }

            }

        })
        dialog.show()
    }


    /**************************Permission**************************/


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            if (requestCode == REQUEST_PERMISSION_LOCATION) {

                PermissionUtils.checkPermissionResult(this, Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionUtils.OnPermissionRequestedResult {
                    override fun permissionGranted() {
                        startLocationService()
                    }

                    override fun permissionDenied() {
                        PermissionUtils.showPermissionRequiredReasonDialog(this@LocatonViewActivity, getString(R.string.permission_location), Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.required_locatoin), REQUEST_PERMISSION_LOCATION)
                    }

                    override fun permissionSetNeverAskAgain() {
                        PermissionUtils.showPermissionEnableFromSettingDialog(this@LocatonViewActivity, getString(R.string.permission_location), getString(R.string.required_locatoin), REQUEST_PERMISSION_SETTING)
                        isGoSettingMenu = true
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from app settings, the permission is checked again: a grant restarts the flow, and
        // "never ask again" offers the settings dialog once more.
        if (requestCode == REQUEST_PERMISSION_SETTING) {

            isGoSettingMenu = false

            PermissionUtils.checkPermissionResult(this, Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionUtils.OnPermissionRequestedResult {

                override fun permissionGranted() {
                    startLocationService()
                }

                override fun permissionDenied() {
                }

                override fun permissionSetNeverAskAgain() {
                    PermissionUtils.showPermissionEnableFromSettingDialog(this@LocatonViewActivity, getString(R.string.permission_location), getString(R.string.required_locatoin), REQUEST_PERMISSION_SETTING)
                    isGoSettingMenu = true
                }
            })
        } else if (requestCode == REQUEST_TURN_ON_GPS) {
            // RESULT_OK means the settings now meet the request, so updates start at once;
            // otherwise the settings check runs again, which reopens the turn-on dialog.
            if (resultCode == Activity.RESULT_OK) startLocationUpdate();
            else {
                showShortToast("GPS not enabled!");
                startLocationService();
            }
        } else if (requestCode == 100 && data != null) {
            super.onActivityResult(requestCode, resultCode, data)
            // Results with request code 100 and data are passed on to the fragment in
            // fragment_container, and frg!! throws if no fragment is there.
            val frg = supportFragmentManager.findFragmentById(R.id.fragment_container)
            frg!!.onActivityResult(requestCode, resultCode, data)
        }

    }


    /**
     * The when branches compare the tapped view with each synthetic view property.
     */
    override fun onClick(view: View) {
        when (view) {
            img_locaion_view_back -> {

                finish()


            }
            img_location_search -> {

                KeyboardUtils.hideKeyboard(this@LocatonViewActivity, window.decorView)

                // A search needs both typed text and a picked suggestion; text typed without
                // picking one leaves selectedPlacelat empty, and the error branch runs.
                if (tv_map_location_name.text.length > 0 && selectedPlacelat.length > 0) {
                    isSearchPlace = true
                    getLocationList(categoryId, selectedPlacelat, selectedPlaceLng)

                } else if (tv_map_location_name.text.length == 0) {

                    SnackBarutils.error(this@LocatonViewActivity, tv_map_location_name, getString(R.string.msg_empty_place))
                } else {
                    SnackBarutils.error(this@LocatonViewActivity, tv_map_location_name, getString(R.string.msg_invalid_place))
                }

            }

            img_map_current_location -> {

                KeyboardUtils.hideKeyboard(this@LocatonViewActivity, window.decorView)

                // Leaves search mode, clears the field and the selected place, and queries around
                // the stored position, which is an empty string if no fix has been stored yet.
                isSearchPlace = false
                tv_map_location_name.setText("")
                selectedPlaceName = ""
                selectedPlaceAddress = ""
                selectedPlacelat = ""
                selectedPlaceLng = ""
                getLocationList(categoryId, MyAppPreferenceUtils.getLat(this@LocatonViewActivity), MyAppPreferenceUtils.getLng(this@LocatonViewActivity))
            }
            img_view -> {
                // The icon changes at once to the target of the next tap, and the button is
                // disabled until the 500 ms delayed swap of the panels, so a double tap cannot
                // queue two toggles.
                if (isMapViewLoaded) {
                    img_view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_map))
                    img_view.startAnimation(scale)
                    img_view.setEnabled(false);
                    Handler().postDelayed(Runnable {
                        img_view.setEnabled(true);
                        location_view_title.setText(resources.getString(R.string.location_list))
                        ll_mapview.visibility = View.GONE
                        ll_listview.visibility = View.VISIBLE
                        isMapViewLoaded = false
                    }, 500)
                } else {
                    img_view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_list))
                    img_view.startAnimation(scale)
                    img_view.setEnabled(false);
                    Handler().postDelayed(Runnable {
                        img_view.setEnabled(true);
                        location_view_title.setText(resources.getString(R.string.location_Map))
                        ll_listview.visibility = View.GONE
                        ll_mapview.visibility = View.VISIBLE
                        isMapViewLoaded = true
                    }, 500)

                }
            }
        }
    }

    /**
     * Cancelling stops the pending callbacks from touching views after destroy. Dismissing the
     * dialog avoids a leaked window. Removing the location updates stops the GPS and lets the
     * callback go.
     */
    override fun onDestroy() {
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        if (apiGetLocationListcall != null)
            apiGetLocationListcall!!.cancel()
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }
}
