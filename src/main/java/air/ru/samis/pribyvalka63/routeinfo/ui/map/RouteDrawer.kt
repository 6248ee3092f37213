package air.ru.samis.pribyvalka63.routeinfo.ui.map

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.ui.map.GoogleMapGetter
import androidx.annotation.ColorRes
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/**
 * Draws rout passage on google map.
 */
class RouteDrawer(
    /**
     * Provides the map to draw on.
     */
    private val mapGetter: GoogleMapGetter
) {
    /**
     * Route to render.
     */
    var data: DoubleArray? = null

    /**
     * Drawed route. We need it to remove old route easily.
     */
    private var mPolyline: Polyline? = null

    /**
     * Set by hide and cleared by drawRoute, so a line whose map callback runs after hide is added
     * hidden.
     */
    private var mHidden = false

    /**
     * Draws the saved route with the colour of `type`.
     */
    fun drawRoute(type: LineType) {
        // The old line is removed before the null check, so calling this with no data still clears
        // the previous route from the map.
        if (mPolyline != null) {
            mPolyline!!.remove()
            mPolyline = null
        }
        mHidden = false
        val data = data ?: return
        mapGetter.getMapAsync { map ->
            val lineOptions = PolylineOptions()
                    .visible(!mHidden)
                    .color(TransArrival63App.appContext.resources.getColor(type.colorRes))
            // Data is flat latitude/longitude pairs, so its length must be even. For example,
            // [53.2, 50.1, 53.3, 50.2] gives two points.
            for (i in data.indices step 2) {
                val (latitude, longitude) = data[i] to data[i + 1]
                lineOptions.add(LatLng(latitude, longitude))
            }
            // mPolyline is set only when the map callback runs; a line that an earlier call's
            // callback added since this drawRoute began is removed here.
            mPolyline?.remove()
            mPolyline = map.addPolyline(lineOptions)
        }
    }

    /**
     * Hides current route.
     */
    fun hide() {
        mHidden = true
        if (mPolyline != null) {
            // The line is hidden, not removed. The next drawRoute removes it.
            mPolyline!!.isVisible = false
        }
    }

    enum class LineType(@ColorRes val colorRes: Int) {
        INACTIVE(R.color.inactive_line_color),
        BUS(R.color.bus_line_color),
        TROLLEYBUS(R.color.trolleybus_line_color),
        TRAM(R.color.tram_line_color),
        COMM_BUS(R.color.map_icon_border_comm),
        AFOOT(R.color.afoot_line_color)
    }
}
