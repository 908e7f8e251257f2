/*
 * Runs the Wi-Fi boost scan screen. It checks the Wi-Fi connection, then collects per-app Wi-Fi
 * usage, then scans app memory and keeps the memory records whose package also shows Wi-Fi usage.
 * Each stage starts the next through a Runnable, and the last one tells the scan view to finish.
 * When the scan view reports that its scan-over animation has ended, the page fades out. Once the
 * activity is resumed, it opens either the result page, with the sorted items and the total speed,
 * or the done page. The scanFinished and resumed flags let onResume complete that navigation if
 * the scan ended while the page was paused.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.wifi.wifiboost.detail.WifiBoostItemData;
import com.bridazo.test.module.wifi.wifiboost.scan.WifiBoostScanView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity that scans Wi-Fi usage and app memory, then opens the Wi-Fi boost result page or the done page.
 */
public class WifiBoostActivity2 extends BoosterBaseActivity {

    /**
     * The whole page is faded out through this view before leaving.
     */
    private View rootView;

    private WifiBoostScanView scanView;
    private AppMemoryManager.MemoryCallback memoryListener;
    /**
     * Filled by loadWifiApps. Each memory record is matched against this list by package name.
     */
    private List<AppTraffic> wifiApps = new ArrayList<>();
    /**
     * Items sent to the result page, sorted largest size first just before sending.
     */
    private ArrayList<WifiBoostItemData> scannedItems = new ArrayList<>();

