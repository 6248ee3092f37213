/*
 * Lazily creates one shared INavigation and exposes its best location and a LatLng. It picks
 * GmsNavigation when TransArrival63App.checkGoogleApiAvailability() returns true and
 * NativeNavigation otherwise.
 */
package air.ru.samis.pribyvalka63.backend.geolocation

import air.ru.samis.pribyvalka63.TransArrival63App

import android.location.Location
import android.util.Log

import com.google.android.gms.maps.model.LatLng

object NavFactory {
    private var instance: INavigation? = null

    /** For callers written against the getter form. */
    @JvmStatic
    fun getCurrentLocation(): Location? = currentLocation

    /**
     * The JVM getter is renamed so it does not clash with getCurrentLocation() above, which has
     * the same JVM signature.
     */
    @get:JvmName("currentLocationValue")
    val currentLocation: Location?
        get() = navigation.getBestLocation()

    @JvmStatic
    fun getNavigation(): INavigation = navigation

    @get:JvmName("navigationValue")
    val navigation: INavigation
        get() {
            // The first read of navigation, or of any property built on it, runs init(). Later
            // reads reuse the same instance.
            if (instance == null)
                init()
            return instance!!
        }

    private fun init() {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            instance = GmsNavigation(TransArrival63App.appContext)
            Log.e("NavHelper", "GmsNav enabled")
        } else {
            instance = NativeNavigation(TransArrival63App.appContext)
            Log.e("NavHelper", "NativeNav enabled")
        }
    }

    /**
     * Only a positive latitude counts as a real position. With lat 0.0 or below, the result is
     * built from INavigation.defaultLoc instead.
     */
    val currentLatLng: LatLng
        get() = if (navigation.lat > 0)
            LatLng(navigation.lat, navigation.long)
        else
            LatLng(INavigation.defaultLoc.latitude, INavigation.defaultLoc.longitude)
}
