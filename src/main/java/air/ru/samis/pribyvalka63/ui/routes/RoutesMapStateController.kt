/*
 * Keeps the vehicle markers on the routes map in line with the camera. Each time the camera
 * settles, a background thread fetches the transports within a radius that covers the visible
 * region, and the main thread swaps them into points and redraws the markers. Each result
 * schedules another pass ten seconds later, so the markers keep refreshing. A new camera move, or
 * disabling the state, cancels the pending pass.
 */
package air.ru.samis.pribyvalka63.ui.routes

import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.ui.map.MarkerUtils
import air.ru.samis.pribyvalka63.ui.map.landing.MapStateController

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion

import kotlin.concurrent.thread
import kotlin.math.max

class RoutesMapStateController(listener: MapStateController.MapStateControllerListener) : MapStateController(listener) {
    private var transportThread: Thread? = null
    override fun onCameraIdle() {
        transportThread?.interrupt()
        // Dropping the pending refresh keeps a single polling chain running.
        handler.removeCallbacksAndMessages(null)

        val map = map ?: return

        val visibleRegion: VisibleRegion = map.projection.visibleRegion
        val bounds = visibleRegion.latLngBounds

        val target = map.cameraPosition.target
        val center = LatLng(target.latitude, target.longitude)

        val dist1 = GeolocationHelper.getDistBetween(
            center.latitude,
            center.longitude,
            bounds.northeast.latitude,
            bounds.northeast.longitude
        )
        val dist2 = GeolocationHelper.getDistBetween(
            center.latitude,
            center.longitude,
            bounds.southwest.latitude,
            bounds.southwest.longitude
        )


        // The larger distance from the target to the two opposite corners, so the search circle
        // covers the whole visible rectangle.
        val radius = max(dist1, dist2).toInt()


        transportThread = thread {
            val transports = PublicAPI.getSurroundingTransports(target.latitude, target.longitude, radius, 1000)
            // Kept to compare with transportThread on the main thread, because interrupt alone may
            // not stop the request.
            val fetch = Thread.currentThread()


            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // A fetch that a later camera idle replaced leaves the points and the refresh to
                // the later one.
                if (transportThread !== fetch) return@post
                points.clear()
                points.addAll(transports)
                mMarkerController.markers = MarkerUtils.collectionAsMarkers(points)
                mMarkerController.onMapReady(map)
                // Re-running onCameraIdle with the same camera gives a refresh every ten seconds.
                this.handler.postDelayed({
                    onCameraIdle()
                }, 10000)
            }
        }
    }

    /**
     * Holds the scheduled refreshes that onCameraIdle and onStateDisable clear.
     */
    val handler = Handler()

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)

        mMarkerController.markers = MarkerUtils.collectionAsMarkers(points)

        Log.e("onMapReady", "onMapReady")

        googleMap.setOnCameraIdleListener(this)
        // Fetches at once rather than waiting for the first camera move.
        onCameraIdle()
    }

    override fun onSearch() {
        hideAll()
    }

    override fun onSearchClosed() {
        drawMarkers()
    }

    override fun onStateEnable() {
        super.onStateEnable()
        getMapAsync(this)
    }

    override fun onStateDisable() {
        super.onStateDisable()
        // Stops the polling chain; a fetch already under way can still post its result.
        handler.removeCallbacksAndMessages(null)
    }

}
