/*
 * Builds and queues one Volley POST that reports an event described by the job's API object. onRun
 * picks one of two paths by the API name. The beacon path escapes the URL, appends each listed
 * parameter through NetworkHandler.addParams and may attach the whole payload. The general path
 * posts the raw URL with a timestamp, a retry count and key-value pairs. Responses arrive later
 * through the listeners, which set the inherited statusCode, so onRun returns before the outcome
 * is known.
 */
package com.greedygame.android.jobs;

import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;
import com.path.android.jobqueue.Params;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportEventJob extends GGJob implements Serializable{

    /**
     * Working copy of the URL; on the beacon path it is rewritten with escaped spaces and appended
     * parameters before the request is built.
     */
    private String urlString = null;
    /**
     * Raw JSON payload string read from the API on each run and parsed again wherever an object is
     * needed.
     */
    private String jsonObj;
    /**
     * Only the value 1 adds the extra header on the beacon path; the second constructor leaves it
     * at 0.
     */
    private int useHeader = 0;
    /**
     * Creation time in milliseconds, set once in the constructor, so the "ts" parameter stays the
     * same across later runs of the same job.
     */
    private long timeStamp;
    /**
     * JSONArray itself is not Serializable, so the parameter names are kept in string form and
     * parsed back in onRun.
     */
    private String params;
    /**
     * Static counter raised only by the second constructor and shared by every instance in the
     * process.
     */
    public static int testNumId = 0;

    public ReportEventJob(GreedyAPI.API beacon_api,int header, JSONArray params, Params jobParams) {
        super(beacon_api,jobParams);
        timeStamp = System.currentTimeMillis();
        useHeader = header;
        this.params = params.toString();

    }


    /**
     * Leaves params null and useHeader at 0; only the beacon branch of onRun reads them.
     */
    public ReportEventJob(GreedyAPI.API sync_api, Params jobParams) {
        super(sync_api,jobParams);
        testNumId++;

        timeStamp = System.currentTimeMillis();
    }

    @Override
    protected void onCancel() {

    }
    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {
        try {
            urlString = getAPI().url;
            // A null URL skips the whole run without sending anything or changing statusCode.
            if (urlString != null)
            {
                jsonObj = getAPI().jsonObj;
                final NetworkHandler netHandler = new NetworkHandler();

                if (getAPI().name == GreedyAPI.NAME.BEACON_EVENT) {

                    JSONArray param = new JSONArray(params);
                    // Fails early if the API payload is not valid JSON
                    new JSONObject(getAPI().jsonObj);
                    // Example: a URL containing "a b" becomes "a%20b"; no other characters are
                    // escaped here.
                    urlString = urlString.replace(" ", "%20");
                    // An empty array adds no "?".
                    if (param.length() != 0){
                        if (!urlString.endsWith("?")) {
                            urlString += "?";
                        }
                    }

                    // A fresh JSONObject is parsed from the payload for each name, and the URL
                    // that addParams returns replaces the working URL before the next name is
                    // added.
                    for (int i = 0; i < param.length(); i++) {
                        JSONObject jobj = new JSONObject(jsonObj);
                        String parameter = param.getString(i);
                        urlString = netHandler.addParams(parameter, urlString, jobj);
                    }

                    // POST request to the server.
                    GreedyStringRequest myReq = new GreedyStringRequest(Request.Method.POST, urlString,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    GGLogger.getLogger().i("[11.6.0] BeaconEventReportTask Success" + getAPI().url + "status " + response);
                                    statusCode = FINISHED;
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GGLogger.getLogger().i("[11.6.1] BeaconEventReportTask Errorstatus " + error.getMessage());
                            statusCode = NOTINITIALIZED;
                        }
                    });
                    myReq.setCustomHeaders("http.useragent", System.getProperty("http.agent"));
                    if (useHeader == 1){
                        netHandler.setGreedyHeader2(myReq);
                    }
                    myReq.setCustomHeaders("Accept", "application/json");
                    myReq.setCustomHeaders("Content-type", "application/json");
                    JSONObject jsonObject = new JSONObject(jsonObj);
                    // getInt throws if "b_verbosity" is missing or not a number; the outer catch
                    // then logs it and the request is never queued.
                    int verbosity = jsonObject.getInt("b_verbosity");
                    // At verbosity 2 the full payload is sent as the "beacon" parameter; at other
                    // levels only the URL parameters are sent.
                    if (verbosity == 2){
                            myReq.setParams("beacon", jsonObject.toString());
                    }
                    VolleyManager.getInstance().getRequestQueue().add(myReq);
                }
                else{
                // Request a string response from the provided URL.
                // POST request to the server.

                    GreedyStringRequest myReq = new GreedyStringRequest(Request.Method.POST, getAPI().url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    GGLogger.getLogger().i("[10.4]EventReportTask" + getAPI().url   + "status " + response);
                                    statusCode = FINISHED;
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // This error path leaves statusCode as it was, unlike the beacon error
                            // listener.
                            GGLogger.getLogger().i("[10.4]EventReportTask" + "status " + error.getMessage());
                        }
                    });

                    // Unlike the beacon path, this path always adds the header, posts the
                    // unescaped API URL and turns caching off.
                    netHandler.setGreedyHeader2(myReq);

                    myReq.setParams("ts",String.valueOf(timeStamp));
                    // Sends the inherited retry counter as it stands when the request is built.
                    myReq.setParams("retry",String.valueOf(retryCount));
                    myReq.setShouldCache(false);
                    if (getAPI().value != null) {
                        for (Pair<String, String> pair : getAPI().value) {
                            myReq.setParams( pair.first, pair.second);
                        }
                    }

                    // Add the request to the RequestQueue.
                    VolleyManager.getInstance().getRequestQueue().add(myReq);

                }
            }
        } catch (Exception e) {
            // Exceptions thrown while building or queuing the request are only logged and not
            // rethrown, and no listener runs for them.
            GGLogger.getLogger().e("[6.3] Error in http connection " + e.toString(), e);
        }
    }
}
