/*
 * Keeps the app's local SQLite store of transit routes, stops, route circuits and route geometry,
 * plus monuments, toponyms and tours, user favorites and per-stop votes, behind one lazily created
 * instance. getInstance opens an existing main.db or copies one from assets, and construction
 * loads favorites and votes into memory and picks the language id that localized queries join on.
 * Reads join a base table with its intl table filtered by that language id. The update methods
 * parse XML or JSON from a content Uri, empty the tables and refill them inside one outer
 * transaction, so the put methods' own transactions nest in it and commit only with it. The
 * in-memory favor set and votes array mirror their tables and are kept in step by the setters.
 */
package air.ru.samis.pribyvalka63.backend.db

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.CommonUtils.metersInLatitudeDegree
import air.ru.samis.pribyvalka63.backend.CommonUtils.metersInLongitudeDegree
import air.ru.samis.pribyvalka63.backend.TransType.BUS
import air.ru.samis.pribyvalka63.backend.TransType.COMMERCIAL
import air.ru.samis.pribyvalka63.backend.TransType.INTERCITY
import air.ru.samis.pribyvalka63.backend.TransType.METRO
import air.ru.samis.pribyvalka63.backend.TransType.RAILWAY
import air.ru.samis.pribyvalka63.backend.TransType.RIVERFLEET
import air.ru.samis.pribyvalka63.backend.TransType.SPECIAL
import air.ru.samis.pribyvalka63.backend.TransType.SUBURBAN
import air.ru.samis.pribyvalka63.backend.TransType.TRAM
import air.ru.samis.pribyvalka63.backend.TransType.TROLLEYBUS
import air.ru.samis.pribyvalka63.backend.db.DbContract.*
import air.ru.samis.pribyvalka63.backend.db.DbUtils.isStopEmpty
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.bindStopToStatement
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.createInsert
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToMonuments
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToRoute
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToRoutes
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToStop
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToStops
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToToponyms
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.cursorToTours
import air.ru.samis.pribyvalka63.backend.db.SQLiteUtils.Companion.routeIdsToSqlWhere
import air.ru.samis.pribyvalka63.backend.parsers.JsonParser
import air.ru.samis.pribyvalka63.backend.parsers.XmlParser
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteGeoData
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteOnMap
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteShortInfo
import air.ru.samis.pribyvalka63.routeinfo.entities.RouteTranslation
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.MonumentTranslation
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.search.ToponymTranslation
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.search.TourTranslation
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.StopTranslation as Translation
import air.ru.samis.pribyvalka63.ui.routes.RoutesListView

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.util.Log
import android.util.SparseIntArray

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import kotlin.math.pow

/**
 * Instances come only from getInstance, since the constructor is private. Creating one fetches the
 * writable database during field initialization, which may run onCreate, onUpgrade and onOpen; a
 * failure there surfaces as SQLiteException, which validateExistingCopy catches.
 */
