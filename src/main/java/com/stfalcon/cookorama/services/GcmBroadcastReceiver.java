/*
 * Receives GCM broadcasts and hands the intent to GcmIntentService, through the JobIntentService
 * queue on Android O and later or as a wakeful service start on older versions, then reports
 * RESULT_OK.
 */
package com.stfalcon.cookorama.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("Loger","RECEIVE_Notification_cookorama");

        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());

        // Android O limits starting background services, so the queued job path is used there
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GcmIntentService.enqueueWork(context, intent);
        } else {
            startWakefulService(context, (intent.setComponent(comp)));
        }
        setResultCode(Activity.RESULT_OK);
    }
}
