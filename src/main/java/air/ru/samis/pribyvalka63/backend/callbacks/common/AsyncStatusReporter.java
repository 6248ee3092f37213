/*
 * Outcome callback: onSuccess on completion, and the inherited onError on failure.
 */
package air.ru.samis.pribyvalka63.backend.callbacks.common;

public interface AsyncStatusReporter extends ErrorReporter {
	void onSuccess();
}
