/*
 * Fetches the campaign configuration at start-up and spreads it across the agent's singletons.
 * Constructing the job also queues a persistent init record on GreedyJobManager. onRun then sends
 * a GET through the shared Volley queue, and onSuccess stores the theme id, the beacons, the
 * download and cached event flags and the deathstar settings before telling the listener the
 * outcome. Both the response and error paths end in a call to apiListner.onDone with true or
 * false.
 */
package com.greedygame.android.jobs;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.beacons.BeaconManager;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.CampaignUrl;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;
import com.greedygame.android.sql.DeathStarManager;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitJob extends GGJob{
    IInitListner2 apiListner = null;
    /**
     * This boolean hides GGJob's int status, so inside this class status is the success result and
     * the inherited job status is never changed.
     */
    boolean status;

    public InitJob(String gameId, Activity _launcherActivity, IInitListner2 _apiInterface, Params param) {
        super(GreedyAPI.init(CampaignUrl.getInitUrlParams()), param);
        apiListner = _apiInterface;

        // The init record is persistent and needs no network, so it is kept across restarts and
        // can run without a connection.
        Params syncParams = new Params(1);
        syncParams.setPersistent(true);
        syncParams.setRequiresNetwork(false);
        // The record is stamped with the construction time, before the request is sent.
        SyncJobDB syncJobDB = new SyncJobDB("init", System.currentTimeMillis(),syncParams);
        GGLogger.getLogger().i("[17.0] DeathStarDB event : init");
        GreedyJobManager.getInstance().addJob(syncJobDB);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable{
        startTask();
    }

    @Override
    protected void onCancel() {

    }

    /**
     * A failed request, or a response that is not valid JSON, tells apiListner false.
     */
    public void startTask() throws IOException, URISyntaxException {
        status = true;
        GGLogger.getLogger().i("[1.1] Fetching campaign from = " + getAPI().url);

        NetworkHandler netHandler = new NetworkHandler();
        // startTask returns as soon as the request is queued; the two Volley listeners run later.
        GreedyStringRequest myReq = new GreedyStringRequest(Request.Method.GET, getAPI().url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = false;
                    apiListner.onDone(status);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GGLogger.getLogger().i("Init Job ERROR");
                status = false;
                apiListner.onDone(status);
            }
        });
        myReq = netHandler.getForVolley(myReq);
        myReq.setPriority(Request.Priority.HIGH);
        // Ten-second initial timeout, up to ten retries, backoff multiplier 1.2.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 10, 1.2f));
        myReq.setShouldCache(false);
        VolleyManager.getInstance().getRequestQueue().add(myReq);
    }

    /**
     * A response without theme_id, or with a malformed events section, tells the listener false.
     */
    protected void onSuccess(String response) throws JSONException {
        // Reset so that a rerun of the job starts from success.
        status= true;

        final JSONObject jsonObj = new JSONObject(response);

        if (jsonObj.has("theme_id")) {
            try {
                String themeId = jsonObj.getString("theme_id");

                if (themeId != null) {
                    // The theme id is stored before the optional sections are read, so a later
                    // failure in events leaves it set even though the listener gets false.
                    GlobalSingleton.getInstance().setThemeId(themeId);

                }
                if(jsonObj.has("beacons")) {
                    JSONArray beacon = null;
                    try {
                        beacon = jsonObj.getJSONArray("beacons");
                        // A beacons value that is not an array is logged and skipped without
                        // changing the result.
                        BeaconManager.getInstance().setValues(beacon);

                    } catch (JSONException e) {
                        GGLogger.getLogger().e("[10.11] No Beacons Found" + e.toString());
                    }
                }else{
                    GGLogger.getLogger().e("[10.11] No Beacons Found");
                }

                if(jsonObj.has("events")){
                    // If "events" is not an object, the outer catch skips all event flags, and the
                    // listener is told false.
                    JSONObject events = jsonObj.getJSONObject("events");

                    if(events.has("download")) {

                        try {
                            JSONObject download = events.getJSONObject("download");
                            // Any JSON object under download, even an empty one, turns the
                            // download event flag on; a value that is not an object is only
                            // logged.
                            if (download != null) {
                                GlobalSingleton.getInstance().setDownloadEventFlag(true);
                            }
                        } catch (JSONException e) {
                            GGLogger.getLogger().e("[2.7] DownloadEventFlagNotFound : " + e.toString());
                        }
                    }else{
                        GGLogger.getLogger().e("[2.7] DownloadEventFlagNotFound : ");
                    }

                    if(events.has("cached")){

                        try {
                            // Only true sets the cached flag; false leaves any earlier value in
                            // place, since nothing here clears it.
                            boolean cachedEventFlag = events.getBoolean("cached");
                            if(cachedEventFlag){
                                GlobalSingleton.getInstance().setCachedEventFlag(true);
                            }
                        }catch (JSONException e) {
                            GGLogger.getLogger().e("[2.8] CachedEventFlagNotFound : " + e.toString());
                        }
                    }else{
                        GGLogger.getLogger().e("[2.8] CachedEventFlagNotFound  ");
                    }
                    if(events.has("deathstar")){

                        try {
                            JSONObject deathStarObj = events.getJSONObject("deathstar");
                            if(deathStarObj!=null){
                                // A deathstar value that is not an object is logged and skipped
                                // without changing the result.
                                DeathStarManager.getInstance().setValues(events.getJSONObject("deathstar"));
                            }
                        }catch (JSONException e) {
                            GGLogger.getLogger().e("[2.8] CachedEventFlagNotFound : " + e.toString());
                        }
                    }else{
                        GGLogger.getLogger().e("[2.8] CachedEventFlagNotFound  ");
                    }
                }
            } catch (JSONException e1) {
                GGLogger.getLogger().e("[2.9] Error in init response ", e1);
                status = false;
            }
        } else {
            GGLogger.getLogger().e("[2.9] Error in init response ");
            status = false;
        }
        apiListner.onDone(status);
    }

    public IInitListner2 getListener() {
        return apiListner;
    }

    /**
     * Receives true only when the response had a theme_id and either no events section or one that
     * is an object.
     */
    public interface IInitListner2 {
        public void onDone(Boolean success);
    }
}
