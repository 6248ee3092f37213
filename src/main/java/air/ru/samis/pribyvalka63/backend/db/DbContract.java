/*
 * Builds the SQLite schema and query text from table and column names. Each nested XEntry
 * interface keeps its names in a private Companion singleton, exposes them through getters and
 * mirrors them as interface fields. DbContract.Companion joins those getter results into CREATE,
 * ALTER, DROP, DELETE, SELECT and migration statements once, when the class initializes, so a name
 * changed in one Entry reaches every statement that uses it. Language-dependent text sits in Intl
 * tables keyed by id and lang, and most reads join a base table to its Intl table with lang bound
 * as the last ? parameter. SQL_PREPARE_MULTILANG is an ordered script that moves stop and route
 * text into those Intl tables.
 */
package air.ru.samis.pribyvalka63.backend.db;

import android.provider.BaseColumns;

/**
 * Contract that provides DB table and column names and SQL statements.
 */

public interface DbContract {

    /**
     * Holds every statement as a private static string built once during class initialization.
     * Java rejects a static initializer that names a later field by its simple name, so each
     * statement can only reuse fragments declared above it. Keep that order when moving or adding
     * fields. The strings are reached through the getters on INSTANCE or through the DbContract
     * fields that copy them.
     */
    final class Companion {

        /**
         * Created before any string below is built. The private constructor does nothing, so it
         * does not matter that the SQL fields are still unset at that moment.
         */
        static final Companion INSTANCE = new Companion();

        /**
         * A constant expression, so DbContract.FAVOR_DB_NAME, which copies it, is inlined at
         * compile time, while the SQL strings built from getter calls are computed at runtime.
         */
        private static final String FAVOR_DB_NAME = "favor.db";

        /**
         * Each type fragment begins with a space so it can be appended straight after a column
         * name: "title" + TEXT_TYPE gives "title TEXT".
         */
        private static final String TEXT_TYPE = " TEXT";
        private static final String REAL_TYPE = " REAL";
        private static final String INT_TYPE = " INT";
        /**
         * SQLite chooses column affinity by substrings of the declared type. " LONG" contains none
         * of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so columns declared with it get
         * NUMERIC affinity, while INT_TYPE gives INTEGER affinity.
         */
        private static final String LONG_TYPE = " LONG";

        /**
         * Goes between column definitions only. The last column of each list is followed by the
         * closing parenthesis, so a column added at the end also needs a COMMA_SEP placed before
         * it.
         */
        private static final String COMMA_SEP = ", ";

        /**
         * Single-column table whose timestamp is also its primary key. Each distinct value can be
         * stored once, and inserting the same timestamp twice raises a constraint conflict.
         */
        private static final String SQL_CREATE_LAST_UPDATE =
                "CREATE TABLE IF NOT EXISTS " + LastUpdateEntry.COMPANION.getTABLE_NAME() + " (" +
                        LastUpdateEntry.COMPANION.getCOLUMN_NAME_TIMESTAMP() + INT_TYPE + " INTEGER PRIMARY KEY" +
                        ")";

        /**
         * One row per stop id. KS_ID is the primary key, so adding the same stop twice conflicts.
         * SQL_SELECT_STOPS_IN_FAVOR reads this column through an IN subquery.
         */
        private static final String SQL_CREATE_FAVOR =
                "CREATE TABLE IF NOT EXISTS " + FavorEntry.COMPANION.getTABLE_NAME() + " (" +
                        FavorEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " INTEGER PRIMARY KEY" +
                        ")";

        /**
         * Keyed by stop id like the Favor table, with an INT Count column beside it, so each stop
         * has at most one counter row.
         */
        private static final String SQL_CREATE_RECENT =
                "CREATE TABLE IF NOT EXISTS " + RecentEntry.COMPANION.getTABLE_NAME() + " (" +
                        RecentEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        RecentEntry.COMPANION.getCOLUMN_NAME_COUNT() + INT_TYPE +
                        " )";

        /**
         * Each row ties a route id (KR_ID) to a stop id (KS_ID) with an ordering value Number. The
         * key is the BaseColumns surrogate "_id", so the same route and stop pair may repeat.
         * SQL_SELECT_ROUTE_CIRCUIT sorts a route's rows by Number, and SQL_SELECT_ROUTES_THRU_STOP
         * looks up KR_ID by KS_ID.
         */
        private static final String SQL_CREATE_CIRCUITS =
                "CREATE TABLE IF NOT EXISTS " + CircuitEntry.COMPANION.getTABLE_NAME() + " (" +
                        CircuitEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        CircuitEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + COMMA_SEP +
                        CircuitEntry.COMPANION.getCOLUMN_NAME_NUMBER() + INT_TYPE + COMMA_SEP +
                        CircuitEntry.COMPANION.getCOLUMN_NAME_KS_ID() + INT_TYPE +
                        " )";

        /**
         * Language-independent part of a monument: id_main as primary key, url as text and REAL
         * coordinates. Titles and descriptions live in monumentsIntl, joined on id_main = id_intl.
         */
        private static final String SQL_CREATE_MONUMENTS =
                "CREATE TABLE IF NOT EXISTS " + MonumentEntry.COMPANION.getTABLE_NAME() + " (" +
                        MonumentEntry.COMPANION.getCOLUMN_NAME_ID() + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        MonumentEntry.COMPANION.getCOLUMN_NAME_URL() + TEXT_TYPE + COMMA_SEP +
                        MonumentEntry.COMPANION.getCOLUMN_NAME_LAT() + REAL_TYPE + COMMA_SEP +
                        MonumentEntry.COMPANION.getCOLUMN_NAME_LNG() + REAL_TYPE +
                        " )";

        /**
         * One row per monument per language. The composite key (id_intl, lang) lets an id appear
         * once for each lang value and makes a second row with the same pair conflict.
         * SQL_SEARCH_MONUMENTS_BY_NAME matches against titleLowcase, so that column has to hold a
         * lowercase copy of title.
         */
        private static final String SQL_CREATE_MONUMENTS_INTL =
                "CREATE TABLE IF NOT EXISTS " + MonumentIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        MonumentIntlEntry.COMPANION.getCOLUMN_NAME_ID() + INT_TYPE + COMMA_SEP +
                        MonumentIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + TEXT_TYPE + COMMA_SEP +
                        MonumentIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + TEXT_TYPE + COMMA_SEP +
                        MonumentIntlEntry.COMPANION.getCOLUMN_NAME_DESC() + TEXT_TYPE + COMMA_SEP +
                        MonumentIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + ",  PRIMARY KEY (" +
                        MonumentIntlEntry.COMPANION.getCOLUMN_NAME_ID() + COMMA_SEP + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() +
                        "))";

        /**
         * Same shape as the monuments table and uses the same column strings, so the tour and
         * monument near queries are textually parallel.
         */
        private static final String SQL_CREATE_TOURS =
                "CREATE TABLE IF NOT EXISTS " + TourEntry.COMPANION.getTABLE_NAME() + " (" +
                        TourEntry.COMPANION.getCOLUMN_NAME_ID() + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        TourEntry.COMPANION.getCOLUMN_NAME_URL() + TEXT_TYPE + COMMA_SEP +
                        TourEntry.COMPANION.getCOLUMN_NAME_LAT() + REAL_TYPE + COMMA_SEP +
                        TourEntry.COMPANION.getCOLUMN_NAME_LNG() + REAL_TYPE +
                        " )";

        /**
         * Composite key (id_intl, lang) as in monumentsIntl. It has no lowercase title column, and
         * no name search over tours is built here.
         */
        private static final String SQL_CREATE_TOURS_INTL =
                "CREATE TABLE IF NOT EXISTS " + TourIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        TourIntlEntry.COMPANION.getCOLUMN_NAME_ID() + INT_TYPE + COMMA_SEP +
                        TourIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + TEXT_TYPE + COMMA_SEP +
                        TourIntlEntry.COMPANION.getCOLUMN_NAME_DESC() + TEXT_TYPE + COMMA_SEP +
                        TourIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + ",  PRIMARY KEY (" +
                        TourIntlEntry.COMPANION.getCOLUMN_NAME_ID() + COMMA_SEP + TourIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() +
                        "))";

        /**
         * Only an id and coordinates. Titles and keywords for each language are in toponymsIntl.
         */
        private static final String SQL_CREATE_TOPONYMS =
                "CREATE TABLE IF NOT EXISTS " + ToponymEntry.COMPANION.getTABLE_NAME() + " (" +
                        ToponymEntry.COMPANION.getCOLUMN_NAME_ID() + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        ToponymEntry.COMPANION.getCOLUMN_NAME_LAT() + REAL_TYPE + COMMA_SEP +
                        ToponymEntry.COMPANION.getCOLUMN_NAME_LNG() + REAL_TYPE +
                        " )";

        /**
         * Both title and keywords have lowercase copies, because
         * SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS matches the search text against titleLowcase or
         * keywordsLowcase. The composite key allows one row per toponym and language.
         */
        private static final String SQL_CREATE_TOPONYMS_INTL =
                "CREATE TABLE IF NOT EXISTS " + ToponymIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID() + INT_TYPE + COMMA_SEP +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + TEXT_TYPE + COMMA_SEP +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + TEXT_TYPE + COMMA_SEP +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_KEYWORDS() + TEXT_TYPE + COMMA_SEP +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_KEYWORDS_LOWCASE() + TEXT_TYPE + COMMA_SEP +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + ",  PRIMARY KEY (" +
                        ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID() + COMMA_SEP + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() +
                        "))";

        /**
         * Coordinate rows tagged with a route id and an ordering value Number, keyed by the
         * BaseColumns "_id". No query in this contract reads the table; it is only created,
         * emptied or dropped here.
         */
        private static final String SQL_CREATE_GEOMETRY =
                "CREATE TABLE IF NOT EXISTS " + GeometryEntry.COMPANION.getTABLE_NAME() + " (" +
                        GeometryEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        GeometryEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + COMMA_SEP +
                        GeometryEntry.COMPANION.getCOLUMN_NAME_NUMBER() + INT_TYPE + COMMA_SEP +
                        GeometryEntry.COMPANION.getCOLUMN_NAME_LAT() + REAL_TYPE + COMMA_SEP +
                        GeometryEntry.COMPANION.getCOLUMN_NAME_LNG() + REAL_TYPE +
                        " )";

