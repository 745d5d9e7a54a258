/*
 * Starts MainActivity under Robolectric and checks what the application and activity set up on
 * launch and which dialog each kind of start shows. The first test starts with default preferences
 * and expects the language prompt. The second marks the language as chosen and expects the
 * new-capability dialog, then the cached-categories dialog. Both tests wait for the catalog grid
 * to reach four items before they finish, so the asynchronous catalog load completes inside the
 * test.
 */
package com.stfalcon.cookorama;

import android.app.Dialog;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start-up of the application class and MainActivity, and the first-run dialogs. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunOpensTheCatalogWithTheDrawerAndAsksForTheLanguage() {
        // setup() takes the activity through create, start, resume and visible, so the
        // application's static setup and the first dialog exist before any assertion runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(CookoramaAPP.museoSansCyrl500);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("fonts/font_five.ttf", CalligraphyConfig.get().getFontPath());
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer_menu);
        // A ListView's count includes its header and footer views, so footers are subtracted to
        // count only the menu rows.
        assertEquals(4, drawer.getCount() - drawer.getFooterViewsCount());
        assertEquals(activity.getString(R.string.drawer_settings), text(activity.getWindow().getDecorView(), R.id.tv_settings));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_CATALOG_TAG));
        // getLatestDialog returns the most recently created dialog, which on a first run must be
        // the language prompt.
        assertEquals(activity.getString(R.string.language_select_dialog_title), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        waitUntil(() -> grid(activity).getCount() == 4);
    }

    @Test
    public void laterRunShowsTheNewCapabilityOnceAndItsDoneOffersTheCachedCategories() {
        // With the language marked as chosen, the start skips the language prompt and the latest
        // dialog is the capability one instead.
        CookoramaAPP.getInstance().saveIsApplicationLanguageEnabledToPrefs(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> grid(activity).getCount() == 4);
        Dialog capability = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.new_ability_title), text(capability.getWindow().getDecorView(), R.id.tv_title));

        // Tapping done must open the next dialog, a list with one row for each of the four catalog
        // categories.
        capability.findViewById(R.id.tv_done).performClick();
        Dialog cache = ShadowDialog.getLatestDialog();
        assertEquals(4, ((ListView) cache.findViewById(R.id.list)).getAdapter().getCount());

        // A second launch must create no new dialog: the latest dialog is still the same instance,
        // so the capability prompt appears only once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> grid(again).getCount() == 4);
        assertSame(cache, ShadowDialog.getLatestDialog());
    }
}
