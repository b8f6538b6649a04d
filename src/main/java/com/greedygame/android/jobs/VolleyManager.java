/*
 * Lazily makes one Volley RequestQueue and returns it to every caller.
 */
package com.greedygame.android.jobs;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.greedygame.android.GreedyGameAgent;

/**
 * The SDK's one Volley queue.
 */
public class VolleyManager {

    private static VolleyManager instance = null;
    private RequestQueue requestQueue = null;

    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Needs GreedyGameAgent.gameActivity to be set by init first. The queue keeps the
            // context of that first call.
            requestQueue = Volley.newRequestQueue(GreedyGameAgent.gameActivity);
        }
        return requestQueue;
    }
}
