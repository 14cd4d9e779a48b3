/*
 * Covers the survey list opened from MainActivity's menu, the survey page it leads to, and the
 * PeixunWJXX message page. Some tests change a server answer through answer() to check an empty
 * list and a list missing its "list" field, reading SurveyListFragment's pageIndex and
 * refreshLayout directly. The overlay test feeds PeixunWJXXWeb's WebViewClient the callbacks of a
 * failed load and then a good one. The message tests show a loaded message is marked read on the
 * server and kept per msg_id for use while the server is down.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import app.survey.ui.SurveyListFragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.Questionnaire.Activity.PeixunWJXX;
import com.valnevan.mac.jzpx.Pages.Questionnaire.Activity.PeixunWJXXWeb;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

/** The survey list and its page; PeixunWJXX's message: a message by msg_id, cached. */
public class SurveyTest extends AppTest {

    @Test
    public void surveyListOpensTheSurveyPage() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        View content = openFromMenu(main, R.id.diaochawenjuan, "安全生产培训效果调查");
        assertTrue(text(content).contains("新员工入职培训满意度调查"));
        View row = row(content.findViewById(R.id.contentList), "新员工入职培训满意度调查");
        // This row's yesorno marker is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.yesorno).getVisibility());
        row.performClick();
        Activity page = follow(main);
        assertEquals(PeixunWJXXWeb.class, page.getClass());
        assertTrue(text(page.getWindow().getDecorView()).contains("新员工入职培训满意度调查"));
        WebView web = page.findViewById(R.id.webview);
        // The page URL carries class number, record id and student number. The query begins with
        // "?&" exactly as built.
        assertEquals(api + "SWEBMB/evaluation/clspro_detail.aspx?&clsNo=C001&recid=P01&stu_no=s1",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void surveyListReportsTheServerDown() throws Exception {
        loggedInAs("s1", "111111");
        server.stop();
        MainActivity main = startMain();
        main.findViewById(R.id.diaochawenjuan).performClick();
        waitUntil(() -> dialogText().contains("获取调查问卷列表失败"));
    }

    @Test
    public void aRefreshAfterAnEmptyListAsksForTheFirstPageAgain() throws Exception {
        loggedInAs("s1", "111111");
        // The survey list request is answered with an empty list.
        answer("clspro_list", "{\"list\":[]}");
        MainActivity main = startMain();
        main.findViewById(R.id.diaochawenjuan).performClick();
        idle();
        SurveyListFragment list = (SurveyListFragment) page(main);
        // After the empty first page, pageIndex is 1 and the refresh spinner has stopped.
        waitUntil(() -> list.pageIndex == 1 && !list.refreshLayout.isRefreshing());
        OkHttpUtils.initClient(MyApp.httpClient);
        pull(list.refreshLayout, 20, 250);
        // Rows appearing after the pull show that the refresh asked for the first page again,
        // rather than the page after pageIndex 1.
        waitUntil(() -> text(list.recyclerView).contains("新员工入职培训满意度调查"));
    }

    @Test
    public void aListAnswerWithoutItsListIsReported() throws Exception {
        loggedInAs("s1", "111111");
        // The answer has no "list" field.
        answer("clspro_list", "{}");
        MainActivity main = startMain();
        main.findViewById(R.id.diaochawenjuan).performClick();
        waitUntil(() -> dialogText().contains("获取调查问卷列表失败"));
        // The malformed answer leaves pageIndex at 0, so no page counts as loaded.
        assertEquals(0, ((SurveyListFragment) page(main)).pageIndex);
    }

    @Test
    public void aFailedLoadKeepsTheErrorOverlayUntilTheNextPage() {
        PeixunWJXXWeb page = start(PeixunWJXXWeb.class, new Intent().putExtra("title", "新员工入职培训满意度调查")
                .putExtra("recid", "P01").putExtra("clsNo", "C001"));
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The calls a WebView makes for a page that fails to load, then for one that loads.
        client.onPageStarted(page.webView, page.url, null);
        client.onReceivedError(page.webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page.url);
        client.onPageFinished(page.webView, page.url);
        // An error during the load keeps the overlay visible after onPageFinished.
        assertEquals(View.VISIBLE, page.overlay.getVisibility());
        client.onPageStarted(page.webView, page.url, null);
        client.onPageFinished(page.webView, page.url);
        // A later load with no error hides the overlay again.
        assertEquals(View.GONE, page.overlay.getVisibility());
    }

    @Test
    public void anUnknownMessageReportsTheFailure() throws Exception {
        loggedInAs("s1", "111111");
        start(PeixunWJXX.class, new Intent().putExtra("msg_id", "99"));
        waitUntil(() -> dialogText().contains("获取培训动态失败"));
    }

    @Test
    public void messageDetailIsLoadedAndCached() throws Exception {
        loggedInAs("s1", "111111");
        Activity first = start(PeixunWJXX.class, new Intent().putExtra("msg_id", "1"));
        waitUntil(() -> text(first.getWindow().getDecorView()).contains("关于参加入职培训的通知"));
        assertTrue(text(first.getWindow().getDecorView()).contains("发布于：2024-03-12"));
        // Opening the message marks it as read on the server.
        assertTrue(get("SWEBMB/PortalAPI/mymsglist_API.aspx?stu_no=s1&P_Size=1&P_Index=0").contains("已读"));
        server.stop();
        Activity again = start(PeixunWJXX.class, new Intent().putExtra("msg_id", "1"));
        // With the server stopped, msg_id 1 is still shown from the copy kept by the first load.
        assertTrue(text(again.getWindow().getDecorView()).contains("请于3月15日上午9点到培训中心报到。"));
        Activity other = start(PeixunWJXX.class, new Intent().putExtra("msg_id", "2"));
        waitUntil(() -> dialogText().contains("获取培训动态失败"));
        assertFalse(text(other.getWindow().getDecorView()).contains("安全生产培训开课提醒"));
    }

    /** The shown row of a list whose text holds {@code title}. */
    private static View row(RecyclerView list, String title) {
        // Checks only the rows the RecyclerView has attached, not rows scrolled out of view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
