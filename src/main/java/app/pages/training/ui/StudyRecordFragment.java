/*
 * Shows the user's paged training-course records, with pull-to-refresh and load-more, and opens a
 * detail screen for a tapped row. setupList either restores the list and page counter from MyApp's
 * database or starts a refresh. requestPage fetches ten rows at page pageIndex, advances the
 * counter, saves the merged list and the counter, and hands the new page to parseItems. parseItems
 * appends rows to items, the list shared with the adapter, and ends the matching indicator on the
 * UI thread.
 */
package app.pages.training.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pages.training.adapter.CourseRecordAdapter;
import app.training.model.TrainingCourse;
import app.base.DividerItemDecoration;
import app.base.fragment.BaseFragment;
import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Pages.StudyHistory.Activity.PeixunXXJLWeb;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecordFragment extends BaseFragment  {
    private View rootView;
    private ArrayList<TrainingCourse> items = new ArrayList<>();
    private CourseRecordAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * refreshPage and loadMorePage are request-type codes that tell parseItems and the callbacks
     * which indicator to end; the page actually fetched comes from pageIndex.
     */
    private int refreshPage = 1;
    private int loadMorePage = 2;
    private PullRefreshLayout refreshLayout;
    /**
     * Holds the most recent page's array, overwritten on each successful response.
     */
    private JSONArray listData;
    private String listCacheKey = "xuexijilulist";
    /**
     * The two cache keys are written together after each page, and setupList restores from the
     * cache only when both are present.
     */
    private String indexCacheKey = "xuexijiliindex";
    /**
     * Index of the next page to request, starting at 0 and raised by one after each parsed
     * response.
     */
    private int pageIndex = 0;
    /**
     * Every row fetched since the last refresh, kept as one array so that it can be cached and
     * restored.
     */
    private JSONArray cachedData;
    public SharedPreferences preferences;
    public String userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wj, container, false);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        this.userName = preferences.getString("name", "");
        this.setTitleBar(rootView, "学习记录");
        recyclerView = rootView.findViewById(R.id.contentList);
        refreshLayout = rootView.findViewById(R.id.refreshLayout2);
        setupList();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequester.getInstance().cancelRequest();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            HttpRequester.getInstance().cancelRequest();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }
    private void setupList() {
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        adapter = new CourseRecordAdapter(items);
        adapter.setEmptyView(R.layout.view_empty,(ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Intent intent = new Intent();
                    intent.setClass(StudyRecordFragment.this.getActivity(), PeixunXXJLWeb.class);
                    // The tapped row's clsno is passed to the detail screen; nothing is opened
                    // when the network check fails.
                    intent.putExtra("clsno", items.get(position).getClsNo());
                    startActivityForResult(intent, 1000);
                }else {
                    showHUD(WARNING,"当前不可用");
                }
            }
        });
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);
        AppUtils.setupRefreshLayout(refreshLayout, this.getContext(), listCacheKey);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Reset when rows exist or a page was fetched: clear rows and cache, restart paging
                // from 0, and cancel any in-flight request so its response is not merged.
                if (items.size() > 0 || pageIndex > 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 0;
                    MyApp.getDatabase().remove(listCacheKey);
                    MyApp.getDatabase().remove(indexCacheKey);
                    HttpRequester.getInstance().cancelRequest();
                }
                // requestPage reads pageIndex, which is already 0 after a reset.
                requestPage(refreshPage);
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches the page at the current pageIndex; after one refresh that is
                // 1, so P_Index=1.
                requestPage(loadMorePage);
            }
        });
        // Load from the network unless both the list and its page index are cached
        boolean indexEmpty = false;
        boolean cacheEmpty = MyApp.getDatabase().getAsJSONArray(listCacheKey) == null;
        if (MyApp.getDatabase().getAsString(indexCacheKey) == null) {
            indexEmpty = true;
        }
        // With a full cache, pageIndex resumes where the last session stopped, so the next
        // load-more continues after the cached rows.
        if (cacheEmpty | indexEmpty) {
            refreshLayout.autoRefresh();
        } else {
            cachedData = MyApp.getDatabase().getAsJSONArray(listCacheKey);
            pageIndex = Integer.parseInt(MyApp.getDatabase().getAsString(indexCacheKey));
            // OTHER matches neither request code, so parseItems only redraws and ends no
            // indicator.
            parseItems(cachedData, OTHER);
        }
    }
    //解析数据
    private void parseItems(JSONArray listData, final int pageType) {
        for (int i = 0; i < listData.length(); i++) {
            JSONObject item = listData.optJSONObject(i);
            // Each JSON key maps to one TrainingCourse field; a missing string key gives "" and a
            // missing state gives 0, which leaves that credit group hidden.
            TrainingCourse model = new TrainingCourse(item.optString("clsno"), item.optString("cls_name"), item.optString("bx_credit"), item.optString("clscredit"), item.optString("xx_credit"), item.optString("Credit_xx"), item.optString("cls_cmnt"), item.optInt("state_bx"), item.optInt("state_xx"), item.optString("typename"));
            items.add(model);
        }
        // Rows are appended even while the fragment is hidden; only the indicator and redraw wait
        // for visibility.
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A load-more response ends the load-more indicator, a refresh ends the
                    // refresh indicator, and an OTHER restore ends neither.
                    if (pageType == refreshPage) {
                        refreshLayout.finishRefresh();
                    } else if (pageType == loadMorePage) {
                        refreshLayout.finishLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * 请求数据
     */
    private void requestPage(final int requestType) {
        // Each page holds up to ten rows; with pageIndex 2 the request asks for rows 21 to 30 if
        // the server counts pages from 0.
        String url = getString(R.string.API) + "SWEBMB/OppleAPI/clsRecordlist_API.aspx?stu_no=" + userName + "&P_Size=10&P_Index=" + pageIndex;
        HttpRequester.getInstance().requestWithRetry(getActivity(), url,requestType, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result,int requestType) {
                // An empty body leaves pageIndex and the cache unchanged, so the same page is
                // requested again next time.
                if (result.isEmpty()) {
                    if (isVisible()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Visibility is checked again because the runnable runs later,
                                // when the fragment may already be hidden.
                                if (isVisible()) {
                                    // Inside onSuccess, requestType is the value the callback
                                    // receives, not the outer parameter.
                                    if (requestType == refreshPage) {
                                        refreshLayout.finishRefresh();
                                    } else {
                                        refreshLayout.finishLoadMore();
                                    }
                                }
                            }
                        });

                    }
                   } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        listData = jsonObject.getJSONArray("list");
                        // The counter advances only after "list" parses, so a failed page is not
                        // skipped.
                        pageIndex++;
                        if (requestType == refreshPage) {
                            // A refresh replaces the cached array; a load-more appends the new
                            // page to it with mergeJsonArrays.
                            cachedData = listData;
                        } else {
                            cachedData = AppUtils.mergeJsonArrays(cachedData, listData);
                        }
                        MyApp.getDatabase().put(listCacheKey, cachedData, 86400);
                        // The counter is saved as a string because setupList reads it back with
                        // getAsString and Integer.parseInt.
                        MyApp.getDatabase().put(indexCacheKey, String.valueOf(pageIndex), 86400);
                        // Only the new page is parsed, because earlier pages are already in items.
                        parseItems(listData,requestType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error is handled the same way as a failed request.
                        onFailure();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (isVisible()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestType == refreshPage) {
                                refreshLayout.finishRefresh();
                                // A failed refresh leaves the layout shown, so the list can be
                                // pulled again. A failed load-more keeps its rows.
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            // The failure message is shown for both request types, after the
                            // indicator is stopped.
                            showHUD(FAILED, "获取调查问卷列表失败，请稍后再试");
                        }
                    });
                }
            }
        });
    }
}
