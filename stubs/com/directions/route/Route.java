/*
 * Stand-in for the Google-Directions-Android library's Route: one route found, as the polyline
 * (its PolylineOptions) to draw on the map.
 */
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public class Route {
    private final PolylineOptions polyOptions;

    Route(PolylineOptions polyOptions) {
        this.polyOptions = polyOptions;
    }

    public PolylineOptions getPolyOptions() {
        return polyOptions;
    }
}
