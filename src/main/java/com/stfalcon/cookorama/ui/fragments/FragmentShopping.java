/*
 * Hosts the shopping screen as a ViewPager with a tab strip whose pages come from
 * ShoppingPagerAdapter. The adapter is created anew on every onResume through SetViewPagerAdapter,
 * and pages 0 and 1 are destroyed on every onPause, so each visit rebuilds the pages.
 * updateIngredients, updateRecipesAfterDeleting and getIngredients forward to the adapter. Until
 * the adapter exists, they do nothing or return null.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.ShoppingPagerAdapter;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import java.util.ArrayList;

public class FragmentShopping extends Fragment {
    ShoppingPagerAdapter adapter;
    Context context;
    ViewPager pager;
    PagerTabStrip pagerTabStrip;

    View view;
    LayoutInflater inflater;

    public FragmentShopping() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_shopping, null);
        this.inflater = inflater;
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on swipes.
        pager.setOffscreenPageLimit(2);

        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setGravity(Gravity.CENTER);
        pagerTabStrip.setTabIndicatorColor(getActivity().getResources().getColor(R.color.pager_tab_strip_indicator_color));
        // The strip's first three children are cast to TextView and given the bold typeface; child
        // 1 also gets vertical centring and top padding.
        TextView textView = (TextView) pagerTabStrip.getChildAt(2);
        textView.setTypeface(CookoramaAPP.museoSansCyrl700);
        textView = (TextView) pagerTabStrip.getChildAt(0);
        textView.setTypeface(CookoramaAPP.museoSansCyrl700);
        textView = (TextView) pagerTabStrip.getChildAt(1);
        textView.setTypeface(CookoramaAPP.museoSansCyrl700);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(0, getActivity().getResources().getDimensionPixelSize(R.dimen.pager_tab_strip_title_margin), 0, 0);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set in the task's onPostExecute, which runs on the main thread after this
        // method returns.
        new SetViewPagerAdapter().execute();
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.action_bar_title_shopping));

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // If the adapter has not been created yet, this throws and the catch below only prints
            // the error.
            adapter.destroyItem(pager, 0, adapter.getItem(0));
            adapter.destroyItem(pager, 1, adapter.getItem(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateIngredients() {
        if (adapter != null)
            adapter.updateIngredients();
    }

    public void updateRecipesAfterDeleting() {
        if (adapter != null)
            adapter.updateSearchByGoodsAfterDeletingRecipe();
    }

    public ArrayList<IngredientItem> getIngredients() {
        if (adapter != null)
            return adapter.getIngredients();
        return null;
    }

    /**
     * Таск установки адаптера вью-пейджеру
     */
    private class SetViewPagerAdapter extends AsyncTask<Void, Void, Void> {

        /**
         * doInBackground does no work; the task only posts the adapter setup to run later on the
         * main thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips setup if the fragment was detached before the posted step ran.
            if (getActivity() == null) return;

            // The pages are managed by the activity's support fragment manager, taken from
            // context.
            adapter = new ShoppingPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), context);
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
