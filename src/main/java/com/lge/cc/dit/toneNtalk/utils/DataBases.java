/*
 * Holds the table names, column names, SQL statements and schema versions for the voice memo and
 * pedometer databases that DataBaseManager opens. Every statement is a static string built once,
 * except the today query, which is rebuilt on each call.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.provider.BaseColumns;

public class DataBases {
    public static final class CreateDB implements BaseColumns {
        public static final String NAME = "name";
        public static final String DATE = "date";
        public static final String DURATION = "duration";

        public static final String TABLENAME = "voicememo";
        public static final String DATABASE_NAME = "voicememo.db";

        /**
         * Orders by _id descending, so the most recently inserted memo comes first.
         */
        public static final String QUERYSELECTALL =
                String.format("SELECT * FROM %s order by %s desc", TABLENAME, _ID);

        /**
         * "Long" is not a SQLite type keyword; under SQLite's affinity rules it gives the column
         * NUMERIC affinity.
         */
        public static final String ADD_DATE_COLUMN =
                "ALTER TABLE " + TABLENAME + " ADD COLUMN " + DATE + " Long DEFAULT 0";

        public static final String ADD_DURATION_COLUMN =
                "ALTER TABLE " + TABLENAME + " ADD COLUMN " + DURATION + " TEXT NOT NULL DEFAULT ''";

        /**
         * These templates are filled with String.format, duration or date first and name second,
         * and the values are placed inside quotes in the SQL text.
         */
        public static final String QUERYDURATION =
                "UPDATE " + TABLENAME + " SET " + DURATION + " = '%s' where " + NAME + " = '%s';";

        public static final String QUERYDATE =
                "UPDATE " + TABLENAME + " SET " + DATE + " = '%s' where " + NAME + " = '%s';";

        public static final String CREATE =
                "create table " + TABLENAME +
                        "(" + _ID + " integer primary key autoincrement, "
                        + NAME + " text not null, "
                        + DATE + " Long DEFAULT 0"
                        + ", " + DURATION + " TEXT NOT NULL DEFAULT ''"
                        + ");";

        /**
         * At version 2, DataBaseHelper.onUpgrade migrates from version 1 by adding columns, and
         * CREATE already includes those columns for new databases.
         */
        public static final int DATABASE_VERSION = 2;
    }

    public static final class CreateActivityDB implements BaseColumns {
        public static final String DATE = "date";
        public static final String STEP = "step";
        public static final String DURATION = "duration";
        public static final String TABLENAME = "pedometer";
        public static final String DATABASE_NAME = "activity.db";

        public static final String QUERYSELECTALL =
                String.format("SELECT * FROM %s order by %s asc"
                        , TABLENAME
                        , DATE
                );
        /**
         * Ends in "date = " with no value, so callers append the date number themselves.
         */
        public static final String QUERYSELECTDATE =
                String.format("SELECT * FROM %s WHERE %s = "
                        , TABLENAME
                        , DATE
                );
        public static final String UPDATEDATA =
                "UPDATE " + TABLENAME + " SET " + STEP + " = '%s', " + DURATION + " = '%s'"
                        + " where " + DATE + " = '%s';";

        public static final String CREATE =
                "create table "
                        + TABLENAME
                        + "(" + _ID + " integer primary key autoincrement, "
                        + DATE + " integer not null DEFAULT 0, "
                        + STEP + " integer not null DEFAULT 0, "
                        + DURATION + " long not null DEFAULT 0"
                        + ");";

        /**
         * Built on every call, so the date is taken when the method is called rather than when the
         * class loads.
         */
        public static String getQuerySelectToday() {
            return String.format("SELECT * FROM %s WHERE %s = %s"
                    , TABLENAME
                    , DATE
                    , DateFormatter.getTodayInt()
            );
        }

        /**
         * A value higher than 1 would make DataBaseActivityHelper.onUpgrade drop all pedometer
         * rows.
         */
        public static final int DATABASE_VERSION = 1;
    }
}
