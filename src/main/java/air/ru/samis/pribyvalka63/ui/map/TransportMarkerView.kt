/*
 * Custom view that draws a vehicle marker: a pin image, a transport icon and an outlined route
 * number. newInstance inflates it from a layout, and onFinishInflate looks up the three child
 * views and fills them with a sample tram. setTransport then replaces the pin, icon, label and
 * stroke color by transport type and rotates the pin by the vehicle's angle. The child views stay
 * null until inflation finishes, so setTransport must not be called earlier.
 */
package air.ru.samis.pribyvalka63.ui.map

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

/**
 * Вью маркера транспортного средства
 */
class TransportMarkerView: RelativeLayout {

    protected var transTypeTag: Int = 0 //Константа для определения типа транспорта (Трамвай,троллейбус,автобус,коммерческий автобус)
    /**
     * Reused by every setTransport call; it holds only the latest rotation.
     */
    private val mat: Matrix = Matrix()

    protected var pinResId: Int = 0 //Идентификатор ресурса пина маркера
    protected var iconResId: Int = 0 //ИД картинки иконки транспорта, которая будет в мапе
    /**
     * A color resource id, not a color value; setTransport resolves it through getColor for the
     * label's outline.
     */
    protected var borderColor: Int = 0
    private var lblNumber: OutlineTextView? = null
    private var imgPin: ImageView? = null
    private var imgIcon: ImageView? = null

    companion object {
        private const val TRAM_TYPE_TAG: Int = 0
        private const val TROLL_TYPE_TAG: Int = 1
        private const val BUS_TYPE_TAG: Int = 2
        private const val COMMBUS_TYPE_TAG: Int = 3

        fun newInstance(context: Context): TransportMarkerView {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The layout's root must be this class for the cast to work, and inflating it calls
            // the (Context, AttributeSet) constructor.
            return inflater.inflate(R.layout.v_transport_marker, null, false) as TransportMarkerView
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        imgIcon = this.findViewById(R.id.imgTransMarkerIcon) as ImageView
        imgPin = this.findViewById(R.id.imgTransMarkerPin) as ImageView
        lblNumber = this.findViewById(R.id.lblTransMarkerNumber) as OutlineTextView

        // Runs on every inflation, so a fresh marker shows the sample tram until setTransport is
        // called with real data.
        setTestTransport()
    }

    /**
     * Устанавливаем тестовый транспорт (трамвай 226, повернутый на 90 градусов)
     */
    fun setTestTransport(){
        val trans: Transport = Transport()
        trans.angle = 90.0
        trans.number = "226"
        trans.transIndex = TransType.TRAM
        setTransport(trans)
    }

    /**
     * Устанавливает транспорт, которые будет отображаться на маркере Транспортного средства
     * @param transport транспортное средство, модель которого будет использоваться для отображения значка
     */
    fun setTransport(transport: Transport){

        // Both the index constant and the type constant count as a tram, and the trolleybus branch
        // works the same way. The commercial bus matches only its index, and any other value falls
        // to the bus case.
        if (transport.transIndex == TransType.TRAM_INDEX || transport.transIndex == TransType.TRAM) {
            pinResId = R.drawable.tram_pin
            iconResId = R.drawable.map_tram
            borderColor = R.color.map_icon_border_tram
            transTypeTag = TRAM_TYPE_TAG
        }
        else if (transport.transIndex == TransType.TROLL_INDEX || transport.transIndex == TransType.TROLLEYBUS) {
            pinResId = R.drawable.troll_pin
            iconResId = R.drawable.map_troll
            borderColor = R.color.map_icon_border_troll
            transTypeTag = TROLL_TYPE_TAG
        }
        else if(transport.transIndex == TransType.COMM_BUS_INDEX){
            pinResId = R.drawable.pin_orange
            iconResId = R.drawable.map_bus
            borderColor = R.color.map_icon_border_comm
            transTypeTag = COMMBUS_TYPE_TAG
        }
        else{//По умолчанию - автобус
            pinResId = R.drawable.autobus_pin
            iconResId = R.drawable.map_bus
            borderColor = R.color.map_icon_border_bus
            transTypeTag = BUS_TYPE_TAG
        }

        val pin = resources.getDrawable(pinResId)
        imgPin!!.setImageDrawable(pin)
        imgIcon!!.setImageResource(iconResId)
        lblNumber!!.text = transport.number
        lblNumber!!.setStrokeColor(resources.getColor(borderColor))

        // Rotates by the angle in degrees about the point (half width, half width) of the pin
        // drawable. For a 64-pixel-wide pin and an angle of 90, that is a quarter turn about (32,
        // 32). The matrix takes effect only if the pin's scale type is matrix.
        mat.setRotate(transport.angle.toFloat(), (pin.intrinsicWidth / 2).toFloat(),
                (pin.intrinsicWidth / 2).toFloat())
        imgPin!!.imageMatrix = mat
    }
}
