/*
 * Lays out clickable route-number buttons in one horizontal scrolling row per transport type,
 * reusing the button views already in a row when the list changes. initButtonContainers must run
 * first: it fills buttonContainers and buttonsLayouts, which createButtons indexes by type.
 * createButtons first adds or removes views so the row has one per route, then rebinds every
 * button's text and tag. Finally it gives all buttons in the row the type's column width and the
 * height of the tallest label. A tap on a button opens route info for the id stored in its tag.
 */
package air.ru.samis.pribyvalka63.ui.routes

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteShortInfo
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity

class RoutesLineView(
    context: Context,
    attrs: AttributeSet
) :
    RoutesListView(context, attrs) {

    /**
     * The first child of each type's scroll container; createButtons adds and removes buttons
     * here.
     */
    protected lateinit var buttonsLayouts: Array<LinearLayout>

    override fun createButtons(list: List<RouteShortInfo>, type: Int) {
        val names = list

        val context = context
        var layout = buttonsLayouts[type]
        var children = layout.childCount
        var count = names.size
        val res = resources

        // Example: 3 existing buttons and 5 names remove nothing and add 2 buttons; with equal
        // sizes the add loop runs zero times.
        if (count - children < 0) {
            // drop surplus buttons left from a longer list
            layout.removeViews(count, children - count)
        } else {
            // The route id is recovered from the tag set on each TextView below, through the tag's
            // hashCode.
            val listener = View.OnClickListener { v ->
                val KR_ID = v.tag.hashCode()
                RouteInfoActivity.startMeForRoute(
                    context,
                    KR_ID
                )
            }
            val buttonWidth =
                Math.round(res.getDimension(R.dimen.route_button_width)).toFloat()
            // The first button has no margin. Later ones use nextParams, whose negative left margin makes
            // neighbours overlap.
            val firstParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(
                    super.widths[type],
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            val nextParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(
                    super.widths[type],
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            // neighbouring buttons overlap by the border width
            nextParams.leftMargin = -Math.round(res.getDimension(R.dimen.route_button_border))
            // Keeps the overlap at least 1 pixel: a border that rounds to 0 would otherwise give a
            // 0 margin.
            if (nextParams.leftMargin > -1) {
                nextParams.leftMargin = -1
            }
            // From here count is the number of buttons to add, not the total.
            count -= children
            val texts = arrayOfNulls<TextView>(count)
            for (i in 0 until count) {
                val line = LinearLayout(context)
                line.setBackgroundResource(R.drawable.route_number)
                line.setLayoutParams(
                    if (i > 0) nextParams else firstParams
                )
                line.setGravity(Gravity.CENTER)
                layout.addView(line)
                val txt = TextView(context)
                txt.setOnClickListener(listener)
                txt.setTextAppearance(context, R.style.RouteButtonFont)
                txt.setGravity(Gravity.CENTER)
                txt.setMinimumWidth(buttonWidth.toInt())
                txt.text = names[i].number
                txt.tag = names[i].KR_ID
                texts[i] = txt
                line.addView(txt)
            }
            // In edit mode (the layout preview) a new font object is built from the context
            // instead of the shared instance.
            val openSansFont: OpenSansFont = if (isInEditMode) OpenSansFont(context) else OpenSansFont.getInstance()
            openSansFont.apply(texts, 0)
        }
        // Rebinds every button, new or reused, and measures it at the exact column width with an
        // unspecified height to find the tallest.
        var max = 0
        count = names.size
        for (i in 0 until count) {
            val line = layout.getChildAt(i) as LinearLayout
            val txt = line.getChildAt(0) as TextView
            txt.text = names[i].number
            txt.tag = names[i].KR_ID
            txt.measure(
                MeasureSpec.makeMeasureSpec(
                    super.widths[type],
                    MeasureSpec.EXACTLY
                ), 0
            )
            if (max < txt.measuredHeight) {
                max = txt.measuredHeight
            }
        }
        // Example: a tallest label of 40 px with 6 px vertical padding gives rows 52 px high.
        max += (2 * res.getDimension(R.dimen.route_button_vertical_padding))
            .toInt()
        // All buttons in the row get the type's column width and the same height.
        for (i in 0 until count) {
            val line = layout.getChildAt(i)
            line.layoutParams.width = super.widths[type]
            line.layoutParams.height = max
        }
        layout.invalidate()
    }

    override fun initButtonContainers() {
        buttonContainers =
            Array(RoutesListView.TYPES_COUNT) { i ->
                findViewById<View>(
                    containerIds.get(i)
                ) as HorizontalScrollView
            }
        buttonsLayouts =
            Array(RoutesListView.TYPES_COUNT) { i ->
                (buttonContainers.get(i).getChildAt(
                    0
                )) as LinearLayout
            }
    }

    companion object {
        /**
         * Scroll container ids indexed by type, in the same order as the row arrays built from
         * them.
         */
        private val containerIds =
            intArrayOf(
                R.id.munBusesScrollView,
                R.id.commBusesScrollView,
                R.id.specBusesScrollView,
                R.id.tramsScrollView,
                R.id.trollsScrollView,
                R.id.intercityScrollView,
                R.id.metroScrollView,
                R.id.fleetScrollView,
                R.id.railScrollView
            )

        /**
         * Shorthand for newInstance with forPath set to true.
         */
        fun instanceForShortestPath(context: Context): RoutesLineView {
            return newInstance(
                context,
                true
            )
        }

        /**
         * Inflates without a parent and returns the view hidden; callers must make it visible.
         */
        fun newInstance(
            context: Context,
            forPath: Boolean
        ): RoutesLineView {
            val inflater = context
                .getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
            val v = inflater
                .inflate(
                    R.layout.v_routes_line_view,
                    null,
                    false
                ) as RoutesLineView
            v.visibility = View.INVISIBLE
            v.isForPath = forPath
            return v
        }
    }
}
