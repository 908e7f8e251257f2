/*
 * Done page shown after a task that promotes the charging report. onCreate builds an entrance
 * animation view and a content card, and at first layout the entrance starts and the card hides
 * itself. When the entrance calls back, onPrimaryAction replays the animation and onContentAction
 * attaches the card to the root layout and logs DonePage_Viewed with getContentName(). Clicking
 * the card's action turns the charging report on and closes the page. onDestroy releases both
 * views.
 */
package com.selrotor.booster;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview.ContentPhotoView;
import com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview.ContentStampView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceDrawTickView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceFlashCircleView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceHelloRobotView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceStaticView;
import com.bridazo.test.module.donepage.view.CustomGradientView;

public class DonePageChargingReportActivity extends DonePageActivity4 {
    /**
     * Chosen by the first switch in onCreate; the listeners and onDestroy read it.
     */
    private EntranceController entranceView;
    /**
     * Chosen by the second switch; it is attached to the root layout only in onContentAction.
     */
    private DoneCardView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FrameLayout entranceContainer = (FrameLayout) findViewById(R.id.gp);

        // With selector 1, the case 1 branch runs: a draw-tick entrance on the lm background
        // colour.
        switch (1) {
            case 0:
            case 6:
                entranceContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceLineFireworkView(this);
                break;
            case 2:
            case 8:
                entranceContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceStaticView(this);
                break;
            case 3:
                entranceContainer.addView(new CustomGradientView(this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                entranceView = new EntranceStaticView(this);
                break;
            case 7:
                entranceContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceStaticView(this);
                break;
            case 1:
            case 5:
                entranceContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceDrawTickView(this);
                break;
            case 4:
                entranceContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceHelloRobotView(this);
                break;
            default:
                entranceView = new EntranceFlashCircleView(this);
                break;
        }

        // Selector 1 falls to default: a stamp-style card with the mq icon.
        switch (1) {
            case 2:
            case 3:
            case 8:
                contentView = new ContentPhotoView(this);
                contentView.getIconView().setImageResource(R.drawable.mr);
                break;
            default:
                contentView = new ContentStampView(this);
                contentView.getIconView().setImageResource(R.drawable.mq);
                break;
        }

        // The card is shown only when external ads are allowed for this placement; the layout
        // listener below hides it again unless the activity is finishing.
        if (ExternalAdsUtils.shouldShowExternalAds("ChargingReport")) {
            contentView.show();
        }

        contentView.getPrimaryView().setImageResource(R.drawable.mt);

        contentView.setContentTitle(getString(R.string.a2d));
        // The body text differs depending on whether the charging report feature is enabled.
        contentView.setContentBody(getString(ChargingReportFeature.isEnabled() ? R.string.a41 : R.string.a40));
        contentView.setContentAction(getString(R.string.a0h));
        // The click switches the charging report on, shows its toast, logs the click, then closes
        // the page and reports the full-page click.
        contentView.setActiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargingReportContentUtils.onClicked("DonePage");
                finish();
                reportFullPageClicked();
            }
        });

        // One-shot listener: it removes itself, using the method name that API levels before
        // JELLY_BEAN provide, so the hide runs only on the first layout.
        contentView.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    contentView.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    contentView.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!isFinishing()) {
                    contentView.hide();
                }
            }
        });

        // Selector 1 takes default: the title is always set, and the subtitle only on screens
        // denser than 240 dpi.
        switch (1) {
            case 2:
            case 3:
            case 8:
                entranceView.setLabelTitle("");
                entranceView.setLabelSubtitle("");
                break;
            default:
                entranceView.setLabelTitle(title);
                if (getResources().getDisplayMetrics().densityDpi > 240) {
                    entranceView.setLabelSubtitle(subtitle);
                }
                break;
        }

        entranceView.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                if (!isFinishing()) {
                    entranceView.playAnimation();
                }
            }

            @Override
            public void onContentAction() {
                // The card is attached to the root layout only when the entrance calls back, and
                // DonePage_Viewed is logged then. getContentName() supplies the content name.
                if (!isFinishing()) {
                    ViewGroup rootLayout = (ViewGroup) findViewById(R.id.uo);
                    rootLayout.addView(contentView.getContentView());

                    EventLogger.logEvent("DonePage_Viewed", "Entrance", entrance,
                            "Content", getContentName(), "origin", origin,
                            "IsNetworkConnected", String.valueOf(NetworkUtils.isNetworkConnected()));
                }
            }
        });
        // Starts the entrance only after its view has been laid out, then removes itself so the
        // entrance is not restarted on later layouts.
        entranceView.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    entranceView.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    entranceView.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!isFinishing()) {
                    entranceView.startEntrance();
                }
            }
        });
        ViewGroup entranceLayout = (ViewGroup) findViewById(R.id.a2j);
        // Adding the entrance view to the layout is what triggers the layout listener registered
        // above.
        entranceLayout.addView(entranceView.getEntranceView());
    }

    /**
     * Reported as the Content value in the DonePage_Viewed event.
     */
    @Override
    protected String getContentName() {
        return "FullChargingReport";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                EventLogger.logEvent("DonePage_BackBtn_Clicked");
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (entranceView != null) {
            entranceView.release();
        }
        if (contentView != null) {
            contentView.release();
        }
    }

    /**
     * On KitKat and later the status bar becomes translucent, so the list container is padded down
     * by the status bar height to keep its content from sitting under the bar.
     */
    @Override
    protected void applyToolbarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);

            RelativeLayout listContainer = (RelativeLayout) findViewById(R.id.agi);
            listContainer.setPadding(
                    listContainer.getPaddingLeft(),
                    listContainer.getPaddingTop() + StatusBarUtils.getStatusBarHeight(this),
                    listContainer.getPaddingRight(),
                    listContainer.getPaddingBottom()
            );
        }
    }
}
