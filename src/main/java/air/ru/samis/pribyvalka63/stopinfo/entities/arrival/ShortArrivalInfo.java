/*
 * Serializable record of one upcoming arrival: time left, schedule data, delay, quality, remaining
 * distance, next stop and vehicle details.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities.arrival;

import java.io.Serializable;

public class ShortArrivalInfo implements Serializable {
    public int time;
    public int timeInSeconds;
    public String schedDepart;
    public int schedTime;
    public int delay;
    /**
     * Indexes the colour table in ArrivalTimeView, so it must stay within 0 to 4.
     */
    public int quality = 1;
    public int remainingLength;
    public int nextStopID;
    public String nextStopName;
    public int hullNo;
    public boolean forInvalid;
    public String model;
    public String stateNumber;
}
