/*
 * Stand-in for Google Play services' maps API: a change of a map's camera, as made by
 * CameraUpdateFactory. A new target, a new zoom, or both; or bounds to fit in the view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target or a NaN zoom keeps the camera's own. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a view of the given size. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target,
                    Float.isNaN(zoom) ? current.zoom : zoom);
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException(
                    "Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        if (east < west) { // across the antimeridian
            east += 1;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double tile = Projection.tileSize(density);
        double zoomAcross = log2(Math.max(1, width - 2 * padding) / (tile * (east - west)));
        double zoomDown = log2(Math.max(1, height - 2 * padding) / (tile * (south - north)));
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2),
                Projection.longitude((west + east) / 2));
        return new CameraPosition(centre, (float) Math.min(zoomAcross, zoomDown));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
