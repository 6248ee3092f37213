/*
 * A switch with two choices of direction. It inflates a vertical layout holding two direction
 * labels, keeps the selected one in currentIndex, and restyles both labels on each selection.
 * Clicks and changeDirection both go through onFirstDirClick or onSecondDirClick. These notify the
 * listener, update currentIndex, set fonts and colours, then redraw the titles so that only the
 * selected label uses the arrow format. Titles can be set any time after construction, because the
 * binding is created in the init block.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.databinding.VChooseDirectionBinding
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

open class ChooseDirectionView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnDirectionChangeListener {
        fun onDirectionChange(direction: Int)
    }

    private lateinit var binding: VChooseDirectionBinding
    private var mListener: OnDirectionChangeListener? = null
    var currentIndex: Int = 0
        private set

    private var firstTitle = ""
    private var secondTitle = ""

    /**
     * This must run before any title setter, since showDirectionArrow reads binding, and binding
     * is a lateinit field that throws if read before it is assigned.
     */
    init {
        init()
    }

    fun setFirstDirTitle(title: String) {
        this.firstTitle = title
        showDirectionArrow()
    }

    fun setOnDirectionChangeListener(listener: OnDirectionChangeListener?) {
        mListener = listener
    }

    fun setSecondDirTitle(title: String) {
        this.secondTitle = title
        showDirectionArrow()
    }

    /**
     * Only the selected label's title is wrapped in the directionWithArrow string. For example,
     * with currentIndex 1 the first label shows its plain title and the second shows the formatted
     * one.
     */
    private fun showDirectionArrow() {
        val arrowFormatId = R.string.directionWithArrow
        binding.firstDirection.text = if (currentIndex == 0) resources.getString(arrowFormatId, firstTitle) else firstTitle
        binding.secondDirection.text = if (currentIndex == 1) resources.getString(arrowFormatId, secondTitle) else secondTitle
    }

    /**
     * Only 0 selects the first direction; any other value, including a negative one, selects the
     * second.
     */
    fun changeDirection(index: Int) {
        if (index == 0) {
            onFirstDirClick()
        } else {
            onSecondDirClick()
        }
    }

    /**
     * This only hides the label, so changeDirection(1) can still select the hidden second
     * direction.
     */
    fun hideSecondDirection() {
        binding.secondDirection.visibility = View.GONE
    }

    protected fun onFirstDirClick() {
        // The listener runs before currentIndex changes, so reading currentIndex inside the
        // callback still gives the previous selection.
        if (mListener != null) mListener!!.onDirectionChange(0)
        currentIndex = 0
        OpenSansFont.getInstance().apply(binding.firstDirection, 0)
        OpenSansFont.getInstance().apply(binding.secondDirection, 2)
        binding.run {
            firstDirection.setBackgroundColor(resources.getColor(R.color.choose_direction_color))
            secondDirection.setBackgroundColor(resources.getColor(R.color.transparent))

            firstDirection.setTextColor(resources.getColor(R.color.white))
            secondDirection.setTextColor(resources.getColor(R.color.choose_direction_color))
        }
        showDirectionArrow()

    }

    protected fun onSecondDirClick() {
        if (mListener != null) mListener!!.onDirectionChange(1)
        currentIndex = 1
        OpenSansFont.getInstance().apply(binding.secondDirection, 0)
        OpenSansFont.getInstance().apply(binding.firstDirection, 2)

        binding.run {
            secondDirection.setBackgroundColor(resources.getColor(R.color.choose_direction_color))
            firstDirection.setBackgroundColor(resources.getColor(R.color.transparent))

            secondDirection.setTextColor(resources.getColor(R.color.white))
            firstDirection.setTextColor(resources.getColor(R.color.choose_direction_color))
        }
        showDirectionArrow()
    }

    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = VChooseDirectionBinding.inflate(inflater, this, true)
        orientation = VERTICAL
        binding.run {
            firstDirection.setOnClickListener { onFirstDirClick() }
            secondDirection.setOnClickListener { onSecondDirClick() }
        }
    }
}
