package com.selrotor.booster;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with string attributes, logged through AnswersClient.
 */
public class AnswersEvent {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public AnswersEvent(String name) {
        this.name = name;
    }

    public AnswersEvent setAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    String getName() {
        return name;
    }

    Map<String, String> getAttributes() {
        return attributes;
    }
}
