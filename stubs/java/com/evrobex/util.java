// A plain stand-in for the evrobex SDK's util class (not served here), written from the app's
// call: util.startPOA(application, applicationContext) at start, before Application.super.onCreate.
// It starts nothing; the call is only logged.
package com.evrobex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class util {

    private util() {
    }

    public static void startPOA(Application application, Context context) {
        Log.d("evrobex", "startPOA: nothing started (stand-in)");
    }
}
