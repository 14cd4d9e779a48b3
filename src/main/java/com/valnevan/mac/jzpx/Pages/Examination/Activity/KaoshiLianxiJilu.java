/*
 * Shows a web page from the "urlStr" extra in a full-screen WebView, first copying one stored
 * cookie for that address into the WebView's cookie store. WebViewClient callbacks share the
 * loading flag and start counter with a 30-second watchdog thread, and an error or a timeout shows
 * a retry overlay. The "type" extra sets the WebView margins and whether Back may leave. A URL
 * containing "stumain", or Back when allowed, finishes with a result code picked from the "intype"
 * extra.
 */
package com.valnevan.mac.jzpx.Pages.Examination.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;
import core.foundation.app.base.common.StatusBarUtils;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.TitleBar;

import okhttp3.HttpUrl;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

public class KaoshiLianxiJilu extends AppCompatActivity {

    private WebView webView;

    /**
     * Compared with the "intype" extra at the end of onCreate; any value other than 1, 2 or 3 maps
     * to CODE_FOUR_E.
     */
    public static int TYPE_ONE = 1,TYPE_TWO = 2,TYPE_THREE = 3,TYPE_FOUR = 4;

    /**
     * These three strings are resolved by reflection in onWindowFocusChanged.
     */
    private String statusBarService = "statusbar";
    private String statusBarManagerClass = "android.app.StatusBarManager";
    private String collapsePanelsMethod = "collapsePanels";

    ProgressBar progressBar;

    /** loading */
    volatile boolean loading = true;
    /** 页面开始加载的次数，只有最近一次的计时线程生效 */
    volatile int pageStarts;
    /* 视图 */
    private TitleBar titleBar;
    private RelativeLayout rel;
    private ImageView relimg;

    private String urlStr;

    /**
     * "0" gives zero WebView margins and blocks the Back key; it becomes "1" when a myJudge_PG
     * link is followed and "0" again when a stumain link is caught.
     */
    private String type;

