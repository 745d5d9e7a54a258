package com.stfalcon.cookorama.entities.Retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * The "response" part of a login or registration answer: the access token under "hash".
 */
public class LoginResponse {

    @SerializedName("hash")
    private String hash;

    public String getHash() {
        return hash;
    }
}
