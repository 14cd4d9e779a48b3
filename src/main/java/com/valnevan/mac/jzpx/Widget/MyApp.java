package com.valnevan.mac.jzpx.Widget;

import android.app.Application;

import app.net.CookieJarDelegate;
import app.net.CookieStore;
import app.net.MemoryCookieStore;

import com.valnevan.mac.jzpx.Utils.ACache;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * The application: one cookie store and one OkHttpClient shared by every request, and the cache.
 */
public class MyApp extends Application {
    public static CookieStore cookieStore = new MemoryCookieStore();
    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .cookieJar(new CookieJarDelegate(cookieStore))
            .build();
    private static ACache database;

    @Override
    public void onCreate() {
        super.onCreate();
        // OkHttpUtils requests go through the same client, so they carry the same cookies.
        OkHttpUtils.initClient(httpClient);
        database = new ACache(new File(getCacheDir(), "ACache"));
    }

    public static ACache getDatabase() {
        return database;
    }
}
