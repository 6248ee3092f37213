/*
 * Converts server JSON responses into the app's entity objects: arrival forecasts for a stop, user
 * messages, buildings, shortest paths, a single vehicle's position, vehicles on a route, and
 * monument, toponym and tour search data with their translations. Several parsers enrich the
 * parsed values with data from DataBase.getInstance(), such as stop titles, route metadata and
 * stored votes. Message parsing goes through one private parseMessage overload, which drops
 * messages that ShownMessagesHandler reports as shown and messages that have already expired.
 * Every date is read with the pattern from getDateFormat(), and the callers pass that format down
 * to the shared parser.
 */
package air.ru.samis.pribyvalka63.backend.parsers

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.messages.ShownMessagesHandler
import air.ru.samis.pribyvalka63.messages.entities.CoordsLinking
import air.ru.samis.pribyvalka63.messages.entities.StopLinking
import air.ru.samis.pribyvalka63.messages.entities.TransportLinking
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.pathfind.entities.Action
import air.ru.samis.pribyvalka63.pathfind.entities.Path
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.search.Building
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.MonumentTranslation
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.search.ToponymTranslation
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.search.TourTranslation
import air.ru.samis.pribyvalka63.stopinfo.entities.StopInfo
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalRouteInfo
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalStopInfo
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ShortArrivalInfo
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.TimingTransport

import android.text.Html
import android.util.Log
import android.util.SparseArray

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own. Each call builds its result from the string it is given plus lookups
 * in DataBase and ShownMessagesHandler.
 */
