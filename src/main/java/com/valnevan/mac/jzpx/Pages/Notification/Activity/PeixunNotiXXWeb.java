/*
 * Shows one notice in a WebView, loaded from the API base string plus the msg_id extra, and sends
 * some links to native screens instead. onCreate does all the wiring: it reads the user name,
 * builds the URL, installs a WebViewClient and a download listener, then clears the cache, syncs
 * cookies and loads the page. The loading flag and the pageStarts counter are shared between
 * WebView callbacks on the UI thread and one timer thread per page start, which shows an error
 * overlay after 30 seconds. Touching that overlay retries the page when the network is up.
 * Downloads are saved to the app download folder and opened when they finish.
 */
package com.valnevan.mac.jzpx.Pages.Notification.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.base.app.core.utils.IntentUtils;
import app.common.AppUtils;
import app.common.FileDownloader;

import com.valnevan.mac.jzpx.Pages.Examination.Activity.KaoshiLianxiJilu;
import com.valnevan.mac.jzpx.Pages.Others.Movie;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Utils.kprogresshud.KProgressHUD;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.TitleBar;

import java.io.File;

public class PeixunNotiXXWeb extends BaseActivity {

	public TitleBar titleBar;
	public SharedPreferences preferences;
	public WebView webView;
	public String url, userName;
	public ProgressBar progressBar;//进度条
	/**
	 * Set true on page start and on overlay touch, and false on page finish; volatile because the
	 * timer thread reads it.
	 */
	public volatile boolean loading = true;
	/** Page starts so far; only the timer of the latest one may show the overlay. */
	public volatile int pageStarts;
	/**
	 * Covers the WebView after an error or timeout; hidden again by a retry or the next page
	 * start.
	 */
	public RelativeLayout overlayLayout;
	public ImageView errorImage;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 98) {
			if (resultCode == 666) {
				FileDownloader.getInstance().startDownload(PeixunNotiXXWeb.this, downloadUrl, AppUtils.getDownloadDir(PeixunNotiXXWeb.this), fileName, new FileDownloader.ProgressListener() {
					@Override public void onProgress(int progress) {
						PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
							@Override public void run() {
							}
						});
					}

					@Override public void onError(Exception e) {
						PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
							@Override public void run() {
							}
						});
					}

					@Override public void onComplete(final File file) {
						PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
							@Override public void run() {
								startActivity(IntentUtils.getOpenFileIntent(PeixunNotiXXWeb.this, file));
							}
						});
					}
				});
			} else {
				showHUD(FAILED, "下载失败");
			}
		}
	}

	/**
	 * Written in onDownloadStart and read later by both download paths, including the delayed one
	 * in onActivityResult.
	 */
	public String downloadUrl, fileName;
	

	@SuppressLint("ClickableViewAccessibility")@Override public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the activity slides in from the right.
		overridePendingTransition(R.anim.push_right_in, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peixun_xx);
		
		// Translucent status bar only on KitKat and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		
		setTitleBar(PeixunNotiXXWeb.this, "通知公告");
		titleBar= (TitleBar) findViewById(R.id.titlebar);
		
		// An empty default name is passed on as "stuno" when a course link opens Movie.
		preferences = PeixunNotiXXWeb.this.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		userName = preferences.getString("name", "");
		
		Bundle bundle = getIntent().getExtras();
		String id = bundle.get("msg_id").toString();
		
		// The id is taken with toString, so an extra of any type works. For id 42 the URL ends in
		// "MyNewsInfo_API.aspx?&msg_id=42".
		url = getString(R.string.API) + "SWEBMB/OppleAPI/MyNewsInfo_API.aspx?&msg_id=" + id;
		
		overlayLayout = (RelativeLayout) this.findViewById(R.id.rel);
		errorImage = (ImageView) this.findViewById(R.id.relimg);

		// Without a network the overlay stays up and nothing reloads. Returning false leaves the
		// touch unconsumed.
		overlayLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {

				loading = true;

				if (AppUtils.isNetworkAvailable(PeixunNotiXXWeb.this)) {
					overlayLayout.setVisibility(View.GONE);
					webView.reload();
				}

				return false;
			}
		});

		progressBar = (ProgressBar) this.findViewById(R.id.jindu);
		webView = (WebView) super.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Clearing the flag makes the pending timer of this page do nothing.
				loading = false;
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading = true;
				// Each start takes a new number, and timers of earlier starts see a mismatch and
				// quit. Example: start 1, then a redirect gives start 2 within 30 s; timer 1
				// compares 1 with 2 and skips.
				final int started = ++pageStarts;
				// A page that failed keeps the overlay its error showed until the next page starts.
				overlayLayout.setVisibility(View.GONE);

				// Shows the error overlay if the page is still loading after 30 seconds
				new Thread(new Runnable() {
					@Override public void run() {

						try {
							// An interrupted sleep only logs and then falls through to the check
							// at once.
							Thread.sleep(30000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (loading && started == pageStarts) {
							PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
								@Override public void run() {

									// The image tells a failed page (network up) from no network;
									// stopLoading halts the slow page before the overlay covers
									// it.
									if (AppUtils.isNetworkAvailable(PeixunNotiXXWeb.this)) {
										errorImage.setImageResource(R.drawable.loadfailed);
									} else {
										errorImage.setImageResource(R.drawable.nonet);
									}
									webView.stopLoading();
									overlayLayout.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}).start();
			}

			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Same overlay as the timeout, but shown at once for the failing load.
				if (AppUtils.isNetworkAvailable(PeixunNotiXXWeb.this)) {
					errorImage.setImageResource(R.drawable.loadfailed);
				} else {
					errorImage.setImageResource(R.drawable.nonet);
				}
				webView.stopLoading();
				overlayLayout.setVisibility(View.VISIBLE);
			}

			// Returning false lets the WebView load the URL itself. Returning true means a native
			// screen or a reload took over the link.
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Checks run in this order and the first match wins, so a URL containing both
				// "CaiStudy" and "mytestinfo" opens Movie.
				if(url.contains("GenericErrorPage")) {
					// Replaces the error page by reloading the notice URL after syncing cookies
					// for it again.
					synCookies(PeixunNotiXXWeb.this, PeixunNotiXXWeb.this.url);
					webView.loadUrl(PeixunNotiXXWeb.this.url);
					return true;
				} else if(url.contains("FileNotFound")) {
					// The WebView still loads this URL during the 1000 ms before the activity
					// closes.
					showHUD(FAILED, "参数错误");
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							PeixunNotiXXWeb.this.finish();
						}
					}, 1000);
					return false;
				} else if (url.contains("CaiStudy")) {

					// Course links open Movie with the link, the user name and the notice URL,
					// using request code CODE_SIX_A.
					Intent intent = new Intent();
					intent.setClass(PeixunNotiXXWeb.this, Movie.class);
					intent.putExtra("urlStr", url);
					intent.putExtra("stuno", userName);
					intent.putExtra("mainUrl", PeixunNotiXXWeb.this.url);
					startActivityForResult(intent, AppUtils.CODE_SIX_A);

					return true;
				} else if (url.contains("mytestinfo")) {
					// Test-record links open KaoshiLianxiJilu in its TYPE_FOUR mode with type "0".
					Intent intent = new Intent();
					intent.setClass(PeixunNotiXXWeb.this, KaoshiLianxiJilu.class);
					intent.putExtra("urlStr", url);
					intent.putExtra("type", "0");
					intent.putExtra("intype", KaoshiLianxiJilu.TYPE_FOUR);
					startActivityForResult(intent, AppUtils.CODE_FOUR_A);
				
					return true;
				} else if(url.contains("SelectCai_XXList")) {
					// These links only retitle the bar; the page itself is still loaded here.
					titleBar.setTitle("选修课选课中心");
					return false;
				} else if(url.contains("SelectCai_BXList")) {
					titleBar.setTitle("必修课选课中心");
					return false;
				} else {
					titleBar.setTitle("培训课详情");
					return false;
				}
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Kept in a field because the permission callback and onActivityResult read it
				// later.
				downloadUrl = url;
				// Takes the text after the last "=" in Content-Disposition, without quotes:
				// "attachment; filename=report.pdf" and "attachment; filename=\"report.pdf\"" give
				// "report.pdf". With no "=", the whole header is kept.
				fileName = contentDisposition.split("=")[contentDisposition.split("=").length - 1].replace("\"", "");
				// Keeps only the last path segment after URL-decoding: "a%2Fb.pdf" becomes
				// "a/b.pdf" and then "b.pdf". An empty name, "." or ".." falls back to
				// URLUtil.guessFileName.
				fileName = new File(Uri.decode(fileName)).getName();
				if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
					fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
				}

				// Nothing downloads unless storage permission is granted. Otherwise a pie HUD with
				// a range of 0 to 100 tracks the download.
				askPermission(new PermissionResultListener() {
					@Override public void onResult(boolean success) {
						if (success) {
							final KProgressHUD hud = KProgressHUD.create(PeixunNotiXXWeb.this);

							hud.setStyle(KProgressHUD.Style.PIE_DETERMINATE);
							hud.setDimAmount(0.5f);
							hud.setLabel("正在下载...");
							hud.setMaxProgress(100);
							hud.show();

							FileDownloader.getInstance().startDownload(PeixunNotiXXWeb.this, downloadUrl, AppUtils.getDownloadDir(PeixunNotiXXWeb.this), fileName, new FileDownloader.ProgressListener() {
								@Override
								public void onProgress(final int progress) {
									// Each callback posts to the UI thread before it touches the
									// HUD.
									PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hud.setProgress(progress);
										}
									});
								}

								@Override
								public void onError(Exception e) {
									PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hud.dismiss();
											showHUD(FAILED, "下载失败");
										}
									});
								}

								@Override
								public void onComplete(final File file) {
									PeixunNotiXXWeb.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The HUD is closed before the file is handed to an
											// opening intent.
											hud.dismiss();
											
											startActivity(IntentUtils.getOpenFileIntent(PeixunNotiXXWeb.this, file));
										}
									});
								}
							});
						} else {
							showHUD(WARNING, "请授予存储权限");
						}
					}
				});

			}
		});

		// clearWebCache removes session cookies, so it runs before synCookies and loadUrl.
		// setupWebView gets the progress bar before the first load.
		clearWebCache();
		webView.requestFocusFromTouch();
		AppUtils.setupWebView(webView, PeixunNotiXXWeb.this, progressBar);
		synCookies(PeixunNotiXXWeb.this, url);
		webView.loadUrl(url);
	}

	/**
	 * Clears the disk cache, form data and back history, then starts CookieSyncManager before the
	 * session cookies are removed.
	 */
	public final void clearWebCache() {

		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		CookieSyncManager.createInstance(PeixunNotiXXWeb.this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}

}
