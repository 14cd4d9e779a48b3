package com.base.app.core.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * With a translucent status bar the window no longer shrinks for the soft keyboard, so the content
 * view is shrunk to the visible part of the window while the keyboard covers it.
 */
public class ContentViewHelper {

    /**
     * Call after setContentView.
     */
    public static void attach(Activity activity) {
        final View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int full = content.getRootView().getHeight();
                // More than a quarter of the window covered: the keyboard is showing.
                int height = visible.bottom > 0 && full - visible.bottom > full / 4
                        ? visible.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
                ViewGroup.LayoutParams params = content.getLayoutParams();
                if (params.height != height) {
                    params.height = height;
                    content.requestLayout();
                }
            }
        });
    }
}
