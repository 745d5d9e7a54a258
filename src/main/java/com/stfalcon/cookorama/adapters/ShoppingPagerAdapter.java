/*
 * Supplies a two-page shopping pager, with the recipes page first and the goods page second, and
 * lets the host push refreshes into both pages. The fragments are created in the constructor and
 * replaced by the fragment manager's own instances as pages are instantiated, so the update calls
 * reach the pages actually shown. destroyItem removes a page's fragment through a transaction, and
 * instantiateItem builds it again when needed.
 */
package com.stfalcon.cookorama.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.ui.fragments.FragmentIngredientsByGoods;
import com.stfalcon.cookorama.ui.fragments.FragmentIngredientsByRecipes;

import java.util.ArrayList;

/**
 * Adapter for shopping list pages (by recipes and by goods)
 *
 */
public class ShoppingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both pages are created once and reused; instantiateItem puts in their place the pages the
     * fragment manager restored by tag. Index 0 is the recipes page and 1 the goods page; the
     * casts below rely on this order.
     */
    private final Fragment[] frags;
    Context context;

    public ShoppingPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.frags = new Fragment[2];
        frags[0] = new FragmentIngredientsByRecipes();
        frags[1] = new FragmentIngredientsByGoods();
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.tab_by_recipes);
            case 1:
                return context.getString(R.string.tab_by_goods);
            default:
                // Any position other than 0 or 1 has no title.
                return null;

        }
    }

    @Override
    public Fragment getItem(int position) {
        return frags[position];
    }

    /**
     * super returns the fragment the manager already holds under this page's tag, or calls
     * getItem; keeping the result makes frags point at the live fragment.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        frags[position] = (Fragment) super.instantiateItem(container, position);
        return frags[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Calls the goods page's onStart directly, then has the recipes page update its ingredient
     * state.
     */
    public void updateSearchByGoodsAfterDeletingRecipe() {

        frags[1].onStart();
        ((FragmentIngredientsByRecipes) frags[0]).updateIngredientsState();
    }

    public void updateIngredients() {
        ((FragmentIngredientsByRecipes) frags[0]).updateIngredientsState();
        ((FragmentIngredientsByGoods) frags[1]).updateIngredientsState();
    }

    /**
     * The fragment is removed rather than detached as in FragmentPagerAdapter's own destroyItem;
     * this is skipped when the fragment has no manager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        FragmentManager manager = f.getFragmentManager();
        if (null != manager) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(f);
            trans.commit();

        }
    }

    /**
     * The goods page supplies the list, so it must already hold its ingredients.
     */
    public ArrayList<IngredientItem> getIngredients() {
        return ((FragmentIngredientsByGoods) frags[1]).getIngredientsByGoads();
    }
}
