package air.ru.samis.pribyvalka63.backend.geolocation;

import air.ru.samis.pribyvalka63.routeinfo.entities.RoutesByTypeCount;
import air.ru.samis.pribyvalka63.stopinfo.entities.StopsByNameUnion;

import java.util.List;

/**
 * Интерфейс слушателя событий обновления информации об окружающих остановках и транспорте
 */
public interface LocationInfoUpdateListener {
    /**
     * Receives the nearby stops grouped by name, together with route counts by transport type.
     */
    void onLocationInfoUpdate(List<StopsByNameUnion> stops_list, RoutesByTypeCount route_types_list);
}
