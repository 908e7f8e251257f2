/*
 * Gathers ad switches, done-page routing and ad preloading used around a finished task.
 * startPromoteActivity records the module, consumes origin extras from the calling activity's
 * intent for event logging, then opens one of three done-page activities or a placement's content,
 * depending on whether a native ad is held. preLoadAd and the two interstitial preloaders request
 * ads for non-pro users ahead of that page, gated by the fixed flags. isLowDensityDevice chooses
 * the express placement variant here and the express inset in the presenter, and
 * increaseDoneInterstitialShowCount keeps a counter in an InterProcessPreferences file.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PromoteUtil
{

    /**
     * This flag is fixed to true. Both preLoadAd and NativeAdPresenter.loadNewNativeAd check it
     * before loading a native ad.
     */
    public static boolean isNewBoostDoneAdEnabled()
    {
          return true;
    }

    /**
     * This flag is fixed to false, so preLoadAd never loads the express placement.
     */
    public static boolean isBoostDoneExpressAdEnabled()
    {
        return false;
    }

    /**
     * Fixed true, so preLoadAd always requests the main interstitial for non-pro users.
     */
    public static boolean isMainInterstitialEnabled()
    {
          return true;
    }

    /**
     * Fixed false, so the WireFast load in preLoadAd never runs.
     */
    public static boolean isWireFastEnabled()
    {
        return false;
    }

    public static boolean isOnlyDisplayInWorkProcess()
    {
        return RemoteConfig.getBoolean(false, "Application", "Modules", "Promote", "Interstitial", "onlyDisplayInWorkProcess");
    }

    public static void startPromoteActivity(Activity activity, String moduleName, String title, CharSequence labelTitle, CharSequence labelSubtitle)
    {
        // Passes no extra intent and a false entrance-animator flag, so the done page starts alone
        // on top of the activity.
        startPromoteActivityWithIntent(false, null, activity, moduleName, title, labelTitle, labelSubtitle);
    }

    private static void startPromoteActivityWithIntent(final boolean isRemoveEntranceAnim,
                                                final Intent intent,
                                                final Activity activity,
                                                final String moduleName,
                                                final String title,
                                                final CharSequence labelTitle,
                                                final CharSequence labelSubtitle)
    {
        Logger3.log("PromoteUtil", "startPromoteActivity(), moduleName = " + moduleName
                + ", toolbar title = " + title
                + "label title = " + labelTitle
                + ", label subtitle = " + labelSubtitle);

        if ("AutoBooster".equals(moduleName))
        {
        }

        // Records moduleName in the shared PendingState before any page opens.
        PendingState.getInstance().setPendingValue(moduleName);

        // origin stays empty only when the activity has no intent; if the intent lacks the extra,
        // getStringExtra returns null and that null is passed to the page.
        String origin = "";
        Intent originIntent = activity.getIntent();
        if (originIntent != null)
        {

            origin = originIntent.getStringExtra("EXTRA_ORIGIN_NAME");
            if (!TextUtils.isEmpty(origin))
            {
                // Removing each extra after logging keeps a later call with the same intent from
                // logging the same origin again.
                originIntent.removeExtra("EXTRA_ORIGIN_NAME");
                EventLogger.logEvent("DonePage_Origin", "Origin", origin);
                Logger3.log("PromoteUtil","logEvent(), DonePage_Origin, Origin = " + origin);
            }
            String externalPushOrigin = originIntent.getStringExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");

            if (!TextUtils.isEmpty(externalPushOrigin))
            {
                originIntent.removeExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
                EventLogger.logEvent("DonePage_Origin_Push", "Push", externalPushOrigin);
                Logger3.log("PromoteUtil","logEvent(), DonePage_Origin_Push, Push = " + externalPushOrigin);
            }

        }

        // A held native ad selects the ad-backed pages: MemoryBoost gets DonePageActivity2 and
        // every other module gets DonePageInterstitialActivity, with identical extras; moduleName
        // must be non-null here.
        if (NativeAdHolder.getInstance().holdNativeAd())
        {
            Intent doneIntent = null;

            if(moduleName.equals("MemoryBoost")){
                doneIntent = new Intent(activity, DonePageActivity2.class);
                doneIntent.putExtra("EXTRA_KEY_MODULE_NAME", moduleName);
                doneIntent.putExtra("EXTRA_KEY_ORIGIN", origin);
                doneIntent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", title);
                doneIntent.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
                doneIntent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
                doneIntent.putExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", isRemoveEntranceAnim);
            }else{
                doneIntent = new Intent(activity, DonePageInterstitialActivity.class);
                doneIntent.putExtra("EXTRA_KEY_MODULE_NAME", moduleName);
                doneIntent.putExtra("EXTRA_KEY_ORIGIN", origin);
                doneIntent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", title);
                doneIntent.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
                doneIntent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
                doneIntent.putExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", isRemoveEntranceAnim);
            }

            if (intent == null)
            {
                // overridePendingTransition(0, 0) turns off the system window animation for the
                // switch.
                activity.startActivity(doneIntent);
                activity.overridePendingTransition(0, 0);
            } else
            {
                try
                {
                    // Given an intent, both activities start as one stack with the done page on
                    // top, e.g. [intent, doneIntent] shows doneIntent first and intent after Back;
                    // a failure is printed and otherwise ignored.
                    activity.startActivities(new Intent[]{intent, doneIntent});
                    activity.overridePendingTransition(0, 0);
                } catch (Exception e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else
        {
            // With no held ad and no intent, a valid placement content shows itself and ends the
            // call; otherwise DonePageActivity3 opens.
            if(intent ==null) {
                DonePageContent donePageContent = DonePagePlacement.getInstance().getValidContent();
                if (donePageContent != null) {
                    donePageContent.show(activity, moduleName, origin, title, labelTitle, labelSubtitle);
                    return;
                }
            }

            Intent donePageIntent = new Intent(activity, DonePageActivity3.class);
            donePageIntent.putExtra("EXTRA_KEY_MODULE_NAME", moduleName);
            donePageIntent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", title);
            donePageIntent.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
            donePageIntent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
            donePageIntent.putExtra("EXTRA_KEY_ORIGIN", origin);
            donePageIntent.putExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", isRemoveEntranceAnim);

            if (intent == null)
            {
                activity.startActivity(donePageIntent);
                activity.overridePendingTransition(0, 0);
            } else
            {
                try
                {
                    activity.startActivities(new Intent[]{intent, donePageIntent});
                    activity.overridePendingTransition(0, 0);
                } catch (Exception e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }
    }

    /**
     * Counts densityDpi up to DENSITY_XHIGH (320) as low: a 320 dpi screen returns true, a 480 dpi
     * screen false.
     */
    public static boolean isLowDensityDevice()
    {
        final Context context = AppContextHolder.getContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * Pro users skip every preload; moduleName is only logged.
     */
    public static void preLoadAd(String moduleName)
    {
        Logger3.log("PromoteUtil","preLoadAd(),  moduleName = " + moduleName);

            if (!RemoteConfig2.getInstance().isPro())
            {
                if (isNewBoostDoneAdEnabled())
                {
                        Logger3.log("PromoteUtil","preLoadAd(), load ad with null listener");
                        NativeAdManager2.getInstance().load(1, PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"));
                }

                if (isBoostDoneExpressAdEnabled())
                {
                    // Picks the Small express placement on low-density screens, e.g. a 320 dpi
                    // screen gets BoostDoneExpressSmall.
                    AdManager2.getInstance().load(1, isLowDensityDevice() ? "BoostDoneExpressSmall" : "BoostDoneExpress");
                }

                if (isMainInterstitialEnabled())
                {
                    InterstitialAdManager.getInstance().load(1, PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial"));
                    if (isWireFastEnabled())
                    {
                        InterstitialAdManager.getInstance().load(1, "WireFast");
                    }
                    // The proxy preload runs only when the main interstitial flag is on.
                    if (InterstitialAdProxyProvider.isProxyEnabled())
                    {
                        InterstitialAdProxyProvider.preloadAd(1);
                    }
                }
            }
        }


    /**
     * Requests one proxy interstitial each for the general and BoostDone kinds, only for non-pro
     * users with the proxy enabled.
     */
    public static void preLoadInterstitialAd()
    {
        if (!RemoteConfig2.getInstance().isPro() && InterstitialAdProxyProvider.isProxyEnabled())
        {
            InterstitialAdProxyProvider.preloadAd(1);
            InterstitialAdProxyProvider.preloadAdBoostDone(1);
        }
    }

    /**
     * Same gate as preLoadInterstitialAd, for the NewChargeReport proxy interstitial only.
     */
    public static void preLoadSecondaryInterstitialAd()
    {
        if (!RemoteConfig2.getInstance().isPro() && InterstitialAdProxyProvider.isProxyEnabled())
        {
            InterstitialAdProxyProvider.preloadAdNewChargeReport(1);
        }
    }

    /**
     * Read, add one, write: an absent count reads as 0, so the first call stores 1; the read and
     * the write are separate calls.
     */
    public static void increaseDoneInterstitialShowCount() {
        InterProcessPreferences interProcessPreferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_done_page_interstitial_ad_info");
        int count = interProcessPreferences.getIntInterProcess("PREF_KEY_DONE_PAGE_INTERSTITIAL_AD_SHOW_COUNT", 0) + 1;
        interProcessPreferences.putIntInterProcess("PREF_KEY_DONE_PAGE_INTERSTITIAL_AD_SHOW_COUNT", count);
    }

}
