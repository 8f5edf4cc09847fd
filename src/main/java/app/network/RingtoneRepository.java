/*
 * Static shortcuts over the shared RingtoneApi that pass the same fixed key string as the a
 * parameter, so callers supply only the values that vary. Each call returns a new Observable and
 * nothing is cached here.
 */
package app.network;

import com.torrebex.ringtone.entity.ringtone.HotKeyInfo;
import com.torrebex.ringtone.entity.ringtone.ResourceInfo;
import com.torrebex.ringtone.entity.ringtone.RingtoneInfo;

import io.reactivex.Observable;

public final class RingtoneRepository {

    public static final RingtoneRepository INSTANCE = new RingtoneRepository();

    public static final Observable<ResourceInfo> fetchResources() {
        // Sends a fixed resource id and a px of 0.
        return RetrofitManager.getRingtoneService()
                .getResources(
                        "YOUR_APP_KEY",
                        "244917",
                        0);
    }

    public static final Observable<HotKeyInfo> fetchHotKeys() {
        return RetrofitManager.getRingtoneService()
                .getHotKeys("YOUR_APP_KEY");
    }

    /**
     * The int argument is sent as the px query value.
     */
    public static final Observable<RingtoneInfo> fetchRingtonesByResource(String resId, int page) {
        return RetrofitManager.getRingtoneService()
                .getRingtonesByResource("YOUR_APP_KEY", resId, page);
    }

    /**
     * The keyword goes into the w query and the int argument into px.
     */
    public static final Observable<RingtoneInfo> searchRingtones(String keyword, int page) {
        return RetrofitManager.getRingtoneService()
                .searchRingtones("YOUR_APP_KEY", keyword, page);
    }
}
