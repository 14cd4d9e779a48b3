/*
 * A Dialog that keeps the navigation bar hidden while it is shown. show() wraps the normal show in
 * the not-focusable flag, hides navigation once the window is up, and then restores focusability
 * so the dialog can take input. A listener hides the system bars again whenever their visibility
 * changes.
 */
package app.ui.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏弹窗
 */
public class FullscreenDialog extends Dialog {
    public Window window = null;

    public FullscreenDialog(Context context) {
        super(context);
        // The window is captured once here and reused by show() and by the visibility listener.
        window = getWindow();
    }
    @Override
    public void show() {
        setNotFocusableFlag(window);
        super.show();
        applyImmersiveMode(window);
        clearNotFocusableFlag(window);
    }
    /**
     * 清除不可获取焦点标志
     */
    public final void clearNotFocusableFlag(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }
    /**
     * 打开不可获取焦点标志，避免显示时弹出导航栏
     */
    public final void setNotFocusableFlag(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 沉浸式模式
     */
    public void applyImmersiveMode(final Window window) {
        //设置当前状态
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        //监听状态，如果状态栏出现就把它隐藏起来
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOption;

                // KitKat and later add sticky immersive mode, so bars swiped into view hide again
                // by themselves; older releases use low-profile mode instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                // The listener applies the full flag set, which is broader than the
                // navigation-only flag set used when the dialog first appears.
                window.getDecorView().setSystemUiVisibility(uiOption);
            }
        });
    }
}
