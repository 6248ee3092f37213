/*
 * This object provides shared helpers: a device id kept in default shared preferences, string and
 * number parsing, SHA-1 hex digests, dp-to-pixel scaling, route geometry and grouping of stops.
 * Its init block reads TransArrival63App.appContext, so the object must not be touched before the
 * application's onCreate. For route geometry, determineNextNode calls getClosestEdgeID, which
 * tests each segment with getDistToLine and isNearEdge, and then getAngleToLine sets the heading.
 * mergeStops sorts the stops, splits them into runs with the same street and title, and turns each
 * run into a union through stopsToGroup.
 */
package air.ru.samis.pribyvalka63.backend

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport

import android.location.Location
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Formatter

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sqrt

object CommonUtils {
    var deviceID: String
    private val LATITUDE_TO_KM = 111.11
    private val LATITUDE_TO_M = 111111.11111
    private val LONGITUDE_TO_M = 66684.132308
    private val LONGITUDE_SECOND_TO_M = 30.922604938271604
    private val TAG = "CommonUtils"

    init {   // it has to be AFTER constants !!!!!!!!!!!!!!!
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(TransArrival63App.appContext)
        var deviceIdVar = sharedPref.getString("deviceId", null)
        if (deviceIdVar == null)
            // A new id is the SHA-1 hex of nanoTime plus a scaled random value, giving 40 hex
            // characters. It is written back on every start, and apply() saves it asynchronously.
            deviceIdVar =
                    SHA1((System.nanoTime() + Math.random() * Int.MAX_VALUE).toString())
        sharedPref.edit().apply {
            putString("deviceId", deviceIdVar)
        }.apply()
        deviceID = deviceIdVar
    }

    fun compareInts(x: Int, y: Int): Int {
        return if (x < y) -1 else if (x == y) 0 else 1
    }

    /**
     * Skips characters <= ' ' from both ends, then tests for emptiness. For example, null, "" and
     * " \t" give true, while " a " narrows to start=1, end=1, giving "a" and false.
     */
    fun isStringEmpty(string: String?): Boolean {
        var str = string
        if (str == null) return true
        var start = 0
        var end = str.length - 1
        var startLooking = true
        while (start <= end) {
            val isBlank = str[if (startLooking) start else end] <= ' '
            if (startLooking) {
                if (!isBlank) startLooking = false else start++
            } else {
                if (!isBlank) break else end--
            }
        }
        str = str.subSequence(start, end + 1).toString()
        return "" == str
    }

    /**
     * Reads only leading decimal digits and stops at the first other character, so "12ab" gives
     * 12, while "", "-5" and "x1" give 0.
     */
    fun parseInt(src: String): Int {
        var i = 0
        for (c in src) {
            if (c >= '0' && c <= '9') {
                i = i * 10 + c.code - '0'.code
            } else
                break
        }
        return i
    }

    /**
     * Sends a one-entry map keyed by name. Nothing is sent while the tracker is null.
     */
    fun postToAnalytics(name: String, description: String) {
        val event = mutableMapOf<String, String>()
        event[name] = description
        TransArrival63App.analyticTracker?.send(event)
    }

    fun postToAnalytics(ex: Exception) {
    }

