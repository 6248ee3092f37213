/*
 * Serializable base for stop entries: a title and adjacent street (both start empty), an integer
 * distance and coordinates.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities;

import java.io.Serializable;

public abstract class StopInfo implements Serializable {
    public String title = "";
    public String adjacentStreet = "";
    public int dist = 0;
    public double latitude;
    public double longitude;
}
