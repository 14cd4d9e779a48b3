/*
 * Loads a record page in a WebView for the stored student name and the class number from the
 * intent, and turns certain link targets into native screens. onCreate builds pageUrl, clears
 * cache, form data, history and session cookies, sets up the view, syncs cookies and loads the
 * page. The WebViewClient counts page starts: a watcher thread shows the error view if
 * onPageFinished has not run within 30 seconds, and onReceivedError shows it at once. Tapping that
 * view reloads the page when a network is available. Linked screens open through
 * startActivityForResult, and onActivityResult reloads pageUrl on return.
 */
package com.valnevan.mac.jzpx.Pages.StudyHistory.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

@SuppressWarnings("deprecation")
public class PeixunXXJLWeb extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private SharedPreferences userPrefs;

	private String studentNo;
	private String pageUrl;
	private TitleBar titleBar;
	/**
	 * True from a page start until its onPageFinished. It is volatile because watcher threads read
	 * it, and a touch on the error view also sets it.
	 */
	private volatile boolean loading = true;
	/** Page starts so far; only the watcher of the latest one may show the error view. */
	private volatile int pageStarts;
	private RelativeLayout loadingLayout;
	private ImageView errorImage;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return from a started screen, whatever its request or result code, re-syncs
		// cookies and reloads pageUrl from the start.
		synCookies(this, pageUrl);
		webView.loadUrl(pageUrl);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_right_in, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peixun_xx);

		// The translucent status bar flag exists only from KitKat (API 19), so older versions skip
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setTitleBar(this, "学习记录");
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		userPrefs = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		studentNo = userPrefs.getString("name", "");
		Bundle extras = getIntent().getExtras();
		String clsNo = extras.get("clsno").toString();
		pageUrl = getString(R.string.API) + "SWEBMB/OppleAPI/clsRecordinfo_PG.aspx?stu_no=" + studentNo + "&clsno=" + clsNo;

		loadingLayout = (RelativeLayout) findViewById(R.id.rel);
		errorImage = (ImageView) findViewById(R.id.relimg);
		// Tapping the error view retries the page when the network is back
		loadingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This runs for every touch event, not only a tap. Without a network the error
				// view stays up. Returning false leaves the event unconsumed.
				loading = true;
				if (AppUtils.isNetworkAvailable(PeixunXXJLWeb.this)) {
					loadingLayout.setVisibility(View.GONE);
					webView.reload();
				}
				return false;
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.jindu);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading = true;
				// Example: if pages start as 1 and then 2 within 30 seconds, watcher 1 finds
				// started 1 not equal to pageStarts 2 and does nothing; only watcher 2 may show
				// the error.
				final int started = ++pageStarts;
				loadingLayout.setVisibility(View.GONE);
				// Show the error view if the page is still loading after 30 seconds
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// If the sleep is interrupted, the check below simply runs early.
							Thread.sleep(30000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Only onPageFinished clears this flag. One watcher thread is started per
						// page start, and only the latest page start's watcher acts.
						if (loading && started == pageStarts) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (AppUtils.isNetworkAvailable(PeixunXXJLWeb.this)) {
										errorImage.setImageResource(R.drawable.loadfailed);
									} else {
										errorImage.setImageResource(R.drawable.nonet);
									}
									// The stalled load is stopped before the error view covers the
									// page.
									webView.stopLoading();
									loadingLayout.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}).start();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (AppUtils.isNetworkAvailable(PeixunXXJLWeb.this)) {
					errorImage.setImageResource(R.drawable.loadfailed);
				} else {
					errorImage.setImageResource(R.drawable.nonet);
				}
				webView.stopLoading();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// The checks are substring tests taken in order, and the first match wins; a URL
				// containing both "CaiStudy" and "mytestinfo" opens Movie.
				if (url.contains("GenericErrorPage")) {
					// Instead of showing the error page, the original page is reloaded; returning
					// true stops the WebView from loading the error URL.
					synCookies(PeixunXXJLWeb.this, pageUrl);
					webView.loadUrl(pageUrl);
					return true;
				} else if (url.contains("FileNotFound")) {
					showHUD(FAILED, "参数错误");
					// Returning false still lets the WebView load this URL, and the activity
					// finishes one second after the HUD appears.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
					return false;
				} else if (url.contains("CaiStudy")) {
					Intent intent = new Intent();
					intent.setClass(PeixunXXJLWeb.this, Movie.class);
					// Movie receives the clicked URL, the student number and pageUrl.
					intent.putExtra("urlStr", url);
					intent.putExtra("stuno", studentNo);
					intent.putExtra("mainUrl", pageUrl);
					startActivityForResult(intent, AppUtils.CODE_SIX_A);
					return true;
				} else if (url.contains("mytestinfo")) {
					Intent intent = new Intent();
					intent.setClass(PeixunXXJLWeb.this, KaoshiLianxiJilu.class);
					intent.putExtra("urlStr", url);
					intent.putExtra("type", "0");
					intent.putExtra("intype", KaoshiLianxiJilu.TYPE_TWO);
					startActivityForResult(intent, AppUtils.CODE_FOUR_A);
					return true;
				} else if (url.contains("SelectCai_XXList")) {
					titleBar.setTitle("选修课选课中心");
					return false;
				} else if (url.contains("SelectCai_BXList")) {
					titleBar.setTitle("必修课选课中心");
					return false;
				}
				// Any other URL gets the generic title and loads normally. The two list cases
				// above likewise retitle and then return false.
				titleBar.setTitle("培训课详情");
				return false;
			}
		});
		clearWebCache();
		webView.requestFocusFromTouch();
		AppUtils.setupWebView(webView, this, progressBar);
		synCookies(PeixunXXJLWeb.this, pageUrl);
		webView.loadUrl(pageUrl);
	}

	/**
	 * This runs before the first load, so the initial page starts with no cached content, form
	 * data, back history or session cookies. CookieSyncManager.createInstance must come before its
	 * getInstance call.
	 */
	private void clearWebCache() {
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}
}
