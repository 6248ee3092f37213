/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package air.ru.samis.pribyvalka63.messages.ui;

public interface AddMessageDataCallback {
}
