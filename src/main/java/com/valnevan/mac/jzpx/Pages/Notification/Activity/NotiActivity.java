package com.valnevan.mac.jzpx.Pages.Notification.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.DividerItemDecoration;
import app.common.AppUtils;
import app.net.HttpRequester;
import app.notice.adapter.NoticeAdapter;
import app.model.InfoTriple;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists notices 10 per request. The merged list and the page index are cached so the list can be
 * restored without a request.
 */
public class NotiActivity extends BaseActivity {
    private SharedPreferences prefs;
    private String userName;

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;

    private ArrayList<InfoTriple> items = new ArrayList<>();
    /**
     * refreshRequest and loadMoreRequest are request-type codes. They are passed to
     * requestWithRetry and compared with the state in onSuccess.
     */
    private int refreshRequest = 1;
    private int loadMoreRequest = 2;

    private String listCacheKey = "tongzhitonggaolist";
    private String indexCacheKey = "tongzhitonggaoindex";
    /**
     * Counts the pages received and is sent as P_Index, so the first request asks for index 0.
     */
    private int pageIndex = 0;
    private JSONArray pageData;
    private JSONArray cachedList;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userName = prefs.getString("name", "");
        setTitleBar(this, "通知公告");
        recyclerView = (RecyclerView) findViewById(R.id.contentList);
        refreshLayout = findViewById(R.id.refreshLayout2);

        setupViews();
    }

    private class ListCallback implements HttpRequester.ResultCallback {
        private final NotiActivity activity;
        private final int requestType;

        ListCallback(NotiActivity activity, int requestType) {
            this.activity = activity;
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(String result, final int state) {
            // An empty body only ends the spinner. The list, the index and the cache stay
            // unchanged.
            if (result.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == refreshRequest) {
                            refreshLayout.finishRefresh();

                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            } else {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    pageData = resultObject.getJSONArray("list");
                    // The index is incremented before caching, so the stored value is the next
                    // index to request. After two pages it is 2.
                    pageIndex++;
                    // A refresh replaces the cached list and a load-more appends to it.
                    if (state == refreshRequest) {
                        cachedList = pageData;
                    } else {
                        cachedList = AppUtils.mergeJsonArrays(cachedList, pageData);
                    }

                    // The list and the index are written together because startup restores from
                    // the cache only when both exist.
                    MyApp.getDatabase().put(listCacheKey, cachedList, 86400);
                    MyApp.getDatabase().put(indexCacheKey, String.valueOf(pageIndex), 86400);
                    addItems(pageData, state);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
        }

        @Override
        public void onFailure() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed refresh also hides the whole refresh layout.
                    if (requestType == refreshRequest) {
                        refreshLayout.finishRefresh();
                        refreshLayout.setVisibility(View.GONE);

                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    showHUD(FAILED, "获取通知通告列表失败，请稍后再试");
                }
            });
        }
    }

    /**
     * Appends one row per entry. Every entry must be a JSON object, and missing fields become
     * empty strings.
     */
    private void addItems(final JSONArray pageData, final int requestType) {
        for (int i = 0; i < pageData.length(); i++) {
            JSONObject item = pageData.optJSONObject(i);
            InfoTriple infoTriple = new InfoTriple(
                    item.optString("msg_id"),
                    item.optString("message_title"),
                    item.optString("message_date"));
            items.add(infoTriple);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A restore from the cache passes OTHER, so neither finish call runs.
                if (requestType == refreshRequest) {
                    refreshLayout.finishRefresh();
                } else if (requestType == loadMoreRequest) {
                    refreshLayout.finishLoadMore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void requestList(final int requestType) {
        String url = getString(R.string.API);
        // With pageIndex 2 the query is P_Size=10&P_Index=2.
        url += "SWEBMB/OppleAPI/myNewslist_API.aspx?P_Size=10&P_Index=" + pageIndex;

        HttpRequester.getInstance().requestWithRetry(this, url, requestType, new ListCallback(this, requestType));
    }

    private void setupViews() {
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter(items);

        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Online, every row opens. Offline, a row opens only when PeixunDTXX's cache key
                // msg_id + "dongtai" has an entry.
                if (AppUtils.isNetworkAvailable(NotiActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClass(NotiActivity.this, PeixunNotiXXWeb.class);
                    intent.putExtra("msg_id", items.get(position).getFirst());
                    startActivity(intent);
                } else {
                    // Offline: open only if the message is cached
                    if (MyApp.getDatabase().getAsJSONObject(items.get(position).getFirst() + "dongtai") != null) {
                        Intent intent = new Intent();
                        intent.setClass(NotiActivity.this, PeixunNotiXXWeb.class);
                        intent.putExtra("msg_id", items.get(position).getFirst());
                        startActivity(intent);
                    } else {
                        showHUD(WARNING, "当前不可用");
                    }
                }

            }
        });

        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);
        AppUtils.setupRefreshLayout(refreshLayout, this, listCacheKey);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // The state is reset only when rows exist or a page was received. The rows are
                // taken off the list at once, and the reload starts from index 0.
                if (items.size() > 0 || pageIndex > 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 0;
                    MyApp.getDatabase().remove(listCacheKey);
                    MyApp.getDatabase().remove(indexCacheKey);
                    HttpRequester.getInstance().cancelRequest();
                }
                requestList(refreshRequest);
            }

            @Override
            public void onLoadMore() {
                requestList(loadMoreRequest);
            }
        });
        // Use the cached list only when both the list and the page index are cached
        if (MyApp.getDatabase().getAsJSONArray(listCacheKey) == null | MyApp.getDatabase().getAsString(indexCacheKey) == null) {
            refreshLayout.autoRefresh();
        } else {
            cachedList = MyApp.getDatabase().getAsJSONArray(listCacheKey);
            // The stored index must parse as an integer. Restoring it lets load-more continue
            // after the cached pages.
            pageIndex = Integer.parseInt(MyApp.getDatabase().getAsString(indexCacheKey));
            addItems(cachedList, OTHER);
        }
    }
}
