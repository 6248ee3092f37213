/*
 * Stand-in for the Google-Directions-Android library's RoutingListener: told when routing starts,
 * and then of its routes, its failure or its cancellation.
 */
package com.directions.route;

import java.util.ArrayList;

public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
