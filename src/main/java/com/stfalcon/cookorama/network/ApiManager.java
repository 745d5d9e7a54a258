/*
 * Builds the Retrofit API service on the first call to getService and returns that same instance
 * from then on. Every request goes through an OkHttp interceptor that sets the JSON Accept header
 * and the API key. Gson converts the response bodies.
 */
package com.stfalcon.cookorama.network;

import android.os.Handler;
import android.os.Looper;

import com.stfalcon.cookorama.services.HttpService;
import com.stfalcon.cookorama.utils.UrlBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the API, created on first use.
 */
public class ApiManager {

    /**
     * Null until the first getService call, and guarded by the class lock.
     */
    private static ApiEndpointInterface service;

    /**
     * Sends the same headers as HttpService. Callbacks of enqueued calls run on the main thread.
     */
    public static synchronized ApiEndpointInterface getService() {
        // Because the method is synchronized, two threads making the first call at once still
        // build only one client.
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // header() replaces any existing value of the same name instead of
                            // adding a second one.
                            Request request = chain.request().newBuilder()
                                    .header("Accept", "application/json")
                                    .header(HttpService.API_KEY, HttpService.X_API_KEY)
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();

            service = new Retrofit.Builder()
                    .baseUrl(UrlBuilder.HOST)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiEndpointInterface.class);
        }
        return service;
    }
}
