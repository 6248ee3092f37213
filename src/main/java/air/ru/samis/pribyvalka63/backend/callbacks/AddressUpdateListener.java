/*
 * Callback for each newly resolved address string, with failures reported through the inherited
 * onError.
 */
package air.ru.samis.pribyvalka63.backend.callbacks;

import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter;

public interface AddressUpdateListener extends ErrorReporter {
	void onAddressUpdate(final String address);
}
