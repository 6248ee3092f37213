package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.NetworkUtils
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.parsers.JsonParser
import air.ru.samis.pribyvalka63.backend.parsers.XmlParser
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.pathfind.entities.Path
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteOnMap
import air.ru.samis.pribyvalka63.search.Building
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalStopInfo
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.TimingTransport

import android.util.Log

import java.io.IOException
import java.net.SocketTimeoutException
import java.text.ParseException

import kotlin.math.roundToInt

import org.json.JSONException

/**
 * Analogue of ToS API. Must be singleton.
 *
 * All JSON parsing operations performing here.
 */

object PublicAPI {

    /**
     * Calculates shortest path from one point to another.
     * @param fromX start point longitude
     * @param fromY start point latitude
     * @param toX end point longitude
     * @param toY end point latitude
     * @return completely loaded [Path] object
     */
    @Throws(IOException::class, JSONException::class)
    fun getShortestPath(fromX: Double, fromY: Double, toX: Double, toY: Double): Path {
        // Every shortest-path request asks for all four of these transport types.
        val reqTypes = arrayOf("bus", "tram", "trolleybus", "metro")
        //get data
        val json = RawAPI.findShortestPath(fromX, fromY, toX, toY, reqTypes, "time")
        //and parse
        return JsonParser.parseGetShortestPath(json)
    }

    /**
     * Gets transports around point (x, y).
     * @param x center point longitude
     * @param y center point latitude
     * @param radius raduis around (x, y)
     * @param transCount maximum number of transports
     * @return collection of parsed transports
     */
    fun getSurroundingTransports(x: Double, y: Double, radius: Int, transCount: Int): List<Transport> {
        //get data
        val json = RawAPI.getSurroundingTransports(x, y, radius, transCount)
        //parse them
        val allTransports = JsonParser.parseGetTransportsOnRoute(json)
        //keep only transports bound to a route
        val transports = ArrayList<Transport>()
        for (tr: Transport in allTransports)
            // Transports with KR_ID 0 or below are dropped and never reach the caller.
            if (tr.KR_ID > 0)
                transports.add(tr)

        //calculate distances
        for (tr: Transport in transports) {
            if (tr.KR_ID > 0) {
                //get route from database
                val route = DataBase.getInstance().getRoute(tr.KR_ID)
                // When the route is missing from the database, number and direction become empty
                // strings, and transIndex and the next node stay as parsed.
                if (route != null) {
                    //then we can fill some informations
                    CommonUtils.determineNextNode(DataBase.getInstance().getRouteGeometry(route.KR_ID), tr)
                    //icon index
                    tr.transIndex = TransType.getTransIndex(route)
                    //and another parameters
                    tr.direction = route.direction
                    tr.number = route.number
                } else {
                    tr.direction = ""
                    tr.number = ""
                }
            }
        }
        //at last return list
        return transports
    }

    /**
     * The result is compared with DataBase.lastUpdateTime in ClassifiersUpdater, so both must use
     * the same unit.
     */
    fun getLastClassifiersTime(): Int {
        //read version of file from server
        val timestamp = NetworkUtils.downloadUrlToString(RawAPI.CLASSIFIERS_TIMESTAMP_ADDRESS, RawAPI.READ_TIMEOUT)

        //and normalialize string
        return XmlParser.parseClassifiersTimestamp(timestamp)
    }

    /**
     * Return address of closest house if it exists, otherwise the closest stop
     * or the rounded coordinates.
     * @param latitude point latitude
     * @param longitude point longitude
     * @return found address
     */
    @Throws(IOException::class, JSONException::class)
    fun getNearestAddress(latitude: Double, longitude: Double, language: String): String {
        // start holds minus the start time, so "start + System.nanoTime()" is the elapsed
        // nanoseconds; dividing by 1e6 gives milliseconds. For example, 2,500,000 ns is logged as
        // 2.5.
        val start = -System.nanoTime()
        val building = getNearestBuilding(latitude, longitude, language)
        var title = building?.shortAddress
        // Fallback order: the building's short address, then the closest stop, then coordinates
        // rounded to two decimals. For example, 53.2415, 50.2212 gives "53.24, 50.22". An empty
        // short address counts as missing.
        if (title == null || "" == title) {
            val stop = DataBase.getInstance().getClosestStop(latitude, longitude)
            title = if (stop != null) TransArrival63App.appContext.resources.getString(R.string.stopReducted, stop.title) else null
            if (title == null)
                title = ((latitude * 100.0).roundToInt() / 100.0).toString() + ", " + (longitude * 100.0).roundToInt() / 100.0
        }
        Log.e("DataController", "getNearestAddress " + (start + System.nanoTime()) / 1e6)
        return title
    }

