/*
 * Loads a student's profile from the server, lets the user edit it and posts the changes back.
 * onCreate binds the views and fills the option lists. Then loadInfo fetches the record by the
 * "name" extra into the string fields, and fillViews copies them to the views and only then
 * attaches click listeners. Sex and education come from option pickers and birthday from a date
 * picker, each writing both the field and its view. submitChanges reads every view back, requires
 * all to be non-empty and builds a URL with each value encoded into its query, sending education
 * as the numeric code kept in xlStr.
 */
package com.valnevan.mac.jzpx.Pages.PersionInfo.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.AppUtils;
import app.net.HttpRequester;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.EditTextWithDel;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改信息
 */

public class AddInfo extends BaseActivity implements Serializable, View.OnClickListener {
    public String TAG = "修改信息页面输出>>>>>>";
    public SharedPreferences mySharedPreferences;
    /**
     * Editor on the "userinfo" preferences; it is used only to drop the "needaddinfo" flag after a
     * successful save.
     */
    public SharedPreferences.Editor editor;
    public ArrayList<String> sex = new ArrayList<>();
    /**
     * Picker choices. A row's position in xl is the education code sent to the server, so this
     * order must match the 0 to 5 codes in fillViews.
     */
    public ArrayList<String> xl = new ArrayList<>();

    public TextView stuNoTV;
    public TextView stunameTV;
    public TextView stusxTV;
    public TextView stuxlTV;
    public TextView stuBirthdayTV;
    public EditTextWithDel stuDeptTV;
    public EditTextWithDel stuWorkTelTV;
    public EditTextWithDel stuaddrTV;
    public EditTextWithDel stutitleTV;
    public EditTextWithDel RemarkTV;
    public Button commitBtn;

    public OptionsPickerView pvOptions;
    public TimePickerView timepicker;

    public String username;
    /**
     * Education code sent as stustudystate, set by fillViews from the loaded text and by the
     * picker from the chosen row.
     */
    public String xlStr;

    public String stuNo;
    public String stuname;
    public String stusx;
    public String stuxl;
    public String stuBirthday;
    public String stuDept;
    public String stuWorkTel;
    /**
     * Loaded from the server but has no editable view, so submitChanges sends it back unchanged.
     */
    public String stuPhone;
    public String stuaddr;
    public String stutitle;
    public String Remark;


