/*
 * Stand-in for Google Play services' maps model: the part of the world a map's view shows, as the
 * map's Projection works it out from its camera and its view's size.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /**
     * The real VisibleRegion also holds the four corner points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
