package com.greedygame.android.sql;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.SyncObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGDungoenMasterTest {

    private GGDungoenMaster db;

    @Before
    public void setUp() {
        GreedyGameAgent.gameActivity = Robolectric.buildActivity(Activity.class).get();
        db = new GGDungoenMaster();
        db.insertEvent("sent", 10L);
        db.insertEvent("unsent", 20L);
        db.updateSyncEventSynced(1, 10L, 500L);
    }

    private List<String> events() {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT event FROM eventlog ORDER BY _id", null);
        List<String> events = new ArrayList<String>();
        while (cursor.moveToNext()) {
            events.add(cursor.getString(0));
        }
        cursor.close();
        return events;
    }

    @Test
    public void clearingSyncedKeepsUnsyncedRowsAndAllWithinTheWindowClearsTheRest() {
        db.clearDeathStar("synced", 0, Long.MAX_VALUE);
        assertEquals(java.util.Arrays.asList("unsent"), events());
        db.insertEvent("late", 30L);
        db.clearDeathStar("all", 0, 25);
        assertEquals(java.util.Arrays.asList("late"), events());
    }

    @Test
    public void notsyncedSelectsOnlyUnsentRowsAndQueuesThemOnce() {
        ArrayList<SyncObject> rows = db.getDeathStarSyncEvents("notsynced", 0, Long.MAX_VALUE);
        assertEquals(1, rows.size());
        assertEquals("unsent", rows.get(0).getEvent());
        assertEquals(0, db.getDeathStarSyncEvents("notsynced", 0, Long.MAX_VALUE).size());
        db.updateQueueToDefault();
        assertEquals(2, db.getDeathStarSyncEvents("all", 0, Long.MAX_VALUE).size());
    }

    @Test
    public void upgradeFromVersionOneAddsTheQueuedColumn() {
        db.close();
        GreedyGameAgent.gameActivity.deleteDatabase(GGDungoenMaster.GGCORE_DB);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                GreedyGameAgent.gameActivity.getDatabasePath(GGDungoenMaster.GGCORE_DB), null);
        old.execSQL("CREATE TABLE eventlog(_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL,"
                + " createdat INTEGER NOT NULL, syncedat integer DEFAULT 0, tries integer DEFAULT 0)");
        old.execSQL("INSERT INTO eventlog(event, createdat) VALUES ('init', 5)");
        old.setVersion(1);
        old.close();

        db = new GGDungoenMaster();
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT event, queued FROM eventlog", null);
        cursor.moveToFirst();
        assertEquals("init", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();
    }
}
