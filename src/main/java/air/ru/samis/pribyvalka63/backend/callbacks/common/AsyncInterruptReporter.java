/*
 * Callback that asynchronous work can poll to learn whether it was interrupted.
 */
package air.ru.samis.pribyvalka63.backend.callbacks.common;

public interface AsyncInterruptReporter {
	boolean interrupted();
}
