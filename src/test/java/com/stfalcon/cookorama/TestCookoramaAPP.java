package com.stfalcon.cookorama;

import android.content.ComponentName;

import com.octo.android.robospice.UncachedSpiceService;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this class in place of the manifest's application class. It does the host's
 * part that Android itself would do: it hands bound services their binder and creates the
 * manifest's content providers.
 */
public class TestCookoramaAPP extends CookoramaAPP {

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, UncachedSpiceService.class),
                Robolectric.setupService(UncachedSpiceService.class).onBind(null));
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
