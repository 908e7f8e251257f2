/*
 * Builds the sidebar's feature list for a host activity and handles taps on it. buildItems adds
 * items in a fixed order, some only on certain SDK levels or when a feature is supported. Each
 * item's feature id keys the icon, title, red-dot and red-text maps. Red-dot state lives in the
 * "optimizer_main" preferences as clicked flags: onItemClicked clears the item's flags, writes the
 * matching key and then runs launchFeature's switch, while reload rebuilds the list from those
 * flags. Callers take a copy through getItems and pass click positions that index this factory's
 * own list.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SidebarItemFactory {
	/**
	 * Used as the context for preferences, intents, dialogs and toasts; its intent also gets the
	 * origin extra on each launch.
	 */
	private BoosterBaseActivity host;
	/**
	 * Tap positions index this list, so the adapter must show a copy from the same build, for
	 * example getItems after each reload.
	 */
	private List<SidebarAdapter.SidebarItem> items = new ArrayList<>();

	/**
	 * Keyed by feature id. Every id added in buildItems needs an entry, because a missing one
	 * returns null, and unboxing it into the int constructor argument throws NullPointerException.
	 */
	private Map<Integer, Integer> iconResIds = new HashMap<Integer, Integer>(){{
        	put(1, R.drawable.su);
        	put(2, R.drawable.b8);
        	put(4, R.drawable.rg);
        	put(7, R.drawable.hn);
        	put(10, R.drawable.tb);
        	put(11, R.drawable.gn);
        	put(12, R.drawable.a51);
        	put(13, R.drawable.hd);
        	put(14, R.drawable.ui);
	put(16, R.drawable.a_);
	        put(17, R.drawable.xt);
        	put(18, R.drawable.xu);
        	put(20, R.drawable.ne);
        	put(21, R.drawable.f6);
        	put(22, R.drawable.b9);
        	put(23, R.drawable.l3);
        	put(24, R.drawable.a4p);
	}};

	/**
	 * Values are typed Object so resolveTitle can accept either a string resource id or a literal
	 * String; every entry here is a resource id.
	 */
	private Map<Integer, Object> titleResIds = new HashMap<Integer, Object>(){{
		put(1, R.string.adm);
		put(2, R.string.adc);
		put(4, R.string.ez);
		put(7, R.string.adi);
		put(10, R.string.xs);
		put(11, R.string.adf);
		put(12, R.string.adg);
		put(13, R.string.adh);
		put(14, R.string.adn);
		put(16, R.string.adb);
		put(17, R.string.aj0);
		put(18, R.string.aj8);
		put(20, R.string.a72);
		put(21, R.string.ade);
		put(22, R.string.a2u);
		put(23, R.string.a6a);
		put(24, R.string.ai2);
	}};

	/**
	 * Preference keys set to true once an item's red dot has been clicked; buildItems reads them
	 * to decide which dots to show.
	 */
	private Map<Integer, String> redDotKeys = new HashMap<Integer, String>(){{
		put(1, "PREF_KEY_REMOVE_ADS_RED_DOT_CLICKED");
		put(2, "PREF_KEY_APP_LOCKER_RED_DOT_CLICKED");
		put(4, "PREF_KEY_NOTIFICATION_ORGANIZER_RED_DOT_CLICKED");
		put(7, "PREF_KEY_GAME_BOOST_RED_DOT_CLICKED");
		put(10, "PREF_KEY_SCAN_FILES_RED_DOT_CLICKED");
		put(11, "PREF_KEY_DATA_MONITOR_RED_DOT_CLICKED");
		put(12, "PREF_KEY_WHO_STEAL_MY_DATA_RED_DOT_CLICKED");
		put(13, "PREF_KEY_FEED_BACK_RED_DOT_CLICKED");
		put(14, "PREF_KEY_SETTINGS_RED_DOT_CLICKED");
		put(16, "PREF_KEY_ABOUT_RED_DOT_CLICKED");
		put(17, "PREF_KEY_WIFI_BOOST_RED_DOT_CLICKED");
		put(18, "PREF_KEY_WIFI_SPEED_TEST_RED_DOT_CLICKED");
		put(21, "PREF_KEY_CLIPBOARD_MANAGER_RED_DOT_CLICKED");
		put(20, "PREF_KEY_SAFE_BROWSING_RED_DOT_CLICKED");
		put(22, "PREF_KEY_APP_MANAGEMENT_RED_DOT_CLICKED");
		put(23, "PREF_KEY_SAFE_BOX_RED_DOT_CLICKED");
	}};
	
	/**
	 * Same pattern as redDotKeys, but for the red title text; written when a red-titled item is
	 * clicked.
	 */
	private Map<Integer, String> redColorKeys = new HashMap<Integer, String>(){{
		put(1, "PREF_KEY_REMOVE_ADS_TEXT_RED_COLOR_CLICKED");
		put(2, "PREF_KEY_APP_LOCKER_TEXT_RED_COLOR_CLICKED");
		put(4, "PREF_KEY_NOTIFICATION_ORGANIZER_TEXT_RED_COLOR_CLICKED");
		put(7, "PREF_KEY_GAME_BOOST_TEXT_RED_COLOR_CLICKED");
		put(10, "PREF_KEY_SCAN_FILES_TEXT_RED_COLOR_CLICKED");
		put(11, "PREF_KEY_DATA_MONITOR_TEXT_RED_COLOR_CLICKED");
		put(12, "PREF_KEY_WHO_STEAL_MY_DATA_TEXT_RED_COLOR_CLICKED");
		put(13, "PREF_KEY_FEED_BACK_TEXT_RED_COLOR_CLICKED");
		put(14, "PREF_KEY_SETTINGS_TEXT_RED_COLOR_CLICKED");
		put(16, "PREF_KEY_ABOUT_TEXT_RED_COLOR_CLICKED");
		put(17, "PREF_KEY_WIFI_BOOST_TEXT_RED_COLOR_CLICKED");
		put(18, "PREF_KEY_WIFI_SPEED_TEST_TEXT_RED_COLOR_CLICKED");
		put(21, "PREF_KEY_CLIPBOARD_MANAGER_TEXT_RED_COLOR_CLICKED");
		put(20, "PREF_KEY_SAFE_BROWSING_TEXT_RED_COLOR_CLICKED");
		put(22, "PREF_KEY_APP_MANAGEMENT_TEXT_RED_COLOR_CLICKED");
		put(23, "PREF_KEY_SAFE_BOX_TEXT_RED_COLOR_CLICKED");
	}};

	public SidebarItemFactory(BoosterBaseActivity host) {
		this.host = host;
		// The list is built eagerly, so preferences are read as soon as the factory is made.
		items.addAll(buildItems());
	}

	public List<SidebarAdapter.SidebarItem> getItems() {
		// Returns a copy, so the adapter's list is not emptied when reload clears this one.
		return new ArrayList<>(items);
	}

	/**
	 * Rebuilds in place from the current preferences; the adapter keeps showing its old copy until
	 * it is given a new one.
	 */
	public void reload() {
		items.clear();
		items.addAll(buildItems());
	}

	/**
	 * Marks the App Lock (id 2) dot and red text as clicked in preferences only; items already
	 * built keep their flags until reload.
	 */
	public void resetRedDots() {
		InterProcessPreferences sp = InterProcessPreferences.create(host, "optimizer_main");
		sp.putBoolean(redDotKeys.get(2), true);
		sp.putBoolean(redColorKeys.get(2), true);
	}

	/**
	 * Returns true when a flag was cleared, so the caller knows to refresh the adapter.
	 * Out-of-range positions do nothing and return false.
	 */
	public boolean onItemClicked(int position) {
		boolean dataChanged = false;
		if (position >= 0 && position < items.size()) {
			SidebarAdapter.SidebarItem item = items.get(position);
			if (item.isHasRedDot()) {
				item.setHasRedDot(false);
				dataChanged = true;
				InterProcessPreferences sp = InterProcessPreferences.create(host, "optimizer_main");
				// Persisting the clicked flag makes the next buildItems leave this dot off.
				sp.putBoolean(redDotKeys.get(item.getItemId2()), true);
			}
			
			if (item.isTextRed()) {
				item.setTextRed(false);
				dataChanged = true;
				InterProcessPreferences sp = InterProcessPreferences.create(host, "optimizer_main");
				sp.putBoolean(redColorKeys.get(item.getItemId2()), true);
			}
			
			// The feature launches on every valid tap, whether or not a flag was cleared.
			launchFeature(item.getItemId2());
		}
	return dataChanged;
	}

	private List<SidebarAdapter.SidebarItem> buildItems() {
		List<SidebarAdapter.SidebarItem> data = new ArrayList<>();

		// Same preferences file that onItemClicked and resetRedDots write, so the dots stay in
		// sync across rebuilds.
		InterProcessPreferences sharedPrefsHelper = InterProcessPreferences.create(host, "optimizer_main");

		Logger3.debug("SupportIAPService = " + RemoteConfig2.getInstance().supportIapService());
		Logger3.debug("SupportSubscriptions = " + RemoteConfig2.getInstance().supportSubscriptions());
		
		// App Lock
		    boolean hasRedDot = 	  
		(	                                                              	            	
                  !sharedPrefsHelper.getBoolean(redDotKeys.get(2) ,false) 
        	&& !InterProcessPreferences.create(host, "optimizer_app_lock_ui").getBoolean("PREF_KEY_APP_LOCK_GUIDE_HAVE_VIEWED", false)                                                                   			
		);		
		// The App Lock dot shows only while neither its clicked flag nor the app lock guide's
		// viewed flag is set; viewing the guide alone hides it.
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(2), resolveTitle(titleResIds.get(2)), 2, hasRedDot, false));
        
		// WiFi Boost
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(17), resolveTitle(titleResIds.get(17)), 17, false, false));
        
		// WiFi Speed Test
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(18), resolveTitle(titleResIds.get(18)), 18, false, false));
        
		// Safe Browsing
		 data.add(new SidebarAdapter.SidebarItem(iconResIds.get(20), resolveTitle(titleResIds.get(20)),20, false, false));
		
		// When Safe Box is unsupported, every later item moves up one position.
		if(FeatureSupport.isSafeBoxSupported()) {                                                                       
        // Safe Box                                                                                             
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(23), resolveTitle(titleResIds.get(23)),23, false, false));
		}
		// Wallpapers: WallpaperMainActivity counts a visit with SOURCE_SIDE_BAR as an in-app one.
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(24), resolveTitle(titleResIds.get(24)), 24, false, false));
        // Notification Organizer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Notification Organizer needs API 18 or later; its dot stays until the clicked flag
            // for id 4 is written.
            data.add(new SidebarAdapter.SidebarItem(iconResIds.get(4), resolveTitle(titleResIds.get(4)), 4,
                    !sharedPrefsHelper.getBoolean(redDotKeys.get(4),false), false));
        }
		
        // App Management
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(22), resolveTitle(titleResIds.get(22)),22, false, false));
        
		//Scan Files
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(10), resolveTitle(titleResIds.get(10)), 10, false, false));
        
		// Game Booster
		data.add(new SidebarAdapter.SidebarItem(iconResIds.get(7), resolveTitle(titleResIds.get(7)), 7, false, false));
        
		// Data Monitor
		if (Build.VERSION.SDK_INT < 26) {
			// Data Monitor and the next entry are only listed below API 26.
			data.add(new SidebarAdapter.SidebarItem(iconResIds.get(11), resolveTitle(titleResIds.get(11)), 11, false, false));
        }
		
		// Who Steal My Data
		if (Build.VERSION.SDK_INT < 26) {
			data.add(new SidebarAdapter.SidebarItem(iconResIds.get(12), resolveTitle(titleResIds.get(12)),12, false, false));
        }
        // Feed Back
        data.add(new SidebarAdapter.SidebarItem(iconResIds.get(13), resolveTitle(titleResIds.get(13)), 13, false, false));
        
        // Settings
        data.add(new SidebarAdapter.SidebarItem(iconResIds.get(14), resolveTitle(titleResIds.get(14)),14, false, false));
        
        //About
        data.add(new SidebarAdapter.SidebarItem(iconResIds.get(16), resolveTitle(titleResIds.get(16)), 16, false, false));
        
		// Positions in this list vary with SDK level and Safe Box support, so code must look items
		// up by position here rather than assume fixed indexes.
		return data;
	}

	/**
	 * An Integer is looked up as a string resource. Anything else is cast to String, so null
	 * yields null and any other type throws ClassCastException.
	 */
	private String resolveTitle(Object title) {
		if (title instanceof Integer) {
			return ResourceUtils.getStringRes((Integer)title);
		} else {
			return (String)title;
		}
	}

	private void launchFeature(int itemId) {
		// Writes the origin into the host's own intent, so it stays there for any later getIntent
		// reads, not only for the activity launched here.
		host.getIntent().putExtra("EXTRA_ORIGIN_NAME", "Sidebar");
		switch (itemId) {
		case 1:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "remove ads");
			host.showDialogSafely(new RemoveAdsPage(host));
			EventTracker.trackEvent("RemoveAds_Alert_Viewed");
			break;
		case 2:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "app locker");
			// With a lock already enabled, the app lock screen opens directly; otherwise the
			// entrance screen opens, tagged with the side-bar entrance value.
			if (LockSettings.isLockEnabled()) {
				host.startActivity(new Intent(host, AppLockActivity.class));
			} else {
				host.startActivity(new Intent(host, AppLockEntranceActivity.class).putExtra("INTENT_EXTRA_ENTRANCE", "ENTRANCE_VALUE_SIDE_BAR"));
			}
			break;
			case 11:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "data monitor");
			// A positive start time opens the monitor itself; zero or less opens the intro screen.
			if (DataMonitorSupport.getMonitorStartTime() > 0L) {
				host.startActivity(new Intent(host, DataMonitorActivity.class));
			} else {
				host.startActivity(new Intent(host, DataMonitorIntroActivity.class));
			}
			break;
			case 12:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "whe steal my data");
			host.startActivity(new Intent(host, WhoStealDataDetailActivity.class));
			break;
			case 13:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "feed back");
			// A long toast is shown only when opening the remote-configured URL reports failure.
			if (!NetworkUtils.openUrl(host, RemoteConfig.getString("Application", "Modules", "FeedBackURL"))) {
				Toast.makeText(host.getApplicationContext(), ResourceUtils.getStringRes(R.string.y6), Toast.LENGTH_LONG).show();
			}
			break;
			case 14:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "settings");
			host.startActivity(new Intent(host, RecyclerListActivity.class));
			break;
			case 16:
			EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "about");
			host.startActivity(new Intent(host, AboutActivity.class));
			break;
			case 4:
				// Repeats the SDK check from buildItems; the click event below is tracked on any
				// SDK level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Logger3.logDetail("notification", "button Clicked");
					final Intent intent;
					if (NotificationUtils.hasNotificationAccess()) {
						intent = new Intent(host, NotificationOrganizerActivity.class);
					} else {
						intent = new Intent(host, NotificationOrganizerGuideActivity.class);
					}
					host.startActivity(intent);
				}
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "notification organizer");
				break;
        	case 7:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "game booster");
				host.startActivity(new Intent(host, CardListActivity.class));
       	 	break;
			case 10:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "scan files");
					FeatureLauncher.launchScanFiles(host);				
				break;
			case 17:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "WiFi Boost");
            		// WiFi Boost, and WiFi Speed Test below it, run only on a WiFi connection;
            		// otherwise a short toast is shown.
            		if (WifiUtils.isWifiConnected()) {
            	        FeatureLauncher.launchWifiBoost(host);
            		} else {
						Toast.makeText(host.getApplicationContext(), ResourceUtils.getStringRes(R.string.aiy), Toast.LENGTH_SHORT).show();
            		}
            	break;
			case 18:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "WiFi Speed Test");
            		if (WifiUtils.isWifiConnected()) {
            		FeatureLauncher.launchWifiSpeedTest(host);
            		} else {
						Toast.makeText(host.getApplicationContext(), ResourceUtils.getStringRes(R.string.aiy), Toast.LENGTH_SHORT).show();
            		}
            	break;
			case 20:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "Safe Browsing");
            	if(SafeBrowsingUtils.isBrowsingStarted()) {
            		Intent intent2 = new Intent(host, BrowserActivity.class);
        			// CLEAR_TOP with SINGLE_TOP reuses a browser instance already in its task
        			// rather than stacking a new one.
        			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        			intent2.setAction(Intent.ACTION_MAIN);
        			host.startActivity(intent2);  	
            	} else {
            		host.startActivity(new Intent(host, SafeBrowsingStartActivity.class));
            	}
				break;
			case 21:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "Clipboard");
				host.startActivity(new Intent(host, ClipboardManagerActivity.class));
				break;
			case 22:
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "App Management");
				// App Management opens SettingsActivity with the same reuse flags as the browser
				// launch.
				host.startActivity((new Intent(host, SettingsActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				break;
			case 23:
				host.startActivity(new Intent(host, SafeBoxActivity.class));
				EventTracker.trackEvent("SideBar_SetItems_Feature_Clicked", "Feature Name",  "Safe Box");
				break;
			case 24:
				// No click event is tracked for Wallpapers, unlike most other cases.
				host.startActivity(new Intent(host, WallpaperMainActivity.class).putExtra("SOURCE", "SOURCE_SIDE_BAR"));
				break;
			// Ids with no case do nothing.
			default:
				break;
		}
	}
}
