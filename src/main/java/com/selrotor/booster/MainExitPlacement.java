/*
 * Picks and shows content for the main-exit placement and returns whether anything was shown.
 * Valid unconditional content is tried first, then valid normal content from the same holder.
 * Unlike the back-launcher placement, it has no interval limit, session flag or show recording.
 */
package com.selrotor.booster;

/**
 * Content holder and show view for MainExit
 */
public class MainExitPlacement {
    /**
     * Only the priority and unconditional config paths are given here; there is no probability
     * path.
     */
    private UnconditionalContentHolder<MainExitContent> contentQueue = new UnconditionalContentHolder<>(
            new String[]{"Application", "ContentRecommendRule", "PlacementsB", "MainExit", "Priority"},
            new String[]{"Application", "ContentRecommendRule", "PlacementsB", "MainExit", "UnConditional"});

    private static class InstanceHolder {
        private static final MainExitPlacement INSTANCE = new MainExitPlacement();
    }

    public static MainExitPlacement getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MainExitPlacement() {
    }

    public boolean tryToShowContent(BoosterBaseActivity activity) {
        MainExitContent content = contentQueue.getValidUnconditionalContent();
        if (content != null) {
            Logger3.log("RR_PLACEMENT", "MainExitPlacement tryToShowContent() succeed. content is unconditional content:" + content.getContentKey());
            content.show(activity);
            return true;
        } else {
            // Reached only when no unconditional content is valid; false is returned only if this
            // also yields nothing.
            content = contentQueue.getValidNormalContent();
            if (content == null) {
                Logger3.log("RR_PLACEMENT", "MainExitPlacement tryToShowContent() failed. doesn't have valid normalContent");
                return false;
            }
            content.show(activity);
            Logger3.log("RR_PLACEMENT", "MainExitPlacement tryToShowContent() succeed. content is normal content:" + content.getContentKey());
            return true;
        }
    }
}
