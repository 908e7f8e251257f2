/*
 * Keeps registered content items by key and picks an ordered subset of them for a priority map.
 * selectContentWithProbability drops keys with no priority, sorts the rest highest first, and
 * keeps each one unless a percent chance from the probability map rejects it. The result also
 * carries an index counting how many kept items rank above the "Ad" priority.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentHolder2<T extends ContentItem> {

	private HashMap<String, T> contentCreators;

	public ContentHolder2() {
		contentCreators = new HashMap<String, T>();
	}

	public void registerContent(T content) {
		if (content != null) {
			String contentKey = content.getContentKey();
			Logger3.log("RR_", "ContentHolder: registerContentCreator(), class = " + content.getClass().getSimpleName() + ", content "
					+ contentKey);
			// A later item with the same key replaces the earlier one.
			contentCreators.put(contentKey, content);
		}
	}

	public ContentSelection<T> selectContent(final Map<String, Integer> priorities) {
		return selectContentWithProbability(priorities, new HashMap<String, Integer>());
	}

	public ContentSelection<T> selectContentWithProbability(final Map<String, Integer> priorities, Map<String, Integer> probabilities) {

		List<String> keyList = new ArrayList<>(contentCreators.keySet());

		if (probabilities == null) {
			probabilities = new HashMap<>();
		}
		final Map<String, Integer> priorityMap = priorities;

		Iterator<String> iterator = keyList.iterator();

		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!priorityMap.containsKey(key)) {
				iterator.remove();
			}
		}

		Collections.sort(keyList, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return priorityMap.get(rhs) - priorityMap.get(lhs);
			}

		});

		// The index stays -1 when priorities has no non-null "Ad" entry. Otherwise it starts at 0
		// and grows for each kept item ranked above it. Example: Ad=5 with kept A=9, B=7 and C=2
		// gives 2.
		int minPriority = Integer.MAX_VALUE;
		int minPriorityIndex = -1;

		if (priorityMap.containsKey("Ad")) {
			Integer integer = priorityMap.get("Ad");
			if (integer != null) {
				minPriority = integer;
				minPriorityIndex = 0;
			}
		}

		List<T> selectedContents = new ArrayList<T>();

		for (String key : keyList) {
			Integer probability = null;
			try {
				probability = probabilities.get(key);
			} catch (Exception e) {
				// In debug mode a failing lookup is rethrown; otherwise the probability stays null
				// and the item is kept.
				if (AppContext2.debugMode) {
					throw e;
				}
			}
			// A missing probability keeps the item. A value of 30 keeps it in about 30% of calls,
			// and 0 or less never does.
			if (probability == null || Math.random() * 100 < probability) {
				T contentCreator = contentCreators.get(key);
				selectedContents.add(contentCreator);
				minPriorityIndex = priorityMap.get(key) > minPriority ? minPriorityIndex + 1 : minPriorityIndex;
			}
		}

		ContentSelection<T> selection = new ContentSelection<T>(selectedContents, minPriorityIndex);

		return selection;
	}

	public static class ContentSelection<T extends ContentItem> {

		public List<T> contents;
		public int index;

		public ContentSelection(List<T> contents, int index) {
			this.contents = new ArrayList<>();
			this.contents.addAll(contents);
			this.index = index;
		}

	}
}
