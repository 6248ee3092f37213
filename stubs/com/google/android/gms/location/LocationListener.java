/*
 * Stand-in for Google Play services' location API: receives the fixes the fused location API hands
 * on from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
