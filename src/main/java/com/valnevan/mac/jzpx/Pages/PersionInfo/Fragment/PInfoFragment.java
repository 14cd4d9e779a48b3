/*
 * Shows the signed-in user's profile and links to the edit, password and agreement screens. The
 * stored user name is sent as stu_no in a request with retry. The reply is cached under KEY, kept
 * in json and parsed by showInfo, which fills ten text views on the UI thread. The json field is
 * shared state: the edit and password buttons refuse to open until it holds a body. The edit
 * screen receives that body, and onActivityResult takes an updated body from it, re-caches it and
 * redisplays it.
 */
package com.valnevan.mac.jzpx.Pages.PersionInfo.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.common.AppUtils;
import app.base.fragment.BaseFragment;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.ActivityXY;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.ChangeInfo;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.ChangePSW;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//个人信息界面
public class PInfoFragment extends BaseFragment implements Serializable,View.OnClickListener{
    /**
     * Root view inflated in onCreateView; every widget below is looked up from it.
     */
    public View mainView;
    //学生学号，学生姓名,学生性别，学历,学生生日，所在部门，工作电话，家庭地址，职称，备注
    public TextView stuNoTV,stunameTV,stusxTV,stuxlTV,stuBirthdayTV,stuDeptTV,stuWorkTelTV,stuaddrTV,stutitleTV,RemarkTV;
    public SharedPreferences mySharedPreferences;
    /**
     * Empty string when no name was stored; it is still sent as stu_no.
     */
    public String username;
    public Button xgxx,xgmm,yhxy,yszc;
    /**
     * Cancelled in onDestroy only when it is non-null and not already cancelled.
     */
    public RequestCall call;
    /**
     * Raw body of the last successful profile reply or edit result; the edit button forwards it to
     * the edit screen unchanged.
     */
    public String json;
    /**
     * Cache key for the profile body, shared by loadInfo and onActivityResult.
     */
    public String KEY="pinfo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_pinfo, container, false);
        mySharedPreferences = getActivity().getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        username = mySharedPreferences.getString("name", "");
        //初始化控件
        stuNoTV=(TextView)mainView.findViewById(R.id.stuno);
        stunameTV=(TextView)mainView.findViewById(R.id.stuname);
        stusxTV=(TextView)mainView.findViewById(R.id.stusex);
        stuxlTV=(TextView)mainView.findViewById(R.id.stuxl);
        stuBirthdayTV=(TextView)mainView.findViewById(R.id.stubirthday);
        stuDeptTV=(TextView)mainView.findViewById(R.id.studept);
        stuWorkTelTV=(TextView)mainView.findViewById(R.id.stuworktel);
        stuaddrTV=(TextView)mainView.findViewById(R.id.stuaddr);
        stutitleTV=(TextView)mainView.findViewById(R.id.stutitle);
        RemarkTV=(TextView)mainView.findViewById(R.id.remark);
        //按钮
        xgxx=(Button)mainView.findViewById(R.id.xgxx);
        xgxx.setOnClickListener(this);
        xgmm=(Button)mainView.findViewById(R.id.xgmm);
        xgmm.setOnClickListener(this);
        yhxy=(Button)mainView.findViewById(R.id.btnyhxy);
        yhxy.setOnClickListener(this);
        yszc=(Button)mainView.findViewById(R.id.btnyszc);
        yszc.setOnClickListener(this);
        TextView cr=(TextView)mainView.findViewById(R.id.TVCR);
        // The end year is read from the clock at runtime, so the range grows each year without a
        // code change.
        cr.setText("Copyright © 2010-"+ Calendar.getInstance().get(Calendar.YEAR)+" Acme Training. All Rights Reserved.");
        //设置标题栏
        setTitleBar(mainView,"个人信息");
        //加载个人信息
        refresh();
        // The profile request is already under way when the view is returned, and the fields fill
        // in later through showInfo.
        return mainView;
    }

    //button事件
    @Override
    public void onClick(View v) {
        // The four buttons share this listener and are told apart by view id.
        if (v.getId() == R.id.xgxx) {
            // json stays null until a response holds a profile, so editing is refused until the
            // profile has loaded.
            if(json == null || json.isEmpty()){
                showHUD(FAILED, "获取信息失败，请稍后再试");
            }else{
                Intent intent = new Intent();
                intent.setClass(getContext(), ChangeInfo.class);
                intent.putExtra("json", json);
                // The request code is paired with CODE_THREE_B in onActivityResult; only that pair
                // reloads the profile.
                getActivity().startActivityForResult(intent, AppUtils.CODE_THREE_A);
            }
        }else if (v.getId() == R.id.xgmm) {
            // The password screen gets no profile data, but it is still gated on a loaded profile
            // like the edit button.
            if(json == null || json.isEmpty()){
                showHUD(FAILED, "获取信息失败，请稍后再试");
            }else{
                Intent intent = new Intent();
                intent.setClass(getContext(), ChangePSW.class);
                getActivity().startActivity(intent);
            }
        }else if(v.getId()==R.id.btnyhxy){
            Intent intent = new Intent();
            // ActivityXY serves both documents; the type extra picks "fwxy" here and "yszc" below.
            intent.putExtra("type", "fwxy");
            intent.setClass(getContext(), ActivityXY.class);
            getActivity().startActivity(intent);
        }else if(v.getId()==R.id.btnyszc){
            Intent intent = new Intent();
            intent.putExtra("type", "yszc");
            intent.setClass(getContext(), ActivityXY.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

    }

    //刷新
    public final void refresh() {
        // The only step is loadInfo, so a refresh always goes back to the server rather than to
        // the cache.
        loadInfo();
    }

    //显示信息
    public final void showInfo() {
        try {
            if(json.isEmpty()){
                showHUD(FAILED, "获取信息失败，请稍后再试");
            }else{
                // The body must be a JSON object; any other top-level value throws
                // JSONException, which the catch below reports as a failed load.
                final JSONObject jsonObject = new JSONObject(new JSONTokener(json));
                // Fields are filled only while the fragment is visible; otherwise the parsed
                // object is dropped and the HUD is not hidden here.
                if(isVisible()){
                    // The view updates are posted to the UI thread, whatever thread called
                    // showInfo.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            hideHUD();
                            try {
                                // get throws if a key is missing, so the fields after the first
                                // missing key keep their old text and the error is only printed.
                                stuNoTV.setText(jsonObject.get("stuNo").toString());
                                stunameTV.setText(jsonObject.get("stuname").toString());
                                stusxTV.setText(jsonObject.get("stusx").toString());
                                stuxlTV.setText(jsonObject.get("stuxl").toString());
                                stuBirthdayTV.setText(jsonObject.get("stuBirthday").toString());
                                stuDeptTV.setText(jsonObject.get("stuDept").toString());
                                stuWorkTelTV.setText(jsonObject.get("stuWorkTel").toString());
                                stuaddrTV.setText(jsonObject.get("stuaddr").toString());
                                stutitleTV.setText(jsonObject.get("stutitle").toString());
                                RemarkTV.setText(jsonObject.get("Remark").toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Not a profile: editing stays refused, as before a load.
            json = null;
            if (isVisible()) {
                showHUD(FAILED, "获取信息失败，请稍后再试");
            }
        }
    }

    //获取信息
    public final void loadInfo() {
        showHUD();
        // Example: with API base B and user "u01", the request goes to B +
        // "SWEBMB/OppleAPI/myinfo_API.aspx?type=getstu&stu_no=u01".
        String url = getString(R.string.API) + "SWEBMB/OppleAPI/myinfo_API.aspx?type=getstu&stu_no=" + username;
        HttpRequester.getInstance().requestWithRetry(getActivity(), url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result , int id) {
                //缓存
                MyApp.getDatabase().put(KEY, result, 24*60*60);
                json = result;
                showInfo();
            }

            @Override
            public void onFailure() {
                // A failure is reported only when the fragment is visible; otherwise the loading
                // HUD is not hidden here.
                if(isVisible()){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            hideHUD();
                            showHUD(FAILED, "获取个人信息失败，请稍后再试");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match, so a cancelled edit leaves the
        // shown profile and cache as they are.
        if (requestCode == AppUtils.CODE_THREE_A && resultCode == AppUtils.CODE_THREE_B) {
            // The old entry is removed before the updated body is stored under the same key with a
            // fresh one-day lifetime.
            MyApp.getDatabase().remove(KEY);
            // The edit screen returns the whole updated profile under the "json" extra, which
            // replaces the shared body.
            json = data.getExtras().getString("json");
            MyApp.getDatabase().put(KEY, json, 24*60*60);
            showInfo();
        }
    }


}
