/*
 * Singleton that turns named ad placements on or off depending on subscription state, feature
 * switches and app-lock state. initialize starts the ads SDK inside two trace spans. One of two
 * registration methods, registerObservers or registerAutopilotObservers, then applies its matching
 * config once and re-applies it whenever subscription state, certain broadcasts or settings URIs
 * change. Both methods share the initialized flag, so whichever succeeds first blocks the other.
 * updateCableSlot decides the Cable placement for both paths.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class BoosterFeatureController {
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches Holder, and class
     * initialization makes that thread-safe without locking.
     */
    static class Holder {
    	private static final BoosterFeatureController INSTANCE = new BoosterFeatureController();
    }
    
    public static BoosterFeatureController getInstance() {
        return Holder.INSTANCE;
    }
    
    /**
     * Guarded by the synchronized registration methods. After the first non-subscriber call, later
     * calls to either method return early, so observers are never registered twice.
     */
    private boolean initialized;

    private BoosterFeatureController() {
	}
    
    void initialize(Application context) {
	    // The sync span covers only the init call, while the async span stays open until the SDK
	    // reports completion through onComplete.
	    final String initSync = AdTraceSession.beginTrace("goldeneye_init");
	    final String initAsync = AdTraceSession.beginTrace("goldeneye_init_async");
	    try {
	    	AdsManager2.getInstance().init(context, new AdsManager2.InitCallback2() {
				@Override
				public void onComplete() {
					AdTraceSession.endTrace(initAsync);
				}
			});
        } finally {
	        // Ending the span in finally closes it even if init throws; the async span is left
	        // open in that case.
	        AdTraceSession.endTrace(initSync);
        }
    }

    /**
     * A subscriber returns without setting initialized, so a later call made after the
     * subscription ends can still register.
     */
    synchronized void registerObservers(Context context) {
        if (initialized || SubscriptionManager.getInstance().isSubscribed()) {
            return;
        }
        initialized = true;

        // Applied once now, because the observers below only react to later changes.
        applyConfig();

        SubscriptionManager.getInstance().registerObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                applyConfig();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("hs.app.appsflyer.result");
        filter.addAction("hs.app.session.SESSION_START");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A session start refreshes only the Cable slot, and only when updateForceState
                // returns true. An attribution result re-applies the whole config.
                if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
                    if (SmartLockerUtils.updateForceState()) {
                        updateCableSlot();
                    }
                } else if ("hs.app.appsflyer.result".equals(intent.getAction())) {
                    applyConfig();
                }
            }
        }, filter);
        // Both settings URIs watch descendants too, and either switch changing can flip the Cable
        // slot, since updateCableSlot ORs them.
        context.getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(AppContext2.getContext(), "PATH_SMART_CHARGING_SWITCH"), true, new ContentObserver(new Handler()) {
        	@Override
        	public void onChange(boolean selfChange) {
        		super.onChange(selfChange);
        		updateCableSlot();
        	}
        });
        context.getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(AppContext2.getContext(), "PATH_SMART_LOCKER_SWITCH"), true, new ContentObserver(new Handler()) {
        	@Override
        	public void onChange(boolean selfChange) {
        		super.onChange(selfChange);
        		updateCableSlot();
        	}
        });
    }

    /**
     * Registers the done-page activities with the interstitial manager on every call, then flips
     * one placement set. A subscriber gets the boost-done, many-in-one, main interstitial,
     * WireFast and banner placements deactivated. A non-subscriber gets them activated, except
     * WireFast, which follows PromoteUtil.isWireFastEnabled.
     */
    private void applyConfig() {
    	final boolean noAds = SubscriptionManager.getInstance().isSubscribed();
        InterstitialAdManager.getInstance().registerActivities(
        		DonePageActivity.class,
        		DonePageInterstitialActivity.class,
        		DonePageActivity3.class,
        		DonePageActivity4.class,
        		DonePageActivity2.class);
        if (noAds) {
	        NativeAdManager2.getInstance().deactivatePlacements(new String[]{
				    PlacementNameResolver.resolve("NewBoostDone", "NewBoostDone"),
				    PlacementNameResolver.resolve("NewManyInOne", "NewManyInOne")
			    });
            InterstitialAdManager.getInstance().deactivatePlacements(new String[]{
                    PlacementNameResolver.resolve("NewMainInterstitial", "NewMainInterstitial"),
	                "WireFast"});
            AdManager2.getInstance().deactivatePlacements(new String[]{
                    PlacementNameResolver.resolve("NewBanner", "NewBanner")});
        } else {
	        // The literal standby name is passed alongside the two resolved names in the same
	        // activation call.
	        NativeAdManager2.getInstance().activatePlacements("AcbAdsNativeStandby",
			        PlacementNameResolver.resolve("NewBoostDone", "NewBoostDone"),
			        PlacementNameResolver.resolve("NewManyInOne", "NewManyInOne"));
			InterstitialAdManager.getInstance().activatePlacements(new String[]{PlacementNameResolver.resolve("NewMainInterstitial", "NewMainInterstitial")});
			if (PromoteUtil.isWireFastEnabled()) {
				InterstitialAdManager.getInstance().activatePlacements(new String[]{"WireFast"});
			} else {
				InterstitialAdManager.getInstance().deactivatePlacements(new String[]{"WireFast"});
			}
			AdManager2.getInstance().activatePlacements(new String[]{PlacementNameResolver.resolve("NewBanner", "NewBanner")});
        }
	    // Cable is not in either branch above because it has its own conditions in
	    // updateCableSlot.
	    updateCableSlot();
    }

    /**
     * Same guard and shared flag as registerObservers, so a process registers only one of the two
     * observer sets.
     */
    synchronized void registerAutopilotObservers(final Context context) {
        if (initialized || SubscriptionManager.getInstance().isSubscribed()) {
        	return;
        }
        initialized = true;
        
        applyAutopilotConfig();

        SubscriptionManager.getInstance().registerObserver(new ContentObserver(new Handler()) {
        	@Override
        	public void onChange(boolean selfChange) {
        		super.onChange(selfChange);
        		applyAutopilotConfig();
        	}
        });

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyAutopilotConfig();
            }
        }, new IntentFilter("hs.app.appsflyer.result"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
        filter.addAction("net.vallara.autopilot.SESSION_START");
        // The flags live in this receiver instance and make each event apply the config at most
        // once. For example, SESSION_START before any fetch is ignored; then CONFIG_FETCH_FINISHED
        // applies and sets configFetched; the next SESSION_START applies; any later events of
        // either kind do nothing.
        context.registerReceiver(new BroadcastReceiver() {
	        private boolean configFetched = false;
	        private boolean sessionStarted = false;

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("net.vallara.autopilot.CONFIG_FETCH_FINISHED".equals(intent.getAction())) {
                	if (!configFetched) {
                		configFetched = true;
	                    applyAutopilotConfig();
                    }
                } else if ("net.vallara.autopilot.SESSION_START".equals(intent.getAction())) {
		            if (!configFetched || sessionStarted) {
			            return;
		            }
		            sessionStarted = true;
		            applyAutopilotConfig();
                }
            }
        }, filter);

	    // Activated unconditionally here because subscribers already returned at the guard; the
	    // lock callback below narrows this to one kind later.
	    AdManager2.getInstance().activatePlacements(new String[]{
			    PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
	    });
	    NativeAdManager2.getInstance().activatePlacements(PlacementNameResolver.resolve(
			    "NewAppLockNative",
			    "NewAppLockNative"),
			    "FreezeFast");

	    // onTurnedOn leaves exactly one of the express or native lock placements active, chosen by
	    // useExpressAd, and changes nothing for subscribers. onTurnedOff deactivates all lock
	    // placements regardless of subscription.
	    AppLockController.getInstance().setCallback(new AppLockController.LockStateListener() {
		    @Override
		    public void onTurnedOn() {
			    Log.i("abc", "AppLockController onTurnOn");
			    if (!SubscriptionManager.getInstance().isSubscribed()) {
				    if (FreezeFullConfig.getInstance().isEnabled()) {
					    NativeAdManager2.getInstance().activatePlacements(new String[]{
							    "FreezeFull"});
                    } else {
					    NativeAdManager2.getInstance().deactivatePlacements(new String[]{
							    "FreezeFull"});
                    }

				    if (GoogleAccountHelper.useExpressAd()) {
					    AdManager2.getInstance().activatePlacements(new String[]{
							    PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
					    });
					    NativeAdManager2.getInstance().deactivatePlacements(new String[]{
							    PlacementNameResolver.resolve("NewAppLockNative", "NewAppLockNative"),
							    "FreezeFast"
					    });
				    } else {
					    NativeAdManager2.getInstance().activatePlacements(PlacementNameResolver.resolve(
							            "NewAppLockNative",
							            "NewAppLockNative"),
							    "FreezeFast");
					    AdManager2.getInstance().deactivatePlacements(new String[] {
							    PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
					    });
				    }
			    }
		    }

		    @Override
		    public void onTurnedOff() {
			    NativeAdManager2.getInstance().deactivatePlacements(new String[]{
					    PlacementNameResolver.resolve("NewAppLockNative", "NewAppLockNative"),
					    "FreezeFast",
					    "FreezeFull"
			    });
			    AdManager2.getInstance().deactivatePlacements(new String[]{
					    PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
			    });
		    }
	    });

	    // Only the exact URI is watched (notifyForDescendants is false), unlike the switch
	    // observers in registerObservers.
	    context.getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(context, "PATH_CALL_REMINDER_SWITCH"), false, new ContentObserver(new Handler()) {
	    	@Override
			public void onChange(boolean selfChange) {
	    		super.onChange(selfChange);
	    		onReminderSwitchChanged();
			}
	    });

	    context.getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(context, "PATH_MESSAGE_REMINDER_SWITCH"), false, new ContentObserver(new Handler()) {
		    @Override
		    public void onChange(boolean selfChange) {
			    super.onChange(selfChange);
			    onReminderSwitchChanged();
		    }
	    });

	    context.getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(context, "PATH_CHARGING_REPORT_SWITCH"), false, new ContentObserver(new Handler()) {
		    @Override
		    public void onChange(boolean selfChange) {
			    super.onChange(selfChange);
		        // NewCableReport is active only when all four conditions hold. For example, a
		        // non-subscriber with the feature and report both on, but with external ads chosen
		        // for ChargingReport, gets it deactivated.
		        if (ChargingReportFeature.isEnabled()
					    && AppSettingsPrefs.isChargingReportOpened(AppContext2.getContext())
					    && !SubscriptionManager.getInstance().isSubscribed()
					    && !ExternalAdsUtils.shouldShowExternalAds("ChargingReport")) {
				    NativeAdManager2.getInstance().activatePlacements(
						    new String[]{PlacementNameResolver.resolve("NewCableReport", "NewCableReport")});
		        } else {
				    NativeAdManager2.getInstance().deactivatePlacements(
						    new String[]{PlacementNameResolver.resolve("NewCableReport", "NewCableReport")});
			    }
		    }
	    });
    }

    /**
     * Subscribers have the autopilot placements deactivated. Non-subscribers have PromoteCard,
     * boost-done, sub-interstitial, MainAlert and cable-report activated, and also the lock
     * placements when AppLockController is initialized.
     */
    private void applyAutopilotConfig() {
    	final boolean noAds = SubscriptionManager.getInstance().isSubscribed();
        InterstitialAdManager.getInstance().registerActivities(
        		DonePageActivity.class,
        		DonePageInterstitialActivity.class,
        		DonePageActivity3.class,
        		DonePageActivity4.class,
        		DonePageActivity2.class);
        if (noAds) {
	        NativeAdManager2.getInstance().deactivatePlacements("PromoteCard",
		        "FreezeFull",
		        PlacementNameResolver.resolve("NewCableReport", "NewCableReport"),
		        PlacementNameResolver.resolve("NewAppLockNative", "NewAppLockNative"),
	            "FreezeFast");
            InterstitialAdManager.getInstance().deactivatePlacements(new String[]{
                    PlacementNameResolver.resolve("NewSubInterstitial", "NewSubInterstitial"),
	                "WireFast"});
	        AdManager2.getInstance().deactivatePlacements(new String[]{
			        "MainAlert",
			        PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
	        });
        } else {
	        // NewCableReport is activated below regardless of its switch, and the settings
	        // observer registered in registerAutopilotObservers may turn it off again on the next
	        // switch change.
	        NativeAdManager2.getInstance().activatePlacements("PromoteCard", PlacementNameResolver.resolve("NewBoostDone", "NewBoostDone"));
			InterstitialAdManager.getInstance().activatePlacements(new String[]{PlacementNameResolver.resolve("NewSubInterstitial", "NewSubInterstitial")});

	        // Before app lock is initialized, the lock placements are left as they are; this
	        // branch applies the same express-or-native choice as onTurnedOn.
	        if (AppLockController.getInstance().isInited()) {
		        if (FreezeFullConfig.getInstance().isEnabled()) {
			        NativeAdManager2.getInstance().activatePlacements(new String[]{
					        "FreezeFull"});
		        } else {
			        NativeAdManager2.getInstance().deactivatePlacements(new String[]{
					        "FreezeFull"});
		        }

				if (GoogleAccountHelper.useExpressAd()) {
					AdManager2.getInstance().activatePlacements(new String[]{
							PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
					});
					NativeAdManager2.getInstance().deactivatePlacements(new String[]{
							PlacementNameResolver.resolve("NewAppLockNative", "NewAppLockNative"),
							"FreezeFast"
					});
				} else {
					NativeAdManager2.getInstance().activatePlacements(PlacementNameResolver.resolve(
							"NewAppLockNative",
							"NewAppLockNative"),
							"FreezeFast");
					AdManager2.getInstance().deactivatePlacements(new String[] {
							PlacementNameResolver.resolve("NewAppLockExpress", "NewAppLockExpress")
					});
				}
			}
            AdManager2.getInstance().activatePlacements(new String[]{"MainAlert"});
		    NativeAdManager2.getInstance().activatePlacements(
				    new String[]{PlacementNameResolver.resolve("NewCableReport", "NewCableReport")});
        }
        onReminderSwitchChanged();
    }

    /**
     * Cable is active only for a non-subscriber who has upgraded from the old locker and has
     * either the smart charging or smart locker switch on. For example, an unsubscribed upgraded
     * user with only smart locker on gets it activated, and turning that switch off deactivates
     * it.
     */
    private void updateCableSlot() {
	    if (!SubscriptionManager.getInstance().isSubscribed() && SmartLockerUtils.isUpgradedFromOldLocker() && (
			    AppSettingsPrefs.getSmartChargingSwitch(AppContext2.getContext()) ||
					    AppSettingsPrefs.getSmartLockerSwitch(AppContext2.getContext()))) {
		    AdManager2.getInstance().activatePlacements(new String[]{"Cable"});
	    } else {
		    AdManager2.getInstance().deactivatePlacements(new String[]{"Cable"});
	    }
    }

    private void onReminderSwitchChanged() {
    }
}
