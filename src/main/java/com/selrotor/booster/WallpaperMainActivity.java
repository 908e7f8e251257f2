/*
 * Hosts two tabs in the container w5: a WallpaperBannerFragment for the wallpaper tab and a
 * WallpaperFragment for the mine tab. Switching combines replace, show and remove transactions
 * with restyling of the bottom tab icons and labels, the toolbar title colour and navigation icon,
 * and the container's top padding. A subscription to "NOTIFICATION_NAME_SHOW_CHECK_BUTTON" slides
 * the main bottom bar away and the selection bar in. hideSelectionBar reverses that when back is
 * pressed in selection mode. The selection bar's two buttons hand save and remove to the mine
 * fragment while showing progress. The subscription and the fragment's listener are released in
 * onDestroy.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WallpaperMainActivity extends BoosterBaseActivity {

    private Toolbar toolbar;
    private View contentContainer;
    private Drawable primaryIcon;
    private Drawable tintedIcon;
    private ImageView iconView;
    private Drawable mineNavIcon;
    private Drawable wallpaperNavIcon;
    private TextView wallpaperLabel;
    private TextView mineLabel;
    private ImageView tabIcon;
    private WallpaperBannerFragment wallpaperFragment;
    private WallpaperFragment mineFragment;
    private ProgressBar progressBar;
    private MessageListener buttonVisibilityListener;
    private View mainNavBar;
    private View selectionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qz);
        getWindow().setBackgroundDrawable(null);
        contentContainer = findViewById(R.id.w5);
        // set the toolbar
        toolbar = (Toolbar) findViewById(R.id.bd4);
        toolbar.setTitle(getString(R.string.ai2));
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.qm));
        setSupportActionBar(toolbar);
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException ex){
            // just in case
        }
        progressBar = (ProgressBar) findViewById(R.id.bcu);
        // tintedIcon is a second drawable built from the same constant state and given the pk
        // colour filter; the tab-style methods swap the two into iconView.
        primaryIcon = VectorDrawableCompat.create(getResources(), R.drawable.a4p, null).getConstantState().newDrawable();
        tintedIcon = primaryIcon.getConstantState().newDrawable();
        tintedIcon.setColorFilter(ContextCompat.getColor(this,R.color.pk), PorterDuff.Mode.SRC_ATOP);

        mineNavIcon = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        wallpaperNavIcon = VectorDrawableCompat.create(getResources(), R.drawable.it, null);

        iconView = (ImageView) findViewById(R.id.bcy);
        iconView.setImageDrawable(primaryIcon);
        wallpaperLabel = (TextView) findViewById(R.id.bd3);
        tabIcon = (ImageView) findViewById(R.id.ahz);
        mineLabel = (TextView) findViewById(R.id.ai1);

        // The wallpaper tab is shown first; mineFragment is created now but only added on the
        // first tap of the mine tab.
        wallpaperFragment = new WallpaperBannerFragment();
        replaceFragment(wallpaperFragment);
        applyWallpaperTabStyle();
        mineFragment = new WallpaperFragment();
        // The SOURCE extra only picks the analytics label; any other value, or no value, logs
        // nothing here.
        if (TextUtils.equals(getIntent().getStringExtra("SOURCE"), "SOURCE_SIDE_BAR")) {
            EventTracker.trackEvent("SmartLock_WallpaperPage_Viewed","from","inner");
        } else if (TextUtils.equals(getIntent().getStringExtra("SOURCE"), "SOURCE_SMART_LOCKER")){
            EventTracker.trackEvent("SmartLock_WallpaperPage_Viewed","from","smartlock");
        }
        findViewById(R.id.bd5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWallpaperTab();
                EventTracker.trackEvent("SmartLock_WallpaperPage_Viewed","from","inner");
            }
        });
        findViewById(R.id.ai2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent("SmartLock_MinePage_Viewed");
                applyMineTabStyle();
                // On the first visit replace adds the mine fragment, and later visits just show
                // it. Removing the banner fragment afterwards also sets the container's top
                // padding for the toolbar.
                if (!mineFragment.isAdded()) {
                    replaceFragment(mineFragment);
                } else {
                    showFragment(mineFragment);
                }
                removeFragment(wallpaperFragment);
            }
        });
        findViewById(R.id.awe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar stays visible until hideProgress is called.
                progressBar.setVisibility(View.VISIBLE);
                mineFragment.saveSelection();
            }
        });
        findViewById(R.id.au5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                mineFragment.removeSelected();
            }
        });
        mainNavBar = findViewById(R.id.mm);
        selectionBar = findViewById(R.id.mp);
        // Slides the main bottom bar down 56dp over 200 ms, then makes the selection bar visible
        // and slides it up from 56dp to 0; the message name and contents are not read.
        buttonVisibilityListener = new MessageListener() {
            @Override
            public void onMessage(String s, Message bundle) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mainNavBar,"translationY",0,
                        ResourceUtils.dpToPx(56));
                animator.setDuration(200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        selectionBar.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(selectionBar,"translationY",ResourceUtils.dpToPx(56),0);
                        animator.setDuration(200);
                        animator.start();
                    }
                });
                animator.start();
            }
        };
        Messenger2.subscribe("NOTIFICATION_NAME_SHOW_CHECK_BUTTON", buttonVisibilityListener);
        if (! NetworkUtils.isAdEnabled()) {
            showEmptyState(new EmptyStateView(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page view for whichever tab fragment is currently visible each time the activity
        // starts.
        if (wallpaperFragment.isVisible())
        EventTracker.trackEvent("SmartLock_WallpaperPage_Viewed","from","other");
        else if (mineFragment.isVisible()) {
            EventTracker.trackEvent("SmartLock_MinePage_Viewed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the same listener instance that was subscribed, so the messenger no longer
        // calls into this destroyed activity.
        Messenger2.unsubscribe("NOTIFICATION_NAME_SHOW_CHECK_BUTTON", buttonVisibilityListener);
        mineFragment.unregisterListener();
    }

    // switches back to the wallpaper tab
    public void showWallpaperTab() {
        applyWallpaperTabStyle();
        // Mine's tab removed this fragment, and show() brings back only an added one; showFragment
        // still sets this tab's toolbar colours.
        if (!wallpaperFragment.isAdded()) {
            replaceFragment(wallpaperFragment);
        }
        showFragment(wallpaperFragment);
        // Removing the mine fragment resets the container padding to zero.
        removeFragment(mineFragment);
    }

    // sets up the status bar
    @Override
    protected void applyToolbarColor() {
        // KITKAT DEVICES SUPPORT TRANSLUCENT STATUS BARS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Setup status bar to be translucent and replace it's color
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            // Pads the top view by the status-bar height so that it starts below the translucent
            // status bar set just above.
            findViewById(R.id.b_e).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    // tracks the toolbar back button down events
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId()==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    // replaces a certain fragment with active fragment
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.w5, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        if(fragment instanceof WallpaperFragment){
            toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.cz));
            toolbar.setNavigationIcon(mineNavIcon);
            setSupportActionBar(toolbar);
        }
    }
    // shows a certain fragment and updates the toolbar colors
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // The banner tab uses the qm title colour and wallpaperNavIcon; every other fragment gets
        // cz and mineNavIcon.
        if(fragment instanceof WallpaperBannerFragment){
            toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.qm));
            toolbar.setNavigationIcon(wallpaperNavIcon);
        }
        else{
            toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.cz));
            toolbar.setNavigationIcon(mineNavIcon);
        }
        setSupportActionBar(toolbar);
    }
    // remove a certain fragment
    private void removeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        if(fragment instanceof WallpaperBannerFragment) {
            if (Build.VERSION.SDK_INT < 19) {
                contentContainer.setPadding(0, ResourceUtils.dpToPx(56), 0, 0);
            } else {
                contentContainer.setPadding(0, ResourceUtils.dpToPx(56) + StatusBarUtils.getStatusBarHeight(this), 0, 0);
            }
        }
        else{
            contentContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back exits the mode and slides the bars back instead of closing the
        // activity.
        if (mineFragment.isSelectionMode()) {
            hideSelectionBar();
            EventTracker.trackEvent("Mine_SelectionPage_Disappear","WhichOperate","other");
            mineFragment.exitSelectionMode();
        } else {
            finish();
        }
    }

    // navigation tab helper functions

    private void applyWallpaperTabStyle() {
        iconView.setImageDrawable(primaryIcon);
        wallpaperLabel.setTextColor(ContextCompat.getColor(this,R.color.pi));
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),R.drawable.qo,null);
        if(drawable!=null) {
            drawable.setColorFilter(ContextCompat.getColor(this,R.color.pk), PorterDuff.Mode.SRC_ATOP);
            tabIcon.setImageDrawable(drawable);
        }
        mineLabel.setTextColor(ContextCompat.getColor(this,R.color.pk));
    }

    private void applyMineTabStyle() {
        iconView.setImageDrawable(tintedIcon);
        wallpaperLabel.setTextColor(ContextCompat.getColor(this,R.color.pk));
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),R.drawable.qo,null);
        if(drawable!=null) {
            drawable.setColorFilter(ContextCompat.getColor(this,R.color.pi), PorterDuff.Mode.SRC_ATOP);
            tabIcon.setImageDrawable(drawable);
        }
        mineLabel.setTextColor(ContextCompat.getColor(this,R.color.pi));
    }

    // bottom Bar actions
    public void hideSelectionBar() {
        // Reverses the show animation: the selection bar slides down 56dp over 200 ms, is hidden,
        // and then the main bottom bar slides back up to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(selectionBar,"translationY",0,
                ResourceUtils.dpToPx(56));
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                selectionBar.setVisibility(View.GONE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mainNavBar,"translationY",ResourceUtils.dpToPx(56),0);
                animator.setDuration(200);
                animator.start();
            }
        });
        animator.start();

    }

    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

}
