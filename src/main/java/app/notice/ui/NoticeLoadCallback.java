package app.notice.ui;

import app.common.AppUtils;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Widget.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response callback for the notice list API.  Parses JSON payload,
 * caches results on success and updates the UI thread once data has
 * been merged into the backing list.
 */
class NoticeLoadCallback implements HttpRequester.ResultCallback {
    public final NoticeFragment fragment;
    public final int mode;
    NoticeLoadCallback(NoticeFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }
    /**
     * The mode parameter shadows the field. The refresh/merge branch and addNotices use the value
     * passed here.
     */
    @Override
    public void onSuccess(String response, int mode) {
        // An empty body is not parsed: page is not advanced and only the animation is stopped.
        if(!response.isEmpty()){
            try {
                JSONObject responseJson = new JSONObject(response);
                // A missing "list" key throws JSONException, which ends the request as a failure.
                // Page, cache and list then stay as they were.
                JSONArray array = responseJson.getJSONArray("list");
                fragment.setNoticeArray(array);
                // Advanced before caching so the stored index is the next page to request, e.g.
                // "1" after the first page.
                fragment.nextPage();
                // Refresh replaces the cached pages; load-more appends this page to them.
                if (mode == fragment.getRefreshMode()) {
                    fragment.setCachedArray(fragment.getNoticeArray());
                } else {
                    fragment.setCachedArray(AppUtils.mergeJsonArrays(fragment.getCachedArray(), fragment.getNoticeArray()));
                }
                // Both cache entries get the same lifetime, 24*60*60 = 86400.
                MyApp.getDatabase().put(fragment.getListCacheKey(), fragment.getCachedArray(), 24 * 60 * 60);
                MyApp.getDatabase().put(fragment.getIndexCacheKey(), String.valueOf(fragment.getPage()), 24 * 60 * 60);
                fragment.addNotices(fragment.getNoticeArray(), mode);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure();
            }
        }
        else{
            if(fragment.isVisible()){
                fragment.getActivity().runOnUiThread(new RefreshSuccessRunnable(this, mode));
            }
        }
    }
    @Override
    public void onFailure() {
        // Failure feedback is skipped while the fragment is hidden.
        if(fragment.isVisible()){
            fragment.getActivity().runOnUiThread(new RefreshFailureRunnable(this));
        }
    }
}
