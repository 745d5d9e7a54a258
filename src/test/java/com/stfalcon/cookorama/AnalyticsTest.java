/*
 * Checks that opening the catalog and tapping a category reach the analytics Tracker, whose static
 * HITS list holds each hit as a map of fields.
 */
package com.stfalcon.cookorama;

import com.google.android.gms.analytics.Tracker;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** The catalog's screen and its category event reach the tracker. */
public class AnalyticsTest extends AppTest {

    @Test
    public void catalogScreenAndTappedCategoryAreTracked() {
        // HITS is static, so it is cleared first to drop hits from earlier tests.
        Tracker.HITS.clear();
        MainActivity activity = startMain();
        tapItem(grid(activity), 2);
        waitUntil(() -> grid(activity).getCount() == 24);

        List<String> hits = new ArrayList<>();
        // Copied under the list's lock so a hit added from another thread cannot break the
        // iteration.
        synchronized (Tracker.HITS) {
            for (Map<String, String> hit : Tracker.HITS) {
                // Each hit becomes one line of five fields, with null where a field is absent,
                // e.g. the screen view has no category, action or label.
                hits.add(hit.get("screenName") + " " + hit.get("type") + " " + hit.get("category")
                        + " " + hit.get("action") + " " + hit.get("label"));
            }
        }
        assertTrue(hits.toString(), hits.contains("Catalog_Screen screenview null null null"));
        assertTrue(hits.toString(), hits.contains("Catalog_Screen event CATALOG Салати catalogID 3"));
    }
}
