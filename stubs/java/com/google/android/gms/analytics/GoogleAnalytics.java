// A plain stand-in for the Play services analytics API (not served here), written from the app's
// calls: GoogleAnalytics.getInstance(context).newTracker(propertyId). Nothing leaves the device;
// the trackers keep their hits in Tracker.HITS.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
