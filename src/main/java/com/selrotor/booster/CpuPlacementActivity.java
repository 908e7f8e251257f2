/*
 * Hosts a dialog that shows the current CPU temperature and offers to open the CPU function of
 * HomeActivity. The activity lives only as long as the dialog. onCreate builds ExternalCpuDialog
 * with the placement name from the launching intent and shows it. Dismissing the dialog by either
 * button or by back finishes the activity. The action button also logs the click and starts
 * HomeActivity with extras naming the CPU function and the external-push origin. onStop finishes
 * the activity too, so it is not left behind when hidden.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class CpuPlacementActivity extends com.selrotor.booster.BaseBoosterActivity
{
	@Override
	protected int getThemeRes()
	{
		return R.style.lp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// May be null. String concatenation then yields names such as "null_ExternalCpu" in the
		// logged event and the extras below.
		String placementNameToShow = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");
		ExternalCpuDialog externalCpuAlert = new ExternalCpuDialog(this, placementNameToShow);
		showDialog(externalCpuAlert);
		externalCpuAlert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				CpuPlacementActivity.this.finish();
				CpuPlacementActivity.this.overridePendingTransition(R.anim.a9, R.anim.a9);
			}
		});
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Finishing whenever the activity stops means any way of leaving removes this host instead
		// of keeping a hidden, dialog-less activity.
		finish();
		overridePendingTransition(R.anim.a9, R.anim.a9);
	}

	class ExternalCpuDialog extends AlertDialog
	{
		private String placementName;

		public ExternalCpuDialog(Context context, String placementName)
		{
			super(context);
			this.placementName = placementName;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Outside taps are ignored, so the dialog closes only through its two buttons or the
			// back key. Each of these dismisses it and so finishes the activity.
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.gq);
			AdEvents.flushEvents();

			findViewById(R.id.tj).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			findViewById(R.id.v8).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					ExternalAlert.clickAlert();
					EventLogger.logEvent("External_Content_Clicked",
							"Placement_Content", placementName + "_ExternalCpu",
							"Placement_Content_Controller", placementName + "_ExternalCpu_Alert");

					Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
					// SINGLE_TOP with CLEAR_TOP makes an existing HomeActivity instance receive
					// this intent instead of a new copy being stacked above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_CPU");
					intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
					intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_ExternalCpu");
					CpuPlacementActivity.this.startActivity(intent);
				}
			});

			TextView temperatureText = (TextView) findViewById(R.id.vq);
			// The reading is truncated to an int before any unit handling, so 47.8 becomes 47. In
			// the other unit, the converted value is truncated again.
			int curCPUTemperature = (int) TemperatureProvider.getInstance().getCpuTemperature();
			String textToShoW;
			if (AppSettingsPrefs.isCelsiusTemperatureUnit(AppContext2.getContext()))
			{
				textToShoW = String.valueOf(curCPUTemperature) + AppContext2.getContext().getString(R.string.agc);
			} else
			{
				curCPUTemperature = (int) MemoryUsageEstimator.convertTemperature(curCPUTemperature);
				textToShoW = String.valueOf(curCPUTemperature) + AppContext2.getContext().getString(R.string.agd);
			}
			// Formats the sentence around the temperature text and passes that same text with a
			// color span, so the temperature part can be colored.
			temperatureText.setText(SpanUtils.applySpan(AppContext2.getContext().getString(R.string.p7, textToShoW),
					textToShoW, new ForegroundColorSpan(Color.parseColor("#4285f4")), 17));
		}
	}
}
