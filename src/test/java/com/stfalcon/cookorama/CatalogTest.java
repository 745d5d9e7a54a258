/*
 * Exercises MainActivity's grid. Tapping a category replaces the four catalog categories with that
 * category's recipes. Scrolling the enclosing ScrollView to its end then loads further pages until
 * no more arrive. The new-recipes list opened from the drawer is paged the same way. Both tests
 * finish by returning to the catalog and checking that its title and items are back.
 */
package com.stfalcon.cookorama;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A category's recipes and the new recipes, paged as the grid reaches its end. */
public class CatalogTest extends AppTest {

    @Test
    public void categoryShowsItsRecipesPageByPageAndBackReturnsToTheCategories() {
        MainActivity activity = startMain();
        tapItem(grid(activity), 2);
        // Position 2 is the third category, and its first page fills the grid with 24 recipes.
        waitUntil(() -> grid(activity).getCount() == 24);
        assertEquals("Салати", title(activity));
        waitUntil(() -> grid(activity).getChildCount() > 0
                && ((ImageView) grid(activity).getChildAt(0).findViewById(R.id.iv_image)).getDrawable() != null);

        scrollToEnd(activity);
        // The second page adds six, 24 + 6 = 30; another scroll followed by a settle must leave
        // the count at 30, so no further page is appended.
        waitUntil(() -> grid(activity).getCount() == 30);
        scrollToEnd(activity);
        settle(300);
        assertEquals(30, grid(activity).getCount());

        // Back inside a category returns to the four categories and restores the catalog title
        // instead of leaving the activity.
        activity.onBackPressed();
        waitUntil(() -> grid(activity).getCount() == 4);
        assertEquals(activity.getString(R.string.action_bar_title_catalog), title(activity));
    }

    @Test
    public void newRecipesFromTheDrawerPageByPageThenTheCatalogAgain() {
        MainActivity activity = startMain();
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer_menu);
        // The drawer's rows follow the fragment-type constants, so FRAGMENT_TYPE_NEW also serves
        // as the row position to tap.
        tapItem(drawer, MainActivity.FRAGMENT_TYPE_NEW);
        waitUntil(() -> grid(activity).getCount() == 24);
        assertEquals(activity.getString(R.string.new_recipes), title(activity));
        // Pins the first three ids of the new-recipes list, so any change in its order shows up.
        assertEquals(Arrays.asList(301, 101, 302), ids(activity).subList(0, 3));
        scrollToEnd(activity);
        // The second page adds ten more, 24 + 10 = 34, and brings in ids from the later pages of
        // the server's list.
        waitUntil(() -> grid(activity).getCount() == 34);
        assertTrue(ids(activity).containsAll(Arrays.asList(401, 201, 310, 402)));

        tapItem(drawer, MainActivity.FRAGMENT_TYPE_CATALOG);
        waitUntil(() -> grid(activity).getCount() == 4);
        // The settle lets any late page of the new list arrive, so the exact check for categories
        // 1 to 4 would catch recipes appended afterwards.
        settle(300);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(activity));
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static List<Integer> ids(MainActivity activity) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid(activity).getCount(); i++) {
            // Every adapter item is cast to CatalogItem, so this helper suits only grids that hold
            // catalog items.
            ids.add(((CatalogItem) grid(activity).getAdapter().getItem(i)).id);
        }
        return ids;
    }

    /** Scrolls the catalog's scroll view to its end, as a fling to the bottom does. */
    private static void scrollToEnd(MainActivity activity) {
        settle(100);
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scroll_view);
        // The target is the content's bottom minus the viewport height, e.g. content 3000 px tall
        // in a 1000 px view scrolls to 2000, the last position; the settle before it lets the
        // layout catch up so the bottom is current.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
    }
}