    private NetworkConnectivityChecker connectionChecker;
    /**
     * Total speed from the traffic report, passed on as an extra of the result page.
     */
    private long totalSpeed;
    /**
     * Set only after the fade-out ends. Together with resumed, it decides when navigation may
     * happen.
     */
    private boolean scanFinished;
    private boolean resumed;
    /**
     * Chooses between the result page and the done page. It is false when the checker reported no
     * Wi-Fi.
     */
    private boolean wifiConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my);
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(R.string.aj0);
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootView = findViewById(R.id.ur);

        scanView = (WifiBoostScanView) findViewById(R.id.bed);
        // Callback for the end of the scan view's scan-over animation. Navigation waits for the
        // fade-out so the next page does not appear over a visible scan.
        scanView.setScanOverAnimationListener(new WifiBoostScanView.OnScanOverListener() {
            @Override
            public void onScanOver() {
                // scanning's over, fade out and go on to the next page
                fadeOutAndRun(new Runnable() {
                    @Override
                    public void run() {
                        scanFinished = true;
                        // If the page is paused at this point, nothing navigates now. onResume
                        // does it later, because scanFinished is already true.
                        if (resumed) {
                            if (wifiConnected) {
                                showScanResult();
                            } else {
                                goToDonePage();
                            }
                        }
                    }
                });
            }
        });
        // The scan animation begins 300 ms after creation, independently of the connectivity check
        // started below.
        scanView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanView.start();
            }
        }, 300);

        connectionChecker = new NetworkConnectivityChecker();
        // Data flows from the connectivity result to Wi-Fi usage, then to the memory scan, then to
        // finishScan. Each stage starts only inside the callback of the one before it.
        connectionChecker.setListener(new NetworkConnectivityChecker.ConnectivityCallback() {
            @Override
            public void onResult(boolean isWifiConnected) {
                wifiConnected = isWifiConnected;
                if (isWifiConnected) {
                    // query all apps with wifi usage
                    loadWifiApps(new Runnable() {
                        @Override
                        public void run() {
                            // start scanning memory to get per-app info
                            startMemoryScan(new Runnable() {
                                @Override
                                public void run() {
                                    // memory scanning's over
                                    scanView.finishScan();
                                }
                            });
                        }
                    });
                } else {
                    // no wifi connection, terminate scanning (if not)
                    scanView.finishScan();
                }
            }
        });
        connectionChecker.start2();

        // Starts ad loading for the WifiBoost placement while the scan runs.
        PromoteUtil.preLoadAd("WifiBoost");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles a scan that ended while the page was paused. If the scan has not ended, the
        // scan-over listener navigates instead.
        resumed = true;
        if (scanFinished) {
            if (wifiConnected) {
                showScanResult();
            } else {
                goToDonePage();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the scan-over listener from navigating while the page is in the background.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the animation and the checker, and detaches the memory and traffic
        // listeners. Those listeners sit on singletons and would otherwise still point at this
        // activity.
        scanView.removeCallbacks(null);
        scanView.stop();
        connectionChecker.stop();
        if (memoryListener != null) {
            AppMemoryManager.getInstance().unregisterCallback(memoryListener);
        }
        TrafficMonitor.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow only closes this page.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void applyToolbarColor() {
        // The status bar takes the current theme color.
        StatusBarUtils.setStatusBarColor(this, ThemeUtils.getThemeColor());
    }

    /**
     * The listener is set before the report is requested so the result has a receiver. It replaces
     * the contents of wifiApps and records the total speed before running onLoaded.
     */
    private void loadWifiApps(final Runnable onLoaded) {
        TrafficMonitor.getInstance().setListener(new TrafficMonitor.TrafficCallback() {
            @Override
            public void onWifiUsageReady(List<AppTraffic> wifiUsage, long totalSpeed) {
                wifiApps.clear();
                wifiApps.addAll(wifiUsage);
                WifiBoostActivity2.this.totalSpeed = totalSpeed;
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        });
        TrafficMonitor.getInstance().reportWifiUsage();
    }

    private void startMemoryScan(final Runnable onScanned) {
        // The callback is registered after startScan and kept in memoryListener so that onDestroy
        // can unregister it.
        AppMemoryManager.getInstance().startScan(AppUsageQuery.getScanFilter(false));
        memoryListener = new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int total, int current, HSAppMemory memory) {
                // Linear search for each memory record. The break stops at the first usage entry
                // with the same package, so one record adds at most one item, and the scan view's
                // count follows the list size.
                for (AppTraffic app : wifiApps) {
                    if (memory.getPackageName().equals(app.getPackageName())) {
                        WifiBoostItemData item = new WifiBoostItemData(memory, app.getTrafficSpeed());
                        scannedItems.add(item);
                        scanView.setScannedAppCount(scannedItems.size());
                        break;
                    }
                }
            }

            @Override
            public void onFailed(int t, String s) {

            }

            @Override
            public void onSucceeded(List<HSAppMemory> list, long l) {
                if (onScanned != null) {
                    onScanned.run();
                }
            }
        };
        AppMemoryManager.getInstance().registerCallback(memoryListener);
    }

    private void showScanResult() {
        // With no matching apps there is nothing to list, so the done page opens instead.
        if (scannedItems.isEmpty()) {
            goToDonePage();
        } else {
            Collections.sort(scannedItems, new Comparator<WifiBoostItemData>() {
                @Override
                public int compare(WifiBoostItemData lhs, WifiBoostItemData rhs) {
                    // Returns -1 when lhs is larger, putting bigger sizes first; 0 when equal.
                    return lhs.getSizeBytes() > rhs.getSizeBytes() ? -1 : (lhs.getSizeBytes() < rhs.getSizeBytes() ? 1 : 0);
                }
            });
            // The sorted list and the total speed go to WifiBoostActivity as extras. This page
            // then finishes, so it is no longer on the back stack.
            Intent intent = new Intent(WifiBoostActivity2.this, WifiBoostActivity.class);
            intent.putParcelableArrayListExtra("EXTRA_WIFI_BOOST_ITEM_DATA_LIST", scannedItems);
            intent.putExtra("EXTRA_WIFI_TOTAL_SPEED", totalSpeed);
            startActivity(intent);
            overridePendingTransition(R.anim.a9, R.anim.a9);
            finish();
        }

    }


    private void fadeOutAndRun(final Runnable then) {
        // A 150 ms fade of the whole page from alpha 1 to 0. The runnable runs in onAnimationEnd,
        // after the fade completes.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rootView, "alpha", 1, 0);
        anim.setDuration(150);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (then != null) {
                    then.run();
                }
            }
        });
        anim.start();
    }

    private void goToDonePage() {
        // Logs the direct jump, opens the promote page for the WifiBoost placement with an empty
        // last argument, then closes the scan page.
        EventTracker.logEvent("WiFiBoost_DonePage_GoDirectly");
        PromoteUtil.startPromoteActivity(this, "WifiBoost", getString(R.string.aj0), getString(R.string.aiw),  "");

        this.finish();
    }

}
