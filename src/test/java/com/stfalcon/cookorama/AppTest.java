package com.stfalcon.cookorama;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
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

    /** Waits until the app's latest toast (shown from a background task) says this. */
    protected static void waitForToast(final String message) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Position of the catalog item with this id in the grid, or -1. */
    protected static int positionOf(GridView grid, int id) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof CatalogItem && ((CatalogItem) item).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In the catalog, taps the category, then the recipe in it, and starts the recipe screen that
     * MainActivity asked for; returns it once its recipe has loaded.
     */
    protected static FullRecipeActivity openRecipeFromCatalog(final MainActivity main, int categoryId, final int recipeId) {
        tapItem(grid(main), positionOf(grid(main), categoryId));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return positionOf(grid(main), recipeId) >= 0;
            }
        });
        tapItem(grid(main), positionOf(grid(main), recipeId));
        return startRecipe(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the recipe screen for the intent and waits until its recipe has loaded. */
    protected static FullRecipeActivity startRecipe(Intent intent) {
        final FullRecipeActivity recipe = Robolectric.buildActivity(FullRecipeActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) recipe.findViewById(R.id.viewpager)).getAdapter() != null;
            }
        });
        settle(200);
        return recipe;
    }

    /** Hands the finished recipe screen's result back to MainActivity, as Android does. */
    protected static void returnResult(MainActivity main, Activity recipe) {
        shadowOf(main).receiveResult(recipe.getIntent(), shadowOf(recipe).getResultCode(), shadowOf(recipe).getResultIntent());
        shadowOf(main.getMainLooper()).idle();
    }

    /** The shown texts under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
