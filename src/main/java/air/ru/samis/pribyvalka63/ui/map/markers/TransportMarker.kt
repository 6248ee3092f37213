/*
 * A map marker for a single transport vehicle. Its icon is drawn by filling one cached
 * TransportMarkerView with the transport and rendering that view to a bitmap. The constructor also
 * picks pin, icon, border color and a type tag from the transport's type index.
 */
package air.ru.samis.pribyvalka63.ui.map.markers

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.UiUtils
import air.ru.samis.pribyvalka63.ui.map.IconViewCashedHolder
import air.ru.samis.pribyvalka63.ui.map.TransportMarkerView

import com.google.android.gms.maps.model.BitmapDescriptor

class TransportMarker(private val transport: Transport) : AbsMarker(transport) {
    /**
     * These four values are set once in init from transport.transIndex.
     */
    private var pinResId: Int
    private var iconResId: Int
    private var borderColor: Int
    private var transTypeTag: Int
    /**
     * Each call reconfigures the shared cached view with this transport and renders it, so the
     * icon reflects the transport's data at the time of the call.
     */
    override fun getIcon(): BitmapDescriptor {
            val view = inflateView()
            view.setTransport(transport)
            return UiUtils.iconFromView(view, 0, 0)
        }

    companion object {
        private const val TRAM_TYPE_TAG = 0
        private const val TROLL_TYPE_TAG = 1
        private const val BUS_TYPE_TAG = 2
        private const val COMMBUS_TYPE_TAG = 3
        private const val TAG = "transportDoubleMarker"
        /**
         * The view is stored under TAG on the first call and reused afterwards, so every
         * TransportMarker renders through the same view instance.
         */
        private fun inflateView(): TransportMarkerView {
            var v: TransportMarkerView? = IconViewCashedHolder.getInstance().get(TAG) as TransportMarkerView?
            if (v == null) {
                v = TransportMarkerView.newInstance(TransArrival63App.appContext)
                IconViewCashedHolder.getInstance().put(TAG, v)
            }
            return v
        }
    }

    init {
        // Tram and trolleybus each match both an index constant and a type constant, while
        // commercial bus matches only its index. Any other value, plain buses included, gets the
        // bus pin, bus border color and BUS_TYPE_TAG.
        when (transport.transIndex) {
            TransType.TRAM_INDEX, TransType.TRAM -> {
                pinResId = R.drawable.tram_pin
                iconResId = R.drawable.map_tram
                borderColor = R.color.map_icon_border_tram
                transTypeTag = TRAM_TYPE_TAG
            }
            TransType.TROLL_INDEX, TransType.TROLLEYBUS -> {
                pinResId = R.drawable.troll_pin
                iconResId = R.drawable.map_troll
                borderColor = R.color.map_icon_border_troll
                transTypeTag = TROLL_TYPE_TAG
            }
            TransType.COMM_BUS_INDEX -> {
                pinResId = R.drawable.pin_orange
                iconResId = R.drawable.map_bus
                borderColor = R.color.map_icon_border_comm
                transTypeTag = COMMBUS_TYPE_TAG
            }
            else -> {
                pinResId = R.drawable.autobus_pin
                iconResId = R.drawable.map_bus
                borderColor = R.color.map_icon_border_bus
                transTypeTag = BUS_TYPE_TAG
            }
        }
    }
}
