// A plain stand-in for the Play services ads AdListener (not served here), written from the app's
// calls: the app overrides these four callbacks and calls their (empty) super methods.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
