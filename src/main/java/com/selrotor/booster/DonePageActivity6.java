/*
 * Builds a completion screen from a toolbar, an entrance view placed in R.id.a2j and a content
 * card that joins R.id.uo only when the entrance reports its content action. All wiring happens in
 * onCreate, and the listeners it registers drive the rest. The entrance's first global layout
 * starts it. The content action attaches the card, and the card's first layout runs its hide/show
 * pair. The card's active click opens AppLockEntranceActivity, finishes this screen and logs. Both
 * views live in fields shared by those listeners and by onDestroy, which releases them.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview.ContentPhotoView;
import com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview.ContentStampView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceDrawTickView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceFlashCircleView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceHelloRobotView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceStaticView;
import com.bridazo.test.module.donepage.view.CustomGradientView;

public class DonePageActivity6 extends DonePageActivity4 {

    /**
     * Created in onCreate and read by the layout and entrance listeners, so it must be assigned
     * before any of them fire.
     */
    private EntranceController entranceView;
    /**
     * Set by the second selector, and only attached to the screen once the entrance calls
     * onContentAction.
     */
    private DoneCardView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        FrameLayout backgroundLayout = (FrameLayout) findViewById(R.id.gp);

        // the entrance and content style id is fixed to 1
        switch (1) {
            case 1:
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceDrawTickView(this);
                break;
            case 2:
            case 8:
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceStaticView(this);
                break;
            case 3:
                // Unlike the other branches, this one keeps the layout's own background and layers
                // a full-size gradient view over it.
                CustomGradientView cview = new CustomGradientView(this);
                backgroundLayout.addView(cview, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                entranceView = new EntranceStaticView(this);
                break;
            case 4:
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceHelloRobotView(this);
                break;
            case 5:
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceDrawTickView(this);
                break;
            case 0:
            case 6:
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceLineFireworkView(this);
                break;
            case 7:
                backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceStaticView(this);
                break;
            default:
                entranceView = new EntranceFlashCircleView(this);
        }

        // With the selector 1 no listed case matches, so the default branch runs and the card is a
        // ContentStampView.
        switch (1) {
            default:
                contentView = new ContentStampView(this);
                break;
            case 2:
            case 3:
            case 8:
                contentView = new ContentPhotoView(this);
        }
        contentView.getIconView().setImageResource(R.drawable.a1d);
        contentView.getPrimaryView().setImageResource(R.drawable.a1c);
        // Converts 10 dp to pixels, truncated by the cast: density 2.0 gives 20 px, and density
        // 0.75 gives 7.5, stored as 7.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        contentView.getIconView().setPadding(padding, padding, padding, padding);
        contentView.getPrimaryView().setBackgroundResource(R.drawable.v6);
        ImageView actionView = new ImageView(this);
        actionView.setImageResource(R.drawable.a_g);
        contentView.setActionView(actionView);
        contentView.setContentTitle(getString(R.string.a2c));
        contentView.setContentBody(getString(R.string.a2b));
        contentView.setContentAction(getString(R.string.a0h));
        contentView.setActiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing AppLockEntranceActivity in the task
                // and delivers this intent to it, instead of stacking a new copy. The extra tells
                // it that it was opened from this page.
                startActivity(new Intent(DonePageActivity6.this, AppLockEntranceActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).
                        putExtra("INTENT_EXTRA_ENTRANCE", "ENTRANCE_VALUE_DONE_FULL_PAGE"));
                finish();
                DonePageTracker.onContentClicked();
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "DonePage_AppLock");
                reportFullPageClicked();
            }
        });
        // The card's view is not yet attached here, so this first fires after onContentAction adds
        // it to R.id.uo and it is laid out.
        contentView.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes the hide/show pair run once. Below
                // API 16, only the older method name exists.
                if (Build.VERSION.SDK_INT < 16) {
                    contentView.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    contentView.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Layout can still happen after the click handler has called finish(), and the
                // animation is skipped then.
                if (!isFinishing()) {
                    contentView.hide();
                    // From its place below, the card slides up into view.
                    contentView.show();
                }
            }
        });

        // In the default branch the subtitle is set only above DENSITY_HIGH (240 dpi): a 320 dpi
        // screen shows it, while a 240 dpi screen leaves it unset.
        switch (1) {
            case 2:
            case 3:
            case 8:
                entranceView.setLabelTitle("");
                entranceView.setLabelSubtitle("");
                break;
            default:
                entranceView.setLabelTitle(title);
                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                    entranceView.setLabelSubtitle(subtitle);
                }
        }
        // Primary action replays the entrance animation. Content action attaches the card to
        // R.id.uo and logs DonePage_Viewed with getContentName() as the "Content" value.
        entranceView.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                if (!isFinishing()) {
                    entranceView.playAnimation();
                }
            }

            @Override
            public void onContentAction() {
                if (!isFinishing()) {
                    ((ViewGroup) findViewById(R.id.uo)).addView(contentView.getContentView());
                    // The network flag is sent as the string "true" or "false".
                    EventLogger.logEvent(
                            "DonePage_Viewed",
                            "Entrance",
                            entrance,
                            "Content",
                            getContentName(),
                            "origin",
                            origin,
                            "IsNetworkConnected",
                            String.valueOf(NetworkUtils.isNetworkConnected()));
                }
            }
        });
        // Starting is deferred to the entrance view's first layout inside R.id.a2j, and the
        // listener removes itself so startEntrance runs once.
        entranceView.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    entranceView.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    entranceView.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!isFinishing()) {
                    entranceView.startEntrance();
                }
            }
        });
        ((ViewGroup) findViewById(R.id.a2j)).addView(entranceView.getEntranceView());
    }

    @Override
    protected String getContentName() {
        // Sent as the "Content" value of the DonePage_Viewed event.
        return "FullAppLock";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's up arrow logs a back click and closes the page. Other items go to the
        // superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                EventLogger.logEvent("DonePage_BackBtn_Clicked");
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either field stays null if onCreate ended before assigning it.
        if (entranceView != null) {
            entranceView.release();
        }
        if (contentView != null) {
            contentView.release();
        }
    }

    @Override
    protected void applyToolbarColor() {
        // Runs only on KitKat (API 19) and above. Each call adds the status bar height to whatever
        // top padding the root already has, so a padding of 0 with a 72 px bar becomes 72.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            RelativeLayout root = (RelativeLayout) findViewById(R.id.agi);
            // on api 19 and above, add the status bar height to the root view's top padding
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + StatusBarUtils.getStatusBarHeight(this),
                    root.getPaddingRight(), root.getPaddingBottom());

        }
    }
}
