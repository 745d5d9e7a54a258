/*
 * Request base whose hash field starts as the access token read from PreferencesManager when the
 * object is built; setHash can replace it.
 */
package com.stfalcon.cookorama.entities.Retrofit;

import com.stfalcon.cookorama.utils.PreferencesManager;

public class BaseRequest {

    private String hash = PreferencesManager.getAccessToken();

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
