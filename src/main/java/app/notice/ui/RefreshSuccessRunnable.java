package app.notice.ui;

/**
 * Runnable executed when the notice request returns an empty response.
 * Stops the refresh or load-more animation.
 */
class RefreshSuccessRunnable implements Runnable {
    public final NoticeLoadCallback callback;
    public final int mode;
    RefreshSuccessRunnable(NoticeLoadCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }
    @Override
    public void run() {
        // Used for an empty response body. Any mode other than refresh is treated as load-more,
        // and page and list are left unchanged.
        if (mode == callback.fragment.getRefreshMode()) {
            callback.fragment.getRefreshLayout().finishRefresh();
        } else {
            callback.fragment.getRefreshLayout().finishLoadMore();
        }
    }
}
