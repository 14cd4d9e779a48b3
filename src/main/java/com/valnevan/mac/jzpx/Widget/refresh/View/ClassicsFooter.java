/*
 * Centred grey text showing the load-more state, starting with the pull text.
 */
package com.valnevan.mac.jzpx.Widget.refresh.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

/**
 * 上拉加载的底部：状态文字
 */
public class ClassicsFooter extends TextView {
    /**
     * Indexed by STATE_PULL, STATE_RELEASE and STATE_WORKING, 0 to 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TEXTS = {"上拉加载", "释放加载", "正在加载"};

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setState(PullRefreshLayout.STATE_PULL);
    }

    /**
     * @param state PullRefreshLayout.STATE_PULL、STATE_RELEASE 或 STATE_WORKING
     */
    public void setState(int state) {
        setText(TEXTS[state]);
    }
}
