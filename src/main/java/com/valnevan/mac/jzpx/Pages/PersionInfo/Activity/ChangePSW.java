/*
 * Lets the logged-in user change their password: the account name comes from the "userinfo"
 * preferences under "name", and the old, new and confirm entries are checked locally before the
 * updatepsd request is sent. Submitting is triggered by the commit button or by the editor action
 * on the confirm field. When the server answers with "error" equal to "0", a "changepsd" flag is
 * written to the same preferences and the page closes after 1.5 seconds.
 */
package com.valnevan.mac.jzpx.Pages.PersionInfo.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class: ChangePSW
 * Description: 修改密码页面
 */
public class ChangePSW extends BaseActivity {
    //控件
    public EditTextWithDel oldPswTV;//旧密码
    public EditTextWithDel newPswTV;
    public EditTextWithDel confirmPswTV;
    public Button commitBtn;//提交按钮

    //数据
    public String userName;
    /**
     * Copied from the three inputs at each submit, not kept in sync while typing.
     */
    public String oldPsw;
    public String newPsw;
    public String confirmPsw;

    //SharedPreferences对象与编辑对象
    public SharedPreferences prefs;
    /**
     * Editor kept for writing the changepsd flag after a successful change.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepsw);

        setTitleBar(this, "修改密码");

        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //本地读取
        userName = prefs.getString("name", "");

        //为控件绑定引用
        TextView userNameTV = findViewById(R.id.zhtv);
        // Shows the account read from preferences, which is empty when no name is stored; the same
        // value is sent as stu_no.
        userNameTV.setText(userName);
        oldPswTV = findViewById(R.id.mmtv);
        newPswTV = findViewById(R.id.xmmtv);
        confirmPswTV = findViewById(R.id.qrmmtv);
        confirmPswTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter calls this on key down and again on key up; one submit.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitPassword();
                }
                return true;
            }
        });

        commitBtn = findViewById(R.id.commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        //焦点变更
        LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_changepsw, null)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(ChangePSW
                                        .this.getCurrentFocus().getWindowToken(), 0);
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure: identical old and new, mismatched
     * confirmation, then a space in either new entry. Example: old "abc" and new "abc" reports
     * that the passwords must differ before the confirmation is looked at. The request is sent
     * only when all three checks pass.
     */
    public final void submitPassword(){
        showHUD();
        oldPsw = oldPswTV.getText().toString();
        newPsw = newPswTV.getText().toString();
        confirmPsw = confirmPswTV.getText().toString();
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(confirmPswTV.getWindowToken(), 0);

        if (oldPsw.equals(newPsw)) {
            showHUD(FAILED, "新旧密码不能相同");
        } else if (!newPsw.equals(confirmPsw)) {
            showHUD(FAILED, "您输入的两次密码不一致，请修改后重新提交");
        } else if (newPsw.contains(" ") | confirmPsw.contains(" ")) {
            showHUD(FAILED, "新密码不能包含空格，请重新输入");
        } else {
            showHUD("正在修改...");
            String url = getString(R.string.API)
                    + "SWEBMB/OppleAPI/myinfo_API.aspx?type=updatepsd&stu_no=" + userName
                    + "&oldpsd=" + AddInfo.encodeParam(oldPsw) + "&newpsd=" + AddInfo.encodeParam(newPsw)
                    + "&newpsd1=" + AddInfo.encodeParam(confirmPsw);
            HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String response, int id) {
                    JSONTokener jsonParser = new JSONTokener(response);
                    try {
                        JSONObject o = new JSONObject(jsonParser);
                        // Captured in a final local so the UI-thread runnable can read it.
                        final String error = o.get("error").toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error.equals("0")) {
                                    //原密码正确，记录改密码标识位changepsd
                                    prefsEditor.putString("changepsd", "changepsd");
                                    // apply writes to storage asynchronously, so it does not block
                                    // the UI thread.
                                    prefsEditor.apply();

                                    showHUD(SUCCESS, "修改成功，下次登陆请使用新密码");

                                    // The 1500 ms delay leaves the success message readable before
                                    // the page closes.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1500);
                                } else {
                                    hideHUD();
                                    // Any non-zero error is reported as a wrong old password.
                                    showHUD(FAILED, "修改失败，请检查你的原密码是否正确");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is reported with the same message as a network
                        // failure.
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHUD(FAILED, "修改失败，请稍后再试");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void finish() {
        // Plays the slide-out animation on every exit, matching the slide-in set in onCreate.
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }
}
