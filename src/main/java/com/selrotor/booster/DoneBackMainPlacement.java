/*
 * Picks and shows content when the done-back-main placement is reached, through a single shared
 * instance. tryToShowContent first asks the ContentHolder for unconditional content valid for the
 * given placement name and shows it with no further gate. Failing that, isPlacementAvailable must
 * pass UnexpectedPlacementsManager's shared check and a schedule on the done-page count that
 * recordEnterDonePage keeps in inter-process preferences. Only then is normal content picked,
 * shown and reported through recordPlacementShown.
 */
package com.selrotor.booster;

public class DoneBackMainPlacement {

    private ContentHolder<DoneBackMainContent> contentHolder;

    /**
     * Lazily created once, on first access to SingletonHolder, by JVM class initialization.
     */
    public static DoneBackMainPlacement getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DoneBackMainPlacement() {

        // ContentHolder reads the first path as the weight map for getNormalContent and the second
        // for getUnconditionalContent. A registered item whose key is absent from the relevant map
        // is never picked. Among the rest, the largest weight is tried first.
        contentHolder = new ContentHolder(new String[]{"Application", "ContentRecommendRule", "PlacementsB", "DoneBackMain", "Priority"}, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "DoneBackMain", "UnConditional"});
    }

    public void addContent(DoneBackMainContent content) {
        // Items are keyed by getContentKey, so registering a second item with the same key
        // replaces the first; a null item is ignored.
        contentHolder.register(content);
    }

    public boolean tryToShowContent(final BoosterBaseActivity activity, String placementName) {

        // Validity comes from each candidate's isAvailableFor(placementName), so the same
        // registered content can be chosen for one placement name and skipped for another.
        DoneBackMainContent content = contentHolder.getUnconditionalContent(placementName);
        if (content != null) {
            Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement tryToShowContent() succeed. content is unconditional content:" + content.getContentKey());
            content.showOnDoneBackMain(activity);
            return true;
        }

        if (!isPlacementAvailable()) {
            Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement tryToShowContent() failed. placement unavailable");
            return false;
        }

        // Normal content is reached only after the gate passes, and the weight map is fetched from
        // RemoteConfig again on each call.
        content = contentHolder.getNormalContent(placementName);
        if (content != null) {
            content.showOnDoneBackMain(activity);
            // Only normal content counts toward the shared manager's record; unconditional shows
            // above leave it untouched.
            recordPlacementShown();
            Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement tryToShowContent() succeed. content is normal content:" + content.getContentKey());
            return true;
        }

        Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement tryToShowContent() failed. doesn't have valid normalContent");
        return false;
    }

    /**
     * Increments the persisted done-page count that isPlacementAvailable reads.
     */
    public void recordEnterDonePage() {
        InterProcessPreferences sp = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_done_back_main_placement");
        // A missing key reads as 0, so the first recorded done page stores 1.
        int enterDoneCount = sp.getInt("PREF_KEY_ENTER_DONE_PAGE_COUNT", 0); //记录进入Done页面总计数
        sp.putInt("PREF_KEY_ENTER_DONE_PAGE_COUNT", ++enterDoneCount);
    }

    private boolean isPlacementAvailable() {
        // unexpected placements unavailable, so this placement is unavailable
        if (!UnexpectedPlacementsManager.getInstance().isPlacementAvailable()) {
            Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement isPlacementAvailable() false due to unexpected placements unavailable");
            return false;
        }

        InterProcessPreferences sp = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_done_back_main_placement");
        final int enterDoneCount = sp.getInt("PREF_KEY_ENTER_DONE_PAGE_COUNT", 0);
        int interval = RemoteConfig.getInt(10, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "DoneBackMain", "Tolerance"});
        int initialValue = RemoteConfig.getInt(6, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "DoneBackMain", "InitialValue"});

        boolean isAvailable = false;
        // A non-positive interval matches only the count equal to initialValue, and 1 matches
        // every count from it on. Otherwise initialValue and every interval-th count after it
        // match. With the defaults 10 and 6, counts 6, 16 and 26 pass, and 11 fails since 5 % 10
        // is not 0. Unlike AppLaunchPlacement, a count of 1 gets no separate early exit.
        if (interval <= 0) {
            isAvailable = (enterDoneCount == initialValue) ? true : false;
        } else if (interval == 1) {
            isAvailable = (enterDoneCount >= initialValue) ? true : false;
        } else {
            if ((enterDoneCount - initialValue) % interval == 0 && enterDoneCount >= initialValue) {
                isAvailable = true;
            } else {
                isAvailable = false;
            }
        }

        if (isAvailable) {
            Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement  isPlacementAvailable() true");
        } else {
            Logger3.debug("RR_PLACEMENT", "DoneBackMainPlacement isPlacementAvailable() false because enter done count is not satisfied. enterDoneCount="
                    + enterDoneCount + " initialValue=" + initialValue + " interval=" + interval);
        }

        return isAvailable;
    }

    private void recordPlacementShown() {
        UnexpectedPlacementsManager.getInstance().recordPlacementShown();
    }

    static class SingletonHolder {
        private static final DoneBackMainPlacement INSTANCE = new DoneBackMainPlacement();
    }

}
