package air.ru.samis.pribyvalka63.messages.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;
import air.ru.samis.pribyvalka63.messages.entities.UserMessage;

import java.util.List;

/**
 * Receives user messages as a List of UserMessage.
 */
public interface UserMessagesListener extends ErrorReporter {
  public void onUserMessagesReceive(List<UserMessage> userMessages);

}
