package com.stfalcon.cookorama;

import android.content.ComponentName;

import com.squareup.picasso.PicassoProvider;
import com.stfalcon.cookorama.services.OfflineSpiceService;
import com.stfalcon.cookorama.utils.LocaleHelper;

import org.robolectric.Robolectric;

import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this class in place of the manifest's application class. It does the host's
 * part that Android itself would do: it hands bound services their binder and creates the
 * manifest's content providers.
 */
public class TestCookoramaAPP extends CookoramaAPP {

    @Override
    public void onCreate() {
        // Robolectric sets the resources' configuration back to the test's qualifiers between
        // attachBaseContext and onCreate, which Android does not; the language attachBaseContext
        // applied (already in Locale.getDefault()) is applied again, as the app found it.
        LocaleHelper.setLocale(this, Locale.getDefault().getLanguage());
        super.onCreate();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, OfflineSpiceService.class),
                Robolectric.setupService(OfflineSpiceService.class).onBind(null));
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
