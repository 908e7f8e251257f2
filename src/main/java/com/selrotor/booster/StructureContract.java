package com.selrotor.booster;

/**
 * Columns of STRUCTURE_INFO_TABLE, the store behind HyperStructureProvider: one row per named
 * structure, valid for "expires" milliseconds from its start time.
 */
public class StructureContract {

    public static final class Columns {
        public static final String idColumn = "_id";
        public static final String nameColumn = "name";
        public static final String contentColumn = "content";
        public static final String startTimeColumn = "start_time";
        public static final String expiresColumn = "expires";

        private Columns() {
        }
    }
}
