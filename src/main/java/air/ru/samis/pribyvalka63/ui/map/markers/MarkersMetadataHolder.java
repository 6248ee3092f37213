/*
 * Process-wide singleton that maps each map Marker to the Pointable it shows, so a tapped marker
 * can be traced back to its data; entries stay until remove is called.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

// association between map marker and its metadata
public class MarkersMetadataHolder {

    private static final MarkersMetadataHolder instance = new MarkersMetadataHolder();
    public static MarkersMetadataHolder getInstance(){

        return instance;
    }

    private Map<Marker, Pointable> mapMarkers = new HashMap<>();

    public void put(Marker marker, Pointable pointable){

        // Logs at error level whether the marker was already present, tagged upd or put, along
        // with its id.
        Log.e("MarkersMetadataHolder", (mapMarkers.containsKey(marker) ? "upd " : "put ") + marker.getId());
            mapMarkers.put(marker, pointable);
    }

    public Pointable getMetaData(Marker marker){
        return mapMarkers.get(marker);
    }


    public void remove(Marker marker) {
        mapMarkers.remove(marker);
    }
}
