/*
 * Holds one full recipe: its text, metadata, ingredient groups, two serving counts and a blog map
 * keyed by "ukr", "rus" and "eng". Blogs follow the same pattern as catalog titles. Setters
 * replace the map, getBlogs picks the entry for the app's current locale, and getBlogsByLang picks
 * it for a given code, with any other code falling back to "eng". isHaveProportions scans every
 * ingredient in every group to tell whether any quantity is filled in.
 */
package com.stfalcon.cookorama.entities;

import com.stfalcon.cookorama.CookoramaAPP;

import java.util.ArrayList;
import java.util.HashMap;

/*
 *   контейнер для рецепта
 *
 * */
public class FullItemRecipe implements Item_list {
    private int id;
    private ArrayList<IngredientGroup> ingredients;
    private String recipe_text;
    private String date;
    private String bitmapUrl;
    private HashMap<String, String> blogs;
    private String authorLogin;
    private String typePreparing;
    private int portionCount;
    private int userPortionCount;
    private String speed;
    private String diff;
    private String recipeTitle;
    private String url;

    /**
     * The copy gets a new blogs map through setBlogs, but it shares the same ingredient group list
     * object with this recipe. userPortionCount is not copied, so it stays 0 in the copy.
     */
    @Override
    public Item_list clone() {
        FullItemRecipe copy = new FullItemRecipe();
        copy.setTypePreparing(this.getTypePreparing());
        copy.setIngredientsGroups(this.getIngredientsGroups());
        copy.setRecipe_text(this.getRecipeText());
        copy.setRecipeTitle(this.getRecipeTitle());
        copy.setDiff(this.getDiff());
        copy.setBlogs(this.getAllBlogs());
        copy.setAuthorLogin(this.getAuthorLogin());
        copy.setBitmapURL(this.getBitmapURL());
        copy.setDate(this.getDate());
        copy.setId(this.getId());
        copy.setPortionCount(this.portionCount);
        copy.setSpeed(this.getSpeed());
        copy.setURL(this.getURL());
        return copy;
    }
    // Установить все названия по умолчанию
    public void setBlogsToDefault(){
        blogs = new HashMap<String, String>(3);
        blogs.put("ukr","");
        blogs.put("rus","");
        blogs.put("eng","");
    }
    public void setBlogs(String ukr, String rus, String eng){
        blogs = new HashMap<String, String>(3);
        blogs.put("ukr", ukr);
        blogs.put("rus",rus);
        blogs.put("eng",eng);
    }
    // метод для установки
    public void setBlogs(HashMap<String, String> map){
        blogs = new HashMap<String, String>(3);
        blogs.put("ukr", map.get("ukr"));
        blogs.put("rus",map.get("rus"));
        blogs.put("eng",map.get("eng"));
    }
    // метод для получения названия в текущей локали
    public String getBlogs(){
        // The locale is read on each call, so the returned blog follows locale changes without
        // rebuilding the recipe.
        String lang = CookoramaAPP.getInstance().getLocaleLang();
        if (lang.equals("rus")){
            return blogs.get("rus");
        }else if(lang.equals("ukr")){
            return blogs.get("ukr");
        }else{
            return blogs.get("eng");
        }
    }

//  Метод для получения конкретного тайтла на языке lang
    public String getBlogsByLang(String lang){
        if (lang.equals("rus")){
            return blogs.get("rus");
        }else if (lang.equals("ukr")){
            return blogs.get("ukr");
        }else return blogs.get("eng");
    }

//  Метод для получения ВСЕХ названий на разных языках
    public HashMap<String, String> getAllBlogs(){
        return blogs;
    }

    public ArrayList<IngredientGroup> getIngredientsGroups(){
        return ingredients;
    }
/*
* Метод возвращает true, если хотя бы у одного ингредиента рецепта
* указано количество
* */
    public Boolean isHaveProportions(){
        // Counts the ingredients, across all groups, whose count is not the empty string. For
        // example, counts "" and "200" give 1, so the result is true. No groups, or only empty
        // counts, give false. ingredients must be set before this is called.
        int count=0;
        for (int i=0; i<ingredients.size(); i++){
            for (int j=0; j<ingredients.get(i).getIngredients().size(); j++){
                if (!ingredients.get(i).getIngredients().get(j).getCount().equals("")) count++;
            }
        }
        if (count > 0) return true;
        else return false;
    }
    /**
     * Stores the caller's list itself, so later edits by the caller show up in this recipe.
     */
    public void setIngredientsGroups(ArrayList<IngredientGroup> groups){
        ingredients = groups;
    }

    public void setPortionCount(int count){
        portionCount = count;
    }

    public int getPortionCount(){
        return portionCount;
    }
    public void setUserPortionCount(int count){
        userPortionCount = count;
    }

    public int getUserPortionCount(){
        return userPortionCount;
    }
    public String getRecipeTitle() {
        return recipeTitle;
    }

    public void setRecipeTitle(String recipeTitle) {
        this.recipeTitle = recipeTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpeed(){
        return speed;
    }

    public String getBitmapURL() {
        return bitmapUrl;
    }

    public void setBitmapURL(String url) {
        bitmapUrl = url;
    }

    public void setSpeed(String s){
        speed = s;
    }

    public String getDiff(){
        return diff;
    }

    public void setDiff(String d){
        diff = d;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTypePreparing(String type){
        typePreparing = type;
    }

    public String getTypePreparing(){
        return typePreparing;
    }

    public String getRecipeText(){
        return recipe_text;
    }

    public void setRecipe_text(String text){
        recipe_text = text;
    }

    public String getAuthorLogin() {
        return authorLogin;
    }

    public void setAuthorLogin(String authorLogin) {
        this.authorLogin = authorLogin;
    }

    public String getURL(){
        // A null url yields a fixed fallback string instead of null, so this getter never returns
        // null.
        if(url!=null) return url;
        else return "recipes.example";
    }

    public void setURL(String string){
        this.url = string;
    }

    @Override
    public int getType() {
        return TYPE_FULL_RECIPE;
    }

}
