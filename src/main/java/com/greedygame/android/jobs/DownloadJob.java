/*
 * Splits a fetch of several units into one UnitDownloadJob per unit on the shared GreedyJobManager
 * queue, and turns their per-unit results into progress and completion calls on one listener. The
 * counters are static, so every DownloadJob shares them and a new instance resets them; only one
 * batch's counts are kept at a time.
 */
package com.greedygame.android.jobs;

import android.annotation.SuppressLint;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.RecordDurationSingleton;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.logger.GGLogger;
import com.path.android.jobqueue.Params;

import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class DownloadJob {
    private String units[] = null;
    private boolean isDownloadByPath = true;
    private String inComingTheme = null;
    private DownloadListenerInterface ggListner = null;
    static int unitCount = 0;
    static int unitDownloadCount = 0;

    public DownloadJob(String[] _units, GreedyGameAgent.FETCH_TYPE _fetchType
            , DownloadListenerInterface _ggListner) {
        units = _units;
        ggListner = _ggListner;
        inComingTheme = GlobalSingleton.getInstance().getIncomingTheme();
        unitCount = units.length;
        unitDownloadCount = 0;

        // Any fetch type other than DOWNLOAD_BY_ID keeps the field's default, download by path.
        if (_fetchType == GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_ID) {
            isDownloadByPath = false;
        } else if (_fetchType == GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_PATH) {
            isDownloadByPath = true;
        }
    }

    public void execute() throws UnsupportedEncodingException {

        // With an empty units array nothing is queued and the listener is never called.
        for (int i = 0; i < units.length; i++) {
            UDInterfaceJob unitDInterface = new UDInterfaceJob();
            // Each unit job is kept out of persistent storage and waits for a network connection
            // before it runs.
            Params param = new Params(10);
            param.setPersistent(false);
            param.setRequiresNetwork(true);
            UnitDownloadJob udt = new UnitDownloadJob(units[i], inComingTheme, isDownloadByPath, unitDInterface, param);
            GreedyJobManager.getInstance().addJob(udt);
        }
    }

    /**
     * Each unit job gets its own instance, and all of them read the shared static counters.
     */
    class UDInterfaceJob implements UnitDownloadJob.UnitDownloadListenerInterface {
        @Override
        public void onDone(boolean success) {

            // A failed unit is reported at once. Otherwise completion is reported only once
            // unitDownloadCount equals unitCount; before that, progress is a percentage: 2 of 5
            // gives 40.0.
            if (!success || unitCount == unitDownloadCount) {
                ggListner.onDone(success);
                // The download is timed only when InitJob found a download object among the events
                // in the init response.
                if (success && GlobalSingleton.getInstance().getDownloadEventFlag()) {
                    RecordDurationSingleton.getInstance().downloadComplete();
                    GGLogger.getLogger().i("[2.3.4] DownloadEventReportTask ");
                }

                GGLogger.getLogger().i("[3.1.4] unitCount ="
                        + unitCount + "downloaded = " + unitDownloadCount);
            } else {
                ggListner.onProgress(unitDownloadCount * 100f / unitCount);
                GGLogger.getLogger().i("[3.1.3] unitCount ="
                        + unitCount + "downloaded = " + unitDownloadCount);
            }

        }
    }

    public static interface DownloadListenerInterface {
        public void onProgress(float percent);

        public void onDone(boolean success);
    }
}
