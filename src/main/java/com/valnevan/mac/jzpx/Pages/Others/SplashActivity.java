/*
 * Startup screen that sends a login check to the server, then either opens MainActivity or shows a
 * failure message and closes. onCreate first wipes saved user info when a changepsd value exists,
 * then builds the request from the stored psd. The request callback decides what happens next,
 * after a short delay.
 */
package com.valnevan.mac.jzpx.Pages.Others;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;

/*
*   启动页。。。
*/


public class SplashActivity extends BaseActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.slidrInterface.lock();
        //用户登录信息
        prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = prefs.edit();
        // Any non-empty changepsd value clears all of userinfo, so name becomes empty and the
        // first branch below is taken.
        if (!prefs.getString("changepsd", "").equals("")) {
            editor.clear().apply();
        }
        //初始化URL
        String url;
        // Both URLs use the same stu_no, and only psd differs. It is empty when no name is saved;
        // otherwise it is the stored psd, Base64-decoded into a String with the default charset.
        if (prefs.getString("name", "").equals("")) {
            url = getString(R.string.API) + "/SWEBMB/PortalAPI/ChkStuLogin_API.aspx?stu_no=bucunzaidexuesheng&psd=";
        } else {
            //解码数据
            byte[] decodedBytes = Base64.decode(prefs.getString("psd", "").getBytes(), Base64.DEFAULT);
            String psd = new String(decodedBytes);
            url = getString(R.string.API) + "/SWEBMB/PortalAPI/ChkStuLogin_API.aspx?stu_no=bucunzaidexuesheng&psd="+psd;
        }
        HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response, int id) {
                // The response body is not inspected. Any success opens MainActivity after 1200 ms
                // with showNoti "1", then finishes so that pressing back does not return here.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(SplashActivity.this, MainActivity.class);
                        mainIntent.putExtra("showNoti", "1");
                        SplashActivity.this.startActivity(mainIntent);
                        SplashActivity.this.finish();
                    }
                }, 1200);
            }

            @Override
            public void onFailure() {
                // The HUD is shown on the UI thread. After 1500 ms the splash closes without
                // opening any other screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHUD(FAILED, "服务器连接失败，请稍后再试");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                SplashActivity.this.finish();
                            }
                        }, 1500);
                    }
                });
            }
        });
    }
}
