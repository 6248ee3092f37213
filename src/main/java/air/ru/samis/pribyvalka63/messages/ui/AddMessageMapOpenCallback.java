package air.ru.samis.pribyvalka63.messages.ui;

/**
 * It declares no methods, so implementing it imposes nothing; it is useful only as a marker type.
 */
public interface AddMessageMapOpenCallback {
}
