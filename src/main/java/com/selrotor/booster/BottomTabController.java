/*
 * Binds the bottom TabLayout to the ViewPager with custom tab views and manages a badge on tab 1.
 * The badge follows the integer PREF_KEY_ADVANCE_TAB_STATUS in optimizer_main: -1 means unset, 0
 * means a badge is pending and 1 means the tab was selected. checkFirstRun moves -1 to 0 and shows
 * the badge, and selecting tab 1 writes 1. setupTabs must run first so that the tabs have custom
 * views to badge.
 */
package com.selrotor.booster;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridazo.test.main.mainpager.BottomTabView;

public class BottomTabController {

    private BoosterBaseActivity context;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public BottomTabController(BoosterBaseActivity activity, ViewPager viewPager, View rootView) {
        this.context = activity;
        this.viewPager = viewPager;
        tabLayout = rootView.findViewById(R.id.ms);
    }

    public void hideTabs() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void highlightAdvancedTab() {
        // Needs at least two tabs, and shows nothing while tab 1 is already selected.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            int current = tabLayout.getSelectedTabPosition();
            if (current != 1) {
                View customView = tabLayout.getTabAt(1).getCustomView();
                if (customView != null && customView instanceof BottomTabView) {
                    ((BottomTabView) customView).showBadge();
                }
            }
        }
    }

    public void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        int[] titles = new int[]{
                R.string.a0d, R.string.bz, R.string.vo
        };
        int[] icons = new int[]{
                R.drawable.q0, R.drawable.pz, R.drawable.q1
        };
        // titles[i] and icons[i] are paired by index with tab i.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // A null tab ends setup, leaving later tabs without custom views and the selection
            // listener unregistered.
            if (tab == null) {
                return;
            }
            BottomTabView view = new BottomTabView(context);
            view.setTitleAndIcon(titles[i], icons[i]);
            tab.setCustomView(view);
            if (i == 0) {
                view.setSelectedStyle();
            }
            if (i == 1) {
                InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_main");
                int status = prefs.getInt("PREF_KEY_ADVANCE_TAB_STATUS", -1);
                // Only a stored status of 0 restores the badge at setup.
                if (status == 0) {
                    view.showBadge();
                }
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                BottomTabView view = (BottomTabView) tab.getCustomView();
                if (view != null) {
                    view.setSelectedStyle();
                    // Selecting any tab hides its badge.
                    view.hideBadge();
                }
                // Reads the selected position from the layout rather than from the tab argument.
                if (tabLayout.getSelectedTabPosition() == 1) {
                    InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_main");
                    prefs.putInt("PREF_KEY_ADVANCE_TAB_STATUS", 1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                BottomTabView view = (BottomTabView) tab.getCustomView();
                if (view != null) {
                    view.setUnselectedStyle();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void checkFirstRun() {
        InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_main");
        Logger3.log("donePage", "change status" + prefs.getInt("PREF_KEY_ADVANCE_TAB_STATUS", -1));
        if (prefs.getInt("PREF_KEY_ADVANCE_TAB_STATUS", -1) == -1) {
            prefs.putInt("PREF_KEY_ADVANCE_TAB_STATUS", 0);
            highlightAdvancedTab();
        }
    }
}
