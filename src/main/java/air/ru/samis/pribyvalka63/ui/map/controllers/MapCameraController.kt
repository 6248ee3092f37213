/*
 * Computes padded lat/lng bounds for a route line or a set of points, and moves a Google map
 * camera with a given update. The bounds helpers are companion functions that read only their
 * arguments. moveCameraSmoothly waits for the map object and then for the map to load before it
 * animates, and it can cap the final zoom.
 */
package air.ru.samis.pribyvalka63.ui.map.controllers

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.ui.map.GoogleMapGetter
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class MapCameraController(private val mapGetter: GoogleMapGetter) {
    companion object{
         /**
          * Reads data as flat latitude, longitude pairs, so it needs an even, non-zero length. The
          * box grows by a quarter of its larger span on every side. For example, lat 53.1–53.3 and
          * lng 50.0–50.1 give a diff of 0.05 and bounds of 53.05–53.35 by 49.95–50.15.
          */
         fun getBoundsForLine(data: DoubleArray): LatLngBounds {
            var maxLat = data[0]
            var maxLng = data[1]
            var minLat = maxLat
            var minLng = maxLng
            var i = 0
            while (i < data.size) {
                val lat = data[i]
                val lng = data[i + 1]
                if (maxLat < lat) {
                    maxLat = lat
                }
                if (minLat > lat) {
                    minLat = lat
                }
                if (maxLng < lng) {
                    maxLng = lng
                }
                if (minLng > lng) {
                    minLng = lng
                }
                i += 2
            }
            val diff = Math.max((maxLat - minLat) / 4, (maxLng - minLng) / 4)
            minLat -= diff
            minLng -= diff
            maxLat += diff
            maxLng += diff
            val southWest = LatLng(minLat, minLng)
            val northEast = LatLng(maxLat, maxLng)
            return LatLngBounds(southWest, northEast)
        }
        /**
         * Unpacks the array from getCameraBoundsForPoints in its order: min lat, min lng, max lat,
         * max lng.
         */
        fun getBoundsForPoints(list: List<Pointable>): LatLngBounds {
            val bd = getCameraBoundsForPoints(list)
            val sw = LatLng(bd[0], bd[1])
            val ne = LatLng(bd[2], bd[3])
            return LatLngBounds(sw, ne)
        }
        @JvmStatic
        fun getCameraBoundsForPoints(points: List<Pointable>): DoubleArray {
            var maxLat = 0.0
            var minLat = 1000.0
            var minLng = 1000.0
            var maxLng = 0.0
            for (point in points) {
                if (maxLat < point.latitude)
                    maxLat = point.latitude
                if (minLat > point.latitude)
                    minLat = point.latitude
                if (maxLng < point.longitude)
                    maxLng = point.longitude
                if (minLng > point.longitude)
                    minLng = point.longitude
            }
            val diff = Math.max((maxLat - minLat) / 2, (maxLng - minLng) / 2)
            minLat -= diff
            minLng -= diff
            maxLat += diff
            maxLng += diff
            return doubleArrayOf(minLat, minLng, maxLat, maxLng)
        }
    }

    /**
     * update must be non-null, because it is forced with !! inside the callback. Nothing happens
     * when the Google API check fails.
     */
    fun moveCameraSmoothly(update: CameraUpdate?, correctZoom: Boolean) {
        if (!TransArrival63App.checkGoogleApiAvailability()) {
            return
        }
        mapGetter.getMapAsync { googleMap ->
            googleMap.setOnMapLoadedCallback {
                googleMap.animateCamera(update!!, 200, object : GoogleMap.CancelableCallback {
                    override fun onCancel() {

                    }

                    // With correctZoom, a finished 200 ms animation that ends above zoom 16 is
                    // snapped back to 16. A cancelled animation skips this cap.
                    override fun onFinish() {
                        if (correctZoom) {
                            var cur = googleMap.cameraPosition.zoom
                            if (cur > 16) {
                                cur = 16f
                                googleMap.moveCamera(CameraUpdateFactory.zoomTo(cur))
                            }
                        }
                    }
                })
            }
        }
    }
}
