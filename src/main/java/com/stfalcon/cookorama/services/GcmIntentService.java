/*
 * Handles received GCM intents as JobIntentService work. Only ordinary messages that carry "ids",
 * "titles" and "count" extras post a notification, whose title is the count with its plural phrase
 * and whose text lists the blog titles. Tapping it opens MainActivity with the count and, for a
 * single recipe, its id. On Android O and later it posts through a high-importance channel created
 * once per service instance; older versions post without a channel and, from Jelly Bean, with
 * expanded text.
 */
package com.stfalcon.cookorama.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.ui.activity.MainActivity;

public class GcmIntentService extends JobIntentService {

    public static final int NOTIFICATION_ID = 1;
    /**
     * JobIntentService needs the same job id for all work enqueued for this class.
     */
    private static final int JOB_ID = 1000;
    private static final String CHANNEL_ID = "cookorama_ntf";
    private NotificationManager mNotificationManager;
    /**
     * Kept per service instance so the channel is set up only once while that instance lives.
     */
    private NotificationChannel mChannel;

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, GcmIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.i("Loger", "GCM Notification");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Send-error and deleted message types are only logged, and other types are ignored; only
        // plain messages reach the notification.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i("Loger", "Received: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i("Loger", "Received: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i("Loger", "Received: " + extras.toString());
                sendNotification(extras);
            }
        }
        // Releases the wake lock taken by startWakefulService; intents that came through
        // enqueueWork hold no such lock.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // All three extras are required, otherwise nothing is shown.
        if(extras.containsKey("ids") && extras.containsKey("titles") && extras.containsKey("count")){
            String ids = extras.getString("ids");
            // Removes backslashes, double quotes and square brackets, then adds a space after each
            // comma, so ["Soups","Salads"] becomes "Soups, Salads".
            String blogTitle = extras.getString("titles").replaceAll("[\\\\\"\\[\\]]", "").replaceAll(",", ", ");
            // strip the surrounding brackets of the ids list
            String temp = ids.substring(1);
            // Drops the last character as well, so "[12]" gives "12" and "[12,15]" gives "12,15".
            ids = temp.substring(0, temp.length()-1);
            int count = Integer.valueOf(extras.getString("count"));

            Intent notifyIntent = new Intent(this, MainActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("count", count);
            // Only a count of 1 passes an id; for larger counts the activity receives just the
            // count.
            if(count == 1) notifyIntent.putExtra("id", Integer.valueOf(ids));

            // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of any pending intent
            // already made this way, so an earlier notification still showing opens with the
            // latest extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(mChannel == null) {
                    mChannel = new NotificationChannel(CHANNEL_ID, getBaseContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder mNotifyBuilder =  new NotificationCompat.Builder(this, CHANNEL_ID);
                mNotifyBuilder.setContentTitle(declinationCount(count))
                            .setSmallIcon(R.drawable.ic_stat_notify_small)
                            .setContentText(blogTitle)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                Notification notification = mNotifyBuilder.build();
                // A new notification replaces the previous one. NOTIFICATION_ID keeps it apart from
                // the cache download's notification, which uses id 0.
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            } else {
                // Below Android O the builder takes no channel id.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_notify_small)
                        .setContentTitle(declinationCount(count))
                        .setContentText(blogTitle)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(contentIntent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The expanded text puts each title on its own line, turning "Soups, Salads"
                    // into "Soups" and "Salads".
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(blogTitle.replaceAll(", ", "\n")));
                }
                mBuilder.setAutoCancel(true);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }
    }

    /**
     * Chooses the plural string for the count: 2 to 4 and from 21 up use new_recipe1, 5 to 20 use
     * new_recipe2, and 1 or less use new_recipe3.
     */
    private String declinationCount(int n){
        if(n > 1 && n < 5){
            return String.valueOf(n) + " " + getString(R.string.new_recipe1);
        } else if(n >= 5 && n < 21) {
            return String.valueOf(n) + " " + getString(R.string.new_recipe2);
        } else if(n <= 1){
            return String.valueOf(n) + " " + getString(R.string.new_recipe3);
        } else if(n >= 21){
            return String.valueOf(n) + " " + getString(R.string.new_recipe1);
        } else {
            return "";
        }
    }
}