    /**
     * Set only after the first loadUrl; read by the Back key and the stumain branch.
     */
    private int resultCode;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kaoshi_lianxi_jilu);

        StatusBarUtils.setImmersive(this);

        //titlebar
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftImageResource(R.drawable.ic_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The title-bar button returns the fixed code 3001 with an empty intent, not
                // resultCode.
                setResult(3001, intent);

                finish();
            }
        });

        titleBar.setTitle("考试记录");
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setImmersive(true);

        // relativelayout
        rel = (RelativeLayout) findViewById(R.id.rel);
        // imageview
        relimg = (ImageView) findViewById(R.id.relimg);
        // Touching the overlay reloads only when a network is available, but sets loading in
        // either case; returning false leaves the touch unconsumed.
        rel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loading = true;
                // 判断是否有网络
                if (AppUtils.isNetworkAvailable(KaoshiLianxiJilu.this)) {
                    rel.setVisibility(View.GONE);
                    // 重新加载URL
                    webView.reload();
                }
                return false;
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.jindu);
        webView = (WebView) findViewById(R.id.web);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag stops any pending watchdog from showing the overlay.
                loading = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading = true;
                // Each start gets its own number, so only the newest watchdog may act: if page A
                // starts as 1 and a redirect B starts as 2, A's thread sees 1 != 2 and does
                // nothing.
                final int started = ++pageStarts;
                // Every new start hides a retry overlay left over from an earlier failure.
                rel.setVisibility(View.GONE);
                // 考试页面隐藏标题栏
                if(url.contains("mytestinfo_PG")){
                    titleBar.setVisibility(View.GONE);
                }
                else if(url.contains("psaveN_PG.aspx")) {
                    titleBar.setVisibility(View.GONE);
                }else {
                    titleBar.setVisibility(View.VISIBLE);
                }
                // 开启线程 判断如果进度条30秒没有隐藏 即图片改为加载失败
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 睡眠
                        try {
                            // 60 * 500 = 30000 ms, the 30-second limit; if interrupted, the check
                            // below still runs at once.
                            Thread.sleep(60 * 500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Both fields are volatile because this background thread reads what the
                        // UI thread writes.
                        if (loading && started == pageStarts) {
                            // View changes must run on the UI thread, so they are posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 判断有没有网络
                                    if (AppUtils.isNetworkAvailable(KaoshiLianxiJilu.this)) {
                                        // The overlay image tells a failed load apart from having
                                        // no network.
                                        relimg.setImageResource(R.drawable.loadfailed);
                                    } else {
                                        relimg.setImageResource(R.drawable.nonet);
                                    }
                                    // 停止webview加载
                                    webView.stopLoading();
                                    // 显示刷新
                                    rel.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows the same overlay as the timeout path, with the image again chosen by
                // network state.
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 判断有没有网络
                if (AppUtils.isNetworkAvailable(KaoshiLianxiJilu.this)) {
                    relimg.setImageResource(R.drawable.loadfailed);
                } else {
                    relimg.setImageResource(R.drawable.nonet);
                }
                // 停止webview加载
                webView.stopLoading();
                // 显示刷新
                rel.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the stumain page, and the activity
                // closes with resultCode.
                if(url.contains("stumain")){
                    type = "0";

                    setResult(resultCode);

                    finish();
                    return true;
                }else if(url.contains("myJudge_PG")){
                    // New params are built from the current ones and given the same negative
                    // margins onCreate uses for non-"0" types; returning false lets the WebView
                    // load the page.
                    RelativeLayout.LayoutParams layoutParams =   new RelativeLayout.LayoutParams(webView.getLayoutParams());
                    layoutParams.setMargins(0,-10,0,-110);
                    webView.setLayoutParams(layoutParams);

                    type = "1";
                    return false;
                }else {
                    // Any other link resets the margins to zero but leaves type as it was.
                    RelativeLayout.LayoutParams layoutParams =   new RelativeLayout.LayoutParams(webView.getLayoutParams());
                    layoutParams.setMargins(0,0,0,0);
                    webView.setLayoutParams(layoutParams);
                    return false;
                }
            }
        });

        Intent intent = getIntent();
        // The intent must carry extras, and "type" must be non-null, or the equals call below
        // throws.
        urlStr = intent.getExtras().getString("urlStr");

        type = intent.getExtras().getString("type");
        // The margin choice here matches the two layouts set in shouldOverrideUrlLoading.
        if(type.equals("0")){
            RelativeLayout.LayoutParams layoutParams =   new RelativeLayout.LayoutParams(webView.getLayoutParams());
            layoutParams.setMargins(0,0,0,0);
            webView.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams =   new RelativeLayout.LayoutParams(webView.getLayoutParams());
            layoutParams.setMargins(0,-10,0,-110);
            webView.setLayoutParams(layoutParams);
        }

        AppUtils.setupWebView(webView, this, progressBar);

        /* 保存cookie */
        synCookies(this, urlStr);

        /* 启用加载URL */
        webView.loadUrl(urlStr);

        // getInt yields 0 when "intype" is absent, which falls to the final branch.
        int intType = intent.getExtras().getInt("intype");

        // For example, intype 2 gives CODE_FOUR_C, while 0 or 5 give CODE_FOUR_E.
        if(intType == TYPE_ONE){
            resultCode = AppUtils.CODE_FOUR_B;
        } else if(intType == TYPE_TWO){
            resultCode = AppUtils.CODE_FOUR_C;
        } else if(intType == TYPE_THREE){
            resultCode = AppUtils.CODE_FOUR_D;
        } else {
            resultCode = AppUtils.CODE_FOUR_E;
        }

    }

    /**
     * 同步一下cookie
     */
    public static void synCookies(Context context, String url) {
        // Stays null if the URL fails to parse as a URI; the exception is only logged.
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.get(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The sync manager is created here only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All WebView cookies are wiped first, so afterwards only the first stored cookie for this
        // URL, if any, is present.
        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookie();
        if (MyApp.cookieStore.load(httpUrl).size() > 0) {
            cookieManager.setCookie(url, MyApp.cookieStore.load(httpUrl).get(0).toString());
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键
            // While type is "0" Back only shows a toast; otherwise it returns resultCode. Both
            // cases consume the key.
            if(type.equals("0")){
                Toast.makeText(getApplicationContext(), "考试过程中不可返回", Toast.LENGTH_SHORT).show();
            }else{
                setResult(resultCode);
                finish();
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) { //菜单键
            // Menu is consumed with the same toast.
            Toast.makeText(getApplicationContext(), "考试过程中不可返回", Toast.LENGTH_SHORT).show();

            return true;

        } else if(keyCode == KeyEvent.KEYCODE_HOME){ //Home键

            // Home shows the toast but still goes to the default handling.
            Toast.makeText(getApplicationContext(), "考试过程中不可返回", Toast.LENGTH_SHORT).show();

            return super.onKeyDown(keyCode, event);
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Collapses the notification panels on every focus change, gained or lost; a missing class
        // or method, or any other failure, is logged and ignored.
        try {
            Object statusBarService = getSystemService(this.statusBarService);
            Class<?> statusbarManager = Class.forName(statusBarManagerClass);
            Method collapse = statusbarManager.getMethod(collapsePanelsMethod);
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
