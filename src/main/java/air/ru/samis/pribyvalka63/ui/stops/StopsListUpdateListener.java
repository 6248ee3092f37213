package air.ru.samis.pribyvalka63.ui.stops;

import java.util.List;

/**
 * Receives the refreshed stops list; the element type is not fixed by the signature.
 */
public interface StopsListUpdateListener {
    public void onStopsListUpdate(List stops);
}
