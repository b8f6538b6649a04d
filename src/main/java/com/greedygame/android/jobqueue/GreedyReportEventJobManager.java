/*
 * Gives report events a separate shared job queue, created on first use with GreedyGameAgent's
 * game activity at that moment. Its configuration stores jobs through GGReportEventJobSerializer
 * and uses the id report to keep this queue apart from the default one.
 */
package com.greedygame.android.jobqueue;

import android.content.Context;

import com.greedygame.android.GreedyGameAgent;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

public class GreedyReportEventJobManager extends JobManager {

    private static GreedyReportEventJobManager mInstance = null;

    public GreedyReportEventJobManager(Context context, Configuration config) {
        super(context, config);
    }

    public static GreedyReportEventJobManager getInstance() {
        if (mInstance == null) {
            Configuration.Builder builder = new Configuration.Builder(GreedyGameAgent.gameActivity);
            builder.jobSerializer(new GGReportEventJobSerializer());
            builder.id("report");
            mInstance = new GreedyReportEventJobManager(GreedyGameAgent.gameActivity,builder.build());
        }
        return mInstance;
    }
}
