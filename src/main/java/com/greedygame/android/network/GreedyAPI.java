/*
 * Builds the API records that the jobs send. Each factory fills a url under <base>/<game id>,
 * where base is the stored API path or DEFAULT_API_BASE, and some also fill a JSON body, a name or
 * event pairs. The API class is Serializable so that it can sit in persisted jobs.
 */
package com.greedygame.android.network;

import android.util.Pair;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.StorageSingleton;

import org.json.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the server's URLs on the API path that GreedyAPIPathReceiver stored, or on the default.
 */
public class GreedyAPI {

    public static final String DEFAULT_API_BASE = "http://api.sdk.example/v1.5";

    public enum NAME {
        BEACON_EVENT, DEATHSTAR
    }

    /**
     * Kept inside persisted jobs. Pair is not serializable, so value is left out and
     * GGReportEventJobSerializer writes the pairs itself.
     */
    public static class API implements Serializable {
        public String url = null;
        public String jsonObj = null;
        public NAME name = null;
        /**
         * transient: a serialized API comes back with value null unless the serializer restores
         * it.
         */
        public transient List<Pair<String, String>> value = null;
    }

    public static String getApiBase() {
        // Reads the preferences on every call through GreedyGameAgent.gameActivity, so it needs
        // init to have run. A newly stored path applies to the next URL built.
        String path = new StorageSingleton(GreedyGameAgent.gameActivity).getAPIPath();
        return path != null ? path : DEFAULT_API_BASE;
    }

    private static String gameBase() {
        return getApiBase() + "/" + GlobalSingleton.getInstance().getGameId();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // String.valueOf turns null into the text "null" instead of throwing, so a null unit or
        // theme is sent as that word.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    public static API init(String params) {
        API api = new API();
        // params is appended as given, unencoded. With the default base, game id example-game and
        // CampaignUrl's query, this gives
        // .../v1.5/example-game/init?game_id=example-game&package_name=...&sdkv=7.5.5.
        api.url = gameBase() + "/init?" + params;
        return api;
    }

    public static API floatDelivery(String theme, String unitId) throws UnsupportedEncodingException {
        API api = new API();
        api.url = gameBase() + "/float/" + encode(unitId) + "?theme_id=" + encode(theme);
        return api;
    }

    public static API nativeDelivery(String theme, String unit, boolean byPath)
            throws UnsupportedEncodingException {
        API api = new API();
        // For unit "a/b.png" fetched by path with theme t1, this gives <game
        // base>/native/path?path=a%2Fb.png&theme_id=t1.
        api.url = gameBase() + (byPath ? "/native/path?path=" : "/native/id?unit_id=") + encode(unit)
                + "&theme_id=" + encode(theme);
        return api;
    }

    /**
     * The event name travels as the first pair, where GGReportEventJobSerializer finds it again.
     */
    public static API apiEvent(String event, List<Pair<String, String>> pairs) {
        API api = new API();
        api.url = gameBase() + "/event";
        api.value = new ArrayList<Pair<String, String>>();
        api.value.add(new Pair<String, String>("event", event));
        // The caller's pairs follow the event pair, so for gg_download value holds event, theme_id
        // and duration in that order.
        api.value.addAll(pairs);
        return api;
    }

    public static API apiDeathStar(String url, JSONObject json) {
        API api = new API();
        // The url is used as given, not built on the API base.
        api.url = url;
        api.jsonObj = json.toString();
        api.name = NAME.DEATHSTAR;
        return api;
    }
}
