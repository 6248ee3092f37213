/*
 * Lets a caller request the map asynchronously through a ready callback.
 */
package air.ru.samis.pribyvalka63.ui.map;

import com.google.android.gms.maps.OnMapReadyCallback;

public interface GoogleMapGetter {
    void getMapAsync(OnMapReadyCallback callback);
}
