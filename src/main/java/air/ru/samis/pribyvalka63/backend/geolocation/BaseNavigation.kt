/*
 * Keeps the shared stored fix and the subscriber list for location sources. Subclasses pass raw
 * fixes to setLastLoc, which replaces points rejected by INavigation.checkLocInAllowedBounds with
 * INavigation.defaultLoc and stamps lastUpdate, and then call notifyLocationChanged to push the
 * fix to subscribers. Freezing pins a caller-given point and stops updates through navTerminate.
 * Unfreezing restarts them through navInit(true).
 */
package air.ru.samis.pribyvalka63.backend.geolocation

import android.location.Location

import java.util.ArrayList
import java.util.Calendar

abstract class BaseNavigation : INavigation {
    private val ownCallbacks = ArrayList<INavigation.LocationListener>()
    protected var mLastLocBySensor: Location? = null

    protected var lastBestLoc: Location = INavigation.defaultLoc
    protected var lastUpdate: Long = 0
    protected var freezed = false

    protected var locationChanged = true

    /**
     * A new subscriber gets the current stored fix at once, so it does not wait for the next
     * sensor update.
     */
    override fun subscribe(listener: INavigation.LocationListener) {
        ownCallbacks.add(listener)
        listener.onLocationChanged(lastBestLoc)
    }

    override fun unsubscribe(listener: INavigation.LocationListener) {
        ownCallbacks.remove(listener)
    }

    /**
     * Returns the most accurate information from latest navInit() request.
     *
     * @return the most accurate location fix, or null if not known.
     */
    override fun getBestLocation(): Location? =
        lastBestLoc

    override fun getLat(): Double {
            val location = bestLocation
            return location?.latitude ?: -1.0
        }

    override fun getLong(): Double {
            val location = bestLocation
            return location?.longitude ?: -1.0
        }

    /**
     * Returns distance in meters to point
     *
     * @param lat1 point latitude
     * @param long1 point longitude
     * @return distance in meters or -1 if getBestLocation() return null value
     */
    override fun getDistTo(lat1: Double, long1: Double): Double {
        // Measures from the getLat/getLong values rather than from loc, and
        // Location.distanceBetween writes the metres into results[0].
        return bestLocation?.let { loc ->
            val results = FloatArray(1)
            Location.distanceBetween(lat, long, lat1, long1, results)
            results[0].toDouble()
        } ?: -1.0
    }

    protected open fun notifyLocationChanged(location: Location) {
        for (listener in ownCallbacks)
            listener.onLocationChanged(location)
    }

    /**
     * Read-and-clear: the first call after a change returns true, and later calls return false
     * until locationChanged is set again.
     */
    fun isLocationChanged(): Boolean {
        val res = locationChanged
        locationChanged = false
        return res
    }

    /**
     * lastUpdate holds wall-clock millis, and subclasses compare it with the current time to
     * throttle deliveries.
     */
    protected fun setLastLoc(lastLoc: Location) {
        lastBestLoc = filterLoc(lastLoc)
        lastUpdate = Calendar.getInstance().timeInMillis
    }

    protected fun filterLoc(loc: Location): Location {
        return if (!INavigation.checkLocInAllowedBounds(loc.latitude, loc.longitude)) {
            INavigation.defaultLoc
        } else {
            loc
        }
    }

    /**
     * freezed is set first; while it stays set, the subclasses' navInit only re-delivers
     * lastBestLoc instead of reading sensors.
     */
    override fun freezeLocation(lat: Double, long: Double) {
        freezed = true
        navTerminate()
        val loc = Location("gps")
        loc.latitude = lat
        loc.longitude = long
        setLastLoc(loc)
        notifyLocationChanged(lastBestLoc)
    }

    override fun unfreezeLocation(): Boolean {
        freezed = false
        return navInit(true)
    }
}
