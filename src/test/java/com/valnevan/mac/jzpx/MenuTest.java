/*
 * Checks MainActivity's two menus for a logged-in user. Each left drawer item puts its own
 * fragment in the content frame. The right menu opens the profile and ranking pages and logs out.
 * After logout, another student logs in, and the training and news lists must show that student's
 * data and none of the rows loaded for the student before.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.assessment.fragment.PingGuFragment;
import app.exam.fragment.MyExamTabsFragment;
import app.gk.ui.GkFragment;
import app.notice.ui.NoticeFragment;
import app.pages.ranking.ui.CreditRankFragment;
import app.pages.training.ui.StudyRecordFragment;
import app.survey.ui.SurveyListFragment;
import app.training.ui.TrainingListFragment;
import app.ui.dongtai.list.DongtaiListFragment;
import app.ui.main.MainHomeFragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Fragment.PInfoFragment;

import org.junit.Test;

/** The left and right menus of MainActivity. */
public class MenuTest extends AppTest {

    @Test
    public void leftMenuOpensEachPage() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        // items and pages are paired by index; 首页 comes last, so the loop ends back on the home
        // page.
        int[] items = {R.id.peixun, R.id.dongtai, R.id.kaoshi, R.id.pinggu, R.id.tongzhitonggao,
                R.id.diaochawenjuan, R.id.xuexijilu, R.id.gongkaike, R.id.shouye};
        Class<?>[] pages = {TrainingListFragment.class, DongtaiListFragment.class, MyExamTabsFragment.class,
                PingGuFragment.class, NoticeFragment.class, SurveyListFragment.class, StudyRecordFragment.class,
                GkFragment.class, MainHomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Each round reopens the drawer before the click. It then idles so the fragment
            // transaction completes before page(main) is checked.
            main.toggleLeftDrawer();
            idle();
            main.findViewById(items[i]).performClick();
            idle();
            assertEquals(pages[i], page(main).getClass());
        }
    }

    @Test
    public void rightMenuOpensInfoAndRankingAndLogsOut() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        main.findViewById(R.id.geren).performClick();
        idle();
        assertEquals(PInfoFragment.class, page(main).getClass());
        main.findViewById(R.id.jifen).performClick();
        idle();
        assertEquals(CreditRankFragment.class, page(main).getClass());
        // These loads show s1's rows, which the end of the test requires to be gone for s4.
        openFromMenu(main, R.id.peixun, "安全生产专题培训");
        openFromMenu(main, R.id.dongtai, "关于参加入职培训的通知");

        main.findViewById(R.id.tuichu).performClick();
        idle();
        // Logging out removes "name" from "userinfo", shows the logged-out home again and locks
        // the left drawer closed.
        assertFalse(app.getSharedPreferences("userinfo", 0).contains("name"));
        assertEquals(MainHomeFragment.class, page(main).getClass());
        assertTrue(text(main.findViewById(R.id.main_content_frame_parent)).contains("适应性培训"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));

        // The next student sees his own lists, not the cached ones of the student who left.
        loggedInAs("s4", "444444");
        assertFalse(text(openFromMenu(main, R.id.peixun, "2024年新员工入职培训")).contains("安全生产专题培训"));
        View news = openFromMenu(main, R.id.dongtai, "暂无数据");
        // s4 has no news (暂无数据). Waiting for the refresh to end makes sure s1's rows do not show
        // up afterwards either.
        waitUntil(() -> !((DongtaiListFragment) page(main)).refreshLayout.isRefreshing());
        assertFalse(text(news).contains("关于参加入职培训的通知"));
    }
}
