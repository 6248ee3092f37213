/*
 * Wraps a route, stop, building, toponym, monument or bare title into one search-list item with a
 * title, icon, descriptions, coordinates and a type tag. Each constructor fills these fields from
 * its source object and also sets a lower-cased copy of the title, which PriorityRanging uses for
 * prefix matching. PriorityRanging orders results first by type, then routes by number, and other
 * items by whether they begin with the stored search term. That term is set through setSearchTerm;
 * until then the empty term matches every title.
 */
package com.quinny898.library.persistentsearch

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.search.Building
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop

import android.graphics.drawable.Drawable
import android.util.Log

import com.google.android.gms.maps.model.LatLng

@Suppress("WeakerAccess")
class SearchResult {
    internal var title: String
    /**
     * Only the constructors and setTitle assign this, and each derives it from title with
     * toLowerCase.
     */
    var titleLowerCase: String
        private set
    // Fallback position used until a result supplies its own coordinates
    var coords = LatLng(53.212927, 50.147540)
        private set
    var icon: Drawable
        private set
    var description2 = ""
        private set
    var description: String
        private set
    /**
     * Stays 0 for addresses, toponyms, monuments and VOID items; only the route and stop
     * constructors assign it.
     */
    var id: Int = 0
        private set
    /**
     * Its ordinal is the first sort key in PriorityRanging.compare.
     */
    var type: ResultType = ResultType.ROUTE
        private set
    var transTypes = ""
        private set

    constructor(route: Route) {
        title = route.number
        type = ResultType.ROUTE
        // The transport type and affiliation IDs are added into one sum, and each branch accepts
        // either of two TransType constants; a sum that matches none of them falls through to the
        // bus icon.
        val typeSum: Int = route.transportTypeID + route.affiliationID
        var iconResId: Int

        if (typeSum == TransType.TRAM_INDEX || typeSum == TransType.TRAM) {
            iconResId = R.drawable.tram_icon
        } else if (typeSum == TransType.TROLL_INDEX || typeSum == TransType.TROLLEYBUS) {
            iconResId = R.drawable.trolleybus_icon
        } else if (typeSum == TransType.COMM_BUS_INDEX || typeSum == TransType.SUBURBAN_BUS_INDEX) {
            iconResId = R.drawable.commbus_icon
        } else if (typeSum == TransType.METRO || typeSum == TransType.METRO_INDEX) {
            iconResId = R.drawable.metro_icon
        } else if (typeSum == TransType.RAILWAY || typeSum == TransType.RAIL_INDEX) {
            iconResId = R.drawable.rail_icon
            // Only railway routes get RAIL_ROUTE, which ranks them after stops and keeps them out
            // of the numeric route comparison.
            type = ResultType.RAIL_ROUTE
        } else if (typeSum == TransType.RIVERFLEET || typeSum == TransType.FLEET_INDEX) {
            iconResId = R.drawable.fleet_icon
        } else if (typeSum == TransType.BUS || typeSum == TransType.MUN_BUS_INDEX ||
            typeSum == TransType.INTER_BUS_INDEX || typeSum == TransType.SEASON_BUS_INDEX || typeSum == TransType.SPECIAL_BUS_INDEX) {
            iconResId = R.drawable.bus_icon
        } else {
            iconResId = R.drawable.bus_icon
        }
        icon = TransArrival63App.appContext.resources.getDrawable(iconResId)

        // Routes get no coordinates here, so coords keeps its fallback value.
        id = route.KR_ID
        description = ""
        // setTitle keeps titleLowerCase in step with the title.
        titleLowerCase = title.toLowerCase()
    }

    constructor(stop: Stop) {
        title = stop.title
        type = ResultType.STOP
        icon = TransArrival63App.appContext.resources.getDrawable(R.drawable.bus_stop)
        id = stop.KS_ID
        description = stop.adjacentStreet
        description2 = stop.direction
        coords = LatLng(stop.getLatitude(), stop.getLongitude())
        transTypes = TransType.getTransTypesDescription(stop)
        titleLowerCase = title.toLowerCase()
    }

