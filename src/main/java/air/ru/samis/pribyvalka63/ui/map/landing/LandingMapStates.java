/*
 * Lists the landing map modes and acts as a factory: controllerInstance builds a fresh
 * MapStateController for the mode it is called on and passes the given listener through, so every
 * call yields a new, unshared controller.
 */
package air.ru.samis.pribyvalka63.ui.map.landing;

import air.ru.samis.pribyvalka63.messages.ui.map.MessagesMapStateController;
import air.ru.samis.pribyvalka63.pathfind.ui.map.PathFindMapStateController;
import air.ru.samis.pribyvalka63.stopinfo.ui.map.StopsMapStateController;
import air.ru.samis.pribyvalka63.ui.routes.RoutesMapStateController;

public enum LandingMapStates {

    STOPS_AND_ROUTES,
    ROUTES,
    FIND_ROUTE,
    MESSAGES;


    /**
     * The trailing null is reached only by a constant with no case below; all four current
     * constants have one.
     */
    public MapStateController controllerInstance(final MapStateController.MapStateControllerListener stateChangedListener){


        switch (this){

            case STOPS_AND_ROUTES: return new StopsMapStateController(stateChangedListener);
            case ROUTES: return new RoutesMapStateController(stateChangedListener);
            case FIND_ROUTE: return new PathFindMapStateController(stateChangedListener);
            case MESSAGES: return new MessagesMapStateController(stateChangedListener);

        }
        return null;
    }

}
