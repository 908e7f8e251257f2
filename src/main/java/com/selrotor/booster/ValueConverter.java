/*
 * Loose conversions of untyped values to boolean, double and text, which parse the value's string
 * form when its type doesn't already match.
 */
package com.selrotor.booster;

public class ValueConverter {
    public static boolean toBoolean (Object object) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        } else {
            // The text is trimmed, so " true " gives true. Any text other than a case-insensitive
            // "true" gives false.
            String text = object.toString().trim();
            return Boolean.parseBoolean(text);
        }
    }

    public static double toDouble (Object object) throws NumberFormatException {
        if (object instanceof Double)
            return (Double) object;

        // For example, an Integer 3 becomes 3.0 by parsing "3", while non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(object.toString());
    }

    public static String toText (Object object) {
        return object.toString();
    }

}
