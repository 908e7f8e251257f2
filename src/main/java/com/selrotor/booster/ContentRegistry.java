package com.selrotor.booster;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The features that make recommendation content (cards and panels), by label, in the order they
 * were added.
 */
public class ContentRegistry {
    private static final ContentRegistry INSTANCE = new ContentRegistry();

    private final Map<String, ContentCreator> creators = new LinkedHashMap<>();

    public static ContentRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void addContent(ContentCreator creator) {
        creators.put(creator.getLabel(), creator);
    }

    /** The features that have something to recommend now. */
    public synchronized List<ContentCreator> getAvailableCreators() {
        List<ContentCreator> result = new ArrayList<>();
        for (ContentCreator creator : creators.values()) {
            if (creator.isAvailable() && RuleRegistry.getInstance().isAvailable(creator.getLabel())) {
                result.add(creator);
            }
        }
        return result;
    }
}
