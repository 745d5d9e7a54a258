package com.stfalcon.cookorama.services;

import android.graphics.Bitmap;

import com.stfalcon.cookorama.CookoramaAPP;

/**
 * Class using as proxy for connection to cache
 */
public class CacheServise implements IService{

    @Override
    public String getBlogs(String parameters) {
        return CookoramaAPP.getInstance().getDataFromCache(parameters);
    }

    @Override
    public String getRecipesFromBlog(String parameters) {
        // The lookup uses the parameters with the fields list appended, as HttpService saves it.
        parameters += HttpService.BLOG_RECIPES_FIELDS;
        return CookoramaAPP.getInstance().getDataFromCache(parameters);
    }

    @Override
    public String getRecipe(String parameters) {
        return CookoramaAPP.getInstance().getDataFromCache(parameters);
    }

    /**
     * Search results and images are not served from cache, so these always return null.
     */
    @Override
    public String getSearchResult(String searchQuery) {
        return null;
    }

    @Override
    public Bitmap loadImage(String imageURL) {
        return null;
    }


}
