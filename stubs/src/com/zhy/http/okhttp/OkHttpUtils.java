/*
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), which no registry serves: only what
 * the app calls, GET requests sent through one shared okhttp3 client.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    /**
     * Sets the client every request goes through, so requests share its cookies.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * The client set by initClient, or a plain one when none was set.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
