/*
 * Map marker for a pathfinding destination point that uses the from_tp drawable as its icon and
 * the inherited title as its description.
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

public class ToMarker extends AbsMarker {


    public ToMarker(Pointable pointable) {
        super(pointable);
    }

    @Override
    public String getDescription() {
        // Returns whatever AbsMarker's getTitle yields, so the text follows the title rather than
        // a value stored here.
        return getTitle();
    }

    @Override
    protected BitmapDescriptor getIcon() {
        Context context = TransArrival63App.getAppContext();
        Resources r = context.getResources();
        Bitmap drawable = BitmapFactory.decodeResource(r, R.drawable.from_tp);

        return BitmapDescriptorFactory.fromBitmap(drawable);
    }


    /**
     * The anchor sits near the icon's lower-left corner, 0.1 across and 0.9 down, unlike
     * FromMarker's bottom-edge anchor.
     */
    @Override protected float getXAnchor() {return 0.1f;}
    @Override protected float getYAnchor() {return 0.9f;}
}
