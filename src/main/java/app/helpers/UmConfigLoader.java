/*
 * Builds a UmConfig from the um_configs.json asset. The channel falls back to the package name
 * when the file leaves it empty, and it is replaced by the package name for any package other than
 * the three listed. Errors while reading the fields give an all-empty UmConfig, while errors
 * reading or parsing the asset are rethrown unchanged.
 */
package app.helpers;

import android.content.Context;
import android.text.TextUtils;

import app.util.AssetReader;

import org.json.JSONObject;

public final class UmConfigLoader {

    public static final UmConfigLoader INSTANCE = new UmConfigLoader();

    public final UmConfig loadConfig(Context context) {
        try {
            String json = AssetReader.readAssetText(context, "um_configs.json");
            JSONObject jsonObj = new JSONObject(json);
            try {
                String appKey = jsonObj.optString("app_key");
                String channel = jsonObj.optString("channel");
                if (channel == null || channel.length() == 0) {
                    channel = context.getPackageName();
                }
                String pushSecret = jsonObj.optString("push_secret");
                if (!TextUtils.equals("com.example.ringtone", context.getPackageName()) &&
                        !TextUtils.equals("com.sample.ringtone", context.getPackageName()) &&
                        !TextUtils.equals("com.demo.ringtone", context.getPackageName())
                ) {
                    channel = context.getPackageName();
                }
                return new UmConfig(appKey, channel, pushSecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new UmConfig();
        } catch (Throwable throwable) {
            // sneakyThrow always throws itself; writing throw here only tells the compiler that
            // the method ends.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from the JSON parser) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
