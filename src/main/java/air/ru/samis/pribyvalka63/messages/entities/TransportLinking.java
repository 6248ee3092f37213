/*
 * Links a message to a map point plus the integer hullno.
 */
package air.ru.samis.pribyvalka63.messages.entities;

public class TransportLinking extends LatLngLinking {
  public int hullno;

  public TransportLinking(double lat, double lng, int hullno) {
    super(lat, lng);
    this.hullno = hullno;
  }

}
