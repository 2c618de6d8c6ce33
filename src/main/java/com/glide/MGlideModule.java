/*
 * Holds a shared OkHttpClient, created once when the class loads, with 10-second connect, read and
 * write timeouts and no automatic retry on connection failure, plus an empty string-to-string map.
 */
package com.glide;

import androidx.collection.ArrayMap;

import com.bumptech.glide.module.AppGlideModule;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class MGlideModule extends AppGlideModule {
    private static OkHttpClient httpClient;
    private static ArrayMap<String, String> cache;
    static {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
        cache = new ArrayMap<>();
    }
}
