package com.stfalcon.cookorama;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import recipeserver.RecipeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in recipe server. The server is started before
 * the app's classes load, and UrlBuilder.HOST is pointed at it through the recipes.host property.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static final RecipeServer SERVER = RecipeServer.start(0);

    static {
        System.setProperty("recipes.host", SERVER.url());
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not reached");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's background work settle for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Marks the first-run dialogs as seen, as after an earlier run. */
    protected static void skipFirstRunDialogs() {
        CookoramaAPP app = CookoramaAPP.getInstance();
        app.saveIsApplicationLanguageEnabledToPrefs(true);
        app.saveIsHaveNewCapabilities(false);
    }

    /** Starts the app from its launcher activity and waits for the catalog's categories. */
    protected static MainActivity startMain() {
        skipFirstRunDialogs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(activity).getCount() > 0;
            }
        });
        return activity;
    }

    protected static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.grid_view_catalog);
    }

    /** Taps a grid or list row the way a user does. */
    protected static void tapItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
