/*
 * Checks the recipe screen and what it writes for other screens: its three tabs, back and Up
 * navigation back into MainActivity, favorites that survive a restart without a network, and the
 * rate prompt. The rate tests seed the "reate" preferences with viewing time and view counts near
 * FullRecipeActivity's thresholds, open recipe screens and drive the prompt's buttons, then read
 * the stored status back. Results from the recipe screen reach MainActivity through returnResult
 * from AppTest, and analytics hits are counted from the static Tracker.HITS list.
 */
package com.stfalcon.cookorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.ui.views.ResizableImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recipe screen, favorites and the rate prompt. */
public class RecipeTest extends AppTest {

    @Test
    public void recipeFromTheCatalogFillsItsThreeTabs() {
        // The arguments are the catalog entry 1 and the recipe id 101, as the later positionOf
        // checks use them.
        FullRecipeActivity recipe = openRecipeFromCatalog(startMain(), 1, 101);
        View screen = recipe.getWindow().getDecorView();
        assertEquals("Яблучний пиріг", text(screen, R.id.tv_title));
        assertEquals("Випічка", text(screen, R.id.tv_category));
        List<String> texts = texts(screen);
        // The resource holds word forms separated by semicolons; for a count of 8 the third form
        // is expected.
        String[] servings = recipe.getString(R.string.tv_portion_decline).split(";");
        assertTrue(texts.contains(recipe.getString(R.string.tv_portion_count, 8) + " " + servings[2]));
        // Each run must appear contiguously and in order among all texts on screen, so a group
        // header is followed directly by its ingredients.
        assertRun(texts, "ТІСТО:", "борошно", "500", "г", "цукор", "1", "склянка", "яйця", "3", "штуки");
        assertRun(texts, "НАЧИНКА:", "яблука", "5", "штук");
        assertRun(texts, " cook");
        assertRun(texts, "1 год 10 хв", "випікання", "Ніжний пиріг із соковитими яблуками до сімейного чаю.");
        ViewGroup blocks = (ViewGroup) recipe.findViewById(R.id.ll_recipe_content);
        // Five blocks with images at positions 1 and 3 means the description alternates text and
        // image.
        assertEquals(5, blocks.getChildCount());
        assertTrue(blocks.getChildAt(1) instanceof ResizableImageView && blocks.getChildAt(3) instanceof ResizableImageView);
        assertEquals(2, ((RecyclerView) recipe.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        TabLayout tabs = (TabLayout) recipe.findViewById(R.id.detail_tabs);
        int[][] shownOnTab = {{View.VISIBLE, View.GONE}, {View.GONE, View.GONE}, {View.GONE, View.VISIBLE}};
        // Tab 0 is selected when the screen opens, and selecting an already selected tab only
        // counts as a reselection, so the order 1, 2, 0 makes every select() an actual change. For
        // example tab 0 shows the shop button and hides comments, and tab 2 does the opposite.
        for (int tab : new int[]{1, 2, 0}) {
            tabs.getTabAt(tab).select();
            assertEquals(shownOnTab[tab][0], recipe.findViewById(R.id.btn_add_to_shop).getVisibility());
            assertEquals(shownOnTab[tab][1], recipe.findViewById(R.id.comment_layout).getVisibility());
        }
    }

    @Test
    public void backKeepsTheCategoryAndUpLeadsToTheCategories() {
        MainActivity main = startMain();
        FullRecipeActivity recipe = openRecipeFromCatalog(main, 1, 101);
        // Back returns to the category it came from: one back-stack entry, and the grid still
        // lists recipe 101.
        recipe.onBackPressed();
        returnResult(main, recipe);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(positionOf(grid(main), 101) >= 0);

        tapItem(grid(main), positionOf(grid(main), 101));
        recipe = startRecipe(shadowOf(main).getNextStartedActivity());
        // Up instead leads to the category list, the grid of four entries containing catalog entry
        // 1, with still one back-stack entry.
        navigationButton((Toolbar) recipe.findViewById(R.id.toolbar)).performClick();
        returnResult(main, recipe);
        final GridView grid = grid(main);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 4 && positionOf(grid, 1) >= 0;
            }
        });
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerRowOpensItsScreenAndBackReopensTheRecipe() {
        MainActivity main = startMain();
        FullRecipeActivity recipe = openRecipeFromCatalog(main, 1, 101);
        tapItem((ListView) recipe.findViewById(R.id.lv_drawer_menu), MainActivity.FRAGMENT_TYPE_FAVORITES);
        // A drawer row on the recipe screen finishes that screen and leaves the choice to
        // MainActivity through the returned result.
        assertTrue(recipe.isFinishing());
        returnResult(main, recipe);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_FAVORITES_TAG).isVisible());

        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        // Back from favorites reopens the recipe the drawer was used from, identified by its id.
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(101, again.getIntExtra(FullRecipeActivity.RECIPE_ID_EXTRA, 0));
    }

    @Test
    public void starredRecipeIsListedInFavoritesAfterARestartWithoutNetwork() {
        MainActivity main = startMain();
        FullRecipeActivity recipe = openRecipeFromCatalog(main, 1, 101);
        // Hits are cleared first so only the hit from this click is counted.
        Tracker.HITS.clear();
        recipe.findViewById(R.id.btn_favorite).performClick();
        assertEquals(R.drawable.ic_ab_addtofavs_added, starIcon(recipe));
        waitForToast(recipe.getString(R.string.toast_added_to_favorites));
        assertEquals(1, hits("ADD_TO_FAVORITES"));
        main.finish();
        recipe.finish();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isInternetEnabled false, so the restart must read favorites
        // from local storage.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(CookoramaAPP.isInternetEnabled());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView favorites = openFavorites(restarted);
        assertEquals("Яблучний пиріг", text(favorites.getAdapter().getView(0, null, favorites), R.id.tv_title));
        tapItem(favorites, 0);
        recipe = startRecipe(shadowOf(restarted).getNextStartedActivity());
        assertEquals("Яблучний пиріг", text(recipe.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(R.drawable.ic_ab_addtofavs_added, starIcon(recipe));
    }

    @Test
    public void starPressedAgainRemovesTheRecipeAndFavoritesShowsItsEmptyText() {
        MainActivity main = startMain();
        FullRecipeActivity recipe = openRecipeFromCatalog(main, 1, 101);
        recipe.findViewById(R.id.btn_favorite).performClick();
        // Clearing after the first click leaves only the removal to be counted, and removal must
        // send no add hit.
        Tracker.HITS.clear();
        recipe.findViewById(R.id.btn_favorite).performClick();
        assertEquals(R.drawable.ic_ab_addtofavs_not_added, starIcon(recipe));
        waitForToast(recipe.getString(R.string.tost_deleted_from_favorites));
        assertEquals(0, hits("ADD_TO_FAVORITES"));

        tapItem((ListView) recipe.findViewById(R.id.lv_drawer_menu), MainActivity.FRAGMENT_TYPE_FAVORITES);
        returnResult(main, recipe);
        final GridView favorites = (GridView) main.findViewById(R.id.grid_view_favorites);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorites.getAdapter() != null;
            }
        });
        assertEquals(0, favorites.getCount());
        // With no favorites, the empty text view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.non).getVisibility());
    }

    @Test
    public void ratePromptAfterHalfAnHourOfViewingAndSixteenScreensFiveStarsOpenTheStore() {
        skipFirstRunDialogs();
        // Viewing time is set just under the threshold and the view count at it, so the first
        // screen shows no prompt.
        rate().edit().putInt("all_time", FullRecipeActivity.TIME_SHOW_RATE_DIALOG - 1000)
                .putInt("reviews", FullRecipeActivity.COUNT_REVIEW_SHOW_RATE_DIALOG).apply();
        ActivityController<FullRecipeActivity> screen = Robolectric.buildActivity(FullRecipeActivity.class,
                recipeIntent()).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The 1100 settled exceeds the 1000 missing, so when the screen stops and is destroyed the
        // total passes the threshold and the next opening shows the prompt.
        settle(1100);
        screen.pause().stop().destroy();
        FullRecipeActivity recipe = openRecipeScreen();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(recipe.getString(R.string.rate_application), text(prompt.getWindow().getDecorView(), R.id.tv_title));
        prompt.findViewById(R.id.tv_positive_button).performClick();
        assertEquals("market://details?id=" + recipe.getPackageName(),
                shadowOf(recipe).getNextStartedActivity().getDataString());
        // Status 2 is stored after the store opens, and it stops the prompt on the next opening.
        assertEquals(2, rate().getInt("rate_status", 0));

        ShadowAlertDialog.reset();
        openRecipeScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Raising the installed version code brings the prompt back, so the stored status holds
        // only for the current version.
        shadowOf(recipe.getPackageManager()).getInternalMutablePackageInfo(recipe.getPackageName()).versionCode++;
        openRecipeScreen();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fewerStarsNotNowWaitsSevenReturnsThenMailOpensAChooser() {
        skipFirstRunDialogs();
        // Viewing time is one over the threshold, so the first opening prompts at once.
        rate().edit().putInt("all_time", FullRecipeActivity.TIME_SHOW_RATE_DIALOG + 1)
                .putInt("reviews", FullRecipeActivity.COUNT_REVIEW_SHOW_RATE_DIALOG).apply();
        openRecipeScreen();
        // The neutral button leads to a second dialog asking for a response; its neutral button
        // means not now, which stores status 1 and resets the return counter to 0.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_neutral_button).performClick();
        AlertDialog lower = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_dialog_your_response),
                text(lower.getWindow().getDecorView(), R.id.tv_title));
        lower.findViewById(R.id.tv_neutral_button).performClick();
        assertEquals(1, rate().getInt("rate_status", 0));
        assertEquals(0, rate().getInt("returns", -1));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The setup resume counts as the first return and the loop adds five more, making six; the
        // prompt must still stay away.
        for (int returns = 2; returns <= 6; returns++) {
            main.pause().resume();
        }
        ShadowAlertDialog.reset();
        openRecipeScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The seventh return makes the next recipe screen prompt again.
        main.pause().resume();
        FullRecipeActivity recipe = openRecipeScreen();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_neutral_button).performClick();
        // A positive answer in the lower-rating dialog opens a chooser for a mailto message and
        // stores status 2.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_positive_button).performClick();
        Intent chooser = shadowOf(recipe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(2, rate().getInt("rate_status", 0));
    }

    private static FullRecipeActivity openRecipeScreen() {
        return Robolectric.buildActivity(FullRecipeActivity.class, recipeIntent()).setup().get();
    }

    private static Intent recipeIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), FullRecipeActivity.class)
                .putExtra(FullRecipeActivity.RECIPE_ID_EXTRA, 101);
    }

    /**
     * Holds all_time, reviews, rate_status and returns, the keys the rate tests seed and read.
     */
    private static SharedPreferences rate() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("reate", Context.MODE_PRIVATE);
    }

    private static GridView openFavorites(MainActivity main) {
        tapItem((ListView) main.findViewById(R.id.lv_drawer_menu), MainActivity.FRAGMENT_TYPE_FAVORITES);
        final GridView favorites = (GridView) main.findViewById(R.id.grid_view_favorites);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorites.getAdapter() != null;
            }
        });
        return favorites;
    }

    private static int starIcon(Activity recipe) {
        // getCreatedFromResId gives the resource the drawable came from, so the star state is
        // compared by resource id.
        return shadowOf(((ImageView) recipe.findViewById(R.id.btn_favorite)).getDrawable()).getCreatedFromResId();
    }

    private static int hits(String category) {
        int count = 0;
        // The list is locked while it is iterated, since hits may be added while the count runs.
        synchronized (Tracker.HITS) {
            for (Map<String, String> hit : Tracker.HITS) {
                // A hit counts when any of its values equals the category, whatever field holds
                // it.
                count += hit.containsValue(category) ? 1 : 0;
            }
        }
        return count;
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is found as the toolbar's first ImageButton child, and an
            // AssertionError is thrown if there is none.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static void assertRun(List<String> texts, String... run) {
        // indexOfSubList finds the run only as consecutive elements in the given order; the
        // failure message lists every text found.
        assertTrue(texts + " lacks " + Arrays.toString(run), Collections.indexOfSubList(texts, Arrays.asList(run)) >= 0);
    }
}
