/*
 * Holds fixed service addresses and reads per-key server URLs from a bundled JSON asset. getUrl
 * returns the caller's fallback when the key is missing, empty or unreadable.
 */
package app.ringtone;

import com.torrebex.ringtone.RingtoneApplication;

import app.util.AssetReader;

import org.json.JSONObject;

public final class AppConfig {
    public static final AppConfig instance = new AppConfig();
    public static String configUrl = "http://config.example/myconfig.useragreement.txt";

    public final String getConfigUrl() {
        return configUrl;
    }

    /**
     * The id is concatenated into the query without encoding.
     */
    public final String buildFriendLoginUrl(String id) {
        return "https://share.example/friend/0000000000000000?wno=" + id + "#login";
    }

    /** A server URL from the settings asset ringtone_url_configs.json, or the fallback when it names none. */
    public final String getUrl(String key, String fallback) {
        try {
            // The asset is read and parsed again on every call; optString gives an empty string
            // for an absent key.
            String url = new JSONObject(AssetReader.readAssetText(RingtoneApplication.instance, "ringtone_url_configs.json")).optString(key);
            return url.isEmpty() ? fallback : url;
        } catch (Exception e) {
            return fallback;
        }
    }
}
