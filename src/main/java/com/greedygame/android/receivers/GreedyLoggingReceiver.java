/*
 * Turns file logging on and off from broadcasts. "com.greedygame.logon" sets the log folder and
 * file name on GGLogger, each only if it passes a check, and then enables file writes.
 * "com.greedygame.logoff" disables them and closes the file. Any exception, including an
 * IOException from resolving paths, is caught and logged.
 */
package com.greedygame.android.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.logger.GGLogger;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class GreedyLoggingReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        GGLogger.getLogger().i("[13.0] get Custom Receiver");
        if(intent != null)
            try{
                String action = intent.getAction();
                if(action.equals("com.greedygame.logon")) {
                    // A path or file name that leaves the SDK's folder is not taken.
                    if(intent.getStringExtra("path") != null && inSdkFolder(new File(intent.getStringExtra("path")))){
                        GGLogger.getLogger().setFilePath(intent.getStringExtra("path"));
                    }
                    else{
                        GGLogger.getLogger().setFilePath(null);

                    }
                    // Only a bare name is taken: for "a/log.txt", getName gives "log.txt", which
                    // differs from the string, so it falls to the else branch.
                    if(intent.getStringExtra("filename") != null
                            && new File(intent.getStringExtra("filename")).getName().equals(intent.getStringExtra("filename"))){
                        GGLogger.getLogger().refreshLogFile(intent.getStringExtra("filename"));

                    }
                    else{
                        // A rejected file name also clears the folder, even one accepted just
                        // above.
                        GGLogger.getLogger().setFilePath(null);
                    }
                    // File writing is enabled whatever the two checks decided.
                    GGLogger.getLogger().setFileWriteEnabled(true);
                    GGLogger.getLogger().i("Starting logfile");

                }
                else if(action.equals("com.greedygame.logoff"))
                {
                    GGLogger.getLogger().i("Stopping logfile");
                    GGLogger.getLogger().setFileWriteEnabled(false);
                    GGLogger.getLogger().closeLogFile();
                }



            }catch(Exception ex){
                GGLogger.getLogger().e("[13.3]"+ ex.toString(), ex);
            }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the test, and a
     * trailing separator is added to both sides. With an active path "/data/sdk", both
     * "/data/sdk/logs" and "/data/sdk" itself pass, but "/data/sdk2" fails because "/data/sdk2/"
     * does not start with "/data/sdk/".
     */
    private static boolean inSdkFolder(File file) throws IOException {
        String folder = new File(GlobalSingleton.getInstance().getActivePath()).getCanonicalPath() + File.separator;
        return (file.getCanonicalPath() + File.separator).startsWith(folder);
    }

}
