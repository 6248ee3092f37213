/*
 * Links a message to a map point plus the integer KS_ID.
 */
package air.ru.samis.pribyvalka63.messages.entities;

public class StopLinking extends LatLngLinking {
  public int KS_ID;

  public StopLinking(double lat, double lng, int KS_ID) {
    super(lat, lng);
    this.KS_ID = KS_ID;
  }

}
