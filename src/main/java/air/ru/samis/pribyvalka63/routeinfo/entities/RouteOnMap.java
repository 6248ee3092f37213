/*
 * Route extended with a flat coordinate array and a set of vehicles for drawing on a map. fillFrom
 * copies the plain route fields from a Route, clone makes a copy with its own containers, and
 * equals compares field by field.
 */
package air.ru.samis.pribyvalka63.routeinfo.entities;

import air.ru.samis.pribyvalka63.stopinfo.entities.Transport;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class RouteOnMap extends Route {

    /**
     * Starts as an empty array, and cars as an empty set, so clone and equals can use both without
     * null checks.
     */
    public double[] coords = new double[0];
    public Collection<Transport> cars = new HashSet<>();


    public RouteOnMap() {
    }

    public RouteOnMap(Route route) {
        this();
        // A null route leaves every field at its default, because fillFrom returns early.
        fillFrom(route);
    }

    /**
     * cars and coords get new containers, so changing them on the copy leaves this object as it
     * is. The Transport elements are shared.
     */
    @Override
    public RouteOnMap clone() {
        RouteOnMap r = new RouteOnMap();

        r.affiliationID = affiliationID;
        r.cars = new HashSet<>();
        r.cars.addAll(cars);
        r.coords = coords.clone();
        r.direction = direction;
        r.geoportalId = geoportalId;
        r.KR_ID = KR_ID;
        r.layerName = layerName;
        r.setNumber(getNumber());
        r.transportTypeID = transportTypeID;
        return r;
    }

    @Override
    public boolean equals(Object obj) {
        // Any exception, such as a null or non-RouteOnMap argument or a null direction, layerName
        // or number, makes the result false. hashCode comes from RouteShortInfo and returns KR_ID,
        // which equals also compares.
        try {
            RouteOnMap that = (RouteOnMap) obj;
               return
                       this.KR_ID == that.KR_ID &&
                       this.affiliationID == that.affiliationID &&
                       this.cars.equals(that.cars) &&
                       Arrays.equals(this.coords, that.coords) &&
                       this.direction.equals(that.direction) &&
                       this.geoportalId == that.geoportalId &&
                       this.layerName.equals(that.layerName) &&
                       this.getNumber().equals(that.getNumber()) &&
                       this.transportTypeID == that.transportTypeID;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Copies only the route fields; coords and cars keep their current contents.
     */
    public void fillFrom(Route route) {
        if (route == null) {
            return;
        }
        this.setNumber(route.getNumber());
        this.transportTypeID = route.transportTypeID;
        this.affiliationID = route.affiliationID;
        this.direction = route.direction;
        this.geoportalId = route.geoportalId;
        this.layerName = route.layerName;
        this.KR_ID = route.KR_ID;
    }
}
