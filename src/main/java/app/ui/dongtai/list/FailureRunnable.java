/*
 * Runs on the UI thread after a failed load. For a refresh it stops the spinner and hides the
 * whole refresh layout; for a load-more it stops that spinner. In both cases it then shows a
 * failure HUD.
 */
package app.ui.dongtai.list;

import android.view.View;

public class FailureRunnable implements Runnable {
    public final DongtaiLoadCallback callback;

    public FailureRunnable(DongtaiLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.mode == this.callback.fragment.refreshMode) {
            this.callback.fragment.refreshLayout.finishRefresh();
            this.callback.fragment.refreshLayout.setVisibility(View.GONE);
        } else {
            this.callback.fragment.refreshLayout.finishLoadMore();
        }
        this.callback.fragment.showHUD(this.callback.fragment.FAILED, "获取培训动态列表失败，请稍后再试");
    }
}
