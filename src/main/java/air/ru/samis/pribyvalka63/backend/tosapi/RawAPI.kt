/*
 * Builds JSON API requests for a public-transport information server, signs them and posts them as
 * URL-encoded forms, returning the raw response text without parsing it. Each request method fills
 * a JSONObject with a "method" name and upper-case parameters, then hands it to
 * apiJsonPostRequest, which adds an SHA-1 auth key and sends it through NetworkUtils to
 * API_JSON_FULL_ADDRESS. Most request methods time the call into ApiStats and log an Analytics
 * event after the response arrives. The object also exposes classifier and open-data URLs whose
 * bases come from system properties, read once when the object is initialized; all fields are
 * vals, so no mutable state is shared between calls.
 */
package air.ru.samis.pribyvalka63.backend.tosapi

import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.NetworkUtils
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.analytics.ApiStats
import air.ru.samis.pribyvalka63.messages.entities.CoordsLinking
import air.ru.samis.pribyvalka63.messages.entities.StopLinking
import air.ru.samis.pribyvalka63.messages.entities.TransportLinking
import air.ru.samis.pribyvalka63.messages.entities.UserMessage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

object RawAPI {
    val READ_TIMEOUT = 15000
    private const val SEND_TIMEOUT = 15000

    /**
     * The key is the SHA-1 of the serialized message followed by API_KEY, so it must be computed
     * from exactly the text the server decodes from the form body.
     */
    private fun generateAuthKey(sourceMsg: String): String = CommonUtils.SHA1(sourceMsg + API_KEY)

    /**
     * Returns whatever NetworkUtils.downloadUrlToString gives for the POST; any exception it
     * throws is not caught here, nor in any request method, because their try blocks cover only
     * JSON building.
     */
    fun apiJsonPostRequest(message: JSONObject, timeout: Int): String {
        // The message JSON and its key are both taken from message.toString() on the same object,
        // so the signed text and the sent text match. The text goes URL-encoded, so its & + % reach
        // the server as they are.
        val content_form = "message=%MESSAGE%&os=Android&clientId=android_official&authKey=%authKey%"
                .replace("%MESSAGE%", URLEncoder.encode(message.toString(), "UTF-8"))
                .replace(
                    "%authKey%",
                    generateAuthKey(message.toString())
                )
        // The os and clientId form fields are fixed for every request; only message and authKey
        // vary.
        return NetworkUtils.downloadUrlToString(
            API_JSON_FULL_ADDRESS,
            content_form,
            "POST",
            NetworkUtils.CONTENT_TYPE_FORM_URLENCODED,
            timeout
        )
    }

