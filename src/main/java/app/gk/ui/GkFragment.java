/*
 * Shows the training list web page in a WebView and guards each page load with a 30-second
 * watchdog thread. Every page start bumps pageStarts, hides the failure layout and starts a
 * thread. If that load is still running after 30 seconds and no newer page has started, the thread
 * stops the load and shows the failure layout on the UI thread; onPageFinished clears loading to
 * call this off. A load error shows the same layout at once, and touching the layout reloads when
 * the network is up. Links containing mp4 open a video activity, and any activity result makes the
 * fragment sync cookies and reload the list.
 */
package app.gk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.base.fragment.BaseFragment;
import app.common.AppUtils;

import com.valnevan.mac.jzpx.Pages.OpenClass.Activity.GKmovie;
import com.valnevan.mac.jzpx.R;

public class GkFragment extends BaseFragment {
    public WebView webView;
    public View         rootView;
    public ProgressBar  progressBar;
    public RelativeLayout failLayout;
    public ImageView    failImage;
    /**
     * Written on the UI thread and read by the watchdog threads, so it is volatile. It is true
     * from a page start or a retry touch until onPageFinished runs.
     */
    public volatile boolean loading = true;
    /** Page starts so far; only the watchdog of the latest one may show the failure layout. */
    public volatile int pageStarts;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result reloads the list, whatever its request or result code. This rebuilds the same
        // URL that initViews loads.
        String introUrl = getString(R.string.API) + "swebmb/OppleAPI/gkCaiList_PG.aspx";

        //1.同步webview与Android中的cookie
        BaseFragment.synCookies(getActivity(), introUrl);
        // Cookies are synced before loadUrl so that the request is made with them.
        webView.loadUrl(introUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gkk, container, false);
        // initViews looks up every view through rootView, so rootView must be inflated first.
        initViews();
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        setTitleBar(rootView, "适应性培训");
        failLayout = rootView.findViewById(R.id.rel);
        failImage = rootView.findViewById(R.id.relimg);
        failLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Set before reload so the 30-second watchdog also covers the retry.
                loading = true;
                // When offline, the touch leaves the failure layout showing and does not reload.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    failLayout.setVisibility(View.GONE);
                    webView.reload();
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
        progressBar = rootView.findViewById(R.id.jindu);
        webView = rootView.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing loading here makes every pending watchdog thread skip its failure
                // handling. A page that failed keeps its failure layout until the next page starts.
                loading = false;
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // loading is set before the thread starts, so the new watchdog sees it as true.
                loading = true;
                // Each start takes a new sequence number that its watchdog compares later. For
                // example, if page 1 starts, then page 2 starts ten seconds later, watchdog 1
                // wakes with started 1 while pageStarts is 2, and it does nothing.
                final int started = ++pageStarts;
                failLayout.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If interrupted, the thread only logs the exception and goes on to
                            // the check straight away.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A fragment that has left its activity by then has no screen to show it on.
                        if (loading && started == pageStarts && getActivity() != null) {
                            // Views are changed only on the UI thread, so the failure handling is
                            // posted there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The image depends on the network state at timeout:
                                    // load-failed when the network is up, no-network when it is
                                    // down.
                                    if (AppUtils.isNetworkAvailable(getContext())) {
                                        failImage.setImageResource((R.drawable.loadfailed));
                                    } else {
                                        failImage.setImageResource((R.drawable.nonet));
                                    }
                                    // The load is stopped before the failure layout is shown, so
                                    // the page does not keep loading behind it.
                                    webView.stopLoading();
                                    failLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the failure layout immediately, without waiting for the watchdog. loading
                // is not changed here.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    failImage.setImageResource((R.drawable.loadfailed));
                } else {
                    failImage.setImageResource((R.drawable.nonet));
                }
                webView.stopLoading();
                failLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "mp4" anywhere opens GKmovie for a result, and returning true
                // keeps the WebView on the list. Every other URL loads in place.
                if (url.contains("mp4")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GKmovie.class);
                    intent.putExtra("urlStr", url);
                    getActivity().startActivityForResult(intent, AppUtils.CODE_FIVE_A);
                    return true;
                }
                return false;
            }
        });
        // Called before setupWebView and before the first load.
        AppUtils.clearWebViewCache(webView, getActivity());
        AppUtils.setupWebView(webView, getActivity(), progressBar);
        // Same list URL that onActivityResult reloads.
        String introUrl = getString(R.string.API) + "swebmb/OppleAPI/gkCaiList_PG.aspx";

        //1.同步webview与Android中的cookie
        BaseFragment.synCookies(getActivity(), introUrl);
        webView.loadUrl(introUrl);
    }
}
