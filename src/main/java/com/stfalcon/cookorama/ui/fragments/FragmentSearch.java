/*
 * Shows recipe search results in a grid and opens a recipe when a cell is tapped.
 * getSearchRecipesInBackground records the query, clears the grid and sends a GET_SEARCH_RESULT
 * request through the activity's SpiceManager. OnResultTaskListener then fills the shared recipes
 * list and the adapter, rebinds the grid and reports the query with its result count. The instance
 * is retained across configuration changes, so recipes survives and initAdapter shows it again in
 * a new view. The hosting activity must be a MainActivity, whose action bar, SpiceManager and
 * recipe navigation are used directly.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.CatalogAdapter;
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.entities.ResultTask;
import com.stfalcon.cookorama.services.SpiceDataService;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.ui.views.QuickReturnGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentSearch extends Fragment {
    private final String LOG_TAG = FragmentSearch.class.getName();
    private QuickReturnGridView gridView;
    private Context context;
    /**
     * Shared with the adapter made by initAdapter and refilled on each successful search.
     */
    private ArrayList<CatalogItem> recipes = new ArrayList<CatalogItem>();
    private int gridCellSize;
    /**
     * Assigned only in onRequestSuccess; the click listener reads the tapped item's id from it.
     */
    private CatalogAdapter adapter;
    /**
     * Kept only to be reported with the search event once results arrive.
     */
    private String searchText;
    private OnResultTaskListener onResultTaskListener = new OnResultTaskListener();
    private ProgressBar progressBar;

    public FragmentSearch() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_catalog);
        context = getActivity();
        gridCellSize = CookoramaAPP.calculateImagesWidth(getActivity(), 2);
        gridView = (QuickReturnGridView) rootView.findViewById(R.id.grid_view_catalog);
        gridView.setExpanded(true);
        gridView.setNumColumns(getResources().getInteger(R.integer.category_cells_count));
        gridView.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.catalog_items_spasing));
        gridView.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.catalog_items_spasing));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openFullRecipe(adapter.getItem(i).id);
            }
        });

        initAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bar that openFullRecipe or an unfinished request may have left visible when
        // the screen comes back.
        progressBar.setVisibility(View.GONE);

        ((MainActivity) getActivity()).setActionBarTitle(context.getString(R.string.action_bar_title_search_results));
    }

    public void initAdapter() {
        // A new view has no adapter yet, so one is built over the retained recipes list; this
        // local variable does not assign the adapter field.
        CatalogAdapter adapter = (CatalogAdapter) gridView.getAdapter();
        if (adapter == null) {
            adapter = new CatalogAdapter(gridCellSize, context, recipes);
        }
        gridView.setAdapter(adapter);
    }

    public void getSearchRecipesInBackground(String query) {
        this.searchText = query;
        downloadSearchResultSpice(query);
    }

    /**
     * Search recipe using Spice
     */
    private void downloadSearchResultSpice(String query) {
        progressBar.setVisibility(View.VISIBLE);
        recipes.clear();
        // Detaching the adapter empties the grid while loading and makes onRequestSuccess build a
        // fresh adapter.
        gridView.setAdapter(null);
        Bundle bundle = new Bundle();
        bundle.putString(SpiceDataService.DATA, query);
        // The task type must match the case in OnResultTaskListener; the query travels under the
        // key DATA.
        SpiceDataService spice = new SpiceDataService(getActivity(), SpiceDataService.GET_SEARCH_RESULT, bundle);
        ((MainActivity) getActivity()).getSpiceManager().execute(spice, onResultTaskListener);
    }

    public void openFullRecipe(int id) {
        progressBar.setVisibility(View.VISIBLE);
        // A recipe can be opened when the device is online or the recipe is already cached;
        // otherwise a toast is shown and the bar is hidden again.
        if (!CookoramaAPP.isInternetEnabled() && !CookoramaAPP.getInstance().isRecipeInCache(id)) {
            CookoramaAPP.showToastMessage(context.getString(R.string.check_internet));
            progressBar.setVisibility(View.GONE);
        } else {
            ((MainActivity)getActivity()).openRecipeAndAddToBackStack(id);
        }
    }

    private final class OnResultTaskListener implements RequestListener<ResultTask> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures are logged, and the progress bar gives way to a message.
            Log.i(LOG_TAG, "Error: " + spiceException.getMessage());
            progressBar.setVisibility(View.GONE);
            CookoramaAPP.showToastMessage(context.getString(R.string.check_internet_connection));
        }

        @Override
        public void onRequestSuccess(ResultTask resultTask) {
            int taskId = resultTask.getType();
            // Reuses the grid's adapter if one is still attached; after downloadSearchResultSpice
            // it is null, so a new empty adapter is made.
            adapter = (CatalogAdapter) gridView.getAdapter();
            if (adapter == null) {
                adapter = new CatalogAdapter(gridCellSize, context, new ArrayList<CatalogItem>());
            }

            switch (taskId) {
                case SpiceDataService.GET_SEARCH_RESULT: {
                    // The search result is a map whose 'recipes' entry holds the found items; the
                    // same list fills both recipes and the adapter.
                    HashMap<String, ArrayList<CatalogItem>> data = (HashMap<String, ArrayList<CatalogItem>>) resultTask.getResult();
                    progressBar.setVisibility(View.GONE);
                    recipes.clear();
                    adapter.clear();
                    recipes.addAll(data.get("recipes"));
                    adapter.add(2, data.get("recipes"));
                    gridView.setAdapter(adapter);
                    // The event's value is the number of recipes found for searchText.
                    CookoramaAPP.getInstance().trackEvent("Catalog_Screen",
                            "SEARCH",
                            "query",
                            searchText, (long) recipes.size());
                    break;
                }
            }
        }
    }
}
