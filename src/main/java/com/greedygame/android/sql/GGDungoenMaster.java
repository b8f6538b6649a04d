/*
 * Keeps the SDK's event log in one SQLite table and offers the reads and writes the sync code
 * needs. insertEvent adds rows, and getDeathStarSyncEvents selects rows inside a time window and
 * marks each one queued so later selections skip it. updateSyncEventSynced stamps a sync time and
 * clears queued, and updateSyncEventTries counts one more try. updateQueueToDefault and
 * clearDeathStar reset flags and delete rows. A syncedat of 0 means not yet synced, and queued is
 * 1 while a row waits in an upload.
 */
package com.greedygame.android.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.SyncObject;
import com.greedygame.android.logger.GGLogger;

import java.util.ArrayList;

/**
 * One instance is shared by the job, timer and main threads, and each call closes its database, so
 * the calls are synchronized: none works on a database that another has just closed.
 */
public class GGDungoenMaster extends SQLiteOpenHelper {

    /**
     * The UNIQUE pair (event, createdat) rejects a second row with the same event text and
     * creation time. The defaults start each row unsynced, untried and not queued.
     */
    public static final String GGEVENTLOG_CREATE =
            "CREATE TABLE "+ GGEventLogContract.GGEventEntry.TABLE+"("+
                    GGEventLogContract.GGEventEntry._ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    GGEventLogContract.GGEventEntry.EVENT+" TEXT NOT NULL,"+
                    GGEventLogContract.GGEventEntry.CREATEDAT+" INTEGER NOT NULL,"+
                    GGEventLogContract.GGEventEntry.SYNCEDAT+" integer DEFAULT 0, "+
                    GGEventLogContract.GGEventEntry.TRIES+" integer DEFAULT 0,"+
                    GGEventLogContract.GGEventEntry.QUEUED+" integer DEFAULT 0, "+
                    "UNIQUE("+ GGEventLogContract.GGEventEntry.EVENT+","+ GGEventLogContract.GGEventEntry.CREATEDAT+" ))";

    //version 2 adds the queued column
    public static final String GGEVENTLOG_ALTER1_2 =
            "ALTER TABLE "+ GGEventLogContract.GGEventEntry.TABLE+
                    " ADD "+ GGEventLogContract.GGEventEntry.QUEUED+" integer DEFAULT 0";



    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, while a new
     * database is built by onCreate at this version directly.
     */
    public static final int GGCORE_VERSION = 2;
    public static final String GGCORE_DB = "ggcore.db";


