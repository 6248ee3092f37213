/*
 * Stop marker type that takes all of its appearance and behavior from StopMarker unchanged.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.stopinfo.ui.map.StopMarker;

class SelectedStopMarker extends StopMarker{

    SelectedStopMarker(Stop stop) {
        super(stop);
    }

}
