/*
 * Reads and writes three strings, the log path, the log file name and the API path, in the private
 * "greedygame" shared preferences. Each instance opens the same file, so values written through
 * one are seen by all.
 */
package com.greedygame.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across runs in the SDK's shared preferences.
 */
public class StorageSingleton {

    private static final String PREFS = "greedygame";
    private static final String LOG_PATH = "logpath";
    private static final String LOG_FILE_NAME = "logfilename";
    private static final String API_PATH = "apipath";

    private final SharedPreferences prefs;

    public StorageSingleton(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLogPath() {
        // null means never set; GreedyAPI then falls back to its default base.
        return prefs.getString(LOG_PATH, null);
    }

    public void setLogPath(String path) {
        // commit writes to disk before returning; its boolean result is ignored here.
        prefs.edit().putString(LOG_PATH, path).commit();
    }

    public String getLogFileName() {
        return prefs.getString(LOG_FILE_NAME, null);
    }

    public void setLogFileName(String name) {
        prefs.edit().putString(LOG_FILE_NAME, name).commit();
    }

    public String getAPIPath() {
        return prefs.getString(API_PATH, null);
    }

    public void setAPIPath(String path) {
        prefs.edit().putString(API_PATH, path).commit();
    }
}
