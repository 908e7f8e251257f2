package com.selrotor.booster;

/**
 * Decides what fills the app manager's ad area. The usage access promotion takes it whenever its
 * recommend rule allows (usage access is what lets the app manager measure and sort apps by size
 * from Android O on); otherwise the area shows an ad.
 */
public class RecommendManager {

    private static final RecommendManager INSTANCE = new RecommendManager();

    private final UsageAccessContentCreator usageAccessCreator = new UsageAccessContentCreator();

    public static RecommendManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowAd() {
        return !usageAccessCreator.isAvailable();
    }

    /**
     * Returns null when no promotion is due.
     */
    public RecommendContent getRecommendContent() {
        if (!usageAccessCreator.isAvailable()) {
            return null;
        }
        return new RecommendContent(usageAccessCreator.getContentView());
    }
}
