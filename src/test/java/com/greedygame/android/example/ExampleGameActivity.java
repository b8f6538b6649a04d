/*
 * A minimal game screen that places a float ad layout in a frame and calls init with its game id,
 * two unit names and itself as download listener. Tests read its public fields to see what init
 * and the downloads reported.
 */
package com.greedygame.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.greedygame.android.FloatAdLayout;
import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.jobs.DownloadJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's part: a screen with a floating ad that starts the SDK and downloads two units.
 */
public class ExampleGameActivity extends Activity implements DownloadJob.DownloadListenerInterface {

    public static final String GAME_ID = "example-game";
    public static final String[] UNITS = {"native_bg.png", "native_icon.png"};

    public FloatAdLayout floatAd;
    public final List<Float> progress = new CopyOnWriteArrayList<Float>();
    /**
     * Stays null until onDone runs, so tests wait for it to become non-null; volatile makes the
     * callback's write visible across threads.
     */
    public volatile Boolean done = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        floatAd = new FloatAdLayout(this);
        root.addView(floatAd);
        setContentView(root);
        GreedyGameAgent.init(this, GAME_ID, UNITS, GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_PATH, this);
    }

    @Override
    public void onProgress(float frac) {
        progress.add(frac);
    }

    @Override
    public void onDone(boolean d) {
        done = d;
    }
}
