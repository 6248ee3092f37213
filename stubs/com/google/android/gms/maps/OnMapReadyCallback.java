/*
 * Stand-in for Google Play services' maps API: receives the GoogleMap of a SupportMapFragment once
 * the fragment's view exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
