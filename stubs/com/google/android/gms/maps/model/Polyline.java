/*
 * Stand-in for Google Play services' maps model: a polyline on a GoogleMap, which can be hidden or
 * removed. The GoogleMap that adds it makes the subclass that removes it.
 */
package com.google.android.gms.maps.model;

/**
 * This stub has no getters or setters for points, colour or width, unlike the real class.
 */
public abstract class Polyline {
    private boolean visible;

    protected Polyline(PolylineOptions options) {
        visible = options.isVisible();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public abstract void remove();
}
