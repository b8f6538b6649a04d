/*
 * Answers a query broadcast and logs the replies it gets. A "com.greedygame.getack" broadcast
 * makes it send a "com.greedygame.ack" broadcast carrying this app's package name and the SDK
 * version, while a received ack only has its two extras logged. Other actions are ignored, and any
 * exception is caught and logged.
 */
package com.greedygame.android.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.CampaignUrl;

@SuppressLint("NewApi")
public class GreedyInstalledReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        GGLogger.getLogger().i("[13.0] get Custom Receiver");
        if(intent != null)
            try{
                String action = intent.getAction();
                // A broadcast with no action makes equals throw on null, and the catch below logs
                // it before anything is sent.
                if(action.equals("com.greedygame.getack"))
                {
                    GGLogger.getLogger().i("GETTING BACK INTENT : packname : sdk");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("com.greedygame.ack");
                    sendIntent.putExtra("packagename", GlobalSingleton.getInstance().getPackageName());
                    sendIntent.putExtra("sdkv", CampaignUrl.SDK_VERSION);
                    // The reply goes out through the agent's game activity, not the receiver's
                    // context.
                    GreedyGameAgent.gameActivity.sendBroadcast(sendIntent);



                }
                else if(action.equals("com.greedygame.ack")){
                    String rpackname = intent.getStringExtra("packagename");
                    String sdkv = intent.getStringExtra("sdkv");
                    GGLogger.getLogger().i("GETTING BACK INTENT "+ rpackname + ": packname " + sdkv + ": sdk" );
                }


            }catch(Exception ex){
                GGLogger.getLogger().e("[13.3]"+ ex.toString(), ex);
            }
    }

}