        /**
         * Shared head of SQL_CREATE_STOPS and SQL_CREATE_STOPS_MIRGATE. One of the two column
         * lists below is appended, and then the closing parenthesis.
         */
        private static final String SQL_CREATE_STOPS_PREFIX =
                "CREATE TABLE IF NOT EXISTS " + StopEntry.COMPANION.getTABLE_NAME();
        /**
         * Ten columns without metros, busesIntercity, fleet and rail, and without a closing
         * parenthesis so SQL_CREATE_STOPS_POSTFIX can extend it. The backup table and the migrated
         * stops table are built from this list. The copies between them are positional, so the
         * column order here must match SQL_SELECT_STOPS_BASE_PREFIX.
         */
        private static final String SQL_CREATE_STOPS_POSTFIX_BEFORE_NEW_TRANSTYPES =
                " (" +
                        StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + INT_TYPE + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_MUNICIPAL() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_COMMERCIAL() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_PRIGOROD() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_SEASON() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_SPECIAL() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_TRAMS() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_TROLLEYBUSES() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_LATITUDE() + REAL_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_LONGITUDE() + REAL_TYPE;
        /**
         * Adds the four remaining transport columns to the base list. They are the same columns
         * that SQL_STOPS_ADD_METRO, _INTERCITY, _FLEET and _RAILWAY add with ALTER TABLE. A table
         * built from SQL_CREATE_STOPS_MIRGATE and then altered by all four therefore has the same
         * columns as SQL_CREATE_STOPS, though in a different order.
         */
        private static final String SQL_CREATE_STOPS_POSTFIX = SQL_CREATE_STOPS_POSTFIX_BEFORE_NEW_TRANSTYPES +
                        COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_METROS() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_INTERCITY() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_FLEET() + TEXT_TYPE + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_RAIL() + TEXT_TYPE;

        /**
         * Bind eight values in order: lat, lat, lat factor, lng, lng, lng factor, maximum dist,
         * lang. dist is a weighted squared difference, not a distance, so the limit must be
         * squared as well. With factors 1 and 1, a row at 53.21/50.13 queried from 53.20/50.10
         * gives 0.0001 + 0.0009 = 0.001: a limit of 0.002 keeps it and 0.0004 drops it. SQLite
         * accepts the dist alias inside the WHERE of the same select. Results carry dist and are
         * sorted nearest first.
         */
        private static final String SQL_SEARCH_MONUMENTS_NEAR =
                "select * from (" +
                        "select *,(" + MonumentEntry.COMPANION.getCOLUMN_NAME_LAT() + " - ?) * (" + MonumentEntry.COMPANION.getCOLUMN_NAME_LAT() + " - ?) * ? + (" + MonumentEntry.COMPANION.getCOLUMN_NAME_LNG() + " - ?) * (" + MonumentEntry.COMPANION.getCOLUMN_NAME_LNG() + " - ?) * ? as dist from " + MonumentEntry.COMPANION.getTABLE_NAME() +
                        " where dist<=?) s1 join " + MonumentIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + MonumentEntry.COMPANION.getCOLUMN_NAME_ID() + "=" + MonumentIntlEntry.COMPANION.getTABLE_NAME() + "." + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " and " + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=? order by dist";

        /**
         * Takes the same eight parameters in the same order as the monument query and returns dist
         * the same way, but over tours and toursIntl.
         */
        private static final String SQL_SEARCH_TOURS_NEAR =
                "select * from (" +
                        "select *,(" + TourEntry.COMPANION.getCOLUMN_NAME_LAT() + " - ?) * (" + TourEntry.COMPANION.getCOLUMN_NAME_LAT() + " - ?) * ? + (" + TourEntry.COMPANION.getCOLUMN_NAME_LNG() + " - ?) * (" + TourEntry.COMPANION.getCOLUMN_NAME_LNG() + " - ?) * ? as dist from " + TourEntry.COMPANION.getTABLE_NAME() +
                        " where dist<=?) s1 join " + TourIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + TourEntry.COMPANION.getCOLUMN_NAME_ID() + "=" + TourIntlEntry.COMPANION.getTABLE_NAME() + "." + TourIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " and " + TourIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=? order by dist";

        /**
         * The join can name lang without a table prefix because only toponymsIntl has that column.
         * The ids can also be compared without ambiguity because the base column is id_main and
         * the Intl column is id_intl.
         */
        private static final String SQL_SEARCH_TOPONYMS_NEAR =
                "select * from (" +
                        "select *,(" + ToponymEntry.COMPANION.getCOLUMN_NAME_LAT() + " - ?) * (" + ToponymEntry.COMPANION.getCOLUMN_NAME_LAT() + " - ?) * ? + (" + ToponymEntry.COMPANION.getCOLUMN_NAME_LNG() + " - ?) * (" + ToponymEntry.COMPANION.getCOLUMN_NAME_LNG() + " - ?) * ? as dist from " + ToponymEntry.COMPANION.getTABLE_NAME() +
                        " where dist<=?) s1 join " + ToponymIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + ToponymEntry.COMPANION.getCOLUMN_NAME_ID() + "=" + ToponymIntlEntry.COMPANION.getTABLE_NAME() + "." + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " and " + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=? order by dist";

        /**
         * Same first seven parameters as the other near queries, then lang. The weighted formula
         * sits directly in the WHERE, so no dist column is returned. Rows are ordered by
         * adjacentStreet and then title, not by closeness. Stops and stopsIntl both have a KS_ID
         * column, so the join qualifies them as s1.KS_ID and stopsIntl.KS_ID.
         */
        private static final String SQL_SEARCH_STOPS_NEAR =
                "select * from (" +
                        "select * from " + StopEntry.COMPANION.getTABLE_NAME() + " where (" + StopEntry.COMPANION.getCOLUMN_NAME_LATITUDE() + " - ?) * (" + StopEntry.COMPANION.getCOLUMN_NAME_LATITUDE() + " - ?) * ? + (" + StopEntry.COMPANION.getCOLUMN_NAME_LONGITUDE() + " - ?) * (" + StopEntry.COMPANION.getCOLUMN_NAME_LONGITUDE() + " - ?) * ? <= ?" +
                        ") s1 join " + StopIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=" + StopIntlEntry.COMPANION.getTABLE_NAME() + "." + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and " + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=? order by " + StopIntlEntry.COMPANION.getCOLUMN_NAME_ADJACENT_STREET() + ", " + StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE();

        /**
         * Only lang is bound. A stop id in Favor with no matching stops row drops out through the
         * IN, and a stop with no stopsIntl row in that language drops out at the join. No ORDER BY
         * is given.
         */
        private static final String SQL_SELECT_STOPS_IN_FAVOR =
                "select * from (" +
                        "select * from " + StopEntry.COMPANION.getTABLE_NAME() + " where " + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " in (select " + FavorEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " from " + FavorEntry.COMPANION.getTABLE_NAME() + ")" +
                        ") s1 join " + StopIntlEntry.COMPANION.getTABLE_NAME() + " s2 on s1." + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=s2." + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and " + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Bind the stop id, then lang. It returns one row when the stop exists and has text in
         * that language, otherwise none.
         */
        private static final String SQL_SELECT_STOP_BY_ID =
                "select * from (" +
                        "select * from " + StopEntry.COMPANION.getTABLE_NAME() + " where " + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=?" +
                        ") s1 join " + StopIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=" + StopIntlEntry.COMPANION.getTABLE_NAME() + "." + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and " + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Bind the search text, then lang. The inner select matches titleLowcase in every language
         * and groups by KS_ID, so a stop matching in two languages yields one id. The outer joins
         * return that stop's row in the requested language only. SQLite's LIKE folds case for
         * ASCII letters only, so the caller has to lowercase other letters. An empty string
         * becomes '%%' and matches every non-null title. Columns come out as stopsIntl first, then
         * stops.
         */
        private static final String SQL_SEARCH_STOPS_BY_NAME =
                "select si.*,s.* from (" +
                            "select " + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " from " + StopIntlEntry.COMPANION.getTABLE_NAME() + " where " + StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + " LIKE '%' || ? || '%' group by " + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() +
                        ") s1 join " + StopEntry.COMPANION.getTABLE_NAME() + " s join " + StopIntlEntry.COMPANION.getTABLE_NAME() + " si on s1." + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=s." + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and s." + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=si." + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and si." + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * ALTER TABLE ADD COLUMN without a default leaves NULL in every existing row. SQLite
         * rejects it with a duplicate-column error if metros already exists, for example on a
         * table built from SQL_CREATE_STOPS.
         */
        private static final String SQL_STOPS_ADD_METRO = "alter table " + StopEntry.COMPANION.getTABLE_NAME() + " add column " + StopEntry.COMPANION.getCOLUMN_NAME_METROS() + TEXT_TYPE;

        /**
         * Same effect as the metros statement, for the fleet column: existing rows get NULL, and
         * it fails if fleet is already present.
         */
        private static final String SQL_STOPS_ADD_FLEET = "alter table " + StopEntry.COMPANION.getTABLE_NAME() + " add column " + StopEntry.COMPANION.getCOLUMN_NAME_FLEET() + TEXT_TYPE;

        /**
         * Adds rail, whose column string is "rail", the name SQL_CREATE_STOPS_POSTFIX also uses.
         * Existing rows get NULL.
         */
        private static final String SQL_STOPS_ADD_RAILWAY = "alter table " + StopEntry.COMPANION.getTABLE_NAME() + " add column " + StopEntry.COMPANION.getCOLUMN_NAME_RAIL() + TEXT_TYPE;

        /**
         * Adds busesIntercity with NULL in existing rows. Together with the three statements
         * above, it turns the ten-column stops table into the fourteen-column one.
         */
        private static final String SQL_STOPS_ADD_INTERCITY = "alter table " + StopEntry.COMPANION.getTABLE_NAME() + " add column " + StopEntry.COMPANION.getCOLUMN_NAME_BUSES_INTERCITY() + TEXT_TYPE;

        /**
         * The default 1 fills every existing row. So right after this runs, all routes pass the
         * performing=1 filter in SQL_SELECT_ROUTES_THRU_STOP until a row is set to another value.
         */
        private static final String SQL_ROUTES_ADD_PERFORMING = "alter table " + RouteEntry.COMPANION.getTABLE_NAME() + " add column " + RouteEntry.COMPANION.getCOLUMN_NAME_PERFORMING() + INT_TYPE + " default 1";

        /**
         * Lists the ten base stop columns in the same order as
         * SQL_CREATE_STOPS_POSTFIX_BEFORE_NEW_TRANSTYPES, which the positional inserts below
         * depend on.
         */
        private static final String SQL_SELECT_STOPS_BASE_PREFIX =
                "select " +
                        StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_MUNICIPAL() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_COMMERCIAL() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_PRIGOROD() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_SEASON() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_BUSES_SPECIAL() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_TRAMS() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_TROLLEYBUSES() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_LATITUDE() + COMMA_SEP +
                        StopEntry.COMPANION.getCOLUMN_NAME_LONGITUDE();
        /**
         * The base columns read from the live stops table. SQL_INSERT_STOPS_BASE_TO_TEMP wraps it.
         */
        private static final String SQL_SELECT_STOPS_BASE = SQL_SELECT_STOPS_BASE_PREFIX + " from " + StopEntry.COMPANION.getTABLE_NAME();
        /**
         * The same ten columns read back from the backup table.
         */
        private static final String SQL_SELECT_STOPS_BASE_FROM_TEMP = SQL_SELECT_STOPS_BASE_PREFIX + " from " + StopEntry.COMPANION.getTABLE_NAME() + "_backup";
        /**
         * An INSERT with no column list maps values by position. Every column of stops outside the
         * base ten is left out of the backup copy.
         */
        private static final String SQL_INSERT_STOPS_BASE_TO_TEMP = "insert into " + StopEntry.COMPANION.getTABLE_NAME() + "_backup " + SQL_SELECT_STOPS_BASE;
        /**
         * Copies the ten columns back by position into the stops table recreated from
         * SQL_CREATE_STOPS_MIRGATE, which has exactly these ten columns in this order.
         */
        private static final String SQL_INSERT_STOPS_BASE_FROM_TEMP = "insert into " + StopEntry.COMPANION.getTABLE_NAME() + " " + SQL_SELECT_STOPS_BASE_FROM_TEMP;

