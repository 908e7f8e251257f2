/*
 * Holds content items by key and returns the first valid one chosen under remotely configured
 * rules. Each public lookup reads a map from RemoteConfig at its key path, normal or
 * unconditional, and uses its values as priorities. selectValidContent keeps only keys found there
 * and, optionally, in a caller list, then tries them highest first. Each candidate must pass a
 * percent gate from the optional fallback map and then isValid. The first that does is returned,
 * otherwise null.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnconditionalContentHolder<T extends ValidatableContent> {

	private HashMap<String, T> contentMap;
	/**
	 * These are the config key paths passed to RemoteConfig.getMap. The fallback path may be null,
	 * which turns the percent gate off.
	 */
	private String[] normalProbabilityKeys;
	private String[] unconditionalProbabilityKeys;
	private String[] fallbackProbabilityKeys;

	public UnconditionalContentHolder(String[] normalProbabilityKeys, String[] unconditionalProbabilityKeys) {
		contentMap = new HashMap<String, T>();
		this.normalProbabilityKeys = normalProbabilityKeys;
		this.unconditionalProbabilityKeys = unconditionalProbabilityKeys;
	}

	public UnconditionalContentHolder(String[] normalProbabilityKeys, String[] unconditionalProbabilityKeys, String[] fallbackProbability) {
		this(normalProbabilityKeys, unconditionalProbabilityKeys);
		this.normalProbabilityKeys = normalProbabilityKeys;
		this.unconditionalProbabilityKeys = unconditionalProbabilityKeys;
		this.fallbackProbabilityKeys = fallbackProbability;
	}

	public void registerContent(T content) {
		if (content != null) {
			String key = content.getContentKey();
			contentMap.put(key, content);
			Logger3.log("RR_", "SupportUnconditionalContentHolder: registerContentCreator(), class = " + content.getClass().getSimpleName()
					+ ", content " + key);
		}
	}

	public T getValidNormalContent() {
		return getValidNormalContent((List<String>) null);
	}

	public T getValidNormalContent(List<String> insideTheseContentList) {
		Logger3.log("RR_", "SupportUnconditionalContentHolder: getValidNormalContent() insideTheseContentList:" + insideTheseContentList);
		return selectValidContent(insideTheseContentList, loadNormalProbabilities());
	}

	public T getValidUnconditionalContent() {
		return getValidUnconditionalContent(null);
	}

	public T getValidUnconditionalContent(List<String> insideTheseContentList) {
		Logger3.log("RR_", "SupportUnconditionalContentHolder: getValidUnconditionalContent() insideTheseContentList:" + insideTheseContentList);
		return selectValidContent(insideTheseContentList, loadUnconditionalProbabilities());
	}

	private T selectValidContent(List<String> insideTheseContentList, final Map<String, Integer> priorities) {
		// An empty or unreadable priority map yields null even when content is registered.
		if (priorities.isEmpty()) {
			return null;
		}

		List<String> possibleSelections = new ArrayList<>(contentMap.keySet());
		Iterator<String> iterator = possibleSelections.iterator();

		// A null or empty caller list means no restriction by list.
		if (insideTheseContentList != null && !insideTheseContentList.isEmpty()) {
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!insideTheseContentList.contains(key)) {
					iterator.remove();
					continue;
				}
				if (!priorities.containsKey(key)) {
					iterator.remove();
				}
			}
		} else {
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!priorities.containsKey(key)) {
					iterator.remove();
				}
			}
		}

		Collections.sort(possibleSelections, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// Descending order, so the highest priority is tried first.
				return priorities.get(rhs) - priorities.get(lhs);
			}

		});
		Map<String, Integer> probabilities = loadFallbackProbabilities();

		for (String key : possibleSelections) {
			Integer probability = null;
			try {
				probability = probabilities.get(key);
			} catch (Exception e) {
			}
			// Example: with priorities {A:3, B:5} and fallback {B:30}, B is tried first and passes
			// in about 30% of calls. If B fails the gate or isValid, A is always tried, since it
			// has no fallback entry.
			if (probability == null || Math.random() * 100 < probability) {
				// The key came from contentMap, so this lookup finds an item.
				if (contentMap.get(key).isValid()) {
					Logger3.log("RR_", "SupportUnconditionalContentHolder: getValidContent() content is valid:" + key);
					return contentMap.get(key);
				} else {
					Logger3.log("RR_", "SupportUnconditionalContentHolder: getValidContent() content is invalid:" + key);
				}
			} else {
				Logger3.log("RR_", "SupportUnconditionalContentHolder: getValidContent() because of probability:" + key);
			}
		}
		return null;
	}

	private Map<String, Integer> loadNormalProbabilities() {
		Map<String, Integer> probabilities = null;
		try {
			// A thrown lookup error or a null result becomes an empty map, and selection then
			// returns null.
			probabilities = (Map<String, Integer>) RemoteConfig.getMap(normalProbabilityKeys);
		} catch (Exception e) {
		}
		if (probabilities == null) {
			probabilities = new HashMap<>();
		}
		return probabilities;
	}

	private Map<String, Integer> loadFallbackProbabilities() {
		Map<String, Integer> probabilities = null;
		if (fallbackProbabilityKeys == null) {
			probabilities = new HashMap<>();
		} else {
			try {
				probabilities = (Map<String, Integer>) RemoteConfig.getMap(fallbackProbabilityKeys);
			} catch (Exception e) {
			}
			if (probabilities == null) {
				probabilities = new HashMap<>();
			}
		}
		return probabilities;
	}

	private Map<String, Integer> loadUnconditionalProbabilities() {
		Map<String, Integer> probabilities = null;
		try {
			probabilities = (Map<String, Integer>) RemoteConfig.getMap(unconditionalProbabilityKeys);
		} catch (Exception e) {
		}
		if (probabilities == null) {
			probabilities = new HashMap<>();
		}
		return probabilities;
	}
}
