package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules of the content recommendation, by label. A reminder placement skips a content whose
 * rule says it is not available now; a content with no rule registered is always available.
 */
public class RuleRegistry {
    private static final RuleRegistry INSTANCE = new RuleRegistry();

    private final Map<String, ContentRule> rules = new HashMap<>();

    public static RuleRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void addRule(ContentRule rule) {
        rules.put(rule.getLabel(), rule);
    }

    public synchronized boolean isAvailable(String label) {
        ContentRule rule = rules.get(label);
        return rule == null || rule.isAvailable();
    }
}