        /**
         * The full fourteen-column stops table, with KS_ID as the primary key. IF NOT EXISTS
         * leaves an existing table, and its columns, unchanged.
         */
        private static final String SQL_CREATE_STOPS =
                SQL_CREATE_STOPS_PREFIX + SQL_CREATE_STOPS_POSTFIX + ")";

        /**
         * Ten-column stops table used inside SQL_PREPARE_MULTILANG after the old table is dropped.
         */
        private static final String SQL_CREATE_STOPS_MIRGATE =
                SQL_CREATE_STOPS_PREFIX + SQL_CREATE_STOPS_POSTFIX_BEFORE_NEW_TRANSTYPES + ")";

        /**
         * A TEMPORARY table lives in the connection's temp schema and goes away when the
         * connection closes. There is no IF NOT EXISTS, so the statement fails if stops_backup
         * already exists on this connection.
         */
        private static final String SQL_CREATE_STOPS_TEMP =
                "CREATE TEMPORARY TABLE " + StopEntry.COMPANION.getTABLE_NAME() + "_backup"
                        + SQL_CREATE_STOPS_POSTFIX_BEFORE_NEW_TRANSTYPES + ")";

        //Begin multilang migration

        private static final String SQL_STOPS_INTL_ADD_LANG =
                "ALTER TABLE " + StopIntlEntry.COMPANION.getTABLE_NAME() + " ADD COLUMN " + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE;

        /**
         * lang defaults to 1, so SQL_INSERT_STOPS_INTL_MIGRATE, which does not list lang, stores 1
         * for each copied stop. The key (KS_ID, lang) allows one row per stop per language.
         */
        private static final String SQL_CREATE_STOPS_INTL_MIGRATE =
                "CREATE TABLE IF NOT EXISTS " + StopIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + INT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + " DEFAULT 1" + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + TEXT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + TEXT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_ADJACENT_STREET() + TEXT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() + TEXT_TYPE + ",  PRIMARY KEY (" +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + COMMA_SEP + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() +
                        "))";

        /**
         * Same columns and key as the migration variant, but lang has no default, so an insert
         * that omits lang stores NULL there.
         */
        private static final String SQL_CREATE_STOPS_INTL =
                "CREATE TABLE IF NOT EXISTS " + StopIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + INT_TYPE + INT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + TEXT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + TEXT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_ADJACENT_STREET() + TEXT_TYPE + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() + TEXT_TYPE + ",  PRIMARY KEY (" +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + COMMA_SEP + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() +
                        "))";

        /**
         * Reads title, titleLowcase, adjacentStreet and direction from the stops table itself. The
         * statement only succeeds while stops still has those columns, before the drop in
         * SQL_PREPARE_MULTILANG; otherwise SQLite reports no such column.
         */
        private static final String SQL_SELECT_STOPS_INTL_MIGRATE =
                "select " +
                        StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_ADJACENT_STREET() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() +
                        " from " + StopEntry.COMPANION.getTABLE_NAME();

        /**
         * The explicit column list leaves lang to its column default, and the five names pair by
         * position with SQL_SELECT_STOPS_INTL_MIGRATE.
         */
        private static final String SQL_INSERT_STOPS_INTL_MIGRATE =
                "insert into " + StopIntlEntry.COMPANION.getTABLE_NAME() + "(" +
                        StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_ADJACENT_STREET() + COMMA_SEP +
                        StopIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() +
                        ") " + SQL_SELECT_STOPS_INTL_MIGRATE;

        /**
         * Seven route columns with performing last. KR_ID is the primary key, and number is TEXT,
         * so comparisons and sorting on it are textual.
         */
        private static final String SQL_CREATE_ROUTES_POSTFIX =
                " (" +
                        RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + TEXT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + INT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + INT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_LAYER_NAME() + TEXT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_GEOPORTAL_ID() + INT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_PERFORMING() + INT_TYPE +
                        " )";

        /**
         * The same list without performing. The migrated routes table and the backup are built
         * from it.
         */
        private static final String SQL_CREATE_ROUTES_WITHOUT_PERFORMING_POSTFIX =
                " (" +
                        RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + TEXT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + INT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + INT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_LAYER_NAME() + TEXT_TYPE + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_GEOPORTAL_ID() + INT_TYPE +
                        " )";

        /**
         * Route column list that includes performing. SQL_SELECT_ROUTES_BASE is built from it.
         */
        private static final String SQL_SELECT_ROUTES_BASE_PREFIX =
                "select " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_LAYER_NAME() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_PERFORMING() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_GEOPORTAL_ID();
        /**
         * Same six columns in the same order as SQL_CREATE_ROUTES_WITHOUT_PERFORMING_POSTFIX,
         * which the positional copies to and from routes_backup rely on.
         */
        private static final String SQL_SELECT_ROUTES_BASE_WITHOUT_PERFORMING_PREFIX =
                "select " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_LAYER_NAME() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_GEOPORTAL_ID();
        private static final String SQL_SELECT_ROUTES_BASE = SQL_SELECT_ROUTES_BASE_PREFIX + " from " + RouteEntry.COMPANION.getTABLE_NAME();
        /**
         * The six columns read back from the backup.
         */
        private static final String SQL_SELECT_ROUTES_BASE_FROM_TEMP = SQL_SELECT_ROUTES_BASE_WITHOUT_PERFORMING_PREFIX + " from " + RouteEntry.COMPANION.getTABLE_NAME() + "_backup";
        /**
         * Copies six columns from the live routes table to the backup by position. performing,
         * direction and any other columns are left out.
         */
        private static final String SQL_INSERT_ROUTES_BASE_TO_TEMP = "insert into " + RouteEntry.COMPANION.getTABLE_NAME() + "_backup " + SQL_SELECT_ROUTES_BASE_WITHOUT_PERFORMING_PREFIX + " from " + RouteEntry.COMPANION.getTABLE_NAME();
        /**
         * Restores the six columns by position into the routes table recreated without performing.
         */
        private static final String SQL_INSERT_ROUTES_BASE_FROM_TEMP = "insert into " + RouteEntry.COMPANION.getTABLE_NAME() + " " + SQL_SELECT_ROUTES_BASE_FROM_TEMP;

        /**
         * Full routes table, including performing.
         */
        private static final String SQL_CREATE_ROUTES = "CREATE TABLE IF NOT EXISTS " + RouteEntry.COMPANION.getTABLE_NAME() + SQL_CREATE_ROUTES_POSTFIX;
        /**
         * Used in SQL_PREPARE_MULTILANG. SQL_ROUTES_ADD_PERFORMING adds the missing column with a
         * default of 1.
         */
        private static final String SQL_CREATE_ROUTES_WITHOUT_PERFORMING = "CREATE TABLE IF NOT EXISTS " + RouteEntry.COMPANION.getTABLE_NAME() + SQL_CREATE_ROUTES_WITHOUT_PERFORMING_POSTFIX;
        /**
         * Unlike the stops backup, this is an ordinary table in the main database, so it persists
         * until the script's drop runs.
         */
        private static final String SQL_CREATE_ROUTES_TEMP = "CREATE TABLE IF NOT EXISTS " + RouteEntry.COMPANION.getTABLE_NAME() + "_backup" + SQL_CREATE_ROUTES_WITHOUT_PERFORMING_POSTFIX;

        /**
         * lang defaults to 1, so SQL_INSERT_ROUTES_INTL_MIGRATE, which omits lang, stores 1. The
         * key (KR_ID, lang) makes a second row for the same route and language conflict.
         */
        private static final String SQL_CREATE_ROUTES_INTL =
                "CREATE TABLE IF NOT EXISTS " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + INT_TYPE + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + " default 1" + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() + TEXT_TYPE + ",  PRIMARY KEY (" +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + COMMA_SEP + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() +
                        "))";

        /**
         * Plain three-column table with no key and no default, so duplicate rows are accepted and
         * lang is NULL unless it is given.
         */
        private static final String SQL_CREATE_ROUTES_INTL_MIGRATE =
                "CREATE TABLE IF NOT EXISTS " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() + TEXT_TYPE +
                        " )";

        /**
         * Added rows start with NULL in lang. SQL_UPDATE_ROUTES_LANG sets every row to 1.
         */
        private static final String SQL_ROUTES_INTL_ADD_LANG =
                "ALTER TABLE " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " ADD COLUMN " + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + INT_TYPE;

        /**
         * Selection fragment with two parameters: affiliation id, then transport type id.
         */
        private static final String SQL_ROUTES_WHERE_INTERCITY_BUS =
                RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "=? and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + "=?";

        /**
         * Three parameters: two affiliation ids, then transport type. The parentheses are needed
         * because AND binds tighter than OR. Without them, "a=? or a=? and t=?" would return every
         * route of the first affiliation whatever its type.
         */
        private static final String SQL_ROUTES_WHERE_COMM_BUS =
                "(" + RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "=? or " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "=?) and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + "=?";

        /**
         * Same text and parameters as SQL_ROUTES_WHERE_INTERCITY_BUS; only the bound values tell
         * the two apart.
         */
        private static final String SQL_ROUTES_WHERE_SPEC_BUS =
                RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "=? and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + "=?";

        /**
         * Five parameters: four affiliation ids to exclude, then the transport type. A NULL
         * affiliationID makes each <> comparison NULL, so such routes never match.
         */
        private static final String SQL_ROUTES_WHERE_MUN_BUS =
                RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "<>? and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "<>? and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "<>? and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "<>? and " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + "=?";

