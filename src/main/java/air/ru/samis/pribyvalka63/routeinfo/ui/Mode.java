/*
 * Chooses the RouteInfoAdapter layout: stops only, or stops plus a vehicle row.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui;

public enum Mode {
    ROUTE,
    TRANSPORT
}
