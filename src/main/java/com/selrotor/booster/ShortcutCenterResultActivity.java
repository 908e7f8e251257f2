/*
 * Shows the done-page result screen that promotes the system shortcut center. An entrance view is
 * built and added first. Once it is laid out its entrance starts, and its content action then adds
 * a stamp card to the page. Accepting the card turns the shortcut-center switch on, logs whether
 * the permission was held, finishes and reports the click. The toolbar title and label texts come
 * from fields inherited from the base class.
 */
package com.selrotor.booster;

import android.content.Context;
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

import com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview.ContentStampView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;

public class ShortcutCenterResultActivity extends DonePageActivity4 {
    /**
     * Created in onCreate and released in onDestroy.
     */
    private EntranceController entranceView;
    private DoneCardView stampView;

    @Override
    protected String getContentName() {
        return "FullSystemShortCutCenter";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d8);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        // toolbarTitle is a field inherited from the base activity.
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar may be null, and then the up arrow is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((FrameLayout) this.findViewById(R.id.gp)).setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
        // Concrete views are stored behind the controller and card types, and the rest of this
        // class uses only those types.
        this.entranceView = new EntranceLineFireworkView(this);
        this.stampView = new ContentStampView(this);
        this.stampView.getIconView().setImageResource(R.drawable.n0);
        // Converts 4 dp to pixels: at density 2.0 the padding is 8 px, and the int cast truncates
        // fractions.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        this.stampView.getIconView().setPadding(padding, padding, padding, padding);
        this.stampView.getPrimaryView().setImageResource(R.drawable.a_h);
        this.stampView.setContentTitle(getString(R.string.a46));
        this.stampView.setContentBody(getString(R.string.a45));
        this.stampView.setContentAction(getString(R.string.a0h));
        this.stampView.setActiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting turns the switch on. The event records whether
                // ControlCenterConfig.hasAppOpsPermission() was true at that moment.
                AppSettingsPrefs.setSystemShortcutCenterSwitch(ShortcutCenterResultActivity.this, true);
                if (ControlCenterConfig.hasAppOpsPermission()) {
                    EventLogger.logEvent("ControlCenter_Enabled", "checkPermit", "with");
                } else {
                    EventLogger.logEvent("ControlCenter_Enabled", "checkPermit", "without");
                }
                ShortcutCenterResultActivity.this.finish();
                // The click is reported after finish has been called.
                ShortcutCenterResultActivity.this.reportFullPageClicked();
            }
        });
        // A one-shot listener that hides the card's content view after its first layout; it
        // removes itself first so the hide runs once.
        this.stampView.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16 only the older removal method exists, so the call is chosen by SDK
                // level.
                if (Build.VERSION.SDK_INT < 16) {
                    ShortcutCenterResultActivity.this.stampView.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ShortcutCenterResultActivity.this.stampView.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!ShortcutCenterResultActivity.this.isFinishing()) {
                    ShortcutCenterResultActivity.this.stampView.hide();
                }
            }
        });
        switch (1) {
            case 2:
            case 3:
                this.entranceView.setLabelTitle("");
                this.entranceView.setLabelSubtitle("");
                break;
            default:
                // The entrance labels come from the inherited title and subtitle.
                this.entranceView.setLabelTitle(this.title);
                this.entranceView.setLabelSubtitle(this.subtitle);
                break;
        }
        // The primary action replays the entrance animation. The content action attaches the stamp
        // card's view to the page, and that is the only place the card is added. Both check
        // isFinishing.
        this.entranceView.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                if (!ShortcutCenterResultActivity.this.isFinishing()) {
                    ShortcutCenterResultActivity.this.entranceView.playAnimation();
                }
            }

            @Override
            public void onContentAction() {
                if (!ShortcutCenterResultActivity.this.isFinishing()) {
                    ((ViewGroup) ShortcutCenterResultActivity.this.findViewById(R.id.uo)).addView(ShortcutCenterResultActivity.this.stampView.getContentView());
                }
            }
        });
        // Starts the entrance only after the entrance view is first laid out, so it runs with real
        // sizes; the guard skips it if the activity is already closing.
        this.entranceView.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    ShortcutCenterResultActivity.this.entranceView.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ShortcutCenterResultActivity.this.entranceView.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!ShortcutCenterResultActivity.this.isFinishing()) {
                    ShortcutCenterResultActivity.this.entranceView.startEntrance();
                }
            }
        });
        ((ViewGroup) findViewById(R.id.a2j)).addView(entranceView.getEntranceView());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home logs a back-button event, finishes and counts as handled; every other item defers
        // to super.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                EventLogger.logEvent("DonePage_BackBtn_Clicked");
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an onCreate that stopped before these views were created.
        if (this.entranceView != null) {
            this.entranceView.release();
        }
        if (this.stampView != null) {
            this.stampView.release();
        }
    }

    @Override
    protected void applyToolbarColor() {
        // On API 19 and later the status bar becomes translucent, with alpha 44. The root's top
        // padding then grows by the status bar height so content starts below it: an existing
        // padding of 0 with a 72 px bar becomes 72.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            RelativeLayout parent = (RelativeLayout) findViewById(R.id.agi);
            parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop() + StatusBarUtils.getStatusBarHeight((Context) this), parent.getPaddingRight(), parent.getPaddingBottom());
        }
    }
}
