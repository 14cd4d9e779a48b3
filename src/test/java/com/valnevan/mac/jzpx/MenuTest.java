package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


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

/** Job 5: the left and right menus of MainActivity. */
public class MenuTest extends AppTest {

    @Test
    public void leftMenuOpensEachPage() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        int[] items = {R.id.peixun, R.id.dongtai, R.id.kaoshi, R.id.pinggu, R.id.tongzhitonggao,
                R.id.diaochawenjuan, R.id.xuexijilu, R.id.gongkaike, R.id.shouye};
        Class<?>[] pages = {TrainingListFragment.class, DongtaiListFragment.class, MyExamTabsFragment.class,
                PingGuFragment.class, NoticeFragment.class, SurveyListFragment.class, StudyRecordFragment.class,
                GkFragment.class, MainHomeFragment.class};
        for (int i = 0; i < items.length; i++) {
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

        main.findViewById(R.id.tuichu).performClick();
        idle();
        assertFalse(app.getSharedPreferences("userinfo", 0).contains("name"));
        assertEquals(MainHomeFragment.class, page(main).getClass());
        assertTrue(text(main.findViewById(R.id.main_content_frame_parent)).contains("适应性培训"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }
}
