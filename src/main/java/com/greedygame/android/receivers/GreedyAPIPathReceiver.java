/*
 * Saves an API path that arrives by broadcast. When the action is "com.greedygame.apipath" and the
 * "apipath" extra is present, the value is stored through a StorageSingleton; any exception is
 * only logged.
 */
package com.greedygame.android.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.StorageSingleton;
import com.greedygame.android.logger.GGLogger;

@SuppressLint("NewApi")
public class GreedyAPIPathReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GGLogger.getLogger().i("[13.0] get Custom Receiver");
        if (intent != null)
            try {
                if (intent.getAction().equals("com.greedygame.apipath") && intent.getStringExtra("apipath") != null) {
                    // The store is built on the agent's game activity rather than on the context
                    // passed to onReceive, and a new instance is made for each broadcast.
                    StorageSingleton storage = new StorageSingleton(GreedyGameAgent.gameActivity);
                    storage.setAPIPath(intent.getStringExtra("apipath"));
                }

            } catch (Exception ex) {
                GGLogger.getLogger().e("[13.3]" + ex.toString(), ex);
            }
    }
}
