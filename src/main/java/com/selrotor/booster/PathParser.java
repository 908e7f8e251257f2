package com.selrotor.booster;

import android.graphics.Path;

/**
 * Turns SVG path data (as in vector drawables) into a Path, through the support library's parser.
 */
public class PathParser {

    /** A parsed shape. Its path is ready to draw once normalized. */
    public static class ParsedPath {
        public final Path path;

        ParsedPath(Path path) {
            this.path = path;
        }

        /**
         * Inner contours cut holes in the outer ones, as SVG outlines drawn with one fill expect
         * (a hollow tube is an outer and an inner contour).
         */
        public void normalize() {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    public ParsedPath parse(String pathData) {
        return new ParsedPath(android.support.v4.graphics.PathParser.createPathFromPathData(pathData));
    }
}
