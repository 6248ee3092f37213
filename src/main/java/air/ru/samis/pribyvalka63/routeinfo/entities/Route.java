/*
 * Full route record that adds direction, layer and type fields to the number and KR_ID from
 * RouteShortInfo.
 */
package air.ru.samis.pribyvalka63.routeinfo.entities;

public class Route extends RouteShortInfo implements Cloneable{
    public int affiliationID;
    public String direction;
    public int geoportalId;
    public String layerName;
    public boolean performing;
    public int transportTypeID;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For number 41 and direction Airport this gives "41 >> Airport".
        sb.append(getNumber()).append(" >> ").append(direction);
        return sb.toString();
    }
}
