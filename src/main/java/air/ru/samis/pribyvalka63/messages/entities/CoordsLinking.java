/*
 * Links a message to a map point plus an integer radius.
 */
package air.ru.samis.pribyvalka63.messages.entities;

public class CoordsLinking extends LatLngLinking {
  public int radius;

  public CoordsLinking(double lat, double lng, int radius) {
    super(lat, lng);
    this.radius = radius;
  }

}
