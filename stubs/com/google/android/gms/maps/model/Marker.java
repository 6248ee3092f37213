/*
 * Stand-in for Google Play services' maps model: a marker on a GoogleMap. It keeps the options it
 * was added with, changed by its setters; the GoogleMap that adds it makes the subclass that
 * redraws on a change and removes the marker or shows and hides its info window. Equal only to
 * itself (it is a HashMap key in the app).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The real Marker is a final class, while this stub is abstract and has no tag, alpha, draggable
 * or info-window-shown calls.
 */
public abstract class Marker {
    private static int nextId;

    private final String id = "m" + nextId++;
    protected LatLng position;
    protected String title;
    protected String snippet;
    protected BitmapDescriptor icon;
    protected float anchorU;
    protected float anchorV;
    protected float rotation;
    protected float zIndex;
    protected boolean flat;
    protected boolean visible = true;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        zIndex = options.zIndex;
        flat = options.flat;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        changed();
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        changed();
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        changed();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    /** Called after every setter, so that the map can redraw. */
    protected abstract void changed();

    /** The icon's bitmap, the default pin when the marker has no icon. */
    protected Bitmap bitmap() {
        if (icon == null) {
            icon = BitmapDescriptorFactory.defaultMarker(0f);
        }
        return icon.bitmap;
    }
}