    /**
     * Gets closest building to point (lat; lon).
     * @param latitude point latitude
     * @param longitude point longitude
     * @return closest [Building], otherwise null
     */
    @Throws(JSONException::class)
    fun getNearestBuilding(latitude: Double, longitude: Double, language: String): Building? {
        //load buildings
        val buildings: List<Building>
        // Only a socket timeout yields null, which sends getNearestAddress to its fallbacks. Other
        // exceptions propagate.
        try {
            buildings = JsonParser.parseBuildingsAPI(RawAPI.getNearestBuildings(latitude, longitude, language))
        } catch (ex: SocketTimeoutException) {
            return null
        }

        //return buildings collection
        return if (buildings.isNotEmpty()) buildings[0] else null
    }

    /**
     * Gets current transport postion by sending its hullNo and parsing it.
     * @param hullNo transport [#Transport.hullNo]
     * @return [TimingTransport] object
     *
     */
    @Throws(IOException::class, JSONException::class)
    fun getTransportPosition(hullNo: Int): TimingTransport {
        val json = RawAPI.getTransportPosition(hullNo)
        val transport = JsonParser.parseGetTransportPosition(json)
        //setup hullNo of requested transport
        transport.setHullNo(hullNo)
        // hullNo comes from the request, not from the parsed JSON.
        return transport
    }

    /**
     * Gets first arrivals of transports to the stop.
     * @param associatedStopID ToS identifier of stop
     * @return parsed [ArrivalStopInfo]
     */
    @Throws(JSONException::class)
    fun getFirstArrivalToStop(associatedStopID: Int): ArrivalStopInfo {
        val json = RawAPI.getFirstArrivalToStopJSON(associatedStopID, 1000)
        return JsonParser.parseArrivalInfoJSON(json)
    }

    /**
     * Sends user message to server,
     * @param userMessage message to send.
     * @return response result as UserMessage reply.
     */
    @Throws(ParseException::class, JSONException::class)
    fun sendUserMessage(userMessage: UserMessage): UserMessage {
        val json = RawAPI.sendUserMessage(userMessage)
        //parse it
        return JsonParser.parseSendUserMessage(json, userMessage)
    }

    /**
     * Vote for specific message on the server.
     * @param id message identifier
     * @param like true for like, false for dislike
     * @return true if everything was OK, otherwise false
     */
    @Throws(JSONException::class)
    fun voteForMessage(id: Int, like: Boolean): Boolean {
        val json = RawAPI.voteForMessage(id, like, CommonUtils.deviceID)
        //utils function for parsing responce
        return JsonParser.parseVoteResponce(json)
    }

    /**
     * Load messages from server near [latitude] and [longitude].
     * @param latitude the latitude of the place from where messages are scanned
     * @param longitude the longitude of the place from where messages are scanned
     * @param deviceID identifier of this device
     * @return list of found messages
     */
    @Throws(JSONException::class)
    fun getUserMessages(latitude: Double, longitude: Double, deviceID: String, radius: Int): List<UserMessage> {
        //get data
        val json = RawAPI.getUserMessages(latitude, longitude, deviceID, radius)
        //parse it
        return JsonParser.parseUserMessages(json)
    }

    /**
     * Search buildings, roads and POIs near (and by) the passed address.
     * @param address address or phrase for search
     * @return list of found objects
     */
    @Throws(JSONException::class)
    fun searchByAddress(address: String): List<Building> {
        val json = RawAPI.loadBuildingsByAddressAPI(address)
        return JsonParser.parseBuildingsAPI(json)
    }

    fun getTransportPositionOnMap(routes: Map<Int, RouteOnMap>): List<Transport> {
        val transports = ArrayList<Transport>()
        //request transports of each route separately
        for (kr in routes.keys)
            // One request per route key, each asking for up to 100 transports, so N routes cost N
            // requests.
            transports.addAll(JsonParser.parseGetTransportsOnRoute(RawAPI.getTransportsOnRoute(intArrayOf(kr), 100)))
        //set appearance and next node of each transport
        for (transport in transports) {
            // Every returned transport must carry a KR_ID that is a key of routes, otherwise "!!"
            // throws. The icon index is the sum of the route's transport type and affiliation ids.
            val routeOnMap = routes[transport.KR_ID]
            //route icon
            transport.transIndex = routeOnMap!!.transportTypeID + routeOnMap.affiliationID
            //set direction
            CommonUtils.determineNextNode(routeOnMap.coords, transport)
        }
        return transports
    }
}
