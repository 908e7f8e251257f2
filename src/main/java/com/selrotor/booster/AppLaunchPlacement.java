/*
 * Decides whether content is shown when the app launches, through a single shared instance.
 * recordAppLaunch bumps a launch counter kept in inter-process preferences. tryToShowContent reads
 * that counter and gives up when it is exactly 1. Otherwise it shows any valid unconditional
 * content the holder returns. Failing that, isPlacementAvailable combines
 * UnexpectedPlacementsManager's shared gate with a launch-count schedule read from RemoteConfig,
 * and only normal content shown after passing that gate is reported back through
 * recordPlacementShown.
 */
package com.selrotor.booster;

public class AppLaunchPlacement {

    private UnconditionalContentHolder<AppLaunchContent> contentHolder;

    /**
     * The instance is built when SingletonHolder is first touched, so JVM class initialization
     * creates it exactly once.
     */
    public static AppLaunchPlacement getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AppLaunchPlacement() {

        // Both RemoteConfig paths sit under the same AppLaunch branch from which
        // isPlacementAvailable reads Tolerance and InitialValue; they differ only in the final
        // Priority or UnConditional key.
        contentHolder = new UnconditionalContentHolder(new String[]{"Application", "ContentRecommendRule", "PlacementsB", "AppLaunch", "Priority"}, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "AppLaunch", "UnConditional"});
    }

    public void addContent(AppLaunchContent content) {
        contentHolder.registerContent(content);
    }

    /**
     * Increments the persisted launch count that tryToShowContent and isPlacementAvailable read.
     */
    public void recordAppLaunch() {
        InterProcessPreferences sp = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_app_launch_full_placement");
        // A missing key reads as 0, so the first call stores 1, which is the count
        // tryToShowContent refuses to show content on.
        int enterDoneCount = sp.getInt("PREF_KEY_APP_LAUNCH_COUNT", 0); //记录启动APP总计数
        sp.putInt("PREF_KEY_APP_LAUNCH_COUNT", ++enterDoneCount);
    }


    public boolean tryToShowContent(final BoosterBaseActivity activity) {
        InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_app_launch_full_placement");
        int launchCount = preferences.getInt("PREF_KEY_APP_LAUNCH_COUNT", 0);
        // Only a count of exactly 1 exits here; a count of 0, meaning recordAppLaunch never ran,
        // falls through to the checks below.
        if (launchCount == 1) {
            return false;
        }
        // Unconditional content bypasses both the shared manager and the count schedule, and is
        // not recorded as a shown placement.
        AppLaunchContent content = contentHolder.getValidUnconditionalContent();
        if (content != null) {
            Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement tryToShowContent() succeed. content is unconditional content:" + content.getContentKey());
            content.showOnAppLaunch(activity);
            return true;
        }
        if (!isPlacementAvailable()) {
            Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement tryToShowContent() failed. placement unavailable");
            return false;
        }
        content = contentHolder.getValidNormalContent();
        if (content != null) {
            content.showOnAppLaunch(activity);
            // Recording the show updates the shared UnexpectedPlacementsManager state, which its
            // isPlacementAvailable consults for this placement and for DoneBackMainPlacement.
            recordPlacementShown();
            Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement tryToShowContent() succeed. content is normal content:" + content.getContentKey());
            return true;
        }

        Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement tryToShowContent() failed. doesn't have valid normalContent");
        return false;
    }

    private boolean isPlacementAvailable() {
        // unexpected placements unavailable, so this placement is unavailable
        if (!UnexpectedPlacementsManager.getInstance().isPlacementAvailable()) {
            Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement isPlacementAvailable() false due to unexpected placements unavailable");
            return false;
        }
        InterProcessPreferences sp = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_app_launch_full_placement");
        final int enterDoneCount = sp.getInt("PREF_KEY_APP_LAUNCH_COUNT", 0); //已经启动的次数
        int interval = RemoteConfig.getInt(20, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "AppLaunch", "Tolerance"}); //默认20
        int initialValue = RemoteConfig.getInt(3, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "AppLaunch", "InitialValue"});//默认3

        boolean isAvailable = false;
        // An interval of 0 or less allows only the single count equal to initialValue, and 1
        // allows every count from initialValue on. A larger interval allows initialValue and every
        // interval-th count after it. With the defaults 20 and 3, counts 3, 23 and 43 qualify,
        // while 13 fails because 10 % 20 is not 0.
        if (interval <= 0) {
            isAvailable = (enterDoneCount == initialValue) ? true : false;
        } else if (interval == 1) {
            isAvailable = (enterDoneCount >= initialValue) ? true : false;
        } else {
            // The >= test also rejects counts below initialValue whose difference is a negative
            // multiple of interval, because Java's % gives 0 for those too.
            if ((enterDoneCount - initialValue) % interval == 0 && enterDoneCount >= initialValue) {
                isAvailable = true;
            } else {
                isAvailable = false;
            }
        }

        if (isAvailable) {
            Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement  isPlacementAvailable() true");
        } else {
            Logger3.debug("RR_PLACEMENT", "AppLaunchPlacement isPlacementAvailable() false because app launch count is not satisfied. appLaunchCount="
                    + enterDoneCount + " initialValue=" + initialValue + " interval=" + interval);
        }

        return isAvailable;
    }

    private void recordPlacementShown() {
        UnexpectedPlacementsManager.getInstance().recordPlacementShown();
    }

    static class SingletonHolder {
        private static final AppLaunchPlacement INSTANCE = new AppLaunchPlacement();
    }

}