        /**
         * Bind a route id, then lang. The one-row subquery takes that route's number, type and
         * affiliation as n, t and a. The comma join then returns every route sharing all three,
         * the given route included. An unknown id gives an empty subquery and no rows, and a NULL
         * affiliation matches nothing because "=a" is never true.
         */
        private static final String SQL_SELECT_ROUTES_ALL_DIRECTIONS =
                "select * from (" +
                        "select * from " + RouteEntry.COMPANION.getTABLE_NAME() +
                        ", (select " + RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + " as n, " + RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + " as t, " + RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + " as a from " + RouteEntry.COMPANION.getTABLE_NAME() + " where " + RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + "=?) " +
                        "where " + RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + "=n and " + RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID() + "=t and " + RouteEntry.COMPANION.getCOLUMN_NAME_AFFILIATION_ID() + "=a" +
                        ") s1 join " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + "=" + RouteIntlEntry.COMPANION.getTABLE_NAME() + "." + RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " and " + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Bind a stop id, then lang. It keeps routes listed in Circuits for that stop with
         * performing = 1; NULL or other values are excluded. GROUP BY number leaves one row per
         * number string, with the other columns taken from one grouped row that SQLite does not
         * specify. Routes with the same number but different transport types collapse into one
         * row.
         */
        private static final String SQL_SELECT_ROUTES_THRU_STOP =
                "select * from (" +
                        "select * from " + RouteEntry.COMPANION.getTABLE_NAME() + " where " + RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " in (select " + CircuitEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " from " + CircuitEntry.COMPANION.getTABLE_NAME() + " where " + CircuitEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " = ?) and " + RouteEntry.COMPANION.getCOLUMN_NAME_PERFORMING() + "=1 group by " + RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() +
                        ") s1 join " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + "=" + RouteIntlEntry.COMPANION.getTABLE_NAME() + "." + RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " and " + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Bind a route id, then lang. The first join has no ON clause; the later ON ties stops,
         * the circuit rows and stopsIntl together by KS_ID. A stop listed twice in the circuit
         * yields two rows. The ORDER BY Number is inside the derived table s, and the outer query
         * has no ORDER BY of its own.
         */
        private static final String SQL_SELECT_ROUTE_CIRCUIT =
                "select * from " + StopEntry.COMPANION.getTABLE_NAME() + " join (" +
                        "select " + CircuitEntry.COMPANION.getCOLUMN_NAME_NUMBER() + ", " + CircuitEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " from " + CircuitEntry.COMPANION.getTABLE_NAME() + " where " + CircuitEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " = ? order by " + CircuitEntry.COMPANION.getCOLUMN_NAME_NUMBER() +
                        ") as s join " + StopIntlEntry.COMPANION.getTABLE_NAME() + " on " +
                        StopEntry.COMPANION.getTABLE_NAME() + "." + StopEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=s." + CircuitEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and s." + CircuitEntry.COMPANION.getCOLUMN_NAME_KS_ID() + "=" + StopIntlEntry.COMPANION.getTABLE_NAME() + "." + StopIntlEntry.COMPANION.getCOLUMN_NAME_KS_ID() + " and " + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Bind a geoportal id, then lang. Every route with that geoportalID is returned with its
         * direction text in the requested language.
         */
        private static final String SQL_SELECT_ROUTES_BY_GEO_ID =
                "select * from (" +
                        "select * from " + RouteEntry.COMPANION.getTABLE_NAME() + " where " + RouteEntry.COMPANION.getCOLUMN_NAME_GEOPORTAL_ID() + " = ?) s1 join " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + "=" + RouteIntlEntry.COMPANION.getTABLE_NAME() + "." + RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " and " + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Bind the number text, then lang. LIKE with '%' on both sides is a substring match, so
         * "1" matches "1", "10" and "21". Sorting on the TEXT column is textual, so "10" comes
         * before "2".
         */
        private static final String SQL_SELECT_ROUTES_BY_NUMBER =
                "select * from (" +
                        "select * from " + RouteEntry.COMPANION.getTABLE_NAME() + " where " + RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + " LIKE '%' || ? || '%'" +
                        ") s1 join " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " on s1." + RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + "=" + RouteIntlEntry.COMPANION.getTABLE_NAME() + "." + RouteIntlEntry.COMPANION.getCOLUMN_NAME_KR_ID() + " and " + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?" + " order by " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_NUMBER() + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() + COMMA_SEP +
                        RouteEntry.COMPANION.getCOLUMN_NAME_TRANSPORT_TYPE_ID();

        /**
         * Reads direction from the routes table, so it works only while the pre-migration routes
         * table still has that column.
         */
        private static final String SQL_SELECT_ROUTES_INTL_MIGRATE =
                "select " +
                        RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() +
                        " from " + RouteEntry.COMPANION.getTABLE_NAME();

        /**
         * Copies route id and direction into routesIntl and leaves lang to the column default.
         */
        private static final String SQL_INSERT_ROUTES_INTL_MIGRATE =
                "insert into " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " (" +
                        RouteEntry.COMPANION.getCOLUMN_NAME_KR_ID() + COMMA_SEP +
                        RouteIntlEntry.COMPANION.getCOLUMN_NAME_DIRECTION() +
                        ") " + SQL_SELECT_ROUTES_INTL_MIGRATE;

        /**
         * No WHERE clause, so every routesIntl row, old or newly copied, gets lang 1.
         */
        private static final String SQL_UPDATE_ROUTES_LANG =
                "update " + RouteIntlEntry.COMPANION.getTABLE_NAME() + " set " + RouteIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=1";

        /**
         * Same as the routes update: every stopsIntl row is set to lang 1.
         */
        private static final String SQL_UPDATE_STOPS_LANG =
                "update " + StopIntlEntry.COMPANION.getTABLE_NAME() + " set " + StopIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=1";

        /**
         * Bind the search text, then lang. The match runs over titleLowcase in all languages, and
         * the result is the monument's row in the requested language; a monument without a row in
         * that language drops out. Columns come out as monumentsIntl first, then monuments.
         */
        private static final String SQL_SEARCH_MONUMENTS_BY_NAME =
                "select si.*,s.* from (" +
                        "select " + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " from " + MonumentIntlEntry.COMPANION.getTABLE_NAME() + " where " + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + " LIKE '%' || ? || '%'" +
                        ") s1 join " + MonumentEntry.COMPANION.getTABLE_NAME() + " s join " + MonumentIntlEntry.COMPANION.getTABLE_NAME() + " si on s1." + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_ID() + "=s." + MonumentEntry.COMPANION.getCOLUMN_NAME_ID() + " and s." + MonumentEntry.COMPANION.getCOLUMN_NAME_ID() + "=si." + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " and si." + MonumentIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * Three parameters: the search text twice, once for titleLowcase and once for
         * keywordsLowcase, then lang. GROUP BY id_intl turns several matching languages into one
         * id before the join.
         */
        private static final String SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS = "select si.*,s.* from (" +
                "select " + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " from " + ToponymIntlEntry.COMPANION.getTABLE_NAME() + " where " + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_TITLE_LOWCASE() + " LIKE '%' || ? || '%' or " + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_KEYWORDS_LOWCASE() + " LIKE '%' || ? || '%' group by " + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID()
                +") s1 join " + ToponymEntry.COMPANION.getTABLE_NAME() + " s join " + ToponymIntlEntry.COMPANION.getTABLE_NAME() + " si on s1." + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID() + "=s." + ToponymEntry.COMPANION.getCOLUMN_NAME_ID() + " and s." + ToponymEntry.COMPANION.getCOLUMN_NAME_ID() + "=si." + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_ID() + " and si." + ToponymIntlEntry.COMPANION.getCOLUMN_NAME_LANG_ID() + "=?";

        /**
         * One vote value per ID, since ID is the primary key.
         */
        private static final String SQL_CREATE_VOTES =
                "CREATE TABLE IF NOT EXISTS " + VoteEntry.COMPANION.getTABLE_NAME() + " (" +
                        VoteEntry.COMPANION.getCOLUMN_NAME_ID() + INT_TYPE + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        VoteEntry.COMPANION.getCOLUMN_NAME_VOTE() + INT_TYPE +
                        " )";

        /**
         * id is the key. Route id, hull number and stop id are INT. The three time-like columns
         * use LONG_TYPE and so get NUMERIC affinity.
         */
        private static final String SQL_CREATE_ALARMS =
                "CREATE TABLE IF NOT EXISTS " + AlarmEntry.COMPANION.getTABLE_NAME() + " (" +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_ID() + INT_TYPE + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_KR_ID() + INT_TYPE + COMMA_SEP +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_HULL_NO() + INT_TYPE + COMMA_SEP +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_KS_ID() + INT_TYPE + COMMA_SEP +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_TIME() + LONG_TYPE + COMMA_SEP +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_LAST_UPDATED() + LONG_TYPE + COMMA_SEP +
                        AlarmEntry.COMPANION.getCOLUMN_NAME_DELAY() + LONG_TYPE +
                        " )";

        /**
         * DROP TABLE removes the table and its schema; IF EXISTS turns a missing table into a
         * no-op. The DELETE FROM statements further down empty a table but keep it.
         */
        private static final String SQL_DELETE_STOPS =
                "DROP TABLE IF EXISTS " + StopEntry.COMPANION.getTABLE_NAME();

        /**
         * Removes stopsIntl entirely. It has to be recreated with SQL_CREATE_STOPS_INTL before
         * rows can be written again.
         */
        private static final String SQL_DELETE_STOPS_INTL =
                "DROP TABLE IF EXISTS " + StopIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_ROUTES =
                "DROP TABLE IF EXISTS " + RouteEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_ROUTES_INTL =
                "DROP TABLE IF EXISTS " + RouteIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_CIRCUITS =
                "DROP TABLE IF EXISTS " + CircuitEntry.COMPANION.getTABLE_NAME();

        /**
         * Drops route_geometry; like the other drops, it is harmless when the table is absent.
         */
        private static final String SQL_DELETE_GEOMETRY =
                "DROP TABLE IF EXISTS " + GeometryEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_LAST_UPDATE =
                "DROP TABLE IF EXISTS " + LastUpdateEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FAVOR =
                "DROP TABLE IF EXISTS " + FavorEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_MONUMENTS =
                "DROP TABLE IF EXISTS " + MonumentEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_MONUMENTS_INTL =
                "DROP TABLE IF EXISTS " + MonumentIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_TOPONYMS =
                "DROP TABLE IF EXISTS " + ToponymEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_TOPONYMS_INTL =
                "DROP TABLE IF EXISTS " + ToponymIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_TOURS =
                "DROP TABLE IF EXISTS " + TourEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_TOURS_INTL =
                "DROP TABLE IF EXISTS " + TourIntlEntry.COMPANION.getTABLE_NAME();

        /**
         * DELETE with no WHERE removes every row and keeps the table and its columns, so later
         * inserts need no CREATE.
         */
        private static final String SQL_DELETE_FROM_STOPS =
                "DELETE FROM " + StopEntry.COMPANION.getTABLE_NAME();

        /**
         * Empties stopsIntl in every language at once, since no lang filter is applied.
         */
        private static final String SQL_DELETE_FROM_STOPS_INTL =
                "DELETE FROM " + StopIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_ROUTES =
                "DELETE FROM " + RouteEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_ROUTES_INTL =
                "DELETE FROM " + RouteIntlEntry.COMPANION.getTABLE_NAME();

        /**
         * Removes every Circuits row. SQL_SELECT_ROUTE_CIRCUIT and SQL_SELECT_ROUTES_THRU_STOP
         * then return nothing until it is refilled.
         */
        private static final String SQL_DELETE_FROM_CIRCUITS =
                "DELETE FROM " + CircuitEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_GEOMETRY =
                "DELETE FROM " + GeometryEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_LAST_UPDATE =
                "DELETE FROM " + LastUpdateEntry.COMPANION.getTABLE_NAME();

