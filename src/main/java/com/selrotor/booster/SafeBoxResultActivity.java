/*
 * Done-page result screen for the safe box. onCreate sets up the toolbar and background, builds an
 * EntranceDrawTickView from the inherited title and subtitle, and adds it to the layout. After
 * that view's first layout pass, the entrance starts. The entrance reports back through its
 * listener: the primary action plays its animation, and the content action slides in the safe box
 * panel. The panel's flashing button opens SafeBoxActivity and closes this screen.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceDrawTickView;
import com.bridazo.test.view.FlashButton;
import android.support.v4.content.ContextCompat;

public class SafeBoxResultActivity extends DonePageActivity4 {

    private EntranceController entranceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d7);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        // toolbarTitle, title and subtitle are fields inherited from DonePageActivity4, not set in
        // this class.
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected,
            // which finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        {
            RelativeLayout layoutBg = (RelativeLayout) findViewById(R.id.agi);
            // View agi is the same root that applyToolbarColor pads for the status bar.
            layoutBg.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
        }

        // The field is typed as EntranceController, so only that interface's methods are used from
        // here on.
        entranceView = new EntranceDrawTickView(this);
        entranceView.setLabelTitle(title);
        entranceView.setLabelSubtitle(subtitle);
        // Both callbacks check isFinishing, so a callback that arrives after finish() starts no
        // animation.
        entranceView.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                if (!SafeBoxResultActivity.this.isFinishing()) {
                    entranceView.playAnimation();
                }
            }

            @Override
            public void onContentAction() {
                if (!SafeBoxResultActivity.this.isFinishing()) {
                    showContentWithAnimation();
                }
            }
        });

        // Waits for the entrance view's first global layout so that startEntrance runs on a
        // measured view. The listener removes itself first, so later layouts do not restart the
        // entrance.
        entranceView.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the method available before API 16 (Jelly Bean);
                // removeOnGlobalLayoutListener is used from 16 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    entranceView.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    entranceView.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!SafeBoxResultActivity.this.isFinishing()) {
                    entranceView.startEntrance();
                }
            }
        });

        ((ViewGroup) findViewById(R.id.a2j)).addView(entranceView.getEntranceView());
        EventLogger.logEvent("Content_Viewed", "Placement_Content", "DonePage_SafeBox");
    }

    /**
     * Reveals the safe box panel by sliding it up from 300 dp below its place while fading it from
     * transparent to opaque, both over 200 ms.
     */
    private void showContentWithAnimation() {
        final PercentRelativeLayout safeBoxContent = (PercentRelativeLayout) findViewById(R.id.av7);
        final FlashButton flashButton = (FlashButton) findViewById(R.id.a_2);
        // The button stays unclickable until the animation ends, so a tap during the slide-in
        // cannot open SafeBoxActivity early.
        flashButton.setClickable(false);
        // Alpha is set to zero before the view becomes visible, so it never shows at full opacity
        // for a frame.
        safeBoxContent.setAlpha(0f);
        safeBoxContent.setVisibility(View.VISIBLE);
        ObjectAnimator animTransY = ObjectAnimator.ofFloat(safeBoxContent, "translationY", (float) ResourceUtils.dpToPx(300), 0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(safeBoxContent, "alpha", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.play(animTransY).with(animAlpha);
        animatorSet.start();
        // The listener is added after start(), but the 200 ms run ends on a later frame, so
        // onAnimationEnd is still delivered and re-enables the button.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flashButton.setClickable(true);
            }
        });
        flashButton.setRepeatCount(10);
        flashButton.startFlash();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "DonePage_SafeBox");
                // finish() closes this result screen, so pressing Back in SafeBoxActivity skips
                // past it.
                startActivity(new Intent(SafeBoxResultActivity.this, SafeBoxActivity.class));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                // Any other menu item falls through to the base class handling.
                handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected String getContentName() {
        return "SafeBox";
    }

    @Override
    protected void applyToolbarColor() {
        // Runs only from KitKat (API 19) on. A translucent status bar lets the layout draw under
        // it, so the status bar height is added to the root's existing top padding to keep content
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            RelativeLayout layoutRoot = (RelativeLayout) findViewById(R.id.agi);
            layoutRoot.setPadding(layoutRoot.getPaddingLeft(), layoutRoot.getPaddingTop() + StatusBarUtils.getStatusBarHeight(this), layoutRoot.getPaddingRight(), layoutRoot.getPaddingBottom());
        }
    }
}
