/*
 * Shows the student's current exam list in a WebView and opens an exam's info link in
 * KaoshiLianxiJilu. onCreateView builds pageUrl from the API base string and the stored "name",
 * sizes the web view and calls initWebView, which installs the URL-intercepting client and starts
 * the first load. Every load of pageUrl calls synCookies from BaseFragment first: the first load,
 * the reload after a server error page, and the reload after an activity result.
 */
package app.exam.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.base.fragment.BaseFragment;
import app.common.AppUtils;

import com.valnevan.mac.jzpx.Pages.Examination.Activity.KaoshiLianxiJilu;
import com.valnevan.mac.jzpx.R;

/**
 * 类说明:我的考试
 */
public class MyExamFragment extends BaseFragment {

    SharedPreferences preferences;
    String studentNo, baseUrl, pageUrl;
    ProgressBar progressBar;
    View rootView;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myexam_exam, container, false);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        preferences.edit();
        // An absent "name" gives "", leaving "stu_no=" with no value in the URL.
        studentNo = preferences.getString("name", "");
        baseUrl = getString(R.string.API);
        pageUrl = baseUrl + "SWEBMB/OppleAPI/MyTestList_PG.aspx?stu_no=" + studentNo;
        webView = rootView.findViewById(R.id.web);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top overflow here is 79 dp, against 75 dp in HistoryFragment; the bottom is the same
        // 49 dp. The negated values push those strips of the page outside the fragment's area.
        layoutParams.setMargins(0, -AppUtils.dipToPx(getContext(), 79), 0, -AppUtils.dipToPx(getContext(), 49));
        webView.setLayoutParams(layoutParams);
        progressBar = rootView.findViewById(R.id.jindu);

        initWebView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Needs webView from onCreateView; this fragment never clears the field.
        webView.stopLoading();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                webView.stopLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // An error-page redirect is swapped for a reload of the exam list with synced
                // cookies, and returning true cancels the redirect itself.
                if (url.contains("GenericErrorPage")) {
                    synCookies(getActivity(), pageUrl);
                    webView.loadUrl(pageUrl);
                    return true;
                }

                // An exam-info link opens the record screen with the link as "urlStr", "type" "0"
                // and TYPE_ONE, unlike the history page's "1" and TYPE_THREE; both use request
                // code CODE_FOUR_A.
                if (url.contains("mytestinfo_PG")) {
                    Intent intent = new Intent();
                    intent.setClass(MyExamFragment.this.getContext(), KaoshiLianxiJilu.class);
                    intent.putExtra("urlStr", url);
                    intent.putExtra("type", "0");
                    intent.putExtra("intype", KaoshiLianxiJilu.TYPE_ONE);
                    startActivityForResult(intent, AppUtils.CODE_FOUR_A);

                    return true;
                }

                else {
                    // Any URL matching neither pattern stays inside the WebView.
                    return false;
                }

            }
        });

        AppUtils.setupWebView(webView, getContext(), progressBar);
        synCookies(getActivity(), pageUrl);
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning result refreshes the list. The parent tab fragment forwards CODE_FOUR_B
        // results here, and both fragments share the same request code.
        synCookies(getActivity(), pageUrl);
        webView.loadUrl(pageUrl);
    }
}
