/*
 * Formats a string with java.util.Formatter while capturing each piece the Formatter writes as a
 * separate SpannableString. This lets format arguments be colored differently from literal text
 * and then joined back by build. The constructor runs the format once and stores the pieces.
 * setColors gives every piece the normal color, then recolors any piece whose text equals an
 * argument's toString. build appends all pieces in order and returns an empty builder when nothing
 * was captured.
 */
package com.selrotor.booster;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class SpannableFormatter {

    private Object[] formatArgs;
    private List<SpannableString> segments;

    public SpannableFormatter(String format, Object... args) {
        this(Locale.getDefault(), format, args);
    }

    public SpannableFormatter(Locale l, String format, Object... args) {
        // With a null format, or with no arguments, segments stays null and nothing is formatted.
        if (format != null && args != null && args.length > 0) {
            this.formatArgs = args;
            SegmentCollector segmentCollector = new SegmentCollector();
            // Formatter writes literal runs and converted arguments through the Appendable, so the
            // collector ends up with one segment per write. out() returns the collector that was
            // passed in, which is why the cast holds.
            segments = ((SegmentCollector) new Formatter(segmentCollector, l)
                    .format(format, args).out()).getSegments();
        }
    }

    public SpannableFormatter setColors(int normalTextColor, int... formatArgsColors) {
        // Colors are applied only when exactly one color is supplied per argument; otherwise the
        // call changes nothing.
        if (formatArgs != null && formatArgsColors != null && formatArgsColors.length == formatArgs.length) {
            if (segments != null) {
                for (SpannableString span : segments) {
                    span.setSpan(new ForegroundColorSpan(normalTextColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    for (int i = 0; i < formatArgs.length; i++) {
                        // Matching is by text, and the first matching argument wins. Example:
                        // format "%s of %s" with args "3","5" gives segments "3"," of ","5"; "3"
                        // gets color 0 and "5" gets color 1. A literal segment equal to an
                        // argument's text is colored too. An argument formatted differently from
                        // its toString, such as with %.2f, keeps the normal color.
                        if (TextUtils.equals(span, formatArgs[i].toString())) {
                            span.setSpan(new ForegroundColorSpan(formatArgsColors[i]), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        }
                    }
                }
            }
        }
        return this;
    }

    public SpannableStringBuilder build() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (segments != null) {
            for (SpannableString span : segments) {
                builder.append(span);
            }
        }
        return builder;
    }

    class SegmentCollector implements Appendable {
        private List<SpannableString> collected = new ArrayList<>();

        private SegmentCollector() {}

        @Override
        public Appendable append(CharSequence csq) throws IOException {
            // Every non-null piece is kept as its own segment.
            if (csq != null) {
                collected.add(new SpannableString(csq.toString()));
            }
            return null;
        }

        @Override
        public Appendable append(CharSequence csq, int start, int end) throws IOException {
            // A range append stores only the selected subsequence as its own segment.
            append(csq.subSequence(start, end));
            return null;
        }

        @Override
        public Appendable append(char c) throws IOException {
            // A single character becomes a one-character segment.
            append(String.valueOf(c));
            return null;
        }

        List<SpannableString> getSegments() {
            return collected;
        }
    }


}
