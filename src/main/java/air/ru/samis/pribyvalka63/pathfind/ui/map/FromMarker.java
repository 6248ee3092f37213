/*
 * Map marker for a pathfinding start point, built from a Pointable and a fixed description string.
 * The icon is decoded from a bundled drawable through the application context, so no Context is
 * passed in.
 */
package air.ru.samis.pribyvalka63.pathfind.ui.map;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.ui.map.markers.AbsMarker;
import air.ru.samis.pribyvalka63.ui.map.markers.Pointable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Marker drawn with the map_pin drawable and anchored at its bottom edge; its description is the
 * address it was built with.
 */
public class FromMarker extends AbsMarker {

    /**
     * Set once in the constructor and returned unchanged by getDescription; there is no null
     * check, so a null argument stays null.
     */
    private String mDescription;

    public FromMarker(Pointable pointable, String description) {
        super(pointable);
        mDescription = description;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    protected BitmapDescriptor getIcon() {
        Context context = TransArrival63App.getAppContext();
        Resources r = context.getResources();
        // The resource is decoded again on every getIcon call; nothing here caches the bitmap.
        Bitmap drawable = BitmapFactory.decodeResource(r, R.drawable.map_pin);

        return BitmapDescriptorFactory.fromBitmap(drawable);
    }

    @Override
    protected float getYAnchor() {
        return 1f;
    }
}
