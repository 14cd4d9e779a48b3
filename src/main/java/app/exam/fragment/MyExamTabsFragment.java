/*
 * Hosts the exam section as two tabs, MyExamFragment and HistoryFragment, in a ViewPager linked to
 * a TabLayout, and places both below the status bar. setupViews creates the two child fragments
 * each time the view is built, and the pager adapter hands out those instances. onActivityResult
 * routes CODE_FOUR_A results to one of the children by result code.
 */
package app.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.fragment.BaseFragment;
import app.common.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.valnevan.mac.jzpx.R;

/**
 * 类说明:考试管理
 */
public class MyExamTabsFragment extends BaseFragment {

    View rootView;

    private TabLayout tabLayout;
    private String[] tabTitles = new String[] {
            "我的考试",
            "考试记录"
    };

    private ViewPager viewPager;
    private MyExamFragment myExamFragment;
    private HistoryFragment historyFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches call fields set in setupViews, so routing works only after the view has
        // been created; any other code pair is ignored here.
        if (requestCode == AppUtils.CODE_FOUR_A && resultCode == AppUtils.CODE_FOUR_B) {
            myExamFragment.onActivityResult(requestCode, resultCode, data);
        }

        else if (requestCode == AppUtils.CODE_FOUR_A && resultCode == AppUtils.CODE_FOUR_D) {
            historyFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myexam_index, container, false);
        setupViews();

        return rootView;
    }

    private void setupViews() {
        setTitleBar(rootView, "");

        myExamFragment = new MyExamFragment();
        historyFragment = new HistoryFragment();

        viewPager = rootView.findViewById(R.id.viewPager);
        // A limit equal to the tab count (2) keeps both pages alive, so neither web view is torn
        // down when swiping between tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        ExamPagerAdapter adapter = new ExamPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        int statusBarHeight = AppUtils.getStatusBarHeight(getContext());

        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tabLayout.getLayoutParams());
        // The side margins are 70 dp each. The top margin mixes units: it takes the status bar
        // height in pixels and subtracts 10 raw pixels, not dp.
        layoutParams.setMargins(AppUtils.dipToPx(getContext(), 70), statusBarHeight - 10, AppUtils.dipToPx(getContext(), 70), 0);
        tabLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(viewPager.getLayoutParams());
        // Example: with a 72 px status bar and 44 dp converting to 132 px, the pager starts 72 +
        // 132 − 5 = 199 px from the top.
        pagerParams.setMargins(0, statusBarHeight + AppUtils.dipToPx(getContext(), 44) - 5, 0, 0);
        viewPager.setLayoutParams(pagerParams);
    }

    public class ExamPagerAdapter extends FragmentPagerAdapter {
        public ExamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the exam list; every other position, which with two titles means only
            // 1, is the history list.
            switch (position) {
                case 0:
                    return myExamFragment;
                default:
                    return historyFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager takes the tab labels from here, so the order of tabTitles must
            // match the order in getItem.
            return tabTitles[position];
        }
    }
}
