/*
 * Keeps one marker at the user's position. The fragment subscribes to location updates in onResume
 * and unsubscribes in onPause. Each update requests the map. onMapReady then moves the existing
 * marker to the current navigation position, or on the first call creates it, records its metadata
 * and centres the camera at zoom 14. onDestroy removes the marker and its metadata entry.
 */
package air.ru.samis.pribyvalka63.ui.map.fragments

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.ui.map.markers.AbsMarker
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder
import air.ru.samis.pribyvalka63.ui.map.markers.UserMarker

import android.location.Location

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker

abstract class UserMarkerMapFragment : SupportMapFragment(),
        INavigation.LocationListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener {

    /**
     * Null until the first onMapReady creates the marker.
     */
    private var mMarker: Marker? = null

    override fun onDestroy() {
        super.onDestroy()

        mMarker?.let {
            it.remove()
            MarkersMetadataHolder.getInstance().remove(mMarker)
        }
    }

    override fun onLocationChanged(location: Location) {
        if (TransArrival63App.checkGoogleApiAvailability()) {
            // Sends each update through onMapReady, so subclass overrides of onMapReady run again
            // on every location change.
            getMapAsync(this)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMarker?.let {
            it.position = NavFactory.currentLatLng
        } ?: run {
            val userMarker: AbsMarker = UserMarker()

            mMarker = googleMap.addMarker(userMarker.markerOptions)
            MarkersMetadataHolder.getInstance().put(mMarker, userMarker.metaData)

            // Only the first placement moves the camera; later updates move the marker and leave
            // the camera where it is.
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(userMarker.position, 14f))
        }
    }

    override fun onPause() {
        super.onPause()

        NavFactory.navigation.unsubscribe(this)
    }

    override fun onResume() {
        super.onResume()

        NavFactory.navigation.subscribe(this)
    }
}
