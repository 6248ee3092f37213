/*
 * Minimal route identity, a KR_ID and a route number string, ordered by the number's integer value
 * and then by its text.
 */
package air.ru.samis.pribyvalka63.routeinfo.entities;

import air.ru.samis.pribyvalka63.backend.CommonUtils;

import java.io.Serializable;

public class RouteShortInfo implements Serializable, Comparable {

    public int KR_ID;
    /**
     * Updated by setNumber. If parsing fails it keeps its earlier value, which is 0 for a new
     * object.
     */
    private int parsedNumber = 0;
    private String number;

    public int compareTo(RouteShortInfo that) {
        if (that == null) {
            return 1;
        }
        // Routes 5 and 12 give -7, so 5 sorts first. Two numbers that parse to the same value fall
        // back to string order.
        int numberDiff = this.parsedNumber - that.parsedNumber;
        if (numberDiff == 0) {
            return this.number.compareTo(that.number);
        } else {
            return numberDiff;
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        try {
            parsedNumber = CommonUtils.INSTANCE.parseInt(number);
        } catch (NumberFormatException nfe) {
        }
    }

    @Override
    public int hashCode() {
        return KR_ID;
    }

    @Override
    public String toString() {
        return number;
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((RouteShortInfo) o);
    }
}
