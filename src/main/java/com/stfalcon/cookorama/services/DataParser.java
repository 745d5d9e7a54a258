/*
 * Turns the server's JSON answers into the app's entities: full recipes, catalog grid items, blog
 * lists, paged blog recipe lists and a signed hash. Localized strings are read from a nested
 * "l10n" object and returned as maps keyed "ukr", "rus" and "eng", or picked by language. Parse
 * errors are printed and the method goes on to return a default or partly filled result, except
 * where a step below notes otherwise. The file also flattens comments into thread order, picks a
 * plural unit form for an ingredient amount, and rewrites image sources in recipe HTML to local
 * file paths before caching that HTML.
 */
package com.stfalcon.cookorama.services;

import android.util.Log;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.IngredientGroup;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.entities.Item_list;
import com.stfalcon.cookorama.entities.Retrofit.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DataParser {

    /**
     * Used as lookup keys in the responses exactly as written, so each one has to equal the field
     * name sent by the server, spelling included.
     */
    public static final String RECIPE_ORDER = "sort_order";
    public static final String RECIPE_URL = "url";
    public static final String RECIPE_ID = "topic_id";
    public static final String RECIPE_USER = "user";
    public static final String RECIPE_AUTHOR_LOGIN = "user_login";
    public static final String RECIPE_BLOGS = "blogs";
    public static final String RECIPE_RESPONSE = "response";
    public static final String RECIPE_TOPIC_TEXT = "topic_text";
    public static final String RECIPE_TITLE = "topic_title";
    public static final String RECIPE_BLOG_TITLE = "blog_title";
    public static final String RECIPE_DATE = "topic_date_add";
    public static final String RECIPE_PREPARING = "way";
    public static final String RECIPE_DIFFICULTY = "difficulty";
    public static final String RECIPE_SPEED = "speed";
    public static final String RECIPE_INGREDIENT_GROUPS = "ingridient_groups";
    public static final String RECIPE_INGREDIENTS = "ingridients";
    public static final String RECIPE_PORTION_COUNT = "topic_portion_count";
    public static final String RECIPE_AVATAR = "topic_avatar";
    public static final String RECIPE_INGREDIENT_GROUP_ID = "group_id";
    public static final String RECIPE_INGREDIENT_GROUP_NAME = "group_title";

    public static final String INGREDIENT_COUNT = "value";
    public static final String INGREDIENT_DIMENSION = "dimension";

    public static final String INGREDIENT = "ingridient";
    /**
     * Key of the nested object that holds one string per language under LANG_RU, LANG_UKR and
     * LANG_ENG; it is used for ingredients, dimensions and blogs alike.
     */
    public static final String INGREDIENT_LAGUAGES = "l10n";

    public static final String BLOG_ID = "blog_id";
    public static final String BLOG_TITLE = "blog_title";
    public static final String BLOG_AVATAR = "blog_mobile_avatar";
    public static final String BLOG_TITLE_LANG = "blog_title_l10n";

    /**
     * Keys inside the "l10n" object; the helpers below map them to the short codes "rus", "ukr"
     * and "eng" used in returned maps and in locale comparison.
     */
    public static final String LANG_RU = "russian";
    public static final String LANG_UKR = "ukrainian";
    public static final String LANG_ENG = "english";

    private static DataParser self;

    /**
     * Created lazily on the first call, after which the same instance is returned; the static
     * parse methods do not need it.
     */
    public static DataParser getInstance() {
        if (self == null) {
            self = new DataParser();
        }
        return self;
    }

    /**
     * Parses the "response" object of a single-recipe answer. A null answer gives an empty recipe,
     * and on a parse error the fields set before the failing key are kept while the rest stay
     * unset.
     */
    public Item_list parseFullRecipeDataAnswerById(String answer){
        Log.v("DATA_PARSER", "parseFullRecipeDataAnswerById() called with: answer = ["
                + answer + "]");
        FullItemRecipe itemFullData = new FullItemRecipe();
        if (answer != null) {
            try {
                // The required keys are read in this order, and the first one missing jumps to the
                // outer catch, so ingredients, portion count and author are then never set.
                final JSONObject rootObject = new JSONObject(answer).getJSONObject(RECIPE_RESPONSE);
                itemFullData.setId(rootObject.getInt(RECIPE_ID));
                itemFullData.setRecipeTitle(rootObject.getString(RECIPE_TITLE));
                itemFullData.setDate(rootObject.getString(RECIPE_DATE));
                itemFullData.setTypePreparing(rootObject.getString(RECIPE_PREPARING));
                itemFullData.setDiff(rootObject.getString(RECIPE_DIFFICULTY));
                itemFullData.setSpeed(rootObject.getString(RECIPE_SPEED));
                itemFullData.setBitmapURL(rootObject.getString(RECIPE_AVATAR));
                itemFullData.setRecipe_text(rootObject.getString(RECIPE_TOPIC_TEXT));
                itemFullData.setURL(rootObject.getString(RECIPE_URL));
                int blogID = rootObject.getInt(BLOG_ID);
                JSONArray blogs = rootObject.getJSONArray(RECIPE_BLOGS);
                // The blog entry whose blog_id equals the recipe's own is used; if several match,
                // the last one wins, and if none match the blogs are left unset.
                for (int i = 0; i < blogs.length(); i++){
                    if(blogID == blogs.getJSONObject(i).getInt(BLOG_ID)) {
                        try {
                            itemFullData.setBlogs(getAllLanguagesFromJSONObject(blogs.getJSONObject(i)));
                        } catch (JSONException e) {
                            itemFullData.setBlogsToDefault();
                            e.printStackTrace();
                        }
                    }
                }
                JSONArray ingredientGroups = rootObject.getJSONArray(RECIPE_INGREDIENT_GROUPS);
                int igSize = ingredientGroups.length();
                ArrayList<IngredientGroup> igList = new ArrayList<>(igSize);
                for (int i = 0; i < igSize; i++) {
                    JSONObject curr = ingredientGroups.getJSONObject(i);
                    IngredientGroup currGroup = new IngredientGroup();
                    currGroup.setGroupName(curr.getString(RECIPE_INGREDIENT_GROUP_NAME));
                    // The group's own id, compared below with each ingredient's group_id.
                    int igId = curr.getInt(RECIPE_INGREDIENT_GROUP_ID);
                    JSONArray ingredients = curr.getJSONArray(RECIPE_INGREDIENTS);
                    int iSize = ingredients.length();
                    ArrayList<IngredientItem> iList = new ArrayList<>(iSize);


                    for (int j = 0; j < iSize; j++) {
                        IngredientItem currItem = new IngredientItem();
                        JSONObject currGroupItem = ingredients.getJSONObject(j);
                        int iIgId = currGroupItem.getInt(RECIPE_INGREDIENT_GROUP_ID);
                        currItem.setCount(currGroupItem.getString(INGREDIENT_COUNT));
                        currItem.setIngredient(getAllLanguagesFromJSONObject(currGroupItem.getJSONObject(INGREDIENT)));
                        currItem.setIsChecked(false);
                        try {
                            // A missing dimension object only falls back to defaults; the
                            // ingredient itself is still kept.
                            currItem.setDimension(getAllLanguagesFromJSONObject(currGroupItem.getJSONObject(INGREDIENT_DIMENSION)));
                        } catch (JSONException e) {
                            currItem.setDimensionsToDefault();
                        }
                        // Only ingredients whose group_id equals the group's id are kept, for
                        // example a group with id 7 listing items with group ids 7, 7 and 9 keeps
                        // two items.
                        if (igId == iIgId) {
                            iList.add(currItem);
                        }
                    }
                    currGroup.setIngredients(iList);
                    igList.add(currGroup);
                }
                itemFullData.setIngredientsGroups(igList);
                try {
                    // A portion count that is missing, unreadable as an int or not above zero
                    // becomes 1 for both values, so 0 gives 1 while 4 gives 4; the user's count
                    // starts equal to the recipe's.
                    if(rootObject.getInt(RECIPE_PORTION_COUNT) > 0){
                        itemFullData.setPortionCount(rootObject.getInt(RECIPE_PORTION_COUNT));
                        itemFullData.setUserPortionCount(rootObject.getInt(RECIPE_PORTION_COUNT));
                    } else {
                        itemFullData.setPortionCount(1);
                        itemFullData.setUserPortionCount(1);
                    }
                } catch (JSONException e) {
                    itemFullData.setPortionCount(1);
                    itemFullData.setUserPortionCount(1);
                }
                JSONObject user = rootObject.getJSONObject(RECIPE_USER);
                itemFullData.setAuthorLogin(user.getString(RECIPE_AUTHOR_LOGIN));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return itemFullData;
        } else {
            return itemFullData;
        }
    }

    /**
     * Builds a grid item from a single-recipe answer; the answer holds one title, so the same
     * string is used for all three languages.
     */
    public CatalogItem parseRecipeItemForGrid(String answer) {
        CatalogItem item = new CatalogItem();
        if (answer != null){
            try {
                final JSONObject rootObject = new JSONObject(answer).getJSONObject(RECIPE_RESPONSE);
                item.id = rootObject.getInt(RECIPE_ID);
                item.setTitles(rootObject.getString(RECIPE_TITLE), rootObject.getString(RECIPE_TITLE), rootObject.getString(RECIPE_TITLE) );
                item.imageUrl = rootObject.getString(RECIPE_AVATAR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     *
     * @param answer server-side answer
     * @return list of available recipe blogs
     */
    public static ArrayList<CatalogItem> parseBlogsList(String answer){
        final ArrayList<CatalogItem> blogs = new ArrayList<>();
        if (answer != null) {
            try {
                // Any error here returns an empty list, discarding blogs already parsed; a null
                // answer also gives an empty list.
                final JSONObject rootObject = new JSONObject(answer).getJSONObject(RECIPE_RESPONSE);
                final JSONArray arr = rootObject.getJSONArray("collection");
                for (int i = 0; i < arr.length(); i++) {
                    blogs.add(parseBlogListDataAnswer(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        return blogs;
    }

    /**
     *
     * @param answer server-side answer
     * @return HashMap with "recipes" as ArrayList of recipes and "count" for total blog items count
     */
    public static HashMap<String, Object> parseBlogRecipes(String answer){
        int total_count = 0;
        final ArrayList<CatalogItem> recipes = new ArrayList<>();

        if (answer != null) {
            try {
                final JSONObject rootObject = new JSONObject(answer).getJSONObject(RECIPE_RESPONSE);
                try {
                    // Object form of "collection": each value is one recipe and the keys
                    // themselves are not used; order follows the object's key iteration.
                    final JSONObject collection = rootObject.getJSONObject("collection");
                    Iterator<String> i = collection.keys();
                    while (i.hasNext()){
                        recipes.add(parseRecipeForCatalog(collection.getJSONObject(i.next())));
                    }
                } catch (JSONException e){
                    // "collection" may come as an array instead of an object
                    final JSONArray collection = rootObject.getJSONArray("collection");
                    for (int i = 0; i < collection.length(); i++) {
                        recipes.add(parseRecipeForCatalog(collection.getJSONObject(i)));
                    }
                }
                // Read after the recipes, so a missing "count" keeps the parsed recipes but
                // reports a count of 0.
                total_count = rootObject.getInt("count");
            } catch (JSONException e) {
                e.printStackTrace();
                total_count = 0;
            }
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("recipes", recipes);
        res.put("count", total_count);
        return res;
    }

    /**
     * Returns comments in thread order, each parent followed by its replies. The children lists of
     * the given comments are appended to, so the same objects carry the tree afterwards; for
     * example, A (id 1), B (id 2, parent 1, second level) and C (id 3) give A, B, C with B in A's
     * children.
     */
    public static List<Comment> sortComments(List<Comment> list) {
        List<Comment> tmp = new ArrayList<>();
        for (Comment comment : list) {
            // This pass attaches every reply before the second pass starts flattening, so no child
            // is missed because it comes before its parent in the list.
            if(comment.isSecondLevel()) {
                findParent(comment,list);
            }
        }
        for(Comment comment:list) {
            // Second-level comments come out only through their parent's children, so one whose
            // parent id matches no comment in the list does not appear in the result.
            if(!comment.isSecondLevel()) {
                tmp.add(comment);
                if(comment.getCommentChildren().size()>0) {
                    sortChild(comment.getCommentChildren(),tmp);
                }
            }
        }

        return tmp;
    }

    /**
     * Adds the comment to the children of every list item whose id equals its parent id,
     * second-level items included, which lets replies nest more than one level deep.
     */
    private static void findParent(Comment comment, List<Comment> list) {
        for (Comment item : list) {
            if(comment.getCommentPid() == item.getId()) {
                item.getCommentChildren().add(comment);
            }
        }
    }

    /**
     * Depth-first, pre-order: each comment is followed by all its descendants before its next
     * sibling.
     */
    public static void sortChild(List<Comment> list, List<Comment> tmp) {
        for (int i = 0; i < list.size(); i++) {
            tmp.add(list.get(i));
            if(list.get(i).getCommentChildren().size()>0) {
                sortChild(list.get(i).getCommentChildren(),tmp);
            }
        }
    }

    /**
     * Parses an already-extracted recipe object. Unlike the by-id version, it keeps every
     * ingredient whatever its group_id, reads no URL, and takes the portion count as given without
     * a fallback.
     */
    public Item_list parseFullRecipeDataAnswer(final JSONObject data){
        FullItemRecipe itemFullData = new FullItemRecipe();
        try {
            itemFullData.setId(data.getInt(RECIPE_ID));
            itemFullData.setRecipeTitle(data.getString(RECIPE_TITLE));
            int blogID = data.getInt(BLOG_ID);
            JSONArray blogs = data.getJSONArray(RECIPE_BLOGS);
            for (int i = 0; i < blogs.length(); i++){
                if(blogID == blogs.getJSONObject(i).getInt(BLOG_ID)) {
                    try {
                        itemFullData.setBlogs(getAllLanguagesFromJSONObject(blogs.getJSONObject(i)));
                    } catch (JSONException e) {
                        itemFullData.setBlogsToDefault();
                        e.printStackTrace();
                    }
                }
            }
            itemFullData.setDate(data.getString(RECIPE_DATE));
            itemFullData.setTypePreparing(data.getString(RECIPE_PREPARING));
            itemFullData.setDiff(data.getString(RECIPE_DIFFICULTY));
            itemFullData.setSpeed(data.getString(RECIPE_SPEED));

            itemFullData.setRecipe_text(data.getString(RECIPE_TOPIC_TEXT));
            // The portion count is required here; if it is missing, the avatar, ingredients and
            // author are not read.
            itemFullData.setPortionCount(data.getInt(RECIPE_PORTION_COUNT));
            itemFullData.setUserPortionCount(data.getInt(RECIPE_PORTION_COUNT));
            itemFullData.setBitmapURL(data.getString(RECIPE_AVATAR));

            JSONArray ingredientGroups = data.getJSONArray(RECIPE_INGREDIENT_GROUPS);
            int igSize = ingredientGroups.length();
            ArrayList<IngredientGroup> igList = new ArrayList<>(igSize);
            for (int i = 0; i < igSize; i++){
                JSONObject curr = ingredientGroups.getJSONObject(i);
                IngredientGroup currGroup = new IngredientGroup();
                currGroup.setGroupName(curr.getString(RECIPE_INGREDIENT_GROUP_NAME));

                JSONArray ingredients = curr.getJSONArray(RECIPE_INGREDIENTS);
                int iSize = ingredients.length();
                ArrayList<IngredientItem> iList = new ArrayList<>(iSize);

                for (int j = 0; j < iSize; j++){
                    IngredientItem currItem = new IngredientItem();
                    JSONObject currGroupItem = ingredients.getJSONObject(j);
                    currItem.setCount(currGroupItem.getString(INGREDIENT_COUNT));
                    currItem.setIngredient(getAllLanguagesFromJSONObject(currGroupItem.getJSONObject(INGREDIENT)));
                    try{
                        JSONObject dimObject = currGroupItem.getJSONObject(INGREDIENT_DIMENSION);
                        if(dimObject == null){
                            currItem.setDimensionsToDefault();
                        } else {
                            currItem.setDimension(getAllLanguagesFromJSONObject(dimObject));
                        }
                    } catch (JSONException e){
                        currItem.setDimensionsToDefault();
                        e.printStackTrace();
                    }
                    iList.add(currItem);
                }
                currGroup.setIngredients(iList);
                igList.add(currGroup);
            }
            itemFullData.setIngredientsGroups(igList);
            JSONObject user = data.getJSONObject(RECIPE_USER);
            itemFullData.setAuthorLogin(user.getString(RECIPE_AUTHOR_LOGIN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemFullData;
    }

    /**
     * Builds a blog catalog item with an id of 0 and empty strings as defaults for anything that
     * fails to parse.
     */
    public static CatalogItem parseBlogListDataAnswer(final JSONObject data) {
        int id = 0;
        String ua = "";
        String en = "";
        String ru = "";
        String mobileAvatar = "";
        try {
            id = data.getInt(BLOG_ID);
            mobileAvatar = data.getString(BLOG_AVATAR);
            String title = data.getString(BLOG_TITLE);
            // without localized titles every language falls back to the plain title
            ru = title;
            ua = title;
            en = title;
            try {
                // All three languages are read before any is assigned, so if one is missing all
                // three keep the plain title rather than mixing languages.
                JSONObject language = data.getJSONObject(INGREDIENT_LAGUAGES);
                String langRu = language.getString(LANG_RU);
                String langUa = language.getString(LANG_UKR);
                String langEn = language.getString(LANG_ENG);
                ru = langRu;
                ua = langUa;
                en = langEn;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CatalogItem(mobileAvatar, ru, ua, en, id);
    }

    /**
     * Parses a JSONObject with info about some recipe into a catalog item
     * @param curr recipe JSONObject
     */
    private static CatalogItem parseRecipeForCatalog(final JSONObject curr){
        // Keys are read in order, so when one fails, that field and those after it keep their
        // defaults.
        int id = 0;
        String imageUrl = "";
        String title = "";
        try {
            id = curr.getInt(RECIPE_ID);
            imageUrl = curr.getString(RECIPE_AVATAR);
            title = curr.getString(RECIPE_TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CatalogItem(imageUrl, title, id, 0);
    }

    /**
     * Getting localized value for the current app locale
     * @param obj object holding the localized values
     * @return String value in the corresponding language
     */
    private String getLanguageFromJSONObject(JSONObject obj){
        // The app locale code selects the language: "ukr" and "rus" pick those, anything else
        // picks English; a missing key gives "".
        String answer = "";
        String lang = CookoramaAPP.getInstance().getLocaleLang();
        try {
            final JSONObject recipeTitle = obj.getJSONObject(INGREDIENT_LAGUAGES);
            if(lang.equals("ukr")){
                answer = recipeTitle.getString(LANG_UKR);
            } else if(lang.equals("rus")){
                answer = recipeTitle.getString(LANG_RU);
            } else {
                answer = recipeTitle.getString(LANG_ENG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
      return answer;
    }

    /**
     * Same choice as above, but for a language code passed in instead of the app locale.
     */
    private String getLanguageValueFromJSONObject(JSONObject obj, String targetLanguage){
        String answer = "";
        try {
            final JSONObject recipeTitle = obj.getJSONObject(INGREDIENT_LAGUAGES);
            if(targetLanguage.equals("ukr")){
                answer = recipeTitle.getString(LANG_UKR);
            } else if(targetLanguage.equals("rus")){
                answer = recipeTitle.getString(LANG_RU);
            } else {
                answer = recipeTitle.getString(LANG_ENG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Entries are put in the order ukr, rus, eng, and the first missing key stops the rest, so an
     * object without "russian" yields a map holding only "ukr".
     */
    private HashMap<String, String> getAllLanguagesFromJSONObject(JSONObject obj){
        HashMap<String, String> answer = new HashMap<>(3);
        try {
            final JSONObject recipeTitle = obj.getJSONObject(INGREDIENT_LAGUAGES);
            answer.put("ukr", recipeTitle.getString(LANG_UKR));
            answer.put("rus", recipeTitle.getString(LANG_RU));
            answer.put("eng", recipeTitle.getString(LANG_ENG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }


    /**
     * valueDeclination holds the plural forms separated by ';'; a string without ';' is returned
     * unchanged, as is the whole string when the amount's number cannot be parsed.
     */
    public String declinationFromValue(String value, String valueDeclination) {
        String result = valueDeclination;
        try {
            if (valueDeclination.contains(";")) {
                List<String> dimensions = new ArrayList<>();
                String tempDeclination = valueDeclination;
                // Splits on ';' while keeping empty parts, so "a;b;c" gives [a, b] in the loop and
                // the remainder c is added after it.
                while (tempDeclination.contains(";")) {
                    int currPosition = tempDeclination.indexOf(";", 0);
                    String currentElement = tempDeclination.substring(0, currPosition);
                    dimensions.add(currentElement);
                    tempDeclination = tempDeclination.substring(currPosition + 1);
                }
                dimensions.add(tempDeclination);
                // Fractional amounts such as "1/2", "1,5" or "0.5" always take the second form.
                if (value.contains("/") || value.contains(",") || value.contains(".")) {
                    result = dimensions.get(1);
                } else {
                    // The number after the first '-' is used with spaces removed, so the range
                    // "2-5" is read as 5 and a plain "3" as 3.
                    int valueI = Integer.valueOf(value.substring(value.indexOf("-") + 1).replace(" ", ""));
                    int declination = 0;
                    // 5 or more takes the third form, exactly 1 takes the first, and the rest (0,
                    // 2 to 4, negatives) take the second; the third form requires at least three
                    // ';'-separated parts. For example, "2-5" gives the third form.
                    if (valueI >= 5) {
                        declination = 3;
                    } else if ((valueI > 5) || (valueI == 1)) {
                        declination = 1;
                    } else {
                        declination = 2;
                    }
                    switch (declination) {
                        case 1:
                            result = dimensions.get(0);
                            break;
                        case 2:
                            result = dimensions.get(1);
                            break;
                        case 3:
                            result = dimensions.get(2);
                            break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public HashMap<String, String> getAndReplaceLocalImagesPaths(String contentId, String src){
        HashMap<String, String> fileNamesContainer = new HashMap<>();
        String fileName = null;
        String htmlFile = src;
        Document htmlDoc = Jsoup.parse(src);
        Elements image =  htmlDoc.select("img");
        for (Element img : image){
            // The attribute as written, so that it is found in the source text; the document has no
            // base URL, and absUrl would give "" for a relative path.
            String currSrc = img.attr("src");
            fileName = getFileNameFromSrc(currSrc);
            // String replace changes every occurrence, so an image used twice is rewritten once
            // and gives one map entry.
            htmlFile = htmlFile.replace(currSrc, "file:///" + fileName);
            fileNamesContainer.put(currSrc, fileName);
        }
        // contentId has to be a decimal integer; otherwise parseInt throws here, after the paths
        // were computed but before anything is cached.
        CookoramaAPP.getInstance().saveHtmlToCache(Integer.parseInt(contentId), htmlFile);
        return fileNamesContainer;
    }

    /**
     * Keeps only the last '/'-separated part, clearing the builder on each token, and prefixes
     * "%storage%"; for example "/img/a/pic.jpg" gives "%storage%pic.jpg".
     */
    private String getFileNameFromSrc(String imgSrc) {
        StringBuilder fileName = new StringBuilder();
        StringTokenizer fileNames = new StringTokenizer(imgSrc, "/");
        while (fileNames.hasMoreTokens()) {
            fileName.setLength(0);
            fileName.append(fileNames.nextToken());
        }
        fileName.insert(0, "%storage%");
        Log.i("Loger", fileName.toString());
        return fileName.toString();
    }

    /**
     * Returns the "hash" from "response" unless the top-level "sMsgTitle" equals "error", in which
     * case it returns "".
     */
    public static String getSignedHash(String answer){
        String result = "";
        String error = "";
        if (answer != null) {
            try {
                final JSONObject rootObject = new JSONObject(answer);
                final JSONObject data = rootObject.getJSONObject("response");
                // The title is read before the hash, so a missing "response" or "sMsgTitle" leaves
                // the result empty.
                error = rootObject.getString("sMsgTitle");
                result = data.getString("hash");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only whether a hash came back is logged, never its value.
        Log.i("MYDATA", "getSignedHash: " + (result.isEmpty() ? "empty" : "received"));
        return error.equals("error") ? "" : result;
    }
}
