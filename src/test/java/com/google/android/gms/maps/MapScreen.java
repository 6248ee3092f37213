/*
 * Test helpers that reach the GoogleMap behind a SupportMapFragment and press on its view like a
 * finger. map() obtains the map through getMapAsync, and shown() reads the map's markers list
 * directly from this package. tap and longPress turn a LatLng into a screen point with the map's
 * projection and dispatch a down event and an up event there. Both then idle the main looper so
 * that the effects are in place before the caller asserts.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests: the markers the stand-in map of a SupportMapFragment shows (its package-visible
 * list), and a finger on the map's view (a tap or a long press at a point of the map).
 */
public final class MapScreen {

    private MapScreen() {
    }

    public static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        // Null is returned when getMapAsync does not call back before returning; the array lets
        // the lambda store the map.
        fragment.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The visible markers, in the order added. */
    public static List<Marker> shown(SupportMapFragment fragment) {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : map(fragment).markers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** A tap just above the point (inside an icon anchored at its centre or its bottom). */
    public static void tap(SupportMapFragment fragment, LatLng at) {
        PointF p = point(fragment, at);
        // Down and up carry the same down time, the start of one gesture.
        long down = SystemClock.uptimeMillis();
        touch(fragment.getView(), down, MotionEvent.ACTION_DOWN, p);
        touch(fragment.getView(), down, MotionEvent.ACTION_UP, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the point for a second. */
    public static void longPress(SupportMapFragment fragment, LatLng at) {
        PointF p = point(fragment, at);
        long down = SystemClock.uptimeMillis();
        touch(fragment.getView(), down, MotionEvent.ACTION_DOWN, p);
        // A second held is longer than Android's long-press timeout, so the view sees a long
        // press, not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(fragment.getView(), down, MotionEvent.ACTION_UP, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The point on the map's view; a finger can't reach one outside it. */
    private static PointF point(SupportMapFragment fragment, LatLng at) {
        PointF p = map(fragment).getProjection().toScreen(at);
        p.y -= 2;
        View view = fragment.getView();
        // Throws an AssertionError instead of pressing, e.g. for y below 0 or x equal to the
        // view's width.
        if (p.x < 0 || p.x >= view.getWidth() || p.y < 0 || p.y >= view.getHeight()) {
            throw new AssertionError(at + " lies outside the map's view at " + map(fragment).getCameraPosition());
        }
        return p;
    }

    private static void touch(View view, long downTime, int action, PointF p) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to the pool after the view has handled it.
        event.recycle();
    }
}
