/*
 * Posted by the callback when the reply is empty. It stops the pull-to-refresh spinner if mode is
 * refreshMode, and the load-more spinner for any other value.
 */
package app.ui.dongtai.list;

public class RefreshRunnable implements Runnable {
    public final int mode;
    public final DongtaiLoadCallback callback;

    public RefreshRunnable(DongtaiLoadCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode == this.callback.fragment.refreshMode) {
            this.callback.fragment.refreshLayout.finishRefresh();
        } else {
            this.callback.fragment.refreshLayout.finishLoadMore();
        }
    }
}
