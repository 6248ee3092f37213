/*
 * Stand-in for Google Play services' fused location provider: with no Play services program to
 * fuse sensors, it hands on to the platform LocationManager of the client's context. The last
 * location is the newest of the GPS, network and fused last known fixes; updates come from the GPS
 * provider, and the network provider when it is enabled, on the given looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] LAST_KNOWN = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : LAST_KNOWN) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue; // no permission for, or no such, provider: it has nothing to give
            }
            if (location != null && (best == null || location.getTime() > best.getTime()
                    || location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Priority and fastest interval are ignored here, where Play services weighs them, and nothing
     * is returned, where Play services returns a PendingResult.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener, Looper looper) {
        LocationManager manager = manager(client);
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
        forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        long minTime = request.getInterval();
        float minDistance = request.smallestDisplacement();
        if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forwarder,
                    looper);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, forwarder,
                    looper);
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
