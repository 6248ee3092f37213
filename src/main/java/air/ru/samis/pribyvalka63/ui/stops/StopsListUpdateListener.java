package air.ru.samis.pribyvalka63.ui.stops;

import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion;

import java.util.List;

/**
 * Receives the refreshed stops list, grouped by stop name.
 */
public interface StopsListUpdateListener {
    public void onStopsListUpdate(List<StopsByNameUnion> stops);
}
