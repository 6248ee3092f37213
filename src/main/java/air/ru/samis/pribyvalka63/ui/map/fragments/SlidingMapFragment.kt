/*
 * Abstract map fragment that installs marker, info-window and click listeners on the GoogleMap
 * once, builds info windows from each marker's stored metadata, and turns info-window taps into
 * screen launches or camera broadcasts. Camera moves go to DiscreteScaleController, whose
 * OnScaleChangedListener callbacks come back here; onScaleNotChanged redraws markers through
 * mMarkerController. Zoom and bounds requests arrive as broadcasts on the application context, and
 * their receivers are registered in onResume and removed in onPause, so only a resumed fragment
 * moves its camera for them.
 */
package air.ru.samis.pribyvalka63.ui.map.fragments

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.search.Building
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.ui.StopInfoActivity
import air.ru.samis.pribyvalka63.ui.map.GoogleMapGetter
import air.ru.samis.pribyvalka63.ui.map.controllers.DiscreteScaleController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.controllers.MarkerInfoFactory
import air.ru.samis.pribyvalka63.ui.map.markers.ClusterPoint
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker

abstract class SlidingMapFragment : UserMarkerMapFragment(),
        DiscreteScaleController.OnScaleChangedListener,
        GoogleMapGetter,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter,
        GoogleMap.OnInfoWindowClickListener {

    /**
     * Assigned in onCreate; any access before that throws.
     */
    protected lateinit var mMarkerController: MapMarkerController

    val mapCameraController = MapCameraController(this)

    /**
     * Set by the first onMapReady, so listener setup runs once even though onMapReady runs again
     * on each location update and on each initIfNeeded call made before setup.
     */
    private var isInit = false

    protected var stopMarkers: List<Any> = mutableListOf()

    private val mScaleController = DiscreteScaleController(this)

    /**
     * Releases any frozen location first, then animates to the current navigation position at zoom
     * 16, but only when Google Play services are available.
     */
    fun centreCamera() {
        NavFactory.navigation.unfreezeLocation()

        if (TransArrival63App.checkGoogleApiAvailability()) {
            val navLatLng = NavFactory.currentLatLng
            mapCameraController.moveCameraSmoothly(CameraUpdateFactory.newLatLngZoom(navLatLng, 16F), true)
        }
    }

    protected fun enableOnCameraChangeController() {
        getMapAsync {
            // Each camera change passes the new zoom level to the scale controller; no scale
            // callbacks fire until a subclass calls this.
            it.setOnCameraChangeListener { position -> onCameraChanged(position) }
        }
    }

    /**
     * Returning null here leaves the whole window to getInfoWindow.
     */
    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker): View? {
        // A marker without metadata gets the map's default info window; otherwise the metadata's
        // runtime type picks the view, and any unlisted type falls to the generic pointable view.
        val metaData = MarkersMetadataHolder.getInstance().getMetaData(marker)
                ?: return null

        return when (metaData) {
            is Stop -> MarkerInfoFactory.getStopView(metaData)
            is ClusterPoint -> MarkerInfoFactory.getClusterView(metaData)
            is Building -> MarkerInfoFactory.getBuildingView(metaData)
            is Transport -> MarkerInfoFactory.getTransportView(metaData)
            is UserMessage -> MarkerInfoFactory.getMessageView(metaData)
            else -> MarkerInfoFactory.getPointableView(metaData)
        }

    }

    /**
     * Requests the map so that onMapReady runs if the map is not initialized yet
     */
    fun initIfNeeded() {
        if (!isInit) {
            getMapAsync(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mMarkerController = MapMarkerController(this)
    }

    override fun onInfoWindowClick(marker: Marker) {
        val metaData = MarkersMetadataHolder.getInstance().getMetaData(marker)

        // Dispatches on the metadata type; null or unlisted metadata does nothing. The !! calls
        // require the fragment to be attached to an activity.
        when (metaData) {
            is Stop -> {
                StopInfoActivity.startMe(activity!!, metaData.KS_ID)
            }
            is ClusterPoint -> {
                val point = metaData

                // a single point zooms in on it, a larger cluster fits its bounds
                val intent = if (point.size() < 2) {
                    // For example, a cluster holding one point sends that point with zoom 16,
                    // which zoomInReceiver applies.
                    val zoomIntent = Intent(ACTION_ZOOM)
                    zoomIntent.putExtra(LAT_KEY, point.latitude)
                    zoomIntent.putExtra(LNG_KEY, point.longitude)
                    zoomIntent.putExtra(ZOOM_KEY, ZOOM_IN)
                    zoomIntent
                } else {
                    // The four values are packed in the order min lat, min lng, max lat, max lng,
                    // and boundsReceiver reads them back as the southwest and northeast corners.
                    val bounds = point.cameraBounds
                    val boundsIntent = Intent(ACTION_BOUNDS)
                    boundsIntent.putExtra(MIN_LAT_KEY, bounds[0])
                    boundsIntent.putExtra(MIN_LNG_KEY, bounds[1])
                    boundsIntent.putExtra(MAX_LAT_KEY, bounds[2])
                    boundsIntent.putExtra(MAX_LNG_KEY, bounds[3])
                    boundsIntent
                }

                // Sent from the activity but handled by the receivers registered on the
                // application context in onResume.
                activity!!.sendBroadcast(intent)

                marker.hideInfoWindow()
            }
            is Building,
            is Monument,
            is Toponym -> {
                val geoLoc = GeolocationHelper.getInstance()

                // Records the item's title as a manual address, then sends its coordinates as the
                // path-finding destination.
                geoLoc.setManualAddress(metaData!!.title)

                val broadcastDest = Intent()
                broadcastDest.action = PathFindFragment.BROADCAST_DEST_COORDS
                broadcastDest.putExtra(PathFindFragment.LAT_KEY, metaData.latitude)
                broadcastDest.putExtra(PathFindFragment.LNG_KEY, metaData.longitude)

                TransArrival63App.appContext.sendBroadcast(broadcastDest)
            }
            is Transport -> {
                RouteInfoActivity.startMeForTransport(activity!!, metaData.KR_ID, metaData.hullNo)
            }
            is UserMessage -> {
                context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(metaData.link)))
            }
            is Tour -> {
                context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(metaData.url)))
            }
        }
    }

    protected fun onCameraChanged(position: CameraPosition) {
        mScaleController.notifyScaleChanged(position.zoom)
    }

    override fun onMapClick(latLng: LatLng) {}

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)

        // Listeners and UI settings are set only on the first call; later calls only run the base
        // marker update.
        if (!isInit) {
            googleMap.setOnMarkerClickListener(this)
            googleMap.setInfoWindowAdapter(this)
            googleMap.setOnInfoWindowClickListener(this)
            googleMap.setOnMapLongClickListener(this)
            googleMap.setOnMapClickListener(this)

            setExpandedSettings(googleMap)

            isInit = true
        }
    }

    /**
     * Returning true consumes the tap, so the map skips its default marker handling; markers
     * without metadata keep the default behaviour.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (MarkersMetadataHolder.getInstance().getMetaData(marker) != null) {
            marker.showInfoWindow()

            return true
        }

        return false
    }

    open fun onPanelCollapsed() {
    }

    open fun onPanelExpanded() {
    }

    override fun onPause() {
        super.onPause()

        val appContext = TransArrival63App.appContext
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        appContext.unregisterReceiver(zoomInReceiver)
        appContext.unregisterReceiver(boundsReceiver)
    }

    override fun onResume() {
        super.onResume()

        val appContext = TransArrival63App.appContext
        appContext.registerReceiver(zoomInReceiver, IntentFilter(ACTION_ZOOM))
        appContext.registerReceiver(boundsReceiver, IntentFilter(ACTION_BOUNDS))
    }

    override fun onScaleNotChanged() {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            // Redraws markers when the scale controller reports an unchanged scale; skipped
            // without Google Play services.
            mMarkerController.drawMarkers()
        }
    }

    protected fun setExpandedSettings(map: GoogleMap) {
        map.uiSettings.apply {
            setAllGesturesEnabled(true)
            isCompassEnabled = false
            isMapToolbarEnabled = false
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isRotateGesturesEnabled = true
            isTiltGesturesEnabled = true
            isZoomGesturesEnabled = true
        }
    }

    fun zoomIn() {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            getMapAsync({
                // Reads the camera when the map is delivered and animates one level in over 200
                // ms; for example, zoom 14 becomes 15.
                val currentPosition = it.cameraPosition
                it.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(currentPosition.target, currentPosition.zoom + 1f), 200, null)
            })
        }
    }

    fun zoomOut() {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            getMapAsync({
                val currentPosition = it.cameraPosition
                // Same as zoomIn but one level out; for example, zoom 14 becomes 13.
                it.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(currentPosition.target, currentPosition.zoom - 1f), 200, null)
            })
        }
    }

    private val zoomInReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing coordinates fall back to a fixed default point.
            val latitude = intent.getDoubleExtra(LAT_KEY, 53.212927)
            val longitude = intent.getDoubleExtra(LNG_KEY, 50.14754)

            val latLngDest = LatLng(latitude, longitude)

            // With a zoom extra the camera moves to the point at that zoom; without one the point
            // is ignored and the map just zooms in one level.
            if (intent.hasExtra(ZOOM_KEY)) {
                val zoom = intent.getFloatExtra(ZOOM_KEY, 16.0f)

                mapCameraController.moveCameraSmoothly(CameraUpdateFactory
                        .newLatLngZoom(latLngDest, zoom), false)
            } else {
                zoomIn()
            }
        }
    }

    private val boundsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras fall back to the same point for both corners; LatLngBounds throws
            // IllegalArgumentException if the southwest latitude is greater than the northeast
            // latitude.
            val minLatitude = intent.getDoubleExtra(MIN_LAT_KEY, 53.212927)
            val minLongitude = intent.getDoubleExtra(MIN_LNG_KEY, 50.14754)
            val maxLatitude = intent.getDoubleExtra(MAX_LAT_KEY, 53.212927)
            val maxLongitude = intent.getDoubleExtra(MAX_LNG_KEY, 50.14754)

            val southwest = LatLng(minLatitude, minLongitude)
            val northeast = LatLng(maxLatitude, maxLongitude)

            val bounds = LatLngBounds(southwest, northeast)

            // Padding 0 lets the bounds reach the map's edges.
            mapCameraController.moveCameraSmoothly(
                    CameraUpdateFactory.newLatLngBounds(bounds, 0), true)
        }
    }

    companion object {
        const val LAT_KEY = "lat"
        const val LNG_KEY = "lng"

        const val ZOOM_KEY = "zoom"
        /**
         * Zoom level sent when a one-point cluster's info window is tapped.
         */
        const val ZOOM_IN = 16f

        const val ACTION_ZOOM = "zoomIn"

        const val MIN_LAT_KEY = "minLat"
        const val MIN_LNG_KEY = "minLng"
        const val MAX_LAT_KEY = "maxLat"
        const val MAX_LNG_KEY = "maxLng"

        const val ACTION_BOUNDS = "bounds"
    }
}
