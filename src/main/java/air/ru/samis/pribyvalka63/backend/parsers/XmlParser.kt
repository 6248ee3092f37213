/*
 * Turns XML transit feeds into the app's route and stop entities through stateless functions built
 * on XmlPullParser. Each call makes its own parser, so calls share no state. Most functions walk
 * the stream event by event, match each child of a <route> or <stop> by element name, and read its
 * text with nextText. Results go into collections the caller passes in, or into a returned map or
 * list. parseGeoportalRoutes only updates routes already in the map, so it has an effect only once
 * the map has been filled, as parseRoutes does.
 */
package air.ru.samis.pribyvalka63.backend.parsers

import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteGeoData
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteTranslation
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.StopTranslation

import android.util.Log

import java.io.IOException
import java.io.InputStream
import java.io.StringReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object XmlParser {

    fun parseClassifiersTimestamp(response: String): Int {
        try {
            val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            val xpp = factory.newPullParser()

            xpp.setInput(StringReader(response))
            while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
                if (xpp.eventType == XmlPullParser.START_TAG && "file" == xpp.name) {
                    val file = xpp.getAttributeValue(0)
                    // Moves past the start tag and one whitespace text event, so the parser sits
                    // on the first child's start tag, which nextText below needs.
                    xpp.next()

                    if (xpp.eventType == XmlPullParser.TEXT) {
                        xpp.next()
                    }

                    if (file == "classifiers.zip") {
                        val timestamp = xpp.nextText()
                        // Parsed as a Double and then truncated, so "1600000000.9" gives
                        // 1600000000, and a plain integer string works too.
                        return timestamp.toDouble().toInt()
                    }
                }

                xpp.next()
                if (xpp.eventType == XmlPullParser.TEXT) {
                    xpp.next()
                }
            }

        } catch (e: XmlPullParserException) {
            // After a parser error the stack trace is printed, the loop is abandoned and the
            // method returns -1.
            e.printStackTrace()
        }

        return -1
    }


    /**
     * Sets layerName and geoportalId on Routes already in the map, matching each <route> by its
     * KR_ID, and returns that same map. A <route> whose KR_ID is not a key changes nothing and
     * creates no Route.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseGeoportalRoutes(`in`: InputStream, routes: MutableMap<Int, Route>): MutableMap<Int, Route> {
        val xpp: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
        xpp.setInput(`in`, "UTF-8")
        val idName = "KR_ID"
        val geoportal_id = "geoportalId"
        val layer_name = "layerName"
        var KR_ID = 0
        var geoportalId = 0
        var layerName: String? = null
        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
            if (xpp.eventType == XmlPullParser.START_TAG && "route" == xpp.name) {
                // A value the route lacks is not taken over from the route before.
                KR_ID = 0
                geoportalId = 0
                layerName = null
                xpp.next()
                // Whitespace between the elements comes as a text event.
                if (xpp.eventType == XmlPullParser.TEXT)
                    xpp.next()
                // Runs until the </route> end tag. Text events have a null name, which is why they
                // are skipped before each check.
                while (xpp.name != "route") {
                    // Every child, known or not, is consumed with nextText, which leaves the
                    // parser on the child's end tag, so children must hold text only.
                    when (xpp.name) {
                        idName -> {
                            KR_ID = xpp.nextText().toInt()
                        }
                        layer_name -> {
                            layerName = xpp.nextText()
                        }
                        geoportal_id -> {
                            geoportalId = xpp.nextText().toInt()
                        }
                        else -> xpp.nextText()
                    }
                    // Moves from the child's end tag to the next child's start tag or to </route>.
                    xpp.next()
                    if (xpp.eventType == XmlPullParser.TEXT)
                        xpp.next()
                }
                // A route without a KR_ID child is looked up under 0.
                val route = routes.get(KR_ID)
                if (route != null) {
                    route.layerName = layerName
                    route.geoportalId = geoportalId
                }
            }
            xpp.next()
            // Outside a route only IGNORABLE_WHITESPACE is skipped; other text events are passed
            // over by the outer loop advancing again.
            if (xpp.eventType == XmlPullParser.IGNORABLE_WHITESPACE)
                xpp.next()
        }
        return routes
    }

    /**
     * Adds one Route per <route>, keyed by KR_ID, and three translations (En, Es, Ru) to
     * routeTranslations.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseRoutes(`in`: InputStream, routes: MutableMap<Int, Route>,
                    routeTranslations: MutableCollection<RouteTranslation>) {
        val xpp: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
        xpp.setInput(`in`, "UTF-8")

        val numberName = "number"
        val transportName = "transportTypeID"
        val affiliationName = "affiliationID"

        val idName = "KR_ID"
        val directionRu = "direction"
        val directionEn = "directionEn"
        val directionEs = "directionEs"

        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {

            if (xpp.eventType == XmlPullParser.START_TAG && "route" == xpp.name) {

                val route = Route()

                // Language codes used here: "0" is En, "1" is Ru, "2" is Es.
                val routeTranslationEn = RouteTranslation("0")
                val routeTranslationEs = RouteTranslation("2")
                val routeTranslationRu = RouteTranslation("1")

                // Moves to the first child's start tag.
                do {
                    xpp.next()
                } while (xpp.eventType != XmlPullParser.START_TAG)
                // Ends on the start tag of the next <route>, not on </route>, because the skip
                // below jumps over end tags; the outer loop then handles that tag without
                // advancing. For the last route the loop ends through the break at END_DOCUMENT.
                while (xpp.name != "route") {
                    val result: Boolean

                    // A matched child is read with nextText, which stops on its end tag. An
                    // unmatched child yields false.
                    result = when (xpp.name) {
                        directionEn -> {
                            routeTranslationEn.direction = xpp.nextText()
                            true
                        }
                        directionEs -> {
                            routeTranslationEs.direction = xpp.nextText()
                            true
                        }
                        directionRu -> {
                            routeTranslationRu.direction = xpp.nextText()
                            true
                        }
                        transportName -> {
                            route.transportTypeID = TransType.getTransTypeMask(xpp.nextText().toInt())
                            true
                        }
                        affiliationName -> {
                            route.affiliationID = TransType.getAffiliationMask(xpp.nextText().toInt())
                            true
                        }
                        numberName -> {
                            route.number = xpp.nextText()
                            true
                        }
                        idName -> {
                            route.KR_ID = xpp.nextText().toInt()
                            routeTranslationEn.KR_ID = route.KR_ID
                            routeTranslationEs.KR_ID = route.KR_ID
                            routeTranslationRu.KR_ID = route.KR_ID
                            true
                        }
                        else -> false
                    }

                    // For an unmatched element this steps off its start tag. The skip below then
                    // reaches the next start tag, so elements nested inside it are visited and
                    // matched by name like direct children.
                    if (!result) xpp.next()

                    while (xpp.eventType != XmlPullParser.START_TAG
                            && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                        xpp.next()
                    }

                    if (xpp.eventType == XmlPullParser.END_DOCUMENT) break
                }

                // A later <route> with the same KR_ID replaces the earlier Route, while its three
                // translations are still added to the collection.
                routes.put(route.KR_ID, route)

                // A missing En or Es direction falls back to the Ru one.
                if (routeTranslationEn.direction == null)
                    routeTranslationEn.direction = routeTranslationRu.direction
                if (routeTranslationEs.direction == null)
                    routeTranslationEs.direction = routeTranslationRu.direction

                routeTranslations.add(routeTranslationEn)
                routeTranslations.add(routeTranslationEs)
                routeTranslations.add(routeTranslationRu)
            } else {
                xpp.next()
            }

            // After a route the parser already sits on the next <route> start tag, so nothing is
            // skipped; otherwise this moves to the next start tag.
            while (xpp.eventType != XmlPullParser.START_TAG
                    && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                xpp.next()
            }

            if (xpp.eventType == XmlPullParser.END_DOCUMENT) return

        }
    }

    /**
     * Builds one RouteGeoData per <route> in document order. The KR_ID of each route whose
     * <performing> text is not "1" is added to notPerforming; a route with no <performing> element
     * counts as performing.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseRoutesGeoData(`in`: InputStream, notPerforming: MutableCollection<Int>): List<RouteGeoData> {
        val xpp: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
        xpp.setInput(`in`, "UTF-8")
        val idName = "KR_ID"
        val geometryName = "geometry"
        val transportName = "transportType"
        val stopName = "stop"
        val ksIdName = "KS_ID"
        val performing = "performing"

        val routes = ArrayList<RouteGeoData>()
        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
            if (xpp.eventType == XmlPullParser.START_TAG && "route" == xpp.name) {
                val route = RouteGeoData()

                do {
                    xpp.next()
                } while (xpp.eventType != XmlPullParser.START_TAG
                        && xpp.eventType != XmlPullParser.END_DOCUMENT)

                // A <route> start tag with no element after it is not added.
                if (xpp.eventType == XmlPullParser.END_DOCUMENT) return routes

                var isPerforming = true

                while (xpp.name != "route") {
                    val result: Boolean

                    result = when (xpp.name) {
                        transportName -> {
                            xpp.next()
                            // Walks to the </transportType> end tag and discards everything inside
                            // it. An empty <transportType/> leads straight to the end tag, so the
                            // loop body never runs.
                            while (xpp.name != transportName) {

                                xpp.next()
                                // Stops on any start or end tag, so text inside transportType is
                                // passed over.
                                while (xpp.eventType != XmlPullParser.START_TAG
                                        && xpp.eventType != XmlPullParser.END_TAG) {
                                    xpp.next()
                                }
                            }
                            true
                        }

                        idName -> {
                            route.KR_ID = xpp.nextText().toInt()
                            true
                        }
                        geometryName -> {
                            val geometry = xpp.nextText().trim()
                            if (geometry.isNotEmpty()) {
                                // Splits on commas and spaces into one flat list, so "50.1
                                // 53.2,50.3 53.4" gives [50.1, 53.2, 50.3, 53.4]. A blank geometry
                                // leaves route.geometry unset.
                                route.geometry = geometry.split(',', ' ')
                                        .map { it.toDouble() }
                            }
                            true
                        }
                        stopName -> {
                            xpp.next()
                            // Runs until </stop> and passes every KS_ID found inside, at any
                            // depth, to addStop in document order.
                            while (xpp.name != stopName) {
                                if (xpp.name == ksIdName) {
                                    route.addStop(xpp.nextText().toInt())
                                }

                                do {
                                    xpp.next()
                                } while (xpp.eventType != XmlPullParser.START_TAG
                                        && xpp.eventType != XmlPullParser.END_TAG)
                            }
                            true
                        }
                        performing -> {
                            // Only the exact text "1" counts as performing. "0", "true" or an
                            // empty element all mark the route as not performing.
                            isPerforming = ("1" == xpp.nextText())
                            true
                        }
                        else -> false
                    }


                    if (!result) xpp.next()

                    while (xpp.eventType != XmlPullParser.START_TAG
                            && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                        xpp.next()
                    }

                    if (xpp.eventType == XmlPullParser.END_DOCUMENT) break
                }

                // Routes that are not performing are still returned in the list.
                if (!isPerforming) notPerforming.add(route.KR_ID)
                routes.add(route)
            } else {
                xpp.next()
            }

            while (xpp.eventType != XmlPullParser.START_TAG
                    && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                xpp.next()
            }

            if (xpp.eventType == XmlPullParser.END_DOCUMENT) return routes
        }

        return routes
    }

    /**
     * Maps KS_ID to translations ordered [En, Ru, Es]. A <stop> without KS_ID is never stored.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseStops(`in`: InputStream): HashMap<Int, Array<StopTranslation>> {
        val xpp: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
        xpp.setInput(`in`, "UTF-8")

        val directionRu = "direction"
        val directionEn = "directionEn"
        val directionEs = "directionEs"

        val streetRu = "adjacentStreet"
        val streetEn = "adjacentStreetEn"
        val streetEs = "adjacentStreetEs"

        val nameRu = "title"
        val nameEn = "titleEn"
        val nameEs = "titleEs"

        val idName = "KS_ID"


        // The initial capacity of 500 only sizes the table, and the map grows past it as needed.
        val stops = HashMap<Int, Array<StopTranslation>>(500)

        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
            if (xpp.eventType == XmlPullParser.START_TAG && "stop" == xpp.name) {

                val stopEn = StopTranslation("0")
                val stopRu = StopTranslation("1")
                val stopEs = StopTranslation("2")
                // The index in the array equals the language code: 0 is En, 1 is Ru, 2 is Es.
                val stopsList = arrayOf(stopEn, stopRu, stopEs)

                do {
                    xpp.next()
                } while (xpp.eventType != XmlPullParser.START_TAG
                        && xpp.eventType != XmlPullParser.END_DOCUMENT)

                if (xpp.eventType == XmlPullParser.END_DOCUMENT) return stops

                // As in parseRoutes, the loop ends on the next <stop> start tag or at
                // END_DOCUMENT.
                while (xpp.name != "stop") {
                    val result: Boolean

                    result = when (xpp.name) {
                        directionRu -> {
                            stopRu.direction = xpp.nextText()
                            true
                        }
                        streetRu -> {
                            // Trimming with it <= ' ' strips spaces and control characters at both
                            // ends. Direction values are kept untrimmed.
                            stopRu.adjacentStreet = xpp.nextText().trim { it <= ' ' }
                            true
                        }
                        nameRu -> {
                            stopRu.title = xpp.nextText().trim { it <= ' ' }
                            true
                        }
                        directionEn -> {
                            stopEn.direction = xpp.nextText()
                            true
                        }
                        streetEn -> {
                            stopEn.adjacentStreet = xpp.nextText().trim { it <= ' ' }
                            true
                        }
                        nameEn -> {
                            stopEn.title = xpp.nextText().trim { it <= ' ' }
                            true
                        }
                        directionEs -> {
                            stopEs.direction = xpp.nextText()
                            true
                        }
                        streetEs -> {
                            stopEs.adjacentStreet = xpp.nextText().trim { it <= ' ' }
                            true
                        }
                        nameEs -> {
                            stopEs.title = xpp.nextText().trim { it <= ' ' }
                            true
                        }
                        idName -> {
                            stopEn.KS_ID = xpp.nextText().toInt()
                            stopRu.KS_ID = stopEn.KS_ID
                            stopEs.KS_ID = stopEn.KS_ID
                            // A duplicate KS_ID is logged, and this stop's array then replaces the
                            // earlier one.
                            if (stops.get(stopEn.KS_ID) != null) Log.e("Stop duplicate", stopEn.KS_ID.toString())
                            // The array is stored as soon as KS_ID is read. It holds the same
                            // objects, so fields read later and the fallbacks below still reach
                            // the stored entry.
                            stops[stopEn.KS_ID] = stopsList
                            true
                        }
                        else -> false
                    }

                    if (!result) xpp.next()

                    while (xpp.eventType != XmlPullParser.START_TAG
                            && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                        xpp.next()
                    }

                    if (xpp.eventType == XmlPullParser.END_DOCUMENT) break
                }

                // Only a missing En adjacentStreet triggers the fallback. It then overwrites the
                // En direction and title with the Ru values, even if En had its own.
                if (stopEn.adjacentStreet == null) {
                    stopEn.adjacentStreet = stopRu.adjacentStreet
                    stopEn.direction = stopRu.direction
                    stopEn.title = stopRu.title
                }
                // Runs after the En fallback, so when both are missing, Es ends up with the Ru
                // values.
                if (stopEs.adjacentStreet == null) {
                    stopEs.adjacentStreet = stopEn.adjacentStreet
                    stopEs.direction = stopEn.direction
                    stopEs.title = stopEn.title
                }
            } else {
                xpp.next()
            }

            while (xpp.eventType != XmlPullParser.START_TAG
                    && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                xpp.next()
            }

            if (xpp.eventType == XmlPullParser.END_DOCUMENT) return stops
        }

        return stops
    }


    /**
     * Appends one Stop per <stop> to stops, with coordinates and the route strings for each
     * transport mode, and puts a Ru-only translation array under its KS_ID in stopTranslations.
     * Returns the same list it was given.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseStopsFullDB(`in`: InputStream, stops: MutableList<Stop>,
                         stopTranslations: MutableMap<Int, Array<StopTranslation>>): List<Stop> {
        val xpp: XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
        xpp.setInput(`in`, "UTF-8")

        val direction = "direction"
        val adjacentStreet = "adjacentStreet"
        val name = "title"
        val idName = "KS_ID"
        val longitude = "longitude"
        val latitude = "latitude"
        val fleet = "riverTransports"
        val electricTrains = "electricTrains"
        val metros = "metros"
        val trolleybuses = "trolleybuses"

        val busesMunicipal = "busesMunicipal"
        val busesCommercial = "busesCommercial"
        val busesIntercity = "busesIntercity"
        val busesSeason = "busesSeason"
        val busesPrigorod = "busesPrigorod"
        val busesSpecial = "busesSpecial"
        val trams = "trams"

        while (xpp.eventType != XmlPullParser.END_DOCUMENT) {
            if (xpp.eventType == XmlPullParser.START_TAG && "stop" == xpp.name) {
                val stop = Stop()
                val stopInfoRu = StopTranslation("1")

                do {
                    xpp.next()
                } while (xpp.eventType != XmlPullParser.START_TAG
                        && xpp.eventType != XmlPullParser.END_DOCUMENT)

                // A <stop> start tag with no element after it is not added.
                if (xpp.eventType == XmlPullParser.END_DOCUMENT) return stops

                while (xpp.name != "stop") {
                    // Every child, known or not, is read with nextText, so each must hold text
                    // only.
                    when (xpp.name) {
                        direction -> {
                            stopInfoRu.direction = xpp.nextText()
                        }
                        name -> {
                            stopInfoRu.title = xpp.nextText().trim { it <= ' ' }
                        }
                        adjacentStreet -> {
                            stopInfoRu.adjacentStreet = xpp.nextText().trim { it <= ' ' }
                        }
                        idName -> {
                            stop.KS_ID = xpp.nextText().toInt()
                            stopInfoRu.KS_ID = stop.KS_ID
                        }
                        longitude -> {
                            stop.longitude = xpp.nextText().toDouble()
                        }
                        latitude -> {
                            stop.latitude = xpp.nextText().toDouble()
                        }
                        fleet -> {
                            stop.fleet = xpp.nextText()
                        }
                        electricTrains -> {
                            stop.railway = xpp.nextText()
                        }
                        trolleybuses -> {
                            stop.trolleybuses = xpp.nextText()
                        }
                        trams -> {
                            stop.trams = xpp.nextText()
                        }
                        metros -> {
                            stop.metros = xpp.nextText()
                        }
                        busesCommercial -> {
                            stop.busesCommercial = xpp.nextText()
                        }
                        busesPrigorod -> {
                            stop.busesPrigorod = xpp.nextText()
                        }
                        busesIntercity -> {
                            stop.busesIntercity = xpp.nextText()
                        }
                        busesSeason -> {
                            stop.busesSeason = xpp.nextText()
                        }
                        busesSpecial -> {
                            stop.busesSpecial = xpp.nextText()
                        }
                        busesMunicipal -> {
                            stop.busesMunicipal = xpp.nextText()
                        }
                        else -> {
                            xpp.nextText()
                        }
                    }

                    // Skips end tags and text to the next start tag. As in parseRoutes, the loop
                    // ends on the next <stop> start tag, which the outer loop then handles.
                    do {
                        xpp.next()
                    } while (xpp.eventType != XmlPullParser.START_TAG
                            && xpp.eventType != XmlPullParser.END_DOCUMENT)

                    if (xpp.eventType == XmlPullParser.END_DOCUMENT) break
                }

                stops.add(stop)
                // Replaces any earlier entry for this KS_ID, including a three-language array,
                // with a one-element Ru array.
                stopTranslations[stop.KS_ID] = arrayOf(stopInfoRu)
            } else {
                xpp.next()
            }


            while (xpp.eventType != XmlPullParser.START_TAG
                    && xpp.eventType != XmlPullParser.END_DOCUMENT) {
                xpp.next()
            }

            if (xpp.eventType == XmlPullParser.END_DOCUMENT) return stops
        }

        return stops
    }

}
