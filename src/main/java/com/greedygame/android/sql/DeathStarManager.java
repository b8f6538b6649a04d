/*
 * Uploads the event log to a server in batches, driven by a JSON config. setValues reads the sync
 * filter, time window, upload URL, batch size and an optional clean-up rule into static fields. It
 * then resets every row's queued flag, runs the clean-up if one is set, and starts a timer that
 * calls startDeathStarSyncing once a minute. Each sync pulls matching rows from GGDungoenMaster,
 * which marks them queued, and queues one network job per batch.
 */
package com.greedygame.android.sql;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.SyncObject;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.SyncServerDeathStarJob;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeathStarManager {

    private static DeathStarManager dsm = null;
    /**
     * type decides which rows are sent and clean_type which rows are deleted; a null clean_type
     * means no clean-up.
     */
    private static String type = "all", clean_type = null;
    private static String notsyncedflag = "notsynced", allflag = "all", syncedflag = "synced";
    /**
     * Window bounds are exclusive, so the defaults take any createdat from 1 up to Long.MAX_VALUE
     * - 1.
     */
    private static long after = 0, before = Long.MAX_VALUE, clean_after = 0, clean_before = Long.MAX_VALUE;
    private static String url = "http://api.sdk.example/v1.5/YOUR_GAME_ID/deathstar";
    /**
     * One event per request unless the config sets a batch size.
     */
    private static int batch = 1;

    public void setValues(JSONObject dsmJson) {
        JSONObject cleanJson = null;
        try {
            // A missing type falls back to "notsynced", not to the initial "all", and a missing
            // url gets a default. Other missing keys keep whatever value they had before.
            if (dsmJson.has("type")) {
                type = dsmJson.getString("type");
            } else {
                type = notsyncedflag;
            }
            if (dsmJson.has("after")) {
                after = dsmJson.getLong("after");
            }
            if (dsmJson.has("before")) {
                before = dsmJson.getLong("before");
            }
            if (dsmJson.has("clean")) {
                cleanJson = dsmJson.getJSONObject("clean");
            }
            if (dsmJson.has("url")) {
                url = dsmJson.getString("url");
            }else{
                url= GreedyAPI.getApiBase() + "/" + GlobalSingleton.getInstance().getGameId() + "/deathstar";
            }
            if (dsmJson.has("batch")) {
                batch = dsmJson.getInt("batch");
            }

            if (cleanJson != null && cleanJson.has("type")) {

                clean_type = cleanJson.getString("type");

                // Only "all" and "synced" are kept, the two types clearDeathStar handles; any
                // other value turns clean-up off.
                if (!(clean_type.equals(allflag) || clean_type.equals(syncedflag))) {
                    clean_type = null;
                }

            }

            if (cleanJson != null && cleanJson.has("after")) {
                clean_after = cleanJson.getLong("after");
            }

            if (cleanJson != null && cleanJson.has("before")) {
                clean_before = cleanJson.getLong("before");
            }

        } catch (JSONException e) {
            // A bad value stops parsing at that key. Fields read before it stay changed, and the
            // database steps below still run.
            e.printStackTrace();
        }


        GGDungoenMaster ggDB = GlobalSingleton.getGgDBInstance();
        // The sync query only takes rows with queued = 0, so rows left queued from an earlier run
        // would otherwise never be picked again.
        ggDB.updateQueueToDefault();

        if (clean_type != null) {
            startDeathStarClearing();

        }



        Timer timer = new Timer();
        // The first run starts right away, then repeats every 60,000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (type != null) {
                    startDeathStarSyncing();

                }

            }

        }, 0, 1 * 60 * 1000);//sync every minute



    }

    private DeathStarManager() {

    }

    public static DeathStarManager getInstance()  {

        if (dsm == null) {
            dsm = new DeathStarManager();
        }
            return dsm;


    }

    public void startDeathStarSyncing() {

        GGDungoenMaster ggDB = GlobalSingleton.getGgDBInstance();
        ArrayList<SyncObject> syncEvents = ggDB.getDeathStarSyncEvents(type, after, before);
        JSONObject sendJson;
        JSONArray ar = new JSONArray();
        int count = 0;
        for (SyncObject sync : syncEvents) {
            //sync this event

            try {
                JSONObject jsonObjectDeathStar = new JSONObject();
                jsonObjectDeathStar.put("event", sync.getEvent());
                jsonObjectDeathStar.put("createdat", sync.getCreated());
                jsonObjectDeathStar.put("syncedat", sync.getSynced());
                jsonObjectDeathStar.put("tries", sync.getCount());
                jsonObjectDeathStar.put("_id", sync.getId());

                ar.put(jsonObjectDeathStar);

                // With batch 3 and seven events, requests go out after the 3rd, 6th and 7th
                // events. With batch 0 or below, count never matches, so everything goes in one
                // request at the last event. An empty list sends nothing.
                count++;
                // A last, partial batch is sent too.
                if (count == batch || sync == syncEvents.get(syncEvents.size() - 1)) {
                    //send a batch of events to the server
                    sendJson = new JSONObject();
                    sendJson.put("ds_array", ar);


                    GreedyAPI.API deathstar_api = GreedyAPI.apiDeathStar(url, sendJson);
                    // Priority 10, kept across restarts, and held until a network is available.
                    Params param = new Params(10);
                    param.setPersistent(true);
                    param.setRequiresNetwork(true);
                     SyncServerDeathStarJob task = new SyncServerDeathStarJob(deathstar_api, param);
                    GreedyJobManager.getInstance().addJob(task);

                    //restart the count and the batch
                    count = 0;
                    ar = new JSONArray();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    public void startDeathStarClearing() {

        GGDungoenMaster ggDB = GlobalSingleton.getGgDBInstance();
        ggDB.clearDeathStar(clean_type, clean_after, clean_before);

        GGLogger.getLogger().i("Clearing death star");


    }

}
