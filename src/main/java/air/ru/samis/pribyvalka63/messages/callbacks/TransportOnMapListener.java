package air.ru.samis.pribyvalka63.messages.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;
import air.ru.samis.pribyvalka63.stopinfo.StartLoadingReporter;
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport;

import java.util.List;

/**
 * Receives the loaded transports as a List of Transport.
 */
public interface TransportOnMapListener extends StartLoadingReporter, ErrorReporter {
  public void onTransportLoaded(List<Transport> transportsList);

}
