/*
 * Shows an assessment form for one record, fetched from the server, and posts the filled-in
 * ratings back. loadItems fills items with a header row per section, one rating row per tag and a
 * closing summary row, and adds a placeholder entry to results for every tag row. The adapter
 * reports ratings through ratingListener, which overwrites the matching results entry, and free
 * text through textListener, which sets opinion or harvest. SubmitListener joins results with
 * semicolons and refuses to post while any placeholder remains. When the server replies with error
 * "0", the activity returns result code 1001 with the caller's position and closes.
 */
package com.valnevan.mac.jzpx.Pages.Assessment.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.adapter.PingGuMultiAdapter;
import app.assessment.adapter.PingGuMultiAdapter.RatingListener;
import app.assessment.adapter.PingGuMultiAdapter.TextChangeListener;
import app.assessment.model.PingGuMultiItem;
import app.net.HttpRequester;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PingGuXX extends BaseActivity {

    /**
     * Read from the userinfo preferences under the key name, empty when nothing is stored; sent
     * both as the UserId form field and as a query parameter when saving.
     */
    public String userName;
    public String trainId;
    public String evalId;
    /**
     * Base URL from the API string resource; request paths are appended to it with no separator,
     * so it needs its own trailing slash.
     */
    public String apiHost;
    /**
     * Identifies the record in both requests, getcont when loading and saveresult when saving.
     */
    public String recId;
    /**
     * Passed in by the caller and only handed back unchanged in the result Intent after a
     * successful submit.
     */
    public String position;
    public String type;
    public String title;
    public SharedPreferences preferences;
    public RecyclerView recyclerView;
    public PingGuMultiAdapter adapter;
    /**
     * The adapter is constructed with this list and is notified after loadItems has appended every
     * row to it.
     */
    public List<PingGuMultiItem> items = new ArrayList<>();

    // 每个评估项的结果，未评分的项为 "heheda"
    public List<String> results = new ArrayList<>();

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out-to-the-right exit animation once the activity finishes, matching the
        // slide-in set in onCreate.
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //从右边进入的动画
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinggu_xx);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        apiHost = getString(R.string.API);
        userName = preferences.getString("name", "");

        Intent intent = getIntent();
        // All six extras are required: a missing key makes get return null and toString throw, so
        // the activity fails to start. Each value is converted with toString, so numeric extras
        // are accepted as well.
        type = intent.getExtras().get("type").toString();
        title = intent.getExtras().get("title").toString();
        recId = intent.getExtras().get("recid").toString();
        trainId = intent.getExtras().get("trainid").toString();
        evalId = intent.getExtras().get("EvalId").toString();
        position = intent.getExtras().get("position").toString();

        // Views and listeners are set up before loading starts, so the adapter already exists when
        // the load callback calls notifyDataSetChanged.
        initViews();
        loadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both stay empty until the adapter reports an edit to that field.
     */
    public String opinion = "";
    public String harvest = "";


    public TextChangeListener textListener = new TextChangeListener() {
        @Override
        public void onTextEdited(int viewId, String text) {
            // Any view id other than yijian is treated as the harvest field.
            if (viewId == R.id.yijian) {
                opinion = text;
            } else {
                harvest = text;
            }
        }
    };

    public RatingListener ratingListener = new RatingListener() {
        @Override
        public void onRatingChanged(final String rating, final String tagid, final String title, final String position) {
            // position arrives as a string and must parse as an int. In results a tag sits at its
            // row position less the section header rows above it; items holds the rows themselves.
            int headers = 0;
            // Example: items are header, tag, tag, header, tag. For position 4, the rows at 0 and
            // 3 are headers, so the rating lands at results index 4 - 2 = 2, which is the third
            // tag.
            for (int i = 0; i < Integer.parseInt(position); i++) {
                if (items.get(i).getItemType() == 3) headers++;
            }
            if (title.contains("总评")) {
                // Removing and then adding at the same index replaces the entry in place and keeps
                // results in tag order. The stored form is tagid:rating, for example 12:5.
                results.remove(Integer.parseInt(position) - headers);
                results.add(Integer.parseInt(position) - headers, tagid + ":" + rating);
                items.get(Integer.parseInt(position)).setRating(rating);
            } else {
                results.remove(Integer.parseInt(position) - headers);
                results.add(Integer.parseInt(position) - headers, tagid + ":" + rating);
                items.get(Integer.parseInt(position)).setRating(rating);
            }
        }
    };

    public final void initViews() {
        setTitleBar(this, title);
        recyclerView = (RecyclerView) findViewById(R.id.contentList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PingGuMultiAdapter(items);

        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);

        adapter.setTextListener(textListener);
        adapter.setRatingListener(ratingListener);

        // Tapping any row, or the form's 提交 button, attempts to submit the whole form.
        class SubmitListener implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // A child click, such as the form's button, runs the same submit path; neither
                // method uses the position.
                onItemClick(baseQuickAdapter, view, position);
            }

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Example: results [12:5, 13:4] joins to 12:5;13:4. An unrated tag leaves its
                // placeholder in the string, and that blocks the post.
                String postData = joinWithSemicolon(results);
                // The check runs on the joined string, so a placeholder anywhere in results blocks
                // submission. An empty results list joins to an empty string and is posted.
                if (postData.contains("heheda")) {
                    showHUD(FAILED, "请填写完整评估项");
                } else {
                    showHUD("正在提交评估结果...");

                    // evalId is sent as ProjId and trainId as TargetId, along with the latest
                    // opinion and harvest text, each empty if never edited.
                    FormBody params = new FormBody.Builder()
                            .add("ProjId", evalId)
                            .add("TargetId", trainId)
                            .add("UserId", userName)
                            .add("harvest", PingGuXX.this.harvest)
                            .add("opinion", PingGuXX.this.opinion)
                            .add("Result", postData)
                            .build();

                    // recid and UserId also travel in the query string, alongside the form body.
                    String url = apiHost + "SWEBMB/OppleAPI/evaluation_detail_API.aspx?type=saveresult&recid=" + recId + "&UserId=" + userName;

                    // Every HUD change in this callback, success or failure, goes through
                    // runOnUiThread.
                    HttpRequester.getInstance().post(PingGuXX.this, url, params, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
                        @Override
                        public void onSuccess(String result, int id) {
                            JSONTokener jsonTokener = new JSONTokener(result);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonTokener);
                                // Only an "error" value whose string form is "0" counts as
                                // success. A body that is no JSON object, or a missing key,
                                // throws JSONException and is reported as a failure.
                                if (jsonObject.get("error").toString().equals("0")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideHUD();
                                            // hideHUD first clears the progress HUD shown when the
                                            // submit started.
                                            showHUD(SUCCESS, "提交成功");
                                        }
                                    });
                                    // This Handler is tied to the main thread, so the delayed
                                    // finish runs there 1500 ms later, after the success HUD has
                                    // been shown, and the callback thread returns at once.
                                    Handler handle = new Handler(Looper.getMainLooper());
                                    handle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            // Hands the caller back the position it passed in,
                                            // under the same key, with result code 1001.
                                            bundle.putString("position", String.valueOf(PingGuXX.this.position));
                                            intent.putExtras(bundle);
                                            setResult(1001, intent);
                                            finish();
                                        }

                                    }, 1500);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideHUD();
                                            showHUD(FAILED, "提交评估信息失败，请稍后再试");
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that fails to parse is reported the same way as a
                                // network failure.
                                onFailure();
                            }
                        }

                        @Override
                        public void onFailure() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideHUD();
                                    showHUD(FAILED, "提交评估信息失败，请稍后再试");
                                }
                            });
                        }
                    });
                }
            }
        }
        SubmitListener submit = new SubmitListener();
        // One instance is registered for both events, so row taps and child-view clicks share the
        // same submit logic.
        adapter.setOnItemClickListener(submit);
        adapter.setOnItemChildClickListener(submit);
    }

    public final void loadItems() {
        showHUD();
        String url = apiHost + "SWEBMB/OppleAPI/evaluation_detail_API.aspx?type=getcont&recid=" + recId + "";
        // The load uses requestWithRetry, while the submit uses a single post.
        HttpRequester.getInstance().requestWithRetry(PingGuXX.this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result, int id) {
                // An empty body shows a warning and adds no rows, so the empty view stays visible.
                if (!result.isEmpty()) {
                    hideHUD();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray listArr = jsonObject.getJSONArray("list");
                        for (int i = 0; i < listArr.length(); i++) {
                            // Each section becomes a type 3 header row with its title;
                            // ratingListener counts these rows to map a row position to a results
                            // index.
                            PingGuMultiItem item = new PingGuMultiItem(
                                    listArr.getJSONObject(i).getString("title"),
                                    "0",
                                    "0",
                                    "",
                                    "",
                                    3
                            );
                            items.add(item);
                            // Every tag of every section, 总评 included, adds one type 1 row and one
                            // placeholder entry to results. So results holds exactly one entry per
                            // tag row, in display order.
                            JSONArray tagArr = listArr.getJSONObject(i).getJSONArray("taglist");
                            if (!listArr.getJSONObject(i).getString("title").equals("总评")) {
                                for (int j = 0; j < tagArr.length(); j++) {
                                    PingGuMultiItem tagItem = new PingGuMultiItem(
                                            tagArr.getJSONObject(j).getString("tagtitle"),
                                            tagArr.getJSONObject(j).getString("tagid"),
                                            "0",
                                            "",
                                            "",
                                            1
                                    );
                                    items.add(tagItem);
                                    results.add("heheda");
                                }
                            } else {
                                for (int j = 0; j < tagArr.length(); j++) {
                                    PingGuMultiItem tagItem = new PingGuMultiItem(
                                            tagArr.getJSONObject(j).getString("tagtitle"),
                                            tagArr.getJSONObject(j).getString("tagid"),
                                            "0",
                                            "",
                                            "",
                                            1
                                    );
                                    items.add(tagItem);
                                    results.add("heheda");
                                }
                            }
                        }

                        // A single type 2 row closes the list. It adds no results entry and comes
                        // after every tag, so it never shifts a tag's results index.
                        PingGuMultiItem summaryRow = new PingGuMultiItem(
                                "zongping",
                                "zongping",
                                "",
                                "",
                                "",
                                2
                        );
                        items.add(summaryRow);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main thread, so the adapter refreshes only after
                                // every row, the summary row included, is in place.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        // On a parse error no refresh is posted and no message is shown; any rows
                        // appended before the error stay in items.
                        e.printStackTrace();
                    }
                } else {
                    showHUD(WARNING, "无可评估项");
                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load shows this message, and items stays empty.
                        showHUD(FAILED, "获取评估信息失败，请稍后再试");
                    }
                });
            }
        });
    }

    /**
     * Puts ; between entries and none after the last. An empty list gives an empty string, and a
     * single entry is returned as it is.
     */
    public final String joinWithSemicolon(List<String> strings) {
        String result = "";
        for (int i = 0; i < strings.size(); i++) {
            if (i == strings.size() - 1) {
                result += strings.get(i);
            } else {
                result += strings.get(i) + ";";
            }
        }
        return result;
    }

}
