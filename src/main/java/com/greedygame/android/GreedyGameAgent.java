package com.greedygame.android;

import android.app.Activity;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.DownloadJob;
import com.greedygame.android.jobs.InitJob;
import com.greedygame.android.logger.GGLogger;
import com.path.android.jobqueue.Params;

import java.io.UnsupportedEncodingException;

/**
 * The SDK's start. The game calls init once with its Activity, which becomes the context of the
 * job managers, the database and the stored settings.
 */
public class GreedyGameAgent {

    public static Activity gameActivity = null;

    public enum FETCH_TYPE {
        DOWNLOAD_BY_ID, DOWNLOAD_BY_PATH
    }

    /**
     * Fetches the campaign, then downloads the given units, telling the listener of the progress.
     * A failed init tells the listener false.
     */
    public static void init(Activity activity, String gameId, final String[] units,
                            final FETCH_TYPE fetchType, final DownloadJob.DownloadListenerInterface listener) {
        gameActivity = activity;
        GlobalSingleton.getInstance().setContext(activity);
        GlobalSingleton.getInstance().setGameId(gameId);

        // Not persistent: the listener it holds cannot be serialized.
        Params param = new Params(1);
        param.setPersistent(false);
        param.setRequiresNetwork(true);
        InitJob initJob = new InitJob(gameId, activity, new InitJob.IInitListner2() {
            @Override
            public void onDone(Boolean success) {
                if (success) {
                    try {
                        new DownloadJob(units, fetchType, listener).execute();
                    } catch (UnsupportedEncodingException e) {
                        GGLogger.getLogger().e("[1.2] DownloadJob", e);
                    }
                } else {
                    listener.onDone(false);
                }
            }
        }, param);
        GreedyJobManager.getInstance().addJobInBackground(initJob);
    }
}
