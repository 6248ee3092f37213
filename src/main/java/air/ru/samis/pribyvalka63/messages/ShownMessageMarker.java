package air.ru.samis.pribyvalka63.messages;

/**
 * Callback for recording that the message with this id was displayed.
 */
public interface ShownMessageMarker {

  void setShown(int messageId);
}
