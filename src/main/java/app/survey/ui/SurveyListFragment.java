/*
 * Lists training surveys fetched page by page from the server. The rows received and the next page
 * index are kept in the MyApp database, so a later visit can show them without a request.
 * setupList either restores both cached values or starts a refresh. Refresh and load-more both
 * call requestPage, and its RequestCallback parses the list array, advances pageIndex, stores the
 * merged rows and passes the new page to parseList. parseList appends the rows and finishes the
 * pull indicator on the UI thread. Tapping a row opens the survey page when the network is up, and
 * hiding or destroying the fragment cancels the pending request.
 */
package app.survey.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.base.DividerItemDecoration;
import app.base.fragment.BaseFragment;
import app.common.AppUtils;
import app.model.quad.Quadruple;
import app.net.HttpRequester;
import app.survey.adapter.PingguAdapter;

import com.valnevan.mac.jzpx.Pages.Questionnaire.Activity.PeixunWJXXWeb;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyListFragment extends BaseFragment {

    public View rootView;
    
    /**
     * This is the list the adapter was built with. parseList appends to it and a refresh clears
     * it, so changes need notifyDataSetChanged to show.
     */
    public ArrayList<Quadruple> items = new ArrayList<>();
    public PullRefreshLayout    refreshLayout;

    public    RecyclerView        recyclerView;
    public    PingguAdapter       adapter;
    public SharedPreferences prefs;
    public String userName;

    /**
     * refreshPage and loadMorePage are fixed mode codes, 1 and 2, passed as request codes; they
     * are not page numbers. pageIndex is the P_Index of the next page to fetch, which equals the
     * number of pages received since the last reset.
     */
    public int pageIndex,refreshPage,loadMorePage;
    /**
     * cachedData holds every row received since the last refresh; pageData holds only the latest
     * page.
     */
    public JSONArray cachedData,pageData;

    /**
     * Keys for the cached rows and the cached page index; the two are always written and removed
     * together.
     */
    public String listCacheKey,indexCacheKey;

    public SurveyListFragment() {
        items = new ArrayList<>();
        refreshPage = 1;
        loadMorePage = 2;
        listCacheKey = "diaocahwenjuanlist";
        indexCacheKey = "diaocahwenjuanindex";
        pageIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wj, container, false);
        prefs = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Sent as stu_no in every request; it is an empty string when no name is stored.
        userName = prefs.getString("name", "");
        setTitleBar(rootView,"调查问卷");
        recyclerView = rootView.findViewById(R.id.contentList);
        refreshLayout = rootView.findViewById(R.id.refreshLayout2);
        // setupList needs recyclerView and refreshLayout found first, because it configures both.
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request is cancelled first, so no callback arrives after the indicator is stopped.
        HttpRequester.getInstance().cancelRequest();
        // Whichever of the two indicators isn't refreshing gets finishLoadMore, whether or not a
        // load-more was running.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding does anything; showing the fragment again does not reload the list.
        if (hidden) {
            HttpRequester.getInstance().cancelRequest();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }

    public final void setupList() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PingguAdapter(items);
        // The empty view shows while items is empty, for example before the first page arrives.
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When offline, a tap shows a warning instead of opening the survey.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PeixunWJXXWeb.class);
                    // Maps the row to the extras: first is the title, third (clspro_projetid) is
                    // recid, second (cls_no) is clsNo, and the row position is passed as a string.
                    intent.putExtra("title", items.get(position).getFirst());
                    intent.putExtra("recid", items.get(position).getThird());
                    intent.putExtra("clsNo", items.get(position).getSecond());
                    intent.putExtra("position", String.valueOf(position));
                    startActivityForResult(intent, 1000);
                }else {
                    showHUD(WARNING, "当前不可用");
                }
            }
        });
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);
        AppUtils.setupRefreshLayout(refreshLayout,getContext(),listCacheKey);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Rows, cache and index are reset and any pending request is cancelled when rows
                // are shown or a page was received, so a refresh always asks for the first page.
                if (items.size() > 0 || pageIndex > 0) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 0;
                    MyApp.getDatabase().remove(listCacheKey);
                    MyApp.getDatabase().remove(indexCacheKey);
                    HttpRequester.getInstance().cancelRequest();
                }

                // After a reset pageIndex is 0, so this asks for P_Index=0 with mode code 1.
                requestPage(refreshPage);
            }

            @Override
            public void onLoadMore() {
                // Uses the current pageIndex. After one successful page it is 1, so this requests
                // server page 1, and the result is merged into the cache.
                requestPage(loadMorePage);
            }
        });

        // The cache is used only when both the rows and the index are stored; if either is
        // missing, the list refreshes from the start.
        if ((MyApp.getDatabase().getAsJSONArray(listCacheKey) == null) | (MyApp.getDatabase().getAsString(indexCacheKey) == null)) {
            refreshLayout.autoRefresh();
        } else {
            cachedData = MyApp.getDatabase().getAsJSONArray(listCacheKey);
            // Restoring the index lets load-more continue after the cached pages. For example, a
            // stored "3" makes the next request use P_Index=3.
            pageIndex = Integer.parseInt(MyApp.getDatabase().getAsString(indexCacheKey));
            // When OTHER equals neither mode code, parseList finishes no indicator and only
            // notifies the adapter.
            parseList(cachedData, OTHER);
        }
    }

    /**
     * 解析数据源
     * @param pageData 返回列表
     * @param page 页码：首页/次页
     */
    public final void parseList(JSONArray pageData, final int page) {
        // Each JSON row becomes a Quadruple of title, cls_no, clspro_projetid and iseval, in that
        // order; a missing key becomes an empty string.
        for (int i = 0; i < pageData.length(); i++) {
            JSONObject row = pageData.optJSONObject(i);
            Quadruple quad = new Quadruple(row.optString("title"), row.optString("cls_no"), row.optString("clspro_projetid"), row.optString("iseval"));
            items.add(quad);
        }

        // While the fragment is not visible, rows are still appended, but the indicator and the
        // adapter are left alone.
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (page == refreshPage) {
                        refreshLayout.finishRefresh();
                    } else if (page == loadMorePage) {
                        refreshLayout.finishLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 请求新url，更新本地数据源
     * @param page 页码：首页/次页
     */
    public final void requestPage(int page) {
        // The page size is always 10 and the index comes from pageIndex, not from page. For
        // example, after two received pages this asks for P_Size=10&P_Index=2.
        String url = getString(R.string.API) + "SWEBMB/OppleAPI/clspro_list_API.aspx?stu_no=" + userName + "&P_Size=10&P_Index=" + pageIndex;
        // page is both the request code the requester hands back and the mode stored in the
        // callback.
        HttpRequester.getInstance().requestWithRetry(getActivity(), url, page, new RequestCallback(this, page));
    }

    /**
     * 请求回调实现类
     */
    private class RequestCallback implements HttpRequester.ResultCallback {

        private final SurveyListFragment fragment;
        private final int requestedPage;

        RequestCallback(SurveyListFragment fragment, int requestedPage) {
            this.fragment = fragment;
            this.requestedPage = requestedPage;
        }

        /**
         * reqCode is the code given back by HttpRequester, and it decides between replacing and
         * merging the cache.
         */
        public void onSuccess(String result, int reqCode) {

            // An empty body only stops the indicator. pageIndex and the cache stay unchanged, so
            // the next attempt asks for the same page.
            if (result.isEmpty()) {
                if (fragment.isVisible()) {
                    fragment.getActivity().runOnUiThread(new RefreshRunnable(this, reqCode));
                }
                return;
            }

            JSONObject jo = null;
            try {
                jo = new JSONObject(result);
                fragment.pageData = jo.getJSONArray("list");
                // pageIndex advances only after a response with a "list" array parses, so an empty
                // or failed response repeats the same index next time; a failed parse is reported
                // as a failure.
                fragment.pageIndex += 1;
                // A refresh replaces the cached rows and a load-more appends to them. For example,
                // 10 cached rows plus a page of 10 give 20 rows stored with index "2".
                if (reqCode == fragment.refreshPage) {
                    fragment.cachedData = fragment.pageData;
                } else {
                    fragment.cachedData = AppUtils.mergeJsonArrays(fragment.cachedData, fragment.pageData);
                }
                // Both values are stored with the same 86400 lifetime argument, so rows and index
                // are saved in step.
                MyApp.getDatabase().put(fragment.listCacheKey, fragment.cachedData, 86400);
                MyApp.getDatabase().put(fragment.indexCacheKey, String.valueOf(fragment.pageIndex), 86400);
                // Only the new page is passed on, because the earlier rows are already in items; a
                // refresh cleared items beforehand.
                fragment.parseList(fragment.pageData, reqCode);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure();
            }
        }

        /**
         * If the fragment is not visible when the request fails, the indicator and message are
         * skipped.
         */
        public void onFailure() {
            if (fragment.isVisible()) {
                fragment.getActivity().runOnUiThread(new FailRunnable(this));
            }
        }

        /**
         * 类型：内部类
         * 功能：refresh线程
         */
        private class RefreshRunnable implements Runnable {
            private final RequestCallback callback;
            private final int requestedPage;

            RefreshRunnable(RequestCallback callback, int requestedPage) {
                this.callback = callback;
                this.requestedPage = requestedPage;
            }

            public void run() {
                // Mode code 1 finishes the refresh; any other code finishes load-more.
                if (requestedPage == callback.fragment.refreshPage) {
                    callback.fragment.refreshLayout.finishRefresh();
                } else {
                    callback.fragment.refreshLayout.finishLoadMore();
                }
            }
        }

        /**
         * 类型：内部类
         * 功能：Fail线程
         */
        private class FailRunnable implements Runnable {
            private final RequestCallback callback;

            FailRunnable(RequestCallback callback) {
                this.callback = callback;
            }

            public void run() {
                // A failed refresh stops the indicator and hides the whole refresh layout, list
                // included. A failed load-more only stops its indicator.
                if (callback.requestedPage == callback.fragment.refreshPage) {
                    callback.fragment.refreshLayout.finishRefresh();
                    callback.fragment.refreshLayout.setVisibility(View.GONE);
                } else {
                    callback.fragment.refreshLayout.finishLoadMore();
                }
                // showHUD belongs to the enclosing fragment and runs here on the UI thread in both
                // cases.
                showHUD(FAILED, "获取调查问卷列表失败，请稍后再试");
            }
        }

    }
}
