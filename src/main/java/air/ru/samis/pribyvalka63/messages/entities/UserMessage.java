package air.ru.samis.pribyvalka63.messages.entities;

import air.ru.samis.pribyvalka63.messages.ui.ItemAround;
import air.ru.samis.pribyvalka63.search.Monument;
import air.ru.samis.pribyvalka63.search.Tour;

import java.io.Serializable;

public class UserMessage implements Serializable, ItemAround {
  public int id;
  public String text, authorDeviceId, link;
  public int creationTimestamp, expireTimestamp;
  public int linkingType;

  public LatLngLinking[] linking;
  public int confirms, refutes;
  public int statusType;
  public int selfVote;

  @Override
  public String getUrl() {
    return link;
  }

  @Override
  public int getDist() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getTitle() {
    return text;
  }

  @Override
  public String getDescription() {
    return text;
  }

  @Override
  public int getId() {
    return id;
  }

  /**
   * The map position comes from the first linking, so linking must be non-empty here.
   */
  @Override
  public double getLatitude() {
    return linking[0].lat;
  }

  @Override
  public double getLongitude() {
    return linking[0].lng;
  }

  @Override
  public int compareTo(Object o) {
    return compareTo((ItemAround) o);
  }

  /**
   * Status 4 sorts before anything else, and two messages of status 4 tie. Among messages, a higher
   * statusType comes first. Statuses 2 and 3 come before other item kinds. Anything else sorts
   * after Tour and Monument and ties with the rest.
   */
  public int compareTo(ItemAround another) {
    // messages with status 4 always go first
    if (statusType == 4)
      return another instanceof UserMessage && ((UserMessage) another).statusType == 4 ? 0 : -1;

    if (another instanceof UserMessage) {
      // you just want to know floats/ints comparison:
      // a-->-b <=> Integer.valueOf(a.val).compareTo(b.val) or Integer.compare
      return -Integer.compare(statusType, ((UserMessage) another).statusType);
    }

    if (statusType == 3 || statusType == 2)
      return -1;

    if (another instanceof Tour || another instanceof Monument)
      return 1;

    return 0;
  }
}
