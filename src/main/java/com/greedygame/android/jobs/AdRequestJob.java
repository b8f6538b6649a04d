/*
 * Fetches the ad metadata for one unit and makes sure the unit's creative file is on disk before
 * reporting it. onRun sends a GET through the shared Volley queue. The JSON response names the
 * creative URL and its checksum, and the creative is downloaded on a new thread only when the
 * local file's MD5 differs. The listener then gets a BannerContent built from the response, or
 * null on failure, and status becomes FINISHED.
 */
package com.greedygame.android.jobs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.exceptions.FileCorruptException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.android.network.NetworkHandler;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestJob extends GGJob implements NetworkHandler.FileDownloadInterface {
    OnUnitTaskDone2 listner = null;
    String unitId = null;

    public AdRequestJob(String _unitId, OnUnitTaskDone2 _uTaskListener, Params param)
            throws UnsupportedEncodingException {
        // The URL is fixed at construction from the incoming theme and the unit id, so a later
        // theme change does not alter it.
        super(GreedyAPI.floatDelivery(GlobalSingleton.getInstance().getIncomingTheme(), _unitId), param);
        unitId = _unitId;
        listner = _uTaskListener;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        startTask();
    }

    @Override
    protected void onCancel() {

    }

    /**
     * Only queues the request and returns; the result arrives later through the listener. An error
     * while setting the request up is logged, and the listener is not called.
     */
    public void startTask() throws JSONException {
        try {
            GGLogger.getLogger().i("[4.2] Fetching Ad_head from = " + getAPI().url);

            NetworkHandler netHandler = new NetworkHandler();
            GreedyStringRequest myReq = new GreedyStringRequest(Request.Method.GET, getAPI().url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Initializing the object
                        final JSONObject jsonObj = new JSONObject(response);

                        // getString throws if creative or checksum is missing, which leads to the
                        // JSONException handler below and a null result.
                        final String creativeUrl = jsonObj.getString("creative");
                        String checksum = jsonObj.getString("checksum");

                        // Finding the file extension
                        String file = creativeUrl.substring(creativeUrl.lastIndexOf("/"));
                        String extension = file.contains(".") ? file.substring(file.indexOf(".")) : "";

                        //Getting the locapath
                        final String localpath = GlobalSingleton.getInstance()
                                .getUnitLocalPath(unitId + extension);
                        // The local path is added to the response so that the BannerContent built
                        // from it knows where the creative is stored.
                        jsonObj.put("localpath", localpath);

                        // getFileCheckSum returns null for a missing file, so a first fetch always
                        // takes the download branch.
                        String localChecksum = Utilities.getFileCheckSum(localpath);
                        GGLogger.getLogger().i("[4.4] localChecksum = " + localChecksum
                                + ", checksum = " + checksum);
                        //Checking the localchecksum for the file existence
                        if (checksum != null && checksum.equals(localChecksum)) {

                            // File is already downloaded, just call the callback
                            BannerContent bannerContent = new BannerContent(unitId, jsonObj);
                            listner.onDone(bannerContent);
                            status = GGJob.FINISHED;
                        } else {

                            // File needs to downloaded
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkHandler netHandler = new NetworkHandler();
                                    try {
                                        netHandler.download(creativeUrl, localpath, new NetworkHandler.FileDownloadInterface() {
                                            @Override
                                            public void progress(float fraction) {
                                                // Do nothing
                                            }

                                            @Override
                                            public void onDone() {
                                                BannerContent bannerContent = null;
                                                try {
                                                    // If the response cannot be turned into a
                                                    // BannerContent, the listener is still called, with
                                                    // null.
                                                    bannerContent = new BannerContent(unitId, jsonObj);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                listner.onDone(bannerContent);
                                                status = GGJob.FINISHED;
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        listner.onDone(null);
                                        status = GGJob.FINISHED;
                                    } catch (FileCorruptException e) {
                                        e.printStackTrace();
                                        listner.onDone(null);
                                        status = GGJob.FINISHED;
                                    }
                                }
                            });
                            t.start();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        listner.onDone(null);
                        status = GGJob.FINISHED;
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request tells the listener null, as a failed download does.
                @Override
                public void onErrorResponse(VolleyError error) {
                    listner.onDone(null);
                    status = GGJob.FINISHED;
                }
            });
            myReq = netHandler.getForVolley(myReq);
            myReq.setPriority(Request.Priority.HIGH);
            // Ten-second initial timeout and up to ten retries, with a backoff multiplier of 1.2
            // that lengthens the timeout on each retry.
            myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 10, 1.2f));
            // Caching is off, so each run asks the server again instead of reusing an earlier
            // response.
            myReq.setShouldCache(false);
            VolleyManager.getInstance().getRequestQueue().add(myReq);

        } catch (Exception e) {
            GGLogger.getLogger().e("[4.6] Error in http connection " + e.toString(), e);
        }
    }

    @Override
    public void progress(float fraction) {

    }

    @Override
    public void onDone() {

    }

    public interface OnUnitTaskDone2 {
        void onDone(BannerContent bannerContent);
    }

}
