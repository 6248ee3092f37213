/*
 * Callback told whether a vote succeeded, plus inherited ErrorReporter error reporting.
 */
package air.ru.samis.pribyvalka63.messages.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;

public interface VoteForMessageListener extends ErrorReporter {
  public void onVoteResult(boolean success);

}
