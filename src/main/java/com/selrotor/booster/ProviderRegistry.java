package com.selrotor.booster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Factories of one placement, picked by the remote priorities of their labels: get() returns the
 * available factory of highest priority, or, among factories the config does not rank, the first
 * available one registered. A factory whose rule in the RuleRegistry is unavailable is passed over.
 */
public class ProviderRegistry<T extends ContentStatus> {
    private final String[] priorityPath;
    private final List<T> factories = new ArrayList<>();

    public ProviderRegistry(String[] priorityPath) {
        this.priorityPath = priorityPath;
    }

    public synchronized void register(T factory) {
        if (factory != null && !factories.contains(factory)) {
            factories.add(factory);
        }
    }

    /** Whether a factory with this label is registered. */
    public synchronized boolean isRegistered(String label) {
        for (T factory : factories) {
            if (label.equals(factory.getLabel())) {
                return true;
            }
        }
        return false;
    }

    public synchronized T get() {
        final Map<String, Integer> priorities = RemoteConfig.getIntMap(priorityPath);
        final List<T> registered = new ArrayList<>(factories);
        List<T> ordered = new ArrayList<>(factories);
        Collections.sort(ordered, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                Integer pa = priorities != null ? priorities.get(a.getLabel()) : null;
                Integer pb = priorities != null ? priorities.get(b.getLabel()) : null;
                if (pa != null && pb != null) {
                    return pb - pa;
                } else if (pa != null || pb != null) {
                    return pa != null ? -1 : 1;
                }
                return registered.indexOf(a) - registered.indexOf(b);
            }
        });
        for (T factory : ordered) {
            if (factory.isAvailable() && RuleRegistry.getInstance().isAvailable(factory.getLabel())) {
                return factory;
            }
        }
        return null;
    }
}
