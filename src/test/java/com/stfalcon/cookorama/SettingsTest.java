/*
 * Exercises the settings screen reached from the main screen: the language, the cache size,
 * downloading categories for offline use, the no-ads purchase and the donate dialog that follows
 * an ad. Helpers open settings through a Robolectric controller and pick a language in the spinner
 * dialog. They also tick a category in the cache dialog and wait for the done notification, and
 * feed a purchase result back to the activity. Notifications, connectivity and dialogs are read
 * through Robolectric shadows. A paid purchase is simulated only in the test that installs
 * ShadowPaidWalletBilling.
 */
package com.stfalcon.cookorama;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.evrobex.sdk.billing.WalletBilling;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.ui.activity.SettingsActivity;
import com.stfalcon.cookorama.utils.PreferencesManager;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on AppTest for starting the main screen, waiting, tapping list items, reading texts and
 * the SERVER it exposes.
 */
public class SettingsTest extends AppTest {

    @Test
    public void settingsShowsLanguageCacheSizeAndAccountAndNoAdsRowsAndBackReturnsToMain() {
        MainActivity main = startMain();
        // Saving 1,250,000 filler characters makes the cache row read "1,25 mb", with a comma as
        // the decimal mark.
        CookoramaAPP.getInstance().saveDataToCache("filler", StringUtils.repeat('x', 1250000));
        SettingsActivity settings = openSettings(main).get();
        View root = settings.getWindow().getDecorView();
        assertEquals("Українська", text(root, R.id.tv_language));
        assertEquals("1,25 mb", text(root, R.id.tv_cache));
        assertEquals(View.VISIBLE, root.findViewById(R.id.group_auth).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_donate).getVisibility());
        // Without paid billing the price text is empty, yet the no-ads row is still shown.
        assertEquals("", text(root, R.id.tv_donate_price));
        settings.onBackPressed();
        // Back from settings starts the main screen rather than only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingRussianSavesItSendsTheDeviceAndContentComesInRussian() throws Exception {
        MainActivity main = startMain();
        // The registration id is taken first so that the device entry the server records can be
        // looked up by it later.
        final String regId = GoogleCloudMessaging.getInstance(main).register(BaseSpiceActivity.SENDER_ID);
        ActivityController<SettingsActivity> controller = openSettings(main);
        SettingsActivity settings = controller.get();

        // Choosing Ukrainian, which the settings row already shows, keeps the same activity
        // instance, so nothing is recreated.
        chooseLanguage(settings, CookoramaAPP.SETTINGS_ID_LANG_UKRAINIAN);
        assertSame(settings, controller.get());

        // Switching to Russian stores the choice, reports it to the server under this device's id
        // and recreates the activity, whose strings then come in Russian.
        chooseLanguage(settings, CookoramaAPP.SETTINGS_ID_LANG_RUSSIAN);
        assertEquals(CookoramaAPP.SETTINGS_ID_LANG_RUSSIAN, CookoramaAPP.getInstance().getApplicationLanguageFromPrefs());
        waitUntil(() -> "russian".equals(SERVER.devices().get(regId)));
        assertNotSame(settings, controller.get());
        assertEquals("Язык", controller.get().getString(R.string.settings_language));

