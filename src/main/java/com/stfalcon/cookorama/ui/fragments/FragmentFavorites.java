/*
 * Shows the favorite recipes stored in the local database as a grid. The fragment instance is
 * retained across configuration changes. Each onResume sets the action bar title and starts a task
 * that reads the favorites off the main thread. Back on the main thread the task hides the
 * progress bar and installs a new adapter. It also installs a click listener that records an
 * analytics event and opens the chosen recipe through MainActivity. A text view replaces the grid
 * whenever the grid has no items.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.DataBase;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.FavoriteRecipeAdapter;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.Item_list;
import com.stfalcon.cookorama.ui.activity.MainActivity;

import java.util.ArrayList;

public class FragmentFavorites extends Fragment {

    private GridView gridView;
    private ArrayList<Item_list> recipeItems;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        gridView = (GridView) view.findViewById(R.id.grid_view_favorites);
        TextView emptyTextView = (TextView) view.findViewById(R.id.non);
        // The empty view is shown automatically whenever the adapter has no items or there is no
        // adapter yet.
        gridView.setEmptyView(emptyTextView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, while its view is still rebuilt by
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CookoramaAPP.getInstance().trackScreen("Favorites_Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.action_bar_title_favorites));
        // The list reloads on every resume, so favorites changed on other screens show up on
        // return.
        new DownloadFavoritesFromCache().execute();
    }


    private class DownloadFavoritesFromCache extends AsyncTask<Void, Void, ArrayList<Item_list>> {
        ProgressBar progressBar;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // execute() runs this synchronously inside onResume, after onCreateView, so getView()
            // already holds the layout.
            progressBar = (ProgressBar) getView().findViewById(R.id.loading_favorites);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Item_list> doInBackground(Void... params) {
            // Each task opens its own database connection and closes it before returning the list.
            DataBase db = new DataBase(context);
            db.open();
            ArrayList<Item_list> list = db.getAllFavoritesRecipesFromDataBase();
            db.close();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Item_list> items) {
            super.onPostExecute(items);
            // If the activity is gone by the time loading ends, the result is dropped without
            // touching the views.
            if (getActivity() == null) return;
            progressBar.setVisibility(View.GONE);
            recipeItems = items;
            // A null result leaves the previous adapter and click listener in place.
            if (recipeItems != null) {
                FavoriteRecipeAdapter ffr = new FavoriteRecipeAdapter(context, recipeItems);
                gridView.setAdapter(ffr);
                ffr.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each item must be a FullItemRecipe; any other Item_list type would fail
                        // this cast on click.
                        int recipeID = ((FullItemRecipe) recipeItems.get(position)).getId();
                        CookoramaAPP.getInstance().trackEvent("Favorites_Screen",
                                "USE_FAVORITES",
                                ((FullItemRecipe) recipeItems.get(position)).getRecipeTitle(),
                                "recipeID " + String.valueOf(recipeID),
                                1L);
                        ((MainActivity) getActivity()).openRecipeAndAddToBackStack(recipeID);
                    }
                });
            }
        }
    }
}
