/*
 * Holds one ad unit as the server describes it: the unit id the caller names and, from the unit's
 * JSON object, the creative's web url, its local path, and its size and position. The JSON
 * constructor reads all six keys and the getters hand them out. setdiXY is the only change after
 * construction.
 */
package com.greedygame.android.ads_head;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad unit as the server describes it, with the local path of its creative.
 */
public class BannerContent {
    private String unitId = null;
    private String webUrl = null;
    private String localPath = null;
    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y = 0;

    public BannerContent() {
    }

    /**
     * getString and getInt throw JSONException when a key is absent or cannot be coerced, so a
     * unit missing any of the six keys is never built.
     */
    public BannerContent(String unitId, JSONObject json) throws JSONException {
        this.unitId = unitId;
        webUrl = json.getString("url");
        localPath = json.getString("localpath");
        width = json.getInt("width");
        height = json.getInt("height");
        x = json.getInt("x");
        y = json.getInt("y");
    }

    public String getUnitId() {
        return unitId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The position that the game asked for replaces the ad's own.
     */
    public void setdiXY(int diX, int diY) {
        // Only x and y change; width and height stay as the server sent them.
        x = diX;
        y = diY;
    }

    public String toString() {
        return "BannerContent[unit=" + unitId + ", url=" + webUrl + ", localpath=" + localPath
                + ", " + width + "x" + height + " at " + x + "," + y + "]";
    }
}
