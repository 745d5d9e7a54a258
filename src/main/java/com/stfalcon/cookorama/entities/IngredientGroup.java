package com.stfalcon.cookorama.entities;

import java.util.ArrayList;

/**
 * A named group of a recipe's ingredients. It travels inside FullItemRecipe through Gson, so it
 * keeps plain fields only.
 */
public class IngredientGroup {

    private String groupName;
    /**
     * Empty, not null, until set, so callers can iterate a group that has no ingredients.
     */
    private ArrayList<IngredientItem> ingredients = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<IngredientItem> getIngredients() {
        return ingredients;
    }

    public void setIngredients(ArrayList<IngredientItem> ingredients) {
        this.ingredients = ingredients;
    }
}
