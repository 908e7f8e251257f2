package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * The issue and suggestion providers of the security result page, in the order registered.
 */
public class SafeBoxContentRegistry {
    private static final SafeBoxContentRegistry INSTANCE = new SafeBoxContentRegistry();

    private final List<SecurityIssueProvider> issueProviders = new ArrayList<>();
    private final List<SuggestionProvider> suggestionProviders = new ArrayList<>();

    public static SafeBoxContentRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void addContent(SecurityIssueProvider provider) {
        issueProviders.add(provider);
    }

    public synchronized void addContent(SuggestionProvider provider) {
        suggestionProviders.add(provider);
    }

    /** A copy, so the page can walk it while providers are added. */
    public synchronized List<SecurityIssueProvider> getIssueProviders() {
        return new ArrayList<>(issueProviders);
    }

    public synchronized List<SuggestionProvider> getSuggestionProviders() {
        return new ArrayList<>(suggestionProviders);
    }
}
