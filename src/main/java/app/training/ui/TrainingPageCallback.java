/*
 * Handles the result of one course-list page request by writing directly into
 * TrainingListFragment's public fields. A non-empty response is parsed, advances the page index,
 * updates the cached JSON and index, and passes the page to populateCourses. An empty response or
 * a failed parse only stops the pull indicator, and a failed parse also shows an error message.
 */
package app.training.ui;

import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Widget.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPageCallback implements HttpRequester.ResultCallback {
    private final TrainingListFragment fragment;
    private final int mode;

    public TrainingPageCallback(TrainingListFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onSuccess(final String json, final int mode) {
        // An empty body leaves pageIndex and the cache untouched, so the next load-more asks for
        // the same page again.
        if (json.isEmpty()) {
            if (fragment.isVisible()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mode == fragment.PULLDOWN) {
                            fragment.refreshLayout.finishRefresh();
                        } else {
                            fragment.refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        } else {
            try {
                final JSONArray list = new JSONObject(json).getJSONArray("list");

                // pageIndex is incremented for any parsed list, even an empty array, so a
                // load-more after an empty page requests the next index.
                fragment.pageIndex++;
                // A pull-down page replaces the cached array, since paging restarted at 0; any
                // other mode merges the page onto what was already cached.
                if (mode == fragment.PULLDOWN) {
                    fragment.cachedList = list;
                } else {
                    fragment.cachedList = AppUtils.mergeJsonArrays(fragment.cachedList, list);
                }
                MyApp.getDatabase().put(
                        fragment.listCacheKey, fragment.cachedList, 86400);
                MyApp.getDatabase().put(fragment.indexCacheKey,
                        String.valueOf(fragment.pageIndex), 86400);

                fragment.populateCourses(list, mode);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body with no list array lands here and is handled like a network failure.
                onFailure();
            }
        }
    }

    @Override
    public void onFailure() {
        if (fragment.isVisible()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This uses the mode fixed at construction, whereas onSuccess acts on its mode
                    // argument.
                    if (mode == fragment.PULLDOWN) {
                        fragment.refreshLayout.finishRefresh();
                    } else {
                        fragment.refreshLayout.finishLoadMore();
                    }
                    fragment.showHUD(fragment.FAILED, "获取培训列表失败，请稍后再试");
                }
            });

        }
    }
}
