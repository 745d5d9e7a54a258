// A plain stand-in for the Fabric SDK (not served here), written from the app's calls: the app only
// calls Fabric.with(Context, new Crashlytics()) at start. Nothing is reported anywhere; the call is
// only logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        Log.d(TAG, "with: " + kits.length + " kit(s), nothing is reported (stand-in)");
    }
}
