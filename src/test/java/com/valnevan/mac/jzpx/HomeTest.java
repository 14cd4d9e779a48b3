/*
 * Checks the home page buttons of MainActivity with and without a stored login, and the
 * unread-message screen that a "showNoti" start intent opens. Logged out, each button starts an
 * activity, and pages that need a login start Login. Logged in, the same buttons replace the
 * fragment in the content frame and start nothing. The unread screen opens only when a user is
 * stored.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;


import app.assessment.fragment.PingGuFragment;
import app.notice.ui.NoticeFragment;
import app.training.ui.TrainingListFragment;
import app.ui.dongtai.list.DongtaiListFragment;

import com.valnevan.mac.jzpx.Pages.Login.Login;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.News.Activity.PeixunDTTX;
import com.valnevan.mac.jzpx.Pages.Notification.Activity.NotiActivity;
import com.valnevan.mac.jzpx.Pages.OpenClass.Activity.GKKActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home page, and the unread messages at start. */
public class HomeTest extends AppTest {

    @Test
    public void loggedOutHomeOpensPublicPagesAndLogin() {
        MainActivity main = startMain();
        assertTrue(text(main.getWindow().getDecorView()).contains("适应性培训"));
        // buttons and opened are paired by index: px and dt both lead to Login, pg opens
        // GKKActivity and gk opens NotiActivity.
        int[] buttons = {R.id.pg, R.id.px, R.id.dt, R.id.gk};
        Class<?>[] opened = {GKKActivity.class, Login.class, Login.class, NotiActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only what
            // its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void loggedInHomeOpensPages() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        assertTrue(text(main.getWindow().getDecorView()).contains("教学评估"));
        int[] buttons = {R.id.px, R.id.dt, R.id.pg, R.id.gk};
        Class<?>[] pages = {TrainingListFragment.class, DongtaiListFragment.class, PingGuFragment.class, NoticeFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // The buttons belong to the home fragment, which the previous round's click replaced,
            // so 首页 is clicked first each round. The lookup is then limited to
            // main_content_frame_parent.
            main.findViewById(R.id.shouye).performClick();
            idle();
            main.findViewById(R.id.main_content_frame_parent).findViewById(buttons[i]).performClick();
            idle();
            assertEquals(pages[i], page(main).getClass());
            // A null here proves the page opened as a fragment in place and no activity was
            // started.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void unreadMessagesOpenAtStartWhenLoggedIn() throws Exception {
        Intent start = new Intent(app, MainActivity.class).putExtra("showNoti", "1");
        // Without a stored user, the same start intent opens nothing, even after idle.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        assertNull(shadowOf(loggedOut).getNextStartedActivity());

        loggedInAs("s1", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The activity is started only after asynchronous work, so the test polls for it instead
        // of checking at once.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(PeixunDTTX.class.getName(), next.getComponent().getClassName());
        // The count of 2 passed as msgnum reappears as noreadnum=2 in the URL that the message
        // page loads.
        assertEquals(2, next.getIntExtra("msgnum", 0));
        Activity messages = follow(main);
        WebView webView = messages.findViewById(R.id.webview);
        assertEquals(api + "SWEBMB/MsgNoRead.aspx?stu_no=s1&noreadnum=2", shadowOf(webView).getLastLoadedUrl());
    }
}
