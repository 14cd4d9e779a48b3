package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;

/** Job 13: teaching assessment (PingGuFragment, PingGuList, PingGuXX). */
public class AssessmentTest extends AppTest {

    @Test
    public void aRatedAssessmentIsSavedAndMarkedDone() throws Exception {
        loggedInAs("s1", "111111");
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
            assertEquals("4", form.items.get(position).getRating());
        }
        View last = row(form, 6);
        ((EditText) last.findViewById(R.id.yijian)).setText("多安排实操");
        ((EditText) last.findViewById(R.id.shouhuo)).setText("了解了公司历史");
        last.findViewById(R.id.commit).performClick();
        waitUntil(form::isFinishing);
        assertEquals(1001, shadowOf(form).getResultCode());
        assertTrue(get("SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=offline&stu_no=s1&P_size=10&P_Index=0")
                .contains("\"EvalId\":\"E01\",\"trainid\":\"C001\",\"iseval\":\"1\""));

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
        assertTrue(dialogText().contains("请填写完整评估项"));
        idle();
        assertFalse(form.isFinishing());
        assertTrue(get("SWEBMB/PartnerAPI/evaluation_list_API.aspx?type=class&stu_no=s1&P_size=10&P_Index=0")
                .contains("\"EvalId\":\"E03\",\"trainid\":\"C001\",\"iseval\":\"0\""));
    }

    /** The main screen's left menu 评估 item, then the entry (面授课 or 培训班) of the list. */
    private PingGuList openList(int entry) {
        MainActivity main = startMain();
        main.findViewById(R.id.pinggu).performClick();
        idle();
        main.findViewById(entry).performClick();
        PingGuList list = (PingGuList) follow(main);
        waitUntil(() -> list.adapter != null && !list.items.isEmpty());
        idle();
        return list;
    }

    /** Taps a row of the list and opens the form it starts, once its tags are shown. */
    private PingGuXX openForm(PingGuList list, int position) {
        row(list, position).performClick();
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
        recycler.scrollToPosition(position);
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
