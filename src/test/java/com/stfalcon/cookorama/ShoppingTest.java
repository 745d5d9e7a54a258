/*
 * Checks the shopping list end to end. A recipe is added from its own screen, and the Shopping
 * screen then shows a by-recipes page and a by-goods page. Those pages' rows are read into
 * name-keyed maps, and ticks, portion changes, deletion, sharing and a language switch are checked
 * against both pages and the database. Most tests start from shopBothPies, which adds the apple
 * and cherry pies and opens Shopping. The waits poll the list adapters because the pages update
 * after the triggering click returns. Rows are produced by calling each adapter's getView with no
 * view to recycle, so the maps hold freshly built views.
 */
package com.stfalcon.cookorama;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.stfalcon.cookorama.adapters.ShopIngredientsForRecipeAdapter;
import com.stfalcon.cookorama.entities.Adapter_item;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shopping list. */
public class ShoppingTest extends AppTest {

    /**
     * The pies' titles as the by-recipes header rows show them; they prefix the keys of
     * recipeRows.
     */
    private static final String APPLE_PIE = "ЯБЛУЧНИЙ ПИРІГ";
    private static final String CHERRY_PIE = "ВИШНЕВИЙ ПИРІГ";

    @Test
    public void addToShoppingStoresTheRecipeOnceAndSaysSoTheSecondTime() {
        MainActivity main = startMain();
        // Recipe 101 is reached through category 1; adding it stores all eight of its ingredients
        // in the ordered list.
        FullRecipeActivity recipe = openRecipeFromCatalog(main, 1, 101);
        recipe.findViewById(R.id.btn_add_to_shop).performClick();
        waitForToast(recipe.getString(R.string.toast_added_to_shopping));
        // After adding, the button is disabled.
        assertFalse(recipe.findViewById(R.id.btn_add_to_shop).isEnabled());
        DataBase db = new DataBase(main);
        db.open();
        assertTrue(db.isRecipeInShopping(101));
        assertEquals(8, db.getRecipeOrderedIngredients(101).size());
        db.close();

        // Reopening the same recipe does not add it again: the button gives the
        // already-in-shopping toast and is disabled.
        recipe.onBackPressed();
        returnResult(main, recipe);
        tapItem(grid(main), positionOf(grid(main), 101));
        recipe = startRecipe(shadowOf(main).getNextStartedActivity());
        recipe.findViewById(R.id.btn_add_to_shop).performClick();
        waitForToast(recipe.getString(R.string.ingredients_isShoping));
        assertFalse(recipe.findViewById(R.id.btn_add_to_shop).isEnabled());
    }

    @Test
    public void sharedGoodsAreMergedByGoodsAndTickingOneTicksItUnderBothRecipes() {
        final MainActivity main = shopBothPies();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(main.getString(R.string.tab_by_recipes), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.tab_by_goods), pager.getAdapter().getPageTitle(1));
        Map<String, View> goods = goods(main);
        // Goods shared by both pies are merged into one row each. Flour is the apple pie's 500 г
        // plus the cherry pie's 1 кг, shown as 1.50 кг, and sugar shows no amount. No row is named
        // "олія рослинна".
        assertEquals("1.50 кг", text(goods.get("борошно"), R.id.tv_ingredient_count));
        assertEquals("", text(goods.get("цукор"), R.id.tv_ingredient_count));
        assertEquals("700 мл", text(goods.get("молоко"), R.id.tv_ingredient_count));
        assertEquals("150 мл", text(goods.get("олія соняшникова"), R.id.tv_ingredient_count));
        assertFalse(goods.containsKey("олія рослинна"));

