/*
 * Holds one found route: both endpoints, their resolved addresses and the ordered list of
 * ActionData legs, which PathFindAdapter reads through get and size. ActionData turns an Action
 * into display form. For ride legs it looks up stops and routes in the local database itself. For
 * walk legs PathFindLoader sets the stops afterwards.
 */
package air.ru.samis.pribyvalka63.pathfind;

import air.ru.samis.pribyvalka63.backend.db.DataBase;
import air.ru.samis.pribyvalka63.pathfind.entities.Action;
import air.ru.samis.pribyvalka63.routeinfo.entities.Route;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.ui.routes.RoutesListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathFindData {

    public String fromAddress;
    public LatLng fromLatLng;
    public String toAddress;
    public LatLng toLatLng;
    public List<ActionData> actions;

    public PathFindData(final LatLng from, final LatLng to){
        fromLatLng = from;
        toLatLng = to;
        this.toAddress =  null;
        this.fromAddress =  null;
        actions = new ArrayList<>();
    }

    /**
     * This constructor leaves actions null, so size and get throw until actions is assigned.
     * PathFindLoader assigns it before returning.
     */
    public PathFindData() {

    }

    public ActionData get(int index){
        return actions.get(index);
    }

    public int size(){
        return actions.size();
    }

    public static class ActionData extends RoutesListView.RouteListViewData {

        /**
         * Set by PathFindLoader to the same array the Action holds.
         */
        public double [] geometry;
        private int mType;
        private String mComment;
        private double mLength;
        private Stop mFromStop;
        private Stop mToStop;
        private int stopsCount = 0;


        /**
         * Stops, stop count and routes are resolved here only for ride legs; for walk legs they
         * stay null or 0. Each route goes into the bucket of the inherited getRoutes array whose
         * index comes from getIndex.
         */
        public ActionData(Action act) {
            mType = act.getType();
            mComment = act.getComment();
            mLength = act.getLength();
            if (getType() == Action.ACTION_TYPE_PASS) {
               mFromStop = DataBase.Companion.getInstance().getStop(act.getFromStop());
               mToStop = DataBase.Companion.getInstance().getStop(act.getToStop());
               stopsCount = act.getStopsCount();
                List<Route> routes = DataBase.Companion.getInstance().getRoutes(act.getRoutes());
                for (Route r : routes) {
                    getRoutes()[RoutesListView.RouteListViewData.Companion.getIndex(r)].add(r);
                }
            }
        }

        public Stop getToStop() {
            return mToStop;
        }

        public void setFromStop(Stop fromStop) {
            mFromStop = fromStop;
        }

        public void setToStop(Stop toStop) {
            mToStop = toStop;
        }

        public Stop getFromStop() {
            return mFromStop;
        }



        public int getType() {
            return mType;
        }

        public double getLength() {
            return mLength;
        }

        /**
         * hasTo and hasFrom check the resolved Stop objects, not the Action ids. They are true
         * only once a Stop has been set, by the constructor or by a setter.
         */
        public boolean hasTo() {
            return mToStop != null;
        }

        public boolean hasFrom() {
            return mFromStop != null;
        }

        public int getStopsCount() {
            return stopsCount;
        }
    }
}
