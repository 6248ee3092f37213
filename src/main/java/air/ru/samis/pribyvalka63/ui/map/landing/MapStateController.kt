/*
 * Abstract base for one state of the map screen: it keeps a list of points, asks
 * MarkerUtils.getPointsForScale for the subset to show at the current scale, and hands that subset
 * to its MapMarkerController, which draws it unless the listener reports search mode. The map is
 * obtained lazily through the listener's getMapAsync and cached once delivered. Refreshes come
 * from onStateEnable, notifyPointsChanged, onMapReady and scale events from
 * DiscreteScaleController. A long click inside the allowed bounds freezes the navigation location
 * and moves the camera there.
 */
package air.ru.samis.pribyvalka63.ui.map.landing

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.ui.map.GoogleMapGetter
import air.ru.samis.pribyvalka63.ui.map.MarkerUtils
import air.ru.samis.pribyvalka63.ui.map.controllers.DiscreteScaleController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable

import android.app.Activity
import android.content.Context
import android.location.Location
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

abstract class MapStateController(private val mListener: MapStateControllerListener) : DiscreteScaleController.OnScaleChangedListener,
        GoogleMap.OnMapLongClickListener, GoogleMapGetter, OnMapReadyCallback, GoogleMap.OnCameraIdleListener {


    /**
     * Negative until the first onScaleChanged call. While negative, prepareCurrentPointsForScale
     * falls back to the map's zoom and moveCameraToMarkers fits bounds instead of recentering.
     */
    private var lastScale: Double = -1.0

    // Может быть null до создания гугл мапы
    protected var map: GoogleMap? = null
        private set

    val activity: Activity?
        get() = mListener.getActivity()
    var points: MutableList<Pointable> = mutableListOf()
        protected set

    val cameraController: MapCameraController
        get() = mListener.cameraController
    /**
     * Created in init with this controller as its owner; it receives each scale-filtered list and
     * performs drawing, hiding and removal.
     */
    val mMarkerController: MapMarkerController

    /**
     * Once the map is available, this takes the map's camera-idle events, reselects points for the
     * last known scale and then draws them. Markers are set before drawing so that drawMarkers
     * shows the fresh selection.
     */
    open fun onStateEnable() {
        if (TransArrival63App.checkGoogleApiAvailability() && points != null) {
            getMapAsync { googleMap ->
                this@MapStateController.map = googleMap
                googleMap.setOnCameraIdleListener(this@MapStateController)
                mMarkerController.setMarkers(prepareCurrentPointsForScale(lastScale, googleMap, points))
                drawMarkers()
            }
        }
    }

    /**
     * Only appends, and duplicates are kept; nothing is redrawn until notifyPointsChanged,
     * onStateEnable or a scale event.
     */
    fun addPoints(newPoints: Collection<Pointable>) {
        points.addAll(newPoints)
    }

    abstract fun onSearch()

    abstract fun onSearchClosed()

    /**
     * In search mode the marker controller still receives new markers through setMarkers, but they
     * are not drawn here.
     */
    protected fun drawMarkers() {
        if (isSearchMode) {
            return
        }
        mMarkerController.drawMarkers()
    }

    val userLocation: Location?
        get() = NavFactory.currentLocation

    override fun onCameraIdle() {

    }

    /**
     * The manual address is cleared first, even when the tapped point is then rejected as out of
     * bounds.
     */
    override fun onMapLongClick(latLng: LatLng) {
        GeolocationHelper.getInstance().setManualAddress(null)
        // добавляем если в рамках города
        val navigation = NavFactory.navigation;
        if (!INavigation.checkLocInAllowedBounds(latLng.latitude, latLng.longitude)) {
            val activity: Context? = this.activity;
            if (activity!=null) {
                Toast.makeText(activity, activity.getString(R.string.tooFarFromCity), Toast.LENGTH_SHORT).show()
            }
            return
        }
        navigation.freezeLocation(latLng.latitude, latLng.longitude)
        // The camera moves to the navigation's lat/long after freezing, not directly to the tapped
        // coordinates.
        cameraController.moveCameraSmoothly(CameraUpdateFactory.newLatLng(LatLng(navigation.lat, navigation.long)), false)
    }

    /**
     * Caching the map lets later getMapAsync calls answer at once; the callback then runs the same
     * refresh as notifyPointsChanged.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setOnCameraIdleListener(this)
        notifyPointsChanged()
    }

    /**
     * Without a map, this requests one with itself as callback, so onMapReady repeats the refresh
     * later.
     */
    open fun notifyPointsChanged() {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            val map = map
            if (map == null) {
                getMapAsync(this)
            } else {
                mMarkerController.setMarkers(prepareCurrentPointsForScale(lastScale, map, points))
                drawMarkers()
            }
        }
    }

    /**
     * Stores the scale, so later refreshes from onStateEnable and notifyPointsChanged reuse it
     * instead of the map zoom.
     */
    override fun onScaleChanged(scale: Double) {
        lastScale = scale
        mMarkerController.setMarkers(prepareCurrentPointsForScale(scale, null, points))
        drawMarkers()
    }

    /**
     * Does nothing for a null or empty list or when Google APIs are unavailable.
     */
    fun moveCameraToMarkers(markers: List<Pointable>?) {
        if (TransArrival63App.checkGoogleApiAvailability() && markers != null && !markers.isEmpty()) {
            val update: CameraUpdate
            // Before any scale is known, the camera fits all points with zero padding; afterwards
            // only the center changes.
            if (lastScale < 0) {
                val bounds = MapCameraController.getBoundsForPoints(markers)
                update = CameraUpdateFactory.newLatLngBounds(bounds, 0)

            } else {
                // центр камеры — среднее по координатам точек
                var lat = 0.0
                var lng = 0.0
                for (marker in markers) {
                    lat += marker.latitude
                    lng += marker.longitude
                }
                // Example: points (53.0, 50.0) and (53.2, 50.2) give the center (53.1, 50.1).
                update = CameraUpdateFactory.newLatLng(LatLng(lat / markers.size, lng / markers.size))
            }
            cameraController.moveCameraSmoothly(update, true)
        }
    }

    override fun onScaleNotChanged() {
        drawMarkers()
    }

    /**
     * With a negative scale, map must be non-null because its zoom is read; the result is whatever
     * MarkerUtils.getPointsForScale selects from list.
     */
    protected fun prepareCurrentPointsForScale(scale: Double, map: GoogleMap?, list: List<Pointable>): List<Any> {
        var scale = scale
        if (scale < 0) {
            // масштаб ещё не задан — берём текущий зум карты
            scale = map!!.cameraPosition.zoom.toDouble()
        }
        return MarkerUtils.getPointsForScale(list, scale)
    }

    interface MapStateControllerListener {
        val cameraController: MapCameraController
        fun getMapAsync(listener: OnMapReadyCallback)
        fun getActivity(): Activity?
        val isSearchMode: Boolean
    }

    open fun onPanelCollapsed() {

    }

    open fun onPanelExpanded() {

    }

    fun removeAll() {
        mMarkerController.removeAll()
    }

    /**
     * Only hides markers, like hideAll; removeAll is the call that removes them.
     */
    open fun onStateDisable() {
        mMarkerController.hideMarkers()
    }

    fun hideAll() {
        mMarkerController.hideMarkers()
    }

    /**
     * Answers synchronously once a map is cached; otherwise the listener's host delivers the map
     * later.
     */
    override fun getMapAsync(listener: OnMapReadyCallback) {
        val map = map
        if (map == null) {
            mListener.getMapAsync(listener)
        } else {
            listener.onMapReady(map)
        }
    }

    val isSearchMode: Boolean
        get() = mListener.isSearchMode

    init {
        mMarkerController = MapMarkerController(this)
    }
}
