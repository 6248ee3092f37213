package air.ru.samis.pribyvalka63.messages.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;
import air.ru.samis.pribyvalka63.stopinfo.StartLoadingReporter;

import java.util.List;

/**
 * Receives a raw List, so the element type is not checked.
 */
public interface TransportOnMapListener extends StartLoadingReporter, ErrorReporter {
  public void onTransportLoaded(List transportsList);

}
