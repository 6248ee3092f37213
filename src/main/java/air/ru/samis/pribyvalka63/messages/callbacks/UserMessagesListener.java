package air.ru.samis.pribyvalka63.messages.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;

import java.util.List;

/**
 * Receives user messages as a raw, unchecked List.
 */
public interface UserMessagesListener extends ErrorReporter {
  public void onUserMessagesReceive(List userMessages);

}
