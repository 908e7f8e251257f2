package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the source of the settings sections that RecyclerListActivity lists. The application sets
 * the provider once; each getItems call asks it for a fresh list, so the cards always start from
 * the current settings.
 */
public class ItemRepository {

    public interface Provider {
        List<SettingsItem> getItems();
    }

    private static final ItemRepository INSTANCE = new ItemRepository();

    private volatile Provider provider;

    public static ItemRepository getInstance() {
        return INSTANCE;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Empty until the provider is set.
     */
    public List<SettingsItem> getItems() {
        Provider current = provider;
        return current == null ? new ArrayList<SettingsItem>() : current.getItems();
    }
}
