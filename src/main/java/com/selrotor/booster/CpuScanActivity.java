/*
 * Runs a background app-memory scan while a scan animation plays, then routes the user onward.
 * onCreate starts the scan and, 500 ms later, the animation. When CpuScanView reports it has
 * finished, hideIntroAndContinue fades the intro views and then decides where to go. The scan
 * callback fills scannedPackages and also hands the result list to MemoryUsageEstimator, which the
 * result screen reads. An empty package list leads to the promote page; otherwise
 * CpuScanResultActivity opens with EXTRA_KEY_FROM_SCAN. scanFinished and isResumed let onStart do
 * that routing when the fade ended while the activity was stopped.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.cpucooler.view.CpuScanView;

import java.util.ArrayList;
import java.util.List;

public class CpuScanActivity extends BoosterBaseActivity
{
	private View backgroundView;
	/**
	 * Package names from the last successful scan. It is still empty if the scan has not succeeded
	 * by the time the fade ends, and that selects the promote path.
	 */
	private List<String> scannedPackages = new ArrayList<>();
	/**
	 * Set only when the intro fade has ended. onStart reads it to finish routing that was skipped
	 * while the activity was stopped.
	 */
	private boolean scanFinished;
	private Handler handler = new Handler();
	private ExpressAd cleanupHelper;
	private AppCompatImageView scanIcon;
	private CpuScanView scanView;
	private AppMemoryManager.MemoryCallback scanListener;
	/**
	 * True between onStart and onStop.
	 */
	private boolean isResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bc);
		getWindow().setBackgroundDrawable(null);
		initToolbar();

		// The animation starts 500 ms after creation. The cast requires the scan icon's drawable
		// to implement Animatable.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				scanView.start();
				((Animatable) scanIcon.getDrawable()).start();
			}
		}, 500);

		startScan();
		PromoteUtil.preLoadAd("CpuCooler");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isResumed = true;

		EventLogger.logEvent("scan_viewed",
				"home_banner", "false",
				"detail_banner", "false",
				"scan_banner", "false");

		// Covers a fade that ended while stopped: the fade listener then only set scanFinished, so
		// routing happens here on return.
		if (scanFinished)
		{
			if (scannedPackages.isEmpty())
			{
				showScanResultAndFinish();
			} else
			{
				openCoolerPage();
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isResumed = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistering the callback and clearing the handler keep scan results and delayed
		// runnables from reaching this activity after it is destroyed.
		AppMemoryManager.getInstance().unregisterCallback(scanListener);
		if (cleanupHelper != null)
		{
			cleanupHelper.release();
		}
		handler.removeCallbacksAndMessages(null);
	}

	private void startScan()
	{
		AppMemoryManager.getInstance().startScan(AppUsageQuery.getScanFilter(true));
		scanListener = new AppMemoryManager.MemoryCallback()
		{

			@Override
			public void onStarted()
			{

			}

			@Override
			public void onProgressUpdated(int total, int progress, HSAppMemory progressData)
			{

			}

			@Override
			public void onSucceeded(List<HSAppMemory> resultList, long totalMemoryReleased)
			{
				// Cleared first so that a repeated success replaces the package list instead of
				// appending to it.
				scannedPackages.clear();
				for (HSAppMemory appMemory : resultList)
				{
					scannedPackages.add(appMemory.getPackageName());
				}
				MemoryUsageEstimator.getInstance().updateMemoryList(resultList);
			}

			@Override
			public void onFailed(int errorCode, String errorMessage)
			{

			}
		};
		AppMemoryManager.getInstance().registerCallback(scanListener);
	}

	private void hideIntroAndContinue()
	{
		// After 300 ms, fades the TextView over 250 ms and the other view over 300 ms. Routing
		// waits for the longer fade to end.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				((TextView) findViewById(R.id.vs)).animate().alpha(0).setDuration(250).start();
				findViewById(R.id.vl).animate().alpha(0).setDuration(300)
						.setListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								scanFinished = true;
								// Routes only while visible. Otherwise onStart does it later using
								// the flag set just above.
								if (isResumed)
								{
									if (scannedPackages.isEmpty())
									{
										showScanResultAndFinish();
									} else
									{
										openCoolerPage();
									}
								}
							}
						}).start();
			}
		}, 300);
	}

	private void openCoolerPage()
	{
		Intent intent = new Intent(CpuScanActivity.this, CpuScanResultActivity.class);
		intent.putExtra("EXTRA_KEY_FROM_SCAN", true);
		startActivity(intent);
		CpuScanActivity.this.overridePendingTransition(R.anim.a9, R.anim.a9);
		// Finishing after starting the result screen keeps the scan screen out of the back stack.
		finish();
	}

	private void showScanResultAndFinish()
	{
		PromoteUtil.startPromoteActivity(this, "CpuCooler",
				getString(R.string.m5), getString(R.string.a0o), getString(R.string.lz));
		finish();
	}

	private void initToolbar()
	{
		backgroundView = findViewById(R.id.aun);

		Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
		toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
		toolbar.setTitle(getString(R.string.m5));

		Drawable drawableBack = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
		drawableBack.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(drawableBack);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		scanIcon = (AppCompatImageView) findViewById(R.id.vt);
		scanView = (CpuScanView) findViewById(R.id.vu);
		scanView.setCpuScanViewListener(new CpuScanView.CpuScanViewListener()
		{
			@Override
			public void onScanStarted()
			{
				// ofInt with packed int colors needs the ArgbEvaluator set below. The default
				// integer evaluator would interpolate the raw values and pass through unrelated
				// colors. The background moves through three colors in 500 ms.
				ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(backgroundView, "BackgroundColor",
						new int[]{ThemeUtils.getThemeColor(), CpuScanActivity.this.getResources().getColor(R.color.fv), getResources().getColor(R.color.le)});
				backgroundAnimator.setDuration(500);
				backgroundAnimator.setInterpolator(new LinearInterpolator());
				backgroundAnimator.setEvaluator(new ArgbEvaluator());
				backgroundAnimator.start();
			}

			@Override
			public void onScanFinished()
			{
				CpuScanActivity.this.hideIntroAndContinue();
			}
		});
	}

	@Override
	protected void applyToolbarColor()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			StatusBarUtils.setTranslucentStatusBar(this);
			StatusBarUtils.setStatusBarAlpha(this, 44);
			// Pads the root view by the status bar height so its content starts below the now
			// translucent status bar.
			findViewById(R.id.aun).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
