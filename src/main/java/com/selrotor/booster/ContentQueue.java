package com.selrotor.booster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contents of one reminder placement, tried in the order of their priority: the remote
 * "ContentRecommendRule" priorities of the placement first (highest first), then the contents the
 * config does not rank, in the order they were added. A content whose rule in the RuleRegistry is
 * unavailable is skipped. One content is shown per turn: the first that answers valid.
 */
class ContentQueue<T> {

    /** Asks one content whether it has something to show. */
    interface Checker<T> {
        void check(T content, Result result);

        void show(T content);

        String keyOf(T content);
    }

    interface Result {
        void onResult(boolean isValid);
    }

    private final String[] priorityPath;
    private final Map<String, T> contents = new LinkedHashMap<>();

    ContentQueue(String... priorityPath) {
        this.priorityPath = priorityPath;
    }

    synchronized void add(String key, T content) {
        contents.put(key, content);
    }

    synchronized boolean isEmpty() {
        return contents.isEmpty();
    }

    /** The contents in the order they are tried. */
    synchronized List<T> ordered() {
        final Map<String, Integer> priorities = RemoteConfig.getIntMap(priorityPath);
        List<String> keys = new ArrayList<>(contents.keySet());
        final List<String> added = new ArrayList<>(keys);
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer pa = priorities != null ? priorities.get(a) : null;
                Integer pb = priorities != null ? priorities.get(b) : null;
                if (pa != null && pb != null) {
                    return pb - pa;
                } else if (pa != null || pb != null) {
                    return pa != null ? -1 : 1;
                }
                return added.indexOf(a) - added.indexOf(b);
            }
        });
        List<T> result = new ArrayList<>();
        for (String key : keys) {
            if (RuleRegistry.getInstance().isAvailable(key)) {
                result.add(contents.get(key));
            }
        }
        return result;
    }

    /** Tries the contents in order and shows the first valid one; done hears whether one showed. */
    void showFirstValid(final Checker<T> checker, final Result done) {
        tryNext(ordered(), 0, checker, done);
    }

    private void tryNext(final List<T> list, final int index, final Checker<T> checker, final Result done) {
        if (index >= list.size()) {
            if (done != null) {
                done.onResult(false);
            }
            return;
        }
        final T content = list.get(index);
        checker.check(content, new Result() {
            private boolean answered;

            @Override
            public void onResult(boolean isValid) {
                // A content may answer more than once; only its first answer counts.
                if (answered) {
                    return;
                }
                answered = true;
                if (isValid) {
                    Logger3.log("RR_PLACEMENT", "show content " + checker.keyOf(content));
                    checker.show(content);
                    if (done != null) {
                        done.onResult(true);
                    }
                } else {
                    tryNext(list, index + 1, checker, done);
                }
            }
        });
    }
}
