/*
 * Builds the tool entries for the advanced tab and opens the screen behind a clicked entry. The
 * constructor walks featureIds in order and drops the data thief and data monitor ids on API 26
 * and above. For each remaining id it makes one AdvanceInfo from the icon and title maps, with 0
 * as the description and last argument. getItems returns a copy-on-write copy of that list.
 * openFeature marks the host activity's intent with an origin extra, then per id either starts an
 * activity directly, goes through FeatureLauncher, or checks Wi-Fi or a data limit first, and logs
 * a click event.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvancedToolItems {
    /**
     * These ids key the two resource maps and select the cases in openFeature. The numbering skips
     * 4, which appears only as a bare literal below.
     */
    private static final int FEAT_GAME_BOOSTER = 1;
    private static final int FEAT_FILE_SCAN = 2;
    private static final int FEAT_APPMGR = 3;
    private static final int FEAT_DATA_THIEF = 5;
    private static final int FEAT_DATA_MONITOR = 6;
    private static final int FEAT_WIFI_TEST = 7;
    private static final int FEAT_WIFI_BOOST = 8;
    private static final int FEAT_BATTERY_SAVER = 9;
    private static final int FEAT_CLIPBOARD = 10;

    // id 4 is listed but has no click handler in openFeature
    private static final int[] featureIds = new int[]{FEAT_CLIPBOARD, FEAT_GAME_BOOSTER, FEAT_FILE_SCAN, FEAT_APPMGR,
            4, FEAT_DATA_THIEF, FEAT_DATA_MONITOR, FEAT_WIFI_TEST, FEAT_WIFI_BOOST};

    /**
     * Icon drawable per id. titleResMap must hold the same keys, because the constructor reads
     * both maps for every listed id.
     */
    private static Map<Integer, Integer> iconResMap = new HashMap<Integer, Integer>() {
        {
            put(FEAT_GAME_BOOSTER, R.drawable.hn);
            put(FEAT_FILE_SCAN, R.drawable.tb);
            put(FEAT_APPMGR, R.drawable.b9);
            put(4, R.drawable.a3h);
            put(FEAT_DATA_THIEF, R.drawable.a51);
            put(FEAT_DATA_MONITOR, R.drawable.gn);
            put(FEAT_WIFI_TEST, R.drawable.as);
            put(FEAT_WIFI_BOOST, R.drawable.ar);
            put(FEAT_BATTERY_SAVER, R.drawable.bv);
            put(FEAT_CLIPBOARD, R.drawable.f6);
        }
    };

    /**
     * Title string per id, looked up alongside iconResMap in the constructor.
     */
    private static Map<Integer, Integer> titleResMap = new HashMap<Integer, Integer>() {
        {
            put(FEAT_GAME_BOOSTER, R.string.adi);
            put(FEAT_FILE_SCAN, R.string.xs);
            put(FEAT_APPMGR, R.string.a2u);
            put(4, R.string.xq);
            put(FEAT_DATA_THIEF, R.string.adg);
            put(FEAT_DATA_MONITOR, R.string.adf);
            put(FEAT_WIFI_TEST, R.string.aj8);
            put(FEAT_WIFI_BOOST, R.string.aj0);
            put(FEAT_BATTERY_SAVER, R.string.add);
            put(FEAT_CLIPBOARD, R.string.ade);
        }
    };

    /**
     * Filled once in featureIds order, clipboard first. That gives nine entries below API 26, or
     * seven when ids 5 and 6 are skipped.
     */
    private List<AdvanceInfo> items = new ArrayList<>();
    private HomeActivity activity;

    public AdvancedToolItems(HomeActivity hostActivity) {
        activity = hostActivity;
        for (int featureId : featureIds) {
            // API 26 is Android 8.0. The continue skips only the add, so the remaining entries
            // keep their order.
            if (featureId == FEAT_DATA_MONITOR || featureId == FEAT_DATA_THIEF) {
                if (Build.VERSION.SDK_INT >= 26) {
                    continue;
                }
            }

            // 0 is passed where AdvancedTabItems passes a description resource, so tool entries
            // carry only a title and an icon.
            items.add(new AdvanceInfo(featureId, titleResMap.get(featureId), 0,
                    iconResMap.get(featureId), 0));
        }
    }

    /**
     * Each call returns a new CopyOnWriteArrayList copy; changes to it do not reach items.
     */
    public List<AdvanceInfo> getItems() {
        return new CopyOnWriteArrayList<>(items);
    }

    /**
     * The extra is written into the host activity's own intent before the switch runs. Ids without
     * a case reach default and do nothing more.
     */
    public void openFeature(int featureId) {
        activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "TabAdvaced");
        switch (featureId) {
            case FEAT_GAME_BOOSTER:
                activity.startActivity(new Intent(activity, CardListActivity.class));
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "game booster");
                break;
            case FEAT_FILE_SCAN:
                FeatureLauncher.openFileScan(activity);
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "file scan");
                break;
            case FEAT_APPMGR:
                // With NEW_TASK, CLEAR_TOP and SINGLE_TOP, an existing SettingsActivity has the
                // activities above it cleared and receives this intent instead of a new instance
                // being created.
                activity.startActivity(new Intent(activity, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "app manager");
                break;
            case FEAT_DATA_THIEF:
                activity.startActivity(new Intent(activity, WhoStealDataDetailActivity.class));
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "data thieves");
                break;
            case FEAT_DATA_MONITOR:
                // A positive data limit opens the monitor; a limit of 0 or below opens the intro
                // screen.
                if (DataMonitorSupport.getDataLimit() > 0L) {
                    activity.startActivity(new Intent(activity, DataMonitorActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, DataMonitorIntroActivity.class));
                }
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "data monitor");
                break;
            case FEAT_WIFI_TEST:
                // With no Wi-Fi connection, only a short toast with R.string.aiy is shown and no
                // screen opens. The event below is logged either way.
                if (WifiUtils.isWifiConnected()) {
                    FeatureLauncher.openSpeedTest(activity);
                } else {
                    Toast.makeText(activity.getApplicationContext(), ResourceUtils.getStringRes(R.string.aiy), Toast.LENGTH_SHORT).show();
                }

                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "speed test");
                break;
            case FEAT_WIFI_BOOST:
                // Same Wi-Fi gate and toast as the speed test case.
                if (WifiUtils.isWifiConnected()) {
                    FeatureLauncher.openWifiBoost(activity);
                } else {
                    Toast.makeText(activity.getApplicationContext(), ResourceUtils.getStringRes(R.string.aiy), Toast.LENGTH_SHORT).show();
                }

                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "FeatureName", "wifi boost");
                break;
            // Here and in the clipboard case the event is logged before the screen is launched,
            // not after.
            case FEAT_BATTERY_SAVER:
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "Feature Name", "battery saver");
                FeatureLauncher.openBatterySaver(activity);
                break;
            case FEAT_CLIPBOARD:
                EventTracker.logEvent("Tab_Advanced_Feature_Clicked", "Feature Name", "Clipboard");
                activity.startActivity(new Intent(activity, ClipboardManagerActivity.class));
                break;
            default:
                break;
        }
    }

}
