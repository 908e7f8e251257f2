/*
 * A forward-only read position in a string that the parsers use to peek, advance and skip
 * whitespace.
 */
package com.selrotor.booster;

public class TextCursor {
    private int position;
    private String text;

    public TextCursor(String text) {
        this.text = text;
    }

    /* package */boolean hasMore() {
        return position < text.length();
    }

    /* package */void advance() {
        position++;
    }

    /* package */Character peek() {
        // Returns null at the end of the text, so callers loop on ch != null instead of checking
        // bounds.
        if (hasMore()) {
            return text.charAt(position);
        }
        return null;
    }

    /* package */void skipWhitespace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    public String describePosition() {
        // Text "1+" at position 2 gives "1+, at index 2".
        return text + ", at index " + position;
    }

}
