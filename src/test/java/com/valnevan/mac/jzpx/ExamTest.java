/*
 * Drives the exams tab of MainActivity through its WebViews. openExams clicks the left menu's 考试
 * item and checks that MyExamTabsFragment is shown. web finds the WebView inside one of its child
 * tab pages. Each test then steers a WebView by calling its WebViewClient directly, follows the
 * activity a link starts, and hands that activity's result code back to MainActivity to check
 * which list reloads. The first test covers an exam that refuses back, and the second covers a
 * scored paper that closes on back.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.exam.fragment.HistoryFragment;
import app.exam.fragment.MyExamFragment;
import app.exam.fragment.MyExamTabsFragment;

import com.valnevan.mac.jzpx.Pages.Examination.Activity.KaoshiLianxiJilu;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The exams (MyExamTabsFragment with MyExamFragment and HistoryFragment). */
public class ExamTest extends AppTest {

    @Test
    public void anExamOpensRefusesBackAndTheListReloadsAfter() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = openExams();
        assertTrue(text(main.getWindow().getDecorView()).contains("考试记录"));
        // Both tab pages load as soon as the tabs open, and each puts the logged-in student's
        // number in its query.
        WebView list = web(main, MyExamFragment.class);
        String listUrl = api + "SWEBMB/OppleAPI/MyTestList_PG.aspx?stu_no=s1";
        assertEquals(listUrl, shadowOf(list).getLastLoadedUrl());
        assertEquals(api + "SWEBMB/OppleAPI/testhistory_PG.aspx?stu_no=s1",
                shadowOf(web(main, HistoryFragment.class)).getLastLoadedUrl());
        assertTrue(get("SWEBMB/OppleAPI/MyTestList_PG.aspx?stu_no=s1").contains("mytestinfo_PG.aspx?stu_no=s1&test_no=T01"));

        String examUrl = api + "SWEBMB/OppleAPI/mytestinfo_PG.aspx?stu_no=s1&test_no=T01";
        // A true return means the WebView does not load the link itself; the client starts
        // KaoshiLianxiJilu instead.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, examUrl));
        // peek leaves the intent queued so follow can still start it; the same intent is passed to
        // receiveResult below so the result is matched to this request.
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity exam = follow(main);
        assertTrue(exam instanceof KaoshiLianxiJilu);
        WebView paper = exam.findViewById(R.id.web);
        assertEquals(examUrl, shadowOf(paper).getLastLoadedUrl());

        // While an exam runs, the back key is consumed: dispatchKeyEvent returns true, the
        // activity keeps running and a toast gives the reason.
        assertTrue(exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(exam.isFinishing());
        assertEquals("考试过程中不可返回", ShadowToast.getTextOfLatestToast());

        // The paper's form, answered, then its 返回 link.
        assertTrue(get("SWEBMB/OppleAPI/psaveN_PG.aspx?stu_no=s1&test_no=T01&q1=A&q2=B").contains("得分：100"));
        // It is the navigation to stumain.aspx, the 返回 link after submitting, that finishes the
        // exam with CODE_FOUR_B instead of loading the page.
        assertTrue(shadowOf(paper).getWebViewClient().shouldOverrideUrlLoading(paper, api + "SWEBMB/OppleAPI/stumain.aspx"));
        assertTrue(exam.isFinishing());
        assertEquals(AppUtils.CODE_FOUR_B, shadowOf(exam).getResultCode());

        // Blanking the list first makes the next assertion prove that the delivered result
        // reloaded listUrl, rather than the load done when the tab opened.
        list.loadUrl("about:blank");
        shadowOf(main).receiveResult(request, shadowOf(exam).getResultCode(), null);
        assertEquals(listUrl, shadowOf(list).getLastLoadedUrl());
        // Once submitted, T01 leaves the open list and shows in the history with its score of 100.
        assertFalse(get("SWEBMB/OppleAPI/MyTestList_PG.aspx?stu_no=s1").contains("T01"));
        assertTrue(get("SWEBMB/OppleAPI/testhistory_PG.aspx?stu_no=s1").contains("已完成，得分 100"));
    }

    @Test
    public void aScoredPaperFromTheHistoryClosesOnBackAndTheHistoryReloads() throws Exception {
        loggedInAs("s2", "222222");
        MainActivity main = openExams();
        WebView history = web(main, HistoryFragment.class);
        String historyUrl = api + "SWEBMB/OppleAPI/testhistory_PG.aspx?stu_no=s2";
        assertTrue(get("SWEBMB/OppleAPI/testhistory_PG.aspx?stu_no=s2").contains("myJudge_PG.aspx?stu_no=s2&test_no=T01"));

        // An error page reloads the history list in its place.
        history.loadUrl("about:blank");
        // The error page is overridden and the history URL is loaded in its place, so the last
        // loaded URL moves from about:blank back to historyUrl.
        assertTrue(shadowOf(history).getWebViewClient().shouldOverrideUrlLoading(history, api + "GenericErrorPage.aspx"));
        assertEquals(historyUrl, shadowOf(history).getLastLoadedUrl());

        String judgeUrl = api + "SWEBMB/OppleAPI/myJudge_PG.aspx?stu_no=s2&test_no=T01";
        assertTrue(shadowOf(history).getWebViewClient().shouldOverrideUrlLoading(history, judgeUrl));
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity judge = follow(main);
        assertEquals(judgeUrl, shadowOf((WebView) judge.findViewById(R.id.web)).getLastLoadedUrl());
        // Unlike an exam, a scored paper lets back through and finishes with CODE_FOUR_D.
        assertTrue(judge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(judge.isFinishing());
        assertEquals(AppUtils.CODE_FOUR_D, shadowOf(judge).getResultCode());

        history.loadUrl("about:blank");
        shadowOf(main).receiveResult(request, shadowOf(judge).getResultCode(), null);
        assertEquals(historyUrl, shadowOf(history).getLastLoadedUrl());
    }

    /** The main screen with the left menu's 考试 item clicked. */
    private MainActivity openExams() {
        MainActivity main = startMain();
        main.findViewById(R.id.kaoshi).performClick();
        // idle lets the fragment transaction started by the click complete before the fragment is
        // looked up by its tag.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("kaoshi") instanceof MyExamTabsFragment);
        return main;
    }

    /** The WebView of the tab page of that type. */
    private WebView web(MainActivity main, Class<? extends Fragment> type) {
        // The tab pages live in the tabs fragment's child manager, not the activity's, so the
        // search starts from the "kaoshi" fragment. The first page of the given type wins, and a
        // missing one fails the test with the type's simple name.
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("kaoshi");
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView().findViewById(R.id.web);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
