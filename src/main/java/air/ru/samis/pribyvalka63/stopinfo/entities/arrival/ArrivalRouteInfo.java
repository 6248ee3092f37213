/*
 * One route's arrivals at a stop: route ids, number, direction and an initially empty list of
 * upcoming arrival times.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities.arrival;

import java.util.ArrayList;
import java.util.List;

public class ArrivalRouteInfo {
    public int KR_ID;
    public int typeID;
    public String number;
    public String direction;
    public List<ShortArrivalInfo> times = new ArrayList<>();
}
