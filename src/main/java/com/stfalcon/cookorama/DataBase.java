/*
 * Keeps a local SQLite store of saved recipes and the shopping lists built from them, across four
 * tables: recipes, ingredient groups, per-recipe ingredients and merged shopping-by-goods rows.
 * Each recipe row carries an isShop state (0 favorites only, 1 both lists, 2 shopping only), and
 * the add and delete methods move a recipe between these states, adding or removing its group and
 * ingredient rows as the shopping side appears or goes. Ingredients point to groups by a text
 * group id of the form recipeId_index, and groups point to recipes by recipe_id. Merged goods rows
 * hold the recipe ingredient ids they cover, one per line, and check-state changes are pushed both
 * ways along that list. open must run before any query method, and close releases the handle.
 */
package com.stfalcon.cookorama;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.entities.Item_list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Each instance owns one helper and one writable handle; the context is kept only so open can
 * build the helper.
 */
public class DataBase {

    /**
     * Column names of tblRecipe, public so other code can read cursors by name. Here _id is the
     * recipe's own numeric id and is also the table's integer primary key.
     */
    public static final String COLUMN_RECIPE_ID = "_id";
    /**
     * The stored title column is named exactly as this string. Every read and write goes through
     * this constant, and since onUpgrade does nothing, changing the value would not rename the
     * column in a database that already exists.
     */
    public static final String COLUMN_RECIPE_TITLE = "tile";
    public static final String COLUMN_RECIPE_BITMAP_URL = "bitmapUrl";
    /**
     * Holds one of the three state values declared below (0, 1 or 2), and the list queries filter
     * on it.
     */
    public static final String COLUMN_RECIPE_IS_SHOP = "isShop";
    public static final String COLUMN_RECIPE_SPEED = "speed";
    public static final String COLUMN_RECIPE_DIFF = "diff";
    public static final String COLUMN_RECIPE_TYPE_PREPARING = "type";
    public static final String COLUMN_RECIPE_BLOG_RU = "blogRu";
    public static final String COLUMN_RECIPE_BLOG_UKR = "blogUkr";
    public static final String COLUMN_RECIPE_BLOG_ENG = "blogEng";
    public static final String COLUMN_RECIPE_PORTION_COUNT = "portionCount";
    /**
     * Set equal to portionCount when the recipe is inserted and changed by
     * recalculateIngredientsCount. It is the divisor used the next time ingredient counts are
     * rescaled.
     */
    public static final String COLUMN_RECIPE_USER_PORTION_COUNT = "userPortionCount";
    public static final String COLUMN_RECIPE_DATE = "date";
    public static final String COLUMN_RECIPE_AUTHOR = "author";
    public static final String COLUMN_RECIPE_TEXT = "text";

    private static final String DB_TABLE_RECIPE = "tblRecipe";

    /**
     * This is the only table with an integer key constraint, so inserting a recipe id that already
     * exists adds no second row. SQLiteDatabase.insert then returns -1 instead of adding the row.
     */
    private static final String DB_CREATE_TABLE_RECIPE =
            "create table " + DB_TABLE_RECIPE + "(" +
                    COLUMN_RECIPE_ID + " integer primary key, " +
                    COLUMN_RECIPE_IS_SHOP + " integer, " +
                    COLUMN_RECIPE_TITLE + " text, " +
                    COLUMN_RECIPE_BITMAP_URL + " text, " +
                    COLUMN_RECIPE_SPEED + " text, " +
                    COLUMN_RECIPE_DIFF + " text, " +
                    COLUMN_RECIPE_TYPE_PREPARING + " text, " +
                    COLUMN_RECIPE_BLOG_RU + " text, " +
                    COLUMN_RECIPE_BLOG_UKR + " text, " +
                    COLUMN_RECIPE_BLOG_ENG + " text, " +
                    COLUMN_RECIPE_PORTION_COUNT + " integer, " +
                    COLUMN_RECIPE_USER_PORTION_COUNT + " integer, " +
                    COLUMN_RECIPE_DATE + " text, " +
                    COLUMN_RECIPE_AUTHOR + " text, " +
                    COLUMN_RECIPE_TEXT + " text" +
                    ");";

    /**
     * Column names of tblIngredient. _id, isChecked and the three name columns use the same
     * strings as columns in other tables, which matters in joins; see the ingredId alias in the
     * joined queries.
     */
    public static final String COLUMN_INGREDIENT_ID = "_id";
    public static final String COLUMN_INGREDIENT_GROUP_ID = "group_id";
    public static final String COLUMN_INGREDIENT_IS_CHECKED = "isChecked";
    public static final String COLUMN_INGREDIENT_NAME_RU = "nameRu";
    public static final String COLUMN_INGREDIENT_NAME_UKR = "nameUkr";
    public static final String COLUMN_INGREDIENT_NAME_ENG = "nameEng";
    /**
     * The count is text, so recalculateIngredientsCount parses it as a float and writes the
     * rescaled result back as formatted text.
     */
    public static final String COLUMN_INGREDIENT_COUNT = "count";
    public static final String COLUMN_INGREDIENT_DIMENSION_RU = "dimension_ru";
    public static final String COLUMN_INGREDIENT_DIMENSION_UKR = "dimension_ukr";
    public static final String COLUMN_INGREDIENT_DIMENSION_ENG = "dimension_eng";

    private static final String DB_TABLE_INGREDIENT = "tblIngredient";

    /**
     * _id is plain text with no key constraint. Uniqueness rests only on the id scheme in
     * addIngredientToDataBase, and any update or delete by _id acts on every row that carries that
     * id.
     */
    private static final String DB_CREATE_TABLE_INGREDIENT =
            "create table " + DB_TABLE_INGREDIENT + "(" +
                    COLUMN_INGREDIENT_ID + " text, " +
                    COLUMN_INGREDIENT_GROUP_ID + " text, " +
                    COLUMN_INGREDIENT_IS_CHECKED + " integer, " +
                    COLUMN_INGREDIENT_NAME_RU + " text, " +
                    COLUMN_INGREDIENT_NAME_UKR + " text, " +
                    COLUMN_INGREDIENT_NAME_ENG + " text, " +
                    COLUMN_INGREDIENT_COUNT + " text, " +
                    COLUMN_INGREDIENT_DIMENSION_RU + " text, " +
                    COLUMN_INGREDIENT_DIMENSION_UKR + " text, " +
                    COLUMN_INGREDIENT_DIMENSION_ENG + " text" +
                    ");";


    /**
     * Column names of tblShoppingByGoods, where each row is one merged item of the by-goods
     * shopping list.
     */
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID = "_id";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED = "isChecked";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU = "nameRu";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR = "nameUkr";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG = "nameEng";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT = "count";
    /**
     * Holds the ids of the tblIngredient rows that a merged goods row stands for, separated by
     * newline characters. The tokenizers below split on those newlines to reach each recipe
     * ingredient.
     */
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS = "ingredientsIds";
    /**
     * The dimension columns here are camelCase, while tblIngredient uses the underscore form, so
     * each table's own constants must be used in its queries.
     */
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU = "dimensionRu";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR = "dimensionUkr";
    public static final String COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG = "dimensionEng";

    private static final String DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS = "tblShoppingByGoods";

    /**
     * No key constraint on _id either; deleteAllIngredientsForShoppingByGoods and the update
     * methods address rows by this text id.
     */
    private static final String DB_CREATE_TABLE_INGREDIENT_SHOPPING_BY_GOODS =
            "create table " + DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "(" +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED + " integer, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR + " text, " +
                    COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG + " text" +
                    ");";

    /**
     * The group _id is built as recipeId_index in addIngredientsGroupToDataBase, so recipe 42 with
     * index 0 gives "42_0". recipe_id links the group back to tblRecipe.
     */
    public static final String COLUMN_INGREDIENTS_GROUP_ID = "_id";
    public static final String COLUMN_INGREDIENTS_GROUP_RECIPE_ID = "recipe_id";
    public static final String COLUMN_INGREDIENTS_GROUP_NAME = "name";

    private static final String DB_TABLE_INGREDIENTS_GROUP = "tblIngredientGroup";

    /**
     * Text primary key, so a second group with an existing id is not inserted.
     * addShoppingIngredientsToDataBase checks for an existing group before it stores one.
     */
    private static final String DB_CREATE_TABLE_INGREDIENTS_GROUP =
            "create table " + DB_TABLE_INGREDIENTS_GROUP + "(" +
                    COLUMN_INGREDIENTS_GROUP_ID + " text primary key, " +
                    COLUMN_INGREDIENTS_GROUP_RECIPE_ID + " integer, " +
                    COLUMN_INGREDIENTS_GROUP_NAME + " text " +
                    ");";

    private static final String DB_NAME = "recipesDataBase";
    /**
     * The version handed to SQLiteOpenHelper. Because onUpgrade is empty, raising it leaves the
     * existing tables exactly as they are.
     */
    private static final int DB_VERSION = 1;

    // Values of the isShop column
    private static final int RECIPE_IN_FAVORITES = 0;
    /**
     * State 1: the recipe is in both favorites and shopping, so both list queries and both
     * isRecipeIn checks include it.
     */
    private static final int RECIPE_IN_FAVORITES_AND_SHOPPING = 1;
    /**
     * State 2: the recipe is in shopping only. Removing it from shopping deletes the row together
     * with its groups and ingredients.
     */
    private static final int RECIPE_IN_SHOPPING = 2;

