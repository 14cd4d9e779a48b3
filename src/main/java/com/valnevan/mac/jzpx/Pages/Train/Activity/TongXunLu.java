/*
 * Shows a class's contact list in a WebView, loaded from the API base string plus the intent's
 * "cls_no" extra. onCreate sets up a tap-to-retry error overlay and a WebViewClient, clears the
 * cache and session cookies, then syncs cookies and loads the page. Every page start spawns a
 * 30-second timeout thread. The thread shows the overlay only when loading is still true and
 * pageStarts has not moved on. shouldOverrideUrlLoading always returns false, so every link opens
 * inside this WebView.
 */
package com.valnevan.mac.jzpx.Pages.Train.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.common.AppUtils;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;

public class TongXunLu extends BaseActivity {

    public SharedPreferences prefs;
    public WebView webView;
    public ProgressBar progressBar;


    /**
     * Contact list URL, set once in onCreate and used for the cookie sync and the first load.
     */
    public String url;
    public String stuNo;
    /**
     * Cleared by onPageFinished and set by onPageStarted and overlay taps; read by the timeout
     * threads, hence volatile.
     */
    public volatile boolean loading = true;
    /** Page starts so far; only the timeout thread of the latest one may show the overlay. */
    public volatile int pageStarts;
    /**
     * Error overlay: hidden when a page starts, shown on a load error or after 30 s without a
     * finish.
     */
    public RelativeLayout rootLayout;
    public ImageView errorImage;


    @Override
    public void finish() {
        super.finish();
        // 设置退出动画
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {

        // 设置进入动画
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixun_txl);


        // Translucent status bar flag only applied from API 19 (KitKat), where it is defined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setTitleBar(this, "通讯录");

        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        stuNo = prefs.getString("name", "");
        // Throws unless the launching intent carries a "cls_no" extra; its string form is appended
        // to the URL as clsno.
        String clsno = getIntent().getExtras().get("cls_no").toString();


        //加载需要显示的网页
        url = getString(R.string.API) + "swebmb/Class/StuMessageList.aspx?clsno=" + clsno;

        rootLayout = (RelativeLayout) findViewById(R.id.rel);
        errorImage = (ImageView) findViewById(R.id.relimg);
        // 点击错误提示区域时重新加载
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is not consumed. With no network the overlay stays, and loading
                // remains true until a later page start or finish changes it.
                loading = true;
                if (AppUtils.isNetworkAvailable(TongXunLu.this)) {
                    rootLayout.setVisibility(View.GONE);
                    webView.reload();
                }
                return false;
            }
        });


        // 找到progressBar
        progressBar = (ProgressBar) findViewById(R.id.jindu);
        // 得到webView
        webView = (WebView) findViewById(R.id.webview);
        // 设置WebViewClient以能够截获消息
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading = true;
                // Example: two quick page starts give started values 1 and 2; only the thread
                // holding 2 can show the overlay, and only if loading is still true then.
                final int started = ++pageStarts;
                rootLayout.setVisibility(View.GONE);

                // 30秒后仍未加载完成则显示错误提示
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each page start spawns a thread that waits 30000 ms (30 s). It shows
                            // the error overlay only if onPageFinished has not set loading to
                            // false by then and no later page has started. The UI work is posted
                            // to the main thread.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (loading && started == pageStarts) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Image picked by network availability at the moment the
                                    // timeout fires.
                                    if (AppUtils.isNetworkAvailable(TongXunLu.this)) {
                                        errorImage.setImageResource(R.drawable.loadfailed);
                                    } else {
                                        errorImage.setImageResource(R.drawable.nonet);
                                    }
                                    webView.stopLoading();
                                    rootLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    }
                }).start();


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The overlay appears immediately, and loading is left unchanged. The pending
                // timeout thread for this start may later repeat the same UI steps if the page
                // never finishes.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AppUtils.isNetworkAvailable(TongXunLu.this)) {
                    errorImage.setImageResource(R.drawable.loadfailed);
                } else {
                    errorImage.setImageResource(R.drawable.nonet);
                }
                webView.stopLoading();
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false lets the WebView itself load every link, keeping all navigation on this
                // screen.
                return false;
            }

        });

        // Has to follow the webView assignment, because clearWebCache calls methods on it.
        clearWebCache();

        webView.requestFocusFromTouch();

        AppUtils.setupWebView(webView, this, progressBar);

        // Session cookies were removed by clearWebCache just above, so synCookies runs after that
        // and before the first load.
        synCookies(this, url);
        webView.loadUrl(url);
    }

    /**
     * Clears cached files (true), form data and history, then removes session cookies.
     * createInstance precedes getInstance because CookieSyncManager needs an instance first.
     */
    public final void clearWebCache() {
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

}
