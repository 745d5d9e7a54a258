package com.stfalcon.cookorama.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.entities.ResultRegId;
import com.stfalcon.cookorama.entities.ResultTask;
import com.stfalcon.cookorama.services.OfflineSpiceService;
import com.stfalcon.cookorama.services.SpiceDataService;

import java.io.IOException;

/**
 * Screen with its own RoboSpice manager, started in onStart and stopped in onStop. It also
 * registers the device for push messages and sends the registration id with the app language.
 */
public class BaseSpiceActivity extends BaseActivity {

    /**
     * Project number the push registration is made for.
     */
    public static final String SENDER_ID = "000000000000";
    private static final String LOG_TAG = "BaseSpiceActivity";

    private SpiceManager spiceManager = new SpiceManager(OfflineSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers once; a send that did not succeed is tried again on the next screen start.
        if (!CookoramaAPP.getInstance().regIdIsSended()) {
            sendDeviceLang();
        }
    }

    @Override
    protected void onStart() {
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Gets the push registration id off the main thread, then sends it to the server; the service
     * adds the language saved in the settings. Until the server confirms, the id counts as not
     * sent, so a send lost with this screen (e.g. when it is recreated for a new language) is
     * repeated on the next screen start.
     */
    public void sendDeviceLang() {
        if (CookoramaAPP.getInstance().regIdIsSended()) {
            CookoramaAPP.getInstance().regIdSended(false);
        }
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String regId = null;
                try {
                    regId = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
                } catch (IOException e) {
                    Log.i(LOG_TAG, "Push registration failed: " + e.getMessage());
                }
                if (regId == null || regId.length() == 0) {
                    return;
                }
                final String id = regId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendRegId(id);
                    }
                });
            }
        }).start();
    }

    private void sendRegId(String regId) {
        Bundle bundle = new Bundle();
        bundle.putString(SpiceDataService.DATA, regId);
        SpiceDataService request = new SpiceDataService(this, SpiceDataService.SEND_DEVICE, bundle);
        spiceManager.execute(request, new RequestListener<ResultTask>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.i(LOG_TAG, "Sending the device failed: " + spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(ResultTask resultTask) {
                if (resultTask == null || resultTask.getType() != SpiceDataService.SEND_DEVICE
                        || !(resultTask.getResult() instanceof String)) {
                    return;
                }
                if (isSendSucceeded((String) resultTask.getResult())) {
                    CookoramaAPP.getInstance().regIdSended(true);
                }
            }
        });
    }

    /**
     * The answer is {"response":{"result":...}}. It counts as success when "result" is present and
     * is not false, 0, "error" or empty. A failed call gives "" and counts as not sent.
     */
    private static boolean isSendSucceeded(String json) {
        ResultRegId resultRegId;
        try {
            resultRegId = new Gson().fromJson(json, ResultRegId.class);
        } catch (RuntimeException e) {
            // JsonParseException for malformed answers, IllegalStateException for odd shapes
            return false;
        }
        if (resultRegId == null || resultRegId.response == null || resultRegId.response.result == null) {
            return false;
        }
        String result = resultRegId.response.result.trim();
        return result.length() > 0 && !"false".equalsIgnoreCase(result) && !"0".equals(result)
                && !"error".equalsIgnoreCase(result);
    }
}
