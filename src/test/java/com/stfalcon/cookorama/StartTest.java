package com.stfalcon.cookorama;

import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void catalogShowsTheServersCategories() {
        MainActivity activity = startMain();
        assertEquals(4, grid(activity).getCount());
        CatalogItem first = (CatalogItem) grid(activity).getAdapter().getItem(0);
        assertTrue(first.getTitles().length() > 0);
    }
}
