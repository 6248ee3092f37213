/*
 * Stand-in for Google Play services' location API entry point: the API a GoogleApiClient is built
 * with, and the fused location provider (which hands on to the platform LocationManager).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
