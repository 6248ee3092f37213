/*
 * Packs a transport kind into bits 0–5 and an affiliation into bits 6–11 of one Int, so that one
 * value can both index arrivals and pick a display name. Database ids are turned into bits through
 * two lookup arrays. A stop gets a mask with kind bits only, set by which of its route-list
 * strings are non-empty. Names and descriptions come from the app context's resources, so that
 * context must exist before they are called.
 */
package air.ru.samis.pribyvalka63.backend

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop

/**
 * Mask is:
 * bits:
 *   0 - 5:  trans type
 *   6 - 11: affiliation mask;
 */
object TransType {
    // trans types mask
    val BUS = 1 // 1st bit
    val TRAM = 1 shl 1 // 2nd
    val TROLLEYBUS = 1 shl 2// etc
    val METRO = 1 shl 3
    val RAILWAY = 1 shl 4
    val RIVERFLEET = 1 shl 5

    /**
     * Highest valid type id: entry 0 of typeToMaskMapping is a placeholder, so ids 1..6 map to
     * kinds and anything above 6 gives 0.
     */
    private val TYPES_COUNT = 6

    private val AFFILIATIONS_COUNT = 6
    private val MUNICIPAL = 1 shl 6
    val COMMERCIAL = 2 shl 6
    val SPECIAL = 4 shl 6
    private val SEASON = 8 shl 6
    val SUBURBAN = 16 shl 6
    val INTERCITY = 32 shl 6

    // mapping bus affiliations to their masks
    private val affToMaskMapping = intArrayOf(0, MUNICIPAL, COMMERCIAL, SUBURBAN, SEASON, SPECIAL, INTERCITY)
    /**
     * Array index is the database type id, and the order differs from the bit order:
     * getTransTypeMask(2) returns METRO (8), while getTransTypeMask(3) returns TRAM (2).
     */
    private val typeToMaskMapping = intArrayOf(
        0,
        BUS,
        METRO,
        TRAM,
        TROLLEYBUS,
        RAILWAY,
        RIVERFLEET
    )

    // indexes
    val MUN_BUS_INDEX = BUS + MUNICIPAL
    val COMM_BUS_INDEX = BUS + COMMERCIAL
    val SUBURBAN_BUS_INDEX = BUS + SUBURBAN
    val SEASON_BUS_INDEX = BUS + SEASON
    val SPECIAL_BUS_INDEX = BUS + SPECIAL
    val INTER_BUS_INDEX = BUS + INTERCITY
    val TROLL_INDEX = TROLLEYBUS + MUNICIPAL
    val TRAM_INDEX = TRAM + MUNICIPAL
    val METRO_INDEX = METRO + MUNICIPAL
    val FLEET_INDEX = RIVERFLEET + MUNICIPAL
    val RAIL_INDEX = RAILWAY + SPECIAL

    /**
     * returns mask according affiliation id (id in db according which labels in spinner and etc are defined)
     */
    fun getAffiliationMask(affiliation: Int): Int {
        return if (affiliation <= AFFILIATIONS_COUNT){
            affToMaskMapping[affiliation]
        }
        else{
            0
        }
    }

    /**
     * calculates index to get arrivals to this trans type
     */
    fun getTransIndex(transType: Int, affiliation: Int): Int{
        // The sum gives a valid combined mask only if both arguments are non-overlapping bit
        // values, such as those from getTransTypeMask and getAffiliationMask.
        return transType + affiliation
    }

    /**
     * calculates index to get arrivals to this trans type
     */
    fun getTransIndex(route: Route): Int{
        // Passes the route's two id fields as they are, with no lookup through the mapping arrays.
        return getTransIndex(route.transportTypeID, route.affiliationID)
    }

