/*
 * Shows a bundled HTML page in a WebView, chosen by the "type" intent extra: "fwxy" loads the
 * service agreement and "yszc" the privacy policy, each with its own title.
 */
package com.valnevan.mac.jzpx.Pages.PersionInfo.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;

/**
 * 用户协议和隐私政策展示Activity
 */
public class ActivityXY extends BaseActivity {
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page slides in from the right here and slides out in finish; any other type value
        // loads no page and sets no title.
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy);
        WebView webView = findViewById(R.id.webview);
        String xytype = getIntent().getExtras().getString("type");
        if (xytype.equals("fwxy")) {
            setTitleBar(this, "服务协议");
            webView.loadUrl("file:///android_asset/agreement.html");
        } else if (xytype.equals("yszc")) {
            setTitleBar(this, "隐私政策");
            webView.loadUrl("file:///android_asset/privacy.html");
        }
    }
}
