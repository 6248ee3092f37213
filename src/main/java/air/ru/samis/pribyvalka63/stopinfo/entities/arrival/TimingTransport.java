/*
 * Mutable holder for one vehicle's timing data: a map of integer keys to integer values, hull
 * number, route id, state number, model title, span length and remaining length. The constructor
 * fills every field with zero, an empty string or an empty HashMap, so the getters return no null
 * until a setter passes one.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities.arrival;

import java.util.HashMap;
import java.util.Map;

public class TimingTransport {
    private Map<Integer, Integer> timing;
    private int hullNo;
    private int routeId;
    private String stateNumber;
    private String modelTitle;
    private int spanLength;
    private int remainingLength;

    public TimingTransport() {
        hullNo = 0;
        routeId = 0;
        stateNumber = "";
        modelTitle = "";
        timing = new HashMap<>();
        spanLength = 0;
        remainingLength = 0;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getStateNumber() {
        return stateNumber;
    }

    /**
     * Returns the stored map itself, so changes made by callers show up in this object.
     */
    public Map<Integer, Integer> getTiming() {
        return timing;
    }


    public void setHullNo(int hullNo) {
        this.hullNo = hullNo;
    }

    public void setModelTitle(String modelTitle) {
        this.modelTitle = modelTitle;
    }

    public void setRemainingLength(int remainingLength) {
        this.remainingLength = remainingLength;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setSpanLength(int spanLength) {
        this.spanLength = spanLength;
    }

    public void setStateNumber(String stateNumber) {
        this.stateNumber = stateNumber;
    }

    public void setTiming(Map<Integer, Integer> timing) {
        this.timing = timing;
    }
}
