/*
 * Read operations that HttpService implements and SpiceDataService calls, so it can switch to
 * CacheServise per request.
 */
package com.stfalcon.cookorama.services;

import android.graphics.Bitmap;

public interface IService {
    public String getBlogs(String fullUrl);

    public String getRecipe(String fullUrl);

    public String getRecipesFromBlog(String fullUrl);

    public  String getSearchResult(String fullUrl);

    public  Bitmap loadImage (String url);
}
