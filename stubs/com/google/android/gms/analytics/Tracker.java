// Stand-in for the Google Analytics service (no registry serves it), written from the project's callers.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the screen name and every hit sent (a copy of its fields, "&cd" = the screen name), and logs each hit.
 */
public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public String get(String key) {
        return fields.get(key);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        // Only the screen name is copied into the hit, not "&tid", whereas the real tracker merges
        // all its fields.
        hit.put("&cd", fields.get("&cd"));
        hits.add(hit);
        Log.i("Tracker", hit.toString());
    }
}
