/*
 * Turns each beacon object of a JSON array into a background ReportEventJob. The job gets an API
 * whose url is the beacon's url and whose jsonObj is the whole beacon text, plus the beacon's
 * header flag and its params array. The jobs are not persistent, need the network and run at
 * priority 5.
 */
package com.greedygame.android.beacons;

import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.ReportEventJob;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the beacons of the init response. Each beacon names its url, the params whose values it
 * carries and its b_verbosity; header 1 adds the SDK's header.
 */
public class BeaconManager {

    private static BeaconManager instance = null;

    public static synchronized BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public void setValues(JSONArray beacons) {
        // A beacon that is not an object or has no url throws JSONException, which is logged; the
        // loop then goes on to the next beacon.
        for (int i = 0; i < beacons.length(); i++) {
            try {
                JSONObject beacon = beacons.getJSONObject(i);
                GreedyAPI.API api = new GreedyAPI.API();
                api.url = beacon.getString("url");
                api.jsonObj = beacon.toString();
                api.name = GreedyAPI.NAME.BEACON_EVENT;
                JSONArray params = beacon.optJSONArray("params");

                Params param = new Params(5);
                param.setPersistent(false);
                param.setRequiresNetwork(true);
                // optInt gives 0 when header is missing, and a missing params array becomes an
                // empty one, so the job never receives a null array.
                GreedyJobManager.getInstance().addJobInBackground(new ReportEventJob(api,
                        beacon.optInt("header"), params != null ? params : new JSONArray(), param));
            } catch (JSONException e) {
                GGLogger.getLogger().e("[10.12] Bad beacon", e);
            }
        }
    }
}
