/*
 * Login screen that checks a user name and password against a remote API and reports the outcome
 * as an activity result. doLogin builds the request URL, and the callback parses the JSON errcode.
 * "0" saves the credentials to the "userinfo" preferences and finishes with CODE_ONE_B, "1" shows
 * the message, and any other code opens AddInfo for request CODE_TWO_A. When AddInfo returns
 * CODE_TWO_B, onActivityResult saves the name and finishes with CODE_ONE_B as well.
 */
package com.valnevan.mac.jzpx.Pages.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.AddInfo;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Login extends BaseActivity {

    EditTextWithDel nameInput;
    EditTextWithDel pswInput;
    Button loginButton;
    String userName;
    String password;
    String errCode;
    String errMsg;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /* API */
    String apiUrl;

    Handler handel = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen slides in from the right.
        overridePendingTransition(R.anim.push_right_in, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleBar(this, "登    陆");

        // The same "userinfo" file holds the name, encoded password and needaddinfo flag written
        // below.
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // 初始化控件
        nameInput = (EditTextWithDel) findViewById(R.id.name);
        pswInput = (EditTextWithDel) findViewById(R.id.psw);
        loginButton = (Button) findViewById(R.id.loginBtn);

        apiUrl = getString(R.string.API);

        // Any editor action on the password field, not only Done, submits the form.
        pswInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doLogin();
                return false;
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

    }

    /**
     * 覆盖这个函数，设置back 动画
     */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so every exit, including Back, slides out to the right.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request or result codes are ignored, leaving this screen open.
        if (requestCode == AppUtils.CODE_TWO_A && resultCode == AppUtils.CODE_TWO_B) {
            // Saves the name from the input field, which may differ from the one last submitted.
            editor.putString("name", nameInput.getText().toString());
            editor.commit();
            setResult(AppUtils.CODE_ONE_B);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void doLogin() {
        userName = nameInput.getText().toString();
        password = pswInput.getText().toString();

        // Only an empty user name is refused locally; an empty password is still sent.
        if (userName.isEmpty()) {
            showHUD(FAILED, "用户名不能为空");
        } else {

            showHUD("登录中...");

            // 参数需编码，避免特殊字符破坏查询串
            String url = apiUrl + "/SWEBMB/SampleAPI/ChkStuLogin_API.aspx" + "?stu_no=" + Uri.encode(userName) + "&psd=" + Uri.encode(password);

            HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {

                @Override
                public void onSuccess(String responseString, int id) {

                    JSONTokener jsonTokener = new JSONTokener(responseString);
                    try {

                        JSONObject jsonObject = new JSONObject(jsonTokener);

                        // A missing "errcode" or "errmsg" key throws JSONException, which ends in
                        // onFailure.
                        errCode = jsonObject.get("errcode").toString();
                        errMsg = jsonObject.get("errmsg").toString();

                        if (errCode.equals("0")) {//登录成功
                            editor.putString("name", userName);
                            // The password is stored Base64-encoded with the DEFAULT flag, which
                            // appends a newline.
                            editor.putString("psd", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
                            editor.commit();

                            // HUD changes are posted to the UI thread because this callback may
                            // run on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showHUD(SUCCESS, errMsg);
                                }
                            });

                            setResult(AppUtils.CODE_ONE_B);
                            finish();
                        } else if (errCode.equals("1")) {// 登录错误
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideHUD();
                                    showHUD(FAILED, errMsg);
                                }
                            });

                        } else {// 登录时信息不全 需要补充之后再登录
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideHUD();
                                }
                            });
                            // Marks in preferences that the profile must be completed; AddInfo is
                            // given the name and answers through onActivityResult.
                            editor.putString("needaddinfo", "needaddinfo");
                            editor.commit();
                            Intent intent = new Intent();
                            intent.setClass(Login.this, AddInfo.class);
                            intent.putExtra("name", userName);
                            startActivityForResult(intent, AppUtils.CODE_TWO_A);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON gets the same generic failure message
                        // as a network error.
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideHUD();
                            showHUD(FAILED, "登录失败，请稍后再试");
                        }
                    });
                }
            });
        }
    }
}
