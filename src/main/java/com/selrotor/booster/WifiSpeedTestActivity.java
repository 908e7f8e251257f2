/*
 * Runs a two-stage WiFi check. First a connectivity scan item runs; if the network is connected, a
 * download-based speed test follows while a gauge animates. Control passes through the items'
 * tip-animation callbacks. The scan item's end either cross-fades into the speed stage or fades to
 * a failed result, and the 8-second progress of the result item ends the test and cancels the
 * download. The flags animationDone, scanSucceeded and resumed make sure showResult runs only
 * while the activity is in the foreground: either when the fade ends, or at the next onResume.
 * showResult averages the speed samples, opens a promote screen and finishes.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridazo.test.module.wifi.wifispeedtest.ConfigDownloader;
import com.bridazo.test.module.wifi.wifispeedtest.WifiSpeedTestView;
import com.bridazo.test.view.CustomScanItemView;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class WifiSpeedTestActivity extends BoosterBaseActivity {
    private WifiSpeedTestView speedTestView;
    private TextView statusText;
    private LinearLayout container;

    private CustomScanItemView scanItemView;
    private CustomScanItemView resultItemView;

    /**
     * animationDone is set when the final fade ends, and resumed follows onResume/onPause.
     * Together they defer showResult until the screen is visible.
     */
    private boolean animationDone;
    private boolean scanSucceeded;
    private boolean resumed;

    private Handler handler = new Handler();
    private NetworkConnectivityChecker wifiScanner;
    private ConfigDownloader downloader;
    /**
     * The progress listener adds to sampleCount and totalSpeed; showResult divides one by the
     * other to get the average bytes per second.
     */
    private int sampleCount;
    private long totalSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mz);
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(R.string.aj8);
        Drawable navigationIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.ir, null);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        speedTestView = (WifiSpeedTestView) findViewById(R.id.beh);
        statusText = (TextView) findViewById(R.id.bef);
        // The status line shows the current network SSID.
        statusText.setText(WifiUtils.getWifiSsid());
        container = (LinearLayout) findViewById(R.id.beg);

        scanItemView = new CustomScanItemView(this, getString(R.string.aj1),
                VectorDrawableCompat.create(getResources(), R.drawable.a3w, null));

        Drawable resultIcon = VectorDrawableCompat.create(getResources(), R.drawable.a3x, null);
        if (resultIcon != null) {
            resultIcon.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        }
        resultItemView = new CustomScanItemView(this, getString(R.string.aj6), resultIcon);
        // The result item is added after the scan item but stays hidden until the cross-fade
        // starts.
        resultItemView.setVisibility(View.INVISIBLE);

        scanItemView.setTipViewAnimationListener(new CustomScanItemView.TipViewAnimationListener() {
            @Override
            public void onTipAnimationEnd() {
                // scanSucceeded is set in the connectivity callback just before that callback
                // drives the scan item to 100%.
                if (scanSucceeded) {
                    speedTestView.startIntro();
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                    valueAnimator.setDuration(280);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Example: at percentage 0.5 the scan item is half transparent and
                            // 15px higher. The result item is half opaque and has moved up half
                            // its own height, sliding into the scan item's slot.
                            float percentage = (float) animation.getAnimatedValue();
                            scanItemView.setAlpha(1 - percentage);
                            scanItemView.setTranslationY(-30 * percentage);
                            resultItemView.setAlpha(percentage);
                            resultItemView.setTranslationY(-resultItemView.getHeight() * percentage);
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Guards against starting a download after the user has already left
                            // the screen.
                            if (!isFinishing()) {
                                container.removeView(scanItemView);
                                // Once the scan item is removed, the LinearLayout moves the result
                                // item to the top, so the translation must go back to 0 or the
                                // item would sit one row too high.
                                resultItemView.setTranslationY(0);
                                onStartSpeedTest();
                                // The 8000 ms progress sets the length of the speed test; its
                                // tip-animation end runs the listener registered below.
                                resultItemView.animateToProgress(100, true, 8000);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            resultItemView.setVisibility(View.VISIBLE);
                        }
                    });
                    valueAnimator.start();
                } else {
                    // Failure path: the gauge is reset, then after 500 ms the views fade out and
                    // the result is shown as failed.
                    speedTestView.reset();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeOutThen(new Runnable() {
                                @Override
                                public void run() {
                                    // If the activity is paused here, onResume shows the result
                                    // instead.
                                    animationDone = true;
                                    if (resumed) {
                                        showResult(false);
                                    }
                                }
                            });
                        }
                    }, 500);
                }
            }
        });

        resultItemView.setTipViewAnimationListener(new CustomScanItemView.TipViewAnimationListener() {
            @Override
            public void onTipAnimationEnd() {
                speedTestView.reset();
                // Cancelling stops new samples once the test window is over. Nulling the field
                // keeps later cleanup from cancelling the same downloader again.
                if (downloader != null) {
                    downloader.cancel();
                    downloader = null;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOutThen(new Runnable() {
                            @Override
                            public void run() {
                                animationDone = true;
                                if (resumed) {
                                    showResult(true);
                                }
                            }
                        });
                    }
                }, 500);
            }
        });

        container.addView(scanItemView);
        container.addView(resultItemView);

        scanItemView.start();
        resultItemView.start();

        wifiScanner = new NetworkConnectivityChecker();
        wifiScanner.setListener(new NetworkConnectivityChecker.ConnectivityCallback() {
            @Override
            public void onResult(boolean connected) {
                scanSucceeded = connected;
                // The scan item finishes from wherever its 6-second creep has reached, taking 2000
                // ms, and its colour state follows the result.
                scanItemView.animateToProgress(100, connected, 2000);
            }
        });

        // After 300 ms the scan item creeps toward 90% over 6 s while the connectivity check runs.
        // It reaches 100% only when the check reports back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventTracker.logEvent("WiFiSpeedTest_AnimationStarted");

                scanItemView.animateToProgress(90, false, 6000);
                speedTestView.startBarAnimation(true);
                wifiScanner.start2();
            }
        }, 300);

        PromoteUtil.preLoadAd("SpeedTest");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Covers the case where the result became ready while the activity was paused.
        if (animationDone) {
            showResult(scanSucceeded);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Pending delayed runnables are removed, so no fade or showResult runs after destruction.
        wifiScanner.stop();
        cleanupDownload();

        handler.removeCallbacksAndMessages(null);
        scanItemView.release();
        resultItemView.release();
        speedTestView.reset();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void applyToolbarColor() {
        StatusBarUtils.setStatusBarColor(this, ThemeUtils.getThemeColor());
    }

    private void onStartSpeedTest() {
        // If the list is empty, no download starts, the samples stay at zero, and showResult
        // reports speed 0 and logs the invalid-URL event.
        List<String> urlList = RemoteConfig.getStringList("Application",
                "Modules", "WiFiSpeedTest");
        if (!urlList.isEmpty()) {
            downloadFromList(urlList, 0);
        }
    }

    /**
     * Downloads the URLs one after another. Success and error both move to the next index and wrap
     * to 0 after the last, so 3 URLs run 0,1,2,0,1,… until the result listener or onDestroy
     * cancels the downloader.
     */
    private void downloadFromList(final List<String> urlList, final int index) {
        // Cancels the previous downloader before the field is replaced by a new one.
        cleanupDownload();

        downloader = new ConfigDownloader(urlList.get(index));
        downloader.setOutputFile(new File(getFilesDir().getAbsolutePath() + "/wifi_speed_test_file"));
        downloader.setProgressListener(new ConfigDownloader.DownloadProgressListener() {
            // A new listener is created for each download, so the first progress callback of every
            // download only records a baseline.
            private long lastTime;
            private long lastProgress;

            @Override
            public void onProgress(ConfigDownloader downloader, byte[] newData,
                                   long downloadedBytes, long totalBytes) {
                long now = System.currentTimeMillis();
                if (lastTime <= 0) {
                    lastTime = now;
                    lastProgress = downloadedBytes;
                } else if (lastProgress < downloadedBytes
                        && now - lastTime > 100) {
                    long duration = (now - lastTime);
                    // Bytes per second, with the division done first. Example: 50,000 bytes in 200
                    // ms gives 50000/200 = 250, times 1000 = 250,000 B/s.
                    long speed = (downloadedBytes - lastProgress) / duration * 1000;

                    speedTestView.animateSpeedTo(speed);

                    lastTime = now;
                    lastProgress = downloadedBytes;

                    totalSpeed += speed;
                    sampleCount++;
                }
            }
        });
        downloader.setCallback(new ConfigDownloader.DownloadCallback() {
            @Override
            public void onSuccess(ConfigDownloader downloader) {
                if (index >= urlList.size() - 1) {
                    downloadFromList(urlList, 0);
                } else {
                    downloadFromList(urlList, index + 1);
                }
            }

            @Override
            public void onError(ConfigDownloader downloader, TaskError error) {
                if (index >= urlList.size() - 1) {
                    downloadFromList(urlList, 0);
                } else {
                    downloadFromList(urlList, index + 1);
                }
            }
        });
        downloader.start();
    }

    private void cleanupDownload() {
        if (downloader != null) {
            downloader.cancel();
        }

        // Deletes a file of the same name in the public Downloads directory, if one exists.
        File downloadFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/wifi_speed_test_file");
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
    }

    /**
     * Fades the gauge, status text and item container from 1 to 0 over 200 ms, then runs next;
     * next may be null.
     */
    private void fadeOutThen(final Runnable next) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentage = (float) animation.getAnimatedValue();
                speedTestView.setAlpha(percentage);
                statusText.setAlpha(percentage);
                container.setAlpha(percentage);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (next != null) {
                    next.run();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Example: samples of 250,000 and 350,000 give totalSpeed 600,000 and sampleCount 2, so
     * TransferSpeed gets 300,000. When there are no samples, or their total is 0, speed 0 is used.
     */
    private void showResult(boolean scanResult) {
        EventTracker.logEvent("WiFiSpeedTest_AnimationFinished", "Result", scanResult ? "Success" : "Failed");

        String speedValue;
        String speedTag;
        if (scanResult) {
            if (sampleCount == 0 || totalSpeed == 0) {
                EventTracker.logEvent("WiFiSpeedTest_UrlInvalid_Country", "Country", Locale.getDefault().getCountry());
                speedValue = new TransferSpeed(0).text;
            } else {
                long speed = totalSpeed / sampleCount;
                speedValue = new TransferSpeed(speed).text;
            }
            speedTag = getString(R.string.aj6);
        } else {
            speedValue = getString(R.string.aj5);
            speedTag = getString(R.string.aj4);
        }

        // Finishing after the promote screen starts keeps Back from returning to this test.
        PromoteUtil.startPromoteActivity(this, "SpeedTest", getString(R.string.aj8), speedValue, speedTag);
        finish();
    }
}
