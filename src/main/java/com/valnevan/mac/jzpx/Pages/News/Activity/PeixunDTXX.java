package com.valnevan.mac.jzpx.Pages.News.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows one message's title, date and text. It reads them from the local cache under msg_id +
 * "dongtai" and fetches from the server only when that entry is missing.
 */
public class PeixunDTXX extends BaseActivity {
    private String apiBase;
    private String msg_id;
    private String userName;
    private SharedPreferences prefs;
    private Call request;

    private TextView titlelab;
    private TextView timelab;
    private TextView contentlab;
    private String cacheKey;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixundt_xx);
        setTitleBar(this, "消息");

        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        apiBase = this.getString(R.string.API);
        userName = prefs.getString("name", "");

        Bundle bundle = getIntent().getExtras();
        // The "msg_id" extra is required. If it is missing, toString() is called on null and
        // throws.
        msg_id = bundle.get("msg_id").toString();

        titlelab = (TextView) findViewById(R.id.titlelab);
        timelab = (TextView) findViewById(R.id.timelab);
        contentlab = (TextView) findViewById(R.id.contentlab);

        // For msg_id "42" the key is "42dongtai". NotiActivity checks this same key before opening
        // a message offline.
        cacheKey = msg_id + "dongtai";

        contentlab.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A cache hit returns before any HUD or request is started.
        if (MyApp.getDatabase().getAsJSONObject(cacheKey) != null) {
            bindMessage(MyApp.getDatabase().getAsJSONObject(cacheKey));
            return;
        }
        loadFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    /**
     * This can be called from the network callback, so the views are set on the UI thread. All
     * three keys must be present or nothing is shown.
     */
    private void bindMessage(JSONObject result) {
        try {
            final String title = result.get("message_title").toString();
            final String date = result.get("message_date").toString();
            final String prm = result.get("message_prm").toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideHUD();
                    titlelab.setText(title);
                    timelab.setText("发布于：" + date);
                    contentlab.setText("　　" + prm);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFromServer() {
        showHUD();
        String url = apiBase + "SWEBMB/OppleAPI/xiaoxixiangqing_API.aspx?msg_id=" + msg_id;
        HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result, int state) {
                try {
                    JSONTokener jsonTokener = new JSONTokener(result);
                    // The response must be a top-level JSON object; any other value throws
                    // JSONException.
                    JSONObject resultObj = new JSONObject(jsonTokener);
                    // A reply without the message fails and is not cached.
                    if (!resultObj.has("message_title") || !resultObj.has("message_date") || !resultObj.has("message_prm")) {
                        onFailure();
                        return;
                    }
                    // The result is cached before binding, so reopening this message needs no
                    // network.
                    MyApp.getDatabase().put(cacheKey, resultObj, 86400);
                    bindMessage(resultObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideHUD();
                        showHUD(FAILED, "获取培训动态失败，请稍后再试");
                    }
                });
            }
        });
    }
}
