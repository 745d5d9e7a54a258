/*
 * Ingredient entry with an id, a quantity kept as text, a checked flag and two language maps, one
 * for the unit of measure and one for the ingredient name, each keyed by "ukr", "rus" and "eng".
 * Setters replace a whole map. Getters without a language read the app's current locale on every
 * call, while the ByLang getters take a code, and any code other than "rus" or "ukr" falls back to
 * "eng".
 */
package com.stfalcon.cookorama.entities;

import com.stfalcon.cookorama.CookoramaAPP;

import java.util.HashMap;

public class IngredientItem implements Item_list {
    private String id;
    /**
     * The quantity is text; FullItemRecipe treats the empty string as meaning no quantity was
     * given.
     */
    private String count;
    private HashMap<String, String> dimensions;
    private HashMap<String, String> ingredients;
    private boolean isChecked;

    /**
     * Leaves both maps null, so a setter or a ToDefault method must run before any name or unit
     * getter is called.
     */
    public IngredientItem() {
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    // Установить всем единицам измерения значение по умолчанию ""
    public void setDimensionsToDefault() {
        dimensions = new HashMap<String, String>(3);
        dimensions.put("ukr", "");
        dimensions.put("rus", "");
        dimensions.put("eng", "");
    }

    public void setDimension(String ukr, String rus, String eng) {
        dimensions = new HashMap<String, String>(3);
        dimensions.put("ukr", ukr);
        dimensions.put("rus", rus);
        dimensions.put("eng", eng);
    }

    // метод для установки единиц измерения
    public void setDimension(HashMap<String, String> map) {
        dimensions = new HashMap<String, String>(3);
        dimensions.put("ukr", map.get("ukr"));
        dimensions.put("rus", map.get("rus"));
        dimensions.put("eng", map.get("eng"));
    }

    // метод для получения названия единицы измерения в текущей локали
    public String getDimension() {
        // A locale of "eng", or any other code such as "deu", returns the English unit.
        String lang = CookoramaAPP.getInstance().getLocaleLang();
        if (lang.equals("rus")) {
            return dimensions.get("rus");
        } else if (lang.equals("ukr")) {
            return dimensions.get("ukr");
        } else {
            return dimensions.get("eng");
        }
    }
//  Метод для получения конкретной единицы измерения на языке lang
    public
    String getDimensionByLang(String lang) {
        if (lang.equals("rus")) {
            return dimensions.get("rus");
        } else if (lang.equals("ukr")) {
            return dimensions.get("ukr");
        } else return dimensions.get("eng");
    }
//  Метод для получения ВСЕХ единиц измерения на разных языках
    public
    HashMap<String, String> getAllDimensions() {
        // Returns the live map, so edits made through it change this item's units.
        return dimensions;
    }

    public
    void setIngredient(String ukr, String rus, String eng) {
        ingredients=new HashMap<String, String>(3);
        ingredients.put("ukr", ukr);
        ingredients.put("rus", rus);
        ingredients.put("eng", eng);
    }

    // метод для установки имени ингредиента
    public void setIngredient(HashMap<String, String> map) {
        ingredients=new HashMap<String, String>(3);
        ingredients.put("ukr", map.get("ukr"));
        ingredients.put("rus", map.get("rus"));
        ingredients.put("eng", map.get("eng"));
    }

    // Установить всем ингридиентам значение по умолчанию ""
    public void setIngredientsToDefault() {
        ingredients=new HashMap<String, String>(3);
        ingredients.put("ukr", "");
        ingredients.put("rus", "");
        ingredients.put("eng", "");
    }

    public String getIngredient() {
        String lang = CookoramaAPP.getInstance().getLocaleLang();
        if (lang.equals("rus")) {
            return ingredients.get("rus");
        } else if (lang.equals("ukr")) {
            return ingredients.get("ukr");
        } else {
            return ingredients.get("eng");
        }
    }

//  Метод для получения конкретного имени ингредиента на языке lang
    public
    String getIngredientByLang(String lang) {
        if (lang.equals("rus")) {
            return ingredients.get("rus");
        } else if (lang.equals("ukr")) {
            return ingredients.get("ukr");
        } else return ingredients.get("eng");
    }

//  Метод для получения ВСЕХ имён ингредиентов на разных языках
    public
    HashMap<String, String> getAllIngredients() {
        // Returns the live map, not a copy.
        return ingredients;
    }

    @Override
    public Item_list clone() {
        return null;
    }

    @Override
    public int getType() {
        // Item_list's ingredient code is 3, which differs from Adapter_item's ingredient code of
        // 1.
        return Item_list.TYPE_INGREDIENT;
    }
}
