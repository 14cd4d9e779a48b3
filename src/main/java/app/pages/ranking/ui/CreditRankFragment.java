/*
 * Shows a credit ranking for the signed-in user. onCreateView reads the stored user name and finds
 * the views, then setupList builds the adapter and starts an automatic refresh. Each refresh
 * clears the rows and the cached entry before loadData fetches the ranking. Parsed rows are
 * appended to the items list that the adapter also holds, and the UI thread then stops the refresh
 * indicator and redraws. Hiding or destroying the fragment cancels requests through the
 * HttpRequester singleton and stops whichever indicator is running.
 */
package app.pages.ranking.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pages.ranking.adapter.CreditRankAdapter;
import app.pages.ranking.model.CreditRankItem;
import app.base.DividerItemDecoration;
import app.base.fragment.BaseFragment;
import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditRankFragment extends BaseFragment  {
    private View rootView;
    /**
     * The adapter is given this same list, so rows added here appear after the next
     * notifyDataSetChanged.
     */
    private ArrayList<CreditRankItem> items = new ArrayList<>();
    private CreditRankAdapter adapter;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    /**
     * Key of this list's entry in MyApp's database. It is passed to AppUtils.setupRefreshLayout
     * and removed on every refresh.
     */
    private String cacheKey = "xuefenpaihang";
    public SharedPreferences preferences;
    public String userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xuefen, container, false);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The stored name becomes the stu_no query value; with no stored name it is the empty
        // string and the request is still sent.
        this.userName = preferences.getString("name", "");
        this.setTitleBar(rootView, "学分排行");
        recyclerView = rootView.findViewById(R.id.contentList);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        setupList();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequester.getInstance().cancelRequest();
        // Only one indicator is stopped: finishRefresh if a refresh is running, otherwise
        // finishLoadMore.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding cancels work; showing the fragment again does not reload by itself.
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
        adapter = new CreditRankAdapter(items);
        // The empty view is attached to the RecyclerView's parent, so it shows whenever items is
        // empty.
        adapter.setEmptyView(R.layout.view_empty,(ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshEnable(true);
        // Load-more is off because the whole ranking comes in one response, so onLoadMore below is
        // left empty.
        refreshLayout.setLoadMoreEnable(false);
        AppUtils.setupRefreshLayout(refreshLayout, this.getContext(), cacheKey);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Rows and cache are cleared before the request, so a refresh never appends to old
                // rows.
                items.clear();
                MyApp.getDatabase().remove(cacheKey);
                loadData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Starts the first load by driving the same onRefresh path as a user pull.
        refreshLayout.autoRefresh();
    }
    private void loadData(){
        // The user name is appended to the URL as is, with no encoding.
        String url = getString(R.string.API) + "swebmb/oppleapi/jifenpaihang_PG.aspx?stu_no=" + this.userName;
        HttpRequester.getInstance().requestWithRetry(getActivity(), url, HttpRequester.defaultId , new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result, int requestType) {
                try {
                    // An empty body only stops the indicator; items stays as onRefresh left it,
                    // which is empty.
                    if (result.isEmpty()) {
                        refreshLayout.finishRefresh();
                    }else {
                        JSONObject jsonObject = new JSONObject(result);
                        // getJSONArray throws if "list" is missing, which takes the catch path
                        // below; optJSONObject returns null for an entry that is not an object.
                        JSONArray listData = jsonObject.getJSONArray("list");
                        for (int i = 0; i < listData.length(); i++) {
                            JSONObject item = listData.optJSONObject(i);
                            // stu_name becomes the name and bxsumxf becomes the credit; optString
                            // gives "" for a missing key.
                            CreditRankItem model = new CreditRankItem(item.optString("stu_name"), item.optString("bxsumxf"));
                            items.add(model);
                        }
                        // When the fragment is not visible, the rows are still added, but the
                        // indicator and redraw are skipped until a later notify.
                        if (isVisible()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishRefresh();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is reported like a failed request.
                    e.printStackTrace();
                    onFailure();
                }
            }
            @Override
            public void onFailure() {
                // The message is shown only when the fragment is visible. hideHUD runs first so
                // that any HUD already on screen is cleared before the failure message.
                if (isVisible()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            hideHUD();
                            showHUD(FAILED, "获取学分排行列表失败，请稍后再试");
                        }
                    });
                }
            }
        });
    }
}
