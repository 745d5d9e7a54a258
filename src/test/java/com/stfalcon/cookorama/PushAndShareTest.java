/*
 * Covers push handling and sharing end to end. Pushes are built as the messaging receiver expects
 * them and are passed through deliver, which broadcasts each one and then runs the service's
 * handler directly. The tests then read the posted notifications and start MainActivity with the
 * intent saved inside the notification's PendingIntent, as a tap would. The sharing tests fake
 * installed apps through the shadow package manager, tap rows of the share dialog and inspect the
 * intent each tap started.
 */
package com.stfalcon.cookorama;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.stfalcon.cookorama.services.GcmIntentService;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.utils.Extras;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test relies on AppTest for its fake SERVER, its wait helpers and the first-run dialog
 * skipping.
 */
public class PushAndShareTest extends AppTest {

    @Test
    public void firstStartRegistersTheDeviceOnceAndLaterStartsSendNothing() throws Exception {
        MainActivity main = startMain();
        // The registration id returned here is the key under which the test server records the
        // device and its language.
        final String regId = GoogleCloudMessaging.getInstance(main).register(BaseSpiceActivity.SENDER_ID);
        waitUntil(() -> CookoramaAPP.getInstance().regIdIsSended());
        assertEquals("ukrainian", SERVER.devices().get(regId));

        // Switching the language and starting again must not re-send the registration: after a
        // one-second settle the server still holds the first language.
        CookoramaAPP.getInstance().saveApplicationLanguageToPrefs(CookoramaAPP.SETTINGS_ID_LANG_ENGLISH);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        assertEquals("ukrainian", SERVER.devices().get(regId));
    }

