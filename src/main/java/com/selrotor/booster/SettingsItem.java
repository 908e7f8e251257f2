package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled section of the settings list, holding the providers of its rows in order.
 */
public class SettingsItem {

    private final int titleRes;
    private final boolean showWhenEmpty;
    private final List<CardProvider> providers = new ArrayList<>();

    public SettingsItem(int titleRes) {
        this(titleRes, true);
    }

    /**
     * @param showWhenEmpty false leaves the section title out when none of its providers is
     *                      enabled
     */
    public SettingsItem(int titleRes, boolean showWhenEmpty) {
        this.titleRes = titleRes;
        this.showWhenEmpty = showWhenEmpty;
    }

    public void addFactory(CardProvider provider) {
        providers.add(provider);
    }

    int getTitleRes() {
        return titleRes;
    }

    boolean isShownWhenEmpty() {
        return showWhenEmpty;
    }

    List<CardProvider> getProviders() {
        return providers;
    }
}