object JsonParser {
    /**
     * Returns null when the message id is already shown or when its expiry time is not in the
     * future; otherwise returns a filled UserMessage. A missing or unparseable expireTimestamp
     * throws ParseException, which is logged, and the message is then kept as never expiring, with
     * expireTimestamp left unset.
     */
    @Throws(JSONException::class)
    private fun parseMessage(`object`: JSONObject, handler: ShownMessagesHandler, format: SimpleDateFormat): UserMessage? {
        val message = UserMessage()

        // id
        val id = `object`.getInt("id")
        if (handler.isShown(id))
            return null
        // expire timestamp
        val expireTimestamp = `object`.optString("expireTimestamp")
        try {
            val time = format.parse(expireTimestamp).time
            if (time <= System.currentTimeMillis())
                return null
            // Milliseconds are stored as whole seconds, so 90500 ms becomes 90.
            message.expireTimestamp = (time / 1000).toInt()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        message.id = id
        // linking
        val array = `object`.optJSONArray("linking")
        if (array != null) {
            val length = array.length()
            if (length > 0) {
                // The first element alone decides the linking type for the whole array:
                // transportHullno gives type 2, KS_ID gives type 1, and anything else gives
                // coordinates, type 3. Later elements are built with that same type whatever keys
                // they carry; a missing key yields NaN from optDouble or 0 from optInt.
                var linkingObject = array.optJSONObject(0)
                if (linkingObject.has("transportHullno")) {
                    message.linking = arrayOfNulls<TransportLinking>(length)
                    message.linkingType = 2
                } else if (linkingObject.has("KS_ID")) {
                    message.linking = arrayOfNulls<StopLinking>(length)
                    message.linkingType = 1
                } else {
                    message.linkingType = 3
                    message.linking = arrayOfNulls<CoordsLinking>(length)
                }
                for (index in 0 until length) {
                    // Element 0 was already fetched above to choose the type, so it is only
                    // re-read for later indexes.
                    if (index > 0)
                        linkingObject = array.getJSONObject(index)
                    when (message.linkingType) {
                        3 -> message.linking[index] = CoordsLinking(
                                linkingObject.optDouble("latitude"),
                                linkingObject.optDouble("longitude"),
                                linkingObject.optInt("radius"))
                        2 -> message.linking[index] = TransportLinking(
                                linkingObject.optDouble("latitude"),
                                linkingObject.optDouble("longitude"),
                                linkingObject.optInt("transportHullno"))
                        1 -> message.linking[index] = StopLinking(
                                linkingObject.optDouble("latitude"),
                                linkingObject.optDouble("longitude"),
                                linkingObject.optInt("KS_ID"))
                    }
                }
            }
        }

        // vote
        val selfVote = `object`.optString("selfVote")
        if (selfVote == "confirm")
            message.selfVote = 1
        else if (selfVote == "refute")
            message.selfVote = -1
        // An explicit confirm or refute from the server wins. Only when selfVote is still 0 does
        // the locally stored vote for this id fill it in.
        if (message.selfVote == 0)
            message.selfVote = DataBase.getInstance().getVote(message.id)

        message.link = `object`.optString("link")
        // creation timestamp
        val creationTimestamp = `object`.optString("creationTimestamp")
        try {
            message.creationTimestamp = (format.parse(creationTimestamp).time / 1000).toInt()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // localized text, falling back to English, then to the default text
        val lang = TransArrival63App.appContext.resources.getString(R.string.lang)
        // The language comes from the string resource R.string.lang: "en" reads textEn, "es" reads
        // textEs, and any other value reads text. Empty results then fall back to textEn and then
        // to text. For example, with lang "es", an empty textEs and textEn "Hi", the text is "Hi".
        var text = `object`.optString(
                if (lang == "en")
                    "textEn"
                else if (lang == "es")
                    "textEs"
                else
                    "text")
        if (text.isEmpty())
            text = `object`.optString("textEn")
        // Html.fromHtml turns markup and entities into plain text before the message is stored.
        message.text = Html.fromHtml(if (text.isEmpty()) `object`.optString("text") else text).toString()
        message.authorDeviceId = `object`.optString("authorDeviceId")
        message.confirms = `object`.optInt("confirms")
        message.refutes = `object`.optInt("refutes")
        val authorStatus = `object`.optString("authorStatus") ?: return message
        // Statuses map to official 3, passenger 2, massmedia 1 and urgent 4. Any other value
        // leaves statusType unchanged.
        when (authorStatus) {
            "official" -> message.statusType = 3
            "passenger" -> message.statusType = 2
            "massmedia" -> message.statusType = 1
            "urgent" -> message.statusType = 4
        }
        return message
    }

    /**
     * Creates a new formatter on every call, with the pattern day.month.year hour:minute.
     * parseUserMessages creates one and reuses it for every message in its loop.
     */
    fun getDateFormat() = SimpleDateFormat("dd.MM.yyyy HH:mm")

    /**
     * Groups the arrival entries by route id KR_ID into ArrivalRouteInfo objects. Each group is
     * registered with info.addTime once, when its route is first seen, and keeps its arrivals in
     * server order. A failure while parsing the embedded messages is logged and does not stop
     * arrival parsing, but a missing required arrival field throws and aborts the whole call.
     */
    @Throws(JSONException::class)
    fun parseArrivalInfoJSON(data: String): ArrivalStopInfo {
        Log.e("parseSummaryArrival", "start")
        // Starting from minus the start time and later adding the end time leaves the elapsed
        // nanoseconds. These are divided by 1e6 for the log in milliseconds.
        var elapsed = -System.nanoTime()

        val jsonArray = JSONObject(data).getJSONArray("arrival")
        val length = jsonArray.length()
        Log.e("parseSummaryArrival", "count $length")

        val info = ArrivalStopInfo()

        try {
            info.messages = parseUserMessages(data)
        } catch (e: JSONException) {
            Log.e("JsonParser", "error parsing messages in arrival")
            e.printStackTrace()
        } catch (e: ParseException) {
            Log.e("JsonParser", "error parsing messages in arrival")
            e.printStackTrace()
        }

        //Map ArrivalRouteInfo
        val map = HashMap<Int, ArrivalRouteInfo>()
        info.timestamp = System.currentTimeMillis()

        //Store database instance
        val instance = DataBase.getInstance()
        var jsonObject: JSONObject
        var typeName: String
        var route: Route?
        var routeInfo: ArrivalRouteInfo?
        var stop: StopInfo?
        for (i in 0 until length) {
            val arrivalInfo = ShortArrivalInfo()
            jsonObject = jsonArray.getJSONObject(i)

            // requestedStopId is read only from the first entry. With an empty arrival array, the
            // stop id is never set.
            if (i == 0) {
                //Store KS_ID
                info.setKS_ID(jsonObject.getInt("requestedStopId"))
            }

            val routeId = jsonObject.getInt("KR_ID")
            arrivalInfo.time = jsonObject.getInt("time")
            arrivalInfo.timeInSeconds = jsonObject.getInt("timeInSeconds")
            arrivalInfo.model = jsonObject.optString("modelTitle")
            arrivalInfo.stateNumber = jsonObject.getString("stateNumber")
            // The literal text "null" from the server is treated as no plate number.
            if ("null" == arrivalInfo.stateNumber)
                arrivalInfo.stateNumber = null

            arrivalInfo.nextStopID = jsonObject.getInt("nextStopId")
            stop = instance.getStop(arrivalInfo.nextStopID)
            if (stop != null) {
                arrivalInfo.nextStopName = stop.title
            }
            // A missing value gives NaN, which converts to 0. Fractions are truncated, so 123.9
            // becomes 123.
            arrivalInfo.remainingLength = jsonObject.optDouble("remainingLength").toInt()
            arrivalInfo.hullNo = jsonObject.getInt("hullNo")
            arrivalInfo.forInvalid = jsonObject.optBoolean("forInvalid", false)
            val quality = jsonObject.optString("quality")
            if (quality != null) {
                // Quality maps realtime 0, schedule 1, offroute 2, unattached 3 and damaged 4.
                // Only schedule reads the extra schedule fields, and if any of them is missing
                // getInt throws and ends the whole parse. An unknown quality leaves the default
                // value.
                when (quality) {
                    "realtime" -> {
                        arrivalInfo.quality = 0
                    }
                    "schedule" -> {
                        arrivalInfo.quality = 1
                        arrivalInfo.schedTime = jsonObject.getInt("scheduleTimeTo")
                        arrivalInfo.schedDepart = jsonObject.getString("scheduleDepartureTime")
                        arrivalInfo.delay = jsonObject.getInt("delayTime")
                    }
                    "offroute" -> {
                        arrivalInfo.quality = 2
                    }
                    "unattached" -> {
                        arrivalInfo.quality = 3
                    }
                    "damaged" -> {
                        arrivalInfo.quality = 4
                    }
                }
            }

            // Route metadata comes from the local database when the route is known there.
            // Otherwise the type is taken from the JSON type name: "Троллейбус" maps to the
            // trolleybus index, "Трамвай" to the tram index, and anything else to the municipal
            // bus index. In that case the direction is empty.
            routeInfo = map[routeId]
            if (routeInfo == null) {
                routeInfo = ArrivalRouteInfo()
                routeInfo.KR_ID = routeId
                //Add to map
                map[routeId] = routeInfo
                //add Entry to result
                info.addTime(routeInfo)

                route = instance.getRoute(routeId)
                if (route != null) {
                    // typeID is stored as the sum of the route's transport type id and affiliation
                    // id.
                    routeInfo.typeID = route.transportTypeID + route.affiliationID
                    routeInfo.number = route.number
                    routeInfo.direction = route.direction
                } else {
                    typeName = jsonObject.getString("type")
                    routeInfo.typeID = if (typeName == "Троллейбус")
                        TransType.TROLL_INDEX
                    else if (typeName == "Трамвай")
                        TransType.TRAM_INDEX
                    else
                        TransType.MUN_BUS_INDEX
                    routeInfo.number = jsonObject.getString("number")
                    routeInfo.direction = ""
                }
            }

            // This step needs routeInfo.typeID, so it must run after the grouping block above. An
            // empty or "null" model is replaced by the name of the transport type.
            if ("" == arrivalInfo.model || "null" == arrivalInfo.model)
                arrivalInfo.model = TransType.getTransTypeName(routeInfo.typeID)

            routeInfo.times.add(arrivalInfo)
        }

        // parse time in milliseconds
        elapsed += System.nanoTime()
        Log.e("JSON parse", "time " + elapsed.toDouble() / 1e6)

        return info
    }

    @Throws(JSONException::class)
    fun parseBuildingsAPI(data: String): List<Building> {
        // A response without a buildings array yields an empty list.
        val array = JSONObject(data).optJSONArray("buildings") ?: return listOf()
        val length = array.length()
        val list = ArrayList<Building>()
        val withoutAddress = TransArrival63App.appContext.resources
                .getString(R.string.buildingWithoutAddress)
        for (i in 0 until length) {
            val jsonObject = array.getJSONObject(i)
            val building = Building()
            building.shortAddress = jsonObject.getString("shortAddress")
            // Entries whose shortAddress equals the localized "without address" string are
            // skipped. The building is added before its other fields are filled, which works
            // because the list holds the same object.
            if (withoutAddress != building.shortAddress) {
                // Coordinates are stored as a two-element array: latitude at 0, longitude at 1.
                list.add(building)
                building.fullAddress = jsonObject.getString("fullAddress")
                building.coords = DoubleArray(2)
                building.coords[0] = jsonObject.getDouble("latitude")
                building.coords[1] = jsonObject.getDouble("longitude")
            }
        }
        return list
    }

    /**
     * Builds a Path from its totals and a list of actions. Only actions of type "pass" and "walk"
     * create Action objects.
     */
    @Throws(JSONException::class)
    fun parseGetShortestPath(s: String): Path {
        val path = Path()
        val `object` = JSONObject(s)
        path.setLength(`object`.optDouble("length"))
        path.setPrice(`object`.optDouble("price"))
        path.setTime(`object`.optDouble("time"))
        path.setTransportTakes(`object`.optInt("transportTakes"))
        val list = ArrayList<Action>()
        val array = `object`.optJSONArray("actions")
        if (array != null) {
            val length = array.length()
            var actionObject: JSONObject
            var action: Action
            for (i in 0..length - 1) {
                actionObject = array.getJSONObject(i)
                val actionLength = actionObject.optDouble("length").toInt()
                val comment = actionObject.optString("comment")
                val actionType = actionObject.optString("action")
                if ("pass" == actionType) {
                    val routeIds = ArrayList<Int>()
                    // optString returns a JSON array as its text, so a "[" shows that routes was
                    // sent as an array rather than as a single value. Any route id that is not an
                    // integer is stored as 0.
                    val routes = actionObject.optString("routes")
                    if (routes.contains("[")) {
                        val routesArray = actionObject.optJSONArray("routes")
                        if (routesArray != null) {
                            val routesLength = routesArray.length()
                            for (j in 0..routesLength - 1) {
                                val routeId = routesArray.optString(j)
                                val integer = routeId.toIntOrNull()
                                routeIds.add(integer ?: 0)
                            }
                        }
                    } else {
                        val routeId = actionObject.getString("routes")
                        val integer = routeId.toIntOrNull()
                        routeIds.add(integer ?: 0)
                    }
                    action = Action.getPassInstance(actionLength, actionObject.optInt("stopFrom"), actionObject.optInt("stopTo"), routeIds, comment)
                    list.add(action)
                } else if ("walk" == actionType) {
                    val stopTo = actionObject.optInt("stopTo")
                    action = Action.getWalkInstance(actionLength, actionObject.optInt("stopFrom"), stopTo, comment)
                    list.add(action)
                }
                // Geometry is attached to the last action in the list. It is flattened into
                // latitude/longitude pairs, so three points become six doubles: lat0, lon0, lat1,
                // lon1, lat2, lon2. A missing geometry array becomes an empty array rather than
                // null.
                val geometryArray = actionObject.optJSONArray("geometry")
                if (geometryArray != null) {
                    // flat latitude/longitude pairs
                    val coords = DoubleArray(geometryArray.length() * 2)
                    for (j in 0..geometryArray.length() - 1) {
                        val point = geometryArray.getJSONObject(j)
                        val index = j * 2
                        coords[index] = point.optDouble("latitude")
                        coords[index + 1] = point.optDouble("longitude")
                    }
                    list.last().geometry = coords
                } else {
                    list.last().geometry = DoubleArray(0)
                }
            }
        }
        path.setActions(list)
        return path
    }

    /**
     * Every field except the map is required. The timing map goes from stop id KS_ID to time; if a
     * stop id appears twice, the later time replaces the earlier one.
     */
    @Throws(JSONException::class)
    fun parseGetTransportPosition(s: String): TimingTransport {
        val `object` = JSONObject(s)
        val transport = TimingTransport()
        transport.routeId = `object`.getInt("KR_ID")
        transport.setModelTitle(`object`.getString("modelTitle"))
        transport.stateNumber = `object`.getString("stateNumber")
        transport.setSpanLength(`object`.getInt("spanLength"))
        transport.setRemainingLength(`object`.getInt("remainingLength"))

        val map = HashMap<Int, Int>()
        val jsonArray = `object`.getJSONArray("nextStops")
        val length = jsonArray.length()
        var stopId: Int
        var time: Int
        for (i in 0..length - 1) {
            stopId = jsonArray.getJSONObject(i).getInt("KS_ID")
            time = jsonArray.getJSONObject(i).getInt("time")
            map[stopId] = time
        }
        transport.timing = map
        return transport

    }

    /**
     * Any JSONException discards every item parsed so far and returns an empty list. Routes are
     * cached in the SparseArray by KR_ID for this call only. A route the database does not return
     * is not cached, so it is looked up again for each vehicle on it, and those vehicles keep
     * their default route fields.
     */
    fun parseGetTransportsOnRoute(data: String): List<Transport> {
        try {
            val jsonArray = JSONObject(data).getJSONArray("transports")
            val length = jsonArray.length()
            val list = ArrayList<Transport>(length)
            val array = SparseArray<Route>()
            var jsonObject: JSONObject
            var transport: Transport
            for (i in 0..length - 1) {
                jsonObject = jsonArray.getJSONObject(i)
                transport = Transport()
                list.add(transport)
                transport.number = jsonObject.getString("number")
                transport.stateNumber = jsonObject.getString("stateNumber")
                transport.model = jsonObject.getString("modelTitle")
                transport.lat = jsonObject.getDouble("latitude")
                transport.lng = jsonObject.getDouble("longitude")
                transport.forInvalid = jsonObject.getBoolean("forInvalid")
                transport.leavedRoute = jsonObject.optBoolean("unattached")
                transport.hullNo = jsonObject.getInt("hullNo")
                transport.KR_ID = jsonObject.getInt("KR_ID")
                // Each route is read from the database once and applied to all its transports.
                val route = array.get(transport.KR_ID) ?: DataBase.getInstance().getRoute(transport.KR_ID)
                if (route != null) {
                    array.put(route.KR_ID, route)
                    transport.geoportalRouteID = route.geoportalId
                    transport.transIndex = TransType.getTransIndex(route)
                    transport.direction = route.direction
                }
            }
            return list
        } catch (e: JSONException) {
            return ArrayList()
        }
    }

    /**
     * Parses one message object with the shared shown-messages handler and a fresh date format. It
     * returns null in the same cases as the private overload.
     */
    @Throws(JSONException::class)
    fun parseMessage(json: String): UserMessage? {
        val `object` = JSONObject(json)
        val instance = ShownMessagesHandler.getInstance()
        return parseMessage(`object`, instance, getDateFormat())
    }

    /**
     * Expects a top-level JSON array and appends to the caller's lists without clearing them. Each
     * monument adds one Monument and exactly three translations: code "1" with the base fields,
     * code "0" with the _en fields and code "2" with the _es fields. A missing name_en or name_es
     * copies the base name and description. A missing id is parsed from "0".
     */
    fun parseMonuments(data: String, monuments: MutableList<Monument>,
                       monumentTranslations: MutableList<MonumentTranslation>) {
        val array = JSONArray(data)
        val length = array.length()
        for (i in 0..length - 1) {
            val jsonObject = array.getJSONObject(i)
            val idString = jsonObject.optString("id", "0")
            val id = CommonUtils.parseInt(idString)
            monuments.add(Monument(id, jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"), jsonObject.optString("pageUrl")))
            monumentTranslations.add(MonumentTranslation(id, "1", jsonObject.optString("name"), jsonObject.optString("description")))
            if (jsonObject.has("name_en"))
                monumentTranslations.add(MonumentTranslation(id, "0", jsonObject.optString("name_en"), jsonObject.optString("description_en")))
            else
                monumentTranslations.add(MonumentTranslation(id, "0", jsonObject.optString("name"), jsonObject.optString("description")))
            if (jsonObject.has("name_es"))
                monumentTranslations.add(MonumentTranslation(id, "2", jsonObject.optString("name_es"), jsonObject.optString("description_es")))
            else
                monumentTranslations.add(MonumentTranslation(id, "2", jsonObject.optString("name"), jsonObject.optString("description")))
        }
    }

    /**
     * Updates the given message in place with the id and creation time assigned by the server,
     * when present, and returns the same instance. Unlike parseMessage, an unparseable timestamp
     * here throws ParseException to the caller.
     */
    @Throws(ParseException::class, JSONException::class)
    fun parseSendUserMessage(src: String, message: UserMessage): UserMessage {
        val `object` = JSONObject(src)
        if (`object`.has("id"))
            message.id = `object`.getInt("id")
        if (`object`.has("timestamp"))
            message.creationTimestamp = (getDateFormat().parse(`object`.getString("timestamp")).time / 1000).toInt()
        return message
    }

    /**
     * Follows the same three-translation pattern as parseMonuments, keyed by reestrId. The Toponym
     * itself, built with language code "1", serves as the base-language entry in the translation
     * list, so only the "0" and "2" entries are created separately.
     */
    fun parseToponyms(data: String, toponyms: MutableList<Toponym>,
                      toponymTranslations: MutableList<ToponymTranslation>) {
        val array = JSONArray(data)
        val length = array.length()
        for (i in 0..length - 1) {
            val jsonObject = array.getJSONObject(i)
            val idString = jsonObject.optString("reestrId", "0")
            val id = CommonUtils.parseInt(idString)
            val toponym = Toponym(id, jsonObject.optString("nazvanie"), jsonObject.optString("keywords"), "1",
                    jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"))
            toponyms.add(toponym)
            toponymTranslations.add(toponym)
            if (jsonObject.has("nazvanie_en"))
                toponymTranslations.add(ToponymTranslation(id,
                        jsonObject.optString("nazvanie_en"), jsonObject.optString("keywords_en"), "0"))
            else
                toponymTranslations.add(ToponymTranslation(id,
                        jsonObject.optString("nazvanie"), jsonObject.optString("keywords"), "0"))
            if (jsonObject.has("nazvanie_es"))
                toponymTranslations.add(ToponymTranslation(id,
                        jsonObject.optString("nazvanie_es"), jsonObject.optString("keywords_es"), "2"))
            else
                toponymTranslations.add(ToponymTranslation(id,
                        jsonObject.optString("nazvanie"), jsonObject.optString("keywords"), "2"))
        }
    }

    /**
     * Follows the same pattern as parseMonuments: one Tour and three TourTranslation entries per
     * item, with the base fields copied when _en or _es fields are missing.
     */
    fun parseTours(data: String, tours: MutableList<Tour>, tourTranslations: MutableList<TourTranslation>) {
        val array = JSONArray(data)
        val length = array.length()
        for (i in 0..length - 1) {
            val jsonObject = array.getJSONObject(i)
            val idString = jsonObject.optString("id", "0")
            val id = CommonUtils.parseInt(idString)
            tours.add(Tour(id, jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"), jsonObject.optString("pageUrl")))
            tourTranslations.add(TourTranslation(id, "1", jsonObject.optString("name"), jsonObject.optString("description")))
            if (jsonObject.has("name_en"))
                tourTranslations.add(TourTranslation(id, "0", jsonObject.optString("name_en"), jsonObject.optString("description_en")))
            else
                tourTranslations.add(TourTranslation(id, "0", jsonObject.optString("name"), jsonObject.optString("description")))
            if (jsonObject.has("name_es"))
                tourTranslations.add(TourTranslation(id, "2", jsonObject.optString("name_es"), jsonObject.optString("description_es")))
            else
                tourTranslations.add(TourTranslation(id, "2", jsonObject.optString("name"), jsonObject.optString("description")))
        }
    }

    /**
     * A response without a messages array yields an empty list. Messages that are already shown or
     * have expired come back as null and are left out, so the result can be shorter than the
     * array.
     */
    @Throws(JSONException::class)
    fun parseUserMessages(src: String): List<UserMessage> {
        val dateFormat = getDateFormat()
        val array = JSONObject(src).optJSONArray("messages") ?: return listOf()
        val list = ArrayList<UserMessage>()
        val instance = ShownMessagesHandler.getInstance()
        for (i in 0..array.length() - 1) {
            val `object` = array.getJSONObject(i)
            val message = parseMessage(`object`, instance, dateFormat)
            if (message != null)
                list.add(message)
        }
        return list
    }

    /**
     * Returns true only when a status field exists and equals "success".
     */
    @Throws(JSONException::class)
    fun parseVoteResponce(src: String): Boolean {
        val `object` = JSONObject(src)
        return `object`.has("status") && "success" == `object`.getString("status")
    }
}
