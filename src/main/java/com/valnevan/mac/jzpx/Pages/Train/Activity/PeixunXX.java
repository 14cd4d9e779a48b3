/*
 * Shows a class's training details page in a WebView and sends some in-page links to other
 * screens. The page URL is built from the API base string, the student number saved under "name"
 * in the "userinfo" preferences, and the intent's "cls_no" extra. onCreate wires up a tap-to-retry
 * overlay and a WebViewClient, clears the cache and session cookies, then calls synCookies and
 * loads the page. Each page start launches a 30-second timeout thread. The WebView callbacks and
 * these threads share the volatile loading and pageStarts fields, so only a stalled newest load
 * brings up the overlay. Returning from either launched screen reloads the main page.
 */
package com.valnevan.mac.jzpx.Pages.Train.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.valnevan.mac.jzpx.Pages.Examination.Activity.KaoshiLianxiJilu;
import com.valnevan.mac.jzpx.Pages.Others.Movie;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.TitleBar;

public class PeixunXX extends BaseActivity {

    public SharedPreferences prefs;
    public WebView webView;
    public ProgressBar progressBar;
    public TitleBar titleBar;


    /**
     * Main page URL, built once in onCreate; it is reloaded after a launched screen returns and on
     * a GenericErrorPage link, and is passed on as "mainUrl".
     */
    public String url;
    public String stuNo;
    /**
     * Set true on page start and on overlay taps, false on page finish; timeout threads read it
     * off the main thread, hence volatile.
     */
    public volatile boolean loading = true;
    /** Page starts so far; only the timeout thread of the latest one may show the overlay. */
    public volatile int pageStarts;
    /**
     * Error overlay holding errorImage: hidden on each page start, shown on a load error or a
     * timeout.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, so coming back from Movie or KaoshiLianxiJilu
        // always reloads the main URL, with cookies synced before the load.
        synCookies(this, url);
        webView.loadUrl(url);


    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {

        // 设置进入动画
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixun_xx);


        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KitKat), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setTitleBar(this, "培训详情");

        titleBar = (TitleBar) findViewById(R.id.titlebar);

        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        stuNo = prefs.getString("name", "");
        // The launching intent must carry a "cls_no" extra, or this line throws. If no "name" is
        // stored, stuNo is "" and the URL ends up with an empty stu_no= parameter.
        String clsno = getIntent().getExtras().get("cls_no").toString();


        //加载需要显示的网页
        url = getString(R.string.API) + "SWEBMB/OppleAPI/classinfo_PG.aspx?stu_no=" + stuNo + "&clsno=" + clsno;

        rootLayout = (RelativeLayout) findViewById(R.id.rel);
        errorImage = (ImageView) findViewById(R.id.relimg);
        // 点击错误提示区域时重新加载
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed. Without a network the overlay stays
                // visible and nothing reloads; otherwise reload() fires onPageStarted, which
                // starts a fresh timeout.
                loading = true;
                if (AppUtils.isNetworkAvailable(PeixunXX.this)) {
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
                // Example: the first load makes pageStarts 1, then a redirect starts a second page
                // and makes it 2. After 30 s the first thread sees started 1 != 2 and does
                // nothing.
                final int started = ++pageStarts;
                rootLayout.setVisibility(View.GONE);

                // 30秒后仍未加载完成则显示错误提示
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each page start gets its own thread that waits 30000 ms (30 s). It
                            // then shows the error overlay only if loading is still true, meaning
                            // onPageFinished has not cleared it, and no later page has started.
                            // View changes are posted with runOnUiThread because views must be
                            // touched on the main thread.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (loading && started == pageStarts) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The image is chosen by network state when the timeout fires,
                                    // not when the load began.
                                    if (AppUtils.isNetworkAvailable(PeixunXX.this)) {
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
                // Shows the overlay at once without touching loading. A later timeout from the
                // same page start may run this UI block again.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AppUtils.isNetworkAvailable(PeixunXX.this)) {
                    errorImage.setImageResource(R.drawable.loadfailed);
                } else {
                    errorImage.setImageResource(R.drawable.nonet);
                }
                webView.stopLoading();
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Checks run in this order, so a URL matching several keywords takes the first
                // branch. Returning true stops the WebView from loading the URL itself; the main
                // page is loaded instead.
                if (url.contains("GenericErrorPage")) {
                    synCookies(PeixunXX.this, PeixunXX.this.url);
                    webView.loadUrl(PeixunXX.this.url);
                    return true;
                } else if (url.contains("CaiStudy")) {
                    Intent intent = new Intent();
                    intent.setClass(PeixunXX.this, Movie.class);
                    intent.putExtra("urlStr", url);
                    intent.putExtra("stuno", stuNo);
                    intent.putExtra("mainUrl", PeixunXX.this.url);
                    // The request code is not checked on return; onActivityResult reloads the main
                    // page for any result.
                    startActivityForResult(intent, AppUtils.CODE_SIX_A);
                    return true;
                } else if (url.contains("mytestinfo")) {
                    Intent intent = new Intent();
                    intent.setClass(PeixunXX.this, KaoshiLianxiJilu.class);
                    intent.putExtra("urlStr", url);
                    intent.putExtra("type", "0");
                    intent.putExtra("intype", KaoshiLianxiJilu.TYPE_FOUR);
                    startActivityForResult(intent, AppUtils.CODE_FOUR_A);
                    return true;
                } else if (url.contains("SelectCai_XXList")) {
                    titleBar.setTitle("选修课选课中心");
                    return false;
                } else if (url.contains("SelectCai_BXList")) {
                    titleBar.setTitle("必修课选课中心");
                    return false;
                } else {
                    titleBar.setTitle("培训课详情");
                }
                return false;
            }

        });

        // Must come after webView is assigned, since clearWebCache uses it.
        clearWebCache();

        webView.requestFocusFromTouch();

        AppUtils.setupWebView(webView, this, progressBar);

        // Cookies are synced just before each load of the main URL, here and at the other two
        // loadUrl calls.
        synCookies(this, url);
        webView.loadUrl(url);
    }

    /**
     * clearCache(true) also deletes disk-cached files. CookieSyncManager.createInstance must run
     * before getInstance, and session cookies are dropped before synCookies runs in onCreate.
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
