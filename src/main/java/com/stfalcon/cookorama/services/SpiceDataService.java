/*
 * A RoboSpice request that runs one data job off the main thread and returns a ResultTask whose
 * type is the job code given to the constructor. loadDataFromNetwork sends that code and its
 * Bundle argument to a helper. The helper fills an HttpService URL template through UrlBuilder,
 * reads the JSON through HttpService or CacheServise, and parses it with DataParser into the task
 * result. The caching job reuses the blog and recipe helpers to walk every page of the given
 * blogs, fetch each recipe and queue its images with ImageLoader. Meanwhile allRecipesCount drives
 * a progress notification, which a completion notice replaces at the end.
 */
package com.stfalcon.cookorama.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.request.SpiceRequest;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.ResultTask;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SpiceDataService extends SpiceRequest<ResultTask> {
    private final String LOG_TAG = SpiceDataService.class.getName();
    /**
     * Bundle key for each job's argument: an int[] of blog id and page for the blog-list jobs, an
     * int recipe id or page number, a search string, a device id, or an int[] of recipe or blog
     * ids.
     */
    public static final String DATA = "data";
    /**
     * Job codes passed to the constructor and copied into ResultTask.type, so the receiver can
     * tell results apart.
     */
    public static final int GET_BLOGS = 0;
    public static final int GET_BLOGS_FROM_CACHE = 1;
    public static final int GET_RECEIPES_FROM_BLOG = 2;
    public static final int GET_RECEIPES_FROM_BLOG_CACHE = 3;
    public static final int GET_SEARCH_RESULT = 4;
    public static final int GET_RECEIPE_BY_ID = 5;
    public static final int SEND_DEVICE = 6;
    public static final int GET_NEW_RECEIPE_BY_ID = 7;
    public static final int GET_NEW_RECEIPE_BY_URL = 8;
    public static final int LOAD_RECIPES_TO_CACHE = 9;

    private static final int NOTICE_ID = 1511484515;
    /**
     * One week in milliseconds: 7 × 86,400,000 = 604,800,000.
     */
    public  final long WEEK = 604800000;

    private HttpService httpService = new HttpService();
    private CacheServise cacheService = new CacheServise();
    private Context context;
    private int tasks;
    private int fanction;
    private Bundle bundle;
    /**
     * Count of recipes processed so far plus one. It starts at 1 so the first progress update
     * reads 1, and makeDoneNotification subtracts the extra one.
     */
    private int allRecipesCount = 1;

    public SpiceDataService(Context context, int fanction, Bundle bundle) {
        super(ResultTask.class);
        setPriority(0);
        this.context = context;
        this.fanction = fanction;
        this.bundle = bundle;
        Log.i(LOG_TAG, "onCreate");
    }

    /**
     * Uses httpService when CookoramaAPP reports internet and cacheService otherwise; the *_CACHE
     * helpers check the cache first in either case.
     */
    private IService getActiveService() {
        return CookoramaAPP.isInternetEnabled() ? httpService : cacheService;
    }


    @Override
    public ResultTask loadDataFromNetwork() throws Exception {
        ResultTask resultTask = new ResultTask();
        resultTask.setType(fanction);
        Log.i(LOG_TAG, "Start fanction = " + String.valueOf(fanction));

        // A code that matches no case leaves the result unset, so the task comes back with only
        // its type.
        switch (fanction) {
            case GET_BLOGS:
                getAllBlogsForApplication(resultTask);
                break;

            case GET_BLOGS_FROM_CACHE:
                getBlogsFromCache(resultTask);
                break;

            case GET_RECEIPES_FROM_BLOG:
                // Index 0 of the DATA array is the blog id and index 1 the page.
                getReceipesListFromBlog(bundle.getIntArray(DATA)[0], bundle.getIntArray(DATA)[1], resultTask);
                break;

            case GET_RECEIPES_FROM_BLOG_CACHE:
                getReceipesFromBlogCache(bundle.getIntArray(DATA)[0], bundle.getIntArray(DATA)[1], resultTask);
                break;

            case GET_RECEIPE_BY_ID:
                getRecipeById(bundle.getInt(DATA), resultTask);
                break;

            case GET_SEARCH_RESULT:
                getSearchResult(bundle, resultTask);
                break;

            case SEND_DEVICE:
                sendDeviseSettingsLang(bundle, resultTask);
                break;

            case GET_NEW_RECEIPE_BY_ID:
                getNewRecipesById(bundle, resultTask);
                break;

            case GET_NEW_RECEIPE_BY_URL:
                getNewRecipesByUrl(bundle, resultTask);
                break;

            // Sets no result; this job's effect is the downloads and the notifications.
            case LOAD_RECIPES_TO_CACHE:
                loadRecipesForCaching(bundle);
                break;
        }

        return resultTask;
    }

    /**
     * Maps the stored language setting to the name the server expects, falling back to Russian for
     * unknown values. The registration always goes to the network, whatever the connection state.
     */
    private void sendDeviseSettingsLang(Bundle b, ResultTask resultTask) {
        String user_id = b.getString(DATA);
        String language = "";
        switch (CookoramaAPP.getInstance().getApplicationLanguageFromPrefs()) {
            case CookoramaAPP.SETTINGS_ID_LANG_UKRAINIAN:
                language = "ukrainian";
                break;
            case CookoramaAPP.SETTINGS_ID_LANG_RUSSIAN:
                language = "russian";
                break;
            case CookoramaAPP.SETTINGS_ID_LANG_ENGLISH:
                language = "english";
                break;
            default:
                language = "russian";
        }
        Log.i("Loger", "uid " + user_id);
        Log.i("Loger", "lang " + language);

        resultTask.setResult(httpService.sendDevice(user_id, language));
    }

    private void getAllBlogsForApplication(ResultTask resultTask) {
        // This template has no placeholders, so the value map stays empty.
        HashMap<String, Object> values = new HashMap<String, Object>();

        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_ALL_BLOGS, values);
        resultTask.setResult(DataParser.parseBlogsList(getActiveService().getBlogs(fullUrl)));
    }

    private void getBlogsFromCache(ResultTask resultTask) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_ALL_BLOGS, values);

        // Checks the cache first even when online, which is what sets this job apart from
        // GET_BLOGS.
        if (CookoramaAPP.getInstance().isUrlInCache(fullUrl)) {
            resultTask.setResult(DataParser.parseBlogsList(cacheService.getBlogs(fullUrl)));
        } else {
            resultTask.setResult(DataParser.parseBlogsList(getActiveService().getBlogs(fullUrl)));
        }
    }

    private void getReceipesListFromBlog(int blog_id, int page, ResultTask resultTask) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("%blog_id%", blog_id);
        values.put("%page%", page);
        // The page size 24 must match the 24 that loadAllRecipesFromBlog uses to detect the last
        // page.
        values.put("%per_page%", 24);

        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_RECIPE_FROM_BLOG, values);
        resultTask.setResult(DataParser.parseBlogRecipes(getActiveService().getRecipesFromBlog(fullUrl)));
    }

    private void getReceipesFromBlogCache(int blog_id, int page, ResultTask resultTask) {
        HashMap<String, Object> values = new HashMap<String, Object>(3);
        values.put("%blog_id%", blog_id);
        values.put("%page%", page);
        values.put("%per_page%", 24);

        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_RECIPE_FROM_BLOG, values);
        // Builds the same URL as getReceipesListFromBlog, but prefers the cached copy when one
        // exists.
        if (CookoramaAPP.getInstance().isUrlInCache(fullUrl)) {
            resultTask.setResult(DataParser.parseBlogRecipes(cacheService.getRecipesFromBlog(fullUrl)));
        } else {
            resultTask.setResult(DataParser.parseBlogRecipes(getActiveService().getRecipesFromBlog(fullUrl)));
        }
    }

    private void getSearchResult(Bundle b, ResultTask resultTask) {
        //Выполнить поиск.
        String searchquery = b.getString(DATA);

        HashMap<String, Object> values = new HashMap<String, Object>();
        // The term is percent-encoded whole, so "&", "#" and "%" in it stay part of the term.
        values.put("%term%", Uri.encode(searchquery));

        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_SEARCH, values);
        // The braces around the term are encoded after substitution. Example: the term "a b"
        // gives term=%7ba%20b%7d.
        fullUrl = fullUrl.replaceAll(" ", "%20");
        fullUrl = fullUrl.replace("{", "%7b");
        fullUrl = fullUrl.replace("}", "%7d");

        // Parsed with the blog-list parser, because HttpService requests search results with the
        // same short field list.
        resultTask.setResult(DataParser.parseBlogRecipes(getActiveService().getSearchResult(fullUrl)));
    }

    private void getRecipeById(int recipeId, ResultTask resultTask) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("%id%", recipeId);

        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_RECIPE, values);
        // The field suffix is added before the cache check, so the checked URL is the same string
        // HttpService.getRecipe requests and passes to saveDataToCache.
        fullUrl += HttpService.FULL_RECIPE_FIELDS;

        Log.i("Loger", "GET/ " + fullUrl);

        if (CookoramaAPP.getInstance().isUrlInCache(fullUrl)) {
            resultTask.setResult(DataParser.getInstance().parseFullRecipeDataAnswerById(cacheService.getRecipe(fullUrl)));
        } else {
            resultTask.setResult(DataParser.getInstance().parseFullRecipeDataAnswerById(getActiveService().getRecipe(fullUrl)));
        }
    }

    private void getNewRecipesById(Bundle bundle, ResultTask resultTask) {
        //Получить новые рецепты по списку id.
        int[] tmpIds = bundle.getIntArray(DATA);
        // Each id is fetched in turn with the short grid field list, and the parsed items keep the
        // order of the id array; an empty array gives an empty list.
        ArrayList<CatalogItem> recipes = new ArrayList<CatalogItem>();

        for (int i = 0; i < tmpIds.length; i++) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("%id%", tmpIds[i]);

            String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_RECIPE, values);
            fullUrl += HttpService.BLOG_RECIPES_FIELDS;

            if (CookoramaAPP.getInstance().isUrlInCache(fullUrl)) {
                recipes.add(DataParser.getInstance().parseRecipeItemForGrid(cacheService.getRecipe(fullUrl)));
            } else {
                recipes.add(DataParser.getInstance().parseRecipeItemForGrid(getActiveService().getRecipe(fullUrl)));
            }
        }

        resultTask.setResult(recipes);
    }

    private void getNewRecipesByUrl(Bundle bundle, ResultTask resultTask) {
        //Получить страницу рецептов за последние две недели.
        int page = bundle.getInt(DATA);

        // Two weeks back: now − 2 × 604,800,000 ms, that is 1,209,600,000 ms or 14 days, formatted
        // with CookoramaAPP.dateFormat for the date parameter.
        long dt = System.currentTimeMillis() - WEEK * 2;
        String startDate = CookoramaAPP.dateFormat.format(dt);
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("%date%", startDate);
        values.put("%page%", page);

        String fullUrl = UrlBuilder.getInstance().buildUrl(HttpService.URL_NEW_RECIPE, values);
        fullUrl = fullUrl + HttpService.BLOG_RECIPES_FIELDS;

        // getBlogs is used here only for its plain GET; the body is parsed as a recipe list.
        resultTask.setResult(DataParser.parseBlogRecipes(getActiveService().getBlogs(fullUrl)));
    }

    /**
     * Shows progress at 0 before any download, caches each blog in array order, then replaces the
     * progress notice with the completion notice. All of it runs synchronously on this request's
     * thread.
     */
    private void loadRecipesForCaching(Bundle bundle) {
        updateNotification(0);
        int[] ids = bundle.getIntArray(DATA);
        for (int id : ids) {
            loadAllRecipesFromBlog(id);
        }
        finishNotification();
    }

    /**
     * Requests pages from 1 upward until one comes back empty or shorter than 24. Example: a blog
     * with 50 recipes gives pages of 24, 24 and 2, so three pages are read; with exactly 48
     * recipes, an empty third page ends the loop.
     */
    private void loadAllRecipesFromBlog(int id) {
        ResultTask task = new ResultTask();
        boolean isListContainRecipes = true;
        int page = 1;
        while (isListContainRecipes) {
            getReceipesListFromBlog(id, page, task);
            // DataParser.parseBlogRecipes yields a map whose "recipes" entry holds the page's
            // items.
            ArrayList<CatalogItem> items = (ArrayList<CatalogItem>) ((HashMap) task.getResult()).get("recipes");
            if (items != null && items.size() > 0) {
                loadRecipeFromList(items);
                // a page shorter than 24 items is the last one
                if (items.size() != 24) {
                    isListContainRecipes = false;
                }
            }else{
                isListContainRecipes = false;
            }
            page++;
            // A page's avatars are queued after all its recipes have been fetched.
            loadRecipesAvatars(items);
        }
    }

    private void loadRecipesAvatars(ArrayList<CatalogItem> items) {
        for (CatalogItem item : items) {
            // No listener is passed, so the loaded image is not used here.
            ImageLoader.getInstance().loadImage(item.imageUrl, null);
        }
    }

    private void loadRecipeFromList(ArrayList<CatalogItem> items) {
        // One ResultTask is reused; each getRecipeById call overwrites its result before the
        // result is read.
        ResultTask recipe = new ResultTask();

        for (CatalogItem item : items) {
            getRecipeById(item.id, recipe);
            // The post-increment shows the current count, then advances it for the next recipe.
            updateNotification(allRecipesCount++);
            // Every image source found in the recipe text is rebuilt for the current screen width
            // and queued with ImageLoader.
            for (String img : Utils.getAllImageSourceFromString(((FullItemRecipe) recipe.getResult()).getRecipeText())) {
                img = UrlBuilder.getInstance().buildImageUrl(img, CookoramaAPP.getInstance().calculateScreenWidth());
                ImageLoader.getInstance().loadImage(img, null);
            }
        }
    }

    private void updateNotification(int countDownloadRecipe) {
        NotificationManager notificationManager = (NotificationManager)
                CookoramaAPP.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager the update is skipped.
        if (notificationManager == null) return;

        NotificationCompat.Builder builder = makeNotification(countDownloadRecipe);
        String channelId = "SpiceDataServiceProgress";

        // Channels exist only from Android 8.0. Creating an already existing channel is allowed,
        // so this runs on every update. There the channel, not setSound(null), keeps the progress
        // silent, so it has its own low-importance channel; the done notice keeps its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    CookoramaAPP.getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        // Id 0 is shared with finishNotification, so each update replaces the previous one and the
        // completion notice replaces the last.
        notificationManager.notify(0,builder.build());
    }

    private NotificationCompat.Builder makeNotification(int countDownloadRecipe) {
        // getQuantityString picks the plural form for the count and also formats the count into
        // the text.
        String nameOfRecipe = context.getResources().getQuantityString(R.plurals.downloaded_numberOfrecipes, countDownloadRecipe, countDownloadRecipe);

        // The channel id given here is replaced by the progress channel on platforms that have
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CookoramaAPP.getInstance(), "SpiceDataService");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(CookoramaAPP.getInstance().getString(R.string.app_name));
        builder.setContentText(nameOfRecipe);
        // Max priority and no sound only take effect where there are no channels; turning off
        // autoCancel keeps the progress notice when it is tapped.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(null);
        builder.setAutoCancel(false);
        return builder;
    }

    private void finishNotification() {
        NotificationManager notificationManager = (NotificationManager)
                CookoramaAPP.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        NotificationCompat.Builder builder = makeDoneNotification();
        String channelId = "SpiceDataService";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance lets this channel play the completion sound.
            NotificationChannel channel = new NotificationChannel(channelId,
                    CookoramaAPP.getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        notificationManager.notify(0, builder.build());

    }

    private NotificationCompat.Builder makeDoneNotification() {

        // allRecipesCount is already one past the last recipe counted in the progress notification.
        int savedCount = allRecipesCount - 1;
        String nameOfRecipe = context.getResources().getQuantityString(R.plurals.finish_numberOfrecipes, savedCount, savedCount);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CookoramaAPP.getInstance(), "SpiceDataService")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(CookoramaAPP.getInstance().getString(R.string.app_name))
                .setContentText(nameOfRecipe)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The completion notice disappears when tapped.
        builder.setAutoCancel(true);
        return builder;
    }

}
