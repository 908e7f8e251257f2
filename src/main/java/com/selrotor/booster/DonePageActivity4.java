package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 完成页基类，从 Intent 读取页面参数并上报页面事件。
 */
public abstract class DonePageActivity4 extends BoosterBaseActivity {
    protected String origin;

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is pressed.
     * Only that reason is logged.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, action)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        EventLogger.logEvent("DonePage_SysHome_Clicked");
                    }
                }
            }
        }
    };

    private Handler handler = new Handler();

    /*
     * INPUTS
     */
    protected String entrance;
    protected String toolbarTitle;
    protected CharSequence title;
    protected CharSequence subtitle;

    /*
     * MAIN LIFECYCLE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        entrance = intent.getStringExtra("EXTRA_KEY_MODULE_NAME");
        origin = intent.getStringExtra("EXTRA_KEY_ORIGIN");
        // Normalised so event parameters never receive null.
        if (TextUtils.isEmpty(origin)) {
            origin = "";
        }
        toolbarTitle = intent.getStringExtra("EXTRA_KEY_TOOLBAR_TITLE");
        title = intent.getCharSequenceExtra("EXTRA_KEY_LABEL_TITLE");
        subtitle = intent.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE");

        // When the title is empty and a subtitle is present, the subtitle moves up to the title
        // and the subtitle is cleared.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(subtitle)) {
                title = subtitle;
                subtitle = "";
            }
        }

        Logger3.log("DONE_PAGE_CONTENT_BASE",
                "onCreate(), class = " + this.getClass().getSimpleName() +
                        ", entrance = " + entrance +
                        ", toolbar = " + toolbarTitle +
                        ", title = " + title +
                        ", subtitle = " + subtitle);

        // getContentName() names the content shown. It is called again for the debug log below, so it
        // should not have side effects.
        EventLogger.logEvent("DonePage_Started", "Entrance", entrance,
                "Content", getContentName(), "origin", origin,
                "IsNetworkConnected", String.valueOf(NetworkUtils.isConnected()));
        Logger3.log("DONE_PAGE_CONTENT_BASE", "DonePage_Started, Entrance = " + entrance + ", content = " + getContentName());

        DonePageForecaster.getInstance().recordDonePage();

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDestroy. The two must stay paired, or
        // unregisterReceiver throws.
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only for MemoryBoost on API 26 and above, after 5000 ms.
        if (TextUtils.equals(entrance, "MemoryBoost") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdSwitchSetting.applySetting();
                }
            }, 5000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes every pending callback. The delayed task only runs if the page stays resumed for
        // the full 5 s.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        DoneBackMainPlacement.getInstance().recordEnterDonePage();

        AdDisplayManager.getInstance().preload();
        // The interstitial is preloaded only when all three checks pass.
        if (PromoteUtil.isMainInterstitialEnabled() && DonePageForecaster.isForecastEnabled() && DonePageForecaster.getInstance().isBelowForecast()) {
            InterstitialAdManager.getInstance().preloadAd(1, PlacementNameResolver.resolvePlacementName("NewMainInterstitial",
                    "NewMainInterstitial"));
        }
    }


    @Override
    public void onBackPressed() {
        EventLogger.logEvent("DonePage_SysBack_Clicked");
        super.onBackPressed();
    }

    /*
     * HELPERS
     */
    protected abstract String getContentName();

    protected void reportFullPageClicked() {
        EventLogger.logEvent("DoneFullPage_Clicked", "Entrance", entrance, "Content", getContentName());
        Logger3.log("DONE_PAGE_CONTENT_BASE", "DoneFullPage_Clicked, Entrance = " + entrance + ", Content = " + getContentName());
    }
}
