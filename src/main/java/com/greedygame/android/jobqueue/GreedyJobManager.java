/*
 * Gives the agent one shared job queue, created on first use with the game activity
 * GreedyGameAgent holds at that moment; later calls return the same queue.
 */
package com.greedygame.android.jobqueue;

import android.content.Context;

import com.greedygame.android.GreedyGameAgent;
import com.path.android.jobqueue.JobManager;

public class GreedyJobManager extends JobManager {

    private static GreedyJobManager mInstance = null;

    private GreedyJobManager(Context context) {
        super(context);
    }

    public static GreedyJobManager getInstance() {
        if (mInstance == null) {
            mInstance = new GreedyJobManager(GreedyGameAgent.gameActivity);
        }
        return mInstance;
    }
}
