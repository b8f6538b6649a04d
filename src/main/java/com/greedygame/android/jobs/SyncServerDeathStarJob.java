/*
 * Posts a batch of stored events to the server and updates their database rows according to the
 * outcome. The batch is held as a JSON payload with a "ds_array" list. onRun acts only when the
 * API name is DEATHSTAR, and the listeners read each entry's "_id" and "createdat" to find its
 * row. On success each row is marked synced with the current time; on error each row's try count
 * is raised, so the database holds the retry state between runs.
 */
package com.greedygame.android.jobs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;
import com.greedygame.android.sql.GGDungoenMaster;
import com.path.android.jobqueue.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncServerDeathStarJob extends GGJob {

    /**
     * Working copy of the API URL; its spaces are escaped before the request is built.
     */
    private String urlString = null;
    private String jsonObj;
    private long timeStamp;


    public SyncServerDeathStarJob(GreedyAPI.API sync_api, Params jobParams) {
        super(sync_api, jobParams);
        timeStamp = System.currentTimeMillis();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GGLogger.getLogger().i("[17.1.0]EventReportTask-OnRun" + getAPI().url + "status ");
        try {
            urlString = getAPI().url;
            // A null URL or any API name other than DEATHSTAR leaves the job doing nothing, with
            // statusCode unchanged.
            if (urlString != null)
            {
                jsonObj = getAPI().jsonObj;
                final NetworkHandler netHandler = new NetworkHandler();

                // Deathstar events are posted to the server
                if (getAPI().name == GreedyAPI.NAME.DEATHSTAR) {
                    // Fails early if the API payload is not valid JSON
                    new JSONObject(getAPI().jsonObj);
                    urlString = urlString.replace(" ", "%20");

                    // Request a string response from the provided URL.
                    // POST request to the server.
                    GreedyStringRequest myReq = new GreedyStringRequest(Request.Method.POST, urlString,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    GGLogger.getLogger().i("[17.1.1]DEATHSTAR EventReportTask" + getAPI().url + "status " + response);
                                    // statusCode is set before parsing, so the job counts as
                                    // finished even if marking the rows fails below.
                                    statusCode = FINISHED;

                                    // On success, mark the sent events as synced
                                    JSONArray arr = new JSONArray();
                                    try {
                                        JSONObject sendJson = new JSONObject(getAPI().jsonObj);
                                        arr = sendJson.getJSONArray("ds_array");
                                        // Rows are matched by both id and creation time. A
                                        // malformed entry stops the loop, which leaves earlier
                                        // rows marked synced and later ones unmarked.
                                        for (int i = 0; i < arr.length(); i++) {
                                            sendJson = arr.getJSONObject(i);
                                            int id = sendJson.getInt("_id");
                                            long ts = sendJson.getLong("createdat");
                                            final GGDungoenMaster ggDB = GlobalSingleton.getGgDBInstance();
                                            ggDB.updateSyncEventSynced(id,ts,System.currentTimeMillis());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GGLogger.getLogger().i("[17.1.2]DeathStarEventReportTask" + "status " + error.getMessage());
                            // On failure, each row listed under "ds_array" gets its try count
                            // raised. A parse error stops the loop partway.
                            JSONArray arr = new JSONArray();
                            try {

                                JSONObject sendJson = new JSONObject(getAPI().jsonObj);
                                arr = sendJson.getJSONArray("ds_array");
                                for (int i = 0; i < arr.length(); i++) {
                                    sendJson = arr.getJSONObject(i);
                                    int id = sendJson.getInt("_id");
                                    long ts = sendJson.getLong("createdat");
                                    final GGDungoenMaster ggDB = GlobalSingleton.getGgDBInstance();
                                    ggDB.updateSyncEventTries(id, ts);
                                    // statusCode is reset only inside the loop, so after an error
                                    // an empty "ds_array" leaves it unchanged.
                                    statusCode = NOTINITIALIZED;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    });
                    myReq.setCustomHeaders("http.useragent", System.getProperty("http.agent"));
                    netHandler.setGreedyHeader2(myReq);
                    myReq.setCustomHeaders("Accept", "application/json");
                    myReq.setCustomHeaders("Content-type", "application/json");
                    // Volley's DefaultRetryPolicy with a 10 second initial timeout, one retry and
                    // a backoff multiplier of 1.
                    myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
                    myReq.setShouldCache(false);
                    // The whole payload, parsed and serialized again, is sent as the "deathstar"
                    // parameter.
                    myReq.setParams("deathstar", new JSONObject(getAPI().jsonObj).toString());
                    VolleyManager.getInstance().getRequestQueue().add(myReq);

                }

            }
        } catch (Exception e) {
            // Exceptions while building or queuing are only logged; no row is updated in that
            // case, because the listeners never run.
            GGLogger.getLogger().e("[6.3] Error in http connection " + e.toString(), e);
        }


    }

    @Override
    protected void onCancel() {

    }
}
