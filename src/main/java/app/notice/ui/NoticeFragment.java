package app.notice.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.DividerItemDecoration;
import app.base.fragment.BaseFragment;
import app.common.AppUtils;
import app.model.InfoTriple;
import app.net.HttpRequester;
import app.notice.adapter.NoticeAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.valnevan.mac.jzpx.Pages.Notification.Activity.PeixunNotiXXWeb;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NoticeFragment displays a paginated list of notices fetched from
 * the backend API, caches the loaded pages and shows them in a
 * RecyclerView with pull-to-refresh and load-more.
 */
public class NoticeFragment extends BaseFragment {

    /** Preferences holding the stored user info. */
    public SharedPreferences prefs;
    /** User name stored in SharedPreferences. */
    public String userName;
    /** RecyclerView used to show notice entries. */
    public RecyclerView recyclerView;
    /** Adapter providing notice data to the RecyclerView. */
    public NoticeAdapter adapter;
    /** Holds notice entries currently displayed in the list. */
    public ArrayList<InfoTriple> notices = new ArrayList<>();
    /** Pull-to-refresh layout of the list. */
    public PullRefreshLayout refreshLayout;
    /** Inflated root view. */
    public View rootView;
    /** Last page received from the API. */
    public JSONArray noticeArray;
    /** All pages loaded so far, as stored in the cache. */
    public JSONArray cachedArray;
    /** Mode constants used when loading data to control refresh/load-more handling. */
    public int refreshMode = 1;
    /**
     * refreshMode and loadMoreMode are compared by value in addNotices and the callbacks, so the
     * two must stay distinct.
     */
    public int loadMoreMode = 2;
    /** Cache keys for the notice list and the page index. */
    public String listCacheKey = "tongzhitonggaolist";
    /**
     * Both keys are cleared together on refresh and rewritten together after each successfully
     * parsed page.
     */
    public String indexCacheKey = "tongzhitonggaoindex";
    /**
     * Zero-based index of the next page to request. It is sent as P_Index and advanced once per
     * parsed response.
     */
    public int page = 0;

    /** Expose current notice backing list for callbacks. */
    ArrayList<InfoTriple> getNotices(){
        return notices;
    }
    /** Expose refresh layout to the callbacks. */
    PullRefreshLayout getRefreshLayout(){
        return refreshLayout;
    }
    /** Expose cached values for incremental updates. */
    JSONArray getNoticeArray(){
        return noticeArray;
    }
    JSONArray getCachedArray(){
        return cachedArray;
    }
    int getPage(){
        return page;
    }
    /**
     * Post-increment: returns the index just requested and moves page to the next one. Callers
     * ignore the returned value.
     */
    int nextPage(){
        return page++;
    }
    /** Provide adapter reference to the callbacks. */
    NoticeAdapter getAdapter(){
        return adapter;
    }
    /** Provide cache keys and mode identifiers to keep call sites consistent. */
    String getListCacheKey(){
        return listCacheKey;
    }
    String getIndexCacheKey(){
        return indexCacheKey;
    }
    int getRefreshMode(){
        return refreshMode;
    }
    int getLoadMoreMode(){
        return loadMoreMode;
    }
    /** Setter used by callback classes to keep fragment state in sync. */
    void setNoticeArray(JSONArray array){
        noticeArray = array;
    }
    void setCachedArray(JSONArray array){
        cachedArray = array;
    }
    void setPage(int value){
        page = value;
    }

    /**
     * Inflates the Fragment layout and prepares shared UI elements.
     * Reads the stored user name, initializes the RecyclerView and
     * configures pagination and pull-to-refresh callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_noti, container, false);

        prefs = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing name falls back to an empty string.
        userName = prefs.getString("name","");
        setTitleBar(rootView, "通知公告");

        recyclerView = rootView.findViewById(R.id.contentList);
        refreshLayout = rootView.findViewById(R.id.refreshLayout2);

        initList();
        return rootView;
    }

    /**
     * Tear down network work when the Fragment is destroyed.
     * Cancels outstanding requests and terminates pull-to-refresh state.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        HttpRequester.getInstance().cancelRequest();
        // Whichever animation is not a refresh is treated as load-more, so exactly one finish call
        // is made.
        if(refreshLayout.isRefreshing()){
            refreshLayout.finishRefresh();
        }else{
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Reacts to visibility changes (e.g. when the tab is hidden) by
     * cancelling network activity and stopping refresh animations.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding cancels work; becoming visible again does not reload.
        if (hidden) {
            HttpRequester.getInstance().cancelRequest();
            if(refreshLayout.isRefreshing()){
                refreshLayout.finishRefresh();
            }else{
                refreshLayout.finishLoadMore();
            }
        }
    }

    /**
     * Initialize RecyclerView adapter, decorations and refresh layout
     * callbacks, configure touch interactions and start the first load.
     */
    public final void initList() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new NoticeAdapter(notices);

