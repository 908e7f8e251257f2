package com.selrotor.booster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holding content creator or content
 */
public class ContentHolder<T extends DoneBackMainContent> {
    /**
     * Weights come from remote-config int maps found under these key paths.
     */
    private String[] priorityKeys;
    private String[] unconditionalKeys;
    private HashMap<String, T> contents = new HashMap();

    public ContentHolder(String[] priority, String[] unconditional) {
        priorityKeys = priority;
        unconditionalKeys = unconditional;
    }

    /**
     * Null is ignored. A second content with the same key replaces the first.
     */
    public void register(T content) {
        if (content != null) {
            String key = content.getContentKey();
            Logger3.debug("RR_", "DoneBackMainContentHolder: registerContentCreator(), class = " + content.getClass().getSimpleName() + ", content " + key);
            contents.put(key, content);
        }
    }

    /**
     * Get valid normal content by priority.
     * If all content creators are not valid, return null
     *
     * @return if not found, return null
     */
    public T getNormalContent(String placementName) {
        return getNormalContent(null, placementName);
    }

    /**
     * Get valid normal content by priority.
     * If all content creators are not valid, return null
     *
     * @param insideTheseContentList the content should in this list, in other word, just choose content for given list
     * @return if not found, return null
     */
    public T getNormalContent(List<String> insideTheseContentList, String placementName) {
        Logger3.debug("RR_", "DoneBackMainContentHolder: getValidNormalContent() insideTheseContentList:" + insideTheseContentList);
        Map<String, Integer> unconditionalWeights = loadPriorityMap();
        return findValidContent(insideTheseContentList, unconditionalWeights, placementName);
    }

    /**
     * Get valid content, if all content are not valid, return null
     *
     * @return if not found, return null
     */
    public T getUnconditionalContent(String placementName) {
        return getUnconditionalContent(null, placementName);
    }

    /**
     * Get valid content, if all content are not valid, return null
     *
     * @param insideTheseContentList the content should in this list, in other word, just choose content for given list
     * @return if not found, return null
     */
    public T getUnconditionalContent(List<String> insideTheseContentList, String placementName) {
        Logger3.debug("RR_", "DoneBackMainContentHolder: getValidUnconditionalContent() insideTheseContentList:" + insideTheseContentList);
        Map<String, Integer> unconditionalWeights = loadUnconditionalMap();
        return findValidContent(insideTheseContentList, unconditionalWeights, placementName);
    }

    /**
     * Candidates are registered keys that have a weight and, when the filter list is non-empty,
     * also appear in it. A null or empty filter means no filter. The highest weight is tried
     * first, and the first content that isAvailableFor the placement wins. An empty weight map
     * always yields null.
     */
    private T findValidContent(List<String> insideTheseContentList, final Map<String, Integer> weights, String placementName) {
        // Works on a copy so removals never touch the contents map.
        List<String> base = new ArrayList<>(contents.keySet());

        Iterator<String> iterator = base.iterator();
        if (insideTheseContentList == null || insideTheseContentList.isEmpty()) {
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!weights.containsKey(key)) {
                    iterator.remove();
                }
            }
        } else {
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!insideTheseContentList.contains(key)) {
                    iterator.remove();
                    continue;
                }

                if (!weights.containsKey(key)) {
                    iterator.remove();
                }
            }
        }

        // highest weight first
        Collections.sort(base, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Every remaining key has a weight, so both lookups are non-null.
                Integer weight1 = weights.get(o1);
                Integer weight2 = weights.get(o2);
                return weight2 - weight1;
            }
        });

        for (String key : base) {
            if (contents.get(key).isAvailableFor(placementName)) {
                Logger3.debug("RR_", "DoneBackMainContentHolder: getValidContentCreator() content valid:" + key);
                return contents.get(key);
            } else {
                Logger3.debug("RR_", "DoneBackMainContentHolder: getValidContentCreator() content is invalid:" + key);
            }
        }
        return null;
    }

    /**
     * A failed or missing config read becomes an empty map, so no content is chosen.
     */
    private Map<String, Integer> loadPriorityMap() {
        Map<String, Integer> weights = null;
        try {
            weights = RemoteConfig.getIntMap(priorityKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (weights == null) {
            weights = new HashMap();
        }
        return weights;
    }

    private Map<String, Integer> loadUnconditionalMap() {
        Map<String, Integer> unconditionalWeights = null;
        try {
            unconditionalWeights = RemoteConfig.getIntMap(unconditionalKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (unconditionalWeights == null) {
            unconditionalWeights = new HashMap();
        }
        return unconditionalWeights;
    }
}