        /**
         * Clears all Favor rows, so SQL_SELECT_STOPS_IN_FAVOR returns no rows afterwards.
         */
        private static final String SQL_DELETE_FROM_FAVOR =
                "DELETE FROM " + FavorEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_MONUMENTS =
                "DELETE FROM " + MonumentEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_MONUMENTS_INTL =
                "DELETE FROM " + MonumentIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_TOPONYMS =
                "DELETE FROM " + ToponymEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_TOPONYMS_INTL =
                "DELETE FROM " + ToponymIntlEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_TOURS =
                "DELETE FROM " + TourEntry.COMPANION.getTABLE_NAME();

        private static final String SQL_DELETE_FROM_TOURS_INTL =
                "DELETE FROM " + TourIntlEntry.COMPANION.getTABLE_NAME();

        /**
         * Element order matters. Stops: back up the ten base columns, create stopsIntl and copy
         * title, lowercase title, street and direction from the old stops table, then drop stops,
         * recreate it with ten columns, restore and drop the backup. Routes follow the same
         * pattern with direction copied to routesIntl and performing left out. Each Intl copy has
         * to run before its base table is dropped, because it reads columns that exist only in the
         * old table. Both lang updates then set 1. BEGIN and COMMIT wrap all steps in one
         * transaction.
         */
        private static final String[] SQL_PREPARE_MULTILANG = {
                "BEGIN TRANSACTION;",

                SQL_CREATE_STOPS_TEMP,
                SQL_INSERT_STOPS_BASE_TO_TEMP,
                SQL_CREATE_STOPS_INTL_MIGRATE,
                SQL_INSERT_STOPS_INTL_MIGRATE,
                "drop table " + StopEntry.COMPANION.getTABLE_NAME(),
                SQL_CREATE_STOPS_MIRGATE,
                SQL_INSERT_STOPS_BASE_FROM_TEMP,
                "drop table " + StopEntry.COMPANION.getTABLE_NAME() + "_backup",

                SQL_CREATE_ROUTES_TEMP,
                SQL_INSERT_ROUTES_BASE_TO_TEMP,
                SQL_CREATE_ROUTES_INTL,
                SQL_INSERT_ROUTES_INTL_MIGRATE,
                "drop table " + RouteEntry.COMPANION.getTABLE_NAME(),
                SQL_CREATE_ROUTES_WITHOUT_PERFORMING,
                SQL_INSERT_ROUTES_BASE_FROM_TEMP,
                "drop table " + RouteEntry.COMPANION.getTABLE_NAME() + "_backup",
                SQL_UPDATE_ROUTES_LANG,

                SQL_UPDATE_STOPS_LANG,

                "COMMIT"
        };

        /**
         * Private, so INSTANCE stays the only Companion object.
         */
        private Companion() {
        }

        /**
         * Returns the database file name; the same constant is inlined into
         * DbContract.FAVOR_DB_NAME.
         */
        public final String getFAVOR_DB_NAME() {
            return FAVOR_DB_NAME;
        }

        /**
         * Create statements such as this one use IF NOT EXISTS, so running them on every open
         * leaves existing tables and rows untouched.
         */
        public final String getSQL_CREATE_CIRCUITS() {
            return SQL_CREATE_CIRCUITS;
        }

        public final String getSQL_CREATE_FAVOR() {
            return SQL_CREATE_FAVOR;
        }

        public final String getSQL_CREATE_GEOMETRY() {
            return SQL_CREATE_GEOMETRY;
        }

        public final String getSQL_CREATE_LAST_UPDATE() {
            return SQL_CREATE_LAST_UPDATE;
        }

        public final String getSQL_CREATE_MONUMENTS() {
            return SQL_CREATE_MONUMENTS;
        }

        public final String getSQL_CREATE_MONUMENTS_INTL() {
            return SQL_CREATE_MONUMENTS_INTL;
        }

        public final String getSQL_CREATE_RECENT() {
            return SQL_CREATE_RECENT;
        }

        /**
         * Returns the seven-column routes table with performing;
         * SQL_CREATE_ROUTES_WITHOUT_PERFORMING stays private to the migration script.
         */
        public final String getSQL_CREATE_ROUTES() {
            return SQL_CREATE_ROUTES;
        }

        public final String getSQL_CREATE_ROUTES_INTL() {
            return SQL_CREATE_ROUTES_INTL;
        }

        /**
         * Returns the fourteen-column stops table. The ten-column MIRGATE form is reachable only
         * through SQL_PREPARE_MULTILANG.
         */
        public final String getSQL_CREATE_STOPS() {
            return SQL_CREATE_STOPS;
        }

        public final String getSQL_CREATE_STOPS_INTL() {
            return SQL_CREATE_STOPS_INTL;
        }

        public final String getSQL_CREATE_TOPONYMS() {
            return SQL_CREATE_TOPONYMS;
        }

        public final String getSQL_CREATE_TOPONYMS_INTL() {
            return SQL_CREATE_TOPONYMS_INTL;
        }

        public final String getSQL_CREATE_TOURS() {
            return SQL_CREATE_TOURS;
        }

        public final String getSQL_CREATE_TOURS_INTL() {
            return SQL_CREATE_TOURS_INTL;
        }

        public final String getSQL_CREATE_VOTES() {
            return SQL_CREATE_VOTES;
        }

        /**
         * Drops the Favor table itself; use getSQL_DELETE_FROM_* when only the rows should go.
         */
        public final String getSQL_DELETE_FAVOR() {
            return SQL_DELETE_FAVOR;
        }

        public final String getSQL_DELETE_FROM_CIRCUITS() {
            return SQL_DELETE_FROM_CIRCUITS;
        }

        public final String getSQL_DELETE_FROM_GEOMETRY() {
            return SQL_DELETE_FROM_GEOMETRY;
        }

        public final String getSQL_DELETE_FROM_LAST_UPDATE() {
            return SQL_DELETE_FROM_LAST_UPDATE;
        }

        public final String getSQL_DELETE_FROM_MONUMENTS() {
            return SQL_DELETE_FROM_MONUMENTS;
        }

        public final String getSQL_DELETE_FROM_MONUMENTS_INTL() {
            return SQL_DELETE_FROM_MONUMENTS_INTL;
        }

        public final String getSQL_DELETE_FROM_ROUTES() {
            return SQL_DELETE_FROM_ROUTES;
        }

        public final String getSQL_DELETE_FROM_ROUTES_INTL() {
            return SQL_DELETE_FROM_ROUTES_INTL;
        }

        public final String getSQL_DELETE_FROM_STOPS() {
            return SQL_DELETE_FROM_STOPS;
        }

        public final String getSQL_DELETE_FROM_STOPS_INTL() {
            return SQL_DELETE_FROM_STOPS_INTL;
        }

        public final String getSQL_DELETE_FROM_TOPONYMS() {
            return SQL_DELETE_FROM_TOPONYMS;
        }

        public final String getSQL_DELETE_FROM_TOPONYMS_INTL() {
            return SQL_DELETE_FROM_TOPONYMS_INTL;
        }

        public final String getSQL_DELETE_FROM_TOURS() {
            return SQL_DELETE_FROM_TOURS;
        }

        public final String getSQL_DELETE_FROM_TOURS_INTL() {
            return SQL_DELETE_FROM_TOURS_INTL;
        }

        public final String getSQL_DELETE_LAST_UPDATE() {
            return SQL_DELETE_LAST_UPDATE;
        }

        public final String getSQL_DELETE_STOPS_INTL() {
            return SQL_DELETE_STOPS_INTL;
        }

        /**
         * Returns the same array object that DbContract.SQL_PREPARE_MULTILANG holds, without
         * copying it, so a change to one element is seen by every reader. Callers must leave it
         * unmodified.
         */
        public final String[] getSQL_PREPARE_MULTILANG() {
            return SQL_PREPARE_MULTILANG;
        }

        /**
         * Returns the ALTER statement that gives routes the performing column with default 1; it
         * fails if the column already exists.
         */
        public final String getSQL_ROUTES_ADD_PERFORMING() {
            return SQL_ROUTES_ADD_PERFORMING;
        }

        /**
         * A WHERE fragment, not a full statement: it needs a query around it and three selection
         * arguments.
         */
        public final String getSQL_ROUTES_WHERE_COMM_BUS() {
            return SQL_ROUTES_WHERE_COMM_BUS;
        }

        public final String getSQL_ROUTES_WHERE_INTERCITY_BUS() {
            return SQL_ROUTES_WHERE_INTERCITY_BUS;
        }

        /**
         * Returns the five-argument fragment that excludes four affiliation ids; routes with a
         * NULL affiliation never match it.
         */
        public final String getSQL_ROUTES_WHERE_MUN_BUS() {
            return SQL_ROUTES_WHERE_MUN_BUS;
        }

        public final String getSQL_ROUTES_WHERE_SPEC_BUS() {
            return SQL_ROUTES_WHERE_SPEC_BUS;
        }

        public final String getSQL_SEARCH_MONUMENTS_BY_NAME() {
            return SQL_SEARCH_MONUMENTS_BY_NAME;
        }

        /**
         * The returned query includes a dist column after the monuments columns, followed by all
         * monumentsIntl columns.
         */
        public final String getSQL_SEARCH_MONUMENTS_NEAR() {
            return SQL_SEARCH_MONUMENTS_NEAR;
        }

        public final String getSQL_SEARCH_STOPS_BY_NAME() {
            return SQL_SEARCH_STOPS_BY_NAME;
        }

        /**
         * Result columns are all stops columns followed by all stopsIntl columns, so KS_ID appears
         * twice; no dist column is produced.
         */
        public final String getSQL_SEARCH_STOPS_NEAR() {
            return SQL_SEARCH_STOPS_NEAR;
        }

        public final String getSQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS() {
            return SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS;
        }

        public final String getSQL_SEARCH_TOURS_NEAR() {
            return SQL_SEARCH_TOURS_NEAR;
        }

        /**
         * Returns all routes sharing number, transport type and affiliation with the bound route
         * id, each joined to its text in the bound language.
         */
        public final String getSQL_SELECT_ROUTES_ALL_DIRECTIONS() {
            return SQL_SELECT_ROUTES_ALL_DIRECTIONS;
        }

        public final String getSQL_SELECT_ROUTES_BY_NUMBER() {
            return SQL_SELECT_ROUTES_BY_NUMBER;
        }

        /**
         * Rows are one per route number, not one per route id, because of the GROUP BY in the
         * query.
         */
        public final String getSQL_SELECT_ROUTES_THRU_STOP() {
            return SQL_SELECT_ROUTES_THRU_STOP;
        }

        /**
         * Besides the stops and stopsIntl columns, each row carries Number and KS_ID from the
         * circuit subquery.
         */
        public final String getSQL_SELECT_ROUTE_CIRCUIT() {
            return SQL_SELECT_ROUTE_CIRCUIT;
        }

        /**
         * Needs only the lang argument; the stop ids come from the Favor table inside the query.
         */
        public final String getSQL_SELECT_STOPS_IN_FAVOR() {
            return SQL_SELECT_STOPS_IN_FAVOR;
        }

        public final String getSQL_SELECT_STOP_BY_ID() {
            return SQL_SELECT_STOP_BY_ID;
        }

