// A plain stand-in for the Play services ads AdRequest (not served here), written from the app's
// calls: new AdRequest.Builder().build(). It carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
