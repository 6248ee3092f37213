/*
 * Stand-in for Google Play services' common API: tells whether Play services can be used. The
 * stand-ins in this tree do their work on the device itself, so they are always available and the
 * app takes its map and fused-location paths.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Unlike Play services' check, this never reports missing or outdated services.
        return ConnectionResult.SUCCESS;
    }
}
