/*
 * Holds the ad settings that Gson parses from an asset JSON file, plus per-day exposure counts
 * kept in a private SharedPreferences file. prepare keeps the first parsed settings, and entities
 * and isBlocked call it themselves, so callers need not call it first. Exposure keys come from
 * key; count and recordExposure read and raise them, and preloadAds deletes the older-day keys of
 * the positions it is given.
 */
package app.ads.loader

import android.content.Context
import app.util.AssetReader
import app.util.Logger
import com.demo.kuky.thirdadpart.entities.AdEntity
import com.google.gson.Gson
import com.qq.e.comm.managers.GDTAdSdk
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 广告配置（assets/ad_configs.json）：各广告位的广告单元、最大曝光次数和屏蔽开关；曝光次数按天记录
 */
object AdRepository {
    private const val CONFIG = "ad_configs.json"
    private const val EXPOSURES = "ad_exposures"

    private class AdConfig(val blocked: Boolean = false, val entities: List<AdEntity> = emptyList())

    private var config: AdConfig? = null

    /**
     * When non-null, this value wins over the settings' blocked flag in isBlocked; when null,
     * isBlocked uses the settings' flag.
     */
    @JvmStatic
    var blocked: Boolean? = null

    @JvmStatic
    fun init(context: Context, appId: String, debug: Boolean) {
        GDTAdSdk.init(context.applicationContext, appId)
        Logger.debug("ad sdk init, debug: $debug")
    }

    /** Reads the ad config once. */
    @JvmStatic
    fun prepare(context: Context) {
        if (config != null) return
        // A read or parse error stores an empty AdConfig, so the read is never retried. An empty
        // file instead makes Gson return null, which leaves config null, so the next call reads
        // the file again.
        config = try {
            Gson().fromJson(AssetReader.readAssetText(context, CONFIG), AdConfig::class.java)
        } catch (e: Exception) {
            Logger.error(e)
            AdConfig()
        }
    }

    /** Drops the exposure counts of earlier days for these positions. */
    @JvmStatic
    fun preloadAds(context: Context, vararg positions: String) {
        val prefs = context.getSharedPreferences(EXPOSURES, Context.MODE_PRIVATE)
        // The '@' in the prefix stops position "top" from matching keys of "topBar". Today's key
        // from key(it) is kept and every earlier day's key is removed.
        val stale = prefs.all.keys.filter { k -> positions.any { k.startsWith("$it@") && k != key(it) } }
        prefs.edit().apply { stale.forEach { remove(it) } }.apply()
    }

    @JvmStatic
    fun entities(context: Context): List<AdEntity> {
        prepare(context)
        return config?.entities.orEmpty()
    }

    @JvmStatic
    fun isBlocked(context: Context): Boolean {
        prepare(context)
        return blocked ?: config?.blocked ?: false
    }

    /** The exposure key of a position for today. */
    @JvmStatic
    fun key(position: String): String =
        position + "@" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    @JvmStatic
    fun count(context: Context, key: String): Int =
        context.getSharedPreferences(EXPOSURES, Context.MODE_PRIVATE).getInt(key, 0)

    @JvmStatic
    fun recordExposure(context: Context, key: String) {
        context.getSharedPreferences(EXPOSURES, Context.MODE_PRIVATE).apply {
            edit().putInt(key, getInt(key, 0) + 1).apply()
        }
    }
}
