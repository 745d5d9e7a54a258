// A plain stand-in for Play services GCM (not served here), written from the app's calls:
// getInstance(Context), getMessageType(Intent), the MESSAGE_TYPE_* constants, and
// register(senderIds...) (to be called off the main thread). Nothing leaves the device:
// - register hands out a device-local id ("local-" plus a random UUID), made on the first call and
//   kept in the SharedPreferences file "gcm_stand_in" of the app, so later calls return the same id.
//   It throws IOException when no sender id is given.
// - getMessageType returns the intent's "message_type" extra, else MESSAGE_TYPE_MESSAGE.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "message";
    public static final String MESSAGE_TYPE_DELETED = "deleted";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String PREFERENCES_FILE = "gcm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final Object LOCK = new Object();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return new GoogleCloudMessaging(appContext != null ? appContext : context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id given");
        }
        synchronized (LOCK) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_REGISTRATION_ID, null);
            if (id == null) {
                id = "local-" + UUID.randomUUID().toString();
                if (!preferences.edit().putString(KEY_REGISTRATION_ID, id).commit()) {
                    throw new IOException("cannot store the registration id");
                }
            }
            return id;
        }
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
