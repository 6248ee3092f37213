/*
 * Stand-in for Google Play services' maps model: a latitude/longitude rectangle. As in the real
 * class, a southern latitude above the northern one is refused.
 */
package com.google.android.gms.maps.model;

/**
 * This stub keeps only the corners, while the real class also has contains, including, getCenter
 * and a Builder.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
