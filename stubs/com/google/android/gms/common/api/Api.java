/*
 * Stand-in for Google Play services' common API: names an API a GoogleApiClient is built with
 * (LocationServices.API). It carries nothing else.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
