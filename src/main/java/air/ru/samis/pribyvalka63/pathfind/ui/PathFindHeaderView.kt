/*
 * Header for the path-finding screen. It shows origin and destination fields, a swap button, a
 * progress bar and a not-found notice, and forwards taps on those controls to one listener. The
 * binding and the click handlers are set up only in onFinishInflate, so the view must come from
 * the inflated layout, for example through instance. Every setter reads binding, so calling one
 * before inflation finishes throws on the uninitialized lateinit.
 */
package air.ru.samis.pribyvalka63.pathfind.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.databinding.VHowInfoHeaderBinding
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

open class PathFindHeaderView constructor(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private var mListener: OnDirectionClickListener? = null
    private lateinit var binding: VHowInfoHeaderBinding

    companion object {
        /**
         * The layout is inflated with no parent, so its root element must be this class or the
         * cast fails.
         */
        fun instance(from: Context): PathFindHeaderView {
            return (LayoutInflater
                .from(from)
                .inflate(R.layout.v_how_info_header, null)) as PathFindHeaderView
        }
    }

    /**
     * With no listener set, taps on the three controls are ignored.
     */
    protected fun fromClick() {
        if (mListener != null) {
            mListener?.onFromDirectionClick()
        }
    }

    protected fun swapDirection() {
        if (mListener != null) {
            mListener?.onSwapDirectionListener()
        }
    }

    protected fun toClick() {
        if (mListener != null) {
            mListener?.onToDirectionClick()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = VHowInfoHeaderBinding.bind(this)
        OpenSansFont.getInstance().apply(arrayOf(binding.fromTitle, binding.toTitle), 2)
        OpenSansFont.getInstance().apply(binding.title, 0)
        // Tints the indeterminate spinner drawable with the scroll-tab color.
        binding.progressBar.indeterminateDrawable.setColorFilter(context.resources.getColor(R.color.tab_scroll_color), PorterDuff.Mode.SRC_IN)

        binding.fromDescription.setOnClickListener { fromClick() }
        binding.toDescription.setOnClickListener { toClick() }
        binding.swapDirection.setOnClickListener { swapDirection() }
    }

    /**
     * Only the two description fields change here; the swap button is controlled separately
     * through setSwapBtnVisible.
     */
    fun setButtonsClickable(clickable: Boolean) {
        binding.toDescription.isClickable = clickable
        binding.fromDescription.isClickable = clickable
    }

    fun setFromDescription(description: String?) {
        binding.fromDescription.text = description
    }

    fun setListener(listener: OnDirectionClickListener?) {
        this.mListener = listener
    }

    fun setNotFound(notFound: Boolean) {
        binding.notFound.visibility = if (notFound) VISIBLE else GONE
    }

    /**
     * While progress shows, both empty fields show the in-progress hint instead of the usual
     * prompt. The bar becomes INVISIBLE rather than GONE, so its space in the layout is kept,
     * unlike the not-found notice.
     */
    fun setProgressVisible(visible: Boolean) {
        binding.progressBar.visibility = if (visible) VISIBLE else INVISIBLE
        binding.toDescription.setHint(if (visible) R.string.inProgress else R.string.WhereWillYouGo)
        binding.fromDescription.setHint(if (visible) R.string.inProgress else R.string.WhereWillYouGo)
    }

    fun setSwapBtnVisible(visible: Boolean) {
        binding.swapDirection.visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun setToDescription(description: String?) {
        binding.toDescription.setText(description)
    }

    interface OnDirectionClickListener {
        fun onFromDirectionClick()

        fun onSwapDirectionListener()

        fun onToDirectionClick()
    }
}
