package com.stfalcon.cookorama.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language ("ru", "uk" or "en") to the default Locale and to a context's
 * configuration, and remembers the last one applied.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "LocaleHelper.SelectedLanguage";

    /**
     * For attachBaseContext: applies the remembered language, or defaultLanguage when none was
     * chosen yet, and returns the context to attach.
     */
    public static Context onAttach(Context base, String defaultLanguage) {
        String language = getPreferences(base).getString(SELECTED_LANGUAGE, defaultLanguage);
        return setLocale(base, language);
    }

    /**
     * Remembers the language and applies it. Locale.getDefault() changes at once; on API 24+ the
     * returned context carries the new configuration, below that the given context's resources
     * are updated in place and the same context is returned.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return updateResourcesLegacy(context, language);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
