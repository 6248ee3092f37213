/*
 * Stand-in for the Google-Directions-Android library's Routing: an AsyncTask that asks for a route
 * through waypoints. The directions server can't be had here, so the route found is the straight
 * polyline through the waypoints in the order given. The listener hears onRoutingStart (on the
 * main thread, before the work), then onRoutingSuccess with that one route at index 0, or
 * onRoutingFailure when fewer than two waypoints were given, or onRoutingCancelled.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    private Routing(Builder builder) {
        listener = builder.listener;
        waypoints = builder.waypoints;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... params) {
        if (waypoints.size() < 2) {
            return null;
        }
        PolylineOptions line = new PolylineOptions();
        for (LatLng point : waypoints) {
            line.add(point);
        }
        ArrayList<Route> routes = new ArrayList<>();
        routes.add(new Route(line));
        return routes;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (listener == null) {
            return;
        }
        if (routes == null) {
            listener.onRoutingFailure(new RouteException(
                    "A route needs at least two waypoints, " + waypoints.size() + " given"));
        } else {
            listener.onRoutingSuccess(routes, 0);
        }
    }

    @Override
    protected void onCancelled(ArrayList<Route> routes) {
        if (listener != null) {
            listener.onRoutingCancelled();
        }
    }

    public static class Builder {
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<>();

        public Builder() {
        }

        /** Walking is the only mode there is. */
        public Builder travelMode(TravelMode mode) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = new ArrayList<>(Arrays.asList(points));
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
