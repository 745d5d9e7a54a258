/*
 * Builds a shopping list "by goods" that merges the ingredients of every recipe on the shopping
 * list into one group. Each onStart starts a task that loads the shopping recipes and gathers the
 * ingredients of all their groups. When the application flag asks for a rebuild, the task
 * regenerates the stored by-goods ingredient table. It then reads that table back in order and
 * wraps it in a single synthetic recipe with one group. recipeList is shared state: it first holds
 * the loaded recipes, then that wrapper, and clearRecipeList empties it when the wrapper has no
 * ingredients. updateIngredientsState rebuilds the wrapper straight from the stored table, without
 * any regeneration.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.DataBase;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.ShopIngredientsForGoodsAdapter;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.entities.Item_list;

import java.util.ArrayList;

public class FragmentIngredientsByGoods extends Fragment {

    private ArrayList<Item_list> recipeList;
    ListView needIngredientsListView;
    Context context;
    ShopIngredientsForGoodsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // With a null parent, the layout params of the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_shopping_by_goods, null);
        needIngredientsListView = (ListView) view.findViewById(R.id.lv_shopping_ingredients);
        TextView emptyTextView = (TextView) view.findViewById(R.id.non1);
        needIngredientsListView.setEmptyView(emptyTextView);
        // A null divider removes the separators between rows.
        needIngredientsListView.setDivider(null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CookoramaAPP.getInstance().trackScreen("ShopingByGoods_Screen");
        // Loading in onStart reruns the task each time the fragment becomes visible.
        new DownloadProductsByGoodsTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //START SECTION DOWNLOAD ALL INGREDIENTS FROM RECIPES
    private ArrayList<IngredientGroup> getAllIngredients() {
        // This runs on the background thread inside doInBackground and needs recipeList to have
        // been filled first.
        ArrayList<IngredientGroup> groups = new ArrayList<>();
        IngredientGroup group = new IngredientGroup();
        group.setGroupName("Main Group");
        ArrayList<IngredientItem> allIngredients = new ArrayList<>();
        // All groups of all recipes are flattened into one list. For example, two recipes with
        // groups of 3, 2 and 4 ingredients give 9 items, and duplicates are not combined here.
        for (Item_list item : recipeList) {
            FullItemRecipe recipe = (FullItemRecipe) item;
            for (IngredientGroup ingredientGroup : recipe.getIngredientsGroups()) {
                allIngredients.addAll(ingredientGroup.getIngredients());
            }
        }

        // The stored table is returned rather than allIngredients, so allIngredients affects the
        // result only when a rebuild happens.
        group.setIngredients(createIngredientsForShoppingByGoods(allIngredients));
        groups.add(group);
        return groups;
    }


    private ArrayList<IngredientItem> createIngredientsForShoppingByGoods(ArrayList<IngredientItem> ingredientItems) {
        ArrayList<IngredientItem> ingredients;
        DataBase db = new DataBase(context);
        db.open();
        // The table is regenerated only when the flag is set, and the flag is cleared afterwards.
        // Otherwise the stored rows are reused and the given ingredients are ignored.
        if (CookoramaAPP.getInstance().isNeedUpdateIngredientsByGoods()) {
            db.deleteAllIngredientsForShoppingByGoods();
            CookoramaAPP.createIngredientsForShopping(ingredientItems, CookoramaAPP.TYPE_SHOPPING_BY_GOODS);
            CookoramaAPP.getInstance().setNeedUpdateIngredientsByGoods(false);
        }
        ingredients = db.getAllShoppingByGoodsIngredientsOrdered();
        db.close();
        return ingredients;
    }


    private class DownloadProductsByGoodsTask extends AsyncTask<Void, Void, FullItemRecipe> {

        @Override
        protected FullItemRecipe doInBackground(Void... params) {
            DataBase db = new DataBase(context);
            db.open();
            // The raw list is copied into recipeList. Each element must be a FullItemRecipe, or
            // the cast in getAllIngredients fails.
            ArrayList list = db.getAllShoppingRecipesFromDataBase();
            db.close();
            recipeList = new ArrayList<>(list);
            ArrayList<IngredientGroup> groups = getAllIngredients();
            FullItemRecipe recipe = new FullItemRecipe();
            recipe.setIngredientsGroups(groups);
            return recipe;
        }

        @Override
        protected void onPostExecute(FullItemRecipe items) {
            super.onPostExecute(items);
            if (getActivity() == null) return;
            if (items != null) {
                // The loaded recipes are replaced by the single wrapper, so the adapter sees
                // exactly one recipe. clearRecipeList empties the list if the wrapper has no
                // ingredients, which lets the empty view appear.
                recipeList.clear();
                recipeList.add(items);
                clearRecipeList();

                adapter = new ShopIngredientsForGoodsAdapter(getActivity(), recipeList);
                needIngredientsListView.setAdapter(adapter);
            } else CookoramaAPP.showToastMessage(getString(R.string.no_recipes_in_todo));
        }
    }
    //END DESECTION

    public void updateIngredientsState() {
        // Any failure here is only printed, and the list keeps its previous state.
        try {
            DataBase db = new DataBase(context);
            db.open();
            // The stored table is read as it is; the rebuild flag is not checked here.
            ArrayList<IngredientItem> goodsList = db.getAllShoppingByGoodsIngredientsOrdered();
            db.close();
            FullItemRecipe recipe = new FullItemRecipe();
            recipe.setRecipeTitle("MainRecipes");
            IngredientGroup group = new IngredientGroup();
            group.setGroupName("MainGroup");
            group.setIngredients(goodsList);
            ArrayList<IngredientGroup> groups = new ArrayList<>();
            groups.add(group);
            recipeList = new ArrayList<>(1);
            recipe.setIngredientsGroups(groups);
            recipeList.clear();
            recipeList.add(recipe);
            clearRecipeList();
            // An existing adapter is updated in place; otherwise a new one is created and
            // attached.
            if (adapter != null) {
                adapter.updateData(recipeList);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ShopIngredientsForGoodsAdapter(getActivity(), recipeList);
                needIngredientsListView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearRecipeList() {
        // Assumes recipeList holds at least one FullItemRecipe with at least one group; an empty
        // list makes get(0) throw.
        ArrayList<IngredientItem> ingredientItems = ((FullItemRecipe) recipeList.get(0)).getIngredientsGroups().get(0).getIngredients();
        if (ingredientItems.size() <= 0) {
            this.recipeList.clear();
        }
    }

    /**
     * Returns null until the first adapter has been created.
     */
    public ArrayList<IngredientItem> getIngredientsByGoads() {
        if (adapter != null) return adapter.getIngredients();
        else return null;
    }
}
