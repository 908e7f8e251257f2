/*
 * Hosts a two-page settings screen: a tinted toolbar with an up arrow, and a tab strip tied to a
 * pager whose pages are an UninstallerFragment and an ApkFragment. onCreate builds the toolbar,
 * creates or reuses both fragments, attaches them to the pager through a fixed two-item adapter,
 * and logs a view event whenever a page is chosen. The activity keeps both fragments in fields, so
 * onDeleted and release can reach both pages at once when the list of deleted or released items
 * changes.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.support.v4.content.ContextCompat;

public class SettingsActivity extends BoosterBaseActivity {

    private UninstallerFragment uninstallerFragment;
    private ApkFragment apkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.b5));
        // The vector icon gets the same color as the title through an SRC_ATOP filter, so the
        // arrow and the text match on the toolbar background.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TabLayout tabs = (TabLayout) findViewById(R.id.g8);
        tabs.addTab(tabs.newTab().setText(getString(R.string.bl)));
        tabs.addTab(tabs.newTab().setText(getString(R.string.b1)));

        // Reuse the fragments the ViewPager may have restored
        uninstallerFragment = (UninstallerFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:2131362060:0");
        // A null lookup means no restored fragment exists, so a new instance is made; otherwise
        // the restored one is kept and no duplicate page is added.
        if (uninstallerFragment == null) {
            uninstallerFragment = new UninstallerFragment();
        }

        apkFragment = (ApkFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:2131362060:1");
        if (apkFragment == null) {
            apkFragment = new ApkFragment();
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.g9);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem returns the held instances rather than new ones, so the fields and the
                // pages shown are the same objects that onDeleted and release later call.
                return position == 0 ? uninstallerFragment : apkFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? getString(R.string.bl) : getString(R.string.b1);
            }
        });

        tabs.setupWithViewPager(viewPager);
        // The listener moves the pager itself with setCurrentItem, so choosing a tab changes the
        // page whatever listener setupWithViewPager installed, and it logs one event per page.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    EventLogger.logEvent("Page_AppManager_Uninstaller_Viewed");
                } else if (tab.getPosition() == 1) {
                    EventLogger.logEvent("AppManager_ApkFilesPage_Viewed");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab jumps back to its page, which matters if the pager was swiped
                // without the tab strip noticing.
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // The first page is shown at start without a tab-selection callback, so its view event is
        // logged here once.
        EventLogger.logEvent("Page_AppManager_Uninstaller_Viewed");
    }

    @Override
    protected int getThemeRes() {
        // Supplies the style resource that BoosterBaseActivity asks its subclasses for.
        return R.style.r;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and acts like the back key; every
        // item still reaches the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards a deletion to both pages, so the uninstaller list and the APK list update together.
     */
    public void onDeleted(){
        uninstallerFragment.registerAppListener();
        apkFragment.refresh();
    }

    public void release(){
        uninstallerFragment.reregisterAppListener();
        apkFragment.reload();
    }
}
