/*
 * Tests the 培训动态 list in DongtaiListFragment and the PeixunDTXX message page. The first test
 * checks read and unread labels, loading a second page by pulling up, and marking a message read
 * by opening it. The second stops the server and checks that the list and an already read message
 * come from a cache, while an unread message and a missing network give dialogs. The third checks
 * a refresh after an empty first page. openNews and openRow open the list and one row's page.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import app.ui.dongtai.list.DongtaiListFragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.News.Activity.PeixunDTXX;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import org.junit.Test;

/** Training news, their read status and the cached messages. */
public class NewsTest extends AppTest {

    @Test
    public void newsShowReadStatusPageByPageAndReadingMarksRead() throws IOException {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        DongtaiListFragment news = openNews(main);
        String shown = text(news.rootView);
        assertTrue(shown, shown.contains("关于参加入职培训的通知") && shown.contains("未读") && shown.contains("已读"));

        // Scrolling to row 9 and then pulling up by 200 loads the next page. The list grows from
        // 10 rows to 12, so the second page holds 2.
        news.recyclerView.scrollToPosition(9);
        idle();
        pull(news.refreshLayout, 300, -200);
        waitUntil(() -> news.items.size() == 12);
        news.recyclerView.scrollToPosition(11);
        idle();
        assertTrue(text(news.rootView).contains("欢迎加入公司"));

        news.recyclerView.scrollToPosition(0);
        idle();
        Activity message = openRow(main, news, 0);
        waitUntil(() -> text(message.getWindow().getDecorView()).contains("请于3月15日上午9点到培训中心报到。"));
        // P_Size=1&P_Index=0 asks for only the first message, which has been 已读 since it was
        // opened.
        assertTrue(get("SWEBMB/PortalAPI/mymsglist_API.aspx?stu_no=s1&P_Size=1&P_Index=0").contains("已读"));
        news.refreshLayout.autoRefresh();
        // A refresh starts again from the first page, so the list is back to 10 rows, with row 0
        // now read.
        waitUntil(() -> news.items.size() == 10 && "已读".equals(news.items.get(0).getFourth()));
        idle();
        assertEquals("已读", text(news.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.statusLab)).trim());
    }

    @Test
    public void listAndReadMessageOpenFromTheCacheWithTheServerDown() throws IOException {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        DongtaiListFragment first = openNews(main);
        Activity read = openRow(main, first, 1);
        waitUntil(() -> text(read.getWindow().getDecorView()).contains("安全生产专题培训将于下周一开课"));
        read.finish();
        // From here on the server is down, so only what was loaded before can be shown.
        server.stop();

        DongtaiListFragment news = openNews(main);
        assertTrue(text(news.rootView).contains("安全生产培训开课提醒"));
        Activity cached = openRow(main, news, 1);
        assertTrue(text(cached.getWindow().getDecorView()).contains("安全生产专题培训将于下周一开课"));
        // Row 2 was never opened, so it has no cached copy: a dialog reports the failure and the
        // title stays empty.
        Activity missing = openRow(main, news, 2);
        waitUntil(() -> dialogText().contains("获取培训动态失败，请稍后再试"));
        assertEquals("", text(missing.findViewById(R.id.titlelab)).trim());

        // With no active network, a row click starts nothing and shows 当前不可用, yet row 1 still
        // opens from the cache afterwards.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        news.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialogText().contains("当前不可用"));
        assertTrue(text(openRow(main, news, 1).getWindow().getDecorView()).contains("安全生产专题培训将于下周一开课"));
    }

    @Test
    public void refreshAfterAnEmptyFirstPageShowsTheFirstPage() throws IOException {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        // The first list load returns no rows, which the fragment must survive with pageIndex at 1
        // and the refresh ended.
        answer("mymsglist_API", "{\"list\":[]}");
        main.findViewById(R.id.dongtai).performClick();
        idle();
        DongtaiListFragment news = (DongtaiListFragment) main.getSupportFragmentManager().findFragmentByTag("dongtai");
        waitUntil(() -> news.pageIndex == 1 && !news.refreshLayout.isRefreshing());
        OkHttpUtils.initClient(MyApp.httpClient);
        // The following refresh must load the first page again, giving 10 rows that begin with
        // 关于参加入职培训的通知.
        news.refreshLayout.autoRefresh();
        waitUntil(() -> news.items.size() == 10);
        assertEquals("关于参加入职培训的通知", news.items.get(0).getSecond());
    }

    /** Opens 培训动态 from the left menu and waits for its rows (from the server or the cache). */
    private DongtaiListFragment openNews(MainActivity main) {
        main.findViewById(R.id.dongtai).performClick();
        idle();
        DongtaiListFragment news = (DongtaiListFragment) main.getSupportFragmentManager().findFragmentByTag("dongtai");
        // The wait requires a bound holder at position 2, so openRow can click rows 0 to 2 without
        // a null holder.
        waitUntil(() -> news.recyclerView.findViewHolderForAdapterPosition(2) != null
                && text(news.rootView).contains("考试安排通知"));
        return news;
    }

    private Activity openRow(MainActivity main, DongtaiListFragment news, int position) {
        news.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity message = follow(main);
        // Every row opens PeixunDTXX; any other class fails the test.
        assertEquals(PeixunDTXX.class, message.getClass());
        return message;
    }
}
