/*
 * Map state for path finding that draws the found route with its start and end markers and keeps
 * them in step with the shared last result. While the state is enabled it subscribes to
 * FoundPathHolder, which delivers new results to onFoundRouteUpdate; disabling hides everything
 * and unsubscribes. The two markers are created once and then updated in place. ShortestPathDrawer
 * owns the route lines and stop markers and supplies the bounds used to frame the camera. Search
 * mode hides the drawing and closing the search redraws it, while a long press sends the pressed
 * point out as a broadcast.
 */
package air.ru.samis.pribyvalka63.pathfind.ui.map

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.pathfind.FoundPathHolder
import air.ru.samis.pribyvalka63.pathfind.PathFindData
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.ui.map.landing.MapStateController
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder
import android.content.Intent
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker

class PathFindMapStateController(listener: MapStateController.MapStateControllerListener) :
    MapStateController(listener),
    FoundPathHolder.OnPathFoundUpdateListener {

    private var fromMarker: Marker? = null
    private var toMarker: Marker? = null
    private val mDrawer = ShortestPathDrawer(this)

    /**
     * Does nothing when Google APIs are unavailable. Without route bounds the camera centres at
     * zoom 16 on the user's location, or on a fixed fallback point when there is none. Otherwise
     * it fits the padded route box with no extra pixel padding.
     */
    private fun moveCameraToRoute() {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            val bounds = mDrawer.bounds
            if (bounds == null) {
                val userLocation = userLocation
                val latLng: LatLng
                if (userLocation != null) {
                    //есть позиция
                    latLng = LatLng(userLocation.latitude, userLocation.longitude)
                } else {
                    latLng = LatLng(53.212927, 50.14754)
                }
                cameraController.moveCameraSmoothly(CameraUpdateFactory.newLatLngZoom(latLng, 16f), false)
            } else {
                // The drawer returns bounds as minLat, minLng, maxLat, maxLng, which become the
                // southwest and northeast corners here.
                cameraController.moveCameraSmoothly(CameraUpdateFactory.newLatLngBounds(LatLngBounds(
                    LatLng(bounds[0], bounds[1]),
                    LatLng(bounds[2], bounds[3])
                ), 0), true)
            }
        }
    }

    override fun onFoundRouteUpdate(data: PathFindData) {
        // Everything waits for the map to be ready, so the markers and route appear only once the
        // map is available.
        getMapAsync { googleMap ->
            if (toMarker != null) {
                // An existing marker gets the new options copied onto it instead of a second
                // marker being added.
                MarkerFactory.asToMarker(data.toLatLng).saveOptionsTo(toMarker!!)
            } else {
                val marker = MarkerFactory.asToMarker(data.toLatLng)
                toMarker = googleMap.addMarker(marker.markerOptions)
                // Metadata is registered only when a marker is first created; later updates keep
                // that entry.
                MarkersMetadataHolder.getInstance().put(toMarker, marker.metaData)
            }
            if (fromMarker != null) {
                MarkerFactory.asFromMarker(data.fromLatLng, data.fromAddress).saveOptionsTo(fromMarker!!)
            } else {
                val marker = MarkerFactory.asFromMarker(data.fromLatLng, data.fromAddress)
                fromMarker = googleMap.addMarker(marker.markerOptions)
                MarkersMetadataHolder.getInstance().put(fromMarker, marker.metaData)
            }
            mDrawer.setData(data.actions)
            mDrawer.draw()
            val actions = data.actions
            // A null or empty action list clears the drawn route but leaves the camera where it
            // is.
            if (actions != null && !actions.isEmpty()) {
                moveCameraToRoute()
            }
        }
    }

    override fun onMapLongClick(latLng: LatLng) {
        // The manual address is cleared before the pressed coordinates go out as latitude and
        // longitude extras. Nothing is sent if there is no activity.
        GeolocationHelper.getInstance().setManualAddress(null)
        val intent = Intent().apply {
            action = PathFindFragment.BROADCAST_DEST_COORDS
            putExtra(PathFindFragment.LAT_KEY, latLng.latitude)
            putExtra(PathFindFragment.LNG_KEY, latLng.longitude)
        }
        activity?.sendBroadcast(intent)
    }

    /**
     * Both scale callbacks only redraw the stop markers held by the drawer.
     */
    override fun onScaleChanged(scale: Double) {
        mDrawer.refreshMarkers()
    }

    override fun onScaleNotChanged() {
        mDrawer.refreshMarkers()
    }

    override fun onSearch() {
        if (toMarker != null) {
            toMarker!!.isVisible = false
        }
        if (fromMarker != null) {
            fromMarker!!.isVisible = false
        }
        mDrawer.hide()
    }

    /**
     * show redraws the whole route from the held actions rather than just restoring its
     * visibility.
     */
    override fun onSearchClosed() {
        if (toMarker != null) {
            toMarker!!.isVisible = true
        }
        if (fromMarker != null) {
            fromMarker!!.isVisible = true
        }
        mDrawer.show()
    }

    override fun onStateDisable() {
        super.onStateDisable()
        if (toMarker != null) {
            toMarker!!.isVisible = false
        }
        if (fromMarker != null) {
            fromMarker!!.isVisible = false
        }
        // Unsubscribing stops new results from drawing on the map while this state is inactive.
        FoundPathHolder.instance.unSubscribe(this)
        mDrawer.hide()
    }

    override fun onStateEnable() {
        super.onStateEnable()
        if (fromMarker != null) {
            fromMarker!!.isVisible = true
        }
        if (toMarker != null) {
            toMarker!!.isVisible = true
        }
        FoundPathHolder.instance.subscribe(this)
        // The last found path is replayed unless the drawer already holds it, so returning to
        // this state restores it, or shows one found while disabled, without a new search.
        val data = FoundPathHolder.instance.lastData
        if (data != null && mDrawer.data !== data.actions) {
            onFoundRouteUpdate(data)
        }
        mDrawer.show()
        // The camera is framed on every enable, even when no new path arrived.
        moveCameraToRoute()
    }
}
