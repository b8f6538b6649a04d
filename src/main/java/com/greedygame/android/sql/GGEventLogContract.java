/*
 * Names the eventlog table and its columns in one place; GGEventEntry gets _ID ("_id") from
 * BaseColumns, and GGDungoenMaster builds every query from these constants.
 */
package com.greedygame.android.sql;

import android.provider.BaseColumns;

public final class GGEventLogContract {

    public GGEventLogContract(){

    }
    public static abstract class GGEventEntry  implements BaseColumns{

        public static final String TABLE = "eventlog";
        public static final String EVENT="event";
        public static final String CREATEDAT="createdat";
        public static final String SYNCEDAT="syncedat";
        public static final String TRIES="tries";
        public static final String QUEUED="queued";
    }

}
