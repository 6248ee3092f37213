/*
 * Supplies the map icon for a bus stop, decoding the bus_stop drawable once and sharing the
 * resulting descriptor through the IconViewCashedHolder cache under the key "stopMarker".
 */
package air.ru.samis.pribyvalka63.stopinfo.ui.map;

import air.ru.samis.Pribyvalka63.R;
import air.ru.samis.pribyvalka63.TransArrival63App;
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop;
import air.ru.samis.pribyvalka63.ui.map.IconViewCashedHolder;
import air.ru.samis.pribyvalka63.ui.map.markers.AbsMarker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class StopMarker extends AbsMarker {

    public StopMarker(Stop stop) {
        super(stop);
    }

    @Override
    protected BitmapDescriptor getIcon() {
        // The cache holds descriptors by soft reference, so this lookup returns null both on first
        // use and after the collector has cleared the entry, and either case decodes the drawable
        // again below.
        BitmapDescriptor markerBitmap = IconViewCashedHolder.getInstance().getBitmap("stopMarker");
        if (markerBitmap == null) {
            Bitmap markerBitmapRaw = BitmapFactory.decodeResource(TransArrival63App.getAppContext().getResources(), R.drawable.bus_stop);
            markerBitmap = BitmapDescriptorFactory.fromBitmap(markerBitmapRaw);
            markerBitmap = IconViewCashedHolder.getInstance().put("stopMarker", markerBitmap);
        }
        return markerBitmap;
    }
}
