/*
 * Shows the user's training news as a paged list, ten rows per request, with pull-to-refresh and
 * load-more. setupList restores the list and page index from the app cache when both are present,
 * and otherwise starts a refresh. loadPage sends pageIndex to the server. DongtaiLoadCallback
 * parses the reply, advances pageIndex, updates the cache and calls addItems. addItems appends
 * rows to items and, when the fragment is visible, stops the matching spinner on the UI thread.
 * Tapping a row opens PeixunDTXX with that row's msg_id.
 */
package app.ui.dongtai.list;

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
import app.net.HttpRequester;
import app.ui.dongtai.adapter.DongtaiAdapter;
import app.notice.model.StringQuad;

import com.valnevan.mac.jzpx.Pages.News.Activity.PeixunDTXX;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DongtaiListFragment extends BaseFragment {
    public SharedPreferences prefs;
    public View rootView;
    public RecyclerView recyclerView;
    public PullRefreshLayout refreshLayout;
    public DongtaiAdapter adapter;
    /**
     * Rows shown by the adapter. addItems appends to this list, onRefresh clears it, and the
     * adapter is told to redraw through notifyDataSetChanged.
     */
    public ArrayList<StringQuad> items = new ArrayList();
    public String userName;
    /**
     * Number of pages received since the last reset, sent as P_Index. For example, after two
     * successful loads it is 2, so the next load-more asks for P_Index=2.
     */
    public int pageIndex;
    /**
     * The "list" array from the latest reply, set by the callback before addItems reads it.
     */
    public JSONArray listData;
    /**
     * All rows received since the last refresh, kept in the same form as they are written to the
     * cache under listCacheKey.
     */
    public JSONArray cachedData;
    /**
     * These two mode values travel with each request and come back to the callback. There they
     * choose which spinner to stop and whether the cache is replaced or extended.
     */
    public int refreshMode = 1;
    public int loadMoreMode = 2;
    /**
     * The list is restored only when both keys are present. The callback writes them together,
     * each with an 86400-second lifetime.
     */
    public String listCacheKey = "dongtalist";
    public String indexCacheKey = "dongtaiindex";

    public DongtaiListFragment() {
        this.pageIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_dt, container, false);
        this.prefs = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // An empty string here means no stored name. It is still placed in the request URL as
        // stu_no.
        this.userName = this.prefs.getString("name", "");
        setTitleBar(this.rootView, "培训动态");
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.contentList);
        this.refreshLayout = (PullRefreshLayout) this.rootView.findViewById(R.id.refreshLayout2);
        // Must run after recyclerView and refreshLayout are found, because it may call autoRefresh
        // straight away.
        setupList();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels through the shared requester, then closes whichever spinner might be open. When
        // no refresh is running, finishLoadMore is called even if no load-more is active.
        HttpRequester.getInstance().cancelRequest();
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.finishRefresh();
        } else {
            this.refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding does any work. Showing the fragment again does not reload the list.
        if (hidden) {
            HttpRequester.getInstance().cancelRequest();
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.finishRefresh();
            } else {
                this.refreshLayout.finishLoadMore();
            }
        }
    }

    public final void setupList() {
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new DongtaiAdapter(this.items);
        // The empty view is placed in the RecyclerView's parent and appears while items has no
        // rows.
        this.adapter.setEmptyView(R.layout.view_empty, (ViewGroup) this.recyclerView.getParent());
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Offline, the details open only if they were cached before
                if (!AppUtils.isNetworkAvailable(DongtaiListFragment.this.getContext())) {
                    // The detail cache key is the row's msg_id followed by "dongtai". For example,
                    // id "57" is looked up as "57dongtai".
                    if (MyApp.getDatabase().getAsJSONObject(DongtaiListFragment.this.items.get(position).getFirst() + "dongtai") != null) {
                        Intent it = new Intent();
                        it.setClass(DongtaiListFragment.this.getActivity(), PeixunDTXX.class);
                        it.putExtra("msg_id", DongtaiListFragment.this.items.get(position).getFirst());
                        DongtaiListFragment.this.startActivity(it);
                        return;
                    }
                    // Offline with no cached details, nothing opens and only a warning is shown.
                    DongtaiListFragment.this.showHUD(DongtaiListFragment.this.WARNING, "当前不可用");
                } else {
                    Intent it = new Intent();
                    it.setClass(DongtaiListFragment.this.getActivity(), PeixunDTXX.class);
                    it.putExtra("msg_id", DongtaiListFragment.this.items.get(position).getFirst());
                    DongtaiListFragment.this.startActivity(it);
                }
            }
        });
        this.refreshLayout.setRefreshEnable(true);
        this.refreshLayout.setLoadMoreEnable(true);
        AppUtils.setupRefreshLayout(this.refreshLayout, getContext(), this.listCacheKey);
        this.refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the page at pageIndex, which is the page after the ones
                // already received.
                DongtaiListFragment.this.loadPage(DongtaiListFragment.this.loadMoreMode);
            }

            @Override
            public void onRefresh() {
                // The reset runs only when rows are shown or a page was received. On an empty
                // first page, pageIndex and the cache keys are left as they are.
                if (DongtaiListFragment.this.items.size() > 0 || DongtaiListFragment.this.pageIndex > 0) {
                    DongtaiListFragment.this.items.clear();
                    DongtaiListFragment.this.adapter.notifyDataSetChanged();
                    DongtaiListFragment.this.pageIndex = 0;
                    MyApp.getDatabase().remove(DongtaiListFragment.this.listCacheKey);
                    MyApp.getDatabase().remove(DongtaiListFragment.this.indexCacheKey);
                    HttpRequester.getInstance().cancelRequest();
                }
                // When the reset is skipped, pageIndex is not above 0, which in this code means 0.
                // So the refresh still asks for the first page.
                DongtaiListFragment.this.loadPage(DongtaiListFragment.this.refreshMode);
            }
        });
        // Show the cached list if both list and page index are cached, otherwise load from the server
        Boolean listCacheEmpty = MyApp.getDatabase().getAsJSONArray(this.listCacheKey) == null;
        // The non-short-circuit | evaluates both cache lookups. A missing list or a missing index
        // sends the fragment to autoRefresh instead of the cache.
        if (listCacheEmpty | (MyApp.getDatabase().getAsString(this.indexCacheKey) == null)) {
            this.refreshLayout.autoRefresh();
            return;
        }
        this.cachedData = MyApp.getDatabase().getAsJSONArray(this.listCacheKey);
        // The index is stored as a string and parsed back so load-more continues after the cached
        // pages. For example, a cached "3" makes the next request use P_Index=3.
        this.pageIndex = Integer.parseInt(MyApp.getDatabase().getAsString(this.indexCacheKey));
        // Cached rows are shown without any network request.
        addItems(this.cachedData, OTHER);
    }

    /**
     * Builds StringQuad(msg_id, title, date, IsRead) in the order the adapter reads them.
     * optString gives "" for any missing key. addItems is called from setupList and from the
     * network callback.
     */
    public final void addItems(JSONArray data, final int mode) {
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsDongtai = data.optJSONObject(i);
            StringQuad dongtai = new StringQuad(jsDongtai.optString("msg_id"), jsDongtai.optString("message_title"), jsDongtai.optString("message_date"), jsDongtai.optString("message_IsRead"));
            this.items.add(dongtai);
        }
        // When the fragment is hidden, rows are still added to items. However, no redraw happens
        // here and no spinner is stopped.
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mode == DongtaiListFragment.this.refreshMode) {
                        DongtaiListFragment.this.refreshLayout.finishRefresh();
                    } else if (mode == DongtaiListFragment.this.loadMoreMode) {
                        DongtaiListFragment.this.refreshLayout.finishLoadMore();
                    }
                    DongtaiListFragment.this.adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final void loadPage(int mode) {
        // Page size is fixed at 10. The URL is the API base string followed by the mymsglist path,
        // with stu_no=<userName>&P_Size=10&P_Index=<pageIndex>.
        String url = getString(R.string.API) + "SWEBMB/PortalAPI/mymsglist_API.aspx?stu_no=" + this.userName + "&P_Size=10&P_Index=" + this.pageIndex;
        // mode goes both to the requester, which returns it as requestMode, and into the callback,
        // whose stored copy FailureRunnable uses.
        HttpRequester.getInstance().requestWithRetry(getActivity(), url, mode, new DongtaiLoadCallback(this, mode));
    }
}
