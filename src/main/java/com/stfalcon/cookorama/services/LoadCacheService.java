/*
 * A bound Android service whose only work in this code is to put up a foreground notification
 * while recipes are cached. A client binds, takes the service instance from
 * LoadCacheServiceBinder.getService and calls startLoadRecipes, which builds the notification and
 * moves the service to the foreground. Tapping the notification brings MainActivity forward.
 */
package com.stfalcon.cookorama.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.ui.activity.MainActivity;

public class LoadCacheService extends Service {
    public LoadCacheServiceBinder binder = new LoadCacheServiceBinder();
    /**
     * Foreground notification id; startForeground requires it to be non-zero.
     */
    private final int NOTIFICATION = 1222111;

    public LoadCacheService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Local binder that hands the service object itself to clients in the same process.
     */
    public class LoadCacheServiceBinder extends Binder {
        public LoadCacheService getService() {
            return LoadCacheService.this;
        }
    }

    public void startLoadRecipes() {
        startForeground(NOTIFICATION, makeNotification());
    }

    public Notification makeNotification() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of its task instead
        // of stacking a new one. NEW_TASK lets the intent start an activity from outside an
        // activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With FLAG_UPDATE_CURRENT, repeated calls update the same pending intent, identified by
        // request code 1, instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"LoadCacheService")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Caching recipes")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent);
          // The notification is removed when the user taps it.
          builder.setAutoCancel(true);

        return builder.build();
    }

}
