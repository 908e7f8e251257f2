/*
 * Chooses a configuration case, as a JsonObject, in one of two ways: by position across the cases
 * of a list of topics, or at random among the cases of rules whose audience fits the device. A
 * static table maps each audience key to an OperandMatcher. The matcher parses the device's value
 * for that key and tests it against one operand definition: integers for time_zone,
 * case-insensitive strings for the device keys, and dotted versions for app_version and
 * os_version. selectMatchingCase filters rules by ap_segment and by each keyed audience condition
 * through matchesOperand, then pools the surviving cases for pickRandomCase. Failures of the
 * caught exception types are recorded through ErrorLog and return an empty JsonObject.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceMatcher {
    /**
     * Audience keys compared as whole numbers through integerMatcher.
     */
    private static final List<String> timeZoneKeys = Collections.singletonList("time_zone");
    /**
     * Audience keys compared as lowercased strings with eq, ne, in and ni.
     */
    private static final List<String> deviceKeys = Arrays.asList(
            "bundle_id",
            "region",
            "platform",
            "device_type",
            "device_brand",
            "device_model"
    );
    /**
     * Audience keys compared as dotted version numbers through compareVersions.
     */
    private static final List<String> versionKeys = Arrays.asList(
            "app_version",
            "os_version"
    );
    /**
     * Filled once by the static block. LinkedHashMap keeps insertion order, so selectMatchingCase
     * checks time_zone first, then the device keys, then the version keys.
     */
    private static final Map<String, OperandMatcher> matchersByKey = new LinkedHashMap<>();

    static {
        // Each matcher pairs a parse step, which turns the device property into the operand type,
        // with a matches step that hands off to the operator method for that type.
        OperandMatcher<Integer> integerMatcher = new OperandMatcher<Integer>() {
            @Override
            public Integer parse(JsonElement element) {
                // A non-numeric string makes getAsInt throw NumberFormatException, which
                // selectMatchingCase catches.
                return element.getAsInt();
            }

            @Override
            public boolean matches(Integer value, JsonObject definition) {
                return matchesIntegerOperator(value, definition);
            }
        };
        OperandMatcher<String> stringMatcher = new OperandMatcher<String>() {
            @Override
            public String parse(JsonElement element) {
                return element.getAsString();
            }

            @Override
            public boolean matches(String value, JsonObject definition) {
                return matchesStringOperator(value, definition);
            }
        };
        OperandMatcher<String> versionMatcher = new OperandMatcher<String>() {
            @Override
            public String parse(JsonElement element) {
                return element.getAsString();
            }

            @Override
            public boolean matches(String value, JsonObject definition) {
                return matchesVersionOperator(value, definition);
            }
        };
        for (String key : timeZoneKeys) {
            matchersByKey.put(key, integerMatcher);
        }
        for (String key : deviceKeys) {
            matchersByKey.put(key, stringMatcher);
        }
        for (String key : versionKeys) {
            matchersByKey.put(key, versionMatcher);
        }
    }

    /**
     * matchesOperand calls parse once per key and then calls matches with that value once for each
     * operand definition.
     */
    interface OperandMatcher<T> {
        T parse(JsonElement element);
        boolean matches(T value, JsonObject definition);
    }

    /**
     * Joins the cases arrays of the given topics, in topic order, into one list and returns the
     * entry at index modulo its size. For example, topics holding 2 and 3 cases with index 7 give
     * 7 % 5 = 2, which is the first case of the second topic. A null topic list, or no cases at
     * all, yields an empty JsonObject.
     */
    public static JsonObject selectCaseForTopics(Context context, JsonObject topicToCase, JsonArray topicIds, int index) {
        if (topicIds == null) {
            return new JsonObject();
        }

        try {
            JsonArray cases = new JsonArray();
            for (JsonElement topic : topicIds) {
                // A topic id missing from topicToCase gives null here, so the addAll step throws
                // NullPointerException and the catch below returns an empty object.
                JsonObject topicObj = topicToCase.getAsJsonObject(topic.getAsString());
                cases.addAll(topicObj.getAsJsonArray("cases"));
            }
            return cases.size() == 0 ? new JsonObject() : cases.get(index % cases.size()).getAsJsonObject();
        } catch (NullPointerException | IllegalStateException | ClassCastException e) {
            if (Logger2.isEnabled()) {
                ThrowableExtension.YP(e);
            }
            ErrorLog.record(context, e.toString());
            return new JsonObject();
        }
    }

    /**
     * Each entry of topicRules is one rule. Its cases join the pool only if the device passes the
     * segment gate and every key in matchersByKey passes matchesOperand. One case is then drawn
     * uniformly from the pool, so a rule with more cases is proportionally more likely to supply
     * the result.
     */
    public static JsonObject selectMatchingCase(Context context, JsonObject deviceProperties, JsonObject topicRules) {
        try {
            JsonArray matchingCases = new JsonArray();

            for (Map.Entry<String, JsonElement> ruleEntry : topicRules.entrySet()) {
                JsonObject rule = ruleEntry.getValue().getAsJsonObject();

                // A rule lacking max_test_user_ratio, or properties lacking ap_segment, throws
                // here, and the whole call returns an empty object, not only this rule.
                int maxTestUserRatio = rule.get("max_test_user_ratio").getAsInt();
                // Segment gate: with ap_segment 37, a ratio of 50 admits the device and a ratio of
                // 30 skips the rule.
                if (deviceProperties.get("ap_segment").getAsInt() >= maxTestUserRatio) {
                    continue;
                }

                JsonObject audience = rule.getAsJsonObject("audience");

                boolean matchesAll = true;
                for (Map.Entry<String, OperandMatcher> matcherEntry : matchersByKey.entrySet()) {
                    // The && short-circuits, so once one key fails, the later matchers are not run
                    // for this rule and their parse errors cannot surface.
                    matchesAll = matchesAll && matchesOperand(
                            matcherEntry.getKey(),
                            deviceProperties,
                            audience,
                            matcherEntry.getValue()
                    );
                }

                if (matchesAll) {
                    JsonArray ruleCases = rule.getAsJsonArray("cases");
                    // A matching rule without a cases array adds nothing, and this is not treated
                    // as an error.
                    if (ruleCases != null) {
                        matchingCases.addAll(ruleCases);
                    }
                }
            }

            return pickRandomCase(matchingCases);
        } catch (NullPointerException | IllegalStateException | ClassCastException | AssertionError | NumberFormatException e) {
            if (Logger2.isEnabled()) {
                ThrowableExtension.YP(e);
            }
            ErrorLog.record(context, e.toString());
            return new JsonObject();
        }
    }

    private static JsonObject pickRandomCase(JsonArray cases) {
        if (cases == null || cases.size() == 0) {
            return new JsonObject();
        }
        // Math.random() lies in [0, 1), so the index runs from 0 to size - 1. With 4 cases, a draw
        // of 0.99 gives index 3.
        return cases.get((int) (Math.random() * cases.size())).getAsJsonObject();
    }

    /**
     * Returns true when the audience is absent or has no entry for key, so an unspecified key
     * never excludes a device. Otherwise it tests the parsed device value against each object in
     * the definition's values array, and "and" is the default when operation is absent.
     */
    private static <T> boolean matchesOperand(String key, JsonObject deviceProperties, JsonObject audience, OperandMatcher<T> matcher) {
        if (audience == null || audience.isJsonNull()) {
            return true;
        }

        JsonObject definition = audience.getAsJsonObject(key);
        if (definition == null) {
            return true;
        }

        // A device lacking this property passes null to parse, whose getAs call throws
        // NullPointerException; selectMatchingCase catches it.
        T deviceValue = matcher.parse(deviceProperties.get(key));
        // A definition without a values array makes operands null, so operands.size() throws and
        // the whole selection fails.
        JsonArray operands = definition.getAsJsonArray("values");
        JsonElement operation = definition.get("operation");
        String op = operation == null ? "and" : operation.getAsString();

        // "and" needs every operand to match, any other operation needs one
        for (int i = 0; i < operands.size(); ++i) {
            // Example: region "CA" against operands eq "us" and eq "ca" under operation "or"
            // returns true on the second operand.
            boolean matches = matcher.matches(deviceValue, operands.get(i).getAsJsonObject());
            if (TextUtils.equals(op, "and")) {
                if (!matches) {
                    return false;
                }
            } else if (matches) {
                return true;
            }
        }

        // Reached only when no operand decided the result. Under "and", every operand matched, so
        // the result is true; under any other operation none matched, so it is false. An empty
        // values array therefore passes under "and" and fails otherwise.
        return TextUtils.equals(op, "and");
    }

    private static boolean matchesStringOperator(String deviceValue, JsonObject definition) {
        // Both sides are lowercased with the default locale, so "US" in a rule matches a device
        // value of "us".
        deviceValue = deviceValue.toLowerCase();

        String op = definition.get("op").getAsString();
        JsonElement matchEl = definition.get("value");
        boolean matched;

        switch (op) {
            case "eq":
                matched = TextUtils.equals(matchEl.getAsString().toLowerCase(), deviceValue);
                break;
            case "ne":
                matched = !TextUtils.equals(matchEl.getAsString().toLowerCase(), deviceValue);
                break;
            case "in": {
                matched = false;
                // in and ni require value to be a JSON array; a plain string makes getAsJsonArray
                // throw IllegalStateException.
                JsonArray matchArray = matchEl.getAsJsonArray();
                for (int i = 0; i < matchArray.size(); ++i) {
                    if (TextUtils.equals(deviceValue, matchArray.get(i).getAsString().toLowerCase())) {
                        matched = true;
                        break;
                    }
                }
            }
            break;
            case "ni": {
                matched = true;
                JsonArray matchArray = matchEl.getAsJsonArray();
                for (int i = 0; i < matchArray.size(); ++i) {
                    if (TextUtils.equals(deviceValue, matchArray.get(i).getAsString().toLowerCase())) {
                        matched = false;
                        break;
                    }
                }
            }
            break;
            default:
                // selectMatchingCase catches this AssertionError, so an unknown op empties the
                // whole selection rather than skipping only this rule.
                throw new AssertionError("Invalid op : " + op);
        }

        return matched;
    }

    private static boolean matchesIntegerOperator(Integer deviceValue, JsonObject definition) {
        String op = definition.get("op").getAsString();
        // compareTo supplies the sign each op tests. For example, device 8 matches ge 5 and does
        // not match lt 5.
        Integer matchValue = definition.get("value").getAsInt();
        boolean matched;
        switch (op) {
            case "eq":
                matched = deviceValue.compareTo(matchValue) == 0;
                break;
            case "ne":
                matched = deviceValue.compareTo(matchValue) != 0;
                break;
            case "ge":
                matched = deviceValue.compareTo(matchValue) >= 0;
                break;
            case "gt":
                matched = deviceValue.compareTo(matchValue) > 0;
                break;
            case "le":
                matched = deviceValue.compareTo(matchValue) <= 0;
                break;
            case "lt":
                matched = deviceValue.compareTo(matchValue) < 0;
                break;
            default:
                throw new AssertionError("Invalid op : " + op);
        }
        return matched;
    }

    /**
     * Supports the integer matcher's ops plus in and ni, but every comparison goes through
     * compareVersions, so "1.2" eq "1.2.0" holds.
     */
    private static boolean matchesVersionOperator(String deviceValue, JsonObject definition) {
        String op = definition.get("op").getAsString();
        JsonElement matchEl = definition.get("value");
        boolean matched;
        switch (op) {
            case "eq":
                matched = compareVersions(deviceValue, matchEl.getAsString()) == 0;
                break;
            case "ne":
                matched = compareVersions(deviceValue, matchEl.getAsString()) != 0;
                break;
            case "ge":
                matched = compareVersions(deviceValue, matchEl.getAsString()) >= 0;
                break;
            case "gt":
                matched = compareVersions(deviceValue, matchEl.getAsString()) > 0;
                break;
            case "le":
                matched = compareVersions(deviceValue, matchEl.getAsString()) <= 0;
                break;
            case "lt":
                matched = compareVersions(deviceValue, matchEl.getAsString()) < 0;
                break;
            case "in": {
                matched = false;
                JsonArray matchValues = matchEl.getAsJsonArray();
                for (int i = 0; i < matchValues.size(); ++i) {
                    if (compareVersions(deviceValue, matchValues.get(i).getAsString()) == 0) {
                        matched = true;
                        break;
                    }
                }
            }
            break;
            case "ni": {
                matched = true;
                JsonArray matchValues = matchEl.getAsJsonArray();
                for (int i = 0; i < matchValues.size(); ++i) {
                    if (compareVersions(deviceValue, matchValues.get(i).getAsString()) == 0) {
                        matched = false;
                        break;
                    }
                }
            }
            break;
            default:
                throw new AssertionError("Invalid op : " + op);
        }
        return matched;
    }

    // Compares dotted numeric versions part by part; missing parts count as 0
    public static int compareVersions(String versionA, String versionB) {
        // split takes a regex, hence the escaped dot. Each part must parse as an int, or
        // NumberFormatException reaches the caller; an empty version string splits to one empty
        // part and throws.
        String[] arrSplitA = versionA.split("\\.");
        String[] arrSplitB = versionB.split("\\.");
        // Loops over the longer length and pads the shorter version with zeros. "1.10" against
        // "1.9" gives 10 - 9 = 1, so 1.10 is the newer; "2" against "2.0.0" gives 0.
        int max = Math.max(arrSplitA.length, arrSplitB.length);
        for (int pad = 0; pad < max; ++pad) {
            int a = pad < arrSplitA.length ? Integer.valueOf(arrSplitA[pad]) : 0;
            int b = pad < arrSplitB.length ? Integer.valueOf(arrSplitB[pad]) : 0;
            if (a != b) {
                // Returns the difference of the first unequal parts rather than -1, 0 or 1;
                // matchesVersionOperator tests only its sign.
                return a - b;
            }
        }
        return 0;
    }
}
