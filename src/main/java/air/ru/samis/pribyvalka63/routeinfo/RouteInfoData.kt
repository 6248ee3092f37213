/*
 * Builds per-direction display data for one route: one DirectionInfo per Route, each holding the
 * ordered StopInfo list of that direction together with the type title, the icon and the Mode to
 * show. routes and stopsForRoutes are parallel, so index i of each describes the same direction.
 * The two-argument constructor yields a plain route view without times. The second also takes a
 * TimingTransport, and for the direction whose KR_ID matches the vehicle's routeId it stamps stops
 * with absolute arrival times and marks the stop the vehicle is heading for.
 */
package air.ru.samis.pribyvalka63.routeinfo

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.routeinfo.ui.Mode
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.TimingTransport

class RouteInfoData {
    val info: MutableList<DirectionInfo> = mutableListOf()
    private val number: String

    /**
     * position is an index into stopInfoList, or -1 when no stop is active. In the route-only view
     * stateNumber is empty and hullNo is -1.
     */
    class DirectionInfo(
        val mode: Mode,
        val stopInfoList: List<StopInfo>,
        private val directionTitle: String,
        val KR_ID: Int,
        val position: Int,
        val stateNumber: String,
        val typeTitle: String,
        val iconResId: Int,
        private val hullNo: Int
    )

    class StopInfo {
        val stopId: Int
        val title: String
        /**
         * This is -1 when no arrival is known; otherwise it is an absolute epoch time in
         * milliseconds.
         */
        val timeMillis: Long

        constructor(stopId: Int, title: String) {
            this.stopId = stopId
            this.title = title
            this.timeMillis = -1
        }

        constructor(stopId: Int, title: String, timeMillis: Long) {
            this.stopId = stopId
            this.title = title
            this.timeMillis = timeMillis
        }

        /**
         * Gives whole minutes until arrival, truncated toward zero and recomputed on each read:
         * 150 s ahead gives 2, and 30 s ahead gives 0. It has meaning only when timeMillis is not
         * -1.
         */
        val minutes: Int
            get() = ((timeMillis - System.currentTimeMillis()) / (60 * 1000)).toInt()

    }

    constructor(routes: Array<Route>, stopsForRoutes: List<List<Stop>>) {
        // Both constructors read the type, number and type title from routes[0], so they throw on
        // an empty array. stopsForRoutes needs at least as many lists as routes.
        val type = routes[0].transportTypeID
        val typeTitle = TransType.getTransTypeName(type, routes[0].affiliationID)
        this.number = routes[0].number
        var iconResId: Int = 0

        // Trams and trolleybuses get mini icons, and every other type falls back to the bus icon.
        when (type) {
            TransType.TRAM -> iconResId = R.drawable.tramv_mini
            TransType.TROLLEYBUS -> iconResId = R.drawable.bus_orange_mini
            else -> {
                iconResId = R.drawable.bus_icon
            }
        }

        for (i in routes.indices) {
            val route = routes[i]
            val stops = stopsForRoutes[i]
            val stopInfoList = ArrayList<StopInfo>()
            for (s in stops) {
                stopInfoList.add(StopInfo(s.KS_ID, s.title))
            }
            info.add(DirectionInfo(Mode.ROUTE, stopInfoList, route.direction, route.KR_ID, -1, "", typeTitle, iconResId, -1))
        }
    }

    constructor(routes: Array<Route>, stopsForRoutes: List<List<Stop>>, tr: TimingTransport, hullNo: Int) {
        val type = routes[0].transportTypeID
        val typeTitle = TransType.getTransTypeName(type, routes[0].affiliationID)
        this.number = routes[0].number

        // Each type has its own full-size icon here, and buses are split by COMMERCIAL
        // affiliation. An unknown type gets 0, which is no drawable resource.
        val iconResId = when (type) {
            TransType.TRAM -> R.drawable.tram_icon
            TransType.TROLLEYBUS -> R.drawable.trolleybus_icon
            TransType.METRO -> R.drawable.metro_icon
            TransType.RAILWAY -> R.drawable.rail_icon
            TransType.RIVERFLEET -> R.drawable.fleet_icon
            TransType.BUS -> if(routes[0].affiliationID == TransType.COMMERCIAL) R.drawable.commbus_icon else R.drawable.bus_icon
            else -> 0
        }
            routes.forEachIndexed { i, route ->
                val stops = stopsForRoutes[i]

                val stopInfoList = ArrayList<StopInfo>()
                val stateNumber: String
                var activeStopPosition = -1
                val mode: Mode

                // Only the direction the vehicle runs on gets timings; every other direction gets
                // the plain route view.
                if(route.KR_ID == tr.routeId) {
                    stateNumber = tr.stateNumber
                    // The active position is the first stop of the last run of stops with a known arrival time
                    var newTimedRun = true
                    // Example: timings known at stops 0 and 1, missing at 2, and known at 3 and 4
                    // give activeStopPosition 3. If every stop is timed, it is 0.
                    stops.forEachIndexed { j, stop ->
                        val timingInSeconds = tr.timing[stop.KS_ID]
                        if (timingInSeconds == null) {
                            stopInfoList.add(StopInfo(stop.KS_ID, stop.title))
                            newTimedRun = true
                        } else {
                            // timing holds seconds from now. It is turned into an absolute time so
                            // that minutes keeps counting down as time passes.
                            val arrivalTimeMillis = System.currentTimeMillis() + timingInSeconds*1000
                            stopInfoList.add(StopInfo(stop.KS_ID, stop.title, arrivalTimeMillis))
                            if(newTimedRun) {
                                activeStopPosition = j
                            }
                            newTimedRun = false
                        }
                    }
                    // The loop only sets activeStopPosition to a valid index, so this yields
                    // TRANSPORT whenever at least one stop has a timing.
                    mode = if (activeStopPosition >= 0 && activeStopPosition < stops.size) Mode.TRANSPORT else Mode.ROUTE
                } else {
                    mode = Mode.ROUTE
                    stops.forEach { stop ->
                        stopInfoList.add(StopInfo(stop.KS_ID, stop.title))
                    }
                    stateNumber = ""
                }

                // The same hullNo is stored in every direction, including those the vehicle is not
                // on.
                info.add(DirectionInfo(mode, stopInfoList, route.direction, route.KR_ID, activeStopPosition, stateNumber, typeTitle, iconResId, hullNo))
            }
    }
}
