/*
 * Marker for a Building that decodes the map_home drawable into a new bitmap on every getIcon
 * call, and hides the snippet by returning an empty description instead of the building's own.
 */
package air.ru.samis.pribyvalka63.ui.map.markers;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.search.Building;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class BuildingMarker extends AbsMarker{

    BuildingMarker(Building building) {
        super(building);
    }

    @Override
    protected BitmapDescriptor getIcon() {
        Bitmap bitmap = BitmapFactory.decodeResource(
                TransArrival63App.getAppContext().getResources(),
                R.drawable.map_home);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Overrides the metadata description so the info window shows no snippet.
     */
    @Override
    public String getDescription() {
        return "";
    }
}
