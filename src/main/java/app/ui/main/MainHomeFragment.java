/*
 * Builds the home screen, whose four buttons change with the "name" stored in the "userinfo"
 * preferences. With no name, the buttons open the Login screen or two other activities and the
 * drawer is locked. With a name, the buttons swap list fragments into MainActivity's content frame
 * and the drawer is unlocked. initViews also begins a fragment transaction, which onActivityResult
 * uses to replace this page with a fresh instance when the login codes arrive.
 */
package app.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.base.fragment.BaseFragment;
import app.common.AppUtils;
import app.assessment.fragment.PingGuFragment;
import app.ui.dongtai.list.DongtaiListFragment;
import app.notice.ui.NoticeFragment;
import app.training.ui.TrainingListFragment;

import com.valnevan.mac.jzpx.Pages.Login.Login;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.Notification.Activity.NotiActivity;
import com.valnevan.mac.jzpx.Pages.OpenClass.Activity.GKKActivity;
import com.valnevan.mac.jzpx.R;

public class MainHomeFragment extends BaseFragment {
    public View rootView;
    public SharedPreferences prefs;
    public String userName;
    /**
     * Begun on every initViews call and committed only in onActivityResult. If no matching result
     * arrives, it is never committed.
     */
    public FragmentTransaction fragmentTransaction;
    public Button trainingButton;
    public Button dynamicButton;
    public Button assessButton;
    public Button openClassButton;
    public TextView assessText;
    public okhttp3.Call loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, replace the home page with a fresh instance
        if (requestCode == AppUtils.CODE_ONE_A && resultCode == AppUtils.CODE_ONE_B) {
            if (this.getActivity().getSupportFragmentManager().findFragmentByTag("shouye") != null) {
                // Removes the fragment currently tagged "shouye" before replacing the content
                // frame.
                this.fragmentTransaction.remove(this.getActivity().getSupportFragmentManager().findFragmentByTag("shouye"));
            }
            // Reuses the transaction opened in initViews. The new page keeps the "shouye" tag so
            // the lookup above finds it next time.
            // The new instance reads the stored name again in initViews, so after a login its
            // buttons get the logged-in behaviour.
            this.fragmentTransaction.replace(R.id.main_content_frame_parent, new MainHomeFragment(), "shouye");
            // commit schedules the removal and replacement rather than applying them immediately.
            this.fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only when a call was set and is not already cancelled.
        if (this.loadTask != null && !this.loadTask.isCanceled()) {
            this.loadTask.cancel();
        }
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        // Uses the same "userinfo" preference file the list fragment reads.
        // MainActivity.MODE_PRIVATE is the inherited Context constant.
        prefs = getActivity().getSharedPreferences("userinfo", MainActivity.MODE_PRIVATE);
        userName = prefs.getString("name", "");
        trainingButton = rootView.findViewById(R.id.px);
        dynamicButton = rootView.findViewById(R.id.dt);
        assessButton = rootView.findViewById(R.id.pg);
        openClassButton = rootView.findViewById(R.id.gk);
        assessText = rootView.findViewById(R.id.pgtv);
        // The fade transition applies to the replacement made later in onActivityResult.
        fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Not logged in: buttons lead to login or to public pages
        if (userName.isEmpty()) {
            assessButton.setBackground(this.getActivity().getDrawable(R.drawable.sy_pc));
            assessText.setText("适应性培训");
            // In this state the assessment button is relabelled and opens GKKActivity, and the
            // open-class button opens NotiActivity. Neither is started for a result.
            assessButton.setOnClickListener(new GkkClickListener());
            // Both the training and the dynamic buttons lead to Login, so those lists are
            // reachable only after a name is stored.
            trainingButton.setOnClickListener(new LoginClickListener());
            dynamicButton.setOnClickListener(new LoginClickListener());
            openClassButton.setOnClickListener(new NotiClickListener());
            MainActivity mainActivity = (MainActivity) this.getActivity();
            mainActivity.lockDrawer();
        } else {
            // The title bar is set only for a logged-in user.
            setTitleBar(rootView, "");
            assessButton.setBackground(this.getActivity().getDrawable(R.drawable.ic_judge));
            assessText.setText("教学评估");
            // Captured by the click listeners below, which switch fragments through MainActivity.
            MainActivity mainActivity = (MainActivity) this.getActivity();
            mainActivity.unlockDrawer();
            trainingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates a new fragment instance. Any state it shows comes from its
                    // own loading or cache, not from an earlier instance.
                    mainActivity.replaceFragmentNow(R.id.main_content_frame_parent, new TrainingListFragment(), "peixun");
                }
            });
            dynamicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.replaceFragmentNow(R.id.main_content_frame_parent, new DongtaiListFragment(), "dongtai");
                }
            });
            assessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.replaceFragmentNow(R.id.main_content_frame_parent, new PingGuFragment(), "pinggu");
                }
            });
            openClassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this button checks the network. The others open offline too;
                    // DongtaiListFragment, for example, then relies on its cache.
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        mainActivity.replaceFragmentNow(R.id.main_content_frame_parent, new NoticeFragment(), "tongzhitonggao");
                    } else {
                        showHUD(WARNING, "当前不可用");
                    }
                }
            });
        }
    }

    /**
     * Starts Login through the activity rather than the fragment, using request code CODE_ONE_A.
     */
    public class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(MainHomeFragment.this.getActivity(), Login.class);
            MainHomeFragment.this.getActivity().startActivityForResult(loginIntent, AppUtils.CODE_ONE_A);
        }
    }

    /**
     * Opens GKKActivity with the fragment's startActivity and expects no result.
     */
    public class GkkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent gkkIntent = new Intent();
            gkkIntent.setClass(MainHomeFragment.this.getActivity(), GKKActivity.class);
            startActivity(gkkIntent);
        }
    }

    /**
     * Opens NotiActivity the same way, with no result expected.
     */
    public class NotiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent notiIntent = new Intent();
            notiIntent.setClass(MainHomeFragment.this.getActivity(), NotiActivity.class);
            startActivity(notiIntent);
        }
    }
}
