/*
 * Map state that shows stops and the vehicles in view. Stops come from GeolocationHelper list
 * updates. Vehicles are fetched for the visible area on a background thread each time the camera
 * stops, then refetched every 10 seconds. notifyPointsChanged merges both into the drawn points.
 * Subscriptions run between onStateEnable and onStateDisable; expanding the panel disables the
 * state and collapsing it enables it again.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui.map

import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.PublicAPI
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.map.landing.MapStateController
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable
import air.ru.samis.pribyvalka63.ui.stops.StopsListUpdateListener

import android.location.Location
import android.os.Handler
import android.os.Looper

import com.google.android.gms.maps.model.LatLng

import kotlin.concurrent.thread

class StopsMapStateController(listener: MapStateController.MapStateControllerListener) : MapStateController(listener), StopsListUpdateListener, INavigation.LocationListener {
    private val stops: MutableList<Stop> = mutableListOf()

    /**
     * Replaced as a whole by each fetch thread, never modified in place.
     */
    private var transports: MutableList<Transport> = mutableListOf()

    private var location: Location? = null
    /**
     * Latest vehicle fetch; the next camera idle interrupts it before starting another.
     */
    private var transportThread: Thread? = null;

    /**
     * Holds the pending 10-second refresh, cleared on each camera idle and on disable.
     */
    val handler = Handler()
    override fun onSearchClosed() {
        drawMarkers()
    }

    override fun notifyPointsChanged() {
        // Builds a new list each time, with stops first and vehicles after them.
        val p = mutableListOf<Pointable>()
        p.addAll(stops)
        p.addAll(transports)
        points = p
        super.notifyPointsChanged()
    }

    override fun onSearch() {
        hideAll()
    }

    override fun onStateDisable() {
        super.onStateDisable()
        GeolocationHelper.getInstance().unsubscribeStopsListUpdateListener(this)
        NavFactory.navigation.unsubscribe(this)
        location = null
        // Cancels the pending refresh so no further fetches are scheduled while disabled.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStateEnable() {
        super.onStateEnable()
        GeolocationHelper.getInstance().subscribeStopsListUpdateListener(this)
        NavFactory.navigation.subscribe(this)
    }

    /**
     * Flattens each union's per-type map of stops; unions without a map are skipped. A union with
     * bus [A, B] and tram [C] adds A, B and C.
     */
    override fun onStopsListUpdate(data: MutableList<StopsByNameUnion>) {
        synchronized(stops, {
            stops.clear()
            for (union in data) {

                val stopsByType = union.stopsByTransType ?: continue
                for (e in stopsByType) {
                    val list = e.value
                    stops.addAll(list)
                }
            }
        })
        notifyPointsChanged()
    }

    @Synchronized
    override fun onLocationChanged(location: Location) {
        this.location = location
    }

    override fun onMapLongClick(latLng: LatLng) {
        super.onMapLongClick(latLng)
        GeolocationHelper.getInstance().setSearchInFavorOnly(false)
    }


    override fun onCameraIdle() {
        // Stops the previous fetch and refresh so only one loop runs per camera position.
        transportThread?.interrupt()
        handler.removeCallbacksAndMessages(null)

        // With no map yet, nothing is fetched and no refresh is scheduled.
        val map = this.map ?: return
        val bounds = map.projection.visibleRegion.latLngBounds

        val center: LatLng = map.cameraPosition.target

        val radius: Int
        val distNE = GeolocationHelper.getDistBetween(center.latitude, center.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude)
        val distSW = GeolocationHelper.getDistBetween(center.latitude, center.longitude,
                bounds.southwest.latitude, bounds.southwest.longitude)

        // The radius is the larger distance from the centre to the two corners; for 800 to the
        // north-east and 820 to the south-west it is 820.
        radius = maxOf(distNE, distSW).toInt()

        transportThread = thread {
            transports = PublicAPI.getSurroundingTransports(center.latitude, center.longitude, radius, 1000).toMutableList()

            val mainHandler = Handler(Looper.getMainLooper())

            mainHandler.post {
                // A fetch that ends after onStateDisable (which clears location) draws nothing.
                if (location == null) return@post
                notifyPointsChanged()
                // Each drawn result schedules another camera idle, which refetches for wherever
                // the camera then is.
                handler.postDelayed({
                    onCameraIdle()
                }, 10000L)
            }
        }
    }

    override fun onPanelExpanded() {
        super.onPanelExpanded()
        onStateDisable()
    }

    override fun onPanelCollapsed() {
        super.onPanelCollapsed()
        onStateEnable()
    }
}
