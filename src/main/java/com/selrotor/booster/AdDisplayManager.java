package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * What a done page shows besides its result: its promotion alert (rate alerts and the like,
 * registered as Placement contents) and the native ad of its list. A promotion shows only if the
 * user's switch allows it, at most once per done page, and the first content in registration
 * order that wants the page's module is the one shown.
 */
public class AdDisplayManager {
    private static final AdDisplayManager INSTANCE = new AdDisplayManager();

    private final List<Placement> contents = new ArrayList<>();
    private volatile boolean promotionsEnabled = true;
    private BoosterBaseActivity lastShownOn;

    public static AdDisplayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addContent(Placement content) {
        contents.add(content);
    }

    void setPromotionsEnabled(boolean enabled) {
        promotionsEnabled = enabled;
    }

    /** Shows the promotion of the module's done page, if one wants to show. */
    public void show(BoosterBaseActivity activity, String module) {
        if (!promotionsEnabled || module == null || activity == null || activity.isFinishing()) {
            return;
        }
        Placement chosen = null;
        synchronized (this) {
            if (lastShownOn == activity) {
                return;
            }
            for (Placement content : contents) {
                if (content.shouldShow(module)) {
                    chosen = content;
                    lastShownOn = activity;
                    break;
                }
            }
        }
        if (chosen != null) {
            Logger3.log("RR_PLACEMENT", "AdDisplayManager shows " + chosen.getName() + " for " + module);
            chosen.show(activity);
        }
    }

    public void showAd(BoosterBaseActivity activity, String module) {
        show(activity, module);
    }

    /** Fills the cache of the done page list's native ad ahead of the list. */
    public void preload() {
        if (!RemoteConfig2.getInstance().isPro() && PromoteUtil.isNewBoostDoneAdEnabled()) {
            NativeAdManager2.getInstance().prefetchAds(1, PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"));
        }
    }
}
