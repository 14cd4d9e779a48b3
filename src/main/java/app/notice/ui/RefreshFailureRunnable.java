package app.notice.ui;

import android.view.View;

/**
 * Runnable executed when the notice request fails. Stops the refresh
 * or load-more animation (hiding the layout after a failed refresh)
 * and shows a failure HUD.
 */
class RefreshFailureRunnable implements Runnable {
    public final NoticeLoadCallback callback;
    RefreshFailureRunnable(NoticeLoadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        // Uses the mode the callback was created with. A failed refresh hides the whole list
        // layout, while a failed load-more keeps loaded items visible.
        if (callback.mode == callback.fragment.getRefreshMode()) {
            callback.fragment.getRefreshLayout().finishRefresh();
            callback.fragment.getRefreshLayout().setVisibility(View.GONE);
        } else {
            callback.fragment.getRefreshLayout().finishLoadMore();
        }
        callback.fragment.showHUD(callback.fragment.FAILED, "获取培训动态列表失败，请稍后再试");
    }
}
