package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;

/**
 * Sets up app lock: the user draws a pattern (or types a PIN) twice, the password is stored and
 * the security question page follows, after which the lock list opens. Once a password exists the
 * entrance goes straight to the lock list.
 */
public class AppLockEntranceActivity extends BoosterBaseActivity {

    protected int lockType = LockSettings.LOCK_TYPE_PATTERN;
    // The first entry, waiting for its confirmation; null while nothing has been entered.
    private String firstEntry;

    private TextView titleView;
    private TextView hintView;
    private TextView switchTypeView;
    private LockPatternView patternView;
    private View pinArea;
    private PINIndicatorView pinIndicator;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (forwardWhenSetUp()) {
            return;
        }
        setContentView(R.layout.app_lock_entrance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.c7);
        }

        titleView = (TextView) findViewById(R.id.entrance_title);
        hintView = (TextView) findViewById(R.id.entrance_hint);
        switchTypeView = (TextView) findViewById(R.id.entrance_switch_type);
        patternView = (LockPatternView) findViewById(R.id.entrance_pattern);
        pinArea = findViewById(R.id.entrance_pin_area);
        pinIndicator = (PINIndicatorView) findViewById(R.id.entrance_pin_indicator);
        PINKeyboardView pinKeyboard = (PINKeyboardView) findViewById(R.id.entrance_pin_keyboard);

        patternView.setGestureFinishListener(new LockPatternView.GestureFinishListener() {
            @Override
            public void onGestureFinish(int nodeCount, String pattern) {
                onPasswordEntered(pattern, nodeCount >= 4);
            }
        });
        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyClick(int index) {
                if (index >= 0) {
                    pinIndicator.addDigit(index);
                } else {
                    pinIndicator.deleteDigit();
                }
            }
        });
        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(String pin) {
                onPasswordEntered(pin, true);
            }
        });
        switchTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockType = lockType == LockSettings.LOCK_TYPE_PATTERN ? LockSettings.LOCK_TYPE_PIN : LockSettings.LOCK_TYPE_PATTERN;
                firstEntry = null;
                refreshViews();
            }
        });
        refreshViews();
    }

    /**
     * The set-up is only needed without a password; otherwise the lock list opens instead, with
     * the same entrance.
     */
    protected boolean forwardWhenSetUp() {
        if (!LockSettings.isLockEnabled()) {
            return false;
        }
        startActivity(new Intent(this, AppLockActivity.class)
                .putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE")));
        finish();
        return true;
    }

    private void refreshViews() {
        boolean pattern = lockType == LockSettings.LOCK_TYPE_PATTERN;
        patternView.setVisibility(pattern ? View.VISIBLE : View.GONE);
        pinArea.setVisibility(pattern ? View.GONE : View.VISIBLE);
        patternView.clearPattern();
        pinIndicator.clear();
        if (firstEntry == null) {
            titleView.setText(pattern ? R.string.ch : R.string.lock_set_pin);
            hintView.setText(pattern ? R.string.cg : R.string.lock_draw_pin);
        } else {
            titleView.setText(pattern ? R.string.lock_confirm_pattern : R.string.lock_confirm_pin);
            hintView.setText(pattern ? R.string.lock_confirm_pattern_hint : R.string.lock_confirm_pin_hint);
        }
        switchTypeView.setText(pattern ? R.string.lock_use_pin : R.string.lock_use_pattern);
        // The type can only change before the first entry.
        switchTypeView.setVisibility(firstEntry == null ? View.VISIBLE : View.INVISIBLE);
    }

    private void onPasswordEntered(String password, boolean longEnough) {
        if (firstEntry == null) {
            if (!longEnough) {
                showWrong(R.string.lock_pattern_too_short);
                return;
            }
            firstEntry = password;
            refreshViews();
            return;
        }
        if (password.equals(firstEntry)) {
            setState(2);
            LockSettings.setPassword(lockType, password);
            onPasswordSet();
        } else {
            firstEntry = null;
            showWrong(R.string.lock_not_matching);
        }
    }

    private void showWrong(final int hintRes) {
        setState(3);
        // The wrong entry stays visible for a moment, then the step starts over.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    refreshViews();
                    hintView.setText(hintRes);
                }
            }
        }, 600);
        hintView.setText(hintRes);
    }

    private void setState(int state) {
        if (lockType == LockSettings.LOCK_TYPE_PATTERN) {
            patternView.setState(state);
        } else {
            pinIndicator.setState(state);
        }
    }

    /**
     * The new app lock user goes on to the security question, the way back to a forgotten
     * password.
     */
    protected void onPasswordSet() {
        startActivity(new Intent(this, SecurityQuestionActivity.class)
                .putExtra("EXTRA_START_BY_GUIDE_PAGE", true)
                .putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE")));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
