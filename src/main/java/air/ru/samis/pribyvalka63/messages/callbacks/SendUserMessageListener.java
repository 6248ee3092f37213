/*
 * Callback handed the posted UserMessage, with errors reported through the inherited ErrorReporter
 * methods.
 */
package air.ru.samis.pribyvalka63.messages.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;
import air.ru.samis.pribyvalka63.messages.entities.UserMessage;

public interface SendUserMessageListener extends ErrorReporter {
  public void onMessagePosted(UserMessage um);

}
