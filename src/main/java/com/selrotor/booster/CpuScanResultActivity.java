/*
 * Shows the CPU temperature, a memory line and a checkable list of scanned apps, and sends the
 * checked ones to CpuAppListActivity. onCreate builds the views and fills the list from
 * MemoryUsageEstimator's memory list, with unprotected apps checked and protected ones unchecked.
 * The cool button first counts the click. It then either shows a permission alert or opens the app
 * list, depending on permissionMode, which setupAdapter computes. onResume shows the header,
 * animated when the launch intent carries EXTRA_KEY_FROM_SCAN. It then refreshes temperature,
 * memory text and color every 5 seconds until onPause. Each temperature shown is also broadcast
 * within this package.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.view.FlashButton;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CpuScanResultActivity extends BoosterBaseActivity
{
	/**
	 * Color the next refresh animation starts from. The two show methods set it, and the end of
	 * each refresh updates it.
	 */
	private int lastColor;
	private RecyclerView appList;
	private ItemAdapter2 adapter;
	private List<FlexItem> adapterItems = new ArrayList<>();
	private FlashButton coolButton;
	private AppBarLayout appBarLayout;
	private RelativeLayout headerLayout, contentLayout, collapsingLayout;
	private TextView temperatureText, statusText, memoryText;
	private SelectAllItem selectionAdapter;
	private View overlayView;
	private CpuCoolerActionItem permissionItem;
	/**
	 * One of the PERMISSION_MODE constants. setupAdapter computes it, and afterwards only
	 * startCooling changes it, moving dialog mode to granted.
	 */
	private int permissionMode;
	private Toolbar toolbar;
	private ExpressAd expressAd;
	private Handler refreshHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bb);
		initViews();
		setupAdapter();

		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
			{
				// alpha falls 1.8 times faster than the scrolled share of the range minus the kb
				// dimension. Example: with that difference at 400 px, offset -100 gives 1 -
				// 180/400 = 0.55. Offsets past about -222 go negative and are clamped to 0 below.
				float alpha = 1.0f - Math.abs(verticalOffset) * 1.8f / (appBarLayout.getTotalScrollRange() - ResourceUtils.getDimensionRes(R.dimen.kb));
				if (alpha < 0)
				{
					alpha = 0.0f;
				}

				// The same value drives scale and alpha, so the header shrinks and fades together.
				collapsingLayout.setScaleX(alpha);
				collapsingLayout.setScaleY(alpha);
				collapsingLayout.setAlpha(alpha);
				memoryText.setAlpha(alpha);
				overlayView.setAlpha(alpha);
				// setElevation exists only from API 21. The toolbar gets a 4 dp shadow only once
				// the bar is fully collapsed.
				if (Build.VERSION.SDK_INT >= 21)
				{
					if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
					{
						toolbar.setElevation(ResourceUtils.dpToPx(4));
					} else
					{
						toolbar.setElevation(0);
					}
				}
			}
		});


		coolButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The stored count is one more than before this click, so the first click ever
				// logs "1".
				int pref_key_button_click_count = PowerSaveChecker.getPrefs().getInt("PREF_KEY_BUTTON_CLICK_COUNT", 0) + 1;
				EventLogger.logEvent("CPU_DetailPage_BtnCool_Clicked",
						"Times", Integer.valueOf(pref_key_button_click_count).toString());
				PowerSaveChecker.getPrefs().putInt("PREF_KEY_BUTTON_CLICK_COUNT", pref_key_button_click_count);
				// Alert mode also counts alerts shown. After two, getPermissionMode yields dialog
				// mode the next time it runs.
				if (permissionMode == PERMISSION_MODE_ALERT)
				{
					int alertShownCount = PowerSaveChecker.getPrefs().getInt("PREF_KEY_PERMISSION_ALERT_SHOWN_COUNT", 0);
					PowerSaveChecker.getPrefs().putInt("PREF_KEY_PERMISSION_ALERT_SHOWN_COUNT", alertShownCount + 1);
					// The first runnable continues through startCooling. The second opens the app
					// list after 100 ms.
					JunkCleanDialogHelper.getInstance().showAlert(CpuScanResultActivity.this, new Runnable()
					{
						@Override
						public void run()
						{
							startCooling();
						}
					}, new Runnable()
					{
						@Override
						public void run()
						{
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									openSelectedAppList();
									CpuCoolerPrefs.setCooled(true);
								}
							}, 100);
						}
					}, getResources().getString(R.string.lt),
							getResources().getString(R.string.ls, getResources().getString(R.string.app_name)),
							getResources().getString(R.string.lq), "CpuCooler");
				} else
				{
					openSelectedAppList();
					CpuCoolerPrefs.setCooled(true);
				}
			}
		});
	}

	/**
	 * Brings this screen to the front, then continues the flow after 800 ms. With SINGLE_TOP and
	 * CLEAR_TOP, an existing instance at the top receives the intent instead of a new one being
	 * created. In dialog mode, the permission item at adapter position 0 is redrawn, the mode
	 * becomes granted, and the app list opens 400 ms later. Other modes open it at once.
	 */
	public void startCooling()
	{
		Intent intent = new Intent(CpuScanResultActivity.this, CpuScanResultActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (permissionMode == PERMISSION_MODE_DIALOG)
				{
					adapter.notifyItemChanged(0);
					permissionMode = PERMISSION_MODE_GRANTED;
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							openSelectedAppList();
							CpuCoolerPrefs.setCooled(true);
						}
					}, 400);
				} else
				{
					openSelectedAppList();
					CpuCoolerPrefs.setCooled(true);
				}
			}
		}, 800);

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		EventLogger.logEvent("detail_viewed",
				"home_banner", "false",
				"detail_banner", "false",
				"scan_banner", "false");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so the slide-in runs each time getIntent still carries the
		// extra.
		if (getIntent().getBooleanExtra("EXTRA_KEY_FROM_SCAN", false))
		{
			animateInFromScan();
		} else
		{
			showWithoutAnimation();
		}

		// The refresh first runs 5 s after resume and re-posts itself every 5 s. onPause removes
		// all callbacks, which stops the loop until the next resume.
		refreshHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isCelsius = AppSettingsPrefs.isCelsiusTemperatureUnit(CpuScanResultActivity.this);
				float curTemperature = TemperatureProvider.getInstance().getCpuTemperature();
				// Math.round of the float reading, converted first when the unit is not Celsius.
				// For example, 47.5 rounds to 48.
				final Integer curTemperatureText = Math.round(isCelsius ? curTemperature : MemoryUsageEstimator.convertTemperature(curTemperature));
				final int newColor = PowerSaveChecker.getTargetColor();

				Intent intent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
				intent.putExtra("EXTRA_CPU_TEMPERATURE", curTemperatureText);
				// Setting the package limits delivery of this broadcast to receivers in this app.
				intent.setPackage(AppContext2.getContext().getPackageName());
				sendBroadcast(intent);

				// Animates from the previous color to the new target over 300 ms. The texts change
				// only when it ends, and lastColor then becomes the next start point.
				ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), lastColor, newColor);
				valueAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						temperatureText.setText(curTemperatureText.toString());
						memoryText.setText(PowerSaveChecker.getMemoryText(CpuScanResultActivity.this));
						lastColor = newColor;
					}
				});

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
					}
				});
				valueAnimator.setDuration(300).start();

				refreshHandler.postDelayed(this, 5000);
			}
		}, 5000);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		refreshHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stores the stop moment in epoch milliseconds.
		CpuCoolerPrefs.setLastStopTime(System.currentTimeMillis());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (expressAd != null)
		{
			expressAd.release();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				// Returning true consumes the up action after finishing.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns granted when the helper reports the permission. Otherwise it returns dialog mode
	 * once the button has three stored clicks, the alert has been shown twice, or the permission
	 * was ever granted, and alert mode before that. Example: 2 clicks, 1 alert shown and never
	 * granted gives alert mode. A third stored click gives dialog mode on the next call.
	 */
	private int getPermissionMode()
	{
		int mode = PERMISSION_MODE_GRANTED;

		if (!JunkCleanDialogHelper.getInstance().hasPermission())
		{
			int pref_key_button_click_count = PowerSaveChecker.getPrefs().getInt("PREF_KEY_BUTTON_CLICK_COUNT", 0);
			int alertShownCount = PowerSaveChecker.getPrefs().getInt("PREF_KEY_PERMISSION_ALERT_SHOWN_COUNT", 0);
			Logger3.log("accTest", "getGrantPermissionType  alertShownCount:" + alertShownCount);

			Logger3.log("accTest", "acc_cpu_limit_time: 2");

			if (pref_key_button_click_count >= 3 || alertShownCount >= 2
					|| JunkCleanDialogHelper.getInstance().hasEverGrantedPermission())
			{
				mode = PERMISSION_MODE_DIALOG;
			} else
			{
				mode = PERMISSION_MODE_ALERT;
			}
		}
		return mode;
	}

	private void animateInFromScan()
	{
		// The list slides up from this offset below its final position
		int TRANSITION_START_HEIGHT = StorageUtils.getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.cx);

		boolean isCelsius = AppSettingsPrefs.isCelsiusTemperatureUnit(CpuScanResultActivity.this);
		float curTemperature = TemperatureProvider.getInstance().getCpuTemperature();
		final Integer curTemperatureText = Math.round(isCelsius ? curTemperature : MemoryUsageEstimator.convertTemperature(curTemperature));

		// Set before the animation so the first refresh tick animates from this target color.
		lastColor = PowerSaveChecker.getTargetColor();

		Intent intent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
		intent.putExtra("EXTRA_CPU_TEMPERATURE", curTemperatureText);
		intent.setPackage(AppContext2.getContext().getPackageName());
		sendBroadcast(intent);

		ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.le), lastColor);
		valueAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// Integer division buckets the temperature, so 47 logs "40-50". Java truncates
				// toward zero, so -5 logs "0-10".
				int temperatureRangeStart = (curTemperatureText / 10) * 10;
				EventLogger.logEvent("CPU_DetailPage_Viewed",
						"Temperature", Integer.valueOf(temperatureRangeStart).toString() + "-"
								+ Integer.valueOf(temperatureRangeStart + 10).toString());

				contentLayout.setVisibility(View.VISIBLE);
				appList.setVisibility(View.VISIBLE);
				temperatureText.setText(curTemperatureText.toString());
				statusText.setText(getString(isCelsius ? R.string.agc : R.string.agd));
				memoryText.setText(PowerSaveChecker.getMemoryText(CpuScanResultActivity.this));
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				findViewById(R.id.sj).setVisibility(View.VISIBLE);
				// The button flashes five times only on the first animated arrival. The preference
				// then prevents repeats.
				if (!PowerSaveChecker.getPrefs().getBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", false))
				{
					coolButton.setRepeatCount(5);
					coolButton.startFlash();
					PowerSaveChecker.getPrefs().putBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", true);
				}
			}
		});

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float animatedFraction = animation.getAnimatedFraction();
				// At fraction 0 both views sit TRANSITION_START_HEIGHT below their place, and at 1
				// they are in place. With 1600 px, fraction 0.25 gives 1200 px.
				appList.setTranslationY((1 - animatedFraction) * TRANSITION_START_HEIGHT);
				contentLayout.setTranslationY((1 - animatedFraction) * TRANSITION_START_HEIGHT);
			}
		});
		valueAnimator.setDuration(300).start();

	}

	private void showWithoutAnimation()
	{
		boolean isCelsius = AppSettingsPrefs.isCelsiusTemperatureUnit(CpuScanResultActivity.this);
		float curTemperature = TemperatureProvider.getInstance().getCpuTemperature();
		final Integer curTemperatureText = Math.round(isCelsius ? curTemperature : MemoryUsageEstimator.convertTemperature(curTemperature));

		Intent intent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
		intent.putExtra("EXTRA_CPU_TEMPERATURE", curTemperatureText);
		intent.setPackage(AppContext2.getContext().getPackageName());
		sendBroadcast(intent);

		contentLayout.setVisibility(View.VISIBLE);
		appList.setVisibility(View.VISIBLE);
		temperatureText.setText(curTemperatureText.toString());
		statusText.setText(getString(isCelsius ? R.string.agc : R.string.agd));
		memoryText.setText(PowerSaveChecker.getMemoryText(CpuScanResultActivity.this));

		// Same header state as the animated path, applied at once.
		lastColor = PowerSaveChecker.getTargetColor();
		findViewById(R.id.sj).setVisibility(View.VISIBLE);
	}

	/**
	 * Collects the iconUrl value of every checked item under the select-all header and passes the
	 * values as a string list to CpuAppListActivity. It then finishes this screen. The cast
	 * succeeds because selectList is created as an ArrayList.
	 */
	private void openSelectedAppList()
	{
		List<String> selectList = new ArrayList<>();
		List<AppItem> appItems = selectionAdapter.getSubItems();
		for (AppItem appItem : appItems)
		{
			if (appItem.isChecked())
			{
				selectList.add(appItem.iconUrl);
			}
		}
		Intent intent = new Intent(CpuScanResultActivity.this, CpuAppListActivity.class);
		intent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList<String>) selectList);
		startActivity(intent);
		CpuScanResultActivity.this.overridePendingTransition(R.anim.a9, R.anim.a9);
		finish();
	}

	private void initViews()
	{
		appBarLayout = (AppBarLayout) findViewById(R.id.e5);
		headerLayout = (RelativeLayout) findViewById(R.id.aum);
		contentLayout = (RelativeLayout) findViewById(R.id.e7);
		collapsingLayout = (RelativeLayout) findViewById(R.id.b6v);
		temperatureText = (TextView) findViewById(R.id.bay);
		statusText = (TextView) findViewById(R.id.baz);
		memoryText = (TextView) findViewById(R.id.baw);
		appList = (RecyclerView) findViewById(R.id.atj);
		coolButton = (FlashButton) findViewById(R.id.nv);
		overlayView = findViewById(R.id.vo);

		toolbar = (Toolbar) findViewById(R.id.b_a);
		toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
		toolbar.setTitle(getString(R.string.m5));

		Drawable drawableBack = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
		drawableBack.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(drawableBack);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// App bar, toolbar and status bar all start on the same color resource that the slide-in
		// animator uses as its start value.
		appBarLayout.setBackgroundColor(getResources().getColor(R.color.le));
		toolbar.setBackgroundColor(getResources().getColor(R.color.le));

		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.le));
	}

	private void setupAdapter()
	{
		// Computed once here, so click and alert counters updated later take effect only when this
		// is computed again.
		permissionMode = getPermissionMode();
		if (permissionMode == PERMISSION_MODE_DIALOG)
		{
			// Added before the select-all header, so it sits at adapter position 0, the position
			// startCooling refreshes.
			permissionItem = new CpuCoolerActionItem(this);
			adapterItems.add(permissionItem);
		}

		selectionAdapter = new SelectAllItem(new SelectAllItem.SelectionListener()
		{
			@Override
			public void onNoneSelectedChanged(boolean isNoneSelected)
			{
				// With nothing checked, the button gets the other background and stops taking
				// clicks.
				if (isNoneSelected)
				{
					coolButton.setBackgroundResource(R.drawable.dq);
					coolButton.setClickable(false);
				} else
				{
					coolButton.setBackgroundResource(R.drawable.dp);
					coolButton.setClickable(true);
				}
			}
		});

		if (!MemoryUsageEstimator.getInstance().getMemoryList().isEmpty())
		{
			List<String> selectList = new ArrayList<>();
			List<String> unselectList = new ArrayList<>();

			// Protected apps go into a separate list, so they are added after the others and start
			// unchecked.
			ProtectedAppFilter protectedAppFilter = new ProtectedAppFilter();
			for (HSAppMemory appMemory : MemoryUsageEstimator.getInstance().getMemoryList())
			{
				if (protectedAppFilter.isProtected(appMemory))
				{
					unselectList.add(appMemory.getPackageName());
				} else
				{
					selectList.add(appMemory.getPackageName());
				}
			}

			for (String packageName : selectList)
			{
				ApplicationInfo applicationInfo = AppNameProvider.getInstance().getApplicationInfo(packageName);
				// Packages without ApplicationInfo are skipped, so the list may hold fewer items
				// than the memory list.
				if (applicationInfo != null)
				{
					String appName = AppNameProvider.getInstance().getAppLabel(applicationInfo);
					AppItem appItem = new AppItem(packageName, appName);
					appItem.setChecked(true);
					selectionAdapter.addItem(appItem);
					appItem.setHeader(selectionAdapter);
				}
			}

			for (String packageName : unselectList)
			{
				ApplicationInfo applicationInfo = AppNameProvider.getInstance().getApplicationInfo(packageName);
				if (applicationInfo != null)
				{
					String appName = AppNameProvider.getInstance().getAppLabel(applicationInfo);
					AppItem appItem = new AppItem(packageName, appName);
					appItem.setChecked(false);
					selectionAdapter.addItem(appItem);
					appItem.setHeader(selectionAdapter);
				}
			}
		}

		// The select-all header is added even when the memory list is empty, leaving it without
		// sub-items.
		adapterItems.add(selectionAdapter);

		adapter = new ItemAdapter2(adapterItems);
		// The net result is scroll animation on, with a 375 ms duration. The touch listener below
		// turns it off, so items animate on scroll only until the user first touches the list.
		adapter.setAnimationOnScrolling(false);
		adapter.setAnimationDuration(375).setAnimationOnScrolling(true)
				.setAnimationInterpolator(new EaseInterpolator());

		appList.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
		appList.setAdapter(adapter);

		appList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				adapter.setAnimationOnScrolling(false);
				// Returning false leaves the touch for the RecyclerView to handle as usual.
				return false;
			}
		});
	}

	/**
	 * 0 means the permission is held. 1 shows the alert from the cool button. 2 adds the
	 * permission item at the top of the list.
	 */
	private static final int PERMISSION_MODE_DIALOG = 2;
	private static final int PERMISSION_MODE_ALERT = 1;
	private static final int PERMISSION_MODE_GRANTED = 0;
}
