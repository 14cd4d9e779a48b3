/*
 * Handles the reply to one page request and writes straight into DongtaiListFragment's fields. An
 * empty body only stops the spinner. A body with a "list" array advances the page index, replaces
 * or extends the cached list, stores both cache entries and passes the new rows to addItems. A
 * missing "list" key or bad JSON ends up in onFailure.
 */
package app.ui.dongtai.list;

import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Widget.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class DongtaiLoadCallback implements HttpRequester.ResultCallback {
    /**
     * The mode given at construction, read by FailureRunnable. onSuccess branches on requestMode
     * instead.
     */
    public final int mode;
    public final DongtaiListFragment fragment;

    public DongtaiLoadCallback(DongtaiListFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onSuccess(final String responseBody, final int requestMode) {
        // An empty reply adds no rows and leaves pageIndex and the cache unchanged.
        if (responseBody.isEmpty()) {
            if (fragment.isVisible()) {
                fragment.getActivity().runOnUiThread(new RefreshRunnable(this, requestMode));
            }
        } else {
            JSONObject response = null;
            try {
                response = new JSONObject(responseBody);
                fragment.listData = response.getJSONArray("list");
                // The index is advanced only after "list" parses, so a JSON error, reported as a
                // failure, leaves the index and the cache as before.
                fragment.pageIndex++;
                // A refresh replaces the cached list, loading more appends to it
                if (requestMode == fragment.refreshMode) {
                    fragment.cachedData = fragment.listData;
                } else {
                    fragment.cachedData = AppUtils.mergeJsonArrays(fragment.cachedData, fragment.listData);
                }
                // 86400 seconds is one day. The list and the index get the same lifetime because
                // setupList needs both of them.
                MyApp.getDatabase().put(fragment.listCacheKey, fragment.cachedData, 86400);
                MyApp.getDatabase().put(fragment.indexCacheKey, String.valueOf(fragment.pageIndex), 86400);
                fragment.addItems(fragment.listData, requestMode);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure();
            }
        }
    }

    @Override
    public void onFailure() {
        if (fragment.isVisible()) {
            fragment.getActivity().runOnUiThread(new FailureRunnable(this));
        }
    }
}