    @Test
    public void pushOfThreeRecipesRaisesOneNotificationThatOpensNewRecipes() throws Exception {
        skipFirstRunDialogs();
        // Ids and titles travel as JSON arrays in string extras, and the count travels as a
        // string.
        deliver(push("[301,101,401]", "[\"Салати\",\"Випічка\",\"Напої\"]", "3"));
        List<Notification> all = notifications().getAllNotifications();
        assertEquals(1, all.size());
        // The title takes the plural form for three, while one recipe gives the singular form
        // checked in the next test; the text joins the titles with a comma and a space.
        assertEquals("3 нові рецепти", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Салати, Випічка, Напої", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent unwraps the PendingIntent, so the activity starts with exactly the intent
        // a tap on the notification would deliver.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(all.get(0).contentIntent).getSavedIntent()).setup().get();
        waitUntil(() -> grid(main).getCount() == 24);
        assertEquals(main.getString(R.string.new_recipes), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pushOfOneRecipeOpensThatRecipeOnTop() throws Exception {
        skipFirstRunDialogs();
        deliver(push("[101]", "[\"Випічка\"]", "1"));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("1 новий рецепт", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // With a single id, MainActivity immediately starts FullRecipeActivity for that id rather
        // than listing it.
        Intent recipe = shadowOf(main).getNextStartedActivity();
        assertEquals(FullRecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(101, recipe.getIntExtra(FullRecipeActivity.RECIPE_ID_EXTRA, -1));
    }

    @Test
    public void pushOfOneRecipeOpensThatRecipeAlsoWhenTheAppIsAlreadyOpen() throws Exception {
        skipFirstRunDialogs();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        deliver(push("[101]", "[\"Випічка\"]", "1"));
        // newIntent hands the notification intent to the running activity through onNewIntent, the
        // path used when the app is already open.
        app.newIntent(shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(101, shadowOf(app.get()).getNextStartedActivity().getIntExtra(FullRecipeActivity.RECIPE_ID_EXTRA, -1));
    }

    @Test
    public void afterANotificationStartBackReturnsToNewRecipesAndTheDrawerStillOpensTheCatalog() throws Exception {
        skipFirstRunDialogs();
        deliver(push("[301,101,401]", "[\"Салати\",\"Випічка\",\"Напої\"]", "3"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.lv_drawer_menu);
        // Leaving the new-recipes screen for favorites and pressing back must select the
        // new-recipes row again, and the catalog row must still load all four categories.
        tapItem(drawer, MainActivity.FRAGMENT_TYPE_FAVORITES);
        main.onBackPressed();
        assertEquals(MainActivity.FRAGMENT_TYPE_NEW, drawer.getCheckedItemPosition());
        tapItem(drawer, MainActivity.FRAGMENT_TYPE_CATALOG);
        waitUntil(() -> grid(main).getCount() == 4);
    }

    @Test
    public void pushNeedsTheKeysItReadsOnly() throws Exception {
        // Removing the link extra must still raise the notification, so the link is not required.
        Intent noLink = push("[101]", "[\"Випічка\"]", "1");
        noLink.removeExtra("link");
        deliver(noLink);
        assertEquals(1, notifications().size());

        // Clearing between the two halves lets the second count reflect only the push without
        // titles, which must raise nothing.
        notificationManager().cancelAll();
        Intent noTitles = push("[102]", "[\"Випічка\"]", "1");
        noTitles.removeExtra("titles");
        deliver(noTitles);
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushKeepsTheCacheDoneNotification() throws Exception {
        MainActivity main = startMain();
        // Caching a category raises its own notification; a count of two shows that the push
        // neither cancels nor replaces it.
        SettingsTest.cacheCategory(SettingsTest.openSettings(main).get(), 3, 2);
        deliver(push("[401]", "[\"Напої\"]", "1"));
        assertEquals(2, notifications().size());
    }

    @Test
    public void sharingARecipeOffersTheInstalledAppsAndSendsItsUrl() throws Exception {
        for (String app : new String[]{Extras.packageNameVK, Extras.packageNameTW, Extras.packageNameGP, Extras.packageNameFB}) {
            install(app);
        }
        // Facebook sharing goes through the SDK's share dialog, which needs this extra fake setup
        // beyond an installed package.
        installFacebookShareDialog();
        MainActivity main = startMain();
        FullRecipeActivity recipe = openRecipeFromCatalog(main, 1, 101);
        // Every share must carry the recipe's page on the test server in the app's language path.
        String url = SERVER.url() + "uk/recipe/101/";

        Intent vk = share(recipe, R.id.tv_vk);
        assertEquals(Extras.packageNameVK, vk.getPackage());
        assertEquals(url, vk.getStringExtra(Intent.EXTRA_TEXT));
        Intent twitter = share(recipe, R.id.tv_twitter);
        assertEquals(Extras.packageNameTW, twitter.getPackage());
        // Twitter, Google Plus and the generic share put text before the link, separated by a
        // newline, so only the ending is compared.
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
        Intent plus = share(recipe, R.id.tv_plus);
        assertEquals(Extras.packageNameGP, plus.getPackage());
        assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
        Intent more = share(recipe, R.id.tv_more);
        // No package means the generic row sends an unbound intent that any app may handle.
        assertNull(more.getPackage());
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + url));
        Intent facebook = share(recipe, R.id.tv_facebook);
        assertEquals(Extras.packageNameFB, facebook.getPackage());
        // The Facebook dialog carries the link in the SDK's own extra instead of EXTRA_TEXT.
        assertEquals(url, facebook.getStringExtra("com.facebook.platform.extra.LINK"));
    }

    @Test
    public void sharingTheAppShowsOnlyInstalledAppsAndSendsTheAppsLink() throws Exception {
        // Only one app is installed, so every other network's row in the app-share dialog must be
        // hidden.
        install(Extras.packageNameVK);
        MainActivity main = startMain();
        main.findViewById(R.id.tv_share).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_vk).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_facebook).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_twitter).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_plus).getVisibility());
        dialog.findViewById(R.id.tv_vk).performClick();
        Intent vk = shadowOf(main).getNextStartedActivity();
        assertEquals(Extras.packageNameVK, vk.getPackage());
        // Sharing the app sends the app's URL and the share subject from resources, not a recipe
        // link.
        assertEquals(main.getString(R.string.app_url), vk.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.app_share), vk.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // helpers

    /** A push as the push service hands it to the app. */
    private static Intent push(String ids, String titles, String count) {
        // The action and the package category are what the declared receivers' filters match;
        // deliver copies both into the filters it registers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("ids", ids);
        push.putExtra("titles", titles);
        push.putExtra("link", SERVER.url());
        push.putExtra("count", count);
        return push;
    }

    /**
     * Delivers the push as the system does: to the receivers the manifest declares for it (the
     * host registers them, as Robolectric does not), as an ordered broadcast. The receiver queues
     * the work for GcmIntentService; the job then runs as the system would run it: the service
     * handles the queued intent.
     */
    private static void deliver(Intent push) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // queryBroadcastReceivers resolves against the manifest; each class is created by
        // reflection so the ordered broadcast reaches a live instance.
        for (ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(push, 0)) {
            IntentFilter filter = new IntentFilter(push.getAction());
            filter.addCategory(app.getPackageName());
            app.registerReceiver((BroadcastReceiver) Class.forName(declared.activityInfo.name).newInstance(), filter);
        }
        app.sendOrderedBroadcast(push, null);
        // Idling the main looper runs the broadcast delivery before the service handles the work.
        shadowOf(Looper.getMainLooper()).idle();
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // onHandleWork is reached by reflection and invoked directly with the same push intent,
        // since the test does not wait for the system to schedule the job.
        Method onHandleWork = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, push);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /** Installs an app whose activity takes shared images, as the host reports installed apps. */
    private static void install(String packageName) throws Exception {
        // The activity class name is made up; only the package name matters to the app's check for
        // installed apps.
        ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // The activity is added before its filter, so the filter attaches to an activity the
        // package manager already knows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * The Facebook app's side of the SDK's share dialog: its platform activity and the protocol
     * version its provider reports. The device is an emulator running a debug build, where the
     * SDK does not check the Facebook app's signature.
     */
    private static void installFacebookShareDialog() throws Exception {
        ShadowBuild.setBrand("generic");
        // Setting the flag on the application info marks the running app as a debug build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ComponentName platform = new ComponentName(Extras.packageNameFB, Extras.packageNameFB + ".PlatformActivity");
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory("com.facebook.platform.action.request.FEED_DIALOG");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(platform);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(platform, filter);
        // One row in a single "version" column is what the SDK reads from the provider; setCursor
        // binds the row to the provider URI so a query returns it.
        RoboCursor versions = new RoboCursor();
        versions.setColumnNames(Collections.singletonList("version"));
        versions.setResults(new Object[][]{{20130618}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                Uri.parse("content://" + Extras.packageNameFB + ".provider.PlatformProvider/version"), versions);
    }

    /** Opens the share dialog on the recipe screen, taps the row and returns the intent it started. */
    private static Intent share(FullRecipeActivity recipe, int row) {
        // The dialog is reopened for each row because a tap on a row leaves the recipe screen.
        recipe.findViewById(R.id.btn_share).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // performClick also fires on hidden views, so visibility is asserted first to show the row
        // is really offered.
        assertEquals(View.VISIBLE, dialog.findViewById(row).getVisibility());
        dialog.findViewById(row).performClick();
        // Idling runs any posted work, so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so successive calls yield each
        // share's own intent.
        return shadowOf(recipe).getNextStartedActivity();
    }
}