    fun findShortestPath(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double,
        transportTypes: Array<String>,
        criterion: String
    ): String {
        // The transport types go to the server as one comma-joined string, not a JSON array.
        val transportString = CommonUtils.enumerate(transportTypes, ",")
        var message: JSONObject? = null
        try {
            message = JSONObject()
            message.put("method", "findShortestPath")
            message.put("LATITUDE1", lat1)
            message.put("LONGITUDE1", lon1)
            message.put("LATITUDE2", lat2)
            message.put("LONGITUDE2", lon2)
            message.put("TRANSPORTS", transportString)
            message.put("CRITERION", criterion)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Storing the negated start lets one addition give the duration: start 1000 ns and end
        // 1500 ns gives -1000 + 1500 = 500 ns.
        val timeStart = -System.nanoTime()

        val result = apiJsonPostRequest(message!!, READ_TIMEOUT)

        val timeElapsed = timeStart + System.nanoTime()
        // Reached only if the request returned, so a thrown network error records neither this
        // stat nor the Analytics event.
        ApiStats.getInstance().increment(ApiStats.METHOD.FIND_SHORTEST_PATH, 0.0, timeElapsed)

        Analytics.sendRequestInfoEvent("findShortestPath", null)

        return result
    }

    private const val API_SUB_ADDRESS = "api/v2/"

    /**
     * The base is read from the pribyvalka.tosUrl system property if set and is concatenated
     * without a separator, so an override must end with "/": base "B/" gives
     * "B/api/v2/classifiers".
     */
    private val TOS_ADDRESS = System.getProperty("pribyvalka.tosUrl", "https://tosamara.ru/")
    val CLASSIFIERS_TIMESTAMP_ADDRESS = TOS_ADDRESS + API_SUB_ADDRESS + "classifiers"
    val CLASSIFIERS_ZIP_URL = CLASSIFIERS_TIMESTAMP_ADDRESS + "/" + "classifiers.zip"

    private val CLASSIFIER_FULL_STOPS = CLASSIFIERS_TIMESTAMP_ADDRESS + "/" + "stopsFullDB.xml"
    private val CLASSIFIER_ROUTES = CLASSIFIERS_TIMESTAMP_ADDRESS + "/" + "routes.xml"
    private val CLASSIFIER_ROUTE_CORRESPONDENCE =
        CLASSIFIERS_TIMESTAMP_ADDRESS + "/" + "routesAndStopsCorrespondence.xml"

    private const val GEO_OFFSET = 0.0005
    private const val TAG = "PublicAPI"
    private const val API_KEY = "API_KEY_PLACEHOLDER"
    /**
     * Unlike the JSON address, this one is a constant and ignores the pribyvalka.tosUrl property.
     */
    private const val API_XML_FULL_ADDRESS = "https://tosamara.ru/" + API_SUB_ADDRESS + "xml"
    val API_JSON_FULL_ADDRESS = TOS_ADDRESS + API_SUB_ADDRESS + "json"
    private const val GEOPORTAL_WFS_ADDRESS = "https://map.samadm.ru/wfs"
    private val XML_BRIDGE_ADDRESS = TOS_ADDRESS + "xml_bridge.php"


    /**
     * Addresses of the open data at samadm.ru.
     */
    private val DATA_ADDRESS = System.getProperty("pribyvalka.dataUrl", "https://data.samadm.ru/")
    /**
     * DATA_ADDRESS comes from the pribyvalka.dataUrl property if set and, like the server base,
     * must end with "/" because paths are appended directly.
     */
    val MONUMENTS_JSON_ADDRESS = DATA_ADDRESS + "monuments/?format=json"
    val TOPONYMS_JSON_ADDRESS = DATA_ADDRESS + "toponims/?format=json"
    val TOURS_JSON_ADDRESS = DATA_ADDRESS + "excursions/?format=json"


    private const val CLASSIFIERS_ZIP_NAME = "classifiers.zip"
    private const val MONUMENTS_JSON_NAME = "monuments.json"
    private const val TOPONYMS_JSON_NAME = "toponyms.json"
    private const val TOURS_JSON_NAME = "tours.json"

    fun getFirstArrivalToStopJSON(KS_ID: Int, count: Int): String {
        var message: JSONObject? = null
        try {
            message = JSONObject()
            message.put("method", "getFirstArrivalToStop")
            message.put("KS_ID", KS_ID)
            message.put("COUNT", count)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val timeStart = -System.nanoTime()

        val result = apiJsonPostRequest(message!!, READ_TIMEOUT)

        val timeElapsed = timeStart + System.nanoTime()
        ApiStats.getInstance().increment(ApiStats.METHOD.FIRST_ARRIVAL_SINGLE, 0.0, timeElapsed)

        // The stop id is the Analytics label, so events can be grouped by stop.
        Analytics.sendRequestInfoEvent("getFirstArrivalToStop", KS_ID.toString())

        return result
    }

    fun getNearestBuildings(latitude: Double, longitude: Double, lang: String): String {
        // Sent before the request, so the event is counted even when the request fails; this
        // method records no ApiStats timing.
        Analytics.sendRequestInfoEvent("getNearestBuilding", null)
        var message: JSONObject? = null
        try {
            // The doubles are spliced into the JSON text using Kotlin's string form, e.g. 53.2
            // becomes the literal 53.2.
            message = JSONObject("{\n" +
                    "    \"method\":\"getNearestBuilding\",\n" +
                    "    \"LATITUDE\":" + latitude + ",\n" +
                    "    \"LONGITUDE\":" + longitude + ",\n" +
                    "    \"RADIUS\":100,\n" +
                    "    \"LANG\":\"" + lang +"\",\n" +
                    "    \"COUNT\":10\n" +
                    "  }")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Radius 100 and count 10 are fixed in the JSON above.
        return apiJsonPostRequest(message!!, READ_TIMEOUT)
    }

    fun getSurroundingTransports(latitude: Double, longitude: Double, radius: Int, count: Int): String {
        var message: JSONObject? = null
        try {
            // Radius and count are spliced in as integer literals from the caller's values.
            message = JSONObject("{\n" +
                    "    \"method\":\"getSurroundingTransports\",\n" +
                    "    \"LATITUDE\":" + latitude + ",\n" +
                    "    \"LONGITUDE\":" + longitude + ",\n" +
                    "    \"RADIUS\":" + radius + ",\n" +
                    "    \"COUNT\":" + count + "\n" +
                    "  }")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val timeStart = -System.nanoTime()

        val result = apiJsonPostRequest(message!!, READ_TIMEOUT)

        val timeElapsed = timeStart + System.nanoTime()
        ApiStats.getInstance().increment(ApiStats.METHOD.SURROUNDING_TRANSPORTS, 0.0, timeElapsed)

        Analytics.sendRequestInfoEvent("getSurroundingTransports", null)

        return result
    }

    fun getTransportPosition(hullNo: Int?): String {
        var message: JSONObject? = null
        try {
            message = JSONObject()
            message.put("method", "getTransportPosition")
            // org.json drops the key when put is given null, so a null hullNo sends no HULLNO
            // field, and the Analytics label below becomes "null".
            message.put("HULLNO", hullNo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val timeStart = -System.nanoTime()

        val result = apiJsonPostRequest(message!!, READ_TIMEOUT)

        val timeElapsed = timeStart + System.nanoTime()
        ApiStats.getInstance().increment(ApiStats.METHOD.TRANSPORT_POSITION, 0.0, timeElapsed)

        Analytics.sendRequestInfoEvent("getTransportPosition", hullNo.toString())

        return result
    }

    fun getTransportsOnRoute(KR_ID: IntArray, count: Int): String {
        // Several ids become a JSON array and one id a bare number: [5, 7] gives "[5,7]", [5]
        // gives 5, so the server receives the id in either form.
        val krArrayContent = if (KR_ID.size > 1) {
            "[" + CommonUtils.enumerate(KR_ID, ",") + "]"
        }
        else {
            // An empty KR_ID array throws ArrayIndexOutOfBoundsException here, before any request
            // is made.
            KR_ID[0]
        }
        var message: JSONObject? = null
        try {
            message = JSONObject("{\n" +
                    "    \"method\":\"getTransportsOnRoute\",\n" +
                    "    \"KR_ID\":" + krArrayContent + ",\n" +
                    "    \"COUNT\":" + count + "\n" +
                    "  }")
        } catch (e: JSONException) {
            e.printStackTrace()
            // Unlike the other request methods, a JSON parse failure returns an empty string with
            // no request, stats or Analytics event.
            return ""
        }

        val timeStart = -System.nanoTime()

        val result = apiJsonPostRequest(message!!, READ_TIMEOUT)

        val timeElapsed = timeStart + System.nanoTime()
        ApiStats.getInstance().increment(ApiStats.METHOD.TRANSPORTS_ON_ROUTE, 0.0, timeElapsed)

        // The label is the same value spliced into the JSON, e.g. "[5,7]" or "5".
        Analytics.sendRequestInfoEvent("getTransportsOnRoute", krArrayContent.toString())

        return result
    }

    fun loadBuildingsByAddressAPI(address: String): String {
        var message: JSONObject? = null
        try {
            // JSONObject.quote escapes the address, so quotes or backslashes in it stay inside the
            // ADDRESS string; the coordinates are the same constants for every address.
            message = JSONObject("{\n" +
                    "    \"method\":\"findBuildingByAddress\",\n" +
                    "    \"LATITUDE\":53.1,\n" +
                    "    \"LONGITUDE\":50.1,\n" +
                    "    \"ADDRESS\":" + JSONObject.quote(address) + ",\n" +
                    "    \"COUNT\":10\n" +
                    "  }")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val timeStart = -System.nanoTime()

        val result = apiJsonPostRequest(message!!, READ_TIMEOUT)

        val timeElapsed = timeStart + System.nanoTime()
        ApiStats.getInstance().increment(ApiStats.METHOD.BUILDINGS_BY_ADDRESS, 0.0, timeElapsed)
        Analytics.sendRequestInfoEvent("findBuildingByAddress", null)

        return result
    }

    /**
     * Builds a message with its linking entries, expiry in hours and text, sends it with
     * SEND_TIMEOUT, and records neither ApiStats timing nor an Analytics event.
     */
    fun sendUserMessage(message: UserMessage): String {
        var jo: JSONObject? = null
        try {
            jo = JSONObject()
            jo.put("method", "sendUserMessage")

            val jaLinking = JSONArray()
            // The array is attached before it is filled; org.json keeps the reference, so entries
            // added in the loop still appear in jo.
            jo.put("LINKING", jaLinking)

            for (linking in message.linking) {
                val linkingJO = JSONObject()
                jaLinking.put(linkingJO)
                // 1 - stop, 2 - transport, 3 - coordinates; other types leave the entry empty
                when (message.linkingType) {
                    1 -> linkingJO.put("KS_ID", (linking as StopLinking).KS_ID)
                    2 -> linkingJO.put("TRANSPORTHULLNO", (linking as TransportLinking).hullno)
                    3 -> {
                        // Latitude and longitude are read from the entry before the cast, so they
                        // come from its declared type; only radius needs CoordsLinking.
                        linkingJO.put("LATITUDE", linking.lat)
                        linkingJO.put("LONGITUDE", linking.lng)
                        linkingJO.put("RADIUS", (linking as CoordsLinking).radius)
                    }
                    else -> {}
                }
            }

            jo.put("DEVICEID", message.authorDeviceId)
            // The timestamp difference in hours, rounded up, e.g. 5400 gives 2.
            jo.put("EXPIRETIME", Math.ceil((message.expireTimestamp - message.creationTimestamp) / 3600.0));
            jo.put("TEXT", message.text)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        System.nanoTime()

        val result = apiJsonPostRequest(jo!!, SEND_TIMEOUT)

        System.nanoTime()

        return result
    }

    /**
     * Queries messages around a point within the given radius; the device id is sent both to the
     * server and as the Analytics label, and no ApiStats timing is recorded.
     */
    fun getUserMessages(lat: Double, lng: Double, deviceID: String, radius: Int): String {
        var jo: JSONObject? = null
        try {
            jo = JSONObject()
            jo.put("method", "getUserMessages")
            jo.put("LATITUDE", lat)
            jo.put("LONGITUDE", lng)
            jo.put("DEVICEID", deviceID)
            jo.put("RADIUS", radius)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        System.nanoTime()

        val result = apiJsonPostRequest(jo!!, READ_TIMEOUT)

        System.nanoTime()

        Analytics.sendRequestInfoEvent("getUserMessages", deviceID)

        return result
    }

    /**
     * The boolean is sent as the string "confirm" or "refute"; the vote uses SEND_TIMEOUT and logs
     * no Analytics event.
     */
    fun voteForMessage(ID: Int, isVoteConfirm: Boolean, deviceID: String): String {
        var jo: JSONObject? = null
        try {
            jo = JSONObject()
            jo.put("method", "voteForMessage")
            jo.put("ID", ID)
            jo.put("VOTE", if (isVoteConfirm) "confirm" else "refute")
            jo.put("DEVICEID", deviceID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        System.nanoTime()

        val result = apiJsonPostRequest(jo!!, SEND_TIMEOUT)

        System.nanoTime()

        return result
    }
}
