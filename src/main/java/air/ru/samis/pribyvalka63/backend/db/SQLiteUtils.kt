/*
 * Moves data between SQLite and the app's Stop, StopTranslation, Route, Monument, Toponym and Tour
 * objects through static helpers in the companion. Write helpers bind a stop or stop translation
 * to a prepared statement by placeholder position, and string helpers build INSERT text and an
 * OR-joined route filter. Read helpers look up column indexes by DbContract names once, then walk
 * the cursor rows and build entities. The stop and route list readers first rewind the cursor to
 * position -1, while the monument, toponym and tour readers continue from wherever the cursor
 * already is. cursorToRoute and cursorToStop read only the current row.
 */
package air.ru.samis.pribyvalka63.backend.db

import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.StopTranslation

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import kotlin.math.sqrt

/**
 * Holds no instance state; every helper is in the companion, so it is called without creating an
 * instance.
 */
abstract class SQLiteUtils : DbContract {

    companion object {

        /**
         * Expects placeholder 1 for KS_ID, 2 to 12 for the route strings in the order below, 13
         * for latitude and 14 for longitude. clearBindings comes first so that a reused statement
         * does not keep the previous stop's strings. An empty string is never bound, so that
         * column gets NULL. For example, a stop with empty trams leaves placeholder 7 NULL. Always
         * returns true.
         */
        fun bindStopToStatement(statement: SQLiteStatement, st: Stop): Boolean {
            statement.clearBindings()
            if (st.busesMunicipal.isNotEmpty()) statement.bindString(2, st.busesMunicipal)
            if (st.busesCommercial.isNotEmpty()) statement.bindString(3, st.busesCommercial)
            if (st.busesPrigorod.isNotEmpty()) statement.bindString(4, st.busesPrigorod)
            if (st.busesSeason.isNotEmpty()) statement.bindString(5, st.busesSeason)
            if (st.busesSpecial.isNotEmpty()) statement.bindString(6, st.busesSpecial)
            if (st.trams.isNotEmpty()) statement.bindString(7, st.trams)
            if (st.trolleybuses.isNotEmpty()) statement.bindString(8, st.trolleybuses)
            if (st.metros.isNotEmpty()) statement.bindString(9, st.metros)
            if (st.fleet.isNotEmpty()) statement.bindString(10, st.fleet)
            if (st.railway.isNotEmpty()) statement.bindString(11, st.railway)
            if (st.busesIntercity.isNotEmpty()) statement.bindString(12, st.busesIntercity)
            // Placement among the bind calls does not matter, because each value goes by its index
            // and not by call order.
            statement.bindLong(1, st.KS_ID.toLong())

            // Coordinates are bound unconditionally, so a stop with latitude 0.0 stores 0.0 and
            // not NULL.
            statement.bindDouble(13, st.latitude)
            statement.bindDouble(14, st.longitude)
            return true
        }

        /**
         * Unlike bindStopToStatement, a null title, street or direction is bound as an empty
         * string, so these columns never get NULL from here.
         */
        fun bindStopTranslationToStatement(statement: SQLiteStatement, st: StopTranslation) {
            statement.clearBindings()
            statement.bindLong(1, st.KS_ID.toLong())
            statement.bindString(2, st.lang)
            statement.bindString(3, st.title ?: "")
            // Stores a lower-cased copy of the title next to the original, so "Central" becomes
            // "central"; a null title yields "" in both columns.
            statement.bindString(4, st.title?.toLowerCase() ?: "")
            statement.bindString(5, st.adjacentStreet ?: "")
            statement.bindString(6, st.direction ?: "")
        }

        /**
         * A null table, null columns or an empty array throws IllegalArgumentException before any
         * text is built. Names are inserted verbatim, unquoted. Trace for table "t" and columns
         * ["a","b"]: "INSERT INTO t (a ,b) VALUES(  ? , ?)", with one placeholder per column.
         */
        fun createInsert(table: String?, columns: Array<String>?): String {
            if (table == null || columns == null || columns.size == 0) {
                throw IllegalArgumentException()
            }

            val sb = StringBuilder("INSERT INTO ")
            sb.append(table).append(" (")//prepare insert
            for (column in columns) sb.append(column).append(" ,")//prepare insert
            // Removes the trailing " ," left by the loop; the earlier size check guarantees there
            // is at least one column to trim after.
            sb.delete(sb.length - 2, sb.length).append(") VALUES( ")//prepare insert
            for (i in columns.indices) sb.append(" ? ,")//prepare insert
            // Same trim for the last " ?," entry, which leaves exactly columns.size placeholders.
            sb.delete(sb.length - 2, sb.length).append(")")//prepare insert
            return sb.toString()
        }

        /**
         * Returns an empty list for an empty cursor. Reads with moveToNext without rewinding, so
         * the cursor must be before its first row. Columns are found with getColumnIndex, which
         * gives -1 instead of throwing for a missing name.
         */
        fun cursorToMonuments(cursor: Cursor): List<Monument> {
            if (cursor.count == 0) {
                return ArrayList()
            }
            val out = ArrayList<Monument>(cursor.count)

            val id_cursor_col_index = cursor.getColumnIndex(DbContract.MonumentEntry.COLUMN_NAME_ID)

            val title_cursor_col_index = cursor.getColumnIndex(DbContract.MonumentIntlEntry.COLUMN_NAME_TITLE)
            val latitude_cursor_col_index = cursor.getColumnIndex(DbContract.MonumentEntry.COLUMN_NAME_LAT)
            val longitude_cursor_col_index = cursor.getColumnIndex(DbContract.MonumentEntry.COLUMN_NAME_LNG)
            val url_cursor_col_index = cursor.getColumnIndex(DbContract.MonumentEntry.COLUMN_NAME_URL)
            val desc_cursor_col_index = cursor.getColumnIndex(DbContract.MonumentIntlEntry.COLUMN_NAME_DESC)
            // The "dist" column is optional; when the query has none, the index is -1 and dist is
            // left unset on every monument.
            val dist_cursor_col_index = cursor.getColumnIndex("dist")

            while (cursor.moveToNext()) {
                val monument = Monument(cursor.getInt(id_cursor_col_index), cursor.getString(title_cursor_col_index),
                    cursor.getString(desc_cursor_col_index),
                    cursor.getDouble(latitude_cursor_col_index), cursor.getDouble(longitude_cursor_col_index),
                    cursor.getString(url_cursor_col_index))
                // Added before dist is assigned, which still works because the list holds the same
                // object that is changed below.
                out.add(monument)
                if (dist_cursor_col_index >= 0) {
                    // Takes the square root of the stored value and truncates it, so 2500.0
                    // becomes 50 and 2600.0 becomes 50 too.
                    monument.dist = sqrt(cursor.getDouble(dist_cursor_col_index)).toInt()
                }
            }
            return out
        }

        /**
         * Fills an existing Route from the cursor's current row without moving the cursor.
         * getColumnIndexOrThrow throws IllegalArgumentException if any column is absent.
         */
        fun cursorToRoute(c: Cursor, route: Route) {
            route.affiliationID = c.getInt(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_AFFILIATION_ID))
            route.direction = c.getString(c.getColumnIndexOrThrow(DbContract.RouteIntlEntry.COLUMN_NAME_DIRECTION))
            route.KR_ID = c.getInt(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_KR_ID))
            route.number = c.getString(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_NUMBER))
            route.transportTypeID = c.getInt(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID))
            route.geoportalId = c.getInt(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_GEOPORTAL_ID))
            route.layerName = c.getString(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_LAYER_NAME))
            // Only the integer 1 counts as performing; 0, 2 or any other value gives false.
            route.performing = c.getInt(c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_PERFORMING)) == 1
        }

        /**
         * Resolves every column index before the empty check, so a cursor without a required
         * column throws even when it has no rows.
         */
        fun cursorToRoutes(c: Cursor): Array<Route> {
            val KR_ID_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_KR_ID)
            val AFFILIATION_ID_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_AFFILIATION_ID)
            val DIRECTION_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteIntlEntry.COLUMN_NAME_DIRECTION)
            val NUMBER_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_NUMBER)
            val TRANSPORT_TYPE_ID_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_TRANSPORT_TYPE_ID)
            val GEOPORTAL_ID_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_GEOPORTAL_ID)
            val LAYR_NAME_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_LAYER_NAME)
            val PERFORMING_cursor_col_index = c.getColumnIndexOrThrow(DbContract.RouteEntry.COLUMN_NAME_PERFORMING)

            if (c.count == 0) {
                return emptyArray()
            }
            // Rewinds so that the first moveToNext lands on row 0, whatever position earlier reads
            // left the cursor at.
            c.moveToPosition(-1)
            // Sized to the row count, and the loop fills each index from 0 to count - 1, so
            // requireNoNulls below only narrows the type to Array<Route>.
            val out = arrayOfNulls<Route>(c.count)
            var i = 0
            val len = out.size
            while (i < len) {
                c.moveToNext()
                val route = Route()
                route.affiliationID = c.getInt(AFFILIATION_ID_cursor_col_index)
                route.direction = c.getString(DIRECTION_cursor_col_index)
                route.KR_ID = c.getInt(KR_ID_cursor_col_index)
                route.number = c.getString(NUMBER_cursor_col_index)
                route.transportTypeID = c.getInt(TRANSPORT_TYPE_ID_cursor_col_index)
                route.performing = c.getInt(PERFORMING_cursor_col_index) == 1
                route.geoportalId = c.getInt(GEOPORTAL_ID_cursor_col_index)
                route.layerName = c.getString(LAYR_NAME_cursor_col_index)
                out[i] = route

                i++
            }
            return out.requireNoNulls()
        }

        /**
         * Copies the current row into the given stop without moving the cursor. The ID and
         * coordinates are read as strings and parsed, so non-numeric text throws
         * NumberFormatException.
         */
        fun cursorToStop(c: Cursor, st: Stop?) {
            var st = st
            if (st == null) st = Stop()
            st.KS_ID = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_KS_ID)).toInt()
            st.direction = c.getString(c.getColumnIndexOrThrow(DbContract.StopIntlEntry.COLUMN_NAME_DIRECTION))
            st.adjacentStreet = c.getString(c.getColumnIndexOrThrow(DbContract.StopIntlEntry.COLUMN_NAME_ADJACENT_STREET))
            st.title = c.getString(c.getColumnIndexOrThrow(DbContract.StopIntlEntry.COLUMN_NAME_TITLE))

            st.busesCommercial = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_COMMERCIAL))
            st.busesMunicipal = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_MUNICIPAL))
            st.busesPrigorod = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_PRIGOROD))
            st.busesSeason = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_SEASON))
            st.busesSpecial = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_SPECIAL))
            st.busesIntercity = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_INTERCITY))

            st.latitude = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_LATITUDE)).toDouble()
            st.longitude = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_LONGITUDE)).toDouble()

            st.trams = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_TRAMS))
            st.trolleybuses = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_TROLLEYBUSES))
            st.metros = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_METROS))
            st.railway = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_RAIL))
            st.fleet = c.getString(c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_FLEET))
        }


        /**
         * Delegates with ksid 0, which excludes no row because only a positive ksid is filtered.
         */
        fun cursorToStops(c: Cursor, skipDuplicates: Boolean): List<Stop> {
            return cursorToStops(c, 0, skipDuplicates)
        }

        /**
         * Rewinds, then turns each row into a new Stop. A row whose KS_ID equals a positive ksid
         * is skipped, so ksid = 12 drops the rows for stop 12. When skipDuplicates is false, KS_ID
         * and direction are not assigned and keep the Stop defaults.
         */
        fun cursorToStops(c: Cursor, ksid: Int = 0, skipDuplicates: Boolean = true): MutableList<Stop> {
            if (c.count == 0) {
                return ArrayList()
            }
            c.moveToPosition(-1)
            val out = ArrayList<Stop>(c.count)
            // The KS_ID, text, commercial, municipal, suburban, seasonal, special, coordinate,
            // tram and trolleybus columns must exist; getColumnIndexOrThrow throws otherwise.
            val ks_id_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_KS_ID)
            val direction_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopIntlEntry.COLUMN_NAME_DIRECTION)
            val adjacent_street_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopIntlEntry.COLUMN_NAME_ADJACENT_STREET)
            val title_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopIntlEntry.COLUMN_NAME_TITLE)

            val busesCommercial_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_COMMERCIAL)
            val busesMunicipal_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_MUNICIPAL)
            val busesPrigorod_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_PRIGOROD)
            val busesSeason_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_SEASON)
            val busesSpecial_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_BUSES_SPECIAL)

            val latitude_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_LATITUDE)
            val longitude_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_LONGITUDE)
            val trams_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_TRAMS)
            val trolleybuses_cursor_col_index = c.getColumnIndexOrThrow(DbContract.StopEntry.COLUMN_NAME_TROLLEYBUSES)
            // These four columns are looked up with getColumnIndex, which returns -1 instead of
            // throwing when a name is absent.
            val metros_cursor_col_index = c.getColumnIndex(DbContract.StopEntry.COLUMN_NAME_METROS)
            val fleet_cursor_col_index = c.getColumnIndex(DbContract.StopEntry.COLUMN_NAME_FLEET)
            val railway_cursor_col_index = c.getColumnIndex(DbContract.StopEntry.COLUMN_NAME_RAIL)
            val busesIntercity_cursor_col_index = c.getColumnIndex(DbContract.StopEntry.COLUMN_NAME_BUSES_INTERCITY)

            var stop: Stop
            var rowKsId: Int
            while (c.moveToNext()) {
                // A new object per row, so the entries in the list never share state.
                stop = Stop()
                // Parsed from a string, so the row ID must be numeric text or
                // NumberFormatException is thrown.
                rowKsId = c.getString(ks_id_cursor_col_index).toInt()
                if (ksid > 0 && rowKsId == ksid) {
                    continue
                }
                if (skipDuplicates) {
                    stop.KS_ID = rowKsId
                    stop.direction = c.getString(direction_cursor_col_index)
                }
                stop.adjacentStreet = c.getString(adjacent_street_cursor_col_index)
                stop.title = c.getString(title_cursor_col_index)
                stop.busesCommercial = c.getString(busesCommercial_cursor_col_index)
                stop.busesMunicipal = c.getString(busesMunicipal_cursor_col_index)
                stop.busesPrigorod = c.getString(busesPrigorod_cursor_col_index)
                stop.busesSeason = c.getString(busesSeason_cursor_col_index)
                stop.busesSpecial = c.getString(busesSpecial_cursor_col_index)
                stop.latitude = c.getString(latitude_cursor_col_index).toDouble()
                stop.longitude = c.getString(longitude_cursor_col_index).toDouble()
                stop.trams = c.getString(trams_cursor_col_index)
                stop.trolleybuses = c.getString(trolleybuses_cursor_col_index)
                stop.metros = c.getString(metros_cursor_col_index)
                stop.fleet = c.getString(fleet_cursor_col_index)
                stop.railway = c.getString(railway_cursor_col_index)
                stop.busesIntercity = c.getString(busesIntercity_cursor_col_index)
                // Rows for which DbUtils.isStopEmpty returns true are left out, so the result can
                // be shorter than the cursor's row count.
                if (!DbUtils.isStopEmpty(stop))
                    out.add(stop)
            }
            return out
        }

        /**
         * Has no early return, but an empty cursor never enters the loop and still yields an empty
         * list. Like the monument reader, it continues from the cursor's current position.
         */
        fun cursorToToponyms(cursor: Cursor): List<Toponym> {
            val out = ArrayList<Toponym>(cursor.count)

            val id_cursor_col_index = cursor.getColumnIndex(DbContract.ToponymEntry.COLUMN_NAME_ID)
            val title_cursor_col_index = cursor.getColumnIndex(DbContract.ToponymIntlEntry.COLUMN_NAME_TITLE)
            val latitude_cursor_col_index = cursor.getColumnIndex(DbContract.ToponymEntry.COLUMN_NAME_LAT)
            val longitude_cursor_col_index = cursor.getColumnIndex(DbContract.ToponymEntry.COLUMN_NAME_LNG)
            // Optional, as with monuments; only when present is the square root of its value
            // stored in dist.
            val dist_cursor_col_index = cursor.getColumnIndex("dist")

            while (cursor.moveToNext()) {
                val toponym = Toponym(cursor.getInt(id_cursor_col_index),
                    cursor.getString(title_cursor_col_index),
                    cursor.getDouble(latitude_cursor_col_index), cursor.getDouble(longitude_cursor_col_index))
                out.add(toponym)
                if (dist_cursor_col_index >= 0) {
                    toponym.dist = sqrt(cursor.getDouble(dist_cursor_col_index)).toInt()
                }
            }
            return out
        }

        /**
         * Mirrors cursorToMonuments field for field: an empty list for no rows, no rewind, and an
         * optional "dist" column.
         */
        fun cursorToTours(cursor: Cursor): List<Tour> {
            if (cursor.count == 0) {
                return ArrayList()
            }
            val out = ArrayList<Tour>(cursor.count)

            val id_cursor_col_index = cursor.getColumnIndex(DbContract.TourEntry.COLUMN_NAME_ID)
            val title_cursor_col_index = cursor.getColumnIndex(DbContract.TourIntlEntry.COLUMN_NAME_TITLE)
            val latitude_cursor_col_index = cursor.getColumnIndex(DbContract.TourEntry.COLUMN_NAME_LAT)
            val longitude_cursor_col_index = cursor.getColumnIndex(DbContract.TourEntry.COLUMN_NAME_LNG)
            val url_cursor_col_index = cursor.getColumnIndex(DbContract.TourEntry.COLUMN_NAME_URL)
            val desc_cursor_col_index = cursor.getColumnIndex(DbContract.TourIntlEntry.COLUMN_NAME_DESC)
            val dist_cursor_col_index = cursor.getColumnIndex("dist")

            while (cursor.moveToNext()) {
                val tour = Tour(cursor.getInt(id_cursor_col_index),
                    cursor.getString(title_cursor_col_index),
                    cursor.getString(desc_cursor_col_index),
                    cursor.getDouble(latitude_cursor_col_index),
                    cursor.getDouble(longitude_cursor_col_index),
                    cursor.getString(url_cursor_col_index))
                out.add(tour)
                if (dist_cursor_col_index >= 0) {
                    // Same square root and truncation as for monuments, so 90.0 gives 9.
                    tour.dist = sqrt(cursor.getDouble(dist_cursor_col_index)).toInt()
                }
            }
            return out
        }

        /**
         * Returns "" for an empty list, so callers must not append it after WHERE unchecked. Each
         * ID passes through toInt, so 7.9 is written as 7. Example: [5, 8] gives "<route
         * table>.<KR_ID column> = 5 or <route table>.<KR_ID column> = 8".
         */
        fun routeIdsToSqlWhere(ids: List<Number>): String {
            if (ids.size < 1) {
                return ""
            }
            val queries = StringBuilder()
            queries.append(DbContract.RouteEntry.TABLE_NAME)
                .append(".").append(DbContract.RouteEntry.COLUMN_NAME_KR_ID).append(" = ").append(ids[0].toInt())
            // Starts at 1 because the first term was written without the " or " prefix.
            for (i in 1 until ids.size) {
                queries.append(" or ")
                    .append(DbContract.RouteEntry.TABLE_NAME)
                    .append(".").append(DbContract.RouteEntry.COLUMN_NAME_KR_ID).append(" = ").append(ids[i].toInt())
            }
            return queries.toString()
        }

    }
}
