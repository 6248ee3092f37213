/*
 * Holds five integer counters, each set to zero by the constructor.
 */
package air.ru.samis.pribyvalka63.routeinfo.entities;

public class RoutesByTypeCount {

    private int[] count = new int[5];


    public RoutesByTypeCount() {
        for(int i = 0; i < count.length; i++){
            count[i] = 0;
        }
    }
}