        controller.get().onBackPressed();
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        // A new main screen is built from the intent that back started, and it reloads the four
        // categories with Russian titles.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        waitUntil(() -> grid(again).getCount() == 4);
        assertEquals("Выпечка", ((CatalogItem) grid(again).getAdapter().getItem(0)).getTitles());
    }

    @Test
    public void cachingACategoryDownloadsAllItsRecipesWithNotifications() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main).get();
        // Position 2 in the cache dialog is a category of 30 recipes, among them 301 and 330;
        // recipe 101 from another category stays uncached.
        cacheCategory(settings, 2, 30);
        assertTrue(CookoramaAPP.getInstance().isRecipeInCache(301));
        assertTrue(CookoramaAPP.getInstance().isRecipeInCache(330));
        assertFalse(CookoramaAPP.getInstance().isRecipeInCache(101));
        // The progress, reposted for every recipe, comes on a silent channel; the done notice sounds.
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("SpiceDataServiceProgress").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                manager.getNotificationChannel(notifications().getNotification(0).getChannelId()).getImportance());
    }

    @Test
    public void offlineTheCacheServesCategoriesListsAndCachedRecipesOnly() {
        final MainActivity main = startMain();
        // Visiting category 1 online leaves its list in the cache, but recipe 101 itself is never
        // opened, so it has no cached page.
        tapItem(grid(main), positionOf(grid(main), 1));
        waitUntil(() -> positionOf(grid(main), 101) >= 0);
        SettingsActivity settings = openSettings(main).get();
        cacheCategory(settings, 2, 30);
        // From here on there is no active network, so everything that still loads comes from the
        // cache.
        goOffline();

        settings.onBackPressed();
        final MainActivity offline = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        waitUntil(() -> grid(offline).getCount() == 4);
        // Offline, the category holding the cached recipe 301 still lists it, and the recipe opens
        // with its title.
        tapItem(grid(offline), positionOf(grid(offline), 3));
        waitUntil(() -> grid(offline).getCount() == 24);
        tapItem(grid(offline), positionOf(grid(offline), 301));
        FullRecipeActivity recipe = startRecipe(shadowOf(offline).getNextStartedActivity());
        assertEquals("Овочевий салат", text(recipe.getWindow().getDecorView(), R.id.tv_title));

        // Two back presses take the main screen back to its four categories.
        offline.onBackPressed();
        offline.onBackPressed();
        waitUntil(() -> grid(offline).getCount() == 4);
        tapItem(grid(offline), positionOf(grid(offline), 1));
        waitUntil(() -> grid(offline).getCount() == 3);
        tapItem(grid(offline), positionOf(grid(offline), 101));
        // The listed but uncached recipe 101 only gives the check-internet toast, and no recipe
        // screen starts.
        waitUntil(() -> offline.getString(R.string.check_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void cacheDialogWithNothingTickedOrOfflineStartsNoDownload() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main).get();
        // Done with nothing ticked just closes the dialog.
        settings.findViewById(R.id.rl_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());

        settings.findViewById(R.id.rl_cache).performClick();
        dialog = ShadowDialog.getLatestDialog();
        tapItem((ListView) dialog.findViewById(R.id.list), 1);
        // Losing the network after ticking makes Done show the check-internet toast and keep the
        // dialog open. Even after 500 ms, no notification has been posted.
        goOffline();
        dialog.findViewById(R.id.tv_done).performClick();
        waitUntil(() -> settings.getString(R.string.check_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        settle(500);
        assertNull(notifications().getNotification(0));
    }

    @Test
    public void unpaidPurchaseSetsNoFlagAndTheRowStays() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main).get();
        // With the default billing, an OK result naming the SKU leaves the no-ads flag unset and
        // the row visible.
        buyNoAds(settings);
        assertFalse(PreferencesManager.isNoAds());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_donate).getVisibility());
    }

    @Test
    @Config(shadows = ShadowPaidWalletBilling.class, instrumentedPackages = "com.evrobex.sdk.billing")
    public void paidPurchaseSetsTheFlagHidesTheRowAndStopsTheAds() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main).get();
        assertEquals(ShadowPaidWalletBilling.PRICE, text(settings.getWindow().getDecorView(), R.id.tv_donate_price));
        buyNoAds(settings);
        assertTrue(PreferencesManager.isNoAds());
        assertEquals(View.GONE, settings.findViewById(R.id.rl_donate).getVisibility());

        // With the flag set, letting a category's ad delay pass brings up no dialog.
        openCategoryAndWaitForTheAd(main, 0, 3);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adClosingShowsTheDonateDialogOnceAndBuyStartsThePurchase() {
        MainActivity main = startMain();
        // The donate dialog shows the donate text with an empty price. Buy starts the purchase for
        // a result and closes the dialog.
        openCategoryAndWaitForTheAd(main, 0, 3);
        Dialog donate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.donate_dialog_text, ""), text(donate.getWindow().getDecorView(), R.id.subject));
        donate.findViewById(R.id.btn_buy).performClick();
        assertEquals(WalletBilling.ACTION_PURCHASE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertFalse(donate.isShowing());

        main.onBackPressed();
        waitUntil(() -> grid(main).getCount() == 4);
        // A second category's ad shows no new dialog: the latest dialog is still the first one.
        openCategoryAndWaitForTheAd(main, 1, 2);
        assertSame(donate, ShadowDialog.getLatestDialog());
    }

    // helpers

    static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // The click's started intent is turned into a live settings activity. Draining the main
        // looper lets posted work finish before the caller reads the views.
        main.findViewById(R.id.tv_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void chooseLanguage(SettingsActivity settings, int language) {
        settings.findViewById(R.id.rl_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(language);
        dialog.findViewById(R.id.tv_positive_button).performClick();
        // Idling runs what the positive button posted before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Ticks the category at the position in the cache dialog, taps Done and waits for the done
     * notification's count of its recipes.
     */
    static void cacheCategory(SettingsActivity settings, int position, int recipes) {
        settings.findViewById(R.id.rl_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // The cache dialog lists the four categories.
        assertEquals(4, list.getCount());
        tapItem(list, position);
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());
        // The expected text is the plural string for the recipe count, with that count filled in.
        // Because progress notifications are reposted along the way, the wait ends only once the
        // notification at index 0 carries this done text.
        final String done = settings.getResources().getQuantityString(R.plurals.finish_numberOfrecipes, recipes, recipes);
        waitUntil(() -> notifications().getNotification(0) != null
                && done.equals(String.valueOf(notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    private static void buyNoAds(SettingsActivity settings) {
        settings.findViewById(R.id.rl_donate).performClick();
        // The click must start the billing purchase for a result. RESULT_OK is returned with the
        // SKU of the request, as a completed payment would return it.
        Intent purchase = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(WalletBilling.ACTION_PURCHASE, purchase.getAction());
        shadowOf(settings).receiveResult(purchase, Activity.RESULT_OK,
                new Intent().putExtra(WalletBilling.EXTRA_SKU, purchase.getStringExtra(WalletBilling.EXTRA_SKU)));
        // Runs whatever the result handling posted, such as hiding the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the category at the position, waits for its recipes and lets the ad's delay pass. */
    private static void openCategoryAndWaitForTheAd(final MainActivity main, int position, final int recipes) {
        tapItem(grid(main), position);
        waitUntil(() -> grid(main).getCount() == recipes);
        // Advancing the main looper by one second lets the ad's delayed post run, and idle then
        // runs what that post queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        // The shadow exposes posted notifications by index; index 0 is read as the latest in these
        // tests.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The host's connection goes away: no active network. */
    private static void goOffline() {
        // Every later connectivity check in this test sees no active network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
