/*
 * Lays out route buttons as grids, one GridView per container id, sizing the columns from each
 * grid's measured width and the button width in widths. The grids get negative spacing equal to
 * the border, so neighbouring buttons overlap by one border, and createButtons relies on this in
 * its column and row arithmetic. initButtonContainers must have filled buttonContainers before
 * createButtons indexes it.
 */
package air.ru.samis.pribyvalka63.ui.routes

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteShortInfo
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import kotlin.math.ceil
import kotlin.math.floor

class RoutesTableView(context: Context, attrs: AttributeSet) : RoutesListView(context, attrs) {
    private var border = 0
    private var buttonHeight = 0
    private fun init() {
        // Dimensions are rounded to whole pixels because the spacing and layout heights take ints.
        border = Math.round(resources.getDimension(R.dimen.route_button_border))
        buttonHeight = Math.round(resources.getDimension(R.dimen.route_button_height))
    }

    override fun createButtons(list: List<RouteShortInfo>, i: Int) {
        @Suppress("UNCHECKED_CAST")
        val gridView = (buttonContainers!! as Array<GridView>)[i]
        gridView.columnWidth = widths[i]
        // Because of the one-border overlap, each extra column adds widths[i] - border. For
        // example, width 1000, border 2 and button width 102 give floor(998 / 100) = 9 columns.
        val columns = floor((gridView.measuredWidth - border) * 1.0 / (widths[i] - border)).toInt()
        val adapter = RouteButtonsAdapter(
            context, list, widths[i], buttonHeight,
            columns
        )
        gridView.adapter = adapter
        gridView.onItemClickListener = AdapterView.OnItemClickListener(listener)
        // Estimated height first, then the adapter's exact height on the next layout pass
        gridView.post(Runnable {
            val rows = ceil(gridView.count * 1.0 / columns).toInt()
            gridView.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (rows * (buttonHeight - border) + border) * 2)
            gridView.post(Runnable {
                gridView.layoutParams.height = adapter.totalHeight
                gridView.parent.requestLayout()
            })
        })
    }

    override fun initButtonContainers() {
        val gridViews = arrayOfNulls<GridView>(TYPES_COUNT)
        for (i in gridViews.indices) {
            val gridView: GridView = findViewById(containerIds[i])
            // Negative spacing makes the borders of adjacent buttons overlap instead of sitting
            // side by side.
            gridView.verticalSpacing = -border
            gridView.horizontalSpacing = -border
            gridViews[i] = gridView
        }
        @Suppress("UNCHECKED_CAST")
        buttonContainers = gridViews as Array<ViewGroup>
    }

    companion object {
        private val containerIds = intArrayOf(
            R.id.layoutRouteTableMunBuses,
            R.id.layoutRouteTableCommBuses,
            R.id.layoutRouteTableSpecBuses,
            R.id.layoutRouteTableTrams,
            R.id.layoutRouteTableTrolls,
            R.id.layoutRouteTableShuttles,
            R.id.layoutRouteTableMetro,
            R.id.layoutRouteTableFleet,
            R.id.layoutRouteTableRail
        )
    }

    init {
        init()
    }
}