    /**
     * The result holds kind bits only and never affiliation bits; any one of the six bus lists
     * being non-empty sets the single BUS bit.
     */
    fun getTransMaskForStop(stop: Stop): Int{
        var mask = 0
        if (!CommonUtils.isStringEmpty(stop.busesMunicipal)
            || !CommonUtils.isStringEmpty(stop.busesCommercial)
            || !CommonUtils.isStringEmpty(stop.busesSeason)
            || !CommonUtils.isStringEmpty(stop.busesSpecial)
            || !CommonUtils.isStringEmpty(stop.busesPrigorod)
            || !CommonUtils.isStringEmpty(stop.busesIntercity)){
            mask = mask or BUS
        }

        if (!CommonUtils.isStringEmpty(stop.trams))
            mask = mask or TRAM

        if (!CommonUtils.isStringEmpty(stop.trolleybuses))
            mask = mask or TROLLEYBUS

        if (!CommonUtils.isStringEmpty(stop.metros))
            mask = mask or METRO

        if (!CommonUtils.isStringEmpty(stop.fleet))
            mask = mask or RIVERFLEET

        if (!CommonUtils.isStringEmpty(stop.railway))
            mask = mask or RAILWAY

        return mask
    }

    fun getTransTypeMask(transType: Int): Int {
        return if (transType <= TYPES_COUNT){
            typeToMaskMapping[transType]
        }
        else{
            0
        }
    }

    fun getTransTypeName(mask: Int): String {
        val res = TransArrival63App.appContext.resources

        // Branch order sets the priority: BUS wins over every other kind, and within buses
        // COMMERCIAL wins over INTERCITY. For example, 129 (BUS + COMMERCIAL) gives CommercialBus,
        // 2049 (BUS + INTERCITY) gives "Intercity bus", and a mask with no kind bit gives "".
        return when {
            (mask and BUS) > 0 -> {
                // if there's no a commercial and there's an intercity
                if ((mask and COMMERCIAL) <= 0) {
                    if ((mask and INTERCITY) > 0)
                        res.getString(R.string.Intercity) + " " + res.getString(R.string.bus)
                    else {
                        res.getString(R.string.Bus)
                    }
                } else {
                    res.getString(R.string.CommercialBus)
                }
            }
            (mask and TRAM) > 0 -> {
                res.getString(R.string.Tram)
            }
            (mask and TROLLEYBUS) > 0 -> {
                res.getString(R.string.Trolleybus)
            }
            (mask and METRO) > 0 -> {
                res.getString(R.string.Metro)
            }
            (mask and RIVERFLEET) > 0 -> {
                res.getString(R.string.Riverfleet)
            }
            (mask and RAILWAY) > 0 -> {
                res.getString(R.string.Railway)
            }
            else -> ""
        }
    }

    fun getTransTypeName(transType: Int, affiliation: Int): String {
        return getTransTypeName(transType + affiliation)
    }

    /**
     * Lists every kind present in the fixed order buses, trolleybuses, trams, river fleet,
     * railway, metro, joined by ", ". Named infix and binds tighter than >, so each test reads
     * (mask and X) > 0.
     */
    fun getTransTypesDescription(mask: Int): String{
        val res = TransArrival63App.appContext.resources

        val builder = StringBuilder()
        if (mask and BUS > 0) {
            builder.append(res.getString(R.string.busesCap)).append(", ")
        }
        if (mask and TROLLEYBUS > 0) {
            builder.append(res.getString(R.string.trolleybusesCap)).append(", ")
        }
        if (mask and TRAM > 0) {
            builder.append(res.getString(R.string.tramsCap)).append(", ")
        }
        if (mask and RIVERFLEET > 0) {
            builder.append(res.getString(R.string.RiverfleetCap)).append(", ")
        }
        if (mask and RAILWAY > 0) {
            builder.append(res.getString(R.string.RailwayCap)).append(", ")
        }
        if (mask and METRO > 0){
            builder.append(res.getString(R.string.MetroCap)).append(", ")
        }
        // trim last ", "
        val len = builder.length
        // Each entry ends with ", ", so cutting the last two characters removes only the trailing
        // separator; a mask with no kind bits leaves the builder empty and returns "".
        return if (len >= 2) builder.substring(0, len - 2) else ""
    }

    fun getTransTypesDescription(stop: Stop): String{
        return getTransTypesDescription(getTransMaskForStop(stop))
    }

    /**
     * The intercity term needs both BUS and INTERCITY: a mask of 2049 passes it, but BUS alone (1)
     * or INTERCITY alone (2048) does not.
     */
    fun isScheduled(mask: Int): Boolean{
        return mask and RAILWAY == RAILWAY
                || mask and METRO == METRO
                || mask and INTER_BUS_INDEX == INTER_BUS_INDEX
                || mask and RIVERFLEET == RIVERFLEET
    }
}
