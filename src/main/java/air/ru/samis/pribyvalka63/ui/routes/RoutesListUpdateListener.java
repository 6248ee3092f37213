/*
 * Callback that receives the updated array of routes.
 */
package air.ru.samis.pribyvalka63.ui.routes;

import air.ru.samis.pribyvalka63.routeinfo.entities.Route;

public interface RoutesListUpdateListener {
    public void onRoutesListUpdate(Route[] routes);
}