    /**
     * Returns the lowercase hex SHA-1 of the UTF-8 bytes, or "" when the algorithm is unavailable.
     */
    fun SHA1(text: String): String {
        val md: MessageDigest
        try {
            md = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
        return byteArray2Hex(md.digest(text.toByteArray(charset = Charsets.UTF_8)))
    }

    private fun byteArray2Hex(bytes: ByteArray): String {
        return Formatter().use {
            for (b in bytes) {
                // Formatter prints a negative Byte as its unsigned value, so -1 becomes "ff" and
                // every byte yields exactly two digits.
                it.format("%02x", b)
            }
            return@use it.toString()
        }
    }

    fun dpToHeightPixel(dp: Float): Int {
        // Uses the physical ydpi rather than the density bucket, and the result is truncated. For
        // example, 10 dp at ydpi 320 gives 10 * 320/160 = 20 px.
        return (dp * (TransArrival63App.appContext.resources.displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    fun dpToWidthPixel(dp: Float): Int {
        return (dp * (TransArrival63App.appContext.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    private fun getRadians(grad: Double): Double {
        return grad * Math.PI / 180.0
    }

    fun kilometersInLongitudeDegree(latitude: Double): Double {
        // The factor 3.6 converts seconds per degree (3600) and metres to kilometres (1/1000). At
        // latitude 0 this gives 30.92 * 3.6 ≈ 111.3.
        return LONGITUDE_SECOND_TO_M * Math.cos(getRadians(latitude)) * 3.6
    }

    fun metersInLatitudeDegree(): Double {
        return 1000 * LATITUDE_TO_KM
    }

    fun metersInLongitudeDegree(latitude: Double): Double {
        return kilometersInLongitudeDegree(latitude) * 1000
    }

    /**
     * line holds [lat1, lng1, lat2, lng2], which are scaled to metres before the angle is taken.
     * For example, equal metre deltas d in both axes give sa=1/d, sb=-1/d, α=-0.707 and β=0.707,
     * so acos gives 135° and the result is 135 + 90 = 225.
     */
    fun getAngleToLine(line: DoubleArray): Double {
        val x1 = line[0] * LATITUDE_TO_M
        val x2 = line[2] * LATITUDE_TO_M
        val y1 = line[1] * LONGITUDE_TO_M
        val y2 = line[3] * LONGITUDE_TO_M

        val sa = 1.0 / (x2 - x1)
        val sb = 1.0 / (y1 - y2)
        val ssq = sa * sa + sb * sb

        val angleα = -sa / sqrt(ssq)
        val angleβ = -sb / sqrt(ssq)
        return 180 * acos(angleα) * Math.signum(angleβ) / PI - 90 * Math.signum(angleα) * Math.signum(angleβ)
    }

    private fun getClosestEdgeID(routePoints: DoubleArray, lat: Double, lng: Double): Int {
        var minDist = 100000.0 // min dist
        var closestNode = -1
        // Points are stored as lat,lng pairs, so n points (size 2n) give (2n-1)/2 = n-1 segments.
        // The method returns the index of the nearest segment that passes isNearEdge, or -1 if
        // none does.
        for (i in 0 until (routePoints.size - 1) / 2) {
            val curD = getDistToLine(doubleArrayOf(routePoints[2 * i], routePoints[2 * i + 1], routePoints[2 * i + 2], routePoints[2 * i + 3]), lat, lng)
            if (curD < minDist && isNearEdge(doubleArrayOf(routePoints[2 * i], routePoints[2 * i + 1], routePoints[2 * i + 2], routePoints[2 * i + 3]), lat, lng, curD)) {
                minDist = curD
                closestNode = i
            }
        }
        return closestNode
    }

    private fun getDistBetween(startLat: Double, startLng: Double, endLat: Double, endLng: Double): Double {
        val res = floatArrayOf(0f)
        Location.distanceBetween(startLat, startLng, endLat, endLng, res)
        // Distance in metres, taken from the first slot that Location.distanceBetween fills.
        return res[0].toDouble()
    }

    fun getDistToLine(line: DoubleArray, lat: Double, lng: Double): Double {
        val x1 = line[0] * LATITUDE_TO_M
        val x2 = line[2] * LATITUDE_TO_M
        val y1 = line[1] * LONGITUDE_TO_M
        val y2 = line[3] * LONGITUDE_TO_M
        // ax + by + c = 0
        val a = 1 / (x2 - x1)
        val b = 1 / (y1 - y2)
        val c = (y1) / (y2 - y1) - x1 / (x2 - x1)
        // Builds line coefficients a, b and c from the endpoints in scaled metres, and returns
        // |a·x + b·y + c| / √(a² + b²) for the scaled point.
        return abs(a * lat * LATITUDE_TO_M + b * lng * LONGITUDE_TO_M + c) / sqrt(a * a + b * b)
    }

    fun determineNextNode(routePoints: DoubleArray, t: Transport) {
        // Both values are reset first, so any exception leaves zeros behind. When no edge is
        // found, nodeId is -1. nextNode then takes routePoints[0..1], and the angle lookup at
        // index -2 throws and is caught, so the angle stays 0.
        t.nextNode = doubleArrayOf(0.0, 0.0)
        t.angle = 0.0
        try {
            val nodeId = getClosestEdgeID(routePoints, t.lat, t.lng)
            // The next node is the end point of the chosen segment.
            t.nextNode!![0] = routePoints[(nodeId + 1) * 2]
            t.nextNode!![1] = routePoints[(nodeId + 1) * 2 + 1]
            t.angle = getAngleToLine(doubleArrayOf(routePoints[nodeId * 2], routePoints[nodeId * 2 + 1], routePoints[nodeId * 2 + 2], routePoints[nodeId * 2 + 3]))
        } catch (e: Exception) {
            Log.e("determineNextNode", "exception, all = 0")
        }
    }

    fun isNearEdge(line: DoubleArray, lat: Double, lng: Double, dist: Double): Boolean {
        val d1 = getDistBetween(line[0], line[1], lat, lng)
        val d2 = getDistBetween(line[2], line[3], lat, lng)
        val dEdge = getDistBetween(line[0], line[1], line[2], line[3])
        // By Pythagoras, these give the distance along the segment line from each endpoint to the
        // foot of the perpendicular. If dist exceeds d1 or d2, sqrt returns NaN and that
        // comparison is false.
        val d1Angle = sqrt(d1 * d1 - dist * dist)
        val d2Angle = sqrt(d2 * d2 - dist * dist)
        return d1Angle <= dEdge || d2Angle <= dEdge
    }

    fun enumerate(arr: IntArray?, delim: String): String{
        val sb = StringBuilder()
        // Joins elements with delim and returns "" for null or empty input. For example, [1, 2]
        // with "," gives "1,2".
        if (arr == null || arr.isEmpty()) return sb.toString()
        sb.append(arr[0]);
        for (i in 1 until arr.size){
            sb.append(delim)
            sb.append(arr[i])
        }
        return sb.toString()
    }

    fun enumerate(arr: Array<out Any>?, delim: String): String{
        val sb = StringBuilder();
        if (arr == null || arr.isEmpty()) return sb.toString()
        sb.append(arr[0]);
        for (i in 1 until arr.size){
            sb.append(delim)
            sb.append(arr[i])
        }
        return sb.toString()
    }

    /**
     * Expects a non-empty list. Position and dist come from the stop with the smallest dist, and
     * because the test is strict, the earliest stop wins a tie. Title and street come from the
     * first stop.
     */
    private fun stopsToGroup(stops: List<Stop>): StopsByNameUnion {
        val grp = StopsByNameUnion()
        grp.count = stops.size
        grp.latitude = 0.0
        grp.longitude = 0.0
        grp.stopsByTransType = HashMap()
        grp.latitude = stops[0].latitude
        grp.longitude = stops[0].longitude
        grp.dist = stops[0].dist
        for (currentStop in stops) {
            val mask = TransType.getTransMaskForStop(currentStop)
            grp.stopsByTransType.getOrPut(mask, { ArrayList() }).apply { add(currentStop) }
            if (grp.dist > currentStop.dist) {
                grp.latitude = currentStop.latitude
                grp.longitude = currentStop.longitude
                grp.dist = currentStop.dist
            }
        }
        // Each per-mask list is sorted by ascending dist.
        grp.stopsByTransType.values.forEach { tmpList -> tmpList.sortWith(Comparator { stop1, stop2 -> compareInts(stop1.dist, stop2.dist) }) }
        grp.title = stops[0].title
        grp.adjacentStreet = stops[0].adjacentStreet
        return grp
    }

    fun mergeStops(stopList: List<Stop>?): List<StopsByNameUnion>? {
        // Returns null rather than an empty list for null or empty input. Sorting changes the
        // caller's list in place, using Stop's natural order.
        if (stopList == null || stopList.isEmpty()) return null
        Collections.sort(stopList)
        val groupedList = mutableListOf<StopsByNameUnion>()
        val group = mutableListOf<Stop>()
        var prevStop = stopList[0]
        for (i in 0 until stopList.size - 1) {
            val currentStop = stopList[i + 1]
            group.add(prevStop)
            // Each step adds the previous stop and closes the group when the street or title
            // differs, ignoring case. For example, A, a, B gives groups [A, a] and [B].
            if (!prevStop.adjacentStreet.equals(currentStop.adjacentStreet, true) || !prevStop.title.equals(currentStop.title, true)) {
                groupedList.add(stopsToGroup(group))
                // Clearing is possible because stopsToGroup copies the stops into new ArrayLists.
                group.clear()
            }
            prevStop = currentStop
        }
        // The loop only ever adds the previous stop, so the last stop is added here. A one-element
        // list skips the loop and becomes a single group.
        group.add(stopList[stopList.size - 1])
        groupedList.add(stopsToGroup(group))
        groupedList.sort()
        return groupedList
    }
}
