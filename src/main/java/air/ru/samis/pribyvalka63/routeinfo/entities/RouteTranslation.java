/*
 * Holds a route's direction text for one language, keyed by KR_ID.
 */
package air.ru.samis.pribyvalka63.routeinfo.entities;

public class RouteTranslation {
    public String lang;
    public int KR_ID;
    public String direction;

    public RouteTranslation(String lang) {
        this.lang = lang;
    }
}
