/*
 * Builds the query string of the init request from the game id and package name held in
 * GlobalSingleton.
 */
package com.greedygame.android.network;

import com.greedygame.android.helper.GlobalSingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The init request's query, from what the SDK holds.
 */
public class CampaignUrl {

    public static final String SDK_VERSION = "7.5.5";

    public static String getInitUrlParams() {
        GlobalSingleton globals = GlobalSingleton.getInstance();
        try {
            // For example, game id "example game" gives
            // "game_id=example+game&package_name=...&sdkv=7.5.5", because URLEncoder turns spaces
            // into "+".
            return "game_id=" + URLEncoder.encode(globals.getGameId(), "UTF-8")
                    + "&package_name=" + URLEncoder.encode(globals.getPackageName(), "UTF-8")
                    + "&sdkv=" + SDK_VERSION;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
