/*
 * A group of Pointables that itself acts as one Pointable, placed at the mean of its members'
 * coordinates. The mean is computed lazily on the first latitude or longitude read and cached
 * until add marks it stale.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.ui.map.controllers.MapCameraController;

import java.util.ArrayList;
import java.util.List;

public class ClusterPoint implements Pointable{

    private final List<Pointable> pointables = new ArrayList<>();
    private double mLatitude, mLongitude;
    private boolean isCenterUpdated = false;

    public ClusterPoint(){}

    /**
     * Averages the coordinates, so (53.0, 50.0) and (53.2, 50.4) give (53.1, 50.2); with no points
     * both stay 0.
     */
    private void processCenter(){
        double latSum = 0, longSum = 0;
        for (Pointable point : pointables){
            latSum += point.getLatitude();
            longSum += point.getLongitude();
        }

        if (!pointables.isEmpty()){
            latSum /= pointables.size();
            longSum /= pointables.size();
        }

        mLatitude = latSum;
        mLongitude = longSum;
    }

    private void processCenterIfNeeded(){
        if (!isCenterUpdated){
            processCenter();
            isCenterUpdated = true;
        }
    }

    public void add(Pointable point){
        pointables.add(point);
        isCenterUpdated = false;
    }

    /**
     * Returns the backing list itself; changes made through it leave isCenterUpdated untouched, so
     * the cached center is not recomputed.
     */
    public List<Pointable> getPoints(){
        return pointables;
    }

    public Pointable get(int index){
        return pointables.get(index);
    }

    public boolean isEmpty(){
        return pointables.isEmpty();
    }

    public int size(){
        return pointables.size();
    }

    public double[] getCameraBounds(){
        return MapCameraController.getCameraBoundsForPoints(getPoints());
    }

    @Override
    public double getLatitude() {
        processCenterIfNeeded();
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        processCenterIfNeeded();
        return mLongitude;
    }

    @Override
    public String getTitle() {
        // Fills the pattern with the first point's title and the count of the others, so three
        // points pass 2; with no points get(0) throws.
        return String.format(TransArrival63App.getAppContext().getString(R.string.cluster_title_pattern),
                get(0).getTitle(), size() - 1);
    }

    @Override
    public String getDescription() {
        return "";
    }
}
