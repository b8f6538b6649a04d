/*
 * Process-wide holder for the game's context and id set by init, the theme id taken from the init
 * response, two event flags and a lazily made GGDungoenMaster. getInstance and getGgDBInstance are
 * synchronized lazy getters; the plain setters and getters are not synchronized. The path helpers
 * place every unit file under one greedygame folder at the root of external storage.
 */
package com.greedygame.android.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.greedygame.android.sql.GGDungoenMaster;

import java.io.File;

/**
 * What the SDK holds for the whole game: the context and game id given to init, the theme that the
 * init response returned and the event flags it set.
 */
public class GlobalSingleton {

    private static GlobalSingleton instance = null;
    /**
     * Static and separate from the singleton's fields; made on the first getGgDBInstance call.
     */
    private static GGDungoenMaster ggDB = null;

    private Context context = null;
    private String gameId = null;
    private String themeId = null;
    private boolean downloadEventFlag = false;
    private boolean cachedEventFlag = false;

    private GlobalSingleton() {
    }

    public static synchronized GlobalSingleton getInstance() {
        if (instance == null) {
            instance = new GlobalSingleton();
        }
        return instance;
    }

    public static synchronized GGDungoenMaster getGgDBInstance() {
        if (ggDB == null) {
            ggDB = new GGDungoenMaster();
        }
        return ggDB;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Needs setContext to have run, as init does; with no context this throws
     * NullPointerException.
     */
    public String getPackageName() {
        return context.getPackageName();
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getIncomingTheme() {
        return themeId;
    }

    public boolean isPermissionGranted(String permission) {
        // Returns false rather than failing while no context is set.
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The SDK's folder on the external storage, made when missing.
     */
    public String getActivePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "greedygame");
        // The result of mkdirs is not checked, so the path is returned even when the folder could
        // not be made.
        dir.mkdirs();
        return dir.getPath();
    }

    public String getUnitLocalPath(String name) {
        // Each call goes through getActivePath, so the folder is made again if it was deleted. For
        // example, "button_unit.gif" maps to <external storage>/greedygame/button_unit.gif.
        return new File(getActivePath(), name).getPath();
    }

    public boolean getDownloadEventFlag() {
        return downloadEventFlag;
    }

    public void setDownloadEventFlag(boolean flag) {
        downloadEventFlag = flag;
    }

    public void setCachedEventFlag(boolean flag) {
        cachedEventFlag = flag;
    }
}
