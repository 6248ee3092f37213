/*
 * Models a single stop as a map point. It takes its title and coordinates from StopInfo and
 * exposes them through Pointable so marker code can place it, with the direction as the marker
 * description. Stops sort case-insensitively by title, then by adjacent street, so the stops of
 * one place come out next to each other.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities;

import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

import java.io.Serializable;

/**
 * One stop (one direction of a stop place) with the route numbers of each transport type serving
 * it, as comma-separated strings. Every string starts empty rather than null.
 */
public class Stop extends StopInfo implements Pointable, Serializable, Comparable<Stop> {
    public int KS_ID;
    public String direction = "";
    public boolean inFavor = false;
    public String busesMunicipal = "";
    public String busesCommercial = "";
    public String busesPrigorod = "";
    public String busesSeason = "";
    public String busesSpecial = "";
    public String busesIntercity = "";
    public String trams = "";
    public String trolleybuses = "";
    public String metros = "";
    public String fleet = "";
    public String railway = "";

    public Stop() {
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The direction, shown under the title in the marker's info window.
     */
    @Override
    public String getDescription() {
        return direction;
    }

    /**
     * By title, then by adjacent street, ignoring case (null as ""), so that CommonUtils.mergeStops
     * finds the stops of one place next to each other.
     */
    @Override
    public int compareTo(Stop another) {
        // A title that is equal ignoring case, e.g. "Lenina" against "LENINA", falls through to
        // the street comparison.
        int result = compareStrings(title, another.title);
        return result != 0 ? result : compareStrings(adjacentStreet, another.adjacentStreet);
    }

    private static int compareStrings(String a, String b) {
        // Nulls compare as empty, so compareStrings(null, "A") is negative and a null title sorts
        // ahead of any non-empty one.
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }
}