class DataBase private constructor(name: String) :
    SQLiteOpenHelper(TransArrival63App.appContext, name, null, DB_VERSION), Serializable, DbContract {

    /**
     * ks ids of favorite stops, mirroring the favor table; isInFavor answers from this set without
     * a query. It is assigned by loadFavor in init, so it must be loaded before any favorite
     * lookup.
     */
    private lateinit var favor: MutableSet<Int>

    /**
     * Language id put into localized queries, either spliced into SQL text or bound as the last
     * argument. It stays "1" until initLang finds more than one language in the stop intl table,
     * and then takes TransArrival63App.lang.
     */
    private var lang: String = "1"

    /**
     * Raised when a query meets an SQLiteException, when onUpgrade adds schema that needs fresh
     * data, or when no update timestamp is stored; only a completed updateClassifiers clears it.
     * It is declared before db, so its false initializer runs first and a true set by onUpgrade
     * while db opens survives.
     */
    var isNeedUpdate: Boolean = false

    /**
     * Reading writableDatabase here opens the file and runs the helper callbacks before the init
     * block, so every table the init steps read already exists or has been created by then.
     */
    private val db: SQLiteDatabase = writableDatabase

    /**
     * Vote per stop ks id, mirroring the vote table; getVote returns 0 for a stop with no stored
     * vote.
     */
    private lateinit var votes: SparseIntArray

    /**
     * Order matters only in that each step needs the open db; initLang can set isNeedUpdate when
     * the stop intl table is missing.
     */
    init {
        loadFavor()
        loadVotes()
        initLang()
    }

    /**
     * Moves favorites out of a separate older database file named FAVOR_DB_NAME: it reads the ks
     * ids whose favor column is '1', replaces the current favorites with them and deletes that
     * file. Returns true only when the file existed; after the first successful run the file is
     * gone and later calls return false without touching anything.
     */
    private fun copyFavor(): Boolean {
        val context = TransArrival63App.appContext
        if (context.getDatabasePath(FAVOR_DB_NAME).exists()) {
            val oldFavor = context.openOrCreateDatabase(FAVOR_DB_NAME, Context.MODE_PRIVATE, null)
            val c = oldFavor.query(
                FavorEntry.TABLE_NAME,
                null,
                "${FavorEntry.COLUMN_NAME_FAVOR} = '1'",
                null,
                null,
                null,
                null
            )
            // Sized to the row count; repeated ks ids collapse into one entry.
            val fav = HashSet<Int>(c.count)
            val ksIdIndex = c.getColumnIndex(FavorEntry.COLUMN_NAME_KS_ID)
            while (c.moveToNext()) {
                fav.add(c.getInt(ksIdIndex))
            }
            c.close()
            oldFavor.close()
            // Emptying the table and set first makes the migrated ids replace the current
            // favorites rather than merge with them.
            resetFavor()
            setFavor(fav, true)
            // Deleting the file makes the migration run once.
            context.deleteDatabase(FAVOR_DB_NAME)
            return true
        }
        return false
    }

    /**
     * Joins each route with its route intl row for the current lang on KR_ID; a route with no
     * translation in that language is left out by the inner join. Both tables carry KR_ID, so a
     * where clause on it must be table-qualified, as getRoute does. The caller owns the returned
     * cursor and must close it.
     */
    @Synchronized
    private fun getRoutesCursor(where: String?, args: Array<String>?): Cursor {
        return readableDatabase.query(
            RouteEntry.TABLE_NAME + " join " + RouteIntlEntry.TABLE_NAME + " on " + RouteEntry.TABLE_NAME + "." + RouteEntry.COLUMN_NAME_KR_ID + "=" + RouteIntlEntry.TABLE_NAME + "." + RouteIntlEntry.COLUMN_NAME_KR_ID + " and " + RouteIntlEntry.COLUMN_NAME_LANG_ID + "=" + lang,
            arrayOf(
                RouteEntry.TABLE_NAME + "." + RouteEntry.COLUMN_NAME_KR_ID,
                RouteIntlEntry.TABLE_NAME + "." + RouteIntlEntry.COLUMN_NAME_KR_ID,
                RouteEntry.COLUMN_NAME_PERFORMING,
                RouteEntry.COLUMN_NAME_AFFILIATION_ID,
                RouteEntry.COLUMN_NAME_GEOPORTAL_ID,
                RouteEntry.COLUMN_NAME_LAYER_NAME,
                RouteEntry.COLUMN_NAME_NUMBER,
                RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID,
                RouteIntlEntry.COLUMN_NAME_DIRECTION
            ),
            where, args, null, null, null
        )
    }

    /**
     * Reads only the routes table, without translations, grouped by route number, so each number
     * yields one row; the performing filter is applied in Kotlin after grouping, which means the
     * flag tested is the one on the row SQLite kept for that group. The list is then sorted by
     * RouteShortInfo's natural order.
     */
    private fun getRoutesForList(where: String?, args: Array<String>?): MutableList<RouteShortInfo> {
        val c = readableDatabase.query(
            RouteEntry.TABLE_NAME,
            COLUMNS_FOR_ALL_ROUTES,
            where, args,
            RouteEntry.COLUMN_NAME_NUMBER,
            null, null
        )
        val krIdIndex = c.getColumnIndex(RouteEntry.COLUMN_NAME_KR_ID)
        val numberIndex = c.getColumnIndex(RouteEntry.COLUMN_NAME_NUMBER)
        val performingIndex = c.getColumnIndex(RouteEntry.COLUMN_NAME_PERFORMING)

        // Capacity is the row count; the list may end up shorter because non-performing rows are
        // skipped.
        val routes = ArrayList<RouteShortInfo>(c.count)
        while (c.moveToNext()) {
            if (c.getInt(performingIndex) == 1) {
                val route = RouteShortInfo().apply {
                    KR_ID = c.getInt(krIdIndex)
                    number = c.getString(numberIndex)
                }
                routes.add(route)
            }
        }
        c.close()
        routes.sort()
        return routes
    }

    /**
     * The where text is used as is, with no bound arguments.
     */
    private fun getRoutesList(where: String): List<Route> {
        val c = getRoutesCursor(where, null)
        val routes = cursorToRoutes(c).toList()
        c.close()
        return routes
    }

    /**
     * Groups the stop intl table by language id, so the row count is the number of distinct
     * languages; more than one means multi-language. An empty table gives false. A missing table,
     * as in a schema from onCreate, throws SQLiteException, which flags isNeedUpdate and also
     * gives false.
     */
    private fun isMultiLang(): Boolean {
        return try {
            val c = readableDatabase.query(
                StopIntlEntry.TABLE_NAME,
                arrayOf(StopIntlEntry.COLUMN_NAME_LANG_ID),
                null, null, StopIntlEntry.COLUMN_NAME_LANG_ID,
                null, null
            )
            val res = c.count > 1
            c.close()
            res
        } catch (e: SQLiteException) {
            isNeedUpdate = true
            false
        }
    }

    /**
     * Rebuilds the favor set from the whole favor table; called at construction and again by
     * clearData.
     */
    @Synchronized
    private fun loadFavor() {
        val c = readableDatabase.query(FavorEntry.TABLE_NAME, null, null, null, null, null, null)
        favor = HashSet<Int>(c.count)
        val ksIdIndex = c.getColumnIndex(FavorEntry.COLUMN_NAME_KS_ID)
        while (c.moveToNext()) {
            favor.add(c.getInt(ksIdIndex))
        }
        c.close()
    }

    /**
     * Together with endTransaction and setTransactionSuccessful this exposes the connection's
     * transaction, so an update method can wrap clearData and several put calls in one outer
     * transaction. Transactions begun inside it nest, and nothing commits until this outer one
     * ends after setTransactionSuccessful.
     */
    fun beginTransaction() {
        db.beginTransaction()
    }

    /**
     * Empties the route, stop, circuit, geometry and update-time data before a reload. The favor
     * and vote tables are only created, never emptied here, so favorites and votes survive a
     * reload; monuments, toponyms and tours are emptied by their own update methods instead.
     */
    @Synchronized
    fun clearData() {
        db.delete(LastUpdateEntry.TABLE_NAME,null, null)
        // The tables are created (if absent) before they are emptied: a fresh schema from
        // onCreate has no intl tables, and deleting from a missing table throws.
        for (statement in arrayOf(
            SQL_CREATE_ROUTES, SQL_CREATE_ROUTES_INTL, SQL_CREATE_STOPS, SQL_CREATE_STOPS_INTL, SQL_CREATE_CIRCUITS,
            SQL_CREATE_GEOMETRY, SQL_CREATE_LAST_UPDATE,
            SQL_CREATE_TOPONYMS_INTL, SQL_CREATE_TOPONYMS, SQL_CREATE_MONUMENTS, SQL_CREATE_MONUMENTS_INTL,
            SQL_CREATE_TOURS, SQL_CREATE_TOURS_INTL,
            SQL_CREATE_FAVOR, SQL_CREATE_VOTES,
            SQL_DELETE_FROM_CIRCUITS, SQL_DELETE_FROM_GEOMETRY,
            SQL_DELETE_FROM_LAST_UPDATE, SQL_DELETE_FROM_ROUTES, SQL_DELETE_FROM_ROUTES_INTL,
            SQL_DELETE_FROM_STOPS, SQL_DELETE_FROM_STOPS_INTL
        )) {
            db.execSQL(statement)
        }
        // Re-reads favorites so the set matches the table after the statements above.
        loadFavor()
    }

    fun endTransaction() {
        db.endTransaction()
    }

    /**
     * Binds krId and then lang to SQL_SELECT_ROUTES_ALL_DIRECTIONS and converts every returned row
     * to a Route.
     */
    @Synchronized
    fun getAllDirections(krId: Int): Array<Route> {
        return cursorToRoutes(
            readableDatabase.rawQuery(
                SQL_SELECT_ROUTES_ALL_DIRECTIONS,
                arrayOf(krId.toString(), lang)
            )
        )
    }

    /**
     * Runs nine separate queries, one per list, on every read of this property; the lists are
     * passed in the order RouteListViewData's constructor expects: municipal, commercial, special
     * buses, trams, trolleybuses, intercity buses, metro, river fleet, railway. Each argument
     * array binds to the placeholders of its SQL_ROUTES_WHERE_* text in order, so reordering
     * either breaks the filter.
     */
    val allRoutesForList: RoutesListView.RouteListViewData get() {
        return RoutesListView.RouteListViewData(
            getRoutesForList(
                SQL_ROUTES_WHERE_MUN_BUS,
                arrayOf(COMMERCIAL.toString(), SUBURBAN.toString(), INTERCITY.toString(), SPECIAL.toString(), BUS.toString())
            ),
            getRoutesForList(
                SQL_ROUTES_WHERE_COMM_BUS,
                arrayOf(COMMERCIAL.toString(), SUBURBAN.toString(), BUS.toString())
            ),
            getRoutesForList(
                SQL_ROUTES_WHERE_SPEC_BUS,
                arrayOf(SPECIAL.toString(), BUS.toString())
            ),
            getRoutesForList(
                "${RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID}=?",
                arrayOf(TRAM.toString())
            ),
            getRoutesForList(
                "${RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID}=?",
                arrayOf(TROLLEYBUS.toString())
            ),
            getRoutesForList(
                SQL_ROUTES_WHERE_INTERCITY_BUS,
                arrayOf(INTERCITY.toString(), BUS.toString())
            ),
            getRoutesForList(
                "${RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID}=?",
                arrayOf(METRO.toString())
            ),
            getRoutesForList(
                "${RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID}=?",
                arrayOf(RIVERFLEET.toString())
            ),
            getRoutesForList(
                "${RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID}=?",
                arrayOf(RAILWAY.toString())
            )
        ).apply {
            // Sorts each list again by its natural order, after getRoutesForList has already
            // sorted it.
            routes.forEach {
                java.util.Collections.sort(it)
            }
        }
    }

    /**
     * Orders stops by squared planar distance in square meters: dLat² times
     * metersInLatitudeDegree()² plus dLng² times metersInLongitudeDegree(lat)², skipping the
     * square root since it does not change the order. A stop 0.001° due north scores 0.000001 ×
     * metersInLatitudeDegree()². The nearest stop is picked before the language join, so if it
     * lacks a translation in lang the result is null. A query error flags isNeedUpdate and returns
     * null.
     */
    @Synchronized
    fun getClosestStop(lat: Double, lng: Double): Stop? {
        val c = try {
            readableDatabase.rawQuery(
                "select * from (select *, (${StopEntry.COLUMN_NAME_LATITUDE} - $lat) * (${StopEntry.COLUMN_NAME_LATITUDE} - $lat) * ${CommonUtils.metersInLatitudeDegree().pow(2)} + (${StopEntry.COLUMN_NAME_LONGITUDE} - $lng) * (${StopEntry.COLUMN_NAME_LONGITUDE} - $lng) * ${CommonUtils.metersInLongitudeDegree(lat).pow(2)} as dist from ${StopEntry.TABLE_NAME} order by dist limit 1) s1 join ${StopIntlEntry.TABLE_NAME} s2 on s1.${StopEntry.COLUMN_NAME_KS_ID}=s2.${StopIntlEntry.COLUMN_NAME_KS_ID} and ${StopIntlEntry.COLUMN_NAME_LANG_ID}=$lang",
                null
            )
        } catch (e: SQLiteException) {
            isNeedUpdate = true
            return null
        }

        var result: Stop? = null
        if (c.moveToFirst()) {
            result = Stop()
            cursorToStop(c, result)
            // The favorite flag comes from the in-memory set, not from the query.
            result.inFavor = isInFavor(result.KS_ID)
        }

        c.close()

        return result
    }

    /**
     * Binds lang to SQL_SELECT_STOPS_IN_FAVOR; every stop it returns is a favorite, so each is
     * marked without a set lookup. The cursor is closed right after cursorToStops has read it.
     */
    @Synchronized
    fun getFavor(): List<Stop> {
        val c = readableDatabase.rawQuery(SQL_SELECT_STOPS_IN_FAVOR, arrayOf(lang))
        return cursorToStops(c, true).apply {
            c.close()
            forEach {
                it.inFavor = true
            }
        }
    }

    /**
     * Returns the first column of the first row, the one row setLastUpdateTime keeps, or -1 when
     * the table is empty. If the table cannot be read it is dropped, recreated with a timestamp of
     * 0 and -1 is returned, so the next call returns 0. A file made by onCreate returns -2 until
     * its first reload.
     */
    fun getLastUpdateTime(): Int {
        return try {
            val c = readableDatabase.query(LastUpdateEntry.TABLE_NAME, null, null, null, null, null, null)

            if (c.moveToFirst()) {
                val res = c.getInt(0)
                c.close()
                res
            } else {
                c.close()
                -1
            }
        } catch (e: SQLiteException) {
            db.execSQL(SQL_DELETE_LAST_UPDATE)
            db.execSQL(SQL_CREATE_LAST_UPDATE)
            val cv = ContentValues()
            cv.put(LastUpdateEntry.COLUMN_NAME_TIMESTAMP, 0)
            db.insert(LastUpdateEntry.TABLE_NAME, null, cv)
            -1
        }
    }

    /**
     * Returns the route from the first joined row, or null when the route does not exist or has no
     * translation in lang.
     */
    fun getRoute(krId: Int): Route? {
        val c = getRoutesCursor(
            "${RouteEntry.TABLE_NAME}.${RouteEntry.COLUMN_NAME_KR_ID} = ?",
            arrayOf(krId.toString())
        )
        var res: Route? = null

        if (c.moveToFirst()) {
            res = Route().apply { cursorToRoute(c, this) }
        }

        c.close()

        return res
    }

    /**
     * Binds krId and then lang to SQL_SELECT_ROUTE_CIRCUIT and converts the rows to stops.
     */
    fun getRouteCircuitStops(krId: Int): List<Stop>? {
        val c = readableDatabase.rawQuery(SQL_SELECT_ROUTE_CIRCUIT, arrayOf(krId.toString(), lang))
        val stops = cursorToStops(c, true)
        c.close()
        return stops
    }

    /**
     * Returns the route's points as one flat array ordered by point number: three stored points
     * give [lat0, lng0, lat1, lng1, lat2, lng2], and a route with no geometry gives an empty
     * array. The filter column name comes from CircuitEntry and is applied to the geometry table,
     * so both tables must use the same name for KR_ID.
     */
    fun getRouteGeometry(krId: Int): DoubleArray {
        val c = readableDatabase.query(
            GeometryEntry.TABLE_NAME,
            arrayOf(GeometryEntry.COLUMN_NAME_LAT, GeometryEntry.COLUMN_NAME_LNG),
            "${CircuitEntry.COLUMN_NAME_KR_ID} = ?", arrayOf(krId.toString()),
            null, null, GeometryEntry.COLUMN_NAME_NUMBER
        )

        var i = 0
        val res = DoubleArray(c.count * 2)
        val latIndex = c.getColumnIndex(GeometryEntry.COLUMN_NAME_LAT)
        val lngIndex = c.getColumnIndex(GeometryEntry.COLUMN_NAME_LNG)
        while (c.moveToNext()) {
            res[i++] = c.getDouble(latIndex)
            res[i++] = c.getDouble(lngIndex)
        }

        c.close()

        return res
    }

    /**
     * Turns the id list into a where clause and returns the matching translated routes.
     */
    fun getRoutes(KR_IDs: List<Int>): List<Route> {
        return getRoutesList(routeIdsToSqlWhere(KR_IDs))
    }

    /**
     * Binds ksId and then lang to SQL_SELECT_ROUTES_THRU_STOP.
     */
    @Synchronized
    fun getRoutesThroughStop(ksId: Int): Array<Route> {
        val c = readableDatabase.rawQuery(
            SQL_SELECT_ROUTES_THRU_STOP,
            arrayOf(ksId.toString(), lang)
        )

        val routes = cursorToRoutes(c)
        c.close()
        return routes
    }

    /**
     * Builds "KS_ID in (...)" from the stops' ids: ids 5, 7, 9 append "5," and "7," in the loop
     * and "9)" after it. The inner query yields each route id passing any of those stops once; the
     * outer grouping by number, transport type and affiliation keeps one row per such triple, so
     * routes that differ only in direction collapse. An empty list returns at once, since "in ()"
     * would be built otherwise.
     */
    @Synchronized
    fun getRoutesThroughStops(stops: List<Stop>): Array<Route> {
        if (stops.isEmpty()) {
            return arrayOf()
        }
        val stopsStr = StringBuilder()
        stopsStr.append("${CircuitEntry.COLUMN_NAME_KS_ID} in (")
        for (i in 0 until stops.size - 1) {
            stopsStr.append(stops[i].KS_ID).append(",")
        }
        if (stops.isNotEmpty())
            stopsStr.append(stops[stops.size - 1].KS_ID).append(")")
        val c = readableDatabase.rawQuery("" +
                "select * from ${RouteEntry.TABLE_NAME} join " +
                "(select ${CircuitEntry.COLUMN_NAME_KR_ID} from ${CircuitEntry.TABLE_NAME} " +
                    "where $stopsStr group by ${CircuitEntry.COLUMN_NAME_KR_ID}" +
                ") as r join ${RouteIntlEntry.TABLE_NAME} " +
                    "on ${RouteEntry.TABLE_NAME}.${RouteEntry.COLUMN_NAME_KR_ID} = r.${CircuitEntry.COLUMN_NAME_KR_ID} " +
                    "and r.${CircuitEntry.COLUMN_NAME_KR_ID}=${RouteIntlEntry.TABLE_NAME}.${RouteIntlEntry.COLUMN_NAME_KR_ID} " +
                    "and ${RouteIntlEntry.COLUMN_NAME_LANG_ID}=$lang" +
                " group by ${RouteEntry.TABLE_NAME}.${RouteEntry.COLUMN_NAME_NUMBER}," +
                    "${RouteEntry.TABLE_NAME}.${RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID}," +
                    "${RouteEntry.TABLE_NAME}.${RouteEntry.COLUMN_NAME_AFFILIATION_ID}",
            null
        )

        val routes = cursorToRoutes(c)
        c.close()
        return routes
    }

    /**
     * Binds ksId and then lang; null when the stop is absent or untranslated in lang.
     */
    @Synchronized
    fun getStop(ksId: Int): Stop? {
        val c = readableDatabase.rawQuery(
            SQL_SELECT_STOP_BY_ID,
            arrayOf(ksId.toString(), lang)
        )
        var res: Stop? = null

        if (c.moveToFirst()) {
            res = Stop().apply { cursorToStop(c, this) }
            res.inFavor = isInFavor(ksId)
        }

        c.close()

        return res
    }

    /**
     * Same "in (...)" construction as getRoutesThroughStops. The stops table is filtered first and
     * then joined with its translations in lang, so ids without a translation are dropped; the
     * result order is whatever SQLite returns, not the order of KS_IDs.
     */
    @Synchronized
    fun getStops(KS_IDs: IntArray): List<Stop> {
        if (KS_IDs.isEmpty()) {
            return mutableListOf()
        }
        val stopsStr = StringBuilder(StopEntry.COLUMN_NAME_KS_ID)
        stopsStr.append(" in (")
        for (i in 0 until KS_IDs.size - 1) {
            stopsStr.append(KS_IDs[i]).append(",")
        }
        if (KS_IDs.isNotEmpty())
            stopsStr.append(KS_IDs[KS_IDs.size - 1]).append(")")
        val c = readableDatabase.rawQuery(
            "select * from " +
                    "(select * from ${StopEntry.TABLE_NAME} " +
                        "where $stopsStr" +
                    ") s1 join ${StopIntlEntry.TABLE_NAME} on " +
                        "s1.${StopEntry.COLUMN_NAME_KS_ID}=${StopIntlEntry.TABLE_NAME}.${StopIntlEntry.COLUMN_NAME_KS_ID}" +
                        " and ${StopIntlEntry.COLUMN_NAME_LANG_ID}=$lang",
            null
        )

        val res = cursorToStops(c, true).apply {
            forEach {
                it.inFavor = isInFavor(it.KS_ID)
            }
        }

        c.close()

        return res
    }

    /**
     * Runs one geometry query per route and keys the result by KR_ID; a repeated KR_ID keeps the
     * last route's entry.
     */
    fun getTransportRouteCoords(routes: Array<Route>): Map<Int, RouteOnMap> {
        return HashMap<Int, RouteOnMap>().apply {
            for (route in routes) {
                put(route.KR_ID, RouteOnMap(route).apply {
                    coords = getRouteGeometry(route.KR_ID)
                })
            }
        }
    }

    /**
     * SparseIntArray returns 0 for an absent key.
     */
    fun getVote(ksId: Int): Int {
        return votes[ksId]
    }

    /**
     * Called at construction and after a classifier reload, since a reload can change how many
     * languages the stop intl table holds.
     */
    @Synchronized
    fun initLang() {
        lang = if (isMultiLang()) TransArrival63App.lang else "1"
    }

    fun isInFavor(ksId: Int): Boolean {
        return favor.contains(ksId)
    }

    /**
     * A failing query, such as a missing vote table, creates the table and starts with no votes.
     * The loop reads exactly count rows; append takes keys in any order, though it is quickest
     * when they rise.
     */
    fun loadVotes() {
        val c = try {
            db.query(VoteEntry.TABLE_NAME, null, null, null, null, null, null)
        } catch (e: RuntimeException) {
            db.execSQL(SQL_CREATE_VOTES)
            votes = SparseIntArray(0)
            return
        }
        val votesSize: Int = c.count
        votes = SparseIntArray(votesSize)
        val idIndex: Int = c.getColumnIndex(VoteEntry.COLUMN_NAME_ID)
        val voteIndex: Int = c.getColumnIndex(VoteEntry.COLUMN_NAME_VOTE)
        for (i in 0 until votesSize) {
            c.moveToNext()
            votes.append(c.getInt(idIndex), c.getInt(voteIndex))
        }
        c.close()
    }

    /**
     * Runs only when the file has no schema yet; getInstance normally supplies a file copied from
     * assets, so this path is the fallback. It creates the base tables without any intl tables, so
     * isMultiLang later fails and flags an update, and it records a timestamp of -2.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        arrayOf(
            SQL_CREATE_FAVOR,
            SQL_CREATE_RECENT,
            SQL_CREATE_GEOMETRY,
            SQL_CREATE_ROUTES,
            SQL_CREATE_STOPS,
            SQL_CREATE_CIRCUITS,
            SQL_CREATE_LAST_UPDATE
        ).forEach { sqLiteDatabase.execSQL(it) }
        setLastUpdateTime(sqLiteDatabase, -2)
    }

    override fun onOpen(db: SQLiteDatabase) {
        // A rollback journal on disk, so a reload that fails or dies before its commit is undone.
        val c = db.rawQuery("PRAGMA journal_mode=TRUNCATE", null).apply { moveToNext() }
        c.getString(0)
        c.close()
        super.onOpen(db)
    }

    /**
     * Applies one step per version from oldVersion up to DB_VERSION - 1, each step moving the
     * schema on by one version. For oldVersion 3 it runs steps 3 to 8: four stop columns,
     * monument, toponym and tour tables, the performing column, and sets isNeedUpdate. A step
     * value with no named case falls to else, which runs every create statement and leaves
     * existing tables as they are.
     */
    @Synchronized
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (version in oldVersion until DB_VERSION) {
            when (version) {
                // Step from the first version: adds the vote table.
                VERSION_PROD_225 -> {
                    sqLiteDatabase.execSQL(SQL_CREATE_VOTES)
                }
                // Runs the statements in SQL_PREPARE_MULTILANG, whose contents decide which tables
                // change.
                VERSION_WITH_VOTES -> {
                    for (statement in SQL_PREPARE_MULTILANG) {
                        sqLiteDatabase.execSQL(statement)
                    }
                }
                // The new stop columns need values, so a full reload is requested.
                VERSION_WITH_INTL -> {
                    sqLiteDatabase.execSQL(SQL_STOPS_ADD_FLEET)
                    sqLiteDatabase.execSQL(SQL_STOPS_ADD_RAILWAY)
                    sqLiteDatabase.execSQL(SQL_STOPS_ADD_INTERCITY)
                    sqLiteDatabase.execSQL(SQL_STOPS_ADD_METRO)
                    isNeedUpdate = true
                }
                VERSION_WITH_NEW_TRANSTYPES -> {
                    sqLiteDatabase.execSQL(SQL_CREATE_MONUMENTS)
                    sqLiteDatabase.execSQL(SQL_CREATE_MONUMENTS_INTL)
                    isNeedUpdate = true
                }
                VERSION_WITH_MONUMENTS -> {
                    sqLiteDatabase.execSQL(SQL_CREATE_TOPONYMS)
                    sqLiteDatabase.execSQL(SQL_CREATE_TOPONYMS_INTL)
                    isNeedUpdate = true
                }
                VERSION_WITH_TOPONYMS -> {
                    sqLiteDatabase.execSQL(SQL_CREATE_TOURS)
                    sqLiteDatabase.execSQL(SQL_CREATE_TOURS_INTL)
                    isNeedUpdate = true
                }
                // Adds the performing column to routes; getRoutesForList hides rows where it is
                // not 1.
                VERSION_WITH_TOURS -> {
                    sqLiteDatabase.execSQL(SQL_ROUTES_ADD_PERFORMING)
                    isNeedUpdate = true
                }
                // No schema change; only a reload is requested.
                VERSION_WITH_NOT_PERFORMING -> {
                    isNeedUpdate = true
                }
                else -> {
                    sqLiteDatabase.apply {
                        execSQL(SQL_CREATE_ROUTES)
                        execSQL(SQL_CREATE_ROUTES_INTL)
                        execSQL(SQL_CREATE_CIRCUITS)
                        execSQL(SQL_CREATE_STOPS)
                        execSQL(SQL_CREATE_STOPS_INTL)
                        execSQL(SQL_CREATE_FAVOR)
                        execSQL(SQL_CREATE_RECENT)
                        execSQL(SQL_CREATE_GEOMETRY)
                        execSQL(SQL_CREATE_LAST_UPDATE)
                        execSQL(SQL_CREATE_MONUMENTS)
                        execSQL(SQL_CREATE_MONUMENTS_INTL)
                        execSQL(SQL_CREATE_TOPONYMS_INTL)
                        execSQL(SQL_CREATE_TOPONYMS)
                        execSQL(SQL_CREATE_TOURS)
                        execSQL(SQL_CREATE_TOURS_INTL)
                    }
                }
            }
        }
    }

    /**
     * Inserts all monuments and then all their translations in one transaction, reusing one
     * compiled statement per table and clearing its bindings for each row. Rows are only appended;
     * updateMonuments empties both tables first. Titles are stored a second time lowercased with
     * the default locale for case-insensitive search.
     */
    @Synchronized
    fun putMonumentsIntoDB(
        monuments: List<Monument>,
        monumentTranslations: List<MonumentTranslation>
    ) {
        db.beginTransaction()

        db.compileStatement(
            createInsert(
                MonumentEntry.TABLE_NAME,
                arrayOf(
                    MonumentEntry.COLUMN_NAME_ID,
                    MonumentEntry.COLUMN_NAME_LAT,
                    MonumentEntry.COLUMN_NAME_LNG,
                    MonumentEntry.COLUMN_NAME_URL
                )
            )
        ).run {
            for (monument in monuments) {
                clearBindings()
                bindLong(1, monument.id.toLong())
                bindDouble(2, monument.lat)
                bindDouble(3, monument.lng)
                bindString(4, monument.url)
                executeInsert()
            }
        }

        db.compileStatement(
            createInsert(
                MonumentIntlEntry.TABLE_NAME,
                arrayOf(
                    MonumentIntlEntry.COLUMN_NAME_ID,
                    MonumentIntlEntry.COLUMN_NAME_TITLE,
                    MonumentIntlEntry.COLUMN_NAME_TITLE_LOWCASE,
                    MonumentIntlEntry.COLUMN_NAME_DESC,
                    MonumentIntlEntry.COLUMN_NAME_LANG_ID
                )
            )
        ).run {
            for (translation in monumentTranslations) {
                clearBindings()
                bindLong(1, translation.id.toLong())
                bindString(2, translation.name)
                bindString(3, translation.name.lowercase(Locale.getDefault()))
                bindString(4, translation.description)
                bindString(5, translation.lang)
                executeInsert()
            }
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Writes each route's circuit and geometry. A circuit row's number is the stop's position, so
     * stops 12, 40, 7 become rows numbered 0, 1, 2. Geometry is a flat lat, lng array of even
     * length, and its point number is the even index: [a, b, c, d] becomes (0, a, b) and (2, c,
     * d), which keeps getRouteGeometry's ordering.
     */
    @Synchronized
    fun putRoutesGeoDataIntoDB(geoDatas: List<RouteGeoData>) {
        val insertRel = db.compileStatement(
            createInsert(
                CircuitEntry.TABLE_NAME,
                arrayOf(
                    CircuitEntry.COLUMN_NAME_KR_ID,
                    CircuitEntry.COLUMN_NAME_NUMBER,
                    CircuitEntry.COLUMN_NAME_KS_ID
                )
            )
        )
        val insertGeometry = db.compileStatement(
            createInsert(
                GeometryEntry.TABLE_NAME,
                arrayOf(
                    GeometryEntry.COLUMN_NAME_KR_ID,
                    GeometryEntry.COLUMN_NAME_NUMBER,
                    GeometryEntry.COLUMN_NAME_LAT,
                    GeometryEntry.COLUMN_NAME_LNG
                )
            )
        )

        db.beginTransaction()

        for (route in geoDatas) {
            val krId = route.KR_ID
            route.circuit.forEachIndexed { index, ksId ->
                insertRel.clearBindings()
                insertRel.bindLong(1, krId.toLong())
                insertRel.bindLong(2, index.toLong())
                insertRel.bindLong(3, ksId.toLong())
                insertRel.executeInsert()
            }
            for (i in route.geometry.indices step 2) {
                insertGeometry.clearBindings()
                insertGeometry.bindLong(1, krId.toLong())
                insertGeometry.bindLong(2, i.toLong())
                insertGeometry.bindDouble(3, route.geometry[i])
                insertGeometry.bindDouble(4, route.geometry[i + 1])
                insertGeometry.executeInsert()
            }
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Inserts every route, with performing stored as 1 or 0, and then every translation. db.insert
     * reports a rejected row by returning -1 rather than throwing, and the result is not checked,
     * so a rejected row does not stop the load.
     */
    @Synchronized
    fun putRoutesIntoDB(routes: Collection<Route>, routeTranslations: Collection<RouteTranslation>) {
        db.beginTransaction()

        for (route in routes) {

            val cv = ContentValues()
            cv.put(RouteEntry.COLUMN_NAME_KR_ID, route.KR_ID)
            cv.put(RouteEntry.COLUMN_NAME_PERFORMING, if (route.performing) 1 else 0)
            cv.put(RouteEntry.COLUMN_NAME_AFFILIATION_ID, route.affiliationID)
            cv.put(RouteEntry.COLUMN_NAME_NUMBER, route.number)
            cv.put(RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID, route.transportTypeID)
            cv.put(RouteEntry.COLUMN_NAME_LAYER_NAME, route.layerName)
            cv.put(RouteEntry.COLUMN_NAME_GEOPORTAL_ID, route.geoportalId)
            db.insert(RouteEntry.TABLE_NAME, null, cv)

        }

        for (translation in routeTranslations) {

            val cv = ContentValues()
            cv.put(RouteIntlEntry.COLUMN_NAME_KR_ID, translation.KR_ID)
            cv.put(RouteIntlEntry.COLUMN_NAME_LANG_ID, translation.lang)
            cv.put(RouteIntlEntry.COLUMN_NAME_DIRECTION, translation.direction)
            db.insert(RouteIntlEntry.TABLE_NAME, null, cv)

        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Inserts stops and then their translations in one transaction, using a non-exclusive
     * transaction that nests inside updateClassifiers' outer one. bindStopToStatement returning
     * false leaves a stop out, and its id is collected so none of its translations are written. A
     * translation value may be a single Translation, an array of them or a map of them keyed by
     * string; any other value is skipped.
     */
    @Synchronized
    fun putStopsIntoDB(stops: Collection<Stop>, stopTranslations: Map<Int, Any?>) {
        val noTranslation = ArrayList<Int>()

        db.beginTransactionNonExclusive()

        try {
            var insertStatement = db.compileStatement(
                createInsert(
                    StopEntry.TABLE_NAME,
                    arrayOf(
                        StopEntry.COLUMN_NAME_KS_ID,
                        StopEntry.COLUMN_NAME_BUSES_MUNICIPAL,
                        StopEntry.COLUMN_NAME_BUSES_COMMERCIAL,
                        StopEntry.COLUMN_NAME_BUSES_PRIGOROD,
                        StopEntry.COLUMN_NAME_BUSES_SEASON,
                        StopEntry.COLUMN_NAME_BUSES_SPECIAL,
                        StopEntry.COLUMN_NAME_TRAMS,
                        StopEntry.COLUMN_NAME_TROLLEYBUSES,
                        StopEntry.COLUMN_NAME_METROS,
                        StopEntry.COLUMN_NAME_FLEET,
                        StopEntry.COLUMN_NAME_RAIL,
                        StopEntry.COLUMN_NAME_BUSES_INTERCITY,
                        StopEntry.COLUMN_NAME_LATITUDE,
                        StopEntry.COLUMN_NAME_LONGITUDE
                    )
                )
            )

            for (stop in stops) {

                if (bindStopToStatement(insertStatement, stop)) {
                    insertStatement.executeInsert()
                } else {
                    noTranslation.add(stop.KS_ID)
                }

            }

            insertStatement = db.compileStatement(
                createInsert(
                    StopIntlEntry.TABLE_NAME,
                    arrayOf(
                        StopIntlEntry.COLUMN_NAME_KS_ID,
                        StopIntlEntry.COLUMN_NAME_LANG_ID,
                        StopIntlEntry.COLUMN_NAME_TITLE,
                        StopIntlEntry.COLUMN_NAME_TITLE_LOWCASE,
                        StopIntlEntry.COLUMN_NAME_ADJACENT_STREET,
                        StopIntlEntry.COLUMN_NAME_DIRECTION
                    )
                )
            )

            // Kept as a lambda so the whole translation pass can be run a second time after the
            // table is rebuilt.
            val insertTranslations = {
                for (ks_id in stopTranslations.keys) {
                    // stops that could not be inserted get no translations
                    if (noTranslation.contains(ks_id)) continue
                    val translation = stopTranslations[ks_id]
                    when (translation) {
                        is Translation -> {
                            // A single translation is bound field by field to the map key's ks id;
                            // the title is also stored lowercased for search.
                            insertStatement.clearBindings()
                            insertStatement.bindLong(1, ks_id.toLong())
                            insertStatement.bindString(2, translation.lang)
                            insertStatement.bindString(3, translation.title)
                            insertStatement.bindString(4, translation.title.lowercase())
                            insertStatement.bindString(5, translation.adjacentStreet)
                            insertStatement.bindString(6, translation.direction)
                            insertStatement.executeInsert()
                        }
                        // the form both XML parsers give: one entry per language
                        is Array<*> -> for (value in translation) {
                            SQLiteUtils.bindStopTranslationToStatement(insertStatement, value as Translation)
                            insertStatement.executeInsert()
                        }
                        is Map<*, *> -> @Suppress("UNCHECKED_CAST")
                        for (value in (translation as Map<String, Translation>).values) {
                            insertStatement.clearBindings()
                            insertStatement.bindLong(1, ks_id.toLong())
                            insertStatement.bindString(2, value.lang)
                            insertStatement.bindString(3, value.title)
                            insertStatement.bindString(4, value.title.lowercase())
                            insertStatement.bindString(5, value.adjacentStreet)
                            insertStatement.bindString(6, value.direction)
                            insertStatement.executeInsert()
                        }
                    }
                }
            }

            // If writing translations fails with SQLException, the stop intl table is dropped and
            // recreated, which also discards rows the failed pass wrote, and the whole pass runs
            // again. A second failure propagates, and finally ends the transaction without marking
            // it successful.
            try {
                insertTranslations()
            } catch (e: SQLException) {
                db.execSQL(SQL_DELETE_STOPS_INTL)
                db.execSQL(SQL_CREATE_STOPS_INTL)

                insertTranslations()
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Same pattern as putMonumentsIntoDB; both the title and the keywords are stored again
     * lowercased, so search can match either.
     */
    @Synchronized
    fun putToponymsIntoDB(
        toponyms: List<Toponym>,
        toponymTranslations: List<ToponymTranslation>
    ) {
        db.beginTransaction()

        db.compileStatement(
            createInsert(
                ToponymEntry.TABLE_NAME,
                arrayOf(
                    ToponymEntry.COLUMN_NAME_ID,
                    ToponymEntry.COLUMN_NAME_LAT,
                    ToponymEntry.COLUMN_NAME_LNG
                )
            )
        ).run {
            for (toponym in toponyms) {
                clearBindings()
                bindLong(1, toponym.id.toLong())
                bindDouble(2, toponym.lat)
                bindDouble(3, toponym.lng)
                executeInsert()
            }
        }

        db.compileStatement(
            createInsert(
                ToponymIntlEntry.TABLE_NAME,
                arrayOf(
                    ToponymIntlEntry.COLUMN_NAME_ID,
                    ToponymIntlEntry.COLUMN_NAME_TITLE,
                    ToponymIntlEntry.COLUMN_NAME_TITLE_LOWCASE,
                    ToponymIntlEntry.COLUMN_NAME_KEYWORDS,
                    ToponymIntlEntry.COLUMN_NAME_KEYWORDS_LOWCASE,
                    ToponymIntlEntry.COLUMN_NAME_LANG_ID
                )
            )
        ).run {
            for (translation in toponymTranslations) {
                clearBindings()
                bindLong(1, translation.id.toLong())
                bindString(2, translation.name)
                bindString(3, translation.name.lowercase(Locale.getDefault()))
                bindString(4, translation.keywords)
                bindString(5, translation.keywords.lowercase(Locale.getDefault()))
                bindString(6, translation.lang)
                executeInsert()
            }
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Same pattern as putMonumentsIntoDB, except tour translations have no lowercased title
     * column.
     */
    fun putToursIntoDB(
        tours: List<Tour>,
        tourTranslations: List<TourTranslation>
    ) {
        db.beginTransaction()

        db.compileStatement(
            createInsert(
                TourEntry.TABLE_NAME,
                arrayOf(
                    TourEntry.COLUMN_NAME_ID,
                    TourEntry.COLUMN_NAME_LAT,
                    TourEntry.COLUMN_NAME_LNG,
                    TourEntry.COLUMN_NAME_URL
                )
            )
        ).run {
            for (tour in tours) {
                clearBindings()
                bindLong(1, tour.id.toLong())
                bindDouble(2, tour.lat)
                bindDouble(3, tour.lng)
                bindString(4, tour.url)
                executeInsert()
            }
        }

        db.compileStatement(
            createInsert(
                TourIntlEntry.TABLE_NAME,
                arrayOf(
                    TourIntlEntry.COLUMN_NAME_ID,
                    TourIntlEntry.COLUMN_NAME_TITLE,
                    TourIntlEntry.COLUMN_NAME_DESC,
                    TourIntlEntry.COLUMN_NAME_LANG_ID
                )
            )
        ).run {
            for (translation in tourTranslations) {
                clearBindings()
                bindLong(1, translation.id.toLong())
                bindString(2, translation.name)
                bindString(3, translation.description)
                bindString(4, translation.lang)
                executeInsert()
            }
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Drops and recreates the favor table instead of deleting its rows, then empties the in-memory
     * set so both stay empty together.
     */
    @Synchronized
    fun resetFavor() {
        db.beginTransaction()
        db.apply {
            execSQL(SQL_DELETE_FAVOR)
            execSQL(SQL_CREATE_FAVOR)
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        favor.clear()
    }

    /**
     * The term is bound to the LIKE pattern's placeholder, then lang to the other. % and _ in the
     * term act as LIKE wildcards.
     */
    fun searchMonuments(term: String): List<Monument> {
        val c = db.rawQuery(
            SQL_SEARCH_MONUMENTS_BY_NAME,
            arrayOf(term, lang)
        )
        val result = cursorToMonuments(c)
        c.close()
        return result
    }

    /**
     * Fills SQL_SEARCH_MONUMENTS_NEAR with eight values in the order its template expects: lat
     * twice, squared meters per latitude degree, lng twice, squared meters per longitude degree at
     * lat, squared radius, lang. Comparing squared distance against squared radius avoids a square
     * root; rad 500 becomes 250000. A query error flags isNeedUpdate and returns an empty list.
     */
    fun searchMonumentsNearMe(lat: Double, lng: Double, rad: Int): List<Monument> {
        val c = try {
            readableDatabase.rawQuery(
                SQL_SEARCH_MONUMENTS_NEAR.replaceFormat(
                    lat.toString(),
                    lat.toString(),
                    metersInLatitudeDegree().pow(2).toString(),
                    lng.toString(),
                    lng.toString(),
                    metersInLongitudeDegree(lat).pow(2).toString(),
                    rad.toDouble().pow(2).toString(),
                    lang
                ),
                null
            )
        } catch (e: SQLiteException) {
            isNeedUpdate = true
            return mutableListOf()
        }

        val result = cursorToMonuments(c)
        c.close()
        return result
    }

    /**
     * Binds the number, then lang, as searchMonuments does. The loop reads one route per row,
     * advancing after each read, starting from the row moveToFirst selected.
     */
    fun searchRouteByNumber(number: String): Array<Route> {
        val c = readableDatabase.rawQuery(
            SQL_SELECT_ROUTES_BY_NUMBER,
            arrayOf(number, lang)
        )

        if (!c.moveToFirst()) {
            c.close()
            return arrayOf()
        }

        return ArrayList<Route>(c.count).run {
            repeat(c.count) {
                add(
                    Route().also { cursorToRoute(c, it) }
                )
                // Moving past the last row returns false and leaves the loop count unaffected.
                c.moveToNext()
            }
            c.close()
            toTypedArray()
        }
    }

    /**
     * Same search with no route filter.
     */
    @Synchronized
    fun searchStopsByName(name: String): Array<Stop> {
        return searchStopsByName(name, null)
    }

    /**
     * Binds the name and then lang to SQL_SEARCH_STOPS_BY_NAME. A null stopsInRoutes keeps every
     * row; an empty set keeps none. Stops that isStopEmpty rejects are dropped, and each kept stop
     * gets its favorite flag from the in-memory set. A query error flags isNeedUpdate and returns
     * an empty array.
     */
    @Synchronized
    fun searchStopsByName(name: String, stopsInRoutes: Set<Int>?): Array<Stop> {
        val c = try {
            readableDatabase.rawQuery(
                SQL_SEARCH_STOPS_BY_NAME,
                arrayOf(name, lang)
            )
        } catch (e: SQLiteException) {
            isNeedUpdate = true
            return arrayOf()
        }

        return mutableListOf<Stop>().run {
            val ksIdIndex = c.getColumnIndex(StopEntry.COLUMN_NAME_KS_ID)
            while (c.moveToNext()) {
                if (stopsInRoutes != null && !stopsInRoutes.contains(c.getInt(ksIdIndex))) {
                    continue
                }

                val stop = Stop().also { cursorToStop(c, it) }
                if (!isStopEmpty(stop)) {
                    stop.inFavor = isInFavor(stop.KS_ID)
                    add(stop)
                }
            }
            c.close()
            toTypedArray()
        }
    }

    /**
     * Same search with no route filter.
     */
    @Synchronized
    fun searchStopsNearMe(lat: Double, lng: Double, rad: Int): List<Stop> {
        return searchStopsNearMe(lat, lng, rad, null)
    }

    /**
     * Queries within radius and doubles it until something is found or the next radius would
     * exceed 10 * BIG meters. Starting at 500 it queries 500, 1000, 2000 and so on up to 64000,
     * eight queries, and stops once 128000 passes the cap. With a filter set, only stops in it
     * that isStopEmpty accepts are kept; without one, cursorToStops decides what is kept. Template
     * arguments follow the same order as searchMonumentsNearMe.
     */
    @Synchronized
    fun searchStopsNearMe(lat: Double, lng: Double, rad: Int, stopsInRoutes: Set<Int>?): MutableList<Stop> {
        var res: MutableList<Stop>
        var radius = rad
        // Starts from minus the current time so that adding nanoTime later gives the elapsed
        // nanoseconds, logged in milliseconds.
        val t = -System.nanoTime()

        do {

            val c = try {
                readableDatabase.rawQuery(
                    SQL_SEARCH_STOPS_NEAR.replaceFormat(
                        lat.toString(),
                        lat.toString(),
                        metersInLatitudeDegree().pow(2).toString(),
                        lng.toString(),
                        lng.toString(),
                        metersInLongitudeDegree(lat).pow(2).toString(),
                        radius.toDouble().pow(2).toString(),
                        lang
                    ),
                    null
                )
            } catch (e: SQLiteException) {
                isNeedUpdate = true
                return mutableListOf()
            }

            res = if (stopsInRoutes == null) {
                cursorToStops(c).apply {
                    forEach { it.inFavor = isInFavor(it.KS_ID) }
                }
            } else {
                ArrayList<Stop>(c.count).apply {
                    val ksIdIndex = c.getColumnIndex(StopEntry.COLUMN_NAME_KS_ID)
                    while (c.moveToNext()) {
                        if (stopsInRoutes.contains(c.getInt(ksIdIndex))) {
                            val stop = Stop().also { cursorToStop(c, it) }
                            if (!isStopEmpty(stop)) {
                                stop.inFavor = isInFavor(stop.KS_ID)
                                add(stop)
                            }
                        }
                    }
                }
            }
            c.close()

            // Doubled after the query, so the loop condition tests the radius the next pass would
            // use.
            radius *= 2
        } while (res.size == 0 && radius <= 10 * BIG)

        Log.e("search near", ((t + System.nanoTime()) / 1e6).toString())
        return res
    }

    /**
     * The term is bound twice, once for the title pattern and once for the keywords pattern, and
     * lang third.
     */
    fun searchToponyms(term: String): List<Toponym> {
        val c = db.rawQuery(
            SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS,
            arrayOf(term, term, lang)
        )
        val result = cursorToToponyms(c)
        c.close()
        return result
    }

    /**
     * Same template argument order as the other near searches, but a single query with no radius
     * widening and no SQLiteException handling.
     */
    fun searchToursNearMe(lat: Double, lng: Double, rad: Int): List<Tour> {
        val c = readableDatabase.rawQuery(
            SQL_SEARCH_TOURS_NEAR.replaceFormat(
                lat.toString(),
                lat.toString(),
                metersInLatitudeDegree().pow(2).toString(),
                lng.toString(),
                lng.toString(),
                metersInLongitudeDegree(lat).pow(2).toString(),
                rad.toDouble().pow(2).toString(),
                lang
            ),
            null
        )

        val result = cursorToTours(c)
        c.close()
        return result
    }

    /**
     * Checks the in-memory set first, so a row is inserted or deleted only when the state actually
     * changes, and the set is updated together with the table.
     */
    @Synchronized
    fun setFavor(ksId: Int, isFavor: Boolean) {
        db.beginTransaction()

        val contains = favor.contains(ksId)
        if (isFavor && !contains) {
            val cv = ContentValues()
            cv.put(FavorEntry.COLUMN_NAME_KS_ID, ksId)
            db.insert(FavorEntry.TABLE_NAME, null, cv)
            favor.add(ksId)
        } else if (!isFavor && contains) {
            db.delete(
                FavorEntry.TABLE_NAME, "${FavorEntry.COLUMN_NAME_KS_ID} = ?", arrayOf(ksId.toString())
            )
            favor.remove(ksId)
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Unlike the single-id form this does no membership check, so every id is inserted or deleted
     * as given; the set ignores repeats. copyFavor calls it right after resetFavor, when the table
     * is empty.
     */
    @Synchronized
    fun setFavor(KS_IDs: Collection<Int>, isFavor: Boolean) {
        db.beginTransaction()

        for (ksId in KS_IDs) {
            if (isFavor) {
                val cv = ContentValues()
                cv.put(FavorEntry.COLUMN_NAME_KS_ID, ksId)
                db.insert(FavorEntry.TABLE_NAME, null, cv)
                favor.add(ksId)
            } else {
                db.delete(FavorEntry.TABLE_NAME, "KS_ID = ?", arrayOf(ksId.toString()))
                favor.remove(ksId)
            }
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Replaces the stored timestamp on this instance's connection.
     */
    fun setLastUpdateTime(timestamp: Int) {
        setLastUpdateTime(db, timestamp)
    }

    /**
     * Marks the transaction begun by beginTransaction for commit; endTransaction then commits it.
     */
    fun setTransactionSuccessful() {
       db.setTransactionSuccessful()
    }

    /**
     * An update that touches no row means the stop has no vote yet, so the id is added and a new
     * row inserted. The in-memory votes are changed only after the transaction ends.
     */
    fun setVote(ksId: Int, vote: Int) {
        val cv = ContentValues()
        cv.put(VoteEntry.COLUMN_NAME_VOTE, vote)
        db.beginTransaction()
        if (db.update(VoteEntry.TABLE_NAME, cv, "${VoteEntry.COLUMN_NAME_ID}=?", arrayOf(ksId.toString())) == 0) {
            cv.put(VoteEntry.COLUMN_NAME_ID, ksId)
            db.insert(VoteEntry.TABLE_NAME, null, cv)
        }
        db.setTransactionSuccessful()
        db.endTransaction()

        votes.put(ksId, vote)
    }

    /**
     * Rebuilds routes, stops, circuits and geometry from the XML files in the zip. A
     * ZipInputStream reads forward only, so the zip is read twice: the second pass applies
     * GeoportalRoutesCorrespondence.xml to the routesMap the first pass filled, whatever order the
     * entries have in the archive. All writes then run in one outer transaction, so a failure
     * anywhere rolls back to the previous data. Entries with other names are ignored.
     */
    @Synchronized
    fun updateClassifiers(classifiersZip: Uri, timestamp: Int) {
        val stops = arrayListOf<Stop>()
        var stopTranslations = hashMapOf<Int, Array<Translation>>()
        var xmlRoutes: Collection<Route> = listOf()
        val routesMap = HashMap<Int, Route>()
        var xmlRoutesAndStops = listOf<RouteGeoData>()
        val routeTranslations = arrayListOf<RouteTranslation>()

        val deadRoutes = arrayListOf<Int>()

        val delta = -System.nanoTime()

        TransArrival63App.run {
            appContext.contentResolver.openInputStream(classifiersZip)?.use {
                ZipInputStream(it).use {
                    var entry: ZipEntry?
                    while (it.nextEntry.also { entry = it } != null) {
                        when (entry?.name) {
                            "stopsFullDB.xml" -> {
                                // Fills both the stop list and the translation map.
                                XmlParser.parseStopsFullDB(it, stops, stopTranslations)
                            }
                            "stops.xml" -> {
                                // Replaces the translation map outright, so when both stop files
                                // are present, whichever comes later in the archive decides the
                                // translations.
                                stopTranslations = XmlParser.parseStops(it)
                            }
                            "routes.xml" -> {
                                XmlParser.parseRoutes(it, routesMap, routeTranslations)
                                // Holds a live view of routesMap's values, so later changes to the
                                // map's routes show through it.
                                xmlRoutes = routesMap.values
                            }
                            "routesAndStopsCorrespondence.xml" -> {
                                // Also fills deadRoutes, which sets each route's performing flag
                                // after the second pass.
                                xmlRoutesAndStops = XmlParser.parseRoutesGeoData(it, deadRoutes)
                            }
                            else -> {

                            }
                        }
                    }
                }
            }
        }

        TransArrival63App.run {
            appContext.contentResolver.openInputStream(classifiersZip)?.use {
                ZipInputStream(it).use {
                    var entry: ZipEntry?
                    while (it.nextEntry.also { entry = it } != null) {
                        when (entry?.name) {
                            "GeoportalRoutesCorrespondence.xml" -> {
                                xmlRoutes = XmlParser.parseGeoportalRoutes(it, routesMap).values
                            }
                            else -> {

                            }
                        }
                    }

                    // A route counts as performing unless its KR_ID was listed in deadRoutes.
                    for (route in routesMap.values) {
                        route.performing = !deadRoutes.contains(route.KR_ID)
                    }
                }
            }
        }


        try {
            beginTransaction()

            // Empties the old data inside the outer transaction, so a later failure restores it on
            // rollback.
            clearData()

            // Circuits and geometry are written before stops and routes; the order follows these
            // calls and no step depends on another's rows.
            putRoutesGeoDataIntoDB(xmlRoutesAndStops)

            putStopsIntoDB(stops, stopTranslations)

            putRoutesIntoDB(xmlRoutes, routeTranslations)

            Log.e("CreateDBTask", ((delta + System.nanoTime()) / 1e6).toString())

            setLastUpdateTime(timestamp)

            isNeedUpdate = false

            // Runs inside the transaction on the same connection, so it already sees the new stop
            // translations.
            initLang()

            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Reads the whole JSON stream as UTF-8 text and parses it before deleting anything, so a parse
     * failure leaves the old rows. Emptying and refilling share one outer transaction that
     * putMonumentsIntoDB's own transaction nests in. When the Uri yields no stream, nothing
     * happens.
     */
    @Synchronized
    fun updateMonuments(monumentsJson: Uri) {
        TransArrival63App.appContext.contentResolver.openInputStream(monumentsJson)?.use {
            beginTransaction()

            try {
                val monuments = arrayListOf<Monument>()
                val translations = arrayListOf<MonumentTranslation>()

                JsonParser.parseMonuments(String(it.readBytes()), monuments, translations)

                writableDatabase.execSQL(SQL_DELETE_FROM_MONUMENTS)
                writableDatabase.execSQL(SQL_DELETE_FROM_MONUMENTS_INTL)

                putMonumentsIntoDB(monuments, translations)

                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    /**
     * Same flow as updateMonuments, for toponyms and their translations.
     */
    @Synchronized
    fun updateToponyms(toponymsJson: Uri) {
        TransArrival63App.appContext.contentResolver.openInputStream(toponymsJson)?.use {
            beginTransaction()

            try {
                val toponyms = arrayListOf<Toponym>()
                val translations = arrayListOf<ToponymTranslation>()

                JsonParser.parseToponyms(String(it.readBytes()), toponyms, translations)

                writableDatabase.execSQL(SQL_DELETE_FROM_TOPONYMS)
                writableDatabase.execSQL(SQL_DELETE_FROM_TOPONYMS_INTL)

                putToponymsIntoDB(toponyms, translations)

                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    /**
     * Same flow as updateMonuments, for tours and their translations.
     */
    @Synchronized
    fun updateTours(toursJson: Uri) {
        TransArrival63App.appContext.contentResolver.openInputStream(toursJson)?.use {
            beginTransaction()

            try {
                val tours = arrayListOf<Tour>()
                val translations = arrayListOf<TourTranslation>()

                JsonParser.parseTours(String(it.readBytes()), tours, translations)

                writableDatabase.execSQL(SQL_DELETE_FROM_TOURS)
                writableDatabase.execSQL(SQL_DELETE_FROM_TOURS_INTL)

                putToursIntoDB(tours, translations)

                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    companion object {

        /**
         * Also the asset name copyFromAssets copies from.
         */
        val DB_NAME = "main.db"

        /**
         * Step values matched in onUpgrade; each names the schema a step upgrades from.
         */
        private val VERSION_PROD_225 = 1
        private val VERSION_WITH_VOTES = 2
        private val VERSION_WITH_INTL = 3
        private val VERSION_WITH_NEW_TRANSTYPES = 4
        private val VERSION_WITH_MONUMENTS = 5
        private val VERSION_WITH_TOPONYMS = 6
        private val VERSION_WITH_TOURS = 7
        private val VERSION_WITH_NOT_PERFORMING = 8
        private val VERSION_WITH_ESPANOL = 9

        /**
         * 10 * BIG is the largest radius searchStopsNearMe will try.
         */
        private const val BIG = 10000

        /**
         * Raising this makes onUpgrade run step 9 and above; a step with no named case goes to the
         * else branch, which only creates missing tables and requests no reload.
         */
        private const val DB_VERSION = 9

        /**
         * Set once by getInstance under mutex and returned on later calls.
         */
        private var instance: DataBase? = null

        private val COLUMNS_FOR_ALL_ROUTES = arrayOf(
            RouteEntry.COLUMN_NAME_KR_ID,
            RouteEntry.COLUMN_NAME_NUMBER,
            RouteEntry.COLUMN_NAME_PERFORMING
        )

        private val mutex = Any()

        /**
         * Deletes any existing database of that name, then copies the asset byte for byte into a
         * new file at the database path; an IOException reaches getInstance, which logs it.
         */
        private fun copyFromAssets(assetName: String, dbName: String) {
            TransArrival63App.appContext.deleteDatabase(dbName)
            TransArrival63App.appContext.getDatabasePath(dbName).run {
                createNewFile()
                val input = BufferedInputStream(TransArrival63App.appContext.assets.open(assetName))
                val output = BufferedOutputStream(FileOutputStream(this))
                input.copyTo(output)
                input.close()
                output.close()
            }
        }

        /**
         * Deletes every row before inserting, so the table holds at most one timestamp for
         * getLastUpdateTime to read.
         */
        private fun setLastUpdateTime(database: SQLiteDatabase, timestamp: Int) {
            val cv = ContentValues()
            cv.put(LastUpdateEntry.COLUMN_NAME_TIMESTAMP, timestamp)
            database.delete(LastUpdateEntry.TABLE_NAME, null, null)
            database.insert(LastUpdateEntry.TABLE_NAME, null, cv)
        }

        // Opens an already existing database file and keeps it as the instance
        private fun validateExistingCopy(): Boolean {
            // The file must be listed by databaseList; the loop stops once a match is found.
            val appDBs = TransArrival63App.appContext.databaseList()
            var dbExists = false

            for (i in appDBs.indices) {
                if (!dbExists) {
                    dbExists = DB_NAME == appDBs[i]
                } else break
            }

            if (!dbExists) {
                return false
            }

            // A file that cannot be opened counts as invalid, and getInstance then copies the
            // asset over it.
            val db = try {
                DataBase(DB_NAME)
            } catch (e: SQLiteException) {
                return false
            }

            // An update is also needed when no timestamp row exists.
            db.isNeedUpdate = db.isNeedUpdate || db.getLastUpdateTime() == -1

            // A trial near-search at a fixed point exercises the stop tables; a failing query sets
            // isNeedUpdate inside the call instead of throwing.
            db.searchStopsNearMe(53.0, 50.0, 20)

            instance = db
            return true
        }

        /**
         * On the first call: keep a valid existing file, otherwise copy the asset, construct the
         * instance if validation did not, then migrate old favorites. A failed copy is only
         * logged, and construction then goes ahead on whatever file is there. Later calls return
         * the same instance.
         */
        fun getInstance(): DataBase = synchronized(mutex) {
            if (instance == null) {
                if (!validateExistingCopy()) {
                    try {
                        copyFromAssets(DB_NAME, DB_NAME)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                if (instance == null) {
                    instance = DataBase(DB_NAME)
                }
                instance!!.copyFavor()
                instance!!
            } else {
                instance!!
            }
        }
    }
}
