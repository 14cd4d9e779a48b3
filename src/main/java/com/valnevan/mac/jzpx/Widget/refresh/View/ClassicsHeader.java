/*
 * Centred grey text showing the refresh state and, once one is recorded, a second line with the
 * last refresh time, kept in the refresh_time preferences under the list's key. Each setState that
 * leaves STATE_WORKING stores the current time before the text is rebuilt, so the time appears
 * from the first finished refresh on.
 */
package com.valnevan.mac.jzpx.Widget.refresh.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的头部：状态文字，下面一行是该列表上次刷新的时间
 */
public class ClassicsHeader extends TextView {
    private static final String[] TEXTS = {"下拉刷新", "释放刷新", "正在刷新"};
    private final SharedPreferences prefs;
    /** 列表的缓存键，上次刷新时间按它保存 */
    private final String key;
    /**
     * Starts at 0, which is STATE_PULL, so the constructor's call stores no time.
     */
    private int state;

    public ClassicsHeader(Context context, String key) {
        super(context);
        this.key = key;
        this.prefs = context.getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setState(PullRefreshLayout.STATE_PULL);
    }

    /**
     * @param state PullRefreshLayout.STATE_PULL、STATE_RELEASE 或 STATE_WORKING
     */
    public void setState(int state) {
        // 刷新结束时记下时间
        if (this.state == PullRefreshLayout.STATE_WORKING && state != PullRefreshLayout.STATE_WORKING) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
        this.state = state;
        long time = prefs.getLong(key, 0);
        // 0 means no refresh has been recorded for this key yet.
        if (time == 0) {
            setText(TEXTS[state]);
        } else {
            setText(TEXTS[state] + "\n上次更新 "
                    + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
        }
    }
}
