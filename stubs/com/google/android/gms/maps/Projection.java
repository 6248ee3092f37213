/*
 * Stand-in for Google Play services' maps API: how a map's camera puts the world on its view, with
 * Web-Mercator math. The world is 256 px times the screen density wide at zoom 0 and twice as wide
 * at each further level; the camera's target is at the view's centre.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** Pixels per world width. */
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = tileSize(density) * Math.pow(2, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreen(0, 0);
        LatLng bottomRight = fromScreen(width, height);
        double west = topLeft.longitude;
        double east = bottomRight.longitude;
        if (width >= scale) { // the whole world fits across the view (LatLng takes 180 for -180)
            west = -180;
            east = Math.nextDown(180.0);
        }
        return new VisibleRegion(new LatLngBounds(
                new LatLng(bottomRight.latitude, west), new LatLng(topLeft.latitude, east)));
    }

    /** Where a point is on the view, taking the nearer copy of the world across the antimeridian. */
    PointF toScreen(LatLng point) {
        // The real class offers this publicly as toScreenLocation, returning an integer Point.
        double dx = x(point.longitude) - x(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        double dy = y(point.latitude) - y(camera.target.latitude);
        return new PointF((float) (width / 2.0 + dx * scale), (float) (height / 2.0 + dy * scale));
    }

    /** The point at a place on the view. */
    LatLng fromScreen(float screenX, float screenY) {
        // Likewise, the real fromScreenLocation is public and takes an integer Point.
        double x = x(camera.target.longitude) + (screenX - width / 2.0) / scale;
        double y = y(camera.target.latitude) + (screenY - height / 2.0) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    static double tileSize(float density) {
        return 256.0 * density;
    }

    /** World x in [0, 1), west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** World y, 0 at the top (85.05° N) and 1 at the bottom. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
