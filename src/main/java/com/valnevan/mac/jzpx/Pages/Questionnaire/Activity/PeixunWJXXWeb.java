/*
 * Hosts a server-rendered course and evaluation page in a WebView, built from the class number,
 * record id and stored user name. Before the first load it clears the WebView cache, history and
 * session cookies, sets up the view, syncs cookies and loads the URL. Each page start begins a
 * 30-second watchdog, and a load error shows an overlay with an image chosen by network state.
 * Touching the overlay reloads the page when the network is up. Some navigations are intercepted
 * to reload the main page or open the course player or test-record screens. Any returned activity
 * result reloads the main page.
 */
package com.valnevan.mac.jzpx.Pages.Questionnaire.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.valnevan.mac.jzpx.Pages.Examination.Activity.KaoshiLianxiJilu;
import com.valnevan.mac.jzpx.Pages.Others.Movie;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.TitleBar;

public class PeixunWJXXWeb extends BaseActivity {

    public WebView webView;
    /**
     * The main page URL; the WebViewClient callbacks take a parameter with the same name, so they
     * reach this field through PeixunWJXXWeb.this.url.
     */
    public String url;
    public ImageView failImage;
    public TitleBar titleBar;
    public String userName;
    public SharedPreferences preferences;
    public ProgressBar progressBar;
    /**
     * True from each page start until it finishes; the timeout thread reads it to decide whether
     * loading has stalled.
     */
    public volatile boolean pageLoading = true;
    /** Page starts so far; only the timeout thread of the latest one may show the overlay. */
    public volatile int pageStarts;
    /**
     * Shown over the WebView when loading fails or stalls; it holds failImage and acts as a
     * tap-to-retry area.
     */
    public RelativeLayout overlay;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reloads, whichever activity returned and whatever its result code, with
        // cookies synced before the load.
        synCookies(PeixunWJXXWeb.this, url);
        webView.loadUrl(url);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaochawenjuan_xx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only applied on KitKat and later, where a translucent status bar flag exists.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //标题栏
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        //参数
        preferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        userName = preferences.getString("name", "");
        //获取参数
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The title, recid and clsNo extras must all be present.
        String title = bundle.get("title").toString();
        String recid = bundle.get("recid").toString();
        String clsNo = bundle.get("clsNo").toString();

        //设置标题
        setTitleBar(this, title);
        //设置网址
        url = getString(R.string.API) + "SWEBMB/evaluation/clspro_detail.aspx?&clsNo=" + clsNo + "&recid=" + recid + "&stu_no=" + userName;
        overlay = (RelativeLayout) findViewById(R.id.rel);
        //失败图片
        failImage = (ImageView) findViewById(R.id.relimg);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without network the overlay stays and nothing reloads; returning false leaves
                // the touch event unconsumed.
                pageLoading = true;
                if (AppUtils.isNetworkAvailable(PeixunWJXXWeb.this)) {
                    overlay.setVisibility(View.GONE);
                    webView.reload();
                }
                return false;
            }
        });
        //进度条
        progressBar = (ProgressBar) findViewById(R.id.jindu);
        //WebView
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //界面加载完毕
                pageLoading = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start launches a thread that waits 30000 ms (30 s); if no page has
                // finished by then, loading stops and the overlay is shown. Only the thread of the
                // latest start acts; a failed page keeps its overlay until the next page starts.
                super.onPageStarted(view, url, favicon);
                pageLoading = true;
                // The counter is captured so that a timer started by an earlier page sees a newer
                // value and does nothing.
                final int started = ++pageStarts;
                overlay.setVisibility(View.GONE);
                //开始启动超时线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Both must hold: no page finished since the start, and no newer page has
                        // started a timer of its own.
                        if (pageLoading && started == pageStarts) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: after 30 s with the network up, the load-failed
                                    // image is shown; with no network, the no-network image is
                                    // shown.
                                    if (AppUtils.isNetworkAvailable(PeixunWJXXWeb.this)) {
                                        failImage.setImageResource(R.drawable.loadfailed);
                                    } else {
                                        failImage.setImageResource(R.drawable.nonet);
                                    }
                                    // Loading is stopped before the overlay is shown so a late
                                    // finish does not draw under the overlay.
                                    webView.stopLoading();
                                    overlay.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AppUtils.isNetworkAvailable(PeixunWJXXWeb.this)) {
                    failImage.setImageResource(R.drawable.loadfailed);
                } else {
                    failImage.setImageResource(R.drawable.nonet);
                }
                webView.stopLoading();
                overlay.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Instead of the server's error page, the main URL is reloaded with fresh cookies,
                // and the WebView is told the navigation is handled.
                if (url.contains("GenericErrorPage")) {
                    synCookies(PeixunWJXXWeb.this, PeixunWJXXWeb.this.url);
                    webView.loadUrl(PeixunWJXXWeb.this.url);
                    return true;
                }
                //打开课件播放页
                if (url.contains("CaiStudy")) {
                    Intent intent = new Intent();
                    intent.setClass(PeixunWJXXWeb.this, Movie.class);
                    intent.putExtra("urlStr", url);
                    intent.putExtra("stuno", userName);
                    intent.putExtra("mainUrl", PeixunWJXXWeb.this.url);
                    // The player gets the clicked URL, the user and the main URL; its result
                    // triggers the reload in onActivityResult.
                    startActivityForResult(intent, AppUtils.CODE_SIX_A);
                    return true;
                }
                if (url.contains("mytestinfo")) {
                    Intent intent = new Intent();
                    intent.setClass(PeixunWJXXWeb.this, KaoshiLianxiJilu.class);
                    intent.putExtra("urlStr", url);
                    intent.putExtra("type", "0");
                    // The test-record screen is opened with type "0" and the TYPE_FOUR mode; its
                    // result also reloads the main page.
                    intent.putExtra("intype",KaoshiLianxiJilu.TYPE_FOUR);
                    startActivityForResult(intent, AppUtils.CODE_FOUR_A);
                    return true;
                }
                // Plain navigations only change the title by URL, and any URL not matched resets
                // it to the course-detail title.
                if (url.contains("SelectCai_XXList")) {
                    titleBar.setTitle("选修课选课中心");
                } else if (url.contains("SelectCai_BXList")) {
                    titleBar.setTitle("必修课选课中心");
                } else {
                    titleBar.setTitle("培训课详情");
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });
        //清空缓存
        clearWebCache();
        //获取焦点
        webView.requestFocusFromTouch();
        //配置WebView
        AppUtils.setupWebView(webView, this, progressBar);
        //同步Cookies
        synCookies(this, url);
        //加载URL
        webView.loadUrl(url);

    }

    //清空WebView的缓存
    public final void clearWebCache() {
        // Passing true also deletes cached files on disk, not only the in-memory cache.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        // createInstance must come before getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // Only session cookies are removed here; persistent cookies stay for synCookies and the
        // first load.
        CookieManager.getInstance().removeSessionCookie();
    }
}
