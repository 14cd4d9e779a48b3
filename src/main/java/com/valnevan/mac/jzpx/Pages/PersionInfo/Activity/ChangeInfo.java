/*
 * Shows a student's profile received as a JSON string in the "json" intent extra, lets the user
 * edit it, and sends the edited values to the savestu endpoint. onCreate parses the JSON into the
 * String fields and fills the option lists, then bindFields copies the fields into the views and
 * wires the click handlers. Sex, education and birthday are chosen through picker dialogs that
 * write back both the field and its view, while the other fields are typed. submitInfo reads the
 * views back into the fields and sends the request; when "error" is "0", it returns the edited
 * profile as JSON through setResult and then finishes.
 */
package com.valnevan.mac.jzpx.Pages.PersionInfo.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.EditTextWithDel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class: ChangeInfo
 * Description: 修改信息页面
 */
public class ChangeInfo extends BaseActivity implements Serializable, View.OnClickListener {
    /**
     * Profile values: parsed from the incoming JSON in onCreate, overwritten from the views in
     * submitInfo, and rebuilt into the result JSON after a successful save.
     */
    public String stuNo;
    public String stuname;
    public String stusx;
    public String stuBirthday;
    public String stuDept;
    public String stuWorkTel;
    public String stuaddr;
    public String stutitle;
    public String Remark;
    /**
     * Read from the incoming JSON and sent back unchanged, since no view on this page edits it.
     */
    public String stuPhone;
    public String stuxl;// 学历

    // 控件
    public TextView stuNoTV;// 学生编号
    public TextView stunameTV;// 学生姓名
    public TextView stusxTV;// 学生性别
    public TextView stuxlTV;// 学历
    public TextView stuBirthdayTV;// 学生生日
    public EditTextWithDel stuDeptTV;// 所在部门
    public EditTextWithDel stuWorkTelTV;// 工作电话
    public EditTextWithDel stuaddrTV;// 住址
    public EditTextWithDel stutitleTV;// 职称
    public EditTextWithDel RemarkTV;// 备注
    public Button commitBtn;// 提交按钮

    // 用于控制日期滚轮对象
    public TimePickerView timepicker;
    // 日志TAG
    public String TAG = "修改信息页面输出>>>>>>";

    // 性别选项
    public ArrayList<String> sex = new ArrayList<>();

    // 学历选项
    public ArrayList<String> xl = new ArrayList<>();

    /**
     * Rebuilt on every showOptionPicker call, so it holds only the most recently built picker.
     */
    public OptionsPickerView pvOptions;
    /**
     * Education as an index string from "0" to "5" matching positions in xl; this, not the stuxl
     * text, is what submitInfo sends as stustudystate. It is set in bindFields from stuxl and
     * updated whenever the education picker selects.
     */
    public String xlStr;
    public SharedPreferences mySharedPreferences;

