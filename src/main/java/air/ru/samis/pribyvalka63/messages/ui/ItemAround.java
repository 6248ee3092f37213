package air.ru.samis.pribyvalka63.messages.ui;

import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

import java.io.Serializable;

/**
 * Implement it for messages list (to make possible display it in list or on map).
 */
public interface ItemAround extends Comparable, Pointable, Serializable {
  String getUrl();

  /**
   * ItemAroundView treats this as meters and switches to kilometers at 1000.
   */
  int getDist();

  int getId();
}
