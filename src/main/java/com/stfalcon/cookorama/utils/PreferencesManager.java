/*
 * Stores a first-launch flag, the access token, the login name and a no-ads flag in the app's
 * default SharedPreferences, which are fetched through CookoramaAPP.getInstance() on every call.
 * Each write opens an editor and calls apply(), which updates the in-memory values at once and
 * writes them to disk in the background.
 */
package com.stfalcon.cookorama.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.stfalcon.cookorama.CookoramaAPP;

public class PreferencesManager {

    private static final String FIRST_LAUNCH = "first_launch";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String LOGIN_NAME = "login_name";
    private static final String IS_NO_ADS = "no_ads";

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CookoramaAPP.getInstance());
    }

    public static boolean isFirstLaunch() {
        // Returns true until setLaunched has stored false.
        return getPreferences().getBoolean(FIRST_LAUNCH, true);
    }

    public static void setLaunched() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(FIRST_LAUNCH, false);
        editor.apply();
    }

    public static String getAccessToken() {
        return getPreferences().getString(ACCESS_TOKEN, "");
    }

    public static void setAccessToken(String token) {
        putString(ACCESS_TOKEN, token);
    }

    public static String getLoginName() {
        return getPreferences().getString(LOGIN_NAME, "");
    }

    public static void setLoginName(String loginName) {
        putString(LOGIN_NAME, loginName);
    }

    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean isAuthorizated() {
        // The user counts as logged in only when the stored token is not empty. logout stores an
        // empty token instead of removing the key, and this check reads that as logged out.
        return getPreferences().getString(ACCESS_TOKEN, "").length() > 0;
    }

    public static void logout() {
        setAccessToken("");
    }

    public static void setIsNoAds() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(IS_NO_ADS, true);
        editor.apply();
    }

    public static boolean isNoAds() {
        // Returns false until setIsNoAds has been called.
        return getPreferences().getBoolean(IS_NO_ADS, false);
    }
}
