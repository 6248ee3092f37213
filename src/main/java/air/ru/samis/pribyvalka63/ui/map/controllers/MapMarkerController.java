/*
 * Keeps the map's markers in step with a list of items and reuses map Marker objects across
 * redraws. setMarkers copies the list and drawMarkers asks for the map. onMapReady then walks the
 * list: the i-th item updates the i-th placed marker or adds a new one, and placed markers beyond
 * the list are hidden rather than removed. The MarkersMetadataHolder singleton is kept in step so
 * that it holds entries only for markers currently shown. removeAll is the only call that takes
 * markers off the map.
 */
package air.ru.samis.pribyvalka63.ui.map.controllers;

import air.ru.samis.pribyvalka63.ui.map.GoogleMapGetter;
import air.ru.samis.pribyvalka63.ui.map.markers.AbsMarker;
import air.ru.samis.pribyvalka63.ui.map.markers.MarkerFactory;
import air.ru.samis.pribyvalka63.ui.map.markers.MarkersMetadataHolder;
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one set of markers on the map. setMarkers only stores the list; drawing happens in
 * drawMarkers (once the map is ready) or onMapReady. Map markers already placed are reused for the
 * new items and the surplus ones are hidden, and each shown marker is registered in
 * MarkersMetadataHolder with its item so clicks and info windows find it.
 */
public class MapMarkerController implements OnMapReadyCallback {

    private final GoogleMapGetter mapGetter;
    /**
     * AbsMarker elements; a Pointable is turned into its marker when drawn.
     */
    private List markers = Collections.emptyList();
    /**
     * Map markers placed so far, in the order of markers; those past its size are hidden.
     */
    private final List<Marker> placed = new ArrayList<>();

    public MapMarkerController(GoogleMapGetter mapGetter) {
        this.mapGetter = mapGetter;
    }

    public List getMarkers() {
        return markers;
    }

    /**
     * A null list counts as empty. Nothing changes on the map until the next draw.
     */
    public void setMarkers(List markers) {
        // Copied, so later changes to the caller's list do not alter what is drawn.
        this.markers = markers == null ? Collections.emptyList() : new ArrayList(markers);
    }

    public void drawMarkers() {
        // Drawing always goes through the callback, so it waits until the map exists.
        mapGetter.getMapAsync(this);
    }

    /**
     * Draws the current markers on googleMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MarkersMetadataHolder holder = MarkersMetadataHolder.getInstance();
        int i = 0;
        for (Object item : markers) {
            // Items that are not AbsMarker must be Pointable, or the cast throws.
            AbsMarker absMarker = item instanceof AbsMarker ? (AbsMarker) item : MarkerFactory.INSTANCE.asMarker((Pointable) item);
            Marker marker;
            if (i < placed.size()) {
                marker = placed.get(i);
                // The marker already placed at this index is reused for this item instead of
                // adding a new one.
                absMarker.saveOptionsTo(marker);
            } else {
                marker = googleMap.addMarker(absMarker.getMarkerOptions());
                // When addMarker gives null the item is skipped and i stays the same, so the next
                // item takes that slot.
                if (marker == null) continue;
                placed.add(marker);
            }
            // Registers the marker with this item's metadata on every draw, including reused
            // markers.
            holder.put(marker, absMarker.getMetaData());
            i++;
        }
        // For example, with 5 placed and 3 items, markers 3 and 4 are hidden and kept for later
        // draws.
        for (; i < placed.size(); i++) {
            hide(placed.get(i), holder);
        }
    }

    /**
     * Hides every marker; the list is kept, so drawMarkers shows it again.
     */
    public void hideMarkers() {
        MarkersMetadataHolder holder = MarkersMetadataHolder.getInstance();
        for (Marker marker : placed) {
            hide(marker, holder);
        }
    }

    /**
     * Takes every marker off the map and forgets the list.
     */
    public void removeAll() {
        MarkersMetadataHolder holder = MarkersMetadataHolder.getInstance();
        for (Marker marker : placed) {
            // Unregistered before it leaves the map.
            holder.remove(marker);
            marker.remove();
        }
        // Cleared so the next draw adds fresh markers.
        placed.clear();
        markers = Collections.emptyList();
    }

    private static void hide(Marker marker, MarkersMetadataHolder holder) {
        // The info window is closed first so it does not stay open over a hidden marker.
        marker.hideInfoWindow();
        marker.setVisible(false);
        // Unregistered, so the holder keeps entries only for shown markers.
        holder.remove(marker);
    }
}