        /**
         * Like the other add-column getters, this returns a one-off ALTER that errors on a table
         * that already has the column.
         */
        public final String getSQL_STOPS_ADD_FLEET() {
            return SQL_STOPS_ADD_FLEET;
        }

        public final String getSQL_STOPS_ADD_INTERCITY() {
            return SQL_STOPS_ADD_INTERCITY;
        }

        public final String getSQL_STOPS_ADD_METRO() {
            return SQL_STOPS_ADD_METRO;
        }

        public final String getSQL_STOPS_ADD_RAILWAY() {
            return SQL_STOPS_ADD_RAILWAY;
        }
    }

    /**
     * The same object as Companion.INSTANCE, so DbContract.COMPANION.getX() and the field
     * DbContract.X return the same string.
     */
    Companion COMPANION = Companion.INSTANCE;

    /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
    String FAVOR_DB_NAME = Companion.FAVOR_DB_NAME;
    /**
     * Each field is set once during interface initialization from the Companion value; as both are
     * final, the field and its getter always return the same text.
     */
    String SQL_CREATE_LAST_UPDATE = Companion.SQL_CREATE_LAST_UPDATE;
    String SQL_CREATE_FAVOR = Companion.SQL_CREATE_FAVOR;
    String SQL_CREATE_RECENT = Companion.SQL_CREATE_RECENT;
    String SQL_CREATE_CIRCUITS = Companion.SQL_CREATE_CIRCUITS;
    String SQL_CREATE_MONUMENTS = Companion.SQL_CREATE_MONUMENTS;
    String SQL_CREATE_MONUMENTS_INTL = Companion.SQL_CREATE_MONUMENTS_INTL;
    String SQL_CREATE_TOURS = Companion.SQL_CREATE_TOURS;
    String SQL_CREATE_TOURS_INTL = Companion.SQL_CREATE_TOURS_INTL;
    String SQL_CREATE_TOPONYMS = Companion.SQL_CREATE_TOPONYMS;
    String SQL_CREATE_TOPONYMS_INTL = Companion.SQL_CREATE_TOPONYMS_INTL;
    String SQL_CREATE_GEOMETRY = Companion.SQL_CREATE_GEOMETRY;
    /**
     * Callers using this field bind the same eight parameters as through the getter: lat, lat, lat
     * factor, lng, lng, lng factor, limit, lang.
     */
    String SQL_SEARCH_MONUMENTS_NEAR = Companion.SQL_SEARCH_MONUMENTS_NEAR;
    String SQL_SEARCH_TOURS_NEAR = Companion.SQL_SEARCH_TOURS_NEAR;
    String SQL_SEARCH_STOPS_NEAR = Companion.SQL_SEARCH_STOPS_NEAR;
    String SQL_SELECT_STOPS_IN_FAVOR = Companion.SQL_SELECT_STOPS_IN_FAVOR;
    String SQL_SELECT_STOP_BY_ID = Companion.SQL_SELECT_STOP_BY_ID;
    String SQL_SEARCH_STOPS_BY_NAME = Companion.SQL_SEARCH_STOPS_BY_NAME;
    String SQL_STOPS_ADD_METRO = Companion.SQL_STOPS_ADD_METRO;
    String SQL_STOPS_ADD_FLEET = Companion.SQL_STOPS_ADD_FLEET;
    String SQL_STOPS_ADD_RAILWAY = Companion.SQL_STOPS_ADD_RAILWAY;
    String SQL_STOPS_ADD_INTERCITY = Companion.SQL_STOPS_ADD_INTERCITY;
    String SQL_ROUTES_ADD_PERFORMING = Companion.SQL_ROUTES_ADD_PERFORMING;
    /**
     * Holds the fourteen-column create statement; the ten-column form used by the migration has no
     * field here.
     */
    String SQL_CREATE_STOPS = Companion.SQL_CREATE_STOPS;
    String SQL_CREATE_STOPS_INTL = Companion.SQL_CREATE_STOPS_INTL;
    String SQL_CREATE_ROUTES = Companion.SQL_CREATE_ROUTES;
    String SQL_CREATE_ROUTES_INTL = Companion.SQL_CREATE_ROUTES_INTL;
    String SQL_ROUTES_WHERE_INTERCITY_BUS = Companion.SQL_ROUTES_WHERE_INTERCITY_BUS;
    String SQL_ROUTES_WHERE_COMM_BUS = Companion.SQL_ROUTES_WHERE_COMM_BUS;
    String SQL_ROUTES_WHERE_SPEC_BUS = Companion.SQL_ROUTES_WHERE_SPEC_BUS;
    String SQL_ROUTES_WHERE_MUN_BUS = Companion.SQL_ROUTES_WHERE_MUN_BUS;
    String SQL_SELECT_ROUTES_ALL_DIRECTIONS = Companion.SQL_SELECT_ROUTES_ALL_DIRECTIONS;
    String SQL_SELECT_ROUTES_THRU_STOP = Companion.SQL_SELECT_ROUTES_THRU_STOP;
    String SQL_SELECT_ROUTE_CIRCUIT = Companion.SQL_SELECT_ROUTE_CIRCUIT;
    String SQL_SELECT_ROUTES_BY_NUMBER = Companion.SQL_SELECT_ROUTES_BY_NUMBER;
    String SQL_SEARCH_MONUMENTS_BY_NAME = Companion.SQL_SEARCH_MONUMENTS_BY_NAME;
    String SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS = Companion.SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS;
    String SQL_CREATE_VOTES = Companion.SQL_CREATE_VOTES;
    String SQL_DELETE_STOPS_INTL = Companion.SQL_DELETE_STOPS_INTL;
    String SQL_DELETE_LAST_UPDATE = Companion.SQL_DELETE_LAST_UPDATE;
    String SQL_DELETE_FAVOR = Companion.SQL_DELETE_FAVOR;
    String SQL_DELETE_FROM_STOPS = Companion.SQL_DELETE_FROM_STOPS;
    String SQL_DELETE_FROM_STOPS_INTL = Companion.SQL_DELETE_FROM_STOPS_INTL;
    String SQL_DELETE_FROM_ROUTES = Companion.SQL_DELETE_FROM_ROUTES;
    String SQL_DELETE_FROM_ROUTES_INTL = Companion.SQL_DELETE_FROM_ROUTES_INTL;
    String SQL_DELETE_FROM_CIRCUITS = Companion.SQL_DELETE_FROM_CIRCUITS;
    String SQL_DELETE_FROM_GEOMETRY = Companion.SQL_DELETE_FROM_GEOMETRY;
    String SQL_DELETE_FROM_LAST_UPDATE = Companion.SQL_DELETE_FROM_LAST_UPDATE;
    String SQL_DELETE_FROM_MONUMENTS = Companion.SQL_DELETE_FROM_MONUMENTS;
    String SQL_DELETE_FROM_MONUMENTS_INTL = Companion.SQL_DELETE_FROM_MONUMENTS_INTL;
    String SQL_DELETE_FROM_TOPONYMS = Companion.SQL_DELETE_FROM_TOPONYMS;
    String SQL_DELETE_FROM_TOPONYMS_INTL = Companion.SQL_DELETE_FROM_TOPONYMS_INTL;
    String SQL_DELETE_FROM_TOURS = Companion.SQL_DELETE_FROM_TOURS;
    String SQL_DELETE_FROM_TOURS_INTL = Companion.SQL_DELETE_FROM_TOURS_INTL;
    /**
     * The same array reference as Companion.SQL_PREPARE_MULTILANG and the getter, so all three
     * share its elements.
     */
    String[] SQL_PREPARE_MULTILANG = Companion.SQL_PREPARE_MULTILANG;

    /**
     * Names for the Favor table. Extending BaseColumns adds the _ID ("_id") and _COUNT constants.
     * The table built by SQL_CREATE_FAVOR has only KS_ID.
     */
    interface FavorEntry extends BaseColumns {

        /**
         * Same pattern as DbContract.Companion: private static strings, a single INSTANCE and
         * getters. The outer interface can read the private fields because they sit inside the
         * same top-level type.
         */
        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "Favor";
            private static final String COLUMN_NAME_KS_ID = "KS_ID";
            /**
             * "Favor" is also the table name. SQL_CREATE_FAVOR does not declare a column with this
             * name.
             */
            private static final String COLUMN_NAME_FAVOR = "Favor";

            private Companion() {
            }

            public final String getCOLUMN_NAME_FAVOR() {
                return COLUMN_NAME_FAVOR;
            }

            public final String getCOLUMN_NAME_KS_ID() {
                return COLUMN_NAME_KS_ID;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        /**
         * Exposes the getters as FavorEntry.COMPANION.getX(); DbContract.Companion builds its
         * Favor statements through it.
         */
        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KS_ID = Companion.COLUMN_NAME_KS_ID;
        String COLUMN_NAME_FAVOR = Companion.COLUMN_NAME_FAVOR;
    }

    /**
     * Names for the single-column table holding timestamps.
     */
    interface LastUpdateEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "LastUpdate";
            private static final String COLUMN_NAME_TIMESTAMP = "timestamp";

            private Companion() {
            }

            public final String getCOLUMN_NAME_TIMESTAMP() {
                return COLUMN_NAME_TIMESTAMP;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_TIMESTAMP = Companion.COLUMN_NAME_TIMESTAMP;
    }

    /**
     * The Count column name is reachable only as COMPANION.getCOLUMN_NAME_COUNT(), since the
     * interface fields below cover only TABLE_NAME and KS_ID.
     */
    interface RecentEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "Recent";
            private static final String COLUMN_NAME_KS_ID = "KS_ID";
            private static final String COLUMN_NAME_COUNT = "Count";

            private Companion() {
            }

            public final String getCOLUMN_NAME_COUNT() {
                return COLUMN_NAME_COUNT;
            }

            public final String getCOLUMN_NAME_KS_ID() {
                return COLUMN_NAME_KS_ID;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KS_ID = Companion.COLUMN_NAME_KS_ID;
    }

    /**
     * Uses "lat"/"lng" like the monument, tour and toponym tables, whereas stops use
     * "latitude"/"longitude".
     */
    interface GeometryEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "route_geometry";
            private static final String COLUMN_NAME_LAT = "lat";
            private static final String COLUMN_NAME_LNG = "lng";
            private static final String COLUMN_NAME_KR_ID = "KR_ID";
            /**
             * "Number" differs from the routes column "number" only in case; SQLite compares
             * identifiers without regard to ASCII case.
             */
            private static final String COLUMN_NAME_NUMBER = "Number";

            private Companion() {
            }

            public final String getCOLUMN_NAME_KR_ID() {
                return COLUMN_NAME_KR_ID;
            }

            public final String getCOLUMN_NAME_LAT() {
                return COLUMN_NAME_LAT;
            }

            public final String getCOLUMN_NAME_LNG() {
                return COLUMN_NAME_LNG;
            }