    private final Context context;
    /**
     * Created in open and closed in close. Closing the helper also closes the handle it returned.
     */
    private DBHelper dbHelper;
    /**
     * The single writable handle that every query method dereferences. It is null until open
     * succeeds.
     */
    private SQLiteDatabase sqLiteDatabase;

    private boolean shoppingIngredientsInDataBase;


    /**
     * Only stores the context. No database file is opened or created until open is called.
     */
    public DataBase(Context context) {
        this.context = context;
    }

    /**
     * Builds the helper and asks it for a writable database; the first call on a device with no
     * database file runs DBHelper.onCreate. Any exception is printed and swallowed, so a failed
     * open leaves sqLiteDatabase as it was, and the failure shows up later in the first query
     * method. Only open and close are synchronized; the query methods are not.
     */
    public synchronized void open() {
        try {
            dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
            sqLiteDatabase = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if open was never called. After close, the handle must not be used until open
     * runs again.
     */
    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    /**
     * Returns a cursor over the whole table. The caller owns the cursor and must close it; the
     * three methods below work the same way for the other tables.
     */
    private Cursor getAllDataFromRecipe() {
        return sqLiteDatabase.query(DB_TABLE_RECIPE, null, null, null, null, null, null);
    }

    private Cursor getAllDataFromIngredientsGroup() {
        return sqLiteDatabase.query(DB_TABLE_INGREDIENTS_GROUP, null, null, null, null, null, null);
    }

    private Cursor getAllDataFromIngredient() {
        return sqLiteDatabase.query(DB_TABLE_INGREDIENT, null, null, null, null, null, null);
    }

    private Cursor getAllDataFromIngredientShoppingByGoods() {
        return sqLiteDatabase.query(DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS, null, null, null, null, null, null);
    }

    /**
     * Inserts one recipe row with userPortionCount set to the same value as portionCount, so a
     * freshly stored recipe starts unscaled.
     */
    private void addRecToRecipe(int recipe_id, int recipe_isShop, String recipe_title,
                               String recipe_bitmapURL, String recipe_speed, String recipe_diff,
                               String recipe_type_preparing, String recipe_blog_ru, String recipe_blog_ukr,
                               String recipe_blog_eng, int recipe_portion_count, String recipe_date,
                               String recipe_author, String recipe_text) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RECIPE_ID, recipe_id);
        cv.put(COLUMN_RECIPE_IS_SHOP, recipe_isShop);
        cv.put(COLUMN_RECIPE_TITLE, recipe_title);
        cv.put(COLUMN_RECIPE_BITMAP_URL, recipe_bitmapURL);
        cv.put(COLUMN_RECIPE_SPEED, recipe_speed);
        cv.put(COLUMN_RECIPE_DIFF, recipe_diff);
        cv.put(COLUMN_RECIPE_TYPE_PREPARING, recipe_type_preparing);
        cv.put(COLUMN_RECIPE_BLOG_RU, recipe_blog_ru);
        cv.put(COLUMN_RECIPE_BLOG_UKR, recipe_blog_ukr);
        cv.put(COLUMN_RECIPE_BLOG_ENG, recipe_blog_eng);
        cv.put(COLUMN_RECIPE_PORTION_COUNT, recipe_portion_count);
        cv.put(COLUMN_RECIPE_USER_PORTION_COUNT, recipe_portion_count);
        cv.put(COLUMN_RECIPE_DATE, recipe_date);
        cv.put(COLUMN_RECIPE_AUTHOR, recipe_author);
        cv.put(COLUMN_RECIPE_TEXT, recipe_text);
        sqLiteDatabase.insert(DB_TABLE_RECIPE, null, cv);
    }

    /**
     * Deletes only the recipe row; deleteIngredientsFromDB removes its groups and ingredients
     * separately. The id is an int concatenated straight into the clause.
     */
    private void delRecFromRecipe(int recipe_id) {
        sqLiteDatabase.delete(DB_TABLE_RECIPE, COLUMN_RECIPE_ID + " = " + recipe_id, null);
    }


