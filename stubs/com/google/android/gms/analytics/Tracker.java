/*
 * Stand-in for Google Play services' Analytics Tracker: keeps the hits it is sent, in order, in the
 * public list hits (for tests to read). Like the real tracker it adds to each hit what was set on
 * it: the screen name ("&cd"), the tracking id ("&tid") and advertising-id collection ("&ate").
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private final String trackingId;
    private volatile String screenName;
    private volatile boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        if (advertisingIdCollection) {
            hit.put("&ate", "1");
        }
        hit.putAll(params);
        hits.add(hit);
    }
}
