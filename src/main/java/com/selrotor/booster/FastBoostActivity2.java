/*
 * Shows a full-screen boost animation over the lock screen and fills its result text from either a
 * memory scan or an app-usage query, chosen by the boost-type extra. On success the apps found are
 * handed to a memory clean. The activity closes when the boost finishes or its ad is closed, and
 * closing the ad also notifies observers of the content URI passed in the intent. The back key is
 * ignored, so those two callbacks are the only exits here, and every finish runs without a
 * transition animation.
 */
package com.selrotor.booster;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.WindowManager;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.module.fastboost.FastBoostView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FastBoostActivity2 extends BaseBoosterActivity {

    private FastBoostView boostView;

    /**
     * Read once from the intent in onCreate, and 1 when the extra is missing.
     */
    private int boostType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the keyguard, so the boost shows while the device is
        // locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        boostView = new FastBoostView(this);
        boostView.setAdListener(new FastBoostView.AdListener() {
            @Override
            public void onAdClosed() {
                // Observers registered on the URI taken from the intent are told of a change
                // before the activity closes.
                getContentResolver().notifyChange(Uri.parse(getIntent().getStringExtra("EXTRA_KEY_CONTENT_URI")), null);
                finish();
            }
        });

        setContentView(boostView);

        AdEvents.flushEvents();

        boostType = getIntent().getIntExtra("EXTRA_KEY_BOOST_TYPE", 1);

        String adPlacement = getString(R.string.a0o);
        String title;
        // Types 2 and 3 get their own titles, while 1 and any unknown value fall to the default
        // title.
        switch (boostType) {
            default:
                title = getString(R.string.x1);
                break;

            case 2:
                title = getString(R.string.xp);
                break;

            case 3:
                title = getString(R.string.xr);
                break;
        }
        boostView.startBoost("SmartLock_Tips", title, adPlacement, new FastBoostView.BoostListener() {
            @Override
            public void onBoostFinished() {
                finish();
            }

            @Override
            public void onBoostStarted() {

            }
        });

        loadBoostData(boostType);
    }

    /**
     * Picks the data source by type: 2 queries app usage time, and every other value scans
     * running-app memory. Either path sets the view's result text once and, on success, hands the
     * apps found to cleanMemory. On failure the result is an empty string and nothing is cleaned.
     */
    private void loadBoostData(final int type) {
        switch (type) {
            default:
                // The filter is set on the shared singleton before the scan starts, so it applies
                // to this scan.
                AppMemoryManager.getInstance().setScanFilter(AppUsageQuery.getScanFilter(false));
                AppMemoryManager.getInstance().startScan(new AppMemoryManager.MemoryCallback() {
                    @Override
                    public void onFailed(int percent, String scheme) {
                        boostView.setResult("");
                    }

                    @Override
                    public void onSucceeded(List<HSAppMemory> runningList, long recycledSize) {
                        // Types other than 1 and 3 also reach this callback and keep this empty
                        // message.
                        CharSequence message = "";
                        if (type == 1) {
                            // Type 1 shows the recycled size as formatted text followed by a fixed
                            // suffix string.
                            FileSizeFormatter cleanedMemoryFormatter = new FileSizeFormatter(recycledSize);
                            String recyclableAmount = cleanedMemoryFormatter.text;
                            SpannableString spannableMessage = new SpannableString(recyclableAmount + getString(R.string.aee));
                            message = spannableMessage;
                            // Only the size prefix is bold; with a six-character formatted size,
                            // the span covers indexes 0 to 6.
                            spannableMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, recyclableAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (type == 3) {
                            // When power saving is active, a fixed message replaces the
                            // temperature text.
                            if (PowerSaveChecker.isActive()) {
                                message = getString(R.string.aec);
                            } else {
                                boolean unitIsCelsius = AppSettingsPrefs.isCelsiusTemperatureUnit(FastBoostActivity2.this);
                                int celsius = MemoryUsageEstimator.getInstance().getTemperature(true);
                                int converted = Math.round(unitIsCelsius ? celsius : celsius * 1.8f);
                                // The format arguments are the rounded value, the unit label that
                                // matches the setting, and a number drawn uniformly from 50 to 69
                                // on each call.
                                message = getString(R.string.ae6, converted, getString(unitIsCelsius ? R.string.agc : R.string.agd), new Random().nextInt(20) + 50);
                            }
                        }
                        boostView.setResult(message);
                        // Cleaning starts only after the result text is set, and its outcome is
                        // never reported back to the view.
                        cleanMemory(runningList);
                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onProgressUpdated(int progress, int total, HSAppMemory appInfo) {

                    }
                });
                break;

            case 2:
                MobileUsageManager.getInstance().setAppFilter(AppUsageQuery.getScanFilter(false));
                MobileUsageManager.getInstance().startMonitoring(new MobileUsageManager.AppUsageListener() {
                    @Override
                    public void onAppUsageLoaded(List<HSAppUsageInfo> usageAppInfoList) {
                        // Each usage entry becomes a memory entry that carries only the package
                        // name, so the same clean step can run on it.
                        List<HSAppMemory> runningList = new ArrayList<>();
                        long totalSeconds = 0;
                        for (HSAppUsageInfo usageAppInfo : usageAppInfoList) {
                            totalSeconds += (long) usageAppInfo.getUsageSeconds();
                            runningList.add(new HSAppMemory(usageAppInfo.getPackageName()));
                        }
                        // Example: 125 seconds gives 2 minutes and 5 seconds and the
                        // minutes-and-seconds text; 120 gives the minutes-only text with 2; 45, or
                        // an empty list, gives the seconds-only text with 45 or 0.
                        long totalMinutes = totalSeconds / 60;
                        long leftSeconds = totalSeconds % 60;

                        String message;
                        if (totalMinutes > 0) {
                            if (leftSeconds > 0) {
                                message = getString(R.string.ae9, totalMinutes, leftSeconds);
                            } else {
                                message = getString(R.string.ae8, totalMinutes);
                            }
                        } else {
                            message = getString(R.string.ae7, leftSeconds);
                        }
                        boostView.setResult(message);
                        cleanMemory(runningList);
                    }

                    @Override
                    public void onError(int type, String message) {
                        boostView.setResult("");
                    }
                });
                break;
        }
    }

    /**
     * Starts a clean of the given apps with callbacks that ignore progress, success and failure,
     * so the screen never waits on it.
     */
    private void cleanMemory(List<HSAppMemory> runningList) {
        AppMemoryManager.getInstance().startClean(runningList, new AppMemoryManager.MemoryCallback() {
            @Override
            public void onProgressUpdated(int progress, int total, HSAppMemory appInfo) {

            }

            @Override
            public void onFailed(int percent, String scheme) {

            }

            @Override
            public void onSucceeded(List<HSAppMemory> runningList, long recycledSize) {

            }

            @Override
            public void onStarted() {

            }
        });
    }

    /**
     * Left empty so the back key cannot close the boost screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the boost view when the activity is destroyed.
        boostView.release();
    }

    @Override
    protected int getThemeRes() {
        return R.style.q1;
    }

    /**
     * Every finish path, including both listener callbacks, closes with no exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
