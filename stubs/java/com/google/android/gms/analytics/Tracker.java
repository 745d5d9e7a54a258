// A plain stand-in for the Play services analytics Tracker (not served here), written from the
// app's calls: setScreenName(String) and send(Map<String, String>). Nothing leaves the device.
// Every sent hit is logged and kept, in order, in the public list HITS (for tests to read and
// clear): a copy of the sent map plus "propertyId" and "screenName" (the screen name set at the time
// of sending; absent when none was set).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    public static final String KEY_PROPERTY_ID = "propertyId";
    public static final String KEY_SCREEN_NAME = "screenName";

    /**
     * Every hit sent by any tracker, oldest first. Synchronized; iterate it inside
     * synchronized (HITS) { ... }.
     */
    public static final List<Map<String, String>> HITS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String propertyId;
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put(KEY_PROPERTY_ID, propertyId);
        if (screenName != null) {
            hit.put(KEY_SCREEN_NAME, screenName);
        }
        HITS.add(Collections.unmodifiableMap(hit));
        Log.i(TAG, "hit " + hit);
    }
}