    public GGDungoenMaster() {
        // The context is the agent's game activity, read when the helper is built.
        super(GreedyGameAgent.gameActivity, GGCORE_DB, null, GGCORE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not exist yet, and already includes the queued column,
        // so no upgrade step follows it.
        db.execSQL(GGEVENTLOG_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database lacks queued. It gains the column with default 0, which leaves
        // every existing row selectable for sync.
        if(oldVersion==1){
            db.execSQL(GGEVENTLOG_ALTER1_2);
        }
    }





    public synchronized boolean insertEvent(String event, long created){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(GGEventLogContract.GGEventEntry.EVENT,event);
        values.put(GGEventLogContract.GGEventEntry.CREATEDAT,created);
        // insert returns -1 instead of throwing when a row breaks a constraint, such as a repeat
        // of (event, createdat), so the method then returns false.
        long row = db.insert(GGEventLogContract.GGEventEntry.TABLE,null,values);
        GGLogger.getLogger().i("[17.0.2] DeathStarDB inserting event:" + event+"created" + created);

        db.close();
        return row != -1;
    }


    public synchronized boolean updateSyncEventSynced(int id,long created,long syncedat){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(GGEventLogContract.GGEventEntry.SYNCEDAT,syncedat);
        values.put(GGEventLogContract.GGEventEntry.QUEUED,0);
        // The syncedat = 0 condition makes the first sync time stick, so a later call for a row
        // already synced changes nothing. The method returns true whether or not a row matched.
        db.update(GGEventLogContract.GGEventEntry.TABLE, values, GGEventLogContract.GGEventEntry._ID + "=" +id+
                        " AND "+ GGEventLogContract.GGEventEntry.CREATEDAT+"="+created+
                        " AND "+ GGEventLogContract.GGEventEntry.SYNCEDAT+"=0"
                ,null);
        GGLogger.getLogger().i("[17.0.3] DeathStarDB syncing eventID: " + id + " syncedat: "+ syncedat);

        db.close();
        return true;
    }


    public synchronized boolean updateSyncEventTries(int id, long created){
        SQLiteDatabase db = this.getWritableDatabase();

        // Adds one in SQL, so a row with tries 2 ends at 3 without being read first; queued and
        // syncedat are left as they are.
        String updateQuery = "UPDATE "+GGEventLogContract.GGEventEntry.TABLE+
        " SET "+ GGEventLogContract.GGEventEntry.TRIES+"="+GGEventLogContract.GGEventEntry.TRIES+"+1"+
                " WHERE "+ GGEventLogContract.GGEventEntry._ID + "=" +id+
                " AND "+ GGEventLogContract.GGEventEntry.CREATEDAT +"="+created;

        db.execSQL(updateQuery);

        GGLogger.getLogger().i("[17.0.4] DeathStarDB incrementing tries with id: " + id + " createdat: "+ created);

        db.close();
        return true;
    }


    /**
     * Counts every row in the table by loading them all into a cursor and taking its size.
     */
    public synchronized int getCount(String event, int created) {
        String countQuery = "SELECT * from "+ GGEventLogContract.GGEventEntry.TABLE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }





    /**
     * Runs the not-synced query and closes the cursor without reading any row, then returns true.
     */
    public synchronized boolean getAllEventsNotSynced(){
        String selectQuery = "SELECT * from "+ GGEventLogContract.GGEventEntry.TABLE+
                " WHERE "+ GGEventLogContract.GGEventEntry.SYNCEDAT +"="+"0";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        cursor.moveToFirst();
        cursor.close();
        db.close();


        return true;
    }
    /**
     * Logs one line per row with all six columns and returns true.
     */
    public synchronized boolean getAllEvents(){

        String selectQuery = "SELECT * from "+ GGEventLogContract.GGEventEntry.TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);



        cursor.moveToFirst();

        for(int cursorpos=0;cursorpos<cursor.getCount();cursorpos++){
            int id = cursor.getInt(cursor.getColumnIndex(GGEventLogContract.GGEventEntry._ID));
            long created = cursor.getLong(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.CREATEDAT));
            long synced = cursor.getLong(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.SYNCEDAT));
            int count = cursor.getInt(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.TRIES));
            String event = cursor.getString(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.EVENT));
            int queued = cursor.getInt(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.QUEUED));

            String eventLine = id + " created:" + created +" synced:"+ synced + " count:"+count + " event:" + event + " queued:"+ queued;
            GGLogger.getLogger().i(eventLine);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return true;
    }

    /**
     * type "all" selects rows with createdat strictly between after and before and queued 0, and
     * "notsynced" also requires syncedat 0. With after 100 and before 200, createdat 101 to 199
     * qualify. The '0' literals compare equal to integer 0 because these columns have integer
     * affinity. Under "all", a synced row whose queued is back at 0 is selected again.
     */
    public synchronized ArrayList<SyncObject> getDeathStarSyncEvents(String type, long after, long before){



        String selectQuery = null;

        if(type.equals("all"))
            selectQuery="SELECT * from "+ GGEventLogContract.GGEventEntry.TABLE+ " WHERE " +
                    "((" +
                    GGEventLogContract.GGEventEntry.CREATEDAT+">"+after+") AND (" + GGEventLogContract.GGEventEntry.CREATEDAT +
                    " < " + before+") AND (" +
                    GGEventLogContract.GGEventEntry.QUEUED+"="+"'0'))";

         else if(type.equals("notsynced"))
            selectQuery="SELECT * from "+ GGEventLogContract.GGEventEntry.TABLE+ " WHERE ("+
				  "(" +
                    GGEventLogContract.GGEventEntry.CREATEDAT+">"+after+") AND (" + GGEventLogContract.GGEventEntry.CREATEDAT +
                    " < "+before +
                    ") AND "+
                    GGEventLogContract.GGEventEntry.SYNCEDAT+ "='0' AND " +
                    GGEventLogContract.GGEventEntry.QUEUED+ "='0') ";
        

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        ArrayList<SyncObject> arrayRet= new ArrayList<SyncObject>();
        for(int cursorpos=0;cursorpos<cursor.getCount();cursorpos++){
            int id = cursor.getInt(cursor.getColumnIndex(GGEventLogContract.GGEventEntry._ID));
            long created = cursor.getLong(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.CREATEDAT));
            long synced = cursor.getLong(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.SYNCEDAT));
            int count = cursor.getInt(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.TRIES));
            String event = cursor.getString(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.EVENT));

           String eventLine = "TOSYNC"+ id + " created:" + created +" synced:"+ synced + " count:"+count + " event:" + event + " queue:"+
                    cursor.getString(cursor.getColumnIndex(GGEventLogContract.GGEventEntry.QUEUED));


            GGLogger.getLogger().i(eventLine);

            SyncObject syncObject = new SyncObject(id,event,created,synced,count);
            //UPDATE to queued = true.
		
		
            String updateQuery = "UPDATE "+GGEventLogContract.GGEventEntry.TABLE+
                    " SET "+ GGEventLogContract.GGEventEntry.QUEUED+"=1"+
                    " WHERE "+ GGEventLogContract.GGEventEntry._ID + "=" +id;

            ContentValues values = new ContentValues();

            values.put(GGEventLogContract.GGEventEntry.QUEUED,1);
            // Each returned row is set to queued = 1 before the cursor moves on, so later runs
            // skip it until updateSyncEventSynced or updateQueueToDefault sets it back to 0.
            db.update(GGEventLogContract.GGEventEntry.TABLE, values, GGEventLogContract.GGEventEntry._ID + "=" +id,null);

            arrayRet.add(syncObject);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return arrayRet;
    }

    //only one function to use to clear both sync and unsync events
    public synchronized int clearDeathStar(String type,long after, long before){

        // "all" deletes every row created strictly inside the window, and "synced" deletes only
        // those with a non-zero syncedat. The method always returns 1, not the number of rows
        // deleted.
        String deleteQuery = null;

        if(type.equals("all"))
            deleteQuery="DELETE from "+ GGEventLogContract.GGEventEntry.TABLE+ " WHERE "+"((" +
                    GGEventLogContract.GGEventEntry.CREATEDAT+">"+after+") AND (" + GGEventLogContract.GGEventEntry.CREATEDAT+
                    " < "+before +"))";

        else if(type.equals("synced"))
            deleteQuery="DELETE from "+ GGEventLogContract.GGEventEntry.TABLE+ " WHERE "+
                    "((" +GGEventLogContract.GGEventEntry.CREATEDAT+">"+after+") AND (" + GGEventLogContract.GGEventEntry.CREATEDAT +
                    " < "+before +
                    ") AND "+
                    GGEventLogContract.GGEventEntry.SYNCEDAT+ "!=0) ";

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery);

        db.close();


        return 1;
    }


    public synchronized boolean updateQueueToDefault(){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQuery = "UPDATE "+GGEventLogContract.GGEventEntry.TABLE+
                " SET "+ GGEventLogContract.GGEventEntry.QUEUED+"= '0'";
        // Clears the queued flag on every row, whatever its sync state.
        db.execSQL(updateQuery);
        db.close();
        return true;
    }
}
