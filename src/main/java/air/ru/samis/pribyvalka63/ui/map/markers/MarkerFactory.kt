/*
 * Turns Pointable objects into map markers by choosing a marker class from the object's runtime
 * type. It also builds the selected-stop marker and the route start and end markers. The start and
 * end markers wrap bare coordinates in anonymous Pointable objects.
 */
package air.ru.samis.pribyvalka63.ui.map.markers

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.pathfind.ui.map.FromMarker
import air.ru.samis.pribyvalka63.pathfind.ui.map.ToMarker
import air.ru.samis.pribyvalka63.search.Building
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.ui.map.StopMarker

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng

object MarkerFactory {

    /**
     * The checks run in order and the first match wins, so an object that is both a ClusterPoint
     * and another listed type becomes a ClusterMarker. Any type not listed falls through to a
     * plain default pin.
     */
    fun asMarker(pointable: Pointable): AbsMarker {
        return if (pointable is ClusterPoint) {
            ClusterMarker(pointable)
        } else if (pointable is Stop) {
            StopMarker(pointable)
        } else if (pointable is Building) {
            BuildingMarker(pointable)
        } else if (pointable is Monument) {
            MonumentMarker(pointable)
        } else if (pointable is Toponym) {
            ToponymMarker(pointable)
        } else if (pointable is UserMessage) {
            MessageMarker(pointable)
        } else if (pointable is Tour) {
            TourMarker(pointable)
        } else if (pointable is Transport) {
            asDoubleMarker(pointable)
        } else {
            // Fallback marker with hue 0, which BitmapDescriptorFactory draws as a red default
            // pin.
            object : AbsMarker(pointable) {
                override fun getIcon(): BitmapDescriptor {
                        return BitmapDescriptorFactory.defaultMarker(0f)
                    }
            }
        }
    }

    /**
     * The transport must be non-null; a null argument throws before any marker is built.
     */
    fun asDoubleMarker(trans: Transport?): TransportMarker {
        return TransportMarker(trans!!)
    }

    fun selectedStop(st: Stop?): AbsMarker {
        return SelectedStopMarker(st)
    }

    /**
     * Wraps the coordinates in a Pointable with the localized start-point title and an empty
     * description. The title is resolved on every read. The address is the marker's description.
     */
    fun asFromMarker(latLng: LatLng, add: String?): AbsMarker {
        // The coordinates come from latLng, captured when the marker is built; the title string is
        // looked up again on every getTitle call.
        return FromMarker(object : Pointable {
            override fun getTitle(): String
                = TransArrival63App.appContext.getString(R.string.startPointHint);
            override fun getLatitude(): Double
                = latLng.latitude;
            override fun getLongitude(): Double
                = latLng.longitude;
            override fun getDescription(): String
                = ""
        }, add)
    }

    /**
     * Same as asFromMarker, but with the end-point title and no address.
     */
    fun asToMarker(latLng: LatLng): AbsMarker {
        // Unlike FromMarker, ToMarker receives only the Pointable and no address.
        return ToMarker(object : Pointable {
            override fun getTitle(): String
                = TransArrival63App.appContext.getString(R.string.endPointHint);
            override fun getLatitude(): Double
                = latLng.latitude;
            override fun getLongitude(): Double
                = latLng.longitude;
            override fun getDescription(): String
                = ""
        })
    }
}
