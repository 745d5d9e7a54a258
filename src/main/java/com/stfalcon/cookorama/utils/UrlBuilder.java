/*
 * Builds request URLs from HOST, a language segment and an endpoint. When the user is logged in,
 * the stored access token is added as a hash parameter, and placeholder keys are then substituted.
 * It also rewrites image URLs to pick one of a fixed set of sizes. getInstance creates a single
 * instance lazily.
 */
package com.stfalcon.cookorama.utils;

import android.util.Log;

import java.util.Locale;
import java.util.Map;

public class UrlBuilder {

    /**
     * Read once, when the class loads; the recipes.host system property overrides the default.
     */
    public final static String HOST = System.getProperty("recipes.host", "https://cookorama.net/");
    private static final String LANG_EN_HTTP = "en";
    private static final String LANG_RU_HTTP = "ru";
    private static final String LANG_UK_HTTP = "uk";

    private static UrlBuilder instance;
    private static final String HASH = "&hash=";
    private static final String machKey = "_size";

    /**
     * Must stay in descending order, because buildImageUrl walks it from largest to smallest.
     */
    private static int imageSizes[] = {
            1240,
            800,
            540,
            375,
            200
    };

    public String buildUrl(String endPoint, Map<String, ?> variableMap) {
        String finalUrl;
        if (PreferencesManager.isAuthorizated()) {
            finalUrl = HOST + getLanguage() + endPoint + HASH + PreferencesManager.getAccessToken();
        } else {
            finalUrl = HOST + getLanguage() + endPoint;
        }

        // Substitution runs over the whole URL, token included, and replaces every occurrence of
        // each key with its value's toString().
        for (Map.Entry<String, ?> entry : variableMap.entrySet()) {
            finalUrl = finalUrl.replace(entry.getKey(), entry.getValue().toString());
        }
        Log.i("URL", hideToken(finalUrl));
        return finalUrl;
    }

    public String buildUrl(String endPoint) {
        String finalUrl;
        if (PreferencesManager.isAuthorizated()) {
            finalUrl = HOST + getLanguage() + endPoint + HASH + PreferencesManager.getAccessToken();
        } else {
            finalUrl = HOST + getLanguage() + endPoint;
        }
        Log.i("URL", hideToken(finalUrl));
        return finalUrl;
    }

    // Masks the access token appended after the hash parameter before logging
    private static String hideToken(String url) {
        int hashIndex = url.lastIndexOf(HASH);
        // Masks everything after the last hash marker, later parameters included. Callers of
        // buildUrl still get the unmasked URL.
        return hashIndex < 0 ? url : url.substring(0, hashIndex + HASH.length()) + "***";
    }

    public static String getLanguage() {
        // Any default locale language other than ru or uk falls back to en.
        if (Locale.getDefault().getLanguage().equals(LANG_RU_HTTP)) {
            return LANG_RU_HTTP + "/";
        } else if (Locale.getDefault().getLanguage().equals(LANG_UK_HTTP)) {
            return LANG_UK_HTTP + "/";
        } else {
            return LANG_EN_HTTP + "/";
        }
    }

    public static UrlBuilder getInstance() {
        if (instance == null) {
            instance = new UrlBuilder();
        }
        return instance;
    }

    public String buildImageUrl(String url, int imageWidth) {
        // Replaces the _size marker with the smallest listed size strictly above imageWidth, so
        // 600 gives _800x800 and 800 gives _1240x1240. A width of 1240 or more, a width below 200,
        // or a URL without the marker is returned unchanged.
        if (imageWidth < imageSizes[0] && url.contains(machKey)) {
            int lastSize = imageSizes[0];
            for (int curentSize : imageSizes) {
                if (imageWidth >= curentSize) {
                    return url.replace(machKey, makeWidthIndex(lastSize));
                }
                lastSize = curentSize;
            }
        }
        return url;
    }

    private String makeWidthIndex(int sizes) {
        return "_" + sizes + "x" + sizes;
    }
}
