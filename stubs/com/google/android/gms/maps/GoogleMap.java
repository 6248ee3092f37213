/*
 * Stand-in for Google Play services' maps API: the map of a SupportMapFragment. It keeps its
 * markers, polylines, camera, UI settings and listeners; works out what its view shows from the
 * camera and the view's size (see Projection); draws a plain background and the marker icons, but
 * no tiles and no polylines; and turns a tap on its view into a click on the marker under the
 * finger (the marker-click listener, then unless it returns true the marker's info window, a tap
 * on which is an info-window click) or into a map click, and a long press into a long click, at the
 * point under the finger. Camera moves take effect at once (no animation frames); the camera-change
 * listener, the CancelableCallback's onFinish and the camera-idle listener follow on the main
 * looper, as they do when the view is first laid out or resized.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int BACKGROUND = 0xffe8e4dc;

    /** The markers on the map, in the order added (a test in this package may read them). */
    final List<Marker> markers = new ArrayList<>();
    /** The polylines on the map with what each was added with, in the order added. */
    final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private Surface surface;
    private boolean loaded;
    private CancelableCallback pendingCallback;
    private MapMarker infoMarker;
    private View infoWindow;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {
    }

    /** Makes the map's view (the SupportMapFragment's), replacing any earlier one. */
    View newView(Context context) {
        closeInfoWindow();
        surface = new Surface(context);
        return surface;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return surface == null
                ? new Projection(camera, 0, 0, Resources.getSystem().getDisplayMetrics().density)
                : new Projection(camera, surface.getWidth(), surface.getHeight(),
                        surface.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    /** Moves at once; the duration is not played out. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        if (marker.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options) {
            @Override
            public void remove() {
                polylines.remove(this);
            }
        };
        polylines.put(polyline, options);
        return polyline;
    }

    /** Called once, when the view has been laid out; at once if it already has been. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            mapLoaded();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private void move(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.apply(camera, surfaceWidth(), surfaceHeight(), density());
        CancelableCallback cancelled = pendingCallback;
        pendingCallback = callback;
        if (cancelled != null) {
            cancelled.onCancel();
        }
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        if (surface != null) {
            surface.invalidate();
            surface.requestLayout();
        }
        cameraMoved(callback);
    }

    /** Tells the listeners, on the main looper, that the camera has moved and come to rest. */
    private void cameraMoved(CancelableCallback callback) {
        CameraPosition position = camera;
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
            }
            if (callback != null && pendingCallback == callback) {
                pendingCallback = null;
                callback.onFinish();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    private void mapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    private int surfaceWidth() {
        return surface == null ? 0 : surface.getWidth();
    }

    private int surfaceHeight() {
        return surface == null ? 0 : surface.getHeight();
    }

    private float density() {
        return (surface == null ? Resources.getSystem() : surface.getResources()).getDisplayMetrics().density;
    }

    private void redraw() {
        if (surface != null) {
            surface.invalidate();
        }
    }

    /** The visible markers, bottom first: by z-index, then in the order added. */
    private List<MapMarker> drawingOrder() {
        List<MapMarker> visible = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                visible.add((MapMarker) marker);
            }
        }
        visible.sort(Comparator.comparingDouble(MapMarker::z));
        return visible;
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        List<MapMarker> order = drawingOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            MapMarker marker = order.get(i);
            if (marker.iconRect(projection).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // Only the info window opens; when there is no listener or it returns false,
                    // Play services' map also moves the camera to the marker.
                    marker.showInfoWindow();
                }
                return;
            }
        }
        closeInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    private void longPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
        }
    }

    /**
     * Shows the marker's info window on the view: the adapter's window, else its contents on a
     * white ground, else the marker's title and snippet (none without a title).
     */
    private void openInfoWindow(MapMarker marker) {
        closeInfoWindow();
        if (surface == null) {
            return;
        }
        Context context = surface.getContext();
        View content = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        boolean framed = content == null;
        if (content == null && infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoContents(marker);
        }
        if (content == null) {
            content = marker.defaultContents(context);
        }
        if (content == null) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        InfoWindowFrame frame = new InfoWindowFrame(context);
        if (framed) {
            frame.setBackgroundColor(Color.WHITE);
        }
        if (content.getLayoutParams() == null) {
            frame.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            frame.addView(content);
        }
        frame.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoMarker = marker;
        infoWindow = frame;
        // The window stays a live view, so later changes to it show on the map; Play services
        // draws an info window once, as an image.
        surface.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            if (infoWindow.getParent() instanceof ViewGroup) {
                ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            }
            ((ViewGroup) infoWindow).removeAllViews();
        }
        infoWindow = null;
        infoMarker = null;
    }

    /** A marker of this map. */
    private final class MapMarker extends Marker {

        MapMarker(MarkerOptions options) {
            super(options);
        }

        @Override
        public void remove() {
            if (markers.remove(this)) {
                hideInfoWindow();
                redraw();
            }
        }

        @Override
        public void showInfoWindow() {
            if (markers.contains(this)) {
                openInfoWindow(this);
            }
        }

        @Override
        public void hideInfoWindow() {
            if (infoMarker == this) {
                closeInfoWindow();
            }
        }

        @Override
        protected void changed() {
            redraw();
            if (infoMarker == this && surface != null) {
                surface.requestLayout();
            }
        }

        float z() {
            return zIndex;
        }

        /** Where the icon is on the view, unrotated. */
        RectF iconRect(Projection projection) {
            PointF point = projection.toScreen(position);
            Bitmap icon = bitmap();
            float left = point.x - anchorU * icon.getWidth();
            float top = point.y - anchorV * icon.getHeight();
            return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
        }

        void draw(Canvas canvas, Projection projection) {
            PointF point = projection.toScreen(position);
            RectF rect = iconRect(projection);
            canvas.save();
            canvas.rotate(rotation, point.x, point.y);
            canvas.drawBitmap(bitmap(), rect.left, rect.top, null);
            canvas.restore();
        }

        View defaultContents(Context context) {
            if (title == null) {
                return null;
            }
            TextView text = new TextView(context);
            text.setText(snippet == null || snippet.isEmpty() ? title : title + "\n" + snippet);
            text.setTextColor(Color.BLACK);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            return text;
        }
    }

    /** The map's view: a plain background with the marker icons, and the info window over them. */
    private final class Surface extends FrameLayout {
        private final GestureDetector gestures;

        Surface(Context context) {
            super(context);
            setBackgroundColor(BACKGROUND);
            setWillNotDraw(false);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    tap(event.getX(), event.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    longPress(event.getX(), event.getY());
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only taps and long presses are acted on, so drags, pinches and double taps leave the
            // camera still; Play services' map pans and zooms on these gestures while they are
            // enabled.
            gestures.onTouchEvent(event);
            return true;
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            if (width > 0 && height > 0) {
                cameraMoved(null);
                if (!loaded) {
                    loaded = true;
                    handler.post(GoogleMap.this::mapLoaded);
                }
            }
        }

        /** Puts the info window above its marker's icon, centred on it. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (infoWindow != null && infoWindow.getParent() == this) {
                RectF icon = infoMarker.iconRect(getProjection());
                int x = Math.round(icon.centerX() - infoWindow.getMeasuredWidth() / 2f);
                int y = Math.round(icon.top) - infoWindow.getMeasuredHeight();
                infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Projection projection = getProjection();
            for (MapMarker marker : drawingOrder()) {
                marker.draw(canvas, projection);
            }
        }
    }

    /** Holds an info window's view and takes every tap on it as a tap on the window. */
    private static final class InfoWindowFrame extends FrameLayout {

        InfoWindowFrame(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
