/*
 * Base callback through which an operation reports a failure as an Exception.
 */
package air.ru.samis.pribyvalka63.backend.callbacks.common;

public interface ErrorReporter {
	void onError(final Exception e);
}
