/*
 * Serves both as the control-center settings screen and as a picker for the alarm, music player or
 * calculator app, chosen by the mode extra on the launching intent. It defaults to the settings
 * list. The settings list starts a new instance of this same activity for each picker. When the
 * user picks an app, the picker saves the choice, waits 500 ms, finishes and sends a finish
 * message. The settings instance is subscribed to that message, so it closes too. The settings
 * screen also maps a radio group to the controller's position mode and toggles the stored
 * shortcut-center switch.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import java.util.Arrays;

public class ModeSelectActivity extends BaseBoosterActivity {
    /**
     * Only set in the settings-list mode; onDestroy uses its presence to decide whether to
     * unsubscribe.
     */
    private MessageListener finishListener;
    /**
     * Read once from the intent in onCreate; it changes how back navigation closes the screen.
     */
    private boolean fromSystemShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        AdEvents.flushEvents();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.et);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.bi);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        StatusBarUtils.setStatusBarColor(this, ThemeUtils.getThemeColor());

        RadioGroup selectGroup = (RadioGroup) findViewById(R.id.asq);
        final ControlCenterController controller = ControlCenterController.getInstance();
        // Stored modes 1 to 3 select a radio button; any other value leaves none checked.
        switch (controller.loadPositionMode()) {
            case 1:
                selectGroup.check(R.id.asw);
                break;
            case 2:
                selectGroup.check(R.id.ast);
                break;
            case 3:
                selectGroup.check(R.id.asi);
                break;
        }
        // The listener is attached only after the initial check, so restoring the saved mode does
        // not write it back or trigger a refresh.
        selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.asw:
                        controller.setPositionMode(1);
                        break;
                    case R.id.ast:
                        controller.setPositionMode(2);
                        break;
                    case R.id.asi:
                        controller.setPositionMode(3);
                        break;
                }
                // The refresh runs on every checked change, including ids that matched no case
                // above.
                ControlCenterController.getInstance().refreshPosition();
            }
        });

        Intent intent = getIntent();
        fromSystemShortcut = intent.getBooleanExtra("EXTRA_KEY_FROM_SYSTEM_SHORTCUT_CENTER", false);

        // Activity mode: 0 alarm, 1 music player, 2 calculator, 3 main list
        switch (intent.getIntExtra("EXTRA_KEY_ACTIVITY_MODE", 3)) {
            case 1:
                ItemAdapter musicAdapter = new ItemAdapter(1);
                // The saved player is passed in so the adapter can mark the matching row.
                musicAdapter.setChangeItems(ControlCenterConfig.getMediaButtonReceivers(), ChosenAppPrefs.loadMusicPlayer());
                musicAdapter.setChangeListener(new ItemAdapter.ItemChangeListener() {
                    @Override
                    public void onItemChanged(ChosenAppPrefs.MusicPlayerChoice choice) {
                        // The choice is stored right away, before the delayed close.
                        ChosenAppPrefs.saveMusicPlayer(choice);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                // Tells the settings-list instance, which subscribed in mode 3, to
                                // finish as well, so both screens close together.
                                Messenger2.send("NOTIFICATION_NAME_ACTIVITY_FINISH");
                                // Zero animations make the picker vanish with no exit transition.
                                overridePendingTransition(0, 0);
                            }
                        }, 500);

                    }
                });
                recyclerView.setAdapter(musicAdapter);
                toolbar.setTitle(getString(R.string.n8));
                setSupportActionBar(toolbar);
                break;
            case 0:
                ItemAdapter alarmAdapter = new ItemAdapter(0);
                alarmAdapter.setSelectItems(ControlCenterConfig.getAlarmApps(), ChosenAppPrefs.loadAlarm());
                alarmAdapter.setSelectListener(new ItemAdapter.ItemSelectListener() {
                    @Override
                    public void onItemSelected(ChosenAppPrefs.AlarmChoice choice) {
                        ChosenAppPrefs.saveAlarm(choice);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Messenger2.send("NOTIFICATION_NAME_ACTIVITY_FINISH");
                                overridePendingTransition(0, 0);
                            }
                        }, 500);

                    }
                });
                recyclerView.setAdapter(alarmAdapter);
                toolbar.setTitle(getString(R.string.n8));
                setSupportActionBar(toolbar);
                break;
            case 2:
                ItemAdapter calculatorAdapter = new ItemAdapter(2);
                calculatorAdapter.setPickItems(ControlCenterConfig.getCalculatorApps(), ChosenAppPrefs.loadCalculator());
                calculatorAdapter.setPickListener(new ItemAdapter.ItemPickListener() {
                    @Override
                    public void onItemPicked(ChosenAppPrefs.CalculatorChoice choice) {
                        ChosenAppPrefs.saveCalculator(choice);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Messenger2.send("NOTIFICATION_NAME_ACTIVITY_FINISH");
                                overridePendingTransition(0, 0);
                            }
                        }, 500);

                    }
                });
                recyclerView.setAdapter(calculatorAdapter);
                toolbar.setTitle(getString(R.string.n8));
                setSupportActionBar(toolbar);
                break;
            case 3:
                // Finishes on any message posted under the subscribed name, whatever its payload.
                finishListener = new MessageListener() {
                    @Override
                    public void onMessage(String name, Message msg) {
                        finish();
                    }
                };
                Messenger2.subscribe("NOTIFICATION_NAME_ACTIVITY_FINISH", finishListener);
                // This section is shown only in the settings-list mode.
                findViewById(R.id.b6c).setVisibility(View.VISIBLE);

                ItemAdapter mainAdapter = new ItemAdapter(3);
                // The order of these three strings must match the position switch below: alarm,
                // music player, calculator.
                mainAdapter.setItems(Arrays.asList(getString(R.string.i7), getString(R.string.i9), getString(R.string.i8)));
                mainAdapter.setPositionListener(new ItemAdapter.PositionClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Each row reopens this same activity with the matching picker mode; other
                        // positions do nothing.
                        switch (position) {
                            case 0: {
                                Intent alarm = new Intent(ModeSelectActivity.this, ModeSelectActivity.class);
                                alarm.putExtra("EXTRA_KEY_ACTIVITY_MODE", 0);
                                startActivity(alarm);
                            }
                            break;
                            case 1: {
                                Intent musicPlayer = new Intent(ModeSelectActivity.this, ModeSelectActivity.class);
                                musicPlayer.putExtra("EXTRA_KEY_ACTIVITY_MODE", 1);
                                startActivity(musicPlayer);
                            }
                            break;
                            case 2: {
                                Intent calculator = new Intent(ModeSelectActivity.this, ModeSelectActivity.class);
                                calculator.putExtra("EXTRA_KEY_ACTIVITY_MODE", 2);
                                startActivity(calculator);
                            }
                            break;
                        }
                    }
                });
                recyclerView.setAdapter(mainAdapter);
                toolbar.setTitle(getString(R.string.ad6));
                setSupportActionBar(toolbar);
                try {
                    // getSupportActionBar may return null, and the catch lets onCreate carry on
                    // without the up arrow change.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                } catch (NullPointerException npe) {

                }


                final SwitchCompat toggle = (SwitchCompat) findViewById(R.id.b6b);
                boolean shortcutCenterEnabled = AppSettingsPrefs.getSystemShortcutCenterSwitch(ModeSelectActivity.this);
                // The switch starts from the stored preference, not from any saved view state.
                toggle.setChecked(shortcutCenterEnabled);

                findViewById(R.id.b6a).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click flips the stored value instead of reading the switch, and then
                        // updates both the switch and the preference, so the two stay in step.
                        boolean shortcutCenterEnabled = !AppSettingsPrefs.getSystemShortcutCenterSwitch(ModeSelectActivity.this);
                        toggle.setChecked(shortcutCenterEnabled);
                        AppSettingsPrefs.setSystemShortcutCenterSwitch(ModeSelectActivity.this, shortcutCenterEnabled);
                        if (!shortcutCenterEnabled) {
                            // An event is logged only when the switch is turned off.
                            EventLogger.logEvent("ControlCenter_Setting_Closed", "where", "ControlPage");
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the system shortcut center, the screen closes with no transition
        // instead of the default back behaviour.
        if (fromSystemShortcut) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up button goes through the same back logic; super's result is still returned
                // afterwards.
                onBackPressed();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the settings-list instance registered a listener, so other modes skip this.
        if (finishListener != null) {
            Messenger2.unsubscribe(finishListener);
        }
    }
}
