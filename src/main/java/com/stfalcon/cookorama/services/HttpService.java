/*
 * Talks to the recipe site's REST API through Apache HttpClient. Each JSON read issues a GET
 * carrying an Accept header and the API key header, decodes the body to a string and returns it.
 * The blog, recipe and blog-list reads also hand that body to CookoramaAPP.saveDataToCache along
 * with the URL that was requested. The URL constants are templates whose %name% tokens callers
 * fill through UrlBuilder.buildUrl before calling in. Other methods download images as bitmaps or
 * JPEG files, and sendDevice posts the device id and language as a form. Every method builds a
 * fresh client, so calls share no connection state.
 */
package com.stfalcon.cookorama.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.utils.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpService implements IService {
    /**
     * Fallback charset that EntityUtils.toString uses for a response that declares none.
     */
    public static final String CHARSET = "UTF-8";
    public static final String URL_ALL_BLOGS = "api/blog/main-list/";
    public static final String URL_NEW_RECIPE = "api/topic/notification?date=%date%&page=%page%&per_page=24";
    public static final String URL_RECIPE = "api/topic/read?id=%id%";
    public static final String URL_RECIPE_FROM_BLOG = "api/topic/blog?blog_id=%blog_id%&page=%page%&per_page=%per_page%";
    public static final String URL_DEVICE = "api/device/add";
    /**
     * The braces around the term stay literal in this template; SpiceDataService.getSearchResult
     * percent-encodes them after substitution.
     */
    public static final String URL_SEARCH = "api/topic/search?term={%term%}";
    /**
     * Field-list suffixes start with "&", so they only work when appended to a template that
     * already has a query string, as every template they are appended to here does. This one
     * limits each recipe to the few fields a list or grid cell shows.
     */
    public static final String BLOG_RECIPES_FIELDS = "&fields=topic_title,topic_id,topic_avatar,sort_order";
    /**
     * Asks for the whole recipe, including text, ingredient groups, its blogs and the author
     * login; used for single-recipe reads.
     */
    public static final String FULL_RECIPE_FIELDS = "&fields=topic_id,topic_title,topic_date_add,way,difficulty,topic_portion_count,speed,topic_avatar,topic_text,blog_id,ingridient_groups,blogs[blog_id,blog_title,l10n],user[user_login]";
    private static HttpService self;
    /**
     * API_KEY is the header name and X_API_KEY its value; GET and POST requests both send the
     * pair.
     */
    public static final String X_API_KEY = "YOUR_API_KEY";
    public static final String API_KEY = "X-API-KEY";

    /**
     * Lazily creates one shared instance on the first call; SpiceDataService constructs its own
     * instances directly instead.
     */
    public static HttpService getInstance() {
        if (self == null) {
            self = new HttpService();
        }
        return self;
    }

    @Override
    public String getBlogs(String fullUrl) {
        // On any exception the response stays null, and that null is still passed to
        // saveDataToCache and returned.
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(fullUrl);
        addHeaderToHttpGet(request);
        String response = null;

        try {
            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                response = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Exception e) {
        }

        // Runs whether or not the request succeeded, with the exact request URL as the first
        // argument.
        CookoramaAPP.getInstance().saveDataToCache(fullUrl, response);
        return response;
    }

    @Override
    public String getRecipe(String fullUrl) {
        // Same flow as getBlogs; callers use it for full-recipe reads and for grid-item reads,
        // depending on the field suffix they appended.
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(fullUrl);
        addHeaderToHttpGet(request);
        String response = null;

        try {
            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                response = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Exception e) {
        }

        CookoramaAPP.getInstance().saveDataToCache(fullUrl, response);
        return response;
    }

    /**
     * Sends no headers and decodes the body straight into a Bitmap. If execution throws
     * IOException, the stream stays null, decodeStream returns null, and so does this method.
     */
    @Override
    public Bitmap loadImage(String urlString) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);
        InputStream inputStream = null;

        try {
            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            inputStream = entity.getContent();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            // Closed only after decoding, because decodeStream reads from it.
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the downloaded picture as a JPEG at quality 80 to the path in imageName, after
     * replacing its %storage% token with CookoramaAPP.CACHE_PATH. Nothing is returned, and
     * failures are only printed.
     */
    public void getImage(String urlString, String imageName) {
        HttpUriRequest request = new HttpGet(urlString);

        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);

            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream inputStream = entity.getContent();
                Bitmap bm = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // A separate try reports a file error apart from a network error. The input stream
                // is already closed here because the bitmap was fully decoded in memory.
                try {
                    File file = new File(imageName.replace("%storage%", CookoramaAPP.CACHE_PATH));

                    // try-with-resources closes the file even if compress throws.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike getBlogs, the response starts as "", so a failed request returns and caches an empty
     * string rather than null.
     */
    @Override
    public String getRecipesFromBlog(String fullUrl) {
        HttpClient client = new DefaultHttpClient();
        String response = "";
        HttpGet request = new HttpGet(fullUrl + BLOG_RECIPES_FIELDS);
        addHeaderToHttpGet(request);

        try {
            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                response = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Exception e) {
        }

        // Stored with the field suffix appended, the same string that was requested, so a later
        // lookup must use that suffixed form to match it.
        CookoramaAPP.getInstance().saveDataToCache(fullUrl + BLOG_RECIPES_FIELDS, response);
        return response;
    }

    /**
     * Same request as getRecipesFromBlog, but the result is not handed to the cache.
     */
    @Override
    public String getSearchResult(String fullUrl) {
        HttpClient client = new DefaultHttpClient();
        String response = "";
        HttpGet request = new HttpGet(fullUrl + BLOG_RECIPES_FIELDS);
        addHeaderToHttpGet(request);

        try {
            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                response = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Changes and returns the same request object; callers ignore the return value.
     */
    private HttpGet addHeaderToHttpGet(HttpGet get) {
        get.addHeader("Accept", "application/json");
        get.addHeader(API_KEY, X_API_KEY);
        return get;
    }

    /**
     * Posts uid and lang as a URL-encoded form to the device endpoint and returns the raw reply,
     * or "" if anything fails.
     */
    public String sendDevice(String deviseID, String language) {

        HttpClient client = new DefaultHttpClient();
        String response = "";

        String fullUrl = UrlBuilder.getInstance().buildUrl(URL_DEVICE);
        Log.i("Logerr", "sendDevice URL " + fullUrl);
        HttpPost postRequest = new HttpPost(fullUrl);

        postRequest.addHeader(API_KEY, X_API_KEY);
        postRequest.addHeader("Accept", "application/json");

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", deviseID));
            nameValuePairs.add(new BasicNameValuePair("lang", language));
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = client.execute(postRequest);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                response = EntityUtils.toString(entity, CHARSET);
            }
        } catch (Exception e) {
        }

        Log.i("logerr", "sendDevice result = " + response);

        return response;
    }

}
