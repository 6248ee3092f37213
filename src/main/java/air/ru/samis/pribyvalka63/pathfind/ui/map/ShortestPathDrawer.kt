/*
 * Draws a found path as one polyline per action, plus markers at the stops where each action
 * starts and ends, and computes a padded box around all of the path's geometry. RouteDrawer
 * instances are pooled and reused across draws. Each action takes the next drawer, surplus drawers
 * are hidden, and new ones are added when there are more actions than drawers. setData only stores
 * the list, and nothing appears until draw, which show also calls.
 */
package air.ru.samis.pribyvalka63.pathfind.ui.map

import air.ru.samis.pribyvalka63.pathfind.PathFindData
import air.ru.samis.pribyvalka63.pathfind.entities.Action
import air.ru.samis.pribyvalka63.routeinfo.ui.map.RouteDrawer
import air.ru.samis.pribyvalka63.ui.map.GoogleMapGetter
import air.ru.samis.pribyvalka63.ui.map.controllers.MapMarkerController
import air.ru.samis.pribyvalka63.ui.map.markers.AbsMarker
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory

class ShortestPathDrawer(private val mapGetter: GoogleMapGetter) {

    private var mActions: List<PathFindData.ActionData>? = null

    private val markerDrawer: MapMarkerController

    /**
     * The pool grows but never shrinks; drawers beyond the current action count stay in the list,
     * hidden.
     */
    private val drawers = ArrayList<RouteDrawer>()

    init {
        markerDrawer = MapMarkerController(mapGetter)
    }

    /**
     * The controller only compares this with the actions of the last found path.
     */
    val data: Any?
        get() = mActions

    fun setData(actions: List<PathFindData.ActionData>?) {
        mActions = actions
    }

    /**
     * Any action type other than walking is drawn with the trolleybus line style.
     */
    private fun getLineType(data: PathFindData.ActionData): RouteDrawer.LineType {
        return if (data.type == Action.ACTION_TYPE_WALK) RouteDrawer.LineType.AFOOT
        else RouteDrawer.LineType.TROLLEYBUS
    }

    fun draw() {
        if (mActions != null && !mActions!!.isEmpty()) {
            val markers = ArrayList<AbsMarker>()
            val routeIterator = drawers.iterator()
            val actionIterator = mActions!!.iterator()
            while (routeIterator.hasNext()) {
                val drawRoute = routeIterator.next()
                if (actionIterator.hasNext()) {
                    val actionData = actionIterator.next()
                    drawRoute.data = actionData.geometry
                    drawRoute.drawRoute(getLineType(actionData))
                    // For each action, the arrival stop is added before the departure stop, each
                    // only when present.
                    if (actionData.hasTo()) {
                        markers.add(MarkerFactory.asMarker(actionData.toStop))
                    }
                    if (actionData.hasFrom()) {
                        markers.add(MarkerFactory.asMarker(actionData.fromStop))
                    }
                } else {
                    drawRoute.hide()
                }
            }
            // Actions left over once the pool runs out get freshly created drawers, which then
            // join the pool.
            while (actionIterator.hasNext()) {
                val actionData = actionIterator.next()
                val drawer = RouteDrawer(mapGetter)
                drawer.data = actionData.geometry
                drawer.drawRoute(getLineType(actionData))

                if (actionData.hasTo()) {
                    markers.add(MarkerFactory.asMarker(actionData.toStop))
                }
                if (actionData.hasFrom()) {
                    markers.add(MarkerFactory.asMarker(actionData.fromStop))
                }
                drawers.add(drawer)
            }
            // The stop markers are replaced as a whole list on each draw, so stops from an earlier
            // path do not linger.
            markerDrawer.markers = markers
            markerDrawer.drawMarkers()
        } else {
            // A null or empty list hides every line and marker but keeps the drawers for reuse.
            for (drawer in drawers) {
                drawer.hide()
            }
            markerDrawer.hideMarkers()
        }
    }

    val bounds: DoubleArray?
        get() {
            if (mActions == null) return null
            // Geometry is a flat array of alternating latitude and longitude values. Because the
            // minimums start at 1000 and the maximums at 0, an empty action list gives eps =
            // max(-100, -100) = -100. The padded minimum of 1100 then exceeds the padded maximum
            // of -100, so null is returned.
            var minLat = 1000.0
            var maxLat = 0.0
            var minLng = 1000.0
            var maxLng = 0.0
            for (action in mActions!!) {
                var i = 0
                while (i < action.geometry.size) {
                    val lat = action.geometry[i]
                    val lng = action.geometry[i + 1]
                    if (maxLat < lat) maxLat = lat
                    if (minLat > lat) minLat = lat
                    if (maxLng < lng) maxLng = lng
                    if (minLng > lng) minLng = lng
                    i += 2
                }
            }
            // The margin is a tenth of the larger span. For example, a route 0.02 degrees tall and
            // 0.01 wide gets 0.002 added on every side.
            val eps = Math.max((maxLat - minLat) / 10, (maxLng - minLng) / 10)
            val minLats = minLat - eps
            val minLngs = minLng - eps
            val maxLngs = maxLng + eps
            val maxLats = maxLat + eps
            return if (minLats > maxLats || minLngs > maxLngs) null else doubleArrayOf(minLats, minLngs, maxLats, maxLngs)
        }

    fun hide() {
        for (drawer in drawers) {
            drawer.hide()
        }
        markerDrawer.hideMarkers()
    }

    /**
     * Redraws the current marker list without touching the route lines.
     */
    fun refreshMarkers() {
        markerDrawer.drawMarkers()
    }

    fun show() {
        draw()
    }
}