    /**
     * Pairs with the slide-in in onCreate: the closing page slides out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_right_in, 0);
        // overridePendingTransition is called before super.onCreate to replace the default opening
        // animation with a slide in from the right.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinfo_change);
        setTitleBar(this,"修改信息");

        mySharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = mySharedPreferences.edit();
        // Account name used as stu_no when loading the record.
        username = getIntent().getStringExtra("name");

        stuNoTV = (TextView) findViewById(R.id.stuno);
        stunameTV = (TextView) findViewById(R.id.stuname);
        stusxTV = (TextView) findViewById(R.id.stusex);
        stuxlTV = (TextView) findViewById(R.id.stuxl);
        stuBirthdayTV = (TextView) findViewById(R.id.stubirthday);
        stuDeptTV = (EditTextWithDel) findViewById(R.id.studept);
        stuWorkTelTV = (EditTextWithDel) findViewById(R.id.stuworktel);
        stuaddrTV = (EditTextWithDel) findViewById(R.id.stuaddr);
        stutitleTV = (EditTextWithDel) findViewById(R.id.stutitle);
        RemarkTV = (EditTextWithDel) findViewById(R.id.remark);
        commitBtn = (Button) findViewById(R.id.commit);
        RemarkTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action on the remark field submits the form, a hardware Enter once (on
            // key down, not again on key up). Returning true consumes the event.
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    submitChanges();
                }
                return true;
            }
        });

        sex.add("男");
        sex.add("女");
        xl.add("高中以下");
        xl.add("高中");
        xl.add("大专");
        xl.add("本科");
        xl.add("硕士");
        xl.add("博士");

        // Picker and commit listeners are attached only when loading succeeds, so no picker opens
        // before the loaded values are in place.
        loadInfo();
    }

    public final void submitChanges() {
        // The progress HUD shows before validation; when a field is empty, the warning HUD at the
        // end replaces it and no request is made.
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
        // Every view must be non-empty; a single blank field, such as an empty remark, blocks the
        // whole save.
        if (stuNo.length()!=0&&stuname.length()!=0&&stusx.length()!=0
                &&stuxl.length()!=0&&stuBirthday.length()!=0&&stuDept.length()!=0
                &&stuWorkTel.length()!=0&&stuaddr.length()!=0&&stutitle.length()!=0
                &&Remark.length()!=0){
             // Education goes as xlStr, not the displayed text, and stuPhone comes from the loaded
             // record. Example: "本科" is sent as stustudystate=3.
             String submitUrl = getString(R.string.API) + "SWEBMB/OppleAPI/myinfo_API.aspx?type=savestu&stu_no="+encodeParam(stuNo)
                     +"&stuname="+encodeParam(stuname)+"&stusex="+encodeParam(stusx)+"&stustudystate="+encodeParam(xlStr)
                     +"&stubirthday="+encodeParam(stuBirthday)+"&stuunitno="+encodeParam(stuDept)+"&stutel="+encodeParam(stuWorkTel)
                     +"&stuphone="+encodeParam(stuPhone)+"&stuaddr="+encodeParam(stuaddr)+"&stutitle="+encodeParam(stutitle)+"&remark="+encodeParam(Remark);

            // Results arrive through this callback, and every view change it makes is posted with
            // runOnUiThread.
            HttpRequester.getInstance().requestWithRetry(this, submitUrl, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String responseStr, int id) {
                    JSONTokener JSONT = new JSONTokener(responseStr);
                    try {
                        JSONObject JSONResult = new JSONObject(JSONT);
                        String error = JSONResult.get("error").toString();
                        // The server reports success with error equal to "0"; any other value
                        // shows the failure HUD and the page stays open.
                        if (error.equals("0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideHUD();
                                    showHUD(SUCCESS, "修改成功");
                                    // After a 500 ms pause showing success, the needaddinfo flag
                                    // is removed, CODE_TWO_B is returned to the caller and the
                                    // page closes.
                                    Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            editor.remove("needaddinfo").apply();
                                            setResult(AppUtils.CODE_TWO_B);
                                            finish();
                                        }
                                    };
                                    handler.postDelayed(r, 500);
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
                        // A body that is not JSON or lacks "error" is handled the same as a failed
                        // request.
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
        }else {
            showHUD(WARNING, "请填写完整选项");
        }
    }

    /**
     * URL-encodes as UTF-8. String.valueOf turns null into the text "null", so a null field is
     * sent as that word. Java guarantees UTF-8 support, so the catch is not expected to run.
     */
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the loaded fields into the views, then derives xlStr from the education text.
     */
    public final void fillViews() {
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
        // Example: "本科" gives "3". Text outside the first five levels, whether "博士" or anything
        // unknown, gives "5".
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

    public final void showDatePicker(){
        // Birthdays are stored and shown as yyyy-MM-dd, for example 1990-05-08.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // If the stored birthday does not parse, the picker opens on today's date.
        try {
            selectedDate.setTime(format.parse(stuBirthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The selectable range runs from 1 January 1900 up to the current moment.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();


        // 时间选择器
        TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                stuBirthday = format.format(date);
                // Only the field and its view change; nothing is sent until submit.
                stuBirthdayTV.setText(stuBirthday);
            }
        });
        builder.setTitleBgColor(getResources().getColor(R.color.colorPrimary));
        builder.setSubmitColor(Color.WHITE);
        builder.setCancelColor(Color.WHITE);
        builder.setDate(selectedDate);
        builder.setRangDate(startDate, endDate);
        // 控制时间显示的单位，年月日时分秒
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        builder.setType(type);
        builder.setContentSize(20);
        builder.setLabel("年", "月", "日", "时", "分", "秒");
        // A new picker is built on each call, so it always opens on the latest stuBirthday.
        timepicker = builder.build();
        timepicker.show();
    }

    public final void showOptionsPicker(final ArrayList<String> options) {
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                if (options == xl) {
                    // Lists are told apart by reference, so only the xl instance counts as the
                    // education picker. options1 is the row index and, for education, also the
                    // code: row 2 "大专" gives xlStr "2".
                    stuxl = options.get(options1);
                    stuxlTV.setText(stuxl);
                    xlStr = String.valueOf(options1);
                } else {
                    stusx = options.get(options1);
                    stusxTV.setText(stusx);
                }
            }
        });
        builder.setTitleBgColor(getResources().getColor(R.color.colorPrimary));
        builder.setSubmitColor(Color.WHITE);
        builder.setCancelColor(Color.WHITE);
        builder.setTextColorCenter(Color.BLACK);
        builder.setContentTextSize(20);

        // These builder defaults are replaced after show by the current value, set below.
        builder.setSelectOptions(0, 1, 2);
        pvOptions = builder.build();
        // The rows are the list passed in, either sex or xl.
        pvOptions.setPicker(options);

        pvOptions.show();

        // Preselects the row matching the current text; unmatched education text selects the last
        // row, and any sex other than "男" selects "女".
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stusex) {
            showOptionsPicker(sex);
        } else if (v.getId() == R.id.stuxl) {
            showOptionsPicker(xl);
        } else if (v.getId() == R.id.stubirthday) {
            showDatePicker();
        } else {
            // Besides the three picker views, only the commit button is given this listener, so it
            // is the one reaching this branch.
            submitChanges();
        }
    }

    public final void loadInfo() {
        // Shows a HUD without text while the record is fetched.
        showHUD();
        String getInfoUrl = getString(R.string.API) + "SWEBMB/OppleAPI/myinfo_API.aspx?type=getstu&stu_no=" + encodeParam(username);
        HttpRequester.getInstance().requestWithRetry(this, getInfoUrl, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String responseStr, int id) {
                // Hidden at once; fillViews runs later on the UI thread.
                hideHUD();
                try {
                    // getString throws JSONException when a key is missing. In that case fillViews
                    // does not run, and the load counts as failed.
                    JSONObject JSONResult = new JSONObject(responseStr);
                    stuNo = JSONResult.getString("stuNo");
                    stuname = JSONResult.getString("stuname");
                    stusx = JSONResult.getString("stusx");
                    stuxl = JSONResult.getString("stuxl");
                    stuBirthday = JSONResult.getString("stuBirthday");
                    stuDept = JSONResult.getString("stuDept");
                    stuWorkTel = JSONResult.getString("stuWorkTel");
                    stuPhone = JSONResult.getString("stuPhone");
                    stuaddr = JSONResult.getString("stuaddr");
                    stutitle = JSONResult.getString("stutitle");
                    Remark = JSONResult.getString("Remark");

                    // Every field, stuPhone included, is read before any view changes, and the
                    // views are filled on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillViews();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                // On failure the error shows for 1.2 s, then the page closes, since there is no
                // record to edit.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideHUD();
                        showHUD(FAILED, "获取个人信息失败，请稍后再试");
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                finish();
                            }
                        };
                        handler.postDelayed(r, 1200);
                    }
                });
            }
        });
    }
}
