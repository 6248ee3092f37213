/*
 * Groups stops that share a name into lists keyed by an integer transport type, and orders the
 * groups by ascending dist.
 */
package air.ru.samis.pribyvalka63.stopinfo.entities;

import java.util.List;
import java.util.Map;

public class StopsByNameUnion extends StopInfo implements Comparable<StopInfo> {
    public Map<Integer, List<Stop>> stopsByTransType;
    public int count;

    @Override
    public int compareTo(StopInfo info) {
        return this.dist - info.dist;
    }
}
