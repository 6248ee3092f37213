/*
 * Stand-in for the Google-Directions-Android library's AbstractRouting: the routing task's base,
 * an AsyncTask, and its travel modes. No directions server can be had here; see Routing.
 */
package com.directions.route;

import android.os.AsyncTask;

import java.util.ArrayList;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    public enum TravelMode {
        WALKING
    }
}
