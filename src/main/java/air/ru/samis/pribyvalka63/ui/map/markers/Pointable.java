/*
 * Coordinates and text that an object needs in order to be shown as a map marker.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

public interface Pointable {

    public double getLatitude();
    public double getLongitude();
    public String  getTitle();
    public String  getDescription();
}
