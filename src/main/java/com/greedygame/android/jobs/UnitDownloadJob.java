/*
 * Downloads one unit's file to its local path and reports the result to a parent job through
 * DownloadJob.UDInterfaceJob. The constructor builds the download API from the theme, the unit and
 * the path flag. onRun passes the URL, the target path and a DownloadListener to
 * NetworkHandler.download. Success reaches the parent through the listener's onDone, which also
 * raises the shared static DownloadJob.unitDownloadCount.
 */
package com.greedygame.android.jobs;

import com.greedygame.android.exceptions.FileCorruptException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnitDownloadJob extends GGJob {

    public class DownloadListener implements NetworkHandler.FileDownloadInterface{
        @Override
        public void progress(float fraction) {

        }

        @Override
        public void onDone() {

            // The counter is static and shared by every unit job, so it totals completions across
            // all units.
            DownloadJob.unitDownloadCount++;
            unitDInterface.onDone(true);
            GGLogger.getLogger().i(String.format("[10.4]Units Downloaded = %s", Integer.toString(DownloadJob.unitDownloadCount)));

        }
    }

    private String unitId = null;
    private DownloadJob.UDInterfaceJob unitDInterface = null;
    private String url = null;
    private boolean isDownloadByPath;

    public interface UnitDownloadListenerInterface {
        void onDone(boolean success);
    }

    /**
     * Building the API can throw UnsupportedEncodingException before the job object exists.
     */
    public UnitDownloadJob(String unit, String inComingTheme,boolean isDownloadByPath,DownloadJob.UDInterfaceJob unitDInterface, Params jobParams) throws UnsupportedEncodingException {
        super(GreedyAPI.nativeDelivery(inComingTheme,unit,isDownloadByPath), jobParams);
        this.isDownloadByPath = isDownloadByPath;
        unitId = unit;
        this.unitDInterface = unitDInterface;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            GGLogger.getLogger().i("[3.2] DownloadTask with units = " + DownloadJob.unitCount + " and theme =" + inComingTheme);
            try {
                NetworkHandler netHandler = new NetworkHandler();
                DownloadListener _dListener = new DownloadListener();

                // The target path is looked up in the global singleton by unit id.
                String out = GlobalSingleton.getInstance().getUnitLocalPath(unitId);
                url = getAPI().url;
                // statusCode takes whatever download returns. On FileCorruptException or
                // IOException it keeps its earlier value, and the parent is told of the failure.
                statusCode = netHandler.download(getAPI().url, out, _dListener);
            } catch (FileCorruptException e) {
                GGLogger.getLogger().e("[3.3] Mismatch in file length. Retrying..", e);
                unitDInterface.onDone(false);
            } catch (IOException e) {
                GGLogger.getLogger().e("[3.4] IOException while downloading.", e);
                unitDInterface.onDone(false);
            }
        } catch (Exception e) {
            // Any other exception is only logged, and the parent gets no result from this catch.
            GGLogger.getLogger().e("[3.5] Exception DownloadTask", e);
        }
    }

    @Override
    protected void onCancel() {

    }
}
