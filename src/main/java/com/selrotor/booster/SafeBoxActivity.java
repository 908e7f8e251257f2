package com.selrotor.booster;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bridazo.test.module.safebox.SafeBoxViewPager;

/**
 * The safe box: the hidden photos and the hidden videos on two tabs. Like every protected
 * screen it asks for the app lock password first once app lock is on.
 */
public class SafeBoxActivity extends SafeBoxLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_box);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.a6m);
        }
        FeatureSupport.markVisited(this);

        SafeBoxViewPager pager = (SafeBoxViewPager) findViewById(R.id.safe_box_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                final SafeBoxFragment fragment = SafeBoxFragment.newInstance(position == 0 ? "FILE_TYPE_PHOTO" : "FILE_TYPE_VIDEO");
                fragment.setOnEmptyStateListener(new SafeBoxFragment.EmptyStateListener() {
                    @Override
                    public void onEmptyStateChanged(boolean isEmpty) {
                        fragment.updateEmptyState(isEmpty);
                    }
                });
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.safe_box_tab_photos : R.string.safe_box_tab_videos);
            }
        });
        ((TabLayout) findViewById(R.id.safe_box_tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
