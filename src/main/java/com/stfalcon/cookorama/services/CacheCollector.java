/*
 * Builds a local cache for a recipe in two background stages. First,
 * DataParser.getAndReplaceLocalImagesPaths turns the id and data string into a map of link pairs.
 * Then each pair is handed to the shared httpService.getImage.
 */
package com.stfalcon.cookorama.services;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for async start recipe caching
 *
 */
public class CacheCollector {

    private HttpService httpService = new HttpService();

    /**
     * Method for start async tasks (create cache)
     *
     */
    public void createLocalWebViewCache(String dataString, int id) {
        // Order matters: doInBackground reads the id from params[0] and the data string from
        // params[1].
        String[] args = {String.valueOf(id), dataString};
        new CreateLocalHtmlCacheTask().execute(args);
    }

    private class CreateLocalHtmlCacheTask extends AsyncTask<String, Void, HashMap<String, String>> {

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            return DataParser.getInstance().getAndReplaceLocalImagesPaths(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> linksHashMap) {
            super.onPostExecute(linksHashMap);
            // This runs on the main thread after parsing. The download task goes to
            // THREAD_POOL_EXECUTOR, so it can run alongside other AsyncTasks instead of waiting on
            // the default serial executor.
            new DownloadRecipImageFromCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linksHashMap);
        }
    }

    private class DownloadRecipImageFromCacheTask extends AsyncTask<HashMap<String, String>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(HashMap<String, String>... params) {

            // The key and value of each entry become the two arguments of getImage, one call per
            // entry in turn. An empty map makes no calls and still returns true.
            for (Map.Entry<String, String> entry : params[0].entrySet()) {
                httpService.getImage(entry.getKey(), entry.getValue());
            }
            return true;
        }
    }
}
