/*
 * Drives search through the toolbar's search action on the main screen. A helper expands the
 * action view, types the query and fires the keyboard's search action. The test then checks the
 * catalog grid, the result list and the intent that a tapped result starts.
 */
package com.stfalcon.cookorama;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Search from the action bar's search field. */
public class SearchTest extends AppTest {

    @Test
    public void threeCharactersSearchTwoDoNothingAndAResultOpensItsRecipe() {
        MainActivity activity = startMain();
        // Two characters are below the search threshold: after 300 ms there is no search fragment
        // and the grid still shows the four categories.
        search(activity, "пи");
        settle(300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SEARCH_TAG));
        assertEquals(4, grid(activity).getCount());

        // A five-letter query replaces the grid with two results, the second of which is recipe
        // 102.
        search(activity, "пиріг");
        waitUntil(() -> grid(activity).getCount() == 2);
        assertEquals(102, ((CatalogItem) grid(activity).getAdapter().getItem(1)).id);

        // Tapping that result starts the full recipe screen, with the recipe id passed as an int
        // extra.
        tapItem(grid(activity), 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullRecipeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getIntExtra(FullRecipeActivity.RECIPE_ID_EXTRA, 0));
    }

    /** Types the query into the expanded search field and presses the keyboard's search key. */
    private static void search(MainActivity activity, String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // The search field is looked up inside the item's action view, so the item is expanded
        // first.
        item.expandActionView();
        EditText field = (EditText) item.getActionView().findViewById(R.id.searchView);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
