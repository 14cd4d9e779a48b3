package com.valnevan.mac.jzpx.Pages.News.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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
import com.valnevan.mac.jzpx.Widget.TitleBar;

/**
 * Shows the training news page in a WebView, loaded from MsgNoRead.aspx with the stored user name
 * and the unread count, and covers it with a retry overlay when loading fails or takes too long.
 */
public class PeixunDTTX extends BaseActivity {
    private String userName;
    private SharedPreferences prefs;
    private TitleBar titleBar;
    private WebView webView;

    private String url;
    private RelativeLayout loadingLayout;
    private ProgressBar progressBar;
    private ImageView errorImage;
    /**
     * Set true by each page start and cleared by onPageFinished. The timer thread started in
     * onPageStarted reads it, and tapping the overlay sets it back to true before reloading.
     * Only the timer of the latest page start (pageStarts) acts.
     */
    private volatile boolean loading = true;
    private volatile int pageStarts;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate and pairs with the exit animation set
        // in finish().
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixun_dttx);
        slidrInterface.lock();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setImmersive(true);
        titleBar.setTitle("培训动态详情");
        titleBar.setTitleColor(Color.WHITE);

        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        loadingLayout = (RelativeLayout) findViewById(R.id.rel);
        errorImage = (ImageView) findViewById(R.id.relimg);
        // A tap on the overlay reloads only when a network is available. Returning false leaves
        // the touch unconsumed.
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                loading = true;
                if (AppUtils.isNetworkAvailable(PeixunDTTX.this)) {
                    loadingLayout.setVisibility(View.GONE);
                    webView.reload();
                }
                return false;
            }
        });

        userName = prefs.getString("name", "");
        progressBar = (ProgressBar) findViewById(R.id.jindu);
        webView = (WebView) findViewById(R.id.webview);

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
                final int started = ++pageStarts;
                loadingLayout.setVisibility(View.GONE);
                // Show the error page if the page is still loading after 30 seconds
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Every onPageStarted starts its own thread. If the page has not finished
                        // 30000 ms later, the load is stopped and the overlay is shown. The views
                        // are changed through runOnUiThread.
                        if (loading && started == pageStarts) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppUtils.isNetworkAvailable(PeixunDTTX.this)) {
                                        errorImage.setImageResource(R.drawable.loadfailed);
                                    } else {
                                        errorImage.setImageResource(R.drawable.nonet);
                                    }
                                    webView.stopLoading();
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    }
                }).start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AppUtils.isNetworkAvailable(PeixunDTTX.this)) {
                    errorImage.setImageResource(R.drawable.loadfailed);
                } else {
                    errorImage.setImageResource(R.drawable.nonet);
                }
                webView.stopLoading();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation to any URL containing stumain.aspx closes this screen. Returning
                // false lets the WebView load every URL itself.
                if (url.contains("stumain.aspx")) {
                    finish();
                }
                return false;
            }
        });

        Bundle bundle = getIntent().getExtras();
        // getExtras() must not be null here. getInt returns 0 when "msgnum" is absent.
        Integer msgnum = bundle.getInt("msgnum");

        // With name "s1" and msgnum 3 the path ends in MsgNoRead.aspx?stu_no=s1&noreadnum=3.
        url = getString(R.string.API) + "SWEBMB/MsgNoRead.aspx?stu_no=" + userName + "&noreadnum=" + msgnum;
        // Clearing runs before synCookies and loadUrl, so the page is not served from an earlier
        // cache or history.
        clearWebCache();
        webView.requestFocusFromTouch();
        AppUtils.setupWebView(webView, this, progressBar);
        synCookies(this, url);
        webView.loadUrl(url);
    }

    /**
     * The back key is ignored. In this class the screen closes only through the stumain.aspx
     * navigation.
     */
    @Override
    public void onBackPressed() {

    }

    private void clearWebCache() {
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

}
