package com.selrotor.booster;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents of one recommendation placement, kept by label in the order they were added. The
 * placement asks which may be recommended now: a content counts when it says so and its rule in
 * the RuleRegistry allows it.
 */
public class ContentRuleRegistry {
    private final Map<String, ContentRule> contents = new LinkedHashMap<>();

    public synchronized void addContent(ContentRule content) {
        contents.put(content.getLabel(), content);
    }

    public synchronized List<ContentRule> getAvailableContents() {
        List<ContentRule> result = new ArrayList<>();
        for (ContentRule content : contents.values()) {
            if (content.isAvailable() && RuleRegistry.getInstance().isAvailable(content.getLabel())) {
                result.add(content);
            }
        }
        return result;
    }
}
