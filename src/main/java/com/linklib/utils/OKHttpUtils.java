/*
 * Sends blocking HTTP requests through a lazily created singleton holding one OkHttp client with a
 * 10 s connect and a 20 s read timeout. Both shorter entry points delegate to the three-argument
 * getJsonUrlStr, which adds the headers and chooses GET or POST.
 */
package com.linklib.utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared OkHttp client. Every call answers the response body, or "" when the request fails
 * or the server answers an error status.
 */
public class OKHttpUtils {
    /**
     * The media type names UTF-8, so posted JSON bodies are encoded and labelled as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OKHttpUtils ins;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    public static synchronized OKHttpUtils getIns() {
        // The method is synchronized, so first calls from several threads still create a single
        // instance and a single client.
        if (ins == null) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    public String getJsonUrlStr(String url, String json) {
        return getJsonUrlStr(url, null, json);
    }

    /**
     * Posts json, or sends a GET when json is null.
     */
    public String getJsonUrlStr(String url, Map<String, String> headers, String json) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
        }
        if (json != null) {
            builder.post(RequestBody.create(json, JSON));
        }
        // execute blocks the calling thread, so on Android this must run off the main thread.
        // try-with-resources closes the response, which frees its connection even when reading
        // fails.
        try (Response response = client.newCall(builder.build()).execute()) {
            // The body is read before the response closes. An error status and an empty body both
            // give "", so callers cannot tell them apart.
            return response.isSuccessful() && response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            MLog.e("OKHttpUtils", url + " " + e);
            return "";
        }
    }

    public String getUrlStr(String url, Map<String, String> headers) {
        return getJsonUrlStr(url, headers, null);
    }

    /**
     * Callers get the same client, so their calls share its connection pool and timeouts.
     */
    public OkHttpClient getClient() {
        return client;
    }
}
