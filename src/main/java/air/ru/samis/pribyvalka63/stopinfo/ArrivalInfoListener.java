/*
 * Callback giving a stop's arrival info or the exception from loading it.
 */
package air.ru.samis.pribyvalka63.stopinfo;

import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalStopInfo;

public interface ArrivalInfoListener extends StartLoadingReporter {

    void onArrivalInfoReceived(ArrivalStopInfo result, Exception exc);

}
