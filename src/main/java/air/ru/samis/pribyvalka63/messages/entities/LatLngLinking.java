/*
 * Serializable base for message linkings, holding the latitude and longitude every subtype
 * carries.
 */
package air.ru.samis.pribyvalka63.messages.entities;

import java.io.Serializable;

public abstract class LatLngLinking implements Serializable {
  public double lat;
  public double lng;

  public LatLngLinking(double lat, double lng) {
    this.lng = lng;
    this.lat = lat;
  }

}
