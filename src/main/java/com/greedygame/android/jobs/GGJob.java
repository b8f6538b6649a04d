/*
 * Base class for the agent's queued network jobs. It holds the request API, a status taken from
 * the PENDING to FINISHED constants, the theme current at creation, and a retry count. Subclasses
 * send their request in onRun and set status to FINISHED from their callbacks; cancel only marks
 * the job and does not stop work already started.
 */
package com.greedygame.android.jobs;

import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.net.MalformedURLException;
import java.net.URL;

abstract class GGJob extends Job {
    public static int PENDING = 0;
    public static int RUNNING = 1;
    public static int CANCELLED = 2;
    public static int FINISHED = 3;
    public static int NOTINITIALIZED = -1;
    public GreedyAPI.API api = null;
    public int status = GGJob.NOTINITIALIZED;
    String inComingTheme = null;
    boolean isCancelled = false;
    protected int statusCode = 0;
    protected int retryCount = 0;
    public GGJob(Params param) {
        super(param);
    }

    /**
     * Copies another job's state, including its status and retry count, under new queue
     * parameters.
     */
    public GGJob(GGJob job, Params param) {
        super(param);
        api = job.api;
        status = job.getStatus();
        isCancelled = job.isCancelled;
        inComingTheme = job.inComingTheme;
        retryCount = job.getRetryCount();
    }

    public GGJob(GreedyAPI.API _api, Params param) {
        super(param);
        api = _api;
        status = PENDING;
        isCancelled = false;
        // The theme is read once here, so later theme changes do not affect this job.
        inComingTheme = GlobalSingleton.getInstance().getIncomingTheme();
    }

    /**
     * Returns false once the job is FINISHED. Otherwise it marks the job cancelled and returns
     * true, even if it was already cancelled.
     */
    public boolean cancel() {
        boolean result = true;
        if (status != FINISHED) {
            status = CANCELLED;
            isCancelled = true;
        } else {
            result = false;
        }
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getRetryCount(){
        return retryCount;
    }

    public void incrementRetryCount(){
        retryCount++;
    }

    public GreedyAPI.API getAPI() {
        return api;
    }

    /**
     * Returns null when there is no API or its url is not a valid URL.
     */
    public URL getURL() {
        URL url = null;
        if (api != null) {
            try {
                url = new URL(api.url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                GGLogger.getLogger().i(e.getMessage());
                url = null;
            }
        }
        return url;
    }

    /**
     * A job that throws has met what it could not handle itself (a failed local write, a request
     * that could not be set up): the queue runs it again, up to its retry limit.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    public interface onUnitTaskDone {
        public void onDone(BannerContent bannerContent);
    }

}
