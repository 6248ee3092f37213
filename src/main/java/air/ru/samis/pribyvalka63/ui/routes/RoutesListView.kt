/*
 * Lays out the route lists of nine transport kinds, each with one label and one button container,
 * for a subclass that supplies the containers and builds the buttons. After inflation the labels
 * get their icons and font. Each assignment of data first computes a button width per kind, then
 * stores the data and sets the label texts from plural resources. It then shows or hides each kind
 * and asks the subclass for buttons. The nested data class holds the per-kind lists and maps a
 * route to its kind index, and that same index picks a row of the companion resource table.
 */
package air.ru.samis.pribyvalka63.ui.routes

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteShortInfo
import air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoActivity
import air.ru.samis.pribyvalka63.ui.fonts.Font
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.math.ceil
import kotlin.math.roundToInt

abstract class RoutesListView : FrameLayout {
    /**
     * Filled by initButtonContainers during inflation and indexed by kind, like labels;
     * prepareLayout reads it, so data must not be set before onFinishInflate has run.
     */
    protected lateinit var buttonContainers: Array<ViewGroup>

    /**
     * measureMinWidth runs before the field is stored and before updateViews, so widths already
     * holds the new values when createButtons is called; assigning null throws a
     * NullPointerException at data!!.
     */
    var data: RouteListViewData? = null
        set(data) {
            measureMinWidth(data!!)
            field = data
            updateViews()
            visibility = View.VISIBLE
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Runs once from onFinishInflate; row i of labelsIds gives the view id and the left icon of
     * label i.
     */
    private fun init() {
        initButtonContainers()

        val pad = resources.getDimension(R.dimen.routes_view_labels_icon_pad).roundToInt()

        labels = Array(TYPES_COUNT) {
            findViewById<TextView>(labelsIds[it][LABEL_ID]).apply {
                setCompoundDrawablesWithIntrinsicBounds(labelsIds[it][ICON_ID], 0, 0, 0)
                compoundDrawablePadding = pad
            }
        }

        // In the layout editor a new font object is built in place of the shared instance.
        val font: Font = if (isInEditMode) OpenSansFont(context) else OpenSansFont.getInstance()
        font.apply(labels, 0)
    }
    private lateinit var labels: Array<TextView>
    /**
     * For each kind the width is the larger of the route_button_width dimension and the widest
     * route number plus the minimum padding on both sides, then capped at the screen width left
     * after the block and view margins. For example, a widest number of 20, sp of 2 and padding of
     * 8 give 20*2+2*8=56, which replaces a base width of 48; an empty list gives only 16, so the
     * base width stays.
     */
    private fun measureMinWidth(data: RouteListViewData) {
        val p = Paint().apply {
            typeface = OpenSansFont.getInstance().getTypeface(0)
        }
        val dm = resources.displayMetrics
        // Horizontal dpi over 160, times the ratio of scaledDensity to density, so the user's font
        // scale enlarges the measured text.
        val sp = dm.xdpi / 160 * dm.scaledDensity / dm.density
        val maxAvailableWidth =
            (dm.widthPixels - (ceil(resources.getDimension(R.dimen.routes_near_me_buttons_block_lr).toDouble()) * 2 + ceil(resources.getDimension(R.dimen.routes_view_padding_left).toDouble()) + ceil(resources.getDimension(R.dimen.routes_view_padding_right).toDouble()))).toFloat()
        repeat(TYPES_COUNT) {
            var width = resources.getDimension(R.dimen.route_button_width)
            var maxWidth = 0f
            for (r in data.routes[it]) {
                val w = p.measureText(r.number)
                if (w > maxWidth) {
                    maxWidth = w
                }
            }
            val minWidth = maxWidth * sp + 2 * resources.getDimension(R.dimen.route_button_min_lr_padding)
            if (width < minWidth) {
                width = minWidth
            }
            // Rounded to whole pixels first, then cut down to the available width.
            this.widths[it] = width.roundToInt().toFloat().coerceAtMost(maxAvailableWidth).toInt()
        }
    }

    protected var widths = IntArray(TYPES_COUNT)

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    /**
     * Picks the PLURAL_BY column of labelsIds in updateViews when true and PLURAL_NO_BY otherwise.
     */
    protected var isForPath = false

    protected abstract fun initButtonContainers()

    /**
     * Called only with a non-empty list, after the label and container of that kind are made
     * visible.
     */
    protected abstract fun createButtons(rsInfos: List<RouteShortInfo>, type: Int)

    /**
     * The adapter item id, cut to Int, is taken as the route id to open.
     */
    protected val listener: (AdapterView<*>, View, Int, Long) -> Unit =
        { _, view, _, id ->
            RouteInfoActivity.startMeForRoute(view.context, (id.toInt()))
        }

    /**
     * In edit mode only the first four labels get fixed sample text; otherwise each label's plural
     * is chosen by the size of its route list.
     */
    private fun updateViews() {
        if (isInEditMode) {
            labels[0].text = "Автобусы"
            labels[1].text = "Коммерческие автобусы"
            labels[2].text = "Трамваи"
            labels[3].text = "Троллейбусы"
        } else {
            repeat(TYPES_COUNT) {
                labels[it].text = resources.getQuantityText(
                    labelsIds[it][if (isForPath) PLURAL_BY else PLURAL_NO_BY],
                    data!!.routes[it].size
                )
            }
        }


        // Visibility must be set before the margin step, since that step looks for the first
        // visible label.
        repeat(TYPES_COUNT) {
            prepareLayout(data!!.routes[it], it)
        }

        val topMargin0 = resources.getDimension(R.dimen.routes_view_transtypes_spacing).roundToInt()

        // index of the first visible label
        var firstVisible = {
            var i = 0
            while (i < TYPES_COUNT) {
                if (labels[i].visibility == View.VISIBLE) {
                    break
                }
                i++
            }
            i
        }()

        // When no label is visible the index equals TYPES_COUNT and both steps do nothing.
        // Otherwise the first visible label sits flush at the top and every later label gets the
        // spacing; hidden ones are GONE and take no space.
        if (firstVisible < TYPES_COUNT) {
            (labels[firstVisible].layoutParams as LinearLayout.LayoutParams).topMargin = 0
        }
        for (i in firstVisible + 1 until TYPES_COUNT) {
            (labels[i].layoutParams as LinearLayout.LayoutParams).topMargin = topMargin0
        }
    }

    protected fun prepareLayout(rsInfos: List<RouteShortInfo>?, type: Int) {
        // Null and empty lists are treated the same: the kind is hidden and no buttons are built.
        if (rsInfos?.isNotEmpty() != true) {
            labels[type].visibility = View.GONE
            buttonContainers[type].visibility = View.GONE
        } else {
            labels[type].visibility = View.VISIBLE
            buttonContainers[type].visibility = View.VISIBLE
            createButtons(rsInfos, type)
        }
    }

    open class RouteListViewData {
        /**
         * routes[i] holds the routes of kind i, where i is one of the INDEX constants.
         */
        val routes: Array<MutableList<RouteShortInfo>>

        constructor() {

            routes = Array(TYPES_COUNT) { ArrayList() }
        }

        /**
         * The given lists are stored as references, so later changes to them show through routes.
         */
        constructor(
            munBusRoutes: MutableList<RouteShortInfo>,
            commBusRoutes: MutableList<RouteShortInfo>,
            specBusRoutes: MutableList<RouteShortInfo>,
            tramsRoutes: MutableList<RouteShortInfo>,
            trolleybusRoutes: MutableList<RouteShortInfo>,
            intercityRoutes: MutableList<RouteShortInfo>,
            metroRoutes: MutableList<RouteShortInfo>,
            fleetRoutes: MutableList<RouteShortInfo>,
            railRoutes: MutableList<RouteShortInfo>
        ) {

            routes = Array(TYPES_COUNT) { ArrayList() }

            routes[INDEX_MUN_BUS] = munBusRoutes
            routes[INDEX_COMM_BUS] = commBusRoutes
            routes[INDEX_SPECIAL_BUS] = specBusRoutes
            routes[INDEX_TRAM] = tramsRoutes
            routes[INDEX_TROLL] = trolleybusRoutes
            routes[INDEX_INTER] = intercityRoutes
            routes[INDEX_METRO] = metroRoutes
            routes[INDEX_FLEET] = fleetRoutes
            routes[INDEX_RAIL] = railRoutes
        }

        companion object {
            /**
             * These indices follow the row order of labelsIds and must stay in step with it and
             * with TYPES_COUNT.
             */
            val INDEX_MUN_BUS = 0
            val INDEX_COMM_BUS = 1
            val INDEX_SPECIAL_BUS = 2
            val INDEX_TRAM = 3
            val INDEX_TROLL = 4
            val INDEX_INTER = 5
            val INDEX_METRO = 6
            val INDEX_FLEET = 7
            val INDEX_RAIL = 8

            /**
             * Buses are split by affiliation: commercial and suburban share one index, intercity
             * and special have their own, and any other affiliation counts as municipal. Other
             * transport types map one to one, and an unknown type throws IllegalArgumentException.
             */
            fun getIndex(r: Route): Int {
                if (r.transportTypeID == TransType.BUS) {
                    return when (r.affiliationID) {
                        TransType.COMMERCIAL, TransType.SUBURBAN -> {
                            INDEX_COMM_BUS
                        }
                        TransType.INTERCITY -> INDEX_INTER
                        TransType.SPECIAL -> INDEX_SPECIAL_BUS
                        else -> INDEX_MUN_BUS
                    }
                } else if (r.transportTypeID == TransType.TRAM) {
                    return INDEX_TRAM
                } else if (r.transportTypeID == TransType.TROLLEYBUS) {
                    return INDEX_TROLL
                } else if (r.transportTypeID == TransType.METRO) {
                    return INDEX_METRO
                } else if (r.transportTypeID == TransType.RIVERFLEET) {
                    return INDEX_FLEET
                } else if (r.transportTypeID == TransType.RAILWAY) {
                    return INDEX_RAIL
                }

                throw IllegalArgumentException()
            }
        }
    }

    companion object {
        /**
         * Column positions inside each labelsIds row.
         */
        private const val LABEL_ID = 0
        private const val ICON_ID = 1
        private const val PLURAL_BY = 2
        private const val PLURAL_NO_BY = 3

        private val labelsIds = arrayOf(
            intArrayOf(R.id.lblRouteTableMunBuses, R.drawable.bus_icon, R.plurals.ByBuses, R.plurals.Buses),
            intArrayOf(
                R.id.lblRouteTableCommBuses,
                R.drawable.commbus_icon,
                R.plurals.ByCommBuses,
                R.plurals.CommBuses
            ),
            intArrayOf(R.id.lblRouteTableSpecBuses, R.drawable.commbus_icon, R.plurals.ByBuses, R.plurals.SpecBuses),
            intArrayOf(R.id.lblRouteTableTrams, R.drawable.tram_icon, R.plurals.ByTrams, R.plurals.Trams),
            intArrayOf(R.id.lblRouteTableTrolls, R.drawable.trolleybus_icon, R.plurals.ByTrolls, R.plurals.Trolls),
            intArrayOf(
                R.id.lblRouteTableIntercity,
                R.drawable.bus_icon,
                R.plurals.ByIntercity,
                R.plurals.IntercityBuses
            ),
            intArrayOf(R.id.lblRouteTableMetro, R.drawable.metro_icon, R.plurals.ByMetro, R.plurals.Metro),
            intArrayOf(R.id.lblRouteTableFleet, R.drawable.fleet_icon, R.plurals.ByFleet, R.plurals.Fleet),
            intArrayOf(R.id.lblRouteTableRail, R.drawable.rail_icon, R.plurals.ByRail, R.plurals.Rail)
        )

        /**
         * Must equal the number of labelsIds rows and INDEX constants; every per-kind array is
         * sized by it.
         */
        val TYPES_COUNT = 9
    }
}
