/*
 * An error code and message with an optional map of extra values, which toString prints together.
 */
package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

public class TaskError {

    private int code;
    private Map<String, Object> extras;
    private String message;

    public TaskError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public TaskError(int code, String message, Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public Map<String, Object> getExtras() {
        // Created lazily, so callers can add extras through the returned map even when none were
        // given.
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        return extras;
    }

    @Override
    public String toString() {
        // Each extra adds a line: code 3, message "gone" and one extra a=1 give "ErrorCode:[3]
        // ErrorMessage:[gone]" followed by "Key:[a]--->[1]".
        StringBuilder stringBuilder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", code, message));
        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                stringBuilder.append("\nKey:[").append(key).append("]--->[").append(value).append("]");
            }
        }
        return stringBuilder.toString();
    }
}