        adapter.setEmptyView(R.layout.view_empty,(ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Online, the detail page always opens. Offline, it opens only if a cache entry
                // keyed by msg_id + "dongtai" exists; otherwise a warning is shown.
                if(AppUtils.isNetworkAvailable(getContext())){
                    String name = "点击"+position;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PeixunNotiXXWeb.class);
                    // position indexes notices directly. This works because the adapter was built
                    // on the same ArrayList instance.
                    intent.putExtra("msg_id",getNotices().get(position).getFirst());
                    startActivity(intent);
                }else{
                    //Have cache
                    if(MyApp.getDatabase().getAsJSONObject(getNotices().get(position).getFirst()+"dongtai") != null){
                        String name = "点击"+position;
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PeixunNotiXXWeb.class);
                        intent.putExtra("msg_id",getNotices().get(position).getFirst());
                        startActivity(intent);
                    }else{
                        showHUD(WARNING, "当前不可用");
                    }
                }
            }
        });

        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);

        AppUtils.setupRefreshLayout(refreshLayout, getContext(), listCacheKey);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // An empty list on the first page means there is nothing to reset. Otherwise the
                // rows are taken off the list at once, and the page index, both cache entries and
                // the last post request are dropped.
                if(getNotices().size() > 0 || getPage() > 0){
                    getNotices().clear();
                    getAdapter().notifyDataSetChanged();
                    setPage(0);
                    MyApp.getDatabase().remove(getListCacheKey());
                    MyApp.getDatabase().remove(getIndexCacheKey());
                    HttpRequester.getInstance().cancelRequest();
                }
                fetchNotices(getRefreshMode());
            }

            @Override
            public void onLoadMore() {
                fetchNotices(getLoadMoreMode());
            }

        });

        // Fires onRefresh, which makes the first request with page 0.
        refreshLayout.autoRefresh();
    }
    /** Append notices from the current JSON page to the RecyclerView list. */
    public final void addNotices(JSONArray noticeArray,int mode) {

        // Entries are only appended, so a refresh relies on onRefresh having cleared notices
        // first. Missing keys become empty strings through optString.
        for(int i=0;i<noticeArray.length();i++){
            JSONObject object = noticeArray.optJSONObject(i);
            InfoTriple st = new InfoTriple(object.optString("msg_id"), object.optString("message_title"),object.optString("message_date"));
            notices.add(st);
        }

        // The backing list is updated even while hidden. The adapter is notified and the animation
        // stopped only while visible.
        if(isVisible()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String add = "确实刷新了"+getNotices();
                    // Any other mode value stops no animation but still notifies the adapter.
                    if (mode == getRefreshMode()) {
                        getRefreshLayout().finishRefresh();
                    } else if (mode == getLoadMoreMode()) {
                        getRefreshLayout().finishLoadMore();
                    }
                    getAdapter().notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Requests the current page of notices; the response is handled
     * by NoticeLoadCallback.
     */
    public final void fetchNotices(int mode) {
        // Ten notices per page. For example, after two successful loads page is 2, so the request
        // asks for P_Index=2, which is items 21 to 30.
        String URL = getString(R.string.API)+"SWEBMB/OppleAPI/myNewslist_API.aspx?" +"P_Size=10&P_Index="+page;
		// mode goes both to the requester and into the callback. onSuccess branches on the value
		// the requester passes back.
		HttpRequester.getInstance().requestWithRetry(getActivity(), URL, mode, new NoticeLoadCallback(this, mode));
	}

}
