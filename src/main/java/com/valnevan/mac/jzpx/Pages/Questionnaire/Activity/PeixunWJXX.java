/*
 * Shows the title, date and text of one questionnaire message whose msg_id arrives in the launch
 * intent. A cached JSON object under a per-message key is shown without any request. Otherwise
 * loadDetail fetches the message and checks that it holds all three fields. It caches the reply
 * and hands it to showDetail, which sets the views on the UI thread and hides the HUD. Opening and
 * closing play slide animations.
 */
package com.valnevan.mac.jzpx.Pages.Questionnaire.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;

import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PeixunWJXX extends BaseActivity {

    /**
     * Read once in onCreate from the API string resource and used as the prefix of the detail URL.
     */
    public String apiBase;
    //标题
    public TextView titleTV;
    //时间
    public TextView timeTV;
    //内容
    public TextView contentTV;
    //缓存key
    public String cacheKey;
    //消息编号
    public String msgId;
    //用户信息
    public SharedPreferences preferences;
    public String userName;
    //网络调用
    public RequestCall call;

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit slide replaces the default close transition.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry slide applies to this activity's opening.
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peixundt_xx);
        //标题栏
        setTitleBar(this, "调查问卷");
        //用户名
        preferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        apiBase = getString(R.string.API);
        userName = preferences.getString("name", "");
        //获取msgid
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The msg_id extra must be present; toString accepts it whatever type the caller stored.
        msgId = bundle.get("msg_id").toString();
        titleTV = (TextView) findViewById(R.id.titlelab);
        timeTV = (TextView) findViewById(R.id.timelab);
        contentTV = (TextView) findViewById(R.id.contentlab);
        //缓存key
        cacheKey = msgId + "diaochawenjuan";
        contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        //从缓存中获取
        if (MyApp.getDatabase().getAsJSONObject(cacheKey) != null) {
            showDetail(MyApp.getDatabase().getAsJSONObject(cacheKey));
        } else {
            loadDetail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    //显示详情
    public final void showDetail(JSONObject jsonObject) {
        try {
            // A missing key throws before anything is posted, so no text is shown and the HUD is
            // not hidden by this method.
            final String title = jsonObject.get("message_title").toString();
            final String date = jsonObject.get("message_date").toString();
            final String content = jsonObject.get("message_prm").toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideHUD();
                    titleTV.setText(title);
                    // The date is prefixed with a fixed label.
                    timeTV.setText("发布于：" + date);
                    // Two full-width spaces are put in front of the text as a first-line indent.
                    contentTV.setText("　　" + content);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取详情
    public final void loadDetail() {
        showHUD();
        // The message id is appended as the only query parameter.
        String url = apiBase + "SWEBMB/OppleAPI/xiaoxixiangqing_API.aspx?msg_id=" + msgId;
        HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result , int id) {
                try {
                    // Only a body that parses as a JSON object is cached, for 24 * 60 * 60 = 86400
                    // seconds; any other body is reported as a failure.
                    JSONObject jsonObject = new JSONObject(new JSONTokener(result));
                    // A reply without the message fails and is not cached.
                    if (!jsonObject.has("message_title") || !jsonObject.has("message_date") || !jsonObject.has("message_prm")) {
                        // Called directly from the success path so an incomplete reply shows the
                        // same failure message as a network error.
                        onFailure();
                        return;
                    }
                    //缓存
                    MyApp.getDatabase().put(cacheKey, jsonObject, 24 * 60 * 60);
                    showDetail(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                // Unlike the profile screen, the failure is shown without a visibility check,
                // always through the UI thread.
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
