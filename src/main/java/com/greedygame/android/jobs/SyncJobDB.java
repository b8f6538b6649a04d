/*
 * Stores one event name and its timestamp in the local database through the shared database
 * instance, with no network call.
 */
package com.greedygame.android.jobs;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.sql.GGDungoenMaster;
import com.path.android.jobqueue.Params;

public class SyncJobDB extends GGJob {


    private String event;
    private long ts;

    public SyncJobDB(String deathStarEvent, long timestamp, Params params) {
        super(params);
        event = deathStarEvent;
        ts = timestamp;
    }

    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {
        final GGDungoenMaster ggDB = GlobalSingleton.getGgDBInstance();
        GGLogger.getLogger().i("[17.0.1] Adding deathstar event DB");
        // The timestamp given at construction is stored, not the time the job runs.
        ggDB.insertEvent(event, ts);

    }

    @Override
    protected void onCancel() {

    }
}
