/*
 * Shows a paged list of evaluations for the signed-in student: face-to-face courses when the
 * launching intent's "type" extra is "msk", training classes otherwise. onCreate picks the title
 * and the matching pair of store keys, then setupViews wires the adapter and pull-to-refresh and
 * either restores a stored list or starts a refresh. requestPage fetches ten rows per page,
 * advances pageIndex, stores the accumulated JSON and its index under the chosen keys, and hands
 * the new rows to appendItems. Tapping a row opens PingGuXX, whose result marks that row's score.
 */
package com.valnevan.mac.jzpx.Pages.Assessment.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.adapter.PingGuAdapter;
import app.assessment.model.PingGuEntry;
import app.base.DividerItemDecoration;
import app.common.AppUtils;
import app.net.HttpRequester;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingGuList extends BaseActivity {
    public RecyclerView recyclerView;
    public PullRefreshLayout refreshLayout;

    public PingGuAdapter adapter;
    /**
     * Backing rows for the adapter; the adapter is built over this same list, so it is only
     * cleared and appended to, never replaced.
     */
    public ArrayList<PingGuEntry> items = new ArrayList<>();
    /**
     * Every row fetched since the last pull-down, as raw JSON; this is what gets stored, so a
     * later launch can rebuild items from it.
     */
    public JSONArray cachedList;

    public SharedPreferences prefs;
    public String baseUrl;
    public String stuNo;
    public String type;

    public String mskListKey = "mspingulist";
    public String mskIndexKey = "mspingulistindex";
    public String pxListKey = "pxpingulist";
    public String pxIndexKey = "pxpingulistindex";
    /**
     * Set in onCreate to the msk or px pair, so refresh clears and startup reads only the store
     * entries of the current type.
     */
    public String cacheKey;
    public String indexKey;
    /**
     * Zero-based index of the next page to request; after a restore it resumes from the stored
     * value.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinggu_list);
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        baseUrl = getString(R.string.API);
        // When no name is saved, requests still go out, with an empty stu_no parameter.
        stuNo = prefs.getString("name", "");

        type = getIntent().getExtras().get("type").toString();
        if (type.equals("msk")) {
            setTitleBar(PingGuList.this, "面授课评估");
            cacheKey = mskListKey;
            indexKey = mskIndexKey;
        } else {
            setTitleBar(PingGuList.this, "培训班评估");
            cacheKey = pxListKey;
            indexKey = pxIndexKey;
        }
        recyclerView = findViewById(R.id.contentList);
        refreshLayout = findViewById(R.id.refreshLayout2);
        // setupViews runs 210 ms later on the main thread and is skipped if the activity is
        // already finishing; until then adapter is null.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                setupViews();
            }
        }, 210);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequester.getInstance().cancelRequest();
        // Whichever indicator is active is stopped, so none is left running after the pending
        // request is cancelled.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PingGuXX is started with request code 1000; result code 1001 carries back the row
        // position as a string, e.g. "3", which is parsed to give row 3 the score "5" and redraw
        // only that row.
        if ((requestCode == 1000) && (resultCode == 1001)) {
            String position = data.getStringExtra("position");
            int pos = Integer.parseInt(position);
            items.get(pos).setScore("5");
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Builds each entry from the title, EvalId, trainid and iseval fields (optString gives an
     * empty string for a missing field) and appends it. The adapter update is posted to the main
     * thread because this can be called from the request callback; mode picks the indicator to
     * stop, and OTHER, used when restoring the store, stops none.
     */
    public final void appendItems(JSONArray list, int mode) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            final PingGuEntry entry = new PingGuEntry(o.optString("title"), o.optString("EvalId"), o.optString("trainid"), o.optString("iseval"));
            items.add(entry);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == PULLDOWN) {
                    refreshLayout.finishRefresh();
                } else if (mode == PULLUP) {
                    refreshLayout.finishLoadMore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests page pageIndex with ten rows, using type=offline for msk and type=class otherwise.
     * For example, with pageIndex 2 a pull-up asks for P_Index=2, merges the reply into the 20
     * cached rows and stores index "3".
     */
    public final void requestPage(final int mode) {
        String webUrl;
        if (type.equals("msk")) {
            webUrl = baseUrl + "SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=offline&stu_no=" + stuNo + "&P_size=10&P_Index=" + pageIndex;
        } else {
            webUrl = baseUrl + "SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=class&stu_no=" + stuNo + "&P_size=10&P_Index=" + pageIndex;
        }
        HttpRequester.getInstance().requestWithRetry(this, webUrl, mode, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String resultString, int id) {
                // An empty body adds no rows and leaves pageIndex unchanged; a pull-down still
                // redraws, so the cleared list shows its empty view.
                if (resultString.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (mode == PULLDOWN) {
                                adapter.notifyDataSetChanged();
                                refreshLayout.finishRefresh();
                            } else if (mode == PULLUP) {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    JSONArray list = jsonObject.getJSONArray("list");
                    // The page counter advances once per body that holds a list array.
                    pageIndex++;
                    // A pull-down starts the cache over from this page, while the other modes
                    // append to what was cached before.
                    if (mode == PULLDOWN) {
                        cachedList = list;
                    } else {
                        cachedList = AppUtils.mergeJsonArrays(cachedList, list);
                    }
                    // Both entries are written with the same third argument, 60*60*24 = 86400,
                    // after every page, so the stored index always matches the stored list.
                    if (type.equals("msk")) {
                        MyApp.getDatabase().put(mskListKey, cachedList, 60 * 60 * 24);
                        MyApp.getDatabase().put(mskIndexKey, String.valueOf(pageIndex), 60 * 60 * 24);
                    } else {
                        MyApp.getDatabase().put(pxListKey, cachedList, 60 * 60 * 24);
                        MyApp.getDatabase().put(pxIndexKey, String.valueOf(pageIndex), 60 * 60 * 24);
                    }
                    appendItems(list, mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // A failed pull-down hides the whole refresh layout, while a failed
                        // load-more keeps the rows already shown.
                        if (mode == PULLDOWN) {
                            refreshLayout.finishRefresh();
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        showHUD(FAILED, "获取评估列表失败，请稍后再试");
                    }
                });
            }
        });
    }

    public final void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(PingGuList.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext(), LinearLayoutManager.VERTICAL));
        adapter = new PingGuAdapter(items);
        // The empty view appears while items has no rows, for instance before the first page
        // arrives.
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a network connection the detail screen is not opened at all.
                if (!AppUtils.isNetworkAvailable(PingGuList.this)) {
                    showHUD(FAILED, "当前不可用");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(PingGuList.this, PingGuXX.class);
                intent.putExtra("type", type);
                intent.putExtra("title", items.get(position).getTitle());
                // recid and EvalId both carry the entry's key.
                intent.putExtra("recid", items.get(position).getKey());
                intent.putExtra("EvalId", items.get(position).getKey());
                intent.putExtra("trainid", items.get(position).getNote());
                // The position goes out as a string and comes back in onActivityResult to find the
                // row to update.
                intent.putExtra("position", String.valueOf(position));
                startActivityForResult(intent, 1000);
            }
        });
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);
        AppUtils.setupRefreshLayout(refreshLayout, getBaseContext(), mskListKey);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reset when it has rows or a page was received. It clears the page
                // counter and both stored keys and cancels any request in flight, so an older page
                // cannot land in the emptied list.
                if (items.size() > 0 || pageIndex > 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 0;
                    MyApp.getDatabase().remove(cacheKey);
                    MyApp.getDatabase().remove(indexKey);
                    HttpRequester.getInstance().cancelRequest();
                }
                // With the counter reset or already zero, this always fetches page 0.
                requestPage(PULLDOWN);
            }

            @Override
            public void onLoadMore() {
                // Load-more requests the page at the current pageIndex without clearing anything.
                requestPage(PULLUP);
            }
        });
        // Show the cached list only when both the list and its page index are stored
        boolean noJsonList = MyApp.getDatabase().getAsJSONArray(cacheKey) == null;
        boolean noJsonIndex = MyApp.getDatabase().getAsString(indexKey) == null;
        if (noJsonList | noJsonIndex) {
            refreshLayout.autoRefresh();
        } else {
            cachedList = MyApp.getDatabase().getAsJSONArray(cacheKey);
            // The stored index is the decimal string written by requestPage, so the restored
            // counter continues where the last stored page left off.
            pageIndex = Integer.parseInt(MyApp.getDatabase().getAsString(indexKey));
            // OTHER stops no indicator, since no refresh is running when the stored list is shown.
            appendItems(cachedList, OTHER);
        }
    }
}
