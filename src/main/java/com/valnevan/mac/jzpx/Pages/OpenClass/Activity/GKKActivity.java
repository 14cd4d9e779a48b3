/*
 * Shows a server-hosted course list page in a WebView and hands any link containing "mp4" to
 * GKmovie for playback. Cookies are synced before every load of the list URL, and the same load
 * runs again whenever GKmovie returns a result. The WebViewClient tracks each load: a page start
 * hides the error overlay and launches a 30-second watchdog thread. If that page is still loading
 * when the watchdog wakes, and no newer page has started, the watchdog stops the load and shows
 * the overlay. Load errors show the overlay at once, and touching it while the network is up hides
 * it and reloads.
 */
package com.valnevan.mac.jzpx.Pages.OpenClass.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.common.AppUtils;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;

/**
 * 适应性培训
 */

public class GKKActivity extends BaseActivity {

    /**
     * Set true at creation, at each page start and on each touch of the error overlay, and cleared
     * only in onPageFinished. The 30-second watchdog started in onPageStarted reads it to decide
     * whether a load has stalled; only the watchdog of the latest page start (pageStarts) acts.
     * The overlay is hidden when a page starts, so a failed page keeps it after it finishes.
     */
    public WebView webView;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public ImageView errorImage;
    /**
     * Volatile because the UI thread writes it and the background watchdog threads read it.
     */
    public volatile boolean loading = true;
    /**
     * Incremented only on the UI thread in onPageStarted. For example, if page start 1 is followed
     * by page start 2 within 30 seconds, watchdog 1 holds 1 while this field holds 2, so only
     * watchdog 2 can show the overlay.
     */
    public volatile int pageStarts;

    @Override
    public void finish() {
        super.finish();
        // Applied after finish so the closing slide-out pairs with the push_right_in entry set in
        // onCreate.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.hideBottomUIMenu();

        // Runs on every returning result, whatever the request or result code, so the list reloads
        // after GKmovie closes with the session cookies in place.
        synCookies(this, getString(R.string.API) + "swebmb/OppleAPI/gkCaiList_PG.aspx");
        webView.loadUrl(getString(R.string.API) + "swebmb/OppleAPI/gkCaiList_PG.aspx");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entry slide is used for this activity's opening.
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gkk);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        setTitleBar(this, "适应性培训");

        errorLayout = (RelativeLayout) findViewById(R.id.rel);
        errorImage= (ImageView) findViewById(R.id.relimg);

        errorLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loading = true;
                if (AppUtils.isNetworkAvailable(GKKActivity.this)) {
                    errorLayout.setVisibility(View.GONE);
                    webView.reload();
                }
                // Returning false leaves the touch unconsumed. With no network, loading is still
                // set true but the overlay stays visible and nothing reloads.
                return false;
            }
        });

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
                // Captured in a final local so this watchdog can later tell whether a newer page
                // start has replaced it.
                final int started = ++pageStarts;
                errorLayout.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the sleep is interrupted, the stack trace is printed and the
                            // timeout check below still runs early.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (loading && started == pageStarts) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 超时要加载的布局

                                    if (AppUtils.isNetworkAvailable(GKKActivity.this)) {
                                        // The image reflects network state at timeout: loadfailed
                                        // when the network is up, nonet when it is down.
                                        errorImage.setImageResource(R.drawable.loadfailed);
                                    } else {
                                        errorImage.setImageResource(R.drawable.nonet);
                                    }

                                    // The load is stopped first so a late page cannot draw behind
                                    // the visible overlay.
                                    webView.stopLoading();
                                    errorLayout.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AppUtils.isNetworkAvailable(GKKActivity.this)) {
                    errorImage.setImageResource(R.drawable.loadfailed);
                } else {
                    errorImage.setImageResource(R.drawable.nonet);
                }
                webView.stopLoading();
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Returning true blocks navigation. URLs containing "mp4" anywhere open in GKmovie
                // instead; every other URL loads in this WebView.
                if (url.contains("mp4")) {
                    Intent intent = new Intent();
                    intent.setClass(GKKActivity.this, GKmovie.class);
                    intent.putExtra("urlStr", url);
                    startActivityForResult(intent, AppUtils.CODE_FIVE_A);
                    return true;
                }
                return false;
            }
        });

        // The cache is cleared before setup, and the progress bar is passed to setup so the helper
        // can drive it from page progress.
        AppUtils.clearWebViewCache(this.webView, this);
        AppUtils.setupWebView(webView, this, progressBar);

        synCookies(this, getString(R.string.API) + "swebmb/OppleAPI/gkCaiList_PG.aspx");
        webView.loadUrl(getString(R.string.API) + "swebmb/OppleAPI/gkCaiList_PG.aspx");
    }

}
