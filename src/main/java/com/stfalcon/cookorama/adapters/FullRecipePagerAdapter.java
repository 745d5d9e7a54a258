package com.stfalcon.cookorama.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.ui.fragments.FragmentCommentsFullRecipe;
import com.stfalcon.cookorama.ui.fragments.FragmentDescriptionFullRecipe;
import com.stfalcon.cookorama.ui.fragments.FragmentIngredientsFullRecipe;

/**
 * Pages of the recipe screen, one per tab. With 3 tabs (phone): 0 ingredients, 1 description,
 * 2 comments. With 2 tabs (tablet, where the ingredients sit beside the pager): 0 description,
 * 1 comments.
 */
public class FullRecipePagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_INGREDIENTS = 0;
    private static final int PAGE_DESCRIPTION = 1;
    private static final int PAGE_COMMENTS = 2;

    private final int tabCount;
    private final FullItemRecipe recipe;
    // The live page fragments by position. They are recorded in instantiateItem, because after a
    // recreation the pager reattaches the restored fragments without calling getItem.
    private final Fragment[] pages;

    public FullRecipePagerAdapter(FragmentManager fm, int tabCount, Context context, FullItemRecipe recipe) {
        super(fm);
        this.tabCount = tabCount;
        this.recipe = recipe;
        this.pages = new Fragment[tabCount];
    }

    @Override
    public Fragment getItem(int position) {
        switch (getPageType(position)) {
            case PAGE_INGREDIENTS:
                return FragmentIngredientsFullRecipe.getInstance(recipe);
            case PAGE_DESCRIPTION:
                return FragmentDescriptionFullRecipe.getInstance(recipe);
            default:
                return FragmentCommentsFullRecipe.getInstance(recipe);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Returns the page fragment whose class TAG equals tag, or null while that page does not
     * exist yet.
     */
    public Fragment getFragment(String tag) {
        for (int position = 0; position < pages.length; position++) {
            if (pages[position] != null && getPageTag(position).equals(tag)) {
                return pages[position];
            }
        }
        return null;
    }

    /**
     * Without the ingredients tab every position is shifted by one.
     */
    private int getPageType(int position) {
        return tabCount > 2 ? position : position + 1;
    }

    private String getPageTag(int position) {
        switch (getPageType(position)) {
            case PAGE_INGREDIENTS:
                return FragmentIngredientsFullRecipe.TAG;
            case PAGE_DESCRIPTION:
                return FragmentDescriptionFullRecipe.TAG;
            default:
                return FragmentCommentsFullRecipe.TAG;
        }
    }
}