        // Ticking a good ticks its row under every recipe that uses it.
        goods.get("борошно").performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, View> rows = recipeRows(main);
                return ticked(rows.get(APPLE_PIE + "/борошно")) && ticked(rows.get(CHERRY_PIE + "/борошно"));
            }
        });
    }

    @Test
    public void tickedRecipeRowIsStoredMovesDownAndTickingAllRowsOfAGoodTicksIt() {
        final MainActivity main = shopBothPies();
        // A ticked row moves to the last ingredient place and is stored as checked. The merged
        // milk row stays unticked while the cherry pie's milk is still unticked.
        tickAndWaitUntilItMovesDown(main, APPLE_PIE, "молоко");
        assertTrue(ticked(recipeRows(main).get(APPLE_PIE + "/молоко")));
        assertTrue(stored(main, 101, "молоко").getIsChecked());
        assertFalse(ticked(goods(main).get("молоко")));

        // Waited for too, so that the list's update ends within this test.
        tickAndWaitUntilItMovesDown(main, CHERRY_PIE, "молоко");
        // Once the milk rows under both recipes are ticked, the merged good is ticked too.
        assertTrue(ticked(goods(main).get("молоко")));
    }

    /** Ticks the recipe's row and waits until the list shows it last, above the portions row. */
    private static void tickAndWaitUntilItMovesDown(final MainActivity main, final String recipe, String ingredient) {
        // Key format used by recipeRows for ingredient rows.
        final String row = recipe + "/" + ingredient;
        recipeRows(main).get(row).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> names = new ArrayList<>(recipeRows(main).keySet());
                // Map order follows the list, so "moved down" means the key sits just before the
                // recipe's portions key.
                return names.indexOf(row) == names.indexOf(recipe + "#portions") - 1;
            }
        });
    }

    @Test
    public void newPortionCountRecalculatesTheAmounts() {
        final MainActivity main = shopBothPies();
        // The portions row opens a number picker; 4 is set and confirmed.
        recipeRows(main).get(APPLE_PIE + "#portions").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(4);
        dialog.findViewById(R.id.tv_positive_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The apple pie's 500 г of flour becomes 250, halved at four portions.
                return text(recipeRows(main).get(APPLE_PIE + "/борошно"), R.id.tv_ingredient_count).equals("250");
            }
        });
        // The label is the count string followed by the second of the semicolon-separated portion
        // forms, the one used for 4.
        String[] servings = main.getString(R.string.tv_portion_decline).split(";");
        assertEquals(main.getString(R.string.tv_portion_count, 4) + " " + servings[1],
                text(recipeRows(main).get(APPLE_PIE + "#portions"), R.id.tv_portion_count));
        // The merged flour is the apple pie's new 250 г plus the cherry pie's 1 кг, shown as 1.25
        // кг.
        assertEquals("1.25 кг", text(goods(main).get("борошно"), R.id.tv_ingredient_count));
    }

    @Test
    public void deleteControlRemovesTheRecipeAndItsIngredients() {
        final MainActivity main = shopBothPies();
        // The delete icon sits in the recipe's header row.
        recipeRows(main).get(CHERRY_PIE).findViewById(R.id.iv_delete).performClick();
        waitForToast(main.getString(R.string.toast_deleted_from_shoping));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !recipeRows(main).containsKey(CHERRY_PIE) && !goods(main).containsKey("вишні");
            }
        });
        // Flour now holds only the apple pie's 500 г, shown in grams, unlike the totals above a
        // kilogram.
        assertEquals("500 г", text(goods(main).get("борошно"), R.id.tv_ingredient_count));
        DataBase db = new DataBase(main);
        db.open();
        // The deletion reaches the database: recipe 102 is no longer in shopping and has no stored
        // ingredients.
        assertFalse(db.isRecipeInShopping(102));
        assertTrue(db.getRecipeOrderedIngredients(102).isEmpty());
        db.close();
    }

    @Test
    public void aRecipeWithoutPortionsInARecycledPortionsRowShowsNothingOfTheRecipeBefore() {
        // Two portions rows built directly, with counts 2 and 0, with no database behind them.
        ArrayList<Adapter_item> rows = new ArrayList<>();
        for (String count : new String[]{"2", "0"}) {
            Adapter_item row = new Adapter_item(Adapter_item.TYPE_PORTION_COUNT);
            row.count = count;
            rows.add(row);
        }
        ShopIngredientsForRecipeAdapter adapter = new ShopIngredientsForRecipeAdapter(null, startMain(), rows);
        // The view made for the count-2 row is passed back as the view to recycle for the count-0
        // row, which must then show no text and have no click listener.
        View recycled = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", text(recycled, R.id.tv_portion_count));
        assertFalse(recycled.hasOnClickListeners());
    }

    @Test
    public void shareSendsTheListByMailAndBySms() {
        MainActivity main = shopBothPies();
        MenuItem share = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share);
        // Share opens a dialog with a mail and an SMS option. Mail starts an intent carrying the
        // real one under EXTRA_INTENT, while SMS starts ACTION_SEND directly with the same text.
        main.onOptionsItemSelected(share);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.send_mail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String list = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text lists goods with their merged amounts, such as flour at 1.50 кг and
        // sugar by name.
        assertTrue(list, list.contains("борошно 1.50 кг") && list.contains("цукор"));

        main.onOptionsItemSelected(share);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.send_sms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(list, sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void afterSwitchingToEnglishTheGoodsAreMergedUnderTheirEnglishNames() {
        MainActivity main = shopBothPies();
        main.findViewById(R.id.tv_settings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Spinner position 2 is English, since language ids double as positions.
        settings.get().findViewById(R.id.rl_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
        dialog.findViewById(R.id.tv_positive_button).performClick();
        // Back from settings starts a fresh main screen, whose shopping rows are rebuilt under
        // English names with the same merged amounts.
        settings.get().onBackPressed();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        openShopping(restarted);
        Map<String, View> goods = goods(restarted);
        assertEquals("1.50 kg", text(goods.get("flour"), R.id.tv_ingredient_count));
        assertEquals("", text(goods.get("sugar"), R.id.tv_ingredient_count));
        assertEquals("150 ml", text(goods.get("sunflower oil"), R.id.tv_ingredient_count));
    }

    /** Adds the apple and the cherry pie to shopping from the catalog and opens the Shopping screen. */
    private static MainActivity shopBothPies() {
        MainActivity main = startMain();
        // Recipe 102 is then tapped in the same category grid that 101 came from.
        addToShopping(main, openRecipeFromCatalog(main, 1, 101));
        tapItem(grid(main), positionOf(grid(main), 102));
        addToShopping(main, startRecipe(shadowOf(main).getNextStartedActivity()));
        openShopping(main);
        return main;
    }

    private static void addToShopping(MainActivity main, FullRecipeActivity recipe) {
        // The added toast is awaited before going back. The recipe screen's result is handed to
        // main before the caller taps the grid again.
        recipe.findViewById(R.id.btn_add_to_shop).performClick();
        waitForToast(recipe.getString(R.string.toast_added_to_shopping));
        recipe.onBackPressed();
        returnResult(main, recipe);
    }

    private static void openShopping(final MainActivity main) {
        // The drawer position equals the shopping fragment's type constant.
        tapItem((ListView) main.findViewById(R.id.lv_drawer_menu), MainActivity.FRAGMENT_TYPE_SHOPPING);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView goods = (ListView) main.findViewById(R.id.lv_shopping_ingredients);
                ListView byRecipes = (ListView) main.findViewById(R.id.lv_ingred_by_recipes);
                // The wait ends when the by-goods list exists and both lists have adapters.
                return goods != null && goods.getAdapter() != null && byRecipes.getAdapter() != null;
            }
        });
    }

    /** The rows of the by-goods page by name. */
    private static Map<String, View> goods(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_shopping_ingredients);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each by-goods row holds a group of ingredient views, each keyed by its name; a later
            // duplicate name would replace an earlier one.
            ViewGroup group = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.ll_ingredient_groups);
            for (int j = 0; j < group.getChildCount(); j++) {
                rows.put(text(group.getChildAt(j), R.id.tv_ingredient_name), group.getChildAt(j));
            }
        }
        return rows;
    }

    /**
     * The rows of the by-recipes page in order: a recipe's header under its title, its ingredients
     * under "TITLE/name" and its portions row under "TITLE#portions".
     */
    private static Map<String, View> recipeRows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_ingred_by_recipes);
        Map<String, View> rows = new LinkedHashMap<>();
        // Ingredient and portions rows take the title of the last header seen; any row before the
        // first header would get an empty prefix.
        String recipe = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row kind is told by the views it contains: a title means a header, a name means
            // an ingredient, and anything else is the portions row.
            if (row.findViewById(R.id.tv_recipe_title) != null) {
                recipe = text(row, R.id.tv_recipe_title);
                rows.put(recipe, row);
            } else if (row.findViewById(R.id.tv_ingredient_name) != null) {
                rows.put(recipe + "/" + text(row, R.id.tv_ingredient_name), row);
            } else {
                rows.put(recipe + "#portions", row);
            }
        }
        return rows;
    }

    private static boolean ticked(View row) {
        // A row counts as ticked when its check icon is visible.
        return row.findViewById(R.id.ic_check).getVisibility() == View.VISIBLE;
    }

    private static IngredientItem stored(MainActivity main, int recipeId, String name) {
        DataBase db = new DataBase(main);
        db.open();
        try {
            // Finds the stored ingredient by exact name and fails the test if none matches; the
            // database is closed either way.
            for (IngredientItem item : db.getRecipeOrderedIngredients(recipeId)) {
                if (item.getIngredient().equals(name)) {
                    return item;
                }
            }
            throw new AssertionError(name + " not stored");
        } finally {
            db.close();
        }
    }
}
