/*
 * Builds a gg_download event carrying the current theme id and the time since the process started.
 * It hands the event to the report queue as a persistent job, so the record is queued once every
 * unit is on disk.
 */
package com.greedygame.android.helper;

import android.os.Process;
import android.os.SystemClock;
import android.util.Pair;

import com.greedygame.android.jobqueue.GreedyReportEventJobManager;
import com.greedygame.android.jobs.ReportEventJob;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports how long the game waited, from its start, until all units were on disk.
 */
public class RecordDurationSingleton {

    private static RecordDurationSingleton instance = null;

    private RecordDurationSingleton() {
    }

    public static synchronized RecordDurationSingleton getInstance() {
        if (instance == null) {
            instance = new RecordDurationSingleton();
        }
        return instance;
    }

    public void downloadComplete() {
        // Both clocks count from boot, so the difference is the process's age. For example, a
        // start at 12000 ms and a call at 15500 ms give 3500.
        long duration = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        List<Pair<String, String>> params = new ArrayList<>();
        // The theme is null if the init response has not set it yet.
        params.add(new Pair<String, String>("theme_id", GlobalSingleton.getInstance().getIncomingTheme()));
        params.add(new Pair<String, String>("duration", String.valueOf(duration)));

        Params param = new Params(10);
        // Persistent, unlike the beacon jobs. The pairs travel in API.value, which is transient
        // and written by the job serializer.
        param.setPersistent(true);
        param.setRequiresNetwork(true);
        GreedyReportEventJobManager.getInstance().addJob(
                new ReportEventJob(GreedyAPI.apiEvent("gg_download", params), param));
    }
}
