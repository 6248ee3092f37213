/*
 * Shows one stop on the map with its own marker, the other stops near it, the vehicles around it
 * and a walking route to it. onActivityCreated calls init, which finds the stop from saved state
 * or from the argument id, starts the vehicle loader and loads the nearby stops. onResume posts
 * this Runnable, run restarts the loader, and onLoadFinished draws the vehicles and schedules the
 * next run until onPause. A location update requests a walking route, and onRoutingSuccess stores
 * it and re-enters onMapReady to draw it.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui.map

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.ArrivalApiAsyncCtrl
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.map.MarkerUtils
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder
import air.ru.samis.pribyvalka63.ui.map.markers.TransportMarker

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader

import com.directions.route.AbstractRouting
import com.directions.route.Route
import com.directions.route.RouteException
import com.directions.route.Routing
import com.directions.route.RoutingListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

class StopInfoMapFragment : SlidingMapFragment(), Runnable, RoutingListener {

    /**
     * Marker of the shown stop, created once in onMapReady; onDestroy clears markers only when it
     * exists.
     */
    private var mSelectedMarker: Marker? = null
    /**
     * Set on the first onScaleChanged, which centres the camera; later scale changes redraw the
     * nearby stops instead.
     */
    private var initialized: Boolean = false
    private var stop: Stop? = null
    /**
     * Holds the vehicle markers, apart from the inherited mMarkerController that draws the nearby
     * stops.
     */
    private val mTransportMarkerController = MapMarkerController(this)
    private var walkRoute: Route? = null
    private var walkLine: Polyline? = null
    /**
     * Carries the pending refresh that runs this fragment's run() again.
     */
    private val handler = Handler()
    /**
     * Stops near the shown stop, with the shown stop removed by init.
     */
    private var stops: MutableList<Stop> = ArrayList()


    private val mLocalMarkerCallback = object : LoaderManager.LoaderCallbacks<StopInfoMapData> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<StopInfoMapData> {
            (activity as SlidingMapActivity).setProgressVisibility(View.VISIBLE)
            // With no stop resolved yet, the search is centred on 0.0, 0.0.
            return LocalDataMapLoader(context!!, stop?.latitude ?: 0.0, stop?.longitude ?: 0.0)
        }

        override fun onLoaderReset(loader: Loader<StopInfoMapData>) {

        }


        override fun onLoadFinished(loader: Loader<StopInfoMapData>, data: StopInfoMapData?) {
            (activity as SlidingMapActivity).setProgressVisibility(View.GONE)
            // The next refresh is scheduled before the null check, so a failed load is retried
            // after the same interval. Polling continues until onPause removes the callback; a
            // timer still pending from an earlier load is replaced, so one refresh runs a minute.
            handler.removeCallbacks(this@StopInfoMapFragment)
            handler.postDelayed(this@StopInfoMapFragment, ArrivalApiAsyncCtrl.UPDATE_ARRIVAL_INTERVAL.toLong())
            if (data == null) {
                Toast.makeText(context, R.string.transportLoadError, Toast.LENGTH_SHORT).show()
                return
            }
            // Each finished load replaces the whole vehicle marker list rather than adding to it.
            mTransportMarkerController.markers = data.markers
            mTransportMarkerController.drawMarkers()
        }
    }

    class StopInfoMapData {
        var markers: MutableList<TransportMarker> = ArrayList()
    }

    /**
     * Runs on a background thread; any exception while fetching or converting makes the whole load
     * return null, which onLoadFinished reports with a toast.
     */
    private class LocalDataMapLoader(context: Context, private val lat: Double, private val lng: Double) : AsyncTaskLoader<StopInfoMapData>(context) {
        override fun loadInBackground(): StopInfoMapData? {
            val data = StopInfoMapData()
            val markers = ArrayList<TransportMarker>()
            try {
                // Vehicles around the stop's coordinates, with 600 and 100 passed as the API's
                // limits.
                val localVehicles = PublicAPI.getSurroundingTransports(lat, lng, 600, 100)
                for (transport in localVehicles) {
                    markers.add(MarkerFactory.asDoubleMarker(transport))
                }
                data.markers = markers
            } catch (e: Exception) {
                if (e.message != null)
                    Log.e("StopInfoMapFragment", e.message!!)
                e.printStackTrace()
                return null
            }

            return data
        }
    }

    private fun initLocalMarkerLoader() {
        // The refresh timer can fire after the fragment is detached, so it does nothing without an
        // attached activity.
        if (activity == null || !isAdded)
            return

        // restartLoader with id 108 drops any load still running under that id, and forceLoad is
        // needed because an AsyncTaskLoader does not start on its own.
        activity!!.supportLoaderManager.restartLoader(108, Bundle(), mLocalMarkerCallback).forceLoad()
    }

    /**
     * Posted by onResume and by onLoadFinished, so each finished load triggers the next one.
     */
    override fun run() {
        initLocalMarkerLoader()
    }


    protected fun init(savedInstanceState: Bundle?) {
        // Without Google Play services nothing is set up and the stop stays null.
        if (!TransArrival63App.checkGoogleApiAvailability())
            return

        // A stop from saved state takes precedence, and the argument id is only read when none was
        // saved.
        if (savedInstanceState != null) {
            this.stop = savedInstanceState.getSerializable("stop") as Stop?
        }
        if (stop == null && arguments != null)
            this.stop = DataBase.getInstance().getStop(arguments!!.getInt("idExtra"))
        initLocalMarkerLoader()
        // Needs a resolved stop; the nearby search uses its coordinates with 500 as the range.
        this.stops = DataBase.getInstance().searchStopsNearMe(stop!!.latitude, stop!!.longitude, 500).toMutableList()
        // Exclude current stop
        var exclude = false
        var index = 0
        // Finds the first entry with the shown stop's KS_ID; for ids [5, 9, 12] and shown stop 9,
        // index 1 is removed, leaving [5, 12].
        for (stop in stops) {
            if (this.stop!!.KS_ID == stop.KS_ID) {
                exclude = true
                break
            }
            index++
        }
        if (exclude) {
            stops.removeAt(index)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init(savedInstanceState)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("stop", stop)
    }

    override fun onPause() {
        super.onPause()
        // Drops the pending refresh so vehicles are not polled while paused.
        handler.removeCallbacks(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mSelectedMarker == null)
            return
        mSelectedMarker!!.remove()
        MarkersMetadataHolder.getInstance().remove(mSelectedMarker)
        mMarkerController.removeAll()
        mTransportMarkerController.removeAll()
    }

    override fun onMapLongClick(latLng: LatLng) {
    }

    override fun onResume() {
        super.onResume()
        // Posted without delay, so a resumed fragment loads vehicles at once instead of waiting a
        // full interval.
        handler.post(this)
    }

    override fun onRoutingFailure(e: RouteException) {
    }

    override fun onRoutingStart() {
    }

    override fun onRoutingCancelled() {
    }

    override fun onScaleChanged(scale: Double) {
        if (!TransArrival63App.checkGoogleApiAvailability())
            return
        if (!initialized) {
            initialized = true
            // Zooms to the stop at level 17 and opens its marker as if clicked; this needs
            // onMapReady to have created mSelectedMarker first.
            getMapAsync {
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(stop!!.latitude, stop!!.longitude), 17f))
                onMarkerClick(mSelectedMarker!!)
            }
        } else {
            // Later scale changes redraw the nearby stops for the new scale.
            updateStopsMarkers(scale.toInt())
        }
    }

    protected fun updateStopsMarkers(renderedScale: Int) {
        if (stops == null) return
        val points = MarkerUtils.getPointsForScale(stops, renderedScale.toDouble())
        mMarkerController.markers = points
        mMarkerController.drawMarkers()
    }

    override fun onScaleNotChanged() {
        super.onScaleNotChanged()
        if (!TransArrival63App.checkGoogleApiAvailability())
            return
        // The scale is unchanged, so the current stop markers are drawn again without recomputing
        // them.
        mMarkerController.drawMarkers()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)
        // onMapReady is entered again after each routing success. This guard keeps the selected
        // stop from being added twice, and the route polyline replaces the one drawn before.
        if (mSelectedMarker == null) {
            mSelectedMarker = googleMap.addMarker(MarkerFactory.selectedStop(stop).markerOptions)
            MarkersMetadataHolder.getInstance().put(mSelectedMarker, stop)
        }
        enableOnCameraChangeController()
        if (walkRoute != null) {
            walkLine?.remove()
            walkLine = googleMap.addPolyline(walkRoute!!.polyOptions)
        }
    }

    override fun onRoutingSuccess(list: ArrayList<Route>, i: Int) {
        // Keeps the route at the index the listener was given and re-enters onMapReady, which
        // draws it.
        walkRoute = list[i]
        getMapAsync(this)
    }

    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)
        // If no stop was found yet, init is retried from the arguments alone and routing waits for
        // the next location update.
        if (stop == null) {
            init(null)
            return
        }
        // Walking route from the current position to the stop; the result comes in
        // onRoutingSuccess, while failures and cancels are ignored.
        Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.WALKING)
                .withListener(this)
                .waypoints(NavFactory.currentLatLng, LatLng(stop!!.latitude, stop!!.longitude)).build().execute()
    }

    companion object {

        /**
         * Stores the stop id under "idExtra", the key init reads when no stop was saved.
         */
        fun instance(id: Int): StopInfoMapFragment {
            val instance = StopInfoMapFragment()
            val bundle = Bundle()
            bundle.putInt("idExtra", id)
            instance.arguments = bundle
            return instance
        }
    }
}
