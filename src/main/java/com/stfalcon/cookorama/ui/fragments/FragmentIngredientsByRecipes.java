/*
 * Shows the shopping list grouped by recipe. Recipes marked for shopping are read from the local
 * DataBase, and each recipe's ingredients are reloaded in stored order with checked ones moved to
 * the end. The result is flattened into one list of title, ingredient and portion-count rows for a
 * ListView. DownloadToDoList does this on every onStart and creates the adapter.
 * updateIngredientsState runs the same load in UpdateIngredientsStateTask and only hands the new
 * rows to that existing adapter, so DownloadToDoList must have finished first. Both tasks cover
 * the screen with a popup while loading and share listForAdapter.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.DataBase;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.ShopIngredientsForRecipeAdapter;
import com.stfalcon.cookorama.entities.Adapter_item;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.entities.Item_list;

import java.util.ArrayList;

public class FragmentIngredientsByRecipes extends Fragment {
    /**
     * Set in onCreateView; the background tasks use it to open DataBase, so they need the view to
     * have been created.
     */
    Context context;
    /**
     * Reference to this fragment, set in onCreateView, so the inner task can hand it to the
     * adapter.
     */
    FragmentIngredientsByRecipes fragment;
    ShopIngredientsForRecipeAdapter adapter;
    private ListView listView;
    /**
     * Flat rows shown by the adapter; written by a task's doInBackground or onPostExecute and read
     * in onPostExecute.
     */
    private ArrayList<Adapter_item> listForAdapter;

    public FragmentIngredientsByRecipes() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_by_recies, null);
        context = getActivity();
        listView = (ListView) view.findViewById(R.id.lv_ingred_by_recipes);
        TextView non = (TextView) view.findViewById(R.id.non);
        // The 'non' view is shown in place of the list when the adapter has no rows.
        listView.setEmptyView(non);
        listView.setDivider(null);
        fragment = this;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as adapter outlive the
        // view; onCreateView still rebinds listView and context for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CookoramaAPP.getInstance().trackScreen("ShopingByRecipe_Screen");
        // Reloads on every start, so returning to the screen picks up changes made elsewhere in
        // the database.
        new DownloadToDoList().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the rows in place; its onPostExecute calls adapter.updateData, so the adapter
     * built by DownloadToDoList must already exist.
     */
    public void updateIngredientsState() {
        new UpdateIngredientsStateTask().execute();
    }

    /**
     * Casts every entry to FullItemRecipe and replaces its ingredient groups with a single group
     * holding the ordered, sorted ingredients from the DataBase. It returns the same recipe
     * objects in a new list. A DataBase connection is opened and closed for each recipe, and an
     * empty input gives an empty list.
     */
    private ArrayList<Item_list> createOneIngredientGroupForRecipes(ArrayList<Item_list> recipes) {
        ArrayList<Item_list> list = new ArrayList<Item_list>();
        for (Item_list item_list : recipes) {
            IngredientGroup one_group = new IngredientGroup();
            one_group.setGroupName("activity_download_cache");
            FullItemRecipe recipe = (FullItemRecipe) item_list;


            DataBase dbHelper = new DataBase(context);
            dbHelper.open();
            ArrayList<IngredientItem> rawListIngredients = dbHelper.getRecipeOrderedIngredients(recipe.getId());

            sortIngredients(rawListIngredients);
            dbHelper.close();

            one_group.setIngredients(rawListIngredients);

            ArrayList<IngredientGroup> one_group_arr = new ArrayList<IngredientGroup>(1);
            one_group_arr.add(one_group);

            recipe.setIngredientsGroups(one_group_arr);

            list.add(recipe);
        }

        return list;
    }

    /**
     * For each recipe, emits one TYPE_TITLE row, one TYPE_INGREDIENT row per ingredient of group
     * 0, and one TYPE_PORTION_COUNT row, so a recipe with 3 ingredients yields 5 rows. Group 0 is
     * the single group set by createOneIngredientGroupForRecipes.
     */
    private ArrayList<Adapter_item> createItemsForAdapter(ArrayList<Item_list> recipes) {
        ArrayList<Adapter_item> list = new ArrayList<Adapter_item>();
        int sizeList = recipes.size();
        // One template is rewritten for every row and the list receives clone() of it; fields not
        // set for a row type keep the values written for the previous row.
        Adapter_item item = new Adapter_item(Adapter_item.TYPE_TITLE);

        for (int i = 0; i < sizeList; i++) {
            FullItemRecipe recipe = (FullItemRecipe) recipes.get(i);
            item.type = Adapter_item.TYPE_TITLE;
            item.title = recipe.getRecipeTitle();
            item.id = String.valueOf(recipe.getId());
            list.add(item.clone());
            ArrayList<IngredientItem> list_of_groups = recipe.getIngredientsGroups().get(0).getIngredients();
            int size_group_list = list_of_groups.size();
            for (int j = 0; j < size_group_list; j++) {
                IngredientItem ingredientItem = list_of_groups.get(j);
                item.type = Adapter_item.TYPE_INGREDIENT;
                item.title = ingredientItem.getIngredient();
                item.count = ingredientItem.getCount();
                item.dimen = ingredientItem.getDimension();
                item.id = ingredientItem.getId();
                item.isChecked = ingredientItem.getIsChecked();
                list.add(item.clone());
            }

            item.type = Adapter_item.TYPE_PORTION_COUNT;
            // The portion row carries the user's portion count as text and the recipe id, the same
            // id as its title row.
            item.count = String.valueOf(recipe.getUserPortionCount());
            item.id = String.valueOf(recipe.getId());
            list.add(item.clone());
        }
        return list;
    }

    /**
     * Показывает окно обновления списка
     */
    private void showUpdatingView(PopupWindow popupWindow) {
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.updating_list, null);
        Rect localRect = new Rect();
        // The y offset passed with Gravity.BOTTOM is the top edge of the window's visible display
        // frame.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        int top = localRect.top;
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, top);
        popupWindow.update();
    }

    /**
     * Stable partition in place: unchecked ingredients keep their order at the front and checked
     * ones keep theirs at the end. Walking from the last index down, each checked item is moved
     * right past following unchecked items until it meets a checked one. Example: [A✓, B, C✓, D]
     * becomes [A✓, B, D, C✓] at i=2; then at i=0, A passes B and D and stops before C, giving [B,
     * D, A✓, C✓].
     */
    private void sortIngredients(ArrayList<IngredientItem> listFlatIngr) {
        IngredientItem itemIngr;
        IngredientItem itemAfterIngr;
        int sizeListFlatIngr = listFlatIngr.size();

        for (int i = sizeListFlatIngr - 1; i >= 0; i--) {
            itemIngr = listFlatIngr.get(i);
            if (itemIngr.getIsChecked()) {
                // Items to the right of i are already partitioned, so the first checked neighbour
                // means all further ones are checked too, and the walk can stop.
                for (int j = i + 1; j < sizeListFlatIngr; j++) {
                    boolean isAfterItemChecked = listFlatIngr.get(j).getIsChecked();
                    if (!isAfterItemChecked) {
                        itemAfterIngr = listFlatIngr.get(j);
                        // These four calls swap positions j-1 and j; itemIngr is at j-1 before
                        // the swap, and the list size never changes.
                        listFlatIngr.remove(j);
                        listFlatIngr.add(j, itemIngr);
                        listFlatIngr.remove(j - 1);
                        listFlatIngr.add(j - 1, itemAfterIngr);
                    } else break;
                }
            }
        }
    }

    /**
     * Таск программного обновления рецептов и списка продуктов по рецептам
     */
    private class UpdateIngredientsStateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * A fresh popup for each run, shown in onPreExecute and dismissed in onPostExecute.
         */
        PopupWindow popupWindow = new PopupWindow();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUpdatingView(popupWindow);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            //сначала получить список рецептов из локальной базы
            DataBase dbHelper = new DataBase(context);
            dbHelper.open();
            // Same load as DownloadToDoList, except that this connection is closed before the
            // per-recipe ingredient queries, which open their own.
            ArrayList<Item_list> recipes = dbHelper.getAllShoppingRecipesFromDataBase();
            dbHelper.close();

            recipes = createOneIngredientGroupForRecipes(recipes);

            // Written on the background thread; onPostExecute reads it after the task completes.
            listForAdapter = createItemsForAdapter(recipes);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isWrite) {
            super.onPostExecute(isWrite);
            adapter.updateData(listForAdapter);
            adapter.notifyDataSetChanged();
            popupWindow.dismiss();
        }
    }

    private class DownloadToDoList extends AsyncTask<Void, Void, ArrayList<Adapter_item>> {
        PopupWindow popupWindow = new PopupWindow();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUpdatingView(popupWindow);
        }

        @Override
        protected ArrayList<Adapter_item> doInBackground(Void... voids) {
            DataBase dbHelper = new DataBase(context);
            dbHelper.open();
            //сначала получить список рецептов из локальной базы
            ArrayList<Item_list> recipes = dbHelper.getAllShoppingRecipesFromDataBase();

            recipes = createOneIngredientGroupForRecipes(recipes);

            ArrayList<Adapter_item> list_final = createItemsForAdapter(recipes);
            // This connection stays open while createOneIngredientGroupForRecipes opens further
            // ones per recipe.
            dbHelper.close();
            return list_final;
        }

        @Override
        protected void onPostExecute(ArrayList<Adapter_item> e) {
            super.onPostExecute(e);
            // getActivity() is needed to build the adapter, so nothing is shown once the fragment
            // is detached; the loading popup is closed either way.
            if (getActivity() == null) {
                popupWindow.dismiss();
                return;
            }
            listForAdapter = e;
            // A new adapter is built on each run, bound to the current activity and to this
            // fragment.
            adapter = new ShopIngredientsForRecipeAdapter(fragment, getActivity(), listForAdapter);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            popupWindow.dismiss();
        }
    }
}
