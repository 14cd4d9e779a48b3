/*
 * Covers the study-record list, the credit ranking and the training-message page, all opened from
 * MainActivity's menu or started directly. openFromMenu clicks a menu entry and waits until the
 * given text appears in the content it returns. Server failures are produced by stopping the
 * shared server. When a test needs the server again, it is restarted on the same port so that the
 * api base URL stays valid. The message tests also show that a message, once loaded, is kept per
 * msg_id and shown without the server.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.StudyHistory.Activity.PeixunXXJL;
import com.valnevan.mac.jzpx.Pages.StudyHistory.Activity.PeixunXXJLWeb;

import java.time.Duration;

import org.junit.Test;

import server.TrainingServer;

/** Study records and credit ranking; PeixunXXJL's message: a message by msg_id, cached. */
public class RecordTest extends AppTest {

    @Test
    public void studyRecordsOpenTheRecordPage() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        View content = openFromMenu(main, R.id.xuexijilu, "2024年新员工入职培训");
        // Only classes the student took part in are listed, so the other class must be absent.
        assertFalse("a class not studied in is listed", text(content).contains("安全生产专题培训"));
        RecyclerView list = content.findViewById(R.id.contentList);
        // The first row shows this student's progress in that class as 2/4.
        assertTrue(text(list.getChildAt(0)).contains("2/4"));
        list.getChildAt(0).performClick();
        Activity page = follow(main);
        assertEquals(PeixunXXJLWeb.class, page.getClass());
        WebView web = page.findViewById(R.id.webview);
        String pageUrl = api + "SWEBMB/OppleAPI/clsRecordinfo_PG.aspx?stu_no=s1&clsno=C001";
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        // The server's error pages: an unknown record reloads the page, a missing file closes it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Loading about:blank first means that finding pageUrl again below proves the page was
        // reloaded, not merely left over.
        web.loadUrl("about:blank");
        client.shouldOverrideUrlLoading(web, api + "GenericErrorPage.aspx");
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        // On the missing-file page, the HUD reports a parameter error and the page closes after a
        // delay.
        client.shouldOverrideUrlLoading(web, api + "FileNotFound.aspx");
        assertTrue(dialogText().contains("参数错误"));
        // Advancing the main looper by one second runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void creditRankingListsEveryStudentMostFirst() throws Exception {
        loggedInAs("s1", "111111");
        View content = openFromMenu(startMain(), R.id.jifen, "赵强");
        String shown = text(content.findViewById(R.id.contentList));
        // Students are ordered by credit, highest first. The two with zero credits may come in
        // either order, so the pattern accepts both orders.
        assertTrue(shown, shown.matches("(?s)李娜\n5分\n张伟\n2分\n(王芳\n0分\n赵强|赵强\n0分\n王芳)\n0分\n"));
    }

    @Test
    public void listsReportTheServerDown() throws Exception {
        loggedInAs("s1", "111111");
        server.stop();
        MainActivity main = startMain();
        main.findViewById(R.id.jifen).performClick();
        waitUntil(() -> dialogText().contains("获取学分排行列表失败"));
        main.findViewById(R.id.xuexijilu).performClick();
        // A failed study-record load reports the survey list's failure text, as asserted here.
        waitUntil(() -> dialogText().contains("获取调查问卷列表失败"));
    }

    @Test
    public void aFailedRefreshOfTheStudyRecordsCanBePulledAgain() throws Exception {
        loggedInAs("s1", "111111");
        View content = openFromMenu(startMain(), R.id.xuexijilu, "2024年新员工入职培训");
        View layout = content.findViewById(R.id.refreshLayout2);
        server.stop();
        // A pull gesture on the refresh layout triggers a reload while the server is down.
        pull(layout, 20, 250);
        waitUntil(() -> dialogText().contains("获取调查问卷列表失败"));
        assertEquals(View.VISIBLE, layout.getVisibility());
        // The failed refresh clears the old rows but keeps the layout visible, so it can still be
        // pulled.
        assertFalse("the cleared rows are still shown", text(content).contains("2024年新员工入职培训"));
        // Restarted on the api port, so the next pull reaches the same URL.
        server = TrainingServer.start(Uri.parse(api).getPort());
        pull(layout, 20, 250);
        waitUntil(() -> text(content).contains("2024年新员工入职培训"));
    }

    @Test
    public void aMessageAnswerThatIsNotJsonReportsTheFailure() throws Exception {
        loggedInAs("s1", "111111");
        // An unknown msg_id: the server answers with its HTML error page.
        start(PeixunXXJL.class, new Intent().putExtra("msg_id", "99"));
        waitUntil(() -> dialogText().contains("获取培训动态失败"));
    }

    @Test
    public void messageDetailIsLoadedAndCached() throws Exception {
        loggedInAs("s1", "111111");
        Activity first = start(PeixunXXJL.class, new Intent().putExtra("msg_id", "4"));
        waitUntil(() -> text(first.getWindow().getDecorView()).contains("学分统计说明"));
        server.stop();
        // With the server stopped, msg_id 4 is still shown, from the copy kept by the first load.
        Activity again = start(PeixunXXJL.class, new Intent().putExtra("msg_id", "4"));
        String shown = text(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains("发布于：2024-03-09") && shown.contains("必修课学满规定时长即可获得学分。"));
        Activity other = start(PeixunXXJL.class, new Intent().putExtra("msg_id", "5"));
        waitUntil(() -> dialogText().contains("获取培训动态失败"));
        // msg_id 5 was never loaded, so it fails and its title must not appear, showing that the
        // kept copy is per msg_id.
        assertFalse(text(other.getWindow().getDecorView()).contains("培训班通讯录已更新"));
    }
}
