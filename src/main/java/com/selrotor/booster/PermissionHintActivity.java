/*
 * Full-screen activity that shows a permission hint tip when the tip can't be drawn as an overlay.
 * NotificationManagerHelper starts it with the hint text and a tip type as extras. onCreate
 * finishes at once if either extra is missing; otherwise it adds one tip view that fills the
 * container. A tap on the tip, the tip's own finished callback, the back key or the activity
 * stopping all finish it, and finish suppresses the transition animation. onDestroy releases the
 * tip that was created.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.permission.BlueAndOkButtonPermissionHintTip;
import com.bridazo.test.permission.BlueMiddlePermissionHintTip;
import com.bridazo.test.permission.WhiteBottomPermissionHintTip;

public class PermissionHintActivity extends BaseBoosterActivity {
    private BlueAndOkButtonPermissionHintTip blueAndOkTip;
    private BlueMiddlePermissionHintTip blueMiddleTip;
    private Handler handler;
    private WhiteBottomPermissionHintTip whiteBottomTip;

    class TipFinishedListener implements BlueAndOkButtonPermissionHintTip.OnFinishedListener {
        TipFinishedListener() {
        }

        @Override
        public void onFinished() {
            PermissionHintActivity.this.finish();
        }
    }

    class WhiteTipClickListener implements View.OnClickListener {
        WhiteTipClickListener() {
        }

        @Override
        public void onClick(View v) {
            PermissionHintActivity.this.finish();
        }
    }

    class BlueTipClickListener implements View.OnClickListener {
        BlueTipClickListener() {
        }

        @Override
        public void onClick(View v) {
            PermissionHintActivity.this.finish();
        }
    }

    public PermissionHintActivity() {
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there are no extras to read, so the activity closes before setting any
        // content.
        if (getIntent() == null) {
            finish();
            return;
        }
        String hint = getIntent().getStringExtra("EXTRA_PERMISSION_HINT_DESCRIPTION");
        // -1 marks a missing type, so a sent type of -1 is treated as absent too.
        int type = getIntent().getIntExtra("EXTRA_PERMISSION_HINT_TIP_TYPE", -1);
        if (hint == null || type == -1) {
            finish();
            return;
        }
        setContentView(R.layout.cw);
        AdEvents.flushEvents();
        StatusBarUtils.setTranslucentStatusBar(this);
        // The tip gets match-parent size in both directions, covering the container.
        addTip((ViewGroup) findViewById(R.id.als), hint, type, new ViewGroup.LayoutParams(-1, -1));
    }

    private void addTip(ViewGroup container, String hintDescription, int type, ViewGroup.LayoutParams winParams) {
        // Type 1001 uses the tip with an OK button, which closes the activity through its finished
        // callback instead of a click listener.
        if (1001 == type) {
            this.blueAndOkTip = new BlueAndOkButtonPermissionHintTip(this);
            this.blueAndOkTip.setOnFinishedListener(new TipFinishedListener());
            this.blueAndOkTip.setDescription(hintDescription);
            container.addView(this.blueAndOkTip, winParams);
        } else if ("newbanner".equals("newbanner")) {
            this.whiteBottomTip = new WhiteBottomPermissionHintTip(this);
            this.whiteBottomTip.setDescription(hintDescription);
            this.whiteBottomTip.setOnClickListener(new WhiteTipClickListener());
            container.addView(this.whiteBottomTip, winParams);
        } else {
            this.blueMiddleTip = new BlueMiddlePermissionHintTip(this);
            this.blueMiddleTip.setDescription(hintDescription);
            this.blueMiddleTip.setOnClickListener(new BlueTipClickListener());
            container.addView(this.blueMiddleTip, winParams);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish again after the default back handling, so the overridden finish and its
        // zero animation apply.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the hint closes once it is no longer visible, for example when
        // the user moves to another screen.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the hint appear and vanish without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops anything still queued on the activity's handler before the tip is released.
        this.handler.removeCallbacksAndMessages(null);
        // addTip runs once and sets exactly one tip field, so releasing the first non-null one
        // covers the tip that was shown.
        if (this.whiteBottomTip != null) {
            try {
                this.whiteBottomTip.release();
                this.whiteBottomTip = null;
                return;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }
        } else if (this.blueMiddleTip != null) {
            try {
                this.blueMiddleTip.release();
                this.blueMiddleTip = null;
                return;
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
                return;
            }
        } else if (this.blueAndOkTip != null) {
            try {
                this.blueAndOkTip.release();
                this.blueAndOkTip = null;
                return;
            } catch (Exception e22) {
                ThrowableExtension.printStackTrace(e22);
                return;
            }
        } else {
            return;
        }
    }
}
