/*
 * Marker for the device's own location, backed by one shared Pointable that reads NavFactory's
 * current location on each coordinate call. It draws a flat my_current_position icon at z-index 0,
 * below the default of 1, so other markers are drawn on top of it.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class UserMarker extends AbsMarker {

    /**
     * AbsMarker copies the coordinates once in its constructor, so each UserMarker holds the
     * location that was current when it was built.
     */
    private static final Pointable point = new Pointable() {
        @Override
        public double getLatitude() {
            return NavFactory.getCurrentLocation().getLatitude();
        }

        @Override
        public double getLongitude() {
            return NavFactory.getCurrentLocation().getLongitude();
        }

        @Override
        public String getTitle() {
            return TransArrival63App.getAppContext().getString(R.string.myLocationHint);
        }

        @Override
        public String getDescription() {
            return "You";
        }
    };




    public UserMarker() {
        super(point);
    }

    @Override
    protected BitmapDescriptor getIcon() {
        Bitmap bitmap = BitmapFactory.decodeResource(
                TransArrival63App.getAppContext().getResources(),
                R.drawable.my_current_position);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    protected boolean isFlat() {
        // Flat icons lie on the map surface and rotate and tilt with it.
        return true;
    }

    @Override
    protected int zIndex() {
        return 0;
    }
}