    @Override
    public void onClick(View v) {
        // Dispatches by view id; among the views bound in bindFields, only the commit button
        // reaches the final branch and submits.
        if (v.getId() == R.id.stusex) {
            showOptionPicker(sex);
        } else if (v.getId() == R.id.stuxl) {
            showOptionPicker(xl);
        } else if (v.getId() == R.id.stubirthday) {
            showBirthdayPicker();
        } else {
            submitInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the enter animation before super.onCreate; finish plays the matching exit
        // animation.
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinfo_change);

        setTitleBar(this, "修改信息");

        // 获得控件
        stuNoTV = findViewById(R.id.stuno);
        stunameTV = findViewById(R.id.stuname);
        stusxTV = findViewById(R.id.stusex);
        stuxlTV = findViewById(R.id.stuxl);
        stuBirthdayTV = findViewById(R.id.stubirthday);
        stuDeptTV = findViewById(R.id.studept);
        stuWorkTelTV = findViewById(R.id.stuworktel);
        stuaddrTV = findViewById(R.id.stuaddr);
        stutitleTV = findViewById(R.id.stutitle);
        RemarkTV = findViewById(R.id.remark);
        commitBtn = findViewById(R.id.commit);

        RemarkTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter calls this on key down and again on key up; one submit.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitInfo();
                }
                // Returning true consumes the action, so the input method does not apply its
                // default handling after submitting.
                return true;
            }
        });

        // 接收数据，并陈列
        String json = getIntent().getSerializableExtra("json").toString();
        // getString throws JSONException for an absent key, and the keys are read in order, so
        // every field after a missing one stays null; the exception is only logged.
        try {
            JSONObject o = new JSONObject(json);
            stuNo = o.getString("stuNo");//学号
            stuname = o.getString("stuname");//姓名
            stusx = o.getString("stusx");//性别
            stuxl = o.getString("stuxl");//学历
            stuBirthday = o.getString("stuBirthday");//生日
            stuDept = o.getString("stuDept");//工作单位
            stuWorkTel = o.getString("stuWorkTel");//工作电话
            stuPhone = o.getString("stuPhone");//手机号码
            stuaddr = o.getString("stuaddr");//家庭住址
            stutitle = o.getString("stutitle");//职称
            Remark = o.getString("Remark");//备注

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 选择选项
        sex.add("男");
        sex.add("女");
        // Order matters: a position in xl is the index later sent as xlStr, so 高中以下 is 0 and 博士 is
        // 5.
        xl.add("高中以下");
        xl.add("高中");
        xl.add("大专");
        xl.add("本科");
        xl.add("硕士");
        xl.add("博士");

        // 焦点变更
        LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_pinfo_change, null)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(), 0);
                    }
                });
        // Must run after the JSON is parsed and the lists are filled, because it displays the
        // fields and derives xlStr from stuxl.
        bindFields();// 与点击事件绑定
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequester.getInstance().cancelRequest();
    }

    /**
     * Reads each view into its field before building the URL, so both the request and the later
     * result JSON carry what is on screen. stuPhone is not read from a view, and education goes
     * out as xlStr rather than the stuxl text. Each value passes through AddInfo.encodeParam
     * before it is appended to the query string.
     */
    public final void submitInfo() {
        showHUD("正在提交修改...");
        stuNo = stuNoTV.getText().toString();
        stuname = stunameTV.getText().toString();
        stusx = stusxTV.getText().toString();
        stuxl = stuxlTV.getText().toString();
        stuBirthday = stuBirthdayTV.getText().toString();
        stuDept = stuDeptTV.getText().toString();
        stuWorkTel = stuWorkTelTV.getText().toString();

        stuaddr = stuaddrTV.getText().toString();
        stutitle = stutitleTV.getText().toString();
        Remark = RemarkTV.getText().toString();

        //隐藏键盘
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the remark field's window token; any view in the same window
        // would give the same token.
        m.hideSoftInputFromWindow(RemarkTV.getWindowToken(), 0);

        String url = getString(R.string.API)
                + "SWEBMB/OppleAPI/myinfo_API.aspx?type=savestu&stu_no="
                + AddInfo.encodeParam(stuNo) + "&stuname=" + AddInfo.encodeParam(stuname) + "&stusex=" + AddInfo.encodeParam(stusx) + "&stustudystate="
                + AddInfo.encodeParam(xlStr) + "&stubirthday=" + AddInfo.encodeParam(stuBirthday) + "&stuunitno="
                + AddInfo.encodeParam(stuDept) + "&stutel=" + AddInfo.encodeParam(stuWorkTel) + "&stuphone=" + AddInfo.encodeParam(stuPhone)
                + "&stuaddr=" + AddInfo.encodeParam(stuaddr) + "&stutitle=" + AddInfo.encodeParam(stutitle) + "&remark="
                + AddInfo.encodeParam(Remark);
        // Every HUD change is wrapped in runOnUiThread, which runs immediately on the UI thread
        // and posts otherwise, so the callbacks work whichever thread delivers them.
        HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String response, int id) {
                JSONTokener jsonParser = new JSONTokener(response);
                try {
                    JSONObject o = new JSONObject(jsonParser);
                    // Success is only an "error" member whose string form is "0"; any other value
                    // shows the failure HUD, and a missing member throws JSONException, which is
                    // routed to onFailure.
                    if (o.get("error").toString().equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideHUD();
                                showHUD(SUCCESS, "修改成功");
                                // The 500 ms delay keeps the success HUD visible briefly before
                                // the page closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // JSONObject.quote escapes each value, so the string stays
                                        // valid JSON even when text contains quotes or
                                        // backslashes; for example a remark a"b becomes "a\"b".
                                        // The keys match those onCreate reads, and stuxl is stored
                                        // as its text label, not the index.
                                        String s = "{" + "\"stuNo\":" + JSONObject.quote(stuNo) + ",\"stuname\":" + JSONObject.quote(stuname)
                                                + ",\"stusx\":" + JSONObject.quote(stusx) + ",\"stuBirthday\":"
                                                + JSONObject.quote(stuBirthday) + ",\"stuPhone\":" + JSONObject.quote(stuPhone)
                                                + ",\"stuWorkTel\":" + JSONObject.quote(stuWorkTel) + ",\"Remark\":"
                                                + JSONObject.quote(Remark) + "," + "\"stuaddr\":" + JSONObject.quote(stuaddr) + ",\"stuxl\":"
                                                + JSONObject.quote(stuxl) + ",\"stuDept\":" + JSONObject.quote(stuDept) + ",\"stutitle\":"
                                                + JSONObject.quote(stutitle) + "}";

                                        Bundle b = new Bundle();
                                        b.putString("json", s);
                                        // Puts the JSON under "json" in the original intent and
                                        // returns it with result code AppUtils.CODE_THREE_B.
                                        setResult(AppUtils.CODE_THREE_B, getIntent().putExtras(b));
                                        finish();
                                    }
                                }, 500);

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideHUD();
                                showHUD(FAILED, "修改失败，请稍后再试");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported with the same message as a network failure.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideHUD();
                        showHUD(FAILED, "修改失败，请稍后再试");
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // Overridden so every exit, including the one after a successful save, plays the slide-out
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    /**
     * Shows the parsed values, registers this activity as click listener for the three picker
     * fields and the commit button, and maps stuxl to xlStr. For example 本科 gives "3"; any text
     * outside the first five labels, including 博士 and unknown values, gives "5".
     */
    public final void bindFields() {
        stuNoTV.setText(stuNo);
        stunameTV.setText(stuname);
        stusxTV.setText(stusx);
        stuxlTV.setText(stuxl);
        stuBirthdayTV.setText(stuBirthday);
        stuDeptTV.setText(stuDept);
        stuWorkTelTV.setText(stuWorkTel);
        stuaddrTV.setText(stuaddr);
        stutitleTV.setText(stutitle);
        RemarkTV.setText(Remark);

        stusxTV.setOnClickListener(this);
        stuxlTV.setOnClickListener(this);
        stuBirthdayTV.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        if (stuxl.equals("高中以下")) {
            xlStr = "0";
        } else if (stuxl.equals("高中")) {
            xlStr = "1";
        } else if (stuxl.equals("大专")) {
            xlStr = "2";
        } else if (stuxl.equals("本科")) {
            xlStr = "3";
        } else if (stuxl.equals("硕士")) {
            xlStr = "4";
        } else {
            xlStr = "5";
        }
    }

    /**
     * Opens the picker at the stored birthday when it parses as yyyy-MM-dd; otherwise the
     * exception is logged and the picker opens at the current date. Selectable dates run from 1
     * January 1900 to now, and a selection is written back in the same format to both the field
     * and its view.
     */
    public final void showBirthdayPicker() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 时间选择器
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(format.parse(stuBirthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 范围
        Calendar start = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the current time.
        start.set(1900, Calendar.JANUARY, 1);
        Calendar end = Calendar.getInstance();

        // 时间选择器
        TimePickerView.Builder builder = new TimePickerView
                .Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // 选中事件回调
                        stuBirthday = format.format(date);
                        stuBirthdayTV.setText(stuBirthday);
                    }
                });
        builder.setTitleBgColor(getResources().getColor(R.color.colorPrimary));
        builder.setSubmitColor(Color.WHITE);
        builder.setCancelColor(Color.WHITE);
        builder.setDate(date);
        // 起始终止年月日设定
        builder.setRangDate(start, end);
        // 年月日时分秒的显示与否
        builder.setType(new boolean[]{true, true, true,
                false, false, false});
        builder.setContentSize(20);
        builder.setLabel("年", "月", "日", "时",
                "分", "秒");
        timepicker = builder.build();
        timepicker.show();
    }


    /**
     * One method serves both pickers and tells the lists apart by reference, so callers must pass
     * the sex or xl field itself, not a copy. Choosing education also sets xlStr to the picked
     * index, e.g. position 2 gives 大专 and "2"; choosing sex updates only stusx and its view.
     */
    public final void showOptionPicker(final ArrayList<String> options) {
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options == xl) {
                    stuxl = options.get(option1);
                    stuxlTV.setText(stuxl);
                    xlStr = String.valueOf(option1);
                } else {
                    stusx = options.get(option1);
                    stusxTV.setText(stusx);
                }
            }
        });
        builder.setTitleBgColor(getResources().getColor(R.color.colorPrimary));
        builder.setSubmitColor(Color.WHITE);
        builder.setCancelColor(Color.WHITE);
        builder.setTextColorCenter(Color.BLACK);
        builder.setContentTextSize(20);
        // Initial positions given to the builder; the real selection is set again after show from
        // the current value.
        builder.setSelectOptions(0, 1, 2);
        pvOptions = builder.build();
        pvOptions.setPicker(options);
        pvOptions.show();

        // Pre-selects the current value: unmatched education text falls to index 5 and any sex
        // other than 男 to index 1, the same fallbacks bindFields uses.
        if (options == xl) {
            if (stuxl.equals("高中以下")) {
                pvOptions.setSelectOptions(0);
            } else if (stuxl.equals("高中")) {
                pvOptions.setSelectOptions(1);
            } else if (stuxl.equals("大专")) {
                pvOptions.setSelectOptions(2);
            } else if (stuxl.equals("本科")) {
                pvOptions.setSelectOptions(3);
            } else if (stuxl.equals("硕士")) {
                pvOptions.setSelectOptions(4);
            } else {
                pvOptions.setSelectOptions(5);
            }
        } else {
            if (stusx.equals("男")) {
                pvOptions.setSelectOptions(0);
            } else {
                pvOptions.setSelectOptions(1);
            }
        }
    }
}