            public final String getCOLUMN_NAME_NUMBER() {
                return COLUMN_NAME_NUMBER;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_LAT = Companion.COLUMN_NAME_LAT;
        String COLUMN_NAME_LNG = Companion.COLUMN_NAME_LNG;
        String COLUMN_NAME_KR_ID = Companion.COLUMN_NAME_KR_ID;
        String COLUMN_NAME_NUMBER = Companion.COLUMN_NAME_NUMBER;
    }

    /**
     * KS_ID and KR_ID are spelled exactly as in stops and routes, which is why
     * SQL_SELECT_ROUTE_CIRCUIT qualifies them as s.KS_ID and stops.KS_ID.
     */
    interface CircuitEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "Circuits";
            private static final String COLUMN_NAME_KS_ID = "KS_ID";
            private static final String COLUMN_NAME_KR_ID = "KR_ID";
            private static final String COLUMN_NAME_NUMBER = "Number";

            private Companion() {
            }

            public final String getCOLUMN_NAME_KR_ID() {
                return COLUMN_NAME_KR_ID;
            }

            public final String getCOLUMN_NAME_KS_ID() {
                return COLUMN_NAME_KS_ID;
            }

            public final String getCOLUMN_NAME_NUMBER() {
                return COLUMN_NAME_NUMBER;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KS_ID = Companion.COLUMN_NAME_KS_ID;
        String COLUMN_NAME_KR_ID = Companion.COLUMN_NAME_KR_ID;
        String COLUMN_NAME_NUMBER = Companion.COLUMN_NAME_NUMBER;
    }


    /**
     * Base monument names. The id column is "id_main", while MonumentIntlEntry uses "id_intl", so
     * joined rows keep two distinct id columns.
     */
    interface MonumentEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "monuments";
            /**
             * The primary key of monuments and the left side of every join to monumentsIntl.
             */
            private static final String COLUMN_NAME_ID = "id_main";
            private static final String COLUMN_NAME_LAT = "lat";
            private static final String COLUMN_NAME_LNG = "lng";
            private static final String COLUMN_NAME_URL = "url";