    /**
     * Inserts one group row. A group id that already exists breaks the primary key, and no row is
     * added.
     */
    private void addRecToIngredientsGroup(String ingredientsGroup_id, int ingredientsGroup_recipe_id,
                                         String ingredientsGroup_name ) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENTS_GROUP_ID, ingredientsGroup_id);
        cv.put(COLUMN_INGREDIENTS_GROUP_RECIPE_ID, ingredientsGroup_recipe_id);
        cv.put(COLUMN_INGREDIENTS_GROUP_NAME, ingredientsGroup_name);
        sqLiteDatabase.insert(DB_TABLE_INGREDIENTS_GROUP, null, cv);
    }

    /**
     * Removes only the group row, not the ingredient rows that point to it.
     */
    private void delRecFromIngredientsGroup(String ingredientsGroup_id) {
        sqLiteDatabase.delete(DB_TABLE_INGREDIENTS_GROUP, COLUMN_INGREDIENTS_GROUP_ID + " = ?",
                new String[] {String.valueOf(ingredientsGroup_id)});
    }


    /**
     * Stores isChecked as 1 or 0. Every reader in this class treats only 1 as checked.
     */
    private void addRecToIngredient(String ingredient_id, boolean ingredient_isChecked,
                                    String ingredient_groupId, String ingredient_nameRu,
                                    String ingredient_nameUkr, String ingredient_nameEng,
                                    String ingredient_count, String ingredient_dimensionRu,
                                    String ingredient_dimensionUkr, String ingredient_dimensionEng) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_ID, ingredient_id);
        cv.put(COLUMN_INGREDIENT_IS_CHECKED, ingredient_isChecked ? 1 : 0);
        cv.put(COLUMN_INGREDIENT_GROUP_ID, ingredient_groupId);
        cv.put(COLUMN_INGREDIENT_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_DIMENSION_ENG, ingredient_dimensionEng);
        sqLiteDatabase.insert(DB_TABLE_INGREDIENT, null, cv);
    }

    /**
     * Deletes every tblIngredient row with this text id, since _id is not unique in that table.
     */
    private void delRecFromIngredient(String ingredient_id) {
        sqLiteDatabase.delete(DB_TABLE_INGREDIENT, COLUMN_INGREDIENT_ID + " = ?",
                new String[] {String.valueOf(ingredient_id)});
    }

    /**
     * Inserts one merged goods row. ingredientsIds is stored exactly as given and is later split
     * on newline.
     */
    private void addRecToIngredientShoppingByGoods(String ingredient_id, boolean ingredient_isChecked,
                                                   String ingredient_nameRu, String ingredient_nameUkr,
                                                   String ingredient_nameEng, String ingredient_count,
                                                   String ingredient_dimensionRu,
                                                   String ingredient_dimensionUkr, String ingredient_dimensionEng, String ingredientsIds) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID, ingredient_id);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED, ingredient_isChecked ? 1 : 0);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG, ingredient_dimensionEng);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS, ingredientsIds);
        sqLiteDatabase.insert(DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS, null, cv);
    }

    /**
     * Reads the name and dimension maps by the keys "rus", "ukr" and "eng"; a missing key stores
     * null in that column. The item's own id becomes the goods row _id, and
     * updateIngredientsShoppingByGoods later looks the row up by that id.
     */
    public void addIngredientForShoppingByGoods(IngredientItem ingredientItem, String ingredientsIds){

        HashMap<String, String> dimension = ingredientItem.getAllDimensions();
        HashMap<String, String> ingredient = ingredientItem.getAllIngredients();

        addRecToIngredientShoppingByGoods(ingredientItem.getId(),
                ingredientItem.getIsChecked(),
                ingredient.get("rus"),ingredient.get("ukr"),ingredient.get("eng"),
                ingredientItem.getCount(),
                dimension.get("rus"),dimension.get("ukr"),dimension.get("eng"),
                ingredientsIds);
    }

    /**
     * Empties tblShoppingByGoods by reading every _id and deleting by each one. Because _id is not
     * unique there, the first delete for a repeated id removes all its rows, and the later deletes
     * for that id remove nothing.
     */
    public void deleteAllIngredientsForShoppingByGoods(){
        Cursor cursor_ingredientsForShoppingByGoods;
        String queryShoppingByGoods  =
                " select " + DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS +"." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID +
                " from " + DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS ;

        cursor_ingredientsForShoppingByGoods = sqLiteDatabase.rawQuery(queryShoppingByGoods, null);
        while (cursor_ingredientsForShoppingByGoods.moveToNext()) {
            delRecFromIngredientShoppingByGoods(cursor_ingredientsForShoppingByGoods.getString(cursor_ingredientsForShoppingByGoods.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID)));
        }
    }

    /**
     * Applies a checked or unchecked state to one goods row and then to every recipe ingredient
     * that row covers. The goods row must already exist. Its stored ingredientsIds are read first
     * and written back unchanged, while the names, count and dimensions are taken from the passed
     * item.
     */
    public void updateIngredientsShoppingByGoods(IngredientItem ingredientItem, boolean isChecked){

        String ingredient_id = ingredientItem.getId();

        String ingredient_nameRu = ingredientItem.getIngredientByLang("rus");
        String ingredient_nameUkr = ingredientItem.getIngredientByLang("ukr");
        String ingredient_nameEng = ingredientItem.getIngredientByLang("eng");

        String ingredient_count = ingredientItem.getCount();

        String ingredient_dimensionRu = ingredientItem.getDimensionByLang("rus");
        String ingredient_dimensionUkr = ingredientItem.getDimensionByLang("ukr");
        String ingredient_dimensionEng = ingredientItem.getDimensionByLang("eng");

        String query_ingredientsIds = "select " +
                                            DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS + "," +
                                            DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID +
                                        " from " +
                                            DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS +
                                        " where " +
                                            DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?";

        Cursor cursor = sqLiteDatabase.rawQuery(query_ingredientsIds, new String[] {ingredient_id});
        // If no goods row has this id, moveToFirst returns false and the getString on the next
        // line throws.
        cursor.moveToFirst();

        String ingredientsIds = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS));
        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID, ingredient_id);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED, isChecked ? 1 : 0);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG, ingredient_dimensionEng);
        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS, ingredientsIds);

        // Matches by text id, so every goods row sharing the id gets the same values.
        sqLiteDatabase.update( DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS, cv, DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?",
                new String[] {ingredient_id});

        // Pushes the same state down to each listed recipe ingredient. For example, ids
        // "42_00\n57_03" update both of those rows in tblIngredient.
        updateAllIngredientsFromShoppingByGoods(ingredientsIds,isChecked);
    }

    /**
     * Splits on newline only. An empty or null-free empty string yields no tokens and updates
     * nothing.
     */
    private void updateAllIngredientsFromShoppingByGoods(String ingredientIds, boolean isChecked){
        StringTokenizer st = new StringTokenizer(ingredientIds, "\n");
        while(st.hasMoreTokens()) {
            updateIngredientById(st.nextToken(),isChecked);
        }
    }

    /**
     * Rewrites one tblIngredient row with a new isChecked and copies every other column from the
     * stored row. The row must exist, or the reads after moveToFirst throw.
     */
    private void updateIngredientById(String ingredient_id,boolean isChecked){

        String query_ingredient = "select * from " +
                                    DB_TABLE_INGREDIENT +
                                  " where " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_ID + " = ?";

        Cursor cursor = sqLiteDatabase.rawQuery(query_ingredient, new String[] {ingredient_id});
        cursor.moveToFirst();

        String ingredient_groupId = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_GROUP_ID));
        String ingredient_nameRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_RU));
        String ingredient_nameUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_UKR));
        String ingredient_nameEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_ENG));

        String ingredient_count = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_COUNT));

        String ingredient_dimensionRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_RU));
        String ingredient_dimensionUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_UKR));
        String ingredient_dimensionEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_ENG));
        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_ID, ingredient_id);
        cv.put(COLUMN_INGREDIENT_IS_CHECKED, isChecked ? 1 : 0);
        cv.put(COLUMN_INGREDIENT_GROUP_ID, ingredient_groupId);
        cv.put(COLUMN_INGREDIENT_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_DIMENSION_ENG, ingredient_dimensionEng);
        sqLiteDatabase.update(DB_TABLE_INGREDIENT, cv, DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?",
                new String[] {ingredient_id});
    }

    /**
     * Deletes every goods row with this id, because the goods _id is not unique.
     */
    private void delRecFromIngredientShoppingByGoods(String ingredient_id) {
        sqLiteDatabase.delete(DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS, COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?",
                new String[] {String.valueOf(ingredient_id)});
    }


    /**
     * A recipe that is already stored, whatever its state, is moved to state 1 and keeps any
     * ingredient rows it has. A recipe that is not stored is inserted in state 0 with no
     * ingredient rows.
     */
    public void addRecipeToFavorites(FullItemRecipe fullItemRecipe) {

        if (isRecipeInDataBase(fullItemRecipe.getId())) {
            setNewRecipeType(fullItemRecipe, RECIPE_IN_FAVORITES_AND_SHOPPING);
        } else {
            addRecipeToDataBase(fullItemRecipe, RECIPE_IN_FAVORITES);
        }
    }

    /**
     * An existing recipe is moved to state 1 and gets ingredient rows unless it already has a
     * group. A new recipe is inserted straight into state 1 rather than state 2, so afterwards it
     * appears in both the favorites and the shopping lists.
     */
    public void addRecipeToShopping(FullItemRecipe fullItemRecipe) {
        if (isRecipeInDataBase(fullItemRecipe.getId())) {
            setNewRecipeType(fullItemRecipe, RECIPE_IN_FAVORITES_AND_SHOPPING);
            addShoppingIngredientsToDataBase(fullItemRecipe);
        } else {
            addRecipeToDataBase(fullItemRecipe, RECIPE_IN_FAVORITES_AND_SHOPPING);
        }
    }



    /**
     * A null recipe is ignored. Exceptions from the getters or the insert are printed, and the
     * method still goes on to the ingredient step below.
     */
    private void addRecipeToDataBase(FullItemRecipe fullItemRecipe, int recipe_type) {
        if (fullItemRecipe == null) {
            return;
        }

        try {
            addRecToRecipe(

                    fullItemRecipe.getId(),
                    recipe_type,
                    fullItemRecipe.getRecipeTitle(),
                    fullItemRecipe.getBitmapURL(),
                    fullItemRecipe.getSpeed(),
                    fullItemRecipe.getDiff(),
                    fullItemRecipe.getTypePreparing(),
                    fullItemRecipe.getBlogsByLang("rus"),
                    fullItemRecipe.getBlogsByLang("ukr"),
                    fullItemRecipe.getBlogsByLang("eng"),
                    fullItemRecipe.getPortionCount(),
                    fullItemRecipe.getDate(),
                    fullItemRecipe.getAuthorLogin(),
                    fullItemRecipe.getRecipeText()

            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Favorites-only recipes get no ingredient rows; every other state does.
        if (recipe_type == RECIPE_IN_FAVORITES) {
            return;
        } else {
            addShoppingIngredientsToDataBase(fullItemRecipe);
        }

    }

    /**
     * Flattens every group of the recipe into one list, passes that list through
     * CookoramaAPP.createIngredientsForShopping with TYPE_SHOPPING_BY_RECIPES, and stores the
     * returned list as one group named "Main Group". It returns at once if the recipe already has
     * any group row, so a second call adds no duplicate rows.
     */
    private void addShoppingIngredientsToDataBase(FullItemRecipe fullItemRecipe) {

        if(isShoppingIngredientsInDataBase(fullItemRecipe.getId())) return;
        ArrayList<IngredientGroup> ingredientGroups = fullItemRecipe.getIngredientsGroups();

        IngredientGroup finalGroup = new IngredientGroup();
        finalGroup.setGroupName("Main Group");
        ArrayList<IngredientItem> finalIngredients = new ArrayList<>();

        // Keeps the groups' order and, within each group, the order of its ingredients, so the
        // flattened list lists ingredients by group.
        for (IngredientGroup group : ingredientGroups) {
            ArrayList<IngredientItem> ingredients = group.getIngredients();
            finalIngredients.addAll(ingredients);
            }

        // From here on only the returned list is stored; the recipe's original groups are not
        // written to the database.
        ArrayList<IngredientItem> finalIngredients_purged = CookoramaAPP.createIngredientsForShopping(finalIngredients,CookoramaAPP.TYPE_SHOPPING_BY_RECIPES);
        finalGroup.setIngredients(finalIngredients_purged);

        // All ingredients are stored in a single group with index 0
        addIngredientsGroupToDataBase(finalGroup, fullItemRecipe.getId(), 0);
    }

    /**
     * Stores the group row before its ingredients, and passes each ingredient's position in the
     * list as its index. The stored ids therefore follow list order: "42_00", "42_01" and so on.
     */
    private void addIngredientsGroupToDataBase(IngredientGroup group, int recipe_id, int index) {
        String group_id = String.valueOf(recipe_id) + "_" + String.valueOf(index);

        addRecToIngredientsGroup(
                group_id,
                recipe_id,
                group.getGroupName()
        );

        ArrayList<IngredientItem> ingredients = group.getIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            IngredientItem ingredient = ingredients.get(i);
            addIngredientToDataBase(ingredient, group_id, i);
        }
    }

    private void addIngredientToDataBase(IngredientItem ingredient, String group_id, int index) {

        // Appends the index straight to the group id with no separator. Group "42_0" with index 3
        // gives "42_03", and index 12 gives "42_012".
        String ingredient_id = group_id + String.valueOf(index);

        HashMap<String, String> dimension = ingredient.getAllDimensions();
        HashMap<String, String> ingredientNames = ingredient.getAllIngredients();

        addRecToIngredient(
                ingredient_id,
                ingredient.getIsChecked(),
                group_id,
                ingredientNames.get("rus"),
                ingredientNames.get("ukr"),
                ingredientNames.get("eng"),
                ingredient.getCount(),
                dimension.get("rus"),
                dimension.get("ukr"),
                dimension.get("eng")
        );
    }


    /**
     * Collects the ids of recipes in state 0 or 1, then loads each recipe fully with
     * getRecipeFromDataBase, which runs its own queries per recipe. Each element is a
     * FullItemRecipe, which the list accepts as an Item_list.
     */
    public ArrayList<Item_list> getAllFavoritesRecipesFromDataBase() {
        ArrayList<Item_list> itemListArrayList = new ArrayList<>();

        String query_RecipesIds = "select " +
                                        DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + "," +
                                        DB_TABLE_RECIPE + "." + COLUMN_RECIPE_IS_SHOP +
                                  " from " +
                                        DB_TABLE_RECIPE +
                                  " where " +
                                        DB_TABLE_RECIPE + "." + COLUMN_RECIPE_IS_SHOP  + " = " + RECIPE_IN_FAVORITES + " OR " +
                                        DB_TABLE_RECIPE + "." + COLUMN_RECIPE_IS_SHOP  + " = " + RECIPE_IN_FAVORITES_AND_SHOPPING;

        Cursor cursor_RecipesIds = sqLiteDatabase.rawQuery(query_RecipesIds, null);

        while (cursor_RecipesIds.moveToNext()) {
           int recipeID = cursor_RecipesIds.getInt(cursor_RecipesIds.getColumnIndex(COLUMN_RECIPE_ID));
           itemListArrayList.add(getRecipeFromDataBase(recipeID));
        }
        cursor_RecipesIds.close();
        return itemListArrayList;
    }

    /**
     * Rebuilds a recipe from its row and then from its groups and ingredients. The row must exist:
     * with no match, moveToFirst returns false and the first getString throws.
     */
    public FullItemRecipe getRecipeFromDataBase( int recipeID) {
        FullItemRecipe fullItemRecipe = new FullItemRecipe();
        fullItemRecipe.setId(recipeID);

        String quert_getRecipeInnerInfo = "select * from " +
                                                DB_TABLE_RECIPE +
                                          " where " + DB_TABLE_RECIPE + "." +COLUMN_RECIPE_ID + "= ?";
        Cursor cursor_recipeInnerInfo = sqLiteDatabase.rawQuery(quert_getRecipeInnerInfo,
                new String[] {String.valueOf(recipeID)});

        cursor_recipeInnerInfo.moveToFirst();

        fullItemRecipe.setRecipeTitle(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_TITLE)
                )
        );
        fullItemRecipe.setBitmapURL(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_BITMAP_URL)
                )
        );
        fullItemRecipe.setSpeed(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_SPEED)
                )
        );
        fullItemRecipe.setDiff(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_DIFF)
                )
        );
        fullItemRecipe.setTypePreparing(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_TYPE_PREPARING)
                )
        );
        // Blogs are passed in the order Ukrainian, Russian, English. Every reader in this class
        // uses that same order for names and dimensions.
        fullItemRecipe.setBlogs(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_BLOG_UKR)
                ),
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_BLOG_RU)
                ),
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_BLOG_ENG)
                )
        );
        fullItemRecipe.setPortionCount(
                cursor_recipeInnerInfo.getInt(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_PORTION_COUNT)
                )
        );
        // The user portion count is read on its own, so a rescaled recipe comes back with the
        // user's chosen portions next to the original count.
        fullItemRecipe.setUserPortionCount(
                cursor_recipeInnerInfo.getInt(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_USER_PORTION_COUNT)
                )
        );
        fullItemRecipe.setDate(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_DATE)
                )
        );
        fullItemRecipe.setAuthorLogin(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_AUTHOR)
                )
        );
        fullItemRecipe.setRecipe_text(
                cursor_recipeInnerInfo.getString(
                        cursor_recipeInnerInfo.getColumnIndex(COLUMN_RECIPE_TEXT)
                )
        );
        cursor_recipeInnerInfo.close();


        // A recipe stored in state 0 has no group rows, so it comes back with an empty group list.
        ArrayList<IngredientGroup> ingredientsGroups = getRecipeGroupsFromDataBase(recipeID);
        fullItemRecipe.setIngredientsGroups(ingredientsGroups);

        return fullItemRecipe;
    }

    /**
     * Runs one query for the recipe's groups and then one more per group for its ingredients. The
     * query sets no order, so the group list follows cursor order.
     */
    private ArrayList<IngredientGroup> getRecipeGroupsFromDataBase(int recipeID) {
        ArrayList<IngredientGroup> ingredientsGroups = new ArrayList<>();

        String query_ingredientsGroups =  "select * from " +
                                                DB_TABLE_INGREDIENTS_GROUP +
                                          " where " + DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID + "= ?";

        Cursor cursor_ingredientsGroups = sqLiteDatabase.rawQuery(query_ingredientsGroups,
                                                                  new String[] {String.valueOf(recipeID)});

        while (cursor_ingredientsGroups.moveToNext()) {
            IngredientGroup ingredientsGroup = new IngredientGroup();
            ingredientsGroup.setGroupName(cursor_ingredientsGroups.getString(
                    cursor_ingredientsGroups.getColumnIndex(COLUMN_INGREDIENTS_GROUP_NAME)));
            // Looks up the group's ingredients by the group's text _id, the same string that each
            // ingredient holds in group_id.
            ingredientsGroup.setIngredients(getGroupIngredientsFromDataBase(cursor_ingredientsGroups.getString(
                    cursor_ingredientsGroups.getColumnIndex(COLUMN_INGREDIENTS_GROUP_ID))));

            ingredientsGroups.add(ingredientsGroup);
        }
        cursor_ingredientsGroups.close();

        return ingredientsGroups;
    }

    /**
     * Returns the ingredients whose group_id equals the given id, in cursor order. A group with no
     * ingredients gives an empty list.
     */
    private ArrayList<IngredientItem> getGroupIngredientsFromDataBase(String ingredients_group_id) {

        ArrayList<IngredientItem> groupIngredients = new ArrayList<>();

        String query_groupIngredients =  "select * from " +
                                                DB_TABLE_INGREDIENT +
                                         " where " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_GROUP_ID + "= ?";

        Cursor cursor_groupIngredients = sqLiteDatabase.rawQuery(query_groupIngredients,
                                                                 new String[] {String.valueOf(ingredients_group_id)});


        while (cursor_groupIngredients.moveToNext()) {
            IngredientItem ingredientItem = new IngredientItem();
            ingredientItem.setIngredient(cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_NAME_UKR)),
                    cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_NAME_RU)),
                    cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_NAME_ENG)));
            ingredientItem.setCount(cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_COUNT)));
            ingredientItem.setDimension(cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_UKR)),
                    cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_RU)),
                    cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_ENG)));
            ingredientItem.setId(cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_ID)));
            // Any stored isChecked value other than 1 reads as unchecked.
            ingredientItem.setIsChecked(cursor_groupIngredients.getInt(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_IS_CHECKED)) == 1);
            groupIngredients.add(ingredientItem);
        }
        cursor_groupIngredients.close();

        return groupIngredients;
    }

    /**
     * Returns a fresh, empty IngredientItem when no row has this id, so a missing ingredient does
     * not come back as null.
     */
    public IngredientItem getIngredient(String ingredient_id){
        IngredientItem ingredientItem = new IngredientItem();

        String query_ingredient = "select * from " +
                DB_TABLE_INGREDIENT +
                " where " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_ID + " = ?";

        Cursor cursor = sqLiteDatabase.rawQuery(query_ingredient, new String[] {ingredient_id});

        // moveToFirst is false when nothing matched, and that result chooses between the filled
        // item and the empty one.
        boolean isIngredientInDB = cursor.moveToFirst();
        if(isIngredientInDB) {
            ingredientItem.setIngredient(cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_UKR)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_RU)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_ENG)));
            ingredientItem.setCount(cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_COUNT)));
            ingredientItem.setDimension(cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_UKR)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_RU)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_ENG)));
            ingredientItem.setId(cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_ID)));
            ingredientItem.setIsChecked(cursor.getInt(cursor.getColumnIndex(COLUMN_INGREDIENT_IS_CHECKED)) == 1);
            return ingredientItem;
        }
        return new IngredientItem();
    }

    /**
     * Returns every ingredient of one recipe, across all its groups, sorted by the name column for
     * the app's current language. "rus" and "ukr" select those columns, and any other value sorts
     * by the English name.
     */
    public ArrayList<IngredientItem> getRecipeOrderedIngredients(int recipeid){
        ArrayList<IngredientItem> recipeIngredientsAllOrdered = new ArrayList<>();

        String selectedLang = CookoramaAPP.getInstance().getLocaleLang();
        String searchOrderedBy = DB_TABLE_INGREDIENT + ".";

        if(selectedLang.equals("rus")) {searchOrderedBy += COLUMN_INGREDIENT_NAME_RU;}
        else if(selectedLang.equals("ukr")){searchOrderedBy += COLUMN_INGREDIENT_NAME_UKR;}
        else {searchOrderedBy += COLUMN_INGREDIENT_NAME_ENG;}

        // tblIngredient and tblIngredientsGroup both call their key _id, and tblRecipe does too,
        // so the ingredient key is aliased as ingredId and read under that name. Because the join
        // goes through tblRecipe, ingredients whose recipe row is gone are not returned.
        String query_RecipeIngredientsOrdered = "select " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_GROUP_ID + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_NAME_RU + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_NAME_UKR + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_NAME_ENG + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_COUNT + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_DIMENSION_RU + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_DIMENSION_UKR + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_DIMENSION_ENG + ", " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " AS " + "ingredId, " +
                 DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_IS_CHECKED + ", " +
                 DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_ID + ", " +
                 DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_RECIPE_ID + ", " +
                 DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID +
                 " from " +
                 DB_TABLE_INGREDIENT + ", " + DB_TABLE_INGREDIENTS_GROUP + ", " + DB_TABLE_RECIPE +
                 " where " +
                 DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + " = ? AND " +
                 DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_ID + " = " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_GROUP_ID + " AND " +
                 DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID + " = " + DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID +
                 " order by " + searchOrderedBy;
        Cursor cursor_RecipeIngredientsALLOrdered = sqLiteDatabase.rawQuery(query_RecipeIngredientsOrdered,
                new String[] {String.valueOf(recipeid)});

        while(cursor_RecipeIngredientsALLOrdered.moveToNext()){
            IngredientItem ingredient = new IngredientItem();
            ingredient.setIngredient(cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_NAME_UKR)),
                    cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_NAME_RU)),
                    cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_NAME_ENG)));
            ingredient.setCount(cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_COUNT)));
            ingredient.setDimension(cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_UKR)),
                    cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_RU)),
                    cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_ENG)));
            ingredient.setId(cursor_RecipeIngredientsALLOrdered.getString(cursor_RecipeIngredientsALLOrdered.getColumnIndex("ingredId")));
            ingredient.setIsChecked(cursor_RecipeIngredientsALLOrdered.getInt(cursor_RecipeIngredientsALLOrdered.getColumnIndex(COLUMN_INGREDIENT_IS_CHECKED)) == 1);
            recipeIngredientsAllOrdered.add(ingredient);
        }
        cursor_RecipeIngredientsALLOrdered.close();

        return recipeIngredientsAllOrdered;
    }

    /**
     * Deletes the recipe row first and then its groups and ingredients. Shopping-by-goods rows are
     * not touched here.
     */
    private void deleteRecipeFromDataBase(int recipeID) {

        delRecFromRecipe(recipeID);
        deleteIngredientsFromDB(recipeID);
    }

    /**
     * For each group of the recipe, deletes the group row and then every ingredient row that
     * points to it. A recipe id with no groups deletes nothing.
     */
    private void deleteIngredientsFromDB(int recipeID) {
        Cursor cursor_ingredientsGroups;
        String queryIngredientsGroup =  "select " +
                                            DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_ID + "," +
                                            DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_RECIPE_ID +
                                        " from " +
                                            DB_TABLE_INGREDIENTS_GROUP +
                                        " where " + DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID + " = ?";

        cursor_ingredientsGroups = sqLiteDatabase.rawQuery(queryIngredientsGroup, new String[] {String.valueOf(recipeID)});
        while (cursor_ingredientsGroups.moveToNext()) {
            String ingredients_group_id = cursor_ingredientsGroups.getString(cursor_ingredientsGroups.getColumnIndex(COLUMN_INGREDIENTS_GROUP_ID));
            delRecFromIngredientsGroup(ingredients_group_id);

            Cursor cursor_groupIngredients;
            String queryGroupIngredients = "select " +
                                                DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_GROUP_ID + "," +
                                                DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID +
                                           " from " +
                                                DB_TABLE_INGREDIENT +
                                           " where " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_GROUP_ID + " = ?";

            // Ingredients are found by the group id just read, which still works after the group
            // row is deleted, because the id comes from the outer cursor.
            cursor_groupIngredients = sqLiteDatabase.rawQuery(queryGroupIngredients, new String[] {ingredients_group_id});
            while (cursor_groupIngredients.moveToNext()){
                delRecFromIngredient(cursor_groupIngredients.getString(cursor_groupIngredients.getColumnIndex(COLUMN_INGREDIENT_ID)));
            }
            cursor_groupIngredients.close();
        }
        cursor_ingredientsGroups.close();
    }

    /**
     * Sets the needUpdateIngredientsByGoods flag on CookoramaAPP, then acts by state: 0 deletes
     * the recipe and its rows, 1 drops to state 2, and 2 stays as it is. A recipe that is not
     * stored reads as state 0 (see getCurrentRecipeType), so the delete path runs and removes
     * nothing.
     */
    public void deleteRecipeFromFavorites(FullItemRecipe fullItemRecipe) {
        CookoramaAPP.getInstance().setNeedUpdateIngredientsByGoods(true);
            switch (getCurrentRecipeType(fullItemRecipe.getId())) {
                case RECIPE_IN_FAVORITES:
                    deleteRecipeFromDataBase(fullItemRecipe.getId());
                    break;
                case RECIPE_IN_FAVORITES_AND_SHOPPING:
                    setNewRecipeType(fullItemRecipe, RECIPE_IN_SHOPPING);
                    break;
                case RECIPE_IN_SHOPPING:
                    break;
            }
        }

    /**
     * Sets the same flag, then acts by state. State 1 drops to state 0 and loses its groups and
     * ingredients, which leaves a favorites-only row shaped like one addRecipeToDataBase stores.
     * State 2 deletes everything, and state 0 stays as it is.
     */
    public void deleteRecipeFromShopping(FullItemRecipe fullItemRecipe) {
        CookoramaAPP.getInstance().setNeedUpdateIngredientsByGoods(true);

        switch (getCurrentRecipeType(fullItemRecipe.getId())) {
            case RECIPE_IN_FAVORITES:
                break;

            case RECIPE_IN_FAVORITES_AND_SHOPPING:
                setNewRecipeType(fullItemRecipe, RECIPE_IN_FAVORITES);
                deleteIngredientsFromDB(fullItemRecipe.getId());
                break;
            case RECIPE_IN_SHOPPING:
                deleteRecipeFromDataBase(fullItemRecipe.getId());
                break;
        }
    }

    /**
     * Rewrites the whole recipe row from the in-memory recipe with a new state, so any field
     * changed on the object is saved as well. Moving to state 0 resets the user portion count to
     * the recipe's own count: portions 4 and user portions 6 are stored as 4 and 4. Other states
     * keep the object's user portion count.
     */
    private void setNewRecipeType(FullItemRecipe fullItemRecipe, int recipeType) {
        int id = fullItemRecipe.getId();
        int isShop = recipeType;
        String title = fullItemRecipe.getRecipeTitle();
        String bitmapURL = fullItemRecipe.getBitmapURL();
        String speed = fullItemRecipe.getSpeed();
        String diff = fullItemRecipe.getDiff();
        String typePreparing = fullItemRecipe.getTypePreparing();
        String blogRu = fullItemRecipe.getBlogsByLang("rus");
        String blogUkr = fullItemRecipe.getBlogsByLang("ukr");
        String blogEng = fullItemRecipe.getBlogsByLang("eng");
        int portionCount = fullItemRecipe.getPortionCount();
        int userPortionCount;
        if(isShop == RECIPE_IN_FAVORITES) userPortionCount = portionCount;
        else userPortionCount = fullItemRecipe.getUserPortionCount();
        String date = fullItemRecipe.getDate();
        String authorLogin = fullItemRecipe.getAuthorLogin();
        String recipeText = fullItemRecipe.getRecipeText();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RECIPE_ID, id);
        cv.put(COLUMN_RECIPE_IS_SHOP, isShop);
        cv.put(COLUMN_RECIPE_TITLE, title);
        cv.put(COLUMN_RECIPE_BITMAP_URL, bitmapURL);
        cv.put(COLUMN_RECIPE_SPEED, speed);
        cv.put(COLUMN_RECIPE_DIFF, diff);
        cv.put(COLUMN_RECIPE_TYPE_PREPARING, typePreparing);
        cv.put(COLUMN_RECIPE_BLOG_RU, blogRu);
        cv.put(COLUMN_RECIPE_BLOG_UKR, blogUkr);
        cv.put(COLUMN_RECIPE_BLOG_ENG, blogEng);
        cv.put(COLUMN_RECIPE_PORTION_COUNT, portionCount);
        cv.put(COLUMN_RECIPE_USER_PORTION_COUNT, userPortionCount);
        cv.put(COLUMN_RECIPE_DATE, date);
        cv.put(COLUMN_RECIPE_AUTHOR, authorLogin);
        cv.put(COLUMN_RECIPE_TEXT, recipeText);

        sqLiteDatabase.update(DB_TABLE_RECIPE, cv, DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + " = ?",
                new String[] {String.valueOf(id)});

    }

    /**
     * Returns the recipe's isShop value. With no matching row the read throws, the exception is
     * printed, and 0, the favorites-only state, is returned.
     */
    private int getCurrentRecipeType(int recipeId) {
        String query_getRecipeCurrentType = "select " +
                                                DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + ", " +
                                                DB_TABLE_RECIPE + "." + COLUMN_RECIPE_IS_SHOP +
                                            " from " +
                                                DB_TABLE_RECIPE +
                                            " where " + DB_TABLE_RECIPE + "." +COLUMN_RECIPE_ID + " = ?";

        Cursor cursor_getRecipeCurrentType = sqLiteDatabase.rawQuery(query_getRecipeCurrentType,
                                                             new String[] {String.valueOf(recipeId)});
        cursor_getRecipeCurrentType.moveToFirst();

        int shopType = 0;
        try {
            shopType = cursor_getRecipeCurrentType.getInt(cursor_getRecipeCurrentType.
                    getColumnIndex(COLUMN_RECIPE_IS_SHOP));
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor_getRecipeCurrentType.close();
        return shopType;
    }

    /**
     * True when any recipe row has this id, whatever its state.
     */
    private boolean isRecipeInDataBase(int recipeID) {
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_RECIPE, null,
                DB_TABLE_RECIPE + "." +COLUMN_RECIPE_ID + "= ?",
                new String[] {String.valueOf(recipeID)}, null, null, null);
        boolean isRecipeInDataBase;
        isRecipeInDataBase = cursor.moveToFirst();
        cursor.close();
        return isRecipeInDataBase;
    }

    /**
     * Works like getAllFavoritesRecipesFromDataBase but for states 2 and 1, loading each recipe
     * with getRecipeFromDataBase.
     */
    public ArrayList<Item_list> getAllShoppingRecipesFromDataBase(){
        ArrayList<Item_list> itemListArrayList = new ArrayList<>();

        String query_RecipesIds = "select " +
                                          DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID +
                                  " from " +
                                          DB_TABLE_RECIPE +
                                  " where " +
                                          DB_TABLE_RECIPE + "." + COLUMN_RECIPE_IS_SHOP  + " = " + RECIPE_IN_SHOPPING + " OR " +
                                          DB_TABLE_RECIPE + "." + COLUMN_RECIPE_IS_SHOP  + " = " + RECIPE_IN_FAVORITES_AND_SHOPPING;

        Cursor cursor_RecipesIds = sqLiteDatabase.rawQuery(query_RecipesIds, null);

        while (cursor_RecipesIds.moveToNext()) {
            int recipeID = cursor_RecipesIds.getInt(cursor_RecipesIds.getColumnIndex(COLUMN_RECIPE_ID));
            itemListArrayList.add(getRecipeFromDataBase(recipeID));
        }
        cursor_RecipesIds.close();
        return itemListArrayList;
    }

    /**
     * Reads every merged goods row, sorted by the name column for the current language, which is
     * chosen the same way as in getRecipeOrderedIngredients. The ingredientsIds column is not
     * copied into the returned items.
     */
    public ArrayList<IngredientItem> getAllShoppingByGoodsIngredientsOrdered(){
        ArrayList<IngredientItem> allShoppingIngredientByGoodsOrdered = new ArrayList<>();

        String selectedLang = CookoramaAPP.getInstance().getLocaleLang();
        String searchOrderedBy = DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + ".";

        if(selectedLang.equals("rus")) {searchOrderedBy += COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU;}
        else if(selectedLang.equals("ukr")){searchOrderedBy += COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR;}
        else {searchOrderedBy += COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG;}

        String query_allIngredients = "select * from " +
                                            DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS +
                                      " order by " + searchOrderedBy;
        Cursor cursor_ingredientsAllOrdered = sqLiteDatabase.rawQuery(query_allIngredients, null);
        while(cursor_ingredientsAllOrdered.moveToNext()){
            IngredientItem ingredient = new IngredientItem();
            ingredient.setCount(cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT)));
            ingredient.setIngredient(cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR)),
                    cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU)),
                    cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG)));
            ingredient.setDimension(cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR)),
                    cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU)),
                    cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG)));
            ingredient.setIsChecked(cursor_ingredientsAllOrdered.getInt(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED)) == 1);
            ingredient.setId(cursor_ingredientsAllOrdered.getString(cursor_ingredientsAllOrdered.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID)));

            allShoppingIngredientByGoodsOrdered.add(ingredient);
        }
        cursor_ingredientsAllOrdered.close();
        return allShoppingIngredientByGoodsOrdered;
    }

    /**
     * Rewrites a recipe row in state 1 from the in-memory recipe and resets the user portion count
     * to portionCount.
     */
    private void updateRecipeToShopping(FullItemRecipe fullItemRecipe ) {
        int id = fullItemRecipe.getId();
        int isShop = RECIPE_IN_FAVORITES_AND_SHOPPING;
        String title = fullItemRecipe.getRecipeTitle();
        String bitmapURL = fullItemRecipe.getBitmapURL();
        String speed = fullItemRecipe.getSpeed();
        String diff = fullItemRecipe.getDiff();
        String typePreparing = fullItemRecipe.getTypePreparing();
        String blogRu = fullItemRecipe.getBlogsByLang("rus");
        String blogUkr = fullItemRecipe.getBlogsByLang("ukr");
        String blogEng = fullItemRecipe.getBlogsByLang("eng");
        int portionCount = fullItemRecipe.getPortionCount();
        String date = fullItemRecipe.getDate();
        String authorLogin = fullItemRecipe.getAuthorLogin();
        String recipeText = fullItemRecipe.getRecipeText();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RECIPE_ID, id);
        cv.put(COLUMN_RECIPE_IS_SHOP, isShop);
        cv.put(COLUMN_RECIPE_TITLE, title);
        cv.put(COLUMN_RECIPE_BITMAP_URL, bitmapURL);
        cv.put(COLUMN_RECIPE_SPEED, speed);
        cv.put(COLUMN_RECIPE_DIFF, diff);
        cv.put(COLUMN_RECIPE_TYPE_PREPARING, typePreparing);
        cv.put(COLUMN_RECIPE_BLOG_RU, blogRu);
        cv.put(COLUMN_RECIPE_BLOG_UKR, blogUkr);
        cv.put(COLUMN_RECIPE_BLOG_ENG, blogEng);
        cv.put(COLUMN_RECIPE_PORTION_COUNT, portionCount);
        cv.put(COLUMN_RECIPE_USER_PORTION_COUNT, portionCount);
        cv.put(COLUMN_RECIPE_DATE, date);
        cv.put(COLUMN_RECIPE_AUTHOR, authorLogin);
        cv.put(COLUMN_RECIPE_TEXT, recipeText);

        sqLiteDatabase.update(DB_TABLE_RECIPE, cv, DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + " = ?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Saves an edited recipe ingredient, then updates every goods row that lists it. The group id
     * is read back from the stored row instead of being taken from the item, so the row must
     * already exist.
     */
    public void updateIngredient(IngredientItem ingredientItem){

        String ingredient_id = ingredientItem.getId();

        boolean isChecked = ingredientItem.getIsChecked();

        String ingredient_groupId = getIngretientGroupId(ingredient_id);

        String ingredient_nameRu = ingredientItem.getIngredientByLang("rus");
        String ingredient_nameUkr = ingredientItem.getIngredientByLang("ukr");
        String ingredient_nameEng = ingredientItem.getIngredientByLang("eng");

        String ingredient_count = ingredientItem.getCount();

        String ingredient_dimensionRu = ingredientItem.getDimensionByLang("rus");
        String ingredient_dimensionUkr = ingredientItem.getDimensionByLang("ukr");
        String ingredient_dimensionEng = ingredientItem.getDimensionByLang("eng");

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_ID, ingredient_id);
        cv.put(COLUMN_INGREDIENT_IS_CHECKED, isChecked ? 1 : 0);
        cv.put(COLUMN_INGREDIENT_GROUP_ID, ingredient_groupId);
        cv.put(COLUMN_INGREDIENT_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_DIMENSION_ENG, ingredient_dimensionEng);
        sqLiteDatabase.update(DB_TABLE_INGREDIENT, cv, DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?",
                new String[] {ingredient_id});

        updateIngredientShoppingByGoodsFromIngredientShoppingByRecipe(ingredient_id,isChecked);
    }

    /**
     * Scans every goods row and looks for this ingredient in each one's newline-separated id list.
     * Checking an ingredient marks the goods row checked only once all its listed ingredients are
     * checked, while unchecking one always unchecks the goods row. For a goods row covering
     * "42_00" and "57_03", checking 42_00 alone leaves it unchecked, and checking 57_03 as well
     * turns it checked.
     */
    private void updateIngredientShoppingByGoodsFromIngredientShoppingByRecipe(String ingredient_id, boolean isChecked){
        String allIngredientsShoppingByGoodsQuery = "select " +
                                                        DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + "," +
                                                        DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS +
                                                    " from " +
                                                        DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS;
        Cursor cursor_IngredientsShoppingByGoods = sqLiteDatabase.rawQuery(allIngredientsShoppingByGoodsQuery, null);
        while(cursor_IngredientsShoppingByGoods.moveToNext()){
            String ingredientsIds = cursor_IngredientsShoppingByGoods.getString(cursor_IngredientsShoppingByGoods.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS));
            StringTokenizer st = new StringTokenizer(ingredientsIds, "\n");
            while(st.hasMoreTokens()) {
                String currentToken = st.nextToken();
                // Compares whole tokens, so "42_01" does not match inside "42_012".
                if(ingredient_id.equals(currentToken)){
                    String ingredient_UpdatedShoppingByGoods_id = cursor_IngredientsShoppingByGoods.getString(cursor_IngredientsShoppingByGoods.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID));
                    // Every listed id is checked, so the goods row is rewritten with isChecked 1
                    // and its other columns copied from the stored row.
                    if(isChecked && isAllThatIngredientsChecked(ingredientsIds)){

                        String query_ingredient = "select * from " +
                                DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS +
                                " where " + DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." +COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?";

                        Cursor cursor = sqLiteDatabase.rawQuery(query_ingredient, new String[] {ingredient_UpdatedShoppingByGoods_id});
                        cursor.moveToFirst();

                        String ingredient_count = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT));

                        String ingredient_nameRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU));
                        String ingredient_nameUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR));
                        String ingredient_nameEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG));

                        String ingredient_dimensionRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU));
                        String ingredient_dimensionUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR));
                        String ingredient_dimensionEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG));
                        cursor.close();

                        ContentValues cv = new ContentValues();
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID, ingredient_UpdatedShoppingByGoods_id);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED, 1);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU, ingredient_nameRu);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR, ingredient_nameUkr);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG, ingredient_nameEng);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT, ingredient_count);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU, ingredient_dimensionRu);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR, ingredient_dimensionUkr);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG, ingredient_dimensionEng);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS, ingredientsIds);

                        sqLiteDatabase.update( DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS, cv, DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?",
                                new String[] {ingredient_UpdatedShoppingByGoods_id});

                        // Sets isChecked to 1 on every listed recipe ingredient. They are all
                        // checked already at this point, so each row is only rewritten with the
                        // same values.
                        updateAllIngredientsFromShoppingByGoods(ingredientsIds,true);


                    }else if(!isChecked){
                        String query_ingredient = "select * from " +
                                DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS +
                                " where " + DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." +COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?";

                        Cursor cursor = sqLiteDatabase.rawQuery(query_ingredient, new String[] {ingredient_UpdatedShoppingByGoods_id});
                        cursor.moveToFirst();

                        String ingredient_count = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT));

                        String ingredient_nameRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU));
                        String ingredient_nameUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR));
                        String ingredient_nameEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG));

                        String ingredient_dimensionRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU));
                        String ingredient_dimensionUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR));
                        String ingredient_dimensionEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG));
                        cursor.close();

                        ContentValues cv = new ContentValues();
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID, ingredient_UpdatedShoppingByGoods_id);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_IS_CHECKED, 0);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_RU, ingredient_nameRu);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_UKR, ingredient_nameUkr);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_NAME_ENG, ingredient_nameEng);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_COUNT, ingredient_count);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_RU, ingredient_dimensionRu);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_UKR, ingredient_dimensionUkr);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_DIMENSION_ENG, ingredient_dimensionEng);
                        cv.put(COLUMN_INGREDIENT_SHOPPING_BY_GOODS_INGREDIENTS_IDS, ingredientsIds);

                        sqLiteDatabase.update( DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS, cv, DB_TABLE_INGREDIENT_SHOPPING_BY_GOODS + "." + COLUMN_INGREDIENT_SHOPPING_BY_GOODS_ID + " = ?",
                                new String[] {ingredient_UpdatedShoppingByGoods_id});
                    }
                }
            }
        }
        cursor_IngredientsShoppingByGoods.close();
    }


    /**
     * The default StringTokenizer delimiters are whitespace, which includes newline, so a
     * newline-separated list splits the same way here. An empty list returns true.
     */
    private boolean isAllThatIngredientsChecked(String allIngredietnsIds){
        StringTokenizer st = new StringTokenizer(allIngredietnsIds);
        while(st.hasMoreTokens()){
            if(!isIngredientChecked(st.nextToken())) return false;
        }
        return true;
    }


    /**
     * Throws if the id has no row, because getInt runs after moveToFirst has returned false.
     */
    private boolean isIngredientChecked(String ingredientId) {
        String isIngredientCheckedQuery = "select " + DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID +
                ", " + DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_IS_CHECKED +
                " from " + DB_TABLE_INGREDIENT +
                " where " + DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?";
        Cursor cursor_isIngredientChecked = sqLiteDatabase.rawQuery(isIngredientCheckedQuery, new String[] {ingredientId});

        cursor_isIngredientChecked.moveToFirst();
        boolean isIngredientChecked = cursor_isIngredientChecked.getInt(cursor_isIngredientChecked.getColumnIndex(COLUMN_INGREDIENT_IS_CHECKED)) == 1;
        cursor_isIngredientChecked.close();
        return isIngredientChecked;
    }

    /**
     * Returns the group_id stored for the ingredient. Like isIngredientChecked, it throws when no
     * row has this id.
     */
    private String getIngretientGroupId(String ingredientId){
        String getIngretientGroupIdQuery = "select " + DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID +
                                              ", " + DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_GROUP_ID +
                                            " from " + DB_TABLE_INGREDIENT +
                                            " where " + DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?";
        Cursor cursor_getIngredientGroupId = sqLiteDatabase.rawQuery(getIngretientGroupIdQuery, new String[] {ingredientId});
        cursor_getIngredientGroupId.moveToFirst();
        String ingredientGroupId = cursor_getIngredientGroupId.getString(cursor_getIngredientGroupId.getColumnIndex(COLUMN_INGREDIENT_GROUP_ID));
        cursor_getIngredientGroupId.close();
        return ingredientGroupId;
    }

    /**
     * True when the recipe has at least one group row. This class creates group rows only together
     * with their ingredient rows, in addIngredientsGroupToDataBase.
     */
    public boolean isShoppingIngredientsInDataBase(int recipeid){

        String query_IngredientsRecipeID = "select "+
                                                    DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_ID +
                                                    ", " + DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID +
                                            " from " +
                                                    DB_TABLE_INGREDIENTS_GROUP +
                                            " where " + DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID + " = ?";
        Cursor cursor_IngredientsRecipeID = sqLiteDatabase.rawQuery(query_IngredientsRecipeID, new String[] {String.valueOf(recipeid)});

        boolean isShoppingIngredientsInDataBase = cursor_IngredientsRecipeID.moveToNext();
        cursor_IngredientsRecipeID.close();
        return isShoppingIngredientsInDataBase;
    }


    /**
     * True when a row with this id is in state 2 or 1.
     */
    public boolean isRecipeInShopping(int recipeID) {
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_RECIPE, null,
                "(" + DB_TABLE_RECIPE + "." +COLUMN_RECIPE_IS_SHOP + " = " + RECIPE_IN_SHOPPING  + " OR " +
                      DB_TABLE_RECIPE + "." +COLUMN_RECIPE_IS_SHOP + " = " + RECIPE_IN_FAVORITES_AND_SHOPPING + ") " + " AND " +
                      DB_TABLE_RECIPE + "." +COLUMN_RECIPE_ID + "= ?",
                new String[] {String.valueOf(recipeID)}, null, null, null);
        boolean isRecipeInShopping;
        isRecipeInShopping = cursor.moveToFirst();
        cursor.close();
        return isRecipeInShopping;
    }

    /**
     * True when a row with this id is in state 0 or 1.
     */
    public boolean isRecipeInFavorites(int recipeID) {
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_RECIPE, null,
                "(" + DB_TABLE_RECIPE + "." +COLUMN_RECIPE_IS_SHOP + " = " + RECIPE_IN_FAVORITES + " OR " + DB_TABLE_RECIPE + "." +COLUMN_RECIPE_IS_SHOP + " = " + RECIPE_IN_FAVORITES_AND_SHOPPING + ") " + " AND " +
                         DB_TABLE_RECIPE + "." +COLUMN_RECIPE_ID + "= ?",
                new String[] {String.valueOf(recipeID)}, null, null, null);
        boolean isRecipeInFavorites;
        isRecipeInFavorites = cursor.moveToFirst();
        return isRecipeInFavorites;
    }


    /**
     * Rescales every ingredient of a recipe from the stored user portion count to the new one, and
     * stores the new count as the user portion count. It sets the needUpdateIngredientsByGoods
     * flag first.
     */
    public void recalculateIngredientsCount(int recipeID, int portionCount) {
        CookoramaAPP.getInstance().setNeedUpdateIngredientsByGoods(true);

        int oldPortionCount;

        String query_oldPortionCount = "select " +
                                             DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + ", " +
                                             DB_TABLE_RECIPE + "." + COLUMN_RECIPE_USER_PORTION_COUNT +
                                            " from " +
                                             DB_TABLE_RECIPE +
                                            " where " + DB_TABLE_RECIPE + "." +COLUMN_RECIPE_ID + " = ?";
        Cursor cursor_recipePortion = sqLiteDatabase.rawQuery(query_oldPortionCount,
                                                              new String[] {String.valueOf(recipeID)});
        // The old value must be read before setUserPortionCountToRecipe overwrites it, because it
        // is the divisor below. A missing recipe row makes the getInt throw.
        cursor_recipePortion.moveToFirst();
        oldPortionCount = cursor_recipePortion.getInt(cursor_recipePortion.
                getColumnIndex(COLUMN_RECIPE_USER_PORTION_COUNT));


        setUserPortionCountToRecipe(recipeID, portionCount);

        // The group and ingredient tables both have _id, so the ingredient key is aliased as
        // ingredId, just as in getRecipeOrderedIngredients.
        String query_Ingredients = "select " +
                                      DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID + ", " +
                                      DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_ID + ", " +
                                      DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_COUNT + ", " +
                                      DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " AS " + "ingredId, " +
                                      DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_GROUP_ID +
                                  " from " +
                                      DB_TABLE_INGREDIENTS_GROUP + ", " + DB_TABLE_INGREDIENT +
                                  " where " +
                                      DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_RECIPE_ID + " = ? AND " +
                                      DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_ID + " = " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_GROUP_ID;
        Cursor cursor_Ingredients = sqLiteDatabase.rawQuery(query_Ingredients, new String[] {String.valueOf(recipeID)});
        while (cursor_Ingredients.moveToNext()) {
            String ingredientId = cursor_Ingredients.getString(cursor_Ingredients.getColumnIndex("ingredId"));
            String oldCount = cursor_Ingredients.getString(cursor_Ingredients.getColumnIndex(COLUMN_INGREDIENT_COUNT));

            float newCount;

            String oldIngredientCount;
            try {
                oldIngredientCount = CookoramaAPP.formattCount(oldCount);
                // Worked example: count "3" going from 4 to 2 portions gives 1.5, with fraction
                // 0.5, so "%.2f" writes "1.50". Count "200" going from 4 to 6 gives 300.0, with
                // fraction 0, written as "300". String.format uses the default locale, so the
                // decimal separator may be a comma. An old count of 0 does not throw in float
                // division; it gives a non-finite value.
                newCount = (Float.valueOf(oldIngredientCount) / oldPortionCount) * portionCount;
                float fraction = Float.valueOf(newCount) - (int) Math.floor(newCount);
                String ingredient_count = fraction > 0 ? String.format("%.2f", newCount) : String.format("%.0f", newCount);
                setNewCountToIngredient(ingredientId, ingredient_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads the ingredient row and writes it back with only the count changed. isChecked is
     * kept as 1, and any other value is written as 0.
     */
    private void setNewCountToIngredient(String ingredient_id, String ingredient_count) {
        String query_ingredient = "select * from " +
                                        DB_TABLE_INGREDIENT +
                                  " where " + DB_TABLE_INGREDIENT + "."+ COLUMN_INGREDIENT_ID + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query_ingredient, new String[] {ingredient_id});
        cursor.moveToFirst();
        String ingredient_groupId = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_GROUP_ID));

        int ingredient_isChecked = 0;

        if(cursor.getInt(cursor.getColumnIndex(COLUMN_INGREDIENT_IS_CHECKED)) == 1){
            ingredient_isChecked = 1;
        }


        String ingredient_nameRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_RU));
        String ingredient_nameUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_UKR));
        String ingredient_nameEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_NAME_ENG));


        String ingredient_dimensionRu = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_RU));
        String ingredient_dimensionUkr = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_UKR));
        String ingredient_dimensionEng = cursor.getString(cursor.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_ENG));

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_ID, ingredient_id);
        cv.put(COLUMN_INGREDIENT_IS_CHECKED, ingredient_isChecked);
        cv.put(COLUMN_INGREDIENT_GROUP_ID, ingredient_groupId);
        cv.put(COLUMN_INGREDIENT_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_DIMENSION_ENG, ingredient_dimensionEng);
        sqLiteDatabase.update(DB_TABLE_INGREDIENT, cv, DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?",
                new String[] {ingredient_id});
    }

    /**
     * Re-reads the recipe row and writes every column back unchanged except userPortionCount, so
     * the state and all text fields survive.
     */
    private void setUserPortionCountToRecipe(int recipeID, int userPortionCount) {

        String query_recipe = "select * from " +
                DB_TABLE_RECIPE +
                " where " + DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query_recipe, new String[] {String.valueOf(recipeID)});

        cursor.moveToFirst();

        String recipe_title = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_TITLE));
        String recipe_bitmapURL = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_BITMAP_URL));
        int recipe_isShop = cursor.getInt(cursor.getColumnIndex(COLUMN_RECIPE_IS_SHOP));
        String recipe_speed = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_SPEED));
        String recipe_diff = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_DIFF));
        String recipe_type_preparing = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_TYPE_PREPARING));
        String recipe_blog_ru = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_BLOG_RU));
        String recipe_blog_ukr = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_BLOG_UKR));
        String recipe_blog_eng = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_BLOG_ENG));
        int recipe_portionCount = cursor.getInt(cursor.getColumnIndex(COLUMN_RECIPE_PORTION_COUNT));
        String recipe_date = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_DATE));
        String recipe_author = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_AUTHOR));
        String recipe_text = cursor.getString(cursor.getColumnIndex(COLUMN_RECIPE_TEXT));

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RECIPE_ID, recipeID);
        cv.put(COLUMN_RECIPE_IS_SHOP, recipe_isShop);
        cv.put(COLUMN_RECIPE_TITLE, recipe_title);
        cv.put(COLUMN_RECIPE_BITMAP_URL, recipe_bitmapURL);
        cv.put(COLUMN_RECIPE_SPEED, recipe_speed);
        cv.put(COLUMN_RECIPE_DIFF, recipe_diff);
        cv.put(COLUMN_RECIPE_TYPE_PREPARING, recipe_type_preparing);
        cv.put(COLUMN_RECIPE_BLOG_RU, recipe_blog_ru);
        cv.put(COLUMN_RECIPE_BLOG_UKR, recipe_blog_ukr);
        cv.put(COLUMN_RECIPE_BLOG_ENG, recipe_blog_eng);
        cv.put(COLUMN_RECIPE_PORTION_COUNT, recipe_portionCount);
        cv.put(COLUMN_RECIPE_USER_PORTION_COUNT, userPortionCount);
        cv.put(COLUMN_RECIPE_DATE, recipe_date);
        cv.put(COLUMN_RECIPE_AUTHOR, recipe_author);
        cv.put(COLUMN_RECIPE_TEXT, recipe_text);

        sqLiteDatabase.update( DB_TABLE_RECIPE, cv, DB_TABLE_RECIPE + "." + COLUMN_RECIPE_ID + " = ?",
                new String[] {String.valueOf(recipeID)});

    }

    /**
     * Clears isChecked on every ingredient of the recipe, found through the same group join as in
     * recalculateIngredientsCount. The goods rows that list these ingredients are not updated.
     */
    public void setAllRecipeIngredientsToNotBying(int recipeID){
        String getAllRecipeIngredientsIDSQuery = "select " +
                                                        DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_RECIPE_ID + ", " +
                                                        DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_ID + ", " +
                                                        DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " AS " + "ingredId, " +
                                                        DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_GROUP_ID +
                                                    " from " +
                                                        DB_TABLE_INGREDIENTS_GROUP + ", " + DB_TABLE_INGREDIENT +
                                                    " where " +
                                                        DB_TABLE_INGREDIENTS_GROUP + "." + COLUMN_INGREDIENTS_GROUP_RECIPE_ID + " = ? AND " +
                                                        DB_TABLE_INGREDIENTS_GROUP + "." +COLUMN_INGREDIENTS_GROUP_ID + " = " + DB_TABLE_INGREDIENT + "." +COLUMN_INGREDIENT_GROUP_ID;
        Cursor cursor_Ingredients = sqLiteDatabase.rawQuery(getAllRecipeIngredientsIDSQuery, new String[] {String.valueOf(recipeID)});
        while(cursor_Ingredients.moveToNext()){
            String ingredientID = cursor_Ingredients.getString(cursor_Ingredients.getColumnIndex("ingredId"));
            setIngredientToNotBying(ingredientID);
        }
    }

    /**
     * Rewrites one ingredient row with isChecked 0 and every other column copied. A missing id
     * makes the reads after moveToFirst throw.
     */
    private void setIngredientToNotBying(String ingredientId){
        String getIngredientQuery = "select * from " +
                                          DB_TABLE_INGREDIENT +
                                    " where " +
                                          DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?";

        Cursor cursor_ingredient = sqLiteDatabase.rawQuery(getIngredientQuery, new String[] {ingredientId});
        cursor_ingredient.moveToFirst();

        String ingredient_groupId = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_GROUP_ID));

        String ingredient_count = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_COUNT));

        String ingredient_nameRu = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_NAME_RU));
        String ingredient_nameUkr = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_NAME_UKR));
        String ingredient_nameEng = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_NAME_ENG));

        String ingredient_dimensionRu = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_RU));
        String ingredient_dimensionUkr = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_UKR));
        String ingredient_dimensionEng = cursor_ingredient.getString(cursor_ingredient.getColumnIndex(COLUMN_INGREDIENT_DIMENSION_ENG));

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INGREDIENT_ID, ingredientId);
        cv.put(COLUMN_INGREDIENT_IS_CHECKED, 0);
        cv.put(COLUMN_INGREDIENT_GROUP_ID, ingredient_groupId);
        cv.put(COLUMN_INGREDIENT_NAME_RU, ingredient_nameRu);
        cv.put(COLUMN_INGREDIENT_NAME_UKR, ingredient_nameUkr);
        cv.put(COLUMN_INGREDIENT_NAME_ENG, ingredient_nameEng);
        cv.put(COLUMN_INGREDIENT_COUNT, ingredient_count);
        cv.put(COLUMN_INGREDIENT_DIMENSION_RU, ingredient_dimensionRu);
        cv.put(COLUMN_INGREDIENT_DIMENSION_UKR, ingredient_dimensionUkr);
        cv.put(COLUMN_INGREDIENT_DIMENSION_ENG, ingredient_dimensionEng);
        sqLiteDatabase.update(DB_TABLE_INGREDIENT, cv, DB_TABLE_INGREDIENT + "." + COLUMN_INGREDIENT_ID + " = ?",
                new String[] {ingredientId});
    }

    /**
     * Creates the four tables the first time the database file is opened at DB_VERSION.
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No foreign keys or indexes are declared, so the links between tables exist only as
            // matching id values.
            db.execSQL(DB_CREATE_TABLE_RECIPE);
            db.execSQL(DB_CREATE_TABLE_INGREDIENT);
            db.execSQL(DB_CREATE_TABLE_INGREDIENT_SHOPPING_BY_GOODS);
            db.execSQL(DB_CREATE_TABLE_INGREDIENTS_GROUP);
        }

        /**
         * Empty, so no migration runs when DB_VERSION is raised.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }


    }
}
