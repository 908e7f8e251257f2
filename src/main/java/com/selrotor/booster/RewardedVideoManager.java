/*
 * Singleton manager for rewarded video ads, created lazily with double-checked locking. It
 * supplies FakeRewardedAd test ads, keeps only RewardedAdBase instances when filtering, and
 * decides isAdClass from a static class list set through setAdClasses.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoManager extends AdManager3 {
    /**
     * Shared by all instances and replaced as a whole by setAdClasses; null until it is set.
     */
    private static Class[] adClasses = null;
    private static RewardedVideoManager instance = null;

    private RewardedVideoManager() {
        super(AdType.REWARDED_VIDEO);
    }

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardedVideoManager.class) {
                if (instance == null) {
                    instance = new RewardedVideoManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected AdClickEvent createFakeAd(String waterFallId) {
        return new FakeRewardedAd(FakeAdConfig.forPlacement(waterFallId));
    }

    public RewardedVideoLoader createLoader(String placementName) {
        return new RewardedVideoLoader(placementName);
    }

    @Override
    protected <T extends AdClickEvent> List<T> filterAdsByType(List<AdClickEvent> ads) {
        List<T> rewardedAds = new ArrayList<>();
        for (AdClickEvent ad : ads) {
            if (ad instanceof RewardedAdBase)
                rewardedAds.add((T) ad);
        }
        return rewardedAds;
    }

    public void onAdEvent(RewardedAdBase rewardedAdBase, String event) {
    }

    /**
     * 添加支持奖励广告类的类名 列表
     */
    public void setAdClasses(Class... rewardedVideoClasses) {
        // Keeps the caller's array itself, so later changes to that array are seen by isAdClass.
        adClasses = rewardedVideoClasses;
    }

    /**
     * 判断className是否是奖励视频广告的类名
     */
    public boolean isAdClass(String className) {
        // Overrides the base check, so names from registerActivities are ignored here. The name
        // list is rebuilt from adClasses on each call and compared by fully qualified name; with
        // no classes set, the answer is false.
        boolean isInWhiteList = false;
        if (adClasses != null) {
            List<String> classes = new ArrayList<>();
            for (Class temp : adClasses) {
                classes.add(temp.getName());
            }
            if (classes.contains(className)) {
                isInWhiteList = true;
            }
        }
        return isInWhiteList;
    }
}
