/*
 * A Volley StringRequest whose headers, form fields and priority are set before it is queued and
 * read back by Volley through the overridden getters. Priority defaults to NORMAL.
 */
package com.greedygame.android.jobs;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley string request with the headers, form fields and priority that the jobs set.
 */
public class GreedyStringRequest extends StringRequest {

    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<String, String> params = new HashMap<String, String>();
    private Priority priority = Priority.NORMAL;

    public GreedyStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setCustomHeaders(String key, String value) {
        // A second call with the same key replaces the earlier value.
        headers.put(key, value);
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so headers added after the request is built are still sent.
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these as the form body for POST and PUT; a GET sends no body.
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
}