            private Companion() {
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_LAT() {
                return COLUMN_NAME_LAT;
            }

            public final String getCOLUMN_NAME_LNG() {
                return COLUMN_NAME_LNG;
            }

            public final String getCOLUMN_NAME_URL() {
                return COLUMN_NAME_URL;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_LAT = Companion.COLUMN_NAME_LAT;
        String COLUMN_NAME_LNG = Companion.COLUMN_NAME_LNG;
        String COLUMN_NAME_URL = Companion.COLUMN_NAME_URL;
    }

    /**
     * Per-language monument text. lang is the second half of the composite key and the column
     * every read filters with the last parameter.
     */
    interface MonumentIntlEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "monumentsIntl";
            private static final String COLUMN_NAME_TITLE = "title";
            /**
             * Read by SQL_SEARCH_MONUMENTS_BY_NAME with LIKE, so it must hold the lowercase form
             * of title.
             */
            private static final String COLUMN_NAME_TITLE_LOWCASE = "titleLowcase";
            private static final String COLUMN_NAME_DESC = "description";
            private static final String COLUMN_NAME_ID = "id_intl";
            private static final String COLUMN_NAME_LANG_ID = "lang";

            private Companion() {
            }

            public final String getCOLUMN_NAME_DESC() {
                return COLUMN_NAME_DESC;
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_LANG_ID() {
                return COLUMN_NAME_LANG_ID;
            }

            public final String getCOLUMN_NAME_TITLE() {
                return COLUMN_NAME_TITLE;
            }

            public final String getCOLUMN_NAME_TITLE_LOWCASE() {
                return COLUMN_NAME_TITLE_LOWCASE;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_TITLE = Companion.COLUMN_NAME_TITLE;
        String COLUMN_NAME_TITLE_LOWCASE = Companion.COLUMN_NAME_TITLE_LOWCASE;
        String COLUMN_NAME_DESC = Companion.COLUMN_NAME_DESC;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_LANG_ID = Companion.COLUMN_NAME_LANG_ID;
    }

    /**
     * Uses the same strings as MonumentEntry for id, lat, lng and url, only under the table name
     * "tours".
     */
    interface TourEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "tours";
            private static final String COLUMN_NAME_ID = "id_main";
            private static final String COLUMN_NAME_LAT = "lat";
            private static final String COLUMN_NAME_LNG = "lng";
            private static final String COLUMN_NAME_URL = "url";

            private Companion() {
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_LAT() {
                return COLUMN_NAME_LAT;
            }

            public final String getCOLUMN_NAME_LNG() {
                return COLUMN_NAME_LNG;
            }

            public final String getCOLUMN_NAME_URL() {
                return COLUMN_NAME_URL;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_LAT = Companion.COLUMN_NAME_LAT;
        String COLUMN_NAME_LNG = Companion.COLUMN_NAME_LNG;
        String COLUMN_NAME_URL = Companion.COLUMN_NAME_URL;
    }

    /**
     * Per-language tour text; unlike the monument and toponym Intl tables, it has no lowercase
     * title column.
     */
    interface TourIntlEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "toursIntl";
            private static final String COLUMN_NAME_TITLE = "title";
            private static final String COLUMN_NAME_DESC = "description";
            private static final String COLUMN_NAME_ID = "id_intl";
            private static final String COLUMN_NAME_LANG_ID = "lang";

            private Companion() {
            }

            public final String getCOLUMN_NAME_DESC() {
                return COLUMN_NAME_DESC;
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_LANG_ID() {
                return COLUMN_NAME_LANG_ID;
            }

            public final String getCOLUMN_NAME_TITLE() {
                return COLUMN_NAME_TITLE;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_TITLE = Companion.COLUMN_NAME_TITLE;
        String COLUMN_NAME_DESC = Companion.COLUMN_NAME_DESC;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_LANG_ID = Companion.COLUMN_NAME_LANG_ID;
    }


    /**
     * Base toponym names: an id and coordinates only, with the text in ToponymIntlEntry.
     */
    interface ToponymEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "toponyms";
            private static final String COLUMN_NAME_ID = "id_main";
            private static final String COLUMN_NAME_LAT = "lat";
            private static final String COLUMN_NAME_LNG = "lng";

            private Companion() {
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_LAT() {
                return COLUMN_NAME_LAT;
            }

            public final String getCOLUMN_NAME_LNG() {
                return COLUMN_NAME_LNG;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_LAT = Companion.COLUMN_NAME_LAT;
        String COLUMN_NAME_LNG = Companion.COLUMN_NAME_LNG;
    }

    /**
     * Per-language toponym text; both lowercase columns are read by the name-and-keyword search.
     */
    interface ToponymIntlEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "toponymsIntl";
            private static final String COLUMN_NAME_TITLE = "title";
            private static final String COLUMN_NAME_TITLE_LOWCASE = "titleLowcase";
            private static final String COLUMN_NAME_KEYWORDS = "keywords";
            /**
             * The second LIKE target in SQL_SEARCH_TOPONYMS_BY_NAME_AND_KEYWORDS, bound to the
             * same search text as the title match.
             */
            private static final String COLUMN_NAME_KEYWORDS_LOWCASE = "keywordsLowcase";
            private static final String COLUMN_NAME_ID = "id_intl";
            private static final String COLUMN_NAME_LANG_ID = "lang";

            private Companion() {
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_KEYWORDS() {
                return COLUMN_NAME_KEYWORDS;
            }

            public final String getCOLUMN_NAME_KEYWORDS_LOWCASE() {
                return COLUMN_NAME_KEYWORDS_LOWCASE;
            }

            public final String getCOLUMN_NAME_LANG_ID() {
                return COLUMN_NAME_LANG_ID;
            }

            public final String getCOLUMN_NAME_TITLE() {
                return COLUMN_NAME_TITLE;
            }

            public final String getCOLUMN_NAME_TITLE_LOWCASE() {
                return COLUMN_NAME_TITLE_LOWCASE;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_TITLE = Companion.COLUMN_NAME_TITLE;
        String COLUMN_NAME_TITLE_LOWCASE = Companion.COLUMN_NAME_TITLE_LOWCASE;
        String COLUMN_NAME_KEYWORDS = Companion.COLUMN_NAME_KEYWORDS;
        String COLUMN_NAME_KEYWORDS_LOWCASE = Companion.COLUMN_NAME_KEYWORDS_LOWCASE;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_LANG_ID = Companion.COLUMN_NAME_LANG_ID;
    }

    /**
     * Stop columns. The migration also reads title, titleLowcase, adjacentStreet and direction
     * from the stops table, using StopIntlEntry's names, since the old table carried those
     * columns.
     */
    interface StopEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "stops";
            /**
             * The same string as StopIntlEntry, CircuitEntry, FavorEntry, RecentEntry and
             * AlarmEntry use, so joins between these tables must qualify it with a table or alias.
             */
            private static final String COLUMN_NAME_KS_ID = "KS_ID";
            private static final String COLUMN_NAME_BUSES_MUNICIPAL = "busesMunicipal";
            private static final String COLUMN_NAME_BUSES_COMMERCIAL = "busesCommercial";
            private static final String COLUMN_NAME_BUSES_PRIGOROD = "busesPrigorod";
            private static final String COLUMN_NAME_BUSES_SEASON = "busesSeason";
            private static final String COLUMN_NAME_BUSES_SPECIAL = "busesSpecial";
            private static final String COLUMN_NAME_BUSES_INTERCITY = "busesIntercity";
            private static final String COLUMN_NAME_TRAMS = "trams";
            private static final String COLUMN_NAME_TROLLEYBUSES = "trolleybuses";
            private static final String COLUMN_NAME_METROS = "metros";
            private static final String COLUMN_NAME_FLEET = "fleet";
            private static final String COLUMN_NAME_RAIL = "rail";
            /**
             * Read by SQL_SEARCH_STOPS_NEAR together with longitude; stops are the only table here
             * that uses these longer names.
             */
            private static final String COLUMN_NAME_LATITUDE = "latitude";
            private static final String COLUMN_NAME_LONGITUDE = "longitude";

            private Companion() {
            }

            public final String getCOLUMN_NAME_BUSES_COMMERCIAL() {
                return COLUMN_NAME_BUSES_COMMERCIAL;
            }

            public final String getCOLUMN_NAME_BUSES_INTERCITY() {
                return COLUMN_NAME_BUSES_INTERCITY;
            }

            public final String getCOLUMN_NAME_BUSES_MUNICIPAL() {
                return COLUMN_NAME_BUSES_MUNICIPAL;
            }

            public final String getCOLUMN_NAME_BUSES_PRIGOROD() {
                return COLUMN_NAME_BUSES_PRIGOROD;
            }

            public final String getCOLUMN_NAME_BUSES_SEASON() {
                return COLUMN_NAME_BUSES_SEASON;
            }

            public final String getCOLUMN_NAME_BUSES_SPECIAL() {
                return COLUMN_NAME_BUSES_SPECIAL;
            }

            public final String getCOLUMN_NAME_FLEET() {
                return COLUMN_NAME_FLEET;
            }

            public final String getCOLUMN_NAME_KS_ID() {
                return COLUMN_NAME_KS_ID;
            }

            public final String getCOLUMN_NAME_LATITUDE() {
                return COLUMN_NAME_LATITUDE;
            }

            public final String getCOLUMN_NAME_LONGITUDE() {
                return COLUMN_NAME_LONGITUDE;
            }

            public final String getCOLUMN_NAME_METROS() {
                return COLUMN_NAME_METROS;
            }

            public final String getCOLUMN_NAME_RAIL() {
                return COLUMN_NAME_RAIL;
            }

            public final String getCOLUMN_NAME_TRAMS() {
                return COLUMN_NAME_TRAMS;
            }

            public final String getCOLUMN_NAME_TROLLEYBUSES() {
                return COLUMN_NAME_TROLLEYBUSES;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KS_ID = Companion.COLUMN_NAME_KS_ID;
        String COLUMN_NAME_BUSES_MUNICIPAL = Companion.COLUMN_NAME_BUSES_MUNICIPAL;
        String COLUMN_NAME_BUSES_COMMERCIAL = Companion.COLUMN_NAME_BUSES_COMMERCIAL;
        String COLUMN_NAME_BUSES_PRIGOROD = Companion.COLUMN_NAME_BUSES_PRIGOROD;
        String COLUMN_NAME_BUSES_SEASON = Companion.COLUMN_NAME_BUSES_SEASON;
        String COLUMN_NAME_BUSES_SPECIAL = Companion.COLUMN_NAME_BUSES_SPECIAL;
        String COLUMN_NAME_BUSES_INTERCITY = Companion.COLUMN_NAME_BUSES_INTERCITY;
        String COLUMN_NAME_TRAMS = Companion.COLUMN_NAME_TRAMS;
        String COLUMN_NAME_TROLLEYBUSES = Companion.COLUMN_NAME_TROLLEYBUSES;
        String COLUMN_NAME_METROS = Companion.COLUMN_NAME_METROS;
        String COLUMN_NAME_FLEET = Companion.COLUMN_NAME_FLEET;
        String COLUMN_NAME_RAIL = Companion.COLUMN_NAME_RAIL;
        String COLUMN_NAME_LATITUDE = Companion.COLUMN_NAME_LATITUDE;
        String COLUMN_NAME_LONGITUDE = Companion.COLUMN_NAME_LONGITUDE;
    }

    /**
     * Per-language stop text keyed by (KS_ID, lang); every stop read joins it with lang bound as
     * the last parameter.
     */
    interface StopIntlEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "stopsIntl";
            private static final String COLUMN_NAME_KS_ID = "KS_ID";
            private static final String COLUMN_NAME_LANG_ID = "lang";
            private static final String COLUMN_NAME_TITLE = "title";
            /**
             * Searched by SQL_SEARCH_STOPS_BY_NAME across all languages, so it must hold the
             * lowercase form of title.
             */
            private static final String COLUMN_NAME_TITLE_LOWCASE = "titleLowcase";
            /**
             * SQL_SEARCH_STOPS_NEAR sorts by this column first and then by title.
             */
            private static final String COLUMN_NAME_ADJACENT_STREET = "adjacentStreet";
            private static final String COLUMN_NAME_DIRECTION = "direction";

            private Companion() {
            }

            public final String getCOLUMN_NAME_ADJACENT_STREET() {
                return COLUMN_NAME_ADJACENT_STREET;
            }

            public final String getCOLUMN_NAME_DIRECTION() {
                return COLUMN_NAME_DIRECTION;
            }

            public final String getCOLUMN_NAME_KS_ID() {
                return COLUMN_NAME_KS_ID;
            }

            public final String getCOLUMN_NAME_LANG_ID() {
                return COLUMN_NAME_LANG_ID;
            }

            public final String getCOLUMN_NAME_TITLE() {
                return COLUMN_NAME_TITLE;
            }

            public final String getCOLUMN_NAME_TITLE_LOWCASE() {
                return COLUMN_NAME_TITLE_LOWCASE;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KS_ID = Companion.COLUMN_NAME_KS_ID;
        String COLUMN_NAME_LANG_ID = Companion.COLUMN_NAME_LANG_ID;
        String COLUMN_NAME_TITLE = Companion.COLUMN_NAME_TITLE;
        String COLUMN_NAME_TITLE_LOWCASE = Companion.COLUMN_NAME_TITLE_LOWCASE;
        String COLUMN_NAME_ADJACENT_STREET = Companion.COLUMN_NAME_ADJACENT_STREET;
        String COLUMN_NAME_DIRECTION = Companion.COLUMN_NAME_DIRECTION;
    }

    /**
     * Route columns. affiliationID and transportTypeID are the columns the SQL_ROUTES_WHERE_*
     * fragments filter on.
     */
    interface RouteEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "routes";
            private static final String COLUMN_NAME_KR_ID = "KR_ID";
            /**
             * Declared TEXT by the route create statements, so LIKE substring search and textual
             * ordering apply to it.
             */
            private static final String COLUMN_NAME_NUMBER = "number";
            private static final String COLUMN_NAME_AFFILIATION_ID = "affiliationID";
            private static final String COLUMN_NAME_TRANSPORT_TYPE_ID = "transportTypeID";
            private static final String COLUMN_NAME_GEOPORTAL_ID = "geoportalID";
            private static final String COLUMN_NAME_LAYER_NAME = "layerName";
            /**
             * SQL_SELECT_ROUTES_THRU_STOP keeps only rows where it equals 1;
             * SQL_ROUTES_ADD_PERFORMING fills 1 into existing rows.
             */
            private static final String COLUMN_NAME_PERFORMING = "performing";

            private Companion() {
            }

            public final String getCOLUMN_NAME_AFFILIATION_ID() {
                return COLUMN_NAME_AFFILIATION_ID;
            }

            public final String getCOLUMN_NAME_GEOPORTAL_ID() {
                return COLUMN_NAME_GEOPORTAL_ID;
            }

            public final String getCOLUMN_NAME_KR_ID() {
                return COLUMN_NAME_KR_ID;
            }

            public final String getCOLUMN_NAME_LAYER_NAME() {
                return COLUMN_NAME_LAYER_NAME;
            }

            public final String getCOLUMN_NAME_NUMBER() {
                return COLUMN_NAME_NUMBER;
            }

            public final String getCOLUMN_NAME_PERFORMING() {
                return COLUMN_NAME_PERFORMING;
            }

            public final String getCOLUMN_NAME_TRANSPORT_TYPE_ID() {
                return COLUMN_NAME_TRANSPORT_TYPE_ID;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KR_ID = Companion.COLUMN_NAME_KR_ID;
        String COLUMN_NAME_NUMBER = Companion.COLUMN_NAME_NUMBER;
        String COLUMN_NAME_AFFILIATION_ID = Companion.COLUMN_NAME_AFFILIATION_ID;
        String COLUMN_NAME_TRANSPORT_TYPE_ID = Companion.COLUMN_NAME_TRANSPORT_TYPE_ID;
        String COLUMN_NAME_GEOPORTAL_ID = Companion.COLUMN_NAME_GEOPORTAL_ID;
        String COLUMN_NAME_LAYER_NAME = Companion.COLUMN_NAME_LAYER_NAME;
        String COLUMN_NAME_PERFORMING = Companion.COLUMN_NAME_PERFORMING;
    }

    /**
     * Per-language route text keyed by (KR_ID, lang); only direction is stored per language.
     */
    interface RouteIntlEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "routesIntl";
            private static final String COLUMN_NAME_KR_ID = "KR_ID";
            private static final String COLUMN_NAME_DIRECTION = "direction";
            private static final String COLUMN_NAME_LANG_ID = "lang";

            private Companion() {
            }

            public final String getCOLUMN_NAME_DIRECTION() {
                return COLUMN_NAME_DIRECTION;
            }

            public final String getCOLUMN_NAME_KR_ID() {
                return COLUMN_NAME_KR_ID;
            }

            public final String getCOLUMN_NAME_LANG_ID() {
                return COLUMN_NAME_LANG_ID;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KR_ID = Companion.COLUMN_NAME_KR_ID;
        String COLUMN_NAME_DIRECTION = Companion.COLUMN_NAME_DIRECTION;
        String COLUMN_NAME_LANG_ID = Companion.COLUMN_NAME_LANG_ID;
    }

    /**
     * "ID" in upper case, while AlarmEntry uses "id"; SQLite treats the two spellings as the same
     * identifier.
     */
    interface VoteEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "votes";
            private static final String COLUMN_NAME_ID = "ID";
            private static final String COLUMN_NAME_VOTE = "vote";

            private Companion() {
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_VOTE() {
                return COLUMN_NAME_VOTE;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
        String COLUMN_NAME_VOTE = Companion.COLUMN_NAME_VOTE;
    }

    /**
     * Only TABLE_NAME, KR_ID, KS_ID and id are mirrored as interface fields. time, delay, hullNo
     * and lastUpdated are reachable through the COMPANION getters alone.
     */
    interface AlarmEntry extends BaseColumns {

        final class Companion {

            static final Companion INSTANCE = new Companion();

            private static final String TABLE_NAME = "alarms";
            private static final String COLUMN_NAME_KR_ID = "KR_ID";
            private static final String COLUMN_NAME_KS_ID = "KS_ID";
            private static final String COLUMN_NAME_ID = "id";
            /**
             * Declared with LONG_TYPE in SQL_CREATE_ALARMS, as are delay and lastUpdated, so these
             * columns get NUMERIC affinity.
             */
            private static final String COLUMN_NAME_TIME = "time";
            private static final String COLUMN_NAME_DELAY = "delay";
            private static final String COLUMN_NAME_HULL_NO = "hullNo";
            private static final String COLUMN_NAME_LAST_UPDATED = "lastUpdated";

            private Companion() {
            }

            public final String getCOLUMN_NAME_DELAY() {
                return COLUMN_NAME_DELAY;
            }

            public final String getCOLUMN_NAME_HULL_NO() {
                return COLUMN_NAME_HULL_NO;
            }

            public final String getCOLUMN_NAME_ID() {
                return COLUMN_NAME_ID;
            }

            public final String getCOLUMN_NAME_KR_ID() {
                return COLUMN_NAME_KR_ID;
            }

            public final String getCOLUMN_NAME_KS_ID() {
                return COLUMN_NAME_KS_ID;
            }

            public final String getCOLUMN_NAME_LAST_UPDATED() {
                return COLUMN_NAME_LAST_UPDATED;
            }

            public final String getCOLUMN_NAME_TIME() {
                return COLUMN_NAME_TIME;
            }

            public final String getTABLE_NAME() {
                return TABLE_NAME;
            }
        }

        Companion COMPANION = Companion.INSTANCE;

        /** The Companion constants as interface fields, which Kotlin reads as DbContract.X and XEntry.X. */
        String TABLE_NAME = Companion.TABLE_NAME;
        String COLUMN_NAME_KR_ID = Companion.COLUMN_NAME_KR_ID;
        String COLUMN_NAME_KS_ID = Companion.COLUMN_NAME_KS_ID;
        String COLUMN_NAME_ID = Companion.COLUMN_NAME_ID;
    }
}
