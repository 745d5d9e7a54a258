package com.stfalcon.cookorama.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language ("ru", "uk" or "en") to the default Locale and to the resources' configuration,
 * and remembers the last one applied.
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
     * Remembers the language and applies it: Locale.getDefault() changes at once, and the given
     * context's resources and the application's are updated in place, so the app's own string
     * lookups (e.g. the ingredient names compared with the server's) follow the new language. The
     * same context is returned.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context application = context.getApplicationContext();
        if (application != null && application != context) {
            updateResources(application.getResources(), locale);
        }
        return context;
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
