/*
 * Groups ad items for one unit together with its type, priority, weight, settings, url, label and
 * extra info. addItem builds the list and tracks a fallback item, and findReadyItem picks the item
 * to use.
 */
package com.selrotor.booster;

import java.util.ArrayList;

public class AdUnit {
    private ArrayList<AdItem> items = new ArrayList<>();
    private AdItem bestItem;
    private int priority;
    private int weight;
    private int type;
    private AdSettings2 settings;
    private String url;
    private String label;
    private AdExtraInfo extraInfo;

    /**
     * Leaves type, priority and weight at 0 and extraInfo null, but creates a settings object.
     */
    public AdUnit() {
        this.settings = new AdSettings2();
    }

    public AdUnit(int type, int priority, int weight, AdSettings2 settings, AdExtraInfo extraInfo) {
        this.type = type;
        this.priority = priority;
        this.weight = weight;
        this.settings = settings;
        this.extraInfo = extraInfo;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * Null items are ignored. The last priority-0 item wins: adding A (priority 2), B (0) and C
     * (0) keeps all three and makes C the fallback.
     */
    public void addItem(AdItem item) {
        if (item != null) {
            this.items.add(item);
            // The first item, or any later one with priority 0, becomes the fallback
            if (bestItem == null) {
                bestItem = item;
            } else if (item.getPriority() == 0) {
                bestItem = item;
            }
        }
    }

    /**
     * Returns the first ready item in insertion order, otherwise the fallback. The fallback is
     * null only when no item was ever added.
     */
    public AdItem findReadyItem() {
        for (AdItem item : items) {
            if (item.isReady()) return item;
        }
        return this.bestItem;
    }

    public int getType() {
        return this.type;
    }

    public int getWeight() {
        return this.weight;
    }

    public AdSettings2 getSettings() {
        return this.settings;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public AdExtraInfo getExtraInfo() {
        return this.extraInfo;
    }
}
