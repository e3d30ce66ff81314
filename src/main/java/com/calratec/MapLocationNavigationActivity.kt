/*
 * Shows a map route from the user's stored position to a destination passed in the intent, and
 * keeps it current while the screen is visible. onCreate reads the destination bean and stored
 * coordinates, then asks for the map; the ready callback places markers, starts a FetchUrl route
 * request and schedules a timer that runs updatemap every 10 seconds on the UI thread. Route
 * results come back through the InfcMapDirection callbacks: raw JSON goes to a ParserTask, and the
 * resulting PolylineOptions replace the drawn route. updatemap either asks for a new route or,
 * within 100 metres, shows a dialog that closes the screen. onStop cancels the timer and onResume
 * starts a new one.
 */
package com.calratec

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.calratec.interfaces.InfcMapDirection
import com.calratec.models.LocationListBean
import com.calratec.util.FetchUrl
import com.calratec.util.MapAnimator
import com.calratec.util.MyAppPreferenceUtils
import com.calratec.util.ParserTask
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MapLocationNavigationActivity : AppCompatActivity(), InfcMapDirection {

    /**
     * Shared MapAnimator instance; its done flag decides whether a new route is animated, and
     * onDestroy sets that flag to true.
     */
    val mapAnimator = MapAnimator.getInstance()

    var destinationLocationMarker: Marker? = null
    /**
     * Route line currently on the map; each callback removes it before it is replaced, so at most
     * one route line stays on screen.
     */
    var polyLine: Polyline? = null
    var gmap: GoogleMap? = null
    var fetchUrl: FetchUrl? = null
    var currentLocationMarker: Marker? = null
    var destinationLocationBean: LocationListBean? = null
    /**
     * Non-null while the near-destination dialog is open; updatemap checks it so repeated ticks do
     * not stack dialogs.
     */
    var dialog: Dialog? = null

    var currentLat: String = ""
    var currentLng: String = ""
    /**
     * Captured once in onCreate; the source marker built from it is not in markersList, so camera
     * fitting ignores it.
     */
    var sourceLat: String = ""
    var sourceLng: String = ""
    /**
     * Holds the current and destination markers, whose positions bound the camera view.
     */
    var markersList: ArrayList<Marker> = ArrayList()
    var builder: LatLngBounds.Builder? = null
    /**
     * Set by onStop and never cleared, so every onResume after the first stop starts a new timer.
     */
    private var isStopForBackground: Boolean = false


    var mapMarkerUpdateTimer: Timer? = null

    /**
     * Receives the raw directions JSON and hands it to a new ParserTask; the old line is removed
     * first, so no route shows while parsing runs.
     */
    override fun onCompleteRouteGETJSON(jsonResult: String) {
        Log.d("DirectionApiResponse", jsonResult)
        val parserTask = ParserTask(this)

        if (polyLine != null) {
            polyLine!!.remove()
            this.polyLine = null
        }
        parserTask.execute(jsonResult)
    }

    /**
     * Removes the old line again, since another route may have been drawn since the JSON arrived;
     * gmap must be set, which holds because route requests start only after the map is ready.
     */
    override fun onCompleteRouteJsonParsing(polyLineOption: PolylineOptions) {

        if (polyLine != null) {
            polyLine!!.remove()
            this.polyLine = null
        }

        polyLine = gmap!!.addPolyline(polyLineOption)

        // With the flag set, the route points are animated; otherwise the line gets a fixed colour
        // and the animator's own lines are removed so they do not overlap it.
        if (mapAnimator.isAninamationisDone) {
            mapAnimator.animateRoute(gmap, polyLine!!.getPoints())
        } else {

            polyLine!!.setColor(Color.parseColor("#0071bc"))

            if (mapAnimator.foregroundPolyline != null) {
                mapAnimator.foregroundPolyline.remove()
                mapAnimator.foregroundPolyline = null
            }

            if (mapAnimator.backgroundPolyline != null) {
                mapAnimator.backgroundPolyline.remove()
                mapAnimator.backgroundPolyline = null
            }

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra there is no destination; return stops onCreate before the layout and
        // the map are set up.
        if (intent == null || !intent.hasExtra("destinationLocation")) {
            this@MapLocationNavigationActivity.finish()
            return
        }

        setContentView(R.layout.activity_map_location_navigation)

        findViewById<ImageView>(R.id.img_location_navigation_detail_back).setOnClickListener { this@MapLocationNavigationActivity.finish() }


        val adRequest = AdRequest.Builder()
        adRequest.addTestDevice(getString(R.string.testDeviceId)) // Test device ID
        val mAdView = findViewById<AdView>(R.id.adView_location_navigation_detail)
        mAdView.loadAd(adRequest.build())

        // The extra must be a LocationListBean, or the cast throws.
        destinationLocationBean = intent.getSerializableExtra("destinationLocation") as LocationListBean
        findViewById<TextView>(R.id.main_toolbar_title).setText(destinationLocationBean!!.vName)

        val fm = getSupportFragmentManager()
        val sf = fm.findFragmentById(R.id.map_navigation_detail_Fragment) as SupportMapFragment

        sourceLat = MyAppPreferenceUtils.getLat(this)
        sourceLng = MyAppPreferenceUtils.getLng(this)
        sf.getMapAsync(onMapReadyCallback)
    }

    /**
     * Runs once the map is ready: it places the markers, starts the first route request, fits the
     * camera and starts the refresh timer.
     */
    var onMapReadyCallback: OnMapReadyCallback = OnMapReadyCallback { googleMap ->

        gmap = googleMap

        if (gmap != null) {

            currentLat = MyAppPreferenceUtils.getLat(this);
            currentLng = MyAppPreferenceUtils.getLng(this);

            currentLocationMarker = gmap!!.addMarker(MarkerOptions().position(LatLng(currentLat.toDouble(), currentLng.toDouble())).title("Current Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current)))
            destinationLocationMarker = gmap!!.addMarker(MarkerOptions().position(LatLng(destinationLocationBean!!.dLat.toDouble(), destinationLocationBean!!.dLng.toDouble())).title(findViewById<TextView>(R.id.main_toolbar_title)!!.getText().toString()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_destination)))
            markersList.add(currentLocationMarker!!)
            markersList.add(destinationLocationMarker!!)

            runOnUiThread(Runnable {
                currentLat = MyAppPreferenceUtils.getLat(this);
                currentLng = MyAppPreferenceUtils.getLng(this);

                // The endpoints are given to FetchUrl both in the constructor and in execute.
                fetchUrl = FetchUrl(this, gmap, LatLng(currentLat.toDouble(), currentLng.toDouble()), LatLng(destinationLocationBean!!.dLat.toDouble(), destinationLocationBean!!.dLng.toDouble()), this)
                fetchUrl!!.execute(LatLng(currentLat.toDouble(), currentLng.toDouble()), LatLng(destinationLocationBean!!.dLat.toDouble(), destinationLocationBean!!.dLng.toDouble()))
            })
            // Source marker, placed at the coordinates read in onCreate.
            gmap!!.addMarker(MarkerOptions().position(LatLng(sourceLat.toDouble(), sourceLng.toDouble())).title(findViewById<TextView>(R.id.main_toolbar_title)!!.getText().toString()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_source)))

            // Fit the camera to the markers
            builder = LatLngBounds.builder()
            for (m in markersList) if (builder != null) builder!!.include(m.position)
            if (builder != null) {
                val bounds = builder!!.build()
                val padding = 0
                // Uses a fixed 800 by 800 pixel area with no padding; the same update is applied
                // at once and then animated.
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 800, 800, padding)


                gmap!!.moveCamera(cu)
                gmap!!.animateCamera(cu)
            }

        }
        // Refresh position and route every 10 seconds
        mapMarkerUpdateTimer = Timer()
        // First delay is 0, so updatemap also runs right away, then every 10000 ms; TimerTask runs
        // on the timer's thread, hence the hop to the UI thread.
        mapMarkerUpdateTimer!!.schedule(object : TimerTask() {
            override fun run() {

                Log.d("PostDelay", "Latitude= " + currentLat + ", Longitude= " + currentLng);
                runOnUiThread(Runnable { updatemap() })
            }
        }, 0, 10 * 1000L)
    }


    override fun onStop() {
        // A cancelled Timer cannot take new tasks, which is why onResume builds a fresh one.
        if (mapMarkerUpdateTimer != null) {
            mapMarkerUpdateTimer!!.cancel()
        }
        isStopForBackground = true
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // The first timer comes from the map callback, so onResume only restarts after a stop.
        if (isStopForBackground) {
            mapMarkerUpdateTimer = Timer()
            mapMarkerUpdateTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    Log.d("PostDelay", "Latitude= " + currentLat + ", Longitude= " + currentLng);
                    runOnUiThread(Runnable { updatemap() })
                }
            }, 0, 10 * 1000L)
        }
    }

    override fun onDestroy() {
        mapAnimator.isAninamationisDone = true
        super.onDestroy()
    }

    /**
     * Moves the current marker, then compares the straight-line distance to the destination
     * against 100 m and refits the camera.
     */
    fun updatemap() {
        currentLat = MyAppPreferenceUtils.getLat(this);
        currentLng = MyAppPreferenceUtils.getLng(this);

        if (currentLocationMarker != null)
            currentLocationMarker!!.setPosition(LatLng(currentLat.toDouble(), currentLng.toDouble()))


        val locatationA = Location("Current")
        locatationA.setLatitude(currentLat.toDouble())
        locatationA.setLongitude(currentLng.toDouble())

        val locatationB = Location("Destination")
        locatationB.setLatitude(destinationLocationBean!!.dLat.toDouble())
        locatationB.setLongitude(destinationLocationBean!!.dLng.toDouble())

        // distanceTo gives metres; for example, 250 leads to a new route request, while 80 opens
        // the dialog unless it is already open.
        val distance = locatationA.distanceTo(locatationB)

        if (distance > 100) {
            fetchUrl = FetchUrl(this, gmap, LatLng(currentLat.toDouble(), currentLng.toDouble()), LatLng(destinationLocationBean!!.dLat.toDouble(), destinationLocationBean!!.dLng.toDouble()), this)

            // Moving back beyond 100 m closes an open near-destination dialog.
            if (dialog != null) {
                dialog!!.dismiss()
                dialog = null
            }

            fetchUrl!!.execute(LatLng(currentLat.toDouble(), currentLng.toDouble()), LatLng(destinationLocationBean!!.dLat.toDouble(), destinationLocationBean!!.dLng.toDouble()))

        } else if (dialog == null) {
            nearDestinatinDilaog()
        }
        // Fit the camera to the markers
        builder = LatLngBounds.builder()
        for (m in markersList) if (builder != null) builder!!.include(m.position)
        if (builder != null) {
            val bounds = builder!!.build()
            val padding = 0
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 800, 800, padding)


            gmap!!.moveCamera(cu)
            gmap!!.animateCamera(cu)
        }
    }

    /**
     * Builds a maps query URL; for example, origin 1.5,2.0 gives saddr=1.5,2.0 followed by the
     * daddr pair.
     */
    private fun getUrl(origin: LatLng, dest: LatLng): String {
        // Origin of route
        val str_origin = "saddr=" + origin.latitude + "," + origin.longitude
        // Destination of route
        val str_dest = "daddr=" + dest.latitude + "," + dest.longitude
        // Building the parameters to the web service
        val parameters = "$str_origin&$str_dest"
        // Building the url to the web service
        return "http://maps.google.com/maps?$parameters"

    }

    /**
     * Opens the arrival dialog; its okay button dismisses it and finishes the activity, which in
     * turn stops the timer through onStop.
     */
    private fun nearDestinatinDilaog() {
        dialog = Dialog(this)
        dialog!!.setContentView(R.layout.map_marker_current_location)
        dialog!!.setTitle("")

        dialog!!.findViewById<TextView>(com.app.adios.R.id.tv_okay).setOnClickListener {
            dialog!!.dismiss()
            this@MapLocationNavigationActivity.finish()
        }

        dialog!!.show()

    }

}
