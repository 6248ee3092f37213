/*
 * Serializable vehicle snapshot that can be placed on the map through Pointable. Its lat and lng
 * serve as the point, its route number as the title and its direction as the description. The
 * other fields carry route ids, vehicle details, heading and a next-node array.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities;

import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

import java.io.Serializable;

public class Transport implements Pointable, Serializable {
    public String direction;
    public String number;
    public String model;
    public String stateNumber;
    public double lat;
    public double lng;
    public int hullNo;
    public int KR_ID;
    public int transIndex;
    public boolean leavedRoute = false;
    public boolean forInvalid;
    public int geoportalRouteID;
    public double angle;
    public double[] nextNode;

    public String getDescription() {
        return direction;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    public String getTitle() {
        return number;
    }
}
