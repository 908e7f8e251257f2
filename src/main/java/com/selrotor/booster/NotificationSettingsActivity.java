/*
 * Screen with four tabs over one app list, each tab an AppListFragment filtered by type: all,
 * junk, private and other. onCreate builds the sorted AppEntry list from the installed
 * applications and the repository's private and non-junk package lists. It then records the
 * starting junk and private counts, tags each fragment with its type, and wires the fragments into
 * a ViewPager with a TabLayout. The fragments read and change the same AppEntry objects through
 * getAppList. onDestroy recounts them to log how the counts changed, and sets a pending flag when
 * any app is private.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationSettingsActivity extends BoosterBaseActivity {

    private List<AppEntry> appList;
    /**
     * Counts at load time; onDestroy subtracts these as the baseline.
     */
    int junkCount;
    int privateCount;

    private AppListFragment allFragment;
    private AppListFragment junkFragment;
    private AppListFragment otherFragment;
    private AppListFragment privateFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterProcessPreferences crossProcessPreferences = InterProcessPreferences.create(this, "optimizer_notification_center_setting");
        boolean isFirstTime = crossProcessPreferences.getBoolean("PREF_KEY_FIRST_OPEN_SETTING_ACTIVITY", true);
        if (isFirstTime) {
            NotificationCenterUpgrader.upgradeIfNeeded();
        }

        // Loaded before the views exist; the fragments read it through getAppList when they
        // attach.
        appList = loadAppList();

        for (AppEntry appEntry: appList){
            if (appEntry.isJunk){
                junkCount++;
            }
            if (appEntry.isPrivate){
                privateCount++;
            }
        }

        allFragment = new AppListFragment();
        junkFragment = new AppListFragment();
        privateFragment = new AppListFragment();
        otherFragment = new AppListFragment();
        // Arguments are set before the pager adds the fragments, since refreshItems reads the type
        // already in onAttach.
        setTabType(allFragment, AppListFragment.ALL_APP);
        setTabType(junkFragment, AppListFragment.JUNK_APP);
        setTabType(privateFragment, AppListFragment.PRIVATE_APP);
        setTabType(otherFragment, AppListFragment.OTHER_APP);
        setContentView(R.layout.ct);
        setupViews();

        // The flag is cleared right after this read, so the hint dialog opens automatically only
        // on the first open. On that open, upgradeIfNeeded also runs in the check above.
        if (crossProcessPreferences.getBoolean("PREF_KEY_FIRST_OPEN_SETTING_ACTIVITY", true)) {
            crossProcessPreferences.putBoolean("PREF_KEY_FIRST_OPEN_SETTING_ACTIVITY", false);
            showDialogSafely(new NotificationHintDialog(this));
            NotificationCenterUpgrader.upgradeIfNeeded();
        }
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        vectorDrawableCompat.setColorFilter(ContextCompat.getColor(this, R.color.qb), PorterDuff.Mode.SRC_ATOP);
        applyToolbarColor();
        toolbar.setNavigationIcon(vectorDrawableCompat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.b6o);

        ViewPager viewPager = (ViewPager) findViewById(R.id.bc1);
        // getItem returns the fragments created in onCreate instead of new ones. Positions 0 to 3
        // match the type constants ALL, JUNK, PRIVATE and OTHER.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = allFragment;
                        break;
                    case 1:
                        fragment = junkFragment;
                        break;
                    case 2:
                        fragment = privateFragment;
                        break;
                    case 3:
                        fragment = otherFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Fixed at four, matching the cases in getItem and getPageTitle; any other
                // position would yield null.
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                switch (position) {
                    case 0:
                        title = getString(R.string.z1);
                        break;
                    case 1:
                        title = getString(R.string.z3);
                        break;
                    case 2:
                        title = getString(R.string.z7);
                        break;
                    case 3:
                        title = getString(R.string.z6);
                        break;
                }
                return title;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    public List<AppEntry> getAppList() {
        // Reloads when the list is null or empty, so an empty result is loaded again on every
        // call.
        if (appList == null || appList.isEmpty()) {
            appList = loadAppList();
        }
        return appList;
    }

    private void setTabType(AppListFragment fragment, final int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppListFragment.APP_TYPE_KEY, type);
        fragment.setArguments(bundle);
    }

    private List<AppEntry> loadAppList() {
        final List<String> privatePackageList = new ArrayList<>();
        final List<String> nonJunkPackageList = new ArrayList<>();

        // A null result from the repository is treated as an empty list in both lookups.
        final List<String> privateList = JunkDataRepository.getPrivatePackages();
        if (privateList != null && !privateList.isEmpty()) {
            privatePackageList.addAll(privateList);
        }

        final List<String> nonJunkList = JunkDataRepository.getNonJunkPackages();
        if (nonJunkList != null) {
            nonJunkPackageList.addAll(nonJunkList);
        }


        final List<AppEntry> entryList = new ArrayList<>();
        // This app's own package and apps with an empty label are left out.
        for (final ApplicationInfo info : AppNameProvider.getInstance().getApplications()) {
            if (TextUtils.equals(info.packageName, getPackageName())) {
                continue;
            }
            final String label = AppNameProvider.getInstance().getAppName(info);
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            final AppEntry entry = new AppEntry();
            entry.label = label;
            entry.packageName = info.packageName;

            entry.isPrivate = privatePackageList.contains(info.packageName);
            // Junk is the default: a package counts as junk unless the non-junk list names it.
            // Example: a package in neither list gets isJunk true and isPrivate false; a package
            // only in the private list ends with isPrivate true and isJunk false after the rule
            // below.
            entry.isJunk = !nonJunkPackageList.contains(info.packageName);

            // A private app is never counted as junk
            if (entry.isPrivate && entry.isJunk) {
                entry.isJunk = false;
            }

            entryList.add(entry);
        }
        // Sorted by label ignoring case, so the tabs list apps alphabetically; the filter above
        // guarantees every label is non-empty.
        Collections.sort(entryList, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry t0, AppEntry t1) {
            return t0.label.compareToIgnoreCase(t1.label);
            }
        });
        return entryList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.m, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like Back, and ah8 reopens the hint dialog. Other items go to the
        // superclass, and handled items return true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.ah8) {
            showDialogSafely(new NotificationHintDialog(this));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // Skips the superclass call, so nothing is written into outState.
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        int junkCountNow = 0;
        int privateCountNow = 0;
        // Recounts over the same entries the toggles changed. Example: 5 junk at start and 3 now
        // logs Cancel_JunkNotification as -2.
        for (AppEntry appEntry: appList){
            if (appEntry.isJunk){
                junkCountNow++;
            }
            if (appEntry.isPrivate){
                privateCountNow++;
            }
        }
        EventLogger.logEvent("NotiOrganizer_Setting_Exit", "PrivateMessage", String.valueOf(privateCountNow), "JunkNotification", String.valueOf(junkCountNow), "Cancel_JunkNotification", String.valueOf(junkCountNow - junkCount), "Cancel_PrivateMessage", String.valueOf(privateCountNow - privateCount));

        // The flag is set when at least one private app remains; nothing here clears it when none
        // do.
        if (privateCountNow > 0){
            JunkDataRepository.setNotificationPending(true);
        }
    }


}
