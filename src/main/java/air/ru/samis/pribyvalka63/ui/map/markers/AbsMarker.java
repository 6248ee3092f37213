/*
 * Base for map markers built from a Pointable. Subclasses supply the icon and may override the
 * title, description, anchor, flatness, rotation and z-index. The two final methods push those
 * values either into MarkerOptions for a new map marker or into an existing Marker.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public abstract class AbsMarker {

    private LatLng mPosition;
    private Pointable metaData;

    /**
     * Position is copied out of the pointable once here, so later changes to its coordinates do
     * not move this marker.
     */
    public AbsMarker(Pointable pointable){
        mPosition = new LatLng(pointable.getLatitude(), pointable.getLongitude());
        metaData = pointable;
        }

    protected abstract BitmapDescriptor getIcon();

    protected String getTitle() {
        return metaData.getTitle();
    }

    public String getDescription() {
        return metaData.getDescription();
    }

    /**
     * Anchors of 0.5 on both axes center the icon on the position.
     */
    protected float getXAnchor() {
        return 0.5f;
    }

    protected float getYAnchor(){
        return 0.5f;
    }

    protected boolean isFlat() {
        return false;
    }

    protected float getRotation(){
        return 0f;
    }


    public final MarkerOptions getMarkerOptions(){
        return new MarkerOptions()
                .title(getTitle())
                .snippet(getDescription())
                .zIndex(zIndex())
                .icon(getIcon())
                .position(getPosition())
                .rotation(getRotation())
                .flat(isFlat())
                .anchor(getXAnchor(), getYAnchor());
    }

    /**
     * Reapplies every property that getMarkerOptions sets onto a marker already on the map, and
     * also forces it visible, so a hidden marker can be reused for new data.
     */
    public final void saveOptionsTo(Marker marker){
        marker.setPosition(getPosition());
        marker.setTitle(getTitle());
        marker.setSnippet(getDescription());
        marker.setIcon(getIcon());
        marker.setVisible(true);
        marker.setRotation(getRotation());
        marker.setAnchor(getXAnchor(), getYAnchor());
        marker.setFlat(isFlat());
        marker.setZIndex(zIndex());
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Pointable getMetaData() {
        return metaData;
    }

    protected int zIndex(){
        return 1;
    }
}
