/*
 * Renders a recipe's ingredient list as static views. getInstance serializes the recipe into the
 * arguments under the key 'recipe', and onCreateView deserializes it and calls initViews.
 * initViews finds the portion and divider views and calls setViews, which appends the view built
 * by createView. createView adds, for every ingredient group, an uppercase header followed by one
 * row per ingredient with its name, its count and a unit declined to match that count. Each
 * onCreateView rebuilds everything from the arguments.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.utils.Utils;

import java.util.ArrayList;

public class FragmentIngredientsFullRecipe extends Fragment {
    public static final String TAG = "FragmentIngredientsFullRecipe";
    private View mainView;
    private FullItemRecipe fullItemRecipe;
    /**
     * Kept from onCreateView for createView, which can only run after it is set.
     */
    private LayoutInflater inflater;
    private TextView tvPortionCount;
    private LinearLayout ingredientsList, llDivider;
    private boolean isFilledHaveData;


    public FragmentIngredientsFullRecipe() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The recipe travels as a serialized string in the fragment arguments, which the framework
     * keeps when it recreates the fragment.
     */
    public static FragmentIngredientsFullRecipe getInstance(FullItemRecipe recipe) {
        Bundle arg = new Bundle();
        String data = Utils.serialize(recipe, FullItemRecipe.class);
        arg.putString("recipe", data);
        FragmentIngredientsFullRecipe fragment = new FragmentIngredientsFullRecipe();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mainView = this.inflater.inflate(R.layout.ingredients, container, false);

        // Falls back to an empty string if no 'recipe' argument was set, for example when the
        // fragment was not made by getInstance.
        String ser = getArguments().getString("recipe", "");
        fullItemRecipe = Utils.deserialize(ser, FullItemRecipe.class);

        initViews();

        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void initViews() {
        tvPortionCount = (TextView) mainView.findViewById(R.id.tv_portion_count);
        tvPortionCount.setTypeface(CookoramaAPP.museoSansCyrl500);

        llDivider = (LinearLayout) mainView.findViewById(R.id.divider);

        ingredientsList = (LinearLayout) mainView.findViewById(R.id.lv_ingredients);
        setViews();
    }

    private void setViews() {
        isFilledHaveData = true;
        ingredientsList.addView(createView());

        // The portion line is only filled for a positive count; otherwise tvPortionCount keeps
        // what the layout gives it.
        if (fullItemRecipe.getPortionCount() > 0) {
            int portEnum = fullItemRecipe.getPortionCount();
            // The word after the number is declined from the portion count using the
            // tv_portion_decline forms. It is appended after the formatted count, so a count of 4
            // gives the tv_portion_count text for 4, a space, then the declined word.
            String decl = DataParser.getInstance().declinationFromValue(String.valueOf(portEnum), getActivity().getString(R.string.tv_portion_decline));
            String portionText = getActivity().getString(R.string.tv_portion_count, portEnum) + " " + decl;
            if (portionText != null) {
                tvPortionCount.setText(portionText);
            } else {
                tvPortionCount.setVisibility(View.GONE);
                llDivider.setVisibility(View.GONE);
            }
        }
    }

    public View createView() {
        // One container holds all groups; headers and rows are appended to ll_ingredient_groups in
        // reading order.
        View view = inflater.inflate(R.layout.item_ingredients_in_recipe, null);
        LinearLayout ll_ingredient_groups = (LinearLayout) view.findViewById(R.id.ll_ingredient_groups);
        ArrayList<IngredientGroup> listGroups = fullItemRecipe.getIngredientsGroups();
        int sizeList = listGroups.size();
        for (int i = 0; i < sizeList; i++) {
            IngredientGroup group = listGroups.get(i);
            String groupName = group.getGroupName();
            //группа продуктов рецепта

            View grViewForGroup = inflater.inflate(R.layout.ingredients_group_in_recipe, null);
            TextView tv_recipe_title = (TextView) grViewForGroup.findViewById(R.id.tv_recipe_title);
            // Header text ends with exactly one added colon and is uppercased: 'Dough' becomes
            // 'DOUGH:', and 'Dough:' also becomes 'DOUGH:'.
            if (!groupName.endsWith(":"))
                groupName += ":";

            tv_recipe_title.setText(groupName.toUpperCase());
            tv_recipe_title.setTypeface(CookoramaAPP.museoSansCyrl700);

            ll_ingredient_groups.addView(grViewForGroup);

            ArrayList<IngredientItem> list_of_groups = group.getIngredients();
            int size_group_list = list_of_groups.size();

            //продукты группы
            for (int j = 0; j < size_group_list; j++) {
                IngredientItem ingredientItem = list_of_groups.get(j);
                String ingredientName = ingredientItem.getIngredient();
                String ingredientCount = ingredientItem.getCount();

                LinearLayout ingredViewForGroup = (LinearLayout) inflater.inflate(R.layout.item_ingredient_for_recipe, null);

                TextView tvName = (TextView) ingredViewForGroup.findViewById(R.id.tv_ingredient_name);
                tvName.setTypeface(CookoramaAPP.museoSansCyrl500);
                tvName.setText(ingredientName);

                TextView tvCount = (TextView) ingredViewForGroup.findViewById(R.id.tv_ingredient_count);
                tvCount.setTypeface(CookoramaAPP.museoSansCyrl500);
                tvCount.setText(ingredientCount);

                TextView tvDemension = (TextView) ingredViewForGroup.findViewById(R.id.tv_ingredient_dimen);
                tvDemension.setTypeface(CookoramaAPP.museoSansCyrl500);
                // The unit is declined using the same count string that tvCount shows.
                tvDemension.setText(DataParser.getInstance().declinationFromValue(ingredientItem.getCount(), ingredientItem.getDimension()));

                ImageView v = (ImageView) ingredViewForGroup.findViewById(R.id.ic_check);
                // The last row of each group loses its divider, so no line separates it from the
                // next group header.
                if (j == size_group_list - 1)
                    ingredViewForGroup.removeView(ingredViewForGroup.findViewById(R.id.ingredient_divider));

                ll_ingredient_groups.addView(ingredViewForGroup);
            }
        }
        return view;
    }


}
