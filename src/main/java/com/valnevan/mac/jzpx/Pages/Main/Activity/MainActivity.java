/*
 * Main screen that hosts one page at a time in main_content_frame_parent, with the left and right
 * menu fragments in the two drawers. onCreate installs both menus with this activity as their
 * listener, shows the home page, and may then fetch the unread message count. Menu picks arrive in
 * onItemSelected, which swaps the page through replaceFragmentNow; logout also clears the stored
 * user info and the shared cache. Results of activities started by pages are forwarded to
 * whichever page is current. The drawer methods rely on drawerLayout, which is only set in
 * onCreate.
 */
package com.valnevan.mac.jzpx.Pages.Main.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.fragment.PingGuFragment;
import app.exam.fragment.MyExamTabsFragment;
import app.gk.ui.GkFragment;
import app.net.HttpRequester;
import app.notice.ui.NoticeFragment;
import app.pages.ranking.ui.CreditRankFragment;
import app.pages.training.ui.StudyRecordFragment;
import app.survey.ui.SurveyListFragment;
import app.training.ui.TrainingListFragment;
import app.ui.dongtai.list.DongtaiListFragment;
import app.ui.main.MainHomeFragment;
import app.ui.main.MenuLeftFragment;
import app.ui.main.MenuRightFragment;

import com.valnevan.mac.jzpx.Pages.News.Activity.PeixunDTTX;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Fragment.PInfoFragment;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;

/**
 * The main screen: the page shown in main_content_frame_parent, with the left menu (the pages)
 * and the right menu (personal info, credit ranking, logout) as its two drawers.
 */
public class MainActivity extends BaseActivity implements MenuLeftFragment.MenuLeftListener, MenuRightFragment.MenuRightListener {
    /**
     * Set in onCreate; the toggle and lock methods must not be called before it.
     */
    public DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        slidrInterface.lock();
        drawerLayout = findViewById(R.id.main_drawer);
        MenuLeftFragment menuLeft = new MenuLeftFragment();
        menuLeft.setListener(this);
        MenuRightFragment menuRight = new MenuRightFragment();
        menuRight.setListener(this);
        // commitNow attaches both menus synchronously, so they exist before the first page is
        // shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_menu_left, menuLeft)
                .replace(R.id.main_menu_right, menuRight)
                .commitNow();
        // The tag matches the one onItemSelected uses for the same home page.
        replaceFragmentNow(R.id.main_content_frame_parent, new MainHomeFragment(), "shouye");
        // The empty default makes a missing name fail the check below, so no request is sent for a
        // user who is not logged in.
        String userName = getSharedPreferences("userinfo", MODE_PRIVATE).getString("name", "");
        // Messages are only fetched when the starting intent asks for it with "1" and a user name
        // is stored.
        if ("1".equals(getIntent().getStringExtra("showNoti")) && !userName.isEmpty()) {
            showUnreadMessages(userName);
        }
    }

    /** Counts the student's unread messages and, when there are any, opens PeixunDTTX with it. */
    public void showUnreadMessages(String userName) {
        // Asks for the first page (index 0) of up to 100 messages for this student, so only those
        // are counted.
        String url = getString(R.string.API) + "SWEBMB/PortalAPI/mymsglist_API.aspx?stu_no=" + userName + "&P_Size=100&P_Index=0";
        HttpRequester.getInstance().requestWithRetry(this, url, 0, new HttpRequester.ResultCallback() {
            @Override
            public void onSuccess(String result, int id) {
                int unread = 0;
                try {
                    JSONArray list = new JSONObject(result).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        // optString gives an empty string for a missing field, so an entry without
                        // a read status is not counted.
                        if ("未读".equals(list.getJSONObject(i).optString("message_IsRead"))) {
                            unread++;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response opens nothing, even if some entries were already
                    // counted.
                    return;
                }
                // The reply can arrive after the activity has started finishing; then no screen is
                // opened.
                if (unread > 0 && !isFinishing()) {
                    Intent intent = new Intent(MainActivity.this, PeixunDTTX.class);
                    intent.putExtra("msgnum", unread);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pages start activities through getActivity(), so their results are handed to the page shown.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_content_frame_parent);
        // With no page in the container the result is dropped.
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void replaceFragmentNow(int id, Fragment fragment, String tag) {
        // Runs synchronously and does not throw if the state is already saved, though such a
        // change may be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(id, fragment, tag).commitNowAllowingStateLoss();
    }

    public void toggleLeftDrawer() {
        toggleDrawer(GravityCompat.START);
    }

    public void toggleRightDrawer() {
        toggleDrawer(GravityCompat.END);
    }

    /**
     * START is the left menu drawer and END the right one.
     */
    private void toggleDrawer(int gravity) {
        if (drawerLayout.isDrawerOpen(gravity)) {
            drawerLayout.closeDrawer(gravity);
        } else {
            drawerLayout.openDrawer(gravity);
        }
    }

    /**
     * Closes the drawers and keeps the user from opening them by swiping.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onItemSelected(int itemId) {
        // Each pick builds a new page instance, so choosing the page already shown recreates it
        // and loses its state.
        if (itemId == R.id.shouye) {
            replaceFragmentNow(R.id.main_content_frame_parent, new MainHomeFragment(), "shouye");
        } else if (itemId == R.id.peixun) {
            replaceFragmentNow(R.id.main_content_frame_parent, new TrainingListFragment(), "peixun");
        } else if (itemId == R.id.dongtai) {
            replaceFragmentNow(R.id.main_content_frame_parent, new DongtaiListFragment(), "dongtai");
        } else if (itemId == R.id.kaoshi) {
            replaceFragmentNow(R.id.main_content_frame_parent, new MyExamTabsFragment(), "kaoshi");
        } else if (itemId == R.id.pinggu) {
            replaceFragmentNow(R.id.main_content_frame_parent, new PingGuFragment(), "pinggu");
        } else if (itemId == R.id.tongzhitonggao) {
            replaceFragmentNow(R.id.main_content_frame_parent, new NoticeFragment(), "tongzhitonggao");
        } else if (itemId == R.id.diaochawenjuan) {
            replaceFragmentNow(R.id.main_content_frame_parent, new SurveyListFragment(), "diaochawenjuan");
        } else if (itemId == R.id.xuexijilu) {
            replaceFragmentNow(R.id.main_content_frame_parent, new StudyRecordFragment(), "xuexijilu");
        } else if (itemId == R.id.gongkaike) {
            replaceFragmentNow(R.id.main_content_frame_parent, new GkFragment(), "gongkaike");
        } else if (itemId == R.id.geren) {
            replaceFragmentNow(R.id.main_content_frame_parent, new PInfoFragment(), "geren");
        } else if (itemId == R.id.jifen) {
            replaceFragmentNow(R.id.main_content_frame_parent, new CreditRankFragment(), "jifen");
        } else if (itemId == R.id.tuichu) {
            // Clearing the whole file also removes the name, so a later start skips the unread
            // message request.
            SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
            editor.clear().apply();
            // The list pages cache their rows under keys shared by every student.
            MyApp.getDatabase().clear();
            // After logout the home page is shown again, as at start.
            replaceFragmentNow(R.id.main_content_frame_parent, new MainHomeFragment(), "shouye");
        }
    }
}
