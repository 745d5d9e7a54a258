package com.stfalcon.cookorama.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Author of a comment, as the comment list sends it (user[user_id], user[user_login],
 * user[user_profile_avatar]).
 */
public class User {

    @SerializedName("user_id")
    private int userId;
    @SerializedName("user_login")
    private String userLogin;
    @SerializedName("user_profile_avatar")
    private String userProfileAvatar;

    public int getUserId() {
        return userId;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getUserProfileAvatar() {
        return userProfileAvatar;
    }
}
