/*
 * Shows a map for choosing what a message is about, with the behaviour picked by an integer mode
 * read from the fragment arguments. In mode 1 a long press picks a point. In mode 2 stop markers
 * follow stop-list updates and scale changes. In mode 3 transports around the current location are
 * fetched by a background loader and drawn as markers, and they are fetched again on each location
 * change. Info window clicks hand a Stop or Transport to the host, which must be an
 * AddMessageActivity. init runs from onActivityCreated, so the stop controller exists before
 * onResume first calls resume.
 */
package air.ru.samis.pribyvalka63.messages.ui.map

import air.ru.samis.pribyvalka63.TransArrival63App.Companion.checkGoogleApiAvailability
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.messages.ui.AddMessageActivity
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.ui.map.StopsMapStateController
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment
import air.ru.samis.pribyvalka63.ui.map.landing.MapStateController
import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import java.util.ArrayList

class AddMessageMapFragment : SlidingMapFragment(),
    LoaderManager.LoaderCallbacks<Any?>, MapStateController.MapStateControllerListener {
    /**
     * Null until init runs with the Google API available; the later !! uses assume that init has
     * run.
     */
    private var stopsMapStateController: StopsMapStateController? = null
    /**
     * Holds only the transport markers built from loader results in mode 3.
     */
    private val mTransportMarkerController = MapMarkerController(this)
    /**
     * Stays false until the first setMode; that first call only positions the camera, and later
     * calls reset the markers and subscriptions.
     */
    private var isMapInitialized = false
    /**
     * Starts at 0 until init reads the argument; only 1, 2 and 3 change behaviour, and any other
     * value just unsubscribes from stop updates.
     */
    private var mode = 0
    override val cameraController: MapCameraController
        get() = mapCameraController

    override fun onPause() {
        // Pausing drops both subscriptions, so the listeners get no updates while the fragment is
        // in the background; resume subscribes again according to the mode.
        super.onPause()
        if (checkGoogleApiAvailability()) {
            GeolocationHelper.getInstance().unsubscribeStopsListUpdateListener(stopsMapStateController)
            NavFactory.navigation.unsubscribe(this)
        }
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    // mode 3 loads transport around the current location, mode 2 follows stop list updates
    private fun resume() {
        if (checkGoogleApiAvailability()) {
            when (mode) {
                3 -> {
                    GeolocationHelper.getInstance().unsubscribeStopsListUpdateListener(stopsMapStateController)
                    // With no location fix yet nothing is loaded here; onLocationChanged starts
                    // the load once a fix arrives in mode 3.
                    val loc = NavFactory.currentLocation
                    if (loc != null) {
                        initLocalMarkerLoader(loc)
                    }
                }
                2 -> GeolocationHelper.getInstance().subscribeStopsListUpdateListener(stopsMapStateController)
                else -> GeolocationHelper.getInstance().unsubscribeStopsListUpdateListener(stopsMapStateController)
            }
        }
    }

    private fun initLocalMarkerLoader(location: Location) {
        val arguments = Bundle(2)
        arguments.putDouble(PathFindFragment.LAT_KEY, location.latitude)
        arguments.putDouble(PathFindFragment.LNG_KEY, location.longitude)
        // restartLoader drops any running loader with id 108 and starts a new one with these
        // coordinates. forceLoad is needed because an AsyncTaskLoader does not load on start by
        // itself. The fragment's own loader manager delivers only while the fragment is started
        // and drops the loader when the fragment is destroyed.
        LoaderManager.getInstance(this).restartLoader(108, arguments, this).forceLoad()
    }

    protected fun init() {
        // Creates the controller before setMode, because setMode and resume use it; arguments!!
        // throws unless the fragment was made through instance.
        if (checkGoogleApiAvailability()) {
            stopsMapStateController = StopsMapStateController(this)
            enableOnCameraChangeController()
            setMode(arguments!!.getInt(MODE_EXTRA_TAG))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override val isSearchMode: Boolean get() {
        return false
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        (activity as SlidingMapActivity?)!!.setProgressVisibility(View.VISIBLE)
        return LocalDataMapLoader(context
                ,
                args?.getDouble(PathFindFragment.LAT_KEY) ?: 0.0,
                args?.getDouble(PathFindFragment.LNG_KEY) ?: 0.0)
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        // Forwards the loader result to the typed overload below with an unchecked cast.
        onLoadFinished(loader, data as List<Any?>?)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (checkGoogleApiAvailability()) {
            // Throws if init never ran while the API was available, because the controller would
            // still be null.
            stopsMapStateController!!.removeAll()
            mTransportMarkerController.removeAll()
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}
    fun onLoadFinished(loader: Loader<Any?>, data: List<Any?>?) {
        (activity as SlidingMapActivity?)!!.setProgressVisibility(View.GONE)
        if (checkGoogleApiAvailability()) {
            val transports = data as List<Transport>?
            val markers = ArrayList<Any?>()
            // Null data, as returned after a failed load, gives an empty list, so setMarkers
            // replaces the old transport markers with none.
            if (transports != null) {
                for (transport in transports) {
                    markers.add(MarkerFactory.asDoubleMarker(transport))
                }
            }
            mTransportMarkerController.setMarkers(markers)
            mTransportMarkerController.drawMarkers()
            stopsMapStateController!!.moveCameraToMarkers(data)
        }
    }

    override fun onInfoWindowClick(marker: Marker) {
        // Only Stop and Transport tags reach the activity; ClusterPoint goes to the base class,
        // and any other tag is ignored.
        val tag = MarkersMetadataHolder.getInstance().getMetaData(marker)
        if (tag is Stop) {
            (activity as AddMessageActivity?)!!.onStopSelect(tag)
        } else if (tag is Transport) {
            (activity as AddMessageActivity?)!!.onTransportSelect(tag)
        } else if (tag is ClusterPoint) {
            super.onInfoWindowClick(marker)
        }
    }

    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)
        if (checkGoogleApiAvailability() && mode == 3) {
            // The old transport markers are hidden at once, and the new ones appear only when the
            // restarted load finishes.
            mTransportMarkerController.hideMarkers()
            initLocalMarkerLoader(location)
        }
    }

    override fun onMapLongClick(latLng: LatLng) {
        // Outside mode 1 a long press freezes the navigation location at the pressed point;
        // switching to mode 2 through setMode unfreezes it.
        if (mode == 1) {
            (activity as AddMessageActivity?)!!.onLocationSelect(latLng)
        } else {
            NavFactory.navigation.freezeLocation(latLng.latitude, latLng.longitude)
        }
    }

    override fun onScaleChanged(scaleLevel: Double) {
        // Scale changes matter only for the stop markers of mode 2.
        if (checkGoogleApiAvailability() && mode == 2) {
            stopsMapStateController!!.onScaleChanged(scaleLevel)
        }
    }

    override fun onScaleNotChanged() {
        super.onScaleNotChanged()
        if (checkGoogleApiAvailability() && mode == 2) {
            stopsMapStateController!!.onScaleNotChanged()
        }
    }

    /**
     * The coordinates are fixed when the loader is built, and initLocalMarkerLoader restarts the
     * loader for each new position.
     */
    private class LocalDataMapLoader(context: Context?, private val lat: Double, private val lng: Double) : AsyncTaskLoader<Any?>(context!!) {
        override fun loadInBackground(): List<*>? {
            // Any exception is logged and leaves data null, which onLoadFinished treats as no
            // transports.
            var data: List<*>? = null
            try {
                Log.e("AddMessageMapFragment", "loading transport")
                // Holding the negated start time means start + nanoTime() is the elapsed time; for
                // example, −5,000,000,000 + 5,250,000,000 = 250,000,000 ns, logged as 250.0 ms.
                val start = -System.nanoTime()
                data = PublicAPI.getSurroundingTransports(lat, lng, 600, 100)
                Log.e("AddMessageMapFragment", "loading transport time " + (start + System.nanoTime()).toDouble() / 1000000)
            } catch (e: Exception) {
                if (e.localizedMessage != null) {
                    Log.e(TAG, e.localizedMessage)
                }
                e.printStackTrace()
            }
            return data
        }
    }

    fun setMode(mode: Int) {
        // The mode is stored even when the Google API is unavailable, though nothing else happens
        // then.
        this.mode = mode
        if (checkGoogleApiAvailability()) {
            if (isMapInitialized) {
                // Clearing both marker sets before resume keeps markers from the previous mode off
                // the map.
                stopsMapStateController!!.hideAll()
                mTransportMarkerController.hideMarkers()
                if (checkGoogleApiAvailability() && mode == 2) {
                    NavFactory.navigation.unfreezeLocation()
                }
                resume()
            } else {
                isMapInitialized = true
                if (mode == 1 || mode == 3) {
                    // Mode 2 leaves the camera alone here; in modes 1 and 3 it is centred on the
                    // current position at zoom 12 once the map is ready.
                    getMapAsync {
                        it.moveCamera(CameraUpdateFactory.newLatLngZoom(NavFactory.currentLatLng, 12f))
                    }

                }
            }
        }
    }

    companion object {
        private const val TAG = "StopInfoMapFragment"
        private const val MAX_DISTANCE = 500
        private const val MODE_EXTRA_TAG = "modeExtra"
        /**
         * Puts the mode in the arguments that init reads with !!, so the fragment should be
         * created here and not through its bare constructor.
         */
        fun instance(mode: Int): AddMessageMapFragment {
            val slidingMapFragment = AddMessageMapFragment()
            val bundle = Bundle()
            bundle.putInt(MODE_EXTRA_TAG, mode)
            slidingMapFragment.arguments = bundle
            return slidingMapFragment
        }
    }
}
