package air.ru.samis.pribyvalka63.messages;

/**
 * Callback for recording that the message at this list position was displayed.
 */
public interface ShownMessageMarker {

  void setShown(int position);
}
