/*
 * Handles the install-referrer broadcast. The referrer extra is URL-decoded and saved to the
 * "referrer" preferences. It is then split into key/value pairs that go, with the package name,
 * into an INSTALL_REFERRER event queued as a ReportEventJob, and finally passed to the observers
 * of a shared Observable. getReferrer reads the saved string back, or null if none was saved.
 */
package com.greedygame.android.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.ReportEventJob;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.Params;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;

@SuppressLint("NewApi")
public class GreedyRefReceiver extends BroadcastReceiver {


	
	public static String getReferrer(Context context) {
    	SharedPreferences pref = 
    			context.getSharedPreferences("referrer", Context.MODE_PRIVATE);
    	return pref.getString("referrer", null);
    }

    @Override
	public void onReceive(Context context, Intent intent) {

		GGLogger.getLogger().i("[13.0] get onReceiveIntentRef");

			if(intent != null) {
				try {
					String action = intent.getAction();

					// A null action throws here and is logged by the catch;
					// "com.greedygame.logon2" is only logged.
					if (action.equals("com.android.vending.INSTALL_REFERRER")) {
						this.handleRefInstall(context, intent);
					} else if (action.equals("com.greedygame.logon2")) {
						GGLogger.getLogger().i("GETT 2");
					}



				} catch (Exception ex) {
					GGLogger.getLogger().e("[13.3]"+ ex.toString(), ex);
				}
			}
		
	}

	/**
	 * A malformed percent escape makes URLDecoder throw IllegalArgumentException, which reaches
	 * the catch in onReceive before anything is stored or sent. With no referrer extra, nothing
	 * happens at all.
	 */
	private void handleRefInstall(Context context, Intent intent) throws UnsupportedEncodingException {
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		
	    String rawReferrerString = intent.getStringExtra("referrer");
	    if (rawReferrerString != null) {
	        String referrerString = URLDecoder.decode(rawReferrerString,"UTF-8");
	        if (referrerString != null) {
                GGLogger.getLogger().i("[12.0] ref " +referrerString);
                context.getSharedPreferences("referrer", Context.MODE_PRIVATE).edit().putString("referrer", referrerString).apply();
                //Mimic that its a full url to allow for Uri parsing
                Uri uri = Uri.parse("http://referrer.example/?" + referrerString);
                // For a decoded referrer "utm_source=abc&utm_medium=cpc", the loop yields the
                // pairs (utm_source, abc) and (utm_medium, cpc). A key given twice appears once,
                // with its first value, since getQueryParameterNames returns a set.
                Set<String> keyNames = uri.getQueryParameterNames();
                Iterator<String> itKeys = keyNames.iterator();
                while (itKeys.hasNext()) {
                    String key = itKeys.next();
                    String value = uri.getQueryParameter(key);
                    params.add(new Pair<String, String>(key, value));
                    GGLogger.getLogger().i("[12.1]Key= " + key+", value= " + value);

                }
	        }
	        params.add(new Pair<String, String>("package_name", context.getPackageName()));
	        GreedyAPI.API sync_api = GreedyAPI.apiEvent("INSTALL_REFERRER", params);
			  // Priority 5, not kept across restarts, and held until a network is available.
			  Params param = new Params(5);
			   param.setPersistent(false);
			   param.setRequiresNetwork(true);
			   ReportEventJob task= new ReportEventJob(sync_api, param);
			     GreedyJobManager.getInstance().addJob(task);
	        
	        // Observers get the decoded string, not the parsed pairs.
	        _observable.notifyObservers(referrerString);
	    }
	}

    /**
     * Static, so observers added through getObservable are reached from whichever receiver
     * instance handles a broadcast.
     */
    private static final ObservableChanged _observable = new ObservableChanged();

    public static Observable getObservable() {
		return _observable;
	}

	// Always reports a change so every notifyObservers call reaches the observers. Observable's
	// notifyObservers reads its own flag, not hasChanged(), so the flag is set before each call.
    protected static class ObservableChanged extends Observable {
		@Override
		public boolean hasChanged() {
			return true;
		}

		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}
}
