/*
 * Process-wide cache of marker views and bitmap descriptors keyed by string id. Each value is held
 * by soft reference, so the garbage collector may reclaim it under memory pressure, and a cleared
 * entry then reads as a miss.
 */
package air.ru.samis.pribyvalka63.ui.map;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class IconViewCashedHolder {
    private static IconViewCashedHolder instance;

    private final Map<String, SoftReference<View>> cashedViewMap = new HashMap<>();
    private final Map<String, SoftReference<BitmapDescriptor>> bitmapMap = new HashMap<>();

    private IconViewCashedHolder() {

    }

    public static IconViewCashedHolder getInstance() {
        // Created lazily on the first call, with no locking.
        if (instance == null)
            instance = new IconViewCashedHolder();

        return instance;
    }

    public View get(String id) {
        View view = null;

        // Returns null both for an unknown id and for an id whose referent was cleared, and the
        // stale entry stays in the map until put overwrites it.
        if (cashedViewMap.containsKey(id)) {
            SoftReference<View> ref = cashedViewMap.get(id);
            view = ref.get();

            if (view != null)
                return view;
        }

        return null;
    }

    public BitmapDescriptor getBitmap(String id) {
        BitmapDescriptor descr = null;

        if (bitmapMap.containsKey(id)) {
            SoftReference<BitmapDescriptor> ref = bitmapMap.get(id);
            descr = ref.get();

            if (descr != null)
                return descr;
        }

        return null;
    }

    public View put(String id, View view) {
        cashedViewMap.put(id, new SoftReference<View>(view));
        return view;
    }

    /**
     * Returns its argument so a caller can store and use the value in one expression, and a later
     * put with the same id replaces the old entry.
     */
    public BitmapDescriptor put(String id, BitmapDescriptor descr) {
        bitmapMap.put(id, new SoftReference<BitmapDescriptor>(descr));
        return descr;
    }
}
