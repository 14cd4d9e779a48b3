/*
 * Shows the signed-in user's training courses in a paged, pull-to-refresh list backed by a local
 * cache. On creation it either restores the cached JSON array and page index or starts a refresh.
 * Pulls call requestCourses, whose callback advances pageIndex, writes the cache and hands the new
 * page to populateCourses, which appends to the list shared with the adapter. Row and button
 * clicks open a course screen or a student list and pass the course number. Hiding or destroying
 * the fragment cancels the pending request and stops the pull indicator.
 */
package app.training.ui;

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
import app.net.HttpRequester;
import app.training.adapter.TrainingCourseAdapter;
import app.training.model.TrainingCourse;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.valnevan.mac.jzpx.Pages.Train.Activity.PeixunXX;
import com.valnevan.mac.jzpx.Pages.Train.Activity.TongXunLu;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingListFragment extends BaseFragment {
    public SharedPreferences prefs;
    public String userName;
    public RecyclerView recyclerView;
    public View rootView;
    public PullRefreshLayout refreshLayout;
    public TrainingCourseAdapter adapter;

    public String listCacheKey = "pxlist";
    public String indexCacheKey = "pxindex";
    /**
     * Number of the next page to fetch. It starts at 0, is raised by the callback after each
     * parsed response and is reset by a pull-down.
     */
    public int pageIndex = 0;

    /**
     * Accumulated JSON of every loaded page, kept so the whole list can be written back to the
     * cache after each load.
     */
    public JSONArray cachedList;
    /**
     * The same list instance is given to the adapter, so rows change by editing this list and then
     * calling notifyDataSetChanged.
     */
    public ArrayList<TrainingCourse> courses = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_px, container, false);

        prefs = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The stored name is sent as stu_no in every list request.
        userName = prefs.getString("name", "");
        setTitleBar(rootView, "我的培训");

        recyclerView = rootView.findViewById(R.id.contentList);
        refreshLayout = rootView.findViewById(R.id.refreshLayout2);
        setupViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequester.getInstance().cancelRequest();
        // Ends the refresh indicator if it is running, otherwise the load-more one, so no spinner
        // stays active once the request is cancelled.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 隐藏时取消网络请求，并结束刷新控件的状态
     */
    @Override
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

    /**
     * 设置各个控件
     */
    public final void setupViews() {
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TrainingCourseAdapter(courses);
        // The empty view is attached to the RecyclerView's parent and shows while courses is
        // empty.
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the whole-row click checks connectivity; the okbtn path below opens the
                // same screen without that check.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PeixunXX.class);
                    intent.putExtra("cls_no", courses.get(position).getClsNo());
                    startActivity(intent);

                } else {
                    showHUD(WARNING, "当前不可用");
                }

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The buttons are told apart by view id because the adapter registers both on this
                // one child-click listener.
                if (view.getId() == R.id.stuListbtn) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TongXunLu.class);
                    intent.putExtra("cls_no", courses.get(position).getClsNo());
                    startActivity(intent);

                } else if (view.getId() == R.id.okbtn) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PeixunXX.class);
                    intent.putExtra("cls_no", courses.get(position).getClsNo());
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);

        AppUtils.setupRefreshLayout(refreshLayout, getContext(), listCacheKey);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts paging at page 0 and drops both cache entries, so the first
                // response replaces the list instead of appending to it. An earlier page request
                // still in flight is cancelled first. This also holds after an empty first page.
                if (courses.size() > 0 || pageIndex > 0) {
                    courses.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 0;

                    MyApp.getDatabase().remove(listCacheKey);
                    MyApp.getDatabase().remove(indexCacheKey);

                    HttpRequester.getInstance().cancelRequest();
                }

                requestCourses(PULLDOWN);
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current pageIndex, so it fetches the page after the last one
                // that was parsed.
                requestCourses(PULLUP);
            }
        });

        // The cache is used only when both the list and the page index are present; otherwise a
        // refresh starts from page 0.
        if (MyApp.getDatabase().getAsJSONArray(listCacheKey) == null |
                MyApp.getDatabase().getAsString(indexCacheKey) == null) {
            refreshLayout.autoRefresh();
        } else {
            cachedList = MyApp.getDatabase().getAsJSONArray(listCacheKey);
            pageIndex = Integer.parseInt(
                    MyApp.getDatabase().getAsString(indexCacheKey));
            // OTHER mode restores rows without finishing either indicator, since no pull started
            // this load.
            populateCourses(cachedList, OTHER);
        }
    }

    /**
     * 将JSONArray中的数据全部添加进数组中。
     */
    public final void populateCourses(final JSONArray list, final int mode) {
        // Absent keys become empty strings or 0 through the opt getters, so a missing state flag
        // hides that section of the row.
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonObject = list.optJSONObject(i);
            TrainingCourse pxzxItem = new TrainingCourse(
                    jsonObject.optString("clsno"),
                    jsonObject.optString("cls_name"),
                    jsonObject.optString("bx_credit"),
                    jsonObject.optString("clscredit"),
                    jsonObject.optString("xx_credit"),
                    jsonObject.optString("Credit_xx"),
                    jsonObject.optString("cls_cmnt"),
                    jsonObject.optInt("state_bx"),
                    jsonObject.optInt("state_xx"),
                    jsonObject.optString("typename"),
                    jsonObject.optInt("state_stulist")
            );
            courses.add(pxzxItem);
        }

        // Rows are always appended to courses, but the view is refreshed only while the fragment
        // is visible. The update is posted to the UI thread because the caller may be a network
        // callback.
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Modes other than PULLDOWN and PULLUP leave both indicators as they are.
                    if (mode == PULLDOWN) {
                        refreshLayout.finishRefresh();
                    } else if (mode == PULLUP) {
                        refreshLayout.finishLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final void requestCourses(int mode) {
        // Fetches 10 courses per page. For example, with pageIndex 2 the request asks for
        // P_Index=2, which is the third page counted from 0.
        String url = getString(R.string.API) + "SWEBMB/ClientAPI/clslist_API.aspx?stu_no=" + userName + "&P_Size=10&P_Index=" + pageIndex;
        // Each request gets a fresh callback bound to this fragment and to the same mode.
        HttpRequester.getInstance().requestWithRetry(getActivity(), url, mode,
                new TrainingPageCallback(this, mode));
    }

}
