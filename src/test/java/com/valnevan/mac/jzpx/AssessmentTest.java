/*
 * Drives the assessment screens from the main menu's pinggu item into a PingGuList, and from a row
 * into a PingGuXX form, against the TrainingServer that AppTest starts. A rating is given by
 * clicking a child of a row's star group, and a submit by the commit button or a row tap. Results
 * are checked in the server's list answer, the form's result code 1001 and the list rows' done
 * markers. Two tests swap the list answer through answer() to cover empty and malformed replies,
 * and each helper waits with waitUntil until its screen's rows are loaded.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valnevan.mac.jzpx.Pages.Assessment.Activity.PingGuList;
import com.valnevan.mac.jzpx.Pages.Assessment.Activity.PingGuXX;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Teaching assessment (PingGuFragment, PingGuList, PingGuXX). */
public class AssessmentTest extends AppTest {

    @Test
    public void aRatedAssessmentIsSavedAndMarkedDone() throws Exception {
        loggedInAs("s1", "111111");
        // The list opened from the ms entry shows both course assessments, neither yet marked
        // done.
        PingGuList list = openList(R.id.ms);
        String rows = text(list.recyclerView);
        assertTrue(rows.contains("《企业文化与发展历程》面授课评估") && rows.contains("《安全生产法律法规》面授课评估"));
        assertFalse(rows.contains("已完成"));

        PingGuXX form = openForm(list, 0);
        assertTrue(text(form.recyclerView).contains("授课评价"));
        // 内容实用, 讲解清晰, 时间安排合理, then 总评 below its header.
        for (int position : new int[] {1, 2, 3, 5}) {
            ((ViewGroup) row(form, position).findViewById(R.id.star)).getChildAt(3).performClick();
        }
        // Each row keeps its own rating, so it shows again when the row is bound anew.
        for (int position : new int[] {1, 2, 3, 5}) {
            // Child index 3 of the star group reads back as rating "4".
            assertEquals("4", form.items.get(position).getRating());
        }
        // Position 6 is the last row, with the two text fields and the commit button.
        View last = row(form, 6);
        ((EditText) last.findViewById(R.id.yijian)).setText("多安排实操");
        ((EditText) last.findViewById(R.id.shouhuo)).setText("了解了公司历史");
        last.findViewById(R.id.commit).performClick();
        // The form finishes only after the submit succeeds, so the test waits for it.
        waitUntil(form::isFinishing);
        assertEquals(1001, shadowOf(form).getResultCode());
        // Asking the server directly shows that E01 for C001 now has iseval 1.
        assertTrue(get("SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=offline&stu_no=s1&P_size=10&P_Index=0")
                .contains("\"EvalId\":\"E01\",\"trainid\":\"C001\",\"iseval\":\"1\""));

        // Hands the form's result to the list as the system would; only the first row then shows
        // its done marker.
        shadowOf(list).receiveResult(form.getIntent(), 1001, shadowOf(form).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.yesorno).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.yesorno).getVisibility());
    }

    @Test
    public void anUnratedTagRefusesTheSubmit() throws Exception {
        loggedInAs("s1", "111111");
        PingGuList list = openList(R.id.px);
        assertTrue(text(list.recyclerView).contains("新员工入职培训班评估"));
        PingGuXX form = openForm(list, 0);
        // 日程安排 rated, 场地设施 and 总评 left unrated.
        ((ViewGroup) row(form, 1).findViewById(R.id.star)).getChildAt(4).performClick();
        row(form, 5).findViewById(R.id.commit).performClick();
        // The refusal comes as a dialog; after idling, the form is still open and E03 keeps iseval
        // 0 on the server.
        assertTrue(dialogText().contains("请填写完整评估项"));
        idle();
        assertFalse(form.isFinishing());
        assertTrue(get("SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=class&stu_no=s1&P_size=10&P_Index=0")
                .contains("\"EvalId\":\"E03\",\"trainid\":\"C001\",\"iseval\":\"0\""));
    }

    @Test
    public void eachTagOfASecondSectionIsSavedInItsOwnPlace() throws Exception {
        loggedInAs("s1", "111111");
        PingGuXX form = openForm(openList(R.id.px), 1);
        // 日程安排, then 讲师水平 and 总评, each below its own header.
        for (int position : new int[] {1, 3, 5}) {
            ((ViewGroup) row(form, position).findViewById(R.id.star)).getChildAt(2).performClick();
        }
        // The three ratings stay separate entries rather than overwriting one another; child index
        // 2 yields 3.
        assertEquals(List.of("1:3", "2:3", "9:3"), form.results);
        row(form, 6).findViewById(R.id.commit).performClick();
        waitUntil(form::isFinishing);
        assertTrue(get("SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=class&stu_no=s1&P_size=10&P_Index=0")
                .contains("\"EvalId\":\"E04\",\"trainid\":\"C002\",\"iseval\":\"1\""));
        // The submit's callback thread is free again, so later requests are not held back.
        waitUntil(() -> MyApp.httpClient.dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void aRowTapSubmitsWithTheTextFieldsNeverShown() throws Exception {
        loggedInAs("s1", "111111");
        PingGuXX form = openForm(openList(R.id.ms), 0);
        for (int position : new int[] {1, 2, 3, 5}) {
            ((ViewGroup) row(form, position).findViewById(R.id.star)).getChildAt(4).performClick();
        }
        // The 收获/意见 row below has never been shown; a tap on a rated row submits.
        assertNull(form.recyclerView.findViewHolderForAdapterPosition(6));
        // Tapping the rated row itself submits, although row 6's text fields were never bound.
        row(form, 5).performClick();
        waitUntil(form::isFinishing);
        assertEquals(1001, shadowOf(form).getResultCode());
    }

    @Test
    public void aTextRowBoundAgainReportsEachKeystrokeOnce() throws Exception {
        loggedInAs("s1", "111111");
        PingGuXX form = openForm(openList(R.id.ms), 0);
        // The 收获/意见 row is bound, then bound again as on any refresh of the rows.
        row(form, 6);
        // Binds row 6 a second time, as any refresh of the rows would.
        form.adapter.notifyDataSetChanged();
        idle();
        AtomicInteger reports = new AtomicInteger();
        // The listener is set after both binds, so one appended character must yield exactly one
        // report.
        form.adapter.setTextListener((id, text) -> reports.incrementAndGet());
        ((EditText) row(form, 6).findViewById(R.id.yijian)).append("好");
        assertEquals(1, reports.get());
    }

    @Test
    public void aRefreshAfterAnEmptyListAsksForTheFirstPageAgain() throws Exception {
        loggedInAs("s1", "111111");
        // Every app request whose URL holds evaluation_list gets an empty list until the plain
        // client is restored.
        answer("evaluation_list", "{\"list\":[]}");
        PingGuList list = startList(R.id.ms);
        waitUntil(() -> list.pageIndex == 1 && !list.refreshLayout.isRefreshing());
        OkHttpUtils.initClient(MyApp.httpClient);
        // The first 50 px move passes the slop and hands the drag to the layout; 250 px from y 20
        // halves to an offset of 125 on release.
        pull(list.refreshLayout, 20, 250);
        // Waits for the refresh to fill the list, then checks that the first assessment row is
        // shown.
        waitUntil(() -> !list.items.isEmpty());
        assertTrue(text(list.recyclerView).contains("《企业文化与发展历程》面授课评估"));
    }

    @Test
    public void aListAnswerWithoutItsListIsReportedAndSkipsNoPage() throws Exception {
        loggedInAs("s1", "111111");
        // An answer without a list field must be reported as a failure and must leave pageIndex at
        // 0.
        answer("evaluation_list", "{}");
        PingGuList list = startList(R.id.px);
        waitUntil(() -> dialogText().contains("获取评估列表失败"));
        assertEquals(0, list.pageIndex);
    }

    /** The list as {@link #startList} opens it, once its rows are shown. */
    private PingGuList openList(int entry) {
        PingGuList list = startList(entry);
        // Waits for both an adapter and at least one item, then idles so the rows are laid out.
        waitUntil(() -> list.adapter != null && !list.items.isEmpty());
        idle();
        return list;
    }

    /** The main screen's left menu 评估 item, then the entry (面授课 or 培训班) of the list. */
    private PingGuList startList(int entry) {
        MainActivity main = startMain();
        main.findViewById(R.id.pinggu).performClick();
        idle();
        main.findViewById(entry).performClick();
        return (PingGuList) follow(main);
    }

    /** Taps a row of the list and opens the form it starts, once its tags are shown. */
    private PingGuXX openForm(PingGuList list, int position) {
        row(list, position).performClick();
        // Peeks instead of taking the intent, so follow can still consume it.
        Intent next = shadowOf(list).peekNextStartedActivity();
        assertEquals(PingGuXX.class.getName(), next.getComponent().getClassName());
        PingGuXX form = (PingGuXX) follow(list);
        waitUntil(() -> !form.items.isEmpty());
        idle();
        return form;
    }

    /** The row view at that position, scrolled into view. */
    private View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.contentList);
        // scrollToPosition only requests a scroll, and an off-screen position has no view holder
        // until layout runs, so the helper waits for one.
        recycler.scrollToPosition(position);
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
