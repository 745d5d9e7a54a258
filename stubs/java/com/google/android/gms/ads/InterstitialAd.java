// A plain stand-in for the Play services ads InterstitialAd (not served here), written from the
// app's calls: InterstitialAd(Context), setAdUnitId, loadAd(AdRequest), isLoaded, show and
// setAdListener. Nothing is fetched and no ad screen opens:
// - loadAd loads a blank ad on the next turn of the main looper: isLoaded becomes true, then the
//   listener hears onAdLoaded. It never fails.
// - show, when an ad is loaded, uses it up (isLoaded becomes false) and, on later turns of the main
//   looper, reports onAdOpened and then onAdClosed. Without a loaded ad it does nothing.
// Every callback goes to the listener set at the time it is delivered, as the app sets or replaces
// its listener right after loadAd and show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.d(TAG, "blank ad loaded for " + adUnitId);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.d(TAG, "show: no ad loaded");
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
