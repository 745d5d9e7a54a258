/*
 * Sets up process-wide services when the app starts and offers the rest of the app shared helpers
 * for preferences, caching, locale, screen sizing, analytics and shopping lists. onCreate stores
 * the instance in `self` and the application context in the static `context`, and most static
 * helpers read that context, so they only work once onCreate has run. All preferences live in one
 * shared-preferences file under the key constants declared below. The shopping-list path starts in
 * createIngredientsForShopping, which calls formattCount to clean each count. It merges duplicate
 * ingredients by summing counts that share a unit, using convertIngredientsToLittle before the sum
 * and convertIngredientsToBig after it. In goods mode the result goes to the database; in recipe
 * mode it is returned.
 */
package com.stfalcon.cookorama;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.evrobex.sdk.billing.helpers.WalletUtils;
import com.evrobex.util;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.noveogroup.android.cache.disk.DiskCache;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.utils.LocaleHelper;
import com.stfalcon.cookorama.utils.UrlBuilder;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CookoramaAPP extends MultiDexApplication{

    private static final String LOG_TAG = "cookorama_app";

    /**
     * Assigned in onCreate after super.onCreate, so getInstance returns null until the application
     * has been created.
     */
    private static CookoramaAPP self;
    public static CookoramaAPP getInstance() {
        return self;
    }
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Three-letter language codes, the same form getLocaleLang returns through getISO3Language.
     */
    public static final String LANGUAGE_RUSSIAN = "rus";
    public static final String LANGUAGE_UKRAINIAN = "ukr";
    public static final String LANGUAGE_ENGLISH = "eng";

    /**
     * Two-letter tags that getSavedLocaleName returns for the stored language id.
     */
    public static final String LOCALE_LANGUAGE_RUSSIAN = "ru";
    public static final String LOCALE_LANGUAGE_UKRAINIAN = "uk";
    public static final String LOCALE_LANGUAGE_ENGLISH = "en";

    public static final String ENGLISH = "english";
    public static final String UKRAINIAN = "ukrainian";
    public static final String RUSSIAN = "russian";

    /**
     * Ids stored under PREFERENCE_APPLICATION_LANGUAGE; getSavedLocaleName maps them to the tags
     * above.
     */
    public static final int SETTINGS_ID_LANG_UKRAINIAN = 0;
    public static final int SETTINGS_ID_LANG_RUSSIAN = 1;
    public static final int SETTINGS_ID_LANG_ENGLISH = 2;

    /**
     * Loaded from assets in onCreate and null before that.
     */
    public static Typeface museoSansCyrl500;
    public static Typeface museoSansCyrl700;

    /**
     * Values for the type argument of createIngredientsForShopping: by goods writes merged rows to
     * the database, by recipes returns items.
     */
    public static final int TYPE_SHOPPING_BY_RECIPES = 1;
    public static final int TYPE_SHOPPING_BY_GOODS = 2;

    /**
     * Every preference accessor in this class opens this same file in private mode.
     */
    public final String SHARED_PREFERENCES_FILE_NAME = "SharedPrefsFile";
    public final String PREFERENCE_MESSAGE_LANG = "messLang";
    public final String PREFERENCE_NEED_UPDATE_INGREDIENTS = "needUpdateIngredients";
    public final String PREFERENCE_APPLICATION_LANGUAGE = "applicationLanguage";
    public final String PREFERENCE_IS_LANGUAGE_ENABLED = "applicationLanguageEnabled";
    public final String PREFERENCE_HAVE_NEW_CAPABILITIES = "have_new_capabilities";
    public final String REG_ID_IS_SENDED = "regidissended";



    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    /**
     * Created lazily by getTracker and then reused for every hit.
     */
    private Tracker tracker;



    /**
     * Key-value disk cache of response strings in the app cache directory, used by
     * saveDataToCache, getDataFromCache and the URL checks.
     */
    private DiskCache cache;
    /**
     * Application context saved in onCreate; the static helpers and ToastMessageTask depend on it
     * being set.
     */
    private static Context context;
    public static String CACHE_PATH;

    /**
     * Synchronized so that two threads calling at the same time for the first time still share one
     * tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(GA_PROPERTY_ID);
        }
        return tracker;
    }

    @Override
    public void onCreate() {

        //EvroBex SDK
        setApplicationContextSDK();
        // These two SDK calls run before super.onCreate, ahead of every other setup step.
        launchPOA();

        super.onCreate();
        self = this;
        Fabric.with(this, new Crashlytics());
        // Creates the tracker now so that the first tracked event does not pay for its creation.
        getTracker();

        context = getApplicationContext();
        // font for parts of app
        museoSansCyrl500 = Typeface.createFromAsset(getAssets(), "fonts/font_five.ttf");
        museoSansCyrl700 = Typeface.createFromAsset(getAssets(), "fonts/font_seven.ttf");

        // The disk cache, the image loader's disc cache and the recipe HTML files all sit in the
        // same getCacheDir directory.
        cache = DiskCache.create(getCacheDir(), String.class.getClass());
        CACHE_PATH = getCacheDir().getPath();

        // инициализация Universal Image Loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // The default options above keep images on disk only, decode them as RGB_565 (2 bytes per
        // pixel) and fade them in over 400 ms. The guard skips init when the singleton loader is
        // already configured.
        if (!ImageLoader.getInstance().isInited()) {
            // Two loader threads run at lowered priority, and the memory cache is capped at 2 *
            // 1024 * 1024 = 2,097,152 bytes. Files kept on disk are at most 480 by 320 and are
            // named by hash code, with no disk size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration
                    .Builder(this.getApplicationContext())
                    .diskCacheExtraOptions(480, 320, null)
                    .threadPoolSize(2)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                    .discCache(new UnlimitedDiscCache(this.getCacheDir()))
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(this))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            // Turns off the image library's own logging.
            L.disableLogging();

            ImageLoader.getInstance().init(config);

        }

        // Calligraphy's default font is the same asset as museoSansCyrl500; views can name another
        // through the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font_five.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Resets the ad flag at every process start, so isADShown reads false until something sets
        // it again.
        CookoramaAPP.getInstance().setADShown(false);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The default passed here is only ever "ru" or "uk": until a language has been applied, a
        // device in any other language, English included, starts in Ukrainian.
        super.attachBaseContext(LocaleHelper.onAttach(base,(Locale.getDefault().getLanguage().equals("ru") ? "ru" : "uk")));
    }

    /**
     * Divides the cache's size() by 1,000,000, so 2,500,000 gives 2.5.
     */
    public double getCacheSize() {
        return cache.size() / 1000000.0;
    }

    /**
     * apply writes in the background, unlike the commit calls in the other setters, which block
     * until written.
     */
    public void setADShown(boolean isShown) {
        SharedPreferences values = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = values.edit();
        editor.putBoolean("ad_shown", isShown);
        editor.apply();
    }

    public boolean isADShown() {
        SharedPreferences values = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        return values.getBoolean("ad_shown", false);
    }

    /**
     * Maps the stored id to a two-letter tag; any id other than the three known ones falls back to
     * Russian.
     */
    public String getSavedLocaleName() {
        int lang_id = getApplicationLanguageFromPrefs();
        String lang_tag;
        switch (lang_id) {
            case SETTINGS_ID_LANG_ENGLISH:
                lang_tag = LOCALE_LANGUAGE_ENGLISH;
                break;

            case SETTINGS_ID_LANG_UKRAINIAN:
                lang_tag = LOCALE_LANGUAGE_UKRAINIAN;
                break;

            case SETTINGS_ID_LANG_RUSSIAN:
                lang_tag = LOCALE_LANGUAGE_RUSSIAN;
                break;

            default:
                lang_tag = LOCALE_LANGUAGE_RUSSIAN;
        }
        return lang_tag;
    }

    /**
     * Depends on the JVM default locale, not on the saved language; for a Ukrainian default it
     * gives "ukr".
     */
    public String getLocaleLang() {
        return Locale.getDefault().getISO3Language();
    }

    public File getHtmlCacheDir() {
        return getCacheDir();
    }

    /**
     * Before anything is saved, the default is Russian when the device language is "ru" and
     * Ukrainian for every other language, English included.
     */
    public int getApplicationLanguageFromPrefs() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        int language = preferences.getInt(PREFERENCE_APPLICATION_LANGUAGE,
                (Locale.getDefault().getLanguage().equals("ru") ? SETTINGS_ID_LANG_RUSSIAN : SETTINGS_ID_LANG_UKRAINIAN));

        return language;
    }

    public void saveApplicationLanguageToPrefs(int appLang) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_APPLICATION_LANGUAGE, appLang);
        editor.commit();
    }

    public boolean getIsApplicationLanguageEnabledFromPrefs() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_IS_LANGUAGE_ENABLED,false);
    }

    /**
     * Reads true until saveIsHaveNewCapabilities stores a value.
     */
    public boolean getIsHaveNewCapabilities() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_HAVE_NEW_CAPABILITIES,true);
    }

    public void saveIsHaveNewCapabilities(boolean isNew) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_HAVE_NEW_CAPABILITIES, isNew);
        editor.commit();
    }

    public void saveIsApplicationLanguageEnabledToPrefs(boolean isEnabled) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_IS_LANGUAGE_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean regIdIsSended() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(REG_ID_IS_SENDED, false);
    }

    public void regIdSended(boolean isSended){
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(REG_ID_IS_SENDED, isSended);
        editor.commit();
    }

    /**
     * Writes to recipe<id>.html in the cache directory, replacing any earlier file. An IOException
     * is printed and swallowed, so the caller cannot tell the write failed.
     */
    public void saveHtmlToCache(int recipeID, String html) {
        try (FileWriter fileWriter = new FileWriter(new File(getHtmlCacheDir(), getHtmlFileNameForRecipeId(recipeID)))) {
            fileWriter.write(html);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tests presence by opening the file for reading; a missing or unreadable file raises an
     * IOException and gives false.
     */
    public boolean isHtmlInWebViewCache(int recipeID) {
        try {
            FileReader fileReader = new FileReader(new File(getHtmlCacheDir(), getHtmlFileNameForRecipeId(recipeID)));
            fileReader.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * readLine drops line terminators and the lines are appended with nothing between them, so
     * multi-line HTML comes back as one line. A missing or unreadable file gives "".
     */
    public String getHtmlFromCache(int recipeID) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(getHtmlCacheDir(), getHtmlFileNameForRecipeId(recipeID))))) {
            String line;
            while ((line  = bufferedReader.readLine()) != null)
                stringBuilder.append(line);

        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
        return stringBuilder.toString();
    }

    /**
     * For recipe 42 the name is "recipe42.html".
     */
    private String getHtmlFileNameForRecipeId(int recipeID) {
        return "recipe" + String.valueOf(recipeID) + ".html";
    }

    /**
     * Defaults to the current locale language, so on a first run
     * refreshIngredientsForShoppingByGoodsIfNeed sees no change.
     */
    public String getPreviousLanguageFromPrefs() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_MESSAGE_LANG, getLocaleLang());
    }

    /**
     * Reads the stored language before overwriting it. If the device language moved from "rus" to
     * "ukr", the flag is set, and the new value is then stored so the next call compares against
     * "ukr".
     */
    public void refreshIngredientsForShoppingByGoodsIfNeed() {
        String prevLang = getPreviousLanguageFromPrefs();

        if (!prevLang.equals(getLocaleLang())) setNeedUpdateIngredientsByGoods(true);

        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_MESSAGE_LANG, getLocaleLang());
        editor.commit();
    }

    public boolean isNeedUpdateIngredientsByGoods() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Reads true until setNeedUpdateIngredientsByGoods stores a value.
        return preferences.getBoolean(PREFERENCE_NEED_UPDATE_INGREDIENTS, true);
    }

    public void setNeedUpdateIngredientsByGoods(boolean needUpdate) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCE_NEED_UPDATE_INGREDIENTS, needUpdate);
        editor.commit();
    }

    /**
     * Uses the static context, so it needs onCreate to have run. With no active network it returns
     * false.
     */
    public static boolean isInternetEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * The AsyncTask route brings the toast to the main thread through onPostExecute, so this may
     * be called from any thread that can start an AsyncTask.
     */
    public static void showToastMessage(String message) {
        new ToastMessageTask().execute(message);
    }



    /**
     * A null data value is ignored, which leaves any earlier entry under the key in place.
     */
    public void saveDataToCache(String key, String data) {
        if (data != null) {
            cache.put(key, data);
        }
    }

    public boolean isUrlInCache(String url) {
        return cache.contains(url);
    }

    /**
     * The cache key is the full URL string, field list and order included, so this is true only
     * when data was stored under exactly this text.
     */
    public boolean isRecipeInCache(int recipeId) {
        HashMap<String, Integer> args = new HashMap<String, Integer>(1);
        args.put("%id%", recipeId);

        String url = UrlBuilder.getInstance().buildUrl("api/topic/read?id=%id%", args) +
                "&fields=topic_id," +
                "topic_title," +
                "topic_date_add," +
                "way," +
                "difficulty," +
                "topic_portion_count," +
                "speed," +
                "topic_avatar," +
                "topic_text," +
                "blog_id," +
                "ingridient_groups," +
                "blogs[blog_id,blog_title,l10n]," +
                "user[user_login]";

        return isUrlInCache(url);
    }
   
    /**
     * Colors both the selector wheel, through the private field mSelectorWheelPaint read by
     * reflection, and the EditText child. It returns true after the first EditText child succeeds.
     * It returns false when there is no EditText child or every attempt failed; each failure is
     * logged.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker,int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    Log.w("setNumberPicker", e);
                }
                catch(IllegalAccessException e){
                    Log.w("setNumberPicker", e);
                }
                catch(IllegalArgumentException e){
                    Log.w("setNumberPicker", e);
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the key is absent, and the stored value cast to String otherwise.
     */
    public String getDataFromCache(String key) {
        if (cache.contains(key)) {
            return (String) cache.get(key);
        }
        return null;
    }

    /**
     * Works the same way as showToastMessage.
     */
    public static void toast(String message) {
        new ToastMessageTask().execute(message);
    }

    /**
     * Normalises a count string for display. For a range, only the last part is kept: "2-3" gives
     * "3". For a fraction, any text after the first space is dropped and the fraction is divided:
     * "1/2 cup" gives "0.50". Whole values lose their decimals: "2.0" gives "2". Text that is not
     * a number, such as "1/2cup", skips the numeric formatting but still gets the character
     * replacements at the end.
     */
    public static String formattCount(String input) {
        String count = input;
        // StringTokenizer skips empty tokens, so "-5" and "5-" both leave "5".
        if (count.contains("-")) {
            StringTokenizer st = new StringTokenizer(count, "-");
            while (st.hasMoreTokens()) {
                count = st.nextToken();
            }
        }

        if (count.contains("/")) {

            // The part after the first space is cut only when the text has a slash; "2 cups"
            // without one is left whole and fails the parse below.
            if (count.contains(" ")) {
                count = count.substring(0, count.indexOf(" "));
            }

            StringTokenizer st = new StringTokenizer(count, "/");
            // Only a two-part fraction is divided. "1/2/3" has three tokens, so it is left as it
            // is and the next parse fails.
            if (st.countTokens() == 2) {
                try {
                    Float f1 = Float.valueOf(st.nextToken());
                    Float f2 = Float.valueOf(st.nextToken());
                    count = String.valueOf(f1 / f2);
                } catch (NumberFormatException nfe) {

                }
            }
        }

        try {
            Float f = Float.valueOf(count);
            int i = (int) Math.floor(f);
            Float fraction = Float.valueOf(f - i);

            // String.format uses the default locale, so in Russian or Ukrainian it writes "0,50".
            // The comma replacement at the end turns that into "0.50". "%.2f" rounds, so "1/3"
            // becomes "0.33".
            if (fraction > 0) count = String.format("%.2f", f);
            else count = String.format("%.0f", f);

        } catch (NumberFormatException nfe) {

        }

        count = count.replace(",", ".");
        // Any sign left over is removed, so "5+" gives "5".
        count = count.replace("+", "");
        count = count.replace("-", "");

        return count;
    }


    /**
     * Walks the list and folds every later item with the same name, after replaceSynonyms, into
     * the current one. Counts with the same non-empty dimension are summed, and other counts
     * become extra entries. Merged items are removed from the caller's list as the walk goes on,
     * which changes that list. In goods mode each merged ingredient is written to the database; in
     * recipe mode the items are collected and returned.
     */
    public static ArrayList<IngredientItem> createIngredientsForShopping(ArrayList<IngredientItem> arrayListIngredients, int type) {

        ArrayList<IngredientItem> arrayListIngredientItems = new ArrayList<IngredientItem>();

        for (int i = 0; i < arrayListIngredients.size(); i++){


            // Starts from this item's flag; any merged item that is unchecked makes the whole
            // result unchecked.
            boolean isChecked = arrayListIngredients.get(i).getIsChecked();

            // Ids of merged items are joined to this one with newlines, and the joined string goes
            // to the database in goods mode.
            String id = arrayListIngredients.get(i).getId();
            String ingredient = replaceSynonyms(arrayListIngredients.get(i).getIngredient());
            String count = null;
            String dimension = null;

            // In goods mode sugar, salt and water carry no amount, so they merge into a single row
            // with empty count and dimension.
            if (type == TYPE_SHOPPING_BY_GOODS) {
                if (needDisableCountAndDimen(ingredient)) {
                    count = "";
                    dimension = "";
                } else {
                    // Turns kg, l and glasses into g or ml before summing, so "1.5" kg becomes
                    // "1500" g and can be added to grams.
                    String[] recount = convertIngredientsToLittle(formattCount(arrayListIngredients.get(i).getCount()), arrayListIngredients.get(i).getDimension());
                    count = recount[0];
                    dimension = recount[1];

                }
            } else {
                count = formattCount(arrayListIngredients.get(i).getCount());
                dimension = arrayListIngredients.get(i).getDimension();
            }

            ArrayList<String> alCount = new ArrayList<String>();
            ArrayList<String> alDimension = new ArrayList<String>();
            ArrayList<HashMap<String, String>> alAllDimensions = new ArrayList<HashMap<String, String>>();
            alAllDimensions.add(arrayListIngredients.get(i).getAllDimensions());

            alCount.add(count);
            alDimension.add(dimension);

            // The last item has no later items to compare against.
            if (i < arrayListIngredients.size() - 1){

                ArrayList<Integer> arrayListPositionsForDeleting = new ArrayList<Integer>();

                for (int k = i + 1; k < arrayListIngredients.size(); k++){
                    String ingredientClose = replaceSynonyms(arrayListIngredients.get(k).getIngredient());

                    if (ingredient.equals(ingredientClose)) {

                        id = id + "\n" +  arrayListIngredients.get(k).getId();

                        String countClose = null;
                        String dimensionClose = null;

                        if (type == TYPE_SHOPPING_BY_GOODS) {

                            if (!needDisableCountAndDimen(ingredientClose) || type != TYPE_SHOPPING_BY_GOODS) {
                                String[] recount = convertIngredientsToLittle(formattCount(arrayListIngredients.get(k).getCount()), arrayListIngredients.get(k).getDimension());
                                countClose = recount[0];
                                dimensionClose = recount[1];

                            } else {
                                countClose = "";
                                dimensionClose = "";
                            }
                        } else {
                            countClose = formattCount(arrayListIngredients.get(k).getCount());
                            dimensionClose = arrayListIngredients.get(k).getDimension();
                        }

                        boolean needCreateNewPost = true;

                        // merge with an existing entry of the same dimension
                        for (int m = 0; m < alCount.size(); m++) {

                            // An empty dimension never merges. If a count does not parse, the
                            // exception is printed and needCreateNewPost stays true, so the value
                            // becomes a separate entry. For 500 g plus 1500 g the sum is "2000".
                            if (!dimensionClose.equals("") && dimensionClose.equals(alDimension.get(m))) {

                                try {
                                    String sum = formattCount(String.valueOf(Float.valueOf(alCount.get(m)) + Float.valueOf(countClose)));
                                    alCount.remove(m);
                                    alCount.add(m, sum);
                                    needCreateNewPost = false;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (needCreateNewPost) {

                            alCount.add(countClose);
                            alDimension.add(dimensionClose);
                            alAllDimensions.add(arrayListIngredients.get(k).getAllDimensions());
                        }

                        // One unchecked duplicate is enough to make the merged row unchecked.
                        if (!arrayListIngredients.get(k).getIsChecked()) isChecked = false;

                        arrayListPositionsForDeleting.add(k);
                    }

                }

                // Removes from the highest index down so that earlier indices stay valid; the int
                // cast picks remove(int) rather than remove(Object).
                for (int l = arrayListPositionsForDeleting.size() - 1; l >= 0; l--) {

                    arrayListIngredients.remove((int) arrayListPositionsForDeleting.get(l));
                }
            }

            // The number of separate unit groups for this ingredient after merging.
            int size = alCount.size();

            if (type == TYPE_SHOPPING_BY_GOODS) {
                for (int j = 0; j < size; j++) {

                    // Raises grams or ml of 1000 or more into kg or l, so "2000" g becomes "2" kg.
                    // The entry is replaced only when the count text changed.
                    String[] recount = convertIngredientsToBig(alCount.get(j), alDimension.get(j));

                    if (!recount[0].equals(alCount.get(j))){
                        alCount.remove(j);
                        alDimension.remove(j);
                        alCount.add(j,formattCount(recount[0]));
                        alDimension.add(j, recount[1]);
                    }


                }
            }

            if (type == TYPE_SHOPPING_BY_GOODS) {
                String allCount = "";

                // The first entry is shown only when it has both a count and a dimension; entries
                // after it are joined with ", " once allCount holds text.
                if ((!alCount.get(0).equals("")) && !(alDimension.get(0).equals(""))) {
                    // The unit word comes from DataParser.declinationFromValue given the count and
                    // the dimension.
                    allCount += alCount.get(0) + " " + DataParser.getInstance().declinationFromValue(alCount.get(0), alDimension.get(0));
                }


                if (alCount.size() > 1) {

                    for (int l = 1; l < size; l++) {
                        String countForAdd = alCount.get(l) + " " + DataParser.getInstance().declinationFromValue(alCount.get(l), alDimension.get(l));
                        // Skips entries whose text is only spaces, such as the empty count and
                        // dimension of sugar, salt or water.
                        if (!countForAdd.replace(" ", "").equals("")) {
                            if (allCount.replace(" ", "").length() > 0) allCount += ", ";
                            allCount += countForAdd;
                        }
                    }
                }

                final IngredientItem ingredientItem = new IngredientItem();
                ingredientItem.setDimensionsToDefault();
                ingredientItem.setIngredient(ingredient, ingredient, ingredient);
                ingredientItem.setCount(allCount);
                // The row id is the index in the shrinking list; the ids of the source items go to
                // the database call instead.
                ingredientItem.setId(String.valueOf(i));
                ingredientItem.setIsChecked(isChecked);

                // A new connection is opened and closed for each merged ingredient.
                final DataBase dataBase = new DataBase(context);
                dataBase.open();

                dataBase.addIngredientForShoppingByGoods(ingredientItem, id);
                dataBase.close();

            } else if (type == TYPE_SHOPPING_BY_RECIPES) {

                ArrayList<IngredientItem> arrayListIngredientsAdditional = new ArrayList<IngredientItem>();

                for (int j = 0; j < size; j++){
                    IngredientItem ingredientItem = new IngredientItem();

                    // Each unit group keeps the full dimension map of the item it came from; the
                    // ingredient names are always taken from the current item.
                    ingredientItem.setDimension(alAllDimensions.get(j));
                    ingredientItem.setIngredient(arrayListIngredients.get(i).getAllIngredients());
                    ingredientItem.setCount(alCount.get(j));

                    arrayListIngredientsAdditional.add(ingredientItem);

                }

                arrayListIngredientItems.addAll(arrayListIngredientsAdditional);

            }
        }

        // Empty in goods mode, because those results go to the database instead.
        return arrayListIngredientItems;
    }

    private static boolean needDisableCountAndDimen(String ingredient) {
        // Compares against strings from the current resources, so matching follows the language
        // those resources are in.
        return ((ingredient.equals(context.getResources().getString(R.string.ingredient_sugar))) ||
                        (ingredient.equals(context.getResources().getString(R.string.ingredient_salt))) ||
                        (ingredient.equals(context.getResources().getString(R.string.ingredient_water)))
        );
    }

    /**
     * Vegetable oil is renamed to sunflower oil so that both end up merged into one shopping
     * entry.
     */
    private static String replaceSynonyms(String ingredient) {
        if (ingredient.equals(context.getResources().getString(R.string.ingredient_vegetable_oil))) {
            return context.getResources().getString(R.string.ingredient_sunflower_oil);
        } else {
            return ingredient;
        }
    }

    /**
     * kg and l are multiplied by 1000, and glasses by 250 into ml. For example "2" glasses gives
     * "500" ml. "%.0f" rounds to a whole number, and a count that does not parse is returned
     * unchanged.
     */
    private static String[] convertIngredientsToLittle(String count, String dimension) {
        String[] result = new String[]{count, dimension};
        float f;
        try {
            if (dimension.equals(context.getResources().getString(R.string.ingredient_dimen_kg))) {
                f = Float.valueOf(count);
                Float res = f * 1000;
                result[0] = String.format("%.0f", res);
                result[1] = context.getResources().getString(R.string.ingredient_dimen_g);
            } else if (dimension.equals(context.getResources().getString(R.string.ingredient_dimen_l))) {
                f = Float.valueOf(count);
                Float res = f * 1000;
                result[0] = String.format("%.0f", res);
                result[1] = context.getResources().getString(R.string.ingredient_dimen_ml);
            } else if (context.getResources().getString(R.string.ingredient_dimen_glass).equals(dimension)) {
                f = Float.valueOf(count);
                Float res = f * 250;
                result[0] = String.format("%.0f", res);
                result[1] = context.getResources().getString(R.string.ingredient_dimen_ml);
            }
        } catch (NumberFormatException nfe) {
                nfe.printStackTrace();

        }

        return result;
    }

    /**
     * Only counts of 1000 or more are converted. "1500" g gives "1.50" kg, and "2000" ml gives "2"
     * l. Smaller counts and other units come back unchanged.
     */
    private static String[] convertIngredientsToBig(String count, String dimension) {
        String[] result = new String[]{count, dimension};
        Float res;
        try {
            if (dimension.equals(context.getResources().getString(R.string.ingredient_dimen_g)) && (Float.valueOf(count) >= 1000)) {

                res = Float.valueOf(count) / 1000;

                int i = (int) Math.floor(res);
                Float fraction = Float.valueOf(res - i);

                if (fraction > 0) result[0] = String.format("%.2f", res);
                else result[0] = String.format("%.0f", res);

                result[1] = context.getResources().getString(R.string.ingredient_dimen_kg);

            } else if (dimension.equals(context.getResources().getString(R.string.ingredient_dimen_ml)) && (Float.valueOf(count) >= 1000)) {

                res = Float.valueOf(count) / 1000;

                int i = (int) Math.floor(res);
                Float fraction = Float.valueOf(res - i);

                if (fraction > 0) result[0] = String.format("%.2f", res);
                else result[0] = String.format("%.0f", res);

                result[1] = context.getResources().getString(R.string.ingredient_dimen_l);
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();

        }
        return result;
    }

    /**
     * Synchronized so that the screen name and the event are set on the shared tracker together.
     * The screen name stays on the tracker for later hits.
     */
    public synchronized void trackEvent(String screenName, String category, String action, String label, Long value) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Sends a screen view after setting the screen name on the same shared tracker.
     */
    public synchronized void trackScreen(String screenName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * The image width is the display width, reduced by the drawer width when menu_drawer_enabled
     * is false, then divided by the cell count. The catalog count is used for type 1 and the
     * category count for any other type. For 1080 px, a 240 px drawer and 3 cells the result is
     * 280.
     */
    public static int calculateImagesWidth(Activity activity, int imageType) {
        Point size = new Point();

        WindowManager w = activity.getWindowManager();
        int imageWidth;

        // Display.getSize exists from API 13; older versions fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            imageWidth = size.x;
        } else {
            Display d = w.getDefaultDisplay();
            imageWidth = d.getWidth();
        }

        if (!activity.getResources().getBoolean(R.bool.menu_drawer_enabled))
            imageWidth -= activity.getResources().getDimensionPixelSize(R.dimen.drawer_width);

        int resID = R.integer.catalog_cells_count;
        if (imageType != 1) {
            resID = R.integer.category_cells_count;
        }


        imageWidth /= activity.getResources().getInteger(resID);

        return imageWidth;
    }

    public int calculateScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * For three images, each gets a third of the screen height left after the action bar and
     * status bar, minus 1. For 1920 px, a 168 px bar and a 72 px status bar the result is 1680 / 3
     * - 1 = 559. Any other count makes the image square at the catalog image width.
     */
    public static int calculateImagesHeight(Activity activity, int imageCount) {
        int imageHeight;

        if (imageCount == 3) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            int actionBarHeight = getActionBarSize(activity);

            imageHeight = (activity.getResources().getDisplayMetrics().heightPixels - actionBarHeight - statusBarHeight) / 3 - 1;
        } else {
            imageHeight = CookoramaAPP.calculateImagesWidth(activity, 1);
        }
        return imageHeight;
    }

    public static int getActionBarSize(Context context) {
        TypedValue tv = new TypedValue();
        // Resolves the theme attribute into a dimension resource id, whose pixel size is then
        // read.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = context.getResources().getDimensionPixelSize(tv.resourceId);

        return actionBarHeight;
    }

    public static int calculateRecipeTitleImageMaxHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);

        int actionBarHeight = getActionBarSize(context);
        int ingredientsHeight = context.getResources().getDimensionPixelSize(R.dimen.show_ingredients_height);

        // The recipe title image gets the screen height left after the action bar, status bar and
        // ingredients strip.
        int imageHeight = context.getResources().getDisplayMetrics().heightPixels - actionBarHeight - statusBarHeight - ingredientsHeight;

        return imageHeight;
    }

    /**
     * doInBackground only passes the message through; the toast is shown in onPostExecute on the
     * main thread, using the static application context.
     */
    public static class ToastMessageTask extends AsyncTask<Object,String,String> {
        String toastMessage;

        @Override
        protected String doInBackground(Object... data) {
            toastMessage = (String) data[0];
            return toastMessage;
        }

        @Override
        protected void onPostExecute(String message){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                }
            };

            handler.postDelayed(runnable, 1500);
        }

    }

    /**
     * Hands both the application and its application context to util.startPOA. onCreate calls it
     * before super.onCreate.
     */
    public void launchPOA() {
        util.startPOA(this, getApplicationContext());
    }

    /**
     * Passes the application context to WalletUtils; onCreate calls it before launchPOA.
     */
    public void setApplicationContextSDK(){
        WalletUtils.setContext(this.getApplicationContext());
    }

}