    constructor(building: Building) {
        title = building.shortAddress
        icon = TransArrival63App.appContext.resources.getDrawable(R.drawable.map_home)
        type = ResultType.ADDRESS
        description = building.fullAddress
        coords = LatLng(building.getLatitude(), building.getLongitude())
        titleLowerCase = title.toLowerCase()
    }

    constructor(toponym: Toponym) {
        title = toponym.name
        icon = TransArrival63App.appContext.resources.getDrawable(R.drawable.map_home)
        type = ResultType.TOPONYM
        description = ""
        coords = LatLng(toponym.getLatitude(), toponym.getLongitude())
        titleLowerCase = title.toLowerCase()
    }

    constructor(monument: Monument) {
        title = monument.name
        icon = TransArrival63App.appContext.resources.getDrawable(R.drawable.map_home)
        type = ResultType.MONUMENT
        description = ""
        coords = LatLng(monument.getLatitude(), monument.getLongitude())
        titleLowerCase = title.toLowerCase()
    }

    /**
     * Builds a VOID item from a caller's title and icon; the descriptions are empty, and coords
     * and id keep their defaults.
     */
    constructor(title: String, icon: Drawable) {
        this.title = title
        this.icon = icon
        type = ResultType.VOID
        description = ""
        titleLowerCase = title.toLowerCase()
    }

    fun getTitle(): String {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
        titleLowerCase = title.toLowerCase()
    }

    override fun toString(): String {
        return title
    }

    enum class ResultType {
        ROUTE, STOP, RAIL_ROUTE, TOPONYM, MONUMENT, ADDRESS, VOID
    }

    /**
     * Acts as both the comparator and the filter for SearchBox; only the comparator reads the
     * stored term.
     */
    class PriorityRanging : SearchBox.Ranging, SearchBox.SearchFilter {

        private var mSearchTerm: String = ""

        override fun compare(lhs: SearchResult, rhs: SearchResult): Int {
            if (lhs.type != rhs.type) {
                Log.e("compare", "1")
                // Ordinal difference: a ROUTE (0) against a STOP (1) gives -1, so routes come
                // first, and reordering the enum changes the list order.
                return lhs.type.ordinal - rhs.type.ordinal
            }

            if (ResultType.ROUTE == lhs.type && ResultType.ROUTE == rhs.type) {
                // Two ROUTE items compare by the numbers parsed from their titles, not by text.
                val lhsRouteNum: Int = CommonUtils.parseInt(lhs.title)
                val rhsRouteNum: Int = CommonUtils.parseInt(rhs.title)

                return CommonUtils.compareInts(lhsRouteNum, rhsRouteNum)
            }

            // startsWith is case-sensitive against the lower-cased title, so only a term given in
            // lower case can match. With the term "le", "Lenina" (lenina) sorts before "Avenue",
            // and two matching titles fall back to lower-case text order.
            if (lhs.titleLowerCase.startsWith(mSearchTerm)) {
                if (rhs.titleLowerCase.startsWith(mSearchTerm)) {
                    Log.e("compare", "6")
                    return lhs.titleLowerCase.compareTo(rhs.titleLowerCase)
                }
                Log.e("compare", "7")
                return -1
            }

            if (rhs.titleLowerCase.startsWith(mSearchTerm)) {
                Log.e("compare", "8")
                return +1
            } else {
                Log.e("compare", "9")
                // Neither title starts with the term, so the order falls back to the original
                // titles, compared case-sensitively.
                return lhs.title.compareTo(rhs.title)
            }
        }

        override fun onFilter(searchResult: SearchResult, searchTerm: String): Boolean {
            return true
        }

        override fun setSearchTerm(searchTerm: String) {
            mSearchTerm = searchTerm
        }
    }
}
